/*
 * Describes one timeline or search request and resolves the Twitter client and page size at
 * construction. The loader passes itself to TweetHelper: load fills statuses and entries, and
 * loadCount merges and records a count. fetchReplies and fetchFiltered build a loader, load it,
 * write the results to the database and return them.
 */
package net.galnoren.android.tweecha.core.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TimelineFilter;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.text.StringUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TimelineLoader implements Serializable {

    final public Context context;
    final public boolean withFilter;
    final public Twitter twitter;

    final public String query;
    final public SavedPosition source;
    final public long sinceId;

    final public int pageLimit;
    final public int pageSize;

    final public TimelineFilter params;

    final public long fromId;
    final public long toId;

    /**
     * statuses starts empty and is replaced by load; entries stays null until load runs.
     */
    public List statuses = new ArrayList();
    public List entries = null;
    public int count = 0;

    /**
     * Static and shared by all loaders; clampPageSize caps at it only when the read-more-up-to-50
     * setting is on.
     */
    public static int maxPageSize = 50;

    public TimelineLoader(Context context,
                          Boolean withFilter,
                          String query,
                          SavedPosition sp,
                          int pageLimit,
                          TimelineFilter f) {
        this(context, withFilter, query, sp, pageLimit, f, 0L, 0L);
    }

    public TimelineLoader(Context context,
            Boolean withFilter,
            String query,
            SavedPosition sp,
            int pageLimit,
            TimelineFilter f,
            long fromId, long toId) {
        this.context = context;
        this.withFilter = withFilter;
        this.query = query;
        this.source = sp;
        this.pageLimit = pageLimit;
        this.twitter = TimelineUtils.getConfig(context).getTwitter();
        // The page size comes from pageLimit rather than being passed in, then goes through
        // clampPageSize.
        this.pageSize = clampPageSize(context, resolvePageSize(context, pageLimit));
        this.sinceId = -1L;
        this.params = f;

        this.fromId = fromId;
        this.toId = toId;
    }

    public TimelineLoader(Context context, long sinceId) {
        this.context = context;
        this.withFilter = false;
        this.query = null;
        this.source = null;
        this.pageLimit = 0;
        this.twitter = TimelineUtils.getConfig(context).getTwitter();
        // The page size of 100 is used as given, without clampPageSize.
        this.pageSize = 100;
        this.sinceId = sinceId;
        this.params = null;

        this.fromId = 0;
        this.toId = 0;
    }

    public TimelineLoader(Context context, String query, long tweetId, long sinceId, int pageSize) {
        TimelineFilter params = new TimelineFilter();
        // Only a positive sinceId sets the filter's status id; 0 or a negative value leaves it
        // unset.
        if (0 < sinceId) {
            params.setStatusId(sinceId);
        }
        params.setLabel("search_keyword");
        params.setDescription(TwitterUtils.buildPhotoRetweetText(query, tweetId));

        this.context = context;
        this.withFilter = false;
        this.query = query;
        this.source = new SavedPosition(null, "sys:search", null);

        this.pageLimit = 0;
        this.twitter = TimelineUtils.getConfig(this.context).getTwitter();
        this.pageSize = pageSize;
        this.sinceId = 0L;
        this.params = params;

        this.fromId = 0;
        this.toId = 0;
    }

    public TimelineLoader(Context context, String sourceName, String query, long sinceId, int pageSize) {
        TimelineFilter params = new TimelineFilter();
        // Unlike the search constructor, the status id is set even when sinceId is 0 or negative.
        params.setStatusId(sinceId);

        this.context = context;
        this.withFilter = false;
        this.query = query;
        this.source = new SavedPosition(null, sourceName, null);

        this.pageLimit = 0;
        this.twitter = TimelineUtils.getConfig(this.context).getTwitter();
        this.pageSize = pageSize;
        this.sinceId = 0L;
        this.params = params;

        this.fromId = 0;
        this.toId = 0;
    }

    static public int resolvePageSize(Context context, int pageLimit) {
        // Example: pageLimit -2 gives 20; 0 or 5 both give TweetHelper.getDefaultPageSize.
        return -2 == pageLimit
                ? 20
                : TweetHelper.getDefaultPageSize(context);
    }

    static public int clampPageSize(Context context, int pageSize) {
        int res = pageSize;
        // Zero or negative sizes become the default page size and skip both the cap and the extra
        // slot.
        if (0 >= res) {
            res = TweetHelper.getDefaultPageSize(context);
        } else {
            if (maxPageSize < res
                    && AppSettings.isReadMoreUpTo50(context)) {
                res = maxPageSize;
            }
            // Sizes below 200 get one extra slot. Example: 20 becomes 21, and with the setting on,
            // 80 is capped to 50 and becomes 51. With the setting off, 300 stays 300.
            if (200 > res) {
                res += 1;
            }
        }
        return res;
    }

    public void load() {
        this.statuses = TweetHelper.fetchTweets(this);
        // entries is derived from the statuses just fetched, so both fields reflect the same load.
        this.entries = TweetHelper.collectIds(this.statuses);
    }

    public int loadCount() throws TwitterException {
        // The merge result is kept in count as well as returned.
        this.count = TweetHelper.mergeTweets(this);
        return this.count;
    }

    public static List fetchReplies(Context context, String user, long id) {
        // Uses the named-source constructor with source "sys:replies", the user as query, id as
        // the status id and a page size of 100.
        TimelineLoader loader = new TimelineLoader(context, "sys:replies", user, id, 100);
        loader.load();
        TweetData[] source = (TweetData[]) loader.statuses.toArray(new TweetData[0]);
        TweechaDatabase.getInstance(context).insertTweets(source);

        return loader.statuses;
    }

    public static List fetchFiltered(Context context, String query, long tweetId, long sinceId, int pageSize, boolean skipFirst) {
        TimelineLoader loader = new TimelineLoader(context, query, tweetId, sinceId, pageSize);
        loader.load();
        // keep only tweets whose expanded URLs link to the given status
        for (int i = loader.statuses.size() - 1; 0 <= i; i--) {
            // With skipFirst, the tweet whose id equals sinceId is dropped before the link check.
            if (skipFirst && ((TweetData) loader.statuses.get(i)).getTweetId() == sinceId) {
                loader.statuses.remove(i);
                continue;
            }
            String exUrls = StringUtils.join(((TweetData) loader.statuses.get(i)).expandedUrls, " ");
            if (!exUrls.contains(TwitterUtils.buildStatusLink(query, tweetId))) {
                loader.statuses.remove(i);
            }
        }
        // Only tweets that passed the filter are written to the database and returned.
        TweetData[] source = (TweetData[]) loader.statuses.toArray(new TweetData[0]);
        TweechaDatabase.getInstance(context).insertTweets(source);

        return loader.statuses;
    }

}
