/*
 * Keeps MediaInfo objects in a static map by URL; put replaces an existing entry and get returns
 * null when absent.
 */
package net.galnoren.android.media;

import java.util.HashMap;

/**
 * MediaInfo Cache
 */
public final class MediaCache {
	private static HashMap<String, MediaInfo> entries = new HashMap<String, MediaInfo>();
	
	public static MediaInfo get(String url) {
		return entries.get(url);
	}
	
	public static void put(String url, MediaInfo mediaInfo) {
		entries.put(url, mediaInfo);
	}
}
