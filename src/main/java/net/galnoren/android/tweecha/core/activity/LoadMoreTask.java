/*
 * Background task that extends a conversation screen. Given the shown tweet, it reads newer and
 * older messages of the same exchange from the local database, turns them into keys and splices
 * them into the ItemDetailAdapter's list. The progress bar is shown before the work and hidden
 * when it finishes or is cancelled. When newer keys are prepended, ScrollToBottomRunnable2 scrolls
 * so that the last of them sits at the top.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.ValueStore;
import net.galnoren.android.log.Logger;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.util.DialogHelper;

import twitter4j.Twitter;

public class LoadMoreTask extends ContextAsyncTask<TweetData, Void, Boolean> {

  private Context context;
  ListView listView;
  private Twitter twitter;
  private List items;
  /**
   * Package-visible so that ScrollToBottomRunnable2 can read its size after onPostExecute.
   */
  List newerTweets;
  private List olderTweets;
  private Exception exception;
  private ValueStore errorHandler;

  final ItemDetailActivity activity;

  public LoadMoreTask(ItemDetailActivity activity, Context context, ListView listView, int loaderId, Twitter twitter, List items) {
    this.activity = activity;
    this.context = context;
    this.listView = listView;
    this.twitter = twitter;
    this.items = items;
    this.errorHandler = new ValueStore();
  }

  @Override
  protected void onPreExecute() {
    TweetHelper.setProgressBarVisible((Activity) context, true);
  }

  @Override
  protected Boolean doInBackground(TweetData... args) {
    newerTweets = new ArrayList();
    olderTweets = new ArrayList();

    // Only the first argument is used, so execute needs at least one TweetData.
    TweetData tweet = args[0];
    // The boolean selects the direction: true fills newerTweets and false fills olderTweets, using
    // the same screen names and tweet id.
    List<TweetData> temp = TweechaDatabase.getInstance(context).loadMessages(true,
        tweet.getScreenName(),
        tweet.getInReplyToScreenName(),
        tweet.getTweetId());
    List<String> result = new ArrayList<String>();
    for (TweetData tweetData : temp) {
      result.add(tweetData.toKey());
    }
    newerTweets.addAll(result);

    temp = TweechaDatabase.getInstance(context).loadMessages(false,
        tweet.getScreenName(),
        tweet.getInReplyToScreenName(),
        tweet.getTweetId());
    result = new ArrayList<String>();
    for (TweetData tweetData : temp) {
      result.add(tweetData.toKey());
    }
    olderTweets.addAll(result);

    return true;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    onLoaded(result);
  }

  protected void onLoaded(Boolean result) {
    if (null != exception) {
      TweetHelper.createWarningDialog(context, exception, errorHandler);
    }

    if (olderTweets.size() != 0 || newerTweets.size() != 0) {

      // older tweets go before the trailing spacer row
      if (0 < olderTweets.size()) {
        // For example, [main, spacer] with older [o1] becomes [main, o1, spacer]; the list must
        // already hold the spacer.
        items.addAll(items.size() - 1, olderTweets);
      }
      if (0 < newerTweets.size()) {
        // Newer keys go to the front, ahead of the shown tweet.
        items.addAll(0, newerTweets);
      }

      ((ItemDetailAdapter) listView.getAdapter()).notifyDataSetChanged();
      if (0 < newerTweets.size()) {
        // Posted so the scroll runs after the list has laid out the new rows.
        listView.post(new ScrollToBottomRunnable2(this));
      }
    }
    hideProgress();
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    hideProgress();
  }

  protected void hideProgress() {
    try {
      TweetHelper.setProgressBarVisible((Activity) context, false);
    }
    catch (Exception e) {
      Logger.error("tweecha", "ERR-ItemDetailActivity-001: " + e.getMessage());
      DialogHelper.showErrorDialogFor(context, e, null);
    }
  }

}
