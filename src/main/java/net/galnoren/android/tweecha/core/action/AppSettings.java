/*
 * Reads and writes the app's user settings as typed values, each accessor mapping to one string
 * key in PreferenceStore plus a default that applies when the key is absent. Many getters first
 * check a master flag (pro settings, color settings for pro, mute, acceleration, advanced or
 * stream notifications) and return a fixed value while that flag is off, so the stored value
 * matters only once the flag is on. Dates are stored as strings through DateUtils.formatMillis and
 * parseMillis. The trial limit, gift date and tweet-about-Tweecha time feed isAnyTrialActive,
 * which in turn decides the gift banner and whether ads are allowed. Per-user Twitter lists are
 * packed into one delimited string, and favorite users into one string of bracketed tags that is
 * moved from ID-only to account:user form as it is read.
 */
package net.galnoren.android.tweecha.core.action;

import android.content.Context;

import net.galnoren.android.model.TwitterList;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.android.media.LoadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static accessors and no fields, so every value lives in PreferenceStore and two calls
 * can see different results if another writer changes a key between them.
 */
public final class AppSettings {

	/**
	 * Falls back to 0L when no ID was saved, so a caller cannot tell a missing user from a stored
	 * ID of zero.
	 */
	public static long getUserId(Context context) {
		return PreferenceStore.getLong(context, "user_id", 0L);
	}

	public static void setUserId(Context context, long value) {
		PreferenceStore.putLong(context, "user_id", value);
	}

	/**
	 * Defaults to an empty string, unlike the token getters below, which default to null.
	 */
	public static String getScreenName(Context context) {
		return PreferenceStore.getString(context, "screen_name", "");
	}

	public static void setScreenName(Context context, String value) {
		PreferenceStore.putString(context, "screen_name", value);
	}

	/**
	 * Defaults to null rather than "", so callers can test for a missing token with a null check.
	 */
	public static String getAccessToken(Context context) {
		return PreferenceStore.getString(context, "access_token", null);
	}

	public static void setAccessToken(Context context, String value) {
		PreferenceStore.putString(context, "access_token", value);
	}

	/**
	 * Also defaults to null, and is saved separately from the token by its own setter, so each of
	 * the two must be written.
	 */
	public static String getAccessTokenSecret(Context context) {
		return PreferenceStore.getString(context, "access_token_secret", null);
	}

	public static void setAccessTokenSecret(Context context, String value) {
		PreferenceStore.putString(context, "access_token_secret", value);
	}

	public static String getPhotoUri(Context context) {
		return PreferenceStore.getString(context, "photo_uri", "");
	}

	public static void setPhotoUri(Context context, String value) {
		PreferenceStore.putString(context, "photo_uri", value);
	}

	/**
	 * Returns the stored view identifier as a plain string; "sys:timeline" is used when nothing
	 * has been chosen.
	 */
	public static String getDefaultView(Context context) {
		return PreferenceStore.getString(context, "default_view", "sys:timeline");
	}

	/**
	 * Booleans are read with a boxed Boolean default, and the result is returned as a primitive
	 * boolean.
	 */
	public static boolean isBlockAndReportForSpam(Context context) {
		return PreferenceStore.getBoolean(context, "block_and_report_for_spam", Boolean.valueOf(true));
	}

	public static boolean isAutoRefreshOnStartup(Context context) {
		return PreferenceStore.getBoolean(context, "auto_refresh_on_startup", Boolean.valueOf(false));
	}

	public static boolean isDetailViewCloseAfterAction(Context context) {
		return PreferenceStore.getBoolean(context, "detail_view_close_after_action", Boolean.valueOf(true));
	}

	/**
	 * The color is kept as a string and returned as stored; the default is the literal shown.
	 */
	public static String getTitleBackgroundColor(Context context) {
		return PreferenceStore.getString(context, "title_background_color", "#057ED0");
	}

	public static boolean isTransparentBackgroundOfButtons(Context context) {
		return PreferenceStore.getBoolean(context, "transparent_background_of_buttons", Boolean.valueOf(true));
	}

	public static boolean isStartStreamingOnStartup(Context context) {
		return PreferenceStore.getBoolean(context, "start_streaming_on_startup", Boolean.valueOf(false));
	}

	public static boolean isShowMyIconToTheRightOnConversation(Context context) {
		return PreferenceStore.getBoolean(context, "show_my_icon_to_the_right_on_conversation", Boolean.valueOf(true));
	}

	public static boolean isScrollPositionShowOnColumnTitle(Context context) {
		return PreferenceStore.getBoolean(context, "scroll_position_show_on_column_title", Boolean.valueOf(true));
	}

	public static boolean isScrollPositionShowInColumnMenu(Context context) {
		return PreferenceStore.getBoolean(context, "scroll_position_show_in_column_menu", Boolean.valueOf(true));
	}

	/** Background color of tweets to me */
	public static String getBackgroundColorToMe(Context context) {
		// The background color getters return a color name string, not a parsed color, so
		// interpreting it is left to the caller.
		return PreferenceStore.getString(context, "background_color_to_me", "skyblue");
	}

	/** Background color of my tweets */
	public static String getBackgroundColorOfMe(Context context) {
		return PreferenceStore.getString(context, "background_color_of_me", "red2");
	}

	/** Background color of retweets */
	public static String getBackgroundColorOfRetweets(Context context) {
		return PreferenceStore.getString(context, "background_color_of_retweets", "gray2");
	}

	/** Background color of quoted tweets */
	public static String getBackgroundColorOfQuotedTweets(Context context) {
		return PreferenceStore.getString(context, "background_color_of_quoted_tweets", "blue2");
	}

	/** Quote style */
	public static QuoteMode getQuoteStyle(Context context) {
		// The enum is stored by its name(); QuoteMode.parse turns the stored string back into a
		// value, and link_to_tweet's name is the default.
		return QuoteMode.parse(PreferenceStore.getString(context, "quote_style", QuoteMode.link_to_tweet.name()));
	}

	/** Use TwitLonger */
	public static boolean isUseTwitlonger(Context context) {
		return PreferenceStore.getBoolean(context, "use_twitlonger", Boolean.valueOf(true));
	}

	/** App on which tweets are posted */
	public static ShareTarget getPostTweetOn(Context context) {
		// Stored as a ShareTarget name; tweecha_app's name is the default for both this and the
		// detail-view setting.
		return ShareTarget.parse(PreferenceStore.getString(context, "post_tweet_on", ShareTarget.tweecha_app.name()));
	}

	/** App on which tweet details are shown */
	public static ShareTarget getShowTweetDetailOn(Context context) {
		return ShareTarget.parse(PreferenceStore.getString(context, "show_tweet_detail_on", ShareTarget.tweecha_app.name()));
	}

