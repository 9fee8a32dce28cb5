/*
 * Looks up every sub-view of one inflated tweet row once, through ViewIds, and keeps them in
 * fields. It also switches which section of the row is visible. applyDisplayType hides every
 * section and then shows one, chosen by a TweetViewType2 mode. updateNameLayoutVisibility picks
 * one of two name rows from the one-line-name setting. The getters map a TweetViewType to the
 * matching view in the normal, detail or user/list section. For the normal section they read the
 * same setting again to pick the one-line or two-line variant, so they match the visible row only
 * while that setting stays unchanged. Thumbnails use eight numbered slots, which are also gathered
 * into parallel arrays.
 */
package net.galnoren.android.tweecha.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.galnoren.android.tweecha.core.action.AppSettings;

/**
 * The only logic here is lookups and visibility changes. Every field is final except selected. Any
 * view field can be null when the layout passed to the constructor lacks that id, because
 * findViewById returns null and a cast of null succeeds.
 */
public class TweetViewHolder {
	/*
	 * レイアウト全般
	 */
	/** ツイートで使用するレイアウト */
	public final View tweetLayout;

	/**
	 * Among the four section containers, only this one is made visible in ReadMore and
	 * ReadMoreAtBottom modes. When it is absent, applyDisplayType skips it while hiding, but those
	 * two modes still need it.
	 */
	public final LinearLayout moreLayout;

	/**
	 * Container made visible only in Spacer mode.
	 */
	public final LinearLayout spacerLayout;

	/**
	 * Container made visible only in Detail mode. The getters hand out the detail fields declared
	 * below it when the TweetViewType is Detail.
	 */
	public final LinearLayout detailLayout;

	/**
	 * Container shared by the RetweetedBy and ListMember modes. The getters return the
	 * user-prefixed fields below for retweet and list label types.
	 */
	public final LinearLayout userLayout;

	/**
	 * Visible in ReadMoreAtBottom, gone in ReadMore. No other mode touches it, and in those modes
	 * its parent moreLayout is hidden anyway.
	 */
	public final TextView readMoreSpacerTextView;

	/** 通常ツイートのレイアウト */
	public final View recentlyLayout;

	/**
	 * Returned by getAdditionLayout for every type except Detail, which gets detailAdditionLayout
	 * instead. retweetedByLayout, favoritedLayout and thumbnailRelativeLayout pair the same way
	 * with their detail counterparts.
	 */
	public final RelativeLayout additionLayout;
	public final LinearLayout retweetsAndFavoritesLayout;
	public final RelativeLayout retweetedByLayout;
	public final RelativeLayout favoritedLayout;
	public final RelativeLayout thumbnailRelativeLayout;

	/**
	 * Two-line name row, shown when the one-line-name setting is off. nameLayout2 is the one-line
	 * row and is shown when the setting is on.
	 */
	public final RelativeLayout nameLayout;
	public final RelativeLayout nameLayout2;

	/**
	 * Rows for each kind of notification. No method of this holder changes their visibility.
	 */
	public final RelativeLayout retweetNotificationLayout;
	public final RelativeLayout favoriteNotificationLayout;
	public final RelativeLayout followNotificationLayout;
	public final RelativeLayout listNotificationLayout;
	public final RelativeLayout quotNotificationLayout;
	/**
	 * Text views inside the notification rows above, in the same order.
	 */
	public final TextView retweetNotificationTextView;
	public final TextView favoriteNotificationTextView;
	public final TextView followNotificationTextView;
	public final TextView listNotificationTextView;
	public final TextView quotNotificationTextView;

	/**
	 * setRecentlyLayoutVisibility switches both icon containers together with recentlyLayout and
	 * tweetLayout.
	 */
	public final View iconLayout;
	public final View iconLayout2;
	/**
	 * None of the icon views has a getter, so callers read these fields directly. Only this
	 * section has the reply-from and reply-to icons.
	 */
	public final ImageView iconImageView;
	public final ImageView iconImageView2;
	public final ImageView inReplyFromUserIconImageView;
	public final ImageView inReplyFromUserIconImageView2;
	public final ImageView inReplyToUserIconImageView;
	public final ImageView inReplyToUserIconImageView2;

	public final View labelView;
	public final View labelView2;

	/**
	 * Normal-section name view. getNameTextView returns it for any type that is neither Detail nor
	 * a retweet or list label, including null.
	 */
	public final TextView nameTextView;
	public final ImageView verifiedImageView;

	/**
	 * Two-line variant. getScreenNameTextView(Context) returns screenNameTextView2 instead when
	 * the one-line-name setting is on. lockImageView and favoriteImageView pair the same way with
	 * their 2-suffixed fields.
	 */
	public final TextView screenNameTextView;

	public final ImageView lockImageView;

	public final ImageView favoriteImageView;

	/**
	 * Returned only by getTimestampTextView. Unlike the screen-name, lock and favorite views, it
	 * has no one-line variant.
	 */
	public final TextView timestampTextView;

