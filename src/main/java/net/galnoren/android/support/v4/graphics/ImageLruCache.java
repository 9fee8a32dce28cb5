/*
 * Keeps one process-wide memory cache of bitmaps keyed by URL string and sized in bytes.
 * getWithRequest checks the cache, then getNew downloads through request and, when that yields
 * nothing, retries on the expanded URL, storing any result under the original key.
 */
package net.galnoren.android.support.v4.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import net.galnoren.android.util.AndroidUtils;
import net.galnoren.util.StringUtils;
import net.galnoren.util.UrlUtils;

public class ImageLruCache
{
	private static LruCache<String, Bitmap> s_lruCache = new LruCache<String, Bitmap>(getMaxImageMemory())
	{
		@Override
		protected int sizeOf(String key, Bitmap bitmap)
		{
			// Each entry is charged its pixel bytes; for example, 100 rows of 400 bytes cost
			// 40,000 against the byte limit.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	protected ImageLruCache()
	{
	}

	/**
	 * 現在利用できるメモリの6分の1のメモリサイズを返します。
	 */
	public static int getMaxImageMemory()
	{
		// Before Honeycomb the native heap size is used instead of the VM limit; for example, a 96
		// MB figure gives a 16 MB cache.
		return (int) ((AndroidUtils.isAfterHoneyComb() ? Runtime.getRuntime().maxMemory() : Debug.getNativeHeapSize()) / 6);
	}

	/**
	 * 指定されたビットマップをメモリキャッシュに格納します。 既に存在する場合は何も行いません。
	 */
	public static void set(String key, Bitmap bitmap)
	{
		// An existing entry is kept, so a later fetch of the same key never replaces a cached
		// bitmap.
		if (get(key) == null)
		{
			s_lruCache.put(key, bitmap);
		}
	}

	/**
	 * 指定された名前に該当するキャッシュを返します。
	 */
	public static Bitmap get(String key)
	{
		return s_lruCache.get(key);
	}

	/**
	 * 全ての画像キャッシュを削除します。
	 */
	public static void clear()
	{
		s_lruCache.evictAll();
	}

	/**
	 * 指定されたキーから画像キャッシュを返します。
	 * 指定されたキーに該当するキャッシュがメモリにない場合、指定されたキーに該当するURLにリクエストを送信します。
	 *
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public static Bitmap getWithRequest(Context context, String key) throws IOException, URISyntaxException
	{
		Bitmap value = get(key);
		if (value == null)
		{
			value = getNew(context, key);
		}
		return value;
	}

	/**
	 * リクエストを行い、新しい画像キャッシュを返します。
	 * 取得できなかった場合は展開先のURLを参照し、再びリクエストを送信します。
	 */
	public static Bitmap getNew(Context context, String key) throws URISyntaxException, IOException
	{
		Bitmap value = request(context, key);
		if (value == null)
		{
			String imageUrlString = StringUtils.toString(UrlUtils.expandUrl(new URL(key), 3));
			value = request(context, imageUrlString);
		}
		if (value != null)
		{
			set(key, value);
		}
		return value;
	}

	/**
	 * 指定されたURLにリクエストを行います。
	 */
	public static Bitmap request(Context context, String key) throws URISyntaxException, IOException
	{
		// Passing through URI escapes non-ASCII characters to ASCII before the URL is opened, and
		// a malformed key raises URISyntaxException.
		String urlString = new URI(key).toASCIIString();
		URL url = new URL(urlString);
		InputStream imageIs = url.openStream();
		try
		{
			return ImageUtilsV4.getBitmapFromStream(imageIs);
		}
		finally
		{
			imageIs.close();
		}
	}
}
