/*
 * Caches downloaded URL contents as strings in one static HashMap, shared by all callers for the
 * life of the process. getOrFetch downloads only on a miss, fetch always downloads and stores the
 * result, and put and getCached write and read the map directly.
 */
package net.galnoren.cache;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import net.galnoren.text.HttpClient;
import net.galnoren.text.StringUtils;

/**
 * URL キャッシュ処理クラスです。<br>
 */
public final class UrlCache {

    /** URL キャッシュ */
    private static HashMap cache = new HashMap();

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * キャッシュを取得します。<br>
     */
    public static String getCached(String url) {

        // A null result means either that there is no entry or that null was stored; the two
        // cannot be told apart.
        return (String) cache.get(url);
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * URL 内容を取得します。<br>
     * ダウンロードは初回時のみ行います。<br>
     * @throws IOException
     */
    public static String getOrFetch(String url) throws IOException {

        String value = getCached(url);
        // A URL whose content was stored as null is therefore downloaded again on every call.
        if (value == null) {
            value = fetch(url);
        }
        return value;
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * URL 内容を取得します。<br>
     * @throws IOException
     */
    public static String fetch(String url) throws IOException {

        // Overwrites any earlier entry, then returns the value read back from the map.
        put(url, download(url));
        return getCached(url);
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * ダウンロード処理を行います。<br>
     * @throws IOException
     */
    public static String download(String url) throws IOException {

        // A malformed URL throws MalformedURLException, a subclass of IOException, before any
        // download begins.
        return StringUtils.asString(HttpClient.getContent(new URL(url), 3));
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * キャッシュを設定します。<br>
     */
    public static void put(String url, String value) {

        // Accepts any key and value, including null.
        cache.put(url, value);
    }
}
