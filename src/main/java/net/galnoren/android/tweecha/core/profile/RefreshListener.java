/*
 * Relays a pull-to-refresh gesture on the timeline list to its fragment, asking it to load items
 * with no row view, position -1 and pulledFromTop true.
 */
package net.galnoren.android.tweecha.core.profile;

class RefreshListener implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<android.widget.ListView> {
  final TimelineFragment fragment;

  RefreshListener(TimelineFragment t) {
    fragment = t;
  }


  @Override
  public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.ListView> refreshView) {
    this.fragment.loadMoreItems(this.fragment.getListView(), null, -1, -1,
        true);
  }
}
