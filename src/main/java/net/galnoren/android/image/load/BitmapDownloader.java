/*
 * Turns an image stream into a Bitmap by buffering it fully into a byte array and decoding that.
 * It also starts save downloads by handing a URL to ImageDownloadTask. Callers own and close the
 * stream.
 */
package net.galnoren.android.image.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.galnoren.android.log.Logger;

public final class BitmapDownloader {
	/**
	 * @see net.galnoren.android.media.ImageUtils#saveBitmapAs(Context, String, String, Bitmap, int)
	 */
	public static void downloadAndSave(final Context context, final String savePath, final String url, final String message, final int resId) {
		ImageDownloadTask downloader = new ImageDownloadTask(context, savePath, message, resId);
		downloader.executeParallel(url);
	}
	
	public static Bitmap decodeStream(InputStream inputStream) throws IOException {
		Bitmap bitmap = null;
		byte[] data = null;
		try {
			data = readAll(inputStream);
			// decodeByteArray yields null for bytes it cannot decode, so null is returned then and
			// after a logged exception.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Logger.warn("net.galnoren.android", "no bigger image");
		} catch (OutOfMemoryError e) {
			/* memory is not enough */
			System.gc();
			// An OutOfMemoryError while reading leaves no bytes to retry with, so it becomes an
			// IOException. One during decoding gets a single retry after System.gc(), and a second
			// one also becomes an IOException.
			if (data == null) {
				throw new IOException(e.toString());
			}
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception ex) {
				Logger.warn("net.galnoren.android", "no bigger image");
			} catch (OutOfMemoryError ex) {
				throw new IOException(ex.toString());
			}
		}
		return bitmap;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
