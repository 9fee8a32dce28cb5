/*
 * Deletes one tweet for an account in the background while a progress dialog is shown. The tweet
 * is the item ItemCache holds for the account when the task is built. doInBackground destroys that
 * tweet on the server, removes its key from the SavedPosition's item list and saves that
 * SavedPosition. onDeleted then closes the dialog and either reports an error or refreshes the
 * adapter and shows a toast. Callers start it through deleteStatus, and the framework then runs
 * onPreExecute, doInBackground and onPostExecute in that order.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.List;

import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.util.DialogHelper;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class DeleteStatusTask extends ContextAsyncTask<Void, Void, Boolean>  {

  private ProgressDialog progressDialog = null;
  private Exception exception = null;
  private Context context = null;
  private TimelineAdapter adapter = null;
  private SavedPosition store = null;
  private String accountName = "";
  private TweetData status = null;

  public DeleteStatusTask(Context context, TimelineAdapter adapter, SavedPosition store, String accountName) {
    this.context = context;
    this.adapter = adapter;
    this.store = store;
    this.accountName = accountName;
    // The tweet is chosen when the task is built, from the item cached for accountName, not when
    // the task runs.
    status = ItemCache.getItem(this.context, this.accountName);
  }

  @Override
  protected void onPreExecute() {
    progressDialog = DialogHelper.showProgress(context, context.getString(R.string.info_connecting));
  }

  /**
   * Starts the task on the thread pool; the name its callers use.
   */
  public void deleteStatus(Void... params) {
    executeParallel(params);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      Twitter twitter = TimelineUtils.getConfig(context).getTwitter();
      // The server delete comes first. If it throws, the return below skips the list update, so
      // the saved list loses the key only after the server call has succeeded.
      twitter.destroyStatus(status.getTweetId());
      List<String> items = store.getItems();
      items.remove(status.toKey());
      TweechaDatabase database = TweechaDatabase.getInstance(context);
      // Saves the SavedPosition, wrapped in a one-element array, after the key has been removed
      // from the list that getItems returned.
      database.insertTweetLists(new SavedPosition[]{store});
    } catch (TwitterException e) {
      exception = e;
      e.printStackTrace();
      return false;
    }
    return true;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    onDeleted(result);
  }

  protected void onDeleted(Boolean result) {
    DialogHelper.dismissDialog(progressDialog);
    if (exception != null) {
      TweetHelper.createErrorDialog(context, exception, null);
    }
    if (result) {
      // Runs only on success, after the list change has been saved.
      adapter.notifyDataSetChanged();
      DialogHelper.showToast(context, context.getResources().getString(R.string.info_tweet_deleted));
    }
  }

}
