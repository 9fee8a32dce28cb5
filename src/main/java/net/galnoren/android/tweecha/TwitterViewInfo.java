/*
 * Fills one row of a tweet or user list from a TweetData and handles the taps on that row. A
 * caller builds one instance per row, passing the activity, account, list, row root view, a
 * TweetViewHolder and the data, and then calls updateViews. updateViews checks mute state, picks a
 * layout branch by ItemType, and fills in names, counts, timestamps, text and the client icon. It
 * hands colour labels to setColorLabel and images to showThumbNailImages. The instance registers
 * itself as the click and long-click listener on the views it fills, so onClick, onLongClick and
 * executeSubAction later read the same _tweetData, which updateViews may have swapped for a
 * retweet's original.
 */
package net.galnoren.android.tweecha;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TreeMap;

import net.galnoren.android.graphics.GetProfileImageTask;
import net.galnoren.android.graphics.GetThumbnailTask;
import net.galnoren.android.graphics.Thumbnail;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.activity.ListMemberActivity;
import net.galnoren.android.tweecha.activity.SubActivity;
import net.galnoren.android.tweecha.cache.ColorLabelCache;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.ColorLabelData;
import net.galnoren.android.tweecha.data.MuteData;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.task.FavoriteTask;
import net.galnoren.android.tweecha.task.RetweetTask;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.StringUtils;
import net.ralvidor.android.tweechaimageviewer.TweechaImageViewerUtils;

/**
 * ツイート一覧の各行ビューの表示とイベント処理を行うクラス
 */
public final class TwitterViewInfo implements View.OnClickListener, View.OnLongClickListener {
	/////////////////////////////////////
	// 定数
	/////////////////////////////////////
	/**
	 * Itemタイプ
	 */
	public enum ItemType {
		/**タイムライン*/
		Timeline,
		/**ツイート詳細*/
		Detail,
		/**会話*/
		Conversation,
		/**Retweeted By リスト*/
		RetweetedBy,
		/**リストメンバー（削除可）*/
		ListMember,
		/**リストメンバー（削除不可）*/
		ListMemberOthers,
	};

	/**
	 * Muteカテゴリ
	 */
	public enum MuteCategory {
		/**タイムライン*/
		Timeline,
		/**会話*/
		Conversation,
		/**メンション*/
		Mentions,
		/**DM*/
		DirectMessages,
		/**検索*/
		Search,
		/**ツイート詳細（ミュート不可）*/
		TweetDetil,
		/**その他（ミュート不可）*/
		Others,
		/**ミュート以外の機能*/
		OtherFunction,
	}

	/////////////////////////////////////
	// スタートアップ情報
	/////////////////////////////////////
	private final Activity		_activity;
	/**
	 * Account the list is shown for; its screen name is compared with each tweet's author to pick
	 * the own-tweet background, right-side icon and colour-label key.
	 */
	private final AccountData 	_account;
	/**
	 * Passed through to GetThumbnailTask only; this class never reads it directly.
	 */
	private final ListView 		_listView;
	/**
	 * Root view of the row, whose background is set to the own-tweet or to-me colour, or cleared
	 * when the resource id is 0.
	 */
	private final View			_rootView;
	//////////////////////////////
	/** ビューキャッシュ */
	//////////////////////////////
	private final TweetViewHolder 		_tweetViewHolder;
	/**
	 * Not final because updateViews replaces a retweet wrapper with the retweeted original, so
	 * every later step and click handler works on the original tweet.
	 */
	private       TweetData 			_tweetData;
	//////////////////////////////
	/** ItemType */
	//////////////////////////////
	private final ItemType 				_itemType;
	/** 詳細表示FLAG */
	private final boolean 				_isDetail;

	//////////////////////////////
	/** MUTE情報 */
	//////////////////////////////
	/** MUTEカテゴリー情報 */
	private final MuteCategory			_muteCategory;
	/** MUTE情報 */
	private final TreeMap<String, MuteData> _muteItems;

	/**
	 * Drawable resource shown in icon views while GetProfileImageTask loads the real image.
	 */
	private final int					_loadingDrawable;

	/**
	 * コンストラクタ
	 * @param activity
	 * @param account
	 */
	public TwitterViewInfo(
		Activity activity,
		AccountData account,
		ListView listView,
		View rootView,
		TweetViewHolder tweetViewHolder,
		TweetData tweetData,
		ItemType itemType,
		MuteCategory muteCategory,
		int loadingDrawable)
	{
		// The constructor only stores references and reads preferences; nothing is drawn until
		// updateViews is called.
		_activity = activity;
		_account = account;
		_listView = listView;
		_rootView = rootView;
		_tweetViewHolder = tweetViewHolder;
		_tweetData = tweetData;
		_itemType = itemType;
		_muteCategory = muteCategory;
		// Mute rules are read from the database once per instance and reused for both hasMuted
		// calls made by updateViews.
		_muteItems = TweechaSQLiteOpenHelper.getInstance(activity).getMute();
		_loadingDrawable = loadingDrawable;
		// Cached so that detail-only rules (always show counts, always colour labels, clickable
		// links) can be tested without comparing enums each time.
		_isDetail = (ItemType.Detail == _itemType);
	}

	public static MuteCategory getTimelineCategory( final String itemName ) {
		return ( itemName.contains("sys:timeline") ) ? TwitterViewInfo.MuteCategory.Timeline :
			( itemName.contains("sys:mentions") ) ? TwitterViewInfo.MuteCategory.Mentions :
			( itemName.contains("sys:direct_messages") ) ? TwitterViewInfo.MuteCategory.DirectMessages :
			( itemName.contains("sys:search") ) ? TwitterViewInfo.MuteCategory.Search :
			( itemName.contains("sys:streaming") ) ? TwitterViewInfo.MuteCategory.Timeline :
			( itemName.contains("@lists:") ) ? TwitterViewInfo.MuteCategory.Timeline :
			MuteCategory.Others;
	}
	/**
	 * Timeline and Conversation rows share the same layout branch in updateViews, including mute
	 * checks, icon side and sub-action button.
	 */
	public static boolean isTimelineOrConversation(ItemType viewType) {
		return ItemType.Timeline == viewType || ItemType.Conversation == viewType;
	}



