/*
 * Refreshes a user timeline column in the background in the same shape as the search task.
 * onPreExecute spins the refresh icon and hides the keyboard, doInBackground loads through
 * TimelineLoader, and onPostExecute merges new tweets, binds or refreshes the adapter held by a
 * ListAdapterTarget and corrects the scroll. The new-tweet toast is not shown inline;
 * finishRefresh posts a NewTweetsNotifier that reads activity and newTweetCount from this task.
 * newTweetCount doubles as a flag: it is reset to -1 at the start of onPostExecute and in
 * onCancelled, and only zero or more produces a toast.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.galnoren.ValueStore;
import net.galnoren.android.image.view.ListAdapterTarget;
import net.galnoren.android.log.Logger;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TimelineFilter;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.TweetViewHolder;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.model.TimelineLoader;
import net.galnoren.android.util.DialogHelper;

/**
 * ユーザのツイートを取得し、リストの表示を更新します。
 */
public class UpdateTweetTask extends ContextAsyncTask<SavedPosition, Void, TimelineLoader> {
	
	private Boolean useCache;
	/**
	 * Package-private so NewTweetsNotifier can read it, as it also reads newTweetCount.
	 */
	Activity activity;
	private UserProfile account;
	private ListAdapterTarget listHolder;
	private View parentView;
	private int columnId;
	private String screenName;
	private ImageView refreshImage;
	private RotateAnimation refreshAnimation;
	private int position;
	
	private TimelineFilter tweetSettings;
	private PullToRefreshListView pullToRefreshList;
	private ColumnType timelineType;

	private Throwable error;
	private ArrayList results;
	private int resultCount;
	int newTweetCount;

	/**
	 * Created once per task; it reads newTweetCount when it runs, not when it is posted.
	 */
	private final Runnable notifyRunnable = new NewTweetsNotifier(this);

	/**
	 * The View passed as refreshImage is stored as parentView, the container searched for the
	 * refresh icon and whose tag holds the refresh state.
	 */
	public UpdateTweetTask(Boolean useCache, Activity activity,
						   UserProfile account, ListAdapterTarget target, View  refreshImage,
						   int columnId, String screenName, int position, TimelineFilter tweetSettings,
						   PullToRefreshListView pullToRefreshList, ColumnType timelineType) {
		super();
		this.useCache=useCache;
		this.activity = activity;
		this.account = account;
		this.listHolder = target;
		this.parentView = refreshImage;
		this.columnId = columnId;
		this.screenName = screenName;
		this.position=position;
		this.tweetSettings = tweetSettings;
		this.pullToRefreshList = pullToRefreshList;
		this.timelineType = timelineType;
	}

	public UpdateTweetTask(Boolean useCache, Activity activity,
			UserProfile account, ListFragment manager, View refreshImage, int columnId,
			String screenName, int position, TimelineFilter tweetSettings,
			PullToRefreshListView pullToRefreshList, ColumnType timelineType) {
		// Wraps the ListFragment in a ListAdapterTarget so both constructors share one path for
		// adapter and list access.
		this(useCache, activity, account, new ListAdapterTarget(manager), refreshImage, columnId,
				screenName,position, tweetSettings,
				pullToRefreshList, timelineType);
	}
	
