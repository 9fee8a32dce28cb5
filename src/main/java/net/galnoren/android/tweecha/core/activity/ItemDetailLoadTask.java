/*
 * Loads the conversation around one tweet on a background thread for the detail screen. loadItems
 * first resolves the tweet through ItemCache when it carries a context name, then collects the
 * keys of stored replies to it from TweechaDatabase into prependedItems. It then walks the
 * in-reply-to chain into appendedItems, taking each status from ItemCache or fetching it through
 * the API and saving it to the database and cache. On the UI thread, applyResult merges both key
 * lists into the shared items list, refreshes the adapter and scrolls, and updateLoadingState
 * hides the progress bar and may ask the activity to load replies. A failure is kept in error and
 * shown as a warning dialog whose reporter carries the last screen name reached.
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
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.util.DialogHelper;


public class ItemDetailLoadTask extends ContextAsyncTask {

  final ItemDetailActivity detailActivity;
  /**
   * Keys of stored replies to the tweet. This field is package-visible because
   * ScrollToNewestRunnable reads its size.
   */
  List prependedItems;
  private List appendedItems;
  private Exception error;
  private Context context;
  /**
   * ScrollToNewestRunnable also reads this to scroll after replies are prepended.
   */
  ListView listView;
  /**
   * Extra context for the warning dialog; screen_name is filled in only when loading fails.
   */
  private ValueStore reporter;
  private twitter4j.Twitter twitter;
  private List items;

  @Override
  protected Object doInBackground(Object[] arg0) {
    // Only the first TweetData passed to execute is used.
    return loadItems((TweetData[]) arg0);
  }

  @Override
  protected void onPostExecute(Object result) {
    // The Boolean is not consulted; applyResult decides from error and the two key lists.
    applyResult((Boolean) result);

  }

  public ItemDetailLoadTask(final ItemDetailActivity detailActivity, Context context,
      ListView listView, int listPosition, twitter4j.Twitter twitter, List items) {
    super();
    this.detailActivity = detailActivity;
    this.context = context;
    this.listView = listView;
    this.twitter = twitter;
    this.items = items;
    reporter = new ValueStore();
  }

  @Override
  protected void onPreExecute() {
    // The context must be an Activity, because it is cast here and in updateLoadingState.
    TweetHelper.setProgressBarVisible((Activity) context, true);
  }

  protected Boolean loadItems(TweetData... params) {
    // This is declared outside the try block so the catch can report the screen name of the last
    // tweet reached.
    String screenName = "";
    // Each run starts with fresh lists, so nothing carries over from an earlier execution.
    prependedItems = new ArrayList();
    appendedItems = new ArrayList();

    TweetData item = params[0];

    try {
      if (item.hasContextName()) {
        item = ItemCache.getOrFetchItem(context, item.getContextName());
      }

      long statusId = item.getTweetId();
      screenName = item.getInReplyToScreenName();

      long replyStatusId = item.getInReplyToStatusId();
      // With no positive in-reply-to id, a status id parsed from the tweet's expanded URLs is
      // followed instead.
      if (0 >= replyStatusId) {
        replyStatusId = TwitterUtils.parseStatusId((String[]) item.expandedUrls.toArray(new String[0]));
      }

      // prependedItems was recreated just above, so it is always empty here and stored replies are
      // always loaded.
      if (prependedItems.size() <= 0) {
        List replies =
            TweechaDatabase.getInstance(context).loadReplies(detailActivity.account.getScreenName(),
                item.getScreenName(), statusId);
        List newPrependeditems = new ArrayList();
        // Only keys are kept; the adapter works from keys, not TweetData objects.
        for (Object reply : replies) {
          newPrependeditems.add(((TweetData) reply).toKey());
        }
        prependedItems.addAll(newPrependeditems);
      }

      if (appendedItems.size() <= 0) {
        // follows the reply chain, fetching at most 10 uncached statuses from the API
        int numCalls = 10;
        while (0 < replyStatusId) {
          // The cache key combines the account's screen name, the status kind and the id, the same
          // key that putItem stores below.
          TweetData replyItem =
              ItemCache.getItem(context, TweetData.buildKey(twitter.getScreenName(),
                  TweetKind.status.name(), replyStatusId));

          if (null == replyItem) {
            if (0 >= numCalls) {
              break;
            }

            --numCalls;

            twitter4j.Status status = TimelineUtils.getConfig(context).getTwitter().showStatus(replyStatusId);
            if (null != status) {
              replyItem =
                  TweetHelper
                      .createTweetItem(context, twitter.getScreenName(), status);
              // The status is saved to the database and the cache, so a later walk finds it
              // without an API call.
              TweechaDatabase.getInstance(context).insertTweets(new TweetData[] {replyItem});
              ItemCache.putItem(replyItem);
            }
          }

          // A cache miss that could not be fetched, or a spent budget, ends the chain here.
          if (null == replyItem) {
            break;
          }

          appendedItems.add(replyItem.toKey());

          // This advances to the parent tweet. The loop ends once neither the reply id nor the URL
          // fallback gives a positive id.
          replyStatusId = replyItem.getInReplyToStatusId();
          screenName = replyItem.getInReplyToScreenName();

          if (0 >= replyStatusId) {
            replyStatusId =
                TwitterUtils.parseStatusId((String[]) replyItem.expandedUrls.toArray(new String[0]));
          }

        }
      }

    } catch (Exception e) {
      // Keys collected before the exception stay in the lists, and applyResult still merges them.
      error = e;
      reporter.putValue("screen_name", screenName);
      e.printStackTrace();
      return false;
    }

    return true;
  }

  protected void applyResult(Boolean result) {
    // The dialog does not stop the merge below, so partial results still appear.
    if (null != error) {
      TweetHelper.createWarningDialog(context, error, reporter);
    }

    if (0 != appendedItems.size() || 0 != prependedItems.size()) {

      if (appendedItems.size() > 0) {
        // items must be non-empty here, or the index becomes -1 and addAll throws. The keys go in
        // before the last element: [a, b, c] with X, Y appended becomes [a, b, X, Y, c].
        items.addAll(items.size() - 1, appendedItems);
      }

      if (prependedItems.size() > 0) {
        items.addAll(0, prependedItems);
      }

      ((ItemDetailAdapter) listView.getAdapter()).notifyDataSetChanged();

      if (prependedItems.size() > 0) {
        // The scroll is posted so it runs after the list has laid out the rows added by
        // notifyDataSetChanged.
        listView.post(new ScrollToNewestRunnable(this));
      }

    }

    // This runs whether or not anything was merged or an error occurred.
    updateLoadingState();

  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    // A cancelled load also hides the progress bar and may trigger loadReplies.
    updateLoadingState();
  }

  protected void updateLoadingState() {
    try {
      TweetHelper.setProgressBarVisible((Activity) context, false);

      if (AppSettings.isGetRepliesAutomatically(context)) {
        detailActivity.loadReplies(false);
      }
    } catch (Exception e) {
      Logger.error("tweecha", new StringBuilder().append("ERR-ItemDetailActivity-001: ")
          .append(e.getMessage()).toString());
      DialogHelper.showErrorDialogFor(context, e, null);
    }
  }

}
