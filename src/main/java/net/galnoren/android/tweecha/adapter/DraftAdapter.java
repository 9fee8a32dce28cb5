/*
 * Shows saved drafts as tweet rows in a ListView. Each DraftData is turned by toTweetData into a
 * TweetData authored by the adapter's account, then drawn by TwitterViewInfo in the Tweet view
 * mode. Rows are recycled through a TweetViewHolder kept in the view's tag. _lastPosition and
 * _isScrollUp carry state between getView calls to decide whether the ListView itself is handed to
 * TwitterViewInfo. The parent passed to getView must be a ListView.
 */
package net.galnoren.android.tweecha.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import net.galnoren.android.tweecha.TweetViewHolder;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.DraftData;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;

/**
 * 下書き一覧アダプター
 *
 */
public class DraftAdapter extends ArrayAdapter<DraftData> {
	/** アクティビティ */
	private Activity _activity;
	/** アカウント情報 */
	private AccountData _account;
	
	private LayoutInflater _inflater;
	private int _layout;
	private List<DraftData> _items;
	public List<DraftData> getData() { return _items; }
	
	/** 画面スクロールアップ判定 */
	private Boolean _isScrollUp = false;
	/** 直前表示位置 */
	private int _lastPosition = 0;

	public DraftAdapter(Activity activity, AccountData account, int layout, List<DraftData> objects) {
		super(activity, layout, objects);
		_activity = activity;
		_account = account;
		_layout = layout;
		_items = objects;
		_inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * リストアイテムビューの取得
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TweetViewHolder viewHolder = null;
		// A new row gets its TweetViewHolder stored as the tag, so a recycled convertView is
		// expected to already carry one from an earlier call.
		if(convertView == null) {
			view = _inflater.inflate(_layout, null);
			
			viewHolder = new TweetViewHolder(getContext(), view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (TweetViewHolder) convertView.getTag();
		}

		// ツイートデータの表示
		DraftData data = _items.get(position);
		TweetData tweetData = toTweetData(_account, data);
		// Drafts always use the plain Tweet view mode, whatever the draft contains.
		viewHolder.setViewMode(TweetViewHolder.ViewMode.Tweet);
		if(data != null) {
			// スクロール方向の判定 
			if(_lastPosition >= position) {
				// _lastPosition holds the first visible position recorded by the previous call,
				// not the previous bound position. Example: if it was left at 10, binding position
				// 10 or lower sets scroll-up to true, and binding 11 sets it to false.
				_isScrollUp = true;
			} else if(_lastPosition < position) {
				_isScrollUp = false;
			}
			// 現在のポジションを記録し次回比較
			_lastPosition = ((ListView)parent).getFirstVisiblePosition();
 
			ListView listView = _isScrollUp ? ((ListView)parent) : null; // スクロールアップ時のみリストビューを渡す
			// Item type Timeline and mute category OtherFunction are fixed for every draft row;
			// updateViews fills the row's views from the converted tweet data.
			TwitterViewInfo twitterViewInfo = new TwitterViewInfo(_activity, _account, listView, view, viewHolder, tweetData, TwitterViewInfo.ItemType.Timeline, TwitterViewInfo.MuteCategory.OtherFunction, R.drawable.ic_action_search);
			twitterViewInfo.updateViews();
		}
		
		return view;
	}

	/**
	 * Builds a display-only TweetData: identity and profile image URLs come from the account,
	 * while text, spannable text, reply target and modified time come from the draft. The source
	 * is the app name from TweechaPrimeUtils, and the remaining fields get fixed values such as
	 * -1, an empty string, 0, false or null.
	 */
	public TweetData toTweetData(AccountData account, DraftData dd) {
		TweetData tweetData = new TweetData();
		
		tweetData.setAccount(account.getScreenName());
		tweetData.setType(TweetData.TweetDataType.status);
		tweetData.setOriginalId(-1);
		tweetData.setUserId(account.getUserId());
		tweetData.setScreenName(account.getScreenName());
		tweetData.setName(account.getName());
		tweetData.setText(dd.getText());
		tweetData.setSpannableText(dd.getSpannableText());
		tweetData.setReplyText("");
		// The draft's last modified time is passed as the creation time, so that is the time
		// TwitterViewInfo receives for the row.
		tweetData.setCreateAt(dd.getModifiedAt());
		tweetData.setSource(TweechaPrimeUtils.getAppName(_activity));
		tweetData._profileUrlOriginal = account._profileUrlOriginal;
		tweetData._profileUrlMini = account._profileUrlMini;
		tweetData._profileUrlNormal = account._profileUrlNormal;
		tweetData._profileUrlBigger = account._profileUrlBigger;
		tweetData.setInReplyToScreenName(dd.getInReplyToScreenName());
		tweetData.setInReplyToStatusId(dd.getInReplyToStatusId());
		tweetData.setInReplyToUserId(-1);
		tweetData.setRetweetedStatusDataKey("");
		tweetData.setRetweetCount(0);
		tweetData.setSenderScreenName("");
		tweetData.setProtected(false);
		tweetData.setFavorited(false);
		tweetData.setRecently(false);
		tweetData.setTwitterCursor(null);
		
		return tweetData;
	}
}
