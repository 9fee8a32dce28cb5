/*
 * Holds a process-wide LRU cache of bitmaps keyed by URL, sized in bytes through BitmapSizer, and
 * fills it from the network on misses. getBitmap checks the cache and otherwise calls
 * downloadBitmap. That method decodes the URL, tries a redirected URL when decoding yields null,
 * and caches any result under the original URL.
 */
package net.galnoren.android.image.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import net.galnoren.android.util.AppUtils;
import net.galnoren.text.HttpClient;
import net.galnoren.text.StringUtils;

/**
 * Bitmap manager
 */
public class BitmapMemoryCache {
	private static android.support.v4.util.LruCache memoryCache = new BitmapSizer(defaultCacheSize());

	public static int defaultCacheSize() {
		// Use 1/6th of the available memory for this memory cache.
		long memory = 0;
		if (AppUtils.isHoneycombOrNewer())
			memory = Runtime.getRuntime().maxMemory();
		else
			memory = Debug.getNativeHeapSize();
		
		// Example: a 67108864-byte limit gives 67108864 / 6 = 11184810 bytes.
		return (int) (memory / 6);
	}

	public static void cacheBitmap(String url, Bitmap bitmap) {
		// The first bitmap stored for a URL stays; later ones are not put.
		if (getCachedBitmap(url) == null)
			memoryCache.put(url, bitmap);
	}
	
	public static Bitmap getCachedBitmap(String url) {
		return (Bitmap) memoryCache.get(url);
	}
	
	public static Bitmap getBitmap(Context context, String url) throws IOException, URISyntaxException {
		Bitmap bitmap = getCachedBitmap(url);
		if (bitmap == null) {
			bitmap = downloadBitmap(context, url);
		}
		return bitmap;
	}
	
	public static Bitmap downloadBitmap(Context context, String url) throws IOException, URISyntaxException {
		Bitmap bitmap = decodeFromNetwork(context, url);
		
		// Only a null decode reaches the redirect lookup; exceptions from opening or reading the
		// first URL propagate.
		if (bitmap == null) {
			String redirectedUrl = HttpClient.getRedirectedUrl(new URL(url), 3);
			redirectedUrl = StringUtils.asString(redirectedUrl);
			
			bitmap = decodeFromNetwork(context, redirectedUrl);
		}

		if (bitmap != null)
			cacheBitmap(url, bitmap);
		
		return bitmap;
	}
	
	public static Bitmap decodeFromNetwork(Context conetxt, String originalUrl) throws IOException, URISyntaxException {
		final String url = new URI(originalUrl).toASCIIString();
		InputStream in = new URL(url).openStream();
		try {
			return BitmapDownloader.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
