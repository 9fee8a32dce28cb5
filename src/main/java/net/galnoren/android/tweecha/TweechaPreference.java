/*
 * Static accessors that read and write a key/value preference store through PreferenceUtils, using
 * a caller-supplied Context, for credentials, display choices, confirmations, muting and speed-up
 * switches. Each getter reads one key and passes its own default, so the result for a key that was
 * never written is fixed here. Many getters are gated: they first call a parent getter (mute
 * settings, acceleration, advanced settings, advanced view settings) and consult their own key
 * only when the parent allows it. While a parent is off, a stored child value has no effect. The
 * class keeps no state, and every call goes back to the store.
 */
package net.galnoren.android.tweecha;

import android.content.Context;

import net.galnoren.android.PreferenceUtils;

public final class TweechaPreference {
    
    /**
     * Recognised values for KEY_CAMERA_SHORT_CLICK; getCameraShortClick falls back to the same
     * text as VALUE_CAMERA_SHORT_CLICK_OPEN_MENU.
     */
    public static final String VALUE_CAMERA_SHORT_CLICK_SELECT_PHOTO = "select_photo";
    public static final String VALUE_CAMERA_SHORT_CLICK_TAKE_PHOTO = "take_photo";
    public static final String VALUE_CAMERA_SHORT_CLICK_OPEN_MENU = "open_menu";
    public static final String KEY_SCREEN_NAME = "screen_name";

    /**
     * Preference names are the string literals, not the constant names, so changing a literal
     * leaves values saved under the old text unread.
     */
    public static final String KEY_DEFAULT_VIEW = "default_view";
    public static final String KEY_SHOW_ICON = "show_icon";
    public static final String KEY_SHOW_NAME = "show_name";
    public static final String KEY_HIDE_THUMBNAIL_IMAGES = "hide_thumbnail_images";
    public static final String KEY_HIDE_ABSOLUTE_TIME = "hide_absolute_time";
    public static final String KEY_HIDE_LOADING_ANIMATION = "hide_loading_animation";
    public static final String KEY_HIDE_CLIENT_NAME = "hide_client_name";
    public static final String KEY_HIDE_AD = "hide_ad";
    public static final String KEY_SHOW_MY_ICON_RIGHT_ON_CONVERSATION = "show_my_icon_to_the_right_on_conversation";
    public static final String KEY_SHOW_MY_ICON_RIGHT_ON_TIMELINE = "show_my_icon_to_the_right_on_timeline";
    public static final String KEY_BACKGROUND_COLOR_TO_ME = "background_color_to_me";
    public static final String KEY_BACKGROUND_COLOR_OF_ME = "background_color_of_me";

    public static final String KEY_TWEET_QUOTETWEET = "tweet_quotetweet";
    public static final String KEY_CONFIRMS_ON_RETWEET = "confirmation_retweet";
    public static final String KEY_CONFIRMS_ON_EXIT = "confirm_on_exit";
    public static final String KEY_CONFIRMS_ON_FAVORITE = "confirmation_favorite";
    public static final String KEY_BLOCK_AND_REPORT_FOR_SPAM = "block_and_report_for_spam";

    public static final String KEY_AUTO_REFRESH_ON_STARTUP = "auto_refresh_on_startup";
    public static final String KEY_STARTS_STREAMING_ON_STARTUP = "start_streaming_on_startup";
    public static final String KEY_SHOWS_REFRESH_BUTTON = "show_refresh_button";
    public static final String KEY_SHOWS_LIST_BUTTON = "show_list_button";
    public static final String KEY_KEYWORD_SEARCH_NOW = "keyword_search_now";
    public static final String KEY_NOTIFIES = "notification";
    public static final String KEY_DISPLAY_ORIGINAL_IN_REPLY = "display_original_in_reply";
    public static final String KEY_CAMERA_SHORT_CLICK = "camera_short_click";
    public static final String KEY_TITLE_BACKGROUND_COLOR = "title_background_color";
    public static final String KEY_TRANSPARENT_BACKGROUND_OF_BUTTONS = "transparent_background_of_buttons";

