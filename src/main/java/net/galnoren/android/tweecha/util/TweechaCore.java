/*
 * Provides the app's shared constants and the static account and column setup. getAccount lazily
 * loads the current account from the database by the screen name stored in preferences, and caches
 * it in s_account. setAccount and getNewAccount clear or replace that cache. getNewAccount can
 * also turn access tokens left in preferences into a stored account. initalizeData fills three
 * caller-owned collections with columns, column keys and side-menu entries, then adds a column for
 * each of the user's lists. getScreenNameAtTitle and the keyword helpers read and write
 * preferences through PreferenceUtils.
 */
package net.galnoren.android.tweecha.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.galnoren.android.tweecha.activity.OAuthActivity;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterInfo;
import net.galnoren.android.twitter.TwitterUserList;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.StringUtils;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UserList;

/**
 * tweechaのコアクラス
 */
public final class TweechaCore {
    public static final String DRAFT_TYPE_DRAFT = "draft";
    public static final String DRAFT_TYPE_TEMPLATE = "template";

    /**
     * コンストラクタ
     */
    private TweechaCore() {
        // 意図的に処理を記述しない
    }

    public static final int NO_INDEX = -2;
    public static final int INDEX_TOP = 1;

    public static final String APP_NAME = "tweecha";
    public static final String TWEECHA_APP_NAME_LONG = "tweecha AcmeWorks";
    public static final String LOG_TAG = "tweecha";
    public static final String LOG_TAG_MAIN_ACTIVITY = "tweecha:MainActivity";

    public static final String INTENT_TWEET_TEXT = "tweet_texts";
    public static final String INTENT_IN_REPLY_TO_STATUS_ID = "in_reply_to_status_id";
    public static final String INTENT_IN_REPLY_TO_SCREEN_NAME = "in_reply_to_screen_name";
    public static final String INTENT_SENDER_SCREEN_NAME = "sender_screen_name";
    public static final String INTENT_NOTIFY_SCREEN_NAME = "notify_screen_name";
    public static final String INTENT_NOTIFY_TARGET_SCREEN_NAME = "notify_target_screen_name";
    public static final String INTENT_NOTIFY_USER_ID = "notify_user_id";
    public static final String INTENT_NOTIFY_DEFALUT_COLUMN_NAME = "notify_view_name";

    public static final String INTENT_TWEET_DATA_ID = "tweet_data";
    public static final String INTENT_PAGE_NAME = "page_name";
    public static final String INTENT_NEED_REBOOT = "need_reboot";
    public static final String INTENT_SEARCH = "search";
    public static final String INTENT_SCREEN_NAME = "screen_name";
    public static final String INTENT_RESET_NOTIFY = "reset_notify";

    public static final String INTENT_DRAFT_KEY = "draft_key";

    public static final int DB_TWEET_DATA_LIMIT = 300;

    public static final String SD_DIRECTORY = "tweecha";

    public static final String STATIC_ACCOUNT = "static_account";
    public static final String STATIC_KEYWORDS = "static_keywords";

    public static final int ANIMATION_DURATION = 800;

    public static final class ItemName {
        public static final String MENU = "sys:menu";
        public static final String PROFILE = "sys:profile";
        public static final String TIMELINE = "sys:timeline";
        public static final String MENTIONS = "sys:mentions";
        public static final String REPLIES = "sys:replies";
        public static final String TWEETS = "sys:tweets";
        public static final String FAVORITES = "sys:favorites";
        public static final String STREAM_NOTIFICATIONS = "sys:stream_notifications";
        public static final String SEARCH = "sys:search";
        public static final String TRENDS = "sys:trends";
        public static final String STREAMING = "sys:streaming";
        public static final String TWEETS_WITH_IMAGES = "sys:tweets_with_images";
        public static final String DIRECT_MESSAGES = "sys:direct_messages";
        public static final String SENT_DIRECT_MESSAGES = "sys:sent_direct_messages";
        public static final String FOLLOWING = "sys:following";
        public static final String FOLLOWERS = "sys:followers";
        public static final String RETWEETS_OF_ME = "sys:retweets_of_me";
        public static final String WHO_RETWEETED = "sys:who_retweeted";
        public static final String RETWEETED_BY = "sys:retweeted_by";
        public static final String RETWEETS_BY_ME_AND_RT = "sys:retweets_by_me_and_rt";
        public static final String LIST_MEMBER = "sys:list_member";
    }

