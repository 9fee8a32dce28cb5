package net.galnoren.android.tweecha.core.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.graphics.MediaType;
import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.TweechaException;
import net.galnoren.android.tweecha.core.cache.ColorLabelCache;
import net.galnoren.android.tweecha.core.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.data.ColorLabelData;
import net.galnoren.android.tweecha.core.data.DraftData;
import net.galnoren.android.tweecha.core.data.KeywordData;
import net.galnoren.android.tweecha.core.data.MuteData;
import net.galnoren.android.tweecha.core.data.TweetedUserData;
import net.galnoren.android.tweecha.core.entity.ScreenNameEntity;
import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetData.StreamNotificationType;
import net.galnoren.android.twitter.TweetData.TweetDataType;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.DateUtils;
import net.galnoren.util.StringUtils;

import twitter4j.Paging;

/**
 * Declared final with a private constructor, so every instance, including the ones the nested
 * tasks use, comes from getInstance.
 */
public final class TweechaSQLiteOpenHelper extends SQLiteOpenHelper {

	public enum NewerOrOlder {
		Newer, Older
	};

	public static final String DB_NAME = "tweecha.db";

	/**
	 * Passed to SQLiteOpenHelper; a stored database with a lower version triggers onUpgrade, whose
	 * last step is guarded by 45 > oldVersion, so raising this number needs a matching step there
	 * and the new columns in the CREATE statements.
	 */
	public static final int DB_VERSION = 45;

	/**
	 * Column name read back by selectTweetList and getTweechaAnalysisData; it must stay equal to
	 * the itemIds column in DB_TWEET_LIST_CREATE_TABLE.
	 */
	public static final String CORUMN_ITEM_IDS = "itemIds";

	/**
	 * One row per cached item of any TweetDataType, told apart by the integer type column. Flags
	 * are text holding 'true' or 'false', media types and URLs are space-joined strings,
	 * cursor_ids is comma-joined, and createdAt and _modified_at are text written by DateUtils.
	 * _account ties each row to one account so rows can be pruned or deleted per account.
	 */
	public static final String DB_TWEET_DATA_CREATE_TABLE = "" //
			+ "	create table tweet_data (" //
			+ "		_key					text primary key," //
			+ "		_account				text not null," //
			+ "		_modified_at			text not null," //
			+ "		type					integer not null," //
			+ "		notificationType		text," //
			+ "		originalId				integer not null," //
			+ "		userId					integer not null," //
			+ "		screenName				text not null," //
			+ "		name					text not null," //
			+ "		text					text not null," //
			+ "		spannableText			text not null," //
			+ "		replyText				text not null," //
			+ "		createdAt				text not null," //
			+ "		source					text not null," //
			+ "		imageUrl				text not null," //
			+ "		profileUrlMini			text," //
			+ "		profileUrlNormal		text," //
			+ "		profileUrlBigger		text," //
			+ "		inReplyToScreenName		text not null," //
			+ "		inReplyToStatusId		integer not null," //
			+ "		inReplyToUserId			integer not null," //
			+ "		retweetedStatusDataKey	text not null," //
			+ "		retweetCount			integer not null," //
			+ "		favorite_count			integer not null," //
			+ "		senderScreenName		text not null," //
			+ "		isVerified				text not null," //
			+ "		isProtected				text not null," //
			+ "		isFavorited				text not null," //
			+ "		isRecently				text not null," //
			+ "		mediaTypes				text," //
			+ "		mediaUrls				text," //
			+ "		expandedUrls			text not null," //
			+ "		cursor_maxId			integer not null," //
			+ "		cursor_sinceId			integer not null," //
			+ "		cursor_ids				text not null," //
			+ "		cursor_searchTarget		text not null," //
			+ "		cursor_keyword			text not null" //
			+ "		, in_reply_from_status_id	text" //
			+ "		, in_reply_from_user_id		text" //
			+ "		)";

	/**
	 * The %s is filled by toWhereIn with quoted keys, so keys a and b give where _key in
	 * ('a','b'). Up to 15000 rows come back, in no stated order.
	 */
	public static final String SQL_TWEET_DATA_SELECT = "" //
			+ "	select	*" //
			+ "	from	tweet_data" //
			+ "	where	_key in (%s)" //
			+ "	limit	15000";

	/**
	 * Upgrade step for version 37; the default 0 lets existing rows meet the not null rule.
	 */
	public static final String SQL_TWEET_DATA_ALTER_TABLE_FAVORITE_COUNT = ""
			+ "	alter table tweet_data" //
			+ "	add favorite_count int not null default 0";

	/**
	 * The 39 placeholders follow the column list one for one, and insertOrReplaceTweetData binds
	 * them by these positions, so adding a column means changing the list, the placeholders and
	 * the bind indexes together. A row with an existing _key is removed and written again in full.
	 */
	public static final String SQL_TWEET_DATA_INSERT_OR_REPLACE = "" //
			+ "	insert or replace into tweet_data ("
			+ "		_key, _account, _modified_at,"
			+ "		type, notificationType, originalId, userId, screenName, name, text, spannableText, replyText,"
			+ "		createdAt, source, imageUrl, profileUrlMini, profileUrlNormal, profileUrlBigger, inReplyToScreenName, inReplyToStatusId, inReplyToUserId,"
			+ "		retweetedStatusDataKey, retweetCount, favorite_count, senderScreenName, isVerified, isProtected, isFavorited,"
			+ "		isRecently, mediaTypes, mediaUrls, expandedUrls,"
			+ "		cursor_maxId, cursor_sinceId, cursor_ids, cursor_searchTarget, cursor_keyword, in_reply_from_status_id, in_reply_from_user_id"
			+ "		) "
			+ "	values (" //
			+ "		  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" //
			+ "		, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" //
			+ "		, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" //
			+ "		, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

	/**
	 * These ALTER statements add columns that DB_TWEET_DATA_CREATE_TABLE already contains, so they
	 * matter only in onUpgrade for older files; they have no default, so rows that existed before
	 * read null in the new column.
	 */
	public static final String SQL_TWEET_DATA_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_MINI = "" //
			+ "alter table tweet_data add profileUrlMini text";

	public static final String SQL_TWEET_DATA_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_NORMAL = "" //
			+ "alter table tweet_data add profileUrlNormal text";

	public static final String SQL_TWEET_DATA_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_BIGGER = "" //
			+ "alter table tweet_data add profileUrlBigger text";

	public static final String SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_MEDIA_URLS = "" //
			+ "alter table tweet_data add mediaUrls text";

	public static final String SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_NOTIFICATION_TYPE = "" //
			+ "alter table tweet_data add notificationType text";

	public static final String SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_MEDIA_TYPES = "" //
			+ "alter table tweet_data add mediaTypes text";

	public static final String SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_IN_REPLY_FROM_STATUS_ID = ""
			+ "alter table tweet_data add in_reply_from_status_id text";

	public static final String SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_IN_REPLY_FROM_USER_ID = ""
			+ "alter table tweet_data add in_reply_from_user_id text";

	/**
	 * One row per timeline list; itemIds holds the ordered tweet_data keys joined by commas, and
	 * the analysis query looks a list up by a key of the form screenName:itemName.
	 */
	public static final String DB_TWEET_LIST_CREATE_TABLE = "" //
			+ "	create table tweet_list (" //
			+ "		_key				text primary key," //
			+ "		_modified_at		text not null," //
			+ "		screenName			text not null," //
			+ "		name				text not null," //
			+ "		title				text not null," //
			+ "		itemIds				text not null" //
			+ "		)";

	public static final String SQL_TWEET_LIST_SELECT = "" //
			+ "	select	*" //
			+ "	from	tweet_list" //
			+ "	where	_key = ?" //
			+ "	limit	100";

	/**
	 * Filled by selectTweetList with keys quoted by toWhereIn; at most 100 lists come back per
	 * call.
	 */
	public static final String SQL_TWEET_LIST_SELECT_WHERE_IN = "" //
			+ "	select	*" //
			+ "	from	tweet_list" //
			+ "	where	_key IN (%s)" //
			+ "	limit	100";

	public static final String SQL_TWEET_LIST_INSERT_OR_REPLACE = "" //
			+ "	insert or replace into tweet_list ("
			+ "		_key," //
			+ "		_modified_at," //
			+ "		screenName," //
			+ "		name," //
			+ "		title," //
			+ "		itemIds" //
			+ "		) " //
			+ "	values (" //
			+ "		?, ?, ?, ?, ?, ?" //
			+ "		)";

	/**
	 * Used by deleteTweetList right after selectTweetListAndUpdateAndDelete restamped the lists
	 * still in use, so it removes that screen name's other lists. The < compares the stored text
	 * values.
	 */
	public static final String SQL_TWEET_LIST_DELETE_MODIFIED_AT = "" //
			+ "	delete from	tweet_list" //
			+ "	where		_modified_at < ?" //
			+ "	and			screenName = ?";

	/**
	 * The date is written into the SQL as a quoted literal rather than bound, and the key list
	 * comes from toWhereIn.
	 */
	public static final String SQL_TWEET_LIST_UPDATE_MODIFIED_AT_WITH_IN = "" //
			+ "	update" //
			+ "	tweet_list" //
			+ "	set		_modified_at = '%s'" //
			+ "	where	_key in (%s)";

	public static final String SQL_TWEET_LIST_DELETE_ACCOUNT = "" //
			+ "	delete from	tweet_list" //
			+ "	where		screenName = ?";

	/**
	 * insertOrReplaceAccount binds the screen name to _key, so there is one row per screen name.
	 * icon is a blob and the two flags are 'true' or 'false' text.
	 */
	public static final String DB_ACCOUNT_CREATE_TABLE = "" //
			+ "	create table account (" //
			+ "		_key					text primary key," //
			+ "		_modified_at			text not null," //
			+ "		access_token			text not null," //
			+ "		access_token_secret		text not null," //
			+ "		logged_in_at			text not null," //
			+ "		user_id					integer not null," //
			+ "		screen_name				text not null," //
			+ "		name					text not null," //
			+ "		description				text not null," //
			+ "		location				text not null," //
			+ "		website					text not null," //
			+ "		icon_url				text not null," //
			+ "		profileUrlMini			text," //
			+ "		profileUrlNormal		text," //
			+ "		profileUrlBigger		text," //
			+ "		headerImageUrl			text," //
			+ "		icon					blob not null," //
			+ "		statuses_count			integer not null," //
			+ "		friends_count			integer not null," //
			+ "		followers_count			integer not null," //
			+ "		favorites_count			integer not null," //
			+ "		listed_count			integer not null," //
			+ "		is_verified				text not null," //
			+ "		is_protected			text not null" //
			+ "		)";

	/**
	 * 24 placeholders matching the 24 listed columns in order; insertOrReplaceAccount binds
	 * indexes 1 to 24 in this order.
	 */
	public static final String SQL_ACCOUNT_INSERT_OR_REPLACE = "" //
			+ "	insert or replace into account ("
			+ "		_key,"
			+ "		_modified_at,"
			+ "		access_token,"
			+ "		access_token_secret,"
			+ "		logged_in_at,"
			+ "		user_id,"
			+ "		screen_name,"
			+ "		name,"
			+ "		description,"
			+ "		location,"
			+ "		website,"
			+ "		icon_url,"
			+ "		profileUrlMini,"
			+ "		profileUrlNormal,"
			+ "		profileUrlBigger,"
			+ "		headerImageUrl,"
			+ "		icon,"
			+ "		statuses_count,"
			+ "		friends_count,"
			+ "		followers_count,"
			+ "		favorites_count,"
			+ "		listed_count,"
			+ "		is_verified,"
			+ "		is_protected"
			+ "		)"
			+ "	values ("
			+ "		  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
			+ "		, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
			+ "		, ?, ?, ?, ?)";

	public static final String SQL_COLOR_LABEL_SELECT = "" //
			+ "	select		*" //
			+ "	from		color_label" //
			+ "	where		_key = ?" //
			+ "	limit		1";

	/**
	 * Returns up to 1000 labels of one account; initializeTweetData loads them into
	 * ColorLabelCache through selectColorLabelByAccount.
	 */
	public static final String SQL_COLOR_LABEL_SELECT_BY_ACCOUNT = "" //
			+ "	select		*" //
			+ "	from		color_label" //
			+ "	where		_account = ?" //
			+ "	limit		1000";

	public static final String SQL_ACCOUNT_SELECT = "" //
			+ "	select	*" //
			+ "	from	account" //
			+ "	where	_key = ?" //
			+ "	limit	1";

	/**
	 * Used by selectAccount when the key is empty: most recent login first, so the first row is
	 * the account used last.
	 */
	public static final String SQL_ACCOUNT_SELECT_ALL = "" //
			+ "	select		*" //
			+ "	from		account" //
			+ "	order by	logged_in_at desc" //
			+ "	limit		100";

