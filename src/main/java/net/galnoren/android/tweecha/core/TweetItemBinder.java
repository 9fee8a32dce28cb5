/*
 * Binds one list row (a tweet, notification or user entry) to its view holder, and handles the
 * clicks, long clicks and URL clicks on that row. The constructor captures the activity, account,
 * holder and item, and reads the mute rules once. bind() then checks mutes, picks the view set for
 * the item type, applies sizes, colors, counts, timestamps and text, and starts the icon and
 * thumbnail loads. For a retweet, bind() replaces currentStatus with the retweeted tweet from the
 * item cache, so later steps and click handlers use that tweet while status keeps the item passed
 * in. Thumbnail sizing needs the container's measured width; when it is not known yet, a retry is
 * posted through a Handler.
 */
package net.galnoren.android.tweecha.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.TreeMap;

import net.galnoren.android.log.Logger;
import net.galnoren.android.media.MediaInfo;
import net.galnoren.android.media.MediaType;
import net.galnoren.android.media.ImageService;
import net.galnoren.android.media.ThumbnailLoadTask;
import net.galnoren.android.media.ThumbnailLoadTask2;
import net.galnoren.android.model.NotificationType;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.Edition;
import net.galnoren.android.tweecha.core.action.ImageSize;
import net.galnoren.android.tweecha.core.action.ThemeHelper;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetAction;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.activity.SubActivity;
import net.galnoren.android.tweecha.core.cache.ColumnCache;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.model.Column;
import net.galnoren.android.tweecha.core.model.Mute;
import net.galnoren.android.tweecha.core.model.MuteType;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.task.FavoriteListener;
import net.galnoren.android.tweecha.core.task.RetweetFavoriteListener;
import net.galnoren.android.tweecha.core.task.RetweetListener;
import net.galnoren.android.tweecha.theme.ThemePrefs;
import net.galnoren.android.text.OnUrlClickListener;
import net.galnoren.android.text.UrlClickMovementMethod;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.text.StringUtils;

/**
 * Needed because filters is a raw TreeMap whose values are cast to Collection<Mute> in isMuted.
 */