    /**
     * Process-wide cache read by getAccount and replaced by setAccount and getNewAccount. Null
     * means the account has not been loaded yet or was cleared, and the next getAccount call then
     * reads the database again.
     */
    private static AccountData s_account = null;

    /**
     * アカウント情報を取得
     *
     * @param context
     *            コンテキスト
     * @return アカウント情報
     * @throws Exception
     *             例外
     */
    public static AccountData getAccount(final Context context) throws Exception {
        // アカウントが空の場合
        if (s_account == null) {
            // The database is queried only when preferences hold a non-empty screen name. If the
            // name is empty, or the query returns anything other than exactly one row, s_account
            // stays null, so later calls keep retrying instead of caching a failure.
            try {
                // 設定からスクリーン名を取得
                final String screenName = TweechaPreference.getScreenName(context);

                // スクリーン名が空でない場合
                if (!StringUtils.isNullOrEmpty(screenName)) {
                    // アカウント一覧
                    final List<AccountData> accounts = new ArrayList<AccountData>();

                    // DBに接続しアカウントを取得
                    TweechaSQLiteOpenHelper.getInstance(context).selectAccount(screenName, accounts);

                    // 取得した件数が1件(想定)の場合
                    if (1 == accounts.size()) {
                        // The account is cached and the shared TwitterInfo is rebuilt from its
                        // tokens only on this first successful load. Later calls return the cached
                        // object without touching the connection.
                        s_account = accounts.get(0);

                        // TwitterInfoを作成
                        TweechaUtils.createTwitterInfo(context, s_account.getAccessToken(), s_account.getAccessTokenSecret());
                    }
                }

            } catch (final Exception ex) {
                // 発生した例外を送出
                throw ex;
            }
        }

        // Can be null when no account could be loaded; callers such as getNewAccount branch on
        // that.
        return s_account;
    }

    /**
     * アカウントを保持
     *
     * @param value
     */
    public static void setAccount(final AccountData value) {
        // Passing null forces the next getAccount to reload from the database; getNewAccount
        // relies on this to refresh the cache.
        s_account = value;
    }

    /**
     * Twitterの接続情報を取得
     *
     * @param context
     *            コンテキスト
     * @return Twitterの接続情報
     */
    public static TwitterInfo getTwitterInfo(final Context context) {
        final TwitterInfo result = TweechaUtils.getTwitterInfo(context);
        return result;
    }

    /**
     * 日付フォーマットを取得。
     * R.string.format_datetimeに設定した値を取得。
     *
     * @param context
     *            コンテキスト
     * @return 日付フォーマット
     */
    public static String getDateFormat(final Context context) {
        final String result = context.getText(R.string.format_datetime).toString();
        return result;
    }

    /**
     * キーワードを設定
     *
     * @param context
     *            コンテキスト
     * @param keywords
     *            キーワード
     */
    public static void setKeywords(final Context context, final List<String> keywords) {
        // Keywords are stored as one preference string joined by "<><>", e.g. ["a", "#b"] becomes
        // "a<><>#b". A keyword that itself contains the separator is read back by getKeywords as
        // two keywords.
        String result = StringUtils.join(keywords.toArray(new String[0]), "<><>");
        PreferenceUtils.putString(context, STATIC_KEYWORDS, result);
    }

    /**
     * キーワードを取得
     *
     * @param context
     *            コンテキスト
     * @return キーワード
     */
    public static List<String> getKeywords(final Context context) {
        // Splitting an empty or unset preference yields one empty string, so the result has size 1
        // rather than 0. Arrays.asList returns a fixed-size list, so callers that add or remove
        // elements get UnsupportedOperationException.
        final String[] params = PreferenceUtils.getString(context, STATIC_KEYWORDS, "").split("<><>");
        final List<String> result = Arrays.asList(params);
        return result;
    }

    /**
     * キーワードを初期化
     *
     * @param context
     *            コンテキスト
     */
    public static void initializeKeywords(final Context context) {
        // Overwrites any stored keywords with a fixed set of four defaults. initalizeData calls
        // this on every run, so keywords saved earlier are replaced each time the columns are
        // rebuilt.
        final List<String> keywords = new ArrayList<String>();
        keywords.add("acmeworks");
        keywords.add("example_user");
        keywords.add("tweecha");
        keywords.add("#tweecha");
        TweechaCore.setKeywords(context, keywords);
    }

