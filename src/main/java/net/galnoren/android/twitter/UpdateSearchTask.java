/*
 * Background task that refreshes the search timeline. onPreExecute starts a spinning refresh icon
 * and hides the keyboard. doInBackground fetches new tweets into the TweetList given to execute
 * and makes sure an adapter exists. onPostExecute then attaches or refreshes that adapter, moves
 * the list and shows a count toast. Whether the task finishes or is cancelled, postExecute2 clears
 * the busy flag, stops the icon, hides progress and switches the pager to the search page.
 */
package net.galnoren.android.twitter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.List;
import java.util.TreeMap;

import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.LogUtilsAndroid;
import net.galnoren.android.tweecha.MainActivity;
import net.galnoren.android.tweecha.R;

import twitter4j.Twitter;

public class UpdateSearchTask extends AsyncTask<TweetList, Integer, TweetAdapter> {
    /**
     * Set only by doInBackground. A non-null value makes onPostExecute report the error and skip
     * every list update.
     */
    private Exception _e;
    private List<String> _items;
    private int _itemSize;
    /**
     * Number of tweets the update reported as added. It stays 0 after a failure, and postExecute2
     * then passes true to onRefreshComplete.
     */
    private int _addCount;
    private int _layout;
    /**
     * Chosen by the caller. -2 only selects row 1 after the update, -1 or more enables
     * repositioning and the toast, and lower values do neither.
     */
    private int _index;
    private long _id;
    private RotateAnimation _animation;
    private Activity _activity;
    private ListView _listView;
    private Twitter _twitter;
    private View _view;
    private String _screenName;
    private AccountData _account;
    private TwitterCursor _twitterCursor;
    private ImageView _refreshImageView;
    private Boolean _isOwner;
    private PullToRefreshListView _pullToRefreshListView;
    private TreeMap<String, MuteData> _muteItems;

    public UpdateSearchTask(Boolean isOwner,
            Activity activity, AccountData account,
            View view, ListView listView, View v, int layout,
            String screenName, Twitter twitter, int index, long id, TwitterCursor twitterCursor,
            PullToRefreshListView pullToRefreshListView,
            TreeMap<String, MuteData> muteItems) {
        _isOwner = isOwner;
        _activity = activity;
        _account = account;
        _listView = listView;
        _view = v;
        _layout = layout;
        _screenName = screenName;
        _twitter = twitter;
        _index = index;
        _id = id;
        _twitterCursor = twitterCursor;
        _pullToRefreshListView = pullToRefreshListView;
        _muteItems = muteItems;
    }

