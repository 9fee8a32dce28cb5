package net.galnoren.android.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import net.galnoren.android.util.DialogHelper;

/**
 * Bitmap conversions and image files.
 */
public final class ImageUtils {
	private ImageUtils() {
	}

	/**
	 * null for a null drawable; any other drawable is drawn at its intrinsic size (1x1 at least).
	 */
	public static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static byte[] toPngBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The last path segment of a path or URL, without query or size suffix ("a/b.jpg:large" gives
	 * "b.jpg").
	 */
	public static String fileName(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		name = name.replaceAll("[?#:].*$", "");
		return name.length() == 0 ? "image" : name;
	}

	/**
	 * Saves bitmap as PNG under the pictures folder's dirName, named after url, and tells the user
	 * where with the string resId; gives the file's Uri, or null when it can't be written.
	 */
	public static Uri saveBitmapAs(Context context, String dirName, String url, Bitmap bitmap, int resId) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
		String name = fileName(url);
		if (!name.toLowerCase().endsWith(".png")) {
			name = name.replaceAll("\\.[^.]*$", "") + ".png";
		}
		File file = new File(dir, name);
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			DialogHelper.showErrorFor(context, e, null);
			return null;
		}
		DialogHelper.showToast(context, context.getString(resId, file.getPath()));
		return Uri.fromFile(file);
	}

	/**
	 * A new file Uri under the pictures folder's dirName, named by the current time, for a camera
	 * to write its photo to; the folder is created when missing.
	 */
	public static Uri createMediaUri(Activity activity, String dirName) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
		dir.mkdirs();
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
		return Uri.fromFile(new File(dir, name));
	}

	public static Drawable getDrawable2(Context context, int resId) {
		return ContextCompat.getDrawable(context, resId);
	}

	/**
	 * Redraws a drawable loaded from a file as a bitmap drawable of context's resources, so it is
	 * scaled for the screen density; null stays null.
	 */
	public static Drawable wrapDrawable(Context context, Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), toBitmap(drawable));
	}
}