	/**
	 * Muteか？
	 * @param tweetData
	 * @return
	 */
	public boolean hasMuted( final TweetData tweetData ) {

		// Stopwatch calls only time the method for diagnostic logging and do not affect the
		// result.
		LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();

		// A list created without a mute category never hides anything.
		if ( null == _muteCategory ) {
			return false;
		}

		try{		// 途中でリターンするのでtry必須

			// Stays false unless one of the five mutable categories below reads its per-category
			// preference.
			Boolean enabled = false;
			// Each mutable category has its own on/off preference, so muting can be enabled for
			// mentions but not for search, for example.
			switch ( _muteCategory ) {
			case Timeline:
				enabled = TweechaPreference.mutesTimeline(_activity);
				break;
			case Conversation:
				enabled = TweechaPreference.mutesConversation(_activity);
				break;
			case Mentions:
				enabled = TweechaPreference.mutesMentions(_activity);
				break;
			case DirectMessages:
				enabled = TweechaPreference.mutesDMs(_activity);
				break;
			case Search:
				enabled = TweechaPreference.mutesSearchResults(_activity);
				break;
			default:
				// TweetDetil, Others and OtherFunction have no preference and are never muted.
				return false;	// 高速リターン
			}

			if ( !enabled ) {	// ミュートしないなら
				// With muting off for this category the rule list is not scanned at all.
				return false;	// 以降実行しない
			}

			// A null rule map means nothing can match, and the method falls through to false.
			if ( null != _muteItems ) {

				final String screenName = tweetData.getScreenName();
				final String text = tweetData.getDisplayText();
				final String source = tweetData.getSource();

				// The first enabled rule that matches wins. A "user" rule needs the whole screen
				// name to be equal ignoring case. An "app" rule matches when its text appears
				// anywhere in the source, so "bot" also matches a source containing "MyBot". A
				// "text" rule searches the display text the same way. Rules with any other
				// category are ignored.
				for ( MuteData muteData : _muteItems.values() ) {
					if ( muteData.isEnabled() &&
						(
						(muteData.getCategory().equals("user") &&
							screenName.equalsIgnoreCase(muteData.getText())) ||
						(muteData.getCategory().equals("app") &&
							StringUtils.containsIgnoreCase(source, muteData.getText())) ||
						(muteData.getCategory().equals("text") &&
							StringUtils.containsIgnoreCase(text, muteData.getText()))
						)
					) {
						return true;	// 一致したらtrue
					}
				}

			}

		}
		finally{
			// Runs for every return inside the try, so the matching stopwatch end is logged
			// whether a rule matched or not.
			LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
		}

		return false;
	}


	/**
	 * MUTEの設定
	 * @param tweetData
	 * @return
	 */
	public boolean setMute(final TweetData tweetData ) {

		LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();

			// Decides whether the row is hidden. A global mute-off preference or a holder without
			// tweetLayout (the detail layout) means no mute. Otherwise hasMuted decides, and its
			// result is also assigned to muted inside the condition.
			boolean muted = false;
			if (TweechaPreference.isMuteDisabled(_activity)) {
				muted = false;
			} else if (null == _tweetViewHolder.tweetLayout) {
				// 詳細画面だったら
				muted = false;
			} else if ((muted = hasMuted(tweetData))) {
				// Both the new-tweet marker and the tweet body are hidden, which collapses the
				// row.
				_tweetViewHolder.recentlyView.setVisibility(View.GONE);
				_tweetViewHolder.tweetLayout.setVisibility(View.GONE);
				LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
			} else {
				// Views are made visible again explicitly because the holder caches views that may
				// have been hidden for an earlier muted tweet.
				_tweetViewHolder.recentlyView.setVisibility(View.VISIBLE);
				_tweetViewHolder.tweetLayout.setVisibility(View.VISIBLE);
				LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
			}

		return muted;
	}

	/**
	 * 自分のアイコンを右に表示するか？
	 * @return
	 */
	public boolean isMyIconToRight(){
		LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();
		boolean show = false;
		// Only conversation rows can put the user's own icon on the right; every other item type
		// returns false without reading the preference.
		if(ItemType.Conversation == _itemType) {
			// 会話だったら自分のアイコンを右端表示
			show = TweechaPreference.showsMyIconToRightSideOnConversation( _activity );
			LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
		}
		else {
			LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
		}
		return show;
	}
	/**
	 * 時間の取得
	 * @return
	 */
	public String getTimeStamp( boolean oneLine ) {
		// Relative time text built from the tweet with unit and date-format resources. updateViews
		// passes true for timeline, conversation and RetweetedBy rows and false for the detail
		// view.
		return _tweetData.getTimestamp(_activity,
				oneLine,
				R.string.label_second,
				R.string.label_minute,
				R.string.label_hour,
				R.string.format_date
		);
	}


