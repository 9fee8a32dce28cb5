/*
 * Binds one tweet or user row of a list or detail screen to the views held by a TweetViewHolder,
 * and handles taps on those views. A caller builds one instance per row from the tweet, account,
 * item type and mute category, then calls updateViews. updateViews first checks mute rules through
 * setMute and hasMuted, then sizes and fills icons, labels, counts, text and timestamps, and calls
 * setColorLabel and showThumbNailImages. It returns false when the row must not be shown. The
 * instance hands itself to views as click, long-click and URL-click listener, so onClick,
 * onLongClick and onUrlClick later read the same _targetTweetData and _originalTweetData that
 * updateViews left behind. Thumbnail sizing can repost itself on a Handler until the container has
 * a measured width.
 */
package net.galnoren.android.tweecha.core;

import android.app.Activity;
import android.content.DialogInterface;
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

import java.util.Iterator;
import java.util.TreeMap;

import net.galnoren.android.graphics.GetProfileImageTask;
import net.galnoren.android.graphics.GetThumbnailTask;
import net.galnoren.android.graphics.MediaType;
import net.galnoren.android.graphics.Thumbnail;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.core.activity.ListMemberActivity;
import net.galnoren.android.tweecha.core.activity.SubActivity;
import net.galnoren.android.tweecha.core.cache.ColorLabelCache;
import net.galnoren.android.tweecha.core.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.data.ColorLabelData;
import net.galnoren.android.tweecha.core.data.MuteData;
import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.core.task.FavoriteTask;
import net.galnoren.android.tweecha.core.task.GetUserImageTask;
import net.galnoren.android.tweecha.core.task.RetweetAndFavoriteTask;
import net.galnoren.android.tweecha.core.task.RetweetTask;
import net.galnoren.android.tweecha.core.util.TweechaColorUtils;
import net.galnoren.android.tweecha.core.util.TweechaCore;
import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.tweecha.core.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.tweecha.theme.TweechaThemePreference;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.android.view.CustomLinkMovementMethod;
import net.galnoren.util.StringUtils;
import net.ralvidor.android.tweechaimageviewer.TweechaImageViewerUtils;

/**
 * Acts as the listener for every view it wires up, so the handlers keep access to the row's
 * holder, account and tweets without storing anything in a view except tags.
 */