    /**
     * データを初期化。
     *
     * @param context
     *            コンテキスト
     * @param isOwnListEnabledArg
     *            自分のリスト有効の場合はtrue
     * @param screenNameArg
     *            スクリーン名
     * @param lists
     *            アイテムキー一覧
     * @param lists2
     *            アイテムマップ
     * @param menuList
     *            メニュー一覧
     * @return 再作成したアイテム一覧
     */
    public static List<TweetList> initalizeData(final Context context, final Boolean isOwnListEnabledArg,
            final String screenNameArg, final ArrayList<String> lists, final HashMap<String, TweetList> lists2, final List<TweetList> menuList) {
        // Every condition below unboxes isOwnListEnabledArg, so it must not be null. When true,
        // the full set of columns for the signed-in user is built and several are gated by
        // preferences. When false, only the columns that make sense for another user are built,
        // and the gated ones are always included.
        initializeKeywords(context);
        // The order of additions to ls is the column order. For example, with only the streaming
        // column switched off, the columns start with trends, search, tweets with images, profile.
        final List<TweetList> ls = new ArrayList<TweetList>();

        if (isOwnListEnabledArg && TweechaPreference.isColumnStreamingEnabled(context)) {
            ls.add(new TweetList(screenNameArg, ItemName.STREAMING, context.getString(R.string.label_streaming)));
        }
        if (isOwnListEnabledArg) {
            ls.add(new TweetList(screenNameArg, ItemName.TRENDS, context.getString(R.string.label_trends)));
        }
        if (isOwnListEnabledArg) {
            ls.add(new TweetList(screenNameArg, ItemName.SEARCH, context.getString(R.string.label_search)));
        }
        ls.add(new TweetList(screenNameArg, ItemName.TWEETS_WITH_IMAGES, context.getString(R.string.twitter_tweets_with_images)));
        ls.add(new TweetList(screenNameArg, ItemName.PROFILE, TwitterUtils.getScreenNameWithMark(screenNameArg)));
        if (isOwnListEnabledArg && TweechaPreference.isStreamNotificationsEnabled(context)) {
            ls.add(new TweetList(screenNameArg, ItemName.STREAM_NOTIFICATIONS, context.getString(R.string.twitter_stream_notifications)));
        }
        if (isOwnListEnabledArg) {
            ls.add(new TweetList(screenNameArg, ItemName.MENU, context.getString(R.string.label_menu)));
        }
        if (isOwnListEnabledArg) {
            ls.add(new TweetList(screenNameArg, ItemName.TIMELINE, context.getString(R.string.twitter_timeline)));
        }
        // Own account shows mentions before tweets; another user's view puts their tweets first.
        if (isOwnListEnabledArg) {
            ls.add(new TweetList(screenNameArg, ItemName.MENTIONS, context.getString(R.string.twitter_mentions)));
            ls.add(new TweetList(screenNameArg, ItemName.TWEETS, context.getString(R.string.twitter_tweets)));
        } else {
            ls.add(new TweetList(screenNameArg, ItemName.TWEETS, context.getString(R.string.twitter_tweets)));
            ls.add(new TweetList(screenNameArg, ItemName.MENTIONS, context.getString(R.string.twitter_mentions)));
        }
        // Included either when the user's own preference enables it or unconditionally for another
        // user's view; the same pattern applies to the next two columns.
        if ((isOwnListEnabledArg && TweechaPreference.isColumnWhoRetweetedEnabled(context)) || !isOwnListEnabledArg) {
            ls.add(new TweetList(screenNameArg, ItemName.WHO_RETWEETED, context.getString(R.string.twitter_who_retweeted)));
        }
        if ((isOwnListEnabledArg && TweechaPreference.isColumnRetweetedByMeAndRtEnabled(context)) || !isOwnListEnabledArg) {
            ls.add(new TweetList(screenNameArg, ItemName.RETWEETS_BY_ME_AND_RT, context.getString(R.string.label_retweeted_by_me_and_rt)));
        }
        if ((isOwnListEnabledArg && TweechaPreference.isColumnFavoritesEnabled(context)) || !isOwnListEnabledArg) {
            ls.add(new TweetList(screenNameArg, ItemName.FAVORITES, context.getString(R.string.twitter_favorites)));
        }
        if (isOwnListEnabledArg) {
            ls.add(new TweetList(screenNameArg, ItemName.DIRECT_MESSAGES, context.getString(R.string.twitter_received_direct_messages)));
        }
        if (isOwnListEnabledArg) {
            ls.add(new TweetList(screenNameArg, ItemName.SENT_DIRECT_MESSAGES, context.getString(R.string.twitter_sent_direct_messages)));
        }
        ls.add(new TweetList(screenNameArg, ItemName.FOLLOWING, context.getString(R.string.twitter_following)));
        ls.add(new TweetList(screenNameArg, ItemName.FOLLOWERS, context.getString(R.string.twitter_followers)));
        if (isOwnListEnabledArg && TweechaPreference.isColumnRetweetsEnabled(context)) {
            ls.add(new TweetList(screenNameArg, ItemName.RETWEETS_OF_ME, context.getString(R.string.twitter_retweets_of_me)));
        }

        // リストマップを再構築
        for (final TweetList list : ls) {
            lists2.put(list.getKey(), list);
            lists.add(list.getKey());
        }

        // メニュー: ユーザ
        menuList.add(new TweetList(screenNameArg, ItemName.PROFILE, TwitterUtils.getScreenNameWithMark(screenNameArg)));
        // メニュー: main
        menuList.add(new TweetList(screenNameArg, "category:MAIN", context.getString(R.string.label_category_main)));
        if (isOwnListEnabledArg) {
            menuList.add(new TweetList(screenNameArg, ItemName.TIMELINE, context.getString(R.string.twitter_timeline), R.drawable.btn_home));
        }
        if (isOwnListEnabledArg) {
            menuList.add(new TweetList(screenNameArg, ItemName.MENTIONS, context.getString(R.string.twitter_mentions), R.drawable.btn_text_atmark));
        }
        menuList.add(new TweetList(screenNameArg, ItemName.TWEETS, context.getString(R.string.twitter_tweets), R.drawable.social_chat));
        if ((isOwnListEnabledArg && TweechaPreference.isColumnFavoritesEnabled(context)) || !isOwnListEnabledArg) {
            menuList.add(new TweetList(screenNameArg, ItemName.FAVORITES, context.getString(R.string.twitter_favorites), R.drawable.ic_action_star));
        }
        if (isOwnListEnabledArg && TweechaPreference.isStreamNotificationsEnabled(context)) {
            menuList.add(new TweetList(screenNameArg, ItemName.STREAM_NOTIFICATIONS, context.getString(R.string.twitter_stream_notifications),
                    R.drawable.ic_popup_reminder));
        }
        // メニュー:ユーティリティ
        if (isOwnListEnabledArg) {
            menuList.add(new TweetList(screenNameArg, "category:UTILS", context.getString(R.string.label_category_utils)));
        }
        if (isOwnListEnabledArg) {
            menuList.add(new TweetList(screenNameArg, ItemName.SEARCH, context.getString(R.string.label_search), R.drawable.btn_search));
        }
        if (isOwnListEnabledArg) {
            menuList.add(new TweetList(screenNameArg, ItemName.TRENDS, context.getString(R.string.label_trends),
                    R.drawable.ic_media_route_on_2_holo_dark));
        }
        if (isOwnListEnabledArg && TweechaPreference.isColumnStreamingEnabled(context)) {
            menuList.add(new TweetList(screenNameArg, ItemName.STREAMING, context.getString(R.string.label_streaming), R.drawable.av_repeat));
        }
        menuList.add(new TweetList(screenNameArg, ItemName.TWEETS_WITH_IMAGES, context.getString(R.string.twitter_tweets_with_images),
                R.drawable.perm_group_wallpaper));
        // メニュー: メッセージ
        if (isOwnListEnabledArg) {
            menuList.add(new TweetList(screenNameArg, "category:MESSAGES", context.getString(R.string.label_category_messages)));
        }
        if (isOwnListEnabledArg) {
            menuList.add(new TweetList(screenNameArg, ItemName.DIRECT_MESSAGES, context.getString(R.string.twitter_direct_messages),
                    R.drawable.content_unread));
        }
        if (isOwnListEnabledArg) {
            menuList.add(new TweetList(screenNameArg, ItemName.SENT_DIRECT_MESSAGES, context.getString(R.string.twitter_sent_direct_messages),
                    R.drawable.ic_action_send));
        }
        // メニュー: ユーザ
        menuList.add(new TweetList(screenNameArg, "category:USERS", context.getString(R.string.label_category_users)));
        menuList.add(new TweetList(screenNameArg, ItemName.FOLLOWING, context.getString(R.string.twitter_following), R.drawable.social_forward));
        menuList.add(new TweetList(screenNameArg, ItemName.FOLLOWERS, context.getString(R.string.twitter_followers), R.drawable.social_reply));

        // メニュー: リツイート
        menuList.add(new TweetList(screenNameArg, "category:RETWEETS", context.getString(R.string.label_category_retweets)));
        if ((isOwnListEnabledArg && TweechaPreference.isColumnWhoRetweetedEnabled(context)) || !isOwnListEnabledArg) {
            menuList.add(new TweetList(screenNameArg, ItemName.WHO_RETWEETED, context.getString(R.string.twitter_who_retweeted), R.drawable.retweet));
        }
        if ((isOwnListEnabledArg && TweechaPreference.isColumnRetweetedByMeAndRtEnabled(context)) || !isOwnListEnabledArg) {
            menuList.add(new TweetList(screenNameArg, ItemName.RETWEETS_BY_ME_AND_RT, context.getString(R.string.label_retweeted_by_me_and_rt),
                    R.drawable.retweet));
        }
        if (isOwnListEnabledArg && TweechaPreference.isColumnRetweetsEnabled(context)) {
            menuList.add(new TweetList(screenNameArg, ItemName.RETWEETS_OF_ME, context.getString(R.string.twitter_retweets_of_me), R.drawable.retweet));
        }

        // Twitterインスタンスを取得
        final TwitterInfo twitterInfo = TweechaUtils.getTwitterInfo(context);
        final Twitter twitter = twitterInfo.getTwitter();
        // When no Twitter instance exists, the lists section and the trailing null marker are both
        // skipped, so menuList then ends with the last retweet entry.
        if (twitter != null) {
            try {
                // twitter4j call for the lists of screenNameArg. A TwitterException skips the rest
                // of this block, including the lists header.
                final ResponseList<UserList> responseList = twitter.getUserLists(screenNameArg);

                // メニュー: リスト
                menuList.add(new TweetList(screenNameArg, "category:LISTS", context.getString(R.string.label_category_lists)));

                final List<TwitterUserList> twitterLists = new ArrayList<TwitterUserList>();
                long userId;
                try {
                    // The current user's id tells their own lists apart. If loading the account
                    // fails, an error dialog is shown and only the columns built so far are
                    // returned. The finally block still appends the null marker.
                    userId = getAccount(context).getUserId();
                } catch (final Exception ex) {
                    DialogUtils.showError(context, ex, null);
                    return ls;
                }
                // Each list becomes both a column and a menu entry under key "@lists:" plus its
                // id. For example, list id 42 gives key "@lists:42", the column label is the lists
                // string, a colon and the list name, and the menu label is just the name.
                for (final UserList userList : responseList) {
                    boolean member = false;
                    final long listOwnerId = userList.getUser().getId();

                    // 自分が作成したリストか
                    if (userId == listOwnerId) {
                        member = true;
                    }
                    final TwitterUserList twittrUserList = new TwitterUserList(userList);

                    // 自分が作成したリストの場合
                    if (member) {
                        twitterLists.add(twittrUserList);
                    }

                    final TweetList item = new TweetList(screenNameArg, "@lists:" + Long.toString(userList.getId()), context
                            .getString(R.string.twitter_lists) + ":" + userList.getName(), twittrUserList);
                    ls.add(item);

                    // リストマップを再構築
                    lists2.put(item.getKey(), item);
                    lists.add(item.getKey());

                    menuList.add(new TweetList(screenNameArg, "@lists:" + Long.toString(userList.getId()), userList.getName(), R.drawable.btn_lists2,
                            twittrUserList));
                }

                // Persists the owned lists after the loop, replacing what was stored before.
                TweechaPreference.setTwitterUserLists(context, twitterLists);

            } catch (final IllegalStateException ex) {
                // An IllegalStateException is logged and rethrown to the caller. A
                // TwitterException is shown in a dialog and swallowed, so the method still returns
                // the local columns. In every case the finally block appends the null that marks
                // the end of the lists section in menuList.
                ex.printStackTrace();
                throw ex;
            } catch (final TwitterException ex) {
                TweechaUtils.showError(context, ex, null);
                ex.printStackTrace();
            } finally {
                // メニュー:リストのマーカー
                menuList.add(null);
            }
        }
        return ls;
    }