	/**
	 * 各アイテムテキスト、イメージ表示
	 */
	public void updateViews() {
		// Must run after construction and before any click can arrive, since it attaches this
		// object as listener and may replace _tweetData. Timeline and conversation rows, detail
		// and user rows first get their own setup, then shared steps fill background, retweet and
		// favourite counts, icon, colour label, names, timestamps, message, thumbnails and client
		// info.
		LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();

		// 表示するプロフィールアイコン
		View iconView = null;
		ImageView iconImageView = null;
		View labelView = null;

		// Never changed below, so the profile image is requested for every row type.
		Boolean isIconVisible = true;
		// [TL時]
		boolean isTL = isTimelineOrConversation(_itemType);
		// ListMember rows get a remove button, while ListMemberOthers rows hide it.
		boolean isListMember = ((ItemType.ListMember == _itemType) || (ItemType.ListMemberOthers == _itemType));
		// [ユーザ時]
		boolean isUserLayout = ((ItemType.RetweetedBy == _itemType) || isListMember);

		// TL
		if (isTL) {
			// A muted row is already collapsed by setMute, so nothing else is filled in.
			if( this.setMute(_tweetData) ) {
				return;
			}
			// Reached only for rows that were not muted by their own content.
			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("muted.");

			// リツイート元の内容でもミュート判定する
			if (TweetData.TweetDataType.status == _tweetData.getType() && _tweetData.hasRetweetedStatus()) {
				try {
					// The original tweet is looked up in TweetDataCache by the key stored in the
					// wrapper.
					TweetData rsDto = TweetDataCache.get(
							_activity,
							_tweetData.getRetweetedStatusDataKey());
					if (setMute(rsDto)) { // 内容でMuteするもの
						return;
					}
				} catch (Exception e) {
					TweechaUtils.showError(_activity, e, null);
					// On a lookup failure the error is shown and the row is left as setMute set
					// it.
					return;
				}
			}

			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("retweet checked");
			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("shorProfileIcon status got");

			// 自分のツイートのアイコンを右側に表示するか
			if (isMyIconToRight() && _account.getScreenName().equals(_tweetData.getScreenName()) && !_tweetData.hasRetweetedStatus()) {
				_tweetViewHolder.labelView.setVisibility(View.GONE);
				_tweetViewHolder.iconImageView.setVisibility(View.GONE);
				_tweetViewHolder.labelView2.setVisibility(View.VISIBLE);
				_tweetViewHolder.iconImageView2.setVisibility(View.VISIBLE);
				// iconView stays null in every other branch, so only timeline and conversation
				// rows get the icon click and context menu attached later.
				iconView = _tweetViewHolder.iconView2;
				iconImageView = _tweetViewHolder.iconImageView2;
				labelView = _tweetViewHolder.labelView2;
			} else {
				_tweetViewHolder.labelView.setVisibility(View.VISIBLE);
				_tweetViewHolder.iconImageView.setVisibility(View.VISIBLE);
				_tweetViewHolder.labelView2.setVisibility(View.GONE);
				_tweetViewHolder.iconImageView2.setVisibility(View.GONE);
				iconView = _tweetViewHolder.iconView;
				iconImageView = _tweetViewHolder.iconImageView;
				labelView = _tweetViewHolder.labelView;
			}

			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("views shown by isMyIconToRight.");

			// アイコンのサイズ指定
			int iconSize = AndroidUtils.dipToPixel(_activity, TweechaPreference.getIconSize(_activity) );
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);

			// Margins of 4 dip on both sides are set here because new LayoutParams replace
			// whatever margins the XML layout defined.
			iconParams.leftMargin = AndroidUtils.dipToPixel(_activity, 4);
			iconParams.rightMargin = AndroidUtils.dipToPixel(_activity, 4);
			iconImageView.setLayoutParams(iconParams);

			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("icon visibility set");

			// 各種テキストサイズの調整
			_tweetViewHolder.nameTextView.setVisibility((TweechaPreference.showsName(_activity)) ? View.VISIBLE : View.GONE);	// 名前の表示・非表示
			_tweetViewHolder.nameTextView.setTextSize(TweechaPreference.getNameSize(_activity));		// 名前サイズ
			int screenNameSize = TweechaPreference.getScreenNameSize(_activity);
			// The screen-name size preference is shared by the screen name, absolute time and
			// relative time views.
			_tweetViewHolder.getScreenNameTextView(_activity).setTextSize(screenNameSize);		// ScreenName
			_tweetViewHolder.getCreatedAtTextView(_activity).setTextSize(screenNameSize);		// CreatedAt
			_tweetViewHolder.timestampTextView.setTextSize(screenNameSize);				// TimeStamp
			// One text-size preference drives the message and all four notification banners.
			int textSize = TweechaPreference.getTextSize(_activity);							// テキストサイズ + 全通知サイズ
				_tweetViewHolder.retweetNotificationTextView.setTextSize(textSize);		// リツイート
				_tweetViewHolder.favoriteNotificationTextView.setTextSize(textSize);	// ふぁぼ
				_tweetViewHolder.followNotificationTextView.setTextSize(textSize);		// フォロー
				_tweetViewHolder.listNotificationTextView.setTextSize(textSize);		// リスト

			// 通知レイアウトの表示・非表示
			_tweetViewHolder.retweetNotificationLayout.setVisibility(
					(TweetData.StreamNotificationType.retweet == _tweetData._notificationType) ? View.VISIBLE : View.GONE);
			// Favourite banner, shown only when a favourite notification is being displayed.
			_tweetViewHolder.favoriteNotificationLayout.setVisibility(
					(TweetData.StreamNotificationType.favorite == _tweetData._notificationType) ? View.VISIBLE : View.GONE);
			// Follow banner; for follows the message body is hidden below.
			_tweetViewHolder.followNotificationLayout.setVisibility(
					(TweetData.StreamNotificationType.follow == _tweetData._notificationType) ? View.VISIBLE : View.GONE);
			// List banner; its text is filled below and the message body is hidden.
			_tweetViewHolder.listNotificationLayout.setVisibility(
					(TweetData.StreamNotificationType.list == _tweetData._notificationType) ? View.VISIBLE : View.GONE);
			// A follow notification has no body to show.
			if (TweetData.StreamNotificationType.follow == _tweetData._notificationType) {
				_tweetViewHolder.messageTextView.setVisibility(View.GONE);
			} else if (TweetData.StreamNotificationType.list == _tweetData._notificationType) {
				_tweetViewHolder.messageTextView.setVisibility(View.GONE);
				// For a list notification the tweet text is placed inside the notification banner
				// string instead of the message view, so the later message step skips list
				// notifications.
				_tweetViewHolder.listNotificationTextView.setText(
						_activity.getString(R.string.label_added_you_to_list, _tweetData.getText()));
			} else {
				_tweetViewHolder.messageTextView.setVisibility(View.VISIBLE);
				// Text size is reapplied whenever the message is shown, since a recycled holder
				// may have had it hidden.
				_tweetViewHolder.messageTextView.setTextSize(textSize);
			}

			// One size preference covers the client info line, the retweeted-by line and the
			// favourite count.
			int viaSize = TweechaPreference.getViaAndRetweetedSize(_activity);					// Client name + Retweeted Size
				_tweetViewHolder.additionTextView.setTextSize(viaSize);
				_tweetViewHolder.retweetedByTextView.setTextSize(viaSize);
				_tweetViewHolder.favoritedTextView.setTextSize(viaSize);

			// 新着のタイムライン表示
			_tweetViewHolder.recentlyView.setVisibility(
					((_tweetData.isRecently()) ? View.VISIBLE : View.INVISIBLE));

			// サブアクション
			boolean enableSubAction = (TweechaPreference.isTweetSubActionForDetailEnabled(_activity)) ? isTimelineOrConversation(_itemType) : (ItemType.Timeline == _itemType);
			// Only status tweets qualify. Notifications and lists created with the OtherFunction
			// category never show the button.
			if(enableSubAction && ((TweetData.TweetDataType.status == _tweetData.getType()) && (MuteCategory.OtherFunction != _muteCategory)) ) {
				// 設定によるサブアクション利用有効化
				if(TweechaPreference.isTweetSubActionEnabled(_activity)) {
					// The visible button image is optional, but the base view stays clickable
					// whenever sub-actions are enabled.
					_tweetViewHolder.menuMoreButtonImage.setVisibility(
							(TweechaPreference.showsSubActionButton(_activity)) ? View.VISIBLE : View.GONE);
					_tweetViewHolder.menuMoreButtonBaseImage.setVisibility(View.VISIBLE);
					_tweetViewHolder.menuMoreButtonBaseImage.setOnClickListener(this);
					_tweetViewHolder.menuMoreButtonBaseImage.setOnLongClickListener(this);
				} else {
					_tweetViewHolder.menuMoreButtonImage.setVisibility(View.GONE);
					_tweetViewHolder.menuMoreButtonBaseImage.setVisibility(View.GONE);
					// Listeners are cleared so that a holder reused from an enabled row does not
					// keep firing sub-actions.
					_tweetViewHolder.menuMoreButtonBaseImage.setOnClickListener(null);
					_tweetViewHolder.menuMoreButtonBaseImage.setOnLongClickListener(null);
				}
			} else {
				_tweetViewHolder.menuMoreButtonBaseImage.setVisibility(View.GONE);
				_tweetViewHolder.menuMoreButtonImage.setVisibility(View.GONE);
			}
		}

