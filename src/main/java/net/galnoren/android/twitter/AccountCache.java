/*
 * Static in-memory cache of account records keyed by account name, backed by the local SQLite
 * database and then by a live user lookup on Twitter. Lookups fall through memory, then the
 * database, then the network (getWithRequest only). Each hit from the database or network is
 * written back into the map, so later calls stay in memory. clear drops all entries.
 */
package net.galnoren.android.twitter;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import net.galnoren.android.tweecha.Program;
import net.galnoren.android.tweecha.TweechaSQLiteOpenHelper;

import twitter4j.TwitterException;

public final class AccountCache {
	private static HashMap<String, AccountData> _cache = new HashMap<String, AccountData>();	// キャッシュ

	private AccountCache() {}

	public static AccountData get(Context context, String accountName) throws IOException, ClassNotFoundException {
		AccountData account = _cache.get(accountName);
		// A miss goes to the database; when no row exists the result stays null and nothing is
		// cached.
		if(account == null) account = getFromDB(context, accountName);
		return account;
	}

	public static AccountData getAndShowError(Context context, String accountName) {
		AccountData account = null;
		try {
			account = get(context, accountName);
		} catch (Exception e) {
			TwitterUtils.showError(context, e, null);
		}
		return account;
	}

	public static AccountData getFromDB(Context context, String accountName) throws IOException, ClassNotFoundException {
		AccountData account = TweechaSQLiteOpenHelper.getInstance(context).selectAccount(accountName);
		if(account != null) set(accountName, account);
		return account;
	}

	public static AccountData getWithRequest(Context context, String accountName) throws TwitterException, IOException, ClassNotFoundException {
		AccountData account = get(context, accountName);
		if(account == null) account = getNew(context, accountName);
		return account;
	}

	public static AccountData getNew(Context context, String accountName) throws TwitterException, IOException, ClassNotFoundException {
		AccountData account = request(context, accountName);
		set(accountName, account);
		return get(context, accountName);
	}

	public static AccountData request(Context context, String accountName) throws TwitterException {
		AccountData account = new AccountData(Program.getTwitterInfo(context).getTwitter().showUser(accountName));
		return account;
	}

	public static void set(String accountName, AccountData account) {
		_cache.put(accountName, account);
	}

	public static void clear() {
		_cache = null;
		_cache = new HashMap<String, AccountData>();
	}
}
