/*
 * Keeps the signed-in account in one static field shared by every account method. It loads that
 * account lazily from TweechaDatabase using the stored screen name. buildTimelineItems creates
 * every column for a screen name and fills three caller-owned collections: keys in column order,
 * hashMap from key to column, and categories. categories is a grouped menu made of header entries
 * followed by their columns. addUserLists then adds list columns, reading them from the
 * AppSettings cache or fetching them through twitter4j. The class also stores search keywords,
 * masks the screen name, runs OAuth authorization and sets theme and TLS options.
 */
package net.galnoren.android.tweecha.core.action;

import android.content.Context;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TwitterAccount;
import net.galnoren.android.model.TwitterList;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.StyleIds;
import net.galnoren.android.tweecha.core.activity.OAuthActivity;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.text.StringUtils;

import twitter4j.TwitterException;

/**
 * ユーティリティ
 */
public final class TimelineUtils {

    /**
     * Null until an account is loaded or set. reloadAccount clears it to force a new database
     * lookup.
     */
    private static UserProfile account = null;

    //アカウント設定
    public static void setCurrentAccount(Context context, UserProfile account) {
        // The account's tokens are applied through TweetHelper before the account becomes the
        // cached one.
        TweetHelper.applyTokens(context, account);
        TimelineUtils.account = account;
    }

    /**
     * Returns the cached account if there is one. Otherwise it looks up the stored screen name and
     * caches the result only when exactly one account row matches. An empty screen name, no match
     * or several matches all return null without throwing.
     */
    public static UserProfile getAccount(Context context) {

        if (null == account) {
            String defaultScreenName = AppSettings.getScreenName(context);
            if (!StringUtils.isEmpty(defaultScreenName)) {
                List<UserProfile> accounts = new ArrayList<>();
                TweechaDatabase tdb = TweechaDatabase.getInstance(context);
                tdb.loadAccounts(defaultScreenName, accounts);
                if (1 == accounts.size()) {
                    TimelineUtils.setCurrentAccount(context, accounts.get(0));
                }
            }

            if (null == account) {
            }
        }

        return account;
    }

    /**
     * Clearing the field first makes getAccount hit the database again. If that lookup fails, the
     * cache stays null.
     */
    public static UserProfile reloadAccount(Context context) {
        account = null;
        return getAccount(context);
    }

    /**
     * Uses the same lookup as getAccount but throws IllegalStateException instead of returning
     * null. An empty stored screen name gives "screenName is not defined.", and two matching rows
     * give "Account size error: 2".
     */
    public static UserProfile requireAccount(Context context) {

        if (null == account) {
            String screenName = AppSettings.getScreenName(context);
            if (!StringUtils.isEmpty(screenName)) {
                List<UserProfile> accounts = new ArrayList<>();
                try {
                    // keeps the checked catches below valid
                    if (false) {
                        throw new IOException();
                    }
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    TweechaDatabase tdb = TweechaDatabase.getInstance(context);
                    tdb.loadAccounts(screenName, accounts);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // Only the message of the checked exception is kept in the
                    // IllegalStateException, not the exception itself.
                    throw new IllegalStateException(ex.getMessage());
                } catch (ClassNotFoundException ex) {
                    ex.printStackTrace();
                    throw new IllegalStateException(ex.getMessage());
                }
                if (1 == accounts.size()) {
                    TimelineUtils.setCurrentAccount(context, accounts.get(0));
                } else {
                    throw new IllegalStateException("Account size error: " + String.valueOf(accounts.size()));
                }
            } else {
                throw new IllegalStateException("screenName is not defined.");
            }
        }
        return account;
    }

    /**
     * Wraps getAccount and reports checked exceptions in an error dialog rather than propagating
     * them. The result is null whenever getAccount finds nothing or an exception is caught.
     */
    public static UserProfile findAccount(Context context) {
        UserProfile result = null;
        try {
            // keeps the checked catches below valid
            if (false) {
                throw new IOException();
            }
            if (false) {
                throw new ClassNotFoundException();
            }
            result = TimelineUtils.getAccount(context);
        } catch (IOException ex) {
            DialogHelper.showErrorDialogFor(context, ex, null);
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            DialogHelper.showErrorDialogFor(context, ex, null);
            ex.printStackTrace();
        }
        return result;
    }

    public static TwitterAccount getConfig(Context context) {
        // Delegates to TweetHelper without adding any handling.
        return TweetHelper.getTwitterInfoQuietly(context);
    }

    public static String getDateTimeFormat(Context context) {
        return context.getText(ResourceIds.format_datetime).toString();
    }

