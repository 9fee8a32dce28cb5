/*
 * Shows a live stream of tweets in a column, with a Start/Stop button and a status label. In
 * onActivityCreated, the items list of the column's SavedPosition model becomes one list shared by
 * the adapter, the UserStreamManager and onText. While streaming, this fragment is the streamer's
 * listener: onText puts each raw JSON item on top, trims the list and keeps the visible row in
 * place. The hosting activity must implement DimensionListener, which receives the column index
 * and first visible row on every scroll.
 */
package net.galnoren.android.tweecha.core.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.tweecha.core.ColorRes;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.StatusCallback;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.UserStreamManager;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.ColumnFragment;
import net.galnoren.android.tweecha.core.action.ThemeHelper;
import net.galnoren.android.tweecha.core.action.TimelineMenuHelper;
import net.galnoren.android.tweecha.core.activity.DimensionListener;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.PreferenceStore;

/**
 * Fragment which displays streaming tweets.
 */
public class StreamingFragment extends Fragment implements View.OnClickListener, StatusCallback, ColumnFragment, AbsListView.OnScrollListener {
	/**
	 * Same list object as the model's items and the adapter's data, so clearing or adding here
	 * changes what is shown.
	 */
	private ArrayList streamItems = null;
	/**
	 * Created once per fragment instance and kept across later onActivityCreated calls.
	 */
	private UserStreamManager streamer = null;
	/**
	 * Set by setStreaming; onDestroy stops the streamer only when this is true.
	 */
	public boolean streaming = false;
	public DimensionListener scrollListener = null;
	
