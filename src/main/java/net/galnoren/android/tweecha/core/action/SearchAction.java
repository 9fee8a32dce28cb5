package net.galnoren.android.tweecha.core.action;

/**
 * 設定 - 検索ボタンロングタップ時の挙動
 */
public enum SearchAction {

	/**
	 * 検索ボタンロングタップ時の挙動 メニューを開く
	 */
	open_menu,
	/**
	 * 検索ボタンロングタップ時の挙動 高度な検索を開く
	 */
	open_advanced_search,
	/**
	 * 検索ボタンロングタップ時の挙動 検索履歴を開く
	 */
	open_search_history,
	/**
	 * 検索ボタンロングタップ時の挙動 ユーザーを検索
	 */
	search_users,
	/**
	 * 検索ボタンロングタップ時の挙動 画像付きツイートを検索
	 */
	search_tweets_containing_images,
	/**
	 * 検索ボタンロングタップ時の挙動 リンク付きツイートを検索
	 */
	search_tweets_containing_links,
	/**
	 * 検索ボタンロングタップ時の挙動 疑問形のツイートを検索
	 */
	search_tweets_question,
	/**
	 * 検索ボタンロングタップ時の挙動 ポジティブなツイートを検索
	 */
	search_tweets_positive,
	/**
	 * 検索ボタンロングタップ時の挙動 ネガティブなツイートを検索
	 */
	search_tweets_negative,
	/**
	 * 検索ボタンロングタップ時の挙動 リツイートを含めてツイートを検索
	 */
	search_tweets_including_retweets;

	public static SearchAction parse(String name) {
		// valueOf needs the exact lower-case constant name. Any other string or null lands on
		// open_menu instead of throwing, so a stale stored setting still yields an action.
		try {
			return valueOf(name);
		} catch(Exception e) {
			// do nothing;
		}
		return open_menu;
	}
}