	/**
	 * isMultipleAccount reads the single count value from column 0.
	 */
	public static final String SQL_ACCOUNT_SELECT_COUNT = "select count(1) from account";

	/**
	 * The default 'false' equals the Boolean.toString output used on insert, so rows that existed
	 * before the column read back as false through Boolean.parseBoolean.
	 */
	public static final String SQL_ACCOUNT_ALTER_TABLE_IS_VERIFIED = "" //
			+ "	alter table account" //
			+ "	add is_verified boolean not null default 'false'";
	/**
	 * Same default rule for tweet_data; applied in the version 32 upgrade in its own try.
	 */
	public static final String SQL_TWEET_DATA_ALTER_TABLE_IS_VERIFIED = "" //
			+ "	alter table tweet_data" //
			+ "	add isVerified boolean not null default 'false'";

	/**
	 * updateAccountLoggedInAt sets this to now, which moves the account to the top of
	 * SQL_ACCOUNT_SELECT_ALL.
	 */
	public static final String SQL_ACCOUNT_UPDATE_LOGGED_IN_AT = "" //
			+ "	update	account" //
			+ "	set		logged_in_at = ?" //
			+ "	where	_key = ?";

	public static final String SQL_ACCOUNT_DELETE = "" //
			+ "	delete from account" //
			+ "	where	_key = ?";

	public static final String SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_MINI = "" //
			+ "alter table account add profileUrlMini text";

	public static final String SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_NORMAL = "" //
			+ "alter table account add profileUrlNormal text";

	public static final String SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_BIGGER = "" //
			+ "alter table account add profileUrlBigger text";

	public static final String SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_HEADER_IMAGE_URL = "" //
			+ "alter table account add headerImageUrl text";

	/**
	 * Keyed by _key, with _account used to load or delete all labels of one account at once.
	 */
	public static final String DB_COLOR_LABEL_CREATE_TABLE = "" //
			+ "	create table color_label (" //
			+ "		_key				text primary key," //
			+ "		_account			text not null," //
			+ "		_modified_at		text not null," //
			+ "		user_id				integer not null," //
			+ "		screen_name			text not null," //
			+ "		color_code			text not null" //
			+ "		)";

	public static final String SQL_COLOR_LABEL_INSERT_OR_REPLACE = "" //
			+ "	insert or replace into color_label ("
			+ "		_key,"
			+ "		_account,"
			+ "		_modified_at,"
			+ "		user_id,"
			+ "		screen_name,"
			+ "		color_code"
			+ "		)"
			+ "	values ("
			+ "		?, ?, ?, ?, ?, ?"
			+ "		)";

	public static final String SQL_COLOR_LABEL_DELETE = "" //
			+ "	delete from color_label" //
			+ "	where	_key = ?";

	public static final String SQL_COLOR_LABEL_DELETE_ACCOUNT = "" //
			+ "	delete from color_label" //
			+ "	where	_account = ?";

	/**
	 * Holds encoded image bytes by key; selectImage decodes them with ImageUtils.toBitmap and
	 * deleteImageByDate expires rows by _modified_at.
	 */
	public static final String DB_IMAGE_CREATE_TABLE = "" //
			+ "	create table image (" //
			+ "		_key				text primary key," //
			+ "		_modified_at		text not null," //
			+ "		data				blob not null" //
			+ "		)";

	public static final String SQL_IMAGE_SELECT = "" //
			+ "	select		*" //
			+ "	from		image" //
			+ "	where		_key = ?" //
			+ "	limit		1";

	public static final String SQL_IMAGE_INSERT_OR_REPLACE = "" //
			+ "	insert or replace into image ("
			+ "		_key,"
			+ "		_modified_at,"
			+ "		data"
			+ "		)"
			+ "	values ("
			+ "		?, ?, ?"
			+ "		)";

	public static final String SQL_IMAGE_DELETE = "" //
			+ "	delete from image" //
			+ "	where	_key = ?";

	public static final String SQL_IMAGE_DELETE_BY_DATE = "" //
			+ "	delete from image" //
			+ "	where	_modified_at < ?";

	/**
	 * is_enabled is 'true' or 'false' text read back with Boolean.parseBoolean.
	 */
	public static final String DB_MUTE_CREATE_TABLE = "" //
			+ "	create table mute (" //
			+ "		_key				text primary key," //
			+ "		_modified_at		text not null," //
			+ "		category			text not null," //
			+ "		text				text not null," //
			+ "		is_enabled			text not null" //
			+ "		)";

	/**
	 * Ordered by _key, the same order as the TreeMap selectMute fills; at most 1500 rows.
	 */
	public static final String SQL_MUTE_SELECT_ALL = "" //
			+ "	select		*" //
			+ "	from		mute" //
			+ "	order by	_key" //
			+ "	limit		1500";

	public static final String SQL_MUTE_INSERT_OR_REPLACE = "" //
			+ "	insert or replace into mute ("
			+ "		_key,"
			+ "		_modified_at,"
			+ "		category,"
			+ "		text,"
			+ "		is_enabled"
			+ "		)"
			+ "	values ("
			+ "		?, ?, ?, ?, ?"
			+ "		)";

	public static final String SQL_MUTE_DELETE = "" //
			+ "	delete from mute" //
			+ "	where	_key = ?";

	/**
	 * A draft with neither text nor photo is never stored: insertOrReplaceDraft deletes it
	 * instead.
	 */
	public static final String DB_DRAFT_CREATE_TABLE = "" //
			+ "	create table draft (" //
			+ "		_key					text primary key," //
			+ "		_modified_at			text not null," //
			+ "		category				text not null," //
			+ "		text					text not null," //
			+ "		in_reply_to_status_id	integer not null," //
			+ "		in_reply_to_screen_name	text not null," //
			+ "		photo_path				text not null" //
			+ "		)";

	public static final String SQL_DRAFT_SELECT_ALL = "" //
			+ "	select		*" //
			+ "	from		draft" //
			+ "	order by	_modified_at desc" //
			+ "	limit		1000";

	public static final String SQL_DRAFT_INSERT_OR_REPLACE = "" //
			+ "	insert or replace into draft ("
			+ "		_key,"
			+ "		_modified_at,"
			+ "		category,"
			+ "		text,"
			+ "		in_reply_to_status_id,"
			+ "		in_reply_to_screen_name,"
			+ "		photo_path"
			+ "		)"
			+ "	values ("
			+ "		?, ?, ?, ?, ?, ?, ?"
			+ "		)";

	public static final String SQL_DRAFT_DELETE = "" //
			+ "	delete from draft" //
			+ "	where	_key = ?";

	public static final String DB_TWEETED_USERS_CREATE_TABLE = "" //
			+ "	create table tweeted_users (" //
			+ "		_key					text primary key," //
			+ "		_modified_at			text not null," //
			+ "		screen_name				text not null," //
			+ "		name					text not null" //
			+ "		)";

	/**
	 * Newest first; the order survives only if the map passed to selectTweetedUsers keeps
	 * insertion order.
	 */
	public static final String SQL_TWEETED_USERS_SELECT_ALL = "" //
			+ "	select		*" //
			+ "	from		tweeted_users" //
			+ "	order by	_modified_at desc" //
			+ "	limit		1000";

	public static final String SQL_TWEETED_USERS_INSERT_OR_REPLACE = "" //
			+ "	insert or replace into tweeted_users ("
			+ "		_key,"
			+ "		_modified_at,"
			+ "		screen_name,"
			+ "		name"
			+ "		)"
			+ "	values ("
			+ "		?, ?, ?, ?"
			+ "		)";

	public static final String SQL_TWEETED_USERS_DELETE = "" //
			+ "	delete from tweeted_users" //
			+ "	where	_key = ?";

	public static final String DB_KEYWORD_CREATE_TABLE = "" //
			+ "	create table keywords (" //
			+ "		_key					text primary key," //
			+ "		_modified_at			text not null," //
			+ "		category				text not null," //
			+ "		text					text not null" //
			+ "		)";

	public static final String SQL_KEYWORD_SELECT_ALL = "" //
			+ "	select		*" //
			+ "	from		keywords" //
			+ "	order by	_modified_at desc" //
			+ "	limit		1000";

	public static final String SQL_KEYWORD_INSERT_OR_REPLACE = "" //
			+ "	insert or replace into keywords ("
			+ "		_key,"
			+ "		_modified_at,"
			+ "		category,"
			+ "		text"
			+ "		)"
			+ "	values ("
			+ "		?, ?, ?, ?"
			+ "		)";

	public static final String SQL_KEYWORD_DELETE = "" //
			+ "	delete from keywords" //
			+ "	where	_key = ?";

	/**
	 * %1$s and %2$s are the screen name and list name with quotes doubled by
	 * getTweeListSqlForTweechaAnalysis, so screen name ab and list sys:mentions give _key =
	 * 'ab:sys:mentions'.
	 */
	public static final String SQL_SELECT_TWEET_LIST_FOR_TWEECHA_ANALYSIS = ""
			+ "  select    *"
			+ "   from    tweet_list"
			+ "   where    _key = '%1$s:%2$s'"
			+ "  limit    2000";

	/**
	 * The inner query reduces the given tweets to one row per userId, and SQLite takes the bare
	 * columns of that row from the tweet holding max(createdAt). The outer query then counts those
	 * rows per source, largest first, so count is a number of distinct users, not of tweets.
	 */
	public static final String SQL_SELECT_TWEET_DATA_FOR_TWEECHA_ANALYSIS = ""
			+ "  select    source    , count(*) as count"
			+ "  from    (       select        userId        , screenName        , _key        , source        , max(createdAt)       from        tweet_data       where        _key in (           %1$s        )       group by        userId    )   group by    source   order by    count(*) desc   limit    1000";

	/**
	 * %OPERATOR% is replaced by > or < in selectComversationDMsData, not by String.format. The two
	 * bracketed pairs match messages in either direction between the same two screen names, and
	 * the newest 20 come first.
	 */
	public static final String SQL_TWEET_DM_DATA_SELECT = ""
			+ "	select		*"
			+ "	from		tweet_data" //
			+ "	where		type = ?" //
			+ "             and ((screenName = ? and inReplyToScreenName = ?) or (screenName = ? and inReplyToScreenName = ?))" //
			+ "             and originalId %OPERATOR% ?"
			+ " order by	originalId desc" //
			+ "	limit		20";

	/**
	 * Bound with key + '%' by selectTweetDataLikeKey for a prefix match; only the first match is
	 * returned.
	 */
	public static final String SQL_TWEET_DATA_SELECT_LIKE = "" //
			+ "	select	*" //
			+ "	from	tweet_data" //
			+ "	where	_key like ?" //
			+ "	limit	1";

	public static final String SQL_TWEET_DATA_DELETE_ACCOUNT = "" //
			+ "	delete from tweet_data" //
			+ "	where	_account = ?";

	/**
	 * %%URL%% is not a format string: replacing %URL% in it leaves one % on each side, so a URL u
	 * becomes expandedUrls like '%u%' and matches u anywhere in the space-joined list.
	 */
	public static final String SQL_TWEET_DATA_SELECT_BY_IN_REPLY_TO_STATUS_ID = ""
			+ "	select		*"
			+ "	from		tweet_data"
			+ "	where		_account = ?" //
			+ "             and (inReplyToStatusId = ? or expandedUrls like '%%URL%%')"
			+ " order by	originalId desc" //
			+ "	limit		1000";

	/**
	 * Both values are written into the SQL text, the account quoted by escapeLiteral and the kept
	 * keys by toWhereIn; every row of that account whose key is not in the list is removed.
	 */
	public static final String SQL_TWEET_DATA_DELETE = "" //
			+ "	delete from tweet_data" //
			+ "	where	_account = '%s'" //
			+ "	and		_key not in (%s)";

	/**
	 * Has no account filter, so it finds the newest reply to the user across all accounts.
	 */
	public static final String SQL_TWEET_DATA_SELECT_TOP_STATUS_ID_BY_IN_REPLY_TO_USER_ID = ""
			+ "	select		*"
			+ "	from		tweet_data" //
			+ "	where		inReplyToUserId = ?" //
			+ " order by	originalId desc" //
			+ "	limit		1";

	/**
	 * %1$s takes optional originalId bounds from selectTweetDataForStreamNotifications and the
	 * limit is bound as the page count. A notification row is one whose notificationType is set
	 * and is not the undefined name, which insertOrReplaceTweetData writes for ordinary rows when
	 * the item's type is undefined.
	 */
	public static final String SQL_TWEET_DATA_SELECT_FOR_STREAM_NOTIFICATION = ""
			+ "	select		*"
			+ "	from		tweet_data" //
			+ "	where		_account = ?" //
			+ "	            and (notificationType is not null and notificationType <> '"
			+ StreamNotificationType.undefined.name()
			+ "')             %1$s"
			+ " order by	originalId desc" //
			+ "	limit		?";

