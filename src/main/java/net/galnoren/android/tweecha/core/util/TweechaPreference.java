/*
 * Static accessors over stored key-value settings, keyed by the string constants declared first.
 * Each getter reads one key and supplies a hard-coded default, and each setter writes one key.
 * Many getters first check a master switch (mute settings, acceleration, advanced settings, pro
 * settings, color settings, stream notifications); while that switch is off they return a fixed
 * value and ignore whatever is stored. Some values are stored as strings and turned into ints,
 * dates, lists or enum constants, and most enum lookups fall back to a default constant. A few
 * methods combine several settings, such as the ad, gift and trial rules and the favorite-user
 * string with its migration from an older entry format.
 */
package net.galnoren.android.tweecha.core.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.galnoren.android.graphics.GetImageTask;
import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.twitter.TwitterUserList;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.DateUtils;
import net.galnoren.util.StringUtils;

/**
 * 設定値を呼び出すメソッドのクラスです。
 */
public final class TweechaPreference {

    //Data
    public static final String KEY_USER_ID = "user_id";
    /**
     * The accessors use only the string value of each KEY_ constant as the storage key, so
     * changing a string leaves values saved under the old string unread.
     */
    public static final String KEY_SCREEN_NAME = "screen_name";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_ACCESS_TOKEN_SECRET = "access_token_secret";
    public static final String KEY_PHOTO_URI = "photo_uri";
    public static final String KEY_DEFAULT_VIEW = "default_view";
    public static final String KEY_BLOCK_AND_REPORT_FOR_SPAM = "block_and_report_for_spam";
    public static final String KEY_AUTO_REFRESH_ON_STARTUP = "auto_refresh_on_startup";
    public static final String KEY_DETAIL_VIEW_CLOSE_AFTER_ACTION = "detail_view_close_after_action";
    public static final String KEY_TITLE_BACKGROUND_COLOR = "title_background_color";
    public static final String KEY_TRANSPARENT_BACKGROUND_OF_BUTTONS = "transparent_background_of_buttons";
    public static final String KEY_STARTS_STREAMING_ON_STARTUP = "start_streaming_on_startup";
    public static final String KEY_SHOW_TITLE_BAR = "show_title_bar";
    public static final String KEY_SHOW_MY_ICON_RIGHT_ON_CONVERSATION = "show_my_icon_to_the_right_on_conversation";
    public static final String KEY_SHOW_MY_ICON_RIGHT_ON_TIMELINE = "show_my_icon_to_the_right_on_timeline";
    public static final String KEY_SCROLL_POS_SHOW_ON_COLUMN_TITLE = "scroll_position_show_on_column_title";
    public static final String KEY_SCROLL_POS_SHOW_IN_COLUMN_MENU = "scroll_position_show_in_column_menu";
    public static final String KEY_BACKGROUND_COLOR_TO_ME = "background_color_to_me";
    public static final String KEY_BACKGROUND_COLOR_OF_ME = "background_color_of_me";
    public static final String KEY_BACKGROUND_COLOR_OF_RETWEETS = "background_color_of_retweets";
    public static final String KEY_BACKGROUND_COLOR_OF_QUOTED_TWEETS = "background_color_of_quoted_tweets";
    public static final String KEY_QUOTE_STYLE = "quote_style";
    public static final String KEY_AVOID_READ_MORE_ISSUE = "avoid_read_more_issue";
    public static final String KEY_USE_TWITLONGER = "use_twitlonger";
    public static final String KEY_POST_TWEET_ON = "post_tweet_on";
    public static final String KEY_SHOW_TWEET_DETAIL_ON = "show_tweet_detail_on";
    public static final String KEY_CONFIRMS_ON_RETWEET = "confirmation_retweet";
    public static final String KEY_CONFIRMS_ON_FAVORITE = "confirmation_favorite";
    public static final String KEY_CONFIRMS_ON_EXIT = "confirm_on_exit";
    public static final String KEY_SHOWS_MENTIONS_BUTTON = "show_mentions_button";
    public static final String KEY_SHOWS_LIST_BUTTON = "show_list_button";
    public static final String KEY_SHOWS_REFRESH_BUTTON = "show_refresh_button";
    public static final String KEY_SHOWS_MENU_BUTTON_ON_DETAIL_SCREEN = "shows_menu_button_on_detail_screen";
    public static final String KEY_KEYWORD_SEARCH_NOW = "keyword_search_now";
    public static final String KEY_NOTIFIES = "notification";
    public static final String KEY_NOTIFICATION_MENTIONS = "notification_mentions";
    public static final String KEY_NOTIFICATION_QUOTED_TWEETS = "notification_quoted_tweets";
    public static final String KEY_NOTIFICATION_DIRECT_MESSAGES = "notification_direct_messages";
    public static final String KEY_DISABLE_COLOR_LABEL = "disable_color_label";
    public static final String KEY_DISPLAY_ORIGINAL_IN_REPLY = "display_original_in_reply";
    public static final String KEY_CAMERA_SHORT_CLICK = "camera_short_click";

    public static final String KEY_HIDE_ADS_ON_TAP = "hide_ads_on_tap";

    public static final String KEY_MUTE_SETTINGS_ENABLED = "mute_settings_enabled";
    public static final String KEY_MUTE_TIMELINE = "mute_timeline";
    public static final String KEY_MUTE_LISTS = "mute_lists";
    public static final String KEY_MUTE_CONVERSATION = "mute_conversation";
    public static final String KEY_MUTE_MENTIONS = "mute_mentions";
    public static final String KEY_MUTE_DMS = "mute_dms";
    public static final String KEY_MUTE_SEARCH_RESULTS = "mute_search_results";

    public static final String KEY_ENABLE_ACCELARATION = "enable_accelaration";
    public static final String KEY_DISABLE_THE_MUTE = "disable_the_mute";
    public static final String KEY_HIDE_THUMBNAIL_IMAGES = "hide_thumbnail_images";
    public static final String KEY_HIDE_LOADING_ANIMATION = "hide_loading_animation";
    public static final String KEY_SIMPLE_TWEET = "simple_tweet";
    public static final String KEY_HIDE_ABSOLUTE_TIME = "hide_absolute_time";
    public static final String KEY_HIDE_CLIENT_NAME = "hide_client_name";

    public static final String KEY_ADVANCED_SETTINGS = "advanced_settings";
    public static final String KEY_KEEP_ADVANCE_SETTINGS = "keep_advanced_settings";
    public static final String KEY_EXPANDS_ACCOUNT_LIMIT = "expands_account_limit";
    public static final String KEY_ADVANCED_VIEW_SETTINGS = "advanced_vew_settings";

