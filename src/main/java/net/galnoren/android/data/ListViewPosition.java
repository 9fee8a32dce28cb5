/*
 * Snapshots a ListView's scroll state, the first visible adapter position and the top child's
 * pixel offset; update restores both with setSelectionFromTop.
 */
package net.galnoren.android.data;

import android.widget.ListView;

public class ListViewPosition {
    public ListView _listView = null;
    public int _topPosition = 0;
    public int _topPositionY = 0;

    public ListViewPosition(final ListView listView) {
        _listView = listView;
        _topPosition = listView.getFirstVisiblePosition();
        // With an empty list the offset stays 0, so update restores only the position.
        if (_listView.getCount() > 0) {
            _topPositionY = _listView.getChildAt(0).getTop();
        }
    }

    public void update() {
        _listView.setSelectionFromTop(_topPosition, _topPositionY);
    }
}
