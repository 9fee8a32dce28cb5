/*
 * Shows a live tweet list for one named timeline of the hosting MainActivity, with a button that
 * starts or stops a TweechaStreaming source feeding it. onActivityCreated takes the timeline's
 * item id list and passes it to both the streaming source and a TweetAdapter. onGetData inserts
 * each new id at the head of that list and trims it. setStreaming switches the listener, the
 * source and the keep-screen-on window flag together, and onDestroy undoes them if streaming is
 * still on. List scroll positions are forwarded to the host activity, which onAttach requires to
 * implement OnSectionsPagerAdapterScrollListener.
 */
package net.galnoren.android.tweecha.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.TweechaStreaming;
import net.galnoren.android.tweecha.core.TwitterViewInfo;
import net.galnoren.android.tweecha.core.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.OnSectionsPagerAdapterScrollListener;
import net.galnoren.android.tweecha.core.adapter.TweetAdapter;
import net.galnoren.android.tweecha.core.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.util.TweechaColorUtils;
import net.galnoren.android.tweecha.core.util.TweechaListUtils;
import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;

/**
 * ストリーミングフラグメント。
 */
public class StreamingFragment extends Fragment implements View.OnClickListener, TweechaStreaming.StreamingListener, TweechaListUtils.OnRefreshListListener, AbsListView.OnScrollListener {

	/**
	 * Id list shown by the list view, taken from the timeline in onActivityCreated; onGetData
	 * changes it in place and then notifies the adapter.
	 */
	private ArrayList<String> _ids = null;
	private TweechaStreaming _tweechaStreaming = null;
	/**
	 * Changed only by setStreaming and onDestroy; showStatus draws from it when the activity is
	 * created.
	 */
	public boolean _isStreaming = false;
	public static final int MAX_STREAMING = 200;
	/**
	 * With MAX_STREAMING, sets the trim rule in onGetData: once the list holds 300 ids, it is cut
	 * back to 200.
	 */
	public static final int STREAMING_OVER = 100;

	/**
	 * Set in onAttach; onScroll assumes it is non-null.
	 */
	public OnSectionsPagerAdapterScrollListener _scrollListener = null;

	public StreamingFragment() {
		super();
	}

	public MainActivity getMainActivity() {
		return (MainActivity)getActivity();
	}

	/**
	 * Page index from the arguments Bundle, reported with every scroll event.
	 */
	public int getIndex() {
		return getArguments().getInt("index");
	}

	public String getItemName() {
		return getArguments().getString("itemName");
	}

	public ListView getListView() {
		return (ListView)getView().findViewById(R.id.streamingListView);
	}

	public ListAdapter getListAdapter(ListView listView) {
		return AndroidUtils.getListAdapter(getListView());
	}

	public ListAdapter getListAdapter() {
		return getListAdapter(getListView());
	}