    public static final String KEY_ENABLE_PRO_SETTINGS = "enable_pro_settings";
    public static final String KEY_ADD_MENU_HIDE_OR_SHOW_THE_ADS = "add_menu_hide_or_show_the_ads";
    public static final String KEY_HIDE_ADS_FOR_PRO = "hide_ads_for_pro";
    public static final String KEY_GET_REPLIES_AUTOMATICALLY = "get_replies_automatically";
    public static final String KEY_SHOW_THE_REPLY_NUMBER = "show_the_reply_number";
    public static final String KEY_SHOW_ONE_LINE_NAME = "show_one_line_name";
    public static final String KEY_SHOW_CLIENT_NAME = "show_client_name";
    /**
     * Read by showsRetweetsAndFavoritesCount; the stored key is the string as written here,
     * whatever the constant name says.
     */
    public static final String KEY_SHOW_RETWEETS_AND_FAVORITES_COUNT = "show_retweets_and_favorites_name";
    public static final String KEY_SHOW_FOLLOWERS_COUNT = "show_followers_count";
    public static final String KEY_LAYOUT_IMAGE_VIEW_BUTTONS = "layout_image_viewer_buttons";
    public static final String KEY_CACHE_AMOUNT_OF_EACH_COLUMN = "cache_amount_of_each_column";
    public static final String KEY_SHOW_ACCOUNT_LIST = "show_account_list";
    public static final String KEY_DONT_ALLOW_COUNT = "dont_allow_count";
    public static final String KEY_VOLUME_KEY_PRESSED = "volume_key_pressed";
    public static final String KEY_SCROLL_LIST = "scroll_list";
    public static final String KEY_REVERSE_SCROLLING = "reverse_scrolling";
    public static final String KEY_FULL_SCREEN = "full_screen";
    public static final String KEY_WIDE_THUMBNAILS = "wide_thumbnails";
    /**
     * Read by isGpuRenderingForced under this exact string.
     */
    public static final String KEY_FORCE_GPU_RENDERING = "force_gpu_rendering4";
    public static final String KEY_OPEN_IMAGE_VIEWER = "open_image_viewer";
    public static final String KEY_LANGUAGE = "language";
    /**
     * Used as a prefix only: the real key is this string, a colon and the account's user id, for
     * example twitter_lists:12345, so each account keeps its own lists.
     */
    public static final String KEY_TWITTER_LISTS = "twitter_lists";
    public static final String KEY_READ_MORE_UP_TO_50 = "read_more_up_to_50_3";
    public static final String KEY_DISPLAYS_REPLY_AVATAR = "displays_reply_avatar";
    public static final String KEY_DISPLAYS_QUOTED_TWEETS = "displays_quoted_tweets";
    public static final String KEY_RETWEETED_SCREEN_NAME = "retweeted_screen_name";
    /**
     * Holds the name of a MediaProviderType constant, written by setMediaProvider and read back
     * through MediaProviderType.get.
     */
    public static final String KEY_MEDIA_PROVIDER = "media_provider";
    public static final String KEY_LOADING_ANIMATION_TYPE = "loading_animation_type";
    public static final String KEY_INIT_TWEETS = "init_tweets";
    public static final String KEY_TEXT = "text";
    public static final String KEY_VIEW_TWEET_BUTTON = "view_tweet_button";
    public static final String KEY_KONAMI_COMMAND = "konami_command";

    public static final String KEY_ENABLE_COLOR_SETTINGS_FOR_PRO = "enable_color_settings_for_pro";
    public static final String KEY_MAIN_COLOR_SET = "main_color_set";
    public static final String KEY_SUB_COLOR_SET = "sub_color_set";
    public static final String KEY_AMBIENT_BACKGROUND_COLOR = "ambient_background_color";
    public static final String KEY_AMBIENT_BOTTOM_GRADIENT = "ambient_bottom_gradient";
    public static final String KEY_AMBIENT_COLUMN_TITLE_COLOR = "ambient_column_title_color";

    public static final String KEY_ALTERNATELY_MENU_OR_SEARCH = "alternately_menu_or_search";
    public static final String KEY_ALTERNATELY_MENTIONS_OR_DM = "alternately_mentions_or_direct_message";
    public static final String KEY_ALTERNATELY_LIST_MENU_OR_LAST_LIST = "alternately_list_menu_or_last_accessed_list";
    public static final String KEY_ALTERNATELY_TIMELINE_OR_TRENDS = "alternately_timeline_or_trends";
    /**
     * Holds the name of a ThumbnailSize constant. getThumbnailSize reads it with valueOf, so the
     * stored text must match a constant name exactly.
     */
    public static final String KEY_THUMBNAIL_SIZE = "thumbnail_size";
    public static final String KEY_IMAGE_QUALITY_ON_TIMELINE = "image_quality_on_timeline";
    public static final String KEY_IMAGE_QUALITY_ON_DETAIL_SCREEN = "image_quality_on_detail_screen";
    public static final String KEY_IMAGE_QUALITY_OF_AVATOR = "image_quality_of_avatar";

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
     * Holds every favorite-user entry concatenated into one string, in the bracketed forms built
     * by getFavoriteUserStringOld and getFavoriteUserString.
     */
    public static final String KEY_FAVORITE_USERS = "favorite_users";
    public static final String KEY_USE_SEARCH_BUTTON = "use_search_button";
    public static final String KEY_TWEET_SUB_ACTION = "tweet_sub_action";
    public static final String KEY_TWEET_SUB_ACTION_FOR_DETAIL = "tweet_sub_action_for_detail";
    public static final String KEY_USE_TWITTER_PLUGINS = "use_twicca_plugins";
    public static final String KEY_USE_FAVSTAR = "use_favstar";
    /**
     * Read by getOpenTwitterType, where the stored value is the name of an OpenTwitterType
     * constant.
     */
    public static final String KEY_SEE_WHO_FAVORITE = "see_who_favorite2";
    public static final String KEY_SEARCH_SUB_ACTION = "search_sub_action";
    public static final String KEY_ENABLE_COLOR_LABEL_TO_RETWEETED_BY = "enable_color_label_to_retweeted_by";
    public static final String KEY_SHOW_SUB_ACTION_BUTTON = "show_sub_action_button";
    public static final String KEY_OPEN_MENU_BY_LONG_TAP_HOME = "open_menu_by_long_tap_home";
    public static final String KEY_OPEN_MENU_BY_LONG_TAP_TWITTER_LOGO = "open_menu_by_long_tap_twitter_logo";

    public static final String KEY_INFORMATION_REVISION = "information_revision";
    public static final String KEY_LATEST_INFO_VIEW = "latest_info_view";
    public static final String KEY_CONFIRMS_ON_RETWEET_AND_FAVORITE = "confirms_retweet_and_favorite";

    public static final String KEY_COLUMN_TWEETS = "column_tweets";
    public static final String KEY_COLUMN_TWEETS_AND_REPLIES = "column_tweets_and_replies";
    public static final String KEY_COLUMN_FAVORITES = "column_favorites";
    public static final String KEY_COLUMN_STREAMING = "column_streaming";
    public static final String KEY_COLUMN_RETWEETED_BY_ME_AND_RT = "column_retweeted_by_me_and_rt";
    public static final String KEY_COLUMN_RETWEETS = "column_retweets";
    public static final String KEY_COLUMN_WHO_RETWEETED = "column_who_retweeted";
    public static final String KEY_COLUMN_TRENDS = "column_trends";

    public static final String KEY_TRENDS_LOCATION = "trends_location";

    public static final String KEY_NOTIFICATION_RETWEETS = "notification_retweets";
    /**
     * Holds a date formatted to text by DateUtils, not a number; getRetweetsLimitDateTime parses
     * it back.
     */
    public static final String KEY_RETWEETS_LIMIT_DATETIME = "retweets_limit_time";
    public static final String KEY_RETWEETS_LIMIT_COUNT = "retweets_limit_count";
    public static final String KEY_TWEET_ABOUT_TWEETCHA_TIME = "tweet_about_tweecha_time";
    /**
     * Holds a formatted date that setGiftDateTime only ever moves forward.
     */
    public static final String KEY_GIFT_DATETTIME = "gift_datetime";

    public static final String KEY_SHOW_CONTENTS_ON_STATUS_BAR = "notification_show_contents_on_status_bar";
    public static final String KEY_SOUND_AND_VIBE_RE_NOTIFICATION = "sound_and_vibe_re_notification";

    public static final String KEY_APP_TYPE = "app_type";

    public static final String KEY_REFRESH_ITEM_NAME_ON_STARTUP = "refresh_item_name_on_startup";