	/**
	 * Returns true only when the flag actually changes; e.g. a null view, a view with no
	 * TweetViewHolder tag, or one already at state returns false.
	 */
	public static boolean setRefreshState(View view, boolean state) {
		if (view == null) {
			return false;
		}
		TweetViewHolder holder = (TweetViewHolder) view.getTag();
		if (holder == null) {
			return false;
		}
		if (holder.selected == state) {
			return false;
		}
		holder.selected = state;
		return true;
	}

	
	@Override
	protected void onPreExecute() {
		
		if (parentView != null) {

			refreshImage = (ImageView) parentView.findViewById(ViewIds.refreshImageView);
			// Precondition: a non-null parentView must contain refreshImageView, because the
			// lookup result is used without a check.
			refreshAnimation = new RotateAnimation(0.0f, 360.0f, refreshImage.getWidth() / 2,
					refreshImage.getHeight() / 2);
			refreshAnimation.setDuration(800);
			refreshAnimation.setRepeatCount(RotateAnimation.INFINITE);
			refreshImage.startAnimation(refreshAnimation);

			// ソフトウェアキーボードが表示されていれば非表示にする
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(parentView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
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
		
		TimelineLoader tweets = null;
        
		try {
			//読込み済みの結果を復元
			results=params[0].getItems();
			// Taken before load(), so it is the item count the list held before this refresh.
			resultCount= results.size();
						
			tweets = new TimelineLoader(activity, useCache, screenName, params[0],
					position,  tweetSettings,account.getId(),0);
						
			tweets.load();
			
		} catch (Exception e) {
			error = e;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			error = e;
		} 


		return tweets;

	}

	@Override
	protected void onPostExecute(TimelineLoader tweets) {
        // Stays -1 unless mergeTweets succeeds, so an error path leaves finishRefresh with nothing
        // to announce.
        newTweetCount = -1;
		try {
		    if (error != null) {
				ValueStore extras = new ValueStore();
				extras.putValue("screen_name", screenName);
				TweetHelper.createErrorDialog(activity, error, extras);
				Logger.warn("tweecha", "ERR-UpdateTweetTask-001: " + error.toString());
			} else {
                newTweetCount = TweetHelper.mergeTweets(tweets);
				TimelineAdapter adapter = (TimelineAdapter) this.listHolder.getAdapter();
				//List Adapterが未設定の場合に、結果のリストをセットする
				if (adapter == null) {
					adapter = new TimelineAdapter(activity, account, this.columnId,
							TweetViewType.Timeline, results, timelineType);
					this.listHolder.setAdapter(adapter);
				}

				ListView listView = null;

				try {
					listView = this.listHolder.getListView();

				} catch (Exception e) {
					e.printStackTrace();
				}

				int index = 0;
				int top = 0;
				if (listView != null) {
					// List Adapterが設定済みの場合で、スクロール位置が取得できる場合は情報を記録する
					index = listView.getFirstVisiblePosition();
					top = ((listView.getCount() > 0) && (listView.getChildAt(0) != null)) ? listView.getChildAt(0).getTop() : 0;
				}

				// List Adapter の変更を通知する
				// IllegalStateException の場合は 250ms 待って最大 8 回まで再試行する
				for (int i = 0; i < 8; i++) {
					try {
						Log.d("Notify", "notifyDataSetChanged Begin "+i);
						adapter.notifyDataSetChanged();
						Log.d("Notify", "notifyDataSetChanged End "+i);
					} catch (IllegalStateException e) {
						if (i >= 7) {
							DialogHelper.showWarning(activity, e.getMessage());
							Log.e("error", e.toString());
							break;
						}
						Thread.sleep(250);
						continue;
					}
					break;
				}

				if (pullToRefreshList != null) {
					pullToRefreshList.onRefreshComplete();
				}

				// 新着がある場合はスクロール位置を補正する
				if (-2 != position && -1 <= position) {
					if (resultCount != position + 1 && newTweetCount > 0&& listView!=null) {
						TweetHelper.restoreScrollPosition(
								activity, listView,index, top,position + 1, newTweetCount);
					}
				}
			}

		} catch (Exception e) {
			TweetHelper.createErrorDialog(activity, e, null);
		} finally {
			if (pullToRefreshList != null) {
				pullToRefreshList.onRefreshComplete();
			}
			finishRefresh();
		}
	
	}



	@Override
	protected void onCancelled() {
		super.onCancelled();
		newTweetCount = -1;
		if (pullToRefreshList != null) {
			pullToRefreshList.onRefreshComplete();
		}
		finishRefresh();
	}
	
	protected void finishRefresh() {
		setRefreshState(parentView, false);
		if (refreshAnimation != null) {
			refreshImage.clearAnimation();
			refreshAnimation.cancel();
			refreshAnimation = null;
		}
		// 新着件数の通知は少し遅らせて行う
		if(-1 <= position && newTweetCount>=0) {
			new Handler().postDelayed(notifyRunnable, 10);
		}
	}
	
	
}
