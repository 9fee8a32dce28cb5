/*
 * Holds the app-wide constants (intent extra keys, preference keys, built-in column keys) together
 * with static helpers that manage the current account. The current account is cached in one static
 * field. getAccount fills it lazily from the stored screen name and the database. getNewAccount
 * clears it and registers an account again, from the cache or from tokens kept in preferences.
 * initalizeData builds the column list and the drawer menu for a screen name, adding the user's
 * lists when a Twitter client is available. The remaining helpers store keywords and format the
 * title.
 */
package net.galnoren.android.tweecha;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.galnoren.StringUtils;
import net.galnoren.android.PreferenceUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.OAuthActivity;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterInfo;
import net.galnoren.android.twitter.TwitterUtils;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UserList;

public final class Program {

    // database
    public static final int DB_TWEET_DATA_LIMIT = 300;

    public static final String SD_DIRECTORY = "tweecha";

    // logging
    public static final String LOG_TAG = "tweecha";
    public static final String APP_NAME = "tweecha";
    public static final String LOG_TAG_MAIN_ACTIVITY = LOG_TAG + ":MainActivity";

    // static values
    public static final String STATIC_ACCOUNT = "static_account";
    public static final String STATIC_KEYWORDS = "static_keywords";

    public static final int INDEX_TOP = 1;
    public static final int NO_INDEX = -2;

    // animation
    public static final int ANIMATION_DURATION = 800;

    // labels
    public static final String TWEECHA_APP_NAME_LONG = "tweecha exampleStudio";

    // private members
    private static AccountData _account = null;

    // draft type
    public static final String DRAFT_TYPE_DRAFT = "draft";
    public static final String DRAFT_TYPE_TEMPLATE = "template";

    // page name
    public static final String INTENT_PAGE_NAME = "page_name";

    // prepare the tweet diaog keys
    public static final String INTENT_IN_REPLY_TO_STATUS_ID = "in_reply_to_status_id";
    public static final String INTENT_IN_REPLY_TO_SCREEN_NAME = "in_reply_to_screen_name";
    public static final String INTENT_SENDER_SCREEN_NAME = "sender_screen_name";
    public static final String INTENT_TWEET_TEXT = "tweet_texts";
    public static final String INTENT_TWEET_DATA_ID = "tweet_data";
    public static final String INTENT_DRAFT_KEY = "draft_key";

    // notification
    public static final String INTENT_NEED_REBOOT = "need_reboot";
    public static final String INTENT_RESET_NOTIFY = "reset_notify";
    public static final String INTENT_NOTIFY_DEFALUT_COLUMN_NAME = "notify_view_name";
    public static final String INTENT_NOTIFY_SCREEN_NAME = "notify_screen_name";

    public static final String INTENT_SEARCH = "search";
    public static final String INTENT_SCREEN_NAME = "screen_name";

    /**
     * Never instantiated; every member is static.
     */
    private Program() {
    }

    /**
     * Returns the cached account or loads it. On a successful load it also creates the Twitter
     * connection for that account's tokens. Returns null when no screen name is stored or no
     * single match is found.
     */
    public static AccountData getAccount(final Context context) throws Exception {

        // The cache stays filled until setAccount replaces or clears it, so later calls skip the
        // database.
        if (null == _account) {

            try {
                final String currentScreenName = TweechaPreference.getScreenName(context);
                if (!StringUtils.isNullOrEmpty(currentScreenName)) {
                    final List<AccountData> items = new ArrayList<AccountData>();
                    TweechaSQLiteOpenHelper.getInstance(context).selectAccount(
                            currentScreenName, items);
                    // Only exactly one matching row is accepted. With zero or several rows the
                    // cache stays null, and the next call queries again.
                    if (1 == items.size()) {
                        _account = items.get(0);
                        TwitterUtils.createTwitterInfo(context, _account.getAccessToken(),
                                _account.getAccessTokenSecret());
                    }
                }
            } catch (final Exception e) {
                throw e;
            }
        }

        return _account;
    }

    public static void setAccount(final AccountData value) {
        _account = value;
    }

