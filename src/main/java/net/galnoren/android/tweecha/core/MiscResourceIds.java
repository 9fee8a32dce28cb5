/*
 * Holds 17 named int constants, 0x7f100000 to 0x7f100010 in name order, with no logic; the values
 * are compile-time constants inlined into callers.
 */
package net.galnoren.android.tweecha.core;

public final class MiscResourceIds {
	/**
	 * These names repeat layout names but differ in value, activity_main being 0x7f100005 here and
	 * 0x7f030021 among the layouts, so each field must come from the intended class.
	 */
	public static final int activity_account = 0x7f100000;
	public static final int activity_call_back = 0x7f100001;
	public static final int activity_draft = 0x7f100002;
	public static final int activity_edit_profile = 0x7f100003;
	public static final int activity_item_detail = 0x7f100004;
	public static final int activity_main = 0x7f100005;
	public static final int activity_mute_settings = 0x7f100006;
	public static final int activity_oauth = 0x7f100007;
	public static final int activity_retweeted_by = 0x7f100008;
	public static final int activity_retweets_and_favorites = 0x7f100009;
	public static final int activity_select_multiple_tweets = 0x7f10000a;
	public static final int activity_select_users = 0x7f10000b;
	public static final int activity_tweet = 0x7f10000c;
	public static final int main = 0x7f10000d;
	public static final int menu_get_the_trial_period = 0x7f10000e;
	public static final int menu_quote_style = 0x7f10000f;
	public static final int search_setting = 0x7f100010;
}
