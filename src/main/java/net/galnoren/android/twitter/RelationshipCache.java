package net.galnoren.android.twitter;

import android.content.Context;

import java.util.HashMap;

import net.galnoren.android.tweecha.Program;

import twitter4j.Relationship;
import twitter4j.TwitterException;

/**
 * A process-wide cache of Relationship objects, keyed by the ordered pair of user ids.
 */
public final class RelationshipCache {

	// Relationshipのキャッシュ
	private static HashMap<String, Relationship> _cache = new HashMap<String, Relationship>();

	private RelationshipCache() {

	}

	/**
	 * (キャッシュから) ユーザIDからRelationshipを取得し、未登録の場合はnullを返す
	 * 
	 * @param sourceUserId
	 * @param targetUserId
	 * @return
	 */
	public static Relationship get(long sourceUserId, long targetUserId) {
		String key = createKey(sourceUserId, targetUserId);
		return _cache.get(key);
	}

	/**
	 * (キャッシュから)ユーザIDからRelationshipを取得し、未登録の場合はリクエストして返す
	 * 
	 * @param context
	 * @param sourceUserId
	 * @param targetUserId
	 * @return
	 * @throws TwitterException
	 */
	public static Relationship getWithRequest(Context context,
		long sourceUserId, long targetUserId) throws TwitterException {
		Relationship relationship = get(sourceUserId, targetUserId);
		// A pair that was stored with a null value also counts as missing, and is requested again.
		if (relationship == null) {
			relationship = getNew(context, sourceUserId, targetUserId);
		}
		return relationship;
	}

	/**
	 * 新規にRelationshipを取得し、ユーザIDへ紐付けて登録する
	 * 
	 * @param context
	 * @param sourceUserId
	 * @param targetUserId
	 * @return
	 * @throws TwitterException
	 */
	public static Relationship getNew(Context context, long sourceUserId,
		long targetUserId) throws TwitterException {
		Relationship relationship = request(context, sourceUserId, targetUserId);
		set(sourceUserId, targetUserId, relationship);
		// The value comes back from the map just filled, so the caller sees exactly what was
		// cached.
		return get(sourceUserId, targetUserId);
	}

	/**
	 * ユーザIDからRelationshipを取得
	 * 
	 * @param sourceUserId
	 * @param targetUserId
	 * @return
	 * @throws TwitterException
	 */
	public static Relationship request(Context context, long sourceUserId,
		long targetUserId) throws TwitterException {
		return Program.getTwitterInfo(context).getTwitter()
			.showFriendship(sourceUserId, targetUserId);
	}

	/**
	 * キーを生成
	 * 
	 * @param sourceUserId
	 * @param targetUserId
	 * @return
	 */
	public static String createKey(long sourceUserId, long targetUserId) {
		// Example: createKey(12, 34) gives "12-34". The order matters, so (34, 12) is a separate
		// entry.
		return new StringBuilder(Long.toString(sourceUserId)).append("-")
			.append(Long.toString(targetUserId)).toString();
	}

	/**
	 * 手動でRelationshipを登録
	 * 
	 * @param sourceUserId
	 * @param targetUserId
	 * @param relationship
	 */
	public static void set(long sourceUserId, long targetUserId,
		Relationship relationship) {
		String key = createKey(sourceUserId, targetUserId);
		_cache.put(key, relationship);
	}

	public static void clear() {
		// The map is replaced rather than emptied. All entries are dropped at once.
		_cache = null;
		// 再度空のハッシュを生成
		_cache = new HashMap<String, Relationship>();
	}
}
