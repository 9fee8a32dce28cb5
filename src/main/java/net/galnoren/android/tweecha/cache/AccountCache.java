/*
 * Looks up account data by screen name through three tiers: a static in-memory map, then the local
 * SQLite database, then a Twitter showUser request. Database and network results are written back
 * into the map, so later lookups stay in memory. The map is shared by every caller and is only
 * emptied by clear.
 */
package net.galnoren.android.tweecha.cache;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;

import twitter4j.TwitterException;

public final class AccountCache {

	private static HashMap<String, AccountData> s_cache = new HashMap<String, AccountData>();

	private AccountCache() {
	}

	/**
	 * Returns null when the name is in neither memory nor the database; no network call is made
	 * here.
	 */
	public static AccountData get(Context context, String screenName) throws IOException, ClassNotFoundException {
		AccountData data = s_cache.get(screenName);
		if (data == null) {
			data = getFromDB(context, screenName);
		}
		return data;
	}

	/**
	 * Any exception from the lookup is reported through TweechaUtils.showError and null is
	 * returned, so callers must handle null.
	 */
	public static AccountData getAndShowError(Context context, String screenName) {
		AccountData data = null;
		try {
			data = AccountCache.get(context, screenName);
		} catch (Exception e) {
			TweechaUtils.showError(context, e, null);
		}
		return data;
	}

	public static AccountData getFromDB(Context context, String screenName) throws IOException, ClassNotFoundException {
		AccountData data = TweechaSQLiteOpenHelper.getInstance(context).selectAccount(screenName);
		// Only found rows are cached, so a missing account is looked up in the database again next
		// time.
		if (data != null) {
			set(screenName, data);
		}
		return data;
	}

	public static AccountData getWithRequest(Context context, String screenName) throws TwitterException, IOException, ClassNotFoundException {
		AccountData data = get(context, screenName);
		if (data == null) {
			data = getNew(context, screenName);
		}
		return data;
	}

	/**
	 * Returns through get, which finds the entry just stored in memory.
	 */
	public static AccountData getNew(Context context, String screenName) throws TwitterException, IOException, ClassNotFoundException {
		AccountData data = request(context, screenName);
		set(screenName, data);
		return get(context, screenName);
	}

	public static AccountData request(Context context, String screenName) throws TwitterException {
		return new AccountData(TweechaCore.getTwitterInfo(context).getTwitter().showUser(screenName));
	}

	public static void set(String screenName, AccountData data) {
		s_cache.put(screenName, data);
	}

	public static void clear() {
		s_cache = null;
		s_cache = new HashMap<String, AccountData>();
	}
}
