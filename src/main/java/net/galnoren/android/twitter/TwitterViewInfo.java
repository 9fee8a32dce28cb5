/*
 * Renders one tweet into the views of a TweetViewHolder, either as a list row (timeline or
 * conversation) or as a detail screen, and handles taps on its icon, timestamp and logo. The main
 * path is updateViews: it first runs the mute check through setMute and hasMuted, then chooses the
 * icon and label views, applies text sizes, background, retweet line, profile image, color label
 * (setColorLabel), timestamps, message text, thumbnails (showThumbNailImages) and the client line.
 * The field _tweetData is shared by these methods and is replaced mid-render by the retweeted
 * original, so every step after that swap draws the original tweet. Stopwatch begin, step and end
 * calls bracket the work for timing logs.
 */
package net.galnoren.android.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Iterator;
import java.util.TreeMap;

import net.galnoren.StringUtils;
import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.LogUtilsAndroid;
import net.galnoren.android.PreferenceUtils;
import net.galnoren.android.graphics.GetProfileImageTask;
import net.galnoren.android.graphics.GetThumbnailTask;
import net.galnoren.android.tweecha.Program;
import net.galnoren.android.tweecha.R;
import net.galnoren.android.tweecha.SubActivity;
import net.galnoren.android.tweecha.TweechaPreference;
import net.galnoren.android.tweecha.TweetViewHolder;

public final class TwitterViewInfo implements View.OnClickListener {

	/**
	 * Chooses which set of holder views updateViews fills; Timeline and Conversation share the
	 * list-row path, TweetDetail uses the detail views, and UserInfo takes neither branch there.
	 */
	public enum ViewType {
		Timeline,
		TweetDetail,
		UserInfo,
		Conversation,
	}

	/**
	 * Picks which mute preference hasMuted consults; Others never mutes.
	 */
	public enum TimelineCategory {
		Timeline,
		Conversation,
		Mentions,
		DirectMessages,
		Search,
		Others,
	}
	
	private Activity _activity = null;
	private AccountData _account = null;
	private ListView _listView = null;
	private View _rootView = null;
	/**
	 * Holds both list-row and detail views; getters taking _isDetail pick between the two sets.
	 */
	private TweetViewHolder _tweetViewHolder = null;
	/**
	 * Not fixed for the object's life: updateViews swaps it for the retweeted original, so later
	 * calls see that tweet.
	 */
	private TweetData _tweetData = null;
	private ViewType _viewType = null;
	private TimelineCategory _timelineCategory = null;
	/**
	 * Separate from _viewType; it drives the holder getters, the clickable link text and the
	 * unconditional color label and thumbnails.
	 */
	private boolean _isDetail = false;
	/**
	 * May be null, in which case nothing is muted.
	 */
	private TreeMap<String, MuteData> _muteItems = null;
	/**
	 * Drawable resource id shown as a placeholder before GetProfileImageTask supplies the real
	 * image.
	 */
	private int _loadingDrawable = 0;
	
	/**
	 * Returns true when muting is enabled for this category and any enabled rule matches. A "user"
	 * rule needs the whole screen name to match with case ignored, so "Alice" mutes "alice" but
	 * not "alice2". "app" and "text" rules are passed to StringUtils.containsIgnoreCase against
	 * the source and the display text. Rules are visited in the TreeMap's key order and the loop
	 * stops at the first match.
	 */
	public boolean hasMuted(){
		boolean retValue = false;
		
		LogUtilsAndroid.instance.outputStopwatchDetailBegin();
		try{			
			//フィルターしないケースの除外
			Boolean canMute = false;
			canMute = false;

			switch(this._timelineCategory){
			case Timeline:
				canMute = TweechaPreference.mutesTimeline(this._activity);
				break;
			case Mentions:
				canMute = TweechaPreference.mutesMentions(this._activity);
				break;
			case Conversation:
				canMute = TweechaPreference.mutesConversation(this._activity);
				break;
			case DirectMessages:
				canMute = TweechaPreference.mutesDMs(this._activity);
				break;
			case Search:
				canMute = TweechaPreference.mutesSearchResults(this._activity);
				break;
			default:
				canMute = false;
				break;
			}
				
			//フィルタのチェック
			if(canMute && this._muteItems != null){
				String screenName =  this._tweetData.getScreenName();
				String displayText = this._tweetData.getDisplayText();
				String appName = this._tweetData.getSource();
				
				Iterator<MuteData> itr = this._muteItems.values().iterator();
				while(itr.hasNext()){
					MuteData mute = (MuteData)itr.next();
					if(mute.isEnabled() &&
							(	(mute.getCategory().equals("user") && screenName.equalsIgnoreCase(mute.getText())) ||
								(mute.getCategory().equals("app") && StringUtils.containsIgnoreCase(appName, mute.getText())) ||
								(mute.getCategory().equals("text") && StringUtils.containsIgnoreCase(displayText, mute.getText()))
							)){
						retValue = true;
						break;
					}
				}//while
			}
		}
		finally{
			LogUtilsAndroid.instance.outputStopwatchDetailEnd();
		}
		
		return retValue;
	}
	
