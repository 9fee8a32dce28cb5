/*
 * Refreshes a search timeline off the UI thread and merges the new tweets into a list view.
 * onPreExecute starts the title progress indicator and a spinning refresh icon and hides the
 * keyboard. doInBackground fetches through TweechaRequestData, counts the added tweets and
 * supplies an adapter if the list has none; onPostExecute attaches or refreshes the adapter,
 * restores the scroll position and toasts the count. Both onPostExecute and onCancelled end in
 * postExecute2, which clears the busy state and switches the pager to the search page, and errors
 * are held in _throwable for display on the UI thread.
 */
package net.galnoren.android.tweecha.task;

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

import java.util.ArrayList;

import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.tweecha.activity.MainActivity;
import net.galnoren.android.tweecha.adapter.TweetAdapter;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.TweechaRequestData;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;

public class UpdateSearchTask extends AsyncTask<TweetList, Integer, TweetAdapter>{
    private Activity _activity;
    private AccountData _account;
    private ListView _listView;
    private PullToRefreshListView _pullToRefreshListView;
    private View _view;
    /**
     * Row layout given to a newly created adapter.
     */
    private int _layout;
    private String _screenName;
    /**
     * Scrolling hint: -2 jumps to row 1, -1 or above keeps the reader's place, and anything lower
     * skips both scrolling and the toast.
     */
    private int _index;
    private long _id;
    private TwitterCursor _twitterCursor;
    
    private Boolean _isOwner;
    private RotateAnimation _animation;
    private ImageView _refreshImageView;
    /**
     * Item ids of the passed TweetList; a new adapter is built over this same list.
     */
    private ArrayList<String> _items;
    /**
     * Number of tweets the update added; drives scrolling, the toast and the pull-to-refresh
     * completion flag.
     */
    private int _addCount;
    /**
     * Size of the id list, taken before the request runs.
     */
    private int _itemSize;
    
    /**
     * Holds an Exception or OutOfMemoryError from doInBackground so it can be shown on the UI
     * thread.
     */
    private Throwable _throwable;
    
    public UpdateSearchTask(Boolean isOwner, Activity activity, AccountData account, View rootView, 
            ListView listView,
            View v, int layout, String screenName, int index, long id, TwitterCursor twitterCursor, PullToRefreshListView pullToRefreshListView) {
        super();
        _isOwner = isOwner; 
        _activity = activity;
        _account = account;
        _listView = listView;
        _view = v;
        _layout = layout;
        _screenName = screenName;
        _index = index;
        _id = id;
        _twitterCursor = twitterCursor;
        _pullToRefreshListView = pullToRefreshListView;
    }