	/**
	 * Paired with timeTextView rather than with a 2-suffixed field. getTimeTextView returns this
	 * view when the one-line setting is off and timeTextView when it is on.
	 */
	public final TextView createdAtTextView;

	/** 本文を表示するテキストビュー */
	public final TextView messageTextView;

	public final TextView screenNameTextView2;

	public final ImageView lockImageView2;

	public final ImageView favoriteImageView2;

	public final TextView timeTextView;

	public final ImageView tweechaImageView;

	public final TextView additionTextView;

	public final ImageView retweetedByImageView;

	public final TextView retweetedByTextView;

	public final ImageView favoritedImageView;

	public final TextView favoritedTextView;

	/**
	 * First of eight numbered thumbnail slots. Frame n, thumbnailImageView n and
	 * thumbnailPlayImageView n sit at index n-1 of the three arrays built in the constructor.
	 */
	public final RelativeLayout thumbnailFrameLayout1;

	public final RelativeLayout thumbnailFrameLayout2;

	public final RelativeLayout thumbnailFrameLayout3;

	public final RelativeLayout thumbnailFrameLayout4;

	public final RelativeLayout thumbnailFrameLayout5;

	public final RelativeLayout thumbnailFrameLayout6;

	public final RelativeLayout thumbnailFrameLayout7;

	public final RelativeLayout thumbnailFrameLayout8;

	public final ImageView thumbnailImageView1;

	public final ImageView thumbnailImageView2;

	public final ImageView thumbnailImageView3;

	public final ImageView thumbnailImageView4;

	public final ImageView thumbnailImageView5;

	public final ImageView thumbnailImageView6;

	public final ImageView thumbnailImageView7;

	public final ImageView thumbnailImageView8;

	public final ImageView thumbnailPlayImageView1;

	public final ImageView thumbnailPlayImageView2;

	public final ImageView thumbnailPlayImageView3;

	public final ImageView thumbnailPlayImageView4;

	public final ImageView thumbnailPlayImageView5;

	public final ImageView thumbnailPlayImageView6;

	public final ImageView thumbnailPlayImageView7;

	public final ImageView thumbnailPlayImageView8;

	/**
	 * Public, while the two image arrays are protected. Code outside the package and subclasses
	 * reaches those two only through getThumbnailImageViews and getThumbnailPlayImageViews.
	 */
	public final RelativeLayout[] thumbnailLayouts;

	protected final ImageView[] thumbnailImageViews;

	protected final ImageView[] thumbnailPlayImageViews;

	/**
	 * Detail-mode counterparts of the eight thumbnail slots. The thumbnail getters return them
	 * only for TweetViewType.Detail.
	 */
	public final RelativeLayout detailThumbnailRelativeLayout1;

	public final RelativeLayout detailThumbnailRelativeLayout2;

	public final RelativeLayout detailThumbnailRelativeLayout3;

	public final RelativeLayout detailThumbnailRelativeLayout4;

	public final RelativeLayout detailThumbnailRelativeLayout5;

	public final RelativeLayout detailThumbnailRelativeLayout6;

	public final RelativeLayout detailThumbnailRelativeLayout7;

	public final RelativeLayout detailThumbnailRelativeLayout8;

	public final ImageView detailThumbnailImageView1;

	public final ImageView detailThumbnailImageView2;

	public final ImageView detailThumbnailImageView3;

	public final ImageView detailThumbnailImageView4;

	public final ImageView detailThumbnailImageView5;

	public final ImageView detailThumbnailImageView6;

	public final ImageView detailThumbnailImageView7;

	public final ImageView detailThumbnailImageView8;

	public final ImageView detailThumbnailPlayImageView1;

	public final ImageView detailThumbnailPlayImageView2;

	public final ImageView detailThumbnailPlayImageView3;

	public final ImageView detailThumbnailPlayImageView4;

	public final ImageView detailThumbnailPlayImageView5;

	public final ImageView detailThumbnailPlayImageView6;

	public final ImageView detailThumbnailPlayImageView7;

	public final ImageView detailThumbnailPlayImageView8;

	/**
	 * Same index order as thumbnailLayouts: slot n sits at index n-1 in this array and in the two
	 * detail image arrays.
	 */
	public final RelativeLayout[] detailThumbnailLayouts;

	protected final ImageView[] detailThumbnailImageViews;

	protected final ImageView[] detailThumbnailPlayImageViews;

	/**
	 * Looked up by the constructor, but no method of this holder uses these two menu images.
	 */
	public final ImageView menuMoreButtonBaseImage;

	public final ImageView menuMoreButtonImage;

	// 詳細表示用
	public final LinearLayout detailUserLayout;

	/**
	 * The detail containers are LinearLayouts, while their normal counterparts are
	 * RelativeLayouts. The getters return View so callers can treat both alike.
	 */
	public final LinearLayout detailAdditionLayout;

	public final LinearLayout detailRetweetedByLayout;

	public final LinearLayout detailFavoritedLayout;

