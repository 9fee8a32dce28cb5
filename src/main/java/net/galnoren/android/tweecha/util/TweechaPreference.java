/*
 * Reads and writes the app's persisted settings through PreferenceUtils, with one static getter,
 * and sometimes a setter, per key. Most getters add no logic of their own: they return the stored
 * value or a fixed default. Many options are grouped behind a master switch (pro settings, mute
 * settings, acceleration, advanced settings, stream notifications, tweet sub action). When the
 * switch is off, the getter returns a fixed value and never reads its own key. Three more complex
 * features are also stored here: Twitter lists joined into one string, gift and tweet-about
 * timestamps stored as formatted date strings, and a bracketed string of favorite-user pairs that
 * is migrated on read.
 */
package net.galnoren.android.tweecha.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.galnoren.android.graphics.GetImageTask;
import net.galnoren.android.twitter.TwitterUserList;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.DateUtils;

/**
 * Only static members and a private constructor, so the class is never instantiated. Every
 * accessor takes the Context that PreferenceUtils needs for storage access.
 */
public final class TweechaPreference {
    // general
    public static final String KEY_USER_ID = "user_id";
    /**
     * These strings are the names under which values are stored. Changing a literal makes later
     * reads miss any value saved under the old name, so they fall back to their defaults.
     */
    public static final String KEY_SCREEN_NAME = "screen_name";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_ACCESS_TOKEN_SECRET = "access_token_secret";
    public static final String KEY_PHOTO_URI = "photo_uri";
    public static final String KEY_DEFAULT_VIEW = "default_view";
    public static final String KEY_BLOCK_AND_REPORT_FOR_SPAM = "block_and_report_for_spam";
    public static final String KEY_AUTO_REFRESH_ON_STARTUP = "auto_refresh_on_startup";
    public static final String KEY_CONFIRMS_ON_RETWEET = "confirmation_retweet";
    public static final String KEY_CONFIRMS_ON_FAVORITE = "confirmation_favorite";
    public static final String KEY_SHOWS_MENTIONS_BUTTON = "show_mentions_button";
    public static final String KEY_SHOWS_LIST_BUTTON = "show_list_button";
    public static final String KEY_SHOWS_REFRESH_BUTTON = "show_refresh_button";
    public static final String KEY_CAMERA_SHORT_CLICK = "camera_short_click";
    public static final String KEY_NOTIFIES = "notification";
    public static final String KEY_TWITTER_LISTS = "twitter_lists";
    public static final String KEY_SHOW_CONTENTS_ON_STATUS_BAR = "notification_show_contents_on_status_bar";
    public static final String KEY_SOUND_AND_VIBE_RE_NOTIFICATION = "sound_and_vibe_re_notification";
    public static final String KEY_REFRESH_ITEM_NAME_ON_STARTUP = "refresh_item_name_on_startup";
    public static final String KEY_DISPLAY_ORIGINAL_IN_REPLY = "display_original_in_reply";
    public static final String KEY_VIEW_TWEET_BUTTON = "view_tweet_button";
    public static final String KEY_LAYOUT_IMAGE_VIEW_BUTTONS = "layout_image_viewer_buttons";
    public static final String KEY_DONT_ALLOW_COUNT = "dont_allow_count";
    public static final String KEY_VOLUME_KEY_PRESSED = "volume_key_pressed";
    public static final String KEY_SCROLL_LIST = "scroll_list";
    public static final String KEY_REVERSE_SCROLLING = "reverse_scrolling";
    public static final String KEY_OPEN_IMAGE_VIEWER = "open_image_viewer";
    public static final String KEY_SHOW_ACCOUNT_LIST = "show_account_list";
    public static final String KEY_KEYWORD_SEARCH_NOW = "keyword_search_now";
    public static final String KEY_MUTE_SETTINGS_ENABLED = "mute_settings_enabled";
    public static final String KEY_MUTE_TIMELINE = "mute_timeline";
    public static final String KEY_MUTE_CONVERSATION = "mute_conversation";
    public static final String KEY_MUTE_MENTIONS = "mute_mentions";
    public static final String KEY_MUTE_DMS = "mute_dms";
    public static final String KEY_MUTE_SEARCH_RESULTS = "mute_search_results";
    public static final String KEY_STARTS_STREAMING_ON_STARTUP = "start_streaming_on_startup";
    public static final String KEY_SIZE_ICON = "size_icon";
    public static final String KEY_SIZE_NAME = "size_name";
    public static final String KEY_SIZE_SCREENNAME = "size_screen_name";
    public static final String KEY_SIZE_TEXT = "size_text";
    public static final String KEY_SIZE_VIA_AND_RETWEET = "size_via_and_retweet";
    public static final String KEY_RETWEETED_SCREEN_NAME = "retweeted_screen_name";
    public static final String KEY_TEXT = "text";
    public static final String KEY_THUMBNAIL_SIZE = "thumbnail_size";
    public static final String KEY_IMAGE_QUALITY_ON_TIMELINE = "image_quality_on_timeline";
    public static final String KEY_IMAGE_QUALITY_ON_DETAIL_SCREEN = "image_quality_on_detail_screen";
    public static final String KEY_IMAGE_QUALITY_OF_AVATOR = "image_quality_of_avatar";

    /**
     * Stored option values compared by callers. VALUE_RIGHT is also the default for the tweet
     * button position and the image viewer button layout. getShowAccontList uses the same literal
     * "right".
     */
    public static final String VALUE_RIGHT = "right";
    public static final String VALUE_LEFT = "left";
    public static final String VALUE_CAMERA_SHORT_CLICK_OPEN_MENU = "open_menu";
    public static final String VALUE_CAMERA_SHORT_CLICK_TAKE_PHOTO = "take_photo";
    public static final String VALUE_CAMERA_SHORT_CLICK_SELECT_PHOTO = "select_photo";
    
    /**
     * Returns 0 when no id has been stored, so 0 serves as the "no account" value for callers.
     */
    public static long getUserId(Context context) {
        return PreferenceUtils.getLong(context, KEY_USER_ID, 0);
    }
    
    public static void setUserId(Context context, long userId) {
        PreferenceUtils.putLong(context, KEY_USER_ID, userId);
    }
    
    public static String getScreenName(Context context) {
        return PreferenceUtils.getString(context, KEY_SCREEN_NAME, "");
    }
    
    public static void setScreenName(Context context, String screenName) {
        PreferenceUtils.putString(context, KEY_SCREEN_NAME, screenName);
    }
    
    /**
     * Both token getters default to null rather than the empty string that getScreenName uses.
     * Callers can therefore tell a missing credential apart from a stored one.
     */
    public static String getAccessToken(Context context) {
        return PreferenceUtils.getString(context, KEY_ACCESS_TOKEN, null);
    }
    
