/*
 * Holds the app-wide constants (column keys, intent extra names, preference keys), a cached
 * current account, and the code that builds one user's columns and menu. getAccount loads the
 * account named by the stored screen name from the database once, caches it in s_account and
 * builds the Twitter connection info from its tokens. getNewAccount clears that cache first and,
 * when the database has no matching account, imports access tokens kept in preferences instead.
 * initalizeData fills the caller's map, id list and menu list, and fetches the user's lists only
 * when getTwitterInfo yields a client.
 */
package net.galnoren.android.tweecha.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.galnoren.android.tweecha.activity.OAuthActivity;
import net.galnoren.android.tweecha.data.AccountData;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterInfo;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.StringUtils;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UserList;

/**
 * 
 * define values.
 * or shared values.
 *
 */
public final class Program {

	/**
	 * Shared cache for the current account; null means not loaded yet, so the next getAccount
	 * queries the database again.
	 */
	private static AccountData s_account = null;

	/**
	 * constants values.
	 */
	// MARK:CONSTRACT

	public static final String APP_NAME = "tweecha";
	public static final String TWEECHA_APP_NAME_LONG = APP_NAME + " galnoRen";
	
	public static final String LOG_TAG = APP_NAME;
	public static final String SD_DIRECTORY = APP_NAME;
	public static final int DB_TWEET_DATA_LIMIT = 300;
	public static final int ANIMATION_DURATION = 800;

	public static final int NO_INDEX = -2;
	public static final int INDEX_TOP = 1;

	/**
	 * values for draft
	 */
	// MARK:DRAFT

	public static final String DRAFT_TYPE_DRAFT = "draft";
	public static final String DRAFT_TYPE_TEMPLATE = "template";

	/**
	 * keys of items.
	 */
	// MARK:ITEMS
	public static final class ItemName {
		public static final String TWEETS = "sys:tweets";
		public static final String FAVORITES = "sys:favorites";
		public static final String TIMELINE = "sys:timeline";
		public static final String MENTIONS = "sys:mentions";
		public static final String DIRECT_MESSAGES = "sys:direct_messages";
		public static final String FOLLOWING = "sys:following";
		public static final String FOLLOWERS = "sys:followers";
		public static final String PROFILE = "sys:profile";
		public static final String MENU = "sys:menu";
		public static final String STREAMING = "sys:streaming";
		public static final String SEARCH = "sys:search";
		public static final String RETWEETED_BY = "sys:retweeted_by";
		public static final String RETWEETS_OF_ME = "sys:retweets_of_me";
		public static final String SENT_DIRECT_MESSAGES = "sys:sent_direct_messages";
	}

	/**
	 * values for intent.
	 */
	// MARK:INTENT

	public static final String INTENT_SCREEN_NAME = "screen_name";
	public static final String INTENT_SENDER_SCREEN_NAME = "sender_screen_name";
	public static final String INTENT_IN_REPLY_TO_STATUS_ID = "in_reply_to_status_id";
	public static final String INTENT_IN_REPLY_TO_SCREEN_NAME = "in_reply_to_screen_name";
	public static final String INTENT_TWEET_TEXT = "tweet_texts";
	public static final String INTENT_TWEET_DATA_ID = "tweet_data";
	public static final String INTENT_SEARCH = "search";
	public static final String INTENT_DRAFT_KEY = "draft_key";
	public static final String INTENT_RESET_NOTIFY = "reset_notify";
	public static final String INTENT_NOTIFY_DEFALUT_COLUMN_NAME = "notify_view_name";
	public static final String INTENT_NOTIFY_SCREEN_NAME = "notify_screen_name";
	public static final String INTENT_NEED_REBOOT = "need_reboot";
	public static final String INTENT_PAGE_NAME = "page_name";

	/**
	 * preference key name for saving account in static.
	 */
	// MARK:STATIC VALUE

	public static final String STATIC_ACCOUNT = "static_account";
	/**
	 * Preference key under which setKeywords stores all keywords as one joined string.
	 */
	public static final String STATIC_KEYWORDS = "static_keywords";

	/**
	 * Replaces only the cached reference; the database and the Twitter info are left alone.
	 * Passing null makes the next getAccount reload from the database.
	 */
	public static void setAccount(AccountData value) {
		s_account = value;
	}

	/**
	 * tag name for log.
	 */
	// MARK:LOG

	public static final String LOG_TAG_MAIN_ACTIVITY = LOG_TAG
			+ ":MainActivity";

	public static TwitterInfo getTwitterInfo(Context context) {
		return TweechaUtils.getTwitterInfo(context);
	}

	/**
	 * Reads the format resource on each call; nothing is cached.
	 */
	public static String getDateFormat(Context context) {
		return context.getText(net.galnoren.android.tweecha.R.string.format_datetime)
				.toString();
	}