    public static void saveKeywords(Context context, List<String> keywords) {
        // Keywords are stored as one preference string joined with "<><>". A keyword that itself
        // contains "<><>" comes back as two keywords after loadKeywords.
        PreferenceStore.putString(context, "static_keywords", StringUtils.join(keywords.toArray(new String[0]), "<><>"));
    }

    public static List<String> loadKeywords(Context context) {
        String str = PreferenceStore.getString(context, "static_keywords", "");
        // "<><>" has no regex metacharacters, so String.split treats it literally. An empty stored
        // string gives a one-element array holding "", and trailing empty pieces are dropped.
        String[] strArr = str.split("<><>");
        // Arrays.asList returns a fixed-size list, so callers can replace elements but cannot add
        // or remove them.
        return Arrays.asList(strArr);
    }

    /**
     * buildTimelineItems calls this on every run, so the stored keyword string is reset to these
     * four values each time the columns are built.
     */
    public static void initDefaultKeywords(Context context) {
        List<String> defaultKeywords = new ArrayList<>();
        defaultKeywords.add("appmaker");
        defaultKeywords.add("sample_user");
        defaultKeywords.add("tweecha");
        defaultKeywords.add("#tweecha");
        saveKeywords(context, defaultKeywords);
    }

    /**
     * Adds the Lists header and one column per Twitter list of screenName. Each list column goes
     * into positions, hashMap, keys and categories. When current is true, screenName is treated as
     * the signed-in account, and lists are read from and written to the AppSettings cache keyed by
     * that account's id. Other users' lists are fetched every time.
     */
    public static void addUserLists(Context context, List<SavedPosition> positions, Boolean current, String screenName, ArrayList<String> keys, HashMap<String, SavedPosition> hashMap, List<SavedPosition> categories)
    {
        twitter4j.Twitter twitter = TweetHelper.getTwitterInfoQuietly(context).getTwitter();
        // If no Twitter client is available, nothing is appended, not even the header or the
        // trailing null.
        if (null != twitter) {

            try {

                UserProfile account = null;
                List<TwitterList> lists = null;
                if (current) {
                    try {
                        account = getAccount(context);
                    } catch (Exception e) {
                        DialogHelper.showErrorDialogFor(context, e, null);
                        // This return still runs the outer finally block, so categories gets its
                        // trailing null even when the account lookup fails.
                        return;
                    }
                    lists = AppSettings.getTwitterLists(
                            context
                            ,account.getId()
                            ,true
                    );
                    // A cached list whose first entry has ownerId 0 is discarded and fetched again
                    // below.
                    if (null != lists
                            && 0 < lists.size()
                            && 0 == lists.get(0).ownerId
                            ) {
                        lists = null;
                    }
                }
                if (null == lists) {
                    lists = new ArrayList<>();
                    // twitter4j fetches the user lists of screenName. Each one is wrapped in a
                    // TwitterList before it is stored.
                    for (twitter4j.UserList list : twitter.getUserLists(screenName)) {
                        lists.add(new TwitterList(list));
                    }
                    // Only the signed-in account's lists are written back to the cache.
                    if (current) {
                        AppSettings.setTwitterLists(
                                context
                                , account.getId()
                                , lists
                        );
                    }

                }

                //Lists:
                categories.add(new SavedPosition(screenName, TimelineCategory._category_lists.name(), context.getString(ResourceIds.label_category_lists)));

                for (TwitterList list : lists) {
                    // The key is "@lists:" plus the list id, so list 42 becomes "@lists:42". The
                    // title is the lists label, a colon and the list name.
                    SavedPosition position
                            = new SavedPosition(
                                context,
                                    screenName,
                                    "@lists:" + Long.toString(list.id),
                                    list.name,
                                    DrawableResourceIds.btn_lists2,
                                    1,
                                    context.getString(ResourceIds.twitter_lists)
                                            + ":" + list.name,
                                    list,
                                    null
                            );
                    positions.add(position);
                    hashMap.put(position.getKey(), position);
                    keys.add(position.getKey());
                    categories.add(position);
                }

            } catch (IllegalStateException ex) {

                ex.printStackTrace();
                // The exception is rethrown to the caller after the finally block below appends
                // its null.
                throw ex;

            } catch (TwitterException ex) {

                // A Twitter API failure shows a dialog and ends the method normally, with no list
                // entries added.
                TweetHelper.createErrorDialog(context, ex, null);
                ex.printStackTrace();

            } finally {

                // Runs on every exit path once a Twitter client exists, so categories always ends
                // with null after a call that gets this far.
                categories.add(null);
            }
        }
    }

