/*
 * Binds timeline rows whose list items are cache keys, not tweets. Each key is looked up in
 * TweetDataCache, and the row is switched into read-more, spacer or tweet mode according to the
 * key's text. Rows are recycled through a TweetViewHolder kept in the view's tag. A tweet row is
 * filled by a TwitterViewInfo built from the account, the timeline category and the mute list.
 */
package net.galnoren.android.twitter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.TreeMap;

import net.galnoren.android.LogUtilsAndroid;
import net.galnoren.android.tweecha.R;
import net.galnoren.android.tweecha.TweetViewHolder;

public class TweetAdapter extends ArrayAdapter<String> {

	/** 前回位置 */
	private int _lastPosition;
	/** スクロール方向判定 */
	private Boolean _isScrollDown = false;

	private List<String> _items;
	private TwitterViewInfo.TimelineCategory _timelineCategory;
	private int _layout;
	private Activity _activity;
	private AccountData _account;
	private LayoutInflater _inflater;
	private TreeMap<String, MuteData> _muteItems;

	public TweetAdapter(Activity activity, AccountData account,
		ListView listView, int textViewResourceId, List<String> objects,
		TwitterViewInfo.TimelineCategory timelineCategory,
		TreeMap<String, MuteData> muteItems) {
		super(activity, textViewResourceId, objects);

		_activity = activity;
		_account = account;
		_layout = textViewResourceId;
		_items = objects;
		_timelineCategory = timelineCategory;
		_muteItems = muteItems;

		_inflater = (LayoutInflater) activity
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// 内部で利用している_itemsを返す
	public List<String> getData() {
		return _items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtilsAndroid.instance.outputStopwatchTotalBegin();

		View view = convertView;

		// ViewHolder
		TweetViewHolder viewHolder;

		// タイムラインを作成
		if (view == null) {
			LayoutInflater inflater = _inflater;
			view = inflater.inflate(_layout, null);
			LogUtilsAndroid.instance
				.outputStopwatchDetailStep("view inflated");

			// ViewHolderを作成
			viewHolder = new TweetViewHolder(view);
			LogUtilsAndroid.instance
				.outputStopwatchDetailStep("viewHolder created");

			// ViewにViewHolderをセット
			view.setTag(viewHolder);
			LogUtilsAndroid.instance
				.outputStopwatchDetailStep("viewHolder set tag");
		} else {
			// 既存のViewHolderを取得
			viewHolder = (TweetViewHolder) view.getTag();
			LogUtilsAndroid.instance
				.outputStopwatchDetailStep("viewHolder got from tag");
		}

		// The lookup runs for every key, including read-more and spacer keys; when it fails,
		// getAndShowError shows the error and returns null.
		String key = _items.get(position);
		TweetData data = null;
		data = TweetDataCache.getAndShowError(_activity, key);

		if (key.contains("read_more")) {
			// The flag is true only for the final row; with 20 items that is position 19.
			viewHolder.setReadMoreViewMode(_items.size() == position + 1);
		} else if (key.contains("spacer")) {
			viewHolder.setSpacerMode();
		} else {
			// ツイート表示モードに設定
			viewHolder.setTweetViewMode();
			LogUtilsAndroid.instance
				.outputStopwatchDetailStep("viewMode set");

			// データが入っている場合
			if (data != null) {

				// スクロール方向の判定
				if (_lastPosition >= position) {
					// This compares against the first visible position recorded on the previous
					// call. With _lastPosition 10, a request for position 8 sets _isScrollDown to
					// true, and a request for position 12 sets it to false.
					_isScrollDown = true;
				} else if (_lastPosition < position) {
					_isScrollDown = false;
				}
				// parent must be a ListView; the stored value is the first visible row, not the
				// position that was just drawn.
				_lastPosition = ((ListView) parent).getFirstVisiblePosition();

				ListView l = null;
				if (_isScrollDown) {
					// _isScrollDownの場合のみListViewを渡す
					l = (ListView) parent;
				}
				LogUtilsAndroid.instance
					.outputStopwatchDetailStep("scroll direction checked");

				// 各ビューのセットアップ
				TwitterViewInfo vi = new TwitterViewInfo(
					_activity, _account, l,
					view, viewHolder, data,
					TwitterViewInfo.ViewType.Timeline, _timelineCategory,
					false, _muteItems, R.drawable.ic_action_search);
				vi.updateViews();
				// The matching TotalEnd is reached only on this path, where a tweet row has data.
				LogUtilsAndroid.instance.outputStopwatchTotalEnd();
			}
		}

		return view;
	}

	/**
	 * Expects a non-null convertView that contains spacerTextView; on the last item that text is
	 * hidden, and otherwise the view is returned unchanged.
	 */
	public View getReadMoreView(View convertView, TweetData data, int position) {
		View view = convertView;

		// 最後の項目の場合
		if (_items.size() == position + 1) {
			TextView spacerTextView = (TextView) view
				.findViewById(R.id.spacerTextView);
			spacerTextView.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	public View getSpacerView(View convertView, TweetData data, int position) {
		View view = convertView;
		// A recycled view is returned as is, so it must already be a row_spacer row.
		if (view == null) {
			LayoutInflater inflater = _inflater;
			view = inflater.inflate(R.layout.row_spacer, null);
		}

		return view;
	}
}