	/**
	 * Get main activity
	 * @return
	 */
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}
	
	/**
	 * Get timeline index.
	 * @return
	 */
	public int getIndex() {
		return getArguments().getInt("index");
	}
	
	/**
	 * Get timeline name.
	 * @return
	 */
	public String getItemName() {
		return getArguments().getString("itemName");
	}
	
	/**
	 * Get streaming listview
	 * @return ListView
	 */
	public ListView getListView() {
		return (ListView) getView().findViewById(ViewIds.streamingListView);
	}
	
	/**
	 * get tweet adapter
	 * @return
	 */
	public ListAdapter getListAdapter(ListView list) {
		return AppUtils.getBaseAdapter(getListView());
	}
	
	/**
	 * get tweet adapter
	 * @return
	 */
	public ListAdapter getCurrentAdapter() {
		return getListAdapter(getListView());
	}
	
	/**
	 * Get self timeline model
	 * @return SavedPosition
	 */
	public SavedPosition getTimelineModel() {
		return (SavedPosition) getMainActivity().getItemsMap().get(getItemName());
	}
	
	/**
	 * Set up the stream and the list once the activity is created.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View content = getView();
		content.findViewById(ViewIds.streamingButton).setOnClickListener(this);
		
		// The model must already be in MainActivity's items map under "itemName"; its list is used
		// directly, not copied.
		SavedPosition model = (SavedPosition) getMainActivity().getItemsMap().get(getItemName());
		streamItems = model.getItems();
		
		// An empty list is seeded with the item ItemCache.clearItem gives for the current user, so
		// it does not start empty.
		if (streamItems.size() == 0) {
			Object clearTweet = ItemCache.clearItem(getMainActivity().getCurrentUser().getScreenName());
			streamItems.add(clearTweet);
		}
		if (streamer == null) {
			streamer = new UserStreamManager(getActivity(), getMainActivity().getCurrentUser().getScreenName(), streamItems);
		}
		// The label and button reflect the current flag, which is false for a new fragment.
		updateStreamingUi(content, streaming);
		
		ListView tweetList = getListView();
		
		tweetList.setOnScrollListener(this);
		tweetList.setFastScrollEnabled(PreferenceStore.getBoolean(getActivity(), "show_fast_scroll", false));
		TweetItemClickListener tweetItemClickListener = new TweetItemClickListener(this);
		tweetList.setOnItemClickListener(tweetItemClickListener);
		registerForContextMenu(tweetList);
		
		// An adapter is created only when the list has none, and it is bound to the shared
		// streamItems.
		if (null == tweetList.getAdapter()) {
			TimelineAdapter adapter = new TimelineAdapter(getActivity(), getMainActivity().getAccount(), LayoutResourceIds.rowset_timeline, TweetViewType.Timeline, streamItems, ColumnType.Timeline);
			tweetList.setAdapter(adapter);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutResourceIds.fragment_streaming, container, false);
		ThemeHelper.applyToViewIdsDefault(getActivity(), true, true, view, new int[0]);
		return view;
	}
	
	/**
	 * Update streaming UI.
	 * @param view
	 * @param streaming
	 */
	private void updateStreamingUi(View view, Boolean streaming) {
		// The label is red while streaming and otherwise uses the light or dark theme's primary
		// text color.
		int labelColor = streaming ? ColorRes.red : (AppUtils.isLightTheme(getActivity()) ? android.R.color.primary_text_light : android.R.color.primary_text_dark);
		((TextView) view.findViewById(ViewIds.streamingTextView)).setTextColor(getResources().getColor(labelColor));
		((TextView) view.findViewById(ViewIds.streamingTextView)).setText(streaming ? ResourceIds.label_streaming_now : ResourceIds.label_stopped);
		((Button) view.findViewById(ViewIds.streamingButton)).setText(streaming ? ResourceIds.label_stop : ResourceIds.label_start);
	}
	
	/**
	 * Set streaming mode
	 * @param streaming
	 */
	public void setStreaming(Boolean streaming) {
		// The streamer is created in onActivityCreated, so a call before that shows a warning and
		// changes nothing.
		if (streamer == null) {
			DialogHelper.showWarning(getActivity(), "Streaming is not ready yet.");
			return;
		}
		
		this.streaming = streaming;
		if (streaming) {
			// Registering this fragment as listener before start routes incoming items to onText.
			streamer.setListener(this);
			streamer.start();
			// The screen is kept on by default unless the preference turns it off; stopping always
			// clears the flag.
			boolean holdScreen = PreferenceStore.getBoolean(getActivity(), "keep_screen_on_while_streaming", true);
			if (holdScreen) {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else {
			streamer.stop();
			Window window = getActivity().getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		View content = getView();
		updateStreamingUi(content, streaming);
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == ViewIds.streamingButton) {
			// The toggle follows the streamer's own running state, not the streaming field.
			boolean streaming = streamer.isRunning() ? false : true;
			setStreaming(streaming);
		} else {
			DialogHelper.showNotImplemented(getActivity());
		}
	}
	
	@Override
	public void onDestroy() {
		// getActivity() may already be null during destroy, so the window flag is cleared only
		// when an activity is still attached.
		if (streaming && streamer != null) {
			streamer.stop();
			streaming = false;
			Activity activity = getActivity();
			if (activity != null) {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onText(String rawJSON) {
		// The first visible position and its pixel offset are recorded before the insert so the
		// view can be put back afterwards.
		ListView list = (ListView) getActivity().findViewById(ViewIds.streamingListView);
		int index = list.getFirstVisiblePosition();
		int offset = 0;
		if (0 < list.getCount()) {
			offset = list.getChildAt(0).getTop();
		}
		
		streamItems.add(0, rawJSON);
		// trim the list back to 200 items once it reaches 300
		if (300 <= streamItems.size()) {
			for (int i = streamItems.size() - 1; 200 <= i; i--) {
				streamItems.remove(i);
			}
		}
		TimelineAdapter adapter = (TimelineAdapter) list.getAdapter();
		adapter.notifyDataSetChanged();
		
		// At the very top with no offset the position is left alone, so the new item comes into
		// view; otherwise each visible row moved down by one, e.g. row 5 at offset -12 is restored
		// as row 6 at -12.
		if (0 == index && 0 == offset) {
		} else {
			list.setSelectionFromTop(index + 1, offset);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		TimelineMenuHelper.showContextMenu(getMainActivity(), menu, getListView(), getItemName(), v, menuInfo);
	}

	@Override
	public void clearColumn() {
		SavedPosition model = getTimelineModel();
		// This list is also the streamer's list, so later items are added to the emptied list.
		ArrayList list = model.getItems();
		list.clear();
		TimelineAdapter adapter = (TimelineAdapter) getCurrentAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Process context menu event
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only the fragment the user sees handles the item; false lets other fragments handle it.
		if (getUserVisibleHint() && getUserVisibleHint()) {
			boolean ret = TimelineMenuHelper.onItemSelected(getMainActivity(), getListView(), getCurrentAdapter(), getItemName(), getTimelineModel(), this, item);
			return ret;
		}
		return false;
	}
	
	/**
	 * Add on attach listener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Later scroll events are forwarded to the activity through this interface, so any other
		// activity is rejected at once.
		if (!(activity instanceof DimensionListener)) {
			throw new ClassCastException("activity is not implemented OnSectionsPagerAdapterScrollListener.");
		}
		this.scrollListener = ((DimensionListener) activity);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires on every scroll callback, reporting this column's index and its first visible row.
		this.scrollListener.onDimensionsChanged(getIndex(), firstVisibleItem);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
