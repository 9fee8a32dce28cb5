/*
 * Toggles the favorite flag of the account's cached tweet on the server, then copies the new flag
 * into the cache and the database. The current flag is captured from the cached item when the task
 * is built. doInBackground calls destroyFavorite or createFavorite according to that flag and
 * flips the local copy only after the call succeeds. onToggled then writes the flipped flag back
 * to the tweet, stores the tweet in ItemCache and TweechaDatabase, shows a toast and notifies the
 * listener. Start it with toggleFavorite.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.ProgressDialog;
import android.content.Context;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.util.DialogHelper;

import twitter4j.TwitterException;

public class FavoriteTask extends ContextAsyncTask<Void, Void, Boolean> {

  private ProgressDialog progressDialog = null;
  private Exception exception = null;
  private Context context = null;
  private String accountName = "";
  private TweetData status = null;
  private Boolean favorited = null;
  private FavoriteListener listener = null;

  public FavoriteTask(Context context, String accountName, FavoriteListener listener) {
    this.context = context;
    this.accountName = accountName;
    status = ItemCache.getItem(this.context, this.accountName);
    // The starting state sets the direction: true means the task will unfavorite, and false means
    // it will favorite.
    favorited = status.getFavorited();
    this.listener = listener;
  }

  @Override
  protected void onPreExecute() {
    progressDialog = DialogHelper.showProgress(context, context.getString(R.string.info_connecting));
  }

  /**
   * Starts the task on the thread pool; the name its callers use.
   */
  public void toggleFavorite(Void... params) {
    executeParallel(params);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      if (favorited) {
        TimelineUtils.getConfig(context).getTwitter().destroyFavorite(status.getTweetId());
      }
      else {
        TimelineUtils.getConfig(context).getTwitter().createFavorite(status.getTweetId());
      }
      // Flipped only after the server call has returned, so on failure the flag still holds the
      // original state.
      favorited = !favorited;
    } catch (TwitterException e) {
      exception = e;
      e.printStackTrace();
      return false;
    }
    return true;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    onToggled(result);
  }

  protected void onToggled(Boolean result) {
    DialogHelper.dismissDialog(progressDialog);
    if (exception != null) {
      TweetHelper.createErrorDialog(context, exception, null);
    }
    else if (result) {
      status.setFavorited(favorited);
      ItemCache.putItem(accountName, status);
      TweechaDatabase database = TweechaDatabase.getInstance(context);
      database.insertTweets(new TweetData[]{status});
      if (favorited) {
        DialogHelper.showToast(context, context.getString(R.string.info_favorite));
      }
      else {
        DialogHelper.showToast(context, context.getString(R.string.info_unfavorite));
      }
      // The listener receives the state after the toggle, for example true after a successful
      // favorite.
      listener.onFavoriteChanged(favorited);
    }
  }
}
