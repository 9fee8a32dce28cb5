/*
 * Keeps decoded Bitmaps in one process-wide static map keyed by the URL string, so every caller of
 * these static methods shares the same entries. A lookup checks memory first, then the SQLite
 * helper's stored image, which is queried by the URL's ASCII form. getWithRequest adds a last step
 * that downloads and decodes the image over the network. Both the database path and the network
 * path store their result back into the map under the original URL.
 */
package net.galnoren.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import net.galnoren.android.DialogUtils;
import net.galnoren.android.tweecha.TweechaSQLiteOpenHelper;

import twitter4j.TwitterException;

/**
 * Cache for image Bitmap.
 *
 * ここに入れておけば全 Activity 問わず画像をキャッシュできる
 *
 */
public class ImageCache {

    /**
     * Keys are the URL exactly as passed in, not its ASCII form.
     */
    private static HashMap<String, Bitmap> _cache = new HashMap<String, Bitmap>();

    protected ImageCache() {}

    public static Bitmap get(Context context, String url) throws URISyntaxException {
        // A key mapped to null, which set or getNew can store, also falls through to the database.
        Bitmap bmp = _cache.get(url);
        if (bmp == null) {
            bmp = getFromDB(context, url);
        }
        return bmp;
    }

    public static Bitmap getAndShowWarningToast(Context context, String url) {
        Bitmap bmp = null;
        try {
            bmp = get(context, url);
        } catch (URISyntaxException e) {
            DialogUtils.showWarningToast(context, e, null);
        }
        return bmp;
    }

    public static Bitmap getFromDB(Context context, String url) throws URISyntaxException {
        // Throws URISyntaxException for a malformed URL; the database is queried with the
        // percent-encoded ASCII form while the map key stays the raw url.
        String urlASCII = new URI(url).toASCIIString();
        TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper.getInstance(context);
        Bitmap bmp = helper.selectImage(urlASCII);
        if (bmp != null) {
            set(url, bmp);
        }
        return bmp;
    }

    /**
     * Order is memory, then database, then network, and each step runs only when the previous one
     * gave null.
     */
    public static Bitmap getWithRequest(Context context, String url) throws TwitterException, IOException, URISyntaxException {
        Bitmap bmp = get(context, url);
        if (bmp == null) {
            bmp = getNew(context, url);
        }
        return bmp;
    }

    public static Bitmap getNew(Context context, String url) throws TwitterException, IOException, URISyntaxException {
        // BitmapFactory.decodeStream returns null for data it cannot decode, and that null is
        // cached as well.
        Bitmap bmp = request(context, url);
        set(url, bmp);
        return bmp;
    }

    public static Bitmap request(Context context, String url) throws TwitterException, IOException, URISyntaxException {
        Bitmap bmp;
        String urlASCII = new URI(url).toASCIIString();
        URL imageUrl = new URL(urlASCII);
        InputStream imageIs =  imageUrl.openStream();
        try {
            bmp = BitmapFactory.decodeStream(imageIs);
        } finally {
            // Closing in finally releases the stream even when decoding throws.
            imageIs.close();
        }
        return bmp;
    }

    public static void set(String url, Bitmap bmp) {
        _cache.put(url, bmp);
    }

    /**
     * Drops every in-memory entry; rows held by the database helper are untouched.
     */
    public static void clear() {
        _cache = null;
        _cache = new HashMap<String, Bitmap>();
    }

}
