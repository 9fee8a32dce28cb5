/*
 * Refreshes a tweet timeline list in the background, then updates its adapter, scroll position and
 * refresh indicators on the UI thread. onPreExecute starts a spinning refresh icon and hides the
 * keyboard. doInBackground fetches data through TweechaRequestData and stores any failure in
 * _throwable. onPostExecute either reports that failure or merges the data, notifies the adapter
 * and restores the scroll offset. Both onPostExecute and onCancelled end in postExecute2, which
 * clears the processing flag, stops the animation, completes pull-to-refresh and schedules a
 * result toast whose text depends on _addCount.
 */
package net.galnoren.android.tweecha.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;

import net.galnoren.Parameters;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.support.v4.ListViewAccessor;
import net.galnoren.android.tweecha.TweetViewHolder;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.tweecha.adapter.TweetAdapter;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.TweechaRequestData;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.util.DialogUtils;

public class UpdateTweetTask extends AsyncTask<TweetList, Integer, TweechaRequestData> {
  /**
   * Reads _addCount when it runs, not when it is posted: a positive count shows the new-tweet
   * count, zero shows the no-new-tweets message, and -1 shows nothing.
   */
  private final Runnable _delayShowingToast = new Runnable() {
    @Override
    public void run() {
      if (_addCount > 0) {
        DialogUtils.showInfoToast(_activity, _activity.getString(R.string.twitter_new_tweets, _addCount));
      } else if (_addCount == 0) {
        DialogUtils.showInfoToast(_activity, _activity.getString(R.string.info_no_new_tweets));
      }
    }
  };

  private Boolean _isOwner;
  private TwitterCursor _twitterCursor;
  private TwitterViewInfo.MuteCategory _timelineCategory;
  private int _layout;
  private Activity _activity;
  private Throwable _throwable;
  private String _screenName;
  private AccountData _account;
  private PullToRefreshListView _pullToRefreshListView;
  private ListViewAccessor _listViewAccessor;
  private RotateAnimation _animation;
  private int _index;
  private ImageView _refreshImageView;
  private View _view;

  /**
   * Set to -1 after an error or cancellation, 0 when nothing was added, and otherwise the number
   * of tweets merged by TweechaUtils.updateTweetData.
   */
  private int _addCount;
  /**
   * Item count taken before the fetch; onPostExecute compares it with _index + 1 to decide whether
   * to adjust scrolling.
   */
  private int _itemSize;
  private ArrayList<String> _items;

  public UpdateTweetTask(Boolean isOwner, Activity activity, AccountData account, ListFragment fragment,
      View view, int layout, String screenName, int index, TwitterCursor twitterCursor,
      PullToRefreshListView pullToRefreshListView, TwitterViewInfo.MuteCategory timelineCategory) {
    // Wraps the fragment in a ListViewAccessor, so both constructors end up storing the same kind
    // of list access.
    this(isOwner, activity, account, new ListViewAccessor(fragment), view, layout, screenName, index, twitterCursor,
        pullToRefreshListView, timelineCategory);
  }

  public UpdateTweetTask(Boolean isOwner, Activity activity, AccountData account,
      ListViewAccessor listViewAccessor, View view,
      int layout, String screenName, int index, TwitterCursor twitterCursor, PullToRefreshListView pullToRefreshListView,
      TwitterViewInfo.MuteCategory timelineCategory) {
    _isOwner = isOwner;
    _activity = activity;
    _account = account;
    _listViewAccessor = listViewAccessor;
    _view = view;
    _layout = layout;
    _screenName = screenName;
    _index = index;
    _twitterCursor = twitterCursor;
    _pullToRefreshListView = pullToRefreshListView;
    _timelineCategory = timelineCategory;
  }

  /**
   * Reads the flag kept in the view's TweetViewHolder tag; returns false when the view or its tag
   * is null.
   */
  public static boolean isProcessing(final View view) {
    boolean isProceessing = false;

    if (view != null) {
      final TweetViewHolder holder = (TweetViewHolder) view.getTag();
      if (holder != null) {
        isProceessing = holder._isProceessing;
      }
    }
    return isProceessing;
  }

  /**
   * Returns true only when the flag actually flips, so calling it with true twice on the same view
   * returns true and then false.
   */
  public static boolean setProcessing(final View view, final boolean value) {
    boolean changed = false;

    if (view != null) {
      final TweetViewHolder holder = (TweetViewHolder) view.getTag();
      if (holder != null && holder._isProceessing != value) {
        holder._isProceessing = value;
        changed = true;
      }
    }
    return changed;
  }