    public static final class ItemName {
        public static final String STREAMING = "sys:streaming";
        public static final String SEARCH = "sys:search";
        public static final String PROFILE = "sys:profile";
        public static final String MENU = "sys:menu";

        public static final String TIMELINE = "sys:timeline";
        public static final String MENTIONS = "sys:mentions";
        public static final String TWEETS = "sys:tweets";
        public static final String FAVORITES = "sys:favorites";
        public static final String DIRECT_MESSAGES = "sys:direct_messages";
        public static final String SENT_DIRECT_MESSAGES = "sys:sent_direct_messages";
        public static final String FOLLOWING = "sys:following";
        public static final String FOLLOWERS = "sys:followers";
        public static final String RETWEETS_OF_ME = "sys:retweets_of_me";
    }

    public static TwitterInfo getTwitterInfo(final Context context) {
        return TwitterUtils.getTwitterInfo(context);
    }

    public static String getDateFormat(final Context context) {
        return context.getText(R.string.format_datetime).toString();
    }

    /**
     * Keywords are stored as one string joined with "<><>". A keyword that itself contains that
     * sequence is split into pieces when read back.
     */
    public static void setKeywords(final Context context, final List<String> items) {
        PreferenceUtils.putString(context, Program.STATIC_KEYWORDS,
                StringUtils.join(items.toArray(new String[0]), "<><>"));
    }

    /**
     * With nothing stored, split returns one empty string, so the list has one element rather than
     * none. Arrays.asList gives a fixed-size list, so callers cannot add or remove items.
     */
    public static List<String> getKeywords(final Context context) {
        final String[] items = PreferenceUtils.getString(context, Program.STATIC_KEYWORDS, "")
                .split("<><>");
        return Arrays.asList(items);
    }

    /**
     * Replaces any stored keywords with this fixed set.
     */
    public static void initializeKeywords(final Context context) {
        final List<String> items = new ArrayList<String>();
        items.add("examplestudio");
        items.add("example_user");
        items.add("tweecha");
        items.add("#tweecha");
        setKeywords(context, items);
    }