	/** Confirm before retweeting */
	public static boolean isConfirmationRetweet(Context context) {
		return PreferenceStore.getBoolean(context, "confirmation_retweet", Boolean.valueOf(true));
	}

	/** Confirm before adding to favorites */
	public static boolean isConfirmationFavorite(Context context) {
		return PreferenceStore.getBoolean(context, "confirmation_favorite", Boolean.valueOf(true));
	}

	/** 終了時に確認 */
	public static boolean isConfirmOnExit(Context context) {
		// One of the few confirmations here that defaults to off.
		return PreferenceStore.getBoolean(context, "confirm_on_exit", Boolean.valueOf(false));
	}

	/** Show mentions button */
	public static boolean isShowMentionsButton(Context context) {
		return PreferenceStore.getBoolean(context, "show_mentions_button", Boolean.valueOf(true));
	}

	/** Show list button */
	public static boolean isShowListButton(Context context) {
		return PreferenceStore.getBoolean(context, "show_list_button", Boolean.valueOf(true));
	}

	/** Show refresh button */
	public static boolean isShowRefreshButton(Context context) {
		return PreferenceStore.getBoolean(context, "show_refresh_button", Boolean.valueOf(false));
	}

	/** Show menu button on detail screen */
	public static boolean isShowsMenuButtonOnDetailScreen(Context context) {
		return PreferenceStore.getBoolean(context, "shows_menu_button_on_detail_screen", Boolean.valueOf(true));
	}

	/** Search keyword now */
	public static boolean isKeywordSearchNow(Context context) {
		return PreferenceStore.getBoolean(context, "keyword_search_now", Boolean.valueOf(true));
	}

	/** Notification */
	public static boolean isNotification(Context context) {
		return PreferenceStore.getBoolean(context, "notification", Boolean.valueOf(true));
	}

	/** Display original tweet in reply */
	public static boolean isDisplayOriginalInReply(Context context) {
		return PreferenceStore.getBoolean(context, "display_original_in_reply", Boolean.valueOf(true));
	}

	/** Camera button: short click action */
	public static String getCameraShortClick(Context context) {
		// Returns a raw string action name with "open_menu" as the default, rather than a parsed
		// enum.
		return PreferenceStore.getString(context, "camera_short_click", "open_menu");
	}

	/** Mute settings enabled */
	public static boolean isMuteSettingsEnabled(Context context) {
		// Master switch for the six mute getters below; it defaults to true.
		return PreferenceStore.getBoolean(context, "mute_settings_enabled", Boolean.valueOf(true));
	}

	/** Mute timeline */
	public static boolean isMuteTimeline(Context context) {
		// The master switch is read first, and && skips the per-column key while it is off. For
		// example, mute_settings_enabled=false with mute_timeline=true gives false.
		return isMuteSettingsEnabled(context) && PreferenceStore.getBoolean(context, "mute_timeline", Boolean.valueOf(true));
	}

	/** Mute lists */
	public static boolean isMuteLists(Context context) {
		// Same gating as the timeline getter, but the per-column default is false, so lists stay
		// unmuted until set even with the master switch on.
		return isMuteSettingsEnabled(context) && PreferenceStore.getBoolean(context, "mute_lists", Boolean.valueOf(false));
	}

	/** Mute conversation */
	public static boolean isMuteConversation(Context context) {
		return isMuteSettingsEnabled(context) && PreferenceStore.getBoolean(context, "mute_conversation", Boolean.valueOf(false));
	}

	/** Mute mentions */
	public static boolean isMuteMentions(Context context) {
		return isMuteSettingsEnabled(context) && PreferenceStore.getBoolean(context, "mute_mentions", Boolean.valueOf(false));
	}

	/** Mute dms */
	public static boolean isMuteDms(Context context) {
		return isMuteSettingsEnabled(context) && PreferenceStore.getBoolean(context, "mute_dms", Boolean.valueOf(false));
	}

	/** Mute search results */
	public static boolean isMuteSearchResults(Context context) {
		return isMuteSettingsEnabled(context) && PreferenceStore.getBoolean(context, "mute_search_results", Boolean.valueOf(false));
	}

	/** Acceleration settings enabled */
	public static boolean isEnableAccelaration(Context context) {
		// Master switch for the five acceleration options below; while it is false (the default),
		// every one of them returns false whatever its own key holds.
		return PreferenceStore.getBoolean(context, "enable_accelaration", Boolean.valueOf(false));
	}

	/** Acceleration: disable the mute */
	public static boolean isDisableTheMute(Context context) {
		// Requires both the acceleration switch and its own key. For example,
		// enable_accelaration=true with disable_the_mute unset gives false.
		return isEnableAccelaration(context) && PreferenceStore.getBoolean(context, "disable_the_mute", Boolean.valueOf(false));
	}

	/** Acceleration: disable color label */
	public static boolean isColorLabelDisabled(Context context) {
		return isEnableAccelaration(context) && PreferenceStore.getBoolean(context, "disable_color_label", Boolean.valueOf(false));
	}

	/** Acceleration: hide thumbnail images */
	public static boolean isHideThumbnailImages(Context context) {
		return isEnableAccelaration(context) && PreferenceStore.getBoolean(context, "hide_thumbnail_images", Boolean.valueOf(false));
	}

	/** Acceleration: simple tweet */
	public static boolean isSimpleTweet(Context context) {
		return isEnableAccelaration(context) && PreferenceStore.getBoolean(context, "simple_tweet", Boolean.valueOf(false));
	}

	/** Acceleration: hide tweet's absolute times */
	public static boolean isHideAbsoluteTime(Context context) {
		return isEnableAccelaration(context) && PreferenceStore.getBoolean(context, "hide_absolute_time", Boolean.valueOf(false));
	}

	// ◇ 詳細 Advanced

	/** Advanced settings are always available */
	public static boolean isAdvancedSettingsAvailable(Context context) {
		// Always returns true and never reads the context, so the gate in isAdvancedSettings
		// depends only on the stored flag.
		return true;
	}

	/** 設定：詳細設定 On/Off */
	public static boolean isAdvancedSettings(Context context) {
		// Because availability is constant true, this equals the stored advanced_settings flag,
		// which defaults to false.
		return isAdvancedSettingsAvailable(context) && PreferenceStore.getBoolean(context, "advanced_settings", Boolean.valueOf(false));
	}