	/**
	 * Looks up this fragment's entry in the activity's item map by item name; the cast assumes
	 * that entry is a TweetList.
	 */
	public TweetList getTweetList() {
		return (TweetList)getMainActivity().getItems().get(getItemName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View v = getView();
		v.findViewById(R.id.streamingButton).setOnClickListener(this);

		// タイムラインから表示すべきitemIdsを取得。
		TweetList tweetList = (TweetList)getMainActivity().getItems().get(getItemName());
		_ids = tweetList.getItemIds();

		// An empty timeline gets one spacer id for the current user, so the adapter starts with at
		// least one row.
		if (0 == _ids.size()) {
			_ids.add(TweetDataCache.setSpacer(getMainActivity().getCurrentUser().getScreenName()));
		}

		// The source is created only once per fragment instance, so a later onActivityCreated
		// keeps the existing source and its state.
		if (null == _tweechaStreaming) {
			_tweechaStreaming = new TweechaStreaming(getActivity(), getMainActivity().getCurrentUser().getScreenName(), _ids);
		}

		// _isStreaming keeps its value on the same instance, so the label and button match the
		// current state after the view is rebuilt.
		showStatus(v, _isStreaming);

		ListView lv = getListView();
		lv.setOnScrollListener(this);
		// Fast scroll stays off unless the "show_fast_scroll" preference is true.
		lv.setFastScrollEnabled(PreferenceUtils.getBoolean(getActivity(), "show_fast_scroll", Boolean.valueOf(false)));
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				ListView lv = (ListView) parent;
				String tweetId = (String) lv.getAdapter().getItem(position);
				TweetData tweetData = TweetDataCache.getAndShowError(getActivity(), tweetId);
				// Only a cached tweet of type status whose id is not a read-more marker opens
				// details; taps on any other row do nothing.
				if (null != tweetData && !tweetId.contains(TweetData.TweetDataType.read_more.name()) && TweetData.TweetDataType.status == tweetData.getType()) {
					// ツイート詳細
					if( TweechaPreference.TwitterAppType.twitter_app == TweechaPreference.getShowTweetDetailOn(getActivity())){
						TwitterUtils.openTweetOnOfficialTwitterApp(getActivity(), tweetData.getScreenName(), tweetData.getOriginalId());
					}else{
						Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
						intent.putExtra("tweet_data", tweetId);
						startActivity(intent);
					}
				}
			}
		});
		// アダプターが未設定なら作成して設定。
		ListAdapter listAdapter =lv.getAdapter();
		if (null == listAdapter) {
			// The adapter reads _ids, so inserts made in onGetData appear after
			// notifyDataSetChanged.
			listAdapter = new TweetAdapter(getActivity(), getMainActivity().getAccount(), R.layout.rowset_timeline, TwitterViewInfo.ItemType.Timeline, _ids, TwitterViewInfo.MuteTargetCategory.Timeline);
			lv.setAdapter(listAdapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = (View) inflater.inflate(R.layout.fragment_streaming, container, false);
		TweechaColorUtils.setBackgroundAndTextColorByIds(getActivity(), true, true, v);
		return v;
	}

	private void showStatus(View v, Boolean isStreaming) {
		int textColor = 0;
		// Red while streaming; otherwise the platform's primary text colour for the light or dark
		// theme.
		if (isStreaming) {
			textColor = R.color.red;
		} else if(AndroidUtils.isLightTheme(getActivity())){
			textColor = android.R.color.primary_text_light;
		} else {
			textColor = android.R.color.primary_text_dark;
		}

		((TextView)v.findViewById(R.id.streamingTextView)).setTextColor(getResources().getColor(textColor));

		((TextView)v.findViewById(R.id.streamingTextView)).setText(isStreaming ? R.string.label_streaming_now : R.string.label_stopped);

		((Button)v.findViewById(R.id.streamingButton)).setText(isStreaming ? R.string.label_stop : R.string.label_start);
	}

	public void setStreaming(Boolean isStreaming) {
		// Before onActivityCreated there is no source, so only a warning toast is shown and
		// nothing changes.
		if (null == _tweechaStreaming) {
			DialogUtils.showWarningToast(getActivity(), "Streaming is not ready yet.");
			return;
		}

		_isStreaming = isStreaming;
		if (_isStreaming) {
			_tweechaStreaming.addListener(this);
			_tweechaStreaming.start();
			// Keep-screen-on defaults to true when the preference is unset; stopping clears the
			// flag either way.
			if (PreferenceUtils.getBoolean(getActivity(), "keep_screen_on_while_streaming", Boolean.valueOf(true))) {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else {
			_tweechaStreaming.stop();
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		showStatus(getView(), isStreaming);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.streamingButton) {
			// Toggles from the source's own isWorking state rather than _isStreaming, and assumes
			// onActivityCreated has already created the source.
			setStreaming(!_tweechaStreaming.isWorking());
		} else {
			DialogUtils.showNotImplementedToast(getActivity());
		}
	}

	@Override
	public void onGetData(String tweetId) {
		ListView lv =  (ListView)getActivity().findViewById(R.id.streamingListView);

		// The first visible position and its pixel offset are saved before the insert so the view
		// can be held still afterwards.
		int y = lv.getFirstVisiblePosition();
		int top = 0;
		if (0 < lv.getCount()) {
			top = lv.getChildAt(0).getTop() ;
		}

		// Newest tweets go to index 0.
		_ids.add(0, tweetId);

		// Example: an insert that brings the size to 300 removes indices 299 down to 200, which
		// leaves 200 ids.
		if (STREAMING_OVER + MAX_STREAMING <= _ids.size()) {
			for (int i = _ids.size() - 1; MAX_STREAMING <= i; i--) {
				_ids.remove(i);
			}
		}
		 ((TweetAdapter)lv.getAdapter()).notifyDataSetChanged();

		// When the list sits exactly at the top (position 0, offset 0), the selection is left
		// alone so the new tweet comes into view. Otherwise, e.g. position 5 at offset -30 becomes
		// position 6 at -30, so the rows already on screen do not move.
		if (0 != y || 0 != top) {
			lv.setSelectionFromTop(y + 1, top);
		}
	}

	/**
	 * 最新のリストを取得。
	 */
	public boolean update(boolean showUpdatingToast) {
		ListView lv;
		// getListView throws when the fragment has no view yet; that case returns false instead of
		// refreshing.
		try {
			lv = getListView();
		} catch (Exception e) {
			return false;
		}
		return MainActivity.refreshListView(getActivity(), showUpdatingToast, false, lv, null);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		TweechaListUtils.onCreateContextMenu(getMainActivity(),menu, getListView(), getItemName(), v, menuInfo);
	}

	@Override
	public void onRefreshList() {
		// Empties the timeline's ids and redraws the list.
		getTweetList().getItemIds().clear();
		((TweetAdapter) getListAdapter()).notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context item events reach every attached fragment, so only the one visible to the user
		// handles them.
		if (!getUserVisibleHint()) {
			return false;
		}
		boolean result = false;
		if (getUserVisibleHint()) {
			result = TweechaListUtils.onContextItemSelected(getMainActivity(), getListView(), getListAdapter(), getItemName(), getTweetList(), this, item);
		}
		return result;
    }


	@Override
	public void onDestroy() {
		// Stops only a running stream, so the source is not stopped twice and the window flag is
		// cleared.
		if (null != _tweechaStreaming && _isStreaming) {
			_tweechaStreaming.stop();
			_isStreaming = false;
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host without the scroll interface fails here at attach time rather than at the first
		// scroll.
		if (!(activity instanceof OnSectionsPagerAdapterScrollListener)) {
			throw new ClassCastException("activity is not implemented " + OnSectionsPagerAdapterScrollListener.class.getSimpleName() + ".");
		}
		_scrollListener = (OnSectionsPagerAdapterScrollListener)activity;
	}

	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Reports this page's index with the first visible row.
		_scrollListener.onScroll(getIndex(), firstVisibleItem);
	}
}