    //カラムの一覧とカテゴリ別の一覧を作成
    public static List<SavedPosition> buildTimelineItems(
            Context context
            , Boolean current
            , String screenName
            , ArrayList<String> keys
            , HashMap<String, SavedPosition> hashMap
            , List<SavedPosition> categories)
    {

        // The favorites column takes its icon from the chosen like-icon type.
        FavoriteKind favoriteKind = AppSettings.getLikeIconType(context);

        TimelineUtils.initDefaultKeywords(context);

        //項目を作成：
        List<SavedPosition> positions = new ArrayList<>();

        SavedPosition
                position_timeline;
        SavedPosition
                position_mentions;
        SavedPosition
                position_toMe;
        SavedPosition
                position_reply;
        SavedPosition
                position_direct_messages_rcv;
        SavedPosition
                position_direct_messages_snd;
        SavedPosition
                position_following;
        SavedPosition
                position_followers;
        SavedPosition
                position_active_apps;
        SavedPosition
                position_stream_notifications;
        SavedPosition
                position_whoRetweeted;
        SavedPosition
                position_retweetedByMeAndRt;
        SavedPosition
                position_rtByMeWithQRT;
        SavedPosition
                position_retweetsOfMe;
        SavedPosition
                position_profile;
        SavedPosition
                position_search;
        SavedPosition
                position_trends;
        SavedPosition
                position_like;
        SavedPosition
                position_favorites;


        // Each column is identified by a "sys:" key. Keys are unique among these entries, so
        // hashMap never overwrites one column with another.
        position_timeline
                = new SavedPosition(context, screenName, "sys:timeline", context.getString(ResourceIds.twitter_timeline), DrawableResourceIds.btn_home, 1);

        position_mentions
                = new SavedPosition(context, screenName, "sys:mentions", context.getString(ResourceIds.twitter_mentions), DrawableResourceIds.btn_text_atmark, 1);

        position_reply
                = new SavedPosition(context, screenName, "sys:tweets", context.getString(ResourceIds.twitter_tweets), DrawableResourceIds.social_chat, 1);

        // The tweets label is passed as a format argument into the tweets-and-replies title.
        position_toMe
                = new SavedPosition(
                context,
                screenName,
                "sys:tweets_and_replies",
                context.getString(ResourceIds.twitter_tweets_and_replies, context.getString(ResourceIds.twitter_tweets)),
                DrawableResourceIds.social_chat,
                1
        );

        position_rtByMeWithQRT
                = new SavedPosition(context,
                screenName,
                "sys:quoted_tweets",
                context.getString(ResourceIds.quoted_tweets),
                DrawableResourceIds.retweet,
                1
        );

        position_like
                = new SavedPosition(
                context
                ,screenName
                ,"sys:tweets_with_images"
                ,context.getString(ResourceIds.twitter_tweets_with_images)
                ,DrawableResourceIds.perm_group_wallpaper
                ,1
        );

        position_direct_messages_rcv
                = new SavedPosition(context, screenName, "sys:direct_messages", context.getString(ResourceIds.twitter_direct_messages), DrawableResourceIds.content_unread, 1);

        position_direct_messages_snd
                = new SavedPosition(context, screenName, "sys:sent_direct_messages", context.getString(ResourceIds.twitter_sent_direct_messages), DrawableResourceIds.ic_action_send, 1);

        position_following
                = new SavedPosition(context, screenName, "sys:following", context.getString(ResourceIds.twitter_following), DrawableResourceIds.social_forward, 1);

        position_followers
                = new SavedPosition(context, screenName, "sys:followers", context.getString(ResourceIds.twitter_followers), DrawableResourceIds.social_reply, 1);

        position_active_apps
                = new SavedPosition(context, screenName, "sys:streaming", context.getString(ResourceIds.label_streaming), DrawableResourceIds.av_repeat, 0);

        position_stream_notifications
                = new SavedPosition(context, screenName, "sys:stream_notifications", context.getString(ResourceIds.twitter_stream_notifications), DrawableResourceIds.ic_popup_reminder, 1);

        position_whoRetweeted
                = new SavedPosition(context, screenName, "sys:who_retweeted", context.getString(ResourceIds.twitter_who_retweeted), DrawableResourceIds.retweet, 1);

        position_retweetedByMeAndRt
                = new SavedPosition(context, screenName, "sys:retweets_by_me_and_rt", context.getString(ResourceIds.label_retweeted_by_me_and_rt), DrawableResourceIds.retweet, 1);

        position_retweetsOfMe
                = new SavedPosition(context, screenName, "sys:retweets_of_me", context.getString(ResourceIds.twitter_retweets_of_me), DrawableResourceIds.retweet, 1);

        // Profile, search, trends and favorites are built without a context, and the profile title
        // is just the mention form of screenName.
        position_profile
                = new SavedPosition(null, screenName, "sys:profile", TwitterUtils.prependAt(screenName), 0, 0);

        position_search
                = new SavedPosition(null, screenName, "sys:search", context.getString(ResourceIds.label_search), DrawableResourceIds.btn_search, 0);

        position_trends
                = new SavedPosition(null, screenName, "sys:trends", context.getString(ResourceIds.label_trends), DrawableResourceIds.ic_media_route_on_2_holo_dark, 0);

        position_favorites
                = new SavedPosition(null, screenName, "sys:favorites", context.getString(ResourceIds.twitter_favorites), favoriteKind.iconOff, 0);

        // Column order depends on current. For the signed-in account it is: streaming and trends
        // if enabled, search, images, profile, notifications if enabled, menu, timeline, mentions
        // and so on. For another user it starts with images, profile, tweets, tweets-and-replies
        // if enabled, then mentions.
        if (current && AppSettings.isColumnStreaming(context)) {
            positions.add(position_active_apps);
        }
        if (current && AppSettings.isColumnTrends(context)) {
            positions.add(position_trends);
        }
        if (current) {
            positions.add(position_search);
        }
        positions.add(position_like);
        positions.add(position_profile);
        if (current && AppSettings.isStreamNotificationsEnabled(context)) {
            positions.add(position_stream_notifications);
        }

        if (current) {
            positions.add(new SavedPosition(screenName, "sys:menu", context.getString(ResourceIds.label_menu)));
        }

        if (current) {
            positions.add(position_timeline);
        }
        if (current) {
            positions.add(position_mentions);

            if (AppSettings.isColumnTweets(context)) {
                positions.add(position_reply);
            }
            if (AppSettings.isColumnTweetsAndReplies(context)) {
                positions.add(position_toMe);
            }
        } else {
            // Another user's tweets column is always shown, and it comes before mentions instead
            // of after.
            positions.add(position_reply);
            if (AppSettings.isColumnTweetsAndReplies(context)) {
                positions.add(position_toMe);
            }
            positions.add(position_mentions);
        }
        // This condition means always for another user, and for the signed-in account only when
        // the matching column setting is on. The same pattern is used below.
        if ((current && AppSettings.isColumnQuotedTweets(context)) || !current) {
            positions.add(position_rtByMeWithQRT);
        }
        if ((current && AppSettings.isColumnWhoRetweeted(context)) || !current) {
            positions.add(position_whoRetweeted);
        }
        if ((current && AppSettings.isColumnRetweetedByMeAndRt(context)) || !current) {
            positions.add(position_retweetedByMeAndRt);
        }
        if ((current && AppSettings.isColumnFavorites(context)) || !current) {
            positions.add(position_favorites);
        }

        if (current) {
            positions.add(position_direct_messages_rcv);
        }
        if (current) {
            positions.add(position_direct_messages_snd);
        }

        // <他のユーザ>
        positions.add(position_following);
        positions.add(position_followers);
        // </他のユーザ>

        if (current && AppSettings.isColumnRetweets(context)) {
            positions.add(position_retweetsOfMe);
        }

        // Keys are appended in the order of positions, so keys mirrors column order. List columns
        // from addUserLists are appended after these.
        for (SavedPosition pos : positions) {
            hashMap.put(pos.getKey(), pos);
            keys.add(pos.getKey());
        }

        // The grouped menu starts with the profile entry before any header. Every later group
        // starts with a TimelineCategory header entry.
        categories.add(position_profile);

        // <メイン>
        categories.add(new SavedPosition(screenName, TimelineCategory._category_main.name(), context.getString(ResourceIds.label_category_main)));
        if (current) {
            categories.add(position_timeline);
        }
        if (current) {
            categories.add(position_mentions);
        }
        if ((current && AppSettings.isColumnTweets(context)) || !current) {
            categories.add(position_reply);
        }
        // Unlike the neighbouring entries, this one depends only on the setting, whatever the
        // value of current.
        if (AppSettings.isColumnTweetsAndReplies(context)) {
            categories.add(position_toMe);
        }
        if ((current && AppSettings.isColumnFavorites(context)) || !current) {
            categories.add(position_favorites);
        }
        if (current && AppSettings.isStreamNotificationsEnabled(context)) {
            categories.add(position_stream_notifications);
        }
        // </メイン>

        if (current) {
            categories.add(new SavedPosition(screenName, TimelineCategory._category_utils.name(), context.getString(ResourceIds.label_category_utils)));
        }
        if (current) {
            categories.add(position_search);
        }
        if (current && AppSettings.isColumnTrends(context)) {
            categories.add(position_trends);
        }
        if (current && AppSettings.isColumnStreaming(context)) {
            categories.add(position_active_apps);
        }
        // The images column is added for every user. For another user there is no utils header, so
        // it follows the main group directly.
        categories.add(position_like);

        if (current) {
            categories.add(new SavedPosition(screenName, TimelineCategory._category_messages.name(), context.getString(ResourceIds.label_category_messages)));
        }
        if (current) {
            categories.add(position_direct_messages_rcv);
        }
        if (current) {
            categories.add(position_direct_messages_snd);
        }

        // The users and retweets headers appear for every user. The messages and utils headers
        // appear only for the signed-in account.
        categories.add(new SavedPosition(screenName, TimelineCategory._category_users.name(), context.getString(ResourceIds.label_category_users)));
        categories.add(position_following);
        categories.add(position_followers);

        categories.add(new SavedPosition(screenName, TimelineCategory._category_retweets.name(), context.getString(ResourceIds.label_category_retweets)));
        if ((current && AppSettings.isColumnQuotedTweets(context)) || !current) {
            categories.add(position_rtByMeWithQRT);
        }
        if ((current && AppSettings.isColumnWhoRetweeted(context)) || !current) {
            categories.add(position_whoRetweeted);
        }
        if ((current && AppSettings.isColumnRetweetedByMeAndRt(context)) || !current) {
            categories.add(position_retweetedByMeAndRt);
        }
        if (current && AppSettings.isColumnRetweets(context)) {
            categories.add(position_retweetsOfMe);
        }

        //Lists:
        addUserLists(
                context
                , positions
                , current
                , screenName
                , keys
                , hashMap
                , categories
        );

        // The returned list, keys, hashMap and categories also contain any list columns added by
        // addUserLists.
        return positions;
    }

