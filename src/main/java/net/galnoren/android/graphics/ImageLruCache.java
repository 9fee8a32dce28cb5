/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by URL string, and fetches missing
 * ones over the network. getWithRequest checks the cache and on a miss calls getNew. getNew calls
 * request, which downloads and decodes through ImageUtilsV4.getBitmapFromStream, and then stores
 * any non-null result with set. The cache is static, so every caller and subclass shares it, and
 * clear empties it for all of them.
 */
package net.galnoren.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Debug;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 画像のLruCacheを行うクラス。
 */
public class ImageLruCache {
    /**
     * キャッシュ使用中の最大メモリ量を取得。
     */
    public static final long MAX_MEMORY = Runtime.getRuntime().maxMemory();	// in bytes
    /**
     * プロフィールイメージで使用するメモリキャッシュサイズ
     */
    public static final long MEMORY_CACHE_SIZE = MAX_MEMORY / 6;
    /**
     * プロフィールイメージで使用するディスクキャッシュサイズ（サムネイル保持用）
     */
    public static final long DISK_CACHE_SIZE 		= 1024 * 1024 * 10;	// 10 Mbytes
    /**
     * プロフィールイメージのディスクキャッシュ用サブフォルダ。
     */
    public static final String DISK_CACHE_SUBDIR 	=	"thumbnails";

    /**
     * Protected so subclasses such as ProfileImageLruCache can extend the class; all behavior is
     * reached through static members.
     */
    protected ImageLruCache() {
    }

    /**
     * OSバージョンがHoneycomb以降かどうかを返す。
     *
     * @return
     */
    public static boolean isAfterHoneyComb() {
        return Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT; // 11
    }

    /**
     * キャッシュに使用するメモリの大きさを取得
     *
     * @return
     */
    public static int getMaxImageMemory() {
        // キャッシュ使用中の最大メモリ量を取得し、その1/4をキャッシュの最大値とする。
        return (int)((isAfterHoneyComb()? Runtime.getRuntime().maxMemory(): Debug.getNativeHeapSize()) / 4);
    }

    /**
     * LruCache
     */
    private static LruCache<String, Bitmap> s_lruCache = new LruCache<String, Bitmap>(getMaxImageMemory()) {
        // Sizes are counted in bytes to match the byte capacity from getMaxImageMemory; a 64 MB
        // heap limit on API 11+ gives a 16 MB cache, and a 100-pixel-wide ARGB_8888 bitmap has 400
        // row bytes, so 100 rows weigh 40,000 bytes.
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // 管理する値の大きさを計算
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

    };

    /**
     * 画像をキャッシュに格納
     *
     * @param url
     * @param image
     */
    public static void set(String url, Bitmap image) {
        // An entry already stored under the URL is kept rather than replaced, and this lookup also
        // marks it as most recently used.
        if (get(url) == null) {
            // Android's LruCache rejects null keys and values, so callers must not pass a null
            // bitmap here.
            s_lruCache.put(url, image);
        }
    }

    /**
     * URLからキャッシュを取得
     *
     * @param url
     * @return
     */
    public static Bitmap get(String url) {
        return s_lruCache.get(url);
    }

    /**
     * キャッシュをクリア
     */
    public static void clear() {
        s_lruCache.evictAll();
    }


    /**
     * キャッシュまたはWeb APIから画像を取得する。
     *
     * TODO: 外部リソースへのアクセス（Web API）を行うため、非同期で処理したほうが良さそう。
     *
     * @param context
     * @param url
     * @return
     * @throws IOException
     * @throws URISyntaxException
     */
    public static Bitmap getWithRequest(Context context, String url) throws IOException, URISyntaxException {
        Bitmap bitmap = ImageLruCache.get(url);
        if (bitmap == null) {
            // Only a miss reaches the network; getNew caches what it downloads, so the next call
            // with the same URL is served from memory.
            bitmap = getNew(context, url);
        }
        return bitmap;
    }

    /**
     * Web API経由で最新の画像を取得する
     *
     * @param context
     * @param url
     * @return
     * @throws URISyntaxException
     * @throws IOException
     */
    public static Bitmap getNew(Context context, String url) throws URISyntaxException, IOException {
        Bitmap bitmap = ImageLruCache.request(context, url);
        if (bitmap != null) {
            ImageLruCache.set(url, bitmap);
        }
        return bitmap;
    }

    /**
     * Web API経由で画像を取得する
     *
     * @param context
     * @param url
     * @return
     * @throws URISyntaxException
     * @throws IOException
     */
    public static Bitmap request(Context context, String url) throws URISyntaxException, IOException {
        // Non-ASCII characters are percent-encoded so URL can open the address; a malformed string
        // throws URISyntaxException before any connection is made.
        url = new URI(url).toASCIIString();

        URL imageUrl = new URL(url);
        InputStream imageIs = imageUrl.openStream();

        Bitmap bitmap;
        try {
            bitmap = ImageUtilsV4.getBitmapFromStream(imageIs);
        } finally {
            // The stream is closed even when decoding throws; a stream that opens but holds
            // undecodable data yields null.
            imageIs.close();
        }

        return bitmap;
    }

}
