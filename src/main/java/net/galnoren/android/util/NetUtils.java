/*
 * Starts a file download through the system DownloadManager, guarding against platforms older than
 * Gingerbread. download checks the SDK level and either delegates to downloadNewApiVer9, which
 * queues the request, or shows an info dialog instead.
 */
package net.galnoren.android.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * Network関連のUtilitiesクラス.
 */
public final class NetUtils {

    private NetUtils() {
    }

    /**
     * Android標準のダウンローダを呼び出す.
     *
     * uriString:
     * http://.../xyz.apk#abc.apk
     *
     * 末尾のFragmentがファイル名
     * ＊どちらもNullはNGです。
     *
     * @param c Context
     * @param uriString Uriを指定。末尾にFragmentでファイル名を与える。
     */
    public static long download(Context c, String uriString) {
        // Stays -1 when nothing is queued because the platform is too old.
        long id = -1;
        if (AndroidUtils.isSDKNewer(Build.VERSION_CODES.GINGERBREAD)) {
            id = downloadNewApiVer9(c, uriString);
        }
        else {
            DialogUtils.showInfo(c, "I am sorry. Android 2.3 or later is required to use this feature.");
        }
        return id;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static long downloadNewApiVer9(Context c, String uriString) {
        long down_id = -1;

        DownloadManager dm = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri source = Uri.parse(uriString);
        DownloadManager.Request request = new DownloadManager.Request(source);
        // The saved file is named by the URI fragment, not the path, and goes under the
        // app-specific external Downloads folder; the id returned is the one DownloadManager
        // assigns to the queued request.
        request.setDestinationInExternalFilesDir(c, Environment.DIRECTORY_DOWNLOADS, source.getFragment());
        down_id = dm.enqueue(request);
        return down_id;
    }

}
