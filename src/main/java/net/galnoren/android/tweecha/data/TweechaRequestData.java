/*
 * Bundles the inputs of one timeline request (Twitter client, target user, list, cursor, status id
 * or list owner and slug) with its results, and passes itself to TweechaUtils, which does the
 * fetching. Each constructor sets every final field for one kind of request and takes the Twitter
 * client from TweechaCore for the given context. getTweetData and updateTweetData write their
 * results into the mutable _addItems, _addItemIds and _addCount fields, so callers read those
 * fields after the call.
 */
package net.galnoren.android.tweecha.data;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweechaRequestData implements Serializable {
	private static final long serialVersionUID = 1L;

	public final Context _context;
	public final boolean _isOwner;
	public final Twitter _twitter;
	public final String _targetScreenName;
	public final TweetList _tweetList;
	public final long _statusId;
	public final int _index;
	public final int _count;
	public final TwitterCursor _twitterCursor;
	public final long _ownerId;
	public final String _slug;

	/**
	 * Starts as an empty list so it can be read before getTweetData runs; getTweetData replaces
	 * it.
	 */
	public List<TweetData> _addItems = new ArrayList<TweetData>();

	/**
	 * Stays null until getTweetData derives it from the fetched items.
	 */
	public List<String> _addItemIds = null;

	public int _addCount = 0;

	/**
	 * Request built around one status id, with a fixed count of 100 and no list or cursor.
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
	 * Request for a list given by owner id and slug, also with a fixed count of 100.
	 */
	public TweechaRequestData(Context context,long ownerId, String slug) {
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

	public TweechaRequestData(Context context, Boolean isOwner, String targetScreenName, TweetList tweetList,
			int index, TwitterCursor twitterCursor) {
		_context = context;
		_isOwner = isOwner;
		_twitter = TweechaCore.getTwitterInfo(context).getTwitter();
		_targetScreenName  = targetScreenName;
		_tweetList = tweetList;
		_statusId = -1;
		_index = index;
		// Count derived from index: -2 gives 20, which getValidCount raises to 21; any other index
		// uses the configured more-count, adjusted the same way.
		_count = getValidCount(context, getCountFromIndex(context, index));
		_twitterCursor = twitterCursor;
		_ownerId = 0;
		_slug = null;
	}

	public TweechaRequestData(Context context, Boolean isOwner, String targetScreenName, TweetList tweetList,
			int index, TwitterCursor twitterCursor, long ownerId, String slug) {
		_context = context;
		_isOwner = isOwner;
		_twitter = TweechaCore.getTwitterInfo(context).getTwitter();
		_targetScreenName  = targetScreenName;
		_tweetList = tweetList;
		_statusId = -1;
		_index = index;
		_count = getValidCount(context, getCountFromIndex(context, index));
		_twitterCursor = twitterCursor;
		_ownerId = ownerId;
		_slug = slug;
	}

	/**
	 * Builds its own cursor holding sinceId and a TweetList carrying only the list name, so only
	 * items after sinceId are asked for.
	 */
	public TweechaRequestData(Context context, String listName, String targetScreenName, long sinceId) {
		TwitterCursor twitterCursor = new TwitterCursor();
		twitterCursor.setSinceId(sinceId);

		_context = context;
		_isOwner = false;
		_twitter = TweechaCore.getTwitterInfo(context).getTwitter();
		_targetScreenName  = targetScreenName;
		_tweetList = new TweetList(null, listName, null);
		_statusId = 0;
		_index = 0;
		_count = 100;
		_twitterCursor = twitterCursor;
		_ownerId = 0;
		_slug = null;
	}

	/**
	 * Index -2 selects a fixed 20; every other index uses TweechaUtils.getMoreCount.
	 */
	public static int getCountFromIndex( Context context, int index ) {
		return -2 == index ?
					20 :
					TweechaUtils.getMoreCount(context);
	}

	// 0以下なら既定の件数、200未満なら1件多く取得する
	public static int getValidCount( Context context, int count ) {
		// For example, 20 becomes 21 and 250 stays 250; a count of 0 is replaced by the configured
		// more-count, which is returned without the extra one.
		if( 0 >= count ) {
			count = TweechaUtils.getMoreCount(context);
		} else if( 200 > count ) {
			count += 1;
		}
		return count;
	}

	/**
	 * Ids are derived from the list just fetched, so _addItemIds is only valid after this call.
	 */
	public void getTweetData() throws Exception {
		_addItems = TweechaUtils.getTweetData(this);
		_addItemIds = TweechaUtils.getItemIds(_addItems);
	}

	public int updateTweetData() throws IllegalStateException, TwitterException, IOException, ClassNotFoundException, ParseException {
		// The number of added items is also kept in _addCount for later reads.
		_addCount = TweechaUtils.updateTweetData(this);
		return _addCount;
	}

}
