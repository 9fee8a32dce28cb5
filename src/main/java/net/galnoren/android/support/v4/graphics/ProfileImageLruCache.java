/*
 * Fetches profile images through the same shared cache as ImageLruCache, but requests a larger
 * variant first and makes no expanded-URL retry. Its static methods hide the parent's, so
 * getWithRequest here reaches this class's getNew and request.
 */
package net.galnoren.android.support.v4.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import net.galnoren.android.log.LogUtilsAndroid;

/**
 * プロフィール画像用のImageLruCacheです。<br>
 * 単純にキーからBitmapを取得するクラスです。
 */
public class ProfileImageLruCache extends ImageLruCache
{
	/**
	 * 指定されたキーから画像キャッシュを返します。
	 * 指定されたキーに該当するキャッシュがメモリにない場合、
	 * 指定されたキーに該当するURLにリクエストを送信します。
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
	 */
	public static Bitmap getNew(Context context, String key) throws IOException, URISyntaxException
	{
		Bitmap value = request(context, key);
		if (value != null)
		{
			// The bitmap is stored under the key as given, even when the larger variant was the
			// one downloaded.
			ImageLruCache.set(key, value);
		}
		return value;
	}

	/**
	 * 指定されたURLにリクエストを行います。
	 * 「_normal.」を含むURLに限り、大きい画像が取得できる場合には取得します。
	 */
	public static Bitmap request(Context context, String key) throws IOException, URISyntaxException
	{
		String urlString = new URI(key).toASCIIString();
		Bitmap value;
		// For example, ".../a_normal.png" is first tried as ".../a_bigger.png". Any exception
		// there falls back to the original URL, while a null decode of the larger image is
		// returned as is.
		if (urlString.contains("_normal."))
		{
			try
			{
				URL url = new URL(urlString.replace("_normal.", "_bigger."));
				InputStream imageIs = url.openStream();
				try
				{
					value = ImageUtilsV4.getBitmapFromStream(imageIs);
				}
				finally
				{
					imageIs.close();
				}
				return value;
			}
			catch (Exception e)
			{
				LogUtilsAndroid.w("net.galnoren.android", "no bigger image");
			}
		}
		URL url = new URL(urlString);
		InputStream imageIs = url.openStream();
		try
		{
			value = ImageUtilsV4.getBitmapFromStream(imageIs);
		}
		finally
		{
			imageIs.close();
		}
		return value;
	}
}
