/*
 * Holds the parameters of one tweet fetch (the account's Twitter client, target screen name, list,
 * page cursor, item count, and optionally a status id or a list owner and slug) together with the
 * results that come back. Callers build an instance with one of the constructors, then call
 * getTweetData or updateTweetData. Both hand the whole object to TweechaUtils and store what it
 * returns in _addItems, _addItemIds or _addCount. The static helpers getFutureReplies, getMentions
 * and getTweetsWithComment run that sequence for a fixed query, then save the fetched tweets
 * through TweechaSQLiteOpenHelper before returning them. getCountFromIndex and getValidCount turn
 * a list position into the request size.
 */
package net.galnoren.android.tweecha.core.data;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.core.util.TweechaCore;
import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.util.StringUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweechaRequestData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Request keyed by a single status id, with the count fixed at 100 and no list or cursor set.
	 */
	public TweechaRequestData(Context context, long statusId) {
		_context = context;
		_isOwner = false;
		_twitter = TweechaCore.getTwitterInfo(context).getTwitter();
		_targetScreenName = null;
		_tweetList = null;
		_statusId = statusId;
		_index = 0;
		_count = 100;
		_twitterCursor = null;

		_ownerId = 0;
		_slug = null;
	}

	/**
	 * Request for a list identified by its owner id and slug, with status id 0 and count 100.
	 */
	public TweechaRequestData(Context context, long ownerId, String slug) {
		_context = context;
		_isOwner = false;
		_twitter = TweechaCore.getTwitterInfo(context).getTwitter();
		_targetScreenName = null;
		_tweetList = null;
		_statusId = 0;
		_index = 0;
		_count = 100;
		_twitterCursor = null;

		_ownerId = ownerId;
		_slug = slug;
	}

	/**
	 * Paging request within a timeline list, with status id set to -1 and the count derived from
	 * index; for example, index -2 gives 20, which getValidCount raises to 21.
	 */
	public TweechaRequestData(Context context, Boolean isOwner, String targetScreenName,
			TweetList tweetList, int index, TwitterCursor twitterCursor) {
		_context = context;
		_isOwner = isOwner;
		_twitter = TweechaCore.getTwitterInfo(context).getTwitter();
		_targetScreenName = targetScreenName;
		_tweetList = tweetList;
		_statusId = -1;
		_index = index;
		_count = getValidCount(context, getCountFromIndex(context, index));
		_twitterCursor = twitterCursor;

		_ownerId = 0;
		_slug = null;
	}

	/**
	 * Same as the paging constructor above, but it also carries a list owner id and slug.
	 */
	public TweechaRequestData(Context context, Boolean isOwner, String targetScreenName,
			TweetList tweetList, int index, TwitterCursor twitterCursor, long ownerId, String slug) {
		_context = context;
		_isOwner = isOwner;
		_twitter = TweechaCore.getTwitterInfo(context).getTwitter();
		_targetScreenName = targetScreenName;
		_tweetList = tweetList;
		_statusId = -1;
		_index = index;
		_count = getValidCount(context, getCountFromIndex(context, index));
		_twitterCursor = twitterCursor;

		_ownerId = ownerId;
		_slug = slug;
	}

	/**
	 * 引用RT取得用
	 *
	 * @param context
	 * @param targetScreenName
	 * @param statusId
	 * @param sinceId
	 * @param count
	 */
	public TweechaRequestData(Context context, String targetScreenName, long statusId, long sinceId, int count) {
		// Builds a keyword-search cursor for quote tweets of statusId; sinceId is set on the
		// cursor only when positive, so 0 or a negative value leaves it unset.
		TwitterCursor twitterCursor = new TwitterCursor();
		if (0 < sinceId) {
			twitterCursor.setSinceId(sinceId);
		}
		twitterCursor.setSearchTarget("search_keyword");
		twitterCursor.setKeyword(TwitterUtils.getQuoteTweetsSearchKeyword(targetScreenName, statusId));


		_context = context;
		_isOwner = false;
		_twitter = TweechaCore.getTwitterInfo(context).getTwitter();
		_targetScreenName = targetScreenName;
		_tweetList = new TweetList(null, "sys:search", null);
		_statusId = 0;
		_index = 0;
		// The count is used as given here, without getValidCount's limit or +1 adjustment.
		_count = count;
		_twitterCursor = twitterCursor;

		_ownerId = 0;
		_slug = null;
	}

	/**
	 * Request for the list named by listName; unlike the quote constructor, sinceId is set on the
	 * cursor even when it is 0.
	 */
	public TweechaRequestData(Context context, String listName, String targetScreenName,
			long sinceId, int count ) {
		TwitterCursor twitterCursor = new TwitterCursor();
		twitterCursor.setSinceId(sinceId);

		_context = context;
		_isOwner = false;
		_twitter = TweechaCore.getTwitterInfo(context).getTwitter();
		_targetScreenName = targetScreenName;
		_tweetList = new TweetList(null, listName, null);
		_statusId = 0;
		_index = 0;
		_count = count;
		_twitterCursor = twitterCursor;

		_ownerId = 0;
		_slug = null;
	}

	/**
	 * The request parameters are final and fixed by the constructor, while the result fields below
	 * are filled by getTweetData or updateTweetData.
	 */
	public final Context _context;
	public final boolean _isOwner;
	public final Twitter _twitter;
	public final String _targetScreenName;
	public final TweetList _tweetList;
	/**
	 * -1 for paging requests, 0 for owner/slug, reply and search requests, and the given id for
	 * the single-status constructor.
	 */
	public final long _statusId;
	public final int _index;
	public final int _count;
	public final TwitterCursor _twitterCursor;

	public final String _slug;
	public final long _ownerId;

	/**
	 * 追加ツイートデータ
	 */
	public List<TweetData> _addItems = new ArrayList<TweetData>();

	/**
	 * 取得されたツイートIDリスト
	 */
	public List<String> _addItemIds = null;

	/**
	 * 取得件数
	 */
	public int _addCount = 0;

	/**
	 * もっと読むの取得件数上限
	 */
	public static int READ_MORE_TEMP_LIMIT = 50;

	/**
	 * ツイートを取得します。
	 * TweechaRequestDataのプロパティ_addItemsおよび_addItemIdsに格納されます。
	 * @throws Exception
	 */
	public void getTweetData() throws Exception {
		// If TweechaUtils.getTweetData throws, neither result field changes; the ids are always
		// derived from the list just stored.
		_addItems = TweechaUtils.getTweetData(this);
		_addItemIds = TweechaUtils.getItemIds(_addItems);
	}

	/**
	 * ツイリストデータを更新します。
	 * @throws IOException
	 * @throws TwitterException
	 * @throws IllegalStateException
	 * @throws ParseException
	 * @throws ClassNotFoundException
	 */
	public int updateTweetData() throws IllegalStateException, TwitterException, IOException, ClassNotFoundException, ParseException {
		// The count is stored as well as returned, so it can be read later from _addCount.
		_addCount = TweechaUtils.updateTweetData(this);
		return _addCount;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * sinceIdより新しいリプライリストを取得します。
	 * @param context
	 * @param targetScreenName
	 * @param sinceId
	 * @return
	 * @throws Exception
	 */
	public static List<TweetData> getFutureReplies(Context context, String targetScreenName, long sinceId) throws Exception {
		// Fetches replies newer than sinceId through the sys:replies list name, with a count of
		// 100.
		TweechaRequestData requestData = new TweechaRequestData(
				context, "sys:replies",
				targetScreenName, sinceId, 100);
		requestData.getTweetData();

		TweechaSQLiteOpenHelper sqliteOpenHelper = TweechaSQLiteOpenHelper.getInstance(context);
		// Fetched tweets are saved before being returned; an empty result still calls the helper,
		// with an empty array.
		sqliteOpenHelper.insertOrReplaceTweetData(requestData._addItems.toArray(new TweetData[0]));

		return requestData._addItems;
	}

	/**
	 * sinceIdより新しいリプライリストを取得します。
	 * @param context
	 * @param targetScreenName
	 * @param sinceId
	 * @param count
	 * @return
	 * @throws Exception
	 */
	public static List<TweetData> getMentions(Context context, String targetScreenName, long sinceId, int count) throws Exception {
		// Same as getFutureReplies, but with a caller-chosen count.
		TweechaRequestData requestData = new TweechaRequestData(
				context, "sys:replies",
				targetScreenName, sinceId, count);
		requestData.getTweetData();

		TweechaSQLiteOpenHelper sqliteOpenHelper = TweechaSQLiteOpenHelper.getInstance(context);
		sqliteOpenHelper.insertOrReplaceTweetData(requestData._addItems.toArray(new TweetData[0]));

		return requestData._addItems;
	}

	/**
	 * コメント付き引用取得
	 * @param context
	 * @param targetScreenName
	 * @param statusId
	 * @param sinceId
	 * @param count
	 * @param removesSinceId sinceIdのツイートを結果から除くかどうか
	 * @return
	 * @throws Exception
	 */
	public static List<TweetData> getTweetsWithComment(
			Context context, String targetScreenName, long statusId,
			long sinceId, int count, boolean removesSinceId) throws Exception {
		TweechaRequestData requestData = new TweechaRequestData(
				context, targetScreenName, statusId, sinceId, count);
		requestData.getTweetData();

		// Walks backwards so that removing index i does not shift the items still to be checked.
		for(int i = requestData._addItems.size() - 1; 0 <= i; i--) {
			if (removesSinceId &&
					requestData._addItems.get(i).getOriginalId() == sinceId) {
				requestData._addItems.remove(i);
				continue;
			}
			// Keeps only tweets whose expanded URLs, joined with spaces, contain the status URL of
			// the quoted tweet; every other search hit is removed.
			if (!StringUtils.join(requestData._addItems.get(i)._expandedUrls, " ").contains(
					TwitterUtils.getStatusUrl(targetScreenName, statusId))) {
				requestData._addItems.remove(i);
				continue;
			}
		}

		TweechaSQLiteOpenHelper sqliteOpenHelper = TweechaSQLiteOpenHelper.getInstance(context);
		sqliteOpenHelper.insertOrReplaceTweetData(requestData._addItems.toArray(new TweetData[0]));

		return requestData._addItems;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////

	public static int getCountFromIndex(Context context, int index) {
		// Index -2 requests a fixed 20 items; any other index uses TweechaUtils.getMoreCount.
		if (-2 == index) {
			return 20;
		}
		else {
			return TweechaUtils.getMoreCount(context);
		}
	}

	public static int getValidCount(Context context, int count) {
		int result = 0;
		// A zero or negative count is replaced by getMoreCount, skipping the limit check and the
		// +1 below.
		if (count <= 0) {
			result = TweechaUtils.getMoreCount(context);
		}
		else {
			// もっと読むで来たものなら上限値を設定
			if (READ_MORE_TEMP_LIMIT < count &&
					TweechaPreference.isReadMoreUpTo50(context)) {
				// For example, 100 with the preference on becomes 50, then 51 after the increment.
				count = READ_MORE_TEMP_LIMIT;
			}
			// 取得件数分データがあるか判断するために+1する
			if (200 > count) {
				// Counts of 200 or more are left unchanged; 199 becomes 200, while 200 stays 200.
				count++;
			}
			result = count;
		}
		return result;
	}
}
