/*
 * Caches timeline items (statuses, users, direct messages and spacer entries) in a static map
 * keyed by strings that TweetData.getKey builds from account, type tag and id. Lookups try memory,
 * then the SQLite tweet table, then a Twitter request chosen by the tag in the key. Every write
 * goes through set, which carries the recently flag of any replaced entry over to the new one.
 */
package net.galnoren.android.tweecha.cache;

import android.content.Context;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.util.StringUtils;

import twitter4j.TwitterException;

public final class TweetDataCache {

	public static final String SHAREAD_KEY = "tweet_data_cache";

	private static HashMap<String, TweetData> s_cache = new HashMap<String, TweetData>();

	private TweetDataCache() {
	}

	public static TweetData get(Context context, String key) throws IOException, ClassNotFoundException, ParseException {
		TweetData data = s_cache.get(key);
		if (data == null) {
			data = getFromDB(context, key);
		}
		return data;
	}

	/**
	 * Exceptions are shown via TweechaUtils.showError, and null is returned instead.
	 */
	public static TweetData getAndShowError(Context context, String key) {
		TweetData data = null;
		try {
			data = TweetDataCache.get(context, key);
		} catch (Exception e) {
			TweechaUtils.showError(context, e, null);
		}
		return data;
	}

	public static TweetData getFromDB(Context context, String key) throws IOException, ClassNotFoundException, ParseException {
		TweetData data = null;
		// The query may return several items. Each is cached under its own key and the first is
		// returned; a null or empty list gives null.
		List<TweetData> dataList = TweechaSQLiteOpenHelper.getInstance(context).selectTweetData(key);
		if (dataList != null && dataList.size() > 0) {
			for (TweetData item : dataList) {
				set(item.getKey(), item);
			}
			data = dataList.get(0);
		}
		return data;
	}

	public static TweetData getWithRequest(Context context, String key) throws TwitterException, IOException, ClassNotFoundException, ParseException {
		TweetData data = get(context, key);
		if (data == null) {
			data = getNew(context, key);
		}
		return data;
	}

	public static TweetData getNew(Context context, String key) throws TwitterException, IOException, ClassNotFoundException, ParseException {
		TweetData data = request(context, key);
		set(key, data);
		return data;
	}

	public static TweetData request(Context context, String key) throws TwitterException, IOException, ClassNotFoundException, ParseException {
		TweetData data = null;
		// TweetData.getKeys splits the key into account, type tag and numeric id, in that order.
		// The id part must parse as a long, or Long.valueOf throws NumberFormatException.
		String[] keys = TweetData.getKeys(key);
		String account = keys[0];
		String tag = keys[1];
		Long id = Long.valueOf(keys[2]);
		// The tag picks the API call: status uses showStatus, user uses showUser and message uses
		// showDirectMessage. Any other tag leaves the result null.
		if (StringUtils.equals(TweetData.TweetDataType.status.name(), tag)) {
			// status
			data = TweechaUtils.createTweetData(context, account, TweechaCore.getTwitterInfo(context).getTwitter().showStatus(id));
		} else if (StringUtils.equals(TweetData.TweetDataType.user.name(), tag)) {
			// user
			data = new TweetData(context, account, TweechaCore.getTwitterInfo(context).getTwitter().showUser(id.longValue()));
		} else if (StringUtils.equals(TweetData.TweetDataType.message.name(), tag)) {
			// message
			data = new TweetData(account, TweechaCore.getTwitterInfo(context).getTwitter().showDirectMessage(id.longValue()));
		}
		return data;
	}

	public static String createKey(String account, String tag, long id) {
		return TweetData.getKey(account, tag, id);
	}

	public static String set(String key, TweetData data) {
		// Keeping the previous entry's recently flag means refreshing an item from the database or
		// network does not reset it.
		TweetData cachedData = s_cache.get(key);
		if (cachedData != null) {
			data.setRecently(cachedData.isRecently());
		}
		s_cache.put(key, data);
		return key;
	}

	public static String set(TweetData data) {
		return set(data.getKey(), data);
	}

	public static String setReadMore(Context context, TweetData data) throws IOException {
		// The item is written to the database by the insert-or-replace task and is also cached in
		// memory.
		TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask task = new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(context, new TweetData[] { data });
		task.execute();
		return set(data);
	}

	public static String setSpacer(String account) {
		// Stores a null entry under the account's spacer key with id 0 and returns that key.
		return set(createKey(account, TweetData.TweetDataType.spacer.name(), 0), null);
	}

	public static void clear() {
		s_cache = null;
		s_cache = new HashMap<String, TweetData>();
	}
}