    /**
     * 静的な項目を追加する
     */
    public static List<TweetList> initalizeData(final Context context, final Boolean isOwn,
            final String screenName, final ArrayList<String> itemIds,
            final HashMap<String, TweetList> items, final List<TweetList> menuList) {

        // Runs on every call, so any keywords the user saved are reset here.
        initializeKeywords(context);

        // The columns. With isOwn true it holds 13 entries; with isOwn false it holds 5 (PROFILE,
        // TWEETS, FAVORITES, FOLLOWING, FOLLOWERS). Lists fetched later are appended to it.
        final List<TweetList> categoryItems = new ArrayList<TweetList>();
        if (isOwn) {
            categoryItems.add(new TweetList(screenName, Program.ItemName.STREAMING, context
                    .getString(R.string.label_streaming)));
        }
        if (isOwn) {
            categoryItems.add(new TweetList(screenName, Program.ItemName.SEARCH, context
                    .getString(R.string.label_search)));
        }
        categoryItems.add(new TweetList(screenName, Program.ItemName.PROFILE, TwitterUtils
                .getScreenNameWithMark(screenName)));
        if (isOwn) {
            categoryItems.add(new TweetList(screenName, Program.ItemName.MENU, context
                    .getString(R.string.label_menu)));
        }

        if (isOwn) {
            categoryItems.add(new TweetList(screenName, Program.ItemName.TIMELINE, context
                    .getString(R.string.twitter_timeline)));
        }
        if (isOwn) {
            categoryItems.add(new TweetList(screenName, Program.ItemName.MENTIONS, context
                    .getString(R.string.twitter_mentions)));
        }
        categoryItems.add(new TweetList(screenName, Program.ItemName.TWEETS, context
                .getString(R.string.twitter_tweets)));
        categoryItems.add(new TweetList(screenName, Program.ItemName.FAVORITES, context
                .getString(R.string.twitter_favorites)));
        if (isOwn) {
            categoryItems.add(new TweetList(screenName, Program.ItemName.DIRECT_MESSAGES,
                    context.getString(R.string.twitter_direct_messages)));
        }
        if (isOwn) {
            categoryItems.add(new TweetList(screenName, Program.ItemName.SENT_DIRECT_MESSAGES,
                    context.getString(R.string.twitter_sent_direct_messages)));
        }
        categoryItems.add(new TweetList(screenName, Program.ItemName.FOLLOWING, context
                .getString(R.string.twitter_following)));
        categoryItems.add(new TweetList(screenName, Program.ItemName.FOLLOWERS, context
                .getString(R.string.twitter_followers)));
        if (isOwn) {
            categoryItems.add(new TweetList(screenName, Program.ItemName.RETWEETS_OF_ME, context
                    .getString(R.string.twitter_retweets_of_me)));
        }

        // Each column key goes into the items map and is appended to itemIds in the same order, so
        // itemIds records the column order.
        for (final TweetList item : categoryItems) {
            items.put(item.getKey(), item);
            itemIds.add(item.getKey());
        }

        // menuList is the drawer. "category:..." entries are section headers built without an
        // icon; the other entries carry a drawable.
        menuList.add(new TweetList(screenName, Program.ItemName.PROFILE, TwitterUtils
                .getScreenNameWithMark(screenName)));
        menuList.add(new TweetList(screenName, "category:MAIN",
                context.getString(R.string.label_category_main)));
        if (isOwn) {
            menuList.add(new TweetList(screenName, Program.ItemName.TIMELINE, context
                    .getString(R.string.twitter_timeline), R.drawable.btn_home));
        }
        if (isOwn) {
            menuList.add(new TweetList(screenName, Program.ItemName.MENTIONS, context
                    .getString(R.string.twitter_mentions), R.drawable.btn_text_atmark));
        }
        menuList
                .add(new TweetList(screenName, Program.ItemName.TWEETS, context
                        .getString(R.string.twitter_tweets),
                        R.drawable.social_chat));
        menuList.add(new TweetList(screenName, Program.ItemName.FAVORITES, context
                .getString(R.string.twitter_favorites), R.drawable.ic_action_star));

        if (isOwn) {
            menuList.add(new TweetList(screenName, "category:UTILS",
                    context.getString(R.string.label_category_utils)));
        }

        if (isOwn) {
            menuList.add(new TweetList(screenName, Program.ItemName.SEARCH, context
                    .getString(R.string.label_search), R.drawable.btn_search));
        }
        if (isOwn) {
            menuList.add(new TweetList(screenName, Program.ItemName.STREAMING, context
                    .getString(R.string.label_streaming), R.drawable.av_repeat));
        }
        if (isOwn) {
            menuList.add(new TweetList(screenName, "category:MESSAGES",
                    context.getString(R.string.label_category_messages)));
        }
        if (isOwn) {
            menuList.add(new TweetList(screenName, Program.ItemName.DIRECT_MESSAGES, context
                    .getString(R.string.twitter_direct_messages), R.drawable.content_unread));
        }
        if (isOwn) {
            menuList.add(new TweetList(screenName, Program.ItemName.SENT_DIRECT_MESSAGES,
                    context.getString(R.string.twitter_sent_direct_messages),
                    R.drawable.ic_action_send));
        }
        menuList.add(new TweetList(screenName, "category:USERS",
                context.getString(R.string.label_category_users)));
        menuList.add(new TweetList(screenName, Program.ItemName.FOLLOWING, context
                .getString(R.string.twitter_following), R.drawable.social_forward));
        menuList.add(new TweetList(screenName, Program.ItemName.FOLLOWERS, context
                .getString(R.string.twitter_followers),
                R.drawable.social_reply));
        if (isOwn) {
            menuList
                    .add(new TweetList(screenName, "category:RETWEETS",
                            context.getString(R.string.label_category_retweets)));
        }
        if (isOwn) {
            menuList.add(new TweetList(screenName, Program.ItemName.RETWEETS_OF_ME, context
                    .getString(R.string.twitter_retweets_of_me), R.drawable.retweet));
        }

        // Lists need a live Twitter client. Without one, no lists section and no trailing null are
        // added.
        final Twitter twitter = TwitterUtils.getTwitterInfo(context).getTwitter();
        if (null != twitter) {
            try {
                final ResponseList<UserList> lists = twitter.getUserLists(screenName);

                menuList.add(new TweetList(screenName, "category:LISTS",
                        context.getString(R.string.label_category_lists)));

                for (final UserList list : lists) {

                    // For example, a list with id 42 named "news" gets key "@lists:42" and title
                    // "<lists label>:news". The same key is used in the column list and in the
                    // menu.
                    final TweetList item = new TweetList(screenName, "@lists:"
                            + Integer.toString(list.getId()),
                            context.getString(R.string.twitter_lists) + ":" + list.getName());
                    categoryItems.add(item);
                    items.put(item.getKey(), item);
                    itemIds.add(item.getKey());

                    menuList.add(new TweetList(screenName, "@lists:"
                            + Integer.toString(list.getId()), list.getName(),
                            R.drawable.btn_lists2));

                }
                // The null entry is appended only when the list fetch succeeds, so code that walks
                // menuList must allow a trailing null.
                menuList.add(null);
                return categoryItems;
            } catch (final IllegalStateException e) {
                e.printStackTrace();
                throw e;
            } catch (final TwitterException e) {
                TwitterUtils.showError(context, e, null);
                e.printStackTrace();
            }
        }

        return categoryItems;
    }