  @Override
  protected void onPreExecute() {
    // With a null view no animation is created, and postExecute2 then skips clearing it.
    if (_view != null) {
      _refreshImageView = (ImageView) _view.findViewById(R.id.refreshImageView);

      // Pivots at the icon's centre, one turn per 800 ms, repeating until postExecute2 clears it.
      _animation = new RotateAnimation(0, 360, _refreshImageView.getWidth() / 2, _refreshImageView.getHeight() / 2);
      _animation.setDuration(800);
      _animation.setRepeatCount(RotateAnimation.INFINITE);
      _refreshImageView.startAnimation(_animation);

      final InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  @Override
  protected TweechaRequestData doInBackground(TweetList... params) {
    // Exceptions and OutOfMemoryError are only recorded here, and onPostExecute reports them on
    // the UI thread; reqData stays null if the failure happens before it is built.
    TweechaRequestData reqData = null;
    try {
      // The item IDs are kept for building a new adapter, and their count is kept for the scroll
      // check in onPostExecute.
      _items = params[0].getItemIds();
      _itemSize = _items.size();
      reqData = new TweechaRequestData(_activity, _isOwner, _screenName, params[0], _index, _twitterCursor);
      reqData.getTweetData();
    } catch (final Exception e) {
      _throwable = e;
      e.printStackTrace();
    } catch (final OutOfMemoryError e) {
      _throwable = e;
    }
    return reqData;
  }

  @Override
  protected void onPostExecute(TweechaRequestData reqData) {
    // Starts at -1, so an early return or an exception before the merge leaves postExecute2
    // showing no toast.
    _addCount = -1;
    try {
      if (_throwable != null) {
        Parameters params = new Parameters();
        params.put("screen_name", _screenName);

        TweechaUtils.showError(_activity, _throwable, params);

        LogUtilsAndroid.w("tweecha", "ERR-UpdateTweetTask-001: " + _throwable.toString());

        // The finally block still runs postExecute2, so the spinner and pull-to-refresh are reset
        // on failure too.
        return;
      }

      _addCount = TweechaUtils.updateTweetData(reqData);

      TweetAdapter adapter = (TweetAdapter) _listViewAccessor.getListAdapter();
      // The adapter is created only when the list has none, using the ID list captured in
      // doInBackground.
      if (adapter == null) {
        adapter = new TweetAdapter(_activity, _account, _layout, TwitterViewInfo.ItemType.Timeline, _items,
            _timelineCategory);
        _listViewAccessor.setListAdapter(adapter);
      }

      // The position and pixel offset of the first visible row are captured before
      // notifyDataSetChanged so moveOnRefresh can keep the same rows in view; if getListView
      // throws, both stay 0 and scrolling is skipped.
      int firstVisiblePosition = 0;
      int top = 0;
      ListView listView = null;
      try {
        listView = _listViewAccessor.getListView();
      } catch (final Exception e) {
        e.printStackTrace();
      }
      if (listView != null) {
        firstVisiblePosition = listView.getFirstVisiblePosition();
        if (listView.getCount() > 0 && listView.getChildAt(0) != null) {
          top = listView.getChildAt(0).getTop();
        }
      }
      // 更新がリスト操作と重なった場合は少し待って再試行する
      for (int i = 0; i < 8; i++) {
        try {
          adapter.notifyDataSetChanged();
        } catch (final IllegalStateException e) {
          // Up to 8 attempts are made: each of the first 7 failures waits 250 ms (1750 ms at
          // most), and the 8th shows the message as a warning toast instead of throwing.
          if (i < 7) {
            Thread.sleep(250);
          } else {
            DialogUtils.showWarningToast(_activity, e.getMessage());
            Log.e("error", e.toString());
          }
          continue;
        }
        break;
      }

      // Scrolling is adjusted only when _index is not -2, is at least -1, and _index + 1 differs
      // from the item count; for example, _index -1 with 20 items passes (0 ≠ 20), while _index 19
      // with 20 items is skipped.
      if (-2 != _index && -1 <= _index && _index + 1 != _itemSize) {
        // 読み込みが0件のときは何もしない。
        boolean syncScrollPosition = _addCount > 0;

        if (syncScrollPosition && listView != null) {
          // 位置の調整
          TweechaUtils.moveOnRefresh(_activity, listView, firstVisiblePosition, top, _index + 1, _addCount);
        }
      }
    } catch (Exception e) {
      // Any other failure is reported without parameters, and _addCount keeps whatever value it
      // had reached.
      TweechaUtils.showError(_activity, e, null);
    } finally {
      postExecute2();
    }
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();

    // Marks the run as failed, so postExecute2 shows no toast.
    _addCount = -1;
    postExecute2();
  }

  protected void postExecute2() {
    // Runs after success, failure and cancellation alike.
    setProcessing(_view, false);

    if (_animation != null) {
      _refreshImageView.clearAnimation();
      _animation.cancel();
      _animation = null;
    }

    if (_pullToRefreshListView != null) {
      // Passes true only when nothing was added; -1 and positive counts pass false.
      _pullToRefreshListView.onRefreshComplete(_addCount == 0);
    }

    // The toast is posted 10 ms later on a Handler tied to the current thread's Looper, and only
    // when _index is at least -1 and the run did not fail.
    if (-1 <= _index && _addCount >= 0) {
      // 追加件数の表示を遅延させる
      android.os.Handler handler = new android.os.Handler();
      handler.postDelayed(_delayShowingToast, 10);
    }
  }
}