	/**
	 * Same filter as above without paging, returning keys only; deleteTweetData adds these newest
	 * 1000 keys to its keep list.
	 */
	public static final String SQL_TWEET_DATA_SELECT_FOR_RECYCLING_STREAM_NOTIFICATION = ""
			+ "	select		_key"
			+ "	from		tweet_data" //
			+ "	where		_account = ?"
			+ "	            and (notificationType is not null and notificationType <> '"
			+ StreamNotificationType.undefined.name()
			+ "')"
			+ " order by	originalId desc" //
			+ "	limit		1000";

	/**
	 * Set by the first getInstance call and returned on every later call.
	 */
	private static TweechaSQLiteOpenHelper s_instance = null;

	/**
	 * The context given to the first getInstance call; later callers' contexts are not stored.
	 * getTweechaAnalysisData, initializeTweetData and the retweet lookup use it.
	 */
	private Context _context = null;

	/**
	 * Opened writable once in the constructor; every method and all nested transactions run on
	 * this one connection.
	 */
	private SQLiteDatabase _db = null;

	/**
	 * Builds the per-source count query for the given tweet keys, each quoted by toWhereIn.
	 */
	public static String getTweetDataSqlForTweechaAnalysis(List<String> itemIds) {
		return String.format(SQL_SELECT_TWEET_DATA_FOR_TWEECHA_ANALYSIS,
				toWhereIn(itemIds.toArray(new String[0])));
	}

	/**
	 * Both parts are quote-escaped because they are spliced into the SQL text instead of bound.
	 */
	public static String getTweeListSqlForTweechaAnalysis(String screenName,
			String itemName) {
		return String.format(SQL_SELECT_TWEET_LIST_FOR_TWEECHA_ANALYSIS,
				escapeLiteral(screenName), escapeLiteral(itemName));
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal, so O'Neil becomes O''Neil. Null
	 * passes through, and String.format then writes it as the word null.
	 */
	private static String escapeLiteral(String value) {
		return (value == null) ? null : value.replace("'", "''");
	}

	/**
	 * Builds the body of an IN list: each value is quoted and escaped by
	 * DatabaseUtils.appendEscapedSQLString and a null becomes the keyword null. For example, a,
	 * null and b'c give 'a',null,'b''c', and an empty array gives an empty string.
	 */
	private static String toWhereIn(String[] values) {
		StringBuilder builder = new StringBuilder();
		for (String value : values) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			if (value == null) {
				builder.append("null");
			} else {
				DatabaseUtils.appendEscapedSQLString(builder, value);
			}
		}
		return builder.toString();
	}

	// ============================================================
	private TweechaSQLiteOpenHelper(Context context) {
		// Calling getWritableDatabase here creates or upgrades the file at once through onCreate
		// or onUpgrade, so the first getInstance call does that disk work on its caller's thread.
		super(context, DB_NAME, null, DB_VERSION);
		_context = context;
		_db = this.getWritableDatabase();
	}