	/** 設定：詳細表示設定 Advanced View Settings */
	public static boolean isAdvancedViewSettings(Context context) {
		// Requires the advanced settings flag as well; the key is read under the spelling
		// "advanced_vew_settings", so any writer must use the same string.
		return isAdvancedSettings(context) && PreferenceStore.getBoolean(context, "advanced_vew_settings", Boolean.valueOf(false));
	}

	/** Show tweet's names; always true unless advanced view settings are on */
	public static boolean isShowName(Context context) {
		// With advanced view settings off, the negation short-circuits to true without reading
		// show_name; with them on, the stored show_name (default true) decides.
		return ! isAdvancedViewSettings(context) || PreferenceStore.getBoolean(context, "show_name", Boolean.valueOf(true));
	}

	// ◇ プロ専用 Pro Features Only

	/** Pro settings enabled */
	public static boolean isProSettingsEnabled(Context context) {
		// Master switch for the many getters below that return a fixed value while it is off; it
		// also counts toward isProUser.
		return PreferenceStore.getBoolean(context, "enable_pro_settings", Boolean.valueOf(false));
	}

	/** Color settings for Pro enabled */
	public static boolean isColorSettingsForPro(Context context) {
		// Independent of the pro settings switch; it gates only the color scheme and ambient color
		// getters further down.
		return PreferenceStore.getBoolean(context, "enable_color_settings_for_pro", Boolean.valueOf(false));
	}

	/** Pro: Add menu: Hide or show the ads */
	public static boolean isAddMenuHideOrShowTheAds(Context context) {
		return PreferenceStore.getBoolean(context, "add_menu_hide_or_show_the_ads", Boolean.valueOf(false));
	}

	// ◇ 試用版・お試し機能 Trials

	/** Trial period is valid */
	public static boolean isTrialPeriodValid(Context context) {
		// Valid while the stored limit is judged after now by DateUtils.isFuture.
		return net.galnoren.text.DateUtils.isFuture(getTrialPeriodLimit(context));
	}

	/** True while a gift or retweets limit period is active */
	public static boolean isTimeLimitedFeatureActive(Context context) {
		// True if either the gift period or the retweets limit is active; the gift check runs
		// first, so the tweet-time lookup is skipped when the gift applies.
		return isGiftActive(context) || isRetweetsLimitActive(context);
	}

	/** True while any trial is active */
	public static boolean isAnyTrialActive(Context context) {
		// Combines every time-based state: the gift, the retweets limit and the stored trial
		// limit.
		return isTimeLimitedFeatureActive(context) || isTrialPeriodValid(context);
	}

	public static boolean isTrialPeriodGiftShown(Context context) {
		// Defaults to true, so the banner flag starts on until something stores false.
		return PreferenceStore.getBoolean(context, "is_trial_period_gift_shown", Boolean.valueOf(true));
	}

	/** 試用中でなければ、ギフト表示フラグを返す */
	public static boolean isGiftBannerNeeded(Context context) {
		// Any active trial suppresses the banner before the stored flag is read. For example, an
		// active gift gives false even if is_trial_period_gift_shown is true.
		if (isAnyTrialActive(context)) {
			return false;
		}
		return isTrialPeriodGiftShown(context);
	}

	// ◇ 有料：フリーにしちゃダメなやつ

	/** Pro settings, stream notifications, color settings, or registered accounts */
	public static boolean isProUser(Context context) {
		// The three preference flags are checked first, so the database is opened and asked for
		// accounts only when all three are false.
		return isProSettingsEnabled(context)
				|| isStreamNotificationsEnabled(context)
				|| isColorSettingsForPro(context)
				|| TweechaDatabase.getInstance(context).hasAccounts();
	}

	/** Pro users outside trial periods use the stored setting; everyone else gets true */
	public static boolean isAdsAllowed(Context context) {
		// A pro user outside any trial gets the stored hide_ads_for_pro value (default false); a
		// non-pro user, or a pro user during a trial, always gets true.
		if (isProUser(context) && ! isAnyTrialActive(context)) {
			return PreferenceStore.getBoolean(context, "hide_ads_for_pro", Boolean.valueOf(false));
		} else {
			return true;
		}
	}

	/** Get replies automatically */
	public static boolean isGetRepliesAutomatically(Context context) {
		// Shows the pro gating pattern: while pro is off the result is fixed, and that fixed value
		// need not match the key's default. Here pro off gives false, while pro on with the key
		// unset gives true.
		return ! isProSettingsEnabled(context) ? false :
			PreferenceStore.getBoolean(context, "get_replies_automatically", Boolean.valueOf(true));
	}

	/** リプライ数を表示 */
	public static boolean isShowTheReplyNumber(Context context) {
		return ! isProSettingsEnabled(context) ? false :
			PreferenceStore.getBoolean(context, "show_the_reply_number", Boolean.valueOf(true));
	}

	/** 1行でユーザー名を表示 */
	public static boolean isShowOneLineName(Context context) {
		return ! isProSettingsEnabled(context) ? false :
			PreferenceStore.getBoolean(context, "show_one_line_name", Boolean.valueOf(false));
	}

