/*
 * Sizes cached bitmaps in bytes, so the cache limit counts bytes.
 */
package net.galnoren.android.image.load;

import android.graphics.Bitmap;

final class BitmapSizer extends android.support.v4.util.LruCache {

	BitmapSizer(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(Object key, Object bitmap) {
		return bitmapSize((String) key, (Bitmap) bitmap);
	}

	protected int bitmapSize(String url, Bitmap bitmap) {
		// Example: 400 row bytes times 100 rows gives 40000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
}