    @Override
    protected void onPreExecute() {
        _activity.setProgressBarIndeterminateVisibility(true);
        if (_view != null) {
            _refreshImageView = (ImageView) _view.findViewById(R.id.refreshImageView);
            if (_refreshImageView != null) {
                // The pivot is the icon's centre, so the icon spins in place. Each turn takes 800
                // ms and it repeats until postExecute2 clears it.
                _animation = new RotateAnimation(0, 360, _refreshImageView.getWidth() / 2, _refreshImageView.getHeight() / 2);
                _animation.setDuration(800);
                _animation.setRepeatCount(Animation.INFINITE);
                _refreshImageView.startAnimation(_animation);
            }
            InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected TweetAdapter doInBackground(TweetList... params) {
        TweetAdapter tweetAdapter = null;

        try {
            // An adapter already attached to the list is reused and only notified later. A new
            // one, with the Search category, is built only when the list has none.
            tweetAdapter = (TweetAdapter) AndroidUtils.getListAdapter(_listView);
            _items = params[0].getItemIds();
            // Read before updateTweetData runs; onPostExecute compares it with _index + 1.
            _itemSize = _items.size();
            _addCount = TwitterUtils.updateTweetData(_isOwner, _activity, _twitter, _screenName, params[0], _index, _twitterCursor);
            if (tweetAdapter == null) {
                tweetAdapter = new TweetAdapter(_activity, _account, _listView, _layout, _items, TwitterViewInfo.TimelineCategory.Search, _muteItems);
            }
        } catch (Exception e) {
            // Stored rather than rethrown so the error dialog can be shown from onPostExecute on
            // the UI thread.
            _e = e;
            e.printStackTrace();
        }

        return tweetAdapter;
    }

    @Override
    protected void onPostExecute(TweetAdapter result) {
        try {
            if (_e != null) {
                TwitterUtils.showError(_activity, _e, null);
                LogUtilsAndroid.w("tweecha", "ERR-UpdateSearchTask-001: " + _e.toString());
                // The finally block still runs, so postExecute2 cleans up, but super.onPostExecute
                // after the try is skipped.
                return;
            }
            TweetAdapter tweetAdapter = (TweetAdapter) AndroidUtils.getListAdapter(_listView);

            int topPosition = 0;
            int topPositionY = 0;

            // A null adapter means the list had none before this task, so the result from
            // doInBackground is attached instead of notified.
            if (tweetAdapter == null) {
                _listView.setAdapter(result);
            } else {
                if (_listView != null) {
                    // The first visible row and its top offset are read before
                    // notifyDataSetChanged. moveOnRefresh can then place the list relative to
                    // where it was.
                    topPosition = _listView.getFirstVisiblePosition();
                    if (_listView.getCount() > 0
                            && _listView.getChildAt(0) != null) {
                        topPositionY = _listView.getChildAt(0).getTop();
                    }

                }
                tweetAdapter.notifyDataSetChanged();
            }

            if (-2 == _index) {
                _listView.setSelection(1);
            } else if (-1 <= _index) {
                // Example: _index 4, 10 items before the update and 3 added calls moveOnRefresh
                // with position 5 and count 3. If _index + 1 equals the old item count, or nothing
                // was added, the list stays put.
                if (_itemSize != (_index + 1) && 0 < _addCount) {
                    TwitterUtils.moveOnRefresh(_activity, _listView, topPosition, topPositionY, (_index + 1), _addCount, _id);
                }

                if (0 < _addCount) {
                    DialogUtils.showInfoToast(_activity, _activity.getString(R.string.twitter_new_tweets, _addCount));
                } else {
                    DialogUtils.showInfoToast(_activity, _activity.getString(R.string.info_no_new_tweets));
                }
            }

        } catch (Exception e) {
            TwitterUtils.showError(_activity, e, null);
            LogUtilsAndroid.e("tweecha", "ERR-UpdateSearchTask-002: " + e.getMessage());
        } finally {
            postExecute2();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation bypasses onPostExecute, so the same cleanup runs here.
        postExecute2();
    }

    /**
     * Cleanup shared by completion and cancellation. The busy flag lives on the view's tag and is
     * cleared through UpdateTweetTask. The view, icon and pull-to-refresh list are each checked
     * for null.
     */
    protected void postExecute2() {
        // 処理中フラグを解除する
        UpdateTweetTask.setProcessing(_view, false);

        // Both stay null when onPreExecute found no view or no icon; then there is nothing to
        // stop.
        if (_animation != null
                && _refreshImageView != null) {
             _refreshImageView.clearAnimation();
           _animation.cancel();
           _animation = null;
        }
        try {
            // プログレスバーを非表示にする
            _activity.setProgressBarIndeterminateVisibility(false);

            if (_view != null) {
                InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // The activity must be a MainActivity, or the cast throws and is reported through
            // showError. If "sys:search" is absent from the short item IDs, indexOf returns -1 and
            // that value goes to setCurrentItem.
            MainActivity activity = (MainActivity)_activity;
            int position = activity.getShortItemIds().indexOf("sys:search");
            activity.getViewPager().setCurrentItem(position, false);

        } catch (Exception e) {
            TwitterUtils.showError(_activity, e, null);
            LogUtilsAndroid.e("tweecha", "ERR-UpdateSearchTask-002: " + e.getMessage());
        } finally {
            if (_pullToRefreshListView != null) {
                // The argument is true when nothing was added, including after a failure. Because
                // it sits in finally, this runs even if the steps above throw.
                _pullToRefreshListView.onRefreshComplete(Boolean.valueOf((0 == _addCount)));
            }
        }
    }
}