    /**
     * The five size keys hold numbers as text, which the size getters convert with
     * Integer.parseInt.
     */
    public static final String KEY_SIZE_ICON = "size_icon";
    public static final String KEY_SIZE_NAME = "size_name";
    public static final String KEY_SIZE_SCREENNAME = "size_screen_name";
    public static final String KEY_SIZE_TEXT = "size_text";
    public static final String KEY_SIZE_VIA_AND_RETWEET = "size_via_and_retweet";

    public static final String KEY_SHOW_ICON = "show_icon";
    public static final String KEY_SHOW_NAME = "show_name";

    /**
     * Holds a TweetSubAction constant name, read by getSubAction.
     */
    public static final String KEY_SELECT_SUB_ACTION = "select_sub_action";

    /**
     * Holds a formatted date; isTrialPeriodActivated treats the trial as running while this date
     * is in the future.
     */
    public static final String KEY_TRIAL_PERIOD_LIMIT = "trial_period_limit";
    public static final String KEY_IS_TRIAL_PERIOD_GIFT_SHOWN = "is_trial_period_gift_shown";

    // Values:format
    public static final String VALUE_LEFT = "left";
    /**
     * Position values for the account list, the tweet button and the image viewer buttons; all
     * three of those getters fall back to VALUE_RIGHT.
     */
    public static final String VALUE_RIGHT = "right";

    // Values:camera_short_click
    public static final String VALUE_CAMERA_SHORT_CLICK_OPEN_MENU = "open_menu";
    /**
     * Values for KEY_CAMERA_SHORT_CLICK; getCameraShortClick falls back to the open-menu value.
     */
    public static final String VALUE_CAMERA_SHORT_CLICK_SELECT_PHOTO = "select_photo";
    public static final String VALUE_CAMERA_SHORT_CLICK_TAKE_PHOTO = "take_photo";

    /**
     * Every member is static, and the private constructor stops anyone from creating an instance.
     */
    private TweechaPreference() {}

    /* General Preferences */

    public static long getUserId(Context context) {
        // Returns 0 when no user id has been stored.
        return PreferenceUtils.getLong(context, KEY_USER_ID, 0);
    }

    public static void setUserId(Context context, long value) {
        PreferenceUtils.putLong(context, KEY_USER_ID, value);
    }

    public static String getScreenName(Context context) {
        // Falls back to an empty string, whereas the token getters below fall back to null, so
        // callers test the two in different ways.
        return PreferenceUtils.getString(context, KEY_SCREEN_NAME, "");
    }

    public static void setScreenName(Context context, String value) {
        PreferenceUtils.putString(context, KEY_SCREEN_NAME, value);
    }

    public static String getAccessToken(Context context) {
        // Returns null when no token has been stored, which lets callers tell a missing login
        // apart from an empty value.
        return PreferenceUtils.getString(context, KEY_ACCESS_TOKEN, null);
    }

    public static void setAccessToken(Context context, String value) {
        PreferenceUtils.putString(context, KEY_ACCESS_TOKEN, value);
    }

    public static String getAccessTokenSecret(Context context) {
        return PreferenceUtils.getString(context, KEY_ACCESS_TOKEN_SECRET, null);
    }

    public static void setAccessTokenSecret(Context context, String value) {
        PreferenceUtils.putString(context, KEY_ACCESS_TOKEN_SECRET, value);
    }

    public static void daleteIgnoreTwitter(Context context) {
        // Deletes the screen name, token and token secret in one call but leaves KEY_USER_ID
        // alone, so getUserId still returns the previous id afterwards.
        PreferenceUtils.delete(context, new String[]{KEY_SCREEN_NAME, KEY_ACCESS_TOKEN, KEY_ACCESS_TOKEN_SECRET});
    }

    public static String getPhotoUri(Context context) {
        return PreferenceUtils.getString(context, KEY_PHOTO_URI, "");
    }

    public static void setPhotoUri(Context context, String value) {
        PreferenceUtils.putString(context, KEY_PHOTO_URI, value);
    }

    public static String getDefaultView(Context context) {
        // Default column identifier used when nothing has been chosen.
        return PreferenceUtils.getString(context, KEY_DEFAULT_VIEW, "sys:timeline");
    }

