/*
 * Caches the child views of one list row and decides which of the row's alternative sections is
 * visible. The constructor looks each view up once by resource id, so an id that is absent from
 * the inflated layout leaves its field null. setViewMode hides every section and then shows the
 * one that matches the requested mode. The getters choose between the timeline, detail and user
 * copies of the same widget from an item type, and some also read the one-line-name preference, so
 * callers can fill a row without knowing which section is showing. A per-row processing flag is
 * read and written through the view's tag, which must hold an instance of this class.
 */
package net.galnoren.android.tweecha;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaPreference;

public class TweetViewHolder {
    /**
     * Each value names the section that setViewMode leaves visible. Passing a null mode throws
     * from the switch, and by that point every section has already been hidden.
     */
    public static enum ViewMode { Tweet, Detail, ReadMore, ReadMoreAtBottom, RetweetedBy, ListMember, Spacer }

    /**
     * This is the main timeline section. setTweetLayoutVisibility shows and hides it together with
     * recentlyView, iconView and iconView2.
     */
    public final View tweetLayout;
    public final LinearLayout moreLayout;
    public final LinearLayout spacerLayout;
    public final LinearLayout detailLayout;
    public final LinearLayout userLayout;
    public final TextView readMoreSpacerTextView;
    public final View recentlyView;
    public final RelativeLayout additionLayout;
    public final LinearLayout retweetsAndFavoritesLayout;
    /**
     * The plain fields from here down belong to the timeline section. The item-type getters return
     * them for any type that is not Detail and not a user type.
     */
    public final RelativeLayout retweetedByLayout;
    public final RelativeLayout favoritedLayout;
    public final RelativeLayout thumbnailLayout;
    public final RelativeLayout nameLayout;
    /**
     * This is the alternative name row that setNameLayoutView shows when the one-line-name
     * preference is on.
     */
    public final RelativeLayout nameLayout2;
    public final RelativeLayout retweetNotificationLayout;
    public final RelativeLayout favoriteNotificationLayout;
    public final RelativeLayout followNotificationLayout;
    public final RelativeLayout listNotificationLayout;
    public final TextView retweetNotificationTextView;
    public final TextView favoriteNotificationTextView;
    public final TextView followNotificationTextView;
    public final TextView listNotificationTextView;
    public final View iconView;
    public final View iconView2;
    public final ImageView iconImageView;
    public final ImageView iconImageView2;
    public final View labelView;
    public final View labelView2;
    public final TextView nameTextView;
    public final ImageView verifiedImageView;
    public final TextView screenNameTextView;
    public final ImageView lockImageView;
    public final ImageView favoriteImageView;
    public final TextView timestampTextView;
    public final TextView createdAtTextView;
    public final TextView messageTextView;
    /**
     * This view and the three below are the one-line-name counterparts that the Context getters
     * return when the preference is on. timeTextView stands in for createdAtTextView.
     */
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
    public final ImageView thumbnailImageView;
    public final ImageView thumbnailLoadingImageView;
    public final ImageView menuMoreButtonBaseImage;
    public final ImageView menuMoreButtonImage;

    /**
     * The detail fields are returned by the item-type getters only when the type equals
     * TwitterViewInfo.ItemType.Detail.
     */
    public final LinearLayout detailUserLayout;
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
    public final ImageView detailTwitterImageView;
    public final TextView detailMessageTextView;
    public final ImageView detailTweechaImageView;
    public final TextView detailAdditionTextView;
    public final ImageView detailRetweetedByImageView;
    public final TextView detailRetweetedByTextView;
    public final ImageView detailFavoritedImageView;
    public final TextView detailFavoritedTextView;
    /**
     * The retweets and favorites buttons and their counts are bound to the ids retweetsLayout,
     * favoritesLayout, retweetsCountTextView and favoritesCountTextView, not to detail-prefixed
     * ids.
     */
    public final LinearLayout detailRetweetsButton;
    public final LinearLayout detailFavoritesButton;
    public final TextView detailRetweetsCountTextView;
    public final TextView detailFavoritesCountTextView;
    public final ImageView detailLoadingImageView;
    public final ImageView detailThumbnailImageView1;
    public final ImageView detailThumbnailImageView2;
    public final ImageView detailThumbnailImageView3;

