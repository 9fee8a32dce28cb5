/*
 * Opens a view's context menu at once through the fragment's activity, registering the view only
 * for the length of that call.
 */
package net.galnoren.android.support.v4;

import android.support.v4.app.Fragment;
import android.view.View;

public class AndroidV4Utils
{
	/**
	 * 長押しなしでフラグメント上のビューのコンテキストメニューを開きます。
	 * 
	 * @param fragment
	 * @param v
	 */
	public static void openContextMenuWithoutLongClickOnFragment(Fragment fragment, View v)
	{
		fragment.registerForContextMenu(v);
		fragment.getActivity().openContextMenu(v);
		fragment.unregisterForContextMenu(v);
	}
}
