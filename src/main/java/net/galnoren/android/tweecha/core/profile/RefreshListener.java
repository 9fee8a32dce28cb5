package net.galnoren.android.tweecha.core.profile;

/**
 * A pull calls loadMoreItems with position -1 and no row view. true marks it as a pull, so the
 * list is passed to the task.
 */
class RefreshListener implements com.handmark.pulltorefresh.library.o {
  final TimelineFragment fragment;

  RefreshListener(TimelineFragment t) {
    fragment = t;
  }


  @Override
  public void a(com.handmark.pulltorefresh.library.g refreshView) {
    this.fragment.loadMoreItems(this.fragment.J(), null, -1, -1,
        true);
  }
}
