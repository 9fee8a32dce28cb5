/*
 * Caches TweetData objects by tweet data id in a static map, backed by the SQLite helper and by
 * Twitter lookups. get reads the map, then calls getFromDB, which tries an exact key query, falls
 * back to a LIKE query, and caches every row returned. getWithRequest adds a network fetch through
 * getNew and request. request splits the id with TweetData.getKeys and picks a status, user or
 * direct message call from the category part. set carries over the recently flag of any entry it
 * replaces, and setReadMore also queues a database write.
 */
package net.galnoren.android.tweecha.core.cache;

import android.content.Context;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.core.util.TweechaCore;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.util.StringUtils;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * tweetDataIdでマップを保持する。<br>
 * データベースにもキャッシュする。<br>
 * 
 */
public final class TweetDataCache {

    public static final String SHAREAD_KEY = "tweet_data_cache";

    /**
     * Values can be null, because setSpacer stores null under a spacer key.
     */
    private static HashMap<String, TweetData> s_cache = new HashMap<String, TweetData>();

    private TweetDataCache() {
    }

    /**
     * ツイートデータを取得する。
     * 
     * @param context
     * @param tweetDataId
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws ParseException
     */
    public static TweetData get(Context context, String tweetDataId) throws IOException,
            ClassNotFoundException, ParseException {

        TweetData data = s_cache.get(tweetDataId);

        if (data == null) {
            // A key that maps to null, such as a spacer key, also reaches this database lookup.
            data = getFromDB(context, tweetDataId);
        }

        return data;
    }

    /**
     * ツイートデータを取得する。
     * 
     * @param context
     * @param tweetDataId
     * @return
     */
    public static TweetData getAndShowError(Context context, String tweetDataId) {

        TweetData data = null;

        try {
            data = get(context, tweetDataId);
        } catch (Exception e) {
            TweechaUtils.showError(context, e, null);
        }

        return data;
    }

    /**
     * ツイートデータをデータベースから取得する。
     * 
     * @param context
     * @param tweetDataId
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws ParseException
     */
    public static TweetData getFromDB(Context context, String tweetDataId) throws IOException,
            ClassNotFoundException, ParseException {

        TweetData result = null;

        List<TweetData> tweetDataList = TweechaSQLiteOpenHelper
                .getInstance(context).selectTweetData(tweetDataId);

        // The LIKE fallback runs only for a non-null id, and only after the exact query returned
        // null or an empty list.
        if (tweetDataId != null
                && (tweetDataList == null || tweetDataList.size() == 0)) {
            // tweetDataIdで検索して一件もない場合、like検索してみる
            tweetDataList = TweechaSQLiteOpenHelper
                    .getInstance(context).selectTweetDataLikeKey(tweetDataId);
        }
        if (tweetDataList != null && tweetDataList.size() > 0) {
            // Every returned row is cached under its own getKey, so a LIKE query that matches
            // several rows puts all of them in the map.
            for (final TweetData data : tweetDataList) {
                set(data.getKey(), data);
            }
            // The first row in the helper's order is returned, and after the LIKE fallback its key
            // can differ from tweetDataId.
            result = tweetDataList.get(0);
        }

        return result;
    }

    /**
     * ツイートデータを取得する。
     * 
     * @param context
     * @param tweetDataId
     * @return
     * @throws TwitterException
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws ParseException
     */
    public static TweetData getWithRequest(Context context, String tweetDataId) throws TwitterException,
            IOException, ClassNotFoundException, ParseException {

        TweetData tweetData = get(context, tweetDataId);
        if (tweetData == null) {
            // The network is used only when neither the map nor the database has this id.
            tweetData = getNew(context, tweetDataId);
        }
        return tweetData;
    }

    /**
     * ツイートデータを新しく取得する。<br>
     * 
     * @param context
     * @param tweetDataId
     * @return
     * @throws TwitterException
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws ParseException
     */
    public static TweetData getNew(Context context, String tweetDataId) throws TwitterException,
            IOException, ClassNotFoundException, ParseException {

        // The result is stored under the requested id rather than under its own getKey, and it is
        // not written to the database.
        final TweetData tweetData = request(context, tweetDataId);
        set(tweetDataId, tweetData);

        return tweetData;
    }