    /**
     * The user fields are returned for the RetweetedBy, ListMember and ListMemberOthers item
     * types, as decided by isUserView.
     */
    public final ImageView userIconImageView;
    public final View userLabelView;
    public final TextView userNameTextView;
    public final ImageView userVerifiedImageView;
    public final TextView userTimestampTextView;
    public final TextView userScreenNameTextView;
    public final ImageView userLockImageView;
    public final ImageView userFavoriteImageView;
    public final TextView userCreatedAtTextView;
    public final ImageButton userRemoveImageButton;

    /**
     * This flag starts false. In this class it is read and changed only by the static isProcessing
     * and setProcessing, which reach it through a view's tag.
     */
    public boolean _isProceessing = false;

    /**
     * Each lookup searches only the subtree of view. findViewById returns null for an id that is
     * not in that subtree, and casting null does not throw, so a layout without, for example, the
     * detail section gives a holder whose detail fields are null. The null checks in setViewMode
     * and setTweetLayoutVisibility rely on this.
     */
    public TweetViewHolder(Context context, View view) {
        tweetLayout = view.findViewById(R.id.tweetLayout);
        moreLayout = (LinearLayout)view.findViewById(R.id.moreLayout);
        spacerLayout = (LinearLayout)view.findViewById(R.id.spacerLayout);
        detailLayout = (LinearLayout)view.findViewById(R.id.detailLayout);
        userLayout = (LinearLayout)view.findViewById(R.id.userLayout);
        readMoreSpacerTextView = (TextView)view.findViewById(R.id.readMoreSpacerTextView);
        // This field is bound to the id recentlyLayout. setTweetLayoutVisibility uses its presence
        // to tell that the timeline section exists.
        recentlyView = view.findViewById(R.id.recentlyLayout);
        additionLayout = (RelativeLayout)view.findViewById(R.id.additionLayout);
        retweetsAndFavoritesLayout = (LinearLayout)view.findViewById(R.id.retweetsAndFavoritesLayout);
        retweetedByLayout = (RelativeLayout)view.findViewById(R.id.retweetedByLayout);
        favoritedLayout = (RelativeLayout)view.findViewById(R.id.favoritedLayout);
        thumbnailLayout = (RelativeLayout)view.findViewById(R.id.thumbnailLayout);
        nameLayout = (RelativeLayout)view.findViewById(R.id.nameLayout);
        nameLayout2 = (RelativeLayout)view.findViewById(R.id.nameLayout2);
        retweetNotificationLayout = (RelativeLayout)view.findViewById(R.id.retweetNotificationLayout);
        favoriteNotificationLayout = (RelativeLayout)view.findViewById(R.id.favoriteNotificationLayout);
        followNotificationLayout = (RelativeLayout)view.findViewById(R.id.followNotificationLayout);
        listNotificationLayout = (RelativeLayout)view.findViewById(R.id.listNotificationLayout);
        retweetNotificationTextView = (TextView)view.findViewById(R.id.retweetNotificationTextView);
        favoriteNotificationTextView = (TextView)view.findViewById(R.id.favoriteNotificationTextView);
        followNotificationTextView = (TextView)view.findViewById(R.id.followNotificationTextView);
        listNotificationTextView = (TextView)view.findViewById(R.id.listNotificationTextView);
        // iconView and iconView2 hold the icon container layouts, while iconImageView and
        // iconImageView2 hold the images inside them.
        iconView = view.findViewById(R.id.iconLayout);
        iconView2 = view.findViewById(R.id.iconLayout2);
        iconImageView = (ImageView)view.findViewById(R.id.iconImageView);
        iconImageView2 = (ImageView)view.findViewById(R.id.iconImageView2);
        labelView = view.findViewById(R.id.labelView);
        labelView2 = view.findViewById(R.id.labelView2);
        nameTextView = (TextView)view.findViewById(R.id.nameTextView);
        verifiedImageView = (ImageView)view.findViewById(R.id.verifiedImageView);
        screenNameTextView = (TextView)view.findViewById(R.id.screenNameTextView);
        lockImageView = (ImageView)view.findViewById(R.id.lockImageView);
        favoriteImageView = (ImageView)view.findViewById(R.id.favoriteImageView);
        timestampTextView = (TextView)view.findViewById(R.id.timestampTextView);
        createdAtTextView = (TextView)view.findViewById(R.id.createdAtTextView);

        messageTextView = (TextView)view.findViewById(R.id.messageTextView);
        screenNameTextView2 = (TextView)view.findViewById(R.id.screenNameTextView2);
        lockImageView2 = (ImageView)view.findViewById(R.id.lockImageView2);
        favoriteImageView2 = (ImageView)view.findViewById(R.id.favoriteImageView2);
        timeTextView = (TextView)view.findViewById(R.id.timeTextView);

        tweechaImageView = (ImageView)view.findViewById(R.id.tweechaImageView);
        additionTextView = (TextView)view.findViewById(R.id.additionTextView);

        retweetedByImageView = (ImageView)view.findViewById(R.id.retweetedByImageView);
        retweetedByTextView = (TextView)view.findViewById(R.id.retweetedByTextView);
        favoritedImageView = (ImageView)view.findViewById(R.id.favoritedImageView);
        favoritedTextView = (TextView)view.findViewById(R.id.favoritedTextView);

        thumbnailImageView = (ImageView)view.findViewById(R.id.thumbnailImageView);
        thumbnailLoadingImageView = (ImageView)view.findViewById(R.id.thumbnailLoadingImageView);

        menuMoreButtonBaseImage = (ImageView)view.findViewById(R.id.menuMoreButtonBaseImage);
        menuMoreButtonImage = (ImageView)view.findViewById(R.id.menuMoreButtonImage);

        detailUserLayout = (LinearLayout)view.findViewById(R.id.detailUserLayout);
        detailAdditionLayout = (LinearLayout)view.findViewById(R.id.detailAdditionLayout);
        detailRetweetedByLayout = (LinearLayout)view.findViewById(R.id.detailRetweetedByLayout);
        detailFavoritedLayout = (LinearLayout)view.findViewById(R.id.detailFavoritedLayout);
        detailThumbnailLayout = (LinearLayout)view.findViewById(R.id.detailThumbnailLayout);
        detailIconImageView = (ImageView)view.findViewById(R.id.detailIconImageView);
        detailLabelView = view.findViewById(R.id.detailLabelView);
        detailNameTextView = (TextView)view.findViewById(R.id.detailNameTextView);
        detailVerifiedImageView = (ImageView)view.findViewById(R.id.detailVerifiedImageView);
        detailScreenNameTextView = (TextView)view.findViewById(R.id.detailScreenNameTextView);
        detailLockImageView = (ImageView)view.findViewById(R.id.detailLockImageView);
        detailFavoriteImageView = (ImageView)view.findViewById(R.id.detailFavoriteImageView);
        detailTimestampTextView = (TextView)view.findViewById(R.id.detailTimestampTextView);
        detailCreatedAtTextView = (TextView)view.findViewById(R.id.detailCreatedAtTextView);
        detailTwitterImageView = (ImageView)view.findViewById(R.id.detailTwitterImageView);
        detailMessageTextView = (TextView)view.findViewById(R.id.detailMessageTextView);
        detailTweechaImageView = (ImageView)view.findViewById(R.id.detailTweechaImageView);
        detailAdditionTextView = (TextView)view.findViewById(R.id.detailAdditionTextView);
        detailRetweetedByImageView = (ImageView)view.findViewById(R.id.detailRetweetedByImageView);
        detailRetweetedByTextView = (TextView)view.findViewById(R.id.detailRetweetedByTextView);
        detailFavoritedImageView = (ImageView)view.findViewById(R.id.detailFavoritedImageView);
        detailFavoritedTextView = (TextView)view.findViewById(R.id.detailFavoritedTextView);
        detailRetweetsButton = (LinearLayout)view.findViewById(R.id.retweetsLayout);
        detailFavoritesButton = (LinearLayout)view.findViewById(R.id.favoritesLayout);
        detailRetweetsCountTextView = (TextView)view.findViewById(R.id.retweetsCountTextView);
        detailFavoritesCountTextView = (TextView)view.findViewById(R.id.favoritesCountTextView);
        detailLoadingImageView = (ImageView)view.findViewById(R.id.detailLoadingImageView);
        detailThumbnailImageView1 = (ImageView)view.findViewById(R.id.detailThumbnailImageView1);
        detailThumbnailImageView2 = (ImageView)view.findViewById(R.id.detailThumbnailImageView2);
        detailThumbnailImageView3 = (ImageView)view.findViewById(R.id.detailThumbnailImageView3);

        userIconImageView = (ImageView)view.findViewById(R.id.userIconImageView);
        userLabelView = view.findViewById(R.id.userLabelView);
        userNameTextView = (TextView)view.findViewById(R.id.userNameTextView);
        userVerifiedImageView = (ImageView)view.findViewById(R.id.userVerifiedImageView);
        userTimestampTextView = (TextView)view.findViewById(R.id.userTimestampTextView);
        userScreenNameTextView = (TextView)view.findViewById(R.id.userScreenNameTextView);
        userLockImageView = (ImageView)view.findViewById(R.id.userLockImageView);
        userFavoriteImageView = (ImageView)view.findViewById(R.id.userFavoriteImageView);
        userCreatedAtTextView = (TextView)view.findViewById(R.id.userCreatedAtTextView);
        userRemoveImageButton = (ImageButton)view.findViewById(R.id.userRemoveImageButton);
    }

