/*
 * Runs one fetch pass of TweechaService on a worker thread, then stops that service.
 */
package net.galnoren.android.tweecha.core.service;

class ServiceStopTask implements Runnable {
	final TweechaService service;
	ServiceStopTask(final TweechaService _service) {
		service = _service;
	}
	@Override
	public void run() {
		service.fetchAll();
		service.stopSelf();
	}
}
