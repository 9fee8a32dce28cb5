/*
 * Posted by ItemDetailLoadTask after prepending replies: it puts the last prepended row at the top
 * of the list, so 3 prepended rows put position 2 at the top.
 */
package net.galnoren.android.tweecha.core.activity;

class ScrollToNewestRunnable implements Runnable {

  final ItemDetailLoadTask owner;

  ScrollToNewestRunnable(final ItemDetailLoadTask owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.listView.setSelectionFromTop(owner.prependedItems.size() - 1, 0);
  }

}
