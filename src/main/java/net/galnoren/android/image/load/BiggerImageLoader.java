/*
 * Fetches a bitmap for a URL through the inherited memory cache, preferring a larger variant. On a
 * cache miss the URL is normalized to ASCII, every "_normal." is replaced with "_bigger." and that
 * is decoded; the original URL is decoded instead only if that attempt throws. The result is
 * cached under the caller's original URL.
 */
package net.galnoren.android.image.load;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import net.galnoren.android.log.Logger;

public class BiggerImageLoader extends BitmapMemoryCache {
	public static Bitmap loadBitmap(Context context, String url) throws IOException, URISyntaxException {
		Bitmap cachedBitmap = getCachedBitmap(url);
		return (cachedBitmap == null ? downloadAndCache(context, url) : cachedBitmap);
	}
	
	public static Bitmap downloadAndCache(Context context, String url) throws IOException, URISyntaxException {
		Bitmap biggerBitmap = downloadBiggerBitmap(context, url);
		if (biggerBitmap != null)
			cacheBitmap(url, biggerBitmap);
		return biggerBitmap;
	}
	
	public static Bitmap downloadBiggerBitmap(Context context, String originalImageUrl) throws IOException, URISyntaxException {
		// change "_normal." to "_bigger."
		final String url = new URI(originalImageUrl).toASCIIString();
		if (url.contains("_normal.")) {
			try {
				// Example: a path ending a_normal.png is tried as a_bigger.png; a null decode
				// result is returned as is, without the fallback.
				return decodeUrl(url.replace("_normal.", "_bigger."));
			} catch (Exception e) {
				Logger.warn("net.galnoren.android", "no bigger image");
			}
		}
		return decodeUrl(url);
	}
	
	private static Bitmap decodeUrl(String url) throws IOException, URISyntaxException {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapDownloader.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