	public final LinearLayout detailThumbnailLayout;

	public final ImageView detailIconImageView;

	public final View detailLabelView;

	public final TextView detailNameTextView;

	public final ImageView detailVerifiedImageView;

	public final TextView detailScreenNameTextView;

	public final ImageView detailLockImageView;

	public final ImageView detailFavoriteImageView;

	public final TextView detailTimestampTextView;

	public final TextView detailCreatedAtTextView;

	/**
	 * Detail-only view with no normal counterpart and no getter.
	 */
	public final ImageView detailTwitterImageView;

	public final TextView detailMessageTextView;

	public final ImageView detailTweechaImageView;

	public final TextView detailAdditionTextView;

	public final ImageView detailRetweetedByImageView;

	public final TextView detailRetweetedByTextView;

	public final ImageView detailFavoritedImageView;

	public final TextView detailFavoritedTextView;

	//リツイート、ふぁぼ
	public final LinearLayout retweetsLayout;
	/**
	 * Retweet and favorite count views. No getter selects them, so callers use the fields
	 * directly.
	 */
	public final LinearLayout favoritesLayout;

	public final TextView retweetsCountTextView;
	public final TextView favoritesCountTextView;

	public final ImageView userIconImageView;

	public final View userLabelView;

	public final TextView userNameTextView;

	public final ImageView userVerifiedImageView;

	/**
	 * Hidden by applyDisplayType in ListMember mode. getTimestampTextView returns it for retweet
	 * and list label types.
	 */
	public final TextView userTimestampTextView;

	public final TextView userScreenNameTextView;

	public final ImageView userLockImageView;

	public final ImageView userFavoriteImageView;

	/**
	 * Hidden together with userTimestampTextView in ListMember mode.
	 */
	public final TextView userCreatedAtTextView;

	/**
	 * Hidden in RetweetedBy mode. ListMember mode leaves its visibility as it was.
	 */
	public final ImageButton userRemoveImageButton;

	/**
	 * Mutable flag with no default other than false. No method here reads or sets it.
	 */
	public boolean selected = false;

