/*
 * Holds each Bitmap through a SoftReference in its own static map, so the garbage collector may
 * reclaim cached images under memory pressure. Its get looks only at this map and never at the
 * database. getWithRequest downloads through the inherited request when an entry is absent or
 * already reclaimed, then stores the result in this map rather than the parent's.
 */
package net.galnoren.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.HashMap;

import twitter4j.TwitterException;

public class ImageCacheSoftReference extends ImageCache {
    private static HashMap<String, SoftReference<Bitmap>> _cache = new HashMap<String, SoftReference<Bitmap>>();

    public static Bitmap get(String url) {
        SoftReference<Bitmap> refBmp = _cache.get(url);
        Bitmap bmp = null;
        if (refBmp != null) {
            // Gives null once the referent has been collected, which callers treat the same as a
            // missing key.
            bmp = refBmp.get();
        }
        return bmp;
    }

    public static Bitmap getWithRequest(Context context, String url) throws TwitterException, IOException, URISyntaxException {
        Bitmap bmp = get(url);
        if (bmp == null) {
            bmp = getNew(context, url);
        }
        return bmp;
    }

    public static Bitmap getNew(Context context, String url) throws TwitterException, IOException, URISyntaxException {
        Bitmap bmp = request(context, url);
        set(url, bmp);
        return bmp;
    }

    public static void set(String url, Bitmap bmp) {
        // Even a null bitmap gets wrapped, so the key exists but still reads as a miss.
        _cache.put(url, new SoftReference<Bitmap>(bmp));
    }

    public static void clear() {
        _cache = null;
        _cache = new HashMap<String, SoftReference<Bitmap>>();
    }
}