    /**
     * Only recentlyView is null-checked. When it exists, iconView, iconView2 and tweetLayout are
     * assumed to exist too, and a layout that has recentlyLayout but lacks any of them throws
     * here. When it is null, the call does nothing at all.
     */
    public void setTweetLayoutVisibility(int visibility) {
        if (recentlyView != null) {
            recentlyView.setVisibility(visibility);
            iconView.setVisibility(visibility);
            iconView2.setVisibility(visibility);
            tweetLayout.setVisibility(visibility);
        }
    }

    /**
     * Everything is hidden first so that a row that was last shown in another mode does not keep
     * its old section visible. The null checks guard only this hiding step. The switch below calls
     * setVisibility on the chosen section without a check, so a mode must only be requested for a
     * row whose layout contains that section.
     */
    public void setViewMode(ViewMode viewMode) {
        this.setTweetLayoutVisibility(View.GONE);
        if (this.moreLayout != null) {
            this.moreLayout.setVisibility(View.GONE);
        }
        if (this.spacerLayout != null) {
            this.spacerLayout.setVisibility(View.GONE);
        }
        if (this.detailLayout != null) {
            this.detailLayout.setVisibility(View.GONE);
        }
        if (this.userLayout != null) {
            this.userLayout.setVisibility(View.GONE);
        }
        
        switch (viewMode) {
        // ReadMore and ReadMoreAtBottom both show moreLayout. They differ only in whether
        // readMoreSpacerTextView is shown inside it.
        case ReadMore:
            this.moreLayout.setVisibility(View.VISIBLE);
            this.readMoreSpacerTextView.setVisibility(View.GONE);
            break;
        case ReadMoreAtBottom:
            this.moreLayout.setVisibility(View.VISIBLE);
            this.readMoreSpacerTextView.setVisibility(View.VISIBLE);
            break;
        case Spacer:
            this.spacerLayout.setVisibility(View.VISIBLE);
            break;
        case Detail:
            this.detailLayout.setVisibility(View.VISIBLE);
            break;
        // The RetweetedBy and ListMember cases only ever hide child views of userLayout and never
        // set them back to VISIBLE. If the same holder later switches mode, it keeps whatever
        // those children were left at.
        case RetweetedBy:
            this.userLayout.setVisibility(View.VISIBLE);
            this.userRemoveImageButton.setVisibility(View.GONE);
            break;
        case ListMember:
            this.userLayout.setVisibility(View.VISIBLE);
            this.userTimestampTextView.setVisibility(View.GONE);
            this.userCreatedAtTextView.setVisibility(View.GONE);
            break;
        // Tweet, and any value without its own case, shows the timeline section through
        // setTweetLayoutVisibility. That method does nothing if the row has no recentlyLayout.
        case Tweet:
        default:
            this.setTweetLayoutVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Shows the one-line or the two-line name layout depending on the preference.
     */
    public void setNameLayoutView(Context context) {
        // The preference is read on every call. In the two-line case nameLayout2 becomes INVISIBLE
        // rather than GONE, so it still takes up its space in the parent layout. In the one-line
        // case nameLayout is GONE and takes no space.
        boolean isOnelineName = TweechaPreference.showsOneLineName(context);
        if (isOnelineName) {
            this.nameLayout.setVisibility(View.GONE);
            this.nameLayout2.setVisibility(View.VISIBLE);
        } else {
            this.nameLayout.setVisibility(View.VISIBLE);
            this.nameLayout2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The condition is the same one setNameLayoutView uses, so the view returned matches the name
     * row it shows, as long as the preference has not changed between the two calls. Example:
     * preference on gives screenNameTextView2, preference off gives screenNameTextView.
     */
    public TextView getScreenNameTextView(Context context) {
        boolean isOnelineName = TweechaPreference.showsOneLineName(context);
        return (isOnelineName ? this.screenNameTextView2 : this.screenNameTextView);
    }

    public ImageView getLockImageView(Context context) {
        boolean isOnelineName = TweechaPreference.showsOneLineName(context);
        return (isOnelineName ? this.lockImageView2 : this.lockImageView);
    }

    public ImageView getFavoriteImageView(Context context) {
        boolean isOnelineName = TweechaPreference.showsOneLineName(context);
        return (isOnelineName ? this.favoriteImageView2 : this.favoriteImageView);
    }

    /**
     * In the one-line case the creation time goes into timeTextView instead of createdAtTextView.
     */
    public TextView getCreatedAtTextView(Context context) {
        boolean isOnelineName = TweechaPreference.showsOneLineName(context);
        return (isOnelineName ? this.timeTextView : this.createdAtTextView);
    }

    /**
     * Three item types share the user section. The comparisons use ==, so a null itemType matches
     * none of them and returns false, which sends it down the timeline branch of every getter
     * below.
     */
    public static boolean isUserView(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.RetweetedBy == itemType ||
                TwitterViewInfo.ItemType.ListMember == itemType ||
                TwitterViewInfo.ItemType.ListMemberOthers == itemType);
    }

    /**
     * The checks run in order: user type first, then Detail, otherwise timeline. For example,
     * ListMember gives userNameTextView, Detail gives detailNameTextView, and any other type, or
     * null, gives nameTextView.
     */
    public TextView getNameTextView(TwitterViewInfo.ItemType itemType) {
        return (isUserView(itemType) ? this.userNameTextView :
                (TwitterViewInfo.ItemType.Detail == itemType ? this.detailNameTextView : this.nameTextView));
    }

    public ImageView getVerifiedImageView(TwitterViewInfo.ItemType itemType) {
        return (isUserView(itemType) ? this.userVerifiedImageView :
                (TwitterViewInfo.ItemType.Detail == itemType ? this.detailVerifiedImageView : this.verifiedImageView));
    }

    /**
     * Only the timeline branch depends on the preference, through the Context overload. The user
     * and detail sections each have a single screen-name view.
     */
    public TextView getScreenNameTextView(TwitterViewInfo.ItemType itemType, Context context) {
        return (isUserView(itemType) ? this.userScreenNameTextView :
                (TwitterViewInfo.ItemType.Detail == itemType ? this.detailScreenNameTextView : this.getScreenNameTextView(context)));
    }

    /**
     * The lock view follows the same order: the user view for user types, the detail view for
     * Detail, and otherwise the one-line or two-line timeline view chosen from the preference.
     */
    public ImageView getLockImageView(TwitterViewInfo.ItemType itemType, Context context) {
        return (isUserView(itemType) ? this.userLockImageView :
                (TwitterViewInfo.ItemType.Detail == itemType ? this.detailLockImageView : this.getLockImageView(context)));
    }

    /**
     * The favorite view follows the same order: the user view for user types, the detail view for
     * Detail, and otherwise the timeline view chosen by the one-line-name preference.
     */
    public ImageView getFavoriteImageView(TwitterViewInfo.ItemType itemType, Context context) {
        return (isUserView(itemType) ? this.userFavoriteImageView :
                (TwitterViewInfo.ItemType.Detail == itemType ? this.detailFavoriteImageView : this.getFavoriteImageView(context)));
    }

    /**
     * The timestamp has no one-line variant. Every timeline type gets timestampTextView whatever
     * the preference is.
     */
    public TextView getTimestampTextView(TwitterViewInfo.ItemType itemType) {
        return (isUserView(itemType) ? this.userTimestampTextView :
                (TwitterViewInfo.ItemType.Detail == itemType ? this.detailTimestampTextView : this.timestampTextView));
    }

    /**
     * For timeline types the choice comes from the preference: timeTextView when one-line names
     * are on, createdAtTextView otherwise.
     */
    public TextView getCreatedAtTextView(TwitterViewInfo.ItemType itemType, Context context) {
        return (isUserView(itemType) ? this.userCreatedAtTextView :
                (TwitterViewInfo.ItemType.Detail == itemType ? this.detailCreatedAtTextView : this.getCreatedAtTextView(context)));
    }

    /**
     * This getter and the others below distinguish only Detail. User item types get the timeline
     * views here, unlike the name, lock and timestamp getters above.
     */
    public View getAdditionLayout(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.Detail == itemType ? this.detailAdditionLayout : this.additionLayout);
    }

    public View getRetweetedByLayout(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.Detail == itemType ? this.detailRetweetedByLayout : this.retweetedByLayout);
    }

    public View getFavoritedLayout(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.Detail == itemType ? this.detailFavoritedLayout : this.favoritedLayout);
    }