    @Override
    protected void onPreExecute() {
        _activity.setProgressBarIndeterminateVisibility(true);
        if (_view != null) {
            _refreshImageView = (ImageView) _view.findViewById(R.id.refreshImageView);
            if (_refreshImageView != null) {
                // Rotates about the icon's centre, one full turn per 800 ms, repeating until
                // postExecute2 clears it.
                _animation = new RotateAnimation(0.0F, 360.0F, _refreshImageView.getWidth() / 2, _refreshImageView.getHeight() / 2);
                _animation.setDuration(800);
                _animation.setRepeatCount(Animation.INFINITE);
                _refreshImageView.startAnimation(_animation);
            }
            
            // Hide soft input.
            InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected TweetAdapter doInBackground(TweetList... params) {
        TweetAdapter tweetAdapter = null;
        try {
            // An existing adapter is reused, so the new items appear in the list already on
            // screen.
            tweetAdapter = (TweetAdapter)AndroidUtils.getListAdapter(_listView);
            _items = params[0].getItemIds();
            _itemSize = _items.size();
            
            TweechaRequestData tweechaRequestData = new TweechaRequestData(_activity, _isOwner, _screenName, params[0], _index, _twitterCursor);
            tweechaRequestData.getTweetData();
            // Returns how many tweets were added; the scrolling and toast in onPostExecute depend
            // on it.
            _addCount = TweechaUtils.updateTweetData(tweechaRequestData);

            if (tweetAdapter == null) {
                tweetAdapter = new TweetAdapter(_activity, _account, _layout, TwitterViewInfo.ItemType.Timeline, _items, TwitterViewInfo.MuteCategory.Search);
            }
        } catch (Exception e) {
            _throwable = e;
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            _throwable = e;
        }

        return tweetAdapter;
    }

    @Override
    protected void onPostExecute(TweetAdapter result) {
        try {
            if (_throwable != null) {
                TweechaUtils.showError(_activity, _throwable, null);
                LogUtilsAndroid.w("tweecha", "ERR-UpdateSearchTask-001: " + _throwable.toString());
            } else {
                TweetAdapter tweetAdapter = (TweetAdapter)AndroidUtils.getListAdapter(_listView);
                // Both stay 0 when a new adapter is attached, since there is no earlier position
                // to keep.
                int topPosition = 0, topPositionY = 0;
                if (tweetAdapter == null) {
                    _listView.setAdapter(result);
                } else {
                    // セーブ
                    if (_listView != null) {
                        topPosition = _listView.getFirstVisiblePosition();
                        // The first child's top offset in pixels lets the scroll be restored to
                        // the same pixel, not only the same row.
                        if (0 < _listView.getCount() && null != _listView.getChildAt(0)) 
                            topPositionY = _listView.getChildAt(0).getTop();
                    }
                    tweetAdapter.notifyDataSetChanged();
                }
                
                // 移動
                if (- 2 == _index) {
                    // 新しい場所に移動する
                    _listView.setSelection(1);
                } else if (- 1 <= _index) {
                    // すべてにおいてリストを理想とする場所へ移動させる
                    if (_itemSize != _index + 1 && 0 < _addCount) {
                        // Skipped when nothing was added or when the old item count equals _index
                        // + 1; e.g. _index -1 with 5 old items compares 5 with 0 and moves, while
                        // _index 4 with 5 items does not.
                        TweechaUtils.moveOnRefresh(_activity, _listView, topPosition, topPositionY, _index + 1, _addCount);
                    }
                    // リフレッシュ通知
                    if (0 < _addCount) 
                        DialogUtils.showInfoToast(_activity, _activity.getString(R.string.twitter_new_tweets, _addCount));
                    else 
                        DialogUtils.showInfoToast(_activity, _activity.getString(R.string.info_no_new_tweets));
                }
            }
        } catch (Exception e) {
            TweechaUtils.showError(_activity, e, null);
            LogUtilsAndroid.e("tweecha", "ERR-UpdateSearchTask-002: " + e.getMessage());
        } finally {
            // Runs in finally, so the busy indicators are cleared even if showing the result
            // throws.
            postExecute2();
        }
        super.onPostExecute(result);
    }
    
    @Override
    protected void onCancelled() {
        // onPostExecute is not called after cancellation, so the same cleanup runs here.
        super.onCancelled();
        postExecute2();
    }

    /**
     * Shared cleanup for normal and cancelled ends; it assumes _activity is a MainActivity,
     * otherwise the cast fails and the error is shown.
     */
    protected void postExecute2() {
        // Resets the processing flag that UpdateTweetTask keeps for this view.
        UpdateTweetTask.setProcessing(_view, false);
        if (_animation != null && _refreshImageView != null) {
            _refreshImageView.clearAnimation();
            _animation.cancel();
            _animation = null;
        }
        try {
            _activity.setProgressBarIndeterminateVisibility(false);

            if (_view != null) {
                // Hide soft input.
                InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            
            // 検索定義のTLへ移動
            MainActivity activity = (MainActivity)_activity;
            // The search page is found by its id "sys:search" in the activity's short item ids;
            // passing false to setCurrentItem switches without a scroll animation.
            int index = activity.getShortItemIds().indexOf("sys:search");
            activity.getViewPager().setCurrentItem(index, false);
        } catch (Exception e) {
            TweechaUtils.showError(_activity, e, null);
            LogUtilsAndroid.e("tweecha", "ERR-UpdateSearchTask-002: " + e.getMessage());
            // The return still runs the finally block below.
            return;
        } finally{
            // The pull-to-refresh gesture is always completed here; true is passed when nothing
            // was added.
            if (null != _pullToRefreshListView) 
                _pullToRefreshListView.onRefreshComplete(0 == _addCount);
        }
    }
}
