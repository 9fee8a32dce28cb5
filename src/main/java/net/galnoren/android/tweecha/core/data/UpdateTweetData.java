/*
 * Holds thirteen values, from an activity and account to a cursor, a pull-to-refresh list, a
 * timeline category and mute items, in final fields that the constructor sets once and that are
 * never reassigned afterwards.
 */
package net.galnoren.android.tweecha.core.data;

import android.app.Activity;
import android.view.View;

import com.markupartist.android.widget.pulltorefresh.PullToRefreshListView;

import java.util.TreeMap;

import net.galnoren.android.support.v4.ListViewAccessor;
import net.galnoren.android.tweecha.core.TwitterViewInfo;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TwitterCursor;

public class UpdateTweetData {

	private final Activity _activity;
	private final AccountData _account;
	private final ListViewAccessor _listViewAccessor;
	private final View _view;
	private final int _layout;
	private final String _screenName;
	private final int _index;
	/**
	 * A boxed Boolean rather than a primitive boolean, so this field can hold null as well as true
	 * or false.
	 */
	private final Boolean _isOwner;
	private final long _id;
	private final TwitterCursor _twitterCursor;
	private final PullToRefreshListView _pullToRefreshListView;
	private final TwitterViewInfo.MuteTargetCategory _timelineCategory;
	/**
	 * Only the map reference is stored, so later changes the caller makes to it show through here;
	 * TreeMap keeps its String keys sorted.
	 */
	private final TreeMap<String, MuteData> _muteItems;

	/**
	 * The isOwner argument comes first, unlike the field order, so callers must follow this
	 * parameter list exactly.
	 */
	public UpdateTweetData(Boolean isOwner, Activity activity,
			AccountData account, ListViewAccessor listViewAccessor, View view,
			int layout, String screenName, int index, long id,
			TwitterCursor twitterCursor,
			PullToRefreshListView pullToRefreshListView,
			TwitterViewInfo.MuteTargetCategory timelineCategory,
			TreeMap<String, MuteData> muteItems) {
		_isOwner = isOwner;
		_activity = activity;
		_account = account;
		_listViewAccessor = listViewAccessor;
		_view = view;
		_layout = layout;
		_screenName = screenName;
		_index = index;
		_id = id;
		_twitterCursor = twitterCursor;
		_pullToRefreshListView = pullToRefreshListView;
		_timelineCategory = timelineCategory;
		_muteItems = muteItems;
	}
}