    public static boolean isEnabledBlockAndReprotForSpam(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_BLOCK_AND_REPORT_FOR_SPAM, true);
    }

    public static boolean refreshesOnStartup(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_AUTO_REFRESH_ON_STARTUP, false);
    }

    public static boolean closesDetailViewAfterAction(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_DETAIL_VIEW_CLOSE_AFTER_ACTION, true);
    }

    public static String getTitleBackgroundColor(Context context) {
        // The color is kept as a text color value, not as an int.
        return PreferenceUtils.getString(context, KEY_TITLE_BACKGROUND_COLOR, "#057ED0");
    }

    public static boolean isTransparentBackgroundOfButtons(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_TRANSPARENT_BACKGROUND_OF_BUTTONS, true);
    }

    public static boolean startsStreamingOnStartup(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_STARTS_STREAMING_ON_STARTUP, false);
    }

    public static boolean showsMyIconToRightSideOnConversation(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_SHOW_MY_ICON_RIGHT_ON_CONVERSATION, true);
    }

    public static boolean showsScrollPositionOnColumnTitle(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_SCROLL_POS_SHOW_ON_COLUMN_TITLE, true);
    }

    public static boolean showsScrollPositionInColumnMenu(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_SCROLL_POS_SHOW_IN_COLUMN_MENU, true);
    }

    public static String getBackgroundColorToMe(Context context) {
        // The four background color settings hold color names as text, for example skyblue;
        // interpreting them is up to the caller.
        return PreferenceUtils.getString(context, KEY_BACKGROUND_COLOR_TO_ME, "skyblue");
    }

    public static String getBackgroundColorOfMe(Context context) {
        return PreferenceUtils.getString(context, KEY_BACKGROUND_COLOR_OF_ME, "red2");
    }

    public static String getBackgroundColorOfRetweets(Context context) {
        return PreferenceUtils.getString(context, KEY_BACKGROUND_COLOR_OF_RETWEETS, "gray2");
    }

    public static String getBackgroundColorOfQuotedTweets(Context context) {
        return PreferenceUtils.getString(context, KEY_BACKGROUND_COLOR_OF_QUOTED_TWEETS, "blue2");
    }

    public static TweechaUtils.QuoteStyle getQuoteStyle(Context context) {
        // Stores the QuoteStyle constant name and converts it with QuoteStyle.parse, defaulting to
        // link_to_tweet.
        return TweechaUtils.QuoteStyle.parse(PreferenceUtils.getString(context, KEY_QUOTE_STYLE, TweechaUtils.QuoteStyle.link_to_tweet.name()));
    }

    public static boolean isTwitlongerEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_USE_TWITLONGER, true);
    }

    public static TwitterAppType getPostTweetOn(Context context) {
        // TwitterAppType.parse turns an unknown or malformed stored value into tweecha_app, so
        // this getter always returns a constant.
        return TwitterAppType.parse(PreferenceUtils.getString(context, KEY_POST_TWEET_ON, TwitterAppType.tweecha_app.name()));
    }

    public static TwitterAppType getShowTweetDetailOn(Context context) {
        return TwitterAppType.parse(PreferenceUtils.getString(context, KEY_SHOW_TWEET_DETAIL_ON, TwitterAppType.tweecha_app.name()));
    }

    public static boolean confirmsOnRetweet(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_CONFIRMS_ON_RETWEET, true);
    }

    public static boolean confirmsOnFavorite(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_CONFIRMS_ON_FAVORITE, true);
    }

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

    public static boolean showsMenuMoreButtonOnDetailScreen(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_SHOWS_MENU_BUTTON_ON_DETAIL_SCREEN, true);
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
        // Master switch for the six mutes* getters below. While it is false each of them returns
        // false, whatever its own key holds.
        return PreferenceUtils.getBoolean(context, KEY_MUTE_SETTINGS_ENABLED, true);
    }

    public static boolean mutesTimeline(Context context) {
        if (!isMuteSettingsEnabled(context)) {
            return false;
        }
        // Unlike the other mute scopes, the timeline is muted by default once the master switch is
        // on.
        return PreferenceUtils.getBoolean(context, KEY_MUTE_TIMELINE, true);
    }

    public static boolean mutesLists(Context context) {
        if (!isMuteSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_MUTE_LISTS, false);
    }

    public static boolean mutesConversation(Context context) {
        if (!isMuteSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_MUTE_CONVERSATION, false);
    }

    public static boolean mutesMentions(Context context) {
        if (!isMuteSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_MUTE_MENTIONS, false);
    }

    public static boolean mutesDMs(Context context) {
        if (!isMuteSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_MUTE_DMS, false);
    }

    public static boolean mutesSearchResults(Context context) {
        if (!isMuteSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_MUTE_SEARCH_RESULTS, false);
    }

    public static boolean isAccelarationEnabled(Context context) {
        // Master switch for the group of getters from isMuteDisabled to hidesClientName. While it
        // is false each returns false, so none of those options applies.
        return PreferenceUtils.getBoolean(context, KEY_ENABLE_ACCELARATION, false);
    }

    public static boolean isMuteDisabled(Context context) {
        if (!isAccelarationEnabled(context)) {
            return false;
        }
        // True only when acceleration is on and disable_the_mute is stored as true; the name
        // describes a disabled feature, so true means the mute is switched off.
        return PreferenceUtils.getBoolean(context, KEY_DISABLE_THE_MUTE, false);
    }

    public static boolean isColorLabelDisabled(Context context) {
        if (!isAccelarationEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_DISABLE_COLOR_LABEL, false);
    }

    public static boolean hidesThumbnailImages(Context context) {
        if (!isAccelarationEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_HIDE_THUMBNAIL_IMAGES, false);
    }

    public static boolean hidesLoadingAnimation(Context context) {
        if (!isAccelarationEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_HIDE_LOADING_ANIMATION, false);
    }

    public static boolean isSimpleTweet(Context context) {
        if (!isAccelarationEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_SIMPLE_TWEET, false);
    }

    public static boolean hidesAbsoluteTime(Context context) {
        if (!isAccelarationEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_HIDE_ABSOLUTE_TIME, false);
    }

    public static boolean hidesClientName(Context context) {
        if (!isAccelarationEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_HIDE_CLIENT_NAME, false);
    }

    public static boolean canSettingsAdvanced(Context context) {
        // Always returns true, so isAdvancedSettingsEnabled depends only on the stored
        // advanced_settings flag.
        return true;
    }

    public static boolean keepsSettingsAdvanced(Context context) {
        // Not gated by any switch, unlike the other advanced getters.
        return PreferenceUtils.getBoolean(context, KEY_KEEP_ADVANCE_SETTINGS, false);
    }

    public static boolean isAdvancedSettingsEnabled(Context context) {
        if (!canSettingsAdvanced(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_ADVANCED_SETTINGS, false);
    }

    /**
     * Returns the account limit as text: "2" while advanced settings are off, otherwise the stored
     * value, defaulting to "5". Callers must convert it to a number themselves.
     */
    public static String expandsAccountLimit(Context context) {
        if (!isAdvancedSettingsEnabled(context)) {
            return "2";
        }
        return PreferenceUtils.getString(context, KEY_EXPANDS_ACCOUNT_LIMIT, "5");
    }

    /**
     * Second level of gating: advanced view settings count only when advanced settings are on, and
     * the three view getters below depend on this result.
     */
    public static boolean isAdvancedViewSettingsEnabled(Context context) {
        if (!isAdvancedSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_ADVANCED_VIEW_SETTINGS, false);
    }

    public static boolean showsMyIconToRightSideOnTimeline(Context context) {
        if (!isAdvancedViewSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_SHOW_MY_ICON_RIGHT_ON_TIMELINE, false);
    }

    /**
     * Falls back to true when view settings are off, so names stay visible unless the user opts in
     * and then turns them off.
     */
    public static boolean showsName(Context context) {
        if (!isAdvancedViewSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_SHOW_NAME, true);
    }

    public static boolean showsProfileIcon(Context context) {
        if (!isAdvancedViewSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_SHOW_ICON, true);
    }

    public static boolean isProSettingsEnabled(Context context) {
        // Master switch for most of the getters below. When it is off each returns a fixed value,
        // which often, but not always, matches the stored default. For example,
        // getsRepiesAutomatically returns false while pro settings are off, even though its stored
        // default is true.
        return PreferenceUtils.getBoolean(context, KEY_ENABLE_PRO_SETTINGS, false);
    }

    public static boolean isColorSettingsForProEnabled(Context context) {
        // Gates the color set and ambient getters near the end, and also counts toward
        // isProFeaturesActivated.
        return PreferenceUtils.getBoolean(context, KEY_ENABLE_COLOR_SETTINGS_FOR_PRO, false);
    }

    public static boolean addsMenuHideOrShowTheAds(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_ADD_MENU_HIDE_OR_SHOW_THE_ADS, false);
    }

    public static boolean isTrialPeriodActivated(Context context) {
        // The trial is active only while the stored limit date lies in the future according to
        // DateUtils.isFuture.
        return DateUtils.isFuture(getTrialPeriodLimit(context));
    }

    public static boolean isGiftActivated(Context context) {
        // Either a stored gift date or a recorded tweet about the app is enough to activate the
        // gift.
        return TweechaPreference.isGifted(context) || TweechaPreference.isTweetedAboutTweecha(context);
    }

    public static boolean isGiftAndTrialPeriodActivated(Context context) {
        return isGiftActivated(context) || isTrialPeriodActivated(context);
    }

    public static boolean isTrialPeriodGiftShown(Context context) {
        // Defaults to true, so the gift icon can show before this flag has ever been written.
        return PreferenceUtils.getBoolean(context, KEY_IS_TRIAL_PERIOD_GIFT_SHOWN, true);
    }

    public static boolean isTrialPeriodGiftIconActivated(Context context) {
        // The icon is offered only when neither the gift nor the trial is active. Once either
        // becomes active it disappears, whatever the shown flag holds.
        if (isGiftAndTrialPeriodActivated(context)) {
            return false;
        }
        return isTrialPeriodGiftShown(context);
    }

    /**
     * Pro features are active if at least one of these holds:
     * pro settings are enabled, stream notifications are enabled,
     * color settings are enabled, or multiple accounts are in use.
     */
    public static boolean isProFeaturesActivated(Context context) {
        // Because of short-circuit evaluation, the TweechaSQLiteOpenHelper instance is consulted
        // only when all three preference flags are false.
        return isProSettingsEnabled(context) || isStreamNotificationsEnabled(context) || isColorSettingsForProEnabled(context) || TweechaSQLiteOpenHelper.getInstance(context).isMultipleAccount();
    }

    public static boolean hidesAds(Context context) {
        // Users without any pro feature get ads hidden. Ads can appear only when pro features are
        // active, no gift or trial is running, and hide_ads_for_pro is still false. For example,
        // enabling stream notifications alone with no gift and no trial makes this return false.
        if (!isProFeaturesActivated(context)) {
            return true;
        }

        // Ads stay hidden while the trial period or the gift is active.
        if (isGiftAndTrialPeriodActivated(context)) {
            return true;
        }

        return PreferenceUtils.getBoolean(context, KEY_HIDE_ADS_FOR_PRO, false);
    }

    public static boolean hidesAdsOnTap(Context context) {
        // Gated by the pro settings flag alone, not by the broader isProFeaturesActivated used in
        // hidesAds.
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_HIDE_ADS_ON_TAP, false);
    }

    public static boolean getsRepiesAutomatically(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        // Returns false while pro settings are off, but true once they are turned on and the key
        // has never been written.
        return PreferenceUtils.getBoolean(context, KEY_GET_REPLIES_AUTOMATICALLY, true);
    }

    public static boolean isShowingTheReplyNumberEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_SHOW_THE_REPLY_NUMBER, true);
    }

    public static boolean showsOneLineName(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_SHOW_ONE_LINE_NAME, false);
    }

    public static boolean showsClientName(Context context) {
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        // Falls back to true when pro settings are off, so the client name keeps showing by
        // default.
        return PreferenceUtils.getBoolean(context, KEY_SHOW_CLIENT_NAME, true);
    }

    public static boolean showsRetweetsAndFavoritesCount(Context context) {
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_SHOW_RETWEETS_AND_FAVORITES_COUNT, true);
    }

    public static boolean showsFollowersCount(Context context) {
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_SHOW_FOLLOWERS_COUNT, true);
    }

    public static int getCacheAmountOfEachColumn(Context context) {
        if (!isProSettingsEnabled(context)) {
            return 300;
        }
        // The value is stored as text, for example "300", and parsed with Integer.parseInt, which
        // throws NumberFormatException if the stored text is not an integer.
        return Integer.parseInt(PreferenceUtils.getString(context, KEY_CACHE_AMOUNT_OF_EACH_COLUMN, "300"));
    }

    public static boolean showsTitleBar(Context context) {
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_SHOW_TITLE_BAR, true);
    }

    public static boolean displaysReplyAvatar(Context context) {
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_DISPLAYS_REPLY_AVATAR, true);
    }

    public static boolean displaysQuotedTweets(Context context) {
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_DISPLAYS_QUOTED_TWEETS, true);
    }

    public static boolean isFullScreen(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_FULL_SCREEN, false);
    }

    public static boolean isWideThumbnails(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_WIDE_THUMBNAILS, false);
    }

    public static GetImageTask.AnimationType getLoadingAnimationType(Context context) {
        if (!isProSettingsEnabled(context)) {
            return GetImageTask.AnimationType.invisible;
        }
        // Uses Enum.valueOf directly rather than a fallback helper, so a stored name that is not
        // exactly an AnimationType constant throws IllegalArgumentException.
        return GetImageTask.AnimationType.valueOf(PreferenceUtils.getString(context, KEY_LOADING_ANIMATION_TYPE, GetImageTask.AnimationType.invisible.name()));
    }

    public static boolean initTweets(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_INIT_TWEETS, false);
    }

    public static void setInitTweets(Context context, boolean value) {
        // Writes the flag even while pro settings are off, but initTweets keeps returning false
        // until pro settings are enabled.
        PreferenceUtils.putBoolean(context, KEY_INIT_TWEETS, value);
    }

    public static String getOpenTwitterType(Context context) {
        if (!isProSettingsEnabled(context)) {
            // Returns a constant name as text, not the enum. While pro settings are off it returns
            // dont_use; once they are on it defaults to open_official_twitter.
            return OpenTwitterType.dont_use.name();
        }
        return PreferenceUtils.getString(context, KEY_SEE_WHO_FAVORITE, OpenTwitterType.open_official_twitter.name());
    }

    public static boolean isUseFavstarEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        // Like the other pro-gated flags here, this reads false while pro settings are off but
        // defaults to true once they are on.
        return PreferenceUtils.getBoolean(context, KEY_USE_FAVSTAR, true);
    }

    public static boolean isUseTwitterPluginsEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_USE_TWITTER_PLUGINS, true);
    }

    public static boolean isColorLabelToRetweetedByEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_ENABLE_COLOR_LABEL_TO_RETWEETED_BY, true);
    }

    public static boolean isGpuRenderingForced(Context context) {
        // Not gated, and defaults to true.
        return PreferenceUtils.getBoolean(context, KEY_FORCE_GPU_RENDERING, true);
    }

    public static boolean isReadMoreUpTo50(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_READ_MORE_UP_TO_50, false);
    }

    public static String getLanguage(Context context) {
        return PreferenceUtils.getString(context, KEY_LANGUAGE, "");
    }

    public static void setTwitterUserLists(Context context, long userId, List<TwitterUserList> values) {
        // Three stored forms: a null list stores null, an empty list stores an empty string, and
        // otherwise the items are joined with the three-character separator. getTwitterUserLists
        // relies on this to tell the cases apart.
        String sItem = null;
        if (values != null) {
            if (values.size() == 0) {
                sItem = "";
            } else {
                StringBuilder sb = new StringBuilder();
                for (TwitterUserList e : values) {
                    // Every item is written with a leading separator, so the result always begins
                    // with one separator, which the substring call strips.
                    sb.append("</>" + e.getItemsString());
                }
                // Drops the leading three-character separator. For example, items A and B build
                // "</>A</>B", which becomes "A</>B".
                sItem = sb.substring(3);    // same as new String(sb).substring(3)
            }
        }
        // The key is scoped by account, for example twitter_lists:7 for user 7, so one account's
        // lists never overwrite another's.
        PreferenceUtils.putString(context, KEY_TWITTER_LISTS + ":" + String.valueOf(userId), sItem);
    }

    public static List<TwitterUserList> getTwitterUserLists(Context context, long userId, boolean returnsNull) {
        // A missing key reads as null here, which is how "never saved" is told apart from "saved
        // as empty".
        String sItem = PreferenceUtils.getString(context, KEY_TWITTER_LISTS + ":" + String.valueOf(userId), null);
        List<TwitterUserList> lists = new ArrayList<TwitterUserList>();
        // Nothing stored: the result is null when the caller asked for null, otherwise the empty
        // list created above.
        if (sItem == null) {
            if (returnsNull) {
                lists = null;
            }
        } else if (!StringUtils.equals("", sItem)) {
            // String.split treats its argument as a regex; this separator contains no special
            // characters, so it splits on the literal text. A saved item containing the separator
            // would split into extra items.
            for (String item : sItem.split("</>")) {
                TwitterUserList list = new TwitterUserList();
                list.setItem(item);
                lists.add(list);
            }
        }
        return lists;
    }

    public static List<TwitterUserList> getTwitterUserLists(Context context, long userId) {
        // Passes false for returnsNull, so this overload returns an empty list instead of null
        // when nothing is stored.
        return getTwitterUserLists(context, userId, false);
    }

    public static boolean isNotificationMentionsEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_NOTIFICATION_MENTIONS, true);
    }

    public static boolean isNotificationQuotedTweetsEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_NOTIFICATION_QUOTED_TWEETS, true);
    }

    public static boolean isNotificationDirectMessageEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_NOTIFICATION_DIRECT_MESSAGES, true);
    }

    public static boolean isNotificationRetweetsEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            // Stays true while pro settings are off, so retweet notifications are on unless the
            // user switches them off with pro enabled.
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_NOTIFICATION_RETWEETS, true);
    }

    public static boolean isColumnTweetsEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        // The only column flag that defaults to false, both while gated and when unset.
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_TWEETS, false);
    }

    public static boolean isColumnTweetsAndRepliesEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            // The other column flags below all return true while pro settings are off and default
            // to true once they are on.
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_TWEETS_AND_REPLIES, true);
    }

    public static boolean isColumnFavoritesEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_FAVORITES, true);
    }

    public static boolean isColumnStreamingEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_STREAMING, true);
    }

    public static boolean isColumnRetweetedByMeAndRtEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_RETWEETED_BY_ME_AND_RT, true);
    }

    public static boolean isColumnWhoRetweetedEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_WHO_RETWEETED, true);
    }

    public static boolean isColumnRetweetsEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_RETWEETS, true);
    }

    public static boolean isColumnTrendsEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_COLUMN_TRENDS, true);
    }

    public static String getTrendsLocation(Context context) {
        // Returns null when no trends location has been stored.
        return PreferenceUtils.getString(context, KEY_TRENDS_LOCATION, null);
    }

    public static void setTrendsLocation(Context context, String value) {
        PreferenceUtils.putString(context, KEY_TRENDS_LOCATION, value);
    }

    public static void setTweetAboutTweechaTime(Context context, Date value) {
        // The date is stored as formatted text; getTweetAboutTweechaTime parses it back.
        PreferenceUtils.putString(context, KEY_TWEET_ABOUT_TWEETCHA_TIME, DateUtils.formatDateToDateDateTime(value));
    }

    public static Date getTweetAboutTweechaTime(Context context) {
        String sDate = PreferenceUtils.getString(context, KEY_TWEET_ABOUT_TWEETCHA_TIME, null);
        // The null check skips parsing when nothing is stored, so this returns null for a missing
        // value.
        return sDate != null ? DateUtils.parseFromDateTime(sDate) : null;
    }

    public static void setRetweetsLimitDateTime(Context context, Date value) {
        PreferenceUtils.putString(context, KEY_RETWEETS_LIMIT_DATETIME, DateUtils.formatDateToDateDateTime(value));
    }

    public static Date getRetweetsLimitDateTime(Context context) {
        String sDate = PreferenceUtils.getString(context, KEY_RETWEETS_LIMIT_DATETIME, null);
        // Passes the stored text to DateUtils.parseFromDateTime even when it is null, so the
        // result for a missing value is whatever that method returns for null.
        return DateUtils.parseFromDateTime(sDate);
    }

    public static void setRetweetsLimitCount(Context context, long value) {
        PreferenceUtils.putLong(context, KEY_RETWEETS_LIMIT_COUNT, value);
    }

    public static long getRetweetsLimitCount(Context context) {
        // Returns 0 when no count has been stored.
        return PreferenceUtils.getLong(context, KEY_RETWEETS_LIMIT_COUNT, 0);
    }

    public static boolean isTweetedAboutTweecha(Context context) {
        Date lastTweetAboutTweecha = TweechaPreference.getTweetAboutTweechaTime(context);
        // False when no tweet time is stored. Otherwise the result comes from DateUtils.compareTo
        // with the stored time, Calendar.HOUR and the hour count from
        // TweechaPrimeUtils.getDisappearAdsHours.
        return lastTweetAboutTweecha != null && DateUtils.compareTo(lastTweetAboutTweecha, Calendar.HOUR, TweechaPrimeUtils.getDisappearAdsHours(context)) >= 0;
    }

    public static void setGiftDateTime(Context context, Date value) {
        Date preDate = getGiftDateTime(context);
        // Writes only when nothing is stored yet or the new date is the same or later, so the gift
        // date never moves backwards. A call with an earlier date than the stored one changes
        // nothing.
        if (preDate == null || preDate.compareTo(value) <= 0) {
            PreferenceUtils.putString(context, KEY_GIFT_DATETTIME, DateUtils.formatDateToDateDateTime(value));
        }
    }

    public static Date getGiftDateTime(Context context) {
        String sDate = PreferenceUtils.getString(context, KEY_GIFT_DATETTIME, null);
        return sDate != null ? DateUtils.parseFromDateTime(sDate) : null;
    }

    public static boolean isGifted(Context context) {
        Date giftedDateTime = getGiftDateTime(context);
        // False when no gift date is stored; otherwise it depends on DateUtils.compareTo for that
        // date being zero or more.
        return giftedDateTime != null && DateUtils.compareTo(giftedDateTime) >= 0;
    }

    public static String getShowAccontList(Context context) {
        return PreferenceUtils.getString(context, KEY_SHOW_ACCOUNT_LIST, VALUE_RIGHT);
    }

    public static boolean isShowContentsOnStatusBarEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_SHOW_CONTENTS_ON_STATUS_BAR, true);
    }

    public static boolean isSoundAndVibeReNotification(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_SOUND_AND_VIBE_RE_NOTIFICATION, true);
    }

    public static String getAppTypeName(Context context) {
        return PreferenceUtils.getString(context, KEY_APP_TYPE, "tweecha");
    }

    public static void setAppTypeName(Context context, String name) {
        PreferenceUtils.putString(context, KEY_APP_TYPE, name);
    }

    public static String getRefreshItemNameOnStartup(Context context) {
        return PreferenceUtils.getString(context, KEY_REFRESH_ITEM_NAME_ON_STARTUP, null);
    }

    public static void setRefreshItemNameOnStartup(Context context, String itemName) {
        PreferenceUtils.putString(context, KEY_REFRESH_ITEM_NAME_ON_STARTUP, itemName);
    }

    public static int getIconSize(Context context) {
        // The five size getters parse stored text with Integer.parseInt, and each has its own
        // default; here "48" becomes 48.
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

    public static void setRetweetedScreenName(Context context, String value) {
        PreferenceUtils.putString(context, KEY_RETWEETED_SCREEN_NAME, value);
    }

    /**
     * Position of the post a tweet button.
     */
    public static String getTweetButtonPosition(Context context) {
        return PreferenceUtils.getString(context, KEY_VIEW_TWEET_BUTTON, VALUE_RIGHT);
    }

    public static String getImageViewerButtonsLayout(Context context) {
        return PreferenceUtils.getString(context, KEY_LAYOUT_IMAGE_VIEW_BUTTONS, VALUE_RIGHT);
    }

    public static long getDontAllowCount(Context context) {
        return PreferenceUtils.getLong(context, KEY_DONT_ALLOW_COUNT, 0);
    }

    public static void setDontAllowCount(Context context, long count) {
        PreferenceUtils.putLong(context, KEY_DONT_ALLOW_COUNT, count);
    }

    public static boolean isVolumeKeyPressed(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_VOLUME_KEY_PRESSED, false);
    }

    public static void setVolumeKeyPressed(Context context, boolean value) {
        PreferenceUtils.putBoolean(context, KEY_VOLUME_KEY_PRESSED, value);
    }

    public static boolean isScrollListEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_SCROLL_LIST, true);
    }

    public static boolean isScrollingReversed(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_REVERSE_SCROLLING, false);
    }

    public static boolean isOpenImageViewerOnThumbnailEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_OPEN_IMAGE_VIEWER, true);
    }

    public static String getText(Context context) {
        return PreferenceUtils.getString(context, KEY_TEXT, "");
    }

    public static void setText(Context context, String target) {
        PreferenceUtils.putString(context, KEY_TEXT, target);
    }

    public static boolean isAlternatelyMenuOrSearchEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_ALTERNATELY_MENU_OR_SEARCH, false);
    }

    public static boolean isAlternatelyMentionsOrDirectMessageEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_ALTERNATELY_MENTIONS_OR_DM, false);
    }

    public static boolean isAlternatelyListMenuOrLastAccessedListhEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_ALTERNATELY_LIST_MENU_OR_LAST_LIST, false);
    }

    public static boolean isAlternatelyTimelineOrTrendsEnabled(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_ALTERNATELY_TIMELINE_OR_TRENDS, false);
    }

    public static ThumbnailSize getThumbnailSize(Context context) {
        if (!isProSettingsEnabled(context)) {
            return ThumbnailSize.size_1_2;
        }
        // Uses valueOf directly, so the stored text must exactly match a ThumbnailSize name or an
        // IllegalArgumentException is thrown.
        return ThumbnailSize.valueOf(PreferenceUtils.getString(context, KEY_THUMBNAIL_SIZE, ThumbnailSize.size_1_2.name()));
    }

    public static String getImageQualityOnTimeline(Context context) {
        if (!isProSettingsEnabled(context)) {
            // The image quality getters return ImageQualityType names as text, not constants.
            return ImageQualityType.low.name();
        }
        return PreferenceUtils.getString(context, KEY_IMAGE_QUALITY_ON_TIMELINE, ImageQualityType.low.name());
    }

    public static String getImageQualityOnDetailScreen(Context context) {
        if (!isProSettingsEnabled(context)) {
            return ImageQualityType.medium.name();
        }
        return PreferenceUtils.getString(context, KEY_IMAGE_QUALITY_ON_DETAIL_SCREEN, ImageQualityType.medium.name());
    }

    public static String getImageQualityOfAvatar(Context context) {
        if (!isProSettingsEnabled(context)) {
            return ImageQualityType.medium.name();
        }
        return PreferenceUtils.getString(context, KEY_IMAGE_QUALITY_OF_AVATOR, ImageQualityType.medium.name());
    }

    public static boolean isStreamNotificationsEnabled(Context context) {
        // Master switch for the stream notification getters below, and one of the conditions in
        // isProFeaturesActivated.
        return PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_ENABLED, false);
    }

    public static boolean isStreamNotificationsFavoriteUsersEnabled(Context context) {
        if (!isStreamNotificationsEnabled(context)) {
            return false;
        }
        // The favorite-users and timeline sub-flags default to false; the other stream sub-flags
        // default to true.
        return PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_FAVORITE_USERS, false);
    }

    public static boolean isStreamNotificationsTimelineEnabled(Context context) {
        if (!isStreamNotificationsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_TIMELINE, false);
    }

    public static boolean isStreamNotificationsMentionsEnabled(Context context) {
        if (!isStreamNotificationsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_MENTIONS, true);
    }

    public static boolean isStreamNotificationsMessagesEnabled(Context context) {
        if (!isStreamNotificationsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_MESSAGES, true);
    }

    public static boolean isStreamNotificationsRetweetsEnabled(Context context) {
        if (!isStreamNotificationsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_RETWEETS, true);
    }

    public static boolean isStreamNotificationsFavoritesEnabled(Context context) {
        if (!isStreamNotificationsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_FAVORITES, true);
    }

    public static boolean isStreamNotificationsNewFollowersEnabled(Context context) {
        if (!isStreamNotificationsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_NEW_FOLOOWERS, true);
    }

    public static boolean isStreamNotificationsAddedToListsEnabled(Context context) {
        if (!isStreamNotificationsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_STREAM_NOTIFICATIONS_ADDED_TO_LISTS, true);
    }

    public static String getFavoriteUsers(Context context) {
        // Returns an empty string when no favorites are stored, so contains and replace on the
        // result are always safe to call.
        return PreferenceUtils.getString(context, KEY_FAVORITE_USERS, "");
    }

    public static void setFavoriteUsers(Context context, String value) {
        PreferenceUtils.putString(context, KEY_FAVORITE_USERS, value);
    }

    public static String getFavoriteUserStringOld(long targetUserId) {
        // Older per-target entry format without an account id; for example, target 42 becomes
        // "[42]".
        return "[" + String.valueOf(targetUserId) + "]";
    }

    public static boolean containsFavofriteUsersOld(Context context, long targetUserId) {
        // Matches by substring. The brackets keep target 4 from matching inside "[42]".
        return getFavoriteUsers(context).contains(getFavoriteUserStringOld(targetUserId));
    }

    public static void removeFavoriteUserOld(Context context, long targetUserId) {
        if (containsFavofriteUsersOld(context, targetUserId)) {
            // String.replace removes every occurrence of the entry, not just the first.
            setFavoriteUsers(context, getFavoriteUsers(context).replace(getFavoriteUserStringOld(targetUserId), ""));
        }
    }

    public static String getFavoriteUserString(long userId, long targetUserId) {
        // Per-account entry format; for example, user 1 marking target 42 gives "[1:42]", so the
        // same target can be a favorite of one account and not of another.
        return "[" + String.valueOf(userId) + ":" + String.valueOf(targetUserId) + "]";
    }

    public static boolean containsFavofriteUsers(Context context, long userId, long targetUserId) {
        boolean result;
        // An entry in the old format is migrated to the per-account format.
        if (getFavoriteUsers(context).contains(getFavoriteUserStringOld(targetUserId))) {
            // The old entry must be removed before addFavoriteUser runs. That call asks
            // containsFavofriteUsers again, which now takes the else branch instead of recursing
            // once more.
            removeFavoriteUserOld(context, targetUserId);
            addFavoriteUser(context, userId, targetUserId);
            result = true;
        } else {
            result = getFavoriteUsers(context).contains(getFavoriteUserString(userId, targetUserId));
        }
        return result;
    }

    public static void addFavoriteUser(Context context, long userId, long targetUserId) {
        // Goes through containsFavofriteUsers, so adding also migrates any old-format entry for
        // the target. A duplicate is never appended.
        if (!containsFavofriteUsers(context, userId, targetUserId)) {
            setFavoriteUsers(context, getFavoriteUsers(context) + getFavoriteUserString(userId, targetUserId));
        }
    }

    public static void removeFavoriteUser(Context context, long userId, long targetUserId) {
        if (containsFavofriteUsers(context, userId, targetUserId)) {
            // Removes every copy of the per-account entry. An old-format entry is migrated first
            // by the contains check and then removed here.
            setFavoriteUsers(context, getFavoriteUsers(context).replace(getFavoriteUserString(userId, targetUserId), ""));
        }
    }

    public static boolean isTweetSubActionEnabled(Context context) {
        // Returns true while pro settings are off, so the sub-action stays available to everyone.
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        return PreferenceUtils.getBoolean(context, KEY_TWEET_SUB_ACTION, true);
    }

    public static TweetSubAction getSubAction(Context context) {
        if (!isTweetSubActionEnabled(context)) {
            return TweetSubAction.open_menu;
        }
        // An unset key passes null to TweetSubAction.get. Enum.valueOf then throws
        // NullPointerException, which get catches and turns into open_menu.
        return TweetSubAction.get(PreferenceUtils.getString(context, KEY_SELECT_SUB_ACTION, null));
    }

    public static boolean isTweetSubActionForDetailEnabled(Context context) {
        // The explicit pro check matters: isTweetSubActionEnabled returns true when pro settings
        // are off, so without the first test this would read the stored detail flag for non-pro
        // users.
        if (!isProSettingsEnabled(context) || !isTweetSubActionEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_TWEET_SUB_ACTION_FOR_DETAIL, true);
    }

    public static boolean showsSubActionButton(Context context) {
        // Checked before the sub-action flag, so the button shows while pro settings are off. It
        // is hidden only when pro settings are on and the sub-action is disabled or the button
        // flag is false.
        if (!isProSettingsEnabled(context)) {
            return true;
        }
        if (!isTweetSubActionEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_SHOW_SUB_ACTION_BUTTON, true);
    }

    public static SearchSubAction getSearchSubAction(Context context) {
        if (!isProSettingsEnabled(context)) {
            return SearchSubAction.open_menu;
        }
        // A missing key becomes null here, which SearchSubAction.get maps to open_menu.
        return SearchSubAction.get(PreferenceUtils.getString(context, KEY_SEARCH_SUB_ACTION, null));
    }

    public static boolean usesSearchUsersButton(Context context) {
        if (!isProSettingsEnabled(context)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, KEY_USE_SEARCH_BUTTON, false);
    }

    public static boolean isOpenMenuByLongTappingOnHomeButtonEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_OPEN_MENU_BY_LONG_TAP_HOME, true);
    }

    public static boolean isOpenMenuByLongTappingOnTwitterLogoButtonEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_OPEN_MENU_BY_LONG_TAP_TWITTER_LOGO, true);
    }

    public static long getInformationRevision(Context context) {
        return PreferenceUtils.getLong(context, KEY_INFORMATION_REVISION, 0);
    }

    public static void setInformationRevision(Context context, long value) {
        PreferenceUtils.putLong(context, KEY_INFORMATION_REVISION, value);
    }

    public static boolean confirmsOnRetweetAndFavorite(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_CONFIRMS_ON_RETWEET_AND_FAVORITE, true);
    }

    public static LatestInfoView getLatestInfoView(Context context) {
        if (!isProSettingsEnabled(context)) {
            return LatestInfoView.dialog;
        }
        // While pro settings are off, and whenever the key is missing or unrecognized, the result
        // is dialog.
        return LatestInfoView.get(PreferenceUtils.getString(context, KEY_LATEST_INFO_VIEW, null));
    }

    public static MediaProviderType getMediaProvider(Context context) {
        // Defaults to the TWITTER name, and MediaProviderType.get maps any unknown text back to
        // TWITTER.
        String sStart = PreferenceUtils.getString(context, KEY_MEDIA_PROVIDER, MediaProviderType.TWITTER.name());
        MediaProviderType result = MediaProviderType.get(sStart);
        return result;
    }

    public static void setMediaProvider(Context context, MediaProviderType mediaProviderType) {
        PreferenceUtils.putString(context, KEY_MEDIA_PROVIDER, mediaProviderType.name());
    }

    public static TweechaColorUtils.TweechaColorSet getMainColorSet(Context context) {
        // Returns the undefined color set while color settings are off; once they are on, the
        // default is turquoise.
        if (!isColorSettingsForProEnabled(context)) return TweechaColorUtils.TweechaColorSet.undefined;
        String colorSet = PreferenceUtils.getString(context, KEY_MAIN_COLOR_SET, TweechaColorUtils.TweechaColorSet.turquoise.name());
        return TweechaColorUtils.TweechaColorSet.parse(colorSet);
    }

    public static TweechaColorUtils.TweechaColorSet getSubColorSet(Context context) {
        if (!isColorSettingsForProEnabled(context)) return TweechaColorUtils.TweechaColorSet.undefined;
        String colorSet = PreferenceUtils.getString(context, KEY_SUB_COLOR_SET, TweechaColorUtils.TweechaColorSet.orange_yellow.name());
        return TweechaColorUtils.TweechaColorSet.parse(colorSet);
    }

    public static boolean isAmbientBackgroundColorEnabled(Context context) {
        if (!TweechaPreference.isColorSettingsForProEnabled(context)) return false;
        // The three ambient flags return false while color settings are off and default to true
        // once they are on.
        return PreferenceUtils.getBoolean(context, KEY_AMBIENT_BACKGROUND_COLOR, true);
    }

    public static boolean isAmbientBottomGradient(Context context) {
        if (!TweechaPreference.isColorSettingsForProEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_AMBIENT_BOTTOM_GRADIENT, true);
    }

    public static boolean isAmbientColumnTitleColorEnabled(Context context) {
        if (!TweechaPreference.isColorSettingsForProEnabled(context)) return false;
        return PreferenceUtils.getBoolean(context, KEY_AMBIENT_COLUMN_TITLE_COLOR, true);
    }

    public static boolean isAvoidReadMoreIssueEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_AVOID_READ_MORE_ISSUE, false);
    }

    public static void setTrialPeriodLimit(Context context, Date value) {
        PreferenceUtils.putString(context, KEY_TRIAL_PERIOD_LIMIT, DateUtils.formatDateToDateDateTime(value));
    }

    public static Date getTrialPeriodLimit(Context context) {
        String sDate = PreferenceUtils.getString(context, KEY_TRIAL_PERIOD_LIMIT, null);
        // Like getRetweetsLimitDateTime, this passes null to parseFromDateTime when no limit is
        // stored.
        return DateUtils.parseFromDateTime(sDate);
    }

    /**
     * getOpenTwitterType returns the name of one of these constants as text, not the constant
     * itself.
     */
    public enum OpenTwitterType {
        dont_use,
        open_browser,
        open_official_twitter,
        open_favstar
    }

    public enum TweetSubAction {
        open_menu,
        favorite,
        retweet,
        retweet_and_favorite,
        reply,
        quote_tweet,
        who_retweeted,
        see_who_favorited,
        share;

        /**
         * Any exception from valueOf, including the NullPointerException for a null name, yields
         * open_menu, so unset or unrecognized stored values never reach callers.
         */
        public static TweetSubAction get(String value) {
            TweetSubAction result;
            try {
                result = valueOf(value);
            } catch (Exception e) {
                result = open_menu;
            }
            return result;
        }
    }

    public enum SearchSubAction {
        open_menu,
        open_advanced_search,
        open_search_history,
        search_users,
        search_tweets_containing_images,
        search_tweets_containing_links,
        search_tweets_question,
        search_tweets_positive,
        search_tweets_negative,
        search_tweets_including_retweets;

        public static SearchSubAction get(String value) {
            SearchSubAction result;
            try {
                result = valueOf(value);
            } catch (Exception e) {
                result = open_menu;
            }
            return result;
        }
    }

    public enum LatestInfoView {
        dialog,
        popup;

        /**
         * Falls back to dialog for null or unknown text.
         */
        public static LatestInfoView get(String value) {
            LatestInfoView result;
            try {
                result = valueOf(value);
            } catch (Exception e) {
                result = dialog;
            }
            return result;
        }
    }

    public enum TwitterAppType {
        tweecha_app,
        tweecha_app_twitter_app,
        twitter_app;

        /**
         * Falls back to tweecha_app for null or unknown text, which getPostTweetOn and
         * getShowTweetDetailOn rely on.
         */
        public static TwitterAppType parse(String value) {
            TwitterAppType result;
            try {
                result = valueOf(value);
            } catch (Exception e) {
                result = tweecha_app;
            }
            return result;
        }
    }

    /**
     * Thumbnail ratio (numerator / denominator) with the per-line and multi-image counts.
     */
    public enum ThumbnailSize {
        /**
         * The first two arguments form the ratio, for example size_3_4 gives 3.0 / 4.0 = 0.75,
         * followed by the line count and the multi-image count.
         */
        size_full(1.0, 1.0, 1, 2),
        size_3_4(3.0, 4.0, 1, 2),
        size_1_2(1.0, 2.0, 2, 2),
        size_1_3(1.0, 3.0, 3, 3),
        size_1_4(1.0, 4.0, 4, 4);

        public final double _numerator;
        public final double _denominator;
        /**
         * The count of the images displayed in a line.<br/>
         */
        public final int _lineCount;
        public final int _multiCount;

        private ThumbnailSize(double numerator, double denominator, int lineCount, int multiCount) {
            _numerator = numerator;
            _denominator = denominator;
            _lineCount = lineCount;
            _multiCount = multiCount;
        }
    }

    /**
     * Used only through name(); the getters store and return these names as text.
     */
    public enum ImageQualityType {
        high,
        medium,
        low,
    }

    public enum MediaProviderType {
        TWITTER,
        IMG_LY,
        MOBYPICTURE,
        TWIPPLE,
        TWITPIC,
        YFROG,
        ;
        /**
         * Falls back to TWITTER when the stored text is null or matches no constant.
         */
        public static MediaProviderType get(String value) {
            MediaProviderType result;
            try {
                result = valueOf(value);
            } catch (Exception e) {
                result = TWITTER;
            }
            return result;
        }
    }
}