    /**
     * Twitterにツイートデータを要求する。（新しく取得する）<br>
     * 
     * @param context
     * @param tweetDataId
     * @return
     * @throws TwitterException
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws ParseException
     */
    public static TweetData request(Context context, String tweetDataId) throws TwitterException,
            IOException, ClassNotFoundException, ParseException {

        TweetData tweetData = null;

        // Index 0 is passed on as the account and index 1 is compared with TweetDataType names.
        // Index 2 must parse as a long, or Long.valueOf throws NumberFormatException.
        final String[] tweetDataKeyArray = TweetData.getKeys(tweetDataId);
        final Long itemId = Long.valueOf(tweetDataKeyArray[2]);

        final String category = tweetDataKeyArray[1];

        // Categories other than status, user and message, such as spacer, match no branch and
        // leave the result null.
        if (StringUtils.equals(TweetData.TweetDataType.status.name(), category)) {
            // ツイートのリクエストあり

            final Status status = TweechaCore.getTwitterInfo(context)
                    .getTwitter().showStatus(itemId);

            // Statuses go through TweechaUtils.createTweetData, while users and messages use
            // TweetData constructors directly.
            tweetData = TweechaUtils.createTweetData(context, tweetDataKeyArray[0], status);
        }
        else if (StringUtils.equals(TweetData.TweetDataType.user.name(), category)) {
            // ユーザーのリクエストあり

            final User user = TweechaCore.getTwitterInfo(context).getTwitter()
                    .showUser(itemId.longValue());

            tweetData = new TweetData(context, tweetDataKeyArray[0], user);
        }
        else if (StringUtils.equals(TweetData.TweetDataType.message.name(), category)) {
            // ダイレクトメッセージのリクエストあり

            final DirectMessage message = TweechaCore.getTwitterInfo(context).getTwitter()
                    .showDirectMessage(itemId.longValue());

            tweetData = new TweetData(tweetDataKeyArray[0], message);
        }

        return tweetData;
    }

    /**
     * ツイートデータのキーを作成する。<br>
     * 
     * @param accountName
     * @param dataType
     * @param itemId
     */
    public static String createKey(String accountName, String dataType, long itemId) {
        // This delegates to TweetData.getKey, so keys built here have the form that getKeys splits
        // in request.
        return TweetData.getKey(accountName, dataType, itemId);
    }

    /**
     * キャッシュにセットして、設定したキーを返す。<br>
     * 既にデータがある場合は、recentlyの状態を引き継いでセットする。<br>
     * 
     * @param tweetDataId
     * @param tweetData
     */
    public static String set(String tweetDataId, TweetData tweetData) {

        // When an entry is replaced, its recently flag is copied onto the new object, so a refresh
        // from the network or the database does not reset it.
        final TweetData old = s_cache.get(tweetDataId);
        if (old != null) {

            tweetData.setRecently(old.isRecently());
        }

        s_cache.put(tweetDataId, tweetData);

        return tweetDataId;
    }
    /**
     * ツイートデータのキーでキャッシュにセットして、設定したキーを返す。<br>
     * @param tweetData
     */
    public static String set(TweetData tweetData) {

        return set(tweetData.getKey(), tweetData);
    }

    /**
     * 続きを読むの場合のセットをする。<br>
     * データベースにもセットする。
     * 
     * @param context
     * @param tweetData
     * @return
     * @throws IOException
     */
    public static String setReadMore(Context context, TweetData tweetData) throws IOException {

        new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(
                context, new TweetData[] {
                    tweetData
                }).execute2();

        // The database write is queued through the helper's task before the map is updated. The
        // key returned is the data's own getKey.
        return set(tweetData);
    }

    public static String setSpacer(String account) {

        // Every spacer for an account shares one key, built with item id 0, and its value is null.
        return set(createKey(account, TweetData.TweetDataType.spacer.name(), 0), null);
    }

    /**
     * キャッシュをクリアする。<br>
     * 新しく保持しなおす。
     */
    public static void clear() {

        s_cache = null;
        // Everything is dropped, including recently flags, so later gets reload from the database.
        s_cache = new HashMap<String, TweetData>();
    }
}
