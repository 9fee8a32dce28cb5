package net.galnoren.android.tweecha.core.action;

/**
 * 設定 - 表示方法
 */
public enum DisplayMode {

	/**
	 * 表示方法 ダイアログ表示
	 */
	dialog,
	/**
	 * 表示方法 ポップアップ表示
	 */
	popup;

	/**
	 * 表示方法の取得
	 *
	 */
	public static DisplayMode parse(String name) {
		// Any name valueOf rejects, null included, falls back to dialog.
		try {
			return valueOf(name);
		} catch(Exception e) {
			// do nothing;
		}
		return dialog;
	}
}
