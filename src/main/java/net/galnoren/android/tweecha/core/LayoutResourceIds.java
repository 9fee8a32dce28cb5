/*
 * Holds named int constants for layout names, with no logic or state; each value is a compile-time
 * constant that is copied into callers when they are compiled. The 83 values run without gaps from
 * 0x7f030000 to 0x7f030052 in name order and share the upper half 0x7f03. So none of them can
 * equal a value in DrawableResourceIds, MiscResourceIds or PluralResourceIds.
 */
package net.galnoren.android.tweecha.core;

/**
 * In decimal the first value, 0x7f030000, is 2130903040, and the last, toolbar, is that plus 82.
 */
public final class LayoutResourceIds {
	/**
	 * The abc_ entries take 0x7f030000 to 0x7f030015, 22 names kept exactly as written.
	 */
	public static final int abc_action_bar_title_item = 0x7f030000;
	public static final int abc_action_bar_up_container = 0x7f030001;
	public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
	public static final int abc_action_menu_item_layout = 0x7f030003;
	public static final int abc_action_menu_layout = 0x7f030004;
	public static final int abc_action_mode_bar = 0x7f030005;
	public static final int abc_action_mode_close_item_material = 0x7f030006;
	public static final int abc_activity_chooser_view = 0x7f030007;
	public static final int abc_activity_chooser_view_list_item = 0x7f030008;
	public static final int abc_expanded_menu_layout = 0x7f030009;
	public static final int abc_list_menu_item_checkbox = 0x7f03000a;
	public static final int abc_list_menu_item_icon = 0x7f03000b;
	public static final int abc_list_menu_item_layout = 0x7f03000c;
	public static final int abc_list_menu_item_radio = 0x7f03000d;
	public static final int abc_popup_menu_item_layout = 0x7f03000e;
	public static final int abc_screen_content_include = 0x7f03000f;
	public static final int abc_screen_simple = 0x7f030010;
	public static final int abc_screen_simple_overlay_action_mode = 0x7f030011;
	public static final int abc_screen_toolbar = 0x7f030012;
	public static final int abc_search_dropdown_item_icons_2line = 0x7f030013;
	public static final int abc_search_view = 0x7f030014;
	public static final int abc_simple_dropdown_hint = 0x7f030015;
	/**
	 * activity_ names here share their spelling with fields of MiscResourceIds but not their
	 * values: activity_account is 0x7f030016 here and 0x7f100000 there, so the class a field is
	 * read from decides which id a caller gets.
	 */
	public static final int activity_account = 0x7f030016;
	public static final int activity_add_to_list = 0x7f030017;
	public static final int activity_advanced_search = 0x7f030018;
	public static final int activity_call_back = 0x7f030019;
	public static final int activity_draft = 0x7f03001a;
	public static final int activity_edit_list = 0x7f03001b;
	public static final int activity_edit_profile = 0x7f03001c;
	public static final int activity_get_the_trial_period = 0x7f03001d;
	public static final int activity_item_detail = 0x7f03001e;
	public static final int activity_keywords = 0x7f03001f;
	public static final int activity_list_member = 0x7f030020;
	public static final int activity_main = 0x7f030021;
	public static final int activity_main_sub = 0x7f030022;
	public static final int activity_mute_settings = 0x7f030023;
	public static final int activity_oauth = 0x7f030024;
	public static final int activity_retweeted_by = 0x7f030025;
	public static final int activity_retweets_and_favorites = 0x7f030026;
	public static final int activity_search_setting = 0x7f030027;
	public static final int activity_select_multiple_tweets = 0x7f030028;
	public static final int activity_select_users = 0x7f030029;
	public static final int activity_settings = 0x7f03002a;
	public static final int activity_test = 0x7f03002b;
	/**
	 * The _left variant sorts after its base name, giving 0x7f03002c and then 0x7f03002d.
	 */
	public static final int activity_tweecha_image_viewer = 0x7f03002c;
	public static final int activity_tweecha_image_viewer_left = 0x7f03002d;
	public static final int activity_tweet = 0x7f03002e;
	public static final int auto_complete_text = 0x7f03002f;
	/**
	 * The fragment_ names span 0x7f030030 to 0x7f03003a, eleven entries.
	 */
	public static final int fragment_advanced_search = 0x7f030030;
	public static final int fragment_draft = 0x7f030031;
	public static final int fragment_keywords = 0x7f030032;
	public static final int fragment_menu = 0x7f030033;
	public static final int fragment_mute_settings = 0x7f030034;
	public static final int fragment_search = 0x7f030035;
	public static final int fragment_streaming = 0x7f030036;
	public static final int fragment_trends = 0x7f030037;
	public static final int fragment_tweecha_list_2 = 0x7f030038;
	public static final int fragment_tweet_list = 0x7f030039;
	public static final int fragment_user = 0x7f03003a;
	/**
	 * The pull_to_refresh header pair puts horizontal before vertical, 0x7f03003b and then
	 * 0x7f03003c.
	 */
	public static final int pull_to_refresh_header_horizontal = 0x7f03003b;
	public static final int pull_to_refresh_header_vertical = 0x7f03003c;
	/**
	 * row_ names start at 0x7f03003d, and each _old variant comes right after its base, as
	 * row_more at 0x7f030042 and row_more_old at 0x7f030043.
	 */
	public static final int row_account = 0x7f03003d;
	public static final int row_detail = 0x7f03003e;
	public static final int row_keyword = 0x7f03003f;
	public static final int row_menu = 0x7f030040;
	public static final int row_menu_category = 0x7f030041;
	public static final int row_more = 0x7f030042;
	public static final int row_more_old = 0x7f030043;
	public static final int row_mute_setting = 0x7f030044;
	public static final int row_spacer = 0x7f030045;
	public static final int row_spacer_old = 0x7f030046;
	public static final int row_trends = 0x7f030047;
	public static final int row_tweet = 0x7f030048;
	public static final int row_tweet_label_test = 0x7f030049;
	public static final int row_tweet_sub = 0x7f03004a;
	public static final int row_twitter_list = 0x7f03004b;
	public static final int row_user = 0x7f03004c;
	/**
	 * The three rowset_ names sort after every row_ name because _ comes before s in character
	 * order, and they take 0x7f03004d to 0x7f03004f.
	 */
	public static final int rowset_detail = 0x7f03004d;
	public static final int rowset_timeline = 0x7f03004e;
	public static final int rowset_user = 0x7f03004f;
	public static final int support_simple_spinner_dropdown_item = 0x7f030050;
	public static final int test = 0x7f030051;
	/**
	 * toolbar is the last entry at 0x7f030052, so the highest value equals the base plus the entry
	 * count minus one, 0x53 - 1.
	 */
	public static final int toolbar = 0x7f030052;
}
