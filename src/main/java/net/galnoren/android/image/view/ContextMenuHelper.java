package net.galnoren.android.image.view;

import android.support.v4.app.l;
import android.view.View;

public class ContextMenuHelper {
	/**
	 * コンテキストメニューを表示します。
	 * 
	 * @see ListAdapterTarget
	 */
	public static void showContextMenu(l controller, View targetView) {
		// The menu is opened between controller.a and controller.b on the same view; keep this
		// order.
		controller.a(targetView);
		controller.c().openContextMenu(targetView);
		controller.b(targetView);
	}
}
