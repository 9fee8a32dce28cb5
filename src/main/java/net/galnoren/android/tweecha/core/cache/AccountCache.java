/*
 * Keeps account data in a static in-memory map keyed by account name, falling back first to the
 * SQLite helper and then to a Twitter user lookup. Reads check the map first, then call getFromDB,
 * which copies any database hit into the map. getWithRequest adds a network request through getNew
 * when both the map and the database miss. All static methods share the one map, which is not
 * synchronized, and clear replaces it with an empty one. Entries written by set or getNew live
 * only in the map, because no method here writes to the database.
 */
package net.galnoren.android.tweecha.core.cache;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.core.util.TweechaCore;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * アカウントデータをマップで保持する。<br>
 * データベースにもキャッシュする。<br>
 * 
 */
public final class AccountCache {

    /**
     * Keys are account names exactly as callers pass them, and a value can be null if set receives
     * null.
     */
    private static HashMap<String, AccountData> s_cache = new HashMap<String, AccountData>();

    private AccountCache() {
    }

    /**
     * アカウント名が一致するデータを取得する。<br>
     * なければnullを返す。
     * 
     * @param context
     * @param account
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static AccountData get(Context context, String account) throws IOException, ClassNotFoundException {

        // A null here covers both a missing key and a key mapped to null, so either case goes on
        // to the database.
        AccountData data = s_cache.get(account);

        if (data == null) {
            // getFromDB also stores a found row in the map, so the next call for this account is
            // answered from memory.
            data = getFromDB(context, account);
        }

        return data;
    }

    public static AccountData getAndShowError(Context context, String account) {

        // On any exception the error is shown through TweechaUtils.showError and null is returned,
        // so a failure looks the same to callers as an account that is not found.
        AccountData data = null;

        try {
            data = get(context, account);
        } catch (Exception e) {
            TweechaUtils.showError(context, e, null);
        }

        return data;
    }

    public static AccountData getFromDB(Context context, String account) throws IOException,
            ClassNotFoundException {

        final TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper
                .getInstance(context);

        // A null result leaves the map untouched, so an account missing from the database is
        // queried again on every get.
        AccountData data = helper.selectAccount(account);
        if (data != null) {
            set(account, data);
        }

        return data;
    }

    /**
     * アカウント名が一致するデータを取得する。<br>
     * なければ新しく取得する。
     * 
     * @param context
     * @param account
     * @return
     * @throws TwitterException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static AccountData getWithRequest(Context context, String account)
            throws TwitterException, IOException, ClassNotFoundException {
        AccountData data = get(context, account);
        if (data == null) {
            // This runs only when both the map and the database miss, so the call can block on the
            // network and throw TwitterException.
            data = getNew(context, account);
        }
        return data;
    }

    /**
     * 新しく取得する。<br>
     * 
     * @param context
     * @param account
     * @return
     * @throws TwitterException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static AccountData getNew(Context context, String account)
            throws TwitterException, IOException, ClassNotFoundException {
        // The data is set before get, so get finds it in the map and returns the fetched object
        // without going to the database; the response is never persisted.
        final AccountData data = request(context, account);
        set(account, data);
        return get(context, account);
    }

    /**
     * Twitterへアカウントデータを要求する。（新しく取得する）<br>
     * 
     * @param context
     * @param account
     * @return
     * @throws TwitterException
     */
    public static AccountData request(Context context, String account) throws TwitterException {

        final Twitter twitter = TweechaCore.getTwitterInfo(context).getTwitter();

        // showUser is called with the account name, and the returned user is wrapped in a new
        // AccountData.
        final AccountData data = new AccountData(twitter.showUser(account));

        return data;
    }

    /**
     * キャッシュにセットする。
     * 
     * @param account
     * @param data
     */
    public static void set(String account, AccountData data) {

        // This overwrites any existing entry for the account.
        s_cache.put(account, data);
    }

    /**
     * キャッシュをクリアする。<br>
     * 新しく保持しなおす。
     */
    public static void clear() {

        s_cache = null;
        // Every cached account is dropped, so the next get for any name goes back to the database.
        s_cache = new HashMap<String, AccountData>();
    }
}