	/**
	 * Lazily creates the single helper; every later call returns the same instance whatever
	 * context it passes.
	 */
	public static TweechaSQLiteOpenHelper getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new TweechaSQLiteOpenHelper(context);
		}
		return s_instance;
	}

	public SQLiteDatabase getDatabase() {
		return _db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_TWEET_DATA_CREATE_TABLE);
		db.execSQL(DB_TWEET_LIST_CREATE_TABLE);
		db.execSQL(DB_ACCOUNT_CREATE_TABLE);
		db.execSQL(DB_COLOR_LABEL_CREATE_TABLE);
		db.execSQL(DB_IMAGE_CREATE_TABLE);
		db.execSQL(DB_MUTE_CREATE_TABLE);
		db.execSQL(DB_DRAFT_CREATE_TABLE);
		db.execSQL(DB_TWEETED_USERS_CREATE_TABLE);
		db.execSQL(DB_KEYWORD_CREATE_TABLE);
		ScreenNameEntity.createTable(db);
	}

	/**
	 * Closes the shared connection and then the helper; calls made through this instance
	 * afterwards use the closed _db.
	 */
	public void onDestroy() {
		if (_db != null) {
			_db.close();
		}
		close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// for ver 11
		if (11 > oldVersion) {
			// Below version 11 the tweet tables are dropped and recreated from the current schema,
			// discarding cached tweets and lists. The later tweet_data ALTER steps then hit
			// columns that already exist and are caught by their try blocks.
			db.execSQL("drop table tweet_data;");
			db.execSQL("drop table tweet_list;");
			db.execSQL(DB_TWEET_DATA_CREATE_TABLE);
			db.execSQL(DB_TWEET_LIST_CREATE_TABLE);
		}
		// for ver 12
		if (12 > oldVersion) {
			try {
				db.execSQL(DB_ACCOUNT_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 15
		if (15 > oldVersion) {
			try {
				db.execSQL(DB_COLOR_LABEL_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 16
		if (16 > oldVersion) {
			try {
				db.execSQL(DB_IMAGE_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 19
		if (19 > oldVersion) {
			try {
				db.execSQL(DB_MUTE_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 22
		if (22 > oldVersion) {
			try {
				db.execSQL(DB_DRAFT_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 23
		if (23 > oldVersion) {
			try {
				db.execSQL(DB_TWEETED_USERS_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 27
		if (27 > oldVersion) {
			try {
				db.execSQL(DB_KEYWORD_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 32
		if (32 > oldVersion) {
			// Each statement has its own try, so an account column that already exists does not
			// stop the tweet_data statement.
			try {
				db.execSQL(SQL_ACCOUNT_ALTER_TABLE_IS_VERIFIED);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.execSQL(SQL_TWEET_DATA_ALTER_TABLE_IS_VERIFIED);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 36
		if (36 > oldVersion) {
			try {
				ScreenNameEntity.createTable(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 37
		if (37 > oldVersion) {
			try {
				db.execSQL(SQL_TWEET_DATA_ALTER_TABLE_FAVORITE_COUNT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 38
		if (38 > oldVersion) {
			// Within one try, a statement that throws skips the statements after it in that same
			// try; the account and tweet_data groups are kept in separate tries.
			try {
				db.execSQL(SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_MINI);
				db.execSQL(SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_NORMAL);
				db.execSQL(SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_BIGGER);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.execSQL(SQL_TWEET_DATA_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_MINI);
				db.execSQL(SQL_TWEET_DATA_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_NORMAL);
				db.execSQL(SQL_TWEET_DATA_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_BIGGER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 39
		if (39 > oldVersion) {
			try {
				db.execSQL(SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_HEADER_IMAGE_URL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 40
		if (40 > oldVersion) {
			try {
				db.execSQL(SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_MEDIA_URLS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 42
		if (42 > oldVersion) {
			try {
				db.execSQL(SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_NOTIFICATION_TYPE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 44
		if (44 > oldVersion) {
			try {
				db.execSQL(SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_MEDIA_TYPES);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// for ver 45
		if (45 > oldVersion) {
			try {
				db.execSQL(SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_IN_REPLY_FROM_STATUS_ID);
				db.execSQL(SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_IN_REPLY_FROM_USER_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ============================================================
	// Tweet Data
	// ============================================================
	// ------------------------------------------------------------
	public void insertOrReplaceTweetData(TweetData[] items,
			boolean isTransactionEnabled) {
		// Null or empty input returns before the statement is compiled or any transaction is
		// begun.
		if (items == null || items.length == 0) {
			return;
		}
		Date modifiedAt = new Date();
		// Retweeted originals found in the loop are written after it by one recursive call rather
		// than interleaved with the retweets.
		List<TweetData> subItems = new ArrayList<TweetData>();
		try {
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_TWEET_DATA_INSERT_OR_REPLACE);
			if (isTransactionEnabled) {
				_db.beginTransaction();
			}
			for (TweetData item : items) {
				// Null entries are skipped, so an array with gaps still writes its other items.
				if (item == null) {
					continue;
				}
				// For a status that is a retweet, the original is fetched from TweetDataCache by
				// its key so that it is saved too. A missing original is only logged, and an
				// exception from the lookup is printed, and in both cases the retweet row itself
				// is still written.
				if (TweetDataType.status == item.getType()
						&& item.hasRetweetedStatus()) {
					try {
						TweetData subItem = TweetDataCache.get(_context,
								item.getRetweetedStatusDataKey());
						if (subItem == null) {
							Log.e("insertOrReplaceTweetDat",
									"subItem is null: "
											+ item.getRetweetedStatusDataKey());
						} else {
							subItems.add(subItem);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// bindString and bindLong replace any value left from the previous item, so the
				// compiled statement is reused for every row. bindString throws on null, so each
				// value bound directly must be non-null.
				sqliteStatement.bindString(1, item.getKey());
				sqliteStatement.bindString(2, item.getAccount());
				sqliteStatement.bindString(3,
						DateUtils.formatDateToDateDateMilisec(modifiedAt));
				sqliteStatement.bindLong(4, item.getType().getValue());
				sqliteStatement.bindString(5, item._notificationType.name());
				sqliteStatement.bindLong(6, item.getOriginalId());
				sqliteStatement.bindLong(7, item.getUserId());
				sqliteStatement.bindString(8, item.getScreenName());
				sqliteStatement.bindString(9, item.getName());
				sqliteStatement.bindString(10, item.getText());
				sqliteStatement.bindString(11, item.getSpannableText());
				sqliteStatement.bindString(12, item.getReplyText());
				// Source goes to index 14 before createdAt goes to index 13; binding is by
				// position, so the order of these calls does not matter.
				sqliteStatement.bindString(14, item.getSource());
				sqliteStatement.bindString(13,
						DateUtils.formatDateToDateDateMilisec(item
								.getCreatedAt()));
				// Index 15 is the imageUrl column, and it holds _profileUrlOriginal; the readers
				// load it back into that same field.
				sqliteStatement.bindString(15,
						StringUtils.toString(item._profileUrlOriginal));
				sqliteStatement.bindString(16,
						StringUtils.toString(item._profileUrlMini));
				sqliteStatement.bindString(17,
						StringUtils.toString(item._profileUrlNormal));
				sqliteStatement.bindString(18,
						StringUtils.toString(item._profileUrlBigger));
				sqliteStatement.bindString(19, item.getInReplyToScreenName());
				sqliteStatement.bindLong(20, item.getInReplyToStatusId());
				sqliteStatement.bindLong(21, item.getInReplyToUserId());
				sqliteStatement.bindString(22,
						item.getRetweetedStatusDataKey());
				sqliteStatement.bindLong(23, item.getRetweetCount());
				sqliteStatement.bindLong(24, item.getFavoriteCount());
				sqliteStatement.bindString(25, item.getSenderScreenName());
				sqliteStatement.bindString(26, item.isVerified().toString());
				sqliteStatement.bindString(27, item.isProtected().toString());
				sqliteStatement.bindString(28, item.isFavorited().toString());
				sqliteStatement.bindString(29, item.isRecently().toString());
				// Media types and URLs are joined with single spaces and split on spaces when read
				// back, so an entry containing a space would come back as two entries.
				sqliteStatement.bindString(30, StringUtils.join(
						MediaType.getStrings(item._mediaTypes), " "));
				sqliteStatement.bindString(31, StringUtils.join(
						item._mediaUrls.toArray(new String[] {}), " "));
				sqliteStatement.bindString(32, StringUtils.join(item
						.getExpandedUrls().toArray(new String[] {}), " "));
				sqliteStatement.bindLong(33, item.getTwitterCursor()
						.getMaxId());
				sqliteStatement.bindLong(34, item.getTwitterCursor()
						.getSinceId());
				// Cursor ids are joined with commas, and an empty or null array is stored as an
				// empty string, which every reader turns back into an empty long array.
				long[] friendIds = item.getTwitterCursor().getIDs();
				if (friendIds != null && friendIds.length > 0) {
					sqliteStatement.bindString(35,
							StringUtils.join(friendIds, ","));
				} else {
					sqliteStatement.bindString(35, "");
				}
				sqliteStatement.bindString(36, item.getTwitterCursor()
						.getSearchTarget());
				sqliteStatement.bindString(37, item.getTwitterCursor()
						.getKeyword());
				sqliteStatement.bindLong(38, item._inReplyFromStatusId);
				sqliteStatement.bindLong(39, item._inReplyFromUserId);
				sqliteStatement.execute();
			}
			// The recursive call passes false so the originals join the transaction opened above;
			// an original that is itself a retweet goes through the same path again.
			if (subItems != null && subItems.size() > 0) {
				insertOrReplaceTweetData(
						subItems.toArray(new TweetData[] {}), false);
			}
			// Screen names of the same items are recorded through ScreenNameEntity on the shared
			// connection, inside the same transaction when one is open.
			ScreenNameEntity.insertOrReplace(_db, isTransactionEnabled, false,
					items);
			// Marked successful only after all rows, originals and screen names are written; any
			// exception skips this line, and endTransaction in finally then rolls the whole batch
			// back.
			if (isTransactionEnabled) {
				_db.setTransactionSuccessful();
			}
		} finally {
			if (_db != null && isTransactionEnabled && _db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ------------------------------------------------------------
	public void insertOrReplaceTweetData(TweetData[] items) {
		insertOrReplaceTweetData(items, true);
	}

	// ------------------------------------------------------------
	public void deleteTweetData(String account, List<String> ids) {
		List<String> streamNotifications = selectTweetDataKeysForRecyclingStreamNotifications(account);
		ids.addAll(streamNotifications);
		String sql = String.format(SQL_TWEET_DATA_DELETE, escapeLiteral(account),
				toWhereIn(ids.toArray(new String[] {})));
		try {
			_db.beginTransaction();
			_db.execSQL(sql);
			_db.setTransactionSuccessful();
		} finally {
			if (_db != null && _db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ------------------------------------------------------------
	public void selectTweetData(String deleteByAccount, String[] ids,
			List<TweetData> items, Boolean isRoot) throws IOException,
			ClassNotFoundException, ParseException {
		// Nothing is read and no pruning task starts for null or empty ids.
		if (ids == null || ids.length == 0) {
			return;
		}
		List<String> subIds = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql = String.format(SQL_TWEET_DATA_SELECT,
					toWhereIn(ids));
			cursor = _db.rawQuery(sql, null);
			// Column indexes are looked up once before the loop; the reads below need every named
			// column to exist, which onCreate or the upgrade steps provide.
			int accountIndex = cursor.getColumnIndex("_account");
			int typeIndex = cursor.getColumnIndex("type");
			int notificationTypeIndex = cursor.getColumnIndex("notificationType");
			int originalIdIndex = cursor.getColumnIndex("originalId");
			int userIdIndex = cursor.getColumnIndex("userId");
			int screenNameIndex = cursor.getColumnIndex("screenName");
			int nameIndex = cursor.getColumnIndex("name");
			int textIndex = cursor.getColumnIndex("text");
			int spannableTextIndex = cursor.getColumnIndex("spannableText");
			int replyTextIndex = cursor.getColumnIndex("replyText");
			int createdAtIndex = cursor.getColumnIndex("createdAt");
			int sourceIndex = cursor.getColumnIndex("source");
			int imageUrlIndex = cursor.getColumnIndex("imageUrl");
			int profleUrlMiniIndex = cursor.getColumnIndex("profileUrlMini");
			int profleUrlNormalIndex = cursor.getColumnIndex("profileUrlNormal");
			int profleUrlBiggerIndex = cursor.getColumnIndex("profileUrlBigger");
			int inReplyToScreenNameIndex = cursor
					.getColumnIndex("inReplyToScreenName");
			int inReplyToStatusIdIndex = cursor
					.getColumnIndex("inReplyToStatusId");
			int inReplyToUserIdIndex = cursor.getColumnIndex("inReplyToUserId");
			int retweetedStatusDataKeyIndex = cursor
					.getColumnIndex("retweetedStatusDataKey");
			int retweetCountIndex = cursor.getColumnIndex("retweetCount");
			int favoriteCountIndex = cursor.getColumnIndex("favorite_count");
			int senderScreenNameIndex = cursor
					.getColumnIndex("senderScreenName");
			int verifiedIndex = cursor.getColumnIndex("isVerified");
			int protectedIndex = cursor.getColumnIndex("isProtected");
			int favoritedIndex = cursor.getColumnIndex("isFavorited");
			int recentlyIndex = cursor.getColumnIndex("isRecently");
			int mediaTypesIndex = cursor.getColumnIndex("mediaTypes");
			int mediaUrlsIndex = cursor.getColumnIndex("mediaUrls");
			int expandedUrlsIndex = cursor.getColumnIndex("expandedUrls");
			int curosorMaxIdIndex = cursor.getColumnIndex("cursor_maxId");
			int curosorSiceIdIndex = cursor.getColumnIndex("cursor_sinceId");
			int cursorIdsIndex = cursor.getColumnIndex("cursor_ids");
			int cursorSearchTargetIndex = cursor
					.getColumnIndex("cursor_searchTarget");
			int cursorKeywordIndex = cursor.getColumnIndex("cursor_keyword");
			int inReplayFromStatusIdIndex = cursor
					.getColumnIndex("in_reply_from_status_id");
			int inReplayFromUserIdIndex = cursor
					.getColumnIndex("in_reply_from_user_id");
			while (cursor.moveToNext()) {
				TweetData item = new TweetData();
				item.setAccount(cursor.getString(accountIndex));
				// type was stored as TweetDataType.getValue() and is mapped back with valueOf.
				item.setType(TweetDataType.valueOf((int) cursor
						.getLong(typeIndex)));
				item._notificationType = StreamNotificationType.toEnum(cursor.getString(notificationTypeIndex));
				item.setOriginalId(cursor.getLong(originalIdIndex));
				item.setUserId(cursor.getLong(userIdIndex));
				item.setScreenName(cursor.getString(screenNameIndex));
				item.setName(cursor.getString(nameIndex));
				item.setText(cursor.getString(textIndex));
				item.setSpannableText(cursor.getString(spannableTextIndex));
				item.setReplyText(cursor.getString(replyTextIndex));
				// A createdAt text that DateUtils cannot parse throws ParseException out of this
				// method, and the cursor is still closed by finally.
				item.setCreateAt(DateUtils.parseFromDateTimeMilisec(cursor
						.getString(createdAtIndex)));
				item.setSource(cursor.getString(sourceIndex));
				item._profileUrlOriginal = cursor.getString(imageUrlIndex);
				item._profileUrlMini = cursor.getString(profleUrlMiniIndex);
				item._profileUrlNormal = cursor.getString(profleUrlNormalIndex);
				item._profileUrlBigger = cursor.getString(profleUrlBiggerIndex);
				// Rows written before the version 38 upgrade added profileUrlBigger hold null
				// there, so the original image URL is used for it instead.
				if (StringUtils.isNullOrEmpty(item._profileUrlBigger)) {
					item._profileUrlBigger = item._profileUrlOriginal;
				}
				item.setInReplyToScreenName(cursor
						.getString(inReplyToScreenNameIndex));
				item.setInReplyToStatusId(cursor
						.getLong(inReplyToStatusIdIndex));
				item.setInReplyToUserId(cursor.getLong(inReplyToUserIdIndex));
				item.setRetweetedStatusDataKey(cursor
						.getString(retweetedStatusDataKeyIndex));
				item.setRetweetCount(cursor.getLong(retweetCountIndex));
				item.setFavoriteCount(cursor.getLong(favoriteCountIndex));
				item.setSenderScreenName(cursor
						.getString(senderScreenNameIndex));
				// Flags were stored with Boolean.toString; parseBoolean gives false for anything
				// but 'true', null included.
				item.setVerified(Boolean.parseBoolean(cursor
						.getString(verifiedIndex)));
				item.setProtected(Boolean.parseBoolean(cursor
						.getString(protectedIndex)));
				item.setFavorited(Boolean.parseBoolean(cursor
						.getString(favoritedIndex)));
				item.setRecently(Boolean.parseBoolean(cursor
						.getString(recentlyIndex)));
				String[] mediaTypes = StringUtils.split(cursor.getString(mediaTypesIndex), " ");
				List<MediaType> mediaTypeList = new ArrayList<MediaType>();
				for (String value : mediaTypes) {
					mediaTypeList.add(MediaType.parse(value));
				}
				item._mediaTypes = mediaTypeList;
				item._mediaUrls = Arrays.asList(StringUtils.split(
						cursor.getString(mediaUrlsIndex), " "));
				// String.split on an empty column gives a single empty string, so an item with no
				// expanded URLs reads back as a one-element list.
				item.setExpandedUrls(Arrays.asList(cursor
						.getString(expandedUrlsIndex).split(" ")));
				item.getTwitterCursor().setMaxId(
						cursor.getLong(curosorMaxIdIndex));
				item.getTwitterCursor().setSinceId(
						cursor.getLong(curosorSiceIdIndex));
				String friendIds = cursor.getString(cursorIdsIndex);
				if (!StringUtils.isNullOrEmpty(friendIds)) {
					item.getTwitterCursor().setIDs(
							StringUtils.splitToLong(friendIds, ","));
				} else {
					item.getTwitterCursor().setIDs(new long[] {});
				}
				item.getTwitterCursor().setSearchTarget(
						cursor.getString(cursorSearchTargetIndex));
				item.getTwitterCursor().setKeyword(
						cursor.getString(cursorKeywordIndex));
				item._inReplyFromStatusId = cursor.getLong(inReplayFromStatusIdIndex);
				item._inReplyFromUserId = cursor.getLong(inReplayFromUserIdIndex);
				items.add(item);
				// Retweeted keys are collected here and loaded by the recursive call after this
				// cursor is closed.
				if (item.hasRetweetedStatus()) {
					subIds.add(item.getRetweetedStatusDataKey());
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The recursion appends originals to the same items list and stops at the first level
		// whose rows have no retweeted keys.
		if (subIds != null && subIds.size() > 0) {
			selectTweetData(deleteByAccount,
					subIds.toArray(new String[] {}), items, false);
		}
		// subIds holds only this level's retweeted keys here; adding the requested ids gives the
		// complete keep list for the pruning task.
		if (isRoot && deleteByAccount != null) {
			subIds.addAll(Arrays.asList(ids));
			new DeleteTweetDataTask(_context, deleteByAccount, subIds)
					.execute();
		}
	}

	// ------------------------------------------------------------
	public List<String> selectTweetDataKeysForRecyclingStreamNotifications(
			String accountName) {
		List<String> results = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql = SQL_TWEET_DATA_SELECT_FOR_RECYCLING_STREAM_NOTIFICATION;
			cursor = _db.rawQuery(sql, new String[] { accountName });
			int keyIndex = cursor.getColumnIndex("_key");
			while (cursor.moveToNext()) {
				results.add(cursor.getString(keyIndex));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	// ------------------------------------------------------------
	public List<TweetData> selectTweetDataForStreamNotifications(
			String accountName, Paging paging) {
		List<TweetData> results = new ArrayList<TweetData>();
		Cursor cursor = null;
		String sql = SQL_TWEET_DATA_SELECT_FOR_STREAM_NOTIFICATION;
		String sqlWhere = "";
		if (0 < paging.getMaxId()) {
			sqlWhere += " and originalId < " + paging.getMaxId();
		}
		if (0 < paging.getSinceId()) {
			sqlWhere += " and originalId > " + paging.getSinceId();
		}
		sql = String.format(sql, sqlWhere);
		try {
			cursor = _db.rawQuery(
					sql,
					new String[] { accountName,
							String.valueOf(paging.getCount()) });
			int accountIndex = cursor.getColumnIndex("_account");
			int typeIndex = cursor.getColumnIndex("type");
			int notificationTypeIndex = cursor.getColumnIndex("notificationType");
			int originalIdIndex = cursor.getColumnIndex("originalId");
			int userIdIndex = cursor.getColumnIndex("userId");
			int screenNameIndex = cursor.getColumnIndex("screenName");
			int nameIndex = cursor.getColumnIndex("name");
			int textIndex = cursor.getColumnIndex("text");
			int spannableTextIndex = cursor.getColumnIndex("spannableText");
			int replyTextIndex = cursor.getColumnIndex("replyText");
			int createdAtIndex = cursor.getColumnIndex("createdAt");
			int sourceIndex = cursor.getColumnIndex("source");
			int imageUrlIndex = cursor.getColumnIndex("imageUrl");
			int profleUrlMiniIndex = cursor.getColumnIndex("profileUrlMini");
			int profleUrlNormalIndex = cursor.getColumnIndex("profileUrlNormal");
			int profleUrlBiggerIndex = cursor.getColumnIndex("profileUrlBigger");
			int inReplyToScreenNameIndex = cursor
					.getColumnIndex("inReplyToScreenName");
			int inReplyToStatusIdIndex = cursor
					.getColumnIndex("inReplyToStatusId");
			int inReplyToUserIdIndex = cursor.getColumnIndex("inReplyToUserId");
			int retweetedStatusDataKeyIndex = cursor
					.getColumnIndex("retweetedStatusDataKey");
			int retweetCountIndex = cursor.getColumnIndex("retweetCount");
			int favoriteCountIndex = cursor.getColumnIndex("favorite_count");
			int senderScreenNameIndex = cursor
					.getColumnIndex("senderScreenName");
			int verifiedIndex = cursor.getColumnIndex("isVerified");
			int protectedIndex = cursor.getColumnIndex("isProtected");
			int favoritedIndex = cursor.getColumnIndex("isFavorited");
			int recentlyIndex = cursor.getColumnIndex("isRecently");
			int mediaTypesIndex = cursor.getColumnIndex("mediaTypes");
			int mediaUrlsIndex = cursor.getColumnIndex("mediaUrls");
			int expandedUrlsIndex = cursor.getColumnIndex("expandedUrls");
			int curosorMaxIdIndex = cursor.getColumnIndex("cursor_maxId");
			int curosorSiceIdIndex = cursor.getColumnIndex("cursor_sinceId");
			int cursorIdsIndex = cursor.getColumnIndex("cursor_ids");
			int cursorSearchTargetIndex = cursor
					.getColumnIndex("cursor_searchTarget");
			int cursorKeywordIndex = cursor.getColumnIndex("cursor_keyword");
			int inReplayFromStatusIdIndex = cursor
					.getColumnIndex("in_reply_from_status_id");
			int inReplayFromUserIdIndex = cursor
					.getColumnIndex("in_reply_from_user_id");
			while (cursor.moveToNext()) {
				TweetData item = new TweetData();
				item.setAccount(cursor.getString(accountIndex));
				item.setType(TweetDataType.valueOf((int) cursor
						.getLong(typeIndex)));
				item._notificationType = StreamNotificationType.toEnum(cursor.getString(notificationTypeIndex));
				item.setOriginalId(cursor.getLong(originalIdIndex));
				item.setUserId(cursor.getLong(userIdIndex));
				item.setScreenName(cursor.getString(screenNameIndex));
				item.setName(cursor.getString(nameIndex));
				item.setText(cursor.getString(textIndex));
				item.setSpannableText(cursor.getString(spannableTextIndex));
				item.setReplyText(cursor.getString(replyTextIndex));
				item.setCreateAt(DateUtils.parseFromDateTimeMilisec(cursor
						.getString(createdAtIndex)));
				item.setSource(cursor.getString(sourceIndex));
				item._profileUrlOriginal = cursor.getString(imageUrlIndex);
				item._profileUrlMini = cursor.getString(profleUrlMiniIndex);
				item._profileUrlNormal = cursor.getString(profleUrlNormalIndex);
				item._profileUrlBigger = cursor.getString(profleUrlBiggerIndex);
				if (StringUtils.isNullOrEmpty(item._profileUrlBigger)) {
					item._profileUrlBigger = item._profileUrlOriginal;
				}
				item.setInReplyToScreenName(cursor
						.getString(inReplyToScreenNameIndex));
				item.setInReplyToStatusId(cursor
						.getLong(inReplyToStatusIdIndex));
				item.setInReplyToUserId(cursor.getLong(inReplyToUserIdIndex));
				item.setRetweetedStatusDataKey(cursor
						.getString(retweetedStatusDataKeyIndex));
				item.setRetweetCount(cursor.getLong(retweetCountIndex));
				item.setFavoriteCount(cursor.getLong(favoriteCountIndex));
				item.setSenderScreenName(cursor
						.getString(senderScreenNameIndex));
				item.setVerified(Boolean.parseBoolean(cursor
						.getString(verifiedIndex)));
				item.setProtected(Boolean.parseBoolean(cursor
						.getString(protectedIndex)));
				item.setFavorited(Boolean.parseBoolean(cursor
						.getString(favoritedIndex)));
				item.setRecently(Boolean.parseBoolean(cursor
						.getString(recentlyIndex)));
				String[] mediaTypes = StringUtils.split(cursor.getString(mediaTypesIndex), " ");
				List<MediaType> mediaTypeList = new ArrayList<MediaType>();
				for (String value : mediaTypes) {
					mediaTypeList.add(MediaType.parse(value));
				}
				item._mediaTypes = mediaTypeList;
				item._mediaUrls = Arrays.asList(StringUtils.split(
						cursor.getString(mediaUrlsIndex), " "));
				item.setExpandedUrls(Arrays.asList(cursor
						.getString(expandedUrlsIndex).split(" ")));
				item.getTwitterCursor().setMaxId(
						cursor.getLong(curosorMaxIdIndex));
				item.getTwitterCursor().setSinceId(
						cursor.getLong(curosorSiceIdIndex));
				String friendIds = cursor.getString(cursorIdsIndex);
				if (!StringUtils.isNullOrEmpty(friendIds)) {
					item.getTwitterCursor().setIDs(
							StringUtils.splitToLong(friendIds, ","));
				} else {
					item.getTwitterCursor().setIDs(new long[] {});
				}
				item.getTwitterCursor().setSearchTarget(
						cursor.getString(cursorSearchTargetIndex));
				item.getTwitterCursor().setKeyword(
						cursor.getString(cursorKeywordIndex));
				item._inReplyFromStatusId = cursor.getLong(inReplayFromStatusIdIndex);
				item._inReplyFromUserId = cursor.getLong(inReplayFromUserIdIndex);
				results.add(item);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	// ------------------------------------------------------------
	public List<TweetData> selectTweetData(String sql, String[] sectionArgs) {
		List<TweetData> results = new ArrayList<TweetData>();
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(sql, sectionArgs);
			while (cursor.moveToNext()) {
				TweetData item = new TweetData();
				item.setAccount(cursor.getString(cursor
						.getColumnIndex("_account")));
				item.setType(TweetDataType.valueOf((int) cursor.getLong(cursor
						.getColumnIndex("type"))));
				item._notificationType = StreamNotificationType.toEnum(cursor.getString(cursor
						.getColumnIndex("notificationType")));
				item.setOriginalId(cursor.getLong(cursor
						.getColumnIndex("originalId")));
				item.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				item.setScreenName(cursor.getString(cursor
						.getColumnIndex("screenName")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setText(cursor.getString(cursor.getColumnIndex("text")));
				item.setSpannableText(cursor.getString(cursor
						.getColumnIndex("spannableText")));
				item.setReplyText(cursor.getString(cursor
						.getColumnIndex("replyText")));
				item.setCreateAt(DateUtils.parseFromDateTimeMilisec(cursor
						.getString(cursor.getColumnIndex("createdAt"))));
				item.setSource(cursor.getString(cursor
						.getColumnIndex("source")));
				item._profileUrlOriginal = cursor.getString(cursor
						.getColumnIndex("imageUrl"));
				item._profileUrlMini = cursor.getString(cursor
						.getColumnIndex("profileUrlMini"));
				item._profileUrlNormal = cursor.getString(cursor
						.getColumnIndex("profileUrlNormal"));
				item._profileUrlBigger = cursor.getString(cursor
						.getColumnIndex("profileUrlBigger"));
				if (StringUtils.isNullOrEmpty(item._profileUrlBigger)) {
					item._profileUrlBigger = item._profileUrlOriginal;
				}
				item.setInReplyToScreenName(cursor.getString(cursor
						.getColumnIndex("inReplyToScreenName")));
				item.setInReplyToStatusId(cursor.getLong(cursor
						.getColumnIndex("inReplyToStatusId")));
				item.setInReplyToUserId(cursor.getLong(cursor
						.getColumnIndex("inReplyToUserId")));
				item.setRetweetedStatusDataKey(cursor.getString(cursor
						.getColumnIndex("retweetedStatusDataKey")));
				item.setRetweetCount(cursor.getLong(cursor
						.getColumnIndex("retweetCount")));
				item.setFavoriteCount(cursor.getLong(cursor
						.getColumnIndex("favorite_count")));
				item.setSenderScreenName(cursor.getString(cursor
						.getColumnIndex("senderScreenName")));
				item.setVerified(Boolean.parseBoolean(cursor.getString(cursor
						.getColumnIndex("isVerified"))));
				item.setProtected(Boolean.parseBoolean(cursor.getString(cursor
						.getColumnIndex("isProtected"))));
				item.setFavorited(Boolean.parseBoolean(cursor.getString(cursor
						.getColumnIndex("isFavorited"))));
				item.setRecently(Boolean.parseBoolean(cursor.getString(cursor
						.getColumnIndex("isRecently"))));
				String[] mediaTypes = StringUtils.split(cursor.getString(
						cursor.getColumnIndex("mediaTypes")), " ");
				List<MediaType> mediaTypeList = new ArrayList<MediaType>();
				for (String value : mediaTypes) {
					mediaTypeList.add(MediaType.parse(value));
				}
				item._mediaTypes = mediaTypeList;
				item._mediaUrls = Arrays.asList(StringUtils.split(
						cursor.getString(cursor.getColumnIndex("mediaUrls")),
						" "));
				item.setExpandedUrls(Arrays.asList(cursor.getString(
						cursor.getColumnIndex("expandedUrls")).split(" ")));
				item.getTwitterCursor().setMaxId(
						cursor.getLong(cursor.getColumnIndex("cursor_maxId")));
				item.getTwitterCursor().setSinceId(
						cursor.getLong(cursor.getColumnIndex("cursor_sinceId")));
				String friendIds = cursor.getString(cursor
						.getColumnIndex("cursor_ids"));
				if (!StringUtils.isNullOrEmpty(friendIds)) {
					item.getTwitterCursor().setIDs(
							StringUtils.splitToLong(friendIds, ","));
				} else {
					item.getTwitterCursor().setIDs(new long[] {});
				}
				item.getTwitterCursor().setSearchTarget(
						cursor.getString(cursor
								.getColumnIndex("cursor_searchTarget")));
				item.getTwitterCursor().setKeyword(
						cursor.getString(cursor.getColumnIndex("cursor_keyword")));
				item._inReplyFromStatusId = cursor.getLong(cursor.getColumnIndex("in_reply_from_status_id"));
				item._inReplyFromUserId = cursor.getLong(cursor.getColumnIndex("in_reply_from_user_id"));
				results.add(item);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	// ------------------------------------------------------------
	public List<TweetData> selectTweetDataByInReplyToStatusId(String screenName,
			String statusScreenName, long inReplyToStatusId) {
		List<TweetData> results = new ArrayList<TweetData>();
		if (0 < inReplyToStatusId) {
			String sql = SQL_TWEET_DATA_SELECT_BY_IN_REPLY_TO_STATUS_ID
					.replace("%URL%", escapeLiteral(TwitterUtils.getStatusUrl(
							statusScreenName, inReplyToStatusId)));
			results = selectTweetData(
					sql,
					new String[] { screenName, String.valueOf(inReplyToStatusId) });
		}
		return results;
	}

	// ------------------------------------------------------------
	public List<TweetData> selectTweetDataLikeKey(String key) {
		// The key is bound, but % or _ inside it still act as LIKE wildcards, because only the
		// trailing % is added here.
		return selectTweetData(SQL_TWEET_DATA_SELECT_LIKE,
				new String[] { key + "%" });
	}

	// ------------------------------------------------------------
	public List<TweetData> selectComversationDMsData(boolean isToFuture,
			String screenNameFrom, String screenNameTo, long messageId) {
		String sql = SQL_TWEET_DM_DATA_SELECT.replace("%OPERATOR%",
				(isToFuture ? ">" : "<"));
		String[] sectionArgs = {
				String.valueOf(TweetDataType.message.getValue()),
				screenNameFrom, screenNameTo, screenNameTo, screenNameFrom,
				String.valueOf(messageId) };
		return selectTweetData(sql, sectionArgs);
	}

	// ------------------------------------------------------------
	public long selectTopTweetDataIdByInReplyToUserId(long inReplyToUserId) {
		long originalId = 0;
		List<Long> results = new ArrayList<Long>();
		if (0 < inReplyToUserId) {
			Cursor cursor = null;
			try {
				cursor = _db
						.rawQuery(
								SQL_TWEET_DATA_SELECT_TOP_STATUS_ID_BY_IN_REPLY_TO_USER_ID,
								new String[] { String.valueOf(inReplyToUserId) });
				while (cursor.moveToNext()) {
					Long tweetDataId = cursor.getLong(cursor
							.getColumnIndex("originalId"));
					results.add(tweetDataId);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			if (!results.isEmpty()) {
				originalId = results.get(0);
			}
		}
		return originalId;
	}

	// ------------------------------------------------------------
	public List<TweetData> selectTweetData(String key) throws IOException,
			ClassNotFoundException, ParseException {
		List<TweetData> items = new ArrayList<TweetData>();
		if (!StringUtils.isNullOrEmpty(key)) {
			selectTweetData(null, new String[] { key }, items, true);
		}
		return items;
	}

	// ============================================================
	// Tweet List
	// ============================================================
	// ------------------------------------------------------------
	public void insertOrReplaceTweetList(TweetList[] items,
			boolean isTransactionEnabled) {
		if (items == null || items.length == 0) {
			return;
		}
		Date modifiedAt = new Date();
		try {
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_TWEET_LIST_INSERT_OR_REPLACE);
			if (isTransactionEnabled) {
				_db.beginTransaction();
			}
			for (TweetList item : items) {
				sqliteStatement.bindString(1, item.getKey());
				sqliteStatement.bindString(2,
						DateUtils.formatDateToDateDateMilisec(modifiedAt));
				sqliteStatement.bindString(3, item.getScreenName());
				sqliteStatement.bindString(4, item.getName());
				sqliteStatement.bindString(5, item.getTitle());
				// Ids are joined with commas and split on commas when read, so an id containing a
				// comma would come back split.
				sqliteStatement.bindString(6, StringUtils.join(item.getItemIds()
						.toArray(new String[] {}), ","));
				sqliteStatement.execute();
			}
			if (isTransactionEnabled) {
				_db.setTransactionSuccessful();
			}
		} finally {
			if (isTransactionEnabled && _db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ------------------------------------------------------------
	public void insertOrReplaceTweetList(TweetList[] items) {
		insertOrReplaceTweetList(items, true);
	}

	// ============================================================
	// ------------------------------------------------------------
	public void insertOrReplaceTweetList(TweetData[] tweetDataItems,
			TweetList[] tweetListItems) {
		try {
			_db.beginTransaction();
			insertOrReplaceTweetData(tweetDataItems, false);
			insertOrReplaceTweetList(tweetListItems, false);
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ------------------------------------------------------------
	public void updateTweetListModifiedDate(String[] ids, Date date) {
		if (ids == null || ids.length == 0) {
			return;
		}
		String sql = String.format(SQL_TWEET_LIST_UPDATE_MODIFIED_AT_WITH_IN,
				DateUtils.formatDateToDateDateMilisec(date),
				toWhereIn(ids));
		_db.execSQL(sql);
	}

	// ------------------------------------------------------------
	public void deleteTweetList(String screenName, Date date) {
		try {
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_TWEET_LIST_DELETE_MODIFIED_AT);
			sqliteStatement.bindString(1,
					DateUtils.formatDateToDateDateMilisec(date));
			sqliteStatement.bindString(2, screenName);
			_db.beginTransaction();
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ------------------------------------------------------------
	public long getLastTweetId(String screenName, String itemName) {
		List<TweetList> tweetLists = new ArrayList<TweetList>();
		TweetList tweetList = new TweetList(screenName, itemName, null);
		tweetLists.add(tweetList);
		selectTweetList(tweetLists);
		return (tweetList._itemIds.size() <= 0) ? 0 : TweetData
				.getOriginalId(tweetList._itemIds.get(0));
	}

	// ------------------------------------------------------------
	public String[] selectTweetList(List<TweetList> lists) {
		List<String> keyList = new ArrayList<String>();
		HashMap<String, TweetList> tweetListMap = new HashMap<String, TweetList>();
		for (TweetList list : lists) {
			String key = list.getKey();
			tweetListMap.put(key, list);
			keyList.add(key);
		}
		String[] keys = keyList.toArray(new String[] {});
		String sql = String.format(SQL_TWEET_LIST_SELECT_WHERE_IN,
				toWhereIn(keys));
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(sql, null);
			int keyIndex = cursor.getColumnIndex("_key");
			int itemIdsIndex = cursor
					.getColumnIndex(TweechaSQLiteOpenHelper.CORUMN_ITEM_IDS);
			while (cursor.moveToNext()) {
				String key = cursor.getString(keyIndex);
				String itemIds = cursor.getString(itemIdsIndex);
				if (!StringUtils.isNullOrEmpty(itemIds)) {
					// Arrays.asList gives a fixed-size view, so the ids are copied into the list's
					// own collection through clear and addAll.
					List<String> itemIdList = Arrays.asList(itemIds.split(","));
					List<String> itemIdsDestList = tweetListMap.get(key)
							.getItemIds();
					itemIdsDestList.clear();
					itemIdsDestList.addAll(itemIdList);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return keys;
	}

	// ------------------------------------------------------------
	public void selectTweetListAndUpdateAndDelete(String screenName,
			List<TweetList> lists) {
		String[] keys = selectTweetList(lists);
		Date date = new Date();
		updateTweetListModifiedDate(keys, date);
		deleteTweetList(screenName, date);
	}

	// ============================================================
	// Color Labels
	// ============================================================
	// ------------------------------------------------------------
	public void insertOrReplaceColorLabel(ColorLabelData[] items) {
		if (items == null || items.length == 0) {
			return;
		}
		Date modifiedAt = new Date();
		try {
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_COLOR_LABEL_INSERT_OR_REPLACE);
			_db.beginTransaction();
			for (ColorLabelData item : items) {
				sqliteStatement.bindString(1, item.getKey());
				sqliteStatement.bindString(2, item.getAccount());
				sqliteStatement.bindString(3,
						DateUtils.formatDateToDateDateMilisec(modifiedAt));
				sqliteStatement.bindLong(4, item.getUserId());
				sqliteStatement.bindString(5, item.getScreenName());
				sqliteStatement.bindString(6, item.getColorCode());
				sqliteStatement.execute();
			}
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ------------------------------------------------------------
	public ColorLabelData selectColorLabel(String key) {
		ColorLabelData item = null;
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(SQL_COLOR_LABEL_SELECT,
					new String[] { key });
			if (cursor.moveToFirst()) {
				item = new ColorLabelData();
				item.setAccount(cursor.getString(cursor
						.getColumnIndex("_account")));
				item.setModifiedAt(DateUtils
						.parseFromDateTimeMilisec(cursor.getString(cursor
								.getColumnIndex("_modified_at"))));
				item.setUserId(cursor.getLong(cursor
						.getColumnIndex("user_id")));
				item.setScreenName(cursor.getString(cursor
						.getColumnIndex("screen_name")));
				item.setColorCode(cursor.getString(cursor
						.getColumnIndex("color_code")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}

	// ------------------------------------------------------------
	public void selectColorLabelByAccount(String account,
			List<ColorLabelData> items) {
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(SQL_COLOR_LABEL_SELECT_BY_ACCOUNT,
					new String[] { account });
			int accountIndex = cursor.getColumnIndex("_account");
			int modifiedAtIndex = cursor.getColumnIndex("_modified_at");
			int userIdIndex = cursor.getColumnIndex("user_id");
			int screenNameIndex = cursor.getColumnIndex("screen_name");
			int colorCodeIndex = cursor.getColumnIndex("color_code");
			while (cursor.moveToNext()) {
				ColorLabelData item = new ColorLabelData();
				item.setAccount(cursor.getString(accountIndex));
				item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor
						.getString(modifiedAtIndex)));
				item.setUserId(cursor.getLong(userIdIndex));
				item.setScreenName(cursor.getString(screenNameIndex));
				item.setColorCode(cursor.getString(colorCodeIndex));
				items.add(item);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// ------------------------------------------------------------
	public void deleteColorLabel(String key) {
		if (StringUtils.isNullOrEmpty(key)) {
			return;
		}
		try {
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_COLOR_LABEL_DELETE);
			_db.beginTransaction();
			sqliteStatement.bindString(1, key);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db != null && _db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ============================================================
	// Accounts
	// ============================================================
	// ------------------------------------------------------------
	public void insertOrReplaceAccount(AccountData account) {
		if (account == null) {
			return;
		}
		try {
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_ACCOUNT_INSERT_OR_REPLACE);
			_db.beginTransaction();
			sqliteStatement.bindString(1, account.getScreenName()); // unique
																	// key
			sqliteStatement.bindString(2,
					DateUtils.formatDateToDateDateMilisec(account
							.getModifiedAt()));
			sqliteStatement.bindString(3, account.getAccessToken());
			sqliteStatement.bindString(4, account.getAccessTokenSecret());
			sqliteStatement.bindString(5,
					DateUtils.formatDateToDateDateMilisec(account
							.getLoggedInAt()));
			sqliteStatement.bindLong(6, account.getUserId());
			sqliteStatement.bindString(7, account.getScreenName());
			sqliteStatement.bindString(8, account.getName());
			sqliteStatement.bindString(9,
					StringUtils.toString(account.getDescription()));
			sqliteStatement.bindString(10,
					StringUtils.toString(account.getLocation()));
			sqliteStatement.bindString(11,
					StringUtils.toString(account.getWebsite()));
			sqliteStatement.bindString(12, account._profileUrlOriginal);
			sqliteStatement.bindString(13, account._profileUrlMini);
			sqliteStatement.bindString(14, account._profileUrlNormal);
			sqliteStatement.bindString(15, account._profileUrlBigger);
			sqliteStatement.bindString(16, StringUtils.toString(account.getHeaderImageUrl()));
			// bindBlob throws on null, so the account must carry icon bytes before it is stored.
			sqliteStatement.bindBlob(17, account.getIcon());
			sqliteStatement.bindLong(18, account.getStatusesCount());
			sqliteStatement.bindLong(19, account.getFriendsCount());
			sqliteStatement.bindLong(20, account.getFollowersCount());
			sqliteStatement.bindLong(21, account.getFavoritesCount());
			sqliteStatement.bindLong(22, account.getListedCount());
			sqliteStatement.bindString(23, account.isVerified().toString());
			sqliteStatement.bindString(24, account.isProtected().toString());
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db != null && _db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ------------------------------------------------------------
	public boolean isMultipleAccount() {
		boolean isMultiple = false;
		Cursor cursor = null;
		long count = 0;
		try {
			cursor = _db.rawQuery(SQL_ACCOUNT_SELECT_COUNT, null);
			if (cursor.moveToNext()) {
				count = cursor.getLong(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return (2 <= count) ? true : isMultiple;
	}

	// ------------------------------------------------------------
	public void selectAccount(String key, List<AccountData> items)
			throws IOException, ClassNotFoundException {
		Cursor cursor = null;
		try {
			if (StringUtils.isNullOrEmpty(key)) {
				cursor = _db
						.rawQuery(SQL_ACCOUNT_SELECT_ALL, null);
			} else {
				cursor = _db.rawQuery(SQL_ACCOUNT_SELECT,
						new String[] { key });
			}
			if (cursor.moveToFirst()) {
				do {
					AccountData item = new AccountData();
					item.setKey(cursor.getString(cursor
							.getColumnIndex("_key")));
					item.setModifiedAt(DateUtils
							.parseFromDateTimeMilisec(cursor.getString(cursor
									.getColumnIndex("_modified_at"))));
					item.setAccessToken(cursor.getString(cursor
							.getColumnIndex("access_token")));
					item.setAccessTokenSecret(cursor.getString(cursor
							.getColumnIndex("access_token_secret")));
					item.setLoggedInAt(DateUtils
							.parseFromDateTimeMilisec(cursor.getString(cursor
									.getColumnIndex("logged_in_at"))));
					item.setUserId(cursor.getLong(cursor
							.getColumnIndex("user_id")));
					item.setScreenName(cursor.getString(cursor
							.getColumnIndex("screen_name")));
					item.setName(cursor.getString(cursor.getColumnIndex("name")));
					item.setDescription(cursor.getString(cursor
							.getColumnIndex("description")));
					item.setLocation(cursor.getString(cursor
							.getColumnIndex("location")));
					item.setWebsite(cursor.getString(cursor
							.getColumnIndex("website")));
					item._profileUrlOriginal = cursor.getString(cursor.getColumnIndex("icon_url"));
					item._profileUrlMini = cursor.getString(cursor.getColumnIndex("profileUrlMini"));
					item._profileUrlNormal = cursor.getString(cursor.getColumnIndex("profileUrlNormal"));
					item._profileUrlBigger = cursor.getString(cursor.getColumnIndex("profileUrlBigger"));
					if (StringUtils.isNullOrEmpty(item._profileUrlBigger)) {
						item._profileUrlBigger = item._profileUrlOriginal;
					}
					item.setHeaderImageUrl(cursor.getString(cursor.getColumnIndex("headerImageUrl")));
					item.setIcon(cursor.getBlob(cursor.getColumnIndex("icon")));
					// The counts are stored as integers and narrowed to int when read.
					item.setStatusesCount((int) cursor.getLong(cursor.getColumnIndex("statuses_count")));
					item.setFriendsCount((int) cursor.getLong(cursor.getColumnIndex("friends_count")));
					item.setFollowersCount((int) cursor.getLong(cursor.getColumnIndex("followers_count")));
					item.setFavoritesCount((int) cursor.getLong(cursor.getColumnIndex("favorites_count")));
					item.setListedCount((int) cursor.getLong(cursor.getColumnIndex("listed_count")));
					item.setVerified(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_verified"))));
					item.setProtected(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_protected"))));
					items.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// ------------------------------------------------------------
	public AccountData selectAccount(String key) throws IOException,
			ClassNotFoundException {
		AccountData value = null;
		List<AccountData> items = new ArrayList<AccountData>();
		this.selectAccount(key, items);
		if (items != null && items.size() > 0) {
			value = items.get(0);
		}
		return value;
	}

	// ------------------------------------------------------------
	public void updateAccountLoggedInAt(String key) {
		if (StringUtils.isNullOrEmpty(key)) {
			return;
		}
		Date loggedInAt = new Date();
		try {
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_ACCOUNT_UPDATE_LOGGED_IN_AT);
			_db.beginTransaction();
			sqliteStatement.bindString(1,
					DateUtils.formatDateToDateDateMilisec(loggedInAt));
			sqliteStatement.bindString(2, key);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db != null && _db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ------------------------------------------------------------
	public void deleteAccount(String key) {
		if (StringUtils.isNullOrEmpty(key)) {
			return;
		}
		try {
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_ACCOUNT_DELETE);
			_db.beginTransaction();
			sqliteStatement.bindString(1, key);
			sqliteStatement.execute();
			this.deleteAccountTweetList(key);
			this.deleteAccountTweetData(key);
			this.deleteAccountColorLabel(key);
			// The label cache is cleared inside the transaction, before the commit at
			// endTransaction.
			ColorLabelCache.clear();
			_db.setTransactionSuccessful();
		} finally {
			if (_db != null && _db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ============================================================
	// images
	// ============================================================
	// ------------------------------------------------------------
	public Bitmap selectImage(String key) {
		Bitmap bitmap = null;
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(
					SQL_IMAGE_SELECT, new String[] { key });
			if (cursor.moveToFirst()) {
				bitmap = ImageUtils.toBitmap(cursor.getBlob(cursor
						.getColumnIndex("data")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bitmap;
	}

	// ============================================================
	// delete
	// ============================================================
	// ------------------------------------------------------------
	public void deleteAccountTweetList(String screenName) {
		try {
			_db.beginTransaction();
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_TWEET_LIST_DELETE_ACCOUNT);
			sqliteStatement.bindString(1, screenName);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ------------------------------------------------------------
	public void deleteAccountTweetData(String screenName) {
		// Removes every tweet_data row whose _account is the screen name, notification rows
		// included.
		try {
			_db.beginTransaction();
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_TWEET_DATA_DELETE_ACCOUNT);
			sqliteStatement.bindString(1, screenName);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ------------------------------------------------------------
	public void deleteAccountColorLabel(String screenName) {
		try {
			_db.beginTransaction();
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_COLOR_LABEL_DELETE_ACCOUNT);
			sqliteStatement.bindString(1, screenName);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ============================================================
	// delete
	// ============================================================
	// ------------------------------------------------------------
	public void deleteImageByDate(Date date) {
		try {
			_db.beginTransaction();
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_IMAGE_DELETE_BY_DATE);
			sqliteStatement.bindString(1,
					DateUtils.formatDateToDateDateTime(date));
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ============================================================
	// Mute
	// ============================================================
	// ------------------------------------------------------------
	public TreeMap<String, MuteData> selectMute() {
		TreeMap<String, MuteData> results = new TreeMap<String, MuteData>();
		Cursor cursor = null;
		try {
			results.clear();
			cursor = _db.rawQuery(SQL_MUTE_SELECT_ALL, null);
			if (cursor.moveToFirst()) {
				do {
					MuteData item = new MuteData();
					item.setKey(cursor.getString(cursor.getColumnIndex("_key")));
					item.setModifiedAt(DateUtils
							.parseFromDateTimeMilisec(cursor.getString(cursor
									.getColumnIndex("_modified_at"))));
					item.setCategory(cursor.getString(cursor
							.getColumnIndex("category")));
					item.setText(cursor.getString(cursor.getColumnIndex("text")));
					item.setEnabled(Boolean.parseBoolean(cursor.getString(cursor
							.getColumnIndex("is_enabled"))));
					results.put(item.getKey(), item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	// ----------------------------------------------------------------------------
	public TreeMap<String, MuteData> _muteItems = null;

	// ----------------------------------------------------------------------------
	public void updateMute() {
		// Replaces the cached map as a whole with a fresh read of the table.
		_muteItems = selectMute();
	}

	// ----------------------------------------------------------------------------
	public TreeMap<String, MuteData> getMute() {
		// Reads the table once on first use and serves the cached map afterwards.
		if (_muteItems == null) {
			updateMute();
		}
		return _muteItems;
	}

	// ------------------------------------------------------------
	public void insertOrReplaceMute(MuteData item) {
		if (item == null) {
			return;
		}
		try {
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_MUTE_INSERT_OR_REPLACE);
			_db.beginTransaction();
			sqliteStatement.bindString(1, item.getKey());
			sqliteStatement.bindString(2,
					DateUtils.formatDateToDateDateMilisec(item.getModifiedAt()));
			sqliteStatement.bindString(3, item.getCategory());
			sqliteStatement.bindString(4, item.getText());
			sqliteStatement.bindString(5, item.isEnabled().toString());
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
			this.getMute().put(item.getKey(), item);
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ------------------------------------------------------------
	public void deleteMute(String key) {
		try {
			_db.beginTransaction();
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_MUTE_DELETE);
			sqliteStatement.bindString(1, key);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ============================================================
	// Drafts
	// ============================================================
	// ------------------------------------------------------------
	public boolean insertOrReplaceDraft(Context context, DraftData item) {
		boolean isInserted = false;
		if (item != null) {
			if (StringUtils.isNullOrEmpty(item.getText())
					&& StringUtils.isNullOrEmpty(item.getPhotoPath())) {
				this.deleteDraft(item.getKey());
			} else {
				try {
					item.setModifiedAt(new Date());
					SQLiteStatement sqliteStatement = _db
							.compileStatement(SQL_DRAFT_INSERT_OR_REPLACE);
					_db.beginTransaction();
					sqliteStatement.bindString(1, item.getKey());
					sqliteStatement.bindString(2, DateUtils
							.formatDateToDateDateMilisec(item.getModifiedAt()));
					sqliteStatement.bindString(3, item.getCategory());
					sqliteStatement.bindString(4, item.getText());
					sqliteStatement.bindLong(5, item.getInReplyToStatusId());
					sqliteStatement.bindString(6,
							StringUtils.toString(item.getInReplyToScreenName()));
					sqliteStatement.bindString(7,
							StringUtils.toString(item.getPhotoPath()));
					sqliteStatement.execute();
					_db.setTransactionSuccessful();
				} finally {
					if (_db.inTransaction()) {
						_db.endTransaction();
					}
				}
				isInserted = true;
			}
		}
		return isInserted;
	}

	// ------------------------------------------------------------
	public void selectDraft(Map<String, DraftData> items) {
		Cursor cursor = null;
		try {
			items.clear();
			cursor = _db.rawQuery(SQL_DRAFT_SELECT_ALL, null);
			if (cursor.moveToFirst()) {
				do {
					DraftData item = new DraftData();
					item.setKey(cursor.getString(cursor.getColumnIndex("_key")));
					item.setModifiedAt(DateUtils
							.parseFromDateTimeMilisec(cursor.getString(cursor
									.getColumnIndex("_modified_at"))));
					item.setCategory(cursor.getString(cursor
							.getColumnIndex("category")));
					item.setText(cursor.getString(cursor.getColumnIndex("text")));
					item.setInReplyToStatusId(cursor.getLong(cursor
							.getColumnIndex("in_reply_to_status_id")));
					item.setInReplyToScreenName(cursor.getString(cursor
							.getColumnIndex("in_reply_to_screen_name")));
					item.setPhotoPath(cursor.getString(cursor
							.getColumnIndex("photo_path")));
					items.put(item.getKey(), item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// ------------------------------------------------------------
	public void deleteDraft(String key) {
		try {
			_db.beginTransaction();
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_DRAFT_DELETE);
			sqliteStatement.bindString(1, key);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ============================================================
	// Tweeted users
	// ============================================================
	// ------------------------------------------------------------
	public boolean insertOrReplaceTweetedUsers(Context context,
			TweetedUserData item) {
		boolean isInserted = true;
		if (item == null) {
			isInserted = false;
		} else {
			try {
				item.setModifiedAt(new Date());
				SQLiteStatement sqliteStatement = _db
						.compileStatement(SQL_TWEETED_USERS_INSERT_OR_REPLACE);
				_db.beginTransaction();
				sqliteStatement.bindString(1, item.getKey());
				sqliteStatement.bindString(2, DateUtils
						.formatDateToDateDateMilisec(item.getModifiedAt()));
				sqliteStatement.bindString(3, item.getScreenName());
				sqliteStatement.bindString(4, item.getName());
				sqliteStatement.execute();
				_db.setTransactionSuccessful();
			} finally {
				if (_db.inTransaction()) {
					_db.endTransaction();
				}
			}
		}
		return isInserted;
	}

	// ------------------------------------------------------------
	public void selectTweetedUsers(Map<String, TweetedUserData> items) {
		Cursor cursor = null;
		try {
			items.clear();
			cursor = _db.rawQuery(SQL_TWEETED_USERS_SELECT_ALL, null);
			if (cursor.moveToFirst()) {
				do {
					TweetedUserData item = new TweetedUserData();
					item.setKey(cursor.getString(cursor.getColumnIndex("_key")));
					item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor
							.getString(cursor.getColumnIndex("_modified_at"))));
					item.setScreenName(cursor.getString(cursor
							.getColumnIndex("screen_name")));
					item.setName(cursor.getString(cursor.getColumnIndex("name")));
					items.put(item.getKey(), item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// ------------------------------------------------------------
	public void deleteTweetedUsers(String key) {
		try {
			_db.beginTransaction();
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_TWEETED_USERS_DELETE);
			sqliteStatement.bindString(1, key);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ============================================================
	// Keywords
	// ============================================================
	// ------------------------------------------------------------
	public boolean insertOrReplaceKeyword(KeywordData item) {
		boolean isInserted = true;
		if (item == null) {
			isInserted = false;
		} else {
			try {
				item.setModifiedAt(new Date());
				SQLiteStatement sqliteStatement = _db
						.compileStatement(SQL_KEYWORD_INSERT_OR_REPLACE);
				_db.beginTransaction();
				sqliteStatement.bindString(1, item.getKey());
				sqliteStatement.bindString(2, DateUtils
						.formatDateToDateDateMilisec(item.getModifiedAt()));
				sqliteStatement.bindString(3, item.getCategory());
				sqliteStatement.bindString(4, item.getText());
				sqliteStatement.execute();
				_db.setTransactionSuccessful();
			} finally {
				if (_db.inTransaction()) {
					_db.endTransaction();
				}
			}
		}
		return isInserted;
	}

	// ------------------------------------------------------------
	public void selectKeyword(Map<String, KeywordData> items, boolean isHashtags) {
		Cursor cursor = null;
		try {
			items.clear();
			cursor = _db.rawQuery(SQL_KEYWORD_SELECT_ALL, null);
			if (cursor.moveToFirst()) {
				do {
					KeywordData item = new KeywordData();
					item.setKey(cursor.getString(cursor.getColumnIndex("_key")));
					item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor
							.getString(cursor.getColumnIndex("_modified_at"))));
					item.setCategory(cursor.getString(cursor
							.getColumnIndex("category")));
					item.setText(cursor.getString(cursor.getColumnIndex("text")));
					items.put(item.getKey(), item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// ------------------------------------------------------------
	public void deleteKeyword(String key) {
		try {
			_db.beginTransaction();
			SQLiteStatement sqliteStatement = _db
					.compileStatement(SQL_KEYWORD_DELETE);
			sqliteStatement.bindString(1, key);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	// ============================================================
	// Tweecha Analysis
	// ============================================================
	public class TwitterClient {
		public final String _name;
		public long _count = 0;
		public long _total = 0;

		public TwitterClient(String fullName, long count) {
			// Removes text matched by the greedy pattern <.*>, from the first '<' to the last '>'
			// on a line, so 'Web <beta>' becomes 'Web '.
			_name = fullName.replaceAll("<.*>", "");
			_count = count;
		}

		public double getPercentage() {
			// With _count 3 and _total 12 this gives 25.0; _total stays 0 unless it is set, as
			// getTweechaAnalysisData does for the app's own entry.
			return (100.0 * _count / _total);
		}
	}

	// ------------------------------------------------------------
	public String getTweechaAnalysisData(String name, String screenName,
			String itemName) {
		Cursor cursor = null;
		List<String> itemIds = new ArrayList<String>();
		try {
			String sql = getTweeListSqlForTweechaAnalysis(screenName, itemName);
			cursor = _db.rawQuery(sql, null);
			int itemIdsIndex = cursor
					.getColumnIndex(TweechaSQLiteOpenHelper.CORUMN_ITEM_IDS);
			// Several rows would append their ids in turn; the key match normally yields at most
			// one row.
			while (cursor.moveToNext()) {
				itemIds.addAll(Arrays.asList(StringUtils.split(
						cursor.getString(itemIdsIndex), ",")));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Iterating from the end lets remove(i) work without skipping the element that shifts into
		// its place.
		for (int i = itemIds.size() - 1; i >= 0; i--) {
			if (itemIds.get(i).contains(TweetDataType.read_more.name())) {
				itemIds.remove(i);
			}
		}
		if (itemIds.isEmpty()) {
			return null;
		}
		List<TwitterClient> twitterClients = new ArrayList<TwitterClient>();
		// Accumulates every source whose text contains the app's name, so several matching source
		// strings count as one client.
		TwitterClient tweechaClient = new TwitterClient("tweecha", 0);
		{
			int total = 0;
			try {
				String sql = getTweetDataSqlForTweechaAnalysis(itemIds);
				cursor = _db.rawQuery(sql, null);
				int sourceIndex = cursor.getColumnIndex("source");
				int countIndex = cursor.getColumnIndex("count");
				while (cursor.moveToNext()) {
					String source = cursor.getString(sourceIndex);
					long count = cursor.getLong(countIndex);
					total += count;
					// Other sources stay separate, in the descending count order the query
					// returns, which the rank loop below relies on.
					if (!source.contains("tweecha")) {
						twitterClients.add(new TwitterClient(source, count));
					} else {
						tweechaClient._count += count;
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Returning here also skips setting _total, so the percentage is never computed for a
			// zero count.
			if (0 == tweechaClient._count) {
				return null;
			}
			tweechaClient._total = total;
		}
		// Rank is one plus the number of other clients with strictly more users: with others at
		// 40, 25 and 10 and the app at 25, the loop counts 40, stops at 25 and gives rank 2.
		int rank = 1;
		for (TwitterClient twitterClient : twitterClients) {
			if (twitterClient._count <= tweechaClient._count) {
				break;
			} else {
				rank++;
			}
		}
		// Locale.US keeps the percentage's decimal point fixed regardless of the device locale;
		// the list label is the mentions string only when itemName is exactly sys:mentions.
		String result = String.format(
				Locale.US,
				_context.getString(R.string.info_tweecha_analysis),
				name,
				_context.getString(StringUtils.equals("sys:mentions", itemName) ? R.string.twitter_mentions
						: R.string.twitter_timeline), tweechaClient._total,
				tweechaClient._count, tweechaClient.getPercentage(), rank,
				"#tweecha_analysis",
				"https://play.google.com/store/apps/details?id=net.galnoren.android.tweecha");

		// The resource uses =PERCENT= for a literal percent sign, because a bare % in it would be
		// read as a format specifier; the marker is swapped in only after formatting.
		return result.replace("=PERCENT=", "%");
	}

	// ============================================================

	// ------------------------------------------------------------
	public void initializeTweetData(Context context, String screenName,
			List<TweetList> lists, int limit) throws IOException,
			ClassNotFoundException, ParseException, TweechaException {
		List<String> allIds = new ArrayList<String>();
		List<TweetList> resizedLists = new ArrayList<TweetList>();

		// Color Label
		List<ColorLabelData> colorLabels = new ArrayList<ColorLabelData>();
		this.selectColorLabelByAccount(screenName, colorLabels);
		try {
			ColorLabelCache.set(context, colorLabels.toArray(new ColorLabelData[] {}));
		} catch (Exception e) {
			// A TweechaException from the cache is passed through as it is; any other exception is
			// wrapped in a RuntimeException.
			if (e instanceof TweechaException) {
				throw (TweechaException) e;
			}
			throw new RuntimeException(e);
		}

		// Screen Name Entity
		ScreenNameEntity.insertInitialiData(_db);

		// setup Tweet List
		this.selectTweetListAndUpdateAndDelete(screenName, lists);
		// When the preference asks for a reset, or limit is 0, every list, profile lists included,
		// is emptied and marked as changed.
		boolean resetsTweets = TweechaPreference.initTweets(_context);
		for (TweetList list : lists) {
			Boolean resized = false;
			List<String> itemIds = list.getItemIds();
			if (resetsTweets || limit == 0) {
				itemIds.clear();
				resizedLists.add(list);
			} else if (list.getName().contains("sys:menu")
					|| list.getName().contains("sys:streaming")
					|| list.getName().contains("sys:search")
					|| list.getName().contains("sys:following")
					|| list.getName().contains("sys:followers")
					|| list.getName().contains("sys:favorites")
					|| list.getName().contains("sys:retweets_of_me")) {
				// Lists whose names contain one of these system markers are always emptied and
				// saved again; their old tweet keys are not added to allIds, so the pruning below
				// removes those rows.
				itemIds.clear();
				resizedLists.add(list);
			} else if (list.getName().contains("sys:profile")) {
				// ignore
			} else {
				// A read-more entry at the head of the list is dropped and the list marked as
				// changed.
				if (itemIds.size() > 0
						&& itemIds
								.get(0)
								.contains(TweetDataType.read_more.name())) {
					itemIds.remove(0);
					resized = true;
				}
				if (itemIds.size() > 0) {
					// First item
					String firstItemId = list.getItemIds().get(0);
					if (list.getName().contains("sys:mentions")) {
					} else if (list.getName().contains(
							"sys:direct_messages")) {
					}
					// Trims from the end down to limit items: with limit 20 and 25 ids, indexes 24
					// down to 20 are removed, leaving 20.
					if (limit < itemIds.size()) {
						for (int i = itemIds.size() - 1; i >= limit; i--) {
							itemIds.remove(i);
						}
						resized = true;
					}
					if (resized) {
						resizedLists.add(list);
					}
					// Only ids of trimmed or untouched ordinary lists reach allIds; profile lists
					// and emptied lists add nothing.
					allIds.addAll(list.getItemIds());
				}
			}
		}

		// Loads the kept tweets into TweetDataCache in the background. Because the screen name is
		// passed as deleteByAccount, every other tweet_data row of the account is deleted, except
		// the kept keys, their first-level retweeted originals and the newest stream
		// notifications.
		new SelectTweetDataTask(context, screenName,
				allIds.toArray(new String[] {})).execute();

		// Read more
		for (TweetList list : resizedLists) {
			List<String> itemIds = list.getItemIds();
			// Only changed, non-empty lists whose last entry is not already a read-more item get
			// one.
			if (0 < itemIds.size()
					&& !itemIds.get(itemIds.size() - 1).contains(
							TweetDataType.read_more.name())) {
				TweetData tweetData = new TweetData(screenName,
						context.getString(R.string.label_read_more));
				String key = itemIds.get(itemIds.size() - 1);
				TweetData firstItem = TweetDataCache.get(context,
						itemIds.get(0));
				long[] ids = null;
				TwitterCursor twitterCursor = null;
				if (firstItem != null) {
					twitterCursor = firstItem.getTwitterCursor();
					if (twitterCursor != null) {
						ids = twitterCursor.getIDs();
					}
				}
				// Without ids from the first item's cursor no read-more entry can be built, so a
				// warning dialog is shown and the list is saved without one.
				if (ids == null) {
					DialogUtils
							.showWarning(
									context,
									String.format(
											"ERROR! Please let me know this message. list:%s, size:%d, item:%s, cursor:%s",
											list.getName(), itemIds.size(),
											firstItem, twitterCursor));
					continue;
				} else {
					// The last item's key is split on ':' and its third part is parsed as the max
					// id, so 'x:y:120' gives maxId 120; a key with fewer than three parts or a
					// non-numeric third part throws here.
					String[] keys = key.split(":");
					tweetData.getTwitterCursor().setMaxId(Long.valueOf(keys[2]));
					tweetData.getTwitterCursor().setSinceId(-1);
					tweetData.getTwitterCursor().setIDs(ids);
					// setReadMore stores the read-more item and returns its key, which becomes the
					// list's new last entry.
					itemIds.add(TweetDataCache.setReadMore(context, tweetData));
				}
			}
		}

		// Saves only the lists changed above, in the background, in one transaction.
		new InsertOrReplaceTweetListTask(_context,
				resizedLists.toArray(new TweetList[] {})).execute();

		// Delete cached image
		Date date = DateUtils.getAddedDate(null, 0, 0, -2);
		new DeleteImageByDateTask(context, date).execute();

		// reset the init tweets flag
		if (resetsTweets) {
			TweechaPreference.setInitTweets(_context, false);
		}
	}

	// ============================================================
	// Tasks
	public static class DeleteImageByDateTask extends
			AsyncTask<Void, Integer, Boolean> {
		private Context _context;
		private Date _date;
		private Exception _e;

		public DeleteImageByDateTask(Context context, Date date) {
			_context = context;
			_date = date;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A failure returns false and records the exception, which onPostExecute then reports.
			try {
				getInstance(_context).deleteImageByDate(_date);
			} catch (Exception e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (_e != null) {
				DialogUtils.showError(_context, _e, null);
			} else if (!result) {
			}

		}
	}

	// ------------------------------------------------------------
	public static class DeleteTweetDataTask extends
			AsyncTask<Void, Integer, Boolean> {
		private List<String> _ids;
		private String _account;
		private Context _context;
		private Exception _e;

		public DeleteTweetDataTask(Context context, String account,
				List<String> ids) {
			_context = context;
			_account = account;
			_ids = ids;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				getInstance(_context).deleteTweetData(_account, _ids);
			} catch (Exception e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (_e != null) {
				DialogUtils.showError(_context, _e, null);
			} else if (!result) {
			}

		}
	}

	// ------------------------------------------------------------
	public static class SelectTweetDataTask extends
			AsyncTask<Void, Integer, Boolean> {
		private String _screenName = "";
		private String[] _ids = null;
		private List<TweetData> _items = new ArrayList<TweetData>();
		private Context _context;
		private Exception _e;

		public SelectTweetDataTask(Context context, String screenName,
				String[] ids) {
			_context = context;
			_screenName = screenName;
			_ids = ids;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				getInstance(_context).selectTweetData(_screenName, _ids,
						_items, true);
				// Items are cached only after the whole load succeeded; an exception during
				// loading leaves the cache untouched.
				for (TweetData item : _items) {
					TweetDataCache.set(item);
				}
			} catch (Exception e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (_e != null) {
				DialogUtils.showError(_context, _e, null);
			} else if (!result) {
			}

		}
	}

	// ------------------------------------------------------------
	public static class InsertOrReplaceTweetListTask extends
			AsyncTask<Void, Integer, Boolean> {
		private TweetList[] _items;
		private Context _context;
		private Exception _e;

		public InsertOrReplaceTweetListTask(Context context, TweetList[] items) {
			_context = context;
			_items = items;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				getInstance(_context).insertOrReplaceTweetList(_items);
			} catch (Exception e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (_e != null) {
				DialogUtils.showError(_context, _e, null);
			} else if (!result) {
			}

		}
	}

	// ------------------------------------------------------------
	public static class InsertOrReplaceTweetDataTask extends
			AsyncTaskOnExecutor<Void, Integer, Boolean> {
		private TweetData[] _items;
		private Context _context;
		private Exception _e;

		public InsertOrReplaceTweetDataTask(Context context, TweetData[] items) {
			_context = context;
			_items = items;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				getInstance(_context).insertOrReplaceTweetData(_items);
			} catch (Exception e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (_e != null) {
				DialogUtils.showError(_context, _e, null);
			} else if (!result) {
			}
		}
	}

	// ------------------------------------------------------------
	public static class InsertOrReplaceTweetAndListTask extends
			AsyncTaskOnExecutor<Void, Integer, Boolean> {
		private TweetData[] _tweetDataItems;
		private TweetList[] _tweetListItems;
		private Context _context;
		private Exception _e;

		public InsertOrReplaceTweetAndListTask(Context context,
				TweetData[] tweetDataItems, TweetList[] tweetListitems) {
			_context = context;
			_tweetDataItems = tweetDataItems;
			_tweetListItems = tweetListitems;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				getInstance(_context).insertOrReplaceTweetList(_tweetDataItems,
						_tweetListItems);
			} catch (Exception e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (_e != null) {
				DialogUtils.showError(_context, _e, null);
			} else if (!result) {
			}
		}
	}
}
