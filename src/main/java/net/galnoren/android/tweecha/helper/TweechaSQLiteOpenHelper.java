/*
 * Wraps one SQLite database behind a lazily created singleton that creates and migrates its
 * tables, keeps the SQL for each table, and maps rows to and from the app's tweet, list, account,
 * color label, image, mute, draft, tweeted-user and keyword objects. Writers bind values into
 * compiled statements inside transactions. Readers walk a Cursor row by row, column by column,
 * into new objects. Tweet rows and the tweet_list rows that order them by key are kept in step:
 * initializeTweetData trims each list, loads the listed rows in the background, and that load then
 * deletes the account's rows that no list still names. The nested AsyncTask classes reach the same
 * singleton through getInstance and show any failure in an error dialog.
 */
package net.galnoren.android.tweecha.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.os.AsyncTask;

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
import net.galnoren.android.tweecha.TweechaException;
import net.galnoren.android.tweecha.cache.ColorLabelCache;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.ColorLabelData;
import net.galnoren.android.tweecha.data.DraftData;
import net.galnoren.android.tweecha.data.KeywordData;
import net.galnoren.android.tweecha.data.MuteData;
import net.galnoren.android.tweecha.data.TweetedUserData;
import net.galnoren.android.tweecha.entity.ScreenNameEntity;
import net.galnoren.android.tweecha.util.TweechaNotificationUtils;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetData.StreamNotificationType;
import net.galnoren.android.twitter.TweetData.TweetDataType;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.DBUtils;
import net.galnoren.util.DateUtils;
import net.galnoren.util.StringUtils;

import twitter4j.Paging;

/**
 * The class is final and its constructor is private, so getInstance is the only way to get one.
 * Every method works on the single database handle that the constructor opens.
 */
public final class TweechaSQLiteOpenHelper extends SQLiteOpenHelper {
	/***********************************************************************************************
	 * enum を記述
	 **********************************************************************************************/

	public enum NewerOrOlder {
		Newer, Older
	};

	/** 定数 */
	public static final String CORUMN_ITEM_IDS = "itemIds";

	/**
	 * File name handed to SQLiteOpenHelper; the platform keeps the database under this name in the
	 * app's database directory.
	 */
	public static final String DB_NAME = "tweecha.db";
	/**
	 * When this number is higher than the stored one, the platform calls onUpgrade on the next
	 * open and passes the old number. The last step in onUpgrade is guarded by 42 > oldVersion, so
	 * a new migration step needs this number raised to match.
	 */
	public static final int DB_VERSION = 42;

	/***********************************************************************************************
	 * create文をDBバージョン昇順で記述
	 **********************************************************************************************/

	public static final String DB_TWEET_DATA_CREATE_TABLE = "" + "	create table tweet_data ("
			+ "		_key					text primary key," + "		_account				text not null,"
			+ "		_modified_at			text not null," + "		type					integer not null,"
			+ "		notificationType		text," + "		originalId				integer not null,"
			+ "		userId					integer not null," + "		screenName				text not null,"
			+ "		name					text not null," + "		text					text not null,"
			+ "		spannableText			text not null," + "		replyText				text not null,"
			+ "		createdAt				text not null," + "		source					text not null,"
			+ "		imageUrl				text not null," + "		profileUrlMini			text,"
			+ "		profileUrlNormal		text," + "		profileUrlBigger		text,"
			+ "		inReplyToScreenName		text not null," + "		inReplyToStatusId		integer not null,"
			+ "		inReplyToUserId			integer not null," + "		retweetedStatusDataKey	text not null,"
			+ "		retweetCount			integer not null," + "		favorite_count			integer not null,"
			+ "		senderScreenName		text not null," + "		isVerified				text not null,"
			+ "		isProtected				text not null," + "		isFavorited				text not null,"
			+ "		isRecently				text not null," + "		mediaUrls				text,"
			+ "		expandedUrls			text not null," + "		cursor_maxId			integer not null,"
			+ "		cursor_sinceId			integer not null," + "		cursor_ids				text not null,"
			+ "		cursor_searchTarget		text not null," + "		cursor_keyword			text not null" + "		)";
	/**
	 * itemIds holds the ordered tweet_data keys of one list. insertOrReplaceTweetList joins them
	 * with commas and selectTweetList splits them again on commas, so a key must never contain a
	 * comma.
	 */
	public static final String DB_TWEET_LIST_CREATE_TABLE = "" + "	create table tweet_list (" + "		_key				text primary key,"
			+ "		_modified_at		text not null," + "		screenName			text not null,"
			+ "		name				text not null," + "		title				text not null,"
			+ "		itemIds				text not null" + "		)";

	/** DBバージョン 12 */
	public static final String DB_ACCOUNT_CREATE_TABLE = "" + "	create table account (" + "		_key					text primary key,"
			+ "		_modified_at			text not null," + "		access_token			text not null,"
			+ "		access_token_secret		text not null," + "		logged_in_at			text not null,"
			+ "		user_id					integer not null," + "		screen_name				text not null,"
			+ "		name					text not null," + "		description				text not null,"
			+ "		location				text not null," + "		website					text not null,"
			+ "		icon_url				text not null," + "		profileUrlMini			text,"
			+ "		profileUrlNormal		text," + "		profileUrlBigger		text," + "		headerImageUrl			text,"
			+ "		icon					blob not null," + "		statuses_count			integer not null,"
			+ "		friends_count			integer not null," + "		followers_count			integer not null,"
			+ "		favorites_count			integer not null," + "		listed_count			integer not null,"
			+ "		is_verified				text not null," + "		is_protected			text not null" + "		)";

	/** DBバージョン 15 */
	public static final String DB_COLOR_LABEL_CREATE_TABLE = "" + "	create table color_label (" + "		_key				text primary key,"
			+ "		_account			text not null," + "		_modified_at		text not null,"
			+ "		user_id				integer not null," + "		screen_name			text not null,"
			+ "		color_code			text not null" + "		)";

	/** DBバージョン 16 */
	public static final String DB_IMAGE_CREATE_TABLE = "" + "	create table image (" + "		_key				text primary key,"
			+ "		_modified_at		text not null," + "		data				blob not null" + "		)";

	/** DBバージョン 19 */
	public static final String DB_MUTE_CREATE_TABLE = "" + "	create table mute (" + "		_key				text primary key,"
			+ "		_modified_at		text not null," + "		category			text not null," + "		text				text not null,"
			+ "		is_enabled			text not null" + "		)";

	/** DBバージョン 22 */
	public static final String DB_DRAFT_CREATE_TABLE = "" + "	create table draft (" + "		_key					text primary key,"
			+ "		_modified_at			text not null," + "		category				text not null,"
			+ "		text					text not null," + "		in_reply_to_status_id	integer not null,"
			+ "		in_reply_to_screen_name	text not null," + "		photo_path				text not null" + "		)";

	/** DBバージョン 23 */
	public static final String DB_TWEETED_USERS_CREATE_TABLE = "" + "	create table tweeted_users (" + "		_key					text primary key,"
			+ "		_modified_at			text not null," + "		screen_name				text not null,"
			+ "		name					text not null" + "		)";

	/** DBバージョン 27 */
	public static final String DB_KEYWORD_CREATE_TABLE = "" + "	create table keywords (" + "		_key					text primary key,"
			+ "		_modified_at			text not null," + "		category				text not null,"
			+ "		text					text not null" + "		)";

	/***********************************************************************************************
	 * SQLを記述 SQLの記述順はクエリ発行順
	 **********************************************************************************************/

	/** SQL - tweet_data - 挿入 */
	public static final String SQL_TWEET_DATA_INSERT_OR_REPLACE = "" + "	insert or replace into tweet_data ("
			+ "		_key, _account, _modified_at,"
			+ "		type, notificationType, originalId, userId, screenName, name, text, spannableText, replyText,"
			+ "		createdAt, source, imageUrl, profileUrlMini, profileUrlNormal, profileUrlBigger, inReplyToScreenName, inReplyToStatusId, inReplyToUserId,"
			+ "		retweetedStatusDataKey, retweetCount, favorite_count, senderScreenName, isVerified, isProtected, isFavorited,"
			+ "		isRecently, mediaUrls, expandedUrls,"
			+ "		cursor_maxId, cursor_sinceId, cursor_ids, cursor_searchTarget, cursor_keyword"
			+ "		) " + "	values ("
			+ "		  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + "		, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
			+ "		, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
			+ "		, ?, ?, ?, ?, ?, ? )";

	/** SQL - tweet_data - 削除 Twitter Recycling Stream対策 同じアカウントの他のtweet_dataのキーが指定された場合に削除されないようにする */
	public static final String SQL_TWEET_DATA_DELETE = "" + "	delete from tweet_data" + "	where" + "	_account = ?"
			+ "	and" + "		_key not in (%s)";

	/** SQL - tweet_data - 削除 */
	public static final String SQL_TWEET_DATA_DELETE_ACCOUNT = "" + "	delete from tweet_data" + "	where" + "	_account = ?";

	/** SQL - tweet_data - 取得 */
	public static final String SQL_TWEET_DATA_SELECT = "" + "	select" + "	*" + "	from" + "	tweet_data" + "	where" + "	_key in (%s)"
			+ "	limit" + "	15000";

	/** SQL - tweet_data - 取得(inReplyToStatusId) */
	public static final String SQL_TWEET_DATA_SELECT_BY_IN_REPLY_TO_STATUS_ID = "" + "	select" + "		*" + "	from" + "		tweet_data"
			+ "	where" + "		inReplyToStatusId = ? order by" + "	originalId desc" + "	limit" + "		1000";

	/** SQL - tweet_data - 最新1件の取得(inReplyToUserId) */
	public static final String SQL_TWEET_DATA_SELECT_TOP_STATUS_ID_BY_IN_REPLY_TO_USER_ID = "" + "	select" + "		*" + "	from" + "		tweet_data"
			+ "	where" + "		inReplyToUserId = ? order by" + "	originalId desc" + "	limit" + "		1";

	/**
	 * Returns only the _key of up to 1000 of the newest rows for one account whose
	 * notificationType is set and is not the undefined name. deleteTweetData adds these keys to
	 * its keep-list, so stream notifications survive pruning even when no tweet list names them.
	 */
	public static final String SQL_TWEET_DATA_SELECT_FOR_RECYCLING_STREAM_NOTIFICATION = "" + "	select" + "		_key" + "	from" + "		tweet_data"
			+ "	where" + "		_account = ?" + "	            and (notificationType is not null and notificationType <> '"
			+ StreamNotificationType.undefined.name() + "') order by" + "	originalId desc" + "	limit" + "		1000";

	/** SQL - tweet_data - Stream(通知)情報の取得 */
	public static final String SQL_TWEET_DATA_SELECT_FOR_STREAM_NOTIFICATION = "" + "	select" + "		*" + "	from" + "		tweet_data" + "	where"
			+ "		_account = ?" + "	            and (notificationType is not null and notificationType <> '"
			+ StreamNotificationType.undefined.name() + "') " + "            %1$s order by" + "	originalId desc" + "	limit" + "		?";

	/** SQL - tweet_list - 挿入 */
	public static final String SQL_TWEET_LIST_INSERT_OR_REPLACE = "" + "	insert or replace into tweet_list (" + "		_key,"
			+ "		_modified_at," + "		screenName," + "		name," + "		title," + "		itemIds" + "		) " + "	values ("
			+ "		?, ?, ?, ?, ?, ?" + "		)";

	/** SQL - tweet_list - 更新(指定したIDをupdateのタイミングで_modified_atを更新する) */
	public static final String SQL_TWEET_LIST_UPDATE_MODIFIED_AT_WITH_IN = "" + "	update" + "	tweet_list" + "	set"
			+ "		_modified_at = '%s'" + "	where" + "	_key in (%s)";

	/** SQL - tweet_list - 削除 */
	public static final String SQL_TWEET_LIST_DELETE_MODIFIED_AT = "" + "	delete from" + "	tweet_list" + "	where"
			+ "		_modified_at < ?" + "	and" + "			screenName = ?";

	/** SQL - tweet_list - 取得 */
	public static final String SQL_TWEET_LIST_SELECT = "" + "	select" + "	*" + "	from" + "	tweet_list" + "	where" + "	_key = ?" + "	limit" + "	100";

	/** SQL - tweet_list - 取得(where in) */
	public static final String SQL_TWEET_LIST_SELECT_WHERE_IN = "" + "	select" + "	*" + "	from" + "	tweet_list" + "	where" + "	_key IN (%s)"
			+ "	limit" + "	100";