	/**
	 * Resolves each field from v and its descendants by its ViewIds id. A missing id leaves the
	 * field null rather than failing here. A view of a different class under an expected id throws
	 * ClassCastException at the cast.
	 */
	public TweetViewHolder(Context context, View v) {
		// tweetLayout, recentlyLayout, iconLayout, iconLayout2 and the label views are kept as
		// plain View, so any view class is accepted for those ids.
		this.tweetLayout = v.findViewById(ViewIds.tweetLayout);
		this.moreLayout = (LinearLayout) v.findViewById(ViewIds.moreLayout);
		this.spacerLayout = (LinearLayout) v.findViewById(ViewIds.spacerLayout);
		this.detailLayout = (LinearLayout) v.findViewById(ViewIds.detailLayout);
		this.userLayout = (LinearLayout) v.findViewById(ViewIds.userLayout);
		this.readMoreSpacerTextView = (TextView) v.findViewById(ViewIds.readMoreSpacerTextView);
		this.recentlyLayout = v.findViewById(ViewIds.recentlyLayout);
		this.additionLayout = (RelativeLayout) v.findViewById(ViewIds.additionLayout);
		this.retweetsAndFavoritesLayout = (LinearLayout) v.findViewById(ViewIds.retweetsAndFavoritesLayout);
		this.retweetedByLayout = (RelativeLayout) v.findViewById(ViewIds.retweetedByLayout);
		this.favoritedLayout = (RelativeLayout) v.findViewById(ViewIds.favoritedLayout);
		this.thumbnailRelativeLayout = (RelativeLayout) v.findViewById(ViewIds.thumbnailRelativeLayout);
		this.nameLayout = (RelativeLayout) v.findViewById(ViewIds.nameLayout);
		this.nameLayout2 = (RelativeLayout) v.findViewById(ViewIds.nameLayout2);
		this.retweetNotificationLayout = (RelativeLayout) v.findViewById(ViewIds.retweetNotificationLayout);
		this.favoriteNotificationLayout = (RelativeLayout) v.findViewById(ViewIds.favoriteNotificationLayout);
		this.followNotificationLayout = (RelativeLayout) v.findViewById(ViewIds.followNotificationLayout);
		this.listNotificationLayout = (RelativeLayout) v.findViewById(ViewIds.listNotificationLayout);
		this.quotNotificationLayout = (RelativeLayout) v.findViewById(ViewIds.quotNotificationLayout);
		this.retweetNotificationTextView = (TextView) v.findViewById(ViewIds.retweetNotificationTextView);
		this.favoriteNotificationTextView = (TextView) v.findViewById(ViewIds.favoriteNotificationTextView);
		this.followNotificationTextView = (TextView) v.findViewById(ViewIds.followNotificationTextView);
		this.listNotificationTextView = (TextView) v.findViewById(ViewIds.listNotificationTextView);
		this.quotNotificationTextView = (TextView) v.findViewById(ViewIds.quotNotificationTextView);
		this.iconLayout = v.findViewById(ViewIds.iconLayout);
		this.iconLayout2 = v.findViewById(ViewIds.iconLayout2);
		this.iconImageView = (ImageView) v.findViewById(ViewIds.iconImageView);
		this.iconImageView2 = (ImageView) v.findViewById(ViewIds.iconImageView2);
		this.inReplyFromUserIconImageView = (ImageView) v.findViewById(ViewIds.inReplyFromUserIconImageView);
		this.inReplyFromUserIconImageView2 = (ImageView) v.findViewById(ViewIds.inReplyFromUserIconImageView2);
		this.inReplyToUserIconImageView = (ImageView) v.findViewById(ViewIds.inReplyToUserIconImageView);
		this.inReplyToUserIconImageView2 = (ImageView) v.findViewById(ViewIds.inReplyToUserIconImageView2);
		this.labelView = v.findViewById(ViewIds.labelView);
		this.labelView2 = v.findViewById(ViewIds.labelView2);
		this.nameTextView = (TextView) v.findViewById(ViewIds.nameTextView);
		this.verifiedImageView = (ImageView) v.findViewById(ViewIds.verifiedImageView);
		this.screenNameTextView = (TextView) v.findViewById(ViewIds.screenNameTextView);
		this.lockImageView = (ImageView) v.findViewById(ViewIds.lockImageView);
		this.favoriteImageView = (ImageView) v.findViewById(ViewIds.favoriteImageView);
		this.timestampTextView = (TextView) v.findViewById(ViewIds.timestampTextView);
		this.createdAtTextView = (TextView) v.findViewById(ViewIds.createdAtTextView);
		this.messageTextView = (TextView) v.findViewById(ViewIds.messageTextView);
		this.screenNameTextView2 = (TextView) v.findViewById(ViewIds.screenNameTextView2);
		this.lockImageView2 = (ImageView) v.findViewById(ViewIds.lockImageView2);
		this.favoriteImageView2 = (ImageView) v.findViewById(ViewIds.favoriteImageView2);
		this.timeTextView = (TextView) v.findViewById(ViewIds.timeTextView);
		this.tweechaImageView = (ImageView) v.findViewById(ViewIds.tweechaImageView);
		this.additionTextView = (TextView) v.findViewById(ViewIds.additionTextView);
		this.retweetedByImageView = (ImageView) v.findViewById(ViewIds.retweetedByImageView);
		this.retweetedByTextView = (TextView) v.findViewById(ViewIds.retweetedByTextView);
		this.favoritedImageView = (ImageView) v.findViewById(ViewIds.favoritedImageView);
		this.favoritedTextView = (TextView) v.findViewById(ViewIds.favoritedTextView);
		this.thumbnailFrameLayout1 = (RelativeLayout) v.findViewById(ViewIds.thumbnailFrameLayout1);
		this.thumbnailFrameLayout2 = (RelativeLayout) v.findViewById(ViewIds.thumbnailFrameLayout2);
		this.thumbnailFrameLayout3 = (RelativeLayout) v.findViewById(ViewIds.thumbnailFrameLayout3);
		this.thumbnailFrameLayout4 = (RelativeLayout) v.findViewById(ViewIds.thumbnailFrameLayout4);
		this.thumbnailFrameLayout5 = (RelativeLayout) v.findViewById(ViewIds.thumbnailFrameLayout5);
		this.thumbnailFrameLayout6 = (RelativeLayout) v.findViewById(ViewIds.thumbnailFrameLayout6);
		this.thumbnailFrameLayout7 = (RelativeLayout) v.findViewById(ViewIds.thumbnailFrameLayout7);
		this.thumbnailFrameLayout8 = (RelativeLayout) v.findViewById(ViewIds.thumbnailFrameLayout8);
		this.thumbnailImageView1 = (ImageView) v.findViewById(ViewIds.thumbnailImageView1);
		this.thumbnailImageView2 = (ImageView) v.findViewById(ViewIds.thumbnailImageView2);
		this.thumbnailImageView3 = (ImageView) v.findViewById(ViewIds.thumbnailImageView3);
		this.thumbnailImageView4 = (ImageView) v.findViewById(ViewIds.thumbnailImageView4);
		this.thumbnailImageView5 = (ImageView) v.findViewById(ViewIds.thumbnailImageView5);
		this.thumbnailImageView6 = (ImageView) v.findViewById(ViewIds.thumbnailImageView6);
		this.thumbnailImageView7 = (ImageView) v.findViewById(ViewIds.thumbnailImageView7);
		this.thumbnailImageView8 = (ImageView) v.findViewById(ViewIds.thumbnailImageView8);
		this.thumbnailPlayImageView1 = (ImageView) v.findViewById(ViewIds.thumbnailPlayImageView1);
		this.thumbnailPlayImageView2 = (ImageView) v.findViewById(ViewIds.thumbnailPlayImageView2);
		this.thumbnailPlayImageView3 = (ImageView) v.findViewById(ViewIds.thumbnailPlayImageView3);
		this.thumbnailPlayImageView4 = (ImageView) v.findViewById(ViewIds.thumbnailPlayImageView4);
		this.thumbnailPlayImageView5 = (ImageView) v.findViewById(ViewIds.thumbnailPlayImageView5);
		this.thumbnailPlayImageView6 = (ImageView) v.findViewById(ViewIds.thumbnailPlayImageView6);
		this.thumbnailPlayImageView7 = (ImageView) v.findViewById(ViewIds.thumbnailPlayImageView7);
		this.thumbnailPlayImageView8 = (ImageView) v.findViewById(ViewIds.thumbnailPlayImageView8);
		// The arrays copy the slot fields' current values, so they must be built after the eight
		// lookups above. A null slot becomes a null entry. Java's definite-assignment rule rejects
		// reading these blank finals any earlier.
		this.thumbnailLayouts = new RelativeLayout[] {
			thumbnailFrameLayout1,
			thumbnailFrameLayout2,
			thumbnailFrameLayout3,
			thumbnailFrameLayout4,
			thumbnailFrameLayout5,
			thumbnailFrameLayout6,
			thumbnailFrameLayout7,
			thumbnailFrameLayout8
		};
		this.thumbnailImageViews = new ImageView[] {
			thumbnailImageView1,
			thumbnailImageView2,
			thumbnailImageView3,
			thumbnailImageView4,
			thumbnailImageView5,
			thumbnailImageView6,
			thumbnailImageView7,
			thumbnailImageView8
		};
		this.thumbnailPlayImageViews = new ImageView[] {
			thumbnailPlayImageView1,
			thumbnailPlayImageView2,
			thumbnailPlayImageView3,
			thumbnailPlayImageView4,
			thumbnailPlayImageView5,
			thumbnailPlayImageView6,
			thumbnailPlayImageView7,
			thumbnailPlayImageView8
		};
		// Detail thumbnail slots follow the same three-array pattern as the normal ones above.
		this.detailThumbnailRelativeLayout1 = (RelativeLayout) v.findViewById(ViewIds.detailThumbnailRelativeLayout1);
		this.detailThumbnailRelativeLayout2 = (RelativeLayout) v.findViewById(ViewIds.detailThumbnailRelativeLayout2);
		this.detailThumbnailRelativeLayout3 = (RelativeLayout) v.findViewById(ViewIds.detailThumbnailRelativeLayout3);
		this.detailThumbnailRelativeLayout4 = (RelativeLayout) v.findViewById(ViewIds.detailThumbnailRelativeLayout4);
		this.detailThumbnailRelativeLayout5 = (RelativeLayout) v.findViewById(ViewIds.detailThumbnailRelativeLayout5);
		this.detailThumbnailRelativeLayout6 = (RelativeLayout) v.findViewById(ViewIds.detailThumbnailRelativeLayout6);
		this.detailThumbnailRelativeLayout7 = (RelativeLayout) v.findViewById(ViewIds.detailThumbnailRelativeLayout7);
		this.detailThumbnailRelativeLayout8 = (RelativeLayout) v.findViewById(ViewIds.detailThumbnailRelativeLayout8);
		this.detailThumbnailImageView1 = (ImageView) v.findViewById(ViewIds.detailThumbnailImageView1);
		this.detailThumbnailImageView2 = (ImageView) v.findViewById(ViewIds.detailThumbnailImageView2);
		this.detailThumbnailImageView3 = (ImageView) v.findViewById(ViewIds.detailThumbnailImageView3);
		this.detailThumbnailImageView4 = (ImageView) v.findViewById(ViewIds.detailThumbnailImageView4);
		this.detailThumbnailImageView5 = (ImageView) v.findViewById(ViewIds.detailThumbnailImageView5);
		this.detailThumbnailImageView6 = (ImageView) v.findViewById(ViewIds.detailThumbnailImageView6);
		this.detailThumbnailImageView7 = (ImageView) v.findViewById(ViewIds.detailThumbnailImageView7);
		this.detailThumbnailImageView8 = (ImageView) v.findViewById(ViewIds.detailThumbnailImageView8);
		this.detailThumbnailPlayImageView1 = (ImageView) v.findViewById(ViewIds.detailThumbnailPlayImageView1);
		this.detailThumbnailPlayImageView2 = (ImageView) v.findViewById(ViewIds.detailThumbnailPlayImageView2);
		this.detailThumbnailPlayImageView3 = (ImageView) v.findViewById(ViewIds.detailThumbnailPlayImageView3);
		this.detailThumbnailPlayImageView4 = (ImageView) v.findViewById(ViewIds.detailThumbnailPlayImageView4);
		this.detailThumbnailPlayImageView5 = (ImageView) v.findViewById(ViewIds.detailThumbnailPlayImageView5);
		this.detailThumbnailPlayImageView6 = (ImageView) v.findViewById(ViewIds.detailThumbnailPlayImageView6);
		this.detailThumbnailPlayImageView7 = (ImageView) v.findViewById(ViewIds.detailThumbnailPlayImageView7);
		this.detailThumbnailPlayImageView8 = (ImageView) v.findViewById(ViewIds.detailThumbnailPlayImageView8);
		this.detailThumbnailLayouts = new RelativeLayout[] {
			detailThumbnailRelativeLayout1,
			detailThumbnailRelativeLayout2,
			detailThumbnailRelativeLayout3,
			detailThumbnailRelativeLayout4,
			detailThumbnailRelativeLayout5,
			detailThumbnailRelativeLayout6,
			detailThumbnailRelativeLayout7,
			detailThumbnailRelativeLayout8
		};
		this.detailThumbnailImageViews = new ImageView[] {
			detailThumbnailImageView1,
			detailThumbnailImageView2,
			detailThumbnailImageView3,
			detailThumbnailImageView4,
			detailThumbnailImageView5,
			detailThumbnailImageView6,
			detailThumbnailImageView7,
			detailThumbnailImageView8
		};
		this.detailThumbnailPlayImageViews = new ImageView[] {
			detailThumbnailPlayImageView1,
			detailThumbnailPlayImageView2,
			detailThumbnailPlayImageView3,
			detailThumbnailPlayImageView4,
			detailThumbnailPlayImageView5,
			detailThumbnailPlayImageView6,
			detailThumbnailPlayImageView7,
			detailThumbnailPlayImageView8
		};
		this.menuMoreButtonBaseImage = (ImageView) v.findViewById(ViewIds.menuMoreButtonBaseImage);
		this.menuMoreButtonImage = (ImageView) v.findViewById(ViewIds.menuMoreButtonImage);
		/*
		 * 詳細表示画面
		 */
		this.detailUserLayout = (LinearLayout) v.findViewById(ViewIds.detailUserLayout);
		// Detail-section lookups that the getters return when the type is TweetViewType.Detail.
		this.detailAdditionLayout = (LinearLayout) v.findViewById(ViewIds.detailAdditionLayout);
		this.detailRetweetedByLayout = (LinearLayout) v.findViewById(ViewIds.detailRetweetedByLayout);
		this.detailFavoritedLayout = (LinearLayout) v.findViewById(ViewIds.detailFavoritedLayout);
		this.detailThumbnailLayout = (LinearLayout) v.findViewById(ViewIds.detailThumbnailLayout);
		this.detailIconImageView = (ImageView) v.findViewById(ViewIds.detailIconImageView);
		this.detailLabelView = v.findViewById(ViewIds.detailLabelView);
		this.detailNameTextView = (TextView) v.findViewById(ViewIds.detailNameTextView);
		this.detailVerifiedImageView = (ImageView) v.findViewById(ViewIds.detailVerifiedImageView);
		this.detailScreenNameTextView = (TextView) v.findViewById(ViewIds.detailScreenNameTextView);
		this.detailLockImageView = (ImageView) v.findViewById(ViewIds.detailLockImageView);
		this.detailFavoriteImageView = (ImageView) v.findViewById(ViewIds.detailFavoriteImageView);
		this.detailTimestampTextView = (TextView) v.findViewById(ViewIds.detailTimestampTextView);
		this.detailCreatedAtTextView = (TextView) v.findViewById(ViewIds.detailCreatedAtTextView);
		this.detailTwitterImageView = (ImageView) v.findViewById(ViewIds.detailTwitterImageView);
		this.detailMessageTextView = (TextView) v.findViewById(ViewIds.detailMessageTextView);
		this.detailTweechaImageView = (ImageView) v.findViewById(ViewIds.detailTweechaImageView);
		this.detailAdditionTextView = (TextView) v.findViewById(ViewIds.detailAdditionTextView);
		this.detailRetweetedByImageView = (ImageView) v.findViewById(ViewIds.detailRetweetedByImageView);
		this.detailRetweetedByTextView = (TextView) v.findViewById(ViewIds.detailRetweetedByTextView);
		this.detailFavoritedImageView = (ImageView) v.findViewById(ViewIds.detailFavoritedImageView);
		this.detailFavoritedTextView = (TextView) v.findViewById(ViewIds.detailFavoritedTextView);
		//リツイート・ふぁぼ
		this.retweetsLayout = (LinearLayout) v.findViewById(ViewIds.retweetsLayout);
		this.favoritesLayout = (LinearLayout) v.findViewById(ViewIds.favoritesLayout);
		this.retweetsCountTextView = (TextView) v.findViewById(ViewIds.retweetsCountTextView);
		this.favoritesCountTextView = (TextView) v.findViewById(ViewIds.favoritesCountTextView);
		/*
		 * RT by, List by 表示
		 */
		this.userIconImageView = (ImageView) v.findViewById(ViewIds.userIconImageView);
		this.userLabelView = v.findViewById(ViewIds.userLabelView);
		this.userNameTextView = (TextView) v.findViewById(ViewIds.userNameTextView);
		this.userVerifiedImageView = (ImageView) v.findViewById(ViewIds.userVerifiedImageView);
		this.userTimestampTextView = (TextView) v.findViewById(ViewIds.userTimestampTextView);
		this.userScreenNameTextView = (TextView) v.findViewById(ViewIds.userScreenNameTextView);
		this.userLockImageView = (ImageView) v.findViewById(ViewIds.userLockImageView);
		this.userFavoriteImageView = (ImageView) v.findViewById(ViewIds.userFavoriteImageView);
		this.userCreatedAtTextView = (TextView) v.findViewById(ViewIds.userCreatedAtTextView);
		this.userRemoveImageButton = (ImageButton) v.findViewById(ViewIds.userRemoveImageButton);
	}

