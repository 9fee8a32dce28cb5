/*
 * Parses a URL's query into an ordered map from decoded names to lists of values, and fetches URLs
 * over HTTP, following redirects manually. open requests the URL with automatic redirects off. For
 * each 3xx reply that has a Location header, it resolves that header against the current URL and
 * requests again, up to maxRedirects times. getContent reads the final body as UTF-8, and
 * getRedirectedUrl reports only where the chain ended.
 */
package net.galnoren.text;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP GETs and URL query handling.
 */
public final class HttpClient {
	private HttpClient() {
	}

	/**
	 * The query of url as name to list of values, in order; an url without '?' gives an empty map.
	 */
	public static Map<String, List<String>> parseQuery(String url) {
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		int start = url.indexOf('?');
		if (start < 0) {
			return params;
		}
		// The query is everything after the first '?' up to the first '#', so "a?x=1&y=2#f" gives
		// "x=1&y=2".
		String query = url.substring(start + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			String[] kv = StringUtils.splitFirst(pair, '=');
			// A pair with no '=' uses the whole pair as its name.
			String name = pair.indexOf('=') < 0 ? pair : kv[0];
			// Names and values are URL-decoded as UTF-8, so "+" and "%20" both become a space.
			// Repeated names keep all their values in order, so "a=1&a=2" gives a mapped to [1,
			// 2]. A malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException
			// out of parseQuery.
			putParam(params, decode(name), decode(kv[1]));
		}
		return params;
	}

	/**
	 * Appends value to the list under name and creates the list on first use; duplicate values are
	 * kept.
	 */
	public static void putParam(Map params, String name, String value) {
		List values = (List) params.get(name);
		if (values == null) {
			values = new ArrayList();
			params.put(name, values);
		}
		values.add(value);
	}

	/**
	 * The body of url as UTF-8 text, following up to maxRedirects redirects.
	 */
	public static String getContent(URL url, int maxRedirects) throws IOException {
		HttpURLConnection conn = open(url, maxRedirects);
		InputStream in;
		try {
			in = conn.getInputStream();
		} catch (IOException e) {
			// getInputStream throws on an error status. The error stream is closed and the
			// connection dropped before the same exception is rethrown.
			InputStream err = conn.getErrorStream();
			try {
				if (err != null) {
					err.close();
				}
			} catch (IOException ignored) {
			}
			conn.disconnect();
			throw e;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	/**
	 * The URL that url ends at after up to maxRedirects redirects.
	 */
	public static String getRedirectedUrl(URL url, int maxRedirects) throws IOException {
		HttpURLConnection conn = open(url, maxRedirects);
		// This is the last URL open requested, so a Location header beyond maxRedirects is not
		// followed.
		String result = conn.getURL().toString();
		conn.disconnect();
		return result;
	}

	private static HttpURLConnection open(URL url, int maxRedirects) throws IOException {
		for (int i = 0;; i++) {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setInstanceFollowRedirects(false);
			int code = conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			// Stops at any non-3xx code, at a 3xx with no Location, or once maxRedirects hops have
			// been made. With maxRedirects 2, three requests are made (i = 0, 1, 2) and the third
			// connection is returned even if it redirects too. With 0, no redirect is followed.
			if (code / 100 != 3 || location == null || i >= maxRedirects) {
				return conn;
			}
			conn.disconnect();
			// Location may be relative; resolving it against the current URL keeps the current
			// scheme and host for a bare path.
			url = new URL(url, location);
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this fallback, which returns the text undecoded, is
			// not expected to run.
			return text;
		}
	}
}