	/** SQL - tweet_list - 削除 */
	public static final String SQL_TWEET_LIST_DELETE_ACCOUNT = "" + "	delete from" + "	tweet_list" + "	where" + "		screenName = ?";

	/** SQL - account - 挿入 */
	public static final String SQL_ACCOUNT_INSERT_OR_REPLACE = "" + "	insert or replace into account (" + "		_key,"
			+ "		_modified_at," + "		access_token," + "		access_token_secret," + "		logged_in_at," + "		user_id,"
			+ "		screen_name," + "		name," + "		description," + "		location," + "		website," + "		icon_url,"
			+ "		profileUrlMini," + "		profileUrlNormal," + "		profileUrlBigger," + "		headerImageUrl," + "		icon,"
			+ "		statuses_count," + "		friends_count," + "		followers_count," + "		favorites_count," + "		listed_count,"
			+ "		is_verified," + "		is_protected" + "		)" + "	values (" + "		  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
			+ "		, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + "		, ?, ?, ?, ?)";

	/** SQL - account - 取得 */
	public static final String SQL_ACCOUNT_SELECT = "" + "	select" + "	*" + "	from" + "	account" + "	where" + "	_key = ?" + "	limit"
			+ "	1";

	/** SQL - account - 取得(全件) */
	public static final String SQL_ACCOUNT_SELECT_ALL = "" + "	select" + "		*" + "	from" + "		account" + "	order by" + "	logged_in_at desc"
			+ "	limit" + "		100";

	/** SQL - account - 更新(logged_in_at) */
	public static final String SQL_ACCOUNT_UPDATE_LOGGED_IN_AT = "" + "	update" + "	account" + "	set" + "		logged_in_at = ?" + "	where"
			+ "	_key = ?";

	/** SQL - account - 削除 */
	public static final String SQL_ACCOUNT_DELETE = "" + "	delete from account" + "	where" + "	_key = ?";

	/** SQL - color_label - 挿入 */
	public static final String SQL_COLOR_LABEL_INSERT_OR_REPLACE = "" + "	insert or replace into color_label (" + "		_key,"
			+ "		_account," + "		_modified_at," + "		user_id," + "		screen_name," + "		color_code" + "		)" + "	values ("
			+ "		?, ?, ?, ?, ?, ?" + "		)";

	/** SQL - color_label - 取得 */
	public static final String SQL_COLOR_LABEL_SELECT = "" + "	select" + "		*" + "	from" + "		color_label" + "	where" + "		_key = ?" + "	limit"
			+ "		1";

	/** SQL - color_label - 取得(account) */
	public static final String SQL_COLOR_LABEL_SELECT_BY_ACCOUNT = "" + "	select" + "		*" + "	from" + "		color_label" + "	where"
			+ "		_account = ?" + "	limit" + "		1000";

	/** SQL - color_label - 削除 */
	public static final String SQL_COLOR_LABEL_DELETE = "" + "	delete from color_label" + "	where" + "	_key = ?";

	/** SQL - color_label - 削除(アカウント削除時) */
	public static final String SQL_COLOR_LABEL_DELETE_ACCOUNT = "" + "	delete from color_label" + "	where" + "	_account = ?";

	/** SQL - image - 削除 */
	public static final String SQL_IMAGE_DELETE = "" + "	delete from image" + "	where" + "	_key = ?";

	/** SQL - image - 日付を指定して削除 */
	public static final String SQL_IMAGE_DELETE_BY_DATE = "" + "	delete from image" + "	where" + "	_modified_at < ?";

	/** SQL - image - 取得 */
	public static final String SQL_IMAGE_SELECT = "" + "	select" + "		*" + "	from" + "		image" + "	where" + "		_key = ?" + "	limit"
			+ "		1";

	/** SQL - image - 挿入 */
	public static final String SQL_IMAGE_INSERT_OR_REPLACE = "" + "	insert or replace into image (" + "		_key," + "		_modified_at,"
			+ "		data" + "		)" + "	values (" + "		?, ?, ?" + "		)";

	/** SQL - mute - 挿入 */
	public static final String SQL_MUTE_INSERT_OR_REPLACE = "" + "	insert or replace into mute (" + "		_key," + "		_modified_at," + "		category,"
			+ "		text," + "		is_enabled" + "		)" + "	values (" + "		?, ?, ?, ?, ?" + "		)";

	/** SQL - mute - 取得(全件) */
	public static final String SQL_MUTE_SELECT_ALL = "" + "	select" + "		*" + "	from" + "		mute" + "	order by" + "	_key" + "	limit"
			+ "		1500";

	/** SQL - mute - 削除 */
	public static final String SQL_MUTE_DELETE = "" + "	delete from mute" + "	where" + "	_key = ?";

	/** SQL - draft - 挿入 */
	public static final String SQL_DRAFT_INSERT_OR_REPLACE = "" + "	insert or replace into draft (" + "		_key," + "		_modified_at,"
			+ "		category," + "		text," + "		in_reply_to_status_id," + "		in_reply_to_screen_name," + "		photo_path" + "		)" + "	values ("
			+ "		?, ?, ?, ?, ?, ?, ?" + "		)";

	/** SQL - draft - 全件取得 */
	public static final String SQL_DRAFT_SELECT_ALL = "" + "	select" + "		*" + "	from" + "		draft" + "	order by" + "	_modified_at desc"
			+ "	limit" + "		1000";

	/** SQL - draft - 削除 */
	public static final String SQL_DRAFT_DELETE = "" + "	delete from draft" + "	where" + "	_key = ?";

	/** SQL - tweeted_users - 挿入 */
	public static final String SQL_TWEETED_USERS_INSERT_OR_REPLACE = "" + "	insert or replace into tweeted_users (" + "		_key," + "		_modified_at,"
			+ "		screen_name," + "		name" + "		)" + "	values (" + "		?, ?, ?, ?" + "		)";

	/** SQL - tweeted_users - 全件取得 */
	public static final String SQL_TWEETED_USERS_SELECT_ALL = "" + "	select" + "		*" + "	from" + "		tweeted_users" + "	order by"
			+ "	_modified_at desc" + "	limit" + "		1000";

	/** SQL - tweeted_users - 削除 */
	public static final String SQL_TWEETED_USERS_DELETE = "" + "	delete from tweeted_users" + "	where" + "	_key = ?";

	/** SQL - keywords - 挿入 */
	public static final String SQL_KEYWORD_INSERT_OR_REPLACE = "" + "	insert or replace into keywords (" + "		_key," + "		_modified_at,"
			+ "		category," + "		text" + "		)" + "	values (" + "		?, ?, ?, ?" + "		)";

	/** SQL - keywords - 全件取得 */
	public static final String SQL_KEYWORD_SELECT_ALL = "" + "	select" + "		*" + "	from" + "		keywords" + "	order by" + "	_modified_at desc"
			+ "	limit" + "		1000";

	/** SQL - keywords - 削除 */
	public static final String SQL_KEYWORD_DELETE = "" + "	delete from keywords" + "	where" + "	_key = ?";

	/** SQL - 別カラムの追加 use alter table */
	public static final String SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_NOTIFICATION_TYPE = "alter table tweet_data add notificationType text";
	/**
	 * Columns added by ALTER TABLE are nullable. Rows written before the upgrade read back null
	 * here, and the readers below have to cope with that.
	 */
	public static final String SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_MEDIA_URLS = "alter table tweet_data add mediaUrls text";
	public static final String SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_MINI = "alter table account add profileUrlMini text";
	public static final String SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_NORMAL = "alter table account add profileUrlNormal text";
	public static final String SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_BIGGER = "alter table account add profileUrlBigger text";
	public static final String SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_HEADER_IMAGE_URL = "alter table account add headerImageUrl text";
	public static final String SQL_TWEET_DATA_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_MINI = "alter table tweet_data add profileUrlMini text";
	public static final String SQL_TWEET_DATA_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_NORMAL = "alter table tweet_data add profileUrlNormal text";
	public static final String SQL_TWEET_DATA_ALTER_TABLE_ADD_COLUMN_PROFILE_URL_BIGGER = "alter table tweet_data add profileUrlBigger text";
	/**
	 * SQLite refuses to add a NOT NULL column without a non-null default, so existing rows are
	 * filled with 0.
	 */
	public static final String SQL_TWEET_DATA_ALTER_TABLE_FAVORITE_COUNT = "" + "	alter table tweet_data" + "	add favorite_count int not null default 0";
	/**
	 * The default is the text 'false' because booleans are stored as the strings "true" and
	 * "false" and read back with Boolean.parseBoolean.
	 */
	public static final String SQL_TWEET_DATA_ALTER_TABLE_IS_VERIFIED = "	alter table tweet_data	add isVerified boolean not null default 'false'";
	public static final String SQL_ACCOUNT_ALTER_TABLE_IS_VERIFIED = "	alter table account	add is_verified boolean not null default 'false'";

	/**
	 * The inner query groups the given keys by userId and uses SQLite's bare-column rule with
	 * max(createdAt), so each user is counted once, through the source of their newest row. The
	 * outer query counts users per source, largest count first. %1$s takes a list that has already
	 * been escaped.
	 */
	public static final String SQL_SELECT_TWEET_DATA_FOR_TWEECHA_ANALYSIS = "" + "  select" + "    source" + "    , count(*) as count" + "  from" + "    ("
			+ "       select" + "        userId" + "        , screenName" + "        , _key" + "        , source" + "        , max(createdAt)" + "       from"
			+ "        tweet_data" + "       where" + "        _key in (" + "           %1$s" + "        )" + "       group by" + "        userId"
			+ "    )" + "   group by" + "    source" + "   order by" + "    count(*) desc" + "   limit" + "    " + 1000;

	/**
	 * Picks the tweet_list row whose key is the screen name and the item name joined by a colon,
	 * for example "alice:sys:mentions" for screenName "alice" and itemName "sys:mentions".
	 */
	public static final String SQL_SELECT_TWEET_LIST_FOR_TWEECHA_ANALYSIS = "" + "  select" + "    *" + "   from" + "    tweet_list" + "   where" + "    _key = '%1$s:%2$s'"
			+ "  limit" + "    2000";

	/**
	 * The context given to the first getInstance call; it is used for string resources,
	 * preferences and the AsyncTasks started here.
	 */
	private Context _context = null;
	/**
	 * The one writable handle opened in the constructor. All reads and writes, including the
	 * background tasks, go through it.
	 */
	private SQLiteDatabase _db = null;
	/**
	 * In-memory copy of the mute table keyed by _key. It is null until getMute or updateMute first
	 * loads it.
	 */
	public TreeMap<String, MuteData> _muteItems = null;

	/***********************************************************************************************
	 * static メソッドを記述
	 **********************************************************************************************/

	/** SQL - tweecha analysis */
	public static String getTweeListSqlForTweechaAnalysis(String screenName, String itemName) {
		// Fills both placeholders of the analysis list query by plain text formatting; nothing is
		// escaped here.
		return String.format(SQL_SELECT_TWEET_LIST_FOR_TWEECHA_ANALYSIS, screenName, itemName);
	}

	/** SQL - tweecha analysis */
	public static String getTweetDataSqlForTweechaAnalysis(List<String> itemIds) {
		// Escapes every key and puts the joined list into the IN clause of the analysis query.
		return String.format(SQL_SELECT_TWEET_DATA_FOR_TWEECHA_ANALYSIS, toEscapedWhereIn(itemIds.toArray(new String[0])));
	}

	/** in句の値を SQL 文字列リテラルとして連結する */
	private static String toEscapedWhereIn(String[] values) {
		// Builds the body of an IN (...) list. Each value is quoted by
		// DatabaseUtils.appendEscapedSQLString, which doubles any single quote, and a null becomes
		// the keyword NULL. For example, ["a", "it's", null] gives 'a','it''s',NULL. An empty
		// array gives an empty string.
		final StringBuilder sb = new StringBuilder();
		for (String value : values) {
			// A comma goes before every value except the first, so there is never a leading or
			// trailing comma.
			if (0 < sb.length())
				sb.append(",");
			if (value == null)
				sb.append("NULL");
			else
				DatabaseUtils.appendEscapedSQLString(sb, value);
		}
		return sb.toString();
	}

	/***********************************************************************************************
	 * final class にて static TweechaSQLiteOpenHelper メソッドを呼び出すためのstatic ref を記述
	 **********************************************************************************************/
	private static TweechaSQLiteOpenHelper s_instance = null;

	/***********************************************************************************************
	 * コンストラクタ
	 */
	private TweechaSQLiteOpenHelper(Context context) {
		// Opens the file named DB_NAME at schema version DB_VERSION with the default cursor
		// factory.
		super(context, DB_NAME, null, DB_VERSION);
		// Kept so that later calls can read resources and preferences without a Context argument.
		_context = context;
		// onCreateを強制的にコールしてテーブルを作成する
		_db = getWritableDatabase();
	}

	/***********************************************************************************************
	 * Static メソッド getInstance を記述 コンストラクタを Private 化した場合
	 */
	public static TweechaSQLiteOpenHelper getInstance(Context context) {
		// Lazily builds the singleton on first use. Later calls ignore their context argument and
		// return the instance made with the first one.
		if (s_instance == null) {
			s_instance = new TweechaSQLiteOpenHelper(context);
		}
		return s_instance;
	}

	/***********************************************************************************************
	 * Get メソッドを記述
	 **********************************************************************************************/
	public SQLiteDatabase getDatabase() {
		// Exposes the same handle that this helper uses, so outside callers share its transactions
		// and connection.
		return _db;
	}

	/***********************************************************************************************
	 * Override メソッドを記述
	 **********************************************************************************************/
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 実行順番を守ること
		db.execSQL(DB_TWEET_DATA_CREATE_TABLE);
		db.execSQL(DB_TWEET_LIST_CREATE_TABLE);
		db.execSQL(DB_ACCOUNT_CREATE_TABLE);
		db.execSQL(DB_COLOR_LABEL_CREATE_TABLE);
		db.execSQL(DB_IMAGE_CREATE_TABLE);
		db.execSQL(DB_MUTE_CREATE_TABLE);
		db.execSQL(DB_DRAFT_CREATE_TABLE);
		db.execSQL(DB_TWEETED_USERS_CREATE_TABLE);
		db.execSQL(DB_KEYWORD_CREATE_TABLE);
		// The screen-name table is created by ScreenNameEntity itself. It runs last, after the
		// other tables, as the order rule above asks.
		ScreenNameEntity.createTable(db);
	}

	/**
	 * Closes the handle held in _db and then calls the helper's own close. After this the
	 * singleton still exists but holds a closed database.
	 */
	public void onDestroy() {
		if (_db != null) {
			_db.close();
		}
		close();
	}

	/**
	 * Runs each migration whose threshold is above the stored version, in ascending order. For
	 * example, oldVersion 37 runs only the 38, 39, 40 and 42 steps. Apart from the first step,
	 * every step has its own try/catch that prints and swallows the error, so a table or column
	 * that already exists does not stop the later steps. From oldVersion 10, the first step
	 * recreates tweet_data with today's schema, and every later ALTER on it then fails as a
	 * duplicate column and is skipped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 実行順番を守ること
		if (11 > oldVersion) {
			// Versions below 11 lose all cached tweets and lists. These two tables are dropped and
			// rebuilt, not migrated.
			db.execSQL("drop table tweet_data;");
			db.execSQL("drop table tweet_list;");
			db.execSQL(DB_TWEET_DATA_CREATE_TABLE);
			db.execSQL(DB_TWEET_LIST_CREATE_TABLE);
		}
		if (12 > oldVersion) {
			try {
				// The create statement has no "if not exists" clause, so if the table is already
				// there the error is caught below and the upgrade goes on.
				db.execSQL(DB_ACCOUNT_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (15 > oldVersion) {
			try {
				db.execSQL(DB_COLOR_LABEL_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (16 > oldVersion) {
			try {
				db.execSQL(DB_IMAGE_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (19 > oldVersion) {
			try {
				db.execSQL(DB_MUTE_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (22 > oldVersion) {
			try {
				db.execSQL(DB_DRAFT_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (23 > oldVersion) {
			try {
				db.execSQL(DB_TWEETED_USERS_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (27 > oldVersion) {
			try {
				db.execSQL(DB_KEYWORD_CREATE_TABLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Each table's column is added in its own try, so a failure on account does not block the
		// column on tweet_data.
		if (32 > oldVersion) {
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
		if (36 > oldVersion) {
			try {
				// ScreenNameEntity builds its own table here, the same way onCreate does for a new
				// database.
				ScreenNameEntity.createTable(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (37 > oldVersion) {
			try {
				db.execSQL(SQL_TWEET_DATA_ALTER_TABLE_FAVORITE_COUNT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (38 > oldVersion) {
			try {
				// Each table's columns have a try of their own, so an account column that already
				// exists does not keep the tweet_data columns from being added.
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

		if (39 > oldVersion) {
			try {
				db.execSQL(SQL_ACCOUNT_ALTER_TABLE_ADD_COLUMN_HEADER_IMAGE_URL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (40 > oldVersion) {
			try {
				db.execSQL(SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_MEDIA_URLS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (42 > oldVersion) {
			try {
				// Column needed for the notification-type filters in the stream notification
				// queries.
				db.execSQL(SQL_ALTER_TABLE_TWEET_DATA_ADD_COLUMN_NOTIFICATION_TYPE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***********************************************************************************************
	 * テーブルtweet_data のCRUDメソッドを記述
	 **********************************************************************************************/

	public void insertOrReplaceTweetData(TweetData[] items, boolean isTransactionEnabled) {
		// Writes the items in array order with one compiled statement, and optionally wraps the
		// whole batch in a transaction. Retweeted originals found in TweetDataCache are saved by a
		// recursive call with transactions off, so with isTransactionEnabled true they commit or
		// roll back together with the outer batch. With it false, the caller must already hold a
		// transaction or each statement commits by itself. A null or empty array writes nothing.
		if (items == null || items.length == 0)
			return;
		// One timestamp for the whole batch, so every row written by this call shares the same
		// _modified_at.
		Date modifiedAt = new Date();
		List<TweetData> subItems = new ArrayList<TweetData>();
		SQLiteStatement sqliteStatement = null;
		try {
			// ステートメントの前処理化
			sqliteStatement = _db.compileStatement(SQL_TWEET_DATA_INSERT_OR_REPLACE);
			if (isTransactionEnabled)
				_db.beginTransaction();
			for (TweetData item : items) {
				// リツイート情報が含まれていた場合はキャッシュから取得してDBにも同時に登録する
				if (TweetDataType.status == item.getType() && item.hasRetweetedStatus()) {
					try {
						// A cache miss or a cache failure only skips the original. The retweet row
						// itself is still written.
						final TweetData subItem = TweetDataCache.get(_context, item.getRetweetedStatusDataKey());
						if (subItem != null)
							subItems.add(subItem);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// bindString throws on a null value, so each string bound below must be non-null
				// for the row to be written. Indexes are 1-based and follow the column order of
				// SQL_TWEET_DATA_INSERT_OR_REPLACE.
				sqliteStatement.bindString(1, item.getKey());
				sqliteStatement.bindString(2, item.getAccount());
				sqliteStatement.bindString(3, DateUtils.formatDateToDateDateMilisec(modifiedAt));
				sqliteStatement.bindLong(4, item.getType().getValue());
				// Stored by enum name. The readers turn it back with
				// StreamNotificationType.toEnum.
				sqliteStatement.bindString(5, item._notificationType.name());
				sqliteStatement.bindLong(6, item.getOriginalId());
				sqliteStatement.bindLong(7, item.getUserId());
				sqliteStatement.bindString(8, item.getScreenName());
				sqliteStatement.bindString(9, item.getName());
				sqliteStatement.bindString(10, item.getText());
				sqliteStatement.bindString(11, item.getSpannableText());
				sqliteStatement.bindString(12, item.getReplyText());
				sqliteStatement.bindString(13, DateUtils.formatDateToDateDateMilisec(item.getCreatedAt()));
				sqliteStatement.bindString(14, item.getSource());
				sqliteStatement.bindString(15, StringUtils.toString(item._profileUrlOriginal));
				sqliteStatement.bindString(16, StringUtils.toString(item._profileUrlMini));
				sqliteStatement.bindString(17, StringUtils.toString(item._profileUrlNormal));
				sqliteStatement.bindString(18, StringUtils.toString(item._profileUrlBigger));
				sqliteStatement.bindString(19, item.getInReplyToScreenName());
				sqliteStatement.bindLong(20, item.getInReplyToStatusId());
				sqliteStatement.bindLong(21, item.getInReplyToUserId());
				sqliteStatement.bindString(22, item.getRetweetedStatusDataKey());
				sqliteStatement.bindLong(23, item.getRetweetCount());
				sqliteStatement.bindLong(24, item.getFavoriteCount());
				sqliteStatement.bindString(25, item.getSenderScreenName());
				// Booleans are stored as the text "true" or "false", which Boolean.parseBoolean
				// turns back on read.
				sqliteStatement.bindString(26, item.isVerified().toString());
				sqliteStatement.bindString(27, item.isProtected().toString());
				sqliteStatement.bindString(28, item.isFavorited().toString());
				sqliteStatement.bindString(29, item.isRecently().toString());
				// Media and expanded URLs are joined with single spaces. The readers split them on
				// a space, so a URL that contains a space would not come back whole.
				sqliteStatement.bindString(30, StringUtils.join(item._mediaUrls.toArray(new String[0]), " "));
				sqliteStatement.bindString(31, StringUtils.join(item.getExpandedUrls().toArray(new String[0]), " "));
				sqliteStatement.bindLong(32, item.getTwitterCursor().getMaxId());
				sqliteStatement.bindLong(33, item.getTwitterCursor().getSinceId());
				long[] IDs = item.getTwitterCursor().getIDs();
				// Cursor IDs are stored comma-joined, and an empty or missing array is stored as
				// "". The readers turn "" back into new long[0], so both cases read back as an
				// empty array.
				if (IDs != null && 0 < IDs.length)
					sqliteStatement.bindString(34, StringUtils.join(IDs, ","));
				else
					sqliteStatement.bindString(34, "");
				sqliteStatement.bindString(35, item.getTwitterCursor().getSearchTarget());
				sqliteStatement.bindString(36, item.getTwitterCursor().getKeyword());
				sqliteStatement.execute();
			}
			// サブデータの登録
			if (subItems != null && 0 < subItems.size()) {
				// The recursive call passes false, so it neither starts nor ends a transaction of
				// its own and its rows land in this call's transaction when one is open.
				insertOrReplaceTweetData(subItems.toArray(new TweetData[0]), false);
			}
			// スクリーンネームテーブルに書き込みを行う。
			ScreenNameEntity.insertOrReplace(_db, isTransactionEnabled, false, items);
			if (isTransactionEnabled)
				_db.setTransactionSuccessful();
		} finally {
			// endTransaction without setTransactionSuccessful rolls the batch back, so any
			// exception above undoes every row of this call.
			if (_db != null && isTransactionEnabled && _db.inTransaction())
				_db.endTransaction();
			if (sqliteStatement != null)
				sqliteStatement.close();
		}
	}

	/**
	 * Convenience form that always runs the batch in its own transaction.
	 */
	public void insertOrReplaceTweetData(TweetData[] items) {
		insertOrReplaceTweetData(items, true);
	}

	/**
	 * Deletes every tweet_data row of the account whose key is neither in ids nor among the
	 * account's stream notification keys. The notification keys are appended to the passed list in
	 * place, so the caller's list grows. For example, ids [k1, k2] plus notification key n1
	 * deletes all of the account's rows except k1, k2 and n1.
	 */
	public void deleteTweetData(String account, List<String> ids) {
		// Twitter Recycling Stream対策
		final List<String> streamNotifications = selectTweetDataKeysForRecyclingStreamNotifications(account);
		ids.addAll(streamNotifications);
		// 削除SQLの実行
		final String sql = String.format(SQL_TWEET_DATA_DELETE, toEscapedWhereIn(ids.toArray(new String[0])));
		try {
			_db.beginTransaction();
			// The account is bound as a parameter. The key list is already escaped and formatted
			// into the NOT IN clause.
			_db.execSQL(sql, new Object[] { account });
			_db.setTransactionSuccessful();
		} finally {
			if (_db != null && _db.inTransaction())
				_db.endTransaction();
		}
	}

	/**
	 * Loads the rows whose keys are in ids and appends them to items, then loads the originals of
	 * any retweets by recursing with isRoot false. Rows come back in whatever order SQLite returns
	 * them, not in the order of ids, and at most 15000 per call. When isRoot is true and
	 * deleteByAccount is set, a background task then prunes that account's rows down to the keys
	 * just read, plus the retweet keys found at this level.
	 */
	public void selectTweetData(String deleteByAccount, String[] ids, List<TweetData> items, Boolean isRoot) throws IOException, ClassNotFoundException, ParseException {
		if (ids == null || ids.length == 0)
			return;
		List<String> subIds = new ArrayList<String>();
		// カーソルの定義
		Cursor cursor = null;
		try {
			// カーソルの生成
			final String sql = String.format(SQL_TWEET_DATA_SELECT, toEscapedWhereIn(ids));
			cursor = _db.rawQuery(sql, null);
			// Column indexes are looked up once before the loop, not on every row.
			final int accountIndex = cursor.getColumnIndex("_account");
			final int typeIndex = cursor.getColumnIndex("type");
			final int notificationTypeIndex = cursor.getColumnIndex("notificationType");
			final int originalIdIndex = cursor.getColumnIndex("originalId");
			final int userIdIndex = cursor.getColumnIndex("userId");
			final int screenNameIndex = cursor.getColumnIndex("screenName");
			final int nameIndex = cursor.getColumnIndex("name");
			final int textIndex = cursor.getColumnIndex("text");
			final int spannableTextIndex = cursor.getColumnIndex("spannableText");
			final int replyTextIndex = cursor.getColumnIndex("replyText");
			final int createdAtIndex = cursor.getColumnIndex("createdAt");
			final int sourceIndex = cursor.getColumnIndex("source");
			final int imageUrlIndex = cursor.getColumnIndex("imageUrl");
			final int profleUrlMiniIndex = cursor.getColumnIndex("profileUrlMini");
			final int profleUrlNormalIndex = cursor.getColumnIndex("profileUrlNormal");
			final int profleUrlBiggerIndex = cursor.getColumnIndex("profileUrlBigger");
			final int inReplyToScreenNameIndex = cursor.getColumnIndex("inReplyToScreenName");
			final int inReplyToStatusIdIndex = cursor.getColumnIndex("inReplyToStatusId");
			final int inReplyToUserIdIndex = cursor.getColumnIndex("inReplyToUserId");
			final int retweetedStatusDataKeyIndex = cursor.getColumnIndex("retweetedStatusDataKey");
			final int retweetCountIndex = cursor.getColumnIndex("retweetCount");
			final int favoriteCountIndex = cursor.getColumnIndex("favorite_count");
			final int senderScreenNameIndex = cursor.getColumnIndex("senderScreenName");
			final int isVerifiedIndex = cursor.getColumnIndex("isVerified");
			final int isProtectedIndex = cursor.getColumnIndex("isProtected");
			final int isFavoritedIndex = cursor.getColumnIndex("isFavorited");
			final int isRecentlyIndex = cursor.getColumnIndex("isRecently");
			final int mediaUrlsIndex = cursor.getColumnIndex("mediaUrls");
			final int expandedUrlsIndex = cursor.getColumnIndex("expandedUrls");
			final int cursorMaxIdIndex = cursor.getColumnIndex("cursor_maxId");
			final int cursorSinceIdIndex = cursor.getColumnIndex("cursor_sinceId");
			final int cursorIdsIndex = cursor.getColumnIndex("cursor_ids");
			final int cursorSearchTargetIndex = cursor.getColumnIndex("cursor_searchTarget");
			final int cursorKeywordIndex = cursor.getColumnIndex("cursor_keyword");
			// カーソル操作
			while (cursor.moveToNext()) {
				TweetData item = new TweetData();
				item.setAccount(cursor.getString(accountIndex));
				// type holds the integer code that the writer stored from getType().getValue(),
				// and valueOf maps it back.
				item.setType(TweetDataType.valueOf((int) cursor.getLong(typeIndex)));
				item._notificationType = StreamNotificationType.toEnum(cursor.getString(notificationTypeIndex));
				item.setOriginalId(cursor.getLong(originalIdIndex));
				item.setUserId(cursor.getLong(userIdIndex));
				item.setScreenName(cursor.getString(screenNameIndex));
				item.setName(cursor.getString(nameIndex));
				item.setText(cursor.getString(textIndex));
				item.setSpannableText(cursor.getString(spannableTextIndex));
				item.setReplyText(cursor.getString(replyTextIndex));
				// createdAt is stored as formatted text, and a value that cannot be parsed ends
				// the read with ParseException.
				item.setCreateAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(createdAtIndex)));
				item.setSource(cursor.getString(sourceIndex));
				item._profileUrlOriginal = cursor.getString(imageUrlIndex);
				item._profileUrlMini = cursor.getString(profleUrlMiniIndex);
				item._profileUrlNormal = cursor.getString(profleUrlNormalIndex);
				item._profileUrlBigger = cursor.getString(profleUrlBiggerIndex);
				// versionを上げたときはDB上はnullになっていて元の画像URLを使用する
				if (StringUtils.isNullOrEmpty(item._profileUrlBigger))
					item._profileUrlBigger = item._profileUrlOriginal;
				item.setInReplyToScreenName(cursor.getString(inReplyToScreenNameIndex));
				item.setInReplyToStatusId(cursor.getLong(inReplyToStatusIdIndex));
				item.setInReplyToUserId(cursor.getLong(inReplyToUserIdIndex));
				item.setRetweetedStatusDataKey(cursor.getString(retweetedStatusDataKeyIndex));
				item.setRetweetCount(cursor.getLong(retweetCountIndex));
				item.setFavoriteCount(cursor.getLong(favoriteCountIndex));
				item.setSenderScreenName(cursor.getString(senderScreenNameIndex));
				// A null or unexpected string parses as false, so a flag missing from an old row
				// reads as false.
				item.setVerified(Boolean.parseBoolean(cursor.getString(isVerifiedIndex)));
				item.setProtected(Boolean.parseBoolean(cursor.getString(isProtectedIndex)));
				item.setFavorited(Boolean.parseBoolean(cursor.getString(isFavoritedIndex)));
				item.setRecently(Boolean.parseBoolean(cursor.getString(isRecentlyIndex)));
				// mediaUrls is nullable because it was added by ALTER TABLE, so it goes through
				// StringUtils.split. expandedUrls is declared NOT NULL and uses String.split
				// directly, which turns an empty value into a one-element list holding "".
				item._mediaUrls = Arrays.asList(StringUtils.split(cursor.getString(mediaUrlsIndex), " "));
				item.setExpandedUrls(Arrays.asList(cursor.getString(expandedUrlsIndex).split(" ")));
				item.getTwitterCursor().setMaxId(cursor.getLong(cursorMaxIdIndex));
				item.getTwitterCursor().setSinceId(cursor.getLong(cursorSinceIdIndex));
				String sIDs = cursor.getString(cursorIdsIndex);
				if (!StringUtils.isNullOrEmpty(sIDs))
					item.getTwitterCursor().setIDs(StringUtils.splitToLong(sIDs, ","));
				else
					item.getTwitterCursor().setIDs(new long[0]);
				item.getTwitterCursor().setSearchTarget(cursor.getString(cursorSearchTargetIndex));
				item.getTwitterCursor().setKeyword(cursor.getString(cursorKeywordIndex));
				items.add(item);
				// Retweet originals are gathered and fetched in one recursive query after the
				// cursor is closed, not one query per row.
				if (item.hasRetweetedStatus()) {
					subIds.add(item.getRetweetedStatusDataKey());
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// サブデータの取り出し
		if (subIds != null && 0 < subIds.size())
			selectTweetData(deleteByAccount, subIds.toArray(new String[0]), items, false);
		// 取りだしたデータを含めないキーを使用して指定したアカウントのデータを削除する
		if (isRoot && deleteByAccount != null) {
			// The keep-list is the retweet keys plus every requested key, even requested keys that
			// no row matched.
			subIds.addAll(Arrays.asList(ids));
			// The delete runs in the background. Its caller does not wait for it, and a failure
			// shows up only as an error dialog.
			new DeleteTweetDataTask(_context, deleteByAccount, subIds).execute();
		}
	}

	/**
	 * Returns the keys of up to 1000 of the newest notification rows for the account, newest
	 * originalId first, or an empty list when there are none.
	 */
	public List<String> selectTweetDataKeysForRecyclingStreamNotifications(String accountName) {
		final List<String> results = new ArrayList<String>();
		Cursor cursor = null;
		try {
			final String sql = SQL_TWEET_DATA_SELECT_FOR_RECYCLING_STREAM_NOTIFICATION;
			cursor = _db.rawQuery(sql, new String[] { accountName });
			final int keyIndex = cursor.getColumnIndex("_key");
			while (cursor.moveToNext()) {
				results.add(cursor.getString(keyIndex));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return results;
	}

	/**
	 * Reads up to paging.getCount() notification rows for the account, newest first. It adds an
	 * upper bound when maxId is positive and a lower bound when sinceId is positive. For example,
	 * maxId 100 and sinceId 50 add " and originalId < 100 and originalId > 50", so both bounds are
	 * exclusive. A zero or negative value leaves that side open.
	 */
	public List<TweetData> selectTweetDataForStreamNotifications(String accountName, Paging paging) {
		final List<TweetData> results = new ArrayList<TweetData>();
		Cursor cursor = null;
		String sql = SQL_TWEET_DATA_SELECT_FOR_STREAM_NOTIFICATION;
		String sqlWhere = "";
		if (0 < paging.getMaxId()) {
			sqlWhere += " and originalId < " + paging.getMaxId();
		}
		if (0 < paging.getSinceId()) {
			sqlWhere += " and originalId > " + paging.getSinceId();
		}
		// The extra conditions go in through %1$s. The account and the row limit are still bound
		// as ? parameters below.
		sql = String.format(sql, sqlWhere);
		try {
			// The limit is bound as a string, and SQLite converts it for the LIMIT clause.
			cursor = _db.rawQuery(sql, new String[] { accountName, String.valueOf(paging.getCount()) });
			final int accountIndex = cursor.getColumnIndex("_account");
			final int typeIndex = cursor.getColumnIndex("type");
			final int notificationTypeIndex = cursor.getColumnIndex("notificationType");
			final int originalIdIndex = cursor.getColumnIndex("originalId");
			final int userIdIndex = cursor.getColumnIndex("userId");
			final int screenNameIndex = cursor.getColumnIndex("screenName");
			final int nameIndex = cursor.getColumnIndex("name");
			final int textIndex = cursor.getColumnIndex("text");
			final int spannableTextIndex = cursor.getColumnIndex("spannableText");
			final int replyTextIndex = cursor.getColumnIndex("replyText");
			final int createdAtIndex = cursor.getColumnIndex("createdAt");
			final int sourceIndex = cursor.getColumnIndex("source");
			final int imageUrlIndex = cursor.getColumnIndex("imageUrl");
			final int profleUrlMiniIndex = cursor.getColumnIndex("profileUrlMini");
			final int profleUrlNormalIndex = cursor.getColumnIndex("profileUrlNormal");
			final int profleUrlBiggerIndex = cursor.getColumnIndex("profileUrlBigger");
			final int inReplyToScreenNameIndex = cursor.getColumnIndex("inReplyToScreenName");
			final int inReplyToStatusIdIndex = cursor.getColumnIndex("inReplyToStatusId");
			final int inReplyToUserIdIndex = cursor.getColumnIndex("inReplyToUserId");
			final int retweetedStatusDataKeyIndex = cursor.getColumnIndex("retweetedStatusDataKey");
			final int retweetCountIndex = cursor.getColumnIndex("retweetCount");
			final int favoriteCountIndex = cursor.getColumnIndex("favorite_count");
			final int senderScreenNameIndex = cursor.getColumnIndex("senderScreenName");
			final int isVerifiedIndex = cursor.getColumnIndex("isVerified");
			final int isProtectedIndex = cursor.getColumnIndex("isProtected");
			final int isFavoritedIndex = cursor.getColumnIndex("isFavorited");
			final int isRecentlyIndex = cursor.getColumnIndex("isRecently");
			final int mediaUrlsIndex = cursor.getColumnIndex("mediaUrls");
			final int expandedUrlsIndex = cursor.getColumnIndex("expandedUrls");
			final int cursorMaxIdIndex = cursor.getColumnIndex("cursor_maxId");
			final int cursorSinceIdIndex = cursor.getColumnIndex("cursor_sinceId");
			final int cursorIdsIndex = cursor.getColumnIndex("cursor_ids");
			final int cursorSearchTargetIndex = cursor.getColumnIndex("cursor_searchTarget");
			final int cursorKeywordIndex = cursor.getColumnIndex("cursor_keyword");
			// カーソル操作
			while (cursor.moveToNext()) {
				TweetData item = new TweetData();
				item.setAccount(cursor.getString(accountIndex));
				item.setType(TweetDataType.valueOf((int) cursor.getLong(typeIndex)));
				item._notificationType = StreamNotificationType.toEnum(cursor.getString(notificationTypeIndex));
				item.setOriginalId(cursor.getLong(originalIdIndex));
				item.setUserId(cursor.getLong(userIdIndex));
				item.setScreenName(cursor.getString(screenNameIndex));
				item.setName(cursor.getString(nameIndex));
				item.setText(cursor.getString(textIndex));
				item.setSpannableText(cursor.getString(spannableTextIndex));
				item.setReplyText(cursor.getString(replyTextIndex));
				item.setCreateAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(createdAtIndex)));
				item.setSource(cursor.getString(sourceIndex));
				item._profileUrlOriginal = cursor.getString(imageUrlIndex);
				item._profileUrlMini = cursor.getString(profleUrlMiniIndex);
				item._profileUrlNormal = cursor.getString(profleUrlNormalIndex);
				item._profileUrlBigger = cursor.getString(profleUrlBiggerIndex);
				// versionを上げたときはDB上はnullになっていて元の画像URLを使用する
				if (StringUtils.isNullOrEmpty(item._profileUrlBigger))
					item._profileUrlBigger = item._profileUrlOriginal;
				item.setInReplyToScreenName(cursor.getString(inReplyToScreenNameIndex));
				item.setInReplyToStatusId(cursor.getLong(inReplyToStatusIdIndex));
				item.setInReplyToUserId(cursor.getLong(inReplyToUserIdIndex));
				item.setRetweetedStatusDataKey(cursor.getString(retweetedStatusDataKeyIndex));
				item.setRetweetCount(cursor.getLong(retweetCountIndex));
				item.setFavoriteCount(cursor.getLong(favoriteCountIndex));
				item.setSenderScreenName(cursor.getString(senderScreenNameIndex));
				item.setVerified(Boolean.parseBoolean(cursor.getString(isVerifiedIndex)));
				item.setProtected(Boolean.parseBoolean(cursor.getString(isProtectedIndex)));
				item.setFavorited(Boolean.parseBoolean(cursor.getString(isFavoritedIndex)));
				item.setRecently(Boolean.parseBoolean(cursor.getString(isRecentlyIndex)));
				item._mediaUrls = Arrays.asList(StringUtils.split(cursor.getString(mediaUrlsIndex), " "));
				item.setExpandedUrls(Arrays.asList(cursor.getString(expandedUrlsIndex).split(" ")));
				item.getTwitterCursor().setMaxId(cursor.getLong(cursorMaxIdIndex));
				item.getTwitterCursor().setSinceId(cursor.getLong(cursorSinceIdIndex));
				final String sIDs = cursor.getString(cursorIdsIndex);
				if (!StringUtils.isNullOrEmpty(sIDs))
					item.getTwitterCursor().setIDs(StringUtils.splitToLong(sIDs, ","));
				else
					item.getTwitterCursor().setIDs(new long[0]);
				item.getTwitterCursor().setSearchTarget(cursor.getString(cursorSearchTargetIndex));
				item.getTwitterCursor().setKeyword(cursor.getString(cursorKeywordIndex));
				results.add(item);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return results;
	}

	/**
	 * Returns up to 1000 rows that reply to the given status, newest originalId first. A zero or
	 * negative ID returns an empty list without querying. Unlike selectTweetData, it does not load
	 * retweet originals.
	 */
	public List<TweetData> selectTweetDataByInReplyToStatusId(long inReplyToStatusId) {
		final List<TweetData> results = new ArrayList<TweetData>();
		if (0 >= inReplyToStatusId)
			return results;
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(SQL_TWEET_DATA_SELECT_BY_IN_REPLY_TO_STATUS_ID, new String[] { String.valueOf(inReplyToStatusId) });
			while (cursor.moveToNext()) {
				TweetData item = new TweetData();
				// getColumnIndex is called for every field on every row here, not cached before
				// the loop as in the other readers.
				item.setAccount(cursor.getString(cursor.getColumnIndex("_account")));
				item.setType(TweetDataType.valueOf((int) cursor.getLong(cursor.getColumnIndex("type"))));
				item._notificationType = StreamNotificationType.toEnum(cursor.getString(cursor.getColumnIndex("notificationType")));
				item.setOriginalId(cursor.getLong(cursor.getColumnIndex("originalId")));
				item.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				item.setScreenName(cursor.getString(cursor.getColumnIndex("screenName")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setText(cursor.getString(cursor.getColumnIndex("text")));
				item.setSpannableText(cursor.getString(cursor.getColumnIndex("spannableText")));
				item.setReplyText(cursor.getString(cursor.getColumnIndex("replyText")));
				item.setCreateAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(cursor.getColumnIndex("createdAt"))));
				item.setSource(cursor.getString(cursor.getColumnIndex("source")));
				item._profileUrlOriginal = cursor.getString(cursor.getColumnIndex("imageUrl"));
				item._profileUrlMini = cursor.getString(cursor.getColumnIndex("profileUrlMini"));
				item._profileUrlNormal = cursor.getString(cursor.getColumnIndex("profileUrlNormal"));
				item._profileUrlBigger = cursor.getString(cursor.getColumnIndex("profileUrlBigger"));
				// versionを上げたときはDB上はnullになっていて元の画像URLを使用する
				if (StringUtils.isNullOrEmpty(item._profileUrlBigger))
					item._profileUrlBigger = item._profileUrlOriginal;
				item.setInReplyToScreenName(cursor.getString(cursor.getColumnIndex("inReplyToScreenName")));
				item.setInReplyToStatusId(cursor.getLong(cursor.getColumnIndex("inReplyToStatusId")));
				item.setInReplyToUserId(cursor.getLong(cursor.getColumnIndex("inReplyToUserId")));
				item.setRetweetedStatusDataKey(cursor.getString(cursor.getColumnIndex("retweetedStatusDataKey")));
				item.setRetweetCount(cursor.getLong(cursor.getColumnIndex("retweetCount")));
				item.setFavoriteCount(cursor.getLong(cursor.getColumnIndex("favorite_count")));
				item.setSenderScreenName(cursor.getString(cursor.getColumnIndex("senderScreenName")));
				item.setVerified(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isVerified"))));
				item.setProtected(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isProtected"))));
				item.setFavorited(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isFavorited"))));
				item.setRecently(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isRecently"))));
				item._mediaUrls = Arrays.asList(StringUtils.split(cursor.getString(cursor.getColumnIndex("mediaUrls")), " "));
				item.setExpandedUrls(Arrays.asList((cursor.getString(cursor.getColumnIndex("expandedUrls"))).split(" ")));
				item.getTwitterCursor().setMaxId(cursor.getLong(cursor.getColumnIndex("cursor_maxId")));
				item.getTwitterCursor().setSinceId(cursor.getLong(cursor.getColumnIndex("cursor_sinceId")));
				String sIds = cursor.getString(cursor.getColumnIndex("cursor_ids"));
				if (!StringUtils.isNullOrEmpty(sIds))
					item.getTwitterCursor().setIDs(StringUtils.splitToLong(sIds, ","));
				else
					item.getTwitterCursor().setIDs(new long[0]);
				item.getTwitterCursor().setSearchTarget(cursor.getString(cursor.getColumnIndex("cursor_searchTarget")));
				item.getTwitterCursor().setKeyword(cursor.getString(cursor.getColumnIndex("cursor_keyword")));
				results.add(item);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return results;
	}

	/**
	 * Returns the originalId of the newest row that replies to the given user, or 0 when the ID is
	 * not positive or no row matches. The query's limit of 1 means the list holds at most one
	 * value.
	 */
	public long selectTopTweetDataIdByInReplyToUserId(long inReplyToUserId) {
		long topId = 0;
		final List<Long> results = new ArrayList<Long>();
		if (0 >= inReplyToUserId)
			return topId;
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(SQL_TWEET_DATA_SELECT_TOP_STATUS_ID_BY_IN_REPLY_TO_USER_ID, new String[] { String.valueOf(inReplyToUserId) });
			while (cursor.moveToNext()) {
				Long tweetDataId = cursor.getLong(cursor.getColumnIndex("originalId"));
				results.add(tweetDataId);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (!results.isEmpty()) {
			topId = results.get(0);
		}
		return topId;
	}

	/**
	 * Loads one key and its retweet original. No account is passed, so the root call never starts
	 * a prune. A null or empty key returns an empty list.
	 */
	public List<TweetData> selectTweetData(String key) throws IOException, ClassNotFoundException, ParseException {
		List<TweetData> items = new ArrayList<TweetData>();
		if (!StringUtils.isNullOrEmpty(key)) {
			selectTweetData(null, new String[] { key }, items, true);
		}
		return items;
	}

	/***********************************************************************************************
	 * テーブルtweet_list のCRUDメソッドを記述
	 **********************************************************************************************/

	public void insertOrReplaceTweetList(TweetList[] items, boolean isTransactionEnabled) {
		// Writes each list row with one shared _modified_at. The item IDs are comma-joined in list
		// order, so selectTweetList gets them back in the same order. With isTransactionEnabled
		// false, the caller must provide the transaction.
		if (items == null || items.length == 0)
			return;
		Date modifiedAt = new Date();
		try {
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_TWEET_LIST_INSERT_OR_REPLACE);
			if (isTransactionEnabled)
				_db.beginTransaction();
			for (TweetList item : items) {
				sqliteStatement.bindString(1, item.getKey());
				sqliteStatement.bindString(2, DateUtils.formatDateToDateDateMilisec(modifiedAt));
				sqliteStatement.bindString(3, item.getScreenName());
				sqliteStatement.bindString(4, item.getName());
				sqliteStatement.bindString(5, item.getTitle());
				sqliteStatement.bindString(6, StringUtils.join(item.getItemIds().toArray(new String[0]), ","));
				sqliteStatement.execute();
			}
			if (isTransactionEnabled)
				_db.setTransactionSuccessful();
		} finally {
			// Without setTransactionSuccessful, a failure part-way rolls back every list written
			// by this call.
			if (isTransactionEnabled && _db.inTransaction())
				_db.endTransaction();
		}
	}

	public void insertOrReplaceTweetList(TweetList[] items) {
		insertOrReplaceTweetList(items, true);
	}

	/**
	 * Writes the tweet rows and the list rows that name them in one outer transaction, so a list
	 * is never saved without its tweets. Both inner calls pass false and open no transaction of
	 * their own.
	 */
	public void insertOrReplaceTweetList(TweetData[] tweetDataItems, TweetList[] tweetListItems) {
		try {
			_db.beginTransaction();
			this.insertOrReplaceTweetData(tweetDataItems, false);
			this.insertOrReplaceTweetList(tweetListItems, false);
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction())
				_db.endTransaction();
		}
	}

	/**
	 * Sets _modified_at of the named lists to the given time, so deleteTweetList with the same
	 * time keeps them. The date is formatted straight into the SQL text and the keys are escaped.
	 * A null or empty array does nothing.
	 */
	public void updateTweetListModifiedDate(String[] ids, Date date) {
		if (ids == null || ids.length == 0)
			return;
		String sql = String.format(SQL_TWEET_LIST_UPDATE_MODIFIED_AT_WITH_IN, DateUtils.formatDateToDateDateMilisec(date), toEscapedWhereIn(ids));
		_db.execSQL(sql);
	}

	/**
	 * Removes the lists of one screen name whose _modified_at is earlier than the given time. The
	 * comparison is on the formatted text, so it follows time order only as long as that format
	 * sorts chronologically.
	 */
	public void deleteTweetList(String screenName, Date date) {
		try {
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_TWEET_LIST_DELETE_MODIFIED_AT);
			sqliteStatement.bindString(1, DateUtils.formatDateToDateDateMilisec(date));
			sqliteStatement.bindString(2, screenName);
			_db.beginTransaction();
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction())
				_db.endTransaction();
		}
	}

	/**
	 * For each TweetList the caller passes, replaces its item IDs with the ones stored under its
	 * key, in stored order. Lists with no stored row, or with an empty stored value, keep what
	 * they had. It then stamps every requested key with one time and deletes this screen name's
	 * other lists, so rows for lists the caller no longer asks for are pruned.
	 */
	public void selectTweetList(String screenName, List<TweetList> lists) {
		// 更新日の設定
		Date date = new Date();
		// Keyのリスト
		List<String> keyList = new ArrayList<String>();
		// keyとTweetListのマップ
		HashMap<String, TweetList> tweetListMap = new HashMap<String, TweetList>();
		for (TweetList list : lists) {
			String key = list.getKey();
			// If two lists share a key, the later one wins the map entry and only it receives the
			// stored IDs.
			tweetListMap.put(key, list);
			keyList.add(key);
		}
		// 取得結果格納用 キー
		final String[] keys = keyList.toArray(new String[0]);
		// in句の生成
		String sql = String.format(SQL_TWEET_LIST_SELECT_WHERE_IN, toEscapedWhereIn(keys));
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(sql, null);
			final int keyIndex = cursor.getColumnIndex("_key");
			final int itemIdsIndex = cursor.getColumnIndex(CORUMN_ITEM_IDS);
			while (cursor.moveToNext()) {
				final String key = cursor.getString(keyIndex);
				final String itemIds = cursor.getString(itemIdsIndex);
				if (!StringUtils.isNullOrEmpty(itemIds)) {
					// DBからの取得値
					final List<String> itemIdList = Arrays.asList(itemIds.split(","));
					// 呼び出し元にセットする対象の集合
					final List<String> itemIdsDestList = tweetListMap.get(key).getItemIds();
					// セット先のリストをクリア
					itemIdsDestList.clear();
					// セット先のitemIdsに代入
					itemIdsDestList.addAll(itemIdList);
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// The update must run before the delete with the same date. Otherwise the delete's
		// "_modified_at < date" would also remove the lists that were just read.
		updateTweetListModifiedDate(keys, date);
		deleteTweetList(screenName, date);
	}

	/***********************************************************************************************
	 * テーブルcolor_label のCRUDメソッドを記述
	 **********************************************************************************************/

	public void insertOrReplaceColorLabel(ColorLabelData[] items) {
		// Writes all labels in one transaction with a shared _modified_at. A null or empty array
		// writes nothing.
		if (items == null || items.length == 0)
			return;
		Date modifiedAt = new Date();
		try {
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_COLOR_LABEL_INSERT_OR_REPLACE);
			_db.beginTransaction();
			for (ColorLabelData item : items) {
				sqliteStatement.bindString(1, item.getKey());
				sqliteStatement.bindString(2, item.getAccount());
				sqliteStatement.bindString(3, DateUtils.formatDateToDateDateMilisec(modifiedAt));
				sqliteStatement.bindLong(4, item.getUserId());
				sqliteStatement.bindString(5, item.getScreenName());
				sqliteStatement.bindString(6, item.getColorCode());
				sqliteStatement.execute();
			}
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction())
				_db.endTransaction();
		}
	}

	/**
	 * Returns the label stored under the key, or null when there is none.
	 */
	public ColorLabelData selectColorLabel(String key) {
		ColorLabelData item = null;
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(SQL_COLOR_LABEL_SELECT, new String[] { key });
			if (cursor.moveToFirst()) {
				item = new ColorLabelData();
				item.setAccount(cursor.getString(cursor.getColumnIndex("_account")));
				item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(cursor.getColumnIndex("_modified_at"))));
				item.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
				item.setScreenName(cursor.getString(cursor.getColumnIndex("screen_name")));
				item.setColorCode(cursor.getString(cursor.getColumnIndex("color_code")));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return item;
	}

	/**
	 * Appends up to 1000 labels of one account to items, in no set order. The list is not cleared
	 * first.
	 */
	public void selectColorLabelByAccount(String account, List<ColorLabelData> items) {
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(SQL_COLOR_LABEL_SELECT_BY_ACCOUNT, new String[] { account });
			final int accountIndex = cursor.getColumnIndex("_account");
			final int modifiedAtIndex = cursor.getColumnIndex("_modified_at");
			final int userIdIndex = cursor.getColumnIndex("user_id");
			final int screenNameIndex = cursor.getColumnIndex("screen_name");
			final int colorCodeIndex = cursor.getColumnIndex("color_code");
			while (cursor.moveToNext()) {
				ColorLabelData item = new ColorLabelData();
				item.setAccount(cursor.getString(accountIndex));
				item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(modifiedAtIndex)));
				item.setUserId(cursor.getLong(userIdIndex));
				item.setScreenName(cursor.getString(screenNameIndex));
				item.setColorCode(cursor.getString(colorCodeIndex));
				items.add(item);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * A null or empty key returns before touching the database.
	 */
	public void deleteColorLabel(String key) {
		if (StringUtils.isNullOrEmpty(key))
			return;
		try {
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_COLOR_LABEL_DELETE);
			_db.beginTransaction();
			sqliteStatement.bindString(1, key);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db != null && _db.inTransaction())
				_db.endTransaction();
		}

	}

	/***********************************************************************************************
	 * テーブルaccount のCRUDメソッドを記述
	 **********************************************************************************************/

	public void insertOrReplaceAccount(AccountData account) {
		// The row key is the screen name, so saving the same screen name again replaces the
		// earlier account row.
		if (account == null)
			return;
		try {
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_ACCOUNT_INSERT_OR_REPLACE);
			_db.beginTransaction();
			sqliteStatement.bindString(1, account.getScreenName());
			sqliteStatement.bindString(2, DateUtils.formatDateToDateDateMilisec(account.getModifiedAt()));
			sqliteStatement.bindString(3, account.getAccessToken());
			sqliteStatement.bindString(4, account.getAccessTokenSecret());
			sqliteStatement.bindString(5, DateUtils.formatDateToDateDateMilisec(account.getLoggedInAt()));
			sqliteStatement.bindLong(6, account.getUserId());
			sqliteStatement.bindString(7, account.getScreenName());
			sqliteStatement.bindString(8, account.getName());
			sqliteStatement.bindString(9, StringUtils.toString(account.getDescription()));
			sqliteStatement.bindString(10, StringUtils.toString(account.getLocation()));
			sqliteStatement.bindString(11, StringUtils.toString(account.getWebsite()));
			sqliteStatement.bindString(12, account._profileUrlOriginal);
			sqliteStatement.bindString(13, account._profileUrlMini);
			sqliteStatement.bindString(14, account._profileUrlNormal);
			sqliteStatement.bindString(15, account._profileUrlBigger);
			sqliteStatement.bindString(16, StringUtils.toString(account.getHeaderImageUrl()));
			// The icon column is BLOB NOT NULL, so the account needs icon bytes to be saved.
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
			if (_db != null && _db.inTransaction())
				_db.endTransaction();
		}
	}

	/**
	 * With a null or empty key, appends up to 100 accounts, most recent logged_in_at first;
	 * otherwise appends the single row with that key. Items are appended to the caller's list, not
	 * put in place of its contents.
	 */
	public void selectAccount(String key, List<AccountData> items) throws IOException, ClassNotFoundException {
		Cursor cursor = null;
		try {
			if (StringUtils.isNullOrEmpty(key)) {
				cursor = _db.rawQuery(SQL_ACCOUNT_SELECT_ALL, null);
			} else {
				cursor = _db.rawQuery(SQL_ACCOUNT_SELECT, new String[] { key });
			}
			if (cursor.moveToFirst()) {
				do {
					AccountData item = new AccountData();
					item.setKey(cursor.getString(cursor.getColumnIndex("_key")));
					item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(cursor.getColumnIndex("_modified_at"))));
					item.setAccessToken(cursor.getString(cursor.getColumnIndex("access_token")));
					item.setAccessTokenSecret(cursor.getString(cursor.getColumnIndex("access_token_secret")));
					item.setLoggedInAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(cursor.getColumnIndex("logged_in_at"))));
					item.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
					item.setScreenName(cursor.getString(cursor.getColumnIndex("screen_name")));
					item.setName(cursor.getString(cursor.getColumnIndex("name")));
					item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					item.setLocation(cursor.getString(cursor.getColumnIndex("location")));
					item.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
					item._profileUrlOriginal = cursor.getString(cursor.getColumnIndex("icon_url"));
					item._profileUrlMini = cursor.getString(cursor.getColumnIndex("profileUrlMini"));
					item._profileUrlNormal = cursor.getString(cursor.getColumnIndex("profileUrlNormal"));
					item._profileUrlBigger = cursor.getString(cursor.getColumnIndex("profileUrlBigger"));
					// versionを上げたときはDB上はnullになっていて元の画像URLを使用する
					if (StringUtils.isNullOrEmpty(item._profileUrlBigger))
						item._profileUrlBigger = item._profileUrlOriginal;
					item.setHeaderImageUrl(cursor.getString(cursor.getColumnIndex("headerImageUrl")));
					item.setIcon(cursor.getBlob(cursor.getColumnIndex("icon")));
					// Counts are stored as SQLite integers and narrowed to int here.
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
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns the first account that selectAccount finds. For an empty key, that is the account
	 * logged in most recently. Returns null when the table holds no match.
	 */
	public AccountData selectAccount(String key) throws IOException, ClassNotFoundException {
		AccountData value = null;
		List<AccountData> items = new ArrayList<AccountData>();
		selectAccount(key, items);
		if (items != null && 0 < items.size()) {
			value = items.get(0);
		}
		return value;
	}

	/**
	 * Stamps the account with the current time, which moves it to the front of the all-accounts
	 * list.
	 */
	public void updateAccountLoggedInAt(String key) {
		if (StringUtils.isNullOrEmpty(key))
			return;
		Date loggedInAt = new Date();
		try {
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_ACCOUNT_UPDATE_LOGGED_IN_AT);
			_db.beginTransaction();
			sqliteStatement.bindString(1, DateUtils.formatDateToDateDateMilisec(loggedInAt));
			sqliteStatement.bindString(2, key);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db != null && _db.inTransaction())
				_db.endTransaction();
		}
	}

	/**
	 * Deletes the account row and its lists, tweets and color labels. The three helpers each open
	 * a transaction nested inside this one, so on the platform's SQLiteDatabase they commit or
	 * roll back together with the account delete. The color label cache is cleared before the
	 * commit is marked.
	 */
	public void deleteAccount(String key) {
		if (StringUtils.isNullOrEmpty(key))
			return;
		try {
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_ACCOUNT_DELETE);
			_db.beginTransaction();
			sqliteStatement.bindString(1, key);
			sqliteStatement.execute();
			deleteAccountTweetList(key);
			deleteAccountTweetData(key);
			deleteAccountColorLabel(key);
			ColorLabelCache.clear();
			_db.setTransactionSuccessful();
		} finally {
			if (_db != null && _db.inTransaction())
				_db.endTransaction();
		}
	}

	/***********************************************************************************************
	 * テーブルimage のCRUDメソッドを記述
	 **********************************************************************************************/

	public Bitmap selectImage(String key) {
		// Decodes the stored bytes of the image row with the key. Returns null when no row
		// matches.
		Bitmap bitmap = null;
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(SQL_IMAGE_SELECT, new String[] { key });
			if (cursor.moveToFirst()) {
				bitmap = ImageUtils.toBitmap(cursor.getBlob(cursor.getColumnIndex("data")));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return bitmap;
	}

	/**
	 * Matches lists by their screenName column, the account's screen name passed in by
	 * deleteAccount.
	 */
	public void deleteAccountTweetList(String screenName) {
		try {
			_db.beginTransaction();
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_TWEET_LIST_DELETE_ACCOUNT);
			sqliteStatement.bindString(1, screenName);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction())
				_db.endTransaction();
		}
	}

	/**
	 * Matches rows by _account, which deleteAccount fills with the account key, itself the screen
	 * name.
	 */
	public void deleteAccountTweetData(String screenName) {
		try {
			_db.beginTransaction();
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_TWEET_DATA_DELETE_ACCOUNT);
			sqliteStatement.bindString(1, screenName);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction())
				_db.endTransaction();
		}
	}

	public void deleteAccountColorLabel(String screenName) {
		try {
			_db.beginTransaction();
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_COLOR_LABEL_DELETE_ACCOUNT);
			sqliteStatement.bindString(1, screenName);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction())
				_db.endTransaction();
		}
	}

	/**
	 * Deletes image rows older than the given date. The cutoff is formatted with
	 * formatDateToDateDateTime, not the millisecond formatter that the other tables use.
	 */
	public void deleteImageByDate(Date date) {
		try {
			_db.beginTransaction();
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_IMAGE_DELETE_BY_DATE);
			sqliteStatement.bindString(1, DateUtils.formatDateToDateDateTime(date));
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction())
				_db.endTransaction();
		}
	}

	/***********************************************************************************************
	 * テーブルmute のCRUDメソッドを記述
	 **********************************************************************************************/

	public TreeMap<String, MuteData> selectMute() {
		// Loads up to 1500 mute entries into a TreeMap, so iteration follows the sorted _key
		// order.
		TreeMap<String, MuteData> results = new TreeMap<String, MuteData>();
		Cursor cursor = null;
		try {
			// 初期化
			results.clear();
			cursor = _db.rawQuery(SQL_MUTE_SELECT_ALL, null);
			if (cursor.moveToFirst()) {
				do {
					MuteData item = new MuteData();
					item.setKey(cursor.getString(cursor.getColumnIndex("_key")));
					item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(cursor.getColumnIndex("_modified_at"))));
					item.setCategory(cursor.getString(cursor.getColumnIndex("category")));
					item.setText(cursor.getString(cursor.getColumnIndex("text")));
					item.setEnabled(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_enabled"))));
					results.put(item.getKey(), item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return results;
	}

	/**
	 * Replaces the cached map with a fresh read of the table. Callers holding the old map keep the
	 * old copy.
	 */
	public void updateMute() {
		_muteItems = selectMute();
	}

	/**
	 * Loads the map on first use and returns the same instance afterwards, so changes made through
	 * it are visible to every holder.
	 */
	public TreeMap<String, MuteData> getMute() {
		if (_muteItems == null) {
			updateMute();
		}
		return _muteItems;
	}

	public void insertOrReplaceMute(MuteData item) {
		if (item == null)
			return;
		try {
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_MUTE_INSERT_OR_REPLACE);
			_db.beginTransaction();
			sqliteStatement.bindString(1, item.getKey());
			sqliteStatement.bindString(2, DateUtils.formatDateToDateDateMilisec(item.getModifiedAt()));
			sqliteStatement.bindString(3, item.getCategory());
			sqliteStatement.bindString(4, item.getText());
			sqliteStatement.bindString(5, item.isEnabled().toString());
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
			// The cache is updated only after the row is written and the transaction marked
			// successful. A failed write leaves the cache unchanged.
			getMute().put(item.getKey(), item);
		} finally {
			if (_db.inTransaction())
				_db.endTransaction();
		}
	}

	/**
	 * Removes only the table row. The map returned by getMute keeps its entry until updateMute
	 * reloads it.
	 */
	public void deleteMute(String key) {
		try {
			_db.beginTransaction();
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_MUTE_DELETE);
			sqliteStatement.bindString(1, key);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction())
				_db.endTransaction();
		}
	}

	/***********************************************************************************************
	 * テーブルdraft のCRUDメソッドを記述
	 **********************************************************************************************/

	/** 下書き登録 */
	public boolean insertOrReplaceDraft(Context context, DraftData item) {
		// A draft with neither text nor photo path is deleted rather than stored, and the method
		// then returns false. It returns true only when the row was written. A null item returns
		// false. The context argument is not used.
		boolean result = false;
		if (item != null) {
			// 下書きの削除の場合
			if (StringUtils.isNullOrEmpty(item.getText()) && StringUtils.isNullOrEmpty(item.getPhotoPath())) {
				deleteDraft(item.getKey());
			} else {
				try {
					// The item's own modified date is overwritten with now before binding, so the
					// caller's object shows the stored time.
					item.setModifiedAt(new Date());
					final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_DRAFT_INSERT_OR_REPLACE);
					_db.beginTransaction();
					sqliteStatement.bindString(1, item.getKey());
					sqliteStatement.bindString(2, DateUtils.formatDateToDateDateMilisec(item.getModifiedAt()));
					sqliteStatement.bindString(3, item.getCategory());
					sqliteStatement.bindString(4, item.getText());
					sqliteStatement.bindLong(5, item.getInReplyToStatusId());
					sqliteStatement.bindString(6, StringUtils.toString(item.getInReplyToScreenName()));
					sqliteStatement.bindString(7, StringUtils.toString(item.getPhotoPath()));
					sqliteStatement.execute();
					_db.setTransactionSuccessful();
					result = true;
				} finally {
					if (_db.inTransaction())
						_db.endTransaction();
				}
			}
		}
		return result;
	}

	/** 下書き取得 */
	public void selectDraft(Map<String, DraftData> items) {
		// Empties the caller's map and fills it with up to 1000 drafts, newest first. Keys with a
		// duplicate _key cannot occur because _key is the primary key.
		Cursor cursor = null;
		try {
			items.clear();
			cursor = _db.rawQuery(SQL_DRAFT_SELECT_ALL, null);
			if (cursor.moveToFirst()) {
				do {
					DraftData item = new DraftData();
					item.setKey(cursor.getString(cursor.getColumnIndex("_key")));
					item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(cursor.getColumnIndex("_modified_at"))));
					item.setCategory(cursor.getString(cursor.getColumnIndex("category")));
					item.setText(cursor.getString(cursor.getColumnIndex("text")));
					item.setInReplyToStatusId(cursor.getLong(cursor.getColumnIndex("in_reply_to_status_id")));
					item.setInReplyToScreenName(cursor.getString(cursor.getColumnIndex("in_reply_to_screen_name")));
					item.setPhotoPath(cursor.getString(cursor.getColumnIndex("photo_path")));
					items.put(item.getKey(), item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/** 下書き削除 */
	public void deleteDraft(String key) {
		try {
			_db.beginTransaction();
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_DRAFT_DELETE);
			// インデックスは1開始
			sqliteStatement.bindString(1, key);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction())
				_db.endTransaction();
		}
	}

	/***********************************************************************************************
	 * テーブルtweeted_users のCRUDメソッドを記述
	 **********************************************************************************************/

	/** ツイートしたユーザー登録 */
	public boolean insertOrReplaceTweetedUsers(Context context, TweetedUserData item) {
		// Returns false only for a null item. Otherwise it stamps the item with now and writes it,
		// and any SQL failure leaves as an exception.
		boolean result = true;
		if (item == null) {
			result = false;
		} else {
			try {
				item.setModifiedAt(new Date());
				final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_TWEETED_USERS_INSERT_OR_REPLACE);
				_db.beginTransaction();
				sqliteStatement.bindString(1, item.getKey());
				sqliteStatement.bindString(2, DateUtils.formatDateToDateDateMilisec(item.getModifiedAt()));
				sqliteStatement.bindString(3, item.getScreenName());
				sqliteStatement.bindString(4, item.getName());
				sqliteStatement.execute();
				_db.setTransactionSuccessful();
			} finally {
				if (_db.inTransaction())
					_db.endTransaction();
			}
		}
		return result;
	}

	/** ツイートユーザー取得 */
	public void selectTweetedUsers(Map<String, TweetedUserData> items) {
		// Empties the caller's map and refills it with up to 1000 users, newest first. A plain
		// HashMap would not keep that order.
		Cursor cursor = null;
		try {
			items.clear();
			cursor = _db.rawQuery(SQL_TWEETED_USERS_SELECT_ALL, null);
			if (cursor.moveToFirst()) {
				do {
					TweetedUserData item = new TweetedUserData();
					item.setKey(cursor.getString(cursor.getColumnIndex("_key")));
					item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(cursor.getColumnIndex("_modified_at"))));
					item.setScreenName(cursor.getString(cursor.getColumnIndex("screen_name")));
					item.setName(cursor.getString(cursor.getColumnIndex("name")));
					items.put(item.getKey(), item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/** ツイートユーザー削除 */
	public void deleteTweetedUsers(String key) {
		try {
			_db.beginTransaction();
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_TWEETED_USERS_DELETE);
			// インデックスは1開始
			sqliteStatement.bindString(1, key);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction())
				_db.endTransaction();
		}
	}

	/***********************************************************************************************
	 * テーブルkeywords のCRUDメソッドを記述
	 **********************************************************************************************/

	/** キーワード登録 */
	public boolean insertOrReplaceKeyword(KeywordData item) {
		// Returns false only for a null item. Otherwise it stamps the item with now and writes it
		// in its own transaction.
		boolean result = true;
		if (item == null) {
			result = false;
		} else {
			try {
				item.setModifiedAt(new Date());
				final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_KEYWORD_INSERT_OR_REPLACE);
				_db.beginTransaction();
				sqliteStatement.bindString(1, item.getKey());
				sqliteStatement.bindString(2, DateUtils.formatDateToDateDateMilisec(item.getModifiedAt()));
				sqliteStatement.bindString(3, item.getCategory());
				sqliteStatement.bindString(4, item.getText());
				sqliteStatement.execute();
				_db.setTransactionSuccessful();
			} finally {
				if (_db.inTransaction())
					_db.endTransaction();
			}
		}
		return result;
	}

	/** キーワード取得 */
	public void selectKeyword(Map<String, KeywordData> items, boolean isHashtags) {
		// Empties the caller's map and refills it with up to 1000 keywords, newest first. The
		// boolean argument does not change which rows are read.
		Cursor cursor = null;
		try {
			items.clear();
			cursor = _db.rawQuery(SQL_KEYWORD_SELECT_ALL, null);
			if (cursor.moveToFirst()) {
				do {
					KeywordData item = new KeywordData();
					item.setKey(cursor.getString(cursor.getColumnIndex("_key")));
					item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(cursor.getColumnIndex("_modified_at"))));
					item.setCategory(cursor.getString(cursor.getColumnIndex("category")));
					item.setText(cursor.getString(cursor.getColumnIndex("text")));
					items.put(item.getKey(), item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/** キーワード削除 */
	public void deleteKeyword(String key) {
		try {
			_db.beginTransaction();
			final SQLiteStatement sqliteStatement = _db.compileStatement(SQL_KEYWORD_DELETE);
			// インデックスは1開始
			sqliteStatement.bindString(1, key);
			sqliteStatement.execute();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction())
				_db.endTransaction();
		}
	}

	/***********************************************************************************************
	 * Tweecha分析
	 **********************************************************************************************/

	public class TwitterClient {
		/**
		 * Display name of one posting client, taken from its source string.
		 */
		public final String _name;
		public long _count = 0;
		/**
		 * Total user count across all sources. Only the tweecha entry has it set, and
		 * getPercentage divides by it.
		 */
		public long _total = 0;

		public TwitterClient(String fullName, long count) {
			// The greedy pattern removes everything from the first "<" to the last ">" in the
			// string, so "x<b>y</b>z" becomes "xz".
			_name = fullName.replaceAll("<.*>", "");
			_count = count;
		}

		public double getPercentage() {
			// With _total at 0, double division gives NaN or Infinity instead of throwing. For
			// _count 20 and _total 80 it gives 25.0.
			return (100.0 * _count / _total);
		}
	}

	/**
	 * Builds a share text for one list. It reads the list's item keys, drops read_more entries,
	 * counts users per posting client by each user's newest tweet among those keys, and reports
	 * the count, percentage and rank of clients whose source contains "tweecha". Returns null when
	 * the list has no usable keys or no such user.
	 */
	public String getTweechaAnalysisData(String name, String screenName, String itemName) {
		// tweet_list テーブルから対象リストのitemIdsを取得する
		Cursor cursor = null;
		List<String> itemIds = new ArrayList<String>();
		try {
			// The list key is built as "screenName:itemName".
			String sql = getTweeListSqlForTweechaAnalysis(screenName, itemName);
			cursor = _db.rawQuery(sql, null);
			int itemIdsIndex = cursor.getColumnIndex(CORUMN_ITEM_IDS);
			while (cursor.moveToNext()) {
				itemIds.addAll(Arrays.asList(StringUtils.split(cursor.getString(itemIdsIndex), ",")));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// read_more データをitemIdsから除去する
		for (int i = itemIds.size() - 1; 0 <= i; i--) {
			// リンク種別が read_more のデータを削除する
			if (itemIds.get(i).contains(TweetDataType.read_more.name())) {
				// The loop runs backwards so that removing index i does not shift the entries not
				// yet checked.
				itemIds.remove(i);
			}
		}
		if (itemIds.isEmpty())
			return null;

		// Tweechaを集計するための変数
		List<TwitterClient> twitterClients = new ArrayList<TwitterClient>();
		// One entry gathers every source containing "tweecha", so different versions of it count
		// as one client.
		TwitterClient tweechaClient = new TwitterClient("tweecha", 0);

		// Sums the user counts of every source, including the tweecha ones.
		int total = 0;
		try {
			// The same cursor variable is reused. The first query's cursor is already closed in
			// the finally block above.
			final String sql = getTweetDataSqlForTweechaAnalysis(itemIds);
			cursor = _db.rawQuery(sql, null);
			int sourceIndex = cursor.getColumnIndex("source");
			int countIndex = cursor.getColumnIndex("count");
			while (cursor.moveToNext()) {
				final String source = cursor.getString(sourceIndex);
				final long count = cursor.getLong(countIndex);
				total += count;
				// Other clients are added in the query's order, largest count first, which the
				// rank loop below relies on.
				if (!source.contains("tweecha")) {
					twitterClients.add(new TwitterClient(source, count));
				} else {
					tweechaClient._count += count;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Without at least one matching user there is nothing to report.
		if (0 == tweechaClient._count)
			return null;
		tweechaClient._total = total;
		// 順位の算出
		int rank = 1;
		// Rank counts the clients with strictly more users, stopping at the first that does not
		// have more. With other clients at 50 and 30 users and tweecha at 20, the rank is 3. A tie
		// does not push tweecha down.
		for (TwitterClient twitterClient : twitterClients) {
			if (twitterClient._count > tweechaClient._count)
				rank++;
			else
				break;
		}
		// フォーマットを読み込み "%" の文字列は他のテキストにも含まれるので変数にして最後に一括置換する
		// type1:アカウント名 type2:読み込んだ文字列 type3:合計取得数 type4:Tweechaの取得数 type5:割合 type6:順位 type7:analysys hashtag type8:appurl
		String result = String.format(Locale.US, _context.getString(R.string.info_tweecha_analysis), name,
				(StringUtils.equals("sys:mentions", itemName)) ? _context.getString(R.string.twitter_mentions) : _context.getString(R.string.twitter_timeline),
				tweechaClient._total, tweechaClient._count, tweechaClient.getPercentage(), rank, "#tweecha_analysis",
				"https://play.google.com/store/apps/details?id=net.galnoren.android.tweecha");
		// パーセントの変換
		return result.replace("=PERCENT=", "%");
	}
	/**
	 * Prepares the account's timelines at start-up. It loads color labels into the cache, seeds
	 * the screen-name table, restores each list's stored item IDs, and trims or clears the lists
	 * by category and limit. It then loads the kept tweets in the background, appends a read_more
	 * entry to trimmed lists, saves them, and prunes images. A limit of 0 or a pending reset
	 * empties every list except profile lists.
	 */
	public void initializeTweetData(final Context context,final  String screenName,final  List<TweetList> lists,final  int limit) throws IOException,
	ClassNotFoundException, ParseException, TweechaException {
		final List<String> ids = new ArrayList<String>();
		final List<TweetList> resizedLists = new ArrayList<TweetList>();

		final List<ColorLabelData> colorDataList = new ArrayList<ColorLabelData>();
		// Color labels must be in the cache before the lists are built. A cache failure that is
		// not a TweechaException is rethrown unchecked.
		selectColorLabelByAccount(screenName, colorDataList);
		try {
			ColorLabelCache.set(context, colorDataList.toArray(new ColorLabelData[0]));
		} catch (Exception e) {
			if (e instanceof TweechaException) {
				throw (TweechaException) e;
			}
			throw new RuntimeException(e);
		}

		// スクリーンネームを初期化
		ScreenNameEntity.insertInitialiData(_db);

		// 取得したDBデータから読み込み対象(names)を設定
		selectTweetList(screenName, lists);

		// TweetData表示対象を制限対象処理
		final boolean resetsTweets = TweechaPreference.initTweets(_context);

		// Each list falls into one of four cases: clear it, clear and resave it by category, keep
		// profile lists untouched, or apply the display limit.
		for (TweetList list : lists) {
			Boolean resized = false;
			final List<String> itemIds = list.getItemIds();
			// タイムライン制限強制解除、または設定上で制限しない場合
			if (resetsTweets || limit == 0) {
				// Cleared lists are still saved, so the stored row is replaced by an empty one.
				itemIds.clear();
				resizedLists.add(list);
				continue;
				// メニュー、ストリーム等はデータを削除してリストの更新対象にする
			} else if (list.getName().contains("sys:menu") || list.getName().contains("sys:streaming")
					|| list.getName().contains("sys:search") || list.getName().contains("sys:following")
					|| list.getName().contains("sys:followers") || list.getName().contains("sys:favorites")
					|| list.getName().contains("sys:retweets_of_me")) {
				itemIds.clear();
				resizedLists.add(list);
				continue;
			} else if (list.getName().contains("sys:profile")) {
				// プロフィールはそのまま残す
				continue;
			} else {
				// 表示制限処理
				// すでにDBから読み込んだTweetListのItemIdsにread_moreリンクが最初にあった場合は削除する
				// 後に、MAX件数を超えている場合に再追加する
				if (0 < itemIds.size() && itemIds.get(0).contains(TweetData.TweetDataType.read_more.name())) {
					// A leading read_more entry is dropped, and the list is marked resized so it
					// gets a trailing read_more entry again below.
					itemIds.remove(0);
					resized = true;
				}
				// 件数制限処理
				if (0 < itemIds.size()) {
					// The first key is the newest entry of the list. For mentions and direct
					// messages its original ID becomes the "since" point for notifications.
					String key = list.getItemIds().get(0);
					if (list.getName().contains("sys:mentions")) {
						// メンションの処理のみ個別に実装
						// frontのレコードのIDをTweechaPreferenceのlast idにセット
						TweechaNotificationUtils.setSinceMentionId(context, TweetData.getOriginalId(key));
					} else if (list.getName().contains("sys:direct_messages")) {
						// ダイレクトメッセージの処理のみ個別に実装
						// frontのレコードのIDをTweechaPreferenceのlast idにセット
						TweechaNotificationUtils.setSinceDmId(context, TweetData.getOriginalId(key));
					}
					// limitに達した場合はlimitを超える件数を削除する
					if (limit < itemIds.size()) {
						// 件数制限をかけた場合はリストの更新リストに加える
						resized = true;
						// sizeは再計算されないので配列要素の尻から削除する
						int size = itemIds.size();
						// Removal runs from the end down to index limit, so earlier indexes stay
						// valid. For example, with limit 3 and [a, b, c, d, e], d and e are
						// removed, leaving [a, b, c].
						for (int i = size - 1; i >= limit; i--) {
							itemIds.remove(i);
						}
					}
					// 制限計算が行われた場合のみ追加
					if (resized) {
						// Lists that were neither trimmed nor had a leading read_more entry are
						// not saved again.
						resizedLists.add(list);
					}
					// 読み込み対象IDを追加
					ids.addAll(list.getItemIds());
				}
			}
		}

		// DBからスレッドでデータを読み込む
		new SelectTweetDataTask(context, screenName, ids.toArray(new String[0])).execute();

		// リスト上の最後のレコードに read_more リンクを追加する
		for (TweetList list : resizedLists) {
			List<String> itemIds = list.getItemIds();
			// itemId1つ以上ある、かつ最後が read_more 以外の場合は追加する
			if (0 < itemIds.size() && !itemIds.get(itemIds.size() - 1).contains(TweetData.TweetDataType.read_more.name())) {
				// Builds the read_more entry that continues the list after its last kept key.
				TweetData tweetData = new TweetData(screenName, context.getString(R.string.label_read_more));
				// The last key after trimming marks where the next page should start.
				String key = itemIds.get(itemIds.size() - 1);
				// The cursor IDs come from the first item's cached data. The cache may not hold
				// that item yet, because the background load started above can still be running.
				TweetData firstItem = TweetDataCache.get(context, itemIds.get(0));
				long[] IDs = null;
				TwitterCursor twitterCursor = null;
				// The assignment inside the condition keeps the cursor for the warning text below.
				if (firstItem != null && (twitterCursor = firstItem.getTwitterCursor()) != null) {
					IDs = twitterCursor.getIDs();
				}
				// IDが取得できない場合は警告を表示して次のリストへ
				if (IDs == null) {
					DialogUtils.showWarning(context, String.format("ERROR! Please let me know this message. list:%s, size:%d, item:%s, cursor:%s", list.getName(),
							itemIds.size(), firstItem, twitterCursor));
					continue;
				}
				// The third colon-separated field of the last key is parsed as a long and becomes
				// maxId, so keys must have at least three fields with a number in the third.
				String[] keys = key.split(":");
				tweetData.getTwitterCursor().setMaxId(Long.valueOf(keys[2]));
				// A sinceId of -1 leaves the lower bound open for the read_more request.
				tweetData.getTwitterCursor().setSinceId(-1l);
				tweetData.getTwitterCursor().setIDs(IDs);
				itemIds.add(TweetDataCache.setReadMore(context, tweetData));
			}
		}
		// 表示分のデータリソースを更新する
		new InsertOrReplaceTweetListTask(_context, resizedLists.toArray(new TweetList[0])).execute();

		// 画像のリソーステーブルを２日分残して、削除する
		// 削除に使う処理を非同期にする
		new DeleteImageByDateTask(context, DateUtils.getDate(null, 0, 0, -2)).execute();

		// データベース上の全てを取得したので条件をfalseに変更
		if (resetsTweets)
			TweechaPreference.setInitTweets(_context, false);
	}

	/***********************************************************************************************
	 * 非同期処理メソッドを記述
	 **********************************************************************************************/

	/** 非同期で ツイートデータ取得 */
	public static class SelectTweetDataTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * The task keeps the caller's context so that onPostExecute can show an error dialog.
		 */
		private Context _context;
		/**
		 * Set by doInBackground on failure and checked on the UI thread in onPostExecute.
		 */
		private Exception _e;
		private String _screenName = "";
		/**
		 * Keys to load, passed straight to selectTweetData as the root request.
		 */
		private String[] _ids = null;
		private List<TweetData> _items = new ArrayList<TweetData>();

		public SelectTweetDataTask(Context context, String screenName, String[] ids) {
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
				// The screen name is passed as deleteByAccount with isRoot true, so loading these
				// rows also schedules a prune of that account's other rows.
				TweechaSQLiteOpenHelper.getInstance(_context).selectTweetData(_screenName, _ids, _items, true);
				// Each loaded row goes into TweetDataCache, where views and initializeTweetData
				// look items up by key.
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
			// onPostExecute runs on the main thread, which is why the dialog is shown here and not
			// in doInBackground.
			if (_e != null) {
				DialogUtils.showError(_context, _e, null);
			} else if (!result) {

			}
		}
	}

	/** 非同期で ツイートデータ削除 */
	public static class DeleteTweetDataTask extends AsyncTask<Void, Integer, Boolean> {
		private Context _context;
		private Exception _e;
		private String _account;
		private List<String> _ids;

		public DeleteTweetDataTask(Context context, String account, List<String> ids) {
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
				// Runs the NOT IN delete off the main thread. The ids list it gets is extended in
				// place by deleteTweetData.
				TweechaSQLiteOpenHelper.getInstance(_context).deleteTweetData(_account, _ids);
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

	/** 非同期で ツイートデータ登録 */
	public static class InsertOrReplaceTweetDataTask extends AsyncTask<Void, Integer, Boolean> {
		private Context _context;
		private Exception _e;
		private TweetData[] _items;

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
				// Uses the one-argument form, so the batch runs in its own transaction.
				TweechaSQLiteOpenHelper.getInstance(_context).insertOrReplaceTweetData(_items);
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

	/** 非同期で ツイートリスト更新 */
	public static class InsertOrReplaceTweetListTask extends AsyncTask<Void, Integer, Boolean> {
		private Context _context;
		private Exception _e;
		private TweetList[] _items;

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
				// Saves the lists in their own transaction, off the main thread.
				TweechaSQLiteOpenHelper.getInstance(_context).insertOrReplaceTweetList(_items);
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

	/** 非同期で ツイートデータとツイートリスト登録 */
	public static class InsertOrReplaceTweetAndListTask extends AsyncTask<Void, Integer, Boolean> {
		private Context _context;
		private Exception _e;
		private TweetData[] _tweetDataItems;
		private TweetList[] _tweetListItems;

		public InsertOrReplaceTweetAndListTask(Context context, TweetData[] tweetDataItems, TweetList[] tweetListitems) {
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
				// Saves tweets and lists together in one transaction, so either both are stored or
				// neither is.
				TweechaSQLiteOpenHelper.getInstance(_context).insertOrReplaceTweetList(_tweetDataItems, _tweetListItems);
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

	/** 非同期で 日付を指定して画像を削除 */
	public static class DeleteImageByDateTask extends AsyncTask<Void, Integer, Boolean> {
		private Context _context;
		private Exception _e;
		private Date _date;

		public DeleteImageByDateTask(Context context, Date date) {
			_context = context;
			_date = date;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The cutoff date is passed in by the caller; initializeTweetData passes the value
				// from DateUtils.getDate(null, 0, 0, -2).
				TweechaSQLiteOpenHelper.getInstance(_context).deleteImageByDate(_date);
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