    public static final String KEY_MUTE_SETTINGS_ENABLED = "mute_settings_enabled";
    public static final String KEY_MUTE_TIMELINE = "mute_timeline";
    public static final String KEY_MUTE_CONVERSATION = "mute_conversation";
    public static final String KEY_MUTE_MENTIONS = "mute_mentions";
    public static final String KEY_MUTE_DMS = "mute_dms";
    public static final String KEY_MUTE_SEARCH_RESULTS = "mute_search_results";

    public static final String KEY_KEEP_ADVANCE_SETTINGS = "keep_advanced_settings";
    public static final String KEY_ADVANCED_SETTINGS = "advanced_settings";
    public static final String KEY_EXPANDS_ACCOUNT_LIMIT = "expands_account_limit";
    public static final String KEY_ADVANCED_VIEW_SETTINGS = "advanced_vew_settings";
    public static final String KEY_ENABLE_ACCELARATION = "enable_accelaration";
    public static final String KEY_DISABLE_THE_MUTE = "disable_the_mute";
    public static final String KEY_DISABLE_COLOR_LABEL = "disable_color_label";

    public static final String KEY_SIMPLE_TWEET = "simple_tweet";

    /**
     * Credential keys, removed together with KEY_SCREEN_NAME by daleteIgnoreTwitter.
     */
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_ACCESS_TOKEN_SECRET = "access_token_secret";
    public static final String KEY_PHOTO_URI = "photo_uri";

    
    /**
     * Private constructor prevents instances; all access goes through the static methods.
     */
    private TweechaPreference() {
        
    }
    
    public static String getScreenName(Context context) {
        // Defaults to an empty string, while the token getters default to null, so callers test
        // this one for emptiness and those for null.
        return PreferenceUtils.getString(context, KEY_SCREEN_NAME, "");
    }
    
    public static void setScreenName(Context context, String screenName) {
        PreferenceUtils.putString(context, KEY_SCREEN_NAME, screenName);
    }
    
    public static String getAccessToken(Context context) {
        // Passes null as the default, so an account without a stored token gives null rather than
        // an empty string.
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
     * Removes the screen name and both token keys in one PreferenceUtils.delete call and leaves
     * every other preference in place, so display and mute choices survive.
     */
    public static void daleteIgnoreTwitter(Context context) {
        PreferenceUtils.delete(context, new String[] {
                TweechaPreference.KEY_SCREEN_NAME, 
                TweechaPreference.KEY_ACCESS_TOKEN, 
                TweechaPreference.KEY_ACCESS_TOKEN_SECRET, 
        });
    }
    
    public static String getPhotoUri(Context context) {
        return PreferenceUtils.getString(context, KEY_PHOTO_URI, "");
    }
    
    public static void setPhotoUri(Context context, String uri) {
        PreferenceUtils.putString(context, KEY_PHOTO_URI, uri);
    }

    public static String getDefaultView(Context context) {
        // Without a stored choice the view name is the literal "sys:timeline".
        return PreferenceUtils.getString(context, KEY_DEFAULT_VIEW, "sys:timeline");
    }

    public static boolean isEnabledBlockAndReprotForSpam(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_BLOCK_AND_REPORT_FOR_SPAM, false);
    }

