/*
 * Receives a loaded bitmap with its URL, then whether loading succeeded.
 */
package net.galnoren.android.image.load;

import android.graphics.Bitmap;

public interface BitmapCallback {
	public void onBitmapLoaded(String url, Bitmap bitmap);
	public void onLoadFinished(boolean succeeded);
}