    public static void setAccessToken(Context context, String accessToken) {
        PreferenceUtils.putString(context, KEY_ACCESS_TOKEN, accessToken);
    }
    
    public static String getAccessTokenSecret(Context context) {
        return PreferenceUtils.getString(context, KEY_ACCESS_TOKEN_SECRET, null);
    }
    
    public static void setAccessTokenSecret(Context context, String accessTokenSecret) {
        PreferenceUtils.putString(context, KEY_ACCESS_TOKEN_SECRET, accessTokenSecret);
    }

    /**
     * Deletes the screen name and both access token entries in one PreferenceUtils.delete call.
     * KEY_USER_ID and KEY_PHOTO_URI are not in the array, so those values remain stored
     * afterwards.
     */
    public static void daleteIgnoreTwitter(Context context) {
        PreferenceUtils.delete(context, new String[]{KEY_SCREEN_NAME, KEY_ACCESS_TOKEN, KEY_ACCESS_TOKEN_SECRET});
    }

    public static String getPhotoUri(Context context) {
        return PreferenceUtils.getString(context, KEY_PHOTO_URI, "");
    }
    
    public static void setPhotoUri(Context context, String uri) {
        PreferenceUtils.putString(context, KEY_PHOTO_URI, uri);
    }

    /**
     * Without a stored value, the prefixed string "sys:timeline" is returned as the view to open
     * first.
     */
    public static String getDefaultView(Context context) {
        return PreferenceUtils.getString(context, KEY_DEFAULT_VIEW, "sys:timeline");
    }

