/*
 * Stream listener that posts each received Status, wrapped in a TweetResultTask, onto its
 * UserStreamManager's handler thread.
 */
package net.galnoren.android.tweecha.core;

import twitter4j.Status;
import twitter4j.UserStreamAdapter;

@SuppressWarnings("unused")
class StatusForwarder extends UserStreamAdapter {
    final UserStreamManager owner;

    StatusForwarder(UserStreamManager arg0) {
        owner = arg0;
    }

    @Override
    public void onStatus(Status status) {
        super.onStatus(status);

        owner.handler.post(new TweetResultTask(StatusForwarder.this, status));
    }
}