	/**
	 * private constructor.
	 */
	private Program() {
		// do nothing.
	}

	/**
	 * get account data.
	 *
	 * @return account data for static.
	 */
	public static AccountData getAccount(Context context) throws Exception {

		// Loading happens only while nothing is cached, so a later change to the stored screen
		// name goes unnoticed until setAccount(null) is called.
		if (null == s_account) {

			try {
				final String screenName = TweechaPreference
						.getScreenName(context);

				// With no stored screen name nothing is loaded and null is returned; getNewAccount
				// then falls back to the preference tokens.
				if (!StringUtils.isNullOrEmpty(screenName)) {

					// get account from database.
					final List<AccountData> accounts = new ArrayList<AccountData>();
					TweechaSQLiteOpenHelper.getInstance(context)
							.selectAccount(screenName, accounts);

					// Exactly one matching row is required; zero or several rows leave the cache
					// null and the method returns null.
					if (1 == accounts.size()) {
						s_account = accounts.get(0);

						// The connection info is rebuilt each time an account is loaded here, from
						// the tokens of that same account.
						TweechaUtils.createTwitterInfo(context,
								s_account.getAccessToken(),
								s_account.getAccessTokenSecret());
					}
				}

				// NOTE: when screen name is empty,
				// in getNewAccount method, could refer to AccessToken.

			} catch (Exception e) {
				// Rethrown unchanged. If createTwitterInfo throws, s_account is already assigned,
				// so the next call returns it without building the connection info again.
				throw e;
			}
		}

		return s_account;
	}

	/**
	 * set keywords.
	 */
	public static void setKeywords(Context context, final List<String> value) {

		// Joins with "<><>" as separator, so a keyword that itself contains "<><>" comes back as
		// two keywords from getKeywords.
		PreferenceUtils.putString(context, STATIC_KEYWORDS,
				StringUtils.join(value.toArray(new String[0]), "<><>"));
	}

	public static List<String> getKeywords(Context context) {

		// A missing key yields "", which String.split turns into a one-element list holding "",
		// not an empty list.
		final String[] params = PreferenceUtils.getString(context,
				STATIC_KEYWORDS, "").split("<><>");

		// Arrays.asList gives a fixed-size list; add or remove on it throws
		// UnsupportedOperationException.
		return Arrays.asList(params);
	}

	public static void initializeKeywords(Context context) {
		// Four fixed keywords overwrite whatever setKeywords stored before.
		List<String> keywords = new ArrayList<String>();

		keywords.add("galnoren");
		keywords.add("iam_o_sin");
		keywords.add("tweecha");
		keywords.add("#tweecha");

		setKeywords(context, keywords);
	}

