/*
 * Background task that refreshes a timeline shown in a ListFragment, for the category given at
 * construction. onPreExecute spins the refresh icon and hides the keyboard. doInBackground fetches
 * new tweets into the given TweetList and makes sure an adapter exists. onPostExecute attaches or
 * refreshes the adapter, restores the scroll position and toasts the count. The static
 * isProcessing and setProcessing keep a busy flag on a view's TweetViewHolder tag, which
 * postExecute2 clears on completion or cancellation.
 */
package net.galnoren.android.twitter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.List;
import java.util.TreeMap;

import net.galnoren.Parameters;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.LogUtilsAndroid;
import net.galnoren.android.tweecha.R;
import net.galnoren.android.tweecha.TweetViewHolder;
import net.galnoren.android.twitter.TwitterViewInfo.TimelineCategory;

import twitter4j.Twitter;

/**
 * タイムラインを更新する
 */
public class UpdateTweetTask extends AsyncTask<TweetList, Integer, TweetAdapter> {
    /**
     * Fetch failure. When set, onPostExecute reports it with the screen name attached and returns
     * before touching the list.
     */
    private Exception _e;
    private List<String> _items;
    private int _itemSize;
    private int _addCount;
    private int _layout;
    /**
     * -2 suppresses both repositioning and the toast, -1 or more enables them, and lower values
     * enable neither.
     */
    private int _index;
    private long _id;
    private RotateAnimation _animation;
    private TimelineCategory _timelineCategory;
    private Activity _activity;
    private ListFragment _listFragment;
    private Twitter _twitter;
    private View _view;
    private String _screenName;
    private AccountData _account;
    private TwitterCursor _twitterCursor;
    private ImageView _refreshImageView;
    private Boolean _isOwner;
    private PullToRefreshListView _pullToRefreshListView;
    private TreeMap<String, MuteData> _muteItems;

    /*
     * プロセス中であるかを取得する。
     * @param view 対象のView
     * @returns true:プロセス中の状態。View またはタグが無い場合は false
     */
    public static boolean isProcessing(View view) {
        // The view's tag must be a TweetViewHolder or null; any other tag type makes the cast
        // throw.
        boolean ret = false;
        if (view != null) {
            TweetViewHolder holder = (TweetViewHolder) view.getTag();
            if (holder != null) {
                ret = holder.isProceessing;
            }
        }
        return ret;
    }

    /*
     * プロセス中に変更する。
     * @param view 対象のView
     * @param isProcessing プロセス中の場合は true を指定する
     * @returns true:変更できた場合
     */
    public static boolean setProcessing(View view, boolean isProcessing) {
        // Returns true only when the flag actually changes. Calling it with false on a holder that
        // is already false returns false, as do a null view and a null tag.
        boolean ret = false;
        if (view != null) {
            TweetViewHolder holder = (TweetViewHolder) view.getTag();
            if (holder != null
                    && holder.isProceessing != isProcessing) {
                holder.isProceessing = isProcessing;
                ret = true;
            }
        }
        return ret;
    }

    public UpdateTweetTask(Boolean isOwner, Activity activity,
            AccountData account, ListFragment listFragment,
            View v, int layout, String screenName, Twitter twitter, int index, long id,
            TwitterCursor twitterCursor, PullToRefreshListView pullToRefreshListView,
            TimelineCategory timelineCategory, TreeMap<String, MuteData> muteItems) {
        _isOwner = isOwner;
        _activity = activity;
        _account = account;
        _listFragment = listFragment;
        _view = v;
        _layout = layout;
        _screenName = screenName;
        _twitter = twitter;
        _index = index;
        _id = id;
        _twitterCursor = twitterCursor;
        _pullToRefreshListView = pullToRefreshListView;
        _timelineCategory = timelineCategory;
        _muteItems = muteItems;
    }


