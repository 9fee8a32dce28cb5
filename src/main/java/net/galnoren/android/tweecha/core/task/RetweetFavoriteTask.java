/*
 * Retweets a status and then favorites the account's cached tweet in one background run, and it
 * accepts the case where either action was already done. doInBackground keeps a message and a done
 * flag for each step. It stops at the first unexpected error and stores that error in a separate
 * field for the retweet step or the favorite step. onResult reads these fields to decide which
 * dialogs, toasts, storage updates and listener calls happen. Start it with retweetAndFavorite.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.ProgressDialog;
import android.content.Context;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.action.TwitterErrorCode;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.util.DialogHelper;

import twitter4j.TwitterException;

public class RetweetFavoriteTask extends ContextAsyncTask<Void, Void, Boolean> {

  private ProgressDialog progressDialog = null;
  private Exception exception = null;
  private Exception favoriteException = null;
  private Context context = null;
  private long statusId = 0L;
  private String listKey = null;
  private RetweetFavoriteListener listener = null;
  private String accountName = "";
  private TweetData status = null;
  private String retweetMessage = null;
  private String favoriteMessage = null;
  private boolean retweeted = false;
  private boolean favorited = false;

  public RetweetFavoriteTask(Context context, String accountName, long statusId, String listKey, RetweetFavoriteListener listener) {
    this.context = context;
    this.statusId = statusId;
    this.listKey = listKey;
    this.listener = listener;
    this.accountName = accountName;
    // The favorite step and the later storage updates use this cached item, while the retweet uses
    // statusId.
    status = ItemCache.getItem(this.context, this.accountName);
  }

  @Override
  protected void onPreExecute() {
    progressDialog = DialogHelper.showProgress(context, context.getString(R.string.info_connecting));
  }

  /**
   * Starts the task on the thread pool; the name its callers use.
   */
  public void retweetAndFavorite(Void... params) {
    executeParallel(params);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      TimelineUtils.getConfig(context).getTwitter().retweetStatus(statusId);
      retweetMessage = context.getString(R.string.info_retweet);
      retweeted = true;
    } catch (TwitterException e) {
      // An already-retweeted error does not count as a failure. The message notes it and retweeted
      // stays false, so the favorite step still runs.
      if (TwitterErrorCode.already_retweeted.code == e.getErrorCode()) {
        retweetMessage = context.getString(R.string.twitter_error_already_retweeted);
      }
      else {
        exception = e;
        e.printStackTrace();
        return false;
      }
    }
    try {
      // Waits 100 ms between the two server calls. An interruption is only logged, and the
      // favorite step still follows.
      Thread.sleep(100);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    try {
      TimelineUtils.getConfig(context).getTwitter().createFavorite(status.getTweetId());
      favoriteMessage = context.getString(R.string.info_favorite);
      favorited = true;
    } catch (TwitterException e) {
      if (TwitterErrorCode.already_favorited.code == e.getErrorCode()) {
        favoriteMessage = context.getString(R.string.info_already_favorited);
      }
      else {
        favoriteException = e;
        e.printStackTrace();
        // A favorite failure leaves exception null, so onResult still treats the retweet as
        // handled and then shows this error.
        return false;
      }
    }
    // True only when both actions were new. For example, a tweet that was already retweeted and
    // now gets favorited returns false with no error, and onResult shows that as the two messages
    // joined.
    return (retweeted && favorited);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    onResult(result);
  }

  protected void onResult(Boolean result) {
    DialogHelper.dismissDialog(progressDialog);
    // A retweet failure ends here: no favorite was attempted and the listener is not called.
    if (exception != null) {
      TweetHelper.createErrorDialog(context, exception, null);
    }
    else {
      if (retweeted) {
        TweetHelper.recordRetweet(context);
      }
      AppSettings.setRetweetedScreenName(context, listKey);
      // The listener hears false once the retweet part is handled. It hears true later only if the
      // favorite step ended without an error.
      listener.onRetweetFavoriteChanged(false);
      if (favoriteException != null) {
        TweetHelper.createErrorDialog(context, favoriteException, null);
      }
      else {
        // Set to true even when the tweet was already favorited, since both outcomes leave it
        // favorited on the server.
        status.setFavorited(true);
        ItemCache.putItem(accountName, status);
        TweechaDatabase database = TweechaDatabase.getInstance(context);
        database.insertTweets(new TweetData[]{status});
        if (!result) {
          // With result false and no errors, at least one step was already done, so both step
          // messages are shown, one per line.
          DialogHelper.showToast(context, retweetMessage + "\n" + favoriteMessage);
        }
        else {
          DialogHelper.showToast(context, context.getString(R.string.info_retweet_and_favorite));
        }
        listener.onRetweetFavoriteChanged(true);
      }
    }
  }
}