	/**
	 * get list of TweetData.
	 *
	 * @return tweet data list.
	 */
	public static List<TweetList> initalizeData(Context context,
			Boolean isOwn, String screenName, ArrayList<String> itemIds,
			HashMap<String, TweetList> items, List<TweetList> menuList) {

		// Since this runs on each initialization, any keywords saved earlier are replaced by the
		// defaults every time.
		initializeKeywords(context);
		List<TweetList> lists = new ArrayList<TweetList>();

		// The order of the adds sets the column order. For one's own account that is 13 columns
		// starting with streaming and search; for another user only profile, tweets, favorites,
		// following and followers, 5 in all.
		if (isOwn) {
			lists.add(new TweetList(screenName, ItemName.STREAMING, context
					.getString(net.galnoren.android.tweecha.R.string.label_streaming)));
		}

		if (isOwn) {
			lists.add(new TweetList(screenName, ItemName.SEARCH, context
					.getString(net.galnoren.android.tweecha.R.string.label_search)));
		}

		lists.add(new TweetList(screenName, ItemName.PROFILE,
				TweechaUtils.getScreenNameWithMark(screenName)));

		if (isOwn) {
			lists.add(new TweetList(screenName, ItemName.MENU, context
					.getString(net.galnoren.android.tweecha.R.string.label_menu)));
		}

		if (isOwn) {
			lists.add(new TweetList(screenName, ItemName.TIMELINE, context
					.getString(net.galnoren.android.tweecha.R.string.twitter_timeline)));
		}

		if (isOwn) {
			lists.add(new TweetList(screenName, ItemName.MENTIONS, context
					.getString(net.galnoren.android.tweecha.R.string.twitter_mentions)));
		}

		lists.add(new TweetList(screenName, ItemName.TWEETS, context
				.getString(net.galnoren.android.tweecha.R.string.twitter_tweets)));
		lists.add(new TweetList(screenName, ItemName.FAVORITES, context
				.getString(net.galnoren.android.tweecha.R.string.twitter_favorites)));

		if (isOwn) {
			lists.add(new TweetList(screenName, ItemName.DIRECT_MESSAGES, context
					.getString(net.galnoren.android.tweecha.R.string.twitter_received_direct_messages)));
		}

		if (isOwn) {
			lists.add(new TweetList(screenName, ItemName.SENT_DIRECT_MESSAGES, context.getString(net.galnoren.android.tweecha.R.string.twitter_sent_direct_messages)));
		}

		lists.add(new TweetList(screenName, ItemName.FOLLOWING, context
				.getString(net.galnoren.android.tweecha.R.string.twitter_following)));
		lists.add(new TweetList(screenName, ItemName.FOLLOWERS, context
				.getString(net.galnoren.android.tweecha.R.string.twitter_followers)));

		if (isOwn) {
			lists.add(new TweetList(screenName, ItemName.RETWEETS_OF_ME, context.getString(net.galnoren.android.tweecha.R.string.twitter_retweets_of_me)));
		}

		// The caller's collections are not cleared first, so calling again with the same ones
		// appends every id a second time while the map just overwrites by key.
		for (final TweetList item : lists) {
			items.put(item.getKey(), item);
			itemIds.add(item.getKey());
		}

		// The menu gets its own TweetList objects. The "category:" entries are built without an
		// icon and act as section headers for the items after them.
		menuList.add(new TweetList(screenName, ItemName.PROFILE,
				TweechaUtils.getScreenNameWithMark(screenName)));
		menuList.add(new TweetList(screenName, "category:MAIN", context
				.getString(net.galnoren.android.tweecha.R.string.label_category_main)));

		if (isOwn) {
			menuList.add(new TweetList(screenName, ItemName.TIMELINE, context
					.getString(net.galnoren.android.tweecha.R.string.twitter_timeline), net.galnoren.android.tweecha.R.drawable.btn_home));
		}

		if (isOwn) {
			menuList.add(new TweetList(screenName, ItemName.MENTIONS, context
					.getString(net.galnoren.android.tweecha.R.string.twitter_mentions), net.galnoren.android.tweecha.R.drawable.btn_text_atmark));
		}

		menuList.add(new TweetList(screenName, ItemName.TWEETS, context
				.getString(net.galnoren.android.tweecha.R.string.twitter_tweets), net.galnoren.android.tweecha.R.drawable.social_chat));

		menuList.add(new TweetList(screenName, ItemName.FAVORITES, context
				.getString(net.galnoren.android.tweecha.R.string.twitter_favorites), net.galnoren.android.tweecha.R.drawable.ic_action_star));

		if (isOwn) {
			menuList.add(new TweetList(screenName, "category:UTILS", context
					.getString(net.galnoren.android.tweecha.R.string.label_category_utils)));
		}

		if (isOwn) {
			menuList.add(new TweetList(screenName, ItemName.SEARCH, context
					.getString(net.galnoren.android.tweecha.R.string.label_search), net.galnoren.android.tweecha.R.drawable.btn_search));
		}

		if (isOwn) {
			menuList.add(new TweetList(screenName, ItemName.STREAMING, context
					.getString(net.galnoren.android.tweecha.R.string.label_streaming), net.galnoren.android.tweecha.R.drawable.av_repeat));
		}

		if (isOwn) {
			menuList.add(new TweetList(screenName, "category:MESSAGES", context
					.getString(net.galnoren.android.tweecha.R.string.label_category_messages)));
		}

		if (isOwn) {
			menuList.add(new TweetList(screenName, ItemName.DIRECT_MESSAGES, context
					.getString(net.galnoren.android.tweecha.R.string.twitter_direct_messages), net.galnoren.android.tweecha.R.drawable.content_unread));
		}

		if (isOwn) {
			menuList.add(new TweetList(screenName, ItemName.SENT_DIRECT_MESSAGES, context
					.getString(net.galnoren.android.tweecha.R.string.twitter_sent_direct_messages), net.galnoren.android.tweecha.R.drawable.ic_action_send));
		}

		menuList.add(new TweetList(screenName, "category:USERS", context
				.getString(net.galnoren.android.tweecha.R.string.label_category_users)));
		menuList.add(new TweetList(screenName, ItemName.FOLLOWING, context
				.getString(net.galnoren.android.tweecha.R.string.twitter_following), net.galnoren.android.tweecha.R.drawable.social_forward));

		menuList.add(new TweetList(screenName, ItemName.FOLLOWERS, context
				.getString(net.galnoren.android.tweecha.R.string.twitter_followers), net.galnoren.android.tweecha.R.drawable.social_reply));

		if (isOwn) {
			menuList.add(new TweetList(screenName, "category:RETWEETS", context
					.getString(net.galnoren.android.tweecha.R.string.label_category_retweets)));
			menuList.add(new TweetList(screenName, ItemName.RETWEETS_OF_ME, context.getString(net.galnoren.android.tweecha.R.string.twitter_retweets_of_me), net.galnoren.android.tweecha.R.drawable.retweet));
		}

		// With no client, no list header, list entries or trailing null are added to the menu.
		Twitter twitter = TweechaUtils.getTwitterInfo(context).getTwitter();

		if (null != twitter) {

			try {

				final ResponseList<UserList> results = twitter
						.getUserLists(screenName);

				// The header is added only after getUserLists returns, so a TwitterException
				// leaves no lists section.
				menuList.add(new TweetList(screenName, "category:LISTS", context
						.getString(net.galnoren.android.tweecha.R.string.label_category_lists)));

				for (final UserList result : results) {

					// Each list gets the same key in the columns and in the menu, e.g. id 42 gives
					// "@lists:42". The column label is the lists label plus ":" and the name,
					// while the menu shows the bare name.
					TweetList item = new TweetList(screenName, "@lists:"
							+ Integer.toString(result.getId()), context
							.getString(net.galnoren.android.tweecha.R.string.twitter_lists)
							+ ":" + result.getName());

					lists.add(item);
					items.put(item.getKey(), item);
					itemIds.add(item.getKey());

					menuList.add(new TweetList(screenName, "@lists:"
							+ Integer.toString(result.getId()), result
							.getName(), net.galnoren.android.tweecha.R.drawable.btn_lists2));
				}

				// A null entry ends the menu after the list entries, so menu consumers must allow
				// a null element; it is added only when the fetch succeeded.
				menuList.add(null);

			} catch (IllegalStateException e) {
				e.printStackTrace();
				// Rethrown after logging. Columns, map, ids and menu may already hold entries
				// added before the failure.
				throw e;

			} catch (TwitterException e) {
				// Twitter errors are reported and swallowed; the columns built so far are still
				// returned, possibly with only some lists.
				TweechaUtils.showError(context, e, null);
				e.printStackTrace();
			}
		}

		return lists;
	}

