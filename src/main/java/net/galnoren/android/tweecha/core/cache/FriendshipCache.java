/*
 * Caches Twitter relationships between two user ids in a static map keyed by a "source-target"
 * string. getFriendship only reads the map and returns null on a miss. fetchFriendship always
 * calls the API through the configured Twitter client, stores the answer and then reads it back.
 */
package net.galnoren.android.tweecha.core.cache;

import android.content.Context;

import java.util.HashMap;

import net.galnoren.android.tweecha.core.action.TimelineUtils;

import twitter4j.Relationship;
import twitter4j.TwitterException;

public final class FriendshipCache {

    private static HashMap friendships = new HashMap();

    public static Relationship getFriendship(long sourceId, long targetId) {
        return (Relationship) friendships.get(friendshipKey(sourceId, targetId));
    }

    public static Relationship fetchFriendship(Context c, long sourceId, long targetId) throws TwitterException {
        putFriendship(sourceId, targetId, requestFriendship(c, sourceId, targetId));
        return getFriendship(sourceId, targetId);
    }

    public static Relationship requestFriendship(Context c, long sourceId, long targetId) throws TwitterException {
        return TimelineUtils.getConfig(c).getTwitter().showFriendship(sourceId, targetId);
    }

    public static String friendshipKey(long sourceId, long targetId) {
        // Order matters: ids 5 and 9 give "5-9", while 9 and 5 give "9-5", so each direction is
        // its own entry.
        return Long.toString(sourceId) + "-" + Long.toString(targetId);
    }

    public static void putFriendship(long sourceId, long targetId, Relationship item) {
        friendships.put(friendshipKey(sourceId, targetId), item);
    }

}