    public static boolean refreshesOnStartup(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_AUTO_REFRESH_ON_STARTUP, false);
    }

    public static String getTitleBackgroundColor(Context context) {
        // The color is returned as a string, "#057ED0" by default, and is not parsed here.
        return PreferenceUtils.getString(context, KEY_TITLE_BACKGROUND_COLOR, "#057ED0");
    }

    public static boolean isTransparentBackgroundOfButtons(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_TRANSPARENT_BACKGROUND_OF_BUTTONS, true);
    }

    public static boolean startsStreamingOnStartup(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_STARTS_STREAMING_ON_STARTUP, false);
    }

    public static boolean showsMyIconToRightSideOnConversation(Context context) {
        // Not gated by any parent, unlike showsMyIconToRightSideOnTimeline, and defaults to true.
        return PreferenceUtils.getBoolean(context, KEY_SHOW_MY_ICON_RIGHT_ON_CONVERSATION, true);
    }

    public static String getBackgroundColorToMe(Context context) {
        // Both background colors are plain strings ("skyblue", "red2" by default) and are not
        // resolved to color values here.
        return PreferenceUtils.getString(context, KEY_BACKGROUND_COLOR_TO_ME, "skyblue");
    }

    public static String getBackgroundColorOfMe(Context context) {
        return PreferenceUtils.getString(context, KEY_BACKGROUND_COLOR_OF_ME, "red2");
    }

    public static String getQuoteTweetPattern(Context context) {
        // Defaults to the text "QT" when no pattern is stored.
        return PreferenceUtils.getString(context, KEY_TWEET_QUOTETWEET, "QT");
    }

    public static boolean confirmsOnRetweet(Context context) {
        // Retweet and favorite confirmations default to on, while the exit confirmation below
        // defaults to off.
        return PreferenceUtils.getBoolean(context, KEY_CONFIRMS_ON_RETWEET, true);
    }

    public static boolean confirmsOnFavorite(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_CONFIRMS_ON_FAVORITE, true);
    }

    public static boolean confirmsOnExit(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_CONFIRMS_ON_EXIT, false);
    }

    public static boolean showsListButton(Context context) {
        // The list button is shown by default and the refresh button is not.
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
        // The default string equals VALUE_CAMERA_SHORT_CLICK_OPEN_MENU, so comparisons against the
        // VALUE_ constants also work when nothing is stored.
        return PreferenceUtils.getString(context, KEY_CAMERA_SHORT_CLICK, "open_menu");
    }

    /**
     * Master switch for the mutes* getters below; it defaults to true.
     */
    public static boolean isMuteSettingsEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_MUTE_SETTINGS_ENABLED, true);
    }

    public static boolean mutesTimeline(Context context) {
        // Each area flag is ANDed with the master switch, so turning the master off makes every
        // mutes* getter return false without changing the stored flags. Only the timeline defaults
        // to true: with nothing stored, the timeline is muted and conversation, mentions, DMs and
        // search results are not.
        return isMuteSettingsEnabled(context) && PreferenceUtils.getBoolean(context, KEY_MUTE_TIMELINE, Boolean.valueOf(true));
    }

    public static boolean mutesConversation(Context context) {
        return isMuteSettingsEnabled(context) && PreferenceUtils.getBoolean(context, KEY_MUTE_CONVERSATION, Boolean.valueOf(false));
    }

    public static boolean mutesMentions(Context context) {
        return isMuteSettingsEnabled(context) && PreferenceUtils.getBoolean(context, KEY_MUTE_MENTIONS, Boolean.valueOf(false));
    }

    public static boolean mutesDMs(Context context) {
        return isMuteSettingsEnabled(context) && PreferenceUtils.getBoolean(context, KEY_MUTE_DMS, Boolean.valueOf(false));
    }

    public static boolean mutesSearchResults(Context context) {
        return isMuteSettingsEnabled(context) && PreferenceUtils.getBoolean(context, KEY_MUTE_SEARCH_RESULTS, Boolean.valueOf(false));
    }

    /**
     * Parent of the speed-up getters below; it defaults to false, so all of them return false
     * until this key is stored as true.
     */
    public static boolean isAccelarationEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, KEY_ENABLE_ACCELARATION, false);
    }

    public static boolean isMuteDisabled(Context context) {
        // The children of acceleration default to true, so once acceleration is on, each returns
        // true unless its own key was stored as false. For example, acceleration on with
        // KEY_HIDE_CLIENT_NAME unset gives hidesClientName true, while acceleration off gives
        // false whatever is stored.
        return isAccelarationEnabled(context) && PreferenceUtils.getBoolean(context, KEY_DISABLE_THE_MUTE, Boolean.valueOf(true));
    }

    public static boolean isColorLabelDisabled(Context context) {
        return isAccelarationEnabled(context) && PreferenceUtils.getBoolean(context, KEY_DISABLE_COLOR_LABEL, Boolean.valueOf(true));
    }

    public static boolean hidesThumbnailImages(Context context) {
        return isAccelarationEnabled(context) && PreferenceUtils.getBoolean(context, KEY_HIDE_THUMBNAIL_IMAGES, Boolean.valueOf(true));
    }

    public static boolean hidesLoadingAnimation(Context context) {
        return isAccelarationEnabled(context) && PreferenceUtils.getBoolean(context, KEY_HIDE_LOADING_ANIMATION, Boolean.valueOf(true));
    }

    public static boolean isSimpleTweet(Context context) {
        return isAccelarationEnabled(context) && PreferenceUtils.getBoolean(context, KEY_SIMPLE_TWEET, Boolean.valueOf(true));
    }

    public static boolean hidesAbsoluteTime(Context context) {
        return isAccelarationEnabled(context) && PreferenceUtils.getBoolean(context, KEY_HIDE_ABSOLUTE_TIME, Boolean.valueOf(true));
    }

    public static boolean hidesClientName(Context context) {
        return isAccelarationEnabled(context) && PreferenceUtils.getBoolean(context, KEY_HIDE_CLIENT_NAME, Boolean.valueOf(true));
    }

    /**
     * Returns true for any context, so isAdvancedSettingsEnabled depends only on
     * KEY_ADVANCED_SETTINGS.
     */
    public static boolean canSettingsAdvanced(Context context) {
        return true;
    }

    public static boolean keepsSettingsAdvanced(Context context) {
        // Read directly, without any gating by the advanced settings chain.
        return PreferenceUtils.getBoolean(context, KEY_KEEP_ADVANCE_SETTINGS, false);
    }

    public static boolean isAdvancedSettingsEnabled(Context context) {
        // First level of the advanced chain; the stored flag defaults to false, so every getter
        // gated on it is off by default.
        return canSettingsAdvanced(context) && PreferenceUtils.getBoolean(context, KEY_ADVANCED_SETTINGS, Boolean.valueOf(false));
    }

    public static boolean hidesAd(Context context) {
        // An ad is hidden only when advanced settings and KEY_HIDE_AD are both stored as true.
        return isAdvancedSettingsEnabled(context) && PreferenceUtils.getBoolean(context, KEY_HIDE_AD, Boolean.valueOf(false));
    }

    public static String expandsAccountLimit(Context context) {
        // Returns the limit as a string: "2" while advanced settings are off, ignoring any stored
        // value; otherwise the stored KEY_EXPANDS_ACCOUNT_LIMIT, or "5" when that is unset. For
        // example, with advanced on and nothing stored for the limit, the result is "5".
        return !isAdvancedSettingsEnabled(context) ? "2" : PreferenceUtils.getString(context, KEY_EXPANDS_ACCOUNT_LIMIT, "5");
    }

    public static boolean isAdvancedViewSettingsEnabled(Context context) {
        // Second level of the chain: this needs both KEY_ADVANCED_SETTINGS and
        // KEY_ADVANCED_VIEW_SETTINGS to be true, and both default to false.
        return isAdvancedSettingsEnabled(context) && PreferenceUtils.getBoolean(context, KEY_ADVANCED_VIEW_SETTINGS, Boolean.valueOf(false));
    }

    public static boolean showsMyIconToRightSideOnTimeline(Context context) {
        // Third level: true only when advanced settings, advanced view settings and
        // KEY_SHOW_MY_ICON_RIGHT_ON_TIMELINE are all true.
        return isAdvancedViewSettingsEnabled(context) && PreferenceUtils.getBoolean(context, KEY_SHOW_MY_ICON_RIGHT_ON_TIMELINE, Boolean.valueOf(false));
    }

    public static boolean showsName(Context context) {
        // Uses OR, the reverse of the other gated getters: while advanced view is off the name is
        // always shown, and only with it on can a stored false hide it. With advanced on, view on
        // and KEY_SHOW_NAME false the result is false; with view off it is true regardless.
        return !isAdvancedViewSettingsEnabled(context) || PreferenceUtils.getBoolean(context, KEY_SHOW_NAME, Boolean.valueOf(true));
    }

    public static boolean showsProfileIcon(Context context) {
        // Same rule as showsName, applied to KEY_SHOW_ICON: the icon is hidden only when advanced
        // view is on and the key is stored as false.
        return !isAdvancedViewSettingsEnabled(context) || PreferenceUtils.getBoolean(context, KEY_SHOW_ICON, Boolean.valueOf(true));
    }
}