	/**
	 * 通常ツイート部分の表示状態をまとめて切り替える
	 * @param visibility
	 */
	public void setRecentlyLayoutVisibility(final int visibility) {
		// Only recentlyLayout is null-checked. The other three are then used directly, so a layout
		// that has recentlyLayout must also have iconLayout, iconLayout2 and tweetLayout.
		if (recentlyLayout != null) {
			recentlyLayout.setVisibility(visibility);
			iconLayout.setVisibility(visibility);
			iconLayout2.setVisibility(visibility);
			tweetLayout.setVisibility(visibility);
		}
	}

	/**
	 * 表示種別に応じてレイアウトの表示/非表示を切り替える
	 * @param displayType
	 */
	public void applyDisplayType(final TweetViewType2 displayType) {
		// Everything is hidden first, so a reused row carries no section over from its previous
		// mode. The switch then reveals exactly one section.
		setRecentlyLayoutVisibility(View.GONE);

		if (moreLayout != null) {
			moreLayout.setVisibility(View.GONE);
		}
		if (spacerLayout != null) {
			spacerLayout.setVisibility(View.GONE);
		}
		if (detailLayout != null) {
			detailLayout.setVisibility(View.GONE);
		}
		if (userLayout != null) {
			userLayout.setVisibility(View.GONE);
		}

		// A null displayType throws NullPointerException at the switch. Tweet is the one constant
		// without its own case, so it falls to default.
		switch (displayType) {
		case ReadMore:
			// The two read-more modes differ only in the spacer text. ReadMoreAtBottom leaves both
			// moreLayout and readMoreSpacerTextView VISIBLE, while ReadMore shows moreLayout
			// alone.
			moreLayout.setVisibility(View.VISIBLE);
			readMoreSpacerTextView.setVisibility(View.GONE);
			break;
		case ReadMoreAtBottom:
			moreLayout.setVisibility(View.VISIBLE);
			readMoreSpacerTextView.setVisibility(View.VISIBLE);
			break;
		case Spacer:
			spacerLayout.setVisibility(View.VISIBLE);
			break;
		case Detail:
			detailLayout.setVisibility(View.VISIBLE);
			break;
		case RetweetedBy:
			// Each branch dereferences its views without a null check, so the chosen mode's
			// container must exist in the layout.
			userLayout.setVisibility(View.VISIBLE);
			userRemoveImageButton.setVisibility(View.GONE);
			break;
		case ListMember:
			userLayout.setVisibility(View.VISIBLE);
			// In ListMember mode the user section shows no timestamp or created-at text.
			userTimestampTextView.setVisibility(View.GONE);
			userCreatedAtTextView.setVisibility(View.GONE);
			break;
		default:
			// Reverses the hiding done by the first call, making recentlyLayout, both icon
			// containers and tweetLayout visible again for Tweet mode.
			setRecentlyLayoutVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 設定に基づいたレイアウトの表示/非表示切り替え
	 * @param context
	 */
	public void updateNameLayoutVisibility(final Context context) {
		// The setting is read on every call, so this must run again after the setting changes.
		if (AppSettings.isShowOneLineName(context)) {
			nameLayout.setVisibility(View.GONE);
			nameLayout2.setVisibility(View.VISIBLE);
		}
		else {
			nameLayout.setVisibility(View.VISIBLE);
			// INVISIBLE keeps nameLayout2's space in the layout, while GONE on nameLayout in the
			// other branch frees its space.
			nameLayout2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads the same setting as updateNameLayoutVisibility, so it returns the view in the row that
	 * method made visible, provided the setting did not change between the two calls.
	 */
	public TextView getScreenNameTextView(final Context context) {
		return AppSettings.isShowOneLineName(context)
				? screenNameTextView2 :
					screenNameTextView;
	}

	public ImageView getLockImageView(final Context context) {
		return AppSettings.isShowOneLineName(context)
				? lockImageView2 :
					lockImageView;
	}

	public ImageView getFavoriteImageView(final Context context) {
		return AppSettings.isShowOneLineName(context)
				? favoriteImageView2 :
					favoriteImageView;
	}

	/**
	 * With the setting on this returns timeTextView, with it off createdAtTextView. Its 2-suffixed
	 * siblings do not follow this pattern.
	 */
	public TextView getTimeTextView(final Context context) {
		return AppSettings.isShowOneLineName(context)
				? timeTextView :
					createdAtTextView;
	}

	/**
	 * The three TweetViewType constants here route to the user section. ListMemberOthers has no
	 * TweetViewType2 counterpart, because TweetViewType and TweetViewType2 are separate enums.
	 */
	public static boolean isRetweetOrListLabel(final TweetViewType type) {
		return TweetViewType.RetweetedBy == type || TweetViewType.ListMember == type || TweetViewType.ListMemberOthers == type;
	}

	/**
	 * The label check runs first, then Detail. For example, RetweetedBy gives userNameTextView,
	 * Detail gives detailNameTextView, and any other type, including null, gives nameTextView.
	 */
	public TextView getNameTextView(final TweetViewType type) {
		return isRetweetOrListLabel(type)
				? userNameTextView :
					(TweetViewType.Detail == type
					? detailNameTextView :
					nameTextView);
	}

	public ImageView getVerifiedImageView(final TweetViewType type) {
		return isRetweetOrListLabel(type)
				? userVerifiedImageView :
					(TweetViewType.Detail == type
					? detailVerifiedImageView :
					verifiedImageView);
	}

	/**
	 * The normal case goes through getScreenNameTextView(Context), so the one-line setting picks
	 * between screenNameTextView and screenNameTextView2.
	 */
	public TextView getScreenNameTextView(final TweetViewType type, final Context context) {
		return isRetweetOrListLabel(type)
				? userScreenNameTextView :
					(TweetViewType.Detail == type
					? detailScreenNameTextView :
					getScreenNameTextView(context));
	}

	public ImageView getLockImageView(final TweetViewType type, final Context context) {
		return isRetweetOrListLabel(type)
				? userLockImageView :
					(TweetViewType.Detail == type
					? detailLockImageView :
					getLockImageView(context));
	}

	public ImageView getFavoriteImageView(final TweetViewType type, final Context context) {
		return isRetweetOrListLabel(type)
				? userFavoriteImageView :
					(TweetViewType.Detail == type
					? detailFavoriteImageView :
					getFavoriteImageView(context));
	}

	public TextView getTimestampTextView(final TweetViewType type) {
		return isRetweetOrListLabel(type)
				? userTimestampTextView :
					(TweetViewType.Detail == type
					? detailTimestampTextView :
					timestampTextView);
	}

	/**
	 * The normal case goes through getTimeTextView. For example, a Tweet type with the one-line
	 * setting on gets timeTextView, not createdAtTextView.
	 */
	public TextView getCreatedAtTextView(final TweetViewType type, final Context context) {
		return isRetweetOrListLabel(type)
				? userCreatedAtTextView :
					(TweetViewType.Detail == type
					? detailCreatedAtTextView :
					getTimeTextView(context));
	}

	/**
	 * These two-way getters test only Detail. Retweet and list label types therefore get the
	 * normal-section views, not the user ones.
	 */
	public View getAdditionLayout(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailAdditionLayout : additionLayout;
	}

	public View getRetweetedByLayout(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailRetweetedByLayout : retweetedByLayout;
	}

	public View getFavoritedLayout(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailFavoritedLayout : favoritedLayout;
	}

	/**
	 * Returns a LinearLayout for Detail and a RelativeLayout otherwise, typed as View.
	 */
	public View getThumbnailLayout(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailThumbnailLayout : thumbnailRelativeLayout;
	}

	public TextView getMessageTextView(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailMessageTextView : messageTextView;
	}

	public ImageView getTweechaImageView(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailTweechaImageView : tweechaImageView;
	}

	public TextView getAdditionTextView(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailAdditionTextView : additionTextView;
	}

	public ImageView getRetweetedByImageView(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailRetweetedByImageView : retweetedByImageView;
	}

	public TextView getRetweetedByTextView(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailRetweetedByTextView : retweetedByTextView;
	}

	public ImageView getFavoritedImageView(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailFavoritedImageView : favoritedImageView;
	}

	public TextView getFavoritedTextView(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailFavoritedTextView : favoritedTextView;
	}

	/**
	 * Returns the holder's own array rather than a copy. Index i lines up with index i of
	 * getThumbnailPlayImageViews and getThumbnailLayouts for the same type.
	 */
	public ImageView[] getThumbnailImageViews(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailThumbnailImageViews : thumbnailImageViews;
	}

	public ImageView[] getThumbnailPlayImageViews(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailThumbnailPlayImageViews : thumbnailPlayImageViews;
	}

	/**
	 * The returned View[] is really a RelativeLayout[]. Storing any other View into it throws
	 * ArrayStoreException.
	 */
	public View[] getThumbnailLayouts(final TweetViewType type) {
		return TweetViewType.Detail == type ? detailThumbnailLayouts : thumbnailLayouts;
	}
}
