/*
 * Runnable that has its TweetItemBinder owner measure thumbnail height for the owner's
 * pendingIndex, read when run.
 */
package net.galnoren.android.tweecha.core;

class ReloadRunnable implements Runnable {

    /** 所有者 */
    final TweetItemBinder owner;
    
    ReloadRunnable(TweetItemBinder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.measureThumbnailHeight(this.owner.pendingIndex);
    }
}
