/*
 * Holds Twitter relationships between two user ids in a static map, with no database layer. Keys
 * are built by createKey from the source and target ids, so the order matters: the pair (1, 2) and
 * the pair (2, 1) are separate entries. getWithRequest answers from the map, and otherwise calls
 * getNew, which fetches through showFriendship, stores the result and reads it back. clear empties
 * the cache by replacing the map.
 */
package net.galnoren.android.tweecha.core.cache;

import android.content.Context;

import java.util.HashMap;

import net.galnoren.android.tweecha.core.util.TweechaCore;

import twitter4j.Relationship;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * ユーザー間の関係をマップで保持する。<br>
 * 
 */
public final class RelationshipCache {

    private static HashMap<String, Relationship> s_cache = new HashMap<String, Relationship>();

    private RelationshipCache() {
    }

    /**
     * ユーザーIDの組が一致するデータを取得する。<br>
     * なければnullを返す。
     * 
     * @param sourceUserId
     * @param targetUserId
     * @return
     */
    public static Relationship get(long sourceUserId, long targetUserId) {

        // This returns null both for an unknown pair and for a pair stored with null.
        return s_cache.get(createKey(sourceUserId, targetUserId));
    }

    /**
     * ユーザーIDの組が一致するデータを取得する。<br>
     * なければ新しく取得する。
     * 
     * @param context
     * @param sourceUserId
     * @param targetUserId
     * @return
     * @throws TwitterException
     */
    public static Relationship getWithRequest(Context context, long sourceUserId, long targetUserId)
            throws TwitterException {
        Relationship data = get(sourceUserId, targetUserId);
        if (data == null) {
            // A map miss leads straight to a network request, since no method here reads a
            // database.
            data = getNew(context, sourceUserId, targetUserId);
        }
        return data;
    }
    /**
     * 新しく取得する。<br>
     * 
     * @param context
     * @param sourceUserId
     * @param targetUserId
     * @return
     * @throws TwitterException
     */
    public static Relationship getNew(Context context, long sourceUserId, long targetUserId)
            throws TwitterException {
        // The relationship is stored and then read back under the same key, so the object just
        // fetched is returned.
        final Relationship data = request(context, sourceUserId, targetUserId);
        set(sourceUserId, targetUserId, data);
        return get(sourceUserId, targetUserId);
    }

    /**
     * Twitterへ関係データを要求する。（新しく取得する）<br>
     * 
     * @param context
     * @param sourceUserId
     * @param targetUserId
     * @return
     * @throws TwitterException
     */
    public static Relationship request(Context context, long sourceUserId, long targetUserId)
            throws TwitterException {

        final Twitter twitter = TweechaCore.getTwitterInfo(context).getTwitter();

        return twitter.showFriendship(sourceUserId, targetUserId);
    }
    public static String createKey(long sourceUserId, long targetUserId) {
        // Example: source 12 and target 345 give "12-345". A negative id keeps its minus sign, so
        // -1 and 5 give "-1-5".
        return Long.toString(sourceUserId) + "-" + Long.toString(targetUserId);
    }

    /**
     * キャッシュにセットする。
     * 
     * @param sourceUserId
     * @param targetUserId
     * @param data
     */
    public static void set(long sourceUserId, long targetUserId, Relationship data) {

        // This overwrites any earlier relationship for the same ordered pair.
        s_cache.put(createKey(sourceUserId, targetUserId), data);
    }

    /**
     * キャッシュをクリアする。<br>
     * 新しく保持しなおす。
     */
    public static void clear() {

        s_cache = null;
        // All pairs are dropped, so the next getWithRequest for any pair goes to the network.
        s_cache = new HashMap<String, Relationship>();
    }
}
