package net.galnoren.android.image.view;

import android.support.v4.app.Fragment;
import android.view.View;

public class ContextMenuHelper {
	/**
	 * コンテキストメニューを表示します。
	 * 
	 * @see ListAdapterTarget
	 */
	public static void showContextMenu(Fragment controller, View targetView) {
		// The menu is opened between registering and unregistering on the same view; keep this
		// order.
		controller.registerForContextMenu(targetView);
		controller.getActivity().openContextMenu(targetView);
		controller.unregisterForContextMenu(targetView);
	}
}