		// 詳細
		else if (ItemType.Detail == _itemType) {
			// The detail view has its own icon and label views and no sub-action button. iconView
			// is left null, so no icon click is attached.
			iconImageView = _tweetViewHolder.detailIconImageView;
			labelView = _tweetViewHolder.detailLabelView;
			// Onclick処理追加
			_tweetViewHolder.detailTwitterImageView.setOnClickListener(this);
			_tweetViewHolder.detailRetweetedByLayout.setOnClickListener(this);
			// These three detail views route to onClick, which opens the web page, the retweeter
			// list and the favouriter list.
			_tweetViewHolder.detailFavoritedLayout.setOnClickListener(this);

		}

		// ユーザ関連
		else if(isUserLayout) {
			// User rows (RetweetedBy and both list member types) reuse the user icon and label
			// views.
			iconImageView = _tweetViewHolder.userIconImageView;
			labelView = _tweetViewHolder.userLabelView;
			if(ItemType.RetweetedBy == _itemType) {
				_tweetViewHolder.userRemoveImageButton.setVisibility(View.GONE);
			}
			else {
				if(isListMember) {
					_tweetViewHolder.userTimestampTextView.setVisibility(View.GONE);
					_tweetViewHolder.userCreatedAtTextView.setVisibility(View.GONE);
					if(ItemType.ListMember == _itemType) {
						_tweetViewHolder.userRemoveImageButton.setOnClickListener(this);
						// The row's data is stored on the remove button so onClick knows which
						// member to remove.
						_tweetViewHolder.userRemoveImageButton.setTag(_tweetData);
					}
					else {
						_tweetViewHolder.userRemoveImageButton.setVisibility(View.GONE);
					}
				}
			}
		}

		LogUtilsAndroid.s_instance.outputStopwatchDetailStep("views properties set");


		// ===== 共通項目 =======================================================================================================================

		// 自分のツイート・自分宛てのツイートの背景色
		int defBgId = 0;
		// Own tweets take priority. Otherwise any text containing the account's screen name as a
		// substring gets the to-me colour.
		if (_account.getScreenName().equals(_tweetData.getScreenName())) {
			defBgId = ColorLabelData.getBackgroundColorResourceId(
					TweechaPreference.getBackgroundColorOfMe( _activity ));
		} else if (_tweetData.getText().contains(_account.getScreenName())) {
			defBgId = ColorLabelData.getBackgroundColorResourceId(
					TweechaPreference.getBackgroundColorToMe(_activity));
		}

		_rootView.setBackgroundResource(defBgId);

		LogUtilsAndroid.s_instance.outputStopwatchDetailStep("background color set");

