/*
 * Lists timeline items by string key, looking each key up in TweetDataCache and drawing it through
 * TwitterViewInfo. Keys that contain the read_more or spacer type names get those placeholder view
 * modes. Any other key gets a view mode chosen from _itemType. Like the draft list, it keeps the
 * last first-visible position between getView calls to decide when to pass the ListView on, and it
 * also consumes a volume-key flag from TweechaPreference. An optional listener is told after each
 * tweet row is bound, and stopwatch logging brackets the work in getView.
 */
package net.galnoren.android.tweecha.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.TweetViewHolder;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;

/**
 * リストアイテムアダプター
 * 
 */
public class TweetAdapter extends ArrayAdapter<String> {
	private LayoutInflater _inflater;
	private int _layout;
	private ArrayList<String> _itemIds;
	public ArrayList<String> getData() { return _itemIds; }
	
	/**
	 * Public and read on every getView call, so changing it affects the view mode of rows bound
	 * afterwards.
	 */
	public TwitterViewInfo.ItemType _itemType;
	private TwitterViewInfo.MuteCategory _timelineCategory;
	public int _addCount;
	
	/** ツイートビューアダプターリスナ */
	public interface TweetAdapterListener {
		/** データ割り当て後 */
		public void onDataAssigned(String tweetDataKey, View view);
	}
	/** ツイートビューアダプターリスナ */
	private TweetAdapterListener _listener;
	
	private Activity _activity;
	private AccountData _account;
	
	private Boolean _isScrollDown = false; // 直前スクロール方向 次回比較用
	private int _lastPosition = 0;         // 直前表示位置
 
	/**
	 * コンストラクタ
	 * @param activity リスト表示Activity
	 * @param account 操作アカウント
	 * @param layout レイアウトID
	 * @param itemType アイテム種別
	 * @param itemIds タイムラインアイテムキーリスト
	 * @param timelineCategory タイムラインカテゴリ
	 */
	public TweetAdapter(Activity activity, AccountData account, int layout, TwitterViewInfo.ItemType itemType, ArrayList<String> itemIds, TwitterViewInfo.MuteCategory timelineCategory) {
		// Delegates with a null listener; getView checks for null before calling back.
		this(activity, account, layout, itemType, itemIds, timelineCategory, null);
	}
	public TweetAdapter(Activity activity, AccountData account, int layout, TwitterViewInfo.ItemType itemType, ArrayList<String> itemIds, TwitterViewInfo.MuteCategory timelineCategory, TweetAdapterListener listener) {
		super(activity, layout, itemIds);
		_activity = activity;
		_account = account;
		_layout = layout;
		_itemType = itemType;
		_itemIds = itemIds;
		_timelineCategory = timelineCategory;
		_inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_listener = listener;
	}
	
