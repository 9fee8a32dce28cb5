/*
 * Holds, in private final fields, everything one timeline update needs: activity, account, list
 * and pull-to-refresh views, layout id, screen name, index, id, cursor, mute category and mute
 * items. The constructor only stores its arguments, and the class declares no other members.
 */
package net.galnoren.android.tweecha.data;

import android.app.Activity;
import android.view.View;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.TreeMap;

import net.galnoren.android.support.v4.ListViewAccessor;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TwitterCursor;

public class UpdateTweetData  {

	private final Boolean _isOwner;
	private final Activity _activity;
	private final AccountData _account;
	private final ListViewAccessor _listViewAccessor;
	private final View _view;
	private final int _layout;
	private final String _screenName;
	private final int _index;
	private final long _id;
	private final TwitterCursor _twitterCursor;
	private final PullToRefreshListView _pullToRefreshListView;
	private final TwitterViewInfo.MuteCategory _timelineCategory;
	/**
	 * Mute entries keyed by string; the map reference is kept as passed, so changes the caller
	 * makes later are visible through this field.
	 */
	private final TreeMap<String, MuteData> _muteItems;

	/**
	 * Every argument is assigned exactly as passed, with no null checks and no copying.
	 */
	public UpdateTweetData(Boolean isOwner, Activity activity, AccountData account,
			ListViewAccessor listViewAccessor, View view, int layout, String screenName,
			int index, long id, TwitterCursor twitterCursor, PullToRefreshListView pullToRefreshListView,
			TwitterViewInfo.MuteCategory timelineCategory, TreeMap<String, MuteData> muteItems) {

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