	/**
	 * initialize account from database, or from access tokens kept in
	 * preferences.
	 *
	 * @param context
	 *            context.
	 */
	public static AccountData getNewAccount(Context context) throws Exception {

		// Clearing the cache forces getAccount to read the database instead of returning a stale
		// account.
		AccountData account = null;

		// reset account.
		setAccount(null);

		try {
			account = getAccount(context);

			if (null != account) {
				account = OAuthActivity.addAccountDataToDB(context, false,
						account.getAccessToken(),
						account.getAccessTokenSecret());

			} else {

				final String accessToken = TweechaPreference
						.getAccessToken(context);
				final String accessTokenSecret = TweechaPreference
						.getAccessTokenSecret(context);

				// Both tokens are needed; if either is missing nothing is imported and null is
				// returned with the cache still empty.
				if (StringUtils.isNullOrEmpty(accessToken)
						|| StringUtils.isNullOrEmpty(accessTokenSecret)) {
					return null;
				}

				// add account from tokens kept in preferences.
				account = OAuthActivity.addAccountDataToDB(context, false,
						accessToken, accessTokenSecret);

				// set new screen name.
				TweechaPreference.setScreenName(context,
						account.getScreenName());
				// remove preferenced access tokens from preferences.
				TweechaPreference.setAccessToken(context, null);
				// The tokens are removed only after the account is in the database and its screen
				// name saved, so the next getAccount finds it by screen name.
				TweechaPreference.setAccessTokenSecret(context, null);
			}

			// Both branches rebuild the connection info from the account returned by
			// addAccountDataToDB. s_account is not set to it, so in the token branch the cache
			// stays null until getAccount runs again.
			TweechaUtils.createTwitterInfo(context,
					account.getAccessToken(), account.getAccessTokenSecret());

		} catch (Exception e) {
			throw e;
		}

		return account;
	}

	public static String getScreenNameAtTitle(Context context, String screenName) {

		String value = "";
		// The key resolves to "screen_name_at_title", defaulting to "visible". Any option other
		// than "visible" or "masked" returns "", hiding the name.
		String option = PreferenceUtils.getString(context,
				String.format("screen_name_at_%s", "title"), "visible");

		if ("visible".equals(option)) {
			value = screenName;
		} else if ("masked".equals(option)) {
			// Masking keeps the first two and last two characters; shorter names are fully masked. For
			// example, "galnoren" (10 characters) becomes "si******ct".
			final int length = screenName.length();

			// Names under four characters are fully masked, e.g. "abc" becomes "***".
			if (length < 4) {
				value = StringUtils.repeat("*", length);
			} else {
				// Keeps two characters at each end and stars the rest, e.g. "abcdefgh" (8
				// characters) gives "ab" + 4 stars + "gh" = "ab****gh".
				value = new StringBuilder().append(screenName.substring(0, 2))
						.append(StringUtils.repeat("*", length - 4)).append(screenName.substring(length - 2))
						.toString();
			}
		}

		return value;
	}

}
