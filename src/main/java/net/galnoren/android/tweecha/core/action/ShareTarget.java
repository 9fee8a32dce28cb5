package net.galnoren.android.tweecha.core.action;

/**
 * 設定 - 共有先
 */
public enum ShareTarget {

	/**
	 * 共有先 tweecha!アプリ
	 */
	tweecha_app,
	/**
	 * 共有先 tweecha!アプリ → Twitterアプリ
	 */
	tweecha_app_twitter_app,
	/**
	 * 共有先 Twitterアプリ
	 */
	twitter_app;

	public static ShareTarget parse(String name) {
		// Unknown or null names fall back to tweecha_app, the first constant.
		try {
			return valueOf(name);
		} catch(Exception e) {
			// do nothing;
		}
		return tweecha_app;
	}
}
