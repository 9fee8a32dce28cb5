/*
 * Shows one named timeline column of tweet ids as a pull-to-refresh list inside MainActivity,
 * which supplies the account, the owner flag and the map of TweetLists. On activity creation it
 * looks up its TweetList by the "itemName" argument and drops ids that TweetDataCache no longer
 * holds. If ids remain, it shows them through a TweetAdapter and restores the scroll position; if
 * none remain, it builds a TwitterCursor and starts an UpdateTweetTask to fetch them.
 * Pull-to-refresh, taps on "read more" rows and onRefreshList all follow that same
 * cursor-then-task path. Scroll position is saved to the Bundle, and for the owner also to
 * preferences keyed by item name, and setPosition reads it back.
 */
package net.galnoren.android.tweecha.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.PullToRefreshListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.TwitterViewInfo;
import net.galnoren.android.tweecha.core.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.OnSectionsPagerAdapterScrollListener;
import net.galnoren.android.tweecha.core.activity.SubActivity;
import net.galnoren.android.tweecha.core.adapter.TweetAdapter;
import net.galnoren.android.tweecha.core.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.task.UpdateTweetTask;
import net.galnoren.android.tweecha.core.util.TweechaCore;
import net.galnoren.android.tweecha.core.util.TweechaListUtils;
import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;

