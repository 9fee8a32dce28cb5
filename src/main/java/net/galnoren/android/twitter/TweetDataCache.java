package net.galnoren.android.twitter;

import android.content.Context;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import net.galnoren.android.tweecha.Program;
import net.galnoren.android.tweecha.TweechaSQLiteOpenHelper;

import twitter4j.TwitterException;

/**
 * Lookup order is the memory map, then the database, then the Twitter API. Results from the
 * database and the API are cached.
 */
public final class TweetDataCache {

	public static final String SHAREAD_KEY = "tweet_data_cache";

	// TweetDataのキャッシュ
	private static HashMap<String, TweetData> _cache = new HashMap<String, TweetData>();

	private TweetDataCache() {

	}

	/**
	 * (キャッシュから) キーからTweetDataを取得し、なければデータベースから取得する。未登録の場合はnullを返す
	 * 
	 * @param key
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static TweetData get(Context context, String key)
		throws IOException, ClassNotFoundException, ParseException {
		TweetData data = _cache.get(key);

		// A key cached with a null value, such as a spacer, falls through to a database query on
		// every call.
		if (data == null) {
			data = getFromDB(context, key);
		}

		return data;
	}

	/**
	 * (キャッシュから) キーからTweetDataを取得し、未登録の場合はnullを返す。エラー時はエラーを表示する
	 * 
	 * @param key
	 * @return
	 */
	public static TweetData getAndShowError(Context context, String key) {
		TweetData data = null;

		try {
			data = get(context, key);
		} catch (Exception e) {
			TwitterUtils.showError(context, e, null);
		}

		return data;
	}

	/**
	 * (データベースから) キーからTweetDataを取得し、未登録の場合はnullを返す
	 * 
	 * @param key
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws ParseException
	 */
	public static TweetData getFromDB(Context context, String key)
		throws IOException, ClassNotFoundException, ParseException {
		TweetData data = null;
		// データベースから取得のみ
		List<TweetData> addresses = TweechaSQLiteOpenHelper.getInstance(context)
			.selectTweetData(key);

		// Every returned row is cached under its own key, which is not necessarily the requested
		// one. Only the first row is returned.
		if (addresses != null
			&& addresses.size() > 0) {

			// 取得したデータをキャッシュに追加
			for (TweetData addData : addresses) {
				set(addData.getKey(), addData);
			}

			// 先頭のデータを返す
			data = addresses.get(0);
		}
		return data;
	}

	/**
	 * キャッシュからキーに紐付いたTweetDataを取得し、なければリクエストしてデータ格納し、最終的にTweetDataを返す
	 * 
	 * @param context
	 * @param key
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws TwitterException
	 */
	public static TweetData getWithRequest(Context context, String key)
		throws TwitterException, IOException, ClassNotFoundException,
		ParseException {
		TweetData data = get(context, key);

		if (data == null) {
			data = getNew(context, key);
		}

		return data;
	}

	/**
	 * 新規にTweetDataをリクエストしてキャッシュに登録する
	 * 
	 * @param context
	 * @param key
	 * @return
	 * @throws TwitterException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws ParseException
	 */
	public static TweetData getNew(Context context, String key)
		throws TwitterException, IOException, ClassNotFoundException,
		ParseException {
		TweetData data = request(context, key);
		set(key, data);
		return data;
	}

	/**
	 * キーの種類(status, user, message)に応じてTwitterからTweetDataを取得する
	 * 
	 * @param context
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws ParseException
	 */
	public static TweetData request(Context context, String key)
		throws TwitterException, IOException, ClassNotFoundException,
		ParseException {
		TweetData data = null;

		String[] keys = TweetData.getKeys(key);
		// keys[1] picks the request type and keys[2] must parse as a long, or a
		// NumberFormatException is thrown. If the type is not status, user or message, the result
		// is null.
		Long statusId = Long.valueOf(keys[2]);

		// 種類ごとのリクエストの実行
		if ("status".equals(keys[1])) {
			data = new TweetData(keys[0], Program.getTwitterInfo(context)
				.getTwitter().showStatus(statusId));
		} else if ("user".equals(keys[1])) {
			data = new TweetData(keys[0], Program.getTwitterInfo(context)
				.getTwitter().showUser(statusId));
		} else if ("message".equals(keys[1])) {
			data = new TweetData(keys[0], Program.getTwitterInfo(context)
				.getTwitter().showDirectMessage(statusId));
		}

		return data;
	}

	/**
	 * キーを生成
	 * 
	 * @param account
	 * @param tag
	 * @param id
	 * @return
	 */
	public static String createKey(String account, String tag, long id) {
		return TweetData.getKey(account, tag, id);
	}

	/**
	 * 手動でTweetDataを登録
	 * 
	 * @param key
	 * @param data
	 * @return
	 */
	public static String set(String key, TweetData data) {
		// The recently flag is carried over from the entry being replaced, so refreshing data does
		// not reset it.
		TweetData old = _cache.get(key);
		if (old != null) {
			data.setRecently(old.isRecently());
		}

		_cache.put(key, data);
		return key;
	}

	/**
	 * 手動でTweetDataを登録
	 * 
	 * @param data
	 * @return
	 */
	public static String set(TweetData data) {
		return set(data.getKey(), data);
	}

	/**
	 * もっと読むのデータをDBとキャッシュに登録
	 * 
	 * @param context
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static String setReadMore(Context context, TweetData data)
		throws IOException {
		// The database write runs asynchronously, but the cache is updated at once. Reads made
		// right after this call are served from memory.
		new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(context,
			new TweetData[] { data }).execute();
		String key = TweetDataCache.set(data);
		return key;
	}

	/**
	 * スペーサの手動登録
	 * 
	 * @param account
	 * @return
	 */
	public static String setSpacer(String account) {
		// The id is always 0, so each account has one spacer key. The entry's value is null.
		String key = createKey(account, "spacer", 0);
		return set(key, null);
	}

	public static void clear() {
		_cache = null;
		// 再度空のハッシュを生成
		_cache = new HashMap<String, TweetData>();
	}
}
