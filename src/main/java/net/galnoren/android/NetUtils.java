package net.galnoren.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * A class for managing connection.
 */
public final class NetUtils {
	private NetUtils() {
	}

	/**
	 * Starts to download the file from specified url or uri by doing delegation
	 * to sub-method. The file is saved into the application's external
	 * download folder.
	 * 
	 * @param context
	 *            is the context of the application.
	 * @param uriString
	 *            is a URI of the file you want to download.
	 * @return ID of the file assigned by Android, or -1 if not supported.
	 */
	public static long download(Context context, String uriString) {
		// DownloadManager exists only from API level 9, so older devices get an info dialog
		// instead of a download.
		if (9 <= Build.VERSION.SDK_INT) {
			return downloadNewApiVer9(context, uriString);
		} else {
			DialogUtils
					.showInfo(context,
							"I am sorry. Android 2.3 or later is required to use this feature.");
			// -1 tells the caller that nothing was queued.
			return -1;
		}
	}

	/**
	 * Downloads the URL with {@link DownloadManager}, which requires Android
	 * version 2.3 or later. The file is saved into the application's external
	 * download folder, named after the fragment of the URI.
	 * 
	 * @param context
	 *            is the context of the application.
	 * @param uriString
	 *            is a URI of the file you want to download.
	 * @return ID of the file assigned by Android.
	 */
	@TargetApi(9)
	@SuppressLint("NewApi")
	public static long downloadNewApiVer9(Context context, String uriString) {
		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		Uri uri = Uri.parse(uriString);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDestinationInExternalFilesDir(context,
				Environment.DIRECTORY_DOWNLOADS, uri.getFragment());
		return manager.enqueue(request);
	}
}