		// 共通ステータス表示調整処理
		if(!isUserLayout) {
			boolean isRetweetedStatus = _tweetData.hasRetweetedStatus();
			// retweet history layout
			if ((TweetData.TweetDataType.status == _tweetData.getType()) && isRetweetedStatus) {

				// Retweeted MENUの表示・非表示
				_tweetViewHolder.retweetsAndFavoritesLayout.setVisibility(View.VISIBLE);
				_tweetViewHolder.getRetweetedByLayout(_itemType).setVisibility(View.VISIBLE);
				_tweetViewHolder.getRetweetedByImageView(_itemType).setVisibility(View.VISIBLE);
				// Placeholder first, so an icon from a previously bound tweet is not shown while
				// the async load runs.
				_tweetViewHolder.getRetweetedByImageView(_itemType).setImageDrawable(_activity.getResources().getDrawable(_loadingDrawable));
				LogUtilsAndroid.s_instance.outputStopwatchDetailStep("getRetweetedProfileImage");
				// Loads the retweeter's icon, because _tweetData still refers to the wrapper at
				// this point.
				GetProfileImageTask.get(_activity, _tweetData._profileUrlBigger, _tweetViewHolder.getRetweetedByImageView(_itemType), false, null);

				// Combines the retweeter's screen name with the formatted retweet count through a
				// string resource.
				String text = _activity.getString(R.string.twitter_retweeted_by_user_and_count,
						_tweetData.getScreenNameWithMark(),
						StringUtils.formatDecimal(_tweetData.getRetweetCount()));
				_tweetViewHolder.getRetweetedByTextView(_itemType).setText(text);
				// カラーラベルを当てる
				int colorId = ColorLabelData.getDefaultColorResourceId(_activity);
				if(TweechaPreference.isColorLabelToRetweetedByEnabled(_activity)) {
					ColorLabelData colorLabelData = ColorLabelCache.get(
							_activity,
							ColorLabelData.createKey(
									_account.getScreenName(),
									_tweetData.getUserId()));
					if (colorLabelData != null) {
						colorId = colorLabelData.getColorResourceId(_activity);
					}
				}
				_tweetViewHolder.getRetweetedByTextView(_itemType).setTextColor( _activity.getResources().getColor(colorId) );
				LogUtilsAndroid.s_instance.outputStopwatchDetailStep("retweeted status set");

				// DTOを再設定(リツイート元データを取得)
				try {
					// After this assignment every later step, the colour label, thumbnails and
					// click handlers use the original tweet rather than the wrapper.
					_tweetData = TweetDataCache.get( _activity, _tweetData.getRetweetedStatusDataKey());
					if( null == _tweetData ) {
						// If the original is not in the cache, a warning is shown and the row
						// keeps only what was filled so far.
						DialogUtils.showWarning( _activity , _activity.getString( R.string.error_text ) );
						return;
					}
				} catch (Exception e) {
					TweechaUtils.showError(_activity, e, null);
					return;
				}
			}
			// retweet not history layout
			else {
				// 詳細以外は設定に従ってレイアウト表示
				boolean showsRetweetAndFavoriteCount = _isDetail ? true : TweechaPreference.showsRetweetsAndFavoritesCount( _activity );
				if (!showsRetweetAndFavoriteCount) {
					_tweetViewHolder.retweetsAndFavoritesLayout.setVisibility(View.GONE);
				}
				else {
					_tweetViewHolder.retweetsAndFavoritesLayout.setVisibility(View.VISIBLE);
				}

				// ret数があるなら
				String retweeted_by = "";
				long retweet_count = _tweetData.getRetweetCount();
				if (0 < retweet_count) {
					retweeted_by += StringUtils.formatDecimal(_tweetData.getRetweetCount());
					retweeted_by += " ";
					retweeted_by += _activity.getString(R.string.twitter_retweets);

					_tweetViewHolder.getRetweetedByLayout(_itemType).setVisibility(View.VISIBLE);
					// No retweeter icon here, since this is a plain tweet that has been retweeted,
					// not a retweet wrapper.
					_tweetViewHolder.getRetweetedByImageView(_itemType).setVisibility(View.GONE);
					_tweetViewHolder.getRetweetedByTextView(_itemType).setText(retweeted_by);
					// The colour is reset from the theme because a recycled holder may still carry
					// a retweeter's colour-label colour.
					int colorId = (AndroidUtils.isLightTheme(_activity)) ? android.R.color.secondary_text_light : android.R.color.secondary_text_dark;
					_tweetViewHolder.getRetweetedByTextView(_itemType).setTextColor( _activity.getResources().getColor(colorId) );
				} else {
					_tweetViewHolder.getRetweetedByLayout(_itemType).setVisibility(View.GONE);
				}
			}

			// ふぁぼ数処理
			long favoriteCount = _tweetData.getFavoriteCount();
			if (0 < favoriteCount) {
				_tweetViewHolder.getFavoritedLayout(_itemType).setVisibility(View.VISIBLE);

				// テキスト表示 - ふぁぼ数
				String count = "";

				// The detail view and plain tweets use the full favourite-count string. A retweet
				// row in a list shows only the number next to the retweet line.
				if( (_isDetail) || (!isRetweetedStatus) ) {
					// 詳細 / RTなし
					count += _activity.getString(R.string.twitter_favorite_count,
							StringUtils.formatDecimal(favoriteCount));
				}
				else {
					// ＴＬ その他
					count += StringUtils.formatDecimal(favoriteCount);
				}

				// A count of 0 or less takes the else branch and hides the layout.
				_tweetViewHolder.getFavoritedTextView(_itemType).setText(count);
			} else {
				_tweetViewHolder.getFavoritedLayout(_itemType).setVisibility(View.GONE);
			}

		}

		LogUtilsAndroid.s_instance.outputStopwatchDetailStep("views end.");

		// アイコンのクリックイベント付加
		if (iconView != null) {
			iconView.setOnClickListener(this);
			// onClick reads this tag to find whose profile to open; after a retweet swap it is the
			// original author.
			iconView.setTag(_tweetData);
			// Long-press on the icon opens the activity's context menu for this view.
			_activity.registerForContextMenu(iconView);
		};

		LogUtilsAndroid.s_instance.outputStopwatchDetailStep("icon ivent set");

		// プロフィールイメージ取得
		Boolean getProfileImage = isIconVisible;
		if (getProfileImage) {
			// The loading drawable is set before the async request so a recycled icon is never
			// shown for the wrong user.
			iconImageView.setImageDrawable(_activity.getResources().getDrawable(_loadingDrawable));
			String profileUrl = StringUtils.toString(_tweetData._profileUrlBigger);
			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("getProfileImage");
			// The image loads asynchronously into iconImageView; for a retweet the URL is now the
			// original author's.
			GetProfileImageTask.get(_activity, profileUrl, iconImageView, false,null);
		}

		// setColorLabel receives isTL as isIcon and isUserLayout as isProfile, which decide
		// margins and whether the name and message are coloured.
		LogUtilsAndroid.s_instance.outputStopwatchDetailStep("profile image got");


		// ===== ここでカラーラベル処理

		setColorLabel(labelView, isTL, isUserLayout);

		// ==============

