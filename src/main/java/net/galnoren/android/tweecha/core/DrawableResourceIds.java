/*
 * Holds named int constants, one per drawable name, that other code reads by field name; there is
 * no logic, state or call order. All 239 values share the upper half 0x7f02, and their lower half
 * counts up by one in name order from 0x7f020000 to 0x7f0200ed, with background alone placed at
 * 0x7f0200ee. Each field is a static final int set from a literal, so Java treats it as a
 * compile-time constant and copies the value into every class that reads it. A changed value
 * therefore reaches callers only after they are recompiled.
 */
package net.galnoren.android.tweecha.core;

/**
 * Every value is positive because the top byte 0x7f is below 0x80; in decimal the first one,
 * 0x7f020000, reads 2130837504, which helps when matching ids printed in logs. The values are
 * pairwise distinct, so any of these fields can share one switch as case labels without a
 * duplicate-label compile error.
 */
public final class DrawableResourceIds {
	/**
	 * The leading underscore sorts before any lowercase letter, and these four names take the
	 * first four values, 0x7f020000 to 0x7f020003, in line with the name order kept everywhere
	 * except background.
	 */
	public static final int _new_button = 0x7f020000;
	public static final int _new_button_follow = 0x7f020001;
	public static final int _new_button_follow_light = 0x7f020002;
	public static final int _new_button_light = 0x7f020003;
	/**
	 * The abc_ block runs from 0x7f020004 to 0x7f02003a, 55 entries whose names stand as written,
	 * with endings such as _material, _mtrl_alpha and _holo_dark that callers must spell exactly.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f020004;
	public static final int abc_btn_check_material = 0x7f020005;
	/**
	 * _000 and _015 are ordered as text, so _000 comes first and has the lower value, 0x7f020006
	 * against 0x7f020007.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f020006;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f020007;
	public static final int abc_btn_default_mtrl_shape = 0x7f020008;
	public static final int abc_btn_radio_material = 0x7f020009;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f02000a;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f02000b;
	public static final int abc_btn_rating_star_off_mtrl_alpha = 0x7f02000c;
	public static final int abc_btn_rating_star_on_mtrl_alpha = 0x7f02000d;
	/**
	 * The endings _00001 and _00012 keep their zero padding; ordered as text, _00001 gets
	 * 0x7f02000e and _00012 gets 0x7f02000f.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f02000e;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f02000f;
	public static final int abc_cab_background_internal_bg = 0x7f020010;
	public static final int abc_cab_background_top_material = 0x7f020011;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f020012;
	public static final int abc_edit_text_material = 0x7f020013;
	public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f020014;
	public static final int abc_ic_clear_mtrl_alpha = 0x7f020015;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f020016;
	public static final int abc_ic_go_search_api_mtrl_alpha = 0x7f020017;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f020018;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f020019;
	public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f02001a;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f02001b;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f02001c;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f02001d;
	public static final int abc_ic_search_api_mtrl_alpha = 0x7f02001e;
	public static final int abc_ic_voice_search_api_mtrl_alpha = 0x7f02001f;
	/**
	 * Dark and light entries come in pairs with _dark first, since d sorts before l, so here the
	 * light value is the dark value plus one, 0x7f020020 and 0x7f020021.
	 */
	public static final int abc_item_background_holo_dark = 0x7f020020;
	public static final int abc_item_background_holo_light = 0x7f020021;
	public static final int abc_list_divider_mtrl_alpha = 0x7f020022;
	public static final int abc_list_focused_holo = 0x7f020023;
	public static final int abc_list_longpressed_holo = 0x7f020024;
	public static final int abc_list_pressed_holo_dark = 0x7f020025;
	public static final int abc_list_pressed_holo_light = 0x7f020026;
	/**
	 * The transition entries keep the same dark-then-light order, at 0x7f020027 and 0x7f020028.
	 */
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f020027;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f020028;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f020029;
	public static final int abc_list_selector_disabled_holo_light = 0x7f02002a;
	public static final int abc_list_selector_holo_dark = 0x7f02002b;
	public static final int abc_list_selector_holo_light = 0x7f02002c;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f02002d;
	public static final int abc_popup_background_mtrl_mult = 0x7f02002e;
	public static final int abc_ratingbar_full_material = 0x7f02002f;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f020030;
	public static final int abc_spinner_textfield_background_material = 0x7f020031;
	public static final int abc_switch_thumb_material = 0x7f020032;
	public static final int abc_switch_track_mtrl_alpha = 0x7f020033;
	public static final int abc_tab_indicator_material = 0x7f020034;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f020035;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f020036;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f020037;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f020038;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f020039;
	public static final int abc_textfield_search_material = 0x7f02003a;
	/**
	 * av_repeat ends the a names at 0x7f02003b, and btn_home continues directly with 0x7f02003c.
	 */
	public static final int av_repeat = 0x7f02003b;
	/**
	 * background falls between av_repeat and btn_home by name but holds 0x7f0200ee, one past the
	 * 0x7f0200ed of the last field by name, so it is the one value that cannot be read off its
	 * position; any new name placed in this sequence needs a value other than 0x7f0200ee.
	 */
	public static final int background = 0x7f0200ee;
	public static final int btn_home = 0x7f02003c;
	public static final int btn_list_light = 0x7f02003d;
	public static final int btn_lists = 0x7f02003e;
	public static final int btn_lists2 = 0x7f02003f;
	public static final int btn_menu = 0x7f020040;
	public static final int btn_menu_light = 0x7f020041;
	public static final int btn_search = 0x7f020042;
	public static final int btn_star_big_off = 0x7f020043;
	public static final int btn_star_big_on = 0x7f020044;
	public static final int btn_text_atmark = 0x7f020045;
	public static final int btn_text_atmark_light = 0x7f020046;
	public static final int btn_text_sharp = 0x7f020047;
	public static final int btn_twitter_man = 0x7f020048;
	/**
	 * button, button_blue and the two follow entries take 0x7f020049 to 0x7f02004c, ahead of the
	 * longer colored families below.
	 */
	public static final int button = 0x7f020049;
	public static final int button_blue = 0x7f02004a;
	public static final int button_follow = 0x7f02004b;
	public static final int button_follow_light = 0x7f02004c;
	/**
	 * Nine colors follow, each with exactly four entries in the order _dark, _gradient_dark,
	 * _gradient_light, _light; for blue that is 0x7f02004d to 0x7f020050, so the four variants of
	 * one color are consecutive.
	 */
	public static final int button_ingress_blue_dark = 0x7f02004d;
	public static final int button_ingress_blue_gradient_dark = 0x7f02004e;
	public static final int button_ingress_blue_gradient_light = 0x7f02004f;
	public static final int button_ingress_blue_light = 0x7f020050;
	public static final int button_ingress_green_dark = 0x7f020051;
	public static final int button_ingress_green_gradient_dark = 0x7f020052;
	public static final int button_ingress_green_gradient_light = 0x7f020053;
	public static final int button_ingress_green_light = 0x7f020054;
	public static final int button_ingress_orange_dark = 0x7f020055;
	public static final int button_ingress_orange_gradient_dark = 0x7f020056;
	public static final int button_ingress_orange_gradient_light = 0x7f020057;
	public static final int button_ingress_orange_light = 0x7f020058;
	/**
	 * orange_yellow comes after all four orange entries because y sorts after d, g and l, giving
	 * it 0x7f020059 to 0x7f02005c rather than values mixed in with orange.
	 */
	public static final int button_ingress_orange_yellow_dark = 0x7f020059;
	public static final int button_ingress_orange_yellow_gradient_dark = 0x7f02005a;
	public static final int button_ingress_orange_yellow_gradient_light = 0x7f02005b;
	public static final int button_ingress_orange_yellow_light = 0x7f02005c;
	public static final int button_ingress_pink_dark = 0x7f02005d;
	public static final int button_ingress_pink_gradient_dark = 0x7f02005e;
	public static final int button_ingress_pink_gradient_light = 0x7f02005f;
	public static final int button_ingress_pink_light = 0x7f020060;
	public static final int button_ingress_purple_dark = 0x7f020061;
	public static final int button_ingress_purple_gradient_dark = 0x7f020062;
	public static final int button_ingress_purple_gradient_light = 0x7f020063;
	public static final int button_ingress_purple_light = 0x7f020064;
	public static final int button_ingress_red_dark = 0x7f020065;
	public static final int button_ingress_red_gradient_dark = 0x7f020066;
	public static final int button_ingress_red_gradient_light = 0x7f020067;
	public static final int button_ingress_red_light = 0x7f020068;
	public static final int button_ingress_turquoise_dark = 0x7f020069;
	public static final int button_ingress_turquoise_gradient_dark = 0x7f02006a;
	public static final int button_ingress_turquoise_gradient_light = 0x7f02006b;
	public static final int button_ingress_turquoise_light = 0x7f02006c;
	public static final int button_ingress_yellow_dark = 0x7f02006d;
	public static final int button_ingress_yellow_gradient_dark = 0x7f02006e;
	public static final int button_ingress_yellow_gradient_light = 0x7f02006f;
	public static final int button_ingress_yellow_light = 0x7f020070;
	/**
	 * button_light, button_menu and the transparent pair fill 0x7f020071 to 0x7f020074, after the
	 * last colored entry, yellow_light at 0x7f020070.
	 */
	public static final int button_light = 0x7f020071;
	public static final int button_menu = 0x7f020072;
	public static final int button_transparent = 0x7f020073;
	public static final int button_transparent_light = 0x7f020074;
	public static final int collections_view_as_grid = 0x7f020075;
	public static final int common_full_open_on_phone = 0x7f020076;
	public static final int common_ic_googleplayservices = 0x7f020077;
	/**
	 * Two blocks of 12 follow, icon and then text, each with the same state words in the same
	 * order: plain dark, the disabled variants, the focus variants, plain light, normal and
	 * pressed. A caller picking a state must choose both the icon or text part and the dark or
	 * light ending; for example, common_signin_btn_text_pressed_light is 0x7f02008f.
	 */
	public static final int common_signin_btn_icon_dark = 0x7f020078;
	public static final int common_signin_btn_icon_disabled_dark = 0x7f020079;
	public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f02007a;
	public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02007b;
	public static final int common_signin_btn_icon_disabled_light = 0x7f02007c;
	public static final int common_signin_btn_icon_focus_dark = 0x7f02007d;
	public static final int common_signin_btn_icon_focus_light = 0x7f02007e;
	public static final int common_signin_btn_icon_light = 0x7f02007f;
	public static final int common_signin_btn_icon_normal_dark = 0x7f020080;
	public static final int common_signin_btn_icon_normal_light = 0x7f020081;
	public static final int common_signin_btn_icon_pressed_dark = 0x7f020082;
	public static final int common_signin_btn_icon_pressed_light = 0x7f020083;
	public static final int common_signin_btn_text_dark = 0x7f020084;
	public static final int common_signin_btn_text_disabled_dark = 0x7f020085;
	public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020086;
	public static final int common_signin_btn_text_disabled_focus_light = 0x7f020087;
	public static final int common_signin_btn_text_disabled_light = 0x7f020088;
	public static final int common_signin_btn_text_focus_dark = 0x7f020089;
	public static final int common_signin_btn_text_focus_light = 0x7f02008a;
	public static final int common_signin_btn_text_light = 0x7f02008b;
	public static final int common_signin_btn_text_normal_dark = 0x7f02008c;
	public static final int common_signin_btn_text_normal_light = 0x7f02008d;
	public static final int common_signin_btn_text_pressed_dark = 0x7f02008e;
	public static final int common_signin_btn_text_pressed_light = 0x7f02008f;
	public static final int content_unread = 0x7f020090;
	/**
	 * The two default_ptr entries differ only in their last word, flip at 0x7f020091 and rotate at
	 * 0x7f020092.
	 */
	public static final int default_ptr_flip = 0x7f020091;
	public static final int default_ptr_rotate = 0x7f020092;
	/**
	 * The four gift_icon values are consecutive, 0x7f020093 to 0x7f020096, so gift_icon_1 + (n -
	 * 1) equals gift_icon_n for n from 1 to 4 as the class stands; a name sorting between them
	 * would break that arithmetic.
	 */
	public static final int gift_icon_1 = 0x7f020093;
	public static final int gift_icon_2 = 0x7f020094;
	public static final int gift_icon_3 = 0x7f020095;
	public static final int gift_icon_4 = 0x7f020096;
	public static final int gradius_pichan = 0x7f020097;
	public static final int ic_action_search = 0x7f020098;
	public static final int ic_action_send = 0x7f020099;
	public static final int ic_action_star = 0x7f02009a;
	/**
	 * The three ic_cab_done entries run plain, dark, light, following text order in which the
	 * shorter name comes first.
	 */
	public static final int ic_cab_done_holo = 0x7f02009b;
	public static final int ic_cab_done_holo_dark = 0x7f02009c;
	public static final int ic_cab_done_holo_light = 0x7f02009d;
	public static final int ic_commit_search_api_holo_dark = 0x7f02009e;
	public static final int ic_commit_search_api_holo_light = 0x7f02009f;
	public static final int ic_launcher = 0x7f0200a0;
	public static final int ic_media_play2 = 0x7f0200a1;
	/**
	 * on_2 sorts before on_holo because the digit 2 precedes h, so the _2 variant has the lower
	 * value, 0x7f0200a2.
	 */
	public static final int ic_media_route_on_2_holo_dark = 0x7f0200a2;
	public static final int ic_media_route_on_holo_dark = 0x7f0200a3;
	public static final int ic_menu_always_landscape_portrait = 0x7f0200a4;
	public static final int ic_menu_archive = 0x7f0200a5;
	public static final int ic_menu_block = 0x7f0200a6;
	public static final int ic_menu_camera = 0x7f0200a7;
	public static final int ic_menu_chat_dashboard = 0x7f0200a8;
	public static final int ic_menu_compose = 0x7f0200a9;
	public static final int ic_menu_copy = 0x7f0200aa;
	public static final int ic_menu_directions = 0x7f0200ab;
	public static final int ic_menu_end_conversation = 0x7f0200ac;
	public static final int ic_menu_info_details = 0x7f0200ad;
	public static final int ic_menu_login = 0x7f0200ae;
	public static final int ic_menu_mark = 0x7f0200af;
	/**
	 * more and moreoverflow are separate names: ic_menu_more_dark and _light come first at
	 * 0x7f0200b0 and 0x7f0200b1, because _ sorts before o, and the moreoverflow pair follows.
	 */
	public static final int ic_menu_more_dark = 0x7f0200b0;
	public static final int ic_menu_more_light = 0x7f0200b1;
	public static final int ic_menu_moreoverflow_normal_holo_dark = 0x7f0200b2;
	public static final int ic_menu_moreoverflow_normal_holo_light = 0x7f0200b3;
	public static final int ic_menu_mylocation = 0x7f0200b4;
	public static final int ic_menu_notifications = 0x7f0200b5;
	public static final int ic_menu_preferences = 0x7f0200b6;
	public static final int ic_menu_recent_history = 0x7f0200b7;
	public static final int ic_menu_refresh = 0x7f0200b8;
	public static final int ic_menu_rotate = 0x7f0200b9;
	public static final int ic_menu_rotate_left = 0x7f0200ba;
	public static final int ic_menu_save = 0x7f0200bb;
	public static final int ic_menu_search = 0x7f0200bc;
	public static final int ic_menu_search_holo_dark = 0x7f0200bd;
	public static final int ic_menu_search_holo_light = 0x7f0200be;
	public static final int ic_menu_send = 0x7f0200bf;
	public static final int ic_menu_share = 0x7f0200c0;
	public static final int ic_menu_slideshow = 0x7f0200c1;
	public static final int ic_menu_sort_by_size = 0x7f0200c2;
	public static final int ic_menu_star = 0x7f0200c3;
	public static final int ic_menu_start_conversation = 0x7f0200c4;
	public static final int ic_menu_stop = 0x7f0200c5;
	public static final int ic_menu_upload_you_tube = 0x7f0200c6;
	/**
	 * Four ic_plusone sizes, medium, small, standard and tall, run in text order from 0x7f0200c7
	 * to 0x7f0200ca.
	 */
	public static final int ic_plusone_medium_off_client = 0x7f0200c7;
	public static final int ic_plusone_small_off_client = 0x7f0200c8;
	public static final int ic_plusone_standard_off_client = 0x7f0200c9;
	public static final int ic_plusone_tall_off_client = 0x7f0200ca;
	public static final int ic_popup_reminder = 0x7f0200cb;
	/**
	 * Each _4jp variant directly follows its base name, for example 0x7f0200cd and then
	 * 0x7f0200ce.
	 */
	public static final int icon_pro_features = 0x7f0200cc;
	public static final int icon_tweecha = 0x7f0200cd;
	public static final int icon_tweecha_4jp = 0x7f0200ce;
	public static final int icon_tweecha_prime = 0x7f0200cf;
	public static final int icon_tweecha_prime_4jp = 0x7f0200d0;
	public static final int indicator_arrow = 0x7f0200d1;
	public static final int indicator_bg_bottom = 0x7f0200d2;
	public static final int indicator_bg_top = 0x7f0200d3;
	public static final int label_default = 0x7f0200d4;
	/**
	 * The base name comes first and its _on form follows it by one, 0x7f0200d5 and then
	 * 0x7f0200d6.
	 */
	public static final int like_action = 0x7f0200d5;
	public static final int like_action_on = 0x7f0200d6;
	public static final int lock = 0x7f0200d7;
	public static final int lock_light = 0x7f0200d8;
	public static final int perm_group_messages = 0x7f0200d9;
	public static final int perm_group_wallpaper = 0x7f0200da;
	public static final int play_256x256 = 0x7f0200db;
	public static final int qt = 0x7f0200dc;
	public static final int refresh = 0x7f0200dd;
	public static final int refresh_light = 0x7f0200de;
	public static final int reply = 0x7f0200df;
	public static final int retweet = 0x7f0200e0;
	public static final int retweet_and_favorite = 0x7f0200e1;
	public static final int social_chat = 0x7f0200e2;
	public static final int social_forward = 0x7f0200e3;
	public static final int social_reply = 0x7f0200e4;
	public static final int spinner_48_inner_holo = 0x7f0200e5;
	/**
	 * tweet and its variants span 0x7f0200e6 to 0x7f0200e9; the base name sorts first and
	 * tweet_light last, after both disabled entries.
	 */
	public static final int tweet = 0x7f0200e6;
	public static final int tweet_disabled_dark = 0x7f0200e7;
	public static final int tweet_disabled_light = 0x7f0200e8;
	public static final int tweet_light = 0x7f0200e9;
	public static final int twitter_bird = 0x7f0200ea;
	public static final int twitter_bird_light_bgs = 0x7f0200eb;
	public static final int twitter_man = 0x7f0200ec;
	/**
	 * The last field by name holds 0x7f0200ed; the next value above every entry is 0x7f0200ef,
	 * because background already holds 0x7f0200ee.
	 */
	public static final int twitter_verified = 0x7f0200ed;
}