	/**
	 * リストアイテムビューの取得
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The matching total-end log is only reached on the path that binds tweet data.
		LogUtilsAndroid.s_instance.outputStopwatchTotalBegin();
		
		View view = convertView;
		TweetViewHolder viewHolder = null;
		if(convertView == null) {
			// Inflated rows get a TweetViewHolder as their tag; recycled rows are cast back from
			// that tag.
			view = _inflater.inflate(_layout, null);
			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("view inflated");
			
			viewHolder = new TweetViewHolder(getContext(), view);
			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("viewHolder created");
			
			view.setTag(viewHolder);
			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("viewHolder set tag");
		} else {
			viewHolder = (TweetViewHolder) convertView.getTag();
			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("viewHolder got from tag");
		}
		
		// アイテムID取得
		String itemId = _itemIds.get(position);
		
		// ツイートデータの取得
		TweetData tweetData = TweetDataCache.getAndShowError(_activity, itemId);
		// Keys are matched by substring on the enum names, read_more before spacer, so a key
		// containing both names is treated as read-more.
		if(itemId.contains(TweetData.TweetDataType.read_more.name())) {
			// 末尾のアイテムかを判断
			boolean isLastReadMore = false;
			// Example: with 20 keys, position 19 is the last and gets ReadMoreAtBottom, while
			// position 5 gets ReadMore.
			if(_itemIds.size() == position + 1) {
				isLastReadMore = true;
			}
			
			if(isLastReadMore) {
				viewHolder.setViewMode(TweetViewHolder.ViewMode.ReadMoreAtBottom);
			} else {
				viewHolder.setViewMode(TweetViewHolder.ViewMode.ReadMore);
			}
		} else if(itemId.contains(TweetData.TweetDataType.spacer.name())) {
			viewHolder.setViewMode(TweetViewHolder.ViewMode.Spacer);
		} else {
			// ViewMode
			if(TwitterViewInfo.ItemType.ListMember == _itemType || TwitterViewInfo.ItemType.ListMemberOthers == _itemType) {
				// Both list-member item types share the ListMember mode; any item type not named
				// in these checks falls through to Tweet.
				viewHolder.setViewMode(TweetViewHolder.ViewMode.ListMember);
			} else if(TwitterViewInfo.ItemType.RetweetedBy == _itemType) {
				viewHolder.setViewMode(TweetViewHolder.ViewMode.RetweetedBy);
			} else if(TwitterViewInfo.ItemType.Detail == _itemType) {
				viewHolder.setViewMode(TweetViewHolder.ViewMode.Detail);
			} else {
				viewHolder.setViewMode(TweetViewHolder.ViewMode.Tweet);
			}
			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("viewMode set");
			
			// When the cache returns null, the view mode is already set but no content is bound
			// and the listener is not called.
			if(tweetData != null) {
				// スクロール方向の判定 
				if(_lastPosition >= position) {
					// _lastPosition is the first visible position recorded by the previous call.
					// Example: if it is 10, binding position 10 or lower sets the flag true, and
					// 11 or higher sets it false.
					_isScrollDown = true;
				} else if(_lastPosition < position) {
					_isScrollDown = false;
				}
				// 現在のポジションを記録し次回比較
				_lastPosition = ((ListView)parent).getFirstVisiblePosition();

				ListView listView = _isScrollDown ? ((ListView)parent) : null; // 判定時のみリストビューを渡す
				// 直前に音量キー操作があればリストビューを渡さない
				if(listView != null && TweechaPreference.isVolumeKeyPressed(_activity)) {
					// The flag is reset as soon as it is read, so only the first binding that
					// would have passed the ListView after a volume-key press drops it.
					listView = null;
					TweechaPreference.setVolumeKeyPressed(_activity, false);
				}
				
				LogUtilsAndroid.s_instance.outputStopwatchDetailStep("scroll direction checked");
				// The item type and mute category given at construction go to TwitterViewInfo, so
				// the same adapter class serves several timeline kinds.
				TwitterViewInfo twitterViewInfo = new TwitterViewInfo(_activity, _account, listView, view, viewHolder, tweetData, _itemType, _timelineCategory, R.drawable.ic_action_search);
				twitterViewInfo.updateViews();
				
				// データ割り当て後のコールバック
				if(_listener != null) {
					// Called after updateViews, so the listener receives a row that is already
					// filled for this key.
					_listener.onDataAssigned(itemId, view);
				}
				
				LogUtilsAndroid.s_instance.outputStopwatchTotalEnd();
			}
		}
		
		return view;
	}
	
	/**
	 * 続きを読むビューの設定
	 * @param view 続きを読むビュー
	 * @param tweetData ツイートデータ
	 * @param position タイムライン一覧index
	 * @return readMoreView 
	 */
	public View getReadMoreView(View view, TweetData tweetData, int position) {
		// 末尾の場合はスペーサーテキストを非表示
		if(_itemIds.size() == position + 1) {
			((TextView)view.findViewById(R.id.spacerTextView)).setVisibility(View.INVISIBLE);
		}
		
		// Example: with 8 keys, position 7 hides spacerTextView; the same view that was passed in
		// is returned.
		return view;
	}
	
	/**
	 * スペーサービューの設定
	 * @param view スペーサービュー nullの場合は新規作成
	 * @param tweetData 
	 * @param position タイムライン一覧index
	 * @return スペーサービュー 
	 */
	public View getSpacerView(View view, TweetData tweetData, int position) {
		// Only a null view causes row_spacer_old to be inflated; a non-null view is returned
		// unchanged.
		if(view == null) {
			view = _inflater.inflate(R.layout.row_spacer_old, null);
		}

		return view;
	}
}
