/*
 * Caches Twitter relationships between two user ids in a static map, fetching missing ones with
 * showFriendship and storing the result. Nothing is persisted; clear drops every entry.
 */
package net.galnoren.android.tweecha.cache;

import android.content.Context;

import java.util.HashMap;

import net.galnoren.android.tweecha.util.TweechaCore;

import twitter4j.Relationship;
import twitter4j.TwitterException;

public final class RelationshipCache {

	private static HashMap<String, Relationship> s_cache = new HashMap<String, Relationship>();

	private RelationshipCache() {
	}

	/**
	 * Returns null on a miss without making a request.
	 */
	public static Relationship get(long sourceId, long targetId) {
		String key = createKey(sourceId, targetId);
		return s_cache.get(key);
	}

	public static Relationship getWithRequest(Context context, long sourceId, long targetId) throws TwitterException {
		Relationship relationship = get(sourceId, targetId);
		if (relationship == null) {
			relationship = getNew(context, sourceId, targetId);
		}
		return relationship;
	}

	public static Relationship getNew(Context context, long sourceId, long targetId) throws TwitterException {
		Relationship relationship = request(context, sourceId, targetId);
		set(sourceId, targetId, relationship);
		// Reads back through the map, so it returns the relationship just stored.
		return get(sourceId, targetId);
	}

	public static Relationship request(Context context, long sourceId, long targetId) throws TwitterException {
		return TweechaCore.getTwitterInfo(context).getTwitter().showFriendship(sourceId, targetId);
	}

	/**
	 * Builds "sourceId-targetId": ids 12 and 345 give "12-345". Order matters, so the reverse pair
	 * 345 and 12 is a separate entry.
	 */
	public static String createKey(long sourceId, long targetId) {
		StringBuilder sb = new StringBuilder();
		sb.append(Long.toString(sourceId)).append("-").append(Long.toString(targetId));
		return sb.toString();
	}

	public static void set(long sourceId, long targetId, Relationship relationship) {
		String key = createKey(sourceId, targetId);
		s_cache.put(key, relationship);
	}

	public static void clear() {
		s_cache = null;
		s_cache = new HashMap<String, Relationship>();
	}
}
