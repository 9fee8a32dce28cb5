/*
 * Adapts a list of item keys to timeline rows, loading each tweet from the item cache and binding
 * it into a reused view holder through TweetItemBinder. Keys of the read-more and spacer kinds get
 * placeholder layouts instead of a tweet. When a bound tweet reports a quoted status in a plain
 * timeline and the setting allows it, loadOlderTweets starts a StatusLoadCallback task that later
 * inserts the quoted tweet's key below it. lastVisiblePosition is shared with that callback, which
 * reads it to decide whether the insert still applies.
 */
package net.galnoren.android.tweecha.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.galnoren.android.log.Logger;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.task.CallbackTask;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.android.tweecha.core.TweetItemBinder;
import net.galnoren.android.tweecha.core.TweetViewHolder;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.TweetViewType2;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.cache.ItemCache;

public class TimelineAdapter extends ArrayAdapter {
  /**
   * Holds the list's first visible position as read while binding the last tweet row. It is
   * package-visible so that StatusLoadCallback can compare against it.
   */
  int lastVisiblePosition;
  Activity activity;
  UserProfile account;
  private int layoutResId;
  private ArrayList items;
  private ColumnType function;
  public TweetViewType viewMode;
  private LayoutInflater inflater;

  public TimelineAdapter(Activity activity, UserProfile account, int layoutResId,
      TweetViewType viewMode, ArrayList items, ColumnType function) {
    this(activity, account, layoutResId, viewMode, items, function, null);
  }

  public TimelineAdapter(Activity activity, UserProfile account, int layoutResId,
      TweetViewType viewMode, ArrayList items, ColumnType function,
      ItemBoundListener listener) {
    super(activity, layoutResId, items);
    this.activity = activity;
    this.account = account;
    this.layoutResId = layoutResId;
    this.viewMode = viewMode;
    this.items = items;
    this.function = function;
    this.inflater =
        (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.listener = listener;
  }

  public ArrayList getItems() {
    return items;
  }

  /**
   * Optional. When set, it is told after each tweet row is bound, but not for read-more or spacer
   * rows.
   */
  private ItemBoundListener listener;

  /**
   * Loads the status referenced by the item's expanded URLs and inserts it below the item.
   */
  public void loadOlderTweets(int position, int lastVisiblePosition) {
    String currentKey = (String) items.get(position);
    TweetData tde = ItemCache.loadItem(activity, currentKey);
    // Only tweets with a positionIndex of zero or below are followed. A tweet inserted by
    // StatusLoadCallback carries the pointing tweet's id in positionIndex, so while that id is
    // positive it starts no further load.
    if (null != tde && 0 >= tde.positionIndex) {
      String[] urls = (String[]) tde.expandedUrls.toArray(new String[0]);
      // The referenced status id is parsed from the expanded URLs. A value of zero or less means
      // no status is referenced, and nothing is loaded.
      long inReplyToStatusId = TwitterUtils.parseStatusId(urls);
      if (0 < inReplyToStatusId) {
        if (position + 1 < items.size()) {
          String nextKey = (String) items.get(position + 1);
          TweetData nextTweet = ItemCache.loadItem(activity, nextKey);
          // If the row below already shows the referenced status, an earlier load has been
          // inserted and no new task starts.
          if (null != nextTweet && inReplyToStatusId == nextTweet.getTweetId()) {
            return;
          }
        }

        // lastVisiblePosition becomes the callback's start value, and the three ids are passed in
        // the order runTask parses them.
        new CallbackTask(activity, null,
            new StatusLoadCallback(this, lastVisiblePosition)).executeParallel(
            inReplyToStatusId, tde.getTweetId(), tde.getUserId());
      }
    }
  }

  /**
   * True when the row being bound sits at or above the first visible position seen last time. Only
   * then may the binder receive the list view.
   */
  private boolean scrollDown = false;

  @Override
  public View getView(int position, View contentView, ViewGroup parent) {
    Logger log = Logger.instance;
    log.begin();
    View view;
    TweetViewHolder tvh;
    if (contentView == null) {
      // The view is inflated without a parent, and the holder is stored as its tag so recycled
      // views reuse it instead of building a new one.
      view = inflater.inflate(layoutResId, null);
      log.step("view inflated");
      tvh = new TweetViewHolder(getContext(), view);
      log.step("viewHolder created");
      view.setTag(tvh);
      log.step("viewHolder set tag");
    } else {
      view = contentView;
      tvh = (TweetViewHolder) view.getTag();
      log.step("viewHolder got from tag");
    }

    String key = (String) items.get(position);
    TweetData tweet = ItemCache.loadItem(activity, key);
    boolean isBottom = false;
    // Keys are matched by their kind field. A read_more key at the last position gets the bottom style.
    if (TweetData.isKeyOfKind(key, TweetKind.read_more)) {
      isBottom = (items.size() == position + 1);
      if (isBottom) {
        tvh.applyDisplayType(TweetViewType2.ReadMoreAtBottom);
      } else {
        tvh.applyDisplayType(TweetViewType2.ReadMore);
      }
    } else if (TweetData.isKeyOfKind(key, TweetKind.spacer)) {
      tvh.applyDisplayType(TweetViewType2.Spacer);
    } else {
      if (TweetViewType.ListMember == viewMode || TweetViewType.ListMemberOthers == viewMode) {
        tvh.applyDisplayType(TweetViewType2.ListMember);
      } else if (TweetViewType.RetweetedBy == viewMode) {
        tvh.applyDisplayType(TweetViewType2.RetweetedBy);
      } else if (TweetViewType.Detail == viewMode) {
        tvh.applyDisplayType(TweetViewType2.Detail);
      } else {
        tvh.applyDisplayType(TweetViewType2.Tweet);
      }
      log.step("viewMode set");
      if (null != tweet) {
        // Example: if the last recorded first visible position was 10, binding row 8 sets the flag
        // and binding row 15 clears it.
        if (lastVisiblePosition >= position) {
          scrollDown = true;
        } else if (lastVisiblePosition < position) {
          scrollDown = false;
        }

        ListView lv = null;
        ListView lv2 = (ListView) parent;
        // The field is overwritten before loadOlderTweets runs, so the callback receives the
        // current first visible position.
        lastVisiblePosition = lv2.getFirstVisiblePosition();
        ListView scrollingView = null;
        if (scrollDown) {
          scrollingView = lv2;
        }

        // a pending volume key flag is cleared once instead of passing the list view
        if (null != scrollingView && AppSettings.isVolumeKeyPressed(activity)) {
          AppSettings.setVolumeKeyPressed(activity, false);
        } else {
          lv = scrollingView;
        }

        log.step("scroll direction checked");
        boolean quoted =
            new TweetItemBinder(activity, account, lv, view, tvh, tweet, viewMode,
                function, DrawableResourceIds.ic_action_search).bind();
        if (null != listener) {
          listener.onItemBound(key, view);
        }
        log.end();
        // Quoted tweets are followed only in the Timeline view mode and only when the
        // quoted-tweets setting is on.
        if (quoted && TweetViewType.Timeline == viewMode
            && AppSettings.isDisplaysQuotedTweets(activity)) {
          loadOlderTweets(position, lastVisiblePosition);
        }
      }
    }
    return view;
  }
}