    public static boolean isEnabledBlockAndReprotForSpam(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_BLOCK_AND_REPORT_FOR_SPAM, false);
    }

    public static boolean refreshesOnStartup(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_AUTO_REFRESH_ON_STARTUP, false);
    }

    /**
     * From here on, many keys are declared next to their getter. They are still public constants
     * and can be used from other classes.
     */
    public static final String KEY_DETAIL_VIEW_CLOSE_AFTER_ACTION = "detail_view_close_after_action";
    public static boolean closesDetailViewAfterAction(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_DETAIL_VIEW_CLOSE_AFTER_ACTION, true);
    }

    public static final String KEY_TITLE_BACKGROUND_COLOR = "title_background_color";
    public static String getTitleBackgroundColor(Context context) {
        return PreferenceUtils.getString(context, KEY_TITLE_BACKGROUND_COLOR, "#057ED0");
    }

    public static final String KEY_TRANSPARENT_BACKGROUND_OF_BUTTONS = "transparent_background_of_buttons";
    public static boolean isTransparentBackgroundOfButtons(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_TRANSPARENT_BACKGROUND_OF_BUTTONS, true);
    }

    /**
     * Qualifying the key with the class name refers to the same constant
     * KEY_STARTS_STREAMING_ON_STARTUP declared above.
     */
    public static boolean startsStreamingOnStartup(Context context) {
        return PreferenceUtils.getBoolean(context, TweechaPreference.KEY_STARTS_STREAMING_ON_STARTUP, false);
    }

    public static final String KEY_SHOW_MY_ICON_RIGHT_ON_CONVERSATION = "show_my_icon_to_the_right_on_conversation";
    public static boolean showsMyIconToRightSideOnConversation(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_SHOW_MY_ICON_RIGHT_ON_CONVERSATION, true);
    }

    public static final String KEY_BACKGROUND_COLOR_TO_ME = "background_color_to_me";
    public static String getBackgroundColorToMe(Context context) {
        return PreferenceUtils.getString(context, KEY_BACKGROUND_COLOR_TO_ME, "skyblue");
    }

    public static final String KEY_BACKGROUND_COLOR_OF_ME = "background_color_of_me";
    public static String getBackgroundColorOfMe(Context context) {
        return PreferenceUtils.getString(context, KEY_BACKGROUND_COLOR_OF_ME, "red2");
    }

    public static final String KEY_TWEET_QUOTETWEET = "tweet_quotetweet";
    public static String getQuoteTweetPattern(Context context) {
        return PreferenceUtils.getString(context, KEY_TWEET_QUOTETWEET, "QT");
    }

    public static final String KEY_USE_TWITLONGER = "use_twitlonger";
    public static boolean isTwitlongerEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_USE_TWITLONGER, true);
    }

    public static boolean confirmsOnRetweet(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_CONFIRMS_ON_RETWEET, true);
    }
    
    public static boolean confirmsOnFavorite(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_CONFIRMS_ON_FAVORITE, true);
    }
    
    public static final String KEY_CONFIRMS_ON_EXIT = "confirm_on_exit";
    public static boolean confirmsOnExit(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_CONFIRMS_ON_EXIT, false);
    }
    
    public static boolean showsMentionsButton(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_SHOWS_MENTIONS_BUTTON, true);
    }
    
    public static boolean showsListButton(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_SHOWS_LIST_BUTTON, true);
    }

    public static boolean showsRefreshButton(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_SHOWS_REFRESH_BUTTON, false);
    }

    public static boolean searchesKeywordNow(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_KEYWORD_SEARCH_NOW, true);
    }

    public static boolean notifies(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_NOTIFIES, true);
    }

    public static boolean displaysOriginalInReply(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_DISPLAY_ORIGINAL_IN_REPLY, true);
    }

    public static String getCameraShortClick(Context context) {
        return PreferenceUtils.getString(context, KEY_CAMERA_SHORT_CLICK, VALUE_CAMERA_SHORT_CLICK_OPEN_MENU);
    }

    public static boolean isMuteSettingsEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_MUTE_SETTINGS_ENABLED, true);
    }

    /**
     * The five mute getters below each check isMuteSettingsEnabled first, which itself defaults to
     * true. With the switch off they return false without reading their key. With it on, only the
     * timeline defaults to muted; conversation, mentions, DMs and search results default to false.
     */
    public static boolean mutesTimeline(Context context) {
        if (!isMuteSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_MUTE_TIMELINE, Boolean.valueOf(true));
    }

    public static boolean mutesConversation(Context context) {
        if (!isMuteSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_MUTE_CONVERSATION, Boolean.valueOf(false));
    }

    public static boolean mutesMentions(Context context) {
        if (!isMuteSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_MUTE_MENTIONS, Boolean.valueOf(false));
    }

    public static boolean mutesDMs(Context context) {
        if (!isMuteSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_MUTE_DMS, Boolean.valueOf(false));
    }

    public static boolean mutesSearchResults(Context context) {
        if (!isMuteSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_MUTE_SEARCH_RESULTS, Boolean.valueOf(false));
    }

    public static final String KEY_GET_REPLIES_AUTOMATICALLY = "get_replies_automatically";
    /**
     * This is the first of the pro-gated getters, which return a hard-coded value while
     * isProSettingsEnabled is false. That value can differ from the stored default. Here pro off
     * gives false, but pro on with no stored value gives true.
     */
    public static boolean getsRepiesAutomatically(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_GET_REPLIES_AUTOMATICALLY, Boolean.valueOf(true));
    }

    public static final String KEY_SHOW_FOLLOWERS_COUNT = "show_followers_count";
    public static boolean showsFollowersCount(Context context) {
        // Unlike the previous getter, the value returned while pro settings are off is true, so
        // follower counts stay visible for non-pro users.
        if (!isProSettingsEnabled(context)) return true;
        return PreferenceUtils.getBoolean(context, KEY_SHOW_FOLLOWERS_COUNT, Boolean.valueOf(true));
    }

    public static final String KEY_CACHE_AMOUNT_OF_EACH_COLUMN = "cache_amount_of_each_column";
    /**
     * The count is kept as a string and parsed on each call. Pro off returns 300 directly; pro on
     * with no value parses "300". A stored text that is not a decimal integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int getCacheAmountOfEachColumn(Context context) {
        if (!isProSettingsEnabled(context)) return 300;
        return Integer.parseInt(PreferenceUtils.getString(context, KEY_CACHE_AMOUNT_OF_EACH_COLUMN, "300"));
    }

    public static final String KEY_FULL_SCREEN = "full_screen";
    public static boolean isFullScreen(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_FULL_SCREEN, Boolean.valueOf(false));
    }

    public static final String KEY_WIDE_THUMBNAILS = "wide_thumbnails";
    public static boolean isWideThumbnails(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_WIDE_THUMBNAILS, Boolean.valueOf(false));
    }

    public static final String KEY_LOADING_ANIMATION_TYPE = "loading_animation_type";
    public static GetImageTask.AnimationType getLoadingAnimationType(Context context) {
        // The stored value is an enum constant name. GetImageTask.AnimationType.valueOf throws
        // IllegalArgumentException for a name that matches no constant, because, unlike the
        // sub-action enums below, there is no fallback here.
        if (!isProSettingsEnabled(context)) return GetImageTask.AnimationType.invisible;
        return GetImageTask.AnimationType.valueOf(PreferenceUtils.getString(context, KEY_LOADING_ANIMATION_TYPE, GetImageTask.AnimationType.invisible.name()));
    }

    public static final String KEY_INIT_TWEETS = "init_tweets";
    public static boolean initTweets(Context context) {
        // The setter below writes the flag whatever the pro state is. This getter still reports
        // false whenever pro settings are off, even if true was stored.
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_INIT_TWEETS, Boolean.valueOf(false));
    }
    public static void setInitTweets(Context context, boolean init) {
        PreferenceUtils.putBoolean(context, KEY_INIT_TWEETS, init);
    }

    public static final String KEY_SEE_WHO_FAVORITE = "see_who_favorite";
    public static String getSeeWhoFavorite(Context context) {
        // Returns the enum constant's name as a String rather than the constant. Callers compare
        // it against SeeWhoFavoriteType names. Pro off always yields "dont_use".
        if (!isProSettingsEnabled(context)) return SeeWhoFavoriteType.dont_use.name();
        return PreferenceUtils.getString(context, KEY_SEE_WHO_FAVORITE, SeeWhoFavoriteType.dont_use.name());
    }

    public static final String KEY_USE_FAVSTAR = "use_favstar";
    public static boolean isUseFavstarEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_USE_FAVSTAR, Boolean.valueOf(true));
    }

    public static final String KEY_USE_TWITTER_PLUGINS = "use_twicca_plugins";
    public static boolean isUseTwitterPluginsEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_USE_TWITTER_PLUGINS, Boolean.valueOf(true));
    }

    public static final String KEY_ENABLE_COLOR_LABEL_TO_RETWEETED_BY = "enable_color_label_to_retweeted_by";
    public static boolean isColorLabelToRetweetedByEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_ENABLE_COLOR_LABEL_TO_RETWEETED_BY, Boolean.valueOf(true));
    }

    public static final String KEY_FORCE_GPU_RENDERING = "force_gpu_rendering2";
    /**
     * Not gated by any master switch, so it is read directly with a default of false.
     */
    public static boolean isGpuRenderingForced(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_FORCE_GPU_RENDERING, false);
    }

    public static final String KEY_LANGUAGE = "language";
    public static String getLanguage(Context context) {
        // The empty string is returned both when pro is off and when nothing is stored, so callers
        // cannot tell those two cases apart from the result.
        if (!isProSettingsEnabled(context)) return "";
        return PreferenceUtils.getString(context, KEY_LANGUAGE, "");
    }

    /**
     * A null or empty list returns early without writing, so any previously stored lists remain in
     * place.
     */
    public static void setTwitterUserLists(Context context, List<TwitterUserList> twitterUserLists) {
        if (twitterUserLists == null || twitterUserLists.size() == 0) return;

        StringBuilder stringBuilder = new StringBuilder();
        for (TwitterUserList list : twitterUserLists) {
            // Each item is prefixed with the three-character separator "</>". For lists whose
            // items strings are A and B, the builder holds "</>A</>B".
            stringBuilder.append("</>" + list.getItemsString());
        }
        // Drops the leading separator, which is 3 characters long, so "</>A</>B" becomes "A</>B".
        // The early return above guarantees at least one separator is present.
        String value = stringBuilder.substring(3);
        PreferenceUtils.putString(context, KEY_TWITTER_LISTS, value);
    }

    /**
     * Reverses setTwitterUserLists: it splits the stored string and rebuilds one TwitterUserList
     * per piece via setItem. With nothing stored it returns a new empty list, never null.
     */
    public static List<TwitterUserList> getTwitterUserLists(Context context) {
        String value = PreferenceUtils.getString(context, KEY_TWITTER_LISTS, null);
        List<TwitterUserList> twitterUserLists = new ArrayList<TwitterUserList>();
        if (value != null) {
            // String.split takes a regular expression. "</>" contains no regex metacharacters, so
            // it matches literally, and "A</>B" yields ["A", "B"].
            String[] arr = value.split("</>");
            for (String str : arr) {
                TwitterUserList list = new TwitterUserList();
                list.setItem(str);
                twitterUserLists.add(list);
            }
        }
        return twitterUserLists;
    }

    public static final String KEY_NOTIFICATION_MENTIONS = "notification_mentions";
    /**
     * The three notification-type getters and the five column getters below return true while pro
     * settings are off. These features stay on for non-pro users, and only pro users can switch
     * them off.
     */
    public static boolean isNotificationMentionsEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return true;
        return PreferenceUtils.getBoolean(context, KEY_NOTIFICATION_MENTIONS, Boolean.valueOf(true));
    }

    public static final String KEY_NOTIFICATION_DIRECT_MESSAGES = "notification_direct_messages";
    public static boolean isNotificationDirectMessageEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return true;
        return PreferenceUtils.getBoolean(context, KEY_NOTIFICATION_DIRECT_MESSAGES, Boolean.valueOf(true));
    }

    public static final String KEY_NOTIFICATION_RETWEETS = "notification_retweets";
    public static boolean isNotificationRetweetsEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return true;
        return PreferenceUtils.getBoolean(context, KEY_NOTIFICATION_RETWEETS, Boolean.valueOf(true));
    }

    public static final String KEY_COLUMN_FAVORITES = "column_favorites";
    public static boolean isColumnFavoritesEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return true;
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_FAVORITES, Boolean.valueOf(true));
    }

    public static final String KEY_COLUMN_STREAMING = "column_streaming";
    public static boolean isColumnStreamingEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return true;
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_STREAMING, Boolean.valueOf(true));
    }

    public static final String KEY_COLUMN_RETWEETED_BY_ME_AND_RT = "column_retweeted_by_me_and_rt";
    public static boolean isColumnRetweetedByMeAndRtEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return true;
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_RETWEETED_BY_ME_AND_RT, Boolean.valueOf(true));
    }

    public static final String KEY_COLUMN_WHO_RETWEETED = "column_who_retweeted";
    public static boolean isColumnWhoRetweetedEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return true;
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_WHO_RETWEETED, Boolean.valueOf(true));
    }

    public static final String KEY_COLUMN_RETWEETS = "column_retweets";
    public static boolean isColumnRetweetsEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return true;
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_RETWEETS, Boolean.valueOf(true));
    }

    /**
     * Returns null when no location has been saved, so callers must handle a missing location.
     */
    public static String getTrendsLocation(Context context) {
        return PreferenceUtils.getString(context, KEY_TRENDS_LOCATION, null);
    }

    public static void setTrendsLocation(Context context, String location) {
        PreferenceUtils.putString(context, KEY_TRENDS_LOCATION, location);
    }

    /**
     * The date is stored as a string produced by DateUtils, and getTweetAboutTweechaTime parses it
     * back with DateUtils.parseFromDateTime. The two formats must stay in step.
     */
    public static void setTweetAboutTweechaTime(Context context, Date date) {
        PreferenceUtils.putString(context, KEY_TWEET_ABOUT_TWEETCHA_TIME, DateUtils.formatDateToDateDateTime(date));
    }

    public static Date getTweetAboutTweechaTime(Context context) {
        String value = PreferenceUtils.getString(context, KEY_TWEET_ABOUT_TWEETCHA_TIME, null);
        return (value != null ? DateUtils.parseFromDateTime(value) : null);
    }

    /**
     * Returns true only when a time has been stored and DateUtils.compareTo returns a non-negative
     * result for that time, Calendar.HOUR and the hour count from
     * TweechaPrimeUtils.getDisappearAdsHours. With no stored time, the result is false.
     */
    public static boolean isTweetedAboutTweecha(Context context) {
        Date tweetAboutTweechaTime = getTweetAboutTweechaTime(context);
        return (tweetAboutTweechaTime != null &&
                    DateUtils.compareTo(tweetAboutTweechaTime, Calendar.HOUR, TweechaPrimeUtils.getDisappearAdsHours(context)) >= 0);
    }

    /**
     * The stored gift time only ever moves forward or stays the same. With 10:00 stored, a call
     * with 09:00 is ignored and a call with 11:00 overwrites it. When nothing is stored, any date
     * is written.
     */
    public static void setGiftDateTime(Context context, Date date) {
        Date preDate = getGiftDateTime(context);
        // preDate.compareTo(date) <= 0 means the stored date is not after the new one. Equal dates
        // are written again, leaving the value unchanged.
        if (preDate == null || preDate.compareTo(date) <= 0) {
            PreferenceUtils.putString(context, KEY_GIFT_DATETTIME, DateUtils.formatDateToDateDateTime(date));
        }
    }

    public static Date getGiftDateTime(Context context) {
        String value = PreferenceUtils.getString(context, KEY_GIFT_DATETTIME, null);
        return (value != null ? DateUtils.parseFromDateTime(value) : null);
    }

    /**
     * True when a gift time is stored and DateUtils.compareTo on it returns a non-negative result.
     * A missing gift time gives false.
     */
    public static boolean isGifted(Context context) {
        Date giftDateTime = getGiftDateTime(context);
        return (giftDateTime != null && DateUtils.compareTo(giftDateTime) >= 0);
    }

    /**
     * These keys are declared after the methods that use them. That compiles because the
     * references sit inside method bodies, not in static initializers that run in textual order.
     */
    public static final String KEY_GIFT_DATETTIME = "gift_datetime";
    public static final String KEY_TWEET_ABOUT_TWEETCHA_TIME = "tweet_about_tweecha_time";
    public static final String KEY_TRENDS_LOCATION = "trends_location";

    /**
     * The default is the literal "right", the same text as VALUE_RIGHT.
     */
    public static String getShowAccontList(Context context) {
        return PreferenceUtils.getString(context, KEY_SHOW_ACCOUNT_LIST, "right");
    }

    public static boolean isShowContentsOnStatusBarEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_SHOW_CONTENTS_ON_STATUS_BAR, true);
    }

    public static boolean isSoundAndVibeReNotification(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_SOUND_AND_VIBE_RE_NOTIFICATION, true);
    }

    public static final String KEY_APP_TYPE = "app_type";
    
    /**
     * Defaults to "tweecha" until setAppTypeName stores another name.
     */
    public static String getAppTypeName(Context context) {
        return PreferenceUtils.getString(context, KEY_APP_TYPE, "tweecha");
    }
    
    public static void setAppTypeName(Context context, String appTypeName) {
        PreferenceUtils.putString(context, KEY_APP_TYPE, appTypeName);
    }

    public static String getRefreshItemNameOnStartup(Context context) {
        return PreferenceUtils.getString(context, KEY_REFRESH_ITEM_NAME_ON_STARTUP, null);
    }

    public static void setRefreshItemNameOnStartup(Context context, String itemName) {
        PreferenceUtils.putString(context, KEY_REFRESH_ITEM_NAME_ON_STARTUP, itemName);
    }

    /**
     * All five size getters store numbers as strings and parse them on each read. For example, the
     * default "48" becomes 48. A non-numeric stored string makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int getIconSize(Context context) {
        return Integer.parseInt(PreferenceUtils.getString(context, KEY_SIZE_ICON, "48"));
    }

    public static int getNameSize(Context context) {
        return Integer.parseInt(PreferenceUtils.getString(context, KEY_SIZE_NAME, "12"));
    }

    public static int getScreenNameSize(Context context) {
        return Integer.parseInt(PreferenceUtils.getString(context, KEY_SIZE_SCREENNAME, "11"));
    }

    public static int getTextSize(Context context) {
        return Integer.parseInt(PreferenceUtils.getString(context, KEY_SIZE_TEXT, "12"));
    }

    public static int getViaAndRetweetedSize(Context context) {
        return Integer.parseInt(PreferenceUtils.getString(context, KEY_SIZE_VIA_AND_RETWEET, "11"));
    }

    public static String getRetweetedScreenName(Context context) {
        return PreferenceUtils.getString(context, KEY_RETWEETED_SCREEN_NAME, "");
    }

    public static void setRetweetedScreenName(Context context, String name) {
        PreferenceUtils.putString(context, KEY_RETWEETED_SCREEN_NAME, name);
    }

    public static String getTweetButtonPosition(Context context) {
        return PreferenceUtils.getString(context, KEY_VIEW_TWEET_BUTTON, VALUE_RIGHT);
    }

    public static String getImageViewerButtonsLayout(Context context) {
        return PreferenceUtils.getString(context, KEY_LAYOUT_IMAGE_VIEW_BUTTONS, VALUE_RIGHT);
    }

    /**
     * A plain counter with 0 as its starting value. Nothing here increments it; callers read,
     * change and write it back through the setter.
     */
    public static long getDontAllowCount(Context context) {
        return PreferenceUtils.getLong(context, KEY_DONT_ALLOW_COUNT, 0);
    }

    public static void setDontAllowCount(Context context, long count) {
        PreferenceUtils.putLong(context, KEY_DONT_ALLOW_COUNT, count);
    }

    /**
     * A flag stored by setVolumeKeyPressed and read back here, defaulting to false.
     */
    public static boolean isVolumeKeyPressed(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_VOLUME_KEY_PRESSED, false);
    }

    public static void setVolumeKeyPressed(Context context, boolean pressed) {
        PreferenceUtils.putBoolean(context, KEY_VOLUME_KEY_PRESSED, pressed);
    }

    /**
     * With pro settings off, list scrolling, reversed scrolling and opening the image viewer from
     * a thumbnail all report false. With pro on, list scrolling and the image viewer default to
     * true, while reversed scrolling defaults to false.
     */
    public static boolean isScrollListEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_SCROLL_LIST, Boolean.valueOf(true));
    }

    public static boolean isScrollingReversed(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_REVERSE_SCROLLING, Boolean.valueOf(false));
    }

    public static boolean isOpenImageViewerOnThumbnailEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_OPEN_IMAGE_VIEWER, Boolean.valueOf(true));
    }

    /**
     * A single stored text value that defaults to the empty string. The setter replaces it whole.
     */
    public static String getText(Context context) {
        return PreferenceUtils.getString(context, KEY_TEXT, "");
    }

    public static void setText(Context context, String text) {
        PreferenceUtils.putString(context, KEY_TEXT, text);
    }

    /**
     * The four "alternately" getters all return false while pro settings are off and default to
     * false when pro is on.
     */
    public static final String KEY_ALTERNATELY_MENU_OR_SEARCH = "alternately_menu_or_search";
    public static boolean isAlternatelyMenuOrSearchEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_ALTERNATELY_MENU_OR_SEARCH, Boolean.valueOf(false));
    }

    public static final String KEY_ALTERNATELY_MENTIONS_OR_DM = "alternately_mentions_or_direct_message";
    public static boolean isAlternatelyMentionsOrDirectMessageEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_ALTERNATELY_MENTIONS_OR_DM, Boolean.valueOf(false));
    }

    public static final String KEY_ALTERNATELY_LIST_MENU_OR_LAST_LIST = "alternately_list_menu_or_last_accessed_list";
    public static boolean isAlternatelyListMenuOrLastAccessedListhEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_ALTERNATELY_LIST_MENU_OR_LAST_LIST, Boolean.valueOf(false));
    }

    public static final String KEY_ALTERNATELY_TIMELINE_OR_TRENDS = "alternately_timeline_or_trends";
    public static boolean isAlternatelyTimelineOrTrendsEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_ALTERNATELY_TIMELINE_OR_TRENDS, Boolean.valueOf(false));
    }

    public static final String KEY_TWEET_SUB_ACTION = "tweet_sub_action";
    /**
     * Returns true while pro settings are off. Every sub-action getter below depends on this
     * value, so non-pro users keep sub actions enabled.
     */
    public static boolean isTweetSubActionEnabled(Context context) {
        if (!isProSettingsEnabled(context)) return true;
        return PreferenceUtils.getBoolean(context, KEY_TWEET_SUB_ACTION, Boolean.valueOf(true));
    }

    public static final String KEY_SELECT_SUB_ACTION = "select_sub_action";
    /**
     * When sub actions are disabled, the answer is open_menu without reading the stored choice.
     * Otherwise the stored name goes through TweetSubAction.get, which also falls back to
     * open_menu.
     */
    public static TweetSubAction getSubAction(Context context) {
        if (!isTweetSubActionEnabled(context)) return TweetSubAction.open_menu;
        // The default passed is null. TweetSubAction.get receives null when nothing is stored, and
        // the NullPointerException from valueOf is caught there, resulting in open_menu.
        return TweetSubAction.get(PreferenceUtils.getString(context, KEY_SELECT_SUB_ACTION, null));
    }

    public static final String KEY_TWEET_SUB_ACTION_FOR_DETAIL = "tweet_sub_action_for_detail";
    public static boolean isTweetSubActionForDetailEnabled(Context context) {
        // Needs both switches. Since isTweetSubActionEnabled is itself true whenever pro is off,
        // the pro check is what makes non-pro users get false here.
        if (!isProSettingsEnabled(context) || !isTweetSubActionEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_TWEET_SUB_ACTION_FOR_DETAIL, Boolean.valueOf(true));
    }

    public static final String KEY_SHOW_SUB_ACTION_BUTTON = "show_sub_action_button";
    /**
     * The order of checks matters. Pro off returns true before the sub-action switch is consulted.
     * With pro on and sub actions off, the result is false; with both on, the stored value is
     * returned, defaulting to true.
     */
    public static boolean showsSubActionButton(Context context) {
        if (!isProSettingsEnabled(context)) return true;
        if (!isTweetSubActionEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_SHOW_SUB_ACTION_BUTTON, Boolean.valueOf(true));
    }

    public static final String KEY_USE_SEARCH_BUTTON = "use_search_button";
    public static boolean usesSearchUsersButton(Context context) {
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_USE_SEARCH_BUTTON, Boolean.valueOf(false));
    }

    public static final String KEY_SEARCH_SUB_ACTION = "search_sub_action";
    /**
     * Pro off returns open_menu directly. Otherwise SearchSubAction.get maps a missing (null) or
     * unknown stored name to open_menu, so this never throws for bad stored text.
     */
    public static SearchSubAction getSearchSubAction(Context context) {
        if (!isProSettingsEnabled(context)) return SearchSubAction.open_menu;
        return SearchSubAction.get(PreferenceUtils.getString(context, KEY_SEARCH_SUB_ACTION, null));
    }

    /**
     * Pro off and a missing value both give size_1_2. A stored name that matches no ThumbnailSize
     * constant makes valueOf throw IllegalArgumentException.
     */
    public static ThumbnailSize getThumbnailSize(Context context) {
        if (!isProSettingsEnabled(context)) return ThumbnailSize.size_1_2;
        return ThumbnailSize.valueOf(PreferenceUtils.getString(context, KEY_THUMBNAIL_SIZE, ThumbnailSize.size_1_2.name()));
    }

    /**
     * Like the next two getters, this returns the ImageQualityType constant's name, not the
     * constant. Without pro, the timeline uses low and the detail screen and avatars use medium.
     */
    public static String getImageQualityOnTimeline(Context context) {
        if (!isProSettingsEnabled(context)) return ImageQualityType.low.name();
        return PreferenceUtils.getString(context, KEY_IMAGE_QUALITY_ON_TIMELINE, ImageQualityType.low.name());
    }

    public static String getImageQualityOnDetailScreen(Context context) {
        if (!isProSettingsEnabled(context)) return ImageQualityType.medium.name();
        return PreferenceUtils.getString(context, KEY_IMAGE_QUALITY_ON_DETAIL_SCREEN, ImageQualityType.medium.name());
    }

    public static String getImageQualityOfAvatar(Context context) {
        if (!isProSettingsEnabled(context)) return ImageQualityType.medium.name();
        return PreferenceUtils.getString(context, KEY_IMAGE_QUALITY_OF_AVATOR, ImageQualityType.medium.name());
    }

    /**
     * Master switch for the seven stream-notification getters below, defaulting to false. None of
     * those getters reads its own key while this returns false.
     */
    public static boolean isStreamNotificationsEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_ENABLED, false);
    }

    /**
     * Favorite users and timeline notifications default to false even when the master switch is
     * on. The remaining categories default to true.
     */
    public static boolean isStreamNotificationsFavoriteUsersEnabled(Context context) {
        return (isStreamNotificationsEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_FAVORITE_USERS, Boolean.valueOf(false)) : false);
    }

    public static boolean isStreamNotificationsTimelineEnabled(Context context) {
        return (isStreamNotificationsEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_TIMELINE, Boolean.valueOf(false)) : false);
    }

    public static boolean isStreamNotificationsMentionsEnabled(Context context) {
        // The negated condition with swapped branches behaves the same as the non-negated form
        // used above: false when the master switch is off, otherwise the stored value.
        return (!isStreamNotificationsEnabled(context) ?
                    false : PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_MENTIONS, Boolean.valueOf(true)));
    }

    public static boolean isStreamNotificationsMessagesEnabled(Context context) {
        return (!isStreamNotificationsEnabled(context) ?
                false : PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_MESSAGES, Boolean.valueOf(true)));
    }

    public static boolean isStreamNotificationsRetweetsEnabled(Context context) {
        return (!isStreamNotificationsEnabled(context) ?
                false : PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_RETWEETS, Boolean.valueOf(true)));
    }

    public static boolean isStreamNotificationsFavoritesEnabled(Context context) {
        return (!isStreamNotificationsEnabled(context) ?
                false : PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_FAVORITES, Boolean.valueOf(true)));
    }

    public static boolean isStreamNotificationsNewFollowersEnabled(Context context) {
        return (!isStreamNotificationsEnabled(context) ?
                false : PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_NEW_FOLOOWERS, Boolean.valueOf(true)));
    }

    public static boolean isStreamNotificationsAddedToListsEnabled(Context context) {
        return (!isStreamNotificationsEnabled(context) ?
                false : PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_ADDED_TO_LISTS, Boolean.valueOf(true)));
    }

    /**
     * All favorite-user entries live in one string of bracketed records placed one after another,
     * such as "[7:42][7:99]". The empty string means there are no entries.
     */
    public static final String KEY_FAVORITE_USERS = "favorite_users";

    public static String getFavoriteUsers(Context context) {
        return PreferenceUtils.getString(context, KEY_FAVORITE_USERS, "");
    }

    public static void setFavoriteUsers(Context context, String value) {
        PreferenceUtils.putString(context, KEY_FAVORITE_USERS, value);
    }

    /**
     * Old single-id record, for example 42 becomes "[42]". The brackets keep a contains check for
     * "[4]" from matching inside "[42]".
     */
    public static String getFavoriteUserStringOld(long userId) {
        return "[" + String.valueOf(userId) + "]";
    }

    /**
     * Matches by substring on the whole stored string, so a record is found wherever it appears.
     */
    public static boolean containsFavofriteUsersOld(Context context, long userId) {
        return getFavoriteUsers(context).contains(getFavoriteUserStringOld(userId));
    }

    /**
     * String.replace removes every occurrence of the record, so duplicate old records are all
     * cleared at once.
     */
    public static void removeFavoriteUserOld(Context context, long userId) {
        if (containsFavofriteUsersOld(context, userId)) {
            setFavoriteUsers(context, getFavoriteUsers(context).replace(getFavoriteUserStringOld(userId), ""));
        }
    }

    /**
     * Per-account record holding the owner's id and the target's id. For example, userId 7 and
     * targetUserId 42 give "[7:42]".
     */
    public static String getFavoriteUserString(long userId, long targetUserId) {
        return "[" + String.valueOf(userId) + ":" + String.valueOf(targetUserId) + "]";
    }

    /**
     * This check can write to storage. For stored "[42]" with userId 7 and target 42, the old
     * record is removed, "[7:42]" is appended, and the call returns true. Later calls then find
     * "[7:42]" directly.
     */
    public static boolean containsFavofriteUsers(Context context, long userId, long targetUserId) {
        // entries in the old format are migrated to the per-account format
        if (getFavoriteUsers(context).contains(getFavoriteUserStringOld(targetUserId))) {
            // Removing first matters: addFavoriteUser calls this method again. Because the old
            // record is already gone, the nested call skips the migration branch, finds no
            // "[7:42]", and lets addFavoriteUser append it.
            removeFavoriteUserOld(context, targetUserId);
            addFavoriteUser(context, userId, targetUserId);
            return true;
        }
        // Only the exact owner and target pair counts. "[8:42]" does not match a query for userId
        // 7 and target 42.
        return getFavoriteUsers(context).contains(getFavoriteUserString(userId, targetUserId));
    }

    /**
     * Appends only when the pair is absent, which avoids duplicate records. The containment check
     * may first migrate an old record, in which case that migration has already appended the new
     * one.
     */
    public static void addFavoriteUser(Context context, long userId, long targetUserId) {
        if (!containsFavofriteUsers(context, userId, targetUserId)) {
            setFavoriteUsers(context, (getFavoriteUsers(context) + getFavoriteUserString(userId, targetUserId)));
        }
    }

    /**
     * After the containment check, including any migration, every occurrence of the pair's record
     * is stripped from the stored string.
     */
    public static void removeFavoriteUser(Context context, long userId, long targetUserId) {
        if (containsFavofriteUsers(context, userId, targetUserId)) {
            setFavoriteUsers(context, getFavoriteUsers(context).replace(getFavoriteUserString(userId, targetUserId), ""));
        }
    }

    /**
     * Always returns true, so isAdvancedSettingsEnabled reduces to reading its stored flag.
     */
    public static boolean canSettingsAdvanced(Context context) {
        return true;
    }

    public static final String KEY_KEEP_ADVANCE_SETTINGS = "keep_advanced_settings";
    /**
     * A plain stored flag defaulting to false. It is not tied to the advanced-settings chain
     * below.
     */
    public static boolean keepsSettingsAdvanced(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_KEEP_ADVANCE_SETTINGS, false);
    }

    public static final String KEY_ADVANCED_SETTINGS = "advanced_settings";
    /**
     * Start of a chain of switches: advanced settings gate the account limit and the advanced view
     * settings. Those in turn gate the three view getters that follow.
     */
    public static boolean isAdvancedSettingsEnabled(Context context) {
        return (canSettingsAdvanced(context) ?
                    PreferenceUtils.getBoolean(context, KEY_ADVANCED_SETTINGS, Boolean.valueOf(false)) : false);
    }

    public static final String KEY_EXPANDS_ACCOUNT_LIMIT = "expands_account_limit";
    /**
     * Returned as a String, not a number. Advanced settings off yields "2"; on with nothing stored
     * yields "5". Callers parse the text themselves.
     */
    public static String expandsAccountLimit(Context context) {
        if (!isAdvancedSettingsEnabled(context)) return "2";
        return PreferenceUtils.getString(context, KEY_EXPANDS_ACCOUNT_LIMIT, "5");
    }

    public static final String KEY_ADVANCED_VIEW_SETTINGS = "advanced_vew_settings";
    /**
     * True only when advanced settings are on and this flag is stored as true. Either being off
     * gives false.
     */
    public static boolean isAdvancedViewSettingsEnabled(Context context) {
        return (isAdvancedSettingsEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_ADVANCED_VIEW_SETTINGS, Boolean.valueOf(false)) : false);
    }

    public static final String KEY_SHOW_MY_ICON_RIGHT_ON_TIMELINE = "show_my_icon_to_the_right_on_timeline";
    /**
     * When advanced view settings are off, the result is false for the timeline icon position and
     * true for showing names and icons, matching each stored default.
     */
    public static boolean showsMyIconToRightSideOnTimeline(Context context) {
        return (isAdvancedViewSettingsEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_SHOW_MY_ICON_RIGHT_ON_TIMELINE, Boolean.valueOf(false)) : false);
    }

    public static final String KEY_SHOW_NAME = "show_name";
    public static boolean showsName(Context context) {
        return (isAdvancedViewSettingsEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_SHOW_NAME, Boolean.valueOf(true)) : true);
    }

    public static final String KEY_SHOW_ICON = "show_icon";
    public static boolean showsProfileIcon(Context context) {
        return (isAdvancedViewSettingsEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_SHOW_ICON, Boolean.valueOf(true)) : true);
    }

    public static final String KEY_ENABLE_PRO_SETTINGS = "enable_pro_settings";
    /**
     * Master switch read by most gated getters in this class. It defaults to false, so a fresh
     * install sees every pro-gated getter's fixed value.
     */
    public static boolean isProSettingsEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_ENABLE_PRO_SETTINGS, false);
    }

    public static final String KEY_ADD_MENU_HIDE_OR_SHOW_THE_ADS = "add_menu_hide_or_show_the_ads";
    /**
     * Like the other ternary pro-gated getters below, pro off gives the value after the colon
     * without reading the key.
     */
    public static boolean addsMenuHideOrShowTheAds(Context context) {
        return (isProSettingsEnabled(context) ?
                PreferenceUtils.getBoolean(context, KEY_ADD_MENU_HIDE_OR_SHOW_THE_ADS, Boolean.valueOf(false)) : false);
    }

    /**
     * Ads count as hidden when either a gift time or a tweet-about time satisfies its check.
     * isGifted is evaluated first, and || skips the second check when it is already true.
     */
    public static boolean isAdsHidden(Context context) {
        return isGifted(context) || isTweetedAboutTweecha(context);
    }

    public static final String KEY_DISABLE_THE_MUTE = "disable_the_mute";
    public static boolean isMuteDisabled(Context context) {
        // The seven getters below all return false while isAccelarationEnabled is false. Each
        // defaults to false when it is on, so each option must be turned on explicitly.
        return (isAccelarationEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_DISABLE_THE_MUTE, Boolean.valueOf(false)) : false);
    }

    public static final String KEY_DISABLE_COLOR_LABEL = "disable_color_label";
    public static boolean isColorLabelDisabled(Context context) {
        return (isAccelarationEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_DISABLE_COLOR_LABEL, Boolean.valueOf(false)) : false);
    }

    public static final String KEY_HIDE_THUMBNAIL_IMAGES = "hide_thumbnail_images";
    public static boolean hidesThumbnailImages(Context context) {
        return (isAccelarationEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_HIDE_THUMBNAIL_IMAGES, Boolean.valueOf(false)) : false);
    }

    public static final String KEY_HIDE_LOADING_ANIMATION = "hide_loading_animation";
    public static boolean hidesLoadingAnimation(Context context) {
        return (isAccelarationEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_HIDE_LOADING_ANIMATION, Boolean.valueOf(false)) : false);
    }

    public static final String KEY_SIMPLE_TWEET = "simple_tweet";
    public static boolean isSimpleTweet(Context context) {
        return (isAccelarationEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_SIMPLE_TWEET, Boolean.valueOf(false)) : false);
    }

    public static final String KEY_HIDE_ABSOLUTE_TIME = "hide_absolute_time";
    public static boolean hidesAbsoluteTime(Context context) {
        return (isAccelarationEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_HIDE_ABSOLUTE_TIME, Boolean.valueOf(false)) : false);
    }

    public static final String KEY_HIDE_CLIENT_NAME = "hide_client_name";
    public static boolean hidesClientName(Context context) {
        return (isAccelarationEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_HIDE_CLIENT_NAME, Boolean.valueOf(false)) : false);
    }

    public static final String KEY_ENABLE_ACCELARATION = "enable_accelaration";
    /**
     * Master switch for the acceleration group above, defaulting to false.
     */
    public static boolean isAccelarationEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_ENABLE_ACCELARATION, false);
    }

    public static final String KEY_HIDE_ADS_FOR_PRO = "hide_ads_for_pro";
    /**
     * The stored flag is read only when pro or stream notifications are on and ads are not already
     * hidden. Any other case returns true. With both off, the result is true; with pro on and no
     * gift or tweet-about time, the stored value applies, defaulting to false.
     */
    public static boolean hidesAds(Context context) {
        return ((isProSettingsEnabled(context) || isStreamNotificationsEnabled(context)) && !isAdsHidden(context) ?
                    PreferenceUtils.getBoolean(context, KEY_HIDE_ADS_FOR_PRO, Boolean.valueOf(false)) : true);
    }

    public static final String KEY_HIDE_ADS_ON_TAP = "hide_ads_on_tap";
    /**
     * Pro off gives false, so this option has no effect for non-pro users.
     */
    public static boolean hidesAdsOnTap(Context context) {
        return (isProSettingsEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_HIDE_ADS_ON_TAP, Boolean.valueOf(false)) : false);
    }

    public static final String KEY_SHOW_THE_REPLY_NUMBER = "show_the_reply_number";
    public static boolean isShowingTheReplyNumberEnabled(Context context) {
        // Pro off gives false; pro on with nothing stored gives true.
        if (!isProSettingsEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_SHOW_THE_REPLY_NUMBER, Boolean.valueOf(true));
    }

    public static final String KEY_SHOW_ONE_LINE_NAME = "show_one_line_name";
    public static boolean showsOneLineName(Context context) {
        return (isProSettingsEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_SHOW_ONE_LINE_NAME, Boolean.valueOf(false)) : false);
    }

    public static final String KEY_SHOW_CLIENT_NAME = "show_client_name";
    /**
     * Client name and the retweet/favorite counts stay visible (true) when pro is off. Only pro
     * users can hide them.
     */
    public static boolean showsClientName(Context context) {
        return (isProSettingsEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_SHOW_CLIENT_NAME, Boolean.valueOf(true)) : true);
    }

    public static final String KEY_SHOW_RETWEETS_AND_FAVORITES_COUNT = "show_retweets_and_favorites_name";
    public static boolean showsRetweetsAndFavoritesCount(Context context) {
        return (isProSettingsEnabled(context) ?
                    PreferenceUtils.getBoolean(context, KEY_SHOW_RETWEETS_AND_FAVORITES_COUNT, Boolean.valueOf(true)) : true);
    }

    /**
     * Keys for the stream-notification getters above. The master key,
     * KEY_STREAM_NOTIFICATIONS_ENABLED, is also read by hidesAds.
     */
    public static final String KEY_STREAM_NOTIFICATIONS_ENABLED = "stream_notifications_enabled";
    public static final String KEY_STREAM_NOTIFICATIONS_FAVORITE_USERS = "stream_notifications_favorite_users";
    public static final String KEY_STREAM_NOTIFICATIONS_TIMELINE = "stream_notifications_timeline";
    public static final String KEY_STREAM_NOTIFICATIONS_MENTIONS = "stream_notifications_mentions";
    public static final String KEY_STREAM_NOTIFICATIONS_MESSAGES = "stream_notifications_direct_messages";
    public static final String KEY_STREAM_NOTIFICATIONS_RETWEETS = "stream_notifications_retweets";
    public static final String KEY_STREAM_NOTIFICATIONS_FAVORITES = "stream_notifications_favorites";
    public static final String KEY_STREAM_NOTIFICATIONS_NEW_FOLOOWERS = "stream_notifications_new_followers";
    public static final String KEY_STREAM_NOTIFICATIONS_ADDED_TO_LISTS = "stream_notifications_added_to_lists";

    /**
     * getThumbnailSize returns these constants by their stored names. Each constant carries the
     * ratio spelled in its name, for example size_3_4 holds 3 and 4, and size_full holds 1 and 1.
     */
    public static enum ThumbnailSize {
        size_full(1d, 1d),
        size_3_4(3d, 4d),
        size_1_2(1d, 2d),
        size_1_3(1d, 3d),
        size_1_4(1d, 4d);

        /**
         * Kept as doubles, so dividing them gives a fractional result, such as 1/2 = 0.5 for
         * size_1_2, without integer truncation.
         */
        public final double _numerator;
        public final double _denominator;

        private ThumbnailSize(double num, double den) {
            _numerator = num;
            _denominator = den;
        }
    };

    /**
     * The image-quality getters store and return these constant names as strings, so renaming a
     * constant stops stored values from matching.
     */
    public static enum ImageQualityType {
        high,
        medium,
        low,
        ;
    }

    /**
     * getSeeWhoFavorite returns one of these names. dont_use is both its default and its value
     * while pro is off.
     */
    public static enum SeeWhoFavoriteType {
        select_service,
        open_official_twitter,
        open_favstar,
        dont_use,
        ;
    }

    /**
     * The stored sub-action choice is one of these names. open_menu is the fallback for any
     * missing or unrecognized value.
     */
    public static enum TweetSubAction {
        open_menu,
        favorite,
        retweet,
        reply,
        quote_tweet,
        who_retweeted,
        see_who_favorited,
        ;

        /**
         * Catching Exception covers both an unknown name (IllegalArgumentException) and null
         * (NullPointerException), so callers always receive a constant.
         */
        public static TweetSubAction get(String name) {
            try {
                return TweetSubAction.valueOf(name);
            } catch (Exception e) {
                return TweetSubAction.open_menu;
            }
        }
    }

    public static enum SearchSubAction {
        open_menu,
        open_advanced_search,
        open_search_history,
        search_users,
        search_tweets_containing_images,
        search_tweets_containing_links,
        search_tweets_question,
        search_tweets_positive,
        search_tweets_negative,
        search_tweets_including_retweets,
        ;

        /**
         * Same fallback rule as TweetSubAction.get: null or an unrecognized name yields open_menu
         * instead of throwing.
         */
        public static SearchSubAction get(String name) {
            try {
                return SearchSubAction.valueOf(name);
            } catch (Exception e) {
                return SearchSubAction.open_menu;
            }
        }

    }

    /**
     * Private so no instance can be created. All access goes through the static methods.
     */
    private TweechaPreference() {
    }
    
}
