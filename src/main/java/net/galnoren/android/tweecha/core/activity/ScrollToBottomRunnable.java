/*
 * Scrolls the reply task's list so the last reply row sits at the top edge. It reads the task's
 * fields at the moment the posted runnable runs.
 */
package net.galnoren.android.tweecha.core.activity;

class ScrollToBottomRunnable implements Runnable {
    final ReplyLoadTask task;

    ScrollToBottomRunnable(ReplyLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listView.setSelectionFromTop(task.replies.size() - 1,
                0);
    }
}
