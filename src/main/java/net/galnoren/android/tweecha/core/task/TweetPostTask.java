/*
 * Prepares tweet text in the background and hands it to the TweetActivity that started the task,
 * which performs the actual send. doInBackground only runs TwitterUtils.truncateReplyText on the
 * text, along with the user token, reply id, location and attachment. onPosted then closes the
 * dialog and either shows the error or writes the shortened text into the activity and calls
 * sendTweet. Start it with postTweet; the context must be a TweetActivity.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.ProgressDialog;
import android.content.Context;

import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.activity.TweetActivity;
import net.galnoren.android.util.DialogHelper;

public class TweetPostTask extends ContextAsyncTask<Void, Void, Boolean> {

  private Exception error;
  private ProgressDialog progressDialog;
  private String userToken;
  private String tweetText;
  private long replyToId;
  private String location;
  private String attachment;
  private Context context;

  public TweetPostTask(Context context, String userToken, String tweetText, long replyToId, String location, String attachment) {
    this.context = context;
    this.userToken = userToken;
    this.tweetText = tweetText;
    this.replyToId = replyToId;
    this.location = location;
    this.attachment = attachment;
  }

  protected void onPreExecute() {
    progressDialog = new ProgressDialog(context);
    progressDialog.setTitle(context.getString(R.string.dialog_post_tweet));
    progressDialog.setMessage(context.getString(R.string.dialog_post_tweet_text));
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    // Not cancelable, so the dialog stays until onPosted dismisses it.
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  /**
   * Starts the task on the thread pool; the name its callers use.
   */
  public void postTweet(Void... params) {
    executeParallel(params);
  }

  protected Boolean doInBackground(Void... args) {
    try {
      tweetText = TwitterUtils.truncateReplyText(userToken, tweetText, replyToId, location, attachment);
    } catch (Exception e) {
      this.error = e;
      return false;
    }
    return true;
  }

  protected void onPostExecute(Boolean result) {
    onPosted(result);
  }

  protected void onPosted(Boolean result) {
    DialogHelper.dismissDialog(progressDialog);
    if (error != null) {
      TweetHelper.createErrorDialog(context, error, null);
    }
    if (result) {
      TweetActivity activity = ((TweetActivity)context);
      // The text is set before sendTweet, so the send uses the truncated text.
      activity.setTweetText(tweetText);
      activity.sendTweet();
    }
  }
}
