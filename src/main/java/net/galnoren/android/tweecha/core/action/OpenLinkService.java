package net.galnoren.android.tweecha.core.action;

/**
 * 設定 - ボタンの長押し/タップ時の挙動
 */
public enum OpenLinkService {

	/**
	 * ボタンの長押し/タップ時の挙動 使用しない
	 */
	dont_use,
	/**
	 * ボタンの長押し/タップ時の挙動 ブラウザで開く
	 */
	open_browser,
	/**
	 * ボタンの長押し/タップ時の挙動 公式のTwitterクライアントで開く
	 */
	open_official_twitter,
	/**
	 * ボタンの長押し/タップ時の挙動 Favstarで開く
	 */
	open_favstar;
}
