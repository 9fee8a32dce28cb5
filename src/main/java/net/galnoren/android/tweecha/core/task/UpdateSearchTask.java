/*
 * Runs one search refresh as a background task. onPreExecute shows the progress bar, spins the
 * refresh icon and hides the keyboard, and doInBackground loads results through TimelineLoader for
 * the given SavedPosition. onPostExecute then merges the new tweets, binds or refreshes the list
 * adapter, corrects the scroll and toasts the count. Load failures are kept in the error field
 * rather than thrown, so onPostExecute chooses between the error dialog and the update.
 * onPostExecute and onCancelled both end in finishRefresh, which stops the animation, hides the
 * progress bar and keyboard, and switches the pager to the search column.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.galnoren.android.log.Logger;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TimelineFilter;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.PluralResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.model.TimelineLoader;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;

/**
 * 検索結果のツイートを取得し、リストの表示を更新します。
 */
public class UpdateSearchTask  extends ContextAsyncTask<SavedPosition, Void, TimelineLoader> {

	private Boolean useCache;
	private Activity activity;
	private UserProfile account;
	private ListView listView;
	private View parentView;
	private int columnId;

	private String searchQuery;

	private ImageView refreshImage;
	private RotateAnimation refreshAnimation;

	private int position;
	private long maxId=0;
	private TimelineFilter tweetSettings;
	private PullToRefreshListView pullToRefreshList;

	/**
	 * Set by doInBackground on any Exception or OutOfMemoryError; a non-null value makes
	 * onPostExecute show an error dialog instead of updating the list.
	 */
	private Throwable error;
	/**
	 * The SavedPosition's item list, used as the backing data when a new adapter is created;
	 * resultCount holds its size, taken before load() runs.
	 */
	private ArrayList results;
	private int resultCount;
	/**
	 * Value returned by TweetHelper.mergeTweets; it decides both the scroll correction and which
	 * toast is shown.
	 */
	private int newTweetCount;



	/**
	 * The refreshImage argument is not stored; the icon is looked up from parentView in
	 * onPreExecute instead.
	 */
	public UpdateSearchTask(Boolean useCache, Activity activity, UserProfile account, View refreshImage, ListView listView,
			View parentView, int columnId, String query, int position, long maxId, TimelineFilter tweetSettings,
			PullToRefreshListView pullToRefreshList) {
		super();
		this.useCache=useCache;
		this.activity = activity;
		this.account = account;
		this.listView = listView;
		this.parentView = parentView;
		this.columnId = columnId;
		this.searchQuery = query;
		this.position=position;
		this.maxId=maxId;
		this.tweetSettings = tweetSettings;
		this.pullToRefreshList = pullToRefreshList;
	}


