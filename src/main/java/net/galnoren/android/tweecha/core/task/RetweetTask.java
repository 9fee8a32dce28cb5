/*
 * Retweets one status by id in the background behind a progress dialog. On success,
 * onRetweetResult records the retweet, stores listKey as the retweeted screen name in AppSettings,
 * shows a toast and calls the listener. On failure it shows an error dialog tagged with the
 * retweet action. Start it with retweet.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.ProgressDialog;
import android.content.Context;

import net.galnoren.ValueStore;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.util.DialogHelper;

import twitter4j.TwitterException;

public class RetweetTask extends ContextAsyncTask<Void, Void, Boolean> {

  private ProgressDialog progressDialog = null;
  private Exception exception = null;
  private Context context = null;
  private long statusId = 0L;
  private String listKey = null;
  private RetweetListener listener = null;

  public RetweetTask(Context context, long statusId, String listKey, RetweetListener listener) {
    this.context = context;
    this.statusId = statusId;
    this.listKey = listKey;
    this.listener = listener;
  }

  @Override
  protected void onPreExecute() {
    progressDialog = DialogHelper.showProgress(context, context.getString(R.string.info_connecting));
  }

  /**
   * Starts the task on the thread pool; the name its callers use.
   */
  public void retweet(Void... params) {
    executeParallel(params);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      TimelineUtils.getConfig(context).getTwitter().retweetStatus(statusId);
    } catch (TwitterException e) {
      // Any TwitterException, including one for an already retweeted status, ends the task as a
      // failure here.
      exception = e;
      e.printStackTrace();
      return false;
    }
    return true;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    onRetweetResult(result);
  }

  protected void onRetweetResult(Boolean result) {
    DialogHelper.dismissDialog(progressDialog);
    if (exception != null) {
      ValueStore values = new ValueStore();
      // Unlike the other tasks here, this one gives createErrorDialog a ValueStore naming the
      // action instead of null.
      values.putValue("action", "retweet");
      TweetHelper.createErrorDialog(context, exception, values);
    }
    else if (result) {
      TweetHelper.recordRetweet(context);
      AppSettings.setRetweetedScreenName(context, listKey);
      DialogHelper.showToast(context, context.getString(R.string.info_retweet));
      // The listener is called only after the record and the settings update, and never on
      // failure.
      listener.onRetweeted();
    }
  }
}
