/*
 * Static helpers for the client: they build per-build OAuth credentials and a shared TwitterInfo
 * from the stored account, fetch the items of a named list through twitter4j or the local
 * database, and splice the resulting cache keys into the list's key sequence with read-more
 * markers. getTweetData turns statuses, users or direct messages into TweetData objects and stores
 * each in TweetDataCache. updateTweetData merges the added items and keys carried in the request
 * data into the list, persists them and updates notification state. The rest serves the screens:
 * clickable mention and hashtag spans, list repositioning after a refresh, favorite, retweet,
 * reply and quote actions, a long-press context menu, and error dialogs. TwitterException codes
 * and messages are mapped to a localized text and a dialog type. Shared state is the static
 * s_twitterInfo and the cache keys that link fetched data to list rows.
 */
package net.galnoren.android.tweecha.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnoren.Parameters;
import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.tweecha.TweechaThemePreference;
import net.galnoren.android.tweecha.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.activity.RetweetedByActivity;
import net.galnoren.android.tweecha.activity.SubActivity;
import net.galnoren.android.tweecha.activity.TweetActivity;
import net.galnoren.android.tweecha.adapter.TweetAdapter;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.TweechaRequestData;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.task.FavoriteTask;
import net.galnoren.android.tweecha.task.RetweetTask;
import net.galnoren.android.tweecha.task.UpdateTweetTask;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterClickableSpanCallback;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.twitter.TwitterInfo;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.DialogUtils.DialogType;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.android.util.ServiceUtils;
import net.galnoren.util.StringUtils;

