/*
 * Places the last newer tweet that LoadMoreTask prepended at the top edge; for example, 3 newer
 * tweets select position 2.
 */
package net.galnoren.android.tweecha.core.activity;

class ScrollToBottomRunnable2 implements Runnable {

  final LoadMoreTask task;

  ScrollToBottomRunnable2(LoadMoreTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.listView.setSelectionFromTop(task.newerTweets.size() - 1, 0);
  }

}
