/*
 * Fetches profile images and prefers a larger variant. When the ASCII URL contains "_normal.", it
 * first downloads the URL with that part replaced by "_bigger." and falls back to the given URL
 * only if that attempt throws. Lookups reuse the parent's shared map and database check. New
 * results are stored under the original URL, so an entry for a "_normal." URL may hold the larger
 * image.
 */
package net.galnoren.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import twitter4j.TwitterException;

/**
 * Profile image cache.
 *
 */
public class ProfileImageCache extends ImageCache {

    public static Bitmap getWithRequest(Context context, String url) throws TwitterException, IOException, URISyntaxException {
        Bitmap bmp = get(context, url);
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

    public static Bitmap request(Context context, String url) throws TwitterException, IOException, URISyntaxException {
        Bitmap bmp;
        String urlASCII = new URI(url).toASCIIString();
        // Try the "_bigger." variant first, falling back to the original URL
        if (urlASCII.contains("_normal.")) {
            try {
                // replace swaps every occurrence, e.g. ".../abc_normal.png" becomes
                // ".../abc_bigger.png".
                URL imageUrl = new URL(urlASCII.replace("_normal.", "_bigger."));
                InputStream imageIs =  imageUrl.openStream();
                try {
                    bmp = BitmapFactory.decodeStream(imageIs);
                } finally {
                    imageIs.close();
                }
                return bmp;
            } catch (Exception e) {
                Log.w("tweecha", "no bigger image");
            }
        }

        // Reached when the URL has no "_normal." marker or the bigger fetch failed; errors here
        // propagate to the caller.
        URL imageUrl = new URL(urlASCII);
        InputStream imageIs =  imageUrl.openStream();
        try {
            bmp = BitmapFactory.decodeStream(imageIs);
        } finally {
            imageIs.close();
        }
        return bmp;
    }
}
