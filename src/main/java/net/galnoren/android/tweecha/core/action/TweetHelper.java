/*
 * Static helpers behind the timeline screens: loading a page for a source, merging it into the
 * saved timeline, and running tweet actions and activity setup. fetchTweets picks an API call, a
 * search query or a database read by substring match on the source key, turns the result into
 * TweetData and registers each item in ItemCache. mergeTweets splices a loader's fetched keys into
 * the source's saved key list, adds read-more rows where a gap may remain, stores items in
 * background tasks and clears unread counters. In the TimelineFilter passed around, statusId
 * serves as the lower (since) id bound and userId as the upper (max) bound or list cursor. The
 * action methods (favorite, retweet, reply, quote, share) resolve a retweet row to its original
 * through ItemCache and read AppSettings for confirmation and post-target choices, and the
 * context-menu builders add item ids that the matching dispatch methods switch on.
 */
package net.galnoren.android.tweecha.core.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.galnoren.ValueStore;
import net.galnoren.android.media.ImageUtils;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TimelineFilter;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.TwitterAccount;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.CrashReporter;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.activity.RetweetedByActivity;
import net.galnoren.android.tweecha.core.activity.TweetActivity;
import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.model.TimelineLoader;
import net.galnoren.android.tweecha.core.storage.StoreEntriesTask;
import net.galnoren.android.tweecha.core.storage.StoreEntriesWithUsersTask;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.task.FavoriteListener;
import net.galnoren.android.tweecha.core.task.FavoriteTask;
import net.galnoren.android.tweecha.core.task.RetweetFavoriteListener;
import net.galnoren.android.tweecha.core.task.RetweetFavoriteTask;
import net.galnoren.android.tweecha.core.task.RetweetListener;
import net.galnoren.android.tweecha.core.task.RetweetTask;
import net.galnoren.android.tweecha.theme.ThemePrefs;
import net.galnoren.android.util.AlarmHelper;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.DialogType;
import net.galnoren.android.util.MessageLevel;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.text.DateUtils;
import net.galnoren.text.StringUtils;
import net.galnoren.twitter.SearchTextNormalizer;

import twitter4j.DirectMessage;
import twitter4j.PagableResponseList;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Static-only helper with no fields of its own; all state it touches lives in AppSettings,
 * PreferenceStore, ItemCache, the database and the loader objects passed in.
 */
public final class TweetHelper {

    /**
     * Both token getters go through Edition.detect, so the values come from whichever edition the
     * context resolves to; applyTokens passes this one as the first credential argument to
     * createWidget.
     */
    public static String getAccessToken(final Context context) {
        return Edition.detect(context).getStoreSecret(context);
    }

    public static String getAccessTokenSecret(final Context context) {
        return Edition.detect(context).getStoreToken(context);
    }

    /**
     * Reads the per-request count preference as a string (default "100") and parses it; a
     * non-numeric stored value makes Integer.valueOf throw NumberFormatException. Nothing caps the
     * value here, but the search and user-lookup paths in fetchTweets cap it at 100 themselves.
     */
    public static int getDefaultPageSize(final Context context) {
        final String count = PreferenceStore.getString(
                context, "number_of_tweets_per_request", "100");
        return Integer.valueOf(count);
    }

    /**
     * Strict variant that throws IllegalStateException instead of returning null when there is no
     * account or no account detail, so callers can use the result directly; getTwitterInfoQuietly
     * is the lenient counterpart.
     */
    public static TwitterAccount getTwitterInfo(final Context context) {
        final UserProfile accountData = TimelineUtils.requireAccount(context);
        if (accountData == null) {
            throw new IllegalStateException("accountData is null.");
        } else if (accountData.detail == null) {
            throw new IllegalStateException("twitterInfo is null.");
        }
        return accountData.detail;
    }