    public static UserProfile reauthorizeAccount(
            Context context
            ,UserProfile account
    ) throws IOException, URISyntaxException, TwitterException {
        // Passes the existing account together with its getAccountName and getAccountId values to
        // OAuthActivity.loadAccount. Any IO, URI or Twitter exception propagates.
        return OAuthActivity.loadAccount(
                context
                , false
                , account
                , account.getAccountName()
                , account.getAccountId()
        );
    }

    /**
     * If an account is already available, it is reauthorized. Otherwise a new account is loaded
     * from the stored token and secret, but only when both are non-empty. In all other cases the
     * result is null.
     */
    public static UserProfile authorizeAccount(Context context) throws IOException, URISyntaxException, TwitterException {
        UserProfile newAccount = null;
        UserProfile account = TimelineUtils.getAccount(context);
        if (null != account) {
            newAccount = TimelineUtils.reauthorizeAccount(context, account);
        } else {
            String defaultToken = AppSettings.getAccessToken(context);
            String defaultTokenSecret = AppSettings.getAccessTokenSecret(context);
            if (!StringUtils.isEmpty(defaultToken) && !StringUtils.isEmpty(defaultTokenSecret)) {
                newAccount = OAuthActivity.loadAccount(context, false, null, defaultToken, defaultTokenSecret);
            }
        }
        return newAccount;
    }