@SuppressWarnings("unchecked")
public final class TweetItemBinder implements View.OnClickListener,
		View.OnLongClickListener, OnUrlClickListener {

	public final Activity activity;
	public final UserProfile account;
	public final ListView listView;
	public final TweetViewHolder holder;
	public final View rowView;
	/**
	 * The item given to the constructor. handleAction and the favorite icon check read this one,
	 * even after bind() has moved currentStatus to a retweeted tweet.
	 */
	public TweetData status;
	public final TweetViewType itemType;
	public final ColumnType timelineType;
	/**
	 * Mute rules read from the database once per binder instance, not on each isMuted call. Only
	 * the map's values are used, each cast to Mute.
	 */
	public final TreeMap filters;
	public final int defaultIconRes;

	public final boolean isDetail;
	/**
	 * The item actually drawn. It starts equal to status and is swapped for the retweeted tweet
	 * part way through bind(), so tags and handlers set after that point refer to the original
	 * tweet.
	 */
	public TweetData currentStatus;

	/**
	 * Only stores its arguments and derives filters and isDetail; no view is touched until bind()
	 * is called.
	 */
	public TweetItemBinder(Activity activity, UserProfile account, ListView listView, View rowView, TweetViewHolder holder, TweetData status, TweetViewType itemType, ColumnType timelineType, int defaultIconRes) {

		this.activity = activity;
		this.account = account;
		this.listView = listView;
		this.rowView = rowView;
		this.holder = holder;
		this.status = status;
		this.currentStatus = this.status;
		this.itemType = itemType;
		this.timelineType = timelineType;
		this.filters = TweechaDatabase.getInstance(activity).getMutes();
		this.defaultIconRes = defaultIconRes;

		this.isDetail = TweetViewType.Detail == this.itemType;
	}

	public static ColumnType timelineTypeOf(String screenName) {

		if (screenName.contains("sys:timeline")) {
			return ColumnType.Timeline;
		} else if (screenName.contains("sys:search")) {
			return ColumnType.Search;
		} else if (screenName.contains("@lists:")) {
			return ColumnType.Lists;
		} else if (screenName.contains("sys:mentions")) {
			return ColumnType.Mentions;
		} else if (screenName.contains("sys:direct_messages")) {
			return ColumnType.DirectMessages;
		} else if (screenName.contains("sys:streaming")) {
			return ColumnType.Timeline;
		} else {
			return ColumnType.Others;
		}
	}

	public static boolean isTimelineOrConversation(TweetViewType itemType) {

		return TweetViewType.Timeline == itemType
				|| TweetViewType.Conversation == itemType;
	}

	/**
	 * Returns true when muting is switched on in settings for this binder's column type and at
	 * least one enabled rule matches the item. The rule name selects the comparison: user compares
	 * the screen name ignoring case, app compares the tag-stripped source exactly, text is a
	 * case-insensitive substring search of the plain text, and the retweets rule matches only
	 * items with a context name whose own screen name equals the value exactly.
	 */
	public boolean isMuted(TweetData status) {

		Logger.instance.beginDetail();
		// A binder without a column type never mutes anything.
		if (this.timelineType == null) {
			return false;
		}

		try {
			// Column types missing from the switch, such as Others and OtherFunction, keep this
			// false, so no rule is checked for them.
			Boolean isEnabled = false;
			switch (this.timelineType) {
			case Timeline:
				isEnabled = AppSettings.isMuteTimeline(this.activity);
				break;
			case Conversation:
				isEnabled = AppSettings.isMuteConversation(this.activity);
				break;
			case Mentions:
				isEnabled = AppSettings.isMuteMentions(this.activity);
				break;
			case DirectMessages:
				isEnabled = AppSettings.isMuteDms(this.activity);
				break;
			case Search:
				isEnabled = AppSettings.isMuteSearchResults(activity);
				break;
			case Lists:
				isEnabled = AppSettings.isMuteLists(this.activity);
				break;
			}
			if (isEnabled) {
				if (this.filters != null) {
					final String screenName = status.getScreenName();
					// The full-width number sign is turned into ASCII '#', so a text rule such as
					// "#tag" also matches hashtags typed with the full-width character.
					final String text = status.getPlainText().replace("＃", "#");
					// The source is markup; the non-greedy pattern strips every tag and leaves
					// only the link text, so an anchor wrapped around "Web" compares as "Web".
					final String source = status.getSource().replaceAll("<.*?>", "");
					// Any match returns at once. Map order cannot change the result, only how many
					// rules are checked before the match.
					for (Mute clilter : (Collection<Mute>) this.filters.values()) {
						if (clilter.getEnabled()) {
							if (StringUtils.isEqual(MuteType.user.name(), clilter.getName())) //
							{
								if (screenName.equalsIgnoreCase(clilter.getValue())) //
								{
									return true;
								}
							} else if (StringUtils.isEqual(MuteType.app //
									.name(), clilter.getName())) //
							{
								if (StringUtils
										.isEqual(source, clilter.getValue())) //
								{
									return true;
								}
							} else if (StringUtils //
									.isEqual(MuteType.text.name(), clilter //
											.getName())) //
							{
								if (StringUtils.containsIgnoreCase(text, clilter
										.getValue())) //
								{
									return true;
								}
							} else if (StringUtils//
									.isEqual(MuteType.retwees.name(),//
											clilter.getName())) //
							{
								// This rule applies only to items carrying a context name, and it
								// compares this item's own screen name with case-sensitive
								// equality, unlike the user rule.
								if (status.hasContextName()) {
									if (StringUtils.isEqual(screenName, clilter
											.getValue())) {
										return true;
									}
								}
							}
						}
					}
				}
			}

			return false;
		} finally {
			Logger.instance.endDetail();
		}
	}

	/**
	 * Applies the isMuted result to both row layouts and returns true when the row was hidden. A
	 * null item, the global mute-off setting, or a holder without a tweet layout returns false and
	 * leaves visibility as it was.
	 */
	public boolean hideIfMuted(TweetData status) {

		if (status == null) {
			return false;
		}

		Logger.instance.beginDetail();
		boolean disableMute = AppSettings.isDisableTheMute(this.activity);
		if (disableMute) {
			Logger.instance.endDetail();
			return false;
		}

		if (this.holder.tweetLayout == null) {
			Logger.instance.endDetail();
			return false;
		}

		boolean muted = isMuted(status);

		if (muted) {
			this.holder.recentlyLayout.setVisibility(View.GONE);
			this.holder.tweetLayout.setVisibility(View.GONE);
		} else {
			this.holder.recentlyLayout.setVisibility(View.VISIBLE);
			this.holder.tweetLayout.setVisibility(View.VISIBLE);
		}

		Logger.instance.endDetail();
		return muted;
	}

	/**
	 * True only for Conversation rows while the setting that puts the user's own icon on the right
	 * is on.
	 */
	public boolean isConversationMode() {

		Logger.instance.beginDetail();
		if (TweetViewType.Conversation != this.itemType) {
			Logger.instance.endDetail();
			return false;
		}

		boolean isConversationModeAndMine = AppSettings
				.isShowMyIconToTheRightOnConversation(this.activity);
		Logger.instance.endDetail();
		return isConversationModeAndMine;
	}

	/**
	 * Formats currentStatus, so after a retweet swap the time shown is the original tweet's. The
	 * four resource ids supply the second, minute and hour labels and the date format.
	 */
	public String getTimestampText(boolean isRelative) {

		String label = this.currentStatus.formatTime(this.activity,
				isRelative, ResourceIds.label_second,
				ResourceIds.label_minute, ResourceIds.label_hour,
				ResourceIds.format_date);
		return label;
	}

	/**
	 * Either favorite image view may be absent for an item type, hence the separate null checks;
	 * whichever exist get the like icon chosen in settings.
	 */
	public void applyIconImage() {

		int icon_id = AppSettings.getLikeIconType(this.activity).iconResId;
		ImageView favoritedView = this.holder.getFavoriteImageView(
				this.itemType, this.activity);
		ImageView favoritedView2 = this.holder
				.getFavoritedImageView(this.itemType);
		if (favoritedView != null) {
			favoritedView.setImageResource(icon_id);
		}
		if (favoritedView2 != null) {
			favoritedView2.setImageResource(icon_id);
		}
	}

	/**
	 * Returns true when the row was drawn, and false when it was hidden by a mute or when the
	 * retweeted tweet could not be read from the cache; views already touched stay as they were.
	 * Order matters: the background color and the retweeted-by line are set while currentStatus is
	 * still the retweet wrapper, and only then is it swapped. The icon, name, text, counts and
	 * thumbnails therefore show the original tweet.
	 */
	public boolean bind() {

		Logger.instance.beginDetail();
		boolean success = false;

		boolean isTimeline = isTimelineOrConversation(this.itemType);
		// ListMember rows may remove members; ListMemberOthers rows show the same layout without
		// that button.
		boolean isList = TweetViewType.ListMember == this.itemType
				|| TweetViewType.ListMemberOthers == this.itemType;
		boolean isRetweetsOrList = TweetViewType.RetweetedBy == this.itemType
				|| isList;

		this.applyIconImage();

		View iconLayout = null, nameTextView = null;
		ImageView profImageView = null, retweetProfImageView = null, retweetProfImageView2 = null;

		boolean myIconToRight = false;
		if (isTimeline) {
			// The mute check runs before any view setup, so a hidden row skips all layout work.
			if (this.hideIfMuted(this.currentStatus)) {
				return false;
			}
			Logger.instance.step("muted.");

			// a retweet is hidden too when the retweeted tweet is muted
			if (TweetKind.status == this.currentStatus.getKind()//
					&& this.currentStatus.hasContextName()) {
				try {
					TweetData relation = ItemCache.getItem(this.activity,
							this.currentStatus.getContextName());
					// A cache read failure shows an error dialog and leaves the row undrawn, the
					// same result as a muted retweet.
					if (this.hideIfMuted(relation)) {
						return false;
					}
				} catch (Exception ex) {
					TweetHelper.createErrorDialog(this.activity, ex, null);
					return false;
				}
			}
			Logger.instance.step("retweet checked");

			Logger.instance.step("shorProfileIcon status got");

			// All four small avatars start hidden because a reused holder may still show them;
			// they are shown again further down only when there is an id to load.
			this.holder.inReplyFromUserIconImageView.setVisibility(View.GONE);
			this.holder.inReplyToUserIconImageView.setVisibility(View.GONE);
			this.holder.inReplyFromUserIconImageView2.setVisibility(View.GONE);
			this.holder.inReplyToUserIconImageView2.setVisibility(View.GONE);

			// The own icon moves right only in conversation mode, only for tweets by the signed-in
			// account, and never for items with a context name.
			myIconToRight = this.isConversationMode()
					&& this.account.getDisplayScreenName().equals(//
							this.currentStatus.getScreenName())//
					&& !this.currentStatus.hasContextName();

			// Picks one of two parallel view sets. The chosen views are kept in locals and reused
			// below for sizing, image loading and the color label.
			if (myIconToRight) {
				this.holder.labelView.setVisibility(View.GONE);
				this.holder.iconImageView.setVisibility(View.GONE);
				this.holder.labelView2.setVisibility(View.VISIBLE);
				this.holder.iconImageView2.setVisibility(View.VISIBLE);
				iconLayout = this.holder.iconLayout2;
				profImageView = this.holder.iconImageView2;
				retweetProfImageView = this.holder.inReplyFromUserIconImageView2;
				retweetProfImageView2 = this.holder.inReplyToUserIconImageView2;
				nameTextView = this.holder.labelView2;
			} else {
				this.holder.labelView.setVisibility(View.VISIBLE);
				this.holder.iconImageView.setVisibility(View.VISIBLE);
				this.holder.labelView2.setVisibility(View.GONE);
				this.holder.iconImageView2.setVisibility(View.GONE);
				iconLayout = this.holder.iconLayout;
				profImageView = this.holder.iconImageView;
				retweetProfImageView = this.holder.inReplyFromUserIconImageView;
				retweetProfImageView2 = this.holder.inReplyToUserIconImageView;
				nameTextView = this.holder.labelView;
			}
			Logger.instance.step("views shown by isMyIconToRight.");

			// heightP is the icon size plus 6 dp and widthP the icon size plus 3 dp; the layout
			// width takes heightP and the height takes widthP. With an icon size of 48 that gives
			// width 54 dp and height 51 dp before conversion to pixels.
			int heightP = AppUtils.dpToPx(this.activity,//
					AppSettings.getSizeIcon(this.activity) + 3 + 3);
			int widthP = AppUtils.dpToPx(this.activity,//
					AppSettings.getSizeIcon(this.activity) + 3);

			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) profImageView
					.getLayoutParams();
			layoutParams.width = heightP;
			layoutParams.height = widthP;

			// Reply avatars are square, at half the icon size minus 2 dp; integer division gives
			// 22 dp for both 48 and 49.
			heightP = AppUtils.dpToPx(this.activity, (AppSettings
					.getSizeIcon(this.activity) / 2) - 2);
			widthP = heightP;

			layoutParams = (ViewGroup.MarginLayoutParams) retweetProfImageView
					.getLayoutParams();
			layoutParams.width = heightP;
			layoutParams.height = widthP;

			layoutParams = (ViewGroup.MarginLayoutParams) retweetProfImageView2
					.getLayoutParams();
			layoutParams.width = heightP;
			layoutParams.height = widthP;

			Logger.instance.step("icon visibility set");

			// Text sizes are reapplied on every bind, because the holder may have been sized under
			// other settings or item types.
			this.holder.nameTextView//
					.setVisibility(AppSettings.isShowName(this.activity)//
							? View.VISIBLE
							: View.GONE);
			this.holder.nameTextView.setTextSize(AppSettings.getSizeName(this.activity));
			int valueScreenNameSize = AppSettings
					.getSizeScreenName(this.activity);
			this.holder.getScreenNameTextView(this.activity)//
					.setTextSize(valueScreenNameSize);
			this.holder.getTimeTextView(this.activity)//
					.setTextSize(valueScreenNameSize);
			this.holder.timestampTextView.setTextSize(valueScreenNameSize);
			int valueTextSize = AppSettings.getSizeText(this.activity);
			this.holder.retweetNotificationTextView.setTextSize(valueTextSize);
			this.holder.favoriteNotificationTextView.setTextSize(valueTextSize);
			this.holder.followNotificationTextView.setTextSize(valueTextSize);
			this.holder.listNotificationTextView.setTextSize(valueTextSize);
			this.holder.quotNotificationTextView.setTextSize(valueTextSize);
			// The banner matching the notification type is shown and the other four are hidden;
			// any other type hides all five.
			this.holder.retweetNotificationLayout
					.setVisibility(NotificationType.retweet == this.currentStatus.notificationType//
							? View.VISIBLE//
							: View.GONE);
			this.holder.favoriteNotificationLayout
					.setVisibility(NotificationType.favorite == this.currentStatus.notificationType//
							? View.VISIBLE//
							: View.GONE);
			this.holder.followNotificationLayout
					.setVisibility(NotificationType.follow == this.currentStatus.notificationType//
							? View.VISIBLE//
							: View.GONE);
			this.holder.listNotificationLayout
					.setVisibility(NotificationType.list == this.currentStatus.notificationType//
							? View.VISIBLE//
							: View.GONE);
			this.holder.quotNotificationLayout
					.setVisibility(NotificationType.quot == this.currentStatus.notificationType//
							? View.VISIBLE//
							: View.GONE);
			// Follow and list notifications hide the message body. For a list notification the
			// item text goes into the "added you to list" string, and the message step further
			// down leaves that text alone.
			if (NotificationType.follow == this.currentStatus.notificationType) {
				this.holder.messageTextView.setVisibility(View.GONE);
			} else if (NotificationType.list == this.currentStatus.notificationType) {
				this.holder.messageTextView.setVisibility(View.GONE);
				this.holder.listNotificationTextView.setText(this.activity.getString(//
						ResourceIds.label_added_you_to_list,
						this.currentStatus.getText()));
			} else {
				this.holder.messageTextView.setVisibility(View.VISIBLE);
				this.holder.messageTextView.setTextSize(valueTextSize);
			}

			int valueViaSize = AppSettings.getSizeViaAndRetweet(this.activity);
			this.holder.additionTextView.setTextSize(valueViaSize);
			this.holder.retweetedByTextView.setTextSize(valueViaSize);
			this.holder.favoritedTextView.setTextSize(valueViaSize);

			ThemeHelper.applyBackground(this.activity, true, this.holder.recentlyLayout);
			ThemeHelper.applyBackground(this.activity, true,
					retweetProfImageView);
			ThemeHelper.applyBackground(this.activity, true,
					retweetProfImageView2);

			// INVISIBLE rather than GONE keeps this layout's space, so the row height does not
			// change with the item's shown flag.
			this.holder.recentlyLayout.setVisibility(//
					(this.currentStatus.getShown())//
							? View.VISIBLE
							: View.INVISIBLE);

			// With the detail sub-action setting on, the button may appear in timeline and
			// conversation rows; otherwise it appears only in timeline rows. In every case it is
			// hidden for non-status items and OtherFunction columns.
			boolean showTweetSubActionButtons = AppSettings //
					.isTweetSubActionForDetail(this.activity)//
					? isTimelineOrConversation(this.itemType)//
					: TweetViewType.Timeline == this.itemType;
			if (!showTweetSubActionButtons//
					|| TweetKind.status != this.currentStatus.getKind() //
					|| ColumnType.OtherFunction == this.timelineType) {
				this.holder.menuMoreButtonBaseImage.setVisibility(View.GONE);
				this.holder.menuMoreButtonImage.setVisibility(View.GONE);
			} else {
				// When shown, a tap runs the configured sub-action and a long press opens the menu
				// (see onClick and onLongClick). The listeners are cleared when hidden so a reused
				// view cannot trigger them.
				if (AppSettings.isTweetSubAction(this.activity)) //
				{
					this.holder.menuMoreButtonImage
							.setVisibility((AppSettings
									.isShowSubActionButton(this.activity))//
									? View.VISIBLE
									: View.GONE);
					this.holder.menuMoreButtonBaseImage.setVisibility(View.VISIBLE);
					this.holder.menuMoreButtonBaseImage.setOnClickListener(this);
					this.holder.menuMoreButtonBaseImage.setOnLongClickListener(this);
				} else {
					this.holder.menuMoreButtonImage.setVisibility(View.GONE);
					this.holder.menuMoreButtonBaseImage.setVisibility(View.GONE);
					this.holder.menuMoreButtonBaseImage.setOnClickListener(null);
					this.holder.menuMoreButtonBaseImage.setOnLongClickListener(null);
				}
			}
		} else if (TweetViewType.Detail == this.itemType) {
			// Detail rows get no iconLayout, so the icon-tap handling further down is skipped for
			// them.
			profImageView = this.holder.detailIconImageView;
			nameTextView = this.holder.detailLabelView;
			this.holder.detailTwitterImageView.setOnClickListener(this);
			this.holder.detailRetweetedByLayout.setOnClickListener(this);
			this.holder.detailFavoritedLayout.setOnClickListener(this);
		} else if (isRetweetsOrList) {
			profImageView = this.holder.userIconImageView;
			nameTextView = this.holder.userLabelView;
			if (TweetViewType.RetweetedBy == this.itemType) {
				this.holder.userRemoveImageButton.setVisibility(View.GONE);
			} else if (isList) {
				this.holder.userTimestampTextView.setVisibility(View.GONE);
				this.holder.userCreatedAtTextView.setVisibility(View.GONE);
				if (TweetViewType.ListMember == this.itemType) {
					this.holder.userRemoveImageButton.setOnClickListener(this);
					// The tag carries the member item, so onClick knows which member to remove
					// without any other state.
					this.holder.userRemoveImageButton.setTag(this.currentStatus);
				} else {
					this.holder.userRemoveImageButton.setVisibility(View.GONE);
				}
			}
		}
		Logger.instance.step("views properties set");

		// The first matching case picks the row background: a positive positionIndex uses the
		// quoted color, then a context name uses the retweet color, then tweets by the account,
		// then text containing the account's display screen name. If none match, the resource
		// stays 0 and setBackgroundResource(0) removes the background.
		int backgroundColorId = 0;
		if (0L < this.currentStatus.positionIndex) {
			backgroundColorId = Column.backgroundResource(AppSettings
					.getBackgroundColorOfQuotedTweets(this.activity));
		} else if (this.currentStatus.hasContextName()) {
			backgroundColorId = Column.backgroundResource(AppSettings
					.getBackgroundColorOfRetweets(this.activity));
		} else if (this.account.getDisplayScreenName().equals(//
				this.currentStatus.getScreenName())) {
			backgroundColorId = Column.backgroundResource(AppSettings
					.getBackgroundColorOfMe(this.activity));
		} else if (this.currentStatus.getText().contains(//
				this.account.getDisplayScreenName())) {
			backgroundColorId = Column.backgroundResource(AppSettings
					.getBackgroundColorToMe(this.activity));
		}

		this.rowView.setBackgroundResource(backgroundColorId);
		Logger.instance.step("background color set");

		/* Retweeted by / Favorites */
		if (!isRetweetsOrList) {
			// Read before the swap further down, so this flag still describes the wrapper when it
			// is used later to format the favorite count.
			boolean hasContextName = this.currentStatus.hasContextName();
			if (TweetKind.status == this.currentStatus.getKind() //
					&& hasContextName) {
				this.holder.retweetsAndFavoritesLayout.setVisibility(View.VISIBLE);
				this.holder.getRetweetedByLayout(this.itemType)//
						.setVisibility(View.VISIBLE);
				this.holder.getRetweetedByImageView(this.itemType)//
						.setVisibility(View.VISIBLE);
				// A default icon is set first so a reused view never shows the previous row's
				// image while the asynchronous load runs.
				this.holder.getRetweetedByImageView(this.itemType)//
						.setImageDrawable(this.activity.getResources()//
								.getDrawable(this.defaultIconRes));
				Logger.instance.step("getRetweetedProfileImage");
				ThumbnailLoadTask.load(this.activity,//
						this.currentStatus.biggerProfileImageUrl,//
						this.holder.getRetweetedByImageView(this.itemType),//
						false, null);
				this.holder.getRetweetedByTextView(this.itemType)//
						.setText(//
								this.activity
										.getString(//
												ResourceIds.twitter_retweeted_by_user_and_count,
												this.currentStatus
														.getUserLink(),
												TweetHelper
														.formatTextForDisplay(
																this.activity,
																this.currentStatus
																		.getRetweetCount())));
				// The retweeted-by text takes the retweeting user's column color when that option
				// is on and a column exists for that user; otherwise it uses the default color.
				int primaryColorId = Column
						.defaultColor(this.activity);
				if (AppSettings.isEnableColorLabelToRetweetedBy(this.activity)) {
					String columnKey = Column.columnKey(this.account.getDisplayScreenName(),
							this.currentStatus.getUserId());
					Column columnData = net.galnoren.android.tweecha.core.cache.ColumnCache
							.getColumn(this.activity, columnKey);
					if (columnData != null) {
						primaryColorId = columnData
								.getColorResource(this.activity);
					}
				}
				this.holder.getRetweetedByTextView(this.itemType)//
						.setTextColor(//
								this.activity.getResources().getColor(
										primaryColorId));
				Logger.instance.step("retweeted status set");

				// From here on currentStatus is the retweeted tweet. A null cache result shows a
				// warning and stops the bind.
				try {
					this.currentStatus = ItemCache.getItem(this.activity,
							this.currentStatus.getContextName());
					if (this.currentStatus == null) {
						DialogHelper.showWarning(this.activity, //
								this.activity.getString(ResourceIds.error_text));
						return false;
					}
				} catch (Exception ex) {
					TweetHelper.createErrorDialog(this.activity, ex, null);
					return false;
				}
			} else {
				// Outside detail, the counts area follows the settings switch; detail rows always
				// show it.
				if (!this.isDetail && !AppSettings.isShowRetweetsAndFavoritesName(this.activity)) {
					this.holder.retweetsAndFavoritesLayout.setVisibility(View.GONE);
				} else {
					this.holder.retweetsAndFavoritesLayout.setVisibility(View.VISIBLE);
				}
				// Only a positive retweet count shows the label, for example "3 " followed by the
				// retweets string, using the theme's secondary text color.
				if (0L < this.currentStatus.getRetweetCount()) {
					String formatted = TweetHelper.formatTextForDisplay(
							this.activity,
							this.currentStatus.getRetweetCount())
							+ " " + this.activity.getString(ResourceIds.twitter_retweets);
					this.holder.getRetweetedByLayout(this.itemType)//
							.setVisibility(View.VISIBLE);
					this.holder.getRetweetedByImageView(this.itemType)//
							.setVisibility(View.GONE);
					this.holder.getRetweetedByTextView(this.itemType)//
							.setText(formatted);
					int textColor = this.activity.getResources()
							.getColor(
									AppUtils.isLightTheme(this.activity)
											? android.R.color.secondary_text_light
											: android.R.color.secondary_text_dark);
					this.holder.getRetweetedByTextView(this.itemType)//
							.setTextColor(textColor);
				} else {
					this.holder.getRetweetedByLayout(this.itemType)//
							.setVisibility(View.GONE);
				}
			}

			// After a swap this is the original tweet's count. Detail rows and plain tweets use
			// the full favorite-count string, and retweet rows show only the formatted number.
			long favoriteCount = this.currentStatus.getFavoriteCount();
			if (0L < favoriteCount) {
				this.holder.getFavoritedLayout(this.itemType)//
						.setVisibility(View.VISIBLE);
				String formatted = ((this.isDetail) ? this.activity
						.getString(ResourceIds.twitter_favorite_count,
								TweetHelper.formatTextForDisplay(this.activity,
										favoriteCount))
						: hasContextName ? TweetHelper.formatTextForDisplay(
								this.activity, favoriteCount) : this.activity
								.getString(ResourceIds.twitter_favorite_count,
										TweetHelper.formatTextForDisplay(
												this.activity, favoriteCount)));
				this.holder.getFavoritedTextView(this.itemType).setText(formatted);
			} else {
				this.holder.getFavoritedLayout(this.itemType).setVisibility(
						View.GONE);
			}
		}

		Logger.instance.step("views end.");

		// Only timeline and conversation rows set iconLayout. Its tag is currentStatus after the
		// swap, so a tap opens the original author's profile.
		if (null != iconLayout) {
			iconLayout.setOnClickListener(this);
			iconLayout.setTag(this.currentStatus);
			this.activity.registerForContextMenu(iconLayout);
		}
		Logger.instance.step("icon ivent set");

		if (true) {
			profImageView.setImageDrawable(this.activity.getResources()//
					.getDrawable(this.defaultIconRes));

			// ---------------------------------------------------------------------------------
			// profile image
			// ---------------------------------------------------------------------------------
			String profileImageUrl = StringUtils
					.asString(this.currentStatus.biggerProfileImageUrl);
			Logger.instance.step("getProfileImage");
			ThumbnailLoadTask.load(this.activity, profileImageUrl,
					profImageView, false, null);

			if (isTimeline) {
				// A positive cursor value is passed as the user id for the first small avatar. The
				// reply avatar additionally needs its setting on and a positive in-reply-to user
				// id.
				if (0L < this.currentStatus.cursor) {
					retweetProfImageView.setImageBitmap(null);
					retweetProfImageView.setVisibility(View.VISIBLE);
					net.galnoren.android.tweecha.core.task.ThumbnailLoadTask.load(
									this.activity, retweetProfImageView,
									this.currentStatus.cursor);
				}
				if (AppSettings.isDisplaysReplyAvatar(this.activity)
						&& 0L < this.currentStatus.inReplyToUserId) {
					retweetProfImageView2.setImageBitmap(null);
					retweetProfImageView2.setVisibility(View.VISIBLE);
					net.galnoren.android.tweecha.core.task.ThumbnailLoadTask.load(
									this.activity, retweetProfImageView2,
									this.currentStatus.inReplyToUserId);
				}
			}
		}

		Logger.instance.step("profile image got");

		// ---------------------------------------------------------------------------------
		// Color label
		// ---------------------------------------------------------------------------------
		this.applyColorLabel(nameTextView, isTimeline, isRetweetsOrList);
		if (isTimeline) {
			this.holder.updateNameLayoutVisibility(this.activity);
		}

		// setText views
		this.holder.getNameTextView(this.itemType).setText(//
				this.currentStatus.getName());
		this.holder.getVerifiedImageView(this.itemType)//
				.setVisibility(//
						(this.currentStatus.getVerified())//
								? View.VISIBLE
								: View.GONE);
		this.holder.getScreenNameTextView(this.itemType, this.activity)//
				.setText(this.currentStatus.getUserLink());
		this.holder.getLockImageView(this.itemType, this.activity)//
				.setVisibility(//
						this.currentStatus.getProtectedUser()//
								? View.VISIBLE
								: View.GONE);
		// The favorite mark shows when either the wrapper or the drawn tweet is favorited.
		this.holder.getFavoriteImageView(this.itemType, this.activity)//
				.setVisibility(//
						(this.status.getFavorited()//
								|| this.currentStatus.getFavorited())//
								? View.VISIBLE
								: View.GONE);
		if (isTimeline || TweetViewType.RetweetedBy == this.itemType) {
			String relative = getTimestampText(true);

			TextView timeTextView = this.holder.getTimestampTextView(
					this.itemType);
			TextView rightTimeTextView = this.holder.getCreatedAtTextView(
					this.itemType, this.activity);

			timeTextView.setText(relative);
			// The label stored as the tag is the link that onClick opens when the timestamp is
			// tapped.
			timeTextView.setTag(this.currentStatus.getLabel());
			timeTextView.setOnClickListener(this);

			if (AppSettings.isHideAbsoluteTime(this.activity)) {
				rightTimeTextView.setVisibility(View.GONE);
			} else {
				// With the one-line name layout only "HH:mm" is shown; otherwise the date-time
				// format from the timeline settings is used.
				String absolute = this.currentStatus.formatCreatedAt(//
						AppSettings.isShowOneLineName(this.activity)//
								? "HH:mm"
								: TimelineUtils.getDateTimeFormat(this.activity));

				rightTimeTextView.setText(absolute);
				rightTimeTextView.setVisibility(View.VISIBLE);
			}
		} else if (this.isDetail) {
			String relative = getTimestampText(false);
			String absolute = this.currentStatus.formatCreatedAt(
					TimelineUtils.getDateTimeFormat(this.activity));

			this.holder.detailTimestampTextView.setText(relative);
			// The absolute time is wrapped in the item's spanned label, and LinkMovementMethod
			// makes its links tappable.
			this.holder.detailCreatedAtTextView.setText(this.currentStatus.getSpannedLabel(absolute));
			this.holder.detailCreatedAtTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		Logger.instance.step("timestamp set");

		// User rows (retweeted-by and list members) have no message, via text or thumbnails, so
		// binding ends here.
		if (isRetweetsOrList) {
			success = true;
		} else {
			// --------------------------------------------------------------
			// spanned message text
			// --------------------------------------------------------------
			if (NotificationType.list == this.currentStatus.notificationType) {
				// assigned above code
			} else {
				// Simple-tweet mode shows plain text outside detail. Direct-message items in
				// detail get the extended spanned text, and everything else gets the spanned text.
				if (!this.isDetail && AppSettings.isSimpleTweet(this.activity)) {
					this.holder.getMessageTextView(this.itemType)//
							.setText(this.currentStatus.getPlainText());
				} else {
					if (this.isDetail && TweetKind.message == this.currentStatus.getKind()) {
						this.holder.getMessageTextView(this.itemType)//
								.setText(this.currentStatus.getSpannedExtended());
					} else {
						this.holder.getMessageTextView(this.itemType)//
								.setText(this.currentStatus.getSpannedText());
					}
				}
			}
			Logger.instance.step("html text set");
			// The tag is cleared before loading so a reused row never keeps the previous item's
			// value on the thumbnail layout.
			this.holder.getThumbnailLayout(this.itemType).setTag(null);
			Logger.instance.step("thumbnail view set gone");
			this.loadThumbnails(this.currentStatus.toKey());
			Logger.instance.step("thumbnails got");

			String addition = TweetHelper.buildViaText(this.activity,
					this.currentStatus, " ");

			// via icon
			this.holder.getTweechaImageView(this.itemType).setVisibility(View.GONE);
			// The client icon appears only when the source names a known Edition; detail rows try
			// this even when the preference is off.
			if (PreferenceStore.getBoolean(this.activity, "show_client_icon", true)
					|| this.isDetail)
			{
				Edition edition = Edition
						.fromName(this.currentStatus.getSource());
				if (edition != null) {
					this.holder.getTweechaImageView(this.itemType)
							.setImageResource(edition.iconRes);
					this.holder.getTweechaImageView(this.itemType).setVisibility(View.VISIBLE);
				}
			}

			if (StringUtils.isEmpty(addition)
					|| !AppSettings.isShowClientName(this.activity)) {
				this.holder.getAdditionLayout(this.itemType).setVisibility(View.GONE);
			} else {
				this.holder.getAdditionLayout(this.itemType).setVisibility(View.VISIBLE);
			}
			// Only detail rows make links tappable, in the message through this binder's
			// onUrlClick and in the via text through LinkMovementMethod. List rows show the via
			// text with tags stripped.
			if (this.isDetail) {
				this.holder.getMessageTextView(this.itemType)//
						.setMovementMethod(//
								new UrlClickMovementMethod(//
										this.activity, this));

				this.holder.getAdditionTextView(this.itemType).setMovementMethod(
						LinkMovementMethod.getInstance());
				this.holder.getAdditionTextView(this.itemType).setText(Html
						.fromHtml(addition));
			} else {
				this.holder.getAdditionTextView(this.itemType)//
						.setText(StringUtils.striptags(addition));
			}

			Logger.instance.endDetail();
			success = true;
		}

		return success;
	}

	/**
	 * Dispatches by view id. Any id without its own branch, which includes the detail thumbnail
	 * ids because of the earlier branch order, shows a not-implemented dialog.
	 */
	@Override
	public void onClick(View view) {

		int id = view.getId();

		if (id == ViewIds.iconLayout || id == ViewIds.iconLayout2) {
			TweetData tag = (TweetData) view.getTag();
			if (tag != null) {
				String screenName = tag.getScreenName();
				// Tapping the account's own icon does nothing; any other author opens in
				// SubActivity by screen name.
				if (!this.account.getDisplayScreenName().equals(//
						screenName)) {
					Intent intent = new Intent(this.activity, SubActivity.class);
					intent.putExtra("screen_name", screenName);
					this.activity.startActivity(intent);
				}
			}
		} else if (id == ViewIds.detailTwitterImageView) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(//
					"https://twitter.com/"));
			this.activity.startActivity(intent);
		} else if (id == ViewIds.timestampTextView) {
			// Notification rows ignore timestamp taps; other rows open the tag link only when it
			// is not empty.
			if (TweetKind.notification != this.currentStatus.getKind()) {
				String link = StringUtils.asString(view.getTag());
				if (!StringUtils.isEmpty(link)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(link));
					this.activity.startActivity(intent);
				}
			}
		} else if (id == ViewIds.userRemoveImageButton) {
			TweetData user = (TweetData) view.getTag();
			if (user != null) {
				// Removal happens only after confirmation, through a listener that keeps this
				// binder and the member item.
				DialogHelper
						.showConfirm(
								this.activity,
								this.activity
										.getString(ResourceIds.confirm_remove_member_from_list),
								new ListMemberDialogListener(this, user));
			}
		} else if (id == ViewIds.detailRetweetedByLayout) {
			TweetHelper.showRetweetedBy(this.activity,
					1, this.currentStatus);
		} else if (id == ViewIds.detailFavoritedLayout) {
			// Favorited by
			TweetHelper.openTweetLink(this.activity, this.currentStatus);
		} else if ((id == ViewIds.thumbnailImageView1)
				|| (id == ViewIds.thumbnailImageView2)
				|| (id == ViewIds.thumbnailImageView3)
				|| (id == ViewIds.thumbnailImageView4)
				|| (id == ViewIds.thumbnailImageView5)
				|| (id == ViewIds.thumbnailImageView6)
				|| (id == ViewIds.thumbnailImageView7)
				|| (id == ViewIds.thumbnailImageView8)
				|| (id == ViewIds.detailThumbnailImageView1)
				|| (id == ViewIds.detailThumbnailImageView2)
				|| (id == ViewIds.detailThumbnailImageView3)
				|| (id == ViewIds.detailThumbnailImageView4)
				|| (id == ViewIds.detailThumbnailImageView5)
				|| (id == ViewIds.detailThumbnailImageView6)
				|| (id == ViewIds.detailThumbnailImageView7)
				|| (id == ViewIds.detailThumbnailImageView8)) //
		{
			// Media is read from the tag keyed by tag_thumbnail_url. Videos and animated GIFs play
			// in the video player, Vine and GIF links open the tweet, YouTube opens its URL, and
			// anything else goes to the image viewer.
			MediaInfo media = (MediaInfo) view.getTag(//
					ResourceIds.tag_thumbnail_url);
			// Media is read from the tag that the thumbnail load set under tag_thumbnail_url;
			// loadThumbnails clears the plain tag before each load.
			if (MediaType.video == media.provider) {
				net.ralvidor.android.tweechaimageviewer.ImageViewerLauncher.play(this.activity, media.url, media.provider);
			} else if (MediaType.animated_gif == media.provider) {
				net.ralvidor.android.tweechaimageviewer.ImageViewerLauncher.play(this.activity, media.url, media.provider);
			} else if (media.url.matches(ImageService.YouTube.urlPattern)) {
				AppUtils.openUrl(this.activity, media.url);
			} else if (media.url.matches(ImageService.Vine.urlPattern)) {
				TweetHelper.openTwitterLink(this.activity,
						this.currentStatus.getScreenName(),
						this.currentStatus.getTweetId());
			} else if (media.url.matches(ImageService.GifAnimation.urlPattern)) {
				TweetHelper.openTwitterLink(this.activity,
						this.currentStatus.getScreenName(),
						this.currentStatus.getTweetId());
			} else {
				// The media URL is read again from the same tag, with the image-viewer button
				// layout taken from settings.
				net.ralvidor.android.tweechaimageviewer.ImageViewerLauncher.open(//
						this.activity, AppSettings
								.getLayoutImageViewerButtons(this.activity),
						((MediaInfo) view.getTag(//
								ResourceIds.tag_thumbnail_url)).url);
			}
		} else if (id == ViewIds.menuMoreButtonBaseImage) {
			this.showMenu(view);
		} else {
			DialogHelper.showNotImplemented(this.activity);
		}
	}

	/**
	 * Runs for detail rows, or for other rows while color labels are not disabled. It looks up the
	 * column stored for this account and the drawn tweet's user id. If found, its color is used
	 * for the label strip and, by preference, for the name (timeline and user rows) and for links
	 * and text (not user rows). If no column exists, the strip uses the default color or is
	 * transparent.
	 */
	public void applyColorLabel(View colorLabelView, boolean isTimeline, boolean isRetweetsOrList) {
		Logger.instance.beginDetail();

		if (this.isDetail || !AppSettings.isColorLabelDisabled(this.activity)) //
		{
			try {
				// primaryColorId is a resource id resolved with getColor at the end, while
				// textColor and linkTextColor are already color values.
				int primaryColorId = Column.defaultColor(this.activity);
				int textColor = AppUtils.isLightTheme(this.activity) //
						? ThemePrefs
								.getLightTextColor(this.activity)
						: ThemePrefs.getDarkTextColor(this.activity);
				int linkTextColor = ThemeHelper.getPrimaryColor(this.activity,
						AppUtils.isLightTheme(this.activity));
				Logger.instance.step("color settings initialized");

				String columnKey = Column.columnKey(this.account.getDisplayScreenName(),
						this.currentStatus.getUserId());
				Column columnData = net.galnoren.android.tweecha.core.cache.ColumnCache
						.getColumn(this.activity, columnKey);
				Logger.instance.step("colorLabelData got");
				int colorId;
				if (columnData != null) {
					colorId = columnData
							.getColorResource(this.activity);

					// name & date color
					if (isTimeline || isRetweetsOrList) {
						if (PreferenceStore
								.getBoolean(this.activity, //
										"color_label_name", true)) {
							primaryColorId = colorId;
						}
					}
					if (!isRetweetsOrList) {
						if (PreferenceStore
								.getBoolean(this.activity, //
										"color_label_linked", true)) {
							linkTextColor = this.activity.getResources()//
									.getColor(colorId);
						}
						if (PreferenceStore
								.getBoolean(this.activity,
										"color_label_text", false)) {
							textColor = this.activity.getResources()//
									.getColor(colorId);
						}
					}
				} else {
					if (PreferenceStore.getBoolean(this.activity,
							"color_label_show_default", true)) {
						colorId = primaryColorId;
					} else {
						colorId = ColorRes.transparent;
					}
				}
				Logger.instance.step("color resourceid got");

				// The label width is a string preference parsed as a number of dp, default "2". A
				// non-numeric value throws and ends up in the catch below, leaving the label
				// unstyled.
				long labelWidth = Long.valueOf(PreferenceStore.getString(
						this.activity, "size_label_width", "2"));
				LinearLayout.LayoutParams colorLabelParams = new LinearLayout.LayoutParams(//
						AppUtils.dpToPx(this.activity, (int) labelWidth),//
						LinearLayout.LayoutParams.MATCH_PARENT);

				// Timeline strips get 6 dp top and bottom margins; in other rows the strip gets 4
				// dp on the left and right.
				if (isTimeline) {
					colorLabelParams.topMargin = AppUtils.dpToPx(
							this.activity, 6);
					colorLabelParams.bottomMargin = AppUtils.dpToPx(
							this.activity, 6);
				} else {
					colorLabelParams.leftMargin = AppUtils.dpToPx(
							this.activity, 4);
					colorLabelParams.rightMargin = AppUtils.dpToPx(
							this.activity, 4);
				}

				colorLabelView.setLayoutParams(colorLabelParams);
				colorLabelView.setBackgroundColor(this.activity//
						.getResources().getColor(colorId));

				this.holder.getNameTextView(this.itemType)//
						.setTextColor(//
								this.activity.getResources()
										.getColor(primaryColorId));
				if (!isRetweetsOrList) {
					this.holder.getMessageTextView(this.itemType)//
							.setLinkTextColor(linkTextColor);
					this.holder.getMessageTextView(this.itemType)//
							.setTextColor(textColor);
					// Only detail rows color the via links, and, with the pro color setting, the
					// retweeted-by and favorite counts.
					if (this.isDetail) {
						this.holder.getAdditionTextView(this.itemType)//
								.setLinkTextColor(linkTextColor);
						if (AppSettings
								.isColorSettingsForPro(this.activity)) {
							this.holder.getRetweetedByTextView(this.itemType)//
									.setTextColor(linkTextColor);
							this.holder.getFavoritedTextView(this.itemType)//
									.setTextColor(linkTextColor);
						}
					}
				}
			} catch (Exception ex) {
				// Any failure while styling shows an error dialog and leaves whatever colors were
				// already applied.
				DialogHelper.showErrorFor(this.activity, ex, null);
				ex.printStackTrace();
			}

			Logger.instance.endDetail();
		}
	}

	/**
	 * Chains the holder's thumbnail cells into a grid of horizontalCount cells per row using
	 * RelativeLayout rules, then sizes them and shows one cell per media item. With
	 * horizontalCount 2, cell 1 sits right of cell 0, cell 2 below cell 0, and cell 3 right of
	 * cell 2. Returns the grid height from measureThumbnailHeight minus the container's previous
	 * height.
	 */
	public int layoutThumbnails() {

		int mediaCount = this.currentStatus.getImageCount();
		int prevHeight = this.holder.thumbnailRelativeLayout.getHeight();
		// horizontalCount is the thumbnail size's columns value for two or more media, and its
		// rows value for a single item.
		int horizontalCount = (1 < mediaCount) ?//
				AppSettings
						.getThumbnailSize(this.activity).columns//
				: AppSettings.getThumbnailSize(this.activity).rows;
		for (int i = 0; i < this.holder.thumbnailLayouts.length; ++i) {
			RelativeLayout thumbLayout = this.holder.thumbnailLayouts[i];
			if (i != 0) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbLayout
						.getLayoutParams();
				if ((i % horizontalCount) == 0) {
					layoutParams.addRule(RelativeLayout.ALIGN_LEFT,
							this.holder.thumbnailLayouts[i - horizontalCount].getId());
					layoutParams.addRule(RelativeLayout.BELOW,
							this.holder.thumbnailLayouts[i - horizontalCount].getId());
					// Setting a rule to 0 removes it, so rules added when this holder showed
					// another item cannot pull a cell into two positions.
					layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
					layoutParams.addRule(RelativeLayout.ALIGN_TOP, 0);
				} else {
					layoutParams.addRule(RelativeLayout.RIGHT_OF,
							this.holder.thumbnailLayouts[i - 1].getId());
					layoutParams.addRule(RelativeLayout.ALIGN_TOP,
							this.holder.thumbnailLayouts[i - 1].getId());
					layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
					layoutParams.addRule(RelativeLayout.BELOW, 0);
				}
			}
		}

		int thumbHeight = measureThumbnailHeight(mediaCount);

		for (int i = 0; i < mediaCount; ++i) {
			// Media beyond the number of cells are not shown; cells past mediaCount stay GONE from
			// loadThumbnails.
			if (this.holder.thumbnailLayouts.length > i) {
				RelativeLayout thumbLayout = this.holder.thumbnailLayouts[i];
				thumbLayout.setVisibility(View.VISIBLE);
			}
		}

		return thumbHeight - prevHeight;
	}

	/**
	 * Set to the media count just before the delayed retry is posted, when the container has no
	 * width yet.
	 */
	int pendingIndex = 0;

	/**
	 * Returns the grid height in pixels, or 0 when the container is not measured yet. Take a width
	 * of 600, 2 columns and 3 media: the width factor is 0.5, and since no exception case holds
	 * the height factor is 0.5, giving 300 by 150 cells in 2 rows, or 300. With 2 media, 3 >
	 * mediaCount keeps the height factor at 1.0, so cells are 300 by 300 in one row. A single item
	 * uses the size's width-to-height ratio instead.
	 */
	public int measureThumbnailHeight(int mediaCount) {

		final ImageSize ratio = AppSettings.getThumbnailSize(this.activity);

		int horizontalCount = AppSettings.getThumbnailSize(this.activity).columns;

		double widthFactor = (2 <= mediaCount) ? (1.0d / horizontalCount)
				: (ratio.widthRatio / ratio.heightRatio);
		double heightFactor = (ImageSize.size_full == ratio || //
				0.5d != widthFactor || //
				3 > mediaCount) ? 1.0d : 0.5d;

		// The wide-thumbnails setting forces half-height cells whatever the count or size.
		if (AppSettings.isWideThumbnails(this.activity)) {
			heightFactor = 0.5d;
		}
		// layout param
		int measuredWidth = this.holder.thumbnailRelativeLayout.getWidth();
		if (measuredWidth <= 0) {
			// not measured yet; retry shortly
			pendingIndex = mediaCount;
			// Handler() binds to the calling thread's looper; the retry runs 10 ms later, by which
			// time layout has usually produced a width.
			new Handler().postDelayed(this.retryLayoutTask, 10);
		} else {
			int width = (int) (measuredWidth * widthFactor);
			int height = (int) (width * heightFactor);
			// Sizes are written only when the first cell differs, so repeated binds at the same
			// width do not change layout params. Play icons are a third of the cell on each side.
			if (width != this.holder.thumbnailLayouts[0].getWidth() || //
					height != this.holder.thumbnailLayouts[0]//
							.getHeight()) {
				for (RelativeLayout holderViewThumbLayout : this.holder.thumbnailLayouts) {
					holderViewThumbLayout.getLayoutParams().width = width;
					holderViewThumbLayout.getLayoutParams().height = height;
				}
				for (ImageView holderViewThumbnailPlayImageView : this.holder.thumbnailPlayImageViews) {
					holderViewThumbnailPlayImageView.getLayoutParams().width = width / 3;
					holderViewThumbnailPlayImageView.getLayoutParams().height = height / 3;
				}
			}

			// Ceiling division: 3 media in 2 columns gives 2 rows.
			int verticalCount = mediaCount / horizontalCount;
			if ((mediaCount % horizontalCount) != 0) {
				verticalCount += 1;
			}
			return height * verticalCount;
		}
		return 0;
	}

	/**
	 * Created once per binder, so each retry reuses the same task object and refers back to this
	 * binder.
	 */
	private final Runnable retryLayoutTask = new ReloadRunnable(this);

	/**
	 * Resets the thumbnail views for the item type, then starts a ThumbnailLoadTask2 for
	 * currentStatus with the given key. Detail rows always attach the click listener and skip the
	 * grid layout and the hide settings. Timeline rows also clear bitmaps, attach the listener
	 * only when the image viewer is enabled, and lay out the grid first.
	 */
	public void loadThumbnails(String key) {

		Logger.instance.beginDetail();
		// hide all thumbnail views to recycle
		if (this.isDetail) {
			for (int i = 0; i < this.holder.detailThumbnailLayouts.length; ++i) {
				RelativeLayout thumbnailLayout = this.holder.detailThumbnailLayouts[i];
				thumbnailLayout.setVisibility(View.GONE);
				ImageView thumbnailImageView = this.holder.detailThumbnailImageViews[i];
				thumbnailImageView.setTag(null);
				thumbnailImageView.setVisibility(View.GONE);
				thumbnailImageView.setOnClickListener(this);
				ImageView playImageView = this.holder.detailThumbnailPlayImageViews[i];
				playImageView.setVisibility(View.GONE);
			}
		} else {
			for (RelativeLayout thumbnailLayout : this.holder.thumbnailLayouts) {
				thumbnailLayout.setVisibility(View.GONE);
			}
			for (ImageView thumbnailImageView : this.holder.thumbnailImageViews) {
				thumbnailImageView.setTag(null);
				thumbnailImageView.setImageBitmap(null);
				if (AppSettings.isOpenImageViewer(this.activity)) {
					thumbnailImageView.setOnClickListener(this);
				}
			}

			// check whether to show thumbnail images
			if (AppSettings.isHideThumbnailImages(this.activity)
					|| !PreferenceStore.getBoolean(this.activity,
							"show_thumbnail_image", true)) {
				// Returning here skips the load task entirely, so no media request is made for
				// hidden thumbnails.
				return;
			}

			this.layoutThumbnails();
		}

		// load twitter and others
		try {
			ThumbnailLoadTask2 task = new ThumbnailLoadTask2(
					this.activity,
					this.listView,
					this.currentStatus,
					this.isDetail,
					this.holder.getThumbnailLayout(this.itemType),
					key,
					this,
					this.holder.getThumbnailImageViews(this.itemType),
					this.holder.getThumbnailPlayImageViews(this.itemType),
					null,
					AppSettings.getLoadingAnimationType(this.activity));

			// Media are resolved in the background. A failure to start the task is only printed,
			// and the row stays without thumbnails.
			task.resolveMedia(new Void[0]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Logger.instance.endDetail();
	}

	@Override
	public boolean onUrlClick(TextView view, Uri uri) {

		if (uri.toString().startsWith("user://")) {
			String screenName = (uri.toString())//
					.replace("user://", "");
			Intent intent = new Intent(this.activity, SubActivity.class);
			intent.putExtra("screen_name", screenName);
			this.activity.startActivity(intent);
			return true;
		}

		return false;
	}

	/**
	 * Does nothing unless sub-actions are enabled. Each action uses status, the item passed in,
	 * not the swapped currentStatus. The activity must implement the matching listener interface
	 * or the casts throw ClassCastException.
	 */
	public void handleAction(View view, TweetAction tweetAction) {

		if (AppSettings.isTweetSubAction(this.activity)) //
		{
			switch (tweetAction) {
			case favorite:
				TweetHelper.toggleFavorite(this.activity, this.status, (FavoriteListener) this.activity);
				break;
			case retweet:
				TweetHelper.performRetweet(this.activity, this.status, (RetweetListener) this.activity);
				break;
			case retweet_and_favorite:
				TweetHelper.retweetAndFavorite(this.activity, this.status, (RetweetFavoriteListener) this.activity);
				break;
			case reply:
				TweetHelper.startReply(this.activity,
						5, this.status,
						this.account,
						AppSettings
								.getPostTweetOn(this.activity));
				break;
			case quote_tweet:
				TweetHelper.startQuoteTweet(this.activity,
						5, this.status,
						AppSettings
								.getPostTweetOn(this.activity));
				break;
			case who_retweeted:
				TweetHelper.showRetweetedBy(this.activity,
						7, this.status);
				break;
			case see_who_favorited:
				TweetHelper.openTweetLink(this.activity, this.status);
				break;
			case share:
				TweetHelper.shareTweet(ViewIds.menu_share, this.activity, this.status);
				break;
			case open_menu:
			default:
				// The menu path tags the view with the item so the context menu can tell which
				// tweet it belongs to.
				view.setTag(this.status);
				AppUtils.showContextMenuFor(this.activity, view);
				break;
			}
		}
	}

	/**
	 * A tap runs whichever sub-action the settings select, which may itself be open_menu.
	 */
	public void showMenu(View view) {

		this.handleAction(view, AppSettings.getSelectSubAction(this.activity));
	}

	/**
	 * Always returns true, consuming the long press for any view that has this listener, even
	 * though only the more button acts on it.
	 */
	@Override
	public boolean onLongClick(View view) {

		int id = view.getId();
		if (id == ViewIds.menuMoreButtonBaseImage) {
			this.handleAction(view, TweetAction.open_menu);
		}
		return true;
	}
}