public class TweechaListFragment extends PullToRefreshListFragment
        implements AdapterView.OnItemLongClickListener, TweechaListUtils.OnRefreshListListener, AbsListView.OnScrollListener
{
	/**
	 * The TweetList being shown, taken from MainActivity's items map in onActivityCreated; it
	 * stays null until then, so onRefreshList and onContextItemSelected depend on that method
	 * having run first.
	 */
	private TweetList _item;

	/**
	 * Replaced on every fetch, and the IDs of the previous cursor are passed into
	 * TweechaUtils.createTwitterCursor each time.
	 */
	private TwitterCursor _twitterCursor;

	public boolean _showUpdatingToast;

	public PullToRefreshListView _pullToRefreshListView;

	public Map<Integer, View> _processingViews;

	public MainActivity getMainActivity()
	{
		return (MainActivity)getActivity();
	}

	public AccountData getCurrentUser()
	{
		return getMainActivity().getCurrentUser();
	}

	/**
	 * Index of this column, read from the fragment arguments and sent with every scroll event in
	 * onScroll.
	 */
	public int getIndex()
	{
		return getArguments().getInt("index");
	}

	/**
	 * One key with two uses: it finds the TweetList in MainActivity.getItems() and it prefixes the
	 * ":position" and ":y" preference keys.
	 */
	public String getItemName()
	{
		return getArguments().getString("itemName");
	}

	public OnSectionsPagerAdapterScrollListener _scrollListener;

	private static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;

	private static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

	public TweechaListFragment()
	{
		_item = null;
		_twitterCursor = new TwitterCursor();
		_showUpdatingToast = false;
		_pullToRefreshListView = null;
		_processingViews = new HashMap<Integer, View>();
		_scrollListener = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Only the owner saves the position to preferences; for an item named "home" the keys are
		// "home:position" and "home:y", which setPosition reads when no Bundle is given.
		if (getMainActivity().isOwner())
		{
			try
			{
				if (getListView().getCount() > 0)
				{
					String itemName = getItemName();

					PreferenceUtils.putLong(getActivity(), itemName
							+ ":position", getListView()
							.getFirstVisiblePosition());

					// The top offset of the first visible row lets a partly scrolled row be
					// restored exactly; getChildAt(0) returns null when no row is laid out yet,
					// and the catch absorbs the resulting exception.
					PreferenceUtils.putLong(getActivity(), itemName + ":y",
							getListView().getChildAt(0).getTop());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		try
		{
			if (getListView() != null  && getListView().getCount() > 0)
			{
				// Uses the keys "position" and "y", which setPosition checks before it looks at
				// preferences.
				outState.putInt("position",
						getListView().getFirstVisiblePosition());
				outState.putInt("y", getListView().getChildAt(0).getTop());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		LogUtilsAndroid.s_instance.outputStopwatchTotalBegin(true);
		super.onActivityCreated(savedInstanceState);
		LogUtilsAndroid.s_instance.outputStopwatchDetailStep("super called");

		final ListView listView = getListView();
		// Registers this fragment so that onScroll passes each first visible position on to
		// _scrollListener.
		listView.setOnScrollListener(TweechaListFragment.this);

		((PullToRefreshListView)getPullToRefreshListView())
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
				{
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						// Pull-to-refresh passes no row view and position -1, and readMore then
						// hands the PullToRefreshListView to the task; if building the cursor
						// fails, readMore calls onRefreshComplete itself.
						readMore(getListView(), null, -1, -1, true);
					}
				});
		LogUtilsAndroid.s_instance.outputStopwatchDetailStep("onRefhresh set");

		listView.setFastScrollEnabled(PreferenceUtils.getBoolean(
				getActivity(), "show_fast_scroll", false));
		registerForContextMenu(listView);
		LogUtilsAndroid.s_instance.outputStopwatchDetailStep("settings set");

		// The list may not be registered yet; wait up to about one second for it
		for (int i = 0; i < 20; i++)
		{
			// Each try sleeps 50 ms on the calling thread, so 20 tries block for at most 20 × 50 =
			// 1000 ms.
			_item = (TweetList)getMainActivity().getItems().get(getItemName());

			if (_item != null)
			{
				break;
			}

			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		if (_item == null)
		{
			DialogUtils.showWarning(getActivity(), "_item is null."
					+ getItemName());
			return;
		}
		else if (_item.getItemIds() == null)
		{
			DialogUtils.showWarning(getActivity(), "_itemIds is null."
					+ getItemName());
			return;
		}

		// Runs backwards so that removing index i does not shift entries not yet visited; with ids
		// [a, b, c] and b not cached, i=2 keeps c, i=1 removes b and i=0 keeps a.
		for (int i = _item.getItemIds().size() - 1; i >= 0; i--)
		{
			try
			{
				if (TweetDataCache.get(getActivity(), (String)_item.getItemIds().get(i)) == null)
				{
					_item.getItemIds().remove(i);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		final TwitterViewInfo.MuteTargetCategory timelineCategory = TwitterViewInfo
				.getTimelineCategory(getItemName());

		LogUtilsAndroid.s_instance.outputStopwatchDetailStep("timelineCategory got");

		// With no cached ids, the current user, the activity and the Twitter info must all exist
		// before a fetch; if any is missing, a warning is shown and the method stops.
		if (_item.getItemIds().size() == 0)
		{
			if (getMainActivity().getCurrentUser() == null)
			{
				DialogUtils
						.showWarning(
								getMainActivity(),
								"The account is not initialized. Please contact support@app.example");
				return;
			}

			if (getActivity() == null)
			{
				DialogUtils
						.showWarning(
								getMainActivity(),
								"The activity is initialized. Please contact support@app.example");
				return;
			}

			if (TweechaCore.getTwitterInfo(getActivity()) == null)
			{
				DialogUtils
						.showWarning(
								getMainActivity(),
								"The twitterInfo is initialized. Please contact support@app.example");
				return;
			}

			try
			{
				// Passes no list view and position -1, so the cursor is built without reference to
				// any row.
				_twitterCursor = TweechaUtils.createTwitterCursor(getActivity(), null, -1,
						_twitterCursor.getIDs());
			}
			catch (Exception e)
			{
				TweechaUtils.showError(getActivity(), e, null);
				e.printStackTrace();
				return;
			}

			// Passes position -2 where readMore passes -1 or a tapped row index, and passes no row
			// view and no pull-to-refresh view.
			UpdateTweetTask task = new UpdateTweetTask(getMainActivity()
					.isOwner(), getActivity(), getMainActivity().getAccount(),
					this, null, R.layout.rowset_timeline,
					getCurrentUser().getScreenName(), -2, _twitterCursor,
					null, timelineCategory);

			task.execute2(_item);
		}
		else
		{
			TweetAdapter adapter = new TweetAdapter(getActivity(),
					getMainActivity().getAccount(), R.layout.rowset_timeline,
					TwitterViewInfo.ItemType.Timeline, _item.getItemIds(), timelineCategory);

			setListAdapter(adapter);
			// List positions are one ahead of adapter indexes, as onListItemClick and onScroll
			// show by subtracting 1, so 1 is the lowest position to restore.
			setPosition(1, adapter, savedInstanceState, getMainActivity().isOwner(),
					getItemName());

			// If MainActivity has marked a column whose name this item name contains, the mark is
			// cleared before update so the refresh runs only once.
			if (getMainActivity()._notifyColumnName != null
					&& getItemName().contains(
							getMainActivity()._notifyColumnName))
			{
				getMainActivity()._notifyColumnName = null;
				update(true, false);
			}
		}

		LogUtilsAndroid.s_instance.outputStopwatchDetailStep("adapter set");
	}

	/**
	 * The saved Bundle wins, then preferences for the owner; otherwise the position stays at
	 * withInCountAdapterCountPosition. The list scrolls only when the stored position is greater
	 * than that floor, and the position is clamped to count - 1. Example: floor 1, stored 50, y
	 * -12, count 30 gives setSelectionFromTop(29, -12); a stored value of 1 or less causes no
	 * scroll.
	 */
	public void setPosition(int withInCountAdapterCountPosition, TweetAdapter adapter, Bundle savedInstanceState, boolean isOwner, String itemName)
	{
		final int count = adapter.getCount();

		if (count < 0)
		{
			return;
		}

		LogUtilsAndroid.d("tweecha", "setPosition");

		long position = withInCountAdapterCountPosition;
		long y = 0;

		if (savedInstanceState != null)
		{
			LogUtilsAndroid.d("tweecha", "setPosition:" + "fromSavedInstanceState");
			// The Bundle holds ints and the preferences hold longs, so position and y are kept as
			// longs and cast back to int when used.
			position = savedInstanceState.getInt("position", (int)position);
			y = savedInstanceState.getInt("y", 0);
		}
		else if (isOwner)
		{
			LogUtilsAndroid.d("tweecha", "setPosition:" + "fromPreference");
			position = PreferenceUtils.getLong(getActivity(),
					 itemName + ":position", position);
			y = PreferenceUtils.getLong(getActivity(),
					 itemName + ":y", 0);
		}

		if (withInCountAdapterCountPosition < position)
		{
			// 項目が減っている場合
			if (count <= position)
			{
				position = count - 1;
			}

			getListView().setSelectionFromTop(
					(int)position, (int)y);

			LogUtilsAndroid.d("tweecha", "!!setPosition" + ":"
                    + itemName
                    + ":" + String.valueOf(position)
                    + ":" + String.valueOf(y));
		}

	}
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Converts the list position to an adapter index; position 0 is ignored, and a tap at list
		// position 3 opens adapter item 2.
		position = position - 1;

		if (position >= 0)
		{
			String itemId = (String)this.getListAdapter().getItem(position);
			TweetData item = TweetDataCache.getAndShowError(getActivity(),
					itemId);

			// Read-more ids are checked before the null test on item, and readMore runs only when
			// UpdateTweetTask.setProcessing(v, true) returns true.
			if (itemId.contains(TweetData.TweetDataType.read_more.name()))
			{
				if (UpdateTweetTask.setProcessing(v, true))
				{
					readMore(l, v, position, id, false);
				}
			}
			else if (item == null)
			{
				// nothing to open
			}
			else if (TweetData.TweetDataType.status == item.getType()
					|| TweetData.TweetDataType.message == item.getType())
			{
                // タイムラインのツイートの場合

                if (TweechaPreference.TwitterAppType.twitter_app == TweechaPreference.getShowTweetDetailOn(this.getActivity()))
				{
					// The preference chooses between the official Twitter app and
					// ItemDetailActivity.
					TwitterUtils.openTweetOnOfficialTwitterApp(getActivity(), item.getScreenName(), item.getOriginalId());
				}
				else
				{
					// ツイート詳細ページ
					Intent intent = new Intent(this.getActivity(),
							ItemDetailActivity.class);
					intent.putExtra("tweet_data", itemId);
					// onActivityResult matches request code 3 and invalidates the current view
					// after the detail page returns.
					startActivityForResult(intent, 3);
				}
			}
			else if ((TweetData.TweetDataType.user == item.getType()
					|| TweetData.TweetDataType.notification == item.getType())
					&& !getMainActivity().getAccount().getScreenName()
							.equals(item.getScreenName()))
			{
				// Open twitter user account
				Intent intent = new Intent(this.getActivity(),
						SubActivity.class);
				intent.putExtra("screen_name", item.getScreenName());
				intent.putExtra("item_name", "sys:" + "tweets");
				this.startActivity(intent);
			}
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Shows the raw list position as a toast and returns true to mark the long click as
		// handled.
		DialogUtils.showInfoToast(this.getActivity(),
				Integer.toString(position));
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		TweechaListUtils.onCreateContextMenu(getMainActivity(), menu, getListView(),
				getItemName(), v, menuInfo);
	}

	public void onRefreshList()
	{
		// _item is the same object found in MainActivity's items map, so clearing it empties that
		// shared list before the adapter is removed and the progress view is shown.
		_item.getItemIds().clear();
		setListAdapter(null);
		setListShown(false);

		try
		{
			_twitterCursor = TweechaUtils.createTwitterCursor(getActivity(), null, -1,
					_twitterCursor.getIDs());
		}
		catch (Exception e)
		{
			DialogUtils.showError(getActivity(), e, null);
			e.printStackTrace();
			return;
		}

		UpdateTweetTask task = new UpdateTweetTask(getMainActivity().isOwner(),
				getActivity(), getMainActivity().getAccount(), this, null,
				R.layout.rowset_timeline, getCurrentUser().getScreenName(), -2,
				_twitterCursor, null,
				TwitterViewInfo.getTimelineCategory(getItemName()));
		task.execute2(_item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Android offers a selected context item to each fragment until one returns true, so only
		// the fragment visible to the user handles it, and the others pass it on by returning
		// false.
		if (!getUserVisibleHint())
		{
			return false;
		}

		return TweechaListUtils.onContextItemSelected(getMainActivity(),
				getListView(), getListAdapter(), getItemName(), _item, this, item);
	}

	public static void notifyTest(TweetAdapter adapter)
	{
		ArrayList<String> data = adapter.getData();

		// The loop stops at i > 0, so element 0 is kept; with 4 entries it removes indexes 3, 2
		// and 1.
		for (int i = data.size() - 1; i > 0; i--)
		{
			data.remove(i);
		}

		adapter.notifyDataSetChanged();
	}

	public static ImageView getRefreshImageView(View view)
	{
		return (ImageView)view.findViewById(R.id.refreshImageView);
	}

	/**
	 * Builds the cursor from the list view and the tapped adapter index, and passes the
	 * pull-to-refresh view only when pullToRefresh is true. The task receives the TweetList looked
	 * up again from MainActivity's map rather than _item.
	 */
	public void readMore(ListView l, View v, int position, long id, Boolean pullToRefresh)
	{
		PullToRefreshListView pullToRefreshListView = null;

		if (pullToRefresh)
		{
			pullToRefreshListView = (PullToRefreshListView)getPullToRefreshListView();
		}

		try
		{
			_twitterCursor = TweechaUtils.createTwitterCursor(getActivity(),
					getListView(), position, _twitterCursor.getIDs());
		}
		catch (Exception e)
		{
			if (pullToRefreshListView != null)
			{
				pullToRefreshListView.onRefreshComplete();
			}
			TweechaUtils.showError(getActivity(), e, null);
			e.printStackTrace();
			return;
		}

		UpdateTweetTask task = new UpdateTweetTask(getMainActivity().isOwner(),
				getActivity(), getMainActivity().getAccount(), this, v,
				R.layout.rowset_timeline, getCurrentUser().getScreenName(),
				position, _twitterCursor, pullToRefreshListView,
				TwitterViewInfo.getTimelineCategory(getItemName()));

		task.execute2((TweetList)getMainActivity().getItems().get(getItemName()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case 3:
				getMainActivity().invalidateCurrentView();
				break;
		}
	}

	/**
	 * Builds the TweetAdapter on a background thread and attaches it on the UI thread;
	 * onPreExecute clears the adapter and shows the progress view first, so the old rows are not
	 * visible in between.
	 */
	public class AdaptTweetTask extends AsyncTask<Void, Integer, Boolean>
	{
		private TweetAdapter _tweetAdapter;
		private final Bundle _savedInstanceState;
		private final TwitterViewInfo.MuteTargetCategory _timelineCategory;

		public AdaptTweetTask(Bundle savedInstanceState, TwitterViewInfo.MuteTargetCategory timelineCategory)
		{
			_tweetAdapter = null;
			_savedInstanceState = savedInstanceState;
			_timelineCategory = timelineCategory;
		}

		protected void onPreExecute()
		{
			setListAdapter(null);
			setListShown(false);
		}

		protected Boolean doInBackground(Void... params)
		{
			_tweetAdapter = new TweetAdapter(getActivity(),
					getMainActivity().getAccount(), R.layout.rowset_timeline,
					TwitterViewInfo.ItemType.Timeline, _item.getItemIds(), _timelineCategory);
			return true;
		}

		protected void onPostExecute(Boolean result)
		{
			setListAdapter(_tweetAdapter);
			setPosition(1, _tweetAdapter, _savedInstanceState,
					getMainActivity().isOwner(), getItemName());
		}
	}

	public boolean update(boolean isUpdateByUser, boolean forceRefresh)
	{
		try
		{
			// For a ListFragment, getListView throws IllegalStateException when the content view
			// does not exist yet, so the call detects that case and update returns false without
			// refreshing.
			getListView();
			getMainActivity()._notifyColumnName = null;
		}
		catch (Exception e)
		{
			return false;
		}

		return MainActivity.refreshListView(getActivity(), isUpdateByUser, forceRefresh, this.getListView(),
				getPullToRefreshListView());
	}

	public static void startUpdateAnimation(ImageView refreshImageView)
	{
		if (refreshImageView != null)
		{
			// Spins forever at 800 ms per turn around the view's centre; the pivot comes from the
			// current size, so a view not yet measured (size 0) spins around its top-left corner.
			RotateAnimation animation = new RotateAnimation(0, 360,
					refreshImageView.getWidth() / 2,
					refreshImageView.getHeight() / 2);
			animation.setDuration(800);
			animation.setRepeatCount(Animation.INFINITE);
			refreshImageView.startAnimation(animation);
		}
	}

	public static void stopUpdateAnimation(View refreshImageView)
	{
		if (refreshImageView != null)
		{
			Animation animation = refreshImageView.getAnimation();
			if (animation != null)
			{
				refreshImageView.clearAnimation();
				animation.cancel();
			}
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// Attaching to an activity that does not implement OnSectionsPagerAdapterScrollListener
		// fails at once, so onScroll can use _scrollListener without a null check.
		if (activity instanceof OnSectionsPagerAdapterScrollListener)
		{
			_scrollListener = (OnSectionsPagerAdapterScrollListener)activity;
		}
		else
		{
			throw new ClassCastException(
					"activity is not implemented OnSectionsPagerAdapterScrollListener.");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Subtracts 1 to turn the list position into an adapter index, the same shift that
		// onListItemClick uses.
		_scrollListener.onScroll(this.getIndex(), firstVisibleItem - 1);
	}
}
