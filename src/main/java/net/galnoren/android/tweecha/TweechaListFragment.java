/*
 * Shows one named timeline of tweets in a pull-to-refresh list hosted by MainActivity, and lets
 * the user act on each row through a context menu. onCreateView tags the layout's containers with
 * fixed ids. onActivityCreated either binds a TweetAdapter to the item ids already held in the
 * shared TweetList or, when that list is empty, builds a TwitterCursor and runs an UpdateTweetTask
 * to fill it. Scroll position is saved in onPause and onSaveInstanceState and restored by
 * setPosition. Row clicks open detail screens or call readMore, and menu choices move, mark,
 * label, mute, translate, refresh or delete; _item, _twitterCursor and _menuPosition carry state
 * between these callbacks.
 */
package net.galnoren.android.tweecha;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.markupartist.android.widget.PullToRefreshListView;
import com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.StringUtils;
import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.LogUtilsAndroid;
import net.galnoren.android.PreferenceUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.ColorLabelCache;
import net.galnoren.android.twitter.ColorLabelData;
import net.galnoren.android.twitter.DeleteTweetTask;
import net.galnoren.android.twitter.MuteData;
import net.galnoren.android.twitter.TweetAdapter;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetData.TweetDataType;
import net.galnoren.android.twitter.TweetDataCache;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.twitter.TwitterViewInfo;
import net.galnoren.android.twitter.TwitterViewInfo.TimelineCategory;
import net.galnoren.android.twitter.UpdateTweetTask;

/**
 * Fragment for one list whose key arrives in its arguments as itemName; the long-click callback
 * only toasts the clicked position and consumes the event.
 */
public class TweechaListFragment extends ListFragment implements OnItemLongClickListener {

	/**
	 * Ids of the top-level context menu entries, counted up from Menu.FIRST; onContextItemSelected
	 * switches on them, and any id it does not handle falls to a "not implemented" toast.
	 */
	public static final int CONTEXT_ITEM_MOVE_TO_FIRLST = Menu.FIRST; // 1
	public static final int CONTEXT_ITEM_MOVE_TO_LAST = Menu.FIRST + 1; // 2
	public static final int CONTEXT_ITEM_MOVE_TO_UNREAD = Menu.FIRST + 2; // 3
	public static final int CONTEXT_ITEM_MARK_AS_READ = Menu.FIRST + 3; // 4
	public static final int CONTEXT_ITEM_MARK_AS_UNREAD = Menu.FIRST + 4; // 5
	public static final int CONTEXT_ITEM_REFRESH_LIST = Menu.FIRST + 5; // 6
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL = Menu.FIRST + 6; // 7
	public static final int CONTEXT_ITEM_DELETE_TWEET = Menu.FIRST + 7; // 8
	public static final int CONTEXT_ITEM_MUTE = Menu.FIRST + 8; // 9
	
	/**
	 * Color label submenu ids sit in their own block from 701 so they cannot collide with the
	 * top-level ids; DEFAULT removes a label and each other id is mapped to a color code string in
	 * onContextItemSelected.
	 */
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_DEFAULT = Menu.FIRST + 700; // 701
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_RED = Menu.FIRST + 701; // 702
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_ORANGE = Menu.FIRST + 702; // 703
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_YELLOW = Menu.FIRST + 703; // 704
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_LIGHT_GREEN = Menu.FIRST + 704; // 705
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_GREEN = Menu.FIRST + 705; // 706
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_SKYBULE = Menu.FIRST + 706; // 707
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_BLUE = Menu.FIRST + 707; // 708
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_PURPLE = Menu.FIRST + 708; // 709
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_PINK = Menu.FIRST + 709; // 710
	
	/**
	 * Mute submenu ids; CONTEXT_ITEM_MUTE_TEXT is reused for every hashtag entry, so the chosen
	 * tag has to be read back from the entry's title.
	 */
	public static final int CONTEXT_ITEM_MUTE_USER = Menu.FIRST + 900; // 901
	public static final int CONTEXT_ITEM_MUTE_APP = Menu.FIRST + 901; // 902
	public static final int CONTEXT_ITEM_MUTE_TEXT = Menu.FIRST + 902; // 903
	
