package net.galnoren.android.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;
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
	 * A bitmap from encoded image bytes (as stored for account icons); null for null, empty or
	 * undecodable bytes.
	 */
	public static Bitmap decodeBytes(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Decodes the image file at path, subsampled by a power of two so that it is no larger than
	 * needed for maxWidth x maxHeight (a size of 0 or less leaves that side unlimited), and turned
	 * upright by its EXIF orientation. With exact the result is also scaled down to fit the box.
	 * null when the file can't be read as an image.
	 */
	public static Bitmap decodeResized(String path, int maxWidth, int maxHeight, boolean exact) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int degrees = exifDegrees(path);
		// A quarter turn swaps the sides that have to fit.
		int width = (degrees % 180 == 0) ? bounds.outWidth : bounds.outHeight;
		int height = (degrees % 180 == 0) ? bounds.outHeight : bounds.outWidth;
		int sampleSize = 1;
		while ((maxWidth > 0 && width / (sampleSize * 2) >= maxWidth)
				|| (maxHeight > 0 && height / (sampleSize * 2) >= maxHeight)) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		if (degrees != 0) {
			matrix.postRotate(degrees);
		}
		if (exact) {
			float w = (degrees % 180 == 0) ? bitmap.getWidth() : bitmap.getHeight();
			float h = (degrees % 180 == 0) ? bitmap.getHeight() : bitmap.getWidth();
			float scale = 1f;
			if (maxWidth > 0) {
				scale = Math.min(scale, maxWidth / w);
			}
			if (maxHeight > 0) {
				scale = Math.min(scale, maxHeight / h);
			}
			if (scale < 1f) {
				matrix.postScale(scale, scale);
			}
		}
		if (matrix.isIdentity()) {
			return bitmap;
		}
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * The clockwise turn in degrees that the EXIF orientation of the file at path asks for; 0 when
	 * it has none or can't be read.
	 */
	private static int exifDegrees(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * The image file at path, fitted into maxWidth x maxHeight and turned upright, as a JPEG of
	 * the given quality (0-100) to upload; every call reads the file anew.
	 */
	public static InputStream encodeFileToStream(String path, int maxWidth, int maxHeight, int quality)
			throws IOException {
		Bitmap bitmap = decodeResized(path, maxWidth, maxHeight, true);
		if (bitmap == null) {
			throw new FileNotFoundException("not an image: " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		bitmap.recycle();
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Makes a new entry in the shared pictures (named after suffix and the time) for the camera to
	 * write to, and gives its content Uri.
	 */
	public static Uri createMediaUri(Activity activity, String suffix) {
		String title = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + suffix;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * The content Uri of the shared picture stored at path, or a file Uri when the media store
	 * doesn't know it.
	 */
	public static Uri findMediaUri(Context context, String path) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + " = ?",
				new String[] { path }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
				}
			} finally {
				cursor.close();
			}
		}
		return Uri.fromFile(new File(path));
	}

	/**
	 * The file path of a picked picture from a result intent's data; null when there is none.
	 */
	public static String getPathFromIntent(Context context, Intent intent) {
		if (intent == null || intent.getData() == null) {
			return null;
		}
		return getPathFromUri(context, intent.getData());
	}

	/**
	 * The file path behind uri: a file Uri's own path, or the media store's file path of a content
	 * Uri; null when it can't be found.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					null, null, null);
		} catch (RuntimeException e) {
			// Providers that have no such column refuse the query.
			return null;
		}
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * A drawable resource, styled by the context's theme where the platform can.
	 */
	public static Drawable getDrawable2(Context context, int resId) {
		return ContextCompat.getDrawable(context, resId);
	}

	/**
	 * A bitmap drawable made from a file (Drawable.createFromPath) knows no screen density; this
	 * gives one that draws at the context's density. null for null.
	 */
	public static Drawable wrapDrawable(Context context, Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return new BitmapDrawable(context.getResources(), ((BitmapDrawable) drawable).getBitmap());
		}
		return drawable;
	}
}
