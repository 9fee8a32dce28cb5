package net.galnoren.android.tweecha.core.action;

/**
 * 設定 - ツイートのボタンの長押し/タップ時の挙動
 */
public enum TweetAction {

	/**
	 * ツイートのボタンの長押し/タップ時の挙動 メニューを開く
	 */
	open_menu,
	/**
	 * ツイートのボタンの長押し/タップ時の挙動 ふぁぼる
	 */
	favorite,
	/**
	 * ツイートのボタンの長押し/タップ時の挙動 リツイート
	 */
	retweet,
	/**
	 * ツイートのボタンの長押し/タップ時の挙動 リツイート &amp; ふぁぼる
	 */
	retweet_and_favorite,
	/**
	 * ツイートのボタンの長押し/タップ時の挙動 返信
	 */
	reply,
	/**
	 * ツイートのボタンの長押し/タップ時の挙動 引用リツイートする
	 */
	quote_tweet,
	/**
	 * ツイートのボタンの長押し/タップ時の挙動 誰がリツイートしたか見る
	 */
	who_retweeted,
	/**
	 * ツイートのボタンの長押し/タップ時の挙動 誰がふぁぼったか見る
	 */
	see_who_favorited,
	/**
	 * ツイートのボタンの長押し/タップ時の挙動 共有
	 */
	share;

	public static TweetAction parse(String name) {
		// Exact constant names only. Anything else, null included, maps to open_menu, the same
		// fallback SearchAction.parse uses.
		try {
			return valueOf(name);
		} catch(Exception e) {
			// do nothing;
		}
		return open_menu;
	}
}