    /**
     * Returns the current account's detail, or null after printing the stack trace when loading
     * fails with IOException or ClassNotFoundException; any other exception still propagates.
     */
    public static TwitterAccount getTwitterInfoQuietly(final Context context) {
        try {
            // keeps the checked catches below valid
            if (false) {
                throw new IOException();
            }
            if (false) {
                throw new ClassNotFoundException();
            }
            return TimelineUtils.getAccount(context).detail;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void applyTokens(Context context, UserProfile account) {
        account.createWidget(context, TweetHelper.getAccessToken(context), TweetHelper.getAccessTokenSecret(context));
    }

    /**
     * Maps tweets to their cache keys in the same order; a null list gives an empty list rather
     * than null, so callers can iterate without a check.
     */
    public static List<String> collectIds(List<TweetData> tweets) {
        List<String> keys = new ArrayList<String>();

        if (tweets != null) {
            for (TweetData status : tweets) {
                keys.add(status.toKey());
            }
        }

        return keys;
    }

    /**
     * Splices the loader's fetched keys (cmd.entries) into the saved key list
     * (cmd.source.getItems()), stores the fetched statuses in the background, and returns how many
     * real items were merged, not counting read-more rows. cmd.pageLimit is the merge index: an
     * empty timeline or a value below -1 replaces the whole list, -1 marks current items as not
     * shown and inserts at the top, and a non-negative value inserts at that index.
     */
    public static int mergeTweets(TimelineLoader cmd) throws TwitterException {
        String fromId = cmd.source.getItemKey();
        long page = cmd.params.getStatusId();
        int reads = cmd.pageLimit;
        final List<String> timeline = cmd.source.getItems();
        final List<TweetData> statuses = cmd.statuses;
        final List<String> entries = cmd.entries;

        int hiddenCount = 0;

        // Replace branch. A read-more row is appended after any non-empty page and counted in
        // hiddenCount, so the returned count leaves it out.
        if (0 >= timeline.size() || -1 > reads) {
            if (0 < entries.size()) {
                // Read more
                TweetData readMore = new TweetData
                        (cmd.twitter.getScreenName(), cmd.context.getString(R.string.label_read_more));

                readMore.setExtra(readMore.getExtra());
                hiddenCount++;
                // For user searches the trailing row is instead the key returned by
                // ItemCache.clearItem for the account's display screen name; a failure there is
                // printed and no trailing row is added.
                if ("search_user".equals(cmd.params.getLabel())) {
                    try {
                        entries.add(ItemCache.clearItem(
                                TimelineUtils.getAccount(cmd.context).getDisplayScreenName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    entries.add(ItemCache.saveItem(cmd.context, readMore));
                }
            }

            // The saved list is cleared and refilled in place, ending up with exactly the fetched
            // keys plus any trailing row.
            timeline.clear();
            timeline.addAll(entries);
        } else {
            Boolean doClear = false;
            Boolean doRemove = false;

            // reads == -1 is a refresh at the top: every cached item still flagged as shown is
            // flagged not shown and written back by a background StoreEntriesTask, and the new
            // keys later go in at index 0.
            if (-1 == reads) {
                doClear = true;

                List<TweetData> items = new ArrayList<TweetData>();

                for (String id : timeline) {
                    // getOrFetchItem may give null for a key it cannot resolve; such keys are
                    // skipped here and stay in the timeline untouched.
                    TweetData status = ItemCache.getOrFetchItem(cmd.context, id);

                    if (null != status && status.getShown()) {
                        status.setShown(false);
                        items.add(status);
                    }
                }

                StoreEntriesTask task = new StoreEntriesTask(cmd.context, items.toArray(new TweetData[0]));

                task.executeParallel(new Void[0]);
            } else {
                // For a non-negative reads, the key at that index is removed unless it is the last
                // one, and the fetched keys later take its place. Example: 5 saved keys, reads 2 →
                // key 2 removed, 4 left, entries inserted at index 2.
                if (timeline.size() - 1 != reads) {
                    doRemove = true;
                }
            }

            if (doClear || doRemove) {
                if (doRemove) {
                    timeline.remove(reads);
                }
            }

            // Follower and following lists skip the id-based trimming; fetchTweets slices those by
            // position in an id array instead of by since and max ids.
            if (!fromId.contains("sys:following") && !fromId.contains("sys:followers")) {
                if (0 < page) {
                    // Trimming walks from the end of entries, where the lowest ids sit when the
                    // page is newest first, removing keys at or below the since bound. Example:
                    // page 100, ids [130, 120, 100, 95] → 95 and 100 removed, leaving [130, 120]
                    // with removed = true.
                    boolean removed = false;

                    // Drop the newest entries that are already shown, stopping at the first newer one
                    for (int i = entries.size() - 1; 0 <= i && page >= TweetData.parseKeyId(entries.get(i)); i--) {
                        entries.remove(i);
                        removed = true;
                    }

                    // When no key reached the since bound, the page did not meet the saved items,
                    // so a read-more row is appended to mark the gap and counted in hiddenCount.
                    if (0 < entries.size() && !removed) {
                        TweetData readMore = new TweetData(cmd.twitter.getScreenName(), cmd.context.getString(R.string.label_read_more));

                        entries.add(ItemCache.saveItem(cmd.context, readMore));

                        hiddenCount++;
                    }
                }

                // The max bound also trims from the end, dropping keys whose id is at or above
                // getUserId() and stopping at the first smaller one. Example: max 50, ids [70, 60,
                // 40] → 40 is below 50, so nothing is removed.
                if (0L < cmd.params.getUserId()) {
                    for (int i = entries.size() - 1; 0 <= i && cmd.params.getUserId() <= TweetData.parseKeyId(entries.get(i)); i--) {
                        entries.remove(i);
                    }
                }
            }

            // Drops the first fetched key when it equals the key just before the insertion point,
            // so a boundary item returned again is not listed twice.
            if (0 < reads && 0 < entries.size()) {
                if (timeline.get(reads - 1).equals(entries.get(0))) {
                    entries.remove(0);
                }
            }

            // Only -1 reaches here as a negative reads, and it inserts at the top; otherwise keys
            // go in at reads, where the removed key sat.
            if (0 < entries.size()) {
                int offset = 0 > reads ? 0 : reads;

                timeline.addAll(offset, entries);
            }
        }

        // withFilter stores statuses together with their users and the source position, and is
        // also the only case in which unread counters and notifications are cleared.
        if (cmd.withFilter) {
            StoreEntriesWithUsersTask swu = new StoreEntriesWithUsersTask
                    (cmd.context, statuses.toArray(new TweetData[0]), new SavedPosition[] { cmd.source } );

            swu.executeParallel(new Void[0]);

            // Counters reset only when at least one real, non read-more key remains. The mentions
            // check stands alone, so a key containing mentions and another source label resets
            // both; the rest are else-if chains where only the first match resets.
            if (0 < (entries.size() - hiddenCount)) {
                if (fromId.contains("sys:mentions")) {
                    NotificationHelper.resetMentionCount(cmd.context, cmd.fromId);
                }

                if (fromId.contains("sys:quoted_tweets")) {
                    NotificationHelper.resetQuotedTweetCount(cmd.context, cmd.fromId);
                } else if (fromId.contains("sys:direct_messages")) {
                    NotificationHelper.resetDirectMessageCount(cmd.context, cmd.fromId);
                } else if (fromId.contains("sys:who_retweeted")) {
                    NotificationHelper.resetRetweetedCount(cmd.context, cmd.fromId);
                }

                if (fromId.contains("sys:timeline")) {
                    NotificationHelper.resetTimelineCount(cmd.context, cmd.fromId);
                } else if (fromId.contains("sys:stream_notifications")) {
                    NotificationHelper.setStreamNotificationCount(cmd.context, cmd.fromId, 0L);
                }
            }

            // Notifications are cancelled whenever withFilter is set, even when nothing new
            // arrived, and only the first matching source in this chain is cancelled.
            if (fromId.contains("sys:mentions")) {
                AlarmHelper.cancelNotification(cmd.context, NotificationType.Mentions.code);
            } else if (fromId.contains("sys:quoted_tweets")) {
                AlarmHelper.cancelNotification(cmd.context, NotificationType.QuotedTweets.code);
            } else if (fromId.contains("sys:direct_messages")) {
                AlarmHelper.cancelNotification(cmd.context, NotificationType.DirectMessages.code);
            } else if (fromId.contains("sys:who_retweeted")) {
                AlarmHelper.cancelNotification(cmd.context, NotificationType.Retweets.code);
            } else if (fromId.contains("sys:timeline")) {
                AlarmHelper.cancelNotification(cmd.context, NotificationType.Timeline.code);
            } else if (fromId.contains("sys:stream_notifications")) {
                AlarmHelper.cancelNotification(cmd.context, NotificationType.StreamNotifications.code);
            }
        } else {
            // Without withFilter only the statuses are stored; no counter or notification is
            // touched.
            StoreEntriesTask iff = new StoreEntriesTask
                    (cmd.context, statuses.toArray(new TweetData[0]));

            iff.executeParallel(new Void[0]);
        }

        // entries.size() is taken after trimming and after read-more rows were added, so
        // subtracting hiddenCount leaves the real items merged; it can be zero.
        int itemCount = entries.size();

        return (itemCount - hiddenCount);
    }

    /**
     * Loads one page for the source named by cmd.source.getItemKey(), choosing the call by
     * substring match on that key, and returns it as TweetData. Because matching uses contains,
     * keys that contain others are tested first: tweets_with_images and tweets_and_replies come
     * before plain tweets. Any Throwable, checked ones such as TwitterException included, is
     * rethrown unchanged through rethrowUnchecked although the method declares none.
     */
    public static List<TweetData> fetchTweets(TimelineLoader cmd) {
        try {
            final List<String> keys = new ArrayList<String>();
            List<TweetData> cachedItems = new ArrayList<TweetData>();
            List<Status> statuses = null;
            ArrayList<User> userList = new ArrayList<User>();
            String screenName = cmd.twitter.getScreenName();
            String fromId = cmd.source.getItemKey();

            ResponseList<DirectMessage> directMessages = null;

            // Turns off HTTP keep-alive through JVM-wide system properties before any request,
            // which affects every later connection in the process, not only this call.
            System.setProperty("http.keepAlive", "false");
            System.setProperty("https.keepAlive", "false");

            // Always page 1: paging moves through since and max ids, not page numbers.
            Paging paging = new Paging(1, cmd.pageSize);
            boolean isAvoidReadMoreIssue = AppSettings.isAvoidReadMoreIssue(cmd.context);

            // When params.enabled the since bound is statusId - 1, so the tweet at statusId itself
            // comes back (since_id excludes its own value) and mergeTweets's trim loop finds the
            // overlap instead of adding a read-more row. Follower lists use the id as is, and with
            // the avoid-read-more setting no since id is sent; the loops further down cut at
            // lastId instead.
            if (0L < cmd.params.getStatusId()) {
                if (fromId.contains("sys:following") || fromId.contains("sys:followers")) {
                    paging.setSinceId(cmd.params.getStatusId());
                } else if (!isAvoidReadMoreIssue) {
                    paging.setSinceId(cmd.params.enabled ? (cmd.params.getStatusId() - 1) : cmd.params.getStatusId());
                }
            }

            // getUserId() is the max id here, is also used as the list-member cursor below, and
            // caps every search query when positive.
            if (0L < cmd.params.getUserId()) {
                paging.setMaxId(cmd.params.getUserId());
            }

            // List members page by a cursor kept in params.userId; -2 marks the list as exhausted,
            // so a later call returns an empty list at once. The loop runs once, so each call
            // fetches a single page.
            if (fromId.contains("sys:list_member")) {
                long cursor = cmd.params.getUserId();
                if (-2L == cursor) {
                    return new ArrayList<TweetData>();
                }

                int count = 1;

                for (int i = 0; i < count; i++) {
                    PagableResponseList<User> users = cmd.twitter.getUserListMembers(cmd.toId, cursor);
                    userList.addAll(users);
                    if (users.hasNext()) {
                        cursor = users.getNextCursor();
                    } else {
                        cursor = -2L;
                        break;
                    }
                }

                // Saves the next cursor, or -2 when there is no next page, for the following call.
                cmd.params.setUserId(cursor);
            } else if (fromId.contains("sys:search")) {
                // Search requests are capped at 100 results; e.g. pageSize 200 → count 100,
                // pageSize 40 → 40. The same min is used by every search branch below.
                int maxPerRequest = 100;

                int count = maxPerRequest < cmd.pageSize ? maxPerRequest : cmd.pageSize;

                // Keyword search sends the description as the query text, with the same since - 1
                // and max bounds as the other searches.
                if ("search_keyword".equals(cmd.params.getLabel())) {
                    Query query = new Query(cmd.params.getDescription());

                    query.setCount(count);
                    if (0L < cmd.params.getStatusId()) {
                        query.setSinceId(cmd.params.getStatusId() - 1);
                    }
                    if (0L < cmd.params.getUserId()) {
                        query.setMaxId(cmd.params.getUserId());
                    }

                    statuses = cmd.twitter.search(query).getTweets();
                } else if ("search_user".equals(cmd.params.getLabel())) {
                    // User search reads pages 1 to 10 and stops early when a page's first user is
                    // already collected, a repeat of earlier results, or when a page holds fewer
                    // than 20 users, taken as the last page.
                    for (int page = 1; page <= 10; page++) {
                        ResponseList<User> response = cmd.twitter.searchUsers(cmd.params.getDescription(), page);

                        if (0 < response.size() && userList.contains(response.get(0))) {
                            break;
                        }

                        userList.addAll(response);

                        if (20 > response.size()) {
                            break;
                        }
                    }
                } else {
                    // Any other search label fails with a message naming it; the catch below
                    // rethrows it unchecked.
                    throw new Exception
                            (cmd.context.getString(R.string.error_unknown_access_with_code, cmd.params.getLabel()));
                }
            } else if (fromId.contains("sys:timeline")) {
                // The home timeline uses the paging bounds set above.
                statuses = cmd.twitter.getHomeTimeline(paging);
            } else if (fromId.contains("sys:tweets_with_images")) {
                int maxPerRequest = 100;

                int count = maxPerRequest < cmd.pageSize ? maxPerRequest : cmd.pageSize;
                // The query excludes retweets, limits results to the user in cmd.query and ORs a
                // fixed set of media host terms; the bounds go on the Query, not on paging.
                String queryText = "-RT from:"+cmd.query+" ( pic.twitter.com OR twimg.com OR twitpic.com OR flickr.com OR flic.kr OR moby.to OR yfrog.com OR movapic.com OR f.hatena.ne.jp OR img.ly OR twitgoo.com OR imgur.com OR youtube.com OR youtu.be OR ow.ly/i OR instagram.com OR instagr.am OR photozou.jp/photo OR p.twipple.jp) ";

                Query query = new Query(queryText);

                query.setCount(count);

                if (0L < cmd.params.getStatusId()) {
                    query.setSinceId(cmd.params.getStatusId() - 1);
                }

                if (0L < cmd.params.getUserId()) {
                    query.setMaxId(cmd.params.getUserId());
                }

                statuses = cmd.twitter.search(query).getTweets();
            } else if (fromId.contains("sys:replies")) {
                int maxPerRequest = 100;

                int count = maxPerRequest < cmd.pageSize ? maxPerRequest : cmd.pageSize;
                // Replies to the user are found through the to: search operator, not a timeline
                // call.
                String queryText = "to:" + cmd.query;

                Query query = new Query(queryText);

                query.setCount(count);
                if (0L < cmd.params.getStatusId()) {
                    query.setSinceId(cmd.params.getStatusId() - 1);
                }
                if (0L < cmd.params.getUserId()) {
                    query.setMaxId(cmd.params.getUserId());
                }

                statuses = cmd.twitter.search(query).getTweets();
            } else if (fromId.contains("sys:retweets_by_me_and_rt")) {
                int maxPerRequest = 100;

                int count = maxPerRequest < cmd.pageSize ? maxPerRequest : cmd.pageSize;
                // Retweets by the user are matched through the RT text prefix in search.
                String queryText = "RT from:" + cmd.query;

                Query query = new Query(queryText);

                query.setCount(count);
                if (0L < cmd.params.getStatusId()) {
                    query.setSinceId(cmd.params.getStatusId() - 1);
                }
                if (0L < cmd.params.getUserId()) {
                    query.setMaxId(cmd.params.getUserId());
                }

                statuses = cmd.twitter.search(query).getTweets();
            } else if (fromId.contains("sys:stream_notifications")) {
                // This source reads a page from the local database instead of the network; its
                // items fill cachedItems, which take priority below.
                cachedItems = TweechaDatabase.getInstance(cmd.context).loadTweetsPage(cmd.query, paging);
            } else if (fromId.contains("sys:quoted_tweets")) {
                int maxPerRequest = 100;

                int count = maxPerRequest < cmd.pageSize ? maxPerRequest : cmd.pageSize;
                // Query text comes from TwitterUtils.buildPhotoRetweetText with id 0.
                String queryText = TwitterUtils.buildPhotoRetweetText(cmd.query, 0L);

                Query query = new Query(queryText);
                query.setCount(count);

                if (0L < cmd.params.getStatusId()) {
                    query.setSinceId(cmd.params.getStatusId() - 1);
                }

                if (0L < cmd.params.getUserId()) {
                    query.setMaxId(cmd.params.getUserId());
                }

                statuses = cmd.twitter.search(query).getTweets();
            } else if (fromId.contains("sys:who_retweeted")) {
                int maxPerRequest = 100;

                int count = maxPerRequest < cmd.pageSize ? maxPerRequest : cmd.pageSize;
                // Finds retweets of the user's posts by text, leaving out replies to the user and
                // the user's own posts.
                String queryText = "RT @" + cmd.query + " -to:" + cmd.query + " -from:" + cmd.query;

                Query query = new Query(queryText);
                query.setCount(count);

                if (0L < cmd.params.getStatusId()) {
                    query.setSinceId(cmd.params.getStatusId() - 1);
                }

                if (0L < cmd.params.getUserId()) {
                    query.setMaxId(cmd.params.getUserId());
                }

                statuses = cmd.twitter.search(query).getTweets();
            } else if (fromId.contains("sys:mentions")) {
                // With withFilter the mentions timeline API is used; otherwise mentions are
                // searched with retweets excluded.
                if (cmd.withFilter) {
                    statuses = cmd.twitter.getMentionsTimeline(paging);
                } else {
                    int maxPerRequest = 100;

                    int count = maxPerRequest < cmd.pageSize ? maxPerRequest : cmd.pageSize;
                    String queryText = "exclude:retweets @" + cmd.query;

                    Query query = new Query(queryText);
                    query.setCount(count);

                    if (0L < cmd.params.getStatusId()) {
                        query.setSinceId(cmd.params.getStatusId() - 1);
                    }

                    if (0L < cmd.params.getUserId()) {
                        query.setMaxId(cmd.params.getUserId());
                    }

                    statuses = cmd.twitter.search(query).getTweets();
                }
            } else if (fromId.contains("sys:tweets_and_replies")) {
                // Tested before the plain tweets branch because this key also contains sys:tweets.
                statuses = cmd.twitter.getUserTimeline(cmd.query, paging);
            } else if (fromId.contains("sys:tweets")) {
                statuses = cmd.twitter.getUserTimeline(cmd.query, paging);
                // twitter4j sends no exclude_replies flag, so replies are dropped here; the API
                // also drops them after the count is applied.
                for (int i = statuses.size() - 1; 0 <= i; i--) {
                    // Removal walks backward so indexes not yet visited don't shift; the page can
                    // end up shorter than pageSize.
                    if (0L < statuses.get(i).getInReplyToStatusId()) {
                        statuses.remove(i);
                    }
                }
            } else if (fromId.contains("sys:following") || fromId.contains("sys:followers")) {
                // Friend and follower ids are fetched in full once (cursor -1) and cached in
                // params.statusIds; they are refetched only when that cache is empty or there is
                // no last-shown user id. Each page is then a slice of that array.
                long[] ids = cmd.params.getStatusIds();

                if (0 >= ids.length || 0 >= cmd.params.getUserId()) {
                    if (fromId.contains("sys:following")) {
                        ids = cmd.twitter.getFriendsIDs(cmd.query, -1L).getIDs();
                    } else {
                        ids = cmd.twitter.getFollowersIDs(cmd.query, -1L).getIDs();
                    }

                    cmd.params.setStatusIds(ids);
                }

                int offset = 0;

                // The slice starts just after the last shown user id; if that id is not in the
                // array, offset stays 0 and the slice restarts at the beginning.
                if (0L < cmd.params.getUserId()) {
                    for (int i = 0; i < ids.length; i++) {
                        if (cmd.params.getUserId() == ids[i]) {
                            offset = i + 1;
                            break;
                        }
                    }
                }

                int maxPerRequest = 100;
                int idsPerRequest = cmd.pageSize;

                if (maxPerRequest < idsPerRequest) {
                    idsPerRequest = maxPerRequest;
                }

                // Slice length is min(pageSize, 100, ids left); e.g. 250 ids, offset 200, pageSize
                // 100 → 50.
                idsPerRequest = idsPerRequest < (ids.length - offset) ? idsPerRequest : (ids.length - offset);

                int count = idsPerRequest;

                // A positive statusId marks an id already shown, and the slice is cut before it.
                // Example: ids [10, 20, 30, 40, 50], userId 20 → offset 2, count 3; statusId 40 →
                // count 1, so only 30 is looked up.
                if (0L < cmd.params.getStatusId()) {
                    for (int i = offset, c = 0; i < ids.length && c < count; i++, c++) {
                        if (cmd.params.getStatusId() == ids[i]) {
                            count = c;
                            break;
                        }
                    }
                }

                // A count of 0 skips the lookup, leaving userList empty.
                if (0 < count) {
                    long[] targets = new long[count];

                    for (int i = 0; i < count; i++) {
                        targets[i] = ids[i + offset];
                    }

                    ResponseList<User> users = cmd.twitter.lookupUsers(targets);

                    // lookupUsers results are put back into the order of targets; each match is
                    // removed so it can't match twice, and ids with no returned user are skipped.
                    for (long id : targets) {
                        for (int i = 0; i < users.size(); i++) {
                            if (id == users.get(i).getId()) {
                                userList.add(users.get(i));
                                users.remove(i);
                                break;
                            }
                        }
                    }
                }

            } else if (fromId.contains("sys:favorites")) {
                statuses = cmd.twitter.getFavorites(cmd.query, paging);
            } else if (fromId.contains("sys:direct_messages")) {
                directMessages = cmd.twitter.getDirectMessages(paging);
            } else if (fromId.contains("sys:sent_direct_messages")) {
                directMessages = cmd.twitter.getSentDirectMessages(paging);
            } else if (fromId.contains("sys:retweets_of_me")) {
                statuses = cmd.twitter.getRetweetsOfMe(paging);
            } else if (fromId.contains("sys:retweeted_by")) {
                // Nothing is loaded for this source.
            } else if (0 <= fromId.indexOf("@lists:")) {
                // Everything after "@lists:" must parse as a long list id; otherwise
                // NumberFormatException is rethrown from the catch below.
                int idx = fromId.indexOf("@lists:") + "@lists:".length();
                String listName = fromId.substring(idx);

                long listId = Long.parseLong(listName);

                statuses = cmd.twitter.getUserListStatuses(listId, paging);
            } else {
                // A key matching no known source fails with a message naming it.
                throw new Exception(cmd.context.getString(R.string.error_unknown_access_with_code, fromId));
            }

            // Only one result kind becomes entries, in this priority: database items, statuses,
            // users, direct messages.
            List<TweetData> entries = new ArrayList<TweetData>();
            long lastId = cmd.params.getStatusId();

            if (0 < cachedItems.size()) {
                entries.addAll(cachedItems);
            } else if (null != statuses && 0 < statuses.size()) {
                for (int i = 0; i < statuses.size(); i++) {
                    // With the avoid-read-more setting no since id was sent, so the loop stops at
                    // the first item older than lastId; e.g. lastId 100, ids [130, 110, 100, 90] →
                    // 130, 110 and 100 kept. The direct-message loop below does the same.
                    if (isAvoidReadMoreIssue) {
                        if (0L < lastId && lastId > statuses.get(i).getId()) {
                            break;
                        }
                    }
                    // createTweetItem also caches the retweeted original and tops up media from
                    // the database copy.
                    entries.add(TweetHelper.createTweetItem(cmd.context, screenName, statuses.get(i)));
                }
            } else if (null != userList && 0 < userList.size()) {
                for (int i = 0; i < userList.size(); i++) {
                    entries.add(new TweetData(cmd.context, screenName, userList.get(i)));
                }
            } else if (null != directMessages && 0 < directMessages.size()) {
                for (int i = 0; i < directMessages.size(); i++) {
                    if (isAvoidReadMoreIssue) {
                        if (0L < lastId && lastId > directMessages.get(i).getId()) {
                            break;
                        }
                    }
                    entries.add(new TweetData(screenName, directMessages.get(i)));
                }
            }
            // Each entry is put into ItemCache so later lookups by key find it.
            for (TweetData status : entries) {
                keys.add(ItemCache.putItem(status));
            }

            return entries;
        } catch (Throwable e) {
            // rethrowUnchecked never returns; the throw keyword only satisfies the compiler's flow
            // check.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Joins the via text and the reply-to text with separator. Example: source set, reply target
     * set, separator " " → via text, a space, then reply text. With an empty source the separator
     * is dropped so the reply text is not preceded by it; with no reply target only the via part
     * remains.
     */
    public static String buildViaText(final Context context, final TweetData status, final String separator) {
        String source = status.getSource();
        final String replyTo = status.getInReplyToScreenName();
        String sepText = separator;

        if (!StringUtils.isEmpty(source)) {
            source = context.getString(R.string.twitter_via, source);
        } else {
            sepText = "";
        }

        return source + (StringUtils.isEmpty(replyTo) ? "" : sepText + context.getString(R.string.twitter_reply_to, replyTo));
    }

    /**
     * Gives a status link for status items and a profile URL for user items, preceded by a newline
     * when includeScreenName is true so it can follow other text; any other kind gives an empty
     * string.
     */
    public static String buildCopyText(final TweetData tweet, final boolean includeScreenName) {
        String text = "";

        switch (tweet.getKind()) {
            case status:
                text = (includeScreenName ? "\n" : "") + TwitterUtils.buildStatusLink(tweet.getScreenName(), tweet.getTweetId());
                break;
            case user:
                text = (includeScreenName ? "\n" : "") + TwitterUtils.buildProfileUrl(tweet.getScreenName());
                break;
            default:
                break;
        }

        return text;
    }

    /**
     * The row depends on the move_on_refresh preference (default bottom). Bottom: readId + before,
     * minus one when readId is positive; e.g. readId 3, before 10 → row 12. Top: readId, or row 1
     * when readId is 0 or less. Any other value keeps the earlier row shifted by before, at pixel
     * offset y.
     */
    public static void restoreScrollPosition(final Context context, final ListView listView,
            final int index, final int y, final int readId, final int before) {
        final String optionMoveOnRefresh =
                PreferenceStore.getString(context, "move_on_refresh", "bottom");

        if ("bottom".equals(optionMoveOnRefresh)) {
            listView.setSelection(readId + before - (0 < readId ? 1 : 0));
        } else if ("top".equals(optionMoveOnRefresh)) {
            listView.setSelection(0 < readId ? readId : 1);
        } else {
            listView.setSelectionFromTop(index + before, y);
        }
    }

    /**
     * Builds paging bounds from the rows around position in the list's adapter: the row below
     * (position + 1) gives the since id and the row above (position - 1) the max id. A position of
     * -1 sets only the since id from row 0; ids of 0 or less are not set, and without a listView
     * only label, description and ids are filled.
     */
    public static TimelineFilter createPageRequest(final Context context, final ListView listView,
            final int position, final String backTo, final String query, final long[] identities) {
        final TimelineFilter cmd = new TimelineFilter();
        cmd.setLabel(backTo);
        cmd.setDescription(query);
        cmd.setStatusIds(identities);

        if (null != listView) {
            final TimelineAdapter itemAdapter = (TimelineAdapter) AppUtils.getBaseAdapter(listView);

            if (-1 <= position && itemAdapter.getCount() - 1 > position) {
                final TweetData status = ItemCache.getItem(context, (String) itemAdapter.getItem(position + 1));

                if (0L < status.getTweetId()) {
                    cmd.setStatusId(status.getTweetId());
                }
            }

            if (1 <= position) {
                final TweetData status = ItemCache.getItem(context, (String) itemAdapter.getItem(position - 1));
                long statusId = status.getTweetId();

                // When the row above has a positive positionIndex and a row two above exists, the
                // max id becomes that row's id minus 1; e.g. id 500 → max 499.
                if (0L < status.positionIndex && 2 <= position) {
                    statusId = ItemCache.getItem(context, (String) itemAdapter.getItem(position - 2)).getTweetId() - 1L;
                }

                if (0L < statusId) {
                    cmd.setUserId(statusId);
                }
            }
        }

        return cmd;
    }

    public static TimelineFilter createPageRequest(final Context context,
                final ListView listView, final int position, final String label, final String query) {
        return createPageRequest(context, listView, position, label, query, null);
    }

    /**
     * Overload for id-array paging; label and query stay null.
     */
    public static TimelineFilter createPageRequest(final Context context,
            final ListView listView, final int position, final long[] identities) {
        return createPageRequest(context, listView, position, null, null, identities);
    }

    /**
     * The two dialog builders differ only in dialog type and message level: errors get an Error
     * dialog at Error level, warnings a Toast type at Warning level.
     */
    public static AlertDialog createErrorDialog(final Context context, final Throwable error, final ValueStore extras) {
        final ErrorDialogBuilder builder =
                new ErrorDialogBuilder(context, DialogType.Error, MessageLevel.Error, error, extras);

        return builder.create();
    }

    public static AlertDialog createWarningDialog(final Context context, final Throwable warning, final ValueStore data) {
        final ErrorDialogBuilder builder = new ErrorDialogBuilder
                (context, DialogType.Toast, MessageLevel.Warning, warning, data);

        return builder.create();
    }

    /**
     * The output URI is stored in settings before the camera starts, because the result intent may
     * carry no data; getIntentUriOrDefault falls back to the stored value.
     */
    public static void startImageCapture(final Activity activity, final int requestCode, final String suffix) {
        final Uri imageUri = ImageUtils.createMediaUri(activity, suffix);

        AppSettings.setPhotoUri(activity, imageUri.toString());

        final Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Prefers the URI in the result intent; with a null intent or no data it parses the URI saved
     * by startImageCapture.
     */
    public static Uri getIntentUriOrDefault(final Context context, final Intent intent) {
        if (null != intent && null != intent.getData()) {
            return intent.getData();
        }

        return Uri.parse(AppSettings.getPhotoUri(context));
    }

    /**
     * Precedence: the konami_command preference forces a fixed drawable, then the theme's
     * background image; only when neither applies is the overlay view themed, and only if the
     * layout has one.
     */
    public static void setupBackgroundImage(final android.support.v7.app.AppCompatActivity activity) {
        final ImageView backgroundImageView = (ImageView) activity.findViewById(R.id.backgroundImageView);

        if (PreferenceStore.getBoolean(activity, "konami_command")) {
            backgroundImageView.setImageResource(R.drawable.gradius_pichan);
        } else {
            final Drawable drawable = ThemePrefs.getBackgroundImage(activity);

            if (null != drawable) {
                backgroundImageView.setImageDrawable(drawable);
            } else {
                final ImageView overlayImageView = (ImageView) activity.findViewById(R.id.ambientOverlayImageView);

                if (null != overlayImageView) {
                    ThemeHelper.applyToActionBar(activity, overlayImageView);
                }
            }
        }
    }

    /**
     * Besides returning the icon, it stores it in the static DialogHelper.icon field; each call
     * overwrites the earlier value.
     */
    public static Drawable loadDrawable(final Context context, final int resourceId) {
        return DialogHelper.icon = ThemePrefs.getIcon(context, resourceId);
    }

    /**
     * Clears the retweeted-screen-name setting only when it equals "tweecha" and returns whether
     * it did.
     */
    public static boolean resetTweechaSetting(final Context context) {
        final String name = AppSettings.getRetweetedScreenName(context);

        if (name.equals("tweecha")) {
            AppSettings.setRetweetedScreenName(context, null);

            return true;
        }

        return false;
    }

    /**
     * Null text is never about the app. The escaped forms are replaced with "tweecha" before
     * SearchTextNormalizer runs, and the checks below still test for the escaped forms in whatever
     * normalization produces.
     */
    public static boolean isAboutTweecha(final Context context, final String text) {
        if (null == text) {
            return false;
        }

        final String normalized = SearchTextNormalizer.normalize(text.replace("\u3064\u3044\u30fc\u3061\u3083", "tweecha")
                .replace("\u30c4\u30a4\u30fc\u30c1\u30e3", "tweecha"));

        // Mentions the app by name, but is neither a mention of its account nor just the bare name
        return (normalized.contains("tweecha") || normalized.contains("\u3064\u3044\u30fc\u3061\u3083")
                || normalized.contains("\u30c4\u30a4\u30fc\u30c1\u30e3"))
                && !normalized.contains(TwitterUtils.prependAt("tweecha")) && !normalized.equals("tweecha")
                && !normalized.equals("\u3064\u3044\u30fc\u3061\u3083") && !normalized.equals("\u30c4\u30a4\u30fc\u30c1\u30e3");
    }

    /**
     * Caches the retweeted original as its own TweetData and returns its cache key; a null status,
     * or one that is not a retweet, gives null.
     */
    public static String getRetweetedText(final Context context, final String screenName, final Status status) {
        if (null != status && null != status.getRetweetedStatus()) {
            TweetData retweetedItem = new TweetData(context, screenName, status.getRetweetedStatus(), null);

            return ItemCache.putItem(retweetedItem);
        }
        return null;
    }

    /**
     * Runs only when the item already has media URLs. The stored copy's media URLs and types
     * replace them only when it has more. Load errors are printed and the item is left unchanged.
     */
    public static void mergeCachedEntities(final Context context, final TweetData item) {
        if (0 < item.mediaUrls.size()) {
            try {
                // keeps the checked catches below valid
                if (false) {
                    throw new IOException();
                }
                if (false) {
                    throw new ClassNotFoundException();
                }
                if (false) {
                    throw new ParseException("", 0);
                }
                List<TweetData> cacheItems = TweechaDatabase.getInstance(context).loadTweetByKey(item.toKey());

                if (0 < cacheItems.size()) {
                    // Only the first stored row is compared; any further rows are ignored.
                    TweetData cacheItem = cacheItems.get(0);

                    if (item.mediaUrls.size() < cacheItem.mediaUrls.size()) {
                        item.mediaUrls = cacheItem.mediaUrls;
                        item.mediaTypes = cacheItem.mediaTypes;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the item in three steps: cache the retweeted original, construct the item with that
     * key, then top up its media from the database copy.
     */
    public static TweetData createTweetItem(final Context context,
            final String screenName, final Status status) {
        String rtText = getRetweetedText(context, screenName, status);
        TweetData item = new TweetData(context, screenName, status, rtText);

        mergeCachedEntities(context, item);

        return item;
    }

    /**
     * ThemeHelper goes first; when it reports no background, the setting picks a transparent
     * drawable matched to a light or dark theme, or else the platform's solid background color for
     * that theme.
     */
    public static void updateButtonsBackground(final Activity activity, final boolean invertTheme) {
        final LinearLayout buttonsLayout = (LinearLayout) activity.findViewById(R.id.buttonsLayout);
        final boolean background = ThemeHelper.applyButtonStyle(activity, invertTheme, buttonsLayout);

        if (!background) {
            final boolean transparentBackground = AppSettings.isTransparentBackgroundOfButtons(activity);
            if (transparentBackground) {
                final int resId = AppUtils.isLightTheme(activity) ?
                        R.drawable.button_transparent_light : R.drawable.button_transparent;

                buttonsLayout.setBackgroundResource(resId);
            } else {
                final int alpha = activity.getResources().getColor(AppUtils.isLightTheme(activity) ?
                        android.R.color.background_light : android.R.color.background_dark);
                buttonsLayout.setBackgroundColor(alpha);
            }
        }
    }

    /**
     * When posting isn't set to this app, the favorite goes to TwitterUtils.openFavorite and
     * nothing else runs. Otherwise the task runs at once, with any exception shown as an error
     * dialog, or after a confirm dialog whose text depends on whether the tweet is already
     * favorited.
     */
    public static void toggleFavorite(final Activity activity, final TweetData tweet,
            final FavoriteListener listener, final boolean useConfirmation) {
        final ShareTarget postTweetOn = AppSettings.getPostTweetOn(activity);
        if (ShareTarget.tweecha_app != postTweetOn) {
            TwitterUtils.openFavorite(activity, tweet.getTweetId());
            return;
        }

        if (!useConfirmation) {
            try {
                final FavoriteTask task = new FavoriteTask(activity, tweet.toKey(), listener);
                task.toggleFavorite();
            } catch (final Exception ex) {
                DialogHelper.showErrorDialogFor(activity, ex, null);
            }
        } else {
            final int dialogMessage = tweet.getFavorited() ?
                    R.string.dialog_confirm_unfavorite : R.string.dialog_confirm_favorite;
            final String message = activity.getString(dialogMessage);

            DialogHelper.showConfirm(activity, message, new ConfirmTaskListener(activity, tweet, listener));
        }
    }

    /**
     * Overload taking the confirmation choice from settings.
     */
    public static void toggleFavorite(final Activity activity, final TweetData tweet, final FavoriteListener listener) {
        final boolean useConfirmation = AppSettings.isConfirmationFavorite(activity);

        toggleFavorite(activity, tweet, listener, useConfirmation);
    }

    /**
     * The post-target check comes before the source is resolved. A retweet row resolves to its
     * original; a protected author gets an alert, and isRetweetLimited shows its own alert when it
     * blocks. The task gets the tweet's own id but the resolved target's screen name.
     */
    public static void performRetweet(final Activity activity, final TweetData tweet,
            final RetweetListener listener, final boolean useConfirmation) {
        final ShareTarget postTweetOn = AppSettings.getPostTweetOn(activity);
        if (ShareTarget.tweecha_app != postTweetOn) {
            TwitterUtils.openRetweet(activity, tweet.getTweetId());
            return;
        }

        final TweetData target = resolveRetweetSource(activity, tweet);

        if (null == target) {
            return;
        }

        if (target.getProtectedUser()) {
            DialogHelper.showAlert(activity, activity.getString(R.string.info_cannot_retweet));
        } else if (isRetweetLimited(activity)) {
            // Do nothing
        } else if (!useConfirmation) {
            final RetweetTask task = new RetweetTask(
                    activity, tweet.getTweetId(), target.getScreenName(), listener);

            task.retweet();
        } else {
            final String message = activity.getString(R.string.dialog_confirm_retweet);
            final ConfirmPairTaskListener retweetListener =
                    new ConfirmPairTaskListener(activity, tweet, target, listener);

            DialogHelper.showConfirm(activity, message, retweetListener);
        }
    }

    public static void performRetweet(final Activity activity, final TweetData tweet, final RetweetListener listener) {
        final boolean useConfirmation = AppSettings.isConfirmationRetweet(activity);

        performRetweet(activity, tweet, listener, useConfirmation);
    }

    /**
     * Same checks as performRetweet except that the post target setting is not read, so this
     * always runs through this app's task.
     */
    public static void retweetAndFavorite(final Activity activity, final TweetData tweet,
                                final RetweetFavoriteListener listener, final boolean useConfirmation) {
        final TweetData target = resolveRetweetSource(activity, tweet);

        if (null == target) {
            return;
        }

        if (target.getProtectedUser()) {
            DialogHelper.showAlert(activity, activity.getString(R.string.info_cannot_retweet));
        } else if (isRetweetLimited(activity)) {
            // Do nothing
        } else if (!useConfirmation) {
            try {
                final RetweetFavoriteTask task = new RetweetFavoriteTask(
                        activity, tweet.toKey(), tweet.getTweetId(), target.getScreenName(), listener);

                task.retweetAndFavorite();
            } catch (final Exception e) {
                DialogHelper.showErrorDialogFor(activity, e, null);
            }
        } else {
            final String message = activity.getString(R.string.conf_retweet_and_favorite);
            final ConfirmQueryTaskListener taskListener =
                    new ConfirmQueryTaskListener(activity, tweet, target, listener);

            DialogHelper.showConfirm(activity, message, taskListener);
        }
    }

    public static void retweetAndFavorite(final Activity activity, final TweetData tweet, final RetweetFavoriteListener listener) {
        final boolean useConfirmation = AppSettings.isConfirmationRetweetAndFavorite(activity);

        retweetAndFavorite(activity, tweet, listener, useConfirmation);
    }

    /**
     * A message target replies to the other party: if the account sent it the reply goes to its
     * in-reply-to name, else to the sender, with an empty draft. Through this app a status reply
     * carries the reply ids and the text with the account's own mention removed plus a trailing
     * space. Any other post target opens the status externally and returns before the intent
     * starts.
     */
    public static void startReply(final Activity activity, final int requestCode,
        final TweetData tweet, final UserProfile account, final ShareTarget postTweetOn) {
        final Intent intent = new Intent(activity, TweetActivity.class);
        final TweetData target = resolveRetweetSource(activity, tweet);

        if (null == target) {
            return;
        }

        if (TweetKind.message == target.getKind()) {
            final boolean isMyMessage = target.getSenderScreenName().equals(account.getDisplayScreenName());
            final String replyTo = isMyMessage ? target.getInReplyToScreenName() : target.getSenderScreenName();
            intent.putExtra("sender_screen_name", replyTo);
            intent.putExtra("in_reply_to_status_id", target.getTweetId());
            intent.putExtra("tweet_texts", "");
        } else if (ShareTarget.tweecha_app == postTweetOn) {
            intent.putExtra("in_reply_to_status_id", target.getTweetId());
            intent.putExtra("in_reply_to_screen_name", target.getScreenName());
            intent.putExtra("tweet_texts", String.format("%s ", target.removeMention(account.getDisplayScreenName())));
        } else {
            TwitterUtils.openTwitterStatus(activity, target.getScreenName(), target.getTweetId());
            return;
        }

        activity.startActivityForResult(intent, requestCode);
    }

    public static void startQuote(final Activity activity, final int requestCode,
        final TweetData tweet, final QuoteMode quoteStyle, final ShareTarget postTweetOn) {
        final TweetData target = resolveRetweetSource(activity, tweet);

        if (null == target) {
            return;
        }

        if (target.getProtectedUser()) {
            DialogHelper.showAlert(activity, activity.getString(R.string.info_cannot_retweet));
            return;
        }

        final String quoteText;
        QuoteMode mode = quoteStyle;

        if (null == mode) {
            mode = AppSettings.getQuoteStyle(activity);
            if (null == mode) {
                mode = QuoteMode.link_to_tweet;
            }
        }

        final String quoteAs = mode.prefix;
        final boolean withinReplies = mode.withTarget;

        if (QuoteMode.link_to_tweet == mode) {
            quoteText = buildCopyText(target, false) + "\n\n";
        } else {
            quoteText = String.format(" %s @%s: %s", quoteAs, target.getScreenName(), target.getText());
        }

        // The external compose app gets only the text, with no reply id; withTarget is not used on
        // this path.
        if (ShareTarget.twitter_app == postTweetOn) {
            TwitterUtils.startTweetForResult(activity, requestCode, quoteText, 0L);
            return;
        }

        final Intent intent = new Intent(activity, TweetActivity.class);
        intent.putExtra("tweet_texts", quoteText);

        // Only modes with withTarget attach the reply ids, so the quote is posted as a reply to
        // the original.
        if (withinReplies) {
            intent.putExtra("in_reply_to_status_id", target.getTweetId());
            intent.putExtra("in_reply_to_screen_name", target.getScreenName());
        }

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With no stored quote style the user picks one from a popup menu whose listener the caller
     * supplies; otherwise the stored style is used at once.
     */
    public static void showQuoteStyleMenu(final Activity activity, final int requestCode,
            final int targetId, final TweetData tweet, final ShareTarget postTweetOn,
            final android.support.v7.widget.PopupMenu.OnMenuItemClickListener popupListener) {
        final QuoteMode quoteStyle = AppSettings.getQuoteStyle(activity);

        if (null == quoteStyle) {
            AppUtils.showPopupMenu(activity, activity.findViewById(targetId), R.menu.menu_quote_style, popupListener);
        } else {
            TweetHelper.startQuote(activity, requestCode, tweet, quoteStyle, postTweetOn);
        }
    }

    /**
     * Like showQuoteStyleMenu, but it resolves the retweet source first and falls back to a
     * context menu on the quoteTweetViewStub view.
     */
    public static void startQuoteTweet(final Activity activity, final int requestCode, final TweetData tweet, final ShareTarget postTweetOn) {
        final QuoteMode quoteStyle = AppSettings.getQuoteStyle(activity);
        final TweetData target = resolveRetweetSource(activity, tweet);

        if (null == target) {
            return;
        }

        if (null != quoteStyle) {
            TweetHelper.startQuote(activity, requestCode, target, quoteStyle, postTweetOn);
        } else {
            AppUtils.showContextMenuFor(activity, activity.findViewById(R.id.quoteTweetViewStub));
        }
    }

    /**
     * A status with a context name wraps an original that is looked up in ItemCache by that key;
     * the lookup can give null, which is why callers return early on null. Any other item is
     * returned as is.
     */
    public static TweetData resolveRetweetSource(final Context context, final TweetData tweet) {
        if (TweetKind.status == tweet.getKind() && tweet.hasContextName()) {
            return ItemCache.loadItem(context, tweet.getContextName());
        }

        return tweet;
    }

    public static void showRetweetedBy(final Activity activity, final int requestCode, final TweetData tweet) {
        final TweetData target = resolveRetweetSource(activity, tweet);

        if (null == target) {
            return;
        }

        // When the resolved item still has a context name, the id is parsed from that key;
        // otherwise its own tweet id is sent.
        final long statusId = target.hasContextName() ? TweetData.parseKeyId(target.getContextName()) : target.getTweetId();
        final Intent intent = new Intent(activity, RetweetedByActivity.class);
        intent.putExtra("status_id", statusId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openTweetLink(final Activity activity, final TweetData tweet) {
        final TweetData target = resolveRetweetSource(activity, tweet);

        if (null != target) {
            openTwitterLink(activity, target.getScreenName(), target.getTweetId(), true);
        }
    }

    /**
     * menu_share_text: tweet text plus a newline and link; menu_share_url: the link alone; any
     * other id: name, user link, formatted date, text, via line and link on separate lines. The
     * result is sent as plain text through ACTION_SEND.
     */
    public static void shareTweet(final int menuId, final Activity activity, final TweetData tweet) {
        final TweetData target = resolveRetweetSource(activity, tweet);

        if (null == target) {
            return;
        }

        final String text;

        if (menuId == R.id.menu_share_text) {
            text = target.getText() + buildCopyText(target, true);
        } else if (menuId == R.id.menu_share_url) {
            text = buildCopyText(target, false);
        } else {
            text = String.format("%s %s\n%s\n%s\n%s", target.getName(), target.getUserLink(),
                    target.formatCreatedAt(TimelineUtils.getDateTimeFormat(activity)), target.getText(),
                    StringUtils.asString(buildViaText(activity, target, " ")) + buildCopyText(target, true));
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    /**
     * Returns the view's tag only when it is a TweetData; any other tag, or none, gives null.
     */
    public static TweetData getTweetFromView(final Context context, final View view) {
        final Object tag = view.getTag();

        return tag instanceof TweetData ? (TweetData) tag : null;
    }

    /**
     * Adds the tweet actions only when the view carries a TweetData, using the item ids
     * onTweetMenuItemSelected dispatches; returns that tweet, or null when nothing was added.
     */
    public static TweetData createTweetContextMenu(final Context context, final ContextMenu menu, final View view) {
        final TweetData tweet = getTweetFromView(context, view);

        if (null != tweet) {
            menu.add(0, 40801, 0, context.getString(R.string.label_share));
            menu.add(0, 40101, 0, context.getString(R.string.twitter_favorite));
            menu.add(0, 40201, 0, context.getString(R.string.twitter_retweet));
            menu.add(0, 40701, 0, context.getString(R.string.retweet_and_favorite));
            menu.add(0, 40301, 0, context.getString(R.string.twitter_reply));
            menu.add(0, 40401, 0, context.getString(R.string.label_quote_tweet));
            menu.add(0, 40501, 0, context.getString(R.string.twitter_who_retweeted));
            menu.add(0, 40601, 0, context.getString(R.string.label_see_who_favorite));
        }

        return tweet;
    }

    /**
     * Item ids must match those added in createTweetContextMenu. The activity must implement the
     * favorite, retweet and retweet-and-favorite listener interfaces, or the casts throw
     * ClassCastException.
     */
    public static boolean onTweetMenuItemSelected(final MenuItem item, final Activity activity,
            final TweetData tweet, final UserProfile account) {
        // Request code 5 is used for compose screens and 7 for the retweeted-by screen; the
        // see-who-favorited item opens the tweet link with favorites set. Returns false for ids it
        // does not own so the caller can handle them.
        switch (item.getItemId()) {
            case 40101:
                toggleFavorite(activity, tweet, (FavoriteListener) activity);
                break;
            case 40201:
                performRetweet(activity, tweet, (RetweetListener) activity);
                break;
            case 40301:
                startReply(activity, 5, tweet, account, AppSettings.getPostTweetOn(activity));
                break;
            case 40401:
                startQuoteTweet(activity, 5, tweet, AppSettings.getPostTweetOn(activity));
                break;
            case 40501:
                showRetweetedBy(activity, 7, tweet);
                break;
            case 40601:
                openTweetLink(activity, tweet);
                break;
            case 40701:
                retweetAndFavorite(activity, tweet, (RetweetFavoriteListener) activity);
                break;
            case 40801:
                // Share from this menu uses the full-details format, since R.id.menu_share is
                // neither of the two short formats.
                shareTweet(R.id.menu_share, activity, tweet);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Ids 4040101 to 4040104 map one-to-one to the QuoteMode values in
     * onQuoteStyleMenuItemSelected.
     */
    public static void addQuoteStyleMenu(final Context context, final ContextMenu menu) {
        menu.add(0, 4040101, 0, context.getString(R.string.link_to_tweet));
        menu.add(0, 4040102, 0, context.getString(R.string.qt_with_in_reply_to));
        menu.add(0, 4040103, 0, context.getString(R.string.rt_with_in_reply_to));
        menu.add(0, 4040104, 0, context.getString(R.string.rt_without_in_reply_to));
    }

    /**
     * Item ids must match those added in addQuoteStyleMenu. A null tweet handles nothing.
     */
    public static boolean onQuoteStyleMenuItemSelected(final MenuItem item, final Activity activity, final TweetData tweet) {
        if (null == tweet) {
            return false;
        }

        // Every style here uses request code 5 and the post target from settings.
        final ShareTarget postTweetOn = AppSettings.getPostTweetOn(activity);

        switch (item.getItemId()) {
            case 4040101:
                startQuote(activity, 5, tweet, QuoteMode.link_to_tweet, postTweetOn);
                break;
            case 4040102:
                startQuote(activity, 5, tweet, QuoteMode.qt_with_in_reply_to, postTweetOn);
                break;
            case 4040103:
                startQuote(activity, 5, tweet, QuoteMode.rt_with_in_reply_to, postTweetOn);
                break;
            case 4040104:
                startQuote(activity, 5, tweet, QuoteMode.rt_without_in_reply_to, postTweetOn);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Shows an info message when the setting is off and returns the setting, so callers can gate
     * on the result.
     */
    public static boolean ensureTwiccaEnabled(final Context context) {
        final boolean enabled = AppSettings.isTwiccaEnabled(context);

        if (!enabled) {
            DialogHelper.showInfo(context, context.getString(R.string.info_enable_twicca));
        }

        return enabled;
    }

    /**
     * Prefills the draft with the @-prefixed name and a trailing space. A negative requestCode
     * starts the activity without expecting a result; the two-argument overload passes -1.
     */
    public static void startMention(final Activity activity, final String screenName, final int requestCode) {
        final Intent intent = new Intent(activity, TweetActivity.class);
        intent.putExtra("in_reply_to_screen_name", screenName);
        intent.putExtra("tweet_texts", TwitterUtils.prependAt(screenName) + " ");

        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startMention(final Activity activity, final String screenName) {
        startMention(activity, screenName, -1);
    }

    /**
     * Uses formatNumberJp for prime users and formatNumber otherwise.
     */
    public static String formatTextForDisplay(final Context context, final Object value) {
        return EditionUtil.isPrimeUser(context) ? StringUtils.formatNumberJp(value) : StringUtils.formatNumber(value);
    }

    /**
     * The stored service name is parsed with Enum.valueOf, which throws IllegalArgumentException
     * for an unknown name. The open_favstar case opens its favorites page only when favorites is
     * true and otherwise opens the status in the official app; any service without a case,
     * dont_use included, shows an info message.
     */
    public static void openTwitterLink(final Activity activity, final String screenName, final long statusId,
            final boolean favorites) {
        final OpenLinkService service = OpenLinkService.valueOf(AppSettings.getOpenTwitterLinkService(activity));

        switch (service) {
            case open_favstar:
                if (favorites) {
                    TwitterUtils.openFavstarStatus(activity, screenName, statusId);
                    break;
                }
                TwitterUtils.openTwitterStatus(activity, screenName, statusId);
                break;
            case open_browser:
                TwitterUtils.openStatusUrl(true, false, activity, screenName, statusId);
                break;
            case open_official_twitter:
                TwitterUtils.openTwitterStatus(activity, screenName, statusId);
                break;
            default:
                DialogHelper.showInfo(activity,
                        activity.getString(R.string.info_select_service_to_open_twitter_link));
                break;
        }
    }

    public static void openTwitterLink(final Activity activity, final String screenName, final long statusId) {
        openTwitterLink(activity, screenName, statusId, false);
    }

    /**
     * Only dont_use is refused here; every other service, browser included, starts the compose
     * flow for a result with the screen name and status id.
     */
    public static void openTwitterLinkForResult(final Activity activity, final int requestCode,
            final String screenName, final long statusId) {
        final OpenLinkService service = OpenLinkService.valueOf(AppSettings.getOpenTwitterLinkService(activity));

        switch (service) {
            case dont_use:
                DialogHelper.showInfo(activity,
                        activity.getString(R.string.info_select_service_to_open_twitter_link));
                break;
            default:
                TwitterUtils.startTweetForResult(activity, requestCode, screenName, statusId);
                break;
        }
    }

    /**
     * Both app services open the profile for a result through the fragment, so the result returns
     * to it; browser calls openStatusUrl with status id 0; anything else shows the info message.
     */
    public static void openUser(final android.support.v4.app.Fragment fragment, final int requestCode, final String screenName) {
        final Activity activity = fragment.getActivity();
        final OpenLinkService service = OpenLinkService.valueOf(AppSettings.getOpenTwitterLinkService(activity));

        switch (service) {
            case open_favstar:
            case open_official_twitter:
                TwitterUtils.startProfileForResult(fragment, requestCode, screenName);
                break;
            case open_browser:
                TwitterUtils.openStatusUrl(true, false, activity, screenName, 0L);
                break;
            default:
                DialogHelper.showInfo(activity,
                        activity.getString(R.string.info_select_service_to_open_twitter_link));
                break;
        }
    }

    /**
     * Reads the locale setting, applies it to the context and returns the same string.
     */
    public static String applyLocaleSetting(final Context context) {
        final String locale = AppSettings.getLocaleSetting(context);

        AppUtils.setLocale(context, locale);

        return locale;
    }

    /**
     * The toolbar id is fixed to R.id.toolbar, and the edition's icon is passed along.
     */
    public static void initToolbar(final android.support.v7.app.AppCompatActivity activity, final boolean enabled) {
        AppUtils.setupToolbar(activity, R.id.toolbar, enabled, EditionUtil.getEditionIcon(activity));
    }

    public static void setProgressBarVisible(final Activity activity, final boolean enabled) {
        // Nothing to do.
    }

    /**
     * Order: crash reporting first so failures in the later steps are reported, then locale, then
     * theme; returns the applied locale.
     */
    public static String initActivity(final android.support.v7.app.AppCompatActivity activity) {
        CrashReporter.init(activity);

        final String locale = applyLocaleSetting(activity);

        TimelineUtils.applyAppTheme(activity);

        return locale;
    }

    /**
     * Sets the light or dark app theme chosen in the settings. Activities call it again in
     * onResume, so a theme changed on another screen is set when they come back.
     */
    public static void applyCurrentTheme(final android.support.v7.app.AppCompatActivity activity) {
        TimelineUtils.applyAppTheme(activity);
    }

    /**
     * setContentView runs first because the later steps look views up by id (toolbar, background
     * views) and would find nothing before it.
     */
    public static void setupActivityLayout(final android.support.v7.app.AppCompatActivity activity, final int layoutId, final int titleId,
            final boolean toolbarEnabled, final boolean windowBackground) {
        activity.setContentView(layoutId);
        AppUtils.applyWindowFlag(activity, AppSettings.getWindowSetting(activity));
        initToolbar(activity, toolbarEnabled);
        EditionUtil.setActionBarTitleRes(activity, titleId);
        ThemeHelper.applyToActivityIds(activity, true, windowBackground, activity);
        setupBackgroundImage(activity);
    }

    /**
     * Overload with toolbar and window background both enabled.
     */
    public static void setupActivityLayout(final android.support.v7.app.AppCompatActivity activity, final int layoutId, final int titleId) {
        setupActivityLayout(activity, layoutId, titleId, true, true);
    }

    /**
     * Blocks once the stored counter reaches 10 while DateUtils.isAfterOffset holds for the stored
     * start time; it then shows its own alert and returns true, so callers do nothing more.
     * recordRetweet keeps the counter and time.
     */
    public static boolean isRetweetLimited(final Context context) {
        if (DateUtils.isAfterOffset(AppSettings.getRetweetsLimitTime(context), 12, 6)) {
            final long count = AppSettings.getRetweetsLimitCount(context);
            if (10L <= count) {
                final String message = "You cannot retweet now. Please try again later.";

                DialogHelper.showAlert(context, message);

                return true;
            }
        }

        return false;
    }

    /**
     * Within the same window the counter grows by one; outside it a new window starts now with
     * count 1. Example: count 9 in the window → 10, after which isRetweetLimited returns true.
     */
    public static void recordRetweet(final Context context) {
        if (DateUtils.isAfterOffset(AppSettings.getRetweetsLimitTime(context), 12, 6)) {
            final long count = AppSettings.getRetweetsLimitCount(context);
            AppSettings.setRetweetsLimitCount(context, count + 1L);
        } else {
            AppSettings.setRetweetsLimitTime(context, new Date());
            AppSettings.setRetweetsLimitCount(context, 1L);
        }
    }

    /**
     * Picks the on or off icon of the configured like-icon kind; buttonViewId must name an
     * ImageButton in the current layout.
     */
    public static void updateLikeIcon(final Activity activity, final int buttonViewId, final boolean isLiked) {
        final FavoriteKind iconType = AppSettings.getLikeIconType(activity);
        final int iconResId = isLiked ? iconType.iconResId : iconType.iconOff;
        final ImageButton likeIconButton = (ImageButton) activity.findViewById(buttonViewId);

        likeIconButton.setImageResource(iconResId);
    }

    /**
     * Returns false only for text FavoriteKind doesn't recognise; a recognised kind returns true,
     * and the setting is written and a toast shown only when it differs from the current one.
     */
    public static boolean setLikeIcon(final Context context, final String likeIcon) {
        final FavoriteKind iconType = FavoriteKind.fromLikeIconText(likeIcon);

        if (null == iconType) {
            return false;
        }

        if (AppSettings.getLikeIconType(context) != iconType) {
            AppSettings.setLikeIconType(context, iconType);

            DialogHelper.showToast(context, context.getString(R.string.changed_the_like_icon));
        }

        return true;
    }

    /**
     * The unchecked cast to T is erased at run time, so the original Throwable, checked or not, is
     * thrown without wrapping; callers write throw rethrowUnchecked(e) to satisfy flow analysis,
     * and it never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