public final class TwitterViewInfo implements View.OnClickListener, View.OnLongClickListener,
        CustomLinkMovementMethod.OnUrlClickListener {
    /**
     * Chooses which views the holder uses. Timeline and Conversation use the full row, Detail uses
     * the detail views, and RetweetedBy, ListMember and ListMemberOthers use the user row layout.
     */
    public enum ItemType {
        Timeline,
        Detail,
        Conversation,
        RetweetedBy,
        ListMember,
        ListMemberOthers
    }

    /**
     * Names the screen a row belongs to. hasMuted maps some values to a preference that decides
     * whether mute rules apply there. updateViews also hides the sub-action button for
     * OtherFunction.
     */
    public static enum MuteTargetCategory {
        Timeline,
        Lists,
        Conversation,
        Mentions,
        DirectMessages,
        Search,
        TweetDetil,
        Others,
        OtherFunction
    }

    /**
     * Tests the substrings in a fixed order and returns the first match. A tag containing both
     * sys:timeline and sys:search is therefore Timeline, sys:streaming also maps to Timeline, and
     * a tag matching none gives Others. A null tag throws from contains.
     */
    public static MuteTargetCategory getTimelineCategory(String tag) {
        return tag.contains("sys:timeline") ? MuteTargetCategory.Timeline
                : tag.contains("sys:search") ? MuteTargetCategory.Search
                : tag.contains("@lists:") ? MuteTargetCategory.Lists
                : tag.contains("sys:mentions") ? MuteTargetCategory.Mentions
                : tag.contains("sys:direct_messages") ? MuteTargetCategory.DirectMessages
                : tag.contains("sys:streaming") ? MuteTargetCategory.Timeline
                : MuteTargetCategory.Others;
    }

    /**
     * @param viewType
     * @return true for timeline or conversation items
     */
    public static boolean isTimelineOrConversation(ItemType viewType) {
        return ItemType.Timeline == viewType || ItemType.Conversation == viewType;
    }

    /**
     * Screen the row lives on; used for resources, preferences and starting other screens.
     */
    public final Activity _activity;
    /**
     * Signed-in account; its screen name decides own-tweet handling, background colour and
     * colour-label keys.
     */
    public final AccountData _account;
    public final ListView _listView;
    public final View _rootView;
    public final TweetViewHolder _tweetViewHolder;
    /**
     * Filled once in the constructor from the database helper; hasMuted only iterates its values.
     */
    public final TreeMap<String, MuteData> _muteItems;
    public final MuteTargetCategory _muteTargetCategory;
    /**
     * Read throughout updateViews to pick the view set and branch; fixed for the instance's
     * lifetime.
     */
    public final ItemType _itemType;
    /** mutable */
    public TweetData _originalTweetData;
    /** mutable */
    public TweetData _targetTweetData;
    /** loading image */
    public final int _loadingDrawable;
    /**
     * Derived once from _itemType. Many branches use it to treat the detail screen differently:
     * full HTML text, counts always shown, detail thumbnail views, and links that can be clicked.
     */
    public final boolean _isDetail;

    /**
     * Only stores references and loads mute rules; no view is touched until updateViews is called.
     */
    public TwitterViewInfo(Activity activity, AccountData account, ListView listView, View rootView, TweetViewHolder holder,
            TweetData item, ItemType viewType, MuteTargetCategory muteTargetCategory,
            int loadingDrawable
            ) {
        _activity = activity;
        _account = account;
        _listView = listView;
        _rootView = rootView;
        _tweetViewHolder = holder;
        _originalTweetData = item;
        // Starts as the bound item. updateViews may later point it at a retweet's original status,
        // while the sub-actions keep using _originalTweetData.
        _targetTweetData = _originalTweetData;
        _itemType = viewType;
        _muteTargetCategory = muteTargetCategory;
        // Mute rules are read from storage here, once per instance, rather than for each check.
        _muteItems = TweechaSQLiteOpenHelper.getInstance(activity).getMute();
        _loadingDrawable = loadingDrawable;

        _isDetail = ItemType.Detail == _itemType;
    }

    /**
     * Checks the tweet against the enabled mute items.
     * 
     * @param tweetData
     * @return true if muted
     */
    public boolean hasMuted(TweetData tweetData) {
        // Stays false unless an enabled rule matches, so a null category or a category without
        // mute support returns false.
        boolean result = false;
        LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();

        if (null != _muteTargetCategory) {
            try {
                // Starts false, so Others and the values with no case below (TweetDetil,
                // OtherFunction) never apply mute rules. A listed category applies them only when
                // its own preference is on.
                Boolean mutesTimeline = false;
                // category filter
                switch (_muteTargetCategory) {
                case Others:
                    mutesTimeline = false;
                    break;
                case Timeline:
                    mutesTimeline = TweechaPreference.mutesTimeline(_activity);
                    break;
                case Search:
                    mutesTimeline = TweechaPreference.mutesSearchResults(_activity);
                    break;
                case Lists:
                    mutesTimeline = TweechaPreference.mutesLists(_activity);
                    break;
                case Conversation:
                    mutesTimeline = TweechaPreference.mutesConversation(_activity);
                    break;
                case Mentions:
                    mutesTimeline = TweechaPreference.mutesMentions(_activity);
                    break;
                case DirectMessages:
                    mutesTimeline = TweechaPreference.mutesDMs(_activity);
                    break;
                }

                // The Boolean is unboxed here; every path above assigns a non-null value.
                if (mutesTimeline) {
                    // Mute
                    if (_muteItems != null) {
                        // The screen name is the bound item's author, which for a retweet is the
                        // person who retweeted.
                        String screenName = tweetData.getScreenName();
                        // Full-width number signs are normalised to '#', so a text rule containing
                        // '#' also matches hashtags typed with the full-width sign.
                        String text = tweetData.getDisplayText().replace("\uff03", "#");
                        // Strips anything between angle brackets from the source, so an app rule
                        // compares against the bare client name; for example "<a>Foo</a>" becomes
                        // "Foo".
                        String clientName = tweetData.getSource().replaceAll("<.*?>", "");

                        // Walks all rules and stops at the first enabled one that matches.
                        // Disabled rules and rules with an unrecognised category are skipped.
                        Iterator<MuteData> itr = _muteItems.values().iterator();
                        while (itr.hasNext()) {
                            MuteData muteItem = itr.next();
                            if (muteItem.isEnabled()) {
                                // User rules compare the whole screen name, ignoring case.
                                if (StringUtils.equals(MuteData.MuteCategory.user.name(), muteItem.getCategory())) {
                                    if (screenName.equalsIgnoreCase(muteItem.getText())) {
                                        result = true;
                                        break;
                                    }
                                } else if (StringUtils.equals(MuteData.MuteCategory.app.name(), muteItem.getCategory())) {
                                    // App rules need an exact, case-sensitive match of the
                                    // stripped client name.
                                    if (StringUtils.equals(clientName, muteItem.getText())) {
                                        result = true;
                                        break;
                                    }
                                } else if (StringUtils.equals(MuteData.MuteCategory.text.name(), muteItem.getCategory())) {
                                    // Text rules match anywhere in the display text, ignoring
                                    // case; for example the rule "cat" also mutes "Concatenate".
                                    if (StringUtils.containsIgnoreCase(text, muteItem.getText())) {
                                        result = true;
                                        break;
                                    }
                                } else if (StringUtils.equals(MuteData.MuteCategory.retwees.name(), muteItem.getCategory())) {
                                    // Retweet rules match only retweets, and compare the
                                    // retweeter's screen name case-sensitively, unlike user rules.
                                    if (tweetData.hasRetweetedStatus()) {
                                        if (StringUtils.equals(screenName, muteItem.getText())) {
                                            result = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                // The finally block closes the stopwatch even if a preference or tweet getter
                // throws.
                LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
            }
        }
        return result;
    }

    /**
     * Hides the views of a muted tweet.
     * 
     * @param tweetData
     * @return mute:true
     */
    public boolean setMute(TweetData tweetData) {
        // Returns true only when the tweet is non-null, muting is not disabled globally, the
        // holder has a tweetLayout and hasMuted matches. It hides the unread marker and the tweet
        // layout on a match and shows them both otherwise, so a row hidden earlier becomes visible
        // again.
        boolean result = false;
        if (tweetData == null) {
            result = false;
        } else {
            LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();
            if (TweechaPreference.isMuteDisabled(_activity)) {
                result = false;
            } else {
                // A holder without a tweetLayout is treated as not muted, and its views are left
                // as they are.
                if (_tweetViewHolder.tweetLayout == null) {
                    result = false;
                } else {
                    result = this.hasMuted(tweetData);

                    if (result) {
                        _tweetViewHolder.recentlyView.setVisibility(View.GONE);
                        _tweetViewHolder.tweetLayout.setVisibility(View.GONE);
                    } else {
                        _tweetViewHolder.recentlyView.setVisibility(View.VISIBLE);
                        _tweetViewHolder.tweetLayout.setVisibility(View.VISIBLE);
                    }
                    LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
                }
            }
        }

        return result;
    }

    /**
     * @return true if my icon is shown on the right side in a conversation
     */
    public boolean isMyIconToRight() {
        // True only for Conversation rows with the right-side preference set. Both branches close
        // the stopwatch opened above.
        boolean result = false;

        LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();

        if (ItemType.Conversation == _itemType) {
            if (TweechaPreference.showsMyIconToRightSideOnConversation(_activity)) {
                result = true;
            }
            LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
        } else {
            LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
        }

        return result;
    }

    /**
     * Formats the target tweet's time with the app's unit and date-format string resources. List
     * rows pass true and the detail screen passes false.
     */
    public String getTimeStamp(boolean showsOver24Hours) {
        return _targetTweetData.getTimestamp(_activity, showsOver24Hours, R.string.label_second, R.string.label_minute,
                R.string.label_hour, R.string.format_date);
    }

    /**
     * @return false if the item is muted or could not be shown
     */
    public boolean updateViews() {
        LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();

        // Always true, so the profile icon block further down always runs.
        final boolean isIconVisible = true;

        View iconView = null;
        View labelView = null;
        ImageView iconImageView = null;
        ImageView inReplyFromUserIconImageView = null;
        ImageView inReplyToUserIconImageView = null;

        // Together the three flags split the item types: Timeline/Conversation, Detail (neither
        // flag set), and user rows (RetweetedBy, ListMember, ListMemberOthers).
        boolean isTimelineOrConveration = TwitterViewInfo.isTimelineOrConversation(_itemType);
        boolean isListLayout = (ItemType.ListMember == _itemType) || (ItemType.ListMemberOthers == _itemType);
        boolean isUserLayout = (ItemType.RetweetedBy == _itemType) || isListLayout;

        // Only timeline and conversation rows go through mute checks, banners, icon sizing and the
        // sub-action button.
        if (isTimelineOrConveration) {
            // Mute
            if (setMute(_targetTweetData)) {
                return false;
            }
            LogUtilsAndroid.s_instance.outputStopwatchDetailStep("muted.");

            // A retweet is also hidden when its retweeted original matches a mute rule, so a muted
            // author stays hidden when someone else retweets them. A cache miss returns null and
            // just skips this second check.
            if ((TweetData.TweetDataType.status == _targetTweetData.getType()) && _targetTweetData.hasRetweetedStatus()) {
                try {
                    TweetData rtStatus = TweetDataCache.get(_activity, _targetTweetData.getRetweetedStatusDataKey());
                    if ((rtStatus != null) && setMute(rtStatus)) {
                        return false;
                    }
                } catch (Exception e) {
                    // Any failure while reading the cache reports the error and hides the row by
                    // returning false.
                    TweechaUtils.showError(_activity, e, null);
                    return false;
                }
            }
            LogUtilsAndroid.s_instance.outputStopwatchDetailStep("retweet checked");
            LogUtilsAndroid.s_instance.outputStopwatchDetailStep("shorProfileIcon status got");

            // All four reply avatars start hidden; the icon block below shows only those that have
            // a positive user id.
            _tweetViewHolder.inReplyFromUserIconImageView.setVisibility(View.GONE);
            _tweetViewHolder.inReplyToUserIconImageView.setVisibility(View.GONE);
            _tweetViewHolder.inReplyFromUserIconImageView2.setVisibility(View.GONE);
            _tweetViewHolder.inReplyToUserIconImageView2.setVisibility(View.GONE);

            // The account's own non-retweet tweets in a conversation use the second, right-side
            // set of icon, label and reply-avatar views. Every other row uses the left-side set.
            // The chosen views go into locals that the rest of the method uses.
            if(isMyIconToRight() && _account.getScreenName().equals(_targetTweetData.getScreenName()) && !_targetTweetData.hasRetweetedStatus()){
                _tweetViewHolder.labelView.setVisibility(View.GONE);
                _tweetViewHolder.iconImageView.setVisibility(View.GONE);
                _tweetViewHolder.labelView2.setVisibility(View.VISIBLE);
                _tweetViewHolder.iconImageView2.setVisibility(View.VISIBLE);
                iconView = _tweetViewHolder.iconView2;
                iconImageView = _tweetViewHolder.iconImageView2;
                inReplyFromUserIconImageView = _tweetViewHolder.inReplyFromUserIconImageView2;
                inReplyToUserIconImageView = _tweetViewHolder.inReplyToUserIconImageView2;
                labelView = _tweetViewHolder.labelView2;

            }
            else{
                _tweetViewHolder.labelView.setVisibility(View.VISIBLE);
                _tweetViewHolder.iconImageView.setVisibility(View.VISIBLE);
                _tweetViewHolder.labelView2.setVisibility(View.GONE);
                _tweetViewHolder.iconImageView2.setVisibility(View.GONE);
                iconView = _tweetViewHolder.iconView;
                iconImageView = _tweetViewHolder.iconImageView;
                inReplyFromUserIconImageView = _tweetViewHolder.inReplyFromUserIconImageView;
                inReplyToUserIconImageView = _tweetViewHolder.inReplyToUserIconImageView;
                labelView = _tweetViewHolder.labelView;
            }

            LogUtilsAndroid.s_instance.outputStopwatchDetailStep("views shown by isMyIconToRight.");

            // icon image size
            int iconLayoutSize = AndroidUtils.dipToPixel(_activity, TweechaPreference.getIconSize(_activity) + 3 + 3);
            // The icon view is 6 dp wider and 3 dp taller than the icon-size preference, and each
            // reply avatar is half that size minus 2 dp. For a size of 48 this gives 54 by 51 dp
            // and 22 by 22 dp, converted to pixels.
            int iconSize = AndroidUtils.dipToPixel(_activity, TweechaPreference.getIconSize(_activity) + 3);
            // The casts need the icon and avatar views to sit in parents whose layout params
            // extend MarginLayoutParams, or they throw ClassCastException.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iconImageView.getLayoutParams();
            layoutParams.width = iconLayoutSize;
            layoutParams.height = iconSize;
            int iconSize2 = AndroidUtils.dipToPixel(_activity, TweechaPreference.getIconSize(_activity) / 2 - 2);
            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) inReplyFromUserIconImageView.getLayoutParams();
            layoutParams2.width = iconSize2;
            layoutParams2.height = iconSize2;
            ViewGroup.MarginLayoutParams layoutParams3 = (ViewGroup.MarginLayoutParams) inReplyToUserIconImageView.getLayoutParams();
            layoutParams3.width = iconSize2;
            layoutParams3.height = iconSize2;

            LogUtilsAndroid.s_instance.outputStopwatchDetailStep("icon visibility set");

            // Text size
            _tweetViewHolder.nameTextView.setVisibility(TweechaPreference.showsName(_activity) ? View.VISIBLE
                    : View.GONE);
            _tweetViewHolder.nameTextView.setTextSize(TweechaPreference.getNameSize(_activity));
            // The screen name, the absolute time and the relative timestamp share one text size.
            int screenNameSize = TweechaPreference.getScreenNameSize(_activity);
            _tweetViewHolder.getScreenNameTextView(_activity).setTextSize(screenNameSize);
            _tweetViewHolder.getCreatedAtTextView(_activity).setTextSize(screenNameSize);
            _tweetViewHolder.timestampTextView.setTextSize(screenNameSize);
            int textSize = TweechaPreference.getTextSize(_activity);
            // All four notification banner texts use the same size as the tweet body.
            _tweetViewHolder.retweetNotificationTextView.setTextSize(textSize);
            _tweetViewHolder.favoriteNotificationTextView.setTextSize(textSize);
            _tweetViewHolder.followNotificationTextView.setTextSize(textSize);
            _tweetViewHolder.listNotificationTextView.setTextSize(textSize);

            // Each banner compares against a different notification type, so at most one is shown.
            // An ordinary tweet with no notification type hides all four.
            _tweetViewHolder.retweetNotificationLayout.setVisibility((TweetData.StreamNotificationType.retweet == _targetTweetData
                    ._notificationType) ? View.VISIBLE : View.GONE);
            _tweetViewHolder.favoriteNotificationLayout.setVisibility((TweetData.StreamNotificationType.favorite == _targetTweetData
                    ._notificationType) ? View.VISIBLE : View.GONE);
            _tweetViewHolder.followNotificationLayout.setVisibility((TweetData.StreamNotificationType.follow == _targetTweetData
                    ._notificationType) ? View.VISIBLE : View.GONE);
            _tweetViewHolder.listNotificationLayout.setVisibility((TweetData.StreamNotificationType.list == _targetTweetData
                    ._notificationType) ? View.VISIBLE : View.GONE);

            // Follow and list notifications hide the tweet body. A list notification instead puts
            // the tweet's text into the banner's formatted message.
            if (TweetData.StreamNotificationType.follow == _targetTweetData._notificationType) {
                _tweetViewHolder.messageTextView.setVisibility(View.GONE);
            } else if (TweetData.StreamNotificationType.list == _targetTweetData._notificationType) {
                // added in list
                _tweetViewHolder.messageTextView.setVisibility(View.GONE);
                _tweetViewHolder.listNotificationTextView.setText(_activity.getString(R.string.label_added_you_to_list,
                        _targetTweetData.getText()));
            } else {
                _tweetViewHolder.messageTextView.setVisibility(View.VISIBLE);
                // Text size
                _tweetViewHolder.messageTextView.setTextSize(textSize);
            }

            // The via line, the retweeted-by text and the favourites text share one size
            // preference.
            int viaAndRetweetSize = TweechaPreference.getViaAndRetweetedSize(_activity);
            _tweetViewHolder.additionTextView.setTextSize(viaAndRetweetSize);
            _tweetViewHolder.retweetedByTextView.setTextSize(viaAndRetweetSize);
            _tweetViewHolder.favoritedTextView.setTextSize(viaAndRetweetSize);

            TweechaColorUtils.setUnreadLabelColor(_activity, true, _tweetViewHolder.recentlyView);
            TweechaColorUtils.setUnreadLabelColor(_activity, true, inReplyFromUserIconImageView);
            TweechaColorUtils.setUnreadLabelColor(_activity, true, inReplyToUserIconImageView);
            // A tweet that is not recent gets INVISIBLE, which keeps the marker's space in the
            // layout; the mute path uses GONE instead.
            int recentlyViewVisibility = (_targetTweetData.isRecently()) ? View.VISIBLE : View.INVISIBLE;
            _tweetViewHolder.recentlyView.setVisibility(recentlyViewVisibility);

            // sub action
            boolean isMenuMore = false;
            // With the detail sub-action preference on, both timeline and conversation rows get
            // the button; otherwise only timeline rows do. Inside this branch the first case is
            // therefore always true.
            if (TweechaPreference.isTweetSubActionForDetailEnabled(_activity)) {
                isMenuMore = TwitterViewInfo.isTimelineOrConversation(_itemType);
            } else if (ItemType.Timeline == _itemType) {
                isMenuMore = true;
            }

            // The button appears only for status items, outside OtherFunction screens, and only
            // when sub-actions are enabled. The visible icon can be hidden by a preference while
            // the base image stays tappable. When sub-actions are disabled, both listeners are
            // removed.
            if (isMenuMore && (TweetData.TweetDataType.status == _targetTweetData.getType())) {
                if (MuteTargetCategory.OtherFunction != _muteTargetCategory) {
                    if (TweechaPreference.isTweetSubActionEnabled(_activity)) {
                        _tweetViewHolder.menuMoreButtonImage
                                .setVisibility(TweechaPreference.showsSubActionButton(_activity) ? View.VISIBLE
                                        : View.GONE);
                        _tweetViewHolder.menuMoreButtonBaseImage.setVisibility(View.VISIBLE);
                        _tweetViewHolder.menuMoreButtonBaseImage.setOnClickListener(this);
                        _tweetViewHolder.menuMoreButtonBaseImage.setOnLongClickListener(this);
                    } else {
                        _tweetViewHolder.menuMoreButtonImage.setVisibility(View.GONE);
                        _tweetViewHolder.menuMoreButtonBaseImage.setVisibility(View.GONE);
                        _tweetViewHolder.menuMoreButtonBaseImage.setOnClickListener(null);
                        _tweetViewHolder.menuMoreButtonBaseImage.setOnLongClickListener(null);
                    }
                } else {
                    _tweetViewHolder.menuMoreButtonBaseImage.setVisibility(View.GONE);
                    _tweetViewHolder.menuMoreButtonImage.setVisibility(View.GONE);
                }
            } else {
                _tweetViewHolder.menuMoreButtonBaseImage.setVisibility(View.GONE);
                _tweetViewHolder.menuMoreButtonImage.setVisibility(View.GONE);
            }
        } else if (ItemType.Detail == _itemType) {
            // The detail layout gives no separate icon container, so iconView stays null and no
            // icon click or context menu is set up later.
            iconImageView = _tweetViewHolder.detailIconImageView;
            labelView = _tweetViewHolder.detailLabelView;

            _tweetViewHolder.detailTwitterImageView.setOnClickListener(this);
            _tweetViewHolder.detailRetweetedByLayout.setOnClickListener(this);
            _tweetViewHolder.detailFavoritedLayout.setOnClickListener(this);
        } else if (isUserLayout) {
            // User rows use their own icon and label views. iconView stays null here as well.
            iconImageView = _tweetViewHolder.userIconImageView;
            labelView = _tweetViewHolder.userLabelView;

            if (ItemType.RetweetedBy == _itemType) {
                _tweetViewHolder.userRemoveImageButton.setVisibility(View.GONE);
            } else if (isListLayout) {
                _tweetViewHolder.userTimestampTextView.setVisibility(View.GONE);
                _tweetViewHolder.userCreatedAtTextView.setVisibility(View.GONE);

                // Only ListMember rows can remove a member. The row's tweet is stored on the
                // button as its tag so that onClick knows whom to remove.
                if (ItemType.ListMember == _itemType) {
                    _tweetViewHolder.userRemoveImageButton.setOnClickListener(this);
                    _tweetViewHolder.userRemoveImageButton.setTag(_targetTweetData);
                } else {
                    _tweetViewHolder.userRemoveImageButton.setVisibility(View.GONE);
                }
            }
        }
        LogUtilsAndroid.s_instance.outputStopwatchDetailStep("views properties set");

        // Background priority, first match wins: a positive _inReplyFromStatusId uses the
        // quoted-tweets colour, then retweets, then the account's own tweets, then text containing
        // the account's screen name. That last test is a substring test, so "bob" also matches
        // "@bobby". Otherwise the id stays 0, and setBackgroundResource(0) removes the background.
        int backgroundColorResourceId = 0;
        if (0 < _targetTweetData._inReplyFromStatusId) {
            String key = TweechaPreference.getBackgroundColorOfQuotedTweets(_activity);
            backgroundColorResourceId = ColorLabelData.getBackgroundColorResourceId(key);
        } else if (_targetTweetData.hasRetweetedStatus()) {
            String key = TweechaPreference.getBackgroundColorOfRetweets(_activity);
            backgroundColorResourceId = ColorLabelData.getBackgroundColorResourceId(key);
        } else if (_account.getScreenName().equals(_targetTweetData.getScreenName())) {
            String key = TweechaPreference.getBackgroundColorOfMe(_activity);
            backgroundColorResourceId = ColorLabelData.getBackgroundColorResourceId(key);
        } else if (_targetTweetData.getText().contains(_account.getScreenName())) {
            String key = TweechaPreference.getBackgroundColorToMe(_activity);
            backgroundColorResourceId = ColorLabelData.getBackgroundColorResourceId(key);
        }

        _rootView.setBackgroundResource(backgroundColorResourceId);
        LogUtilsAndroid.s_instance.outputStopwatchDetailStep("background color set");

        // RetweetedBy and retweet
        if (!isUserLayout) {
            boolean hasRetweetedStatus = _targetTweetData.hasRetweetedStatus();
            // For a retweet, the counts row shows the retweeter's avatar, name and retweet count.
            // Then _targetTweetData is swapped for the retweeted original, so name, icon, label,
            // text, thumbnails and favourites below describe the original tweet.
            if ((TweetData.TweetDataType.status == _targetTweetData.getType()) && hasRetweetedStatus) {
                _tweetViewHolder.retweetsAndFavoritesLayout.setVisibility(View.VISIBLE);
                _tweetViewHolder.getRetweetedByLayout(_itemType).setVisibility(View.VISIBLE);
                _tweetViewHolder.getRetweetedByImageView(_itemType).setVisibility(View.VISIBLE);

                // retweet
                _tweetViewHolder.getRetweetedByImageView(_itemType).setImageDrawable(
                        _activity.getResources().getDrawable(_loadingDrawable));
                LogUtilsAndroid.s_instance.outputStopwatchDetailStep("getRetweetedProfileImage");
                GetProfileImageTask.get(_activity, _targetTweetData._profileUrlBigger,
                        _tweetViewHolder.getRetweetedByImageView(_itemType), false, null);
                _tweetViewHolder.getRetweetedByTextView(_itemType).setText(
                        _activity.getString(R.string.twitter_retweeted_by_user_and_count,
                                _targetTweetData.getScreenNameWithMark(),
                                TweechaUtils.formatDecimal(_activity, _targetTweetData.getRetweetCount())));

                // Uses the default label colour unless the retweeted-by preference is on and a
                // label exists for this account and the retweeter's user id.
                int colorResourceId = ColorLabelData.getDefaultColorResourceId(_activity);
                //retweetByのカラーラベルを設定する
                if (TweechaPreference.isColorLabelToRetweetedByEnabled(_activity)) {
                    ColorLabelData retweetedByColorLabelData = ColorLabelCache.get(_activity,
                            ColorLabelData.createKey(_account.getScreenName(), _targetTweetData.getUserId()));
                    if (retweetedByColorLabelData != null) {
                        colorResourceId = retweetedByColorLabelData.getColorResourceId(_activity);
                    }
                }
                _tweetViewHolder.getRetweetedByTextView(_itemType).setTextColor(
                        _activity.getResources().getColor(colorResourceId));

                LogUtilsAndroid.s_instance.outputStopwatchDetailStep("retweeted status set");

                // original tweet
                try {
                    // From here on _targetTweetData is the original tweet. A missing cache entry
                    // shows a warning and hides the row.
                    _targetTweetData = TweetDataCache.get(_activity, _targetTweetData.getRetweetedStatusDataKey());

                    if (_targetTweetData == null) {
                        DialogUtils.showWarningToast(_activity, _activity.getString(R.string.error_text));
                        return false;
                    }
                } catch (Exception e) {
                    TweechaUtils.showError(_activity, e, null);
                    return false;
                }
            } else {
                // RetweetAndFavorite
                if (!_isDetail && !TweechaPreference.showsRetweetsAndFavoritesCount(_activity)) {
                    _tweetViewHolder.retweetsAndFavoritesLayout.setVisibility(View.GONE);

                } else {
                    _tweetViewHolder.retweetsAndFavoritesLayout.setVisibility(View.VISIBLE);
                }
                // Plain tweets with retweets show the locale-formatted count followed by a label,
                // with no avatar, in the theme's secondary text colour.
                if (0 < _targetTweetData.getRetweetCount()) {
                    String retweetedBy = TweechaUtils.formatDecimal(_activity, _targetTweetData.getRetweetCount()) + " "
                            + _activity.getString(R.string.twitter_retweets);

                    _tweetViewHolder.getRetweetedByLayout(_itemType).setVisibility(View.VISIBLE);
                    _tweetViewHolder.getRetweetedByImageView(_itemType).setVisibility(View.GONE);
                    _tweetViewHolder.getRetweetedByTextView(_itemType).setText(retweetedBy);

                    int color = _activity.getResources().getColor(
                            (AndroidUtils.isLightTheme(_activity)) ? android.R.color.secondary_text_light
                                    : android.R.color.secondary_text_dark);
                    _tweetViewHolder.getRetweetedByTextView(_itemType).setTextColor(color);
                } else {
                    _tweetViewHolder.getRetweetedByLayout(_itemType).setVisibility(View.GONE);
                }
            }

            // Read after the possible swap, so a retweet shows the original tweet's favourite
            // count.
            long favoriteCount = _targetTweetData.getFavoriteCount();
            if (0 < favoriteCount) {
                _tweetViewHolder.getFavoritedLayout(_itemType).setVisibility(View.VISIBLE);
                String favoriteCountText;
                // Outside the detail screen a retweet shows only the bare number; everywhere else
                // the count is wrapped in the formatted favourites string.
                if (_isDetail || !hasRetweetedStatus) {
                    favoriteCountText = _activity.getString(R.string.twitter_favorite_count,
                            TweechaUtils.formatDecimal(_activity, favoriteCount));
                } else {
                    favoriteCountText = TweechaUtils.formatDecimal(_activity, favoriteCount);
                }

                _tweetViewHolder.getFavoritedTextView(_itemType).setText(favoriteCountText);
            } else {
                _tweetViewHolder.getFavoritedLayout(_itemType).setVisibility(View.GONE);
            }
        }
        LogUtilsAndroid.s_instance.outputStopwatchDetailStep("views end.");

        // icon
        if (null != iconView) {
            iconView.setOnClickListener(this);
            iconView.setTag(_targetTweetData);
            _activity.registerForContextMenu(iconView);
        }
        LogUtilsAndroid.s_instance.outputStopwatchDetailStep("icon ivent set");

        // icon
        if (isIconVisible) {
            // The loading drawable is set first, so the icon's previous image is not shown while
            // GetProfileImageTask loads the new one.
            iconImageView.setImageDrawable(_activity.getResources().getDrawable(_loadingDrawable));
            String imageUrl = StringUtils.toString(_targetTweetData._profileUrlBigger);
            LogUtilsAndroid.s_instance.outputStopwatchDetailStep("getProfileImage");
            GetProfileImageTask.get(_activity, imageUrl, iconImageView, false, null);

            if (isTimelineOrConveration) {
                // A zero id means there is no such user, so that avatar stays hidden. Reply-to
                // avatars also need their own preference.
                if (0 < _targetTweetData._inReplyFromUserId) {
                    inReplyFromUserIconImageView.setImageBitmap(null);
                    inReplyFromUserIconImageView.setVisibility(View.VISIBLE);
                    GetUserImageTask.get(_activity, inReplyFromUserIconImageView, _targetTweetData._inReplyFromUserId);
                }
                if (TweechaPreference.displaysReplyAvatar(_activity)) {
                    if (0 < _targetTweetData._inReplyToUserId) {
                        inReplyToUserIconImageView.setImageBitmap(null);
                        inReplyToUserIconImageView.setVisibility(View.VISIBLE);
                        GetUserImageTask.get(_activity, inReplyToUserIconImageView, _targetTweetData._inReplyToUserId);
                    }
                }
            }
        }
        LogUtilsAndroid.s_instance.outputStopwatchDetailStep("profile image got");

        // colorlabel by user
        setColorLabel(labelView, isTimelineOrConveration, isUserLayout);

        if (isTimelineOrConveration) {
            _tweetViewHolder.setNameLayoutView(_activity);
        }

        _tweetViewHolder.getNameTextView(_itemType).setText(_targetTweetData.getName());
        _tweetViewHolder.getVerifiedImageView(_itemType).setVisibility(_targetTweetData.isVerified() ? View.VISIBLE
                : View.GONE);

        _tweetViewHolder.getScreenNameTextView(_itemType, _activity).setText(_targetTweetData.getScreenNameWithMark());
        _tweetViewHolder.getLockImageView(_itemType, _activity).setVisibility(
                _targetTweetData.isProtected() ? View.VISIBLE : View.GONE);

        // The star shows if either the item as bound or the swapped original is favourited.
        _tweetViewHolder.getFavoriteImageView(_itemType, _activity).setVisibility(
                _originalTweetData.isFavorited() || _targetTweetData.isFavorited() ? View.VISIBLE : View.GONE);

        // The relative timestamp carries the status URL as its tag for onClick. The absolute time
        // uses HH:mm when names are on one line, and the app's date format otherwise.
        if (isTimelineOrConveration || (ItemType.RetweetedBy == _itemType)) {
            String timeStamp = getTimeStamp(true);
            // timestamp
            TextView timeStampTextView = _tweetViewHolder.getTimestampTextView(_itemType);
            TextView createdAtTextView = _tweetViewHolder.getCreatedAtTextView(_itemType, _activity);

            timeStampTextView.setText(timeStamp);
            timeStampTextView.setTag(_targetTweetData.getStausUrl());
            timeStampTextView.setOnClickListener(this);
            if (TweechaPreference.hidesAbsoluteTime(_activity)) {
                createdAtTextView.setVisibility(View.GONE);
            } else {
                String createdAt = _targetTweetData.getFormatedCreatedAt(TweechaPreference.showsOneLineName(_activity) ? "HH:mm"
                        : TweechaCore.getDateFormat(_activity));
                createdAtTextView.setText(createdAt);
                createdAtTextView.setVisibility(View.VISIBLE);
            }
        } else if (_isDetail) {
            // detail
            String timeStamp = getTimeStamp(false);
            // On the detail screen the created-at text is turned into a status link, and
            // LinkMovementMethod makes it clickable.
            String createdAt = _targetTweetData.getFormatedCreatedAt(TweechaCore.getDateFormat(_activity));

            _tweetViewHolder.detailTimestampTextView.setText(timeStamp);

            _tweetViewHolder.detailCreatedAtTextView.setText(_targetTweetData.getStatusLinkedText(createdAt));
            _tweetViewHolder.detailCreatedAtTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        LogUtilsAndroid.s_instance.outputStopwatchDetailStep("timestamp set");

        if (!isUserLayout) {
            // List notifications keep the banner text set earlier, and their body stays hidden.
            if (!(TweetData.StreamNotificationType.list == _targetTweetData._notificationType)) {
                // Simple mode puts plain display text on list rows; the detail screen always uses
                // the spanned, linked version.
                if (!_isDetail && TweechaPreference.isSimpleTweet(_activity)) {
                    _tweetViewHolder.getMessageTextView(_itemType).setText(_targetTweetData.getDisplayText());
                } else {
                    // html
                    _tweetViewHolder.getMessageTextView(_itemType).setText(_targetTweetData.getSpannedText());
                }
            }
            LogUtilsAndroid.s_instance.outputStopwatchDetailStep("html text set");

            // Clears the container's tag before showThumbNailImages starts a fresh load keyed by
            // this tweet.
            _tweetViewHolder.getThumbnailLayout(_itemType).setTag(null);
            LogUtilsAndroid.s_instance.outputStopwatchDetailStep("thumbnail view set gone");
            showThumbNailImages(_targetTweetData.getKey());
            LogUtilsAndroid.s_instance.outputStopwatchDetailStep("thumbnails got");

            String addition = TweechaUtils.getAdditionText(_activity, _targetTweetData, " ");

            // Api Client
            _tweetViewHolder.getTweechaImageView(_itemType).setVisibility(View.GONE);
            // The client icon is shown when its preference is on, or always on the detail screen.
            // It also needs the tweet's source to map to a known client type.
            if (PreferenceUtils.getBoolean(_activity, "show_client_icon", true) || _isDetail) {
                TweechaPrimeUtils.TweechaClientType tweechaClientType = TweechaPrimeUtils.TweechaClientType.get(_targetTweetData
                        .getSource());
                if (tweechaClientType != null) {
                    _tweetViewHolder.getTweechaImageView(_itemType).setImageResource(tweechaClientType._iconResId);
                    _tweetViewHolder.getTweechaImageView(_itemType).setVisibility(View.VISIBLE);
                }
            }

            // via
            if (!StringUtils.isNullOrEmpty(addition) && TweechaPreference.showsClientName(_activity)) {
                _tweetViewHolder.getAdditionLayout(_itemType).setVisibility(View.VISIBLE);
            } else {
                _tweetViewHolder.getAdditionLayout(_itemType).setVisibility(View.GONE);
            }

            // Detail text gets CustomLinkMovementMethod with this object as listener, so link taps
            // reach onUrlClick. The via text keeps its HTML links. List rows get the via text with
            // its tags removed.
            if (_isDetail) {
                // set click event
                _tweetViewHolder.getMessageTextView(_itemType).setMovementMethod(
                        new CustomLinkMovementMethod(_activity, this));
                // html
                _tweetViewHolder.getAdditionTextView(_itemType).setMovementMethod(LinkMovementMethod.getInstance());
                _tweetViewHolder.getAdditionTextView(_itemType).setText(Html.fromHtml(addition));
            } else {
                _tweetViewHolder.getAdditionTextView(_itemType).setText(StringUtils.removeHtmlTag(addition));
            }

            LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
        }

        return true;
    }

    /**
     * Calls setImagesSize again with the count saved in _asyncImageCount. setImagesSize posts it
     * while the container has no width, so it keeps reposting every 10 ms until a width is
     * measured. Its return value is dropped.
     */
    private final Runnable _asyncSetImagesSize = new Runnable() {
        public void run() {
            setImagesSize(_asyncImageCount);
        }
    };

    /**
     * Written just before _asyncSetImagesSize is posted, so the deferred call sizes for the same
     * image count.
     */
    private int _asyncImageCount = 0;

        /**
         * Dispatches on view id. It covers the views that updateViews and showThumbNailImages give
         * this listener; any other id shows a not-implemented toast.
         */
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            // Opens the profile screen for the screen name of the tweet in the icon's tag. The
            // account's own tweets do nothing.
            if (R.id.iconLayout == id || R.id.iconLayout2 == id) {
                final TweetData tweetData = (TweetData) view.getTag();
                if (tweetData != null) {
                    String screenName = tweetData.getScreenName();
                    if (!_account.getScreenName().equals(screenName)) {
                        Intent intent = new Intent(_activity, SubActivity.class);
                        intent.putExtra("screen_name", screenName);
                        _activity.startActivity(intent);
                    }
                }
            } else if (R.id.detailTwitterImageView == id) {
                // Opens the service's home page in an external viewer.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"));
                _activity.startActivity(intent);
            } else if (R.id.timestampTextView == id) {
                // Notification items have no status page. For other items the URL comes from the
                // tag set in updateViews, and an empty tag is ignored.
                if (TweetData.TweetDataType.notification != _targetTweetData.getType()) {
                    // open a tweet
                    String statusUrl = StringUtils.toString(view.getTag());
                    if (!StringUtils.isNullOrEmpty(statusUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(statusUrl));
                        _activity.startActivity(intent);
                    }
                }
            } else if (R.id.userRemoveImageButton == id) {
                // Asks for confirmation first. The positive button calls back into the host
                // activity, which must be a ListMemberActivity or the cast throws.
                final TweetData tweetData = (TweetData) view.getTag();
                if (tweetData != null) {
                    DialogUtils.showConfirm(_activity, _activity.getString(R.string.confirm_remove_member_from_list),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ((ListMemberActivity) _activity).removeMemberFromList(tweetData.getKey());
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                    }
                                }
                            });
                }
            } else if (R.id.detailRetweetedByLayout == id) {
                // _targetTweetData here is the tweet left by updateViews, so for a retweet it is
                // already the original.
                TweechaUtils.openRetweetedBy(_activity, 1, _targetTweetData);
            } else if (R.id.detailFavoritedLayout == id) {
                TweechaUtils.seeWhoFavorited(_activity, _targetTweetData);
            } else if (R.id.thumbnailImageView1 == id || R.id.thumbnailImageView2 == id || R.id.thumbnailImageView3 == id
                    || R.id.thumbnailImageView4 == id || R.id.thumbnailImageView5 == id || R.id.thumbnailImageView6 == id
                    || R.id.thumbnailImageView7 == id || R.id.thumbnailImageView8 == id ||
                    R.id.detailThumbnailImageView1 == id || R.id.detailThumbnailImageView2 == id
                    || R.id.detailThumbnailImageView3 == id || R.id.detailThumbnailImageView4 == id
                    || R.id.detailThumbnailImageView5 == id || R.id.detailThumbnailImageView6 == id
                    || R.id.detailThumbnailImageView7 == id || R.id.detailThumbnailImageView8 == id
            ) {
                // The ThumbnailUrl must be stored under the tag_thumbnail_url key, or reading
                // _mediaType throws. Videos, animated GIFs, Vine and GIF-animation URLs open the
                // tweet itself, YouTube URLs open as a link, and all other images open in the
                // image viewer.
                Thumbnail.ThumbnailUrl thumbnailUrl = (Thumbnail.ThumbnailUrl) view
                        .getTag(R.string.tag_thumbnail_url);
                if (MediaType.video == thumbnailUrl._mediaType) {
                    TweechaUtils.openTweet(_activity,
                            _targetTweetData.getScreenName(), _targetTweetData
                                    .getOriginalId());
                } else if (MediaType.animated_gif == thumbnailUrl._mediaType) {
                    TweechaUtils.openTweet(_activity,
                            _targetTweetData.getScreenName(), _targetTweetData
                                    .getOriginalId());
                } else if (thumbnailUrl._originalUrl.matches(Thumbnail.ImageService.YouTube._pattern)) {
                    AndroidUtils.openUrl(_activity, thumbnailUrl._originalUrl);
                } else if (thumbnailUrl._originalUrl.matches(Thumbnail.ImageService.Vine._pattern)) {
                    TweechaUtils.openTweet(_activity,
                            _targetTweetData.getScreenName(), _targetTweetData
                                    .getOriginalId());
                } else if (thumbnailUrl._originalUrl.matches(Thumbnail.ImageService.GifAnimation._pattern)) {
                    TweechaUtils.openTweet(_activity,
                            _targetTweetData.getScreenName(), _targetTweetData
                                    .getOriginalId());
                } else {
                    TweechaImageViewerUtils.startImageViewer(_activity,
                            TweechaPreference.getImageViewerButtonsLayout(_activity),
                            ((Thumbnail.ThumbnailUrl) view.getTag(R.string.tag_thumbnail_url))._originalUrl);
                }
            } else if (R.id.menuMoreButtonBaseImage == id) {
                // A tap runs the sub-action chosen in preferences; a long press goes through
                // onLongClick, which forces open_menu.
                executeSubAction(view);
            } else {
                DialogUtils.showNotImplementedToast(_activity);
            }
        }


    /**
     * Colours the label strip, name, body text and links from the colour label stored for this
     * account and the target tweet's author. When labels are disabled it returns at once, except
     * on the detail screen.
     */
    public void setColorLabel(final View labelView, boolean isTimelineOrConversation, boolean isUserLayout) {
        LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();

            if (!_isDetail && TweechaPreference.isColorLabelDisabled(_activity)) {
                return;
            }

            try {
                // color label
                int colorResourceId = ColorLabelData.getDefaultColorResourceId(_activity);
                int textColorResourceId = colorResourceId;
                int linkedTextColor = TweechaColorUtils.getLinkColor(_activity,
                        AndroidUtils.isLightTheme(_activity));
                int textColor = AndroidUtils.isLightTheme(_activity) ? TweechaThemePreference
                        .getLightTextColor(_activity) : TweechaThemePreference
                        .getDarkTextColor(_activity);
                LogUtilsAndroid.s_instance.outputStopwatchDetailStep("color settings initialized");
                ColorLabelData colorLabelData = ColorLabelCache.get(_activity,
                        ColorLabelData.createKey(_account.getScreenName(), _targetTweetData.getUserId()));
                LogUtilsAndroid.s_instance.outputStopwatchDetailStep("colorLabelData got");

                // With a stored label, the name follows it when color_label_name is on (default
                // true) for timeline, conversation and user rows. Links follow it by default, and
                // body text only when color_label_text is on; neither applies to user rows.
                // Without a label, the strip becomes transparent when default labels are turned
                // off.
                if (colorLabelData != null) {
                    colorResourceId = colorLabelData.getColorResourceId(_activity);
                    if ((isTimelineOrConversation || isUserLayout)
                            && PreferenceUtils.getBoolean(_activity, "color_label_name", true)) {
                        textColorResourceId = colorResourceId;
                    }
                    if (!isUserLayout) {
                        if (PreferenceUtils.getBoolean(_activity, "color_label_linked", true)) {
                            linkedTextColor = _activity.getResources().getColor(colorResourceId);
                        }
                        if (PreferenceUtils.getBoolean(_activity, "color_label_text", false)) {
                            textColor = _activity.getResources().getColor(colorResourceId);
                        }
                    }
                } else if (!PreferenceUtils.getBoolean(_activity, "color_label_show_default", true)) {
                    colorResourceId = R.color.transparent;
                }

                LogUtilsAndroid.s_instance.outputStopwatchDetailStep("color resourceid got");

                // size_label_width is a string preference holding a number of dp, default "2". A
                // non-numeric value throws, and the catch below shows an error toast.
                int labelLayoutWidth = AndroidUtils.dipToPixel(_activity,
                        (int) Long.valueOf(PreferenceUtils.getString(_activity, "size_label_width", "2")).longValue());
                // A fresh LinearLayout.LayoutParams replaces the label's params, so the label view
                // is expected to sit inside a LinearLayout.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(labelLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                // In timeline rows the strip is inset 6 dp at top and bottom; in other layouts it
                // is inset 4 dp left and right.
                if (isTimelineOrConversation) {
                    layoutParams.topMargin = AndroidUtils.dipToPixel(_activity, 6);
                    layoutParams.bottomMargin = AndroidUtils.dipToPixel(_activity, 6);
                } else {
                    layoutParams.leftMargin = AndroidUtils.dipToPixel(_activity, 4);
                    layoutParams.rightMargin = AndroidUtils.dipToPixel(_activity, 4);
                }
                labelView.setLayoutParams(layoutParams);
                labelView.setBackgroundColor(_activity.getResources().getColor(colorResourceId));
                _tweetViewHolder.getNameTextView(_itemType).setTextColor(
                        _activity.getResources().getColor(textColorResourceId));
                if (!isUserLayout) {
                    _tweetViewHolder.getMessageTextView(_itemType).setLinkTextColor(linkedTextColor);
                    _tweetViewHolder.getMessageTextView(_itemType).setTextColor(textColor);
                    // The detail screen also colours the via links, and with the pro colour
                    // setting the retweeted-by and favourites texts too.
                    if (_isDetail) {
                        _tweetViewHolder.getAdditionTextView(_itemType).setLinkTextColor(linkedTextColor);
                        if (TweechaPreference.isColorSettingsForProEnabled(_activity)) {
                            _tweetViewHolder.getRetweetedByTextView(_itemType).setTextColor(linkedTextColor);
                            _tweetViewHolder.getFavoritedTextView(_itemType).setTextColor(linkedTextColor);
                        }
                    }
                }
            } catch (Exception e) {
                DialogUtils.showErrorToast(_activity, e, null);
                e.printStackTrace();
            }

        LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
    }

    /**
     * Returns the total thumbnail height in pixels, or 0 when the container has no width yet, in
     * which case it retries later. Example: a 600 px container, 2 per row and 3 images, not full
     * size. rateX is 0.5, so the width is 300. rateY is 0.5, so the height is 150. That gives 2
     * rows, and the result is 300.
     */
    public int setImagesSize(final int imageCount) {
        TweechaPreference.ThumbnailSize thumbnailSize = TweechaPreference.getThumbnailSize(_activity);
        int multiCount = TweechaPreference.getThumbnailSize(_activity)._multiCount;
        double rateX = 1.0;
        // Two or more images split the row evenly by the size's per-row count; a single image uses
        // the size's own fraction.
        if (2 <= imageCount) {
            rateX = (1.0 / multiCount);
        } else {
            rateX = (double) (thumbnailSize._numerator / thumbnailSize._denominator);
        }
        double rateY = 1.0;
        // The height is halved for grids of three or more images at half width (except full size),
        // or whenever wide thumbnails are on.
        if ((TweechaPreference.ThumbnailSize.size_full != thumbnailSize) && (0.5 == rateX) && (3 <= imageCount)) {
            rateY = 0.5;
        } else if (TweechaPreference.isWideThumbnails(_activity)) {
            rateY = 0.5;
        }

        final int parentWidth = _tweetViewHolder.thumbnailRelativeLayout.getWidth();

        int heightCount = 0;
        int height = 0;
        // An unmeasured container, reporting width 0, defers the work to _asyncSetImagesSize on a
        // new Handler.
        if (parentWidth <= 0) {
            // retry after the layout has been measured
            _asyncImageCount = imageCount;
            new Handler().postDelayed(_asyncSetImagesSize, 10);
        } else {
            final int width = (int) (parentWidth * rateX);
            height = (int) (width * rateY);
            // All frames share one size, so the params are rewritten only when the first frame's
            // current size differs from the new one.
            if ((width != _tweetViewHolder.thumbnailFrameLayouts[0].getWidth())
                    || (height != _tweetViewHolder.thumbnailFrameLayouts[0].getHeight())) {

                for (RelativeLayout relativeLayout : _tweetViewHolder.thumbnailFrameLayouts) {
                    relativeLayout.getLayoutParams().width = width;
                    relativeLayout.getLayoutParams().height = height;
                }

                for (ImageView imageView : _tweetViewHolder.thumbnailPlayImageViews) {
                    // Video, Animated Gif play button.
                    imageView.getLayoutParams().width = width / 3;
                    imageView.getLayoutParams().height = height / 3;
                }
            }

            // Rounds up; for example 5 images at 2 per row gives 2 plus 1, so 3 rows.
            heightCount = imageCount / multiCount;
            heightCount = heightCount + ((0 != (imageCount % multiCount)) ? 1 : 0);
        }

        return heightCount * height;
    }

    /**
     * Chains the thumbnail frames into rows inside a RelativeLayout, then sizes them through
     * setImagesSize. Returns the new thumbnail height minus the container's height before the
     * call; this is negative if sizing was deferred and returned 0.
     */
    public int setThumbnailLayouts() {
        // Rule
        long imageCount = _targetTweetData.getThumbnailCount();
        int count = (int) imageCount;

        int preParentHeight = _tweetViewHolder.thumbnailRelativeLayout.getHeight();

        int multi;
        // Two or more images use the per-row count; a single image uses the size's line count.
        if (2 <= count) {
            multi = TweechaPreference.getThumbnailSize(_activity)._multiCount;
        } else {
            multi = TweechaPreference.getThumbnailSize(_activity)._lineCount;
        }

        for (int i = 0; i < _tweetViewHolder.thumbnailFrameLayouts.length; i++) {
            if (0 != i) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) _tweetViewHolder.thumbnailFrameLayouts[i]
                        .getLayoutParams();
                // With 2 per row, frame 2 goes below frame 0 and is left-aligned with it, and
                // frame 3 goes right of frame 2 and is top-aligned with it. Adding a rule with 0
                // clears the opposite rules left from an earlier binding of the same views.
                if (0 == (i % multi)) {
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT,
                            _tweetViewHolder.thumbnailFrameLayouts[i - multi].getId());
                    layoutParams.addRule(RelativeLayout.BELOW,
                            _tweetViewHolder.thumbnailFrameLayouts[i - multi].getId());
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, 0);
                } else {
                    layoutParams.addRule(RelativeLayout.RIGHT_OF,
                            _tweetViewHolder.thumbnailFrameLayouts[i - 1].getId());
                    layoutParams
                            .addRule(RelativeLayout.ALIGN_TOP, _tweetViewHolder.thumbnailFrameLayouts[i - 1].getId());
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.BELOW, 0);
                }
            }
        }

        int thumbnailsHeight = setImagesSize(count);

        // Shows only as many frames as there are thumbnails, capped at the number of frames.
        // showThumbNailImages hid all of them beforehand.
        for (int loopCounter = 0; loopCounter < count; loopCounter++) {
            if (_tweetViewHolder.thumbnailFrameLayouts.length <= loopCounter) {
                break;
            }
            _tweetViewHolder.thumbnailFrameLayouts[loopCounter].setVisibility(View.VISIBLE);
        }

        return thumbnailsHeight - preParentHeight;
    }

    /**
     * Resets every thumbnail view, then starts GetThumbnailTask to load the target tweet's images
     * keyed by tagKey. On list rows, either hide preference returns before layout and loading. On
     * the detail screen the images are always loaded.
     */
    public void showThumbNailImages(String tagKey) {
        LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();

        if (_isDetail) {
            for (int loopCounter = 0; loopCounter < _tweetViewHolder.detailThumbnailFrameLayouts.length; loopCounter++) {
                _tweetViewHolder.detailThumbnailFrameLayouts[loopCounter].setVisibility(View.GONE);
                _tweetViewHolder.detailThumbnailImageViews[loopCounter].setTag(null);
                _tweetViewHolder.detailThumbnailImageViews[loopCounter].setVisibility(View.GONE);
                // Detail thumbnails always get this click listener; list thumbnails get it only
                // when the image-viewer preference is on.
                _tweetViewHolder.detailThumbnailImageViews[loopCounter].setOnClickListener(this);
                _tweetViewHolder.detailThumbnailPlayImageViews[loopCounter].setVisibility(View.GONE);
            }
        } else {
            for (RelativeLayout relativeLayout : _tweetViewHolder.thumbnailFrameLayouts) {
                relativeLayout.setVisibility(View.GONE);
            }
            for (ImageView imageView : _tweetViewHolder.thumbnailImageViews) {
                imageView.setTag(null);
                imageView.setImageBitmap(null);
                if (TweechaPreference.isOpenImageViewerOnThumbnailEnabled(_activity)) {
                    imageView.setOnClickListener(this);
                }
            }

            // hide
            if (TweechaPreference.hidesThumbnailImages(_activity)) {
                return;
            }

            // hide
            if (!PreferenceUtils.getBoolean(_activity, "show_thumbnail_image", true)) {
                return;
            }

            // Frame rules and sizes must be set before the task fills the image views.
            setThumbnailLayouts();
        }

        try {
            // This object is passed to the task. Failures to create or start it are only printed,
            // and the thumbnails stay hidden.
            new GetThumbnailTask(_activity, _listView, _targetTweetData, _isDetail,
                    _tweetViewHolder.getThumbnailLayout(_itemType), tagKey, this, _tweetViewHolder
                            .getThumbnaiiImageViews(_itemType), _tweetViewHolder
                            .getThumbnaiiPlayImageViews(_itemType), null, TweechaPreference
                            .getLoadingAnimationType(_activity)).execute2();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
    }

    /**
     * Executes the tweet sub action.
     * 
     * @param v
     * @param subAction
     */
    public void executeSubAction(View v, TweechaPreference.TweetSubAction subAction) {
        // Does nothing when sub-actions are disabled. Each action works on _originalTweetData, the
        // item as bound, not the swapped original.
        if (TweechaPreference.isTweetSubActionEnabled(_activity)) {
            switch (subAction) {
            case favorite:
                // The listener casts need the host activity to implement the matching task
                // listener, or they throw ClassCastException.
                TweechaUtils.favorite(_activity, _originalTweetData,
                        (FavoriteTask.FavoriteTaskListener) _activity);
                break;
            case retweet:
                TweechaUtils.retweet(_activity, _originalTweetData,
                        (RetweetTask.RetweetTaskListener) _activity);
                break;
            case retweet_and_favorite:
                TweechaUtils.retweetAndFavorite(_activity, _originalTweetData,
                        (RetweetAndFavoriteTask.RetweetAndFavoriteTaskListener) _activity);
                break;
            case reply:
                TweechaUtils.reply(_activity, 5, _originalTweetData, _account,
                        TweechaPreference.getPostTweetOn(_activity));
                break;
            case quote_tweet:
                TweechaUtils.quoteTweetWithContextMenu(_activity, 5, _originalTweetData,
                        TweechaPreference.getPostTweetOn(_activity));
                break;
            case who_retweeted:
                TweechaUtils.openRetweetedBy(_activity, 7, _originalTweetData);
                break;
            case see_who_favorited:
                TweechaUtils.seeWhoFavorited(_activity, _originalTweetData);
                break;
            case share:
                TweechaUtils.share(R.id.menu_share, _activity, _originalTweetData);
                break;
            // Covers open_menu as well: it puts the bound item in the view's tag and opens the
            // context menu without a long press.
            default:
                v.setTag(_originalTweetData);
                AndroidUtils.openContextMenuWithoutLongClick(_activity, v);
                break;
            }
        }
    }

    /**
     * Reads the chosen action from preferences on every tap, so a settings change applies at once.
     */
    public void executeSubAction(View v) {
        TweechaPreference.TweetSubAction subAction = TweechaPreference.getSubAction(_activity);
        executeSubAction(v, subAction);
    }

    /**
     * Always returns true, so every long press delivered here is consumed, even for views other
     * than the sub-action button.
     */
    @Override
    public boolean onLongClick(View view) {
        boolean result = true;
        final int id = view.getId();
        if (R.id.menuMoreButtonBaseImage == id) {
            executeSubAction(view, TweechaPreference.TweetSubAction.open_menu);
        }
        return result;
    }

    public boolean onUrlClick(TextView textView, Uri uri) {
        boolean result = false;

        if (uri.toString().startsWith("user://")) {
            String screenName = uri.toString().replace("user://", "");
            // show SubActivity
            Intent intent = new Intent(_activity, SubActivity.class);
            intent.putExtra("screen_name", screenName);
            _activity.startActivity(intent);
            result = true;
        }

        return result;
    }
}