		// ユーザ名処理
		if(isTL) {
			// Only list rows rebuild the name layout from preferences; other layouts use their
			// fixed views.
			_tweetViewHolder.setNameLayoutView(_activity);
		}
		// Name, verified mark, screen name, lock and favourite marks are all taken from the
		// current _tweetData, which is the original tweet for retweets.
		_tweetViewHolder.getNameTextView(_itemType).setText( _tweetData.getName() );
		if(_tweetData.isVerified()) {
			_tweetViewHolder.getVerifiedImageView(_itemType).setVisibility(View.VISIBLE);
		}
		else {
			_tweetViewHolder.getVerifiedImageView(_itemType).setVisibility(View.GONE);
		}
		_tweetViewHolder.getScreenNameTextView(_itemType, _activity)
			.setText( _tweetData.getScreenNameWithMark() );
		_tweetViewHolder.getLockImageView(_itemType, _activity)
			.setVisibility((_tweetData.isProtected()) ? View.VISIBLE : View.GONE);
		_tweetViewHolder.getFavoriteImageView(_itemType, _activity)
			.setVisibility((_tweetData.isFavorited()) ? View.VISIBLE : View.GONE);
		// Relative and absolute times appear on list and RetweetedBy rows. List member rows were
		// already hidden in their branch and get neither.
		if (isTL || (ItemType.RetweetedBy == _itemType)) {

			String timeStamp = getTimeStamp(true);
			TextView timestampTextView = _tweetViewHolder.getTimestampTextView(_itemType);
			TextView createdTextView = _tweetViewHolder.getCreatedAtTextView(_itemType, _activity);

			timestampTextView.setText( timeStamp );
			// onClick opens this URL when the relative time is tapped.
			timestampTextView.setTag( _tweetData.getStausUrl() );
			timestampTextView.setOnClickListener(this);

			if(TweechaPreference.hidesAbsoluteTime(_activity)) {
				// 時刻非表示
				createdTextView.setVisibility(View.GONE);
			}
			else {
				// 時刻表示
				String date_format = null;
				// The one-line name layout has room only for hours and minutes, for example 09:05.
				// Otherwise the app-wide date format is used.
				date_format = (TweechaPreference.showsOneLineName(_activity)) ? "HH:mm" : TweechaCore.getDateFormat(_activity);
				String createdText = _tweetData.getFormatedCreatedAt(date_format);
				createdTextView.setText( createdText);
				createdTextView.setVisibility(View.VISIBLE);
			}
		}
		else {
			// Detailページ
			if( _isDetail ) {
				// The detail view shows the full form of the relative time.
				String timeStamp = getTimeStamp(false);

				String str = _tweetData.getFormatedCreatedAt( TweechaCore.getDateFormat(_activity) );
				_tweetViewHolder.detailTimestampTextView.setText( timeStamp );
				// The absolute time becomes a link to the status, and the movement method makes
				// that link respond to taps.
				_tweetViewHolder.detailCreatedAtTextView.setText( _tweetData.getStatusLinkedText(str) );
				_tweetViewHolder.detailCreatedAtTextView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
		LogUtilsAndroid.s_instance.outputStopwatchDetailStep("timestamp set");

		// ユーザビューの時はメッセージは表示しない
		if(!isUserLayout) {
			// リスト追加通知の本文は通知レイアウトに表示済み
			if(TweetData.StreamNotificationType.list != _tweetData._notificationType) {
				// Spanned text with links is used in the detail view or when the simple-tweet
				// preference is off; otherwise the plain display text is used.
				if(_isDetail || (!TweechaPreference.isSimpleTweet( _activity ) )) {
					_tweetViewHolder.getMessageTextView(_itemType).setText( _tweetData.getSpannedText() );
				}
				else {
					_tweetViewHolder.getMessageTextView(_itemType).setText( _tweetData.getDisplayText() );
				}
			}
			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("html text set");

			// The tag is cleared before a new thumbnail task is started for this row.
			_tweetViewHolder.getThumbnailLayout(_itemType).setTag(null);
			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("thumbnail view set gone");

			// サムネイルイメージ
			showThumbNailImages(_tweetData.getKey());
			// showThumbNailImages starts an async load keyed by the current tweet's key.
			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("thumbnails got");

			// 各種表示項目データ取得
			String additionText = TweechaUtils.getAdditionText(_activity, _tweetData, " ");

			// Hidden by default so a client icon from a recycled row does not remain.
			_tweetViewHolder.getTweechaImageView(_itemType).setVisibility(View.GONE);

			// The detail view always checks the client, while lists follow the show_client_icon
			// preference, default true.
			if ((PreferenceUtils.getBoolean(_activity, "show_client_icon", true))
					|| (_isDetail)) {
				// "tweechaPrime" is tested first because its source string also contains "tweecha"
				// and would otherwise get the plain icon.
				if (_tweetData.getSource().contains("tweechaPrime")) {
					_tweetViewHolder.getTweechaImageView(_itemType).setImageResource(R.drawable.icon_tweecha_prime);
					_tweetViewHolder.getTweechaImageView(_itemType).setVisibility(View.VISIBLE);
				}
				else if (_tweetData.getSource().contains("tweecha")) {
					_tweetViewHolder.getTweechaImageView(_itemType).setImageResource(R.drawable.icon_tweecha);
					_tweetViewHolder.getTweechaImageView(_itemType).setVisibility(View.VISIBLE);
				}
			}

			// 付加情報（クライアント名など）
			if (!StringUtils.isNullOrEmpty(additionText) && TweechaPreference.showsClientName(_activity)) {
				// The client info line is shown only when there is text and the client-name
				// preference is on.
				_tweetViewHolder.getAdditionLayout(_itemType).setVisibility(View.VISIBLE);
			}
			else {
				_tweetViewHolder.getAdditionLayout(_itemType).setVisibility(View.GONE);
			}

			// 詳細画面の時だけリンクを有効にする
			if (_isDetail) {
				// Links in the message and client info respond to taps only in the detail view. In
				// lists, taps go to the row.
				_tweetViewHolder.getMessageTextView(_itemType).setMovementMethod(LinkMovementMethod.getInstance());
				_tweetViewHolder.getAdditionTextView(_itemType).setMovementMethod(LinkMovementMethod.getInstance());
				// The detail view renders the client info as HTML so its link works.
				_tweetViewHolder.getAdditionTextView(_itemType).setText(Html.fromHtml(additionText));
			}
			else {
				// In lists the HTML tags are removed and only the text is shown.
				_tweetViewHolder.getAdditionTextView(_itemType).setText(StringUtils.removeHtmlTag(additionText));
			}

			LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
		}
	}

	/**
	 * OnClick
	 */
	public void onClick(View v) {
		// Dispatches on the tapped view's id. Each branch relies on the tag or _tweetData that
		// updateViews set for that view.
		int id = v.getId();
		/** アイコンクリック */
		if ((id == R.id.iconLayout) || (id == R.id.iconLayout2)) {
			final TweetData tweetData = (TweetData) v.getTag();
			if (tweetData != null ) {
				String screen_name = tweetData.getScreenName();
				// Tapping your own icon does nothing; any other author opens SubActivity with
				// their screen name.
				if (!_account.getScreenName().equals(screen_name)) {
					// 自分以外表示
					Intent intent = new Intent(_activity, SubActivity.class);
					intent.putExtra("screen_name", screen_name);
					_activity.startActivity(intent);
				}
			}
		}
		/** Detail Twitterアイコンクリック */
		else if (id == R.id.detailTwitterImageView) {
			// Twitterを開く
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com"));
			// Opens the Twitter home page in whatever app handles the link.
			_activity.startActivity(intent);
		}
		/** タイムスタンプ（ステータスページを開く） */
		else if( id == R.id.timestampTextView ) {

			// Notification rows have no status page, so tapping their time does nothing.
			if(TweetData.TweetDataType.notification == _tweetData.getType()) {
				// 通知は開かない
			}
			else {
				// Reads the URL stored at binding time; an empty or missing tag opens nothing.
				String uriStr = StringUtils.toString( v.getTag() );

				if((!StringUtils.isNullOrEmpty(uriStr))) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
					_activity.startActivity(intent);
				}
			}
		}
		/** リストメンバータッチ */
		else if( id == R.id.userRemoveImageButton) {
			// 選択されたリストメンバーをリストから削除する
			final TweetData tweetData = (TweetData)v.getTag();
			// Removal needs confirmation. The cast below assumes the hosting activity is
			// ListMemberActivity, which holds because this listener is only set on ListMember
			// rows.
			if(null != tweetData) {
				DialogUtils.showConfirm( _activity ,
						_activity.getString(R.string.confirm_remove_member_from_list),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Only the positive button removes the member, keyed by the tagged
								// data; the dialog is dismissed for every button.
								if (DialogInterface.BUTTON_POSITIVE == which) {
									ListMemberActivity a = (ListMemberActivity)_activity;
									a.removeMemberFromList(tweetData.getKey());
								}
							}
						}
				);
			}
		}
		/** Detailリツイート */
		else if( id == R.id.detailRetweetedByLayout ){
			// The detail view opens the list of retweeters for the current tweet.
			TweechaUtils.openRetweetedBy( _activity, 1, _tweetData );
		}
		/** Detailふぁぼ */
		else if( id == R.id.detailFavoritedLayout ){
			// The detail view opens the list of users who favourited the current tweet.
			TweechaUtils.seeWhoFavorited(_activity, _tweetData);
		}
		/** 画像 */
		else if( (id == R.id.thumbnailImageView1) ||
				(id == R.id.thumbnailImageView2) ||
				(id == R.id.thumbnailImageView3) ||
				(id == R.id.detailThumbnailImageView1) ||
				(id == R.id.detailThumbnailImageView2) ||
				(id == R.id.detailThumbnailImageView3) ||
				(id == R.id.thumbnailImageView) ) {

			// 画像イメージクリック時(拡大表示)
			Thumbnail.ThumbnailUrl urls = (Thumbnail.ThumbnailUrl)v.getTag(R.string.tag_thumbnail_url);
			// ImageViewer
			net.ralvidor.android.tweechaimageviewer.TweechaImageViewerUtils.startImageViewer(
					_activity,
					urls._originalUrl,
					TweechaPreference.getImageViewerButtonsLayout(_activity)
			);
		}
		else if (id == R.id.menuMoreButtonBaseImage ) {
			// Tap on the sub-action button runs the action chosen in preferences.
			executeSubAction(v);
		}
		else {
			// Any other id routed here only shows a not-implemented toast.
			DialogUtils.showNotImplementedToast( _activity );
		}

	}

	/**
	 * カラーラベル設定
	 * @param labelView
	 * @param isIcon
	 * @param isProfile
	 */
	public void setColorLabel(View labelView, boolean isIcon, boolean isProfile) {
		// Applies the user's colour label to the label strip, the name and the message text. It
		// runs in the detail view always, elsewhere only when labels are not disabled. isIcon is
		// true for timeline and conversation rows and isProfile for user rows.
		LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();
		if(_isDetail || !TweechaPreference.isColorLabelDisabled( _activity )) {
			try {

			// colorId and nameColorId hold colour resource ids resolved with getColor later, while
			// linkColorId and textColorId hold resolved colour values passed straight to the
			// TextView.
			int colorId = ColorLabelData.getDefaultColorResourceId(_activity);// 既定カラー
			int nameColorId = colorId,linkColorId,textColorId;

			// Link and text colours start from the theme preferences and are replaced below only
			// when a label exists and its preferences allow it.
			if(AndroidUtils.isLightTheme(_activity)) {
				linkColorId = TweechaThemePreference.getLightLinkColor(_activity);
			}
			else {
				linkColorId = TweechaThemePreference.getDarkLinkColor(_activity);
			}
			if(AndroidUtils.isLightTheme(_activity)) {
				textColorId = TweechaThemePreference.getLightTextColor(_activity);
			}
			else {
				textColorId = TweechaThemePreference.getDarkTextColor(_activity);
			}

			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("color settings initialized");

			// Labels are stored per account and user pair, so the same user can have different
			// labels under different accounts.
			ColorLabelData colorLabelData = ColorLabelCache.get(_activity,
					ColorLabelData.createKey(_account.getScreenName(), _tweetData.getUserId()));

			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("colorLabelData got");

			// Without a label, the default colour is kept unless color_label_show_default is off,
			// in which case the strip becomes transparent.
			if( null !=  colorLabelData ) {
				colorId = colorLabelData.getColorResourceId(_activity);
				// The name takes the label colour only in list and user rows with color_label_name
				// on (default true). The detail view keeps the default name colour.
				nameColorId = (
						(isIcon || isProfile) &&
							(PreferenceUtils.getBoolean(_activity, "color_label_name", true)) ) ?
						colorId :
						nameColorId;

				// 設定反映
				if(!isProfile) {
					// Links take the label colour by default (color_label_linked true), while body
					// text does so only if color_label_text is turned on.
					linkColorId = (
							PreferenceUtils.getBoolean(_activity, "color_label_linked", true) ) ?
							_activity.getResources().getColor(colorId) : linkColorId;
					textColorId = (
							PreferenceUtils.getBoolean(_activity, "color_label_text", false) ) ?
							_activity.getResources().getColor(colorId) : textColorId;
				}
			}
			else {
				// デフォルトカラー使用しない場合は透明
				colorId = (PreferenceUtils.getBoolean(_activity, "color_label_show_default", true)) ? colorId : R.color.transparent;
			}

			LogUtilsAndroid.s_instance.outputStopwatchDetailStep("color resourceid got");

			// The strip width comes from a string preference in dip, default "2", and is converted
			// to pixels. A non-numeric value throws and ends in the error toast below.
			int viewWidth = AndroidUtils.dipToPixel(_activity,
					(int)(long) Long.valueOf(PreferenceUtils.getString(_activity, "size_label_width", "2")));
			// -1 is MATCH_PARENT, so the strip spans the full row height.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(viewWidth, -1);
			// List rows get 6 dip vertical margins beside the icon; detail and user rows get 4 dip
			// horizontal margins.
			if(isIcon) {
				param.topMargin = AndroidUtils.dipToPixel(_activity, 6);
				param.bottomMargin = AndroidUtils.dipToPixel(_activity, 6);
			}
			else {
				param.leftMargin = AndroidUtils.dipToPixel(_activity, 4);
				param.rightMargin = AndroidUtils.dipToPixel(_activity, 4);
			}
			labelView.setLayoutParams(param);

			labelView.setBackgroundResource(colorId);
			_tweetViewHolder.getNameTextView(_itemType).setTextColor( _activity.getResources().getColor(nameColorId) );

			// メッセージのリンク色・文字色
			if(!isProfile ) {
				// User rows leave the message colours alone.
				_tweetViewHolder.getMessageTextView(_itemType).setLinkTextColor(linkColorId);
				_tweetViewHolder.getMessageTextView(_itemType).setTextColor(textColorId);
			}

			}
			catch (Exception e) {
				// Any failure while colouring shows a toast and the row keeps whatever colours
				// were set before it.
				DialogUtils.showErrorToast( _activity, e, null);
				e.printStackTrace();
			}

			LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
		}
	}

	/**
	 * サムネイルイメージを表示する
	 * @param key
	 */
	public void showThumbNailImages(String key) {
		// Resets the thumbnail views for this row, then hands them to GetThumbnailTask, which
		// loads images for the tweet identified by key.
		LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();
		// サムネイルを表示するImageViewの配列
		ImageView [] icArray = null;

		// The detail view uses three image views, all hidden and untagged here, and they are
		// always tappable to open the viewer.
		if (_isDetail) {
			_tweetViewHolder.detailThumbnailImageView1.setTag(null);
			_tweetViewHolder.detailThumbnailImageView2.setTag(null);
			_tweetViewHolder.detailThumbnailImageView3.setTag(null);
			_tweetViewHolder.detailThumbnailImageView1.setOnClickListener(this);
			_tweetViewHolder.detailThumbnailImageView2.setOnClickListener(this);
			_tweetViewHolder.detailThumbnailImageView3.setOnClickListener(this);

			_tweetViewHolder.getThumbnailLayout(_itemType).setVisibility(View.GONE);
			_tweetViewHolder.detailThumbnailImageView1.setVisibility(View.GONE);
			_tweetViewHolder.detailThumbnailImageView2.setVisibility(View.GONE);
			_tweetViewHolder.detailThumbnailImageView3.setVisibility(View.GONE);

			icArray = new ImageView[3];
			icArray[0] = _tweetViewHolder.detailThumbnailImageView1;
			icArray[1] = _tweetViewHolder.detailThumbnailImageView2;
			icArray[2] = _tweetViewHolder.detailThumbnailImageView3;
		} else {
			// List rows use a single image view, cleared so a thumbnail from a recycled row is not
			// shown.
			_tweetViewHolder.thumbnailImageView.setTag(null);
			_tweetViewHolder.thumbnailImageView.setImageBitmap(null);
			_tweetViewHolder.getThumbnailLayout(_itemType).setVisibility(View.GONE);
			_tweetViewHolder.thumbnailImageView.setVisibility(View.GONE);
			_tweetViewHolder.thumbnailLoadingImageView.setVisibility(View.GONE);

			// サムネイル非表示または「サムネイル表示」無効の場合はサムネイル表示を行わない
			if(TweechaPreference.hidesThumbnailImages( _activity ) ||
					!PreferenceUtils.getBoolean(_activity, "show_thumbnail_image", true)) {
				// With thumbnails turned off, the method returns before any task is started.
				return;
			}

			// A tap opens the image viewer only when that preference is on.
			if (TweechaPreference.isOpenImageViewerOnThumbnailEnabled( _activity )) {
				_tweetViewHolder.thumbnailImageView.setOnClickListener(this);
			};

			boolean isNotEmpty = false;
				// サムネイルの存在確認
			isNotEmpty = (_tweetData._mediaUrls.size() > 0) ? true : false;
			isNotEmpty |= (_tweetData._thumbnailUrls !=null && _tweetData._thumbnailUrls.size() > 0) ? true : false;

			_tweetViewHolder.thumbnailLoadingImageView.setVisibility(View.GONE);
			_tweetViewHolder.getThumbnailLayout(_itemType).setVisibility( (isNotEmpty) ? View.VISIBLE : View.GONE);
			_tweetViewHolder.thumbnailImageView.setVisibility((isNotEmpty) ? View.VISIBLE : View.GONE);

			icArray = new ImageView[1];
			icArray[0] = _tweetViewHolder.thumbnailImageView;
		}

		// Thumbnail取得
		try {
			// The task receives the layout, image views and loading view that match the item type.
			GetThumbnailTask task = new GetThumbnailTask(
					_activity,
					_listView,
					_tweetData,
					_isDetail,
					_tweetViewHolder.getThumbnailLayout(_itemType),
					key,
					icArray,
					_tweetViewHolder.getLoadingImageView(_itemType),
					TweechaPreference.getLoadingAnimationType(_activity));
			// Runs asynchronously, so this method returns before any image is loaded.
			task.execute();
		} catch (Exception e) {
			// If the task cannot be created or started, the stack trace is printed and the views
			// stay as reset above.
			e.printStackTrace();
		}

		LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
	}


	/**
	 * サブアクションを実行
	 */
	public void executeSubAction(final View v, final TweechaPreference.TweetSubAction action) {

		// Nothing happens while sub-actions are turned off in preferences.
		if(TweechaPreference.isTweetSubActionEnabled( _activity )) {
			switch(action) {
				case favorite:
					TweechaUtils.favorite(_activity, _tweetData, (FavoriteTask.FavoriteTaskListener)_activity);
					break;
				case retweet:
					TweechaUtils.retweet(_activity, _tweetData, (RetweetTask.RetweetTaskListener )_activity);
					break;
				case reply:
					TweechaUtils.reply(_activity, 5, _tweetData,  _account);
					break;
				case quote_tweet: // 引用ツイート
					TweechaUtils.quoteTweet(_activity, 5, _tweetData,  null);
					break;
				case who_retweeted:
					TweechaUtils.openRetweetedBy(_activity, 7, _tweetData);
					break;
				case see_who_favorited:
					TweechaUtils.seeWhoFavorited(_activity, _tweetData);
					break;
				// Any action not listed, including open_menu, tags the view with the tweet and
				// opens the context menu without a long press.
				default:
					v.setTag(_tweetData);
					AndroidUtils.openContextMenuWithoutLongClick(_activity, v);
					break;
			}
		}

	}

	/**
	 * サブアクションを実行
	 */
	public void executeSubAction(final View v) {

		// プリファレンス取得
		final TweechaPreference.TweetSubAction action = TweechaPreference.getSubAction(_activity);
		// The configured action is read on every tap, so a preference change takes effect without
		// rebinding the row.
		executeSubAction(v, action);
	}

	/**
	 * A long press on the sub-action button always opens the menu, whatever action is configured.
	 * The method returns true for every view, which consumes the long click.
	 */
	public boolean onLongClick(View v) {
		boolean result = true;
		int id = v.getId();
		if (id == R.id.menuMoreButtonBaseImage) {
			executeSubAction(v, TweechaPreference.TweetSubAction.open_menu);
		}
		return result;
	}
}
