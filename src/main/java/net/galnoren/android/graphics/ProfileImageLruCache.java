/*
 * Extends the shared bitmap cache with a download step for profile icons that first tries a larger
 * variant of the image. Its static methods hide, not override, those of ImageLruCache, so only
 * callers naming this class get the larger-variant lookup. Both classes still read and write the
 * same static cache.
 */
package net.galnoren.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import net.galnoren.android.log.LogUtilsAndroid;

/**
 * 画像のLruCacheを行うクラス。プロフィールアイコン等に特化している。
 */
public class ProfileImageLruCache extends ImageLruCache {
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
            // getNew here resolves to this class's version, so misses go through the
            // larger-variant request.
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
     * @throws IOException
     * @throws URISyntaxException
     */
    public static Bitmap getNew(Context context, String url) throws IOException, URISyntaxException {
        Bitmap bitmap = request(context, url);
        if (bitmap != null) {
            // The key is the URL as the caller passed it, not the ASCII-encoded or "_bigger."
            // address actually fetched.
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
     * @throws IOException
     * @throws URISyntaxException
     */
    public static Bitmap request(Context context, String url) throws IOException, URISyntaxException {
        // TODO: URLのエンコードがギリギリまで直前で行う。何かモヤッとするエンコードが頻発している気がしないでもない。

        url = new URI(url).toASCIIString();

        Bitmap bitmap = null;

        // "_normal." を含むURLは "_bigger." 版の取得を先に試みる
        if (url.contains("_normal.")) {
            try {
                // 可能な限り大きい画像を取得しに行く
                URL imageUrl = new URL(url.replace("_normal.", "_bigger."));
                InputStream imageIs = imageUrl.openStream();
                try {
                    bitmap = ImageUtilsV4.getBitmapFromStream(imageIs);
                } finally {
                    imageIs.close();
                }
                // Once the larger stream opens, its result is returned even when it is null from
                // undecodable data; only an exception falls back to the original URL.
                return bitmap;
            } catch (Exception e) {
                LogUtilsAndroid.w("net.galnoren.android", "no bigger image");
            }
        }

        // URLからイメージを抽出するためのストリームを取得
        URL imageUrl = new URL(url);
        InputStream imageIs = imageUrl.openStream();
        // Bitmapの返却
        try {
            bitmap = ImageUtilsV4.getBitmapFromStream(imageIs);
        } finally {
            imageIs.close();
        }
        return bitmap;
    }

}
