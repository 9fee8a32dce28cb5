/*
 * Shows a live stream of tweets in a list and a start/stop control for a TweechaStreaming
 * instance. The stream, the adapter and this fragment share one id list taken from the activity's
 * TweetList, and onGetData puts each new id at its front. _isStreaming drives the status label,
 * its colour, the button text and the keep-screen-on window flag. The list is allowed to grow past
 * its cap and is then cut back in one step.
 */
package net.galnoren.android.tweecha;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.PreferenceUtils;
import net.galnoren.android.twitter.TweetAdapter;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetDataCache;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterViewInfo;

public class StreamingFragment extends Fragment implements View.OnClickListener ,
		TweechaStreaming.StreamingListener {

	/**
	 * Ids kept after a trim (MAX_STREAMING) and extra room allowed before trimming
	 * (STREAMING_OVER). Together they trim at 300 ids, back down to 200.
	 */
	public static final int MAX_STREAMING = 200;
	public static final int STREAMING_OVER = 100;

	/**
	 * Same list object as the TweetList's item ids, so changes here show in the adapter and in the
	 * stream.
	 */
	private List<String> _ids = null;
	private TweechaStreaming _tweechaStreaming = null;
	private Boolean _isStreaming = false;

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	public String getItemName() {
		return getArguments().getString("itemName");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		// ストリーミング設定
		view.findViewById(R.id.streamingButton).setOnClickListener(this);

		TweetList tweetList = (TweetList) getMainActivity().getItems().get(
				getItemName());
		_ids = tweetList.getItemIds();
		// An empty list gets one spacer id made from the current user's screen name.
		if (_ids.size() == 0)
			_ids.add(TweetDataCache.setSpacer(getMainActivity().getCurrentUser()
					.getScreenName()));

		// One streaming object per fragment instance, kept if the view is created again.
		if (_tweechaStreaming == null) {
			_tweechaStreaming = new TweechaStreaming(getActivity(),
					getMainActivity().getCurrentUser().getScreenName(), _ids);
		}

		showStatus(view, _isStreaming);

		final ListView streamListView = (ListView) view
				.findViewById(R.id.streamingListView);
		streamListView.setFastScrollEnabled(PreferenceUtils.getBoolean(
				getActivity(), "show_fast_scroll", false));

		streamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				String itemId = (String) ((ListView) parent).getAdapter()
						.getItem(position);
				TweetData item = TweetDataCache.getAndShowError(getActivity(),
						itemId);
				if (item != null) {
					// read_more rows do nothing here; only status rows open a detail screen.
					if (itemId.contains("read_more")) {
					} else if (TweetData.TweetDataType.Status == item.getType()) {
						Intent intent = new Intent(getActivity(),
								ItemDetailActivity.class);
						intent.putExtra("tweet_data", itemId);
						startActivity(intent);
					}
				}
			}
		});

		// The adapter is built once, over the shared id list.
		if (streamListView.getAdapter() == null) {
			TweetAdapter adapter = new TweetAdapter(getActivity(),
					getMainActivity().getAccount(), streamListView,
					R.layout.row_tweet, _ids, TwitterViewInfo.TimelineCategory.Timeline , getMainActivity().getMuteItems());
			streamListView.setAdapter(adapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_streaming, container,
				false);
		return view;
	}

	/**
	 * Red while streaming, otherwise the primary text colour of the light or dark theme.
	 */
	private void showStatus(View view, Boolean isStreaming) {
		// ステータスを表示する
		int colorResId = 0;
		if (isStreaming) {
			colorResId = R.color.red;
		} else if (AndroidUtils.isLightTheme(getActivity())) {
			colorResId = android.R.color.primary_text_light;
		} else {
			colorResId = android.R.color.primary_text_dark;
		}
		((TextView) view.findViewById(R.id.streamingTextView))
				.setTextColor(getResources().getColor(colorResId));

		((TextView) view.findViewById(R.id.streamingTextView))
				.setText(isStreaming ? R.string.label_streaming_now
						: R.string.label_stopped);
		((Button) view.findViewById(R.id.streamingButton))
				.setText(isStreaming ? R.string.label_stop
						: R.string.label_start);
	}

	@Override
	public void onDestroy() {
		// Stopping here ends the stream with the fragment and removes the keep-screen-on flag.
		if (null != _tweechaStreaming && _isStreaming) {
			_tweechaStreaming.stop();
			_isStreaming = false;
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onDestroy();
	}

	public void setStreaming(Boolean isStreaming) {
		_isStreaming = isStreaming;

		if (isStreaming) {
			_tweechaStreaming.addListener(this);
			_tweechaStreaming.start();
			// Keeping the screen on while streaming is on by default.
			if (PreferenceUtils.getBoolean(getActivity(),
					"keep_screen_on_while_streaming", true)) {
				getActivity().getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else {
			_tweechaStreaming.stop();
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		showStatus(getView(), isStreaming);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.streamingButton:
			// Toggles on the stream's own isWorking state rather than on _isStreaming.
			setStreaming(!_tweechaStreaming.isWorking());
			break;
		default:
			DialogUtils.showNotImplementedToast(getActivity());
			break;
		}
	}

	@Override
	public void onGetData(String key) {
		ListView streamListView = (ListView) getActivity().findViewById(
				R.id.streamingListView);

		// The first visible position and its pixel offset are saved so the reader's place can be
		// kept after the insert.
		int index = streamListView.getFirstVisiblePosition();
		int top = 0;
		if (streamListView.getCount() > 0) {
			top = streamListView.getChildAt(0).getTop();
		}

		// The newest id goes first.
		_ids.add(0, key);
		// Once the list holds 300 ids, indices 299 down to 200 are removed, leaving 200. Removing
		// from the end keeps the lower indices valid during the loop.
		if (STREAMING_OVER + MAX_STREAMING <= _ids.size()) {// 余裕をもって100
			// 古いものを MAX_STREAMING 件まで削除
			int maxIndex = _ids.size() - 1;
			for (int i = maxIndex; i >= MAX_STREAMING; i--)
				_ids.remove(i);
		}
		TweetAdapter adapter = (TweetAdapter) streamListView.getAdapter();
		adapter.notifyDataSetChanged();

		// If the user had scrolled away from the top, the view moves down one row so the same item
		// stays in view. At the very top, the new item simply appears above.
		if (index != 0 || top != 0)
			streamListView.setSelectionFromTop(index + 1, top);
	}

}