    //Obfuscate screenName:
    public static String maskScreenName(Context context, String src) {
        // Modes other than "visible" and "masked" return this empty string.
        String ret = "";
        String mode = PreferenceStore.getString(context, "screen_name_at_title", "visible");
        if (!"visible".equals(mode)) {
            if ("masked".equals(mode)) {
                int len = src.length();
                // Keeps the first and last characters and masks the rest. For example, "abcde" has
                // length 5, so it becomes "a" + three asterisks + "e". Names shorter than two
                // characters are replaced entirely by asterisks of their length.
                ret = len < 2 ? StringUtils.repeat("*", len) : src.substring(0, 1) + StringUtils.repeat("*", len - 2) + src.substring(len - 1);
            }
        } else {
            ret = src;
        }
        return ret;
    }

    public static void applyAppTheme(Context context) {
        // AppUtils receives both the light and dark style ids and chooses between them.
        AppUtils.applyTheme(
                context,
                StyleIds.Theme_Light,
                StyleIds.Theme_Dark
        );
    }

    /**
     * Configure TLS
     */
    public static void configureTls() {

        // These are process-wide JSSE system properties. They limit HTTPS connections that read
        // them to two ECDHE-RSA CBC cipher suites and to TLSv1.2.
        System.setProperty(
                "https.cipherSuites",
                String.format(
                        "%s,%s",
                        "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
                        "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA"
                ));

        System.setProperty("https.protocols", "TLSv1.2");
    }
}