	/** クライアント名を表示 */
	public static boolean isShowClientName(Context context) {
		// Unlike the reply options above, the pro-off value here is true, so the client name shows
		// for non-pro users.
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "show_client_name", Boolean.valueOf(true));
	}

	/** Retweets／Favorites のユーザー名表示 */
	public static boolean isShowRetweetsAndFavoritesName(Context context) {
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "show_retweets_and_favorites_name", Boolean.valueOf(true));
	}

	/** フォロワー数を表示 */
	public static boolean isShowFollowersCount(Context context) {
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "show_followers_count", Boolean.valueOf(true));
	}

	/** Cache amount of each column */
	public static int getCacheAmountOfEachColumn(Context context) {
		// Non-pro users always get 300. With pro on, the stored string is parsed, and a value that
		// is not an integer makes Integer.parseInt throw NumberFormatException.
		if (! isProSettingsEnabled(context)) {
			return 300; // default value
		} else {
			return Integer.parseInt(PreferenceStore.getString(context, "cache_amount_of_each_column", "300"));
		}
	}

	/** Show or hide the title bar */
	public static boolean isShowTitleBar(Context context) {
		// Pro off keeps the title bar shown; pro on lets the stored flag (default true) hide it.
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "show_title_bar", Boolean.valueOf(true));
	}

	/** リプライのアバターを表示 */
	public static boolean isDisplaysReplyAvatar(Context context) {
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "displays_reply_avatar", Boolean.valueOf(true));
	}

	/** Display quoted tweets */
	public static boolean isDisplaysQuotedTweets(Context context) {
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "displays_quoted_tweets", Boolean.valueOf(true));
	}

	/** Full screen */
	public static boolean isFullScreen(Context context) {
		// Full screen is available only with pro on, and even then it defaults to off.
		return ! isProSettingsEnabled(context) ? false :
			PreferenceStore.getBoolean(context, "full_screen", Boolean.valueOf(false));
	}

	/** Show images as wide thumbnails */
	public static boolean isWideThumbnails(Context context) {
		return ! isProSettingsEnabled(context) ? false :
			PreferenceStore.getBoolean(context, "wide_thumbnails", Boolean.valueOf(false));
	}

	/** Loading animation type */
	public static LoadMode getLoadingAnimationType(Context context) {
		// Non-pro users always get LoadMode.invisible. With pro on, LoadMode.valueOf needs an
		// exact constant name and throws IllegalArgumentException for any other stored string.
		if (! isProSettingsEnabled(context)) {
			return LoadMode.invisible;
		} else {
			return LoadMode.valueOf(PreferenceStore.getString(context, "loading_animation_type", LoadMode.invisible.name()));
		}
	}

	/** Tweets need to be initialized */
	public static boolean isInitTweets(Context context) {
		// A plain flag with no gating; setInitTweets below writes the same key.
		return PreferenceStore.getBoolean(context, "init_tweets", Boolean.valueOf(false));
	}

	public static void setInitTweets(Context context, boolean value) {
		PreferenceStore.putBoolean(context, "init_tweets", value);
	}

	//　設定項目：そのほか　Others

	/** 誰が Fav した―ボタン */
	public static String getOpenTwitterLinkService(Context context) {
		// Returns the enum's name string, not the enum. Pro off yields dont_use; pro on reads the
		// stored name, defaulting to open_official_twitter.
		return ! isProSettingsEnabled(context) ? OpenLinkService.dont_use.name() :
			PreferenceStore.getString(context, "see_who_favorite2", OpenLinkService.open_official_twitter.name());
	}

	/** Favstar 利用 */
	public static boolean isUseFavstar(Context context) {
		// Unlike its key default of true, the pro-off result is false, so the feature stays off
		// until pro is enabled.
		return ! isProSettingsEnabled(context) ? false : PreferenceStore.getBoolean(context, "use_favstar", Boolean.valueOf(true));
	}

	/** Twicca プラグイン利用 */
	public static boolean isTwiccaEnabled(Context context) {
		return ! isProSettingsEnabled(context) ? false :
			PreferenceStore.getBoolean(context, "use_twicca_plugins", Boolean.valueOf(true));
	}

	/** Retweeted by にカラーラベルを付ける */
	public static boolean isEnableColorLabelToRetweetedBy(Context context) {
		return ! isProSettingsEnabled(context) ? false :
			PreferenceStore.getBoolean(context, "enable_color_label_to_retweeted_by", Boolean.valueOf(true));
	}

	/** Force GPU rendering */
	public static boolean getWindowSetting(Context context) {
		// Not gated by any master switch; it returns the stored flag, defaulting to true.
		return PreferenceStore.getBoolean(context, "force_gpu_rendering4", Boolean.valueOf(true));
	}

	/** Read more up to 50 tweets */
	public static boolean isReadMoreUpTo50(Context context) {
		// Plain flag, defaulting to false; the key is read exactly as spelled.
		return PreferenceStore.getBoolean(context, "read_more_up_to_50_3", Boolean.valueOf(false));
	}

	/** Language setting */
	public static String getLocaleSetting(Context context) {
		// An empty string is the default when no language has been stored.
		return PreferenceStore.getString(context, "language", "");
	}

	// ◇ Twitter リストキャッシュ Cached Twitter Lists

	public static void setTwitterLists(Context context, long userId, List lists) {
		// A null list leaves buffer null, an empty list stores "", and a non-empty list stores the
		// joined items. Because the two are stored differently, getTwitterLists can tell "never
		// saved" apart from "saved as empty".
		String buffer = null;

		if (lists != null) {
			if (lists.size() == 0) {
				buffer = "";
			} else {
				final StringBuilder builder = new StringBuilder();
				// The list is raw, so each element is cast to TwitterList; an element of another
				// type throws ClassCastException.
				for (Object list : lists) {
					TwitterList item = (TwitterList)list;
					// Each item is prefixed with the three-character separator "</>". For two
					// items serialized as "a" and "b", the builder holds "</>a</>b".
					builder.append("</>" + item.serialize());
				}
				// Drops the leading separator, which is three characters long, so "</>a</>b" is
				// stored as "a</>b".
				buffer = builder.substring(3);
			}
		}

		// The key includes the user ID, so each account has its own cached lists.
		PreferenceStore.putString(context, "twitter_lists:" + userId, buffer);
	}

	/**
	 * 保存済みのリストを読み込む。未保存で nullIfMissing なら null を返す
	 */
	public static List getTwitterLists(Context context, long userId, boolean nullIfMissing) {
		// Reads with a null default so an absent key can be told apart from a stored empty string.
		String buffer = PreferenceStore.getString(context, "twitter_lists:" + userId, null);

		// Starts as an empty list, so a missing key returns an empty list unless nullIfMissing is
		// set.
		List lists = new ArrayList<TwitterList>();

		if (buffer == null) {
			// Null is returned only when the key is absent and the caller asked for it; a stored
			// "" still gives an empty list.
			if (nullIfMissing) {
				lists = null;
			}
		} else {
			// An empty buffer skips the split, because splitting "" would yield one empty element
			// and produce one blank TwitterList.
			if (! net.galnoren.text.StringUtils.isEqual("", buffer)) {
				// Splits on the same separator that setTwitterLists writes, so "a</>b" gives the
				// items "a" and "b" in their stored order.
				String[] array = buffer.split("</>");

				for (String json : array) {
					TwitterList list = new TwitterList();
					// Each piece is handed to a fresh TwitterList's deserialize, reversing the
					// serialize call used when saving.
					list.deserialize(json);
					lists.add(list);
				}
			}
		}

		return lists;
	}

	public static List getTwitterLists(Context context, long userId) {
		// Convenience form that never returns null: a missing key gives an empty list.
		return getTwitterLists(context, userId, false);
	}

	// ◇ プッシュ通知 Push Notifications

	/** 新着のメンションを通知 */
	public static boolean isNotificationMentions(Context context) {
		// Not gated by stream notifications, unlike the stream_notifications getters further down.
		return PreferenceStore.getBoolean(context, "notification_mentions", Boolean.valueOf(true));
	}

	/** 新着の引用RTを通知 */
	public static boolean isNotificationQuotedTweets(Context context) {
		return PreferenceStore.getBoolean(context, "notification_quoted_tweets", Boolean.valueOf(true));
	}

	/** 新着のDMを通知 */
	public static boolean isNotificationDirectMessages(Context context) {
		return PreferenceStore.getBoolean(context, "notification_direct_messages", Boolean.valueOf(true));
	}

	// ◇ カラム設定 Column Settings

	/** Tweets column */
	public static boolean isColumnTweets(Context context) {
		// The only column getter whose pro-off value is false; the other columns below return true
		// when pro is off.
		return ! isProSettingsEnabled(context) ? false :
			PreferenceStore.getBoolean(context, "column_tweets", Boolean.valueOf(false));
	}

	/** Tweets and replies column */
	public static boolean isColumnTweetsAndReplies(Context context) {
		// Pro off keeps the column shown; pro on reads the stored flag, defaulting to true.
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "column_tweets_and_replies", Boolean.valueOf(true));
	}

	/** 引用RTsカラム */
	public static boolean isColumnQuotedTweets(Context context) {
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "column_quoted_tweets", Boolean.valueOf(true));
	}

	/** Favorites column */
	public static boolean isColumnFavorites(Context context) {
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "column_favorites", Boolean.valueOf(true));
	}

	/** Streaming column */
	public static boolean isColumnStreaming(Context context) {
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "column_streaming", Boolean.valueOf(true));
	}

	/** Retweeted by me and RT column */
	public static boolean isColumnRetweetedByMeAndRt(Context context) {
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "column_retweeted_by_me_and_rt", Boolean.valueOf(true));
	}

	/** Who retweeted column */
	public static boolean isColumnWhoRetweeted(Context context) {
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "column_who_retweeted", Boolean.valueOf(true));
	}

	/** Retweets column */
	public static boolean isColumnRetweets(Context context) {
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "column_retweets", Boolean.valueOf(true));
	}

	/** Trends column */
	public static boolean isColumnTrends(Context context) {
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "column_trends", Boolean.valueOf(true));
	}

	// ◇ 自動化関連 Automatic displays

	/** Trends location */
	public static String getTrendsLocation(Context context) {
		// Defaults to null, so callers must handle a location that was never chosen.
		return PreferenceStore.getString(context, "trends_location", null);
	}

	public static void setTrendsLocation(Context context, String value) {
		PreferenceStore.putString(context, "trends_location", value);
	}

	/** ★Tweechaのツイート投稿時刻 Last tweet about tweecha time */
	public static void setTweetAboutTweechaTime(Context context, Date value) {
		// The date is stored as a string made by DateUtils.formatMillis and read back by
		// parseMillis in the getter below.
		PreferenceStore.putString(context, "tweet_about_tweecha_time", net.galnoren.text.DateUtils.formatMillis(value));
	}

	public static Date getTweetAboutTweechaTime(Context context) {
		// A missing key returns null without calling parseMillis; isRetweetsLimitActive relies on
		// that null to report false.
		final String now = PreferenceStore.getString(context, "tweet_about_tweecha_time", null);
		if (now != null) {
			return net.galnoren.text.DateUtils.parseMillis(now);
		} else {
			return null;
		}
	}

	// ★RTs制限状態

	public static void setRetweetsLimitTime(Context context, Date value) {
		// Written with the same formatMillis encoding as the other stored dates.
		PreferenceStore.putString(context, "retweets_limit_time", net.galnoren.text.DateUtils.formatMillis(value));
	}

	public static Date getRetweetsLimitTime(Context context) {
		// As with the trial limit, a missing value is handed to DateUtils.parseMillis as null.
		return net.galnoren.text.DateUtils.parseMillis(PreferenceStore.getString(context, "retweets_limit_time", null));
	}

	/**
	 * Stored as a long with 0 as the default, separately from the limit time.
	 */
	public static void setRetweetsLimitCount(Context context, long value) {
		PreferenceStore.putLong(context, "retweets_limit_count", value);
	}

	public static long getRetweetsLimitCount(Context context) {
		return PreferenceStore.getLong(context, "retweets_limit_count", 0L);
	}

	/** Tweechaのツイート投稿時刻から、エディションごとの時間が経過していないか */
	public static boolean isRetweetsLimitActive(Context context) {
		// Reads the tweet-about-Tweecha time, not the retweets_limit_time key. The 10 and the
		// edition's maximum account count go to compareWithOffset, and a result of zero or more
		// counts as active.
		final Date time = getTweetAboutTweechaTime(context);

		// With no stored tweet time the limit is inactive, and compareWithOffset is not called.
		if (time != null) {
			final int count = net.galnoren.text.DateUtils.compareWithOffset(time, 10, EditionUtil.getMaxAccounts(context));
			return count >= 0;
		}
		return false;
	}

	// ★ギフト Gift

	/** Stores the gift datetime unless a later one is already stored */
	public static void setGiftDatetime(Context context, Date value) {
		// Reads the current stored date first so that the date is only ever moved forward.
		final Date me = getGiftDatetime(context);

		// A new date is written when nothing is stored or when the stored date is not after it.
		// For example, with the stored date at noon, 11:00 is ignored and 13:00 replaces it.
		if (me == null || me.compareTo(value) <= 0) {
			PreferenceStore.putString(context, "gift_datetime", net.galnoren.text.DateUtils.formatMillis(value));
		}
	}

	public static Date getGiftDatetime(Context context) {
		// A missing key returns null before parseMillis is called, and isGiftActive then treats
		// the gift as inactive.
		final String now = PreferenceStore.getString(context, "gift_datetime", null);
		if (now != null) {
			return net.galnoren.text.DateUtils.parseMillis(now);
		} else {
			return null;
		}
	}

	/** ギフト期間中なら true */
	public static boolean isGiftActive(Context context) {
		final Date time = getGiftDatetime(context);

		// Active only when a date is stored and DateUtils.compareToNow returns zero or more for
		// it.
		return (time != null && net.galnoren.text.DateUtils.compareToNow(time) >= 0);
	}

	// ◇ 非自動化関連 No automatic operations

	/** Account list position */
	public static String getShowAccountList(Context context) {
		// Position strings default to "right" here and in the two button layout getters further
		// down.
		return PreferenceStore.getString(context, "show_account_list", "right");
	}

	// ◇ 機能設定

	/** Show contents of notifications on status bar */
	public static boolean isNotificationShowContentsOnStatusBar(Context context) {
		return PreferenceStore.getBoolean(context, "notification_show_contents_on_status_bar", Boolean.valueOf(true));
	}

	/** Sound and vibration on re-notification */
	public static boolean isSoundAndVibeReNotification(Context context) {
		return PreferenceStore.getBoolean(context, "sound_and_vibe_re_notification", Boolean.valueOf(true));
	}

	// ◇ サイズ

	/** Icon size */
	public static int getSizeIcon(Context context) {
		// Sizes are kept as strings and parsed on each call; a non-numeric stored value makes
		// Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(PreferenceStore.getString(context, "size_icon", "48"));
	}

	/** User name size */
	public static int getSizeName(Context context) {
		// Same parsing as the icon size, with "12" as the default.
		return Integer.parseInt(PreferenceStore.getString(context, "size_name", "12"));
	}

	/** Screen name size */
	public static int getSizeScreenName(Context context) {
		return Integer.parseInt(PreferenceStore.getString(context, "size_screen_name", "11"));
	}

	/** Main text size */
	public static int getSizeText(Context context) {
		return Integer.parseInt(PreferenceStore.getString(context, "size_text", "12"));
	}

	/** Via and retweet size */
	public static int getSizeViaAndRetweet(Context context) {
		return Integer.parseInt(PreferenceStore.getString(context, "size_via_and_retweet", "11"));
	}

	// ◇ 保持情報

	/** Current retweeted screen name */
	public static String getRetweetedScreenName(Context context) {
		// Defaults to an empty string rather than null; the setter below overwrites it.
		return PreferenceStore.getString(context, "retweeted_screen_name", "");
	}

	public static void setRetweetedScreenName(Context context, String value) {
		PreferenceStore.putString(context, "retweeted_screen_name", value);
	}

	/** ツイートを表示ボタンの位置 */
	public static String getViewTweetButton(Context context) {
		return PreferenceStore.getString(context, "view_tweet_button", "right");
	}

	/** 画像ビューアのボタン配置 */
	public static String getLayoutImageViewerButtons(Context context) {
		return PreferenceStore.getString(context, "layout_image_viewer_buttons", "right");
	}

	/** 「許可しない」の回数 */
	public static long getDontAllowCount(Context context) {
		// A counter with a default of 0; the setter replaces the stored value instead of adding to
		// it.
		return PreferenceStore.getLong(context, "dont_allow_count", 0L);
	}

	public static void setDontAllowCount(Context context, long value) {
		PreferenceStore.putLong(context, "dont_allow_count", value);
	}

	/** If volumes pressed, set value as true */
	public static boolean isVolumeKeyPressed(Context context) {
		// A plain flag, defaulting to false; it stays set until setVolumeKeyPressed writes a new
		// value.
		return PreferenceStore.getBoolean(context, "volume_key_pressed", Boolean.valueOf(false));
	}

	public static void setVolumeKeyPressed(Context context, boolean value) {
		PreferenceStore.putBoolean(context, "volume_key_pressed", value);
	}

	/** Scroll list */
	public static boolean isScrollList(Context context) {
		// Pro off gives false, while pro on with the key unset gives true, so enabling pro turns
		// this option on.
		return ! isProSettingsEnabled(context) ? false
				: PreferenceStore.getBoolean(context, "scroll_list", Boolean.valueOf(true));
	}

	/** スクロール方向を逆に */
	public static boolean isReverseScrolling(Context context) {
		// Pro off gives false, and pro on still needs the stored flag, which defaults to false.
		return ! isProSettingsEnabled(context) ? false
				: PreferenceStore.getBoolean(context, "reverse_scrolling", Boolean.valueOf(false));
	}

	/** Open image viewer */
	public static boolean isOpenImageViewer(Context context) {
		return ! isProSettingsEnabled(context) ? false
				: PreferenceStore.getBoolean(context, "open_image_viewer", Boolean.valueOf(true));
	}

	/** Alternately open the menu and search */
	public static boolean isAlternatelyMenuOrSearch(Context context) {
		// The four "alternately" options all return false with pro off, and each also defaults to
		// false with pro on.
		return ! isProSettingsEnabled(context) ? false
				: PreferenceStore.getBoolean(context, "alternately_menu_or_search", Boolean.valueOf(false));
	}

	/** Alternately open mentions or direct message  */
	public static boolean isAlternatelyMentionsOrDirectMessage(Context context) {
		return ! isProSettingsEnabled(context) ? false
				: PreferenceStore.getBoolean(context, "alternately_mentions_or_direct_message", Boolean.valueOf(false));
	}

	/** Alternately open list menu or last accessed list */
	public static boolean isAlternatelyListMenuOrLastAccessedList(Context context) {
		return ! isProSettingsEnabled(context) ? false
				: PreferenceStore.getBoolean(context, "alternately_list_menu_or_last_accessed_list", Boolean.valueOf(false));
	}

	/** Alternately open Timeline or trends */
	public static boolean isAlternatelyTimelineOrTrends(Context context) {
		return ! isProSettingsEnabled(context) ? false
				: PreferenceStore.getBoolean(context, "alternately_timeline_or_trends", Boolean.valueOf(false));
	}

	/** Thumbnail size */
	public static ImageSize getThumbnailSize(Context context) {
		// Pro off always gives size_1_2. With pro on, ImageSize.valueOf needs an exact constant
		// name and throws IllegalArgumentException otherwise.
		return ! isProSettingsEnabled(context) ?
				ImageSize.size_1_2 :
				ImageSize.valueOf(PreferenceStore.getString(context, "thumbnail_size", ImageSize.size_1_2.name()));
	}

	/** Image quality on timeline */
	public static String getImageQualityOnTimeline(Context context) {
		// Returns a Priority name string, not the enum. Pro off gives low on the timeline and
		// medium on the two getters below.
		return ! isProSettingsEnabled(context) ? Priority.low.name() :
				PreferenceStore.getString(context, "image_quality_on_timeline", Priority.low.name());
	}

	/** Image quality on detail screen */
	public static String getImageQualityOnDetailScreen(Context context) {
		return ! isProSettingsEnabled(context) ? Priority.medium.name() :
				PreferenceStore.getString(context, "image_quality_on_detail_screen", Priority.medium.name());
	}

	/** Image quality of avatar */
	public static String getImageQualityOfAvatar(Context context) {
		return ! isProSettingsEnabled(context) ? Priority.medium.name() :
				PreferenceStore.getString(context, "image_quality_of_avatar", Priority.medium.name());
	}

	/** Stream notifications enabled */
	public static boolean isStreamNotificationsEnabled(Context context) {
		// Also counts toward isProUser, so turning it on makes isProUser true even with the pro
		// settings switch off.
		return PreferenceStore.getBoolean(context, "stream_notifications_enabled", Boolean.valueOf(false));
	}

	/** (+) notify favorite users */
	public static boolean isStreamNotificationsFavoriteUsers(Context context) {
		// Every per-event stream notification getter requires this master flag first. Favorite
		// users and timeline default to false; the other events default to true.
		return isStreamNotificationsEnabled(context) &&
				PreferenceStore.getBoolean(context, "stream_notifications_favorite_users", Boolean.valueOf(false));
	}

	/** (+) notify timeline */
	public static boolean isStreamNotificationsTimeline(Context context) {
		return isStreamNotificationsEnabled(context) &&
				PreferenceStore.getBoolean(context, "stream_notifications_timeline", Boolean.valueOf(false));
	}

	/** (+) notify mentions */
	public static boolean isStreamNotificationsMentions(Context context) {
		return isStreamNotificationsEnabled(context) &&
				PreferenceStore.getBoolean(context, "stream_notifications_mentions", Boolean.valueOf(true));
	}

	/** (+) notify direct messages */
	public static boolean isStreamNotificationsDirectMessages(Context context) {
		return isStreamNotificationsEnabled(context) &&
				PreferenceStore.getBoolean(context, "stream_notifications_direct_messages", Boolean.valueOf(true));
	}

	/** (+) notify retweets */
	public static boolean isStreamNotificationsRetweets(Context context) {
		return isStreamNotificationsEnabled(context) &&
				PreferenceStore.getBoolean(context, "stream_notifications_retweets", Boolean.valueOf(true));
	}

	/** (+) notify favorites */
	public static boolean isStreamNotificationsFavorites(Context context) {
		return isStreamNotificationsEnabled(context) &&
				PreferenceStore.getBoolean(context, "stream_notifications_favorites", Boolean.valueOf(true));
	}

	/** (+) notify new followers */
	public static boolean isStreamNotificationsNewFollowers(Context context) {
		return isStreamNotificationsEnabled(context) &&
				PreferenceStore.getBoolean(context, "stream_notifications_new_followers", Boolean.valueOf(true));
	}

	/** (+) notify when added to the lists */
	public static boolean isStreamNotificationsAddedToLists(Context context) {
		return isStreamNotificationsEnabled(context) &&
				PreferenceStore.getBoolean(context, "stream_notifications_added_to_lists", Boolean.valueOf(true));
	}

	// お気に入りユーザー Favorite Users

	public static String getFavoriteUsers(Context context) {
		// Holds the tags one after another with no separator, for example "[42][7:99]".
		return PreferenceStore.getString(context, "favorite_users", "");
	}

	public static void setFavoriteUsers(Context context, String value) {
		PreferenceStore.putString(context, "favorite_users", value);
	}

	/**
	 * Wrapping the ID in brackets makes the tag for 42 "[42]", which does not occur inside "[142]"
	 * or inside a pair tag such as "[7:42]", so contains() matches whole tags only.
	 */
	public static String toUserIdTag(long userId) {
		return "[" + String.valueOf(userId) + "]";
	}

	/**
	 * 指定したユーザーIDがお気に入りユーザーなら true を返す
	 */
	public static boolean isFavoriteUser(Context context, long userId) {
		String tag = toUserIdTag(userId);
		// Matches only the ID-only tag form; pair tags written by addFavoriteUserPair contain a
		// colon and are not found here.
		return getFavoriteUsers(context).contains(tag);
	}

	/**
	 * 指定したユーザーIDがお気に入りユーザーなら削除
	 */
	public static void removeFavoriteUser(Context context, long userId) {
		if (isFavoriteUser(context, userId)) {
			String tag = toUserIdTag(userId);
			// String.replace removes every occurrence of the tag, so duplicates are cleared
			// together.
			String users = getFavoriteUsers(context).replace(tag, "");
			setFavoriteUsers(context, users);
		}
	}

	public static String toUserPairTag(long accountId, long userId) {
		// Account 7 and user 42 give "[7:42]", so the same user can be a favorite under one
		// account and not under another.
		return "[" + String.valueOf(accountId) + ":" + String.valueOf(userId) + "]";
	}

	public static boolean isFavoriteUserPair(Context context, long accountId, long userId) {
		// Reading has a side effect: an ID-only tag is removed and replaced by the pair tag for
		// the given account, and the method then answers true.
		if (getFavoriteUsers(context).contains(toUserIdTag(userId))) { // ID のみの登録を新形式へアップデート
			removeFavoriteUser(context, userId);
			// The nested addFavoriteUserPair calls this method again, but the ID-only tag is
			// already gone, so that call takes the else branch and the recursion stops after one
			// level.
			addFavoriteUserPair(context, accountId, userId);
			return true;

		} else {
			String tag = toUserPairTag(accountId, userId);
			return getFavoriteUsers(context).contains(tag);
		}
	}

	public static void addFavoriteUserPair(Context context, long accountId, long userId) {
		// Through isFavoriteUserPair, this also moves any ID-only tag for the user to a pair tag.
		// In that case the method returns true, so no second tag is appended.
		if (! isFavoriteUserPair(context, accountId, userId)) {
			String tag = toUserPairTag(accountId, userId);
			// New tags are appended at the end of the string, after any existing ones.
			String users = getFavoriteUsers(context) + tag;
			setFavoriteUsers(context, users);
		}
	}

	public static void removeFavoriteUserPair(Context context, long accountId, long userId) {
		// An ID-only tag is first moved to a pair tag by isFavoriteUserPair and then removed here.
		// For example, "[42]" with account 7 becomes "[7:42]" and then "".
		if (isFavoriteUserPair(context, accountId, userId)) {
			String tag = toUserPairTag(accountId, userId);
			String users = getFavoriteUsers(context).replace(tag, "");
			setFavoriteUsers(context, users);
		}
	}

	/** Tweet sub action On/Off */
	public static boolean isTweetSubAction(Context context) {
		// Pro off gives true, so non-pro users keep the sub action and the getters below treat it
		// as on.
		return ! isProSettingsEnabled(context) ? true :
			PreferenceStore.getBoolean(context, "tweet_sub_action", Boolean.valueOf(true));
	}

	/** Selected tweet sub action */
	public static TweetAction getSelectSubAction(Context context) {
		// When the sub action is off, open_menu is returned. Otherwise the stored name goes to
		// TweetAction.parse, with null passed when nothing has been stored.
		return ! isTweetSubAction(context) ? TweetAction.open_menu :
			TweetAction.parse(PreferenceStore.getString(context, "select_sub_action", null));
	}

	/** Tweet sub action On/Off for detail view */
	public static boolean isTweetSubActionForDetail(Context context) {
		// Needs pro on, the sub action on and its own key; with pro off it is false even though
		// isTweetSubAction is then true.
		return isProSettingsEnabled(context) && isTweetSubAction(context) &&
			PreferenceStore.getBoolean(context, "tweet_sub_action_for_detail", Boolean.valueOf(true));
	}

	/** サブアクションボタン表示 */
	public static boolean isShowSubActionButton(Context context) {
		// Pro off gives true. With pro on, the sub action must be on and then the stored flag
		// decides; a disabled sub action gives false.
		return ! isProSettingsEnabled(context) ? true :
			! isTweetSubAction(context) ? false :
				PreferenceStore.getBoolean(context, "show_sub_action_button", Boolean.valueOf(true));
	}

	/** Search sub action */
	public static SearchAction getSearchSubAction(Context context) {
		// Pro off fixes the result to open_menu; otherwise the stored name, or null when nothing
		// is stored, goes to SearchAction.parse.
		return ! isProSettingsEnabled(context) ? SearchAction.open_menu :
			SearchAction.parse(PreferenceStore.getString(context, "search_sub_action", null));
	}

	/** 検索ボタンを使う */
	public static boolean isUseSearchButton(Context context) {
		return ! isProSettingsEnabled(context) ? false :
			PreferenceStore.getBoolean(context, "use_search_button", Boolean.valueOf(false));
	}

	// ◇ お知らせの視聴記憶　　Remember Information

	/** 最後に視聴されたお知らせのリビジョン番号　*/
	public static long getInformationRevision(Context context) {
		// Defaults to 0, which is what the revision comparison sees before any information has
		// been viewed.
		return PreferenceStore.getLong(context, "information_revision", 0L);
	}

	public static void setInformationRevision(Context context, long value) {
		PreferenceStore.putLong(context, "information_revision", value);
	}

	/** Confirm retweet and favorite */
	public static boolean isConfirmationRetweetAndFavorite(Context context) {
		// Not gated; it is separate from the two confirmation flags for retweet and favorite
		// above.
		return PreferenceStore.getBoolean(context, "confirms_retweet_and_favorite", Boolean.valueOf(true));
	}

	/** Latest info view */
	public static DisplayMode getLatestInfoView(Context context) {
		// Pro off gives dialog; pro on passes the stored string, or null when none is stored, to
		// DisplayMode.parse.
		return ! isProSettingsEnabled(context) ? DisplayMode.dialog :
			DisplayMode.parse(PreferenceStore.getString(context, "latest_info_view", null));
	}

	/** Media provider */
	public static ImageService getMediaProvider(Context context) {
		// Stored as the ImageService name, with TWITTER as the default.
		return ImageService.parse(PreferenceStore.getString(context, "media_provider", ImageService.TWITTER.name()));
	}

	/** Set media provider */
	public static void setMediaProvider(Context context, ImageService service) {
		// Writes service.name(), so passing a null service throws NullPointerException before
		// anything is stored.
		PreferenceStore.putString(context, "media_provider", service.name());
	}

	/** Main color set - Pro */
	public static ColorScheme getMainColorSet(Context context) {
		// Gated by the color settings switch, not the pro settings switch; when it is off,
		// undefined is returned instead of the turquoise default.
		return ! isColorSettingsForPro(context) ? ColorScheme.undefined :
			ColorScheme.parse(PreferenceStore.getString(context, "main_color_set", ColorScheme.turquoise.name()));
	}

	/** Sub color set - Pro */
	public static ColorScheme getSubColorSet(Context context) {
		// Same gating as the main color set, with orange_yellow as the default once color settings
		// are on.
		return ! isColorSettingsForPro(context) ? ColorScheme.undefined :
			ColorScheme.parse(PreferenceStore.getString(context, "sub_color_set", ColorScheme.orange_yellow.name()));
	}

	/** Colored background - Pro */
	public static boolean isAmbientBackgroundColor(Context context) {
		// The three ambient options return false with color settings off and default to true once
		// they are on.
		return ! isColorSettingsForPro(context) ? false :
			PreferenceStore.getBoolean(context, "ambient_background_color", Boolean.valueOf(true));
	}

	/** Colored bottom gradient - Pro */
	public static boolean isAmbientBottomGradient(Context context) {
		return ! isColorSettingsForPro(context) ? false :
			PreferenceStore.getBoolean(context, "ambient_bottom_gradient", Boolean.valueOf(true));
	}

	/** Colored column title - Pro */
	public static boolean isAmbientColumnTitleColor(Context context) {
		return ! isColorSettingsForPro(context) ? false :
			PreferenceStore.getBoolean(context, "ambient_column_title_color", Boolean.valueOf(true));
	}

	/** Avoid read more issue */
	public static boolean isAvoidReadMoreIssue(Context context) {
		// A plain flag defaulting to false, and not gated by pro.
		return PreferenceStore.getBoolean(context, "avoid_read_more_issue", Boolean.valueOf(false));
	}

	// 試用期間

	public static void setTrialPeriodLimit(Context context, Date value) {
		// Uses the same string date encoding as the gift and tweet times; isTrialPeriodValid reads
		// it back through the getter below.
		PreferenceStore.putString(context, "trial_period_limit", net.galnoren.text.DateUtils.formatMillis(value));
	}

	public static Date getTrialPeriodLimit(Context context) {
		// A missing limit reaches DateUtils.parseMillis as null. The gift and tweet-time getters instead
		// return null themselves before parsing.
		return net.galnoren.text.DateUtils.parseMillis(PreferenceStore.getString(context, "trial_period_limit", null));
	}

	/** Automatically display ads */
	public static UpdateMode getAutomaticallyDisplayAds(Context context) {
		// Stored as an UpdateMode name, with manual as the default; the setter writes the same
		// key.
		return UpdateMode.parse(PreferenceStore.getString(context, "automatically_display_ads2", UpdateMode.manual.name()));
	}

	/** Automatically display ads */
	public static void setAutomaticallyDisplayAds(Context context, UpdateMode mode) {
		PreferenceStore.putString(context, "automatically_display_ads2", mode.name());
	}

	/** Banner ads position */
	public static ScrollAnchor getBannerAdsPosition(Context context) {
		// Stored as a ScrollAnchor name, with top as the default position.
		return ScrollAnchor.parse(PreferenceStore.getString(context, "banner_ads_position", ScrollAnchor.top.name()));
	}

	/** Like icon type */
	public static FavoriteKind getLikeIconType(Context context) {
		// Stored as a FavoriteKind name, with heart as the default; setLikeIconType below writes
		// value.name() to the same key.
		return FavoriteKind.parse(PreferenceStore.getString(context, "like_icon_type", FavoriteKind.heart.name()));
	}

	/** Like icon type */
	public static void setLikeIconType(Context context, FavoriteKind value) {
		// A null value throws NullPointerException from name() before anything is written.
		PreferenceStore.putString(context, "like_icon_type", value.name());
	}
}