    /**
     * 新しいアカウントデータ取得。
     *
     * @param context
     *            コンテキスト
     * @return アカウントデータ
     */
    public static AccountData getNewAccount(final Context context) throws Exception {
        // Clears the cache so getAccount re-reads the database. If an account is found, it is
        // written back through OAuthActivity.addAccountDataToDB with its own tokens. Otherwise an
        // account is created from tokens waiting in preferences. Returns null when neither source
        // has an account.
        AccountData account = null;

        // 保持しているアカウントをクリア
        TweechaCore.setAccount(null);

        // アカウント情報を取得
        account = TweechaCore.getAccount(context);

        // アカウントがある場合
        if (account != null) {
            // DBにアカウント情報を保存
            account = OAuthActivity.addAccountDataToDB(context, false, account, account.getAccessToken(),
                    account.getAccessTokenSecret());
        } else {
            // Fallback path: the tokens come from preferences rather than the database and are
            // used only if both are non-empty.
            final String accessToken = TweechaPreference.getAccessToken(context);
            final String accessTokenSecret = TweechaPreference.getAccessTokenSecret(context);

            // 新しいアクセストークン、アクセストークンシークレットが取得できた場合
            if (!StringUtils.isNullOrEmpty(accessToken) && !StringUtils.isNullOrEmpty(accessTokenSecret)) {
                // DBにアカウントデータを格納
                account = OAuthActivity.addAccountDataToDB(context, false, null, accessToken, accessTokenSecret);

                // ユーザ情報を保存
                TweechaPreference.setUserId(context, account.getUserId());
                // Saving the screen name lets later getAccount calls find this account in the
                // database by name.
                TweechaPreference.setScreenName(context, account.getScreenName());

                // 不要な設定を初期化
                TweechaPreference.setAccessToken(context, null);
                // The pending tokens are cleared once stored in the database, so this fallback
                // does not create the account again on the next call.
                TweechaPreference.setAccessTokenSecret(context, null);
            }
        }

        // Both branches end here, so the shared TwitterInfo is rebuilt from whichever account was
        // obtained.
        if (account != null) {
            // Twitterインスタンスを作成
            TweechaUtils.createTwitterInfo(context, account.getAccessToken(), account.getAccessTokenSecret());
        }

        return account;
    }

