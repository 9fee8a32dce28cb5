/*
 * Remembers a list position and the pixel offset of that row's top, so restore can put a ListView
 * back there; PhotoLoadTask adjusts offset when thumbnail heights change.
 */
package net.galnoren.android.listview;

import android.widget.ListView;

/**
 * ListScrollState
 */
public class ListScrollState {

    /** リストビュー */
    public ListView listView;

    /** 現在位置 */
    public int position;

    /** オフセット */
    public int offset;

    // ------------------------------------------------------------------------------------------------------------------------
    /**
     * 状態を元に戻します。<br>
     */
    public void restore() {
        // listView must be set before this is called.
        listView.setSelectionFromTop(position, offset);
    }
}
