/*
 * Holds int constants for preference settings, each declared static final so it is a compile-time
 * constant. Such constants can be used as switch case labels. They are also copied into the code
 * that uses them, so changing a number needs that code to be rebuilt. Most names come in pairs, a
 * key and a matching _value twin whose number is exactly one higher. All numbers are distinct and
 * together form one unbroken run from 2131230720 to 2131230801.
 */
package net.galnoren.android.tweecha.core;

public final class PreferenceKeys {
	/**
	 * Pairs follow the pattern shown here: the key name holds an even offset from the run's start
	 * and its _value twin the next number. For example, 2131230720 and 2131230721.
	 */
	public static final int account_list = 2131230720;
	public static final int account_list_value = 2131230721;
	public static final int background_color_of_me = 2131230722;
	public static final int background_color_of_me_value = 2131230723;
	public static final int background_color_to_me = 2131230724;
	public static final int background_color_to_me_value = 2131230725;
	public static final int cache_amount_of_each_column = 2131230726;
	public static final int cache_amount_of_each_column_value = 2131230727;
	public static final int camera_short_click = 2131230728;
	public static final int camera_short_click_value = 2131230729;
	public static final int default_view = 2131230730;
	public static final int default_view_value = 2131230731;
	public static final int expands_account_limit = 2131230732;
	public static final int expands_account_limit_value = 2131230733;
	public static final int media_provider = 2131230734;
	public static final int media_provider_value = 2131230735;
	public static final int move_on_refresh = 2131230736;
	public static final int move_on_refresh_value = 2131230737;
	public static final int notification_interval = 2131230738;
	public static final int notification_interval_value = 2131230739;
	public static final int number_of_tweeets_per_request = 2131230740;
	public static final int number_of_tweeets_per_request_value = 2131230741;
	public static final int screen_name_at_title = 2131230742;
	public static final int screen_name_at_title_value = 2131230743;
	public static final int size_icon = 2131230744;
	public static final int size_icon_value = 2131230745;
	public static final int size_label = 2131230746;
	public static final int size_label_value = 2131230747;
	public static final int size_name = 2131230748;
	public static final int size_name_value = 2131230749;
	/**
	 * size_screen_name has no _value twin. As a result, size_tweet starts on an odd offset and the
	 * pairs after it shift by one, for example 2131230751 and 2131230752.
	 */
	public static final int size_screen_name = 2131230750;
	public static final int size_tweet = 2131230751;
	public static final int size_tweet_value = 2131230752;
	public static final int title_background_color = 2131230753;
	public static final int title_background_color_value = 2131230754;
	public static final int tweet_quote_tweet_format = 2131230755;
	public static final int tweet_quote_tweet_format_value = 2131230756;
	public static final int view_theme = 2131230757;
	public static final int view_theme_value = 2131230758;
	public static final int background_color_of_quoted_tweets = 2131230759;
	public static final int background_color_of_quoted_tweets_value = 2131230760;
	public static final int background_color_of_retweets = 2131230761;
	public static final int background_color_of_retweets_value = 2131230762;
	/**
	 * The color set uses three constants, main, sub and a single shared _value, instead of a key
	 * and value pair.
	 */
	public static final int color_set_main = 2131230763;
	public static final int color_set_sub = 2131230764;
	public static final int color_set_value = 2131230765;
	public static final int image_quality_of_avatar = 2131230766;
	public static final int image_quality_of_avatar_value = 2131230767;
	public static final int image_quality_on_detail_screen = 2131230768;
	public static final int image_quality_on_detail_screen_value = 2131230769;
	public static final int image_quality_on_timeline = 2131230770;
	public static final int image_quality_on_timeline_value = 2131230771;
	public static final int latest_info_view = 2131230772;
	public static final int latest_info_view_value = 2131230773;
	public static final int loading_animation_type = 2131230774;
	public static final int loading_animation_type_value = 2131230775;
	public static final int search_retweets = 2131230776;
	public static final int search_retweets_value = 2131230777;
	public static final int search_sub_action = 2131230778;
	public static final int search_sub_action_value = 2131230779;
	public static final int see_who_favorite = 2131230780;
	public static final int see_who_favorite_value = 2131230781;
	public static final int thumbnail_size = 2131230782;
	public static final int thumbnail_size_value = 2131230783;
	public static final int tweet_sub_action = 2131230784;
	public static final int tweet_sub_action_value = 2131230785;
	public static final int view_tweet_button = 2131230786;
	public static final int view_tweet_button_value = 2131230787;
	public static final int written_in = 2131230788;
	public static final int written_in_value = 2131230789;
	/**
	 * Numbering skips 2131230790 and 2131230791 here. Those two belong to the
	 * automatically_display_ads pair listed at the end, so the run has no real gap.
	 */
	public static final int banner_ads_position = 2131230792;
	public static final int banner_ads_position_value = 2131230793;
	public static final int language = 2131230794;
	public static final int language_value = 2131230795;
	public static final int post_tweet_on = 2131230796;
	public static final int post_tweet_on_value = 2131230797;
	public static final int quote_style = 2131230798;
	public static final int quote_style_value = 2131230799;
	public static final int show_tweet_detail_on = 2131230800;
	public static final int show_tweet_detail_on_value = 2131230801;
	/**
	 * This pair is placed last, out of numeric order; its numbers fill the slot between
	 * written_in_value and banner_ads_position.
	 */
	public static final int automatically_display_ads = 2131230790;
	public static final int automatically_display_ads_value = 2131230791;
}