    /**
     * タイトルバーに表示するユーザ名(スクリーン名)の可否の種類
     *
     * @param context
     *            コンテキスト
     * @param value
     *            スクリーン名
     * @return タイトルバーに表示するスクリーン名
     */
    public static String getScreenNameAtTitle(final Context context, final String value) {
        // 現在のユーザ名の設定
        final String screenNameAtTitle = PreferenceUtils.getString(context, "screen_name_at_title", "visible");
        // Any setting other than "visible" or "masked" leaves the title text empty.
        String result = "";

        // With "visible" the name is returned unchanged; with "masked" only the first and last two
        // characters remain.
        if ("visible".equals(screenNameAtTitle)) {
            // タイトルバーにユーザ名を可視化
            result = value;
        } else if ("masked".equals(screenNameAtTitle)) {
            // タイトルバーにユーザ名をマスク
            final int length = value.length();
            // Names shorter than four characters are fully hidden, e.g. "bob" becomes "***".
            if (length < 4) {
                result = StringUtils.repeat("*", length);
            } else {
                // Keeps two characters at each end, e.g. "abcdef" (length 6) becomes "ab" + "**" +
                // "ef" = "ab**ef".
                result = value.substring(0, 2) + StringUtils.repeat("*", length - 4) + value.substring(length - 2);
            }
        }
        return result;
    }

    /**
     * テーマカラーを設定。
     *
     * @param context
     */
    public static void setTheme(final Context context) {
        AndroidUtils.setTheme(context, R.style.Theme_Light, R.style.Theme_Dark);
    }
}