    @Override
    protected void onPreExecute() {
        if (_view != null) {
            _refreshImageView = (ImageView) _view.findViewById(R.id.refreshImageView);
            // The view must contain refreshImageView, because the icon is used here without a null
            // check. Pivoted at its centre, it spins in place at 800 ms per turn until
            // postExecute2 cancels it.
            _animation = new RotateAnimation(0, 360, _refreshImageView.getWidth() / 2, _refreshImageView.getHeight() / 2);
            _animation.setDuration(800);
            _animation.setRepeatCount(Animation.INFINITE);
            _refreshImageView.startAnimation(_animation);
            InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected TweetAdapter doInBackground(TweetList... params) {
        TweetAdapter tweetAdapter = null;
        try {
            _items = params[0].getItemIds();
            _itemSize = _items.size();
            // Kept in its own try so that a failed fetch still lets the adapter lookup below run.
            // _addCount stays 0 when this throws.
            _addCount = TwitterUtils.updateTweetData(_isOwner, _activity, _twitter, _screenName, params[0], _index, _twitterCursor);
        } catch (Exception e) {
            _e = e;
            e.printStackTrace();
        }
        try {
            // An existing adapter is reused. A new one, with the constructor's category, is built
            // only when the fragment has none. Errors here are only printed, so null may be
            // returned.
            tweetAdapter = (TweetAdapter) _listFragment.getListAdapter();
            if (tweetAdapter == null) {
                tweetAdapter = new TweetAdapter(_activity, _account, _listFragment.getListView(), _layout, _items, _timelineCategory, _muteItems);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tweetAdapter;
    }

    @Override
    protected void onPostExecute(TweetAdapter result) {
        try {
            if (_e != null) {
                Parameters params = new Parameters();
                params.put("screen_name", _screenName);
                TwitterUtils.showError(_activity, _e, params);
                LogUtilsAndroid.w("tweecha", "ERR-UpdateTweetTask-001: " + _e.toString());
                return;
            }
            // Read again on the UI thread. Null means the fragment had no adapter, so the result
            // is attached instead of notified.
            TweetAdapter tweetAdapter = (TweetAdapter) _listFragment.getListAdapter();

            int topPosition = 0;
            int topPositionY = 0;
            ListView listView = null;
            try {
                // getListView throws when the fragment has no content view yet. listView then
                // stays null, which skips scroll capture and repositioning.
                listView = _listFragment.getListView();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tweetAdapter == null) {
                _listFragment.setListAdapter(result);
            } else {
                if (listView != null) {
                    // Captured before notifyDataSetChanged, so moveOnRefresh works from the
                    // position the reader had before the list changed.
                    topPosition = listView.getFirstVisiblePosition();
                    if (listView.getCount() > 0
                            && listView.getChildAt(0) != null) {
                        topPositionY = listView.getChildAt(0).getTop();
                    }

                }
                tweetAdapter.notifyDataSetChanged();
            }

            if (-2 != _index
                    && -1 <= _index) {
                // Example: _index -1 with 0 items before and 5 added gives 0 == 0, so there is no
                // move, but the toast still reports 5.
                if (_itemSize != (_index + 1) && 0 < _addCount) {
                    if (listView != null) {
                        TwitterUtils.moveOnRefresh(_activity, listView, topPosition, topPositionY, (_index + 1), _addCount, _id);
                    }
                }

                if (0 < _addCount) {
                    DialogUtils.showInfoToast(_activity, _activity.getString(R.string.twitter_new_tweets, _addCount));
                } else {
                    DialogUtils.showInfoToast(_activity, _activity.getString(R.string.info_no_new_tweets));
                }
            }

        } catch (Exception e) {
            // Reported without the screen name and not logged. The finally block still runs
            // cleanup.
            TwitterUtils.showError(_activity, e, null);
        } finally {
            postExecute2();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation skips onPostExecute, so the cleanup is run here.
        postExecute2();
    }

    /**
     * Cleanup for both completion and cancellation: it releases the busy flag so isProcessing
     * returns false again, stops the icon and ends the pull-to-refresh state. It does not touch
     * the progress bar or the pager.
     */
    protected void postExecute2() {
        // 処理中フラグを解除する
        setProcessing(_view, false);

        // Non-null only when onPreExecute had a view, in which case _refreshImageView was set as
        // well.
        if (_animation != null) {
            _refreshImageView.clearAnimation();
            _animation.cancel();
            _animation = null;
        }
        if (_pullToRefreshListView != null) {
            // True when _addCount is 0, which also holds after a failed fetch or a cancel before
            // the update finished.
            _pullToRefreshListView.onRefreshComplete(Boolean.valueOf((0 == _addCount)));
        }
    }

}