	public static final int CONTEXT_ITEM_TRANSLATE = Menu.FIRST + 1000; // 1001
	
	// Container ids that ListFragment looks up to show/hide the progress and the list
	private static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
	
	/**
	 * onCreateView assigns these two ids to the parents of the progress bar and the list, which is
	 * what lets setListShown(false) in the refresh handler switch to the progress view.
	 */
	private static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;
	
	/**
	 * TweetList for this fragment, taken from MainActivity.getItems() by item name; its item id
	 * list backs the adapter, is cleared on refresh and is handed to the update and delete tasks.
	 * Stays null until onActivityCreated reaches the adapter branch.
	 */
	private TweetList _item = null;
	
	/**
	 * List position of the row whose context menu was last used; kept so a selection that arrives
	 * with null menu info, and the delete confirmation that runs later, still refer to that row.
	 */
	private int _menuPosition = 0;
	
	/**
	 * Replaced on every load; each new cursor is created from the previous cursor's getIDs(), so
	 * this field carries those ids from one load to the next.
	 */
	private TwitterCursor _twitterCursor = new TwitterCursor();
	
	/**
	 * Unchecked cast: the fragment assumes its host is MainActivity; while detached getActivity()
	 * is null and every helper built on this returns null or throws.
	 */
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}
	
	public AccountData getCurrentUser() {
		return getMainActivity().getCurrentUser();
	}
	
	/**
	 * The key shared by the items map, the timeline category lookup and the preference keys for
	 * scroll position.
	 */
	public String getItemName() {
		return getArguments().getString("itemName");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only for the owner account: stores the first visible position and the top offset of the
		// first child. Example: row 12 first visible and scrolled 30 pixels up is stored as 12
		// under "<itemName>:position" and -30 under "<itemName>:y".
		if (getMainActivity().isOwner()) {
			try {
				ListView listView = getListView();
				// Guarded so getChildAt(0) has a row to read; an empty list saves nothing and
				// leaves older stored values in place.
				if (listView.getCount() > 0) {
					String itemName = getItemName();
					PreferenceUtils.putLong(getActivity(), itemName + ":position", (long) listView.getFirstVisiblePosition());
					PreferenceUtils.putLong(getActivity(), itemName + ":y", (long) listView.getChildAt(0).getTop());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Same two values as onPause, but into the state Bundle under "position" and "y" and for
		// any account; setPosition prefers these over the stored preferences.
		super.onSaveInstanceState(outState);
		try {
			ListView listView = getListView();
			if (null != listView && 0 < listView.getCount()) {
				outState.putInt("position", listView.getFirstVisiblePosition());
				outState.putInt("y", listView.getChildAt(0).getTop());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtilsAndroid.instance.outputStopwatchTotalBegin();
		View view = inflater.inflate(R.layout.fragment_tweet_list, container, false);
		LogUtilsAndroid.instance.outputStopwatchDetailStep("fragment inflated");
		// The progress bar must sit in a LinearLayout and the list in a FrameLayout inside
		// fragment_tweet_list; these casts throw ClassCastException if the layout changes.
		ProgressBar pBar = (ProgressBar) view.findViewById(android.R.id.progress);
		((LinearLayout) pBar.getParent()).setId(INTERNAL_PROGRESS_CONTAINER_ID);
		
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		// Keeps focusable views inside rows from taking focus, so a tap on a row reaches
		// onListItemClick.
		listView.setItemsCanFocus(false);
		((FrameLayout) listView.getParent()).setId(INTERNAL_LIST_CONTAINER_ID);
		LogUtilsAndroid.instance.outputStopwatchDetailStep("fragment onCreateView finished");
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtilsAndroid.instance.outputStopwatchTotalBegin(true);
		super.onActivityCreated(savedInstanceState);
		LogUtilsAndroid.instance.outputStopwatchDetailStep("super called");
		
		((PullToRefreshListView) getListView()).setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				readMore(getListView(), null, -1, -1L, true);
			}
		});
		LogUtilsAndroid.instance.outputStopwatchDetailStep("onRefhresh set");
		
		ListView listView = getListView();
		// Fast scroll follows the "show_fast_scroll" preference, off by default.
		listView.setFastScrollEnabled(PreferenceUtils.getBoolean(getActivity(), "show_fast_scroll", false));
		
		// Long-pressing a row now builds the menu in onCreateContextMenu.
		registerForContextMenu(listView);
		
		LogUtilsAndroid.instance.outputStopwatchDetailStep("settings set");
		
		// Skipped when an adapter is already attached, so a second call keeps the current list
		// instead of reloading it.
		if (null == getListAdapter()) {
			
			_item = (TweetList) getMainActivity().getItems().get(getItemName());
			
			TimelineCategory timelineCategory = TwitterViewInfo.getTimelineCategory(getItemName());
			
			LogUtilsAndroid.instance.outputStopwatchDetailStep("timelineCategory got");
			
			// An empty TweetList is filled from the network; a non-empty one is shown at once from
			// the ids it already holds.
			if (0 == _item.getItemIds().size()) {
				
				// Each of these three checks shows a warning and returns, leaving the list without
				// an adapter.
				if (null == getMainActivity().getCurrentUser()) {
					DialogUtils.showWarning(getMainActivity(), "The account is not initialized. Please contact support@mail.example");
					return;
				}
				if (null == getActivity()) {
					DialogUtils.showWarning(getMainActivity(), "The activity is initialized. Please contact support@mail.example");
					return;
				}
				if (null == Program.getTwitterInfo(getActivity())) {
					DialogUtils.showWarning(getMainActivity(), "The twitterInfo is initialized. Please contact support@mail.example");
					return;
				}
				
				try {
					// Cursor for a fresh load: no list view and position -1, carrying the previous
					// cursor's ids; on failure the error is shown and no task starts.
					_twitterCursor = TwitterUtils.createTwitterCursor(getActivity(), null, -1, _twitterCursor.getIDs());
				} catch (Exception e) {
					TwitterUtils.showError(getActivity(), e, null);
					e.printStackTrace();
					return;
				}
				
				// Passes -2 as both position and id, no row view and no pull-to-refresh list; the
				// task gets this fragment and runs on _item.
				UpdateTweetTask task = new UpdateTweetTask(getMainActivity().isOwner(), getActivity(), getMainActivity().getAccount(), this, null,
						R.layout.row_tweet, getCurrentUser().getScreenName(), Program.getTwitterInfo(getActivity()).getTwitter(), -2, -2, _twitterCursor, null, timelineCategory, getMainActivity().getMuteItems());
				
				task.execute(_item);
			} else {
				// The adapter reads _item's id list directly, so later changes to that list appear
				// once notifyDataSetChanged is called.
				TweetAdapter adapter = new TweetAdapter(getActivity(), getMainActivity().getAccount(), getListView(),
						R.layout.row_tweet, _item.getItemIds(), timelineCategory, getMainActivity().getMuteItems());
				
				setListAdapter(adapter);
				
				// Default position 1 matches the rest of the class, where row 1 is the first
				// content row (MOVE_TO_FIRLST selects 1 and clicks are shifted by one).
				setPosition(1, adapter, savedInstanceState, getMainActivity().isOwner(), getItemName());
			}
			LogUtilsAndroid.instance.outputStopwatchDetailStep("adapter set");
		}
	}
	
	/**
	 * Restores scroll: the saved Bundle wins; otherwise, when needPosition is set, the preferences
	 * under itemName are used; otherwise the default stands. The position is applied only if it is
	 * strictly above defaultPosition and below count. Example: default 1, saved 12 and -30, 50
	 * rows gives setSelectionFromTop(12, -30); a saved 1 or 60 does nothing.
	 */
	public void setPosition(int defaultPosition, TweetAdapter adapter, Bundle savedInstanceState, boolean needPosition, String itemName) {
		
		int count = adapter.getCount();
		if (0 <= count) {
			
			LogUtilsAndroid.d("tweecha", "setPosition");
			
			long index = defaultPosition;
			long pixel = 0;
			if (null != savedInstanceState) {
				LogUtilsAndroid.d("tweecha", "setPosition:fromSavedInstanceState");
				// The Bundle stores ints while preferences store longs, so both are read into the
				// long locals and cast back to int when applied.
				index = savedInstanceState.getInt("position", (int) index);
				pixel = savedInstanceState.getInt("y", 0);
			} else if (needPosition) {
				LogUtilsAndroid.d("tweecha", "setPosition:fromPreference");
				index = PreferenceUtils.getLong(getActivity(), itemName + ":position", index);
				pixel = PreferenceUtils.getLong(getActivity(), itemName + ":y", 0);
			}
			
			if (defaultPosition < index && count > index) {
				adapter.notifyDataSetChanged();
				getListView().setSelectionFromTop((int) index, (int) pixel);
				LogUtilsAndroid.d("tweecha", "!!setPosition:" + itemName + ":" + String.valueOf(index) + ":" + String.valueOf(pixel));
			}
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// List positions count one leading row that the adapter does not hold, so the position is
		// moved down by one before getItem. Example: tapping list row 3 reads adapter item 2.
		position = position - 1;
		
		String itemId = (String) getListAdapter().getItem(position);
		// May be null after an error is shown; a "read_more" id is still handled because that
		// branch does not depend on the cached item.
		TweetData item = TweetDataCache.getAndShowError(getActivity(), itemId);
		
		// Placeholder rows are recognised by this substring in their id; loading starts only if
		// UpdateTweetTask.setProcessing accepts the row view.
		if (itemId.contains("read_more")) {
			if (UpdateTweetTask.setProcessing(v, true)) {
				readMore(l, v, position, id, false);
			}
		} else if (null != item) {
			// Statuses and direct messages open ItemDetailActivity with the cache key; a user row
			// opens SubActivity unless it is the signed-in account itself.
			if (TweetDataType.Status == item.getType() || TweetDataType.DirectMessage == item.getType()) {
				Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
				intent.putExtra("tweet_data", itemId);
				startActivity(intent);
			} else if (TweetDataType.User == item.getType() && !getMainActivity().getAccount().getScreenName().equals(item.getScreenName())) {
				Intent intent = new Intent(getActivity(), SubActivity.class);
				intent.putExtra("screen_name", item.getScreenName());
				startActivity(intent);
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		DialogUtils.showInfoToast(getActivity(), Integer.toString(position));
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// If the super call or an earlier handler already filled the menu, nothing is added, so
		// entries are never duplicated.
		if (0 < menu.size()) {
			return;
		}
		
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Looks the row up through the list view with the unshifted position, unlike
		// onListItemClick which goes through the adapter after subtracting one.
		TweetData item = TweetDataCache.getAndShowError(getActivity(), (String) getListView().getItemAtPosition(menuinfo.position));
		if (null == item) {
			return;
		}
		
		// For a retweet the mute entries use the original tweet's author, source and text; if that
		// original is missing from the cache no menu is built.
		TweetData rtItem = item;
		if (TweetDataType.Status == item.getType() && item.hasRetweetedStatus()) {
			rtItem = TweetDataCache.getAndShowError(getActivity(), item.getRetweetedStatusDataKey());
			if (null == rtItem) {
				return;
			}
		}
		
		int id = v.getId();
		
		menu.add(0, CONTEXT_ITEM_MOVE_TO_FIRLST, 0, getString(R.string.label_move_to_firlst));
		menu.add(0, CONTEXT_ITEM_MOVE_TO_LAST, 0, getString(R.string.label_move_to_last));
		menu.add(0, CONTEXT_ITEM_MOVE_TO_UNREAD, 0, getString(R.string.label_move_to_unread));
		menu.add(0, CONTEXT_ITEM_MARK_AS_READ, 0, getString(R.string.label_mark_as_read));
		menu.add(0, CONTEXT_ITEM_MARK_AS_UNREAD, 0, getString(R.string.label_mark_as_unread));
		
		// Opening a submenu itself produces CONTEXT_ITEM_SELECT_COLOR_LABEL or CONTEXT_ITEM_MUTE,
		// which onContextItemSelected ignores.
		SubMenu colorLabelMenu = menu.addSubMenu(0, CONTEXT_ITEM_SELECT_COLOR_LABEL, 0, R.string.label_select_color_label);
		colorLabelMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_DEFAULT, 0, getString(R.string.label_color_default));
		colorLabelMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_RED, 0, getString(R.string.label_color_red));
		colorLabelMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_ORANGE, 0, getString(R.string.label_color_orange));
		colorLabelMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_YELLOW, 0, getString(R.string.label_color_yellow));
		colorLabelMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_LIGHT_GREEN, 0, getString(R.string.label_color_light_green));
		colorLabelMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_GREEN, 0, getString(R.string.label_color_green));
		colorLabelMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_SKYBULE, 0, getString(R.string.label_color_skyblue));
		colorLabelMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_BLUE, 0, getString(R.string.label_color_blue));
		colorLabelMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_PURPLE, 0, getString(R.string.label_color_purple));
		colorLabelMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_PINK, 0, getString(R.string.label_color_pink));
		
		menu.add(0, CONTEXT_ITEM_TRANSLATE, 0, getString(R.string.label_translate));
		
		SubMenu muteMenu = menu.addSubMenu(0, CONTEXT_ITEM_MUTE, 0, R.string.label_mute);
		muteMenu.setHeaderTitle(R.string.label_mute);
		
		// Titles have the form "<label>: <value>"; the hashtag case later splits on ": " to
		// recover its value.
		muteMenu.add(0, CONTEXT_ITEM_MUTE_USER, 0, getString(R.string.label_user) + ": " + rtItem.getScreenNameWithMark());
		String app = StringUtils.replateToTextFromHtml(rtItem.getSource());
		// The app entry appears only when the source converted from HTML is non-empty.
		if (false == StringUtils.isNullOrEmpty(app)) {
			muteMenu.add(0, CONTEXT_ITEM_MUTE_APP, 0, getString(R.string.label_app) + ": " + app);
		}
		// One entry per hashtag found in the text; a tweet with no hashtags gets no text entries.
		List<String> hts = StringUtils.matchHashTag(rtItem.getText());
		for (String ht : hts) {
			muteMenu.add(0, CONTEXT_ITEM_MUTE_TEXT, 0, getString(R.string.label_text2) + ": " + ht);
		}
		
		menu.add(0, CONTEXT_ITEM_REFRESH_LIST, 0, getString(R.string.label_refresh_list));
		
		// Delete is offered only for a status whose screen name equals the signed-in account's,
		// checked on the row item rather than on rtItem.
		if (null != item && TweetDataType.Status == item.getType() && getMainActivity().getAccount().getScreenName().equals(item.getScreenName())) {
			menu.add(0, CONTEXT_ITEM_DELETE_TWEET, 0, getString(R.string.label_delete_tweet));
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Held in finals so the confirmation listeners below can still use them after this method
		// returns.
		final Context context = getActivity();
		
		final ListView listView = getListView();
		
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		List<TweetData> dataset = new ArrayList<TweetData>();
		
		// With null menu info the position from the previous selection is reused.
		if (null != menuinfo) {
			_menuPosition = menuinfo.position;
		}
		
		// Retweets are replaced by the original tweet, so labels, mutes and translation act on the
		// original author and text; if either lookup fails nothing happens and true is still
		// returned.
		TweetData tweetDataItem = TweetDataCache.getAndShowError(getActivity(), (String) listView.getItemAtPosition(_menuPosition));
		if (null != tweetDataItem) {
			
			if (TweetDataType.Status == tweetDataItem.getType() && tweetDataItem.hasRetweetedStatus()) {
				
				tweetDataItem = TweetDataCache.getAndShowError(getActivity(), tweetDataItem.getRetweetedStatusDataKey());
				
				if (null == tweetDataItem) {
					return true;
				}
			}
			
			switch (item.getItemId()) {
			case CONTEXT_ITEM_MOVE_TO_FIRLST:
				
				listView.setSelection(1);
				break;
				
			case CONTEXT_ITEM_MOVE_TO_LAST:
				
				listView.setSelection(listView.getCount() - 1);
				break;
				
			case CONTEXT_ITEM_MOVE_TO_UNREAD:
				
				// Scans from the last row up to row 1 and stops at the first recent row that is
				// not a ReadMore placeholder. Example: recent flags on rows 1 to 5 of t,t,f,f,f
				// check 5, 4, 3, then select row 2. A row that fails to load shows a toast and the
				// scan continues.
				for (int position = listView.getCount() - 1; 1 <= position; position--) {
					try {
						TweetData data = TweetDataCache.get(getActivity(), (String) listView.getItemAtPosition(position));
						
						if (TweetDataType.ReadMore != data.getType() && data.isRecently()) {
							listView.setSelection(position - 1 + 1);
							break;
						}
					} catch (Exception e) {
						DialogUtils.showErrorToast(getActivity(), e, null);
					}
				}
				
				break;
				
			case CONTEXT_ITEM_MARK_AS_READ:
				
				// Clears the recent flag on the chosen row and every row below it; changed rows
				// are redrawn and then saved together in one background task.
				for (int position = menuinfo.position; position < listView.getCount(); position++) {
					try {
						TweetData data = TweetDataCache.get(getActivity(), (String) listView.getItemAtPosition(position));
						
						if (TweetDataType.ReadMore != data.getType() && data.isRecently()) {
							data.setRecently(false);
							dataset.add(data);
						}
					} catch (Exception e) {
						DialogUtils.showErrorToast(getActivity(), e, null);
					}
				}
				((TweetAdapter) getListAdapter()).notifyDataSetChanged();
				new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(context, dataset.toArray(new TweetData[0])).execute();
				break;
				
			case CONTEXT_ITEM_MARK_AS_UNREAD:
				
				// Sets the recent flag on rows 1 through the chosen row inclusive. Example:
				// choosing row 4 marks rows 1 to 4; rows already recent are not saved again.
				for (int position = 1; position <= menuinfo.position; position++) {
					try {
						TweetData data = TweetDataCache.get(getActivity(), (String) listView.getItemAtPosition(position));
						
						if (TweetDataType.ReadMore != data.getType() && false == data.isRecently()) {
							data.setRecently(true);
							dataset.add(data);
						}
					} catch (Exception e) {
						DialogUtils.showErrorToast(getActivity(), e, null);
					}
				}
				((TweetAdapter) getListAdapter()).notifyDataSetChanged();
				new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(context, dataset.toArray(new TweetData[0])).execute();
				break;
				
			case CONTEXT_ITEM_REFRESH_LIST:
				
				DialogUtils.showConfirm(getMainActivity(), getString(R.string.dialog_confirm_refresh_list), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (DialogInterface.BUTTON_POSITIVE == which) {
							
							// Empties the shared id list, detaches the adapter and shows the
							// progress view before reloading exactly as onActivityCreated does for
							// an empty list.
							_item.getItemIds().clear();
							setListAdapter(null);
							setListShown(false);
							
							try {
								_twitterCursor = TwitterUtils.createTwitterCursor(getActivity(), null, -1, _twitterCursor.getIDs());
							} catch (Exception e) {
								DialogUtils.showError(getActivity(), e, null);
								e.printStackTrace();
								return;
							}
							
							UpdateTweetTask task = new UpdateTweetTask(getMainActivity().isOwner(), getActivity(), getMainActivity().getAccount(), TweechaListFragment.this, null,
									R.layout.row_tweet, getCurrentUser().getScreenName(), Program.getTwitterInfo(getActivity()).getTwitter(), -2, -2, _twitterCursor, null, TwitterViewInfo.getTimelineCategory(getItemName()), getMainActivity().getMuteItems());
							
							task.execute(_item);
						}
					}
				});
				
				break;
				
			// Submenu headers need no action, but are listed so they do not reach the "not
			// implemented" toast.
			case CONTEXT_ITEM_SELECT_COLOR_LABEL:
			case CONTEXT_ITEM_MUTE:
				break;
				
			case CONTEXT_ITEM_DELETE_TWEET:
				DialogUtils.showConfirm(getMainActivity(), getString(R.string.dialog_confirm_delete_tweet), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (DialogInterface.BUTTON_POSITIVE == which) {
							
							try {
								// The row id is read at _menuPosition when the user confirms, not
								// when the menu item was chosen.
								new DeleteTweetTask(context, (TweetAdapter) getListAdapter(), _item, (String) listView.getItemAtPosition(_menuPosition)).execute();
							} catch (Exception e) {
								DialogUtils.showError(getActivity(), e, null);
							}
						}
					}
				});
				break;
				
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_DEFAULT:
				// Removes the label stored for the pair of account screen name and the tweet
				// author's user id, then redraws rows.
				ColorLabelCache.delete(getMainActivity(), ColorLabelData.createKey(getMainActivity().getAccount().getScreenName(), tweetDataItem.getUserId()));
				((TweetAdapter) getListAdapter()).notifyDataSetChanged();
				break;
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_RED:
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_ORANGE:
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_YELLOW:
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_LIGHT_GREEN:
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_GREEN:
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_SKYBULE:
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_BLUE:
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_PURPLE:
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_PINK:
				
				// Placeholder rows never receive a label.
				if (null != tweetDataItem && TweetDataType.ReadMore != tweetDataItem.getType()) {
					String colorCode = "";
					
					switch (item.getItemId()) {
					case CONTEXT_ITEM_SELECT_COLOR_LABEL_RED:
						colorCode = "red";
						break;
					case CONTEXT_ITEM_SELECT_COLOR_LABEL_ORANGE:
						colorCode = "orange";
						break;
					case CONTEXT_ITEM_SELECT_COLOR_LABEL_YELLOW:
						colorCode = "yellow";
						break;
					case CONTEXT_ITEM_SELECT_COLOR_LABEL_LIGHT_GREEN:
						colorCode = "light_green";
						break;
					case CONTEXT_ITEM_SELECT_COLOR_LABEL_GREEN:
						colorCode = "green";
						break;
					case CONTEXT_ITEM_SELECT_COLOR_LABEL_SKYBULE:
						colorCode = "skyblue";
						break;
					case CONTEXT_ITEM_SELECT_COLOR_LABEL_BLUE:
						colorCode = "blue";
						break;
					case CONTEXT_ITEM_SELECT_COLOR_LABEL_PURPLE:
						colorCode = "purple";
						break;
					case CONTEXT_ITEM_SELECT_COLOR_LABEL_PINK:
						colorCode = "pink";
						break;
					}
					// One label per account and author user id, storing the author's screen name
					// and the color code; if saving fails the error is shown and the rows are
					// still redrawn.
					ColorLabelData data = new ColorLabelData(getMainActivity().getAccount().getScreenName(), tweetDataItem.getUserId(), tweetDataItem.getScreenName(), colorCode);
					try {
						ColorLabelCache.set(getMainActivity(), data);
					} catch (Exception e) {
						DialogUtils.showError(getMainActivity(), e, null);
						e.printStackTrace();
					}
					((TweetAdapter) getListAdapter()).notifyDataSetChanged();
				}
				break;
				
			// Each mute case follows the same steps after confirmation: save the MuteData to the
			// database, put it into MainActivity's mute map under its key (replacing any entry
			// with the same key) and redraw the visible rows.
			case CONTEXT_ITEM_MUTE_USER: {
				final String finalItemName = tweetDataItem.getScreenNameWithMark();
				final MuteData muteData = new MuteData("user", tweetDataItem.getScreenName(), true);
				DialogUtils.showConfirm(getMainActivity(), getString(R.string.dialog_confirm_mute, finalItemName), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (DialogInterface.BUTTON_POSITIVE == which) {
							TweechaSQLiteOpenHelper.getInstance(getActivity()).insertOrReplaceMute(muteData);
							getMainActivity().getMuteItems().put(muteData.getKey(), muteData);
							getListView().invalidateViews();
							DialogUtils.showInfoToast(getMainActivity(), getString(R.string.info_muted, finalItemName));
						}
					}
				});
				break;
			}
			
			case CONTEXT_ITEM_MUTE_APP: {
				// Converted the same way as the menu label, so the muted name matches the text the
				// user saw.
				final String finalItemName = StringUtils.replateToTextFromHtml(tweetDataItem.getSource());
				final MuteData muteData = new MuteData("app", finalItemName, true);
				DialogUtils.showConfirm(getMainActivity(), getString(R.string.dialog_confirm_mute, finalItemName), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (DialogInterface.BUTTON_POSITIVE == which) {
							TweechaSQLiteOpenHelper.getInstance(getActivity()).insertOrReplaceMute(muteData);
							getMainActivity().getMuteItems().put(muteData.getKey(), muteData);
							getListView().invalidateViews();
							DialogUtils.showInfoToast(getMainActivity(), getString(R.string.info_muted, finalItemName));
						}
					}
				});
				break;
			}
			
			case CONTEXT_ITEM_MUTE_TEXT: {
				// Takes the text after the first ": " in the entry title. Example: "<label>:
				// #android" yields "#android".
				final String finalItemName = item.getTitle().toString().split(": ")[1];
				final MuteData muteData = new MuteData("text", finalItemName, true);
				DialogUtils.showConfirm(getMainActivity(), getString(R.string.dialog_confirm_mute, finalItemName), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (DialogInterface.BUTTON_POSITIVE == which) {
							TweechaSQLiteOpenHelper.getInstance(getActivity()).insertOrReplaceMute(muteData);
							getMainActivity().getMuteItems().put(muteData.getKey(), muteData);
							getListView().invalidateViews();
							DialogUtils.showInfoToast(getMainActivity(), getString(R.string.info_muted, finalItemName));
						}
					}
				});
				break;
			}
			
			case CONTEXT_ITEM_TRANSLATE:
				// Sends the original tweet's display text when the row is a retweet.
				AndroidUtils.callGoogleTranslateApp(getActivity(), tweetDataItem.getDisplayText());
				break;
				
			default:
				DialogUtils.showNotImplementedToast(context);
				break;
			}
		}
		return true;
	}
	
	/**
	 * Loads more tweets for the row at position, or from the top when called from pull-to-refresh
	 * with -1. A new cursor is built from the list, the position and the previous cursor's ids; if
	 * that fails, any pull indicator is ended, the error is shown and no task starts.
	 */
	public void readMore(ListView listView, View v, int position, long id, Boolean needPitchToRefresh) {
		PullToRefreshListView ptrList = null;
		try {
			
			if (needPitchToRefresh) {
				// Only pull-to-refresh calls pass the list on as a PullToRefreshListView, so a tap
				// on a read_more row gives the task no indicator to finish.
				ptrList = (PullToRefreshListView) listView;
			}
			_twitterCursor = TwitterUtils.createTwitterCursor(getActivity(), getListView(), position, _twitterCursor.getIDs());
			
		} catch (Exception e) {
			
			if (null != ptrList) {
				ptrList.onRefreshComplete(true);
			}
			
			TwitterUtils.showError(getActivity(), e, null);
			e.printStackTrace();
			return;
		}
		
		UpdateTweetTask task = new UpdateTweetTask(getMainActivity().isOwner(), getActivity(), getMainActivity().getAccount(), this, v,
				R.layout.row_tweet, getCurrentUser().getScreenName(), Program.getTwitterInfo(getActivity()).getTwitter(), position, id, _twitterCursor, ptrList, TwitterViewInfo.getTimelineCategory(getItemName()), getMainActivity().getMuteItems());
		// Runs on the TweetList fetched again by item name, the same map key onActivityCreated
		// used to set _item.
		task.execute((TweetList) getMainActivity().getItems().get(getItemName()));
	}
}