    public View getThumbnailLayout(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.Detail == itemType ? this.detailThumbnailLayout : this.thumbnailLayout);
    }

    public TextView getMessageTextView(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.Detail == itemType ? this.detailMessageTextView : this.messageTextView);
    }

    public ImageView getTweechaImageView(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.Detail == itemType ? this.detailTweechaImageView : this.tweechaImageView);
    }

    public TextView getAdditionTextView(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.Detail == itemType ? this.detailAdditionTextView : this.additionTextView);
    }

    /**
     * These four getters pair each image with its text for the retweeted-by and favorited rows.
     * Both are picked by the same Detail test, so a caller receives a matching pair from one
     * section.
     */
    public ImageView getRetweetedByImageView(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.Detail == itemType ? this.detailRetweetedByImageView : this.retweetedByImageView);
    }

    public TextView getRetweetedByTextView(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.Detail == itemType ? this.detailRetweetedByTextView : this.retweetedByTextView);
    }

    public ImageView getFavoritedImageView(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.Detail == itemType ? this.detailFavoritedImageView : this.favoritedImageView);
    }

    public TextView getFavoritedTextView(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.Detail == itemType ? this.detailFavoritedTextView : this.favoritedTextView);
    }

    /**
     * The detail section shows its loading image in detailLoadingImageView. Every other item type
     * uses the loading image beside the timeline thumbnail.
     */
    public ImageView getLoadingImageView(TwitterViewInfo.ItemType itemType) {
        return (TwitterViewInfo.ItemType.Detail == itemType ? this.detailLoadingImageView : this.thumbnailLoadingImageView);
    }

    /**
     * This returns false when the view is null or has no tag. A tag that is not an instance of
     * this class throws ClassCastException from the cast.
     */
    public static boolean isProcessing(View view) {
        boolean ret = false;
        if (null != view) {
            TweetViewHolder vh = (TweetViewHolder)view.getTag();
            if (null != vh) {
                ret = vh._isProceessing;
            }
        }

        return ret;
    }

    /**
     * This returns true only when the stored flag actually changes, so a caller can use it as a
     * test-and-set. For example, on a row whose flag is false, setProcessing(view, true) returns
     * true. A second identical call returns false, and setProcessing(view, false) then returns
     * true. A null view or missing tag returns false and changes nothing.
     */
    public static boolean setProcessing(View view, boolean isProceessing) {
        boolean ret = false;
        if (null != view) {
            TweetViewHolder vh = (TweetViewHolder)view.getTag();
            if (null != vh) {
                if (vh._isProceessing != isProceessing) {
                    vh._isProceessing = isProceessing;
                    ret = true;
                }
            }
        }

        return ret;
    }
}