	@Override
	protected void onPreExecute() {
		Logger.debug("UpdateSearchTask#onPreExecute",">> begin");

		TweetHelper.setProgressBarVisible(activity, true);

		//
		// 画面上の更新アイコンを更新モードに設定
		//
		if (parentView != null) {
			refreshImage = (ImageView) parentView.findViewById(ViewIds.refreshImageView);
			if (refreshImage != null) {
				// Pivots around the icon's centre and repeats an 800 ms full turn until
				// finishRefresh clears it.
				refreshAnimation = new RotateAnimation(0.0f, 360.0f, refreshImage.getWidth() / 2,
						refreshImage.getHeight() / 2);
				refreshAnimation.setDuration(800);
				refreshAnimation.setRepeatCount(RotateAnimation.INFINITE);
				refreshImage.startAnimation(refreshAnimation);
			}
			//
			// ソフトウェアキーボードが表示されていれば非表示にする
			//
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(parentView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			Logger.debug("UpdateSearchTask#onPreExecute","<< end");
		}
	}


	/**
	 * Starts the task on the thread pool; the name its callers use.
	 */
	public void fetchTweets(SavedPosition... params) {
		executeParallel(params);
	}

	@Override
	protected TimelineLoader doInBackground(SavedPosition... params) {

		Logger.debug("UpdateSearchTask#doInBackbround",">> begin");

		TimelineLoader tweets = null;

		try {
            //読込み済みの結果を復元
            results=params[0].getItems();
			// Precondition: params[0] must have a non-null item list; otherwise the exception is
			// caught below and reported in onPostExecute.
			resultCount= results.size();

			tweets = new TimelineLoader(activity, useCache, searchQuery, params[0],
					position,  tweetSettings);
			tweets.load();
		} catch (Exception e) {
			error = e;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			error = e;
		}

		Logger.debug("UpdateSearchTask#doInBackbround","<< end");

		return tweets;

	}

	@Override
	protected void onPostExecute(TimelineLoader tweets) {


		Logger.debug("UpdateSearchTask#doPostExecute",">> begin");

		try {
            Logger.debug("UpdateSearchTask#doPosExecute", "begin");
            if (error != null) {
                TweetHelper.createErrorDialog(activity,error,null);
                Logger.warn("tweecha", "ERR-UpdateSearchTask-001: " + error.toString());
                // Returning here still runs the finally block, so the refresh UI is reset, but
                // super.onPostExecute is skipped.
                return;
            } else {

				newTweetCount=  TweetHelper.mergeTweets(tweets);

	            TimelineAdapter adapter = (TimelineAdapter) AppUtils.getBaseAdapter(listView);

				//
				//List Adapterが未設定の場合に、結果のリストをセットする
				//
				int index = 0;
				int top = 0;
				// A list with no adapter gets a new one over results. An existing adapter keeps
				// its data and is only told that it changed, after the first visible row index and
				// its pixel offset are saved for restoreScrollPosition.
				if (adapter == null) {
					adapter = new TimelineAdapter(activity, account, columnId,
                            TweetViewType.Timeline, results, ColumnType.Search);
					listView.setAdapter(adapter);
				} else {

					//
					// List Adapterが設定済みの場合で、スクロール位置が取得できる場合は情報を記録する
					//
					if (listView != null) {
						index = listView.getFirstVisiblePosition();
						top = ((listView.getCount() > 0) && listView.getChildAt(0) != null ? listView.getChildAt(0).getTop()
								: 0);
					}
					//
					// List Adapter の変更を通知する
					//
					adapter.notifyDataSetChanged();
				}

				if (pullToRefreshList != null) {
					pullToRefreshList.onRefreshComplete();
				}

				//
				// タイムライン更新後のHome移動(Force scroll top)
				//
				if (-2 == position) {
					listView.setSelection(1);
				} else if (-1 <= position) {
					// 新着がある場合はスクロール位置を補正する
					if (resultCount != position + 1 && newTweetCount > 0) {
						TweetHelper.restoreScrollPosition(activity, listView, index, top,
                                position + 1, newTweetCount);
					}

					// 新着ツイートの件数を通知する
					if (newTweetCount > 0) {
						DialogHelper.showToast(activity, activity.getResources()
								.getQuantityString(PluralResourceIds.twitter_new_tweets,
                                        newTweetCount,  newTweetCount));
					} else {
						DialogHelper.showToast(activity,
								activity.getString(ResourceIds.info_no_new_tweets));
					}
				}



                Logger.debug("UpdateSearchTask#doPosExecute", "end");
            }
        } catch (Exception e) {
            TweetHelper.createErrorDialog(activity, e, null);
            Logger.error("tweecha", "ERR-UpdateSearchTask-002: " + e.getMessage());
        } finally {
            // Runs on every exit from the try, including the error return, so the pull-to-refresh
            // header is released.
            if (pullToRefreshList != null) {
                pullToRefreshList.onRefreshComplete();
            }
            finishRefresh();
		}
        Logger.debug("UpdateSearchTask#doPostExecute", "<< end");
        super.onPostExecute(tweets);
    }


    @Override
	protected void onCancelled() {
		super.onCancelled();
        if (pullToRefreshList != null) {
			pullToRefreshList.onRefreshComplete();
		}
        finishRefresh();
    }


	protected void finishRefresh() {
		Logger.debug("UpdateSearchTask#postExecute2", ">> begin");

        // Clears the selected flag on parentView's TweetViewHolder tag; a null view or tag is
        // ignored.
        UpdateTweetTask.setRefreshState(parentView, false);
        // refreshAnimation is nulled after cancel, so a later call, e.g. from onCancelled, skips
        // this block.
        if (refreshAnimation != null && refreshImage != null) {
            refreshImage.clearAnimation();
            refreshAnimation.cancel();
            refreshAnimation = null;
        }
        try {
            TweetHelper.setProgressBarVisible(activity, false);
            if (parentView != null) {
                //
                // ソフトウェアキーボードが表示されていれば非表示にする
                //
                InputMethodManager inputMethodManager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(parentView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            //
            // 検索カラムのページへ移動する
            //
            final MainActivity main = (MainActivity) activity;
            int pos = main.getColumnNames().indexOf("sys:search");
            main.getPager().setCurrentItem(pos, false);
        } catch (Exception e) {
            TweetHelper.createErrorDialog(activity, e, null);
            Logger.error("tweecha", "ERR-UpdateSearchTask-002: " + e.getMessage());
        }

		Logger.debug("UpdateSearchTask#postExecute2", "<< end");
	}


}