	public TwitterViewInfo(Activity activity, AccountData accountData, ListView listView, View rootView,
			TweetViewHolder tweetViewHolder, TweetData tweetData, 
			ViewType timelineType, TimelineCategory timelineCategory, boolean isDetail, TreeMap<String, MuteData> muteItems,
			int loadingDrawable){
		
		this._activity = activity;
		this._account = accountData;
		this._listView = listView;
		this._rootView = rootView;
		this._tweetViewHolder = tweetViewHolder;
		this._tweetData = tweetData;
		this._viewType = timelineType;
		this._timelineCategory = timelineCategory;
		this._isDetail = isDetail;
		this._muteItems = muteItems;
		this._loadingDrawable = loadingDrawable;
	}
	
	public static TimelineCategory getTimelineCategory(String key){

		String prefix = "sys:";
		
		TimelineCategory retValue = TimelineCategory.Others;
		
		if(key.contains(prefix + "timeline")){
			retValue = TimelineCategory.Timeline;
		}
		else if(key.contains(prefix + "mentions")){
			retValue = TimelineCategory.Mentions;
		}
		else if(key.contains(prefix + "direct_messages")){
			retValue = TimelineCategory.DirectMessages;
		}
		else if(key.contains(prefix + "search")){
			retValue = TimelineCategory.Search;
		}
		else if(key.contains(prefix + "streaming")){
			retValue = TimelineCategory.Timeline;
		}
		else if(key.contains("@lists:")){
			retValue = TimelineCategory.Timeline;
		}
		return retValue;
	}
	
	public static boolean isTimelineOrConversation(ViewType viewType){
		return (ViewType.Timeline == viewType || ViewType.Conversation == viewType); 
	}
	
	public boolean isTimelineOrConversation(){
		return isTimelineOrConversation(this._viewType);
	}

	/**
	 * Returns true and hides the three row layouts when the tweet is muted, or shows them again
	 * when it is not. Showing them matters because the same holder views may have been hidden for
	 * an earlier muted tweet. With the global mute switch off, or a holder without tweetLayout, no
	 * view is touched and false is returned.
	 */
	public boolean setMute(){
		
		boolean retValue = false;
		
		LogUtilsAndroid.instance.outputStopwatchDetailBegin();
		if(TweechaPreference.isMuteDisabled(this._activity)){
			retValue = false;
		}
		else if(this._tweetViewHolder.tweetLayout != null){
			retValue = hasMuted();

			//ミュート/ノーマルの切り替え
			if(retValue){	
				this._tweetViewHolder.recentlyLayout.setVisibility(View.GONE);
				this._tweetViewHolder.mainLayout.setVisibility(View.GONE);
				this._tweetViewHolder.tweetLayout.setVisibility(View.GONE);
			}
			else{
				this._tweetViewHolder.recentlyLayout.setVisibility(View.VISIBLE);
				this._tweetViewHolder.mainLayout.setVisibility(View.VISIBLE);
				this._tweetViewHolder.tweetLayout.setVisibility(View.VISIBLE);
			}
			LogUtilsAndroid.instance.outputStopwatchDetailEnd();
		}
		return retValue;
	}
	
