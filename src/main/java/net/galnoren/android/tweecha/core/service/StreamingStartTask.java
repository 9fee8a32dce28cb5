/*
 * Starts the streaming service's stream on whichever thread runs it, so onStart can return at
 * once.
 */
package net.galnoren.android.tweecha.core.service;

class StreamingStartTask implements Runnable {
	final TweechaStreamingNotificationService service;
	StreamingStartTask(final TweechaStreamingNotificationService _service) {
		service = _service;
	}
	@Override
	public void run() {
		service.startStreaming();
	}
}