    /**
     * Drops the cached account and registers it again. It uses the cached account's tokens when
     * the database yields one, and otherwise the tokens kept in preferences. Returns null when
     * neither source has both tokens; in that case no connection is created.
     */
    public static AccountData getNewAccount(final Context context) throws Exception {
        AccountData result = null;

        // 既存のアカウントを消す
        setAccount(null);

        // 新規アカウント取得
        final AccountData originalData = getAccount(context);
        // Reached when a stored screen name matches exactly one row; the account is re-added to
        // the database from those tokens.
        if (null != originalData) {
            result = OAuthActivity.addAccountDataToDB(context, false,
                    originalData.getAccessToken(), originalData.getAccessTokenSecret());
        } else {
            // Fallback for tokens saved in preferences, for example straight after sign-in, before
            // a screen name has been recorded.
            final String accessToken = TweechaPreference.getAccessToken(context);
            final String accessTokenSecret = TweechaPreference.getAccessTokenSecret(context);
            if (StringUtils.isNullOrEmpty(accessToken)
                    || StringUtils.isNullOrEmpty(accessTokenSecret)) {
                return result;
            }
            result = OAuthActivity.addAccountDataToDB(context, false, accessToken,
                    accessTokenSecret);
            // Saves the screen name and clears the token preferences, so later getAccount calls
            // load the account from the database and not from preferences.
            TweechaPreference.setScreenName(context, result.getScreenName());
            TweechaPreference.setAccessToken(context, null);
            TweechaPreference.setAccessTokenSecret(context, null);
        }

        // 接続
        TwitterUtils.createTwitterInfo(context, result.getAccessToken(),
                result.getAccessTokenSecret());

        return result;

    }

    /**
     * "visible" shows the name as is, and "masked" keeps the first two and last two characters.
     * Any other setting yields "". For example, "example_user" (12 chars) becomes "ex" + 8 stars +
     * "er". A name shorter than four characters is masked entirely.
     */
    public static String getScreenNameAtTitle(final Context context, final String screenName) {
        String result = "";
        // When the setting is absent it defaults to "visible", so the name is shown unchanged.
        final String showScreenNameAtTitle = PreferenceUtils.getString(context,
                "screen_name_at_title", "visible");

        // タイトルを設定
        if ("visible".equals(showScreenNameAtTitle)) {
            result = screenName;
        } else if ("masked".equals(showScreenNameAtTitle)) {
            final int len = screenName.length();
            // A name of exactly four characters takes the else branch with zero stars, so it comes
            // back unchanged. For example, "abc" (length 3) becomes "***".
            if (len < 4) {
                result = StringUtils.repeat("*", len);
            } else {
                result = screenName.substring(0, 2) + StringUtils.repeat("*", len - 4)
                        + screenName.substring(len - 2);
            }
        }
        return result;
    }
}