import twitter4j.DirectMessage;
import twitter4j.IDs;
import twitter4j.PagableResponseList;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.RateLimitStatus;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public final class TweechaUtils {
	public static final String PREFIX_LISTS = "@lists:";

	/**
	 * Client name strings; CLIENT_NAME_TWEECHA is also compared against status text in
	 * isAboutTweecha.
	 */
	public static final String CLIENT_NAME_TWEECHA = "tweecha";
	public static final String CLIENT_NAME_TWEECHA_PRIME = "tweechaPrime";
	/**
	 * Japanese spellings of the app name; isAboutTweecha treats either one like the Latin name
	 * when scanning status text.
	 */
	public static final String APPNAME_TWEECHA_JA_HIRAGANA = "ついーちゃ";
	public static final String APPNAME_TWEECHA_JA_KATAKANA = "ツイーチャ";
	public static final String APPNAME_TWEECHA_EN = "tweecha";

	/**
	 * Two consumer key and secret pairs, one per build flavour; getConsumerKey and
	 * getConsumerSecret pick a pair with the same TweechaPrimeUtils.isPrime test, so a key is
	 * never paired with the other flavour's secret.
	 */
	private static final String TWEECHA_CONSUMER_KEY = "YOUR_TWEECHA_CONSUMER_KEY";
	private static final String TWEECHA_CONSUMER_SECRET = "YOUR_TWEECHA_CONSUMER_SECRET";
	private static final String TWEECHA_PRIME_CONSUMER_KEY = "YOUR_TWEECHA_PRIME_CONSUMER_KEY";
	private static final String TWEECHA_PRIME_CONSUMER_SECRET = "YOUR_TWEECHA_PRIME_CONSUMER_SECRET";

	/**
	 * Returns the prime key when TweechaPrimeUtils.isPrime says so, else the standard one;
	 * createTwitterInfo calls it together with getConsumerSecret.
	 */
	public static String getConsumerKey(Context context) {
		return TweechaPrimeUtils.isPrime(context)
	        ? TWEECHA_PRIME_CONSUMER_KEY
		    : TWEECHA_CONSUMER_KEY;
	}

	public static String getConsumerSecret(Context context) {
		return TweechaPrimeUtils.isPrime(context)
			        ? TWEECHA_PRIME_CONSUMER_SECRET
				    : TWEECHA_CONSUMER_SECRET;
	}

	/**
	 * Reads the per-request item count from the string preference, with "100" as the default;
	 * Integer.valueOf throws NumberFormatException if the stored text is not a number.
	 */
	public static int getMoreCount(Context context) {
		return Integer.valueOf(PreferenceUtils.getString(context, "number_of_tweets_per_request", "100"));
	}

	/**
	 * Process-wide OAuth info, built lazily by getTwitterInfo or replaced by createTwitterInfo; it
	 * stays null while no usable account is stored.
	 */
	private static TwitterInfo s_twitterInfo = null;

	/**
	 * Only touches the database while the cached value is null. Returns null when no screen name
	 * is saved, when the lookup does not find exactly one account, or when reading the account
	 * fails; those exceptions are only printed, so callers must handle null.
	 */
	public static TwitterInfo getTwitterInfo(Context context) {
		if (s_twitterInfo == null) {
			final String screenName = TweechaPreference.getScreenName(context);
			if (!StringUtils.isNullOrEmpty(screenName)) {
				final List<AccountData> accounts = new ArrayList<AccountData>();
				try {
					// selectAccount fills the list passed in; a screen name matching zero rows or
					// several rows leaves s_twitterInfo unset.
					TweechaSQLiteOpenHelper.getInstance(context).selectAccount(screenName, accounts);
					if (1 == accounts.size()) {
					    createTwitterInfo(context, accounts.get(0).getAccessToken(), accounts.get(0).getAccessTokenSecret());
					}
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return s_twitterInfo;
	}

	/**
	 * Overwrites the shared instance, so later getTwitterInfo calls return these tokens without
	 * reading the database.
	 */
	public static void createTwitterInfo(Context context, String accessToken, String accessTokenSecret) {
        s_twitterInfo = new TwitterInfo(getConsumerKey(context), getConsumerSecret(context), accessToken, accessTokenSecret);
	}

	/**
	 * Maps each item to its cache key, keeping the input order; a null list yields an empty list
	 * rather than null.
	 */
	public static List<String> getItemIds(List<TweetData> tweetDataItems) {
		final List<String> itemIds = new ArrayList<String>();
		if (tweetDataItems != null) {
			for (final TweetData tweetData : tweetDataItems) {
				itemIds.add(tweetData.getKey());
			}
		}

		return itemIds;
	}

	// ////////
	// 取得したツイート（リツイートのデータ含む）を保存します
	// 戻り値はListViewに追加されたアイテムの数です（read moreをカウントしません）
	// ////////
	public static int updateTweetData(TweechaRequestData param) throws IllegalStateException, TwitterException, IOException, ClassNotFoundException, ParseException {
		// itemIds is the list's live key sequence and is changed in place. param._index says where
		// the fetch was triggered: -1 is a refresh above the first row, the last index is the
		// read-more at the bottom, and any other index is a read-more in the middle. For example,
		// with [a, RM, b] and index 1 the RM key is removed and the new keys are inserted at 1,
		// while with [a, b, RM] and index 2 they go in before the trailing RM.
		final String listName = param._tweetList.getName();
		final List<String> itemIds = param._tweetList.getItemIds();
		final List<TweetData> addItems = param._addItems;
		final List<String> addItemIds = param._addItemIds;

		// Counts read-more or spacer markers appended to addItemIds, so the return value and the
		// notification update count only real items.
		int notCount = 0;

		// Existing list and a valid index: splice the new keys in. Otherwise (empty list, or index
		// below -1) the list is rebuilt from the added keys alone.
		if (itemIds.size() > 0 && -1 <= param._index) {
			Boolean isTopMore = false;
			Boolean isMidMore = false;

			// 取得済みのリストがある場合
			if (-1 == param._index) {
				// A top refresh clears the "recently" flag on every cached item already in the
				// list and writes those items back asynchronously, so only the new batch counts as
				// recent.
				isTopMore = true;

                // 最近を解除
				final List<TweetData> items = new ArrayList<TweetData>();
				for (String itemId : itemIds) {
					TweetData data = TweetDataCache.getWithRequest(param._context, itemId);
					if (data != null && data.isRecently()) {
						data.setRecently(false);
						items.add(data);
					}
				}
				(new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(param._context, items.toArray(new TweetData[0]))).execute();
			} else if (param._index != itemIds.size() - 1) {
				// An index that is neither -1 nor the last index is a middle read-more; the
				// trailing read-more at the last index is deliberately kept in place.
				isMidMore = true;
			}

			// Only a middle read-more row is removed; its slot then receives the new keys at the
			// same index.
			if (isTopMore || isMidMore) {
				if (isMidMore) {
					itemIds.remove(param._index);
				}
			}

			// since_idが指定されたのに、since_idまで到達しなかった場合は追加分の末尾にread moreを表示する
			if (!listName.contains("sys:following")
					&& !listName.contains("sys:followers")
					&& 0 < param._twitterCursor.getSinceId()) {
				// 取得した最新が到達済みかチェックする
				final long sinceId = param._twitterCursor.getSinceId();
				// getTweetData asks for since_id minus one, so a fetch that reaches the boundary
				// returns the item at sinceId again. Walking from the tail removes every key whose
				// original id is at or below sinceId; if none is removed the gap was not closed
				// and a read-more marker is appended. With sinceId 100, ids [130, 120, 100] drop
				// 100 and add no marker, while [130, 120, 110] add one. Following and follower
				// lists are skipped because their since value is a user id, not a tweet id.
				Boolean isRemoved = false;
				for (int i = addItemIds.size() - 1; i >= 0 && sinceId >= TweetData.getOriginalId(addItemIds.get(i)); --i) {
					addItemIds.remove(i);
					isRemoved = true;
				}
				if (!isRemoved) {
					notCount++;
					addItemIds.add(TweetDataCache.setReadMore(param._context, new TweetData(
							param._twitter.getScreenName(),
							param._context.getString(R.string.label_read_more))));
				}
			}

			// 直前のアイテムと重複する先頭データを追加データから削除
			if (0 < param._index && addItemIds.size() > 0 && itemIds.get(param._index - 1).equals(addItemIds.get(0))) {
				addItemIds.remove(0);
			}

			if (addItemIds.size() > 0) {
				// Index -1 inserts at the head; any other index inserts at that position, which
				// for a middle read-more is the slot just freed.
				itemIds.addAll(0 > param._index ? 0 : param._index, addItemIds);
			}
		} else {
			// On a full rebuild, a trailing marker is added only when something was fetched: a
			// spacer for user searches, a read-more row otherwise.
			if (addItemIds.size() > 0) {
				// 最後の場合は、read moreを表示する
				final TweetData tweetData = new TweetData(
						param._twitter.getScreenName(),
						param._context.getString(R.string.label_read_more));

				final TwitterCursor thisCursor = tweetData.getTwitterCursor();
				tweetData.setTwitterCursor(thisCursor);

				notCount++;
				// User search results end with a spacer keyed to the current account instead of a
				// read-more; a failure to read the account is only printed.
				if ("search_user".equals(param._twitterCursor.getSearchTarget())){
					try {
						addItemIds.add(TweetDataCache.setSpacer(TweechaCore.getAccount(param._context).getScreenName()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					addItemIds.add(TweetDataCache.setReadMore(param._context, tweetData));
				}
			}

			// 最終 read moreの場合
			itemIds.clear();
			// Replaces the whole key sequence with the new keys, including the trailing marker, so
			// earlier rows are discarded.
			itemIds.addAll(addItemIds);
		}

		// Only for the owner's own lists is the list itself stored with the new items and
		// notification state updated; for other users' lists just the items are saved.
		if (param._isOwner) {
			(new TweechaSQLiteOpenHelper.InsertOrReplaceTweetAndListTask(param._context, addItems.toArray(new TweetData[0]), new TweetList[] { param._tweetList }))
					.execute();

			// Runs only when at least one real item was added. The original id of the current top
			// row becomes the notification since-id for mentions, DMs, retweets or the timeline; a
			// stream-notification list resets its counter to zero instead.
			if (addItemIds.size() - notCount > 0) {
				if (listName.contains("sys:mentions")) {
					TweechaNotificationUtils.setSinceMentionId(param._context,
							TweetDataCache.get(param._context, itemIds.get(0)).getOriginalId());
				} else if (listName.contains("sys:direct_messages")) {
					TweechaNotificationUtils.setSinceDmId(param._context,
							TweetDataCache.get(param._context, itemIds.get(0)).getOriginalId());
				} else if (listName.contains("sys:who_retweeted")) {
					TweechaNotificationUtils.setSinceRetweetedId(param._context,
							TweetDataCache.get(param._context, itemIds.get(0)).getOriginalId());
				}

				if (listName.contains("sys:timeline")) {
					TweechaNotificationUtils.setSinceTimelineId(param._context,
							TweetDataCache.get(param._context, itemIds.get(0)).getOriginalId());
				} else if (listName.contains("sys:stream_notifications")) {
					TweechaNotificationUtils.setStreamNotificationCount(param._context, 0L);
				}
			}

			// The pending notification for the matching kind is cancelled every time an owner's
			// list is updated, even when nothing new arrived.
			if (listName.contains("sys:mentions")) {
				ServiceUtils.cancel(param._context, TweechaNotificationUtils.NotificationType.Mentions._notifyId);
			} else if (listName.contains("sys:direct_messages")) {
				ServiceUtils.cancel(param._context, TweechaNotificationUtils.NotificationType.DirectMessages._notifyId);
			} else if (listName.contains("sys:who_retweeted")) {
				ServiceUtils.cancel(param._context, TweechaNotificationUtils.NotificationType.Retweets._notifyId);
			} else if (listName.contains("sys:timeline")) {
				ServiceUtils.cancel(param._context, TweechaNotificationUtils.NotificationType.Timeline._notifyId);
			} else if (listName.contains("sys:stream_notifications")) {
				ServiceUtils.cancel(param._context, TweechaNotificationUtils.NotificationType.StreamNotifications._notifyId);
			}
		} else {
			(new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(param._context, addItems.toArray(new TweetData[0]))).execute();
		}

		// Real items only, after since-id trimming and duplicate removal: 20 fetched keys with one
		// trimmed and no marker give 19; 20 keys plus a read-more give 20.
		return addItemIds.size() - notCount;
	}

	// ////////
	// ツイートデータを取得してキャッシュに保存します
	// 戻り値：リクエスト結果のリストが格納されたList<TweetData>（ローカル取得データも含む）
	// ////////
	public static List<TweetData> getTweetData(TweechaRequestData param) throws Exception {
		// 戻りデータ
		ArrayList<String> itemIds = new ArrayList<String>();
		// Filled only by the stream-notification branch, which reads the local database; when
		// non-empty it takes precedence when results are built below.
		List<TweetData> tweetDataItems = new ArrayList<TweetData>();

		// Each branch fills at most one of statuses, messages or users; the result step below
		// picks the first non-empty source.
		List<twitter4j.Status> statuses = null;
		ResponseList<DirectMessage> messages = null;
		ArrayList<User> users = new ArrayList<User>();

		// The authenticated account's screen name, stored in every TweetData built here as its
		// owning account.
		final String account = param._twitter.getScreenName();
		final String listName = param._tweetList.getName();

		// 接続の再利用を無効化
		System.setProperty("http.keepAlive", "false");
		// These are JVM-wide system properties, so after the first call keep-alive is off for
		// every HttpURLConnection in the process, not only these requests.
		System.setProperty("https.keepAlive", "false");

		// Page 1 with the requested count. Most lists send since_id minus one, so the item at
		// sinceId comes back and updateTweetData can tell the gap was closed. Following and
		// followers keep the exact value because it is a user id matched below.
		final Paging paging = new Paging(1, param._count);
		if (0 < param._twitterCursor.getSinceId()) {
			if (listName.contains("sys:following")
					|| listName.contains("sys:followers")) {
				// following, followerは、since_idを含めて取得する
				paging.setSinceId(param._twitterCursor.getSinceId());
			} else {
				paging.setSinceId(param._twitterCursor.getSinceId() - 1);
			}
		}
		if (0 < param._twitterCursor.getMaxId()) {
			paging.setMaxId(param._twitterCursor.getMaxId());
		}

		// リストメンバーを取得
		if (listName.contains("sys:list_member")) {
			// For list members the cursor's max id holds the member paging cursor; -2 means the
			// previous page had no next page, so nothing is requested.
			long cursor = param._twitterCursor.getMaxId();
			if (-2 == cursor) {
				return new ArrayList<TweetData>();
			}

			// Fetches one page per call: when there is no next page the stored cursor becomes -2,
			// otherwise it becomes the next cursor, ready for the following read-more.
			for (int i = 0; i < 1; ++i) {
				// The slug is URL-encoded as UTF-8 before it is passed to getUserListMembers.
				final String slug = URLEncoder.encode(param._slug, "UTF-8");
				final PagableResponseList<User> listMember = param._twitter.getUserListMembers(
						param._ownerId,
						slug,
						cursor);
				users.addAll(listMember);

				if (!listMember.hasNext()) {
					cursor = -2;
					break;
				} else {
					cursor = listMember.getNextCursor();
				}
			}

			param._twitterCursor.setMaxId(cursor);
		} else if (listName.contains("sys:search")) {
			if ("search_keyword".equals(param._twitterCursor.getSearchTarget())) {
				int count;
				// Search requests are capped at 100 per call: a count of 200 sends 100, a count of
				// 40 sends 40. The same cap is repeated in every search-based branch below and in
				// the following/followers lookup.
				if (100 < param._count) {
					count = 100;
				} else {
					count = param._count;
				}

				final Query query = new Query(param._twitterCursor.getKeyword());
				query.setCount(count);
				if (0 < param._twitterCursor.getSinceId()) {
					query.setSinceId(param._twitterCursor.getSinceId() - 1);
				}
				if (0 < param._twitterCursor.getMaxId()) {
					query.setMaxId(param._twitterCursor.getMaxId());
				}

				statuses = param._twitter.search(query).getTweets();
			} else if ("search_user".equals(param._twitterCursor.getSearchTarget())) {
				// Walks result pages 1 to 10. It stops when a page's first user was already
				// collected, which means a repeated page, or when a page holds fewer than 20
				// users, which is taken as the last page.
				for (int i = 1; i <= 10; ++i) {
					final ResponseList<User> list = param._twitter.searchUsers(param._twitterCursor.getKeyword(), i);

					if (list.size() > 0 && users.contains(list.get(0))) {
						break;
					}

					users.addAll(list);

					if (20 > list.size()) {
						break;
					}
				}
			} else {
				// Any other search target fails with a localized error that includes the unknown
				// value.
				throw new Exception(param._context.getString(R.string.error_unknown_access_with_code, param._twitterCursor.getSearchTarget()));
			}
		} else if (listName.contains("sys:timeline")) {
			statuses = param._twitter.getHomeTimeline(paging);
		} else if (listName.contains("sys:tweets_with_images")) {
			int count;
			if (100 < param._count) {
				count = 100;
			} else {
				count = param._count;
			}

			// Searches tweets from the target user that contain one of several image or video host
			// domains.
			final String key =
					"from:"
					+ param._targetScreenName
					+ " ( pic.twitter.com OR twimg.com OR twitpic.com OR flickr.com OR flic.kr OR moby.to OR yfrog.com"
					+ " OR movapic.com OR f.hatena.ne.jp OR img.ly OR twitgoo.com OR imgur.com OR youtube.com OR youtu.be"
					+ " OR ow.ly/i OR instagram.com OR instagr.am OR photozou.jp/photo OR p.twipple.jp) ";
			final Query query = new Query(key);
			query.setCount(count);
			if (0 < param._twitterCursor.getSinceId()) {
				query.setSinceId(param._twitterCursor.getSinceId() - 1);
			}
			if (0 < param._twitterCursor.getMaxId()) {
				query.setMaxId(param._twitterCursor.getMaxId());
			}

			statuses = param._twitter.search(query).getTweets();
		} else if (listName.contains("sys:replies")) {
			int count;
			if (100 < param._count) {
				count = 100;
			} else {
				count = param._count;
			}

			// Replies are found by searching tweets addressed "to:" the target user.
			final String key = "to:" + param._targetScreenName;
			final Query query = new Query(key);
			query.setCount(count);
			if (0 < param._twitterCursor.getSinceId()) {
				query.setSinceId(param._twitterCursor.getSinceId() - 1);
			}
			if (0 < param._twitterCursor.getMaxId()) {
				query.setMaxId(param._twitterCursor.getMaxId());
			}

			statuses = param._twitter.search(query).getTweets();
		} else if (listName.contains("sys:retweets_by_me_and_rt")) {
			int count;
			if (100 < param._count) {
				count = 100;
			} else {
				count = param._count;
			}

			// Retweets made by the target are found by searching for "RT" text from that user.
			final String key = "RT from:" + param._targetScreenName;
			final Query query = new Query(key);
			query.setCount(count);
			if (0 < param._twitterCursor.getSinceId()) {
				query.setSinceId(param._twitterCursor.getSinceId() - 1);
			}
			if (0 < param._twitterCursor.getMaxId()) {
				query.setMaxId(param._twitterCursor.getMaxId());
			}

			statuses = param._twitter.search(query).getTweets();
		} else if (listName.contains("sys:stream_notifications")) {
			// Read from the local database with the same paging, so this branch needs no network
			// call.
			tweetDataItems = TweechaSQLiteOpenHelper
					.getInstance(param._context)
					.selectTweetDataForStreamNotifications(param._targetScreenName, paging);
		} else if (listName.contains("sys:who_retweeted")) {
			int count;
			if (100 < param._count) {
				count = 100;
			} else {
				count = param._count;
			}

			// Searches text retweets of the target user, excluding tweets to or from that user.
			final String key = "RT @" + param._targetScreenName + " -to:"
					+ param._targetScreenName + " -from:"
					+ param._targetScreenName;
			final Query query = new Query(key);
			query.setCount(count);
			if (0 < param._twitterCursor.getSinceId()) {
				query.setSinceId(param._twitterCursor.getSinceId() - 1);
			}
			if (0 < param._twitterCursor.getMaxId()) {
				query.setMaxId(param._twitterCursor.getMaxId());
			}

			statuses = param._twitter.search(query).getTweets();
		} else if (listName.contains("sys:mentions")) {
			// The owner's mentions use the mentions timeline; for another user a search for
			// "@name" without retweets stands in, with the usual 100 cap.
			if (param._isOwner) {
				statuses = param._twitter.getMentionsTimeline(paging);
			} else {
				int count;
				if (100 < param._count) {
					count = 100;
				} else {
					count = param._count;
				}

				final String key = "exclude:retweets @" + param._targetScreenName;
				final Query query = new Query(key);
				query.setCount(count);
				if (0 < param._twitterCursor.getSinceId()) {
					query.setSinceId(param._twitterCursor.getSinceId() - 1);
				}
				if (0 < param._twitterCursor.getMaxId()) {
					query.setMaxId(param._twitterCursor.getMaxId());
				}

				statuses = param._twitter.search(query).getTweets();
			}
		} else if (listName.contains("sys:tweets")) {
			// This check must stay after sys:tweets_with_images, because contains also matches
			// that longer name.
			statuses = param._twitter.getUserTimeline(param._targetScreenName,
					paging);
		} else if (listName.contains("sys:following")
				|| listName.contains("sys:followers")) {
			// The full id list is fetched with cursor -1 and cached in the cursor whenever there
			// is no cached list or no max-id marker, so a top refresh always reloads the ids.
			IDs ids = null;

			// IDをキャッシュから抽出
			long[] idNums = param._twitterCursor.getIDs();

			// IDがない場合、APIからIDリストを取得
			if (!(idNums.length > 0 && 0 < param._twitterCursor.getMaxId())) {
				if (listName.contains("sys:following")) {
					ids = param._twitter.getFriendsIDs(param._targetScreenName, -1);
				} else if (listName.contains("sys:followers")) {
					ids = param._twitter.getFollowersIDs(param._targetScreenName, -1);
				}

				idNums = ids.getIDs();
				param._twitterCursor.setIDs(idNums);
			}

			// 開始位置を設定（マーカーの次から、見つからない場合は先頭から）
			int startIndex = 0;
			// The max id here is the user id of the last user shown; reading resumes after it, or
			// from the start if it is no longer in the list. With ids [10, 20, 30, 40] and marker
			// 20, reading starts at index 2.
			if (0 < param._twitterCursor.getMaxId()) {
				final long markerId = param._twitterCursor.getMaxId();
				for (int i = 0; i < idNums.length; i++) {
					if (markerId == idNums[i]) {
						startIndex = i + 1;
						break;
					}
				}
			}

			// 終了位置を設定（リクエストカウント）
			int endIndex;
			// endIndex becomes start plus the smaller of the count (capped at 100) and the ids
			// remaining: 250 ids, start 200 and count 100 give end 250.
			if (100 < param._count) {
				endIndex = 100;
			} else {
				endIndex = param._count;
			}
			if (endIndex < idNums.length - startIndex) {
				endIndex = endIndex + startIndex;
			} else {
				endIndex = idNums.length;
			}

			// On a top refresh the walk stops at the previously first user, so only users ahead of
			// it are fetched: ids [50, 40, 30] with sinceId 30 give endIndex 2, fetching 50 and
			// 40.
			if (0 < param._twitterCursor.getSinceId()) {
				// since_idに到達したらそこで打ち切る
				long sinceId = param._twitterCursor.getSinceId();

				int i = startIndex;
				int countUp = 0;
				while (i < idNums.length && countUp < (endIndex - startIndex)) {
					if (sinceId == idNums[i]) {
						endIndex = startIndex + countUp;
						break;
					}

					++i;
					++countUp;
				}
			}

			// When the window is empty no lookup is made and the result is empty.
			int length = endIndex - startIndex;
			if (length > 0) {
				// 取得
				long[] userIds = new long[length];
				for (int i = 0; i < userIds.length; ++i) {
					userIds[i] = idNums[i + startIndex];
				}

				final ResponseList<User> list = param._twitter.lookupUsers(userIds);

				// IDの順番を維持してUserListに追加
				for (final long id : userIds) {
					for (int i = 0; i < list.size(); ++i) {
						final twitter4j.User user = list.get(i);
						if (id == user.getId()) {
							users.add(user);
							list.remove(i);
							break;
						}
					}
				}
			}
		} else if (listName.contains("sys:favorites")) {
			// お気に入りを取得
			statuses = param._twitter.getFavorites(param._targetScreenName, paging);
		} else if (listName.contains("sys:direct_messages")) {
			// DMを取得
			messages = param._twitter.getDirectMessages(paging);
		} else if (listName.contains("sys:sent_direct_messages")) {
			// DMを取得
			messages = param._twitter.getSentDirectMessages(paging);
		} else if (listName.contains("sys:retweets_of_me")) {
			// リツイートを取得
			statuses = param._twitter.getRetweetsOfMe(paging);
		} else if (listName.contains("sys:retweeted_by")) {
			// リツイートした人はここでは取得しない
			statuses = null;
		} else if (listName.indexOf(PREFIX_LISTS) >= 0) {
			// The text after the prefix must be a plain integer; anything else makes
			// Integer.parseInt throw NumberFormatException out of this method.
			int id;

			id = Integer.parseInt(listName.substring((listName
					.indexOf(PREFIX_LISTS) + PREFIX_LISTS.length())));

			// リストの内容を取得
			statuses = param._twitter.getUserListStatuses(id, paging);
		} else {
			// A list name that matches no branch fails with a localized error naming it.
			throw new Exception(param._context.getString(R.string.error_unknown_access_with_code, listName));
		}

		// データを作成する
		List<TweetData> results = new ArrayList<TweetData>();
		// Priority is local database items, then statuses, users and messages. Statuses go through
		// createTweetData, which also caches the original of any retweet.
		if (tweetDataItems.size() > 0) {
			results.addAll(tweetDataItems);
		} else if (statuses != null && statuses.size() > 0) {
			for (final twitter4j.Status status : statuses) {
				results.add(createTweetData(param._context, account, status));
			}
		} else if (users != null && users.size() > 0) {
			for (final User user : users) {
				results.add(new TweetData(param._context, account, user));
			}
		} else if (messages != null && messages.size() > 0) {
			for (final DirectMessage dm : messages) {
				results.add(new TweetData(account, dm));
			}
		}

		// キャッシュに保存
		for (TweetData tweetData : results) {
			itemIds.add(TweetDataCache.set(tweetData));
		}

		return results;
	}

	/**
	 * Only static members; the private constructor prevents instances.
	 */
	private TweechaUtils() {
	}

	public static Spannable getSpannaleText(final Context context, final TwitterClickableSpanCallback callback, String text) {
		SpannableString spannable = new SpannableString(text);

		Pattern pattern = Pattern.compile("(@[0-9a-zA-Z_]+)");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			spannable.setSpan(
					new TwitterClickableSpan(context, callback, matcher.group(1)),
					matcher.start(1),
					matcher.end(1),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		pattern = Pattern.compile("(#[^#\\s]+)");
		matcher = pattern.matcher(text);
		while (matcher.find()) {
			spannable.setSpan(
					new TwitterClickableSpan(context, callback, matcher.group(1)),
					matcher.start(1),
					matcher.end(1),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannable;
	}

	/**
	 * Builds the localized "via" text and the "reply to" text; the splitter is inserted only when
	 * both parts are present. With source "web", reply target "bob" and splitter " / ", the result
	 * is the via string, " / ", then the reply string.
	 */
	public static String getAdditionText(final Context context, final TweetData item, final String splitter) {
		String via = item.getSource();
		String inReplyToScreenName = item.getInReplyToScreenName();
		String splittr2 = "";

		if (!StringUtils.isNullOrEmpty(via)) {
			via = context.getString(R.string.twitter_via, via);
			splittr2 = splitter;
		}

		if (StringUtils.isNullOrEmpty(inReplyToScreenName)) {
			inReplyToScreenName = "";
		} else {
			inReplyToScreenName = String.valueOf(splittr2) + context.getString(R.string.twitter_reply_to, inReplyToScreenName);
		}

		return String.valueOf(via) + inReplyToScreenName;
	}

	/**
	 * Status items give the web status URL from screen name and original id, user items give the
	 * profile URL, and every other type gives an empty string; withLF prepends a newline.
	 */
	public static String getUrl(final TweetData tweetData, final Boolean withLF) {
		String result = "";

		switch (tweetData.getType()) {
		case status:
			result = (withLF ? "\n" : "") + "https://twitter.com/" + tweetData.getScreenName() + "/status/"
					+ Long.toString(tweetData.getOriginalId());
			break;

		case user:
			result = (withLF ? "\n" : "") + "https://twitter.com/" + tweetData.getScreenName();
			break;

		default:
			break;
		}

		return result;
	}

	/**
	 * Applies the "move_on_refresh" preference, which defaults to "bottom". Bottom selects the
	 * last added row: position 5 plus 10 added, minus one, selects 14. Top selects the tapped
	 * position, or 1 when it is 0 or less. Any other value keeps the viewport: topPosition 3 at
	 * offset -20 with 10 added shows row 13 at -20.
	 */
	public static void moveOnRefresh(final Context context, final ListView listView, final int topPosition, final int topPositionY, final int position, final int addCount) {
		// 取得後の移動
		final String moveTo = PreferenceUtils.getString(context, "move_on_refresh", "bottom");

		if ("bottom".equals(moveTo)) {
			int selection = position + addCount - (position > 0 ? 1 : 0);
			listView.setSelection(selection);
		} else if ("top".equals(moveTo)) {
			if (position > 0) {
				listView.setSelection(position);
			} else {
				listView.setSelection(1);
			}
		} else {
			listView.setSelectionFromTop(topPosition + addCount, topPositionY);
		}
	}

	// ////////
	// 押した場所からcursorを取得します
	// listViewを指定すると、キャッシュからcursor情報を取得します
	// ////////
	public static TwitterCursor createTwitterCursor(final Context context, final ListView listView, final int index, final String searchTarget,
			final String keyword, final long[] lds) throws IOException, ClassNotFoundException, ParseException {
		// index is the adapter index of the tapped row; adapter items are cache keys. The since id
		// comes from the row below (older) and the max id from the row above (newer). With rows
		// [A(300), RM, B(200)] and index 1, since is 200 and max is 300. Index -1 yields only a
		// since id from row 0, and the last row yields no since id.
		final TwitterCursor twitterCursor = new TwitterCursor();
		twitterCursor.setSearchTarget(searchTarget);
		twitterCursor.setKeyword(keyword);
		twitterCursor.setIDs(lds);

		if (listView != null) {
			TweetAdapter adapter = (TweetAdapter) AndroidUtils.getListAdapter(listView);

			if (-1 <= index && adapter.getCount() - 1 > index) {
				twitterCursor.setSinceId(TweetDataCache
						.get(context, adapter.getItem(index + 1)).getOriginalId());
			}
			if (1 <= index) {
				twitterCursor.setMaxId(TweetDataCache
						.get(context, adapter.getItem(index - 1)).getOriginalId());
			}
		}

		return twitterCursor;
	}

	public static TwitterCursor createTwitterCursor(final Context context, final ListView listView, final int index) throws IOException, ClassNotFoundException,
			ParseException {
		// Overloads pass null for the search target, keyword or id array they omit.
		return createTwitterCursor(context, listView, index, null, null, null);
	}

	public static TwitterCursor createTwitterCursor(final Context context, final ListView listView, final int index, final String searchTarget, final String keyword)
			throws IOException, ClassNotFoundException, ParseException {
		return createTwitterCursor(context, listView, index, searchTarget, keyword, null);
	}

	public static TwitterCursor createTwitterCursor(final Context context, final ListView listView, final int index, final long[] lds)
			throws IOException, ClassNotFoundException, ParseException {
		return createTwitterCursor(context, listView, index, null, null, lds);
	}

    /**
     * Twitter API errors are always shown as a toast, whatever type was requested.
     */
    public static DialogType getDialogType(DialogType dialogType, Exception e) {
        return ((e instanceof twitter4j.TwitterException) ? DialogType.Toast : dialogType);
    }

	/**
	 * Shows an error dialog; execution picks the message and may change the dialog type, and a
	 * null parameters object is replaced with an empty one.
	 */
	public static AlertDialog showError(Context context, Throwable throwable, final Parameters parameters) {
		TwitterExceptionInfo twitterExceptionInfo = new TwitterExceptionInfo(context, DialogType.Error, DialogUtils.ErrorType.Error, throwable, parameters);
		return twitterExceptionInfo.showDialog();
	}

	/**
	 * Starts as a toast; because setDialogType never changes a toast, the result always stays a
	 * toast.
	 */
	public static AlertDialog showWarningToast(Context context, Throwable throwable, final Parameters parameters) {
		TwitterExceptionInfo twitterExceptionInfo = new TwitterExceptionInfo(context, DialogType.Toast, DialogUtils.ErrorType.Warning, throwable, parameters);
		return twitterExceptionInfo.showDialog();
	}

	/**
	 * The target URI is saved in preferences before the camera starts, so getStartCameraResult can
	 * use it when the returned intent carries no URI.
	 */
	public static void startCamera(Activity activity, int requestCode, final String appName) {
		final Uri photoUri = ImageUtils.getPhotoUri(activity, appName);

		// URIを保持
		TweechaPreference.setPhotoUri(activity, photoUri.toString());

		final Intent intent = new Intent();
		intent.setAction("android.media.action.IMAGE_CAPTURE");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Prefers a URI in the result intent and otherwise parses the one saved by startCamera.
	 */
	public static Uri getStartCameraResult(final Context context, final Intent data) {
		Uri result;

		if (data != null && data.getData() != null) {
			// 結果にURIが含まれている場合
			result = data.getData();
		} else {
			// 保持しておいたURIを使用
			result = Uri.parse(TweechaPreference.getPhotoUri(context));
		}

		return result;
	}

	/**
	 * The activity layout must contain backgroundImageView; the themed drawable is placed into it.
	 */
	public static void setBackgroundImage(Activity activity) {
		final Drawable background = TweechaThemePreference.getBackground(activity);
		ImageView backgroundImageView = (ImageView) activity.findViewById(R.id.backgroundImageView);
		backgroundImageView.setImageDrawable(background);
	}

	/**
	 * Besides returning the themed icon, it stores the drawable in the shared static
	 * DialogUtils.s_iconDrawable.
	 */
	public static Drawable getIcon(Context context, final int defaultIconResourceId) {
		final Drawable iconDrawable = TweechaThemePreference.getIcon(context, defaultIconResourceId);
		DialogUtils.s_iconDrawable = iconDrawable;
		return iconDrawable;
	}

	/**
	 * Returns true only when the stored retweeted screen name is exactly "tweecha", and then
	 * clears it to null so the same value is not reported twice.
	 */
	public static boolean isRetweetedAboutTweecha(Context context) {
		boolean result;

		final String retweetedScreenName = TweechaPreference.getRetweetedScreenName(context);
		if (retweetedScreenName.equals("tweecha")) {
			TweechaPreference.setRetweetedScreenName(context, null);
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Lowercases and trims the "key_status" extra. It is true when the text names the app in any
	 * spelling but contains no @-marked client name and is not just the bare name: "love tweecha!"
	 * is true, while a text that is only "tweecha" is false.
	 */
	public static boolean isAboutTweecha(Context context, final Intent data) {
		boolean result = false;

		if (data != null) {
			String status = data.getStringExtra("key_status");
			if (status != null) {
				status = status.toLowerCase(Locale.ENGLISH).trim();
				if ((status.contains("tweecha")
						|| status.contains(TweechaUtils.APPNAME_TWEECHA_JA_HIRAGANA)
						|| status.contains(TweechaUtils.APPNAME_TWEECHA_JA_KATAKANA))
						&& !status.contains(TwitterUtils.getScreenNameWithMark(TweechaUtils.CLIENT_NAME_TWEECHA))
						&& !status.equals(TweechaUtils.CLIENT_NAME_TWEECHA)
						&& !status.equals(TweechaUtils.APPNAME_TWEECHA_JA_HIRAGANA)
						&& !status.equals(TweechaUtils.APPNAME_TWEECHA_JA_KATAKANA)) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * For a retweet, the inner original is cached as its own TweetData and its key returned;
	 * otherwise the result is null. The cache write happens even if the caller discards the outer
	 * item.
	 */
	public static String getRetweetedStatusDataKey(Context context, final String account, final Status status) {
		String result = null;

		if (status != null && status.getRetweetedStatus() != null) {
			TweetData retweetedTweetData = new TweetData(context,
					account,
					status.getRetweetedStatus(),
					null);
			result = TweetDataCache.set(retweetedTweetData);
		}

		return result;
	}

	/**
	 * Links the wrapper status to the cached key of its original, so getRootTweet and
	 * getMenuTweetData can resolve it later.
	 */
	public static TweetData createTweetData(Context context, final String account, final Status status) {
		return new TweetData(context,
				account,
				status,
				getRetweetedStatusDataKey(context, account, status));
	}

	/**
	 * Four backgrounds result from two choices: transparent drawables or solid colors from the
	 * preference, then light or dark from the current theme.
	 */
	public static void setButtonsBackground(final Activity activity) {
		LinearLayout buttonsLayout = (LinearLayout) activity.findViewById(R.id.buttonsLayout);
		if (TweechaPreference.isTransparentBackgroundOfButtons(activity)) {
			buttonsLayout.setBackgroundResource(AndroidUtils.isLightTheme(activity)
					? R.drawable.button_transparent_light
					: R.drawable.button_transparent);
		} else {
			buttonsLayout.setBackgroundResource(AndroidUtils.isLightTheme(activity)
					? android.R.color.background_light
					: android.R.color.background_dark);
		}
	}

	/**
	 * With confirmation, the prompt asks to unfavorite or favorite depending on the item's current
	 * favorited state. The task runs only on the positive button, and errors creating or starting
	 * it appear as an error dialog.
	 */
	public static void favorite(final Activity activity, final TweetData tweetData, final FavoriteTask.FavoriteTaskListener listener, final boolean isConfirm) {
		if (!isConfirm) {
			try {
				(new FavoriteTask(activity, tweetData.getKey(), listener))
						.execute();
			} catch (Exception e) {
				DialogUtils.showError(activity, e, null);
			}
		} else {
			DialogUtils.showConfirm(activity,
					activity.getString((tweetData.isFavorited() ? R.string.dialog_confirm_unfavorite : R.string.dialog_confirm_favorite)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (DialogInterface.BUTTON_POSITIVE == which) {
								try {
									(new FavoriteTask(activity, tweetData.getKey(), listener))
											.execute();
								} catch (Exception e) {
									DialogUtils.showError(activity, e, null);
								}
							}
						}
					});
		}
	}

	/**
	 * Uses the confirm-on-favorite preference.
	 */
	public static void favorite(final Activity activity, final TweetData tweetData, final FavoriteTask.FavoriteTaskListener listener) {
		favorite(activity, tweetData, listener, TweechaPreference.confirmsOnFavorite(activity));
	}

	/**
	 * Protected tweets are refused with a warning before any confirmation is shown; otherwise a
	 * RetweetTask runs with the original id and author.
	 */
	public static void retweet(final Activity activity, final TweetData tweetData, final RetweetTask.RetweetTaskListener listener, final boolean isConfirm) {
		if (tweetData.isProtected()) {
			DialogUtils.showWarning(activity, activity.getString(R.string.info_cannot_retweet));
		} else if (!isConfirm) {
			(new RetweetTask(activity, tweetData.getOriginalId(), tweetData.getScreenName(), listener)).execute();
		} else {
			DialogUtils.showConfirm(activity,
					activity.getString(R.string.dialog_confirm_retweet),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (DialogInterface.BUTTON_POSITIVE == which) {
								(new RetweetTask(activity, tweetData.getOriginalId(), tweetData.getScreenName(), listener)).execute();
							}
						}
					});
		}
	}

	/**
	 * Uses the confirm-on-retweet preference.
	 */
	public static void retweet(final Activity activity, final TweetData tweetData, final RetweetTask.RetweetTaskListener listener) {
		retweet(activity, tweetData, listener, TweechaPreference.confirmsOnRetweet(activity));
	}

	/**
	 * A direct message opens the composer addressed to its sender with empty text. A status passes
	 * the in-reply-to id and name and prefills the reply text plus a trailing space.
	 */
	public static void reply(final Activity activity, final int requestCode, final TweetData tweetData, final AccountData account) {
		final Intent intent = new Intent(activity, TweetActivity.class);

		if (TweetData.TweetDataType.message == tweetData.getType()) {
			intent.putExtra("sender_screen_name", tweetData.getSenderScreenName());
			intent.putExtra("tweet_texts", "");
		} else {
			intent.putExtra("in_reply_to_status_id", tweetData.getOriginalId());
			intent.putExtra("in_reply_to_screen_name", tweetData.getScreenName());
			intent.putExtra("tweet_texts", String.format("%s ", tweetData.getReplyText(account.getScreenName())));
		}

		activity.startActivityForResult(intent, requestCode);
	}

	public static void quoteTweet(final Activity activity, final int requestCode, final TweetData tweetData, String quoteString) {
		if (quoteString == null) {
			quoteString = TweechaPreference.getQuoteTweetPattern(activity);
		}

		if (tweetData.isProtected()) {
			DialogUtils.showWarning(activity, activity.getString(R.string.info_cannot_retweet));
		} else {
			boolean withInReplyTo = true;

			if ("RTp".equals(quoteString)) {
				withInReplyTo = false;
				quoteString = "RT";
			}

		    final Intent intent = new Intent(activity, TweetActivity.class);

			if (withInReplyTo) {
				intent.putExtra("in_reply_to_status_id", tweetData.getOriginalId());
				intent.putExtra("in_reply_to_screen_name", tweetData.getScreenName());
			}
			intent.putExtra("tweet_texts", String.format(" %s @%s: %s", quoteString, tweetData.getScreenName(), tweetData.getText()));
			activity.startActivityForResult(intent, requestCode);
		}
	}

    /**
     * For a status that wraps a retweet, returns the cached original; any other item is returned
     * unchanged.
     */
    public static TweetData getRootTweet(Context context, TweetData tweetData) {
    	TweetData result = tweetData;

    	if (TweetData.TweetDataType.status == tweetData.getType() && tweetData.hasRetweetedStatus()) {
    		result = TweetDataCache.getAndShowError(context, tweetData.getRetweetedStatusDataKey());
    	}

    	return result;
    }

	/**
	 * For a retweet, the id of the original tweet is taken from its cache key, so the screen lists
	 * retweeters of the original.
	 */
	public static void openRetweetedBy(Activity activity, final int requestCode, final TweetData tweetData) {
		long statusId;
		if (tweetData.hasRetweetedStatus()) {
			statusId = TweetData.getOriginalId(tweetData.getRetweetedStatusDataKey());
		} else {
			statusId = tweetData.getOriginalId();
		}

		Intent intent = new Intent(activity, RetweetedByActivity.class);
		intent.putExtra("status_id", statusId);

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The preference is converted with Enum.valueOf, so a stored value matching no constant throws
	 * IllegalArgumentException. Otherwise the root tweet opens externally, or an info message asks
	 * the user to choose a service.
	 */
	public static void seeWhoFavorited(Activity activity, TweetData tweetData) {
		final TweechaPreference.SeeWhoFavoriteType seeWhoFavoriteType = TweechaPreference.SeeWhoFavoriteType
				.valueOf(TweechaPreference.getSeeWhoFavorite(activity));

		TweetData rootTweet = getRootTweet(activity, tweetData);

		switch (seeWhoFavoriteType) {
		case open_official_twitter:
			TwitterUtils.openTweetOnOfficialTwitterApp(activity,
					rootTweet.getScreenName(),
					rootTweet.getOriginalId());
			break;

		case open_favstar:
			TwitterUtils.openTweetOnFavstar(activity,
					rootTweet.getScreenName(),
					rootTweet.getOriginalId());
			break;

		default:
			DialogUtils.showInfo(activity, activity.getString(R.string.info_select_service_to_see_who_favorited));
			break;
		}
	}

	/**
	 * Reads the item from the view's tag; a retweet is replaced by its cached original, and a tag
	 * that is not TweetData gives null.
	 */
	public static TweetData getMenuTweetData(final Context context, final View v) {
		TweetData result = null;

		final Object tag = v.getTag();
		if (null != tag && tag instanceof TweetData) {
			result = (TweetData) tag;

			if (TweetData.TweetDataType.status == result.getType() && result.hasRetweetedStatus()) {
				result = TweetDataCache.getAndShowError(context, result.getRetweetedStatusDataKey());
			}
		}

		return result;
	}

	/**
	 * Adds the six CONTEXT_ITEM entries only when the view carries tweet data, and returns that
	 * data, or null when no menu items were added.
	 */
	public static TweetData createMenuMoreMenu(final Context context, final ContextMenu menu, final View v) {
		TweetData result = null;

		result = getMenuTweetData(context, v);
		if (null != result) {
		    // コンテキストメニュー（長押し）
			menu.add(Menu.NONE, CONTEXT_ITEM_FAVORITE, Menu.NONE,
					context.getString(R.string.twitter_favorite));
			menu.add(Menu.NONE, CONTEXT_ITEM_RETWEET, Menu.NONE,
					context.getString(R.string.twitter_retweet));
			menu.add(Menu.NONE, CONTEXT_ITEM_REPLY, Menu.NONE,
					context.getString(R.string.twitter_reply));
			menu.add(Menu.NONE, CONTEXT_ITEM_QUOTE_TWEET, Menu.NONE,
					context.getString(R.string.label_quote_tweet));
			menu.add(Menu.NONE, CONTEXT_ITEM_WHO_RETWEETS, Menu.NONE,
					context.getString(R.string.twitter_who_retweeted));
			menu.add(Menu.NONE, CONTEXT_ITEM_WHO_FAVORITES, Menu.NONE,
					context.getString(R.string.label_see_who_favorite));
		}

		return result;
	}

	/**
	 * The activity must implement the favorite and retweet listener interfaces, or those items
	 * throw ClassCastException. Reply and quote use request code 5 and retweeted-by uses 7;
	 * unknown ids return false so other handlers can process them.
	 */
	public static boolean onMenuMoreContextItemSelected(MenuItem item, final Activity activity, TweetData tweetData, AccountData account) {
		boolean result = true;

		switch (item.getItemId()) {
		case TweechaUtils.CONTEXT_ITEM_FAVORITE:
			TweechaUtils.favorite(activity, tweetData, (FavoriteTask.FavoriteTaskListener) activity);
			break;

		case TweechaUtils.CONTEXT_ITEM_RETWEET:
			TweechaUtils.retweet(activity, tweetData, (RetweetTask.RetweetTaskListener) activity);
			break;

		case TweechaUtils.CONTEXT_ITEM_REPLY:
			TweechaUtils.reply(activity, 5, tweetData, account);
			break;

		case TweechaUtils.CONTEXT_ITEM_QUOTE_TWEET:
			TweechaUtils.quoteTweet(activity, 5, tweetData, null);
			break;

		case TweechaUtils.CONTEXT_ITEM_WHO_RETWEETS:
			TweechaUtils.openRetweetedBy(activity, 7, tweetData);
			break;

		case TweechaUtils.CONTEXT_ITEM_WHO_FAVORITES:
			TweechaUtils.seeWhoFavorited(activity, tweetData);
			break;

		default:
			result = false;
			break;
		}

        return result;
	}

	// ////////
	// メニュー
	// ////////
	public static final int CONTEXT_ITEM_FAVORITE = 40101;
	/**
	 * Each id is distinct so the switch in onMenuMoreContextItemSelected can tell the entries
	 * added by createMenuMoreMenu apart.
	 */
	public static final int CONTEXT_ITEM_RETWEET = 40201;
	public static final int CONTEXT_ITEM_REPLY = 40301;
	public static final int CONTEXT_ITEM_QUOTE_TWEET = 40401;
	public static final int CONTEXT_ITEM_WHO_RETWEETS = 40501;
	public static final int CONTEXT_ITEM_WHO_FAVORITES = 40601;

	/**
	 * Shows a progress dialog on the UI thread, reads the rate limits in the background, then
	 * formats them on the UI thread; _e is set in the background and read afterwards.
	 */
	public static class ShowRateLimitStatusTask extends AsyncTask<Void, Integer, Boolean> {
		private Context _context;
		private Twitter _twitter = null;
		private Map<String, RateLimitStatus> _rateLimitStatuses = null;
		private ProgressDialog _progressDialog;
		private Exception _e;

		public ShowRateLimitStatusTask(final Context context, final Twitter twitter) {
			_context = context;
			_twitter = twitter;
		}

		@Override
		protected void onPreExecute() {
			_progressDialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Returns one status per endpoint, keyed by its endpoint path.
				_rateLimitStatuses = _twitter.getRateLimitStatus();
			} catch (Exception e) {
				_e = e;
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			DialogUtils.dismiss(_progressDialog);

			// A stored exception takes priority and is shown instead of any result.
			if (_e != null) {
				DialogUtils.showError(_context, _e, null);
			} else if (result) {
				// Only endpoints with calls used in the current window are listed, keyed by
				// remaining calls so the sorted map prints the scarcest first; endpoints with
				// equal remainders share one entry. Remaining 3/15 and 10/15 print in that order,
				// and 15/15 is omitted.
				TreeMap<Integer, String> treeMap = new TreeMap<Integer, String>();
				final String second = _context.getString(R.string.label_rate_second);

				for (Map.Entry<String, RateLimitStatus> entry : _rateLimitStatuses.entrySet()) {
					RateLimitStatus rateLimitStatus = entry.getValue();
					if (rateLimitStatus.getRemaining() != rateLimitStatus.getLimit()) {
						final String limitString = String.format(
								"\r\n" + _context.getString(R.string.format_limit),
								entry.getKey(),
								rateLimitStatus.getRemaining(),
								rateLimitStatus.getLimit(),
								rateLimitStatus.getSecondsUntilReset(),
								second);
						final String existing = treeMap.get(rateLimitStatus.getRemaining());
						treeMap.put(rateLimitStatus.getRemaining(), existing == null ? limitString : existing + limitString);
					}
				}

				StringBuilder sb = new StringBuilder();
				for (Map.Entry<Integer, String> entry : treeMap.entrySet()) {
					sb.append(entry.getValue());
				}

				String answer = sb.toString();
				if (StringUtils.isNullOrEmpty(answer)) {
					answer = "All statuses are good.";
				} else {
					// Every line starts with "\r\n", so the first two characters are dropped;
					// known endpoint paths are then replaced with localized labels.
					answer = answer.substring(2);
					answer = answer.replaceAll("/account/verify_credentials", _context.getString(R.string.label_rate_account_verify_credentials));
					answer = answer.replaceAll("/application/rate_limit_status", _context.getString(R.string.label_rate_application_rate_limit_status));
					answer = answer.replaceAll("/statuses/mentions_timeline", _context.getString(R.string.label_rate_statuses_mentions_timeline));
					answer = answer.replaceAll("/statuses/home_timeline", _context.getString(R.string.label_rate_statuses_home_timeline));
					answer = answer.replaceAll("/statuses/user_timeline", _context.getString(R.string.label_rate_statuses_user_timeline));
					answer = answer.replaceAll("/statuses/retweets_of_me", _context.getString(R.string.label_rate_statuses_retweets_of_me));
					answer = answer.replaceAll("/direct_messages", _context.getString(R.string.label_rate_direct_messages));
					answer = answer.replaceAll("/friends/ids", _context.getString(R.string.label_rate_friends_ids));
					answer = answer.replaceAll("/friendships/show", _context.getString(R.string.label_rate_friendships_show));
					answer = answer.replaceAll("/users/show/:id", _context.getString(R.string.label_rate_users_show_id));
					answer = answer.replaceAll("/users/lookup", _context.getString(R.string.label_rate_users_lookup));
					answer = answer.replaceAll("/lists/list", _context.getString(R.string.label_rate_lists_list));
					answer = answer.replaceAll("/favorites/list", _context.getString(R.string.label_rate_favorites_list));
					answer = _context.getString(R.string.label_limit) + "\r\n\r\n" + answer;
				}

				DialogUtils.showInfo(_context, answer);
			}
		}
	}

	/**
	 * Collects the context, requested dialog type, error type, throwable and parameters;
	 * showDialog works out the final message and type, then displays the dialog.
	 */
	public static class TwitterExceptionInfo {
		private Context _context = null;
		private DialogUtils.DialogType _dialogType = DialogUtils.DialogType.Error;
		private DialogUtils.ErrorType _errorType = DialogUtils.ErrorType.Error;
		private Throwable _throwable = null;
		private Parameters _parameters = null;
		private String _message = "";

		public TwitterExceptionInfo(Context context, DialogUtils.DialogType dialogType, DialogUtils.ErrorType errorType, Throwable throwable, Parameters parameters) {
			_context = context;
			_dialogType = dialogType;
			_errorType = errorType;
			_throwable = throwable;
			// Null parameters become an empty object, so the lookups with defaults below never
			// need a null check.
			_parameters = (parameters == null ? new Parameters() : parameters);
		}

		public String getMessage() {
			return _message;
		}

		public DialogUtils.DialogType getDialogType() {
			return _dialogType;
		}

		/**
		 * Once the type is Toast it never changes, so a toast requested by the caller stays a
		 * toast even when execute picks Alert.
		 */
		public void setDialogType(DialogUtils.DialogType value) {
			if (DialogType.Toast != _dialogType) {
				_dialogType = value;
			}
		}

		public void setMessage(String value) {
			_message = value;
		}

		private void execute() {
			// There are three stages for API errors: a known error code from the enum, then the
			// exception text when the API sent no error message, then the API message itself. Any
			// other throwable gets its text from DialogUtils.getErrorMessage, and its dialog type
			// stays as constructed.
			if (_throwable instanceof twitter4j.TwitterException) {
				TwitterException twitterException = (TwitterException) _throwable;

				String twitterMessage = StringUtils.toString(twitterException.getErrorMessage());

				TwitterExceptionType twitterExceptionType = TwitterExceptionType.get(twitterException.getErrorCode());
				if (twitterExceptionType != null) {
					set(twitterExceptionType._dialogType, _context.getString(twitterExceptionType._messageResId));
					return;
				}

				// With an empty API message, the exception's own message is matched for network
				// and authentication failures; an empty one of those is reported as a connection
				// failure.
				if (StringUtils.isNullOrEmpty(twitterMessage)) {
					String message = twitterException.getMessage();

					if (StringUtils.isNullOrEmpty(message)) {
						set(DialogType.Infomation, _context.getString(R.string.error_connection_failed));
					} else if (message.contains("No authentication challenges found")) {
						set(DialogType.Infomation, _context.getString(R.string.error_no_authentication_challenges_found));
					} else if (message.contains("authentication challenge is null")) {
						set(DialogType.Infomation, _context.getString(R.string.error_no_authentication_challenges_found));
					} else if (message.contains("failed to connect")) {
						set(DialogType.Infomation, _context.getString(R.string.error_connection_failed));
					} else if (message.contains("Unable to resolve")) {
						set(DialogType.Infomation, _context.getString(R.string.error_connection_failed));
					} else if (message.contains("Not authorized")) {
						set(DialogType.Toast, _context.getString(R.string.error_tweets_are_protected, _parameters.getString("screen_name", "???")));
					} else if (message.contains("Socket is closed")) {
						set(DialogType.Infomation, _context.getString(R.string.error_socket_is_closed));
					} else if (message.toLowerCase(Locale.ENGLISH).contains("broken pipe")) {
						set(DialogType.Infomation, _context.getString(R.string.error_broken_pipe));
					} else if (message.contains("but it has been refused")) {
						// A refused request counts as "already tweeted" only when the caller
						// passed action "retweet"; other refusals are reported as not allowed.
						if (_parameters.getString("action", "").equals("retweet")) {
							set(DialogType.Toast, _context.getString(R.string.error_already_tweeted));
						} else {
							set(DialogType.Infomation, _context.getString(R.string.error_not_allowed));
						}
					} else {
						set(DialogType.Infomation, _context.getString(R.string.error_from_twitter, message));
					}
				} else {
					if (twitterMessage.contains("Could not find status")) {
						set(DialogType.Toast, _context.getString(R.string.error_could_not_find_status));
					} else if (twitterMessage.contains("This account is currently suspended")) {
						set(DialogType.Infomation, _context.getString(R.string.error_account_is_suspended));
					} else if (twitterMessage.contains("that page does not exist")) {
						set(DialogType.Infomation, _context.getString(R.string.error_page_not_exist));
					} else if (twitterMessage.contains("not authorized to see this status")) {
						// When the caller supplied a screen name, the toast names the protected
						// account; without one a generic info message is used.
						final String screenName = _parameters.getString("screen_name", null);
						if (StringUtils.isNullOrEmpty(screenName)) {
							set(DialogType.Infomation, _context.getString(R.string.error_not_authorized_to_see_this_status));
						} else {
							set(DialogType.Toast, _context.getString(R.string.error_account_is_protected, screenName));
						}
					} else if (twitterMessage.contains("Not authorized")) {
						set(DialogType.Toast, _context.getString(R.string.error_tweets_are_protected, _parameters.getString("screen_name", "???")));
					} else if (twitterMessage.contains("Status is a duplicate")) {
						set(DialogType.Toast, _context.getString(R.string.error_already_tweeted));
					} else if (twitterMessage.contains("Rate limit exceeded")) {
						set(DialogType.Alert, _context.getString(R.string.error_rate_limit_exceeded));
					} else if (twitterMessage.contains("Connection reset by peer")) {
						set(DialogType.Alert, _context.getString(R.string.error_connection_reset_by_peer));
					} else {
						set(DialogType.Alert, _context.getString(R.string.error_from_twitter, twitterMessage));
					}
				}
			} else {
				_message = DialogUtils.getErrorMessage(_context, _errorType, _throwable, _parameters.getString("addition", null));
			}
		}

		/**
		 * Goes through setDialogType, so the toast lock also applies here.
		 */
		public void set(DialogUtils.DialogType dialogType, String message) {
			setDialogType(dialogType);
			_message = message;
		}

		/**
		 * execute runs on every call, so the message and type are worked out again each time
		 * before display.
		 */
		public AlertDialog showDialog() {
			execute();
			return (AlertDialog) DialogUtils.showDialog(_dialogType, _context, _message, null);
		}
	}

	/**
	 * Maps API error codes to a dialog type and a localized message resource; get matches on the
	 * numeric code only.
	 */
	public enum TwitterExceptionType {
		dm_already_sent(
			151,
			DialogType.Infomation,
			R.string.error_dm_already_sent,
			"There was an error sending your message: Whoops! You already said that."),
		user_has_been_suspended(
			63,
			DialogType.Infomation,
			R.string.twitter_error_user_has_been_suspended,
			"User has been suspended."),
		your_account_is_suspended(
			64,
			DialogType.Infomation,
			R.string.twitter_error_your_account_is_suspended,
			"Your account is suspended and is not permitted to acces this feature."),
		you_have_been_blocked(
			162,
			DialogType.Infomation,
			R.string.twitter_error_you_have_been_blocked,
			"You have been blocked from following this account at the request of the user."),
		missing_or_invalid_parameter(
			195,
			DialogType.Infomation,
			R.string.twitter_error_missing_or_invalid_url_parameter,
			"Missing or invalid url parameter."),
		;

		public final int _errorCode;
		public final DialogType _dialogType;
		public final int _messageResId;
		public final String _originalMessage;

		private TwitterExceptionType(final int errorCode, DialogType dialogType, final int messageResId, final String originalMessage) {
			_errorCode = errorCode;
			_dialogType = dialogType;
			_messageResId = messageResId;
			_originalMessage = originalMessage;
		}

		/**
		 * Linear scan over the constants; an unknown code returns null, and execute then falls
		 * back to message matching.
		 */
		public static TwitterExceptionType get(final int errorCode) {
			for (TwitterExceptionType s : values()) {
				if (s._errorCode == errorCode) {
					return s;
				}
			}

			return null;
		}
	}

	/**
	 * The constructor installs the list's item click handler. The read-more listener can be set
	 * later because it is read when the click happens.
	 */
	public static class ItemClickData {
		public final String _screenName;
		public final Activity _activity;
		public final View _view;
		public final ListView _listView;
		/**
		 * Null until setOnTweechaItemClickListener is called; read-more taps do nothing while it
		 * is null.
		 */
		OnReadMoreItemClickListener _onReadMoreItemClickListener;

		public ItemClickData(String screenName, Activity activity, View view, ListView listView) {
			_screenName = screenName;
			_activity = activity;
			_view = view;
			_listView = listView;
			setOnItemClickListener();
		}

		public void setOnTweechaItemClickListener(OnReadMoreItemClickListener onReadMoreItemClickListener) {
			_onReadMoreItemClickListener = onReadMoreItemClickListener;
		}

		public void setOnItemClickListener() {
			_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					ListView listView = (ListView) parent;

					// The adapter index is the row position minus one, and the same shifted index
					// is passed to the read-more listener.
					int index = position - 1;
					String itemId = (String) AndroidUtils.getListAdapter(listView).getItem(index);
					TweetData item = TweetDataCache.getAndShowError(_activity, itemId);
					if (item == null) {
						return;
					}

					// Read-more rows are recognized by the type name inside their key, and the
					// listener fires only when setProcessing returns true. A status opens the
					// detail screen with its key and request code 6. A user opens the profile
					// screen unless it is the current account.
					if (itemId.contains(TweetData.TweetDataType.read_more.name())) {
						if (UpdateTweetTask.setProcessing(v, true) && _onReadMoreItemClickListener != null) {
							_onReadMoreItemClickListener.onReadMoreItemClick(v, index, id);
						}
					} else if (TweetData.TweetDataType.status == item.getType()) {
						final Intent intent = new Intent(_activity, ItemDetailActivity.class);
						intent.putExtra("tweet_data", itemId);
						_activity.startActivityForResult(intent, 6);
					} else if (TweetData.TweetDataType.user == item.getType() && !_screenName.equals(item.getScreenName())) {
						final Intent intent = new Intent(_activity, SubActivity.class);
						intent.putExtra("screen_name", item.getScreenName());
						_activity.startActivity(intent);
					}
				}
			});
		}
	}

	public interface OnReadMoreItemClickListener {
		/**
		 * Receives the tapped view, the already shifted adapter index and the row id.
		 */
		void onReadMoreItemClick(View view, final int position, final long id);
	}
}
