/*
 * Wraps a PhotoLoadTask as a Runnable whose run calls the task's updateScrollPosition, so the
 * scroll correction can be handed to anything that runs Runnables.
 */
package net.galnoren.android.media;

/**
 * ScrollRunnable
 */
class ScrollRunnable implements Runnable {

    /** オーナー */
    final PhotoLoadTask owner;

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * コンストラクタです。<br>
     * @param owner
     */
    ScrollRunnable(PhotoLoadTask owner) {

        this.owner = owner;
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The call reads view heights and restores the list, so it must run on the UI thread.
        owner.updateScrollPosition();
    }
}