	/**
	 * Only conversation views consult the right-side-icon preference; every other view type
	 * returns false.
	 */
	public boolean isMyIconToRight(){
		boolean retValue = false;
		LogUtilsAndroid.instance.outputStopwatchDetailBegin();
		
		if(ViewType.Conversation == this._viewType){
			retValue = TweechaPreference.showsMyIconToRightSideOnConversation(this._activity);
			LogUtilsAndroid.instance.outputStopwatchDetailEnd();
		}
		else{
			LogUtilsAndroid.instance.outputStopwatchDetailEnd();	
		}
		return retValue;
	}

	/**
	 * Fills the holder for the current tweet. Because _tweetData is swapped for the retweeted
	 * original partway through, the background color and the retweeted-by line describe the
	 * retweeter, while the icon, names, text, timestamps and thumbnails describe the original.
	 */
	public void updateViews(){
		
		LogUtilsAndroid.instance.outputStopwatchDetailBegin();
		LinearLayout iconLayout =null;
		View labelView =null;
		ImageView iconImageView =null;

		Boolean showProfileIcon =true;
		
		boolean isTimelineOrConversation = isTimelineOrConversation(this._viewType);
		
		//ミュートであれば処理しない
		if(isTimelineOrConversation){
			// A muted row is already hidden by setMute, so rendering stops here.
			if(setMute()){return;}
			LogUtilsAndroid.instance.outputStopwatchDetailStep("muted.");			
		
			// RTされている場合は先にRT先のオブジェクトを取得
			if(_tweetData.getType() == TweetData.TweetDataType.Status && _tweetData.hasRetweetedStatus()){
				
				try{
					TweetData retweetData = this._tweetData;
					this._tweetData = TweetDataCache.get(_activity, this._tweetData.getRetweetedStatusDataKey());
					boolean originalMuted = setMute();
					this._tweetData = retweetData;
					if(originalMuted){return;}
				}
				catch(Exception ex){
					TwitterUtils.showError(_activity, ex, null);
					return;
				}
			}
			LogUtilsAndroid.instance.outputStopwatchDetailStep("retweet checked");
				
			LogUtilsAndroid.instance.outputStopwatchDetailStep("shorProfileIcon status got");
			
			// The simple timeline layout always uses the left-hand icon views and does not touch
			// their visibility.
			if(TweechaPreference.isSimpleTweet(this._activity) && ViewType.Timeline == _viewType){
				iconLayout = this._tweetViewHolder.iconLayout;
				labelView = this._tweetViewHolder.labelView;
				iconImageView =this._tweetViewHolder.iconImageView;
			}
			else{
				// The right-side icon set is used only for the account's own tweets that are not
				// retweets. Each branch also hides the other side, so a reused row does not keep
				// both icons visible.
				if(isMyIconToRight() && this._account.getScreenName().equals(this._tweetData.getScreenName()) && !_tweetData.hasRetweetedStatus()){
					this._tweetViewHolder.labelView.setVisibility(View.GONE);
					this._tweetViewHolder.iconImageView.setVisibility(View.GONE);
					this._tweetViewHolder.labelView2.setVisibility(View.VISIBLE);
					this._tweetViewHolder.iconImageView2.setVisibility(View.VISIBLE);
					iconLayout = this._tweetViewHolder.iconLayout2;
					labelView = this._tweetViewHolder.labelView2;
					iconImageView = this._tweetViewHolder.iconImageView2;
				}
				else{
					this._tweetViewHolder.labelView.setVisibility(View.VISIBLE);
					this._tweetViewHolder.iconImageView.setVisibility(View.VISIBLE);
					this._tweetViewHolder.labelView2.setVisibility(View.GONE);
					this._tweetViewHolder.iconImageView2.setVisibility(View.GONE);
					iconLayout = this._tweetViewHolder.iconLayout;
					labelView = this._tweetViewHolder.labelView;
					iconImageView =this._tweetViewHolder.iconImageView;
				}
			}
			LogUtilsAndroid.instance.outputStopwatchDetailStep("views shown by isMyIconToRight.");
			
			//アイコンサイズ設定
			int iconSize = AndroidUtils.toDip(this._activity, (int)(long)(Long.valueOf(PreferenceUtils.getString(this._activity, "size_icon", ""))));
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(iconSize, iconSize);
			iconImageView.setLayoutParams(param);
			LogUtilsAndroid.instance.outputStopwatchDetailStep("icon visibility set");
			
			//名前
			this._tweetViewHolder.nameTextView.setVisibility(TweechaPreference.showsName(this._activity) ? View.VISIBLE : View.GONE);
			this._tweetViewHolder.nameTextView.setTextSize(Long.valueOf(PreferenceUtils.getString(this._activity, "size_name", "")));

			//スクリーン名表示
			long screenNameTextSize = Long.valueOf(PreferenceUtils.getString(this._activity, "size_screen_name", ""));
			this._tweetViewHolder.screenNameTextView.setTextSize(screenNameTextSize);
			this._tweetViewHolder.createdAtTextView.setTextSize(screenNameTextSize);

			//main text
			this._tweetViewHolder.messageTextView.setTextSize(Long.valueOf(PreferenceUtils.getString(this._activity, "size_text", "")));

			//addition text
			long addTextSize = Long.valueOf(PreferenceUtils.getString(this._activity, "size_via_and_retweet", ""));
			this._tweetViewHolder.additionTextView.setTextSize(addTextSize);
			this._tweetViewHolder.retweetedByTextView.setTextSize(addTextSize);
			
			boolean isrecently = _tweetData.isRecently();
			this._tweetViewHolder.recentlyLayout.setVisibility(isrecently ? View.VISIBLE : View.INVISIBLE);
		}
		else if(ViewType.TweetDetail == this._viewType){		
			labelView = this._tweetViewHolder.detailLabelView;
			iconImageView =this._tweetViewHolder.detailIconImageView;			
			//twitter logoのリンク
			this._tweetViewHolder.detailTwitterImageView.setOnClickListener(this);
		}
		LogUtilsAndroid.instance.outputStopwatchDetailStep("views properties set");
		
		//背景
		int backgroundId = 0;
		// The account's own tweets get the "me" color. Other tweets get the "to me" color when
		// their text contains the account name as a plain substring, so an account "bob" also
		// matches "@bobby". Otherwise id 0 is passed, which clears the background.
		if(this._account.getScreenName().equals(this._tweetData.getScreenName())){
			String color = TweechaPreference.getBackgroundColorOfMe(this._activity);
			backgroundId = ColorLabelData.getBackgroundColorResourceId(color);
		}
		else if(this._tweetData.getText().contains(this._account.getScreenName())){
			String color = TweechaPreference.getBackgroundColorToMe(this._activity);
			backgroundId = ColorLabelData.getBackgroundColorResourceId(color);
		}
		this._rootView.setBackgroundResource(backgroundId);
		LogUtilsAndroid.instance.outputStopwatchDetailStep("background color set");
		
		//リツイートに関連する表示
		if(_tweetData.getType() == TweetData.TweetDataType.Status && _tweetData.hasRetweetedStatus()){
			// At this point _tweetData is still the retweeter's status, so the small image and the
			// name in the retweeted-by line are the retweeter's.
			this._tweetViewHolder.getRetweetedByLayout(this._isDetail).setVisibility(View.VISIBLE);
			this._tweetViewHolder.getRetweetedByImageView(this._isDetail).setVisibility(View.VISIBLE);
			this._tweetViewHolder.getRetweetedByImageView(this._isDetail).setImageDrawable(
					this._activity.getResources().getDrawable(this._loadingDrawable));
			GetProfileImageTask.get(this._activity, _tweetData.getImageUrl().toString(), this._tweetViewHolder.getRetweetedByImageView(this._isDetail), false, null);
			this._tweetViewHolder.getRetweetedByTextView(this._isDetail).setText(this._activity.getString(R.string.twitter_retweeted_by, _tweetData.getScreenNameWithMark(), StringUtils.formatDecimal(_tweetData.getRetweetCount())));
			
			LogUtilsAndroid.instance.outputStopwatchDetailStep("retweeted status set");
			
			//リツイートされていた場合は、そのデータを取得し処理を続行する
			try{
				// From here on, every step renders the original tweet. A load failure shows an
				// error and leaves the rest of the row unfilled.
				_tweetData = TweetDataCache.get(_activity, this._tweetData.getRetweetedStatusDataKey());
			}
			catch(Exception ex){
				TwitterUtils.showError(_activity, ex, null);
				return;
			}
		}
		else{
			// A tweet that is not a retweet shows only a count line, for example "12 retweets"
			// with no image, and the line is hidden when the count is zero.
			long retweetCount = _tweetData.getRetweetCount();
			if(0 < retweetCount){
				String text = (new StringBuilder(String.valueOf(StringUtils.formatDecimal(_tweetData.getRetweetCount())))).append(" ").append(_activity.getString(R.string.twitter_retweets)).toString();
				this._tweetViewHolder.getRetweetedByLayout(this._isDetail).setVisibility(View.VISIBLE);
				this._tweetViewHolder.getRetweetedByImageView(this._isDetail).setVisibility(View.GONE);
				this._tweetViewHolder.getRetweetedByTextView(this._isDetail).setText(text);
			}
			else{
				this._tweetViewHolder.getRetweetedByLayout(this._isDetail).setVisibility(View.GONE);
			}
		}
		LogUtilsAndroid.instance.outputStopwatchDetailStep("views end.");
		
		// Only list rows set iconLayout; the tag is the tweet being shown (the original for
		// retweets), which onClick reads back.
		if(iconLayout != null){

			iconLayout.setOnClickListener(this);
			iconLayout.setTag(_tweetData);
			//コンテキストメニューの生成
			this._activity.registerForContextMenu(iconLayout);
		}
		LogUtilsAndroid.instance.outputStopwatchDetailStep("icon ivent set");

		//プロフィール画像
		if(showProfileIcon){
			iconImageView.setImageDrawable(_activity.getResources().getDrawable(this._loadingDrawable));		
			// A missing image URL is passed as an empty string after the placeholder is set.
			String url =_tweetData.getImageUrl() == null ? "" : _tweetData.getImageUrl().toString();
			GetProfileImageTask.get(this._activity, url, iconImageView, false, null);
		}
		LogUtilsAndroid.instance.outputStopwatchDetailStep("profile image got");

		setColorLabel(labelView);
		this._tweetViewHolder.getNameTextView(this._isDetail).setText(_tweetData.getName());
		
		this._tweetViewHolder.getScreenNameTextView(this._isDetail).setText(_tweetData.getScreenNameWithMark());
		
		this._tweetViewHolder.getLockImageView(this._isDetail).setVisibility(_tweetData.isProtected() ? View.VISIBLE : View.GONE);
		
		this._tweetViewHolder.getFavoriteImageView(this._isDetail).setVisibility(_tweetData.isFavorited() ? View.VISIBLE : View.INVISIBLE);
		
		if(isTimelineOrConversation){
			// List rows attach the status URL to the timestamp as its tag so onClick can open it.
			// The absolute created-at time is written only when that preference does not hide it.
			String timeText = this._tweetData.getTimestamp(_activity, isTimelineOrConversation);
			this._tweetViewHolder.timestampTextView.setText(timeText);
			
			this._tweetViewHolder.timestampTextView.setTag(_tweetData.getStausUrl());
			this._tweetViewHolder.timestampTextView.setOnClickListener(this);
			
			boolean hidesAbsoluteTime = TweechaPreference.hidesAbsoluteTime(_activity);
			if(!hidesAbsoluteTime){
				String datetimeText = this._tweetData.getFormatedCreatedAt(Program.getDateFormat(_activity));
				this._tweetViewHolder.createdAtTextView.setText(datetimeText);
				this._tweetViewHolder.createdAtTextView.setVisibility(View.VISIBLE);
			}
		}
		else if(this._isDetail){
			String timeText = this._tweetData.getTimestamp(_activity, isTimelineOrConversation);
			String datetimeText = this._tweetData.getFormatedCreatedAt(Program.getDateFormat(_activity));
			
			this._tweetViewHolder.detailTimestampTextView.setText(timeText);
			
			this._tweetViewHolder.detailCreatedAtTextView.setText(_tweetData.getStatusLinkedText(datetimeText));
			this._tweetViewHolder.detailCreatedAtTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		LogUtilsAndroid.instance.outputStopwatchDetailStep("timestamp set");
		
		//テキスト設定
		if(this._isDetail || !TweechaPreference.isSimpleTweet(this._activity)){
			this._tweetViewHolder.getMessageTextView(this._isDetail).setText(_tweetData.getSpannedText());
		}
		else{
			this._tweetViewHolder.getMessageTextView(this._isDetail).setText(_tweetData.getDisplayText());
		}
		LogUtilsAndroid.instance.outputStopwatchDetailStep("html text set");
		
		//サムネイル表示の初期化
		this._tweetViewHolder.getThumbnailLayout(this._isDetail).setVisibility(View.GONE);
		this._tweetViewHolder.getThumbnailImageView1(this._isDetail).setVisibility(View.GONE);
		this._tweetViewHolder.getThumbnailImageView2(this._isDetail).setVisibility(View.GONE);
		this._tweetViewHolder.getThumbnailImageView3(this._isDetail).setVisibility(View.GONE);
		
		LogUtilsAndroid.instance.outputStopwatchDetailStep("thumbnail view set gone");
		
		//サムネイル画像
		{
			showThumbNailImages();
		}
		LogUtilsAndroid.instance.outputStopwatchDetailStep("thumbnails got");
		// The client line is built once and then drives three things: the app icon, the addition
		// layout visibility, and the addition text.
		String text = TwitterUtils.getAdditionText(this._activity, this._tweetData, " ");
		
		// The app icon appears only when the client line mentions this app's name, and in list
		// rows only if "show_client_icon" is on (default true).
		if(text.indexOf(this._activity.getString(R.string.app_name)) < 0){
			this._tweetViewHolder.getTweechaImageView(this._isDetail).setVisibility(View.GONE);
		}
		else if(PreferenceUtils.getBoolean(this._activity, "show_client_icon", true) || this._isDetail){
			this._tweetViewHolder.getTweechaImageView(this._isDetail).setVisibility(View.VISIBLE);
		}
		else{
			this._tweetViewHolder.getTweechaImageView(this._isDetail).setVisibility(View.GONE);
		}
		LogUtilsAndroid.instance.outputStopwatchDetailStep("tweecha icon visibility set");
		
		if(StringUtils.isNullOrEmpty(text)){
			this._tweetViewHolder.getAdditionLayout(this._isDetail).setVisibility(View.GONE);
		}
		else{
			this._tweetViewHolder.getAdditionLayout(this._isDetail).setVisibility(View.VISIBLE);
		}
		
		// Detail views render the client line as HTML with clickable links; list rows get the text
		// with tags removed.
		if(this._isDetail){
			this._tweetViewHolder.getMessageTextView(this._isDetail).setMovementMethod(LinkMovementMethod.getInstance());
			this._tweetViewHolder.getAdditionTextView(this._isDetail).setMovementMethod(LinkMovementMethod.getInstance());
			this._tweetViewHolder.getAdditionTextView(this._isDetail).setText(Html.fromHtml(text));
		}
		else{
			this._tweetViewHolder.getAdditionTextView(this._isDetail).setText(StringUtils.removeHtmlTag(text));
		}

		LogUtilsAndroid.instance.outputStopwatchDetailEnd();
	}

	/**
	 * Icon taps open SubActivity for the tapped user, using the tweet data stored in the icon's
	 * tag, except for the account's own tweets. Timestamp taps open the status URL in the tag when
	 * it is non-empty. The detail logo opens the Twitter site, and any other id shows a
	 * not-implemented toast.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iconLayout:
			case R.id.iconLayout2:
				TweetData data = (TweetData)v.getTag();
				if(data != null){
					String screenName = data.getScreenName();
					if(!this._account.getScreenName().equals(screenName)){
						Intent intent = new Intent(this._activity, SubActivity.class);
						intent.putExtra("screen_name", screenName);
						this._activity.startActivity(intent);
					}
				}
				break;
			case R.id.timestampTextView:
				String url = StringUtils.toString(v.getTag());
				if(!StringUtils.isNullOrEmpty(url)){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					this._activity.startActivity(intent);
				}
				break;
			case R.id.detailTwitterImageView:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com"));
				this._activity.startActivity(intent);
				break;
				default:
					DialogUtils.showNotImplementedToast(this._activity);
				break;
		}
	}

	/**
	 * Detail views always get a color label; list rows get one unless the preference disables it.
	 * Names and text start from the default color, links from the theme's link color, and a stored
	 * label for this account and user overrides each according to its preference. The name color
	 * is overridden only in timeline or conversation. Without a stored label, the bar turns
	 * transparent when "color_label_show_default" is off. Any exception is reported as a toast and
	 * the remaining colors are left as they were.
	 */
	public void setColorLabel(View labelView) {

		LogUtilsAndroid.instance.outputStopwatchDetailBegin();
		boolean setColor = this._isDetail || !TweechaPreference.isColorLabelDisabled(this._activity);

		//カラーラベル設定
		if(setColor){
			
			try{
			
				int colorResId = ColorLabelData.getDefaultColorResourceId(this._activity);
				int nameColorId = colorResId;
				int linkColorId = AndroidUtils.isLightTheme(this._activity) ? R.color.link_light : R.color.link;
				int textColorId = colorResId;
			
				LogUtilsAndroid.instance.outputStopwatchDetailStep("color settings initialized");
			
				ColorLabelData colorLabel = ColorLabelCache.get(this._activity, ColorLabelData.createKey(_account.getScreenName(), _tweetData.getUserId()));
			
				LogUtilsAndroid.instance.outputStopwatchDetailStep("colorLabelData got");
			
				if(colorLabel != null){
					colorResId = colorLabel.getColorResourceId(this._activity);
					//リプライ、検索の場合は無効
					nameColorId = (this.isTimelineOrConversation() && PreferenceUtils.getBoolean(this._activity, "color_label_name", true)) ? colorResId : nameColorId;
					linkColorId = PreferenceUtils.getBoolean(this._activity, "color_label_linked", true) ? colorResId : linkColorId;
					textColorId = PreferenceUtils.getBoolean(this._activity, "color_label_text", false) ? colorResId : textColorId;
				}
				else if(!PreferenceUtils.getBoolean(this._activity, "color_label_show_default", true)){
					colorResId = R.color.transparent;
				}

				LogUtilsAndroid.instance.outputStopwatchDetailStep("color resourceid got");

				//カラーラベルの設定
				int colorLabelWidth = AndroidUtils.toDip(this._activity, (int)(long)(Long.valueOf(PreferenceUtils.getString(this._activity, "size_label_width", "2"))));		
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(colorLabelWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				int labelMarginLeft = this.isTimelineOrConversation() ? AndroidUtils.toDip(this._activity, 4) : 0;
				int labelMarginRight = AndroidUtils.toDip(this._activity, 4);
				param.leftMargin = labelMarginLeft;
				param.rightMargin = labelMarginRight;
						
				labelView.setLayoutParams(param);
				labelView.setBackgroundResource(colorResId);
				this._tweetViewHolder.getNameTextView(this._isDetail).setTextColor(this._activity.getResources().getColor(nameColorId));
				this._tweetViewHolder.getMessageTextView(this._isDetail).setLinkTextColor(this._activity.getResources().getColor(linkColorId));
				this._tweetViewHolder.getMessageTextView(this._isDetail).setTextColor(this._activity.getResources().getColor(textColorId));
			}
			catch(Exception ex){
				DialogUtils.showErrorToast(this._activity, ex, null);
				ex.printStackTrace();
			}
			LogUtilsAndroid.instance.outputStopwatchDetailEnd();
		}
	}
	
	/**
	 * Detail views always start the thumbnail task; list rows start it only when thumbnails are
	 * not hidden and "show_thumbnail_image" is on (default true). The task receives the expanded
	 * URLs, the three slots and the loading view, and any exception while creating or starting it
	 * is only printed.
	 */
	public void showThumbNailImages(){
			
		LogUtilsAndroid.instance.outputStopwatchDetailBegin();
		boolean setImages = this._isDetail || (!TweechaPreference.hidesThumbnailImages(this._activity) && PreferenceUtils.getBoolean(this._activity, "show_thumbnail_image", true));
		
		if(setImages){
			
			ImageView[] thumbnailImageViews = new ImageView[] {
                this._tweetViewHolder.getThumbnailImageView1(this._isDetail),
                this._tweetViewHolder.getThumbnailImageView2(this._isDetail),
                this._tweetViewHolder.getThumbnailImageView3(this._isDetail)
            };
			try{
				new GetThumbnailTask(this._activity, this._listView, this._tweetData.getExpandedUrls(), this._isDetail, 
						this._tweetViewHolder.getThumbnailLayout(this._isDetail), 
						thumbnailImageViews,
						this._tweetViewHolder.getLoadingImageView(this._isDetail)
						).execute();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
			LogUtilsAndroid.instance.outputStopwatchDetailEnd();
		}
	}	
}
