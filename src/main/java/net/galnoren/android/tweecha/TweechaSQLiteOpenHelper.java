/*
 * Stores the app's local data in one SQLite database: cached tweets and direct messages, timeline
 * lists of tweet keys, logged-in accounts, color labels, images, mutes, drafts, users written to
 * and saved keywords. A single shared helper opens the writable database once, and every method
 * works through that handle, writing with compiled statements inside a transaction and reading
 * rows back into data objects. Tweets and lists are linked by keys: a list row holds comma-joined
 * tweet keys, and a tweet row can point to its retweeted tweet by key, so loads and saves follow
 * those links recursively. initializeTweetData ties this together at startup. The nested AsyncTask
 * classes run the slow loads and deletes off the UI thread and report any failure in a dialog.
 */
package net.galnoren.android.tweecha;

import android.content.Context;
import android.database.Cursor;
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.galnoren.DBUtils;
import net.galnoren.DateUtils;
import net.galnoren.StringUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.ColorLabelCache;
import net.galnoren.android.twitter.ColorLabelData;
import net.galnoren.android.twitter.DraftData;
import net.galnoren.android.twitter.KeywordData;
import net.galnoren.android.twitter.MuteData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetDataCache;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TweetedUserData;
import net.galnoren.android.twitter.TwitterCursor;

public final class TweechaSQLiteOpenHelper extends SQLiteOpenHelper {
	/**
	 * When this is higher than the version stored in the database file, SQLiteOpenHelper calls
	 * onUpgrade with the old number. A schema change therefore needs a higher value here, a
	 * matching step in onUpgrade and the same table in onCreate.
	 */
	public static final int DB_VERSION = 27;
	public static final String DB_NAME = "tweecha.db";

	/**
	 * The tweet_list create, insert and select code all use this constant, so the column name
	 * stays the same in all three. The column holds the list's tweet keys joined with commas.
	 */
	public static final String CORUMN_ITEM_IDS = "itemIds";

	/**
	 * Every column except _key is not null, which is why the writers below bind "" or pass values
	 * through StringUtils.toString when a value is missing; Android's bindString rejects a null
	 * argument. Booleans are stored as the text "true" or "false" and dates as text from
	 * DateUtils. The cursor_* columns save the paging state of the TwitterCursor attached to each
	 * item.
	 */
	public static final String DB_TWEET_DATA_CREATE_TABLE
		= "\tcreate table tweet_data ("
		+ "\t\t_key\t\t\t\t\ttext primary key,"

		// account
		+ "\t\t_account\t\t\t\ttext not null,"
		+ "\t\t_modified_at\t\t\ttext not null,"

		// property of status/dm
		+ "\t\ttype\t\t\t\t\tinteger not null,"
		+ "\t\toriginalId\t\t\t\tinteger not null,"
		+ "\t\tuserId\t\t\t\t\tinteger not null,"
		+ "\t\tscreenName\t\t\t\ttext not null,"
		+ "\t\tname\t\t\t\t\ttext not null,"
		+ "\t\ttext\t\t\t\t\ttext not null,"
		+ "\t\tspannableText\t\t\ttext not null,"
		+ "\t\treplyText\t\t\t\ttext not null,"
		+ "\t\tcreatedAt\t\t\t\ttext not null,"
		+ "\t\tsource\t\t\t\t\ttext not null,"
		+ "\t\timageUrl\t\t\t\ttext not null,"
		+ "\t\tinReplyToScreenName\t\ttext not null,"
		+ "\t\tinReplyToStatusId\t\tinteger not null,"
		+ "\t\tinReplyToUserId\t\t\tinteger not null,"
		+ "\t\tretweetedStatusDataKey\ttext not null,"
		+ "\t\tretweetCount\t\t\tinteger not null,"
		+ "\t\tsenderScreenName\t\ttext not null,"
		+ "\t\tisProtected\t\t\t\ttext not null,"
		+ "\t\tisFavorited\t\t\t\ttext not null,"
		+ "\t\tisRecently\t\t\t\ttext not null,"
		+ "\t\texpandedUrls\t\t\ttext not null,"

		// for get older/newer tweets
		+ "\t\tcursor_maxId\t\t\tinteger not null,"
		+ "\t\tcursor_sinceId\t\t\tinteger not null,"
		+ "\t\tcursor_ids\t\t\t\ttext not null,"
		+ "\t\tcursor_searchTarget\t\ttext not null,"
		+ "\t\tcursor_keyword\t\t\ttext not null"

		+ "\t\t);";

	/**
	 * Holds one row per timeline list, keyed by list key and tied to an account through
	 * screenName. _modified_at is restamped on every load, so lists that were not loaded can be
	 * removed by date (see selectTweetList).
	 */
	public static final String DB_TWEET_LIST_CREATE_TABLE
		= "\tcreate table tweet_list ("
		+ "\t\t_key\t\t\t\ttext primary key,"
		+ "\t\t_modified_at\t\ttext not null,"

		+ "\t\tscreenName\t\t\ttext not null,"
		+ "\t\tname\t\t\t\ttext not null,"
		+ "\t\ttitle\t\t\t\ttext not null,"
		+ "\t\t" + CORUMN_ITEM_IDS + "\t\t\t\ttext not null"

		+ "\t\t);";

	/**
	 * _key holds the account's screen name, because insertOrReplaceAccount binds the screen name
	 * both here and to screen_name. The per-account rows in the other tables are found through
	 * that same value.
	 */
	public static final String DB_ACCOUNT_CREATE_TABLE
		= "\tcreate table account ("
		+ "\t\t_key\t\t\t\t\ttext primary key,"
		+ "\t\t_modified_at\t\t\ttext not null,"
		+ "\t\taccess_token\t\t\ttext not null,"
		+ "\t\taccess_token_secret\t\ttext not null,"
		+ "\t\tlogged_in_at\t\t\ttext not null,"
		+ "\t\tuser_id\t\t\t\t\tinteger not null,"
		+ "\t\tscreen_name\t\t\t\ttext not null,"
		+ "\t\tname\t\t\t\t\ttext not null,"
		+ "\t\tdescription\t\t\t\ttext not null,"
		+ "\t\tlocation\t\t\t\ttext not null,"
		+ "\t\twebsite\t\t\t\t\ttext not null,"
		+ "\t\ticon_url\t\t\t\ttext not null,"
		+ "\t\ticon\t\t\t\t\tblob not null,"
		+ "\t\tstatuses_count\t\t\tinteger not null,"
		+ "\t\tfriends_count\t\t\tinteger not null,"
		+ "\t\tfollowers_count\t\t\tinteger not null,"
		+ "\t\tfavorites_count\t\t\tinteger not null,"
		+ "\t\tlisted_count\t\t\tinteger not null,"
		+ "\t\tis_protected\t\t\ttext not null"
		+ "\t\t);";

	/**
	 * Labels are scoped to an account through _account, so deleteAccountColorLabel can drop all of
	 * one account's labels with a single statement.
	 */
	public static final String DB_COLOR_LABEL_CREATE_TABLE
		= "\tcreate table color_label ("
		+ "\t\t_key\t\t\t\ttext primary key,"
		+ "\t\t_account\t\t\ttext not null,"
		+ "\t\t_modified_at\t\ttext not null,"
		+ "\t\tuser_id\t\t\t\tinteger not null,"
		+ "\t\tscreen_name\t\t\ttext not null,"
		+ "\t\tcolor_code\t\t\ttext not null"
		+ "\t\t);";

	/**
	 * Stores image bytes under a key. _modified_at is the only field that deleteImageByDate
	 * filters on.
	 */
	public static final String DB_IMAGE_CREATE_TABLE
		= "\tcreate table image ("
		+ "\t\t_key\t\t\t\ttext primary key,"
		+ "\t\t_modified_at\t\ttext not null,"
		+ "\t\tdata\t\t\t\tblob not null"
		+ "\t\t);";

	/**
	 * is_enabled is stored as the text "true" or "false" and is read back with
	 * Boolean.parseBoolean.
	 */
	public static final String DB_MUTE_CREATE_TABLE
		= "\tcreate table mute ("
		+ "\t\t_key\t\t\t\ttext primary key,"
		+ "\t\t_modified_at\t\ttext not null,"
		+ "\t\tcategory\t\t\ttext not null,"
		+ "\t\ttext\t\t\t\ttext not null,"
		+ "\t\tis_enabled\t\t\ttext not null"
		+ "\t\t);";

	/**
	 * A reply draft keeps its target in the two in_reply_to columns. photo_path stores a path
	 * string, and an empty string means no photo.
	 */
	public static final String DB_DRAFT_CREATE_TABLE
		= "\tcreate table draft ("
		+ "\t\t_key\t\t\t\t\ttext primary key,"
		+ "\t\t_modified_at\t\t\ttext not null,"
		+ "\t\tcategory\t\t\t\ttext not null,"
		+ "\t\ttext\t\t\t\t\ttext not null,"
		+ "\t\tin_reply_to_status_id\tinteger not null,"
		+ "\t\tin_reply_to_screen_name\ttext not null,"
		+ "\t\tphoto_path\t\t\t\ttext not null"
		+ "\t\t);";

	public static final String DB_TWEETED_USERS_CREATE_TABLE
		= "\tcreate table tweeted_users ("
		+ "\t\t_key\t\t\t\t\ttext primary key,"
		+ "\t\t_modified_at\t\t\ttext not null,"
		+ "\t\tscreen_name\t\t\t\ttext not null,"
		+ "\t\tname\t\t\t\t\ttext not null"
		+ "\t\t);";

	public static final String DB_KEYWORD_CREATE_TABLE
		= "\tcreate table keywords ("
		+ "\t\t_key\t\t\t\t\ttext primary key,"
		+ "\t\t_modified_at\t\t\ttext not null,"
		+ "\t\tcategory\t\t\t\ttext not null,"
		+ "\t\ttext\t\t\t\t\ttext not null"
		+ "\t\t);";

	/**
	 * The %s is filled with the quoted key list from DBUtils.getStringWhereIn. The limit caps a
	 * single query at 15000 rows, however many keys are passed.
	 */
	public static final String SQL_TWEET_DATA_SELECT
		= "\tselect\t*"
		+ "\tfrom\ttweet_data"
		+ "\twhere\t_key in (%s)"
		+ "\tlimit\t15000;";

	/**
	 * Deletes the account's tweet rows whose keys are not in the list, so the list passed in is
	 * the set to keep, not the set to remove. Both %s slots are filled by String.format rather
	 * than by bound parameters.
	 */
	public static final String SQL_TWEET_DATA_DELETE
		= "\tdelete from tweet_data"
		+ "\twhere\t_account = '%s'"
		+ "\tand\t\t_key not in (%s);";

	public static final String SQL_TWEET_DATA_DELETE_ACCOUNT
		= "\tdelete from tweet_data"
		+ "\twhere\t_account = ?;";

	/**
	 * The 29 placeholders (10 + 10 + 9) match the 29 listed columns in order.
	 * insertOrReplaceTweetData binds them by these positions, so adding a column means changing
	 * the column list, the placeholder count and the bind indexes together.
	 */
	public static final String SQL_TWEET_DATA_INSER_OR_REPLACE
		= "\tinsert or replace into tweet_data ("
		+ "\t\t_key, _account, _modified_at,"

		+ "\t\ttype, originalId, userId, screenName, name, text, spannableText, replyText,"
		+ "\t\tcreatedAt, source, imageUrl, inReplyToScreenName, inReplyToStatusId, inReplyToUserId,"
		+ "\t\tretweetedStatusDataKey, retweetCount, senderScreenName, isProtected, isFavorited,"
		+ "\t\tisRecently, expandedUrls,"
		+ "\t\tcursor_maxId, cursor_sinceId, cursor_ids, cursor_searchTarget, cursor_keyword"

		+ "\t\t) " + "\tvalues ("
	    + "\t\t?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
	    + "\t\t?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
	    + "\t\t?, ?, ?, ?, ?, ?, ?, ?, ?"
	    + "\t\t);";

	public static final String SQL_TWEET_LIST_INSERT_OR_REPLACE
		= "\tinsert or replace into tweet_list ("
		+ "\t\t_key,"
		+ "\t\t_modified_at,"
		+ "\t\tscreenName,"
		+ "\t\tname,"
		+ "\t\ttitle,"
		+ "\t\t" + CORUMN_ITEM_IDS
		+ "\t\t) "
	    + "\tvalues ("
	    + "\t\t?, ?, ?, ?, ?, ?"
	    + "\t\t);";

	public static final String SQL_TWEET_LIST_SELECT
		= "\tselect\t*"
		+ "\tfrom\ttweet_list"
		+ "\twhere\t_key = ?"
		+ "\tlimit\t100;";

	/**
	 * Removes one account's lists whose stamp is earlier than the given date. _modified_at is
	 * text, so the comparison follows string order, which matches time order only while every
	 * stamp uses the same DateUtils format.
	 */
	public static final String SQL_TWEET_LIST_DELETE_MODIFIED_AT
		= "\tdelete from\ttweet_list"
		+ "\twhere\t\t_modified_at < ?"
		+ "\tand\t\t\tscreenName = ?;";

	public static final String SQL_TWEET_LIST_DELETE_ACCOUNT
		= "\tdelete from\ttweet_list"
		+ "\twhere\t\tscreenName = ?;";

	/**
	 * The date and the keys are formatted into the SQL text directly. selectTweetList uses this
	 * statement to restamp the lists it has just loaded.
	 */
	public static final String SQL_TWEET_LIST_UPDATE_MODIFIED_AT_WITH_IN
		= "\tupdate\ttweet_list"
		+ "\tset\t\t_modified_at = '%s'"
		+ "\twhere\t_key in (%s);";

	public static final String SQL_COLOR_LABEL_INSERT_OR_REPLACE
		= "\tinsert or replace into color_label ("
		+ "\t\t_key,"
		+ "\t\t_account,"
		+ "\t\t_modified_at,"
		+ "\t\tuser_id,"
		+ "\t\tscreen_name,"
		+ "\t\tcolor_code"
		+ "\t\t)"
	    + "\tvalues ("
	    + "\t\t?, ?, ?, ?, ?, ?"
	    + "\t\t);";

	public static final String SQL_COLOR_LABEL_SELECT
		= "\tselect\t\t*"
		+ "\tfrom\t\tcolor_label"
		+ "\twhere\t\t_key = ?"
		+ "\tlimit\t\t1;";

	public static final String SQL_COLOR_LABEL_SELECT_BY_ACCOUNT
		= "\tselect\t\t*"
		+ "\tfrom\t\tcolor_label"
		+ "\twhere\t\t_account = ?"
		+ "\tlimit\t\t1000;";

	public static final String SQL_COLOR_LABEL_DELETE
		= "\tdelete from color_label"
		+ "\twhere\t_key = ?;";

	public static final String SQL_COLOR_LABEL_DELETE_ACCOUNT
		= "\tdelete from color_label"
		+ "\twhere\t_account = ?;";

	/**
	 * The 19 placeholders match the 19 columns, and insertOrReplaceAccount binds them by position.
	 */
	public static final String SQL_ACCOUNT_INSERT_OR_REPLACE
		= "\tinsert or replace into account ("
		+ "\t\t_key,"
		+ "\t\t_modified_at,"
		+ "\t\taccess_token,"
		+ "\t\taccess_token_secret,"
		+ "\t\tlogged_in_at,"
		+ "\t\tuser_id,"
		+ "\t\tscreen_name,"
		+ "\t\tname,"
		+ "\t\tdescription,"
		+ "\t\tlocation,"
		+ "\t\twebsite,"
		+ "\t\ticon_url,"
		+ "\t\ticon,"
		+ "\t\tstatuses_count,"
		+ "\t\tfriends_count,"
		+ "\t\tfollowers_count,"
		+ "\t\tfavorites_count,"
		+ "\t\tlisted_count,"
		+ "\t\tis_protected"
		+ "\t\t)"
	    + "\tvalues ("
	    + "\t\t?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
	    + "\t\t?, ?, ?, ?, ?, ?, ?, ?, ?"
	    + "\t\t);";

	public static final String SQL_ACCOUNT_SELECT
		= "\tselect\t*"
		+ "\tfrom\taccount"
		+ "\twhere\t_key = ?"
		+ "\tlimit\t1;";

	/**
	 * Lists accounts with the most recent login first, and updateAccountLoggedInAt changes this
	 * order.
	 */
	public static final String SQL_ACCOUNT_SELECT_ALL
		= "\tselect\t\t*"
		+ "\tfrom\t\taccount"
		+ "\torder by\tlogged_in_at desc"
		+ "\tlimit\t\t100;";

	public static final String SQL_ACCOUNT_UPDATE_LOGGED_IN_AT
		= "\tupdate\taccount"
		+ "\tset\t\tlogged_in_at = ?"
		+ "\twhere\t_key = ?;";

	public static final String SQL_ACCOUNT_DELETE
		= "\tdelete from account"
		+ "\twhere\t_key = ?;";


	public static final String SQL_IMAGE_INSERT_OR_REPLACE
		= "\tinsert or replace into image ("
		+ "\t\t_key,"
		+ "\t\t_modified_at,"
		+ "\t\tdata"
		+ "\t\t)"
	    + "\tvalues ("
	    + "\t\t?, ?, ?"
	    + "\t\t);";

	public static final String SQL_IMAGE_SELECT
		= "\tselect\t\t*"
		+ "\tfrom\t\timage"
		+ "\twhere\t\t_key = ?"
		+ "\tlimit\t\t1;";

	public static final String SQL_IMAGE_DELETE
		= "\tdelete from image"
		+ "\twhere\t_key = ?;";

	/**
	 * Uses the same text comparison as the tweet_list date delete: rows whose _modified_at text
	 * sorts before the given date are removed.
	 */
	public static final String SQL_IMAGE_DELETE_BY_DATE
		= "\tdelete from image"
		+ "\twhere\t_modified_at < ?;";

	public static final String SQL_MUTE_INSERT_OR_REPLACE
		= "\tinsert or replace into mute ("
		+ "\t\t_key,"
		+ "\t\t_modified_at,"
		+ "\t\tcategory,"
		+ "\t\ttext,"
		+ "\t\tis_enabled"
		+ "\t\t)"
	    + "\tvalues ("
	    + "\t\t?, ?, ?, ?, ?"
	    + "\t\t);";

	/**
	 * Rows come back ordered by key, and selectMute stores them in a TreeMap, which keeps that key
	 * order.
	 */
	public static final String SQL_MUTE_SELECT_ALL
		= "\tselect\t\t*"
		+ "\tfrom\t\tmute"
		+ "\torder by\t_key"
		+ "\tlimit\t\t1000;";

	public static final String SQL_MUTE_DELETE
		= "\tdelete from mute"
		+ "\twhere\t_key = ?;";

	public static final String SQL_DRAFT_INSERT_OR_REPLACE
		= "\tinsert or replace into draft ("
		+ "\t\t_key,"
		+ "\t\t_modified_at,"
		+ "\t\tcategory,"
		+ "\t\ttext,"
		+ "\t\tin_reply_to_status_id,"
		+ "\t\tin_reply_to_screen_name,"
		+ "\t\tphoto_path"
		+ "\t\t)"
	    + "\tvalues ("
	    + "\t\t?, ?, ?, ?, ?, ?, ?"
	    + "\t\t);";

	/**
	 * Returns the newest draft first. The order only survives if the caller's map keeps insertion
	 * order.
	 */
	public static final String SQL_DRAFT_SELECT_ALL
		= "\tselect\t\t*"
		+ "\tfrom\t\tdraft"
		+ "\torder by\t_modified_at desc"
		+ "\tlimit\t\t1000;";

	public static final String SQL_DRAFT_DELETE
		= "\tdelete from draft"
		+ "\twhere\t_key = ?;";

	public static final String SQL_TWEETED_USERS_INSERT_OR_REPLACE
		= "\tinsert or replace into tweeted_users ("
		+ "\t\t_key,"
		+ "\t\t_modified_at,"
		+ "\t\tscreen_name,"
		+ "\t\tname"
		+ "\t\t)"
	    + "\tvalues ("
	    + "\t\t?, ?, ?, ?"
	    + "\t\t);";

	public static final String SQL_TWEETED_USERS_SELECT_ALL
		= "\tselect\t\t*"
		+ "\tfrom\t\ttweeted_users"
		+ "\torder by\t_modified_at desc"
		+ "\tlimit\t\t1000;";

	public static final String SQL_TWEETED_USERS_DELETE
		= "\tdelete from tweeted_users"
		+ "\twhere\t_key = ?;";

	public static final String SQL_KEYWORD_INSERT_OR_REPLACE
		= "\tinsert or replace into keywords ("
		+ "\t\t_key,"
		+ "\t\t_modified_at,"
		+ "\t\tcategory,"
		+ "\t\ttext"
		+ "\t\t)"
	    + "\tvalues ("
	    + "\t\t?, ?, ?, ?"
	    + "\t\t);";

	public static final String SQL_KEYWORD_SELECT_ALL
		= "\tselect\t\t*"
		+ "\tfrom\t\tkeywords"
		+ "\torder by\t_modified_at desc"
		+ "\tlimit\t\t1000;";

	public static final String SQL_KEYWORD_DELETE
		= "\tdelete from keywords"
		+ "\twhere\t_key = ?;";

	/**
	 * The single helper, created lazily and shared by every caller. The AsyncTask classes below
	 * also reach it through getInstance from their background threads.
	 */
	private static TweechaSQLiteOpenHelper _instance = null;
	/**
	 * Kept so that selectTweetData can start a DeleteTweetDataTask without the caller passing in a
	 * Context.
	 */
	private Context _context = null;
	/**
	 * The writable database opened once in the constructor. Every query and write in this class
	 * goes through this handle, and onDestroy closes it.
	 */
	private SQLiteDatabase _db = null;

	/**
	 * Calling getWritableDatabase here runs onCreate or onUpgrade the first time the file is
	 * opened, so schema work happens during the first getInstance call, on whichever thread makes
	 * it.
	 */
	private TweechaSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		_context = context;
		_db = getWritableDatabase();
	}

	/**
	 * Returns the existing helper, or builds one on the first call or after onDestroy has cleared
	 * it. Once an instance exists, the context passed to later calls is ignored.
	 */
	public static TweechaSQLiteOpenHelper getInstance(Context context) {
		if (null == _instance) {
			_instance = new TweechaSQLiteOpenHelper(context);
		}
		return _instance;
	}

	/**
	 * Runs only when no database file exists yet. It creates all nine tables at the current
	 * schema, so a fresh install never goes through onUpgrade.
	 */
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
	}

	/**
	 * Closes the shared database and clears _instance, so the next getInstance creates a new helper.
	 */
	public void onDestroy() {
		if (null != _db) {
			_db.close();
		}
		close();
		if (this == _instance) {
			_instance = null;
		}
	}

	/**
	 * Each step runs when the stored version is below its threshold, so an upgrade runs every
	 * later step in turn. For example, oldVersion 20 skips the first five steps and creates draft,
	 * tweeted_users and keywords.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Below version 11 the two tweet tables are dropped and rebuilt empty, which discards
		// every cached tweet and list.
		if (11 > oldVersion) {
			db.execSQL("drop table tweet_data;");
			db.execSQL("drop table tweet_list;");
			db.execSQL(DB_TWEET_DATA_CREATE_TABLE);
			db.execSQL(DB_TWEET_LIST_CREATE_TABLE);
		}
		if (12 > oldVersion) {
			// Each create is wrapped so that an error, such as the table already existing, is
			// swallowed and the remaining steps still run.
			try {
				db.execSQL(DB_ACCOUNT_CREATE_TABLE);
			} catch (Exception e) {
			}
		}
		if (15 > oldVersion) {
			try {
				db.execSQL(DB_COLOR_LABEL_CREATE_TABLE);
			} catch (Exception e) {
			}
		}
		if (16 > oldVersion) {
			try {
				db.execSQL(DB_IMAGE_CREATE_TABLE);
			} catch (Exception e) {
			}
		}
		if (19 > oldVersion) {
			try {
				db.execSQL(DB_MUTE_CREATE_TABLE);
			} catch (Exception e) {
			}
		}
		if (22 > oldVersion) {
			try {
				db.execSQL(DB_DRAFT_CREATE_TABLE);
			} catch (Exception e) {
			}
		}
		if (23 > oldVersion) {
			try {
				db.execSQL(DB_TWEETED_USERS_CREATE_TABLE);
			} catch (Exception e) {
			}
		}
		if (27 > oldVersion) {
			try {
				db.execSQL(DB_KEYWORD_CREATE_TABLE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Saves the tweets in one transaction stamped with a single modification time. It collects the
	 * retweeted originals it can find in TweetDataCache, then, after that transaction has ended,
	 * saves them by calling itself on them. The recursion stops once a round finds no retweets
	 * whose original is cached. The context is only used for cache lookups.
	 */
	public void insertOrReplaceTweetData(Context context, TweetData[] items) {
		// A null or empty array returns without touching the database, which is also what ends the
		// recursion.
		if (null == items || items.length == 0) return;

		// Every row written by this call, but not by the recursive call, shares this stamp.
		Date modifiedAt = new Date();
		List<TweetData> subItems = new ArrayList<TweetData>();
		try {
			// The statement is compiled once and rebound for each item; each bind overwrites the
			// previous item's value at that index before execute runs.
			SQLiteStatement statement = _db.compileStatement(SQL_TWEET_DATA_INSER_OR_REPLACE);
			_db.beginTransaction();
			for (TweetData item : items) {
				// Only status items that carry a retweet are followed, so a direct message or a
				// plain status adds nothing to subItems.
				if (TweetData.TweetDataType.Status == item.getType() && item.hasRetweetedStatus()) {
					try {
						TweetData subItem = TweetDataCache.get(context, item.getRetweetedStatusDataKey());
						if (null != subItem) {
							subItems.add(subItem);
						}
					} catch (Exception e) {
						// A failed cache lookup is printed and skipped, so the item itself is
						// still written.
						e.printStackTrace();
					}
				}

				// account
				statement.bindString(1, item.getKey());
				statement.bindString(2, item.getAccount());
				statement.bindString(3, DateUtils.formatDateToDateDateMilisec(modifiedAt));

				// property of status/dm
				statement.bindLong(4, item.getType().getValue());
				statement.bindLong(5, item.getOriginalId());
				statement.bindLong(6, item.getUserId());
				statement.bindString(7, item.getScreenName());
				statement.bindString(8, item.getName());
				statement.bindString(9, item.getText());
				statement.bindString(10, item.getSpannableText());
				statement.bindString(11, item.getReplyText());
				statement.bindString(12, DateUtils.formatDateToDateDateMilisec(item.getCreatedAt()));
				statement.bindString(13, item.getSource());
				// The column is not null, so a missing image URL is saved as "".
				statement.bindString(14, (null != item.getImageUrl()) ? item.getImageUrl().toString() : "");
				statement.bindString(15, item.getInReplyToScreenName());
				statement.bindLong(16, item.getInReplyToStatusId());
				statement.bindLong(17, item.getInReplyToUserId());
				statement.bindString(18, item.getRetweetedStatusDataKey());
				statement.bindLong(19, item.getRetweetCount());
				statement.bindString(20, item.getSenderScreenName());
				statement.bindString(21, item.isProtected().toString());
				statement.bindString(22, item.isFavorited().toString());
				statement.bindString(23, item.isRecently().toString());
				// URLs are joined with single spaces and split on spaces when read back, so a URL
				// containing a space would come back as two entries.
				statement.bindString(24, StringUtils.join(item.getExpandedUrls().toArray(new String[0]), " "));
				statement.bindLong(25, item.getTwitterCursor().getMaxId());
				statement.bindLong(26, item.getTwitterCursor().getSinceId());

				// The cursor's id array is saved as comma-joined text, or as "" when it is null or
				// empty. selectTweetData turns "" back into an empty array.
				long[] friendIds = item.getTwitterCursor().getIDs();
				if (null != friendIds && 0 < friendIds.length) {
					statement.bindString(27, StringUtils.join(friendIds, ","));
				} else {
					statement.bindString(27, "");
				}
				statement.bindString(28, item.getTwitterCursor().getSearchTarget());
				statement.bindString(29, item.getTwitterCursor().getKeyword());

				statement.execute();
			}
			statement.close();
			// Without this call endTransaction rolls back, so an exception from any bind or
			// execute discards the whole batch.
			_db.setTransactionSuccessful();
		} finally {
			if (null != _db && _db.inTransaction()) {
				_db.endTransaction();
			}
		}

		// This recursive save runs outside the transaction above, so the originals are committed
		// separately from the retweets that point to them.
		if (null != subItems && 0 < subItems.size()) {
			insertOrReplaceTweetData(context, subItems.toArray(new TweetData[0]));
		}
	}

	/**
	 * Keeps only the given keys for this account and deletes its other tweet rows. Rows of other
	 * accounts are not touched.
	 */
	public void deleteTweetData(String account, List<String> ids) {
		String sql = String.format(SQL_TWEET_DATA_DELETE, account, DBUtils.getStringWhereIn(ids.toArray(new String[0])));
		try {
			_db.beginTransaction();
			_db.execSQL(sql);
			_db.setTransactionSuccessful();
		} finally {
			if (null != _db && _db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Loads the tweets for the keys into items, then loads their retweeted originals by recursing
	 * with isRoot false and appending to the same list. Only the root call, and only when
	 * deleteByAccount is not null, starts a background delete of that account's rows outside the
	 * loaded keys. Parse and other exceptions propagate to the caller, and the cursor is closed
	 * either way.
	 */
	public void selectTweetData(String deleteByAccount, String[] ids, List<TweetData> items, Boolean isRoot) throws IOException, ClassNotFoundException, ParseException {
		// A null or empty id array returns at once, which also ends the recursion when no item has
		// a retweet.
		if (null == ids || ids.length == 0) return;

		List<String> subIds = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql = String.format(SQL_TWEET_DATA_SELECT, DBUtils.getStringWhereIn(ids));
			cursor = _db.rawQuery(sql, null);
			// Rows come back in the database's order, not in the order of ids. A key with no row
			// is simply missing from items.
			if (cursor.moveToFirst()) {
				do {
					TweetData item = new TweetData();

					item.setAccount(cursor.getString(cursor.getColumnIndex("_account")));
					item.setType(TweetData.TweetDataType.valueOf((int)cursor.getLong(cursor.getColumnIndex("type"))));
					item.setOriginalId(cursor.getLong(cursor.getColumnIndex("originalId")));
					item.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
					item.setScreenName(cursor.getString(cursor.getColumnIndex("screenName")));
					item.setName(cursor.getString(cursor.getColumnIndex("name")));
					item.setText(cursor.getString(cursor.getColumnIndex("text")));
					item.setSpannableText(cursor.getString(cursor.getColumnIndex("spannableText")));
					item.setReplyText(cursor.getString(cursor.getColumnIndex("replyText")));
					item.setCreateAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(cursor.getColumnIndex("createdAt"))));
					item.setSource(cursor.getString(cursor.getColumnIndex("source")));
					item.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
					item.setInReplyToScreenName(cursor.getString(cursor.getColumnIndex("inReplyToScreenName")));
					item.setInReplyToStatusId(cursor.getLong(cursor.getColumnIndex("inReplyToStatusId")));
					item.setInReplyToUserId(cursor.getLong(cursor.getColumnIndex("inReplyToUserId")));
					item.setRetweetedStatusDataKey(cursor.getString(cursor.getColumnIndex("retweetedStatusDataKey")));
					item.setRetweetCount(cursor.getLong(cursor.getColumnIndex("retweetCount")));
					item.setSenderScreenName(cursor.getString(cursor.getColumnIndex("senderScreenName")));
					// Boolean.parseBoolean returns true only for "true", ignoring case, so any
					// other text, including "", reads as false.
					item.setProtected(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isProtected"))));
					item.setFavorited(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isFavorited"))));
					item.setRecently(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isRecently"))));

					// An empty column becomes a one-element list holding "", because String.split
					// returns the whole input when no space occurs.
					item.setExpandedUrls(Arrays.asList(cursor.getString(cursor.getColumnIndex("expandedUrls")).split(" ")));

					item.getTwitterCursor().setMaxId(cursor.getLong(cursor.getColumnIndex("cursor_maxId")));
					item.getTwitterCursor().setSinceId(cursor.getLong(cursor.getColumnIndex("cursor_sinceId")));
					String friendIds = cursor.getString(cursor.getColumnIndex("cursor_ids"));

					// Mirrors the write side: "" becomes an empty id array, and anything else is
					// split on commas into longs.
					if (!StringUtils.isNullOrEmpty(friendIds)) {
						item.getTwitterCursor().setIDs(StringUtils.splitToLong(friendIds, ","));
					} else {
						item.getTwitterCursor().setIDs(new long[0]);
					}
					item.getTwitterCursor().setSearchTarget(cursor.getString(cursor.getColumnIndex("cursor_searchTarget")));
					item.getTwitterCursor().setKeyword(cursor.getString(cursor.getColumnIndex("cursor_keyword")));

					items.add(item);
					// The retweet keys gathered here become the ids of the next round of the
					// recursion.
					if (item.hasRetweetedStatus()) {
						subIds.add(item.getRetweetedStatusDataKey());
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		if (null != subIds && 0 < subIds.size()) {
			selectTweetData(deleteByAccount, subIds.toArray(new String[0]), items, false);
		}

		// 再帰呼び出しの結果が返ってきてから削除
		if (isRoot && null != deleteByAccount) {
			// The keep-list is the requested ids plus the retweet keys found in this call. For
			// example, ids {a, b} where b is a retweet of c keeps a, b and c and deletes the
			// account's other rows.
			subIds.addAll(Arrays.asList(ids));
			new DeleteTweetDataTask(_context, deleteByAccount, subIds).execute();
		}
	}

	/**
	 * Loads one tweet and, through the recursion, its retweeted original. Passing null as the
	 * account means nothing is deleted. A null, empty or unknown key returns an empty list.
	 */
	public List<TweetData> selectTweetData(String key) throws IOException, ClassNotFoundException, ParseException {
		List<TweetData> items = new ArrayList<TweetData>();
		if (!StringUtils.isNullOrEmpty(key)) {
			selectTweetData(null, new String[]{key}, items, true);
		}
		return items;
	}

	/**
	 * Saves the lists in one transaction with a shared stamp and returns at once on empty input.
	 * Item keys are joined with commas, so a key containing a comma would be split apart when read
	 * back.
	 */
	public void insertOrReplaceTweetList(TweetList[] items) {
		if (null == items || items.length == 0) return;

		Date modifiedAt = new Date();
		try {
			SQLiteStatement statement = _db.compileStatement(SQL_TWEET_LIST_INSERT_OR_REPLACE);
			_db.beginTransaction();
			for (TweetList item : items) {
				statement.bindString(1, item.getKey());
				statement.bindString(2, DateUtils.formatDateToDateDateMilisec(modifiedAt));
				statement.bindString(3, item.getScreenName());
				statement.bindString(4, item.getName());
				statement.bindString(5, item.getTitle());
				statement.bindString(6, StringUtils.join(item.getItemIds().toArray(new String[0]), ","));
				statement.execute();
			}
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Restamps the listed tweet_list rows with the date; keys without a row are ignored by SQL.
	 * Returns early when ids is empty.
	 */
	public void updateTweetListModifiedDate(String[] ids, Date date) {
		if (null == ids || ids.length == 0) return;

		String sql = String.format(SQL_TWEET_LIST_UPDATE_MODIFIED_AT_WITH_IN, DateUtils.formatDateToDateDateMilisec(date), DBUtils.getStringWhereIn(ids));
		_db.execSQL(sql);
	}

	/**
	 * Deletes, in one transaction, the account's lists whose stamp is older than the date.
	 */
	public void deleteTweetList(String screenName, Date date) {
		try {
			SQLiteStatement statement = _db.compileStatement(SQL_TWEET_LIST_DELETE_MODIFIED_AT);
			statement.bindString(1, DateUtils.formatDateToDateDateMilisec(date));
			statement.bindString(2, screenName);
			_db.beginTransaction();
			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Fills each given list's item keys from its stored row, stamps all the given keys with the
	 * same time, then deletes the account's stored lists that still carry an older stamp. As a
	 * result the table holds only the lists passed in: passing A and B when A, B and C are stored
	 * removes C. With an empty lists argument nothing is restamped, and every stored list of that
	 * account is deleted.
	 */
	public void selectTweetList(String screenName, List<TweetList> lists) {
		Date date = new Date();

		List<String> ids = new ArrayList<String>();
		for (TweetList list : lists) {
			String key = list.getKey();
			ids.add(key);

			Cursor cursor = null;
			try {
				cursor = _db.rawQuery(SQL_TWEET_LIST_SELECT, new String[]{key});
				if (cursor.moveToFirst()) {
					String value = cursor.getString(cursor.getColumnIndex(CORUMN_ITEM_IDS));
					// A missing row or an empty column leaves the list's current item keys as they
					// are; only a non-empty stored value replaces them.
					if (!StringUtils.isNullOrEmpty(value)) {
						List<String> itemIds = Arrays.asList(cursor.getString(cursor.getColumnIndex(CORUMN_ITEM_IDS)).split(","));
						List<String> itemIdsDest = list.getItemIds();
						itemIdsDest.clear();
						itemIdsDest.addAll(itemIds);
					}
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}

		updateTweetListModifiedDate(ids.toArray(new String[0]), date);
		deleteTweetList(screenName, date);
	}

	/**
	 * Writes all labels in one transaction with a shared stamp, and returns at once on empty
	 * input.
	 */
	public void insertOrReplaceColorLabel(ColorLabelData[] items) {
		if (null == items || items.length == 0) return;

		Date modifiedAt = new Date();
		try {
			SQLiteStatement statement = _db.compileStatement(SQL_COLOR_LABEL_INSERT_OR_REPLACE);
			_db.beginTransaction();
			for (ColorLabelData item : items) {
				statement.bindString(1, item.getKey());
				statement.bindString(2, item.getAccount());
				statement.bindString(3, DateUtils.formatDateToDateDateMilisec(modifiedAt));
				statement.bindLong(4, item.getUserId());
				statement.bindString(5, item.getScreenName());
				statement.bindString(6, item.getColorCode());
				statement.execute();
			}
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Returns the label for the key, or null when no row matches. _key itself is not copied into
	 * the object.
	 */
	public ColorLabelData selectColorLabel(String key) {
		ColorLabelData item = null;

		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(SQL_COLOR_LABEL_SELECT, new String[]{key});
			if (cursor.moveToFirst()) {
				item = new ColorLabelData();

				item.setAccount(cursor.getString(cursor.getColumnIndex("_account")));
				item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(cursor.getColumnIndex("_modified_at"))));
				item.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
				item.setScreenName(cursor.getString(cursor.getColumnIndex("screen_name")));
				item.setColorCode(cursor.getString(cursor.getColumnIndex("color_code")));
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return item;
	}

	/**
	 * Appends up to 1000 of the account's labels to items without clearing the list first.
	 */
	public void selectColorLabelByAccount(String account, List<ColorLabelData> items) {
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(SQL_COLOR_LABEL_SELECT_BY_ACCOUNT, new String[]{account});
			if (cursor.moveToFirst()) {
				do {
					ColorLabelData item = new ColorLabelData();

					item.setAccount(cursor.getString(cursor.getColumnIndex("_account")));
					item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(cursor.getColumnIndex("_modified_at"))));
					item.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
					item.setScreenName(cursor.getString(cursor.getColumnIndex("screen_name")));
					item.setColorCode(cursor.getString(cursor.getColumnIndex("color_code")));

					items.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	/**
	 * A null or empty key returns without running a statement.
	 */
	public void deleteColorLabel(String key) {
		if (StringUtils.isNullOrEmpty(key)) return;

		try {
			SQLiteStatement statement = _db.compileStatement(SQL_COLOR_LABEL_DELETE);
			_db.beginTransaction();
			statement.bindString(1, key);
			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (null != _db && _db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Writes or replaces the account row keyed by screen name. modifiedAt and loggedInAt come from
	 * the object, not from the clock. Description, location and website go through
	 * StringUtils.toString so that missing values still meet the not-null columns, while the icon
	 * URL and icon blob are bound as given.
	 */
	public void insertOrReplaceAccount(AccountData account) {
		if (null == account) return;

		try {
			SQLiteStatement statement = _db.compileStatement(SQL_ACCOUNT_INSERT_OR_REPLACE);
			_db.beginTransaction();

			statement.bindString(1, account.getScreenName());
			statement.bindString(2, DateUtils.formatDateToDateDateMilisec(account.getModifiedAt()));
			statement.bindString(3, account.getAccessToken());
			statement.bindString(4, account.getAccessTokenSecret());
			statement.bindString(5, DateUtils.formatDateToDateDateMilisec(account.getLoggedInAt()));
			statement.bindLong(6, account.getUserId());
			statement.bindString(7, account.getScreenName());
			statement.bindString(8, account.getName());
			statement.bindString(9, StringUtils.toString(account.getDescription()));
			statement.bindString(10, StringUtils.toString(account.getLocation()));
			statement.bindString(11, StringUtils.toString(account.getWebsite()));
			statement.bindString(12, account.getIconUrl().toString());
			statement.bindBlob(13, account.getIcon());
			statement.bindLong(14, account.getStatusesCount());
			statement.bindLong(15, account.getFriendsCount());
			statement.bindLong(16, account.getFollowersCount());
			statement.bindLong(17, account.getFavoritesCount());
			statement.bindLong(18, account.getListedCount());
			statement.bindString(19, account.isProtected().toString());

			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (null != _db && _db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * A null or empty key loads all accounts, newest login first and at most 100; any other key
	 * loads at most the one matching row. Rows are appended to items, and counts are read as long
	 * and cast to int.
	 */
	public void selectAccount(String key, List<AccountData> items) throws IOException, ClassNotFoundException {
		Cursor cursor = null;
		try {
			if (StringUtils.isNullOrEmpty(key)) {
				cursor = _db.rawQuery(SQL_ACCOUNT_SELECT_ALL, null);
			} else {
				cursor = _db.rawQuery(SQL_ACCOUNT_SELECT, new String[]{key});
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
					item.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
					item.setIcon(cursor.getBlob(cursor.getColumnIndex("icon")));
					item.setStatusesCount((int)cursor.getLong(cursor.getColumnIndex("statuses_count")));
					item.setFriendsCount((int)cursor.getLong(cursor.getColumnIndex("friends_count")));
					item.setFollowersCount((int)cursor.getLong(cursor.getColumnIndex("followers_count")));
					item.setFavoritesCount((int)cursor.getLong(cursor.getColumnIndex("favorites_count")));
					item.setListedCount((int)cursor.getLong(cursor.getColumnIndex("listed_count")));
					item.setProtected(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_protected"))));

					items.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the first loaded account, or null. With an empty key this is the account that logged
	 * in most recently, because the all-accounts query is ordered by logged_in_at descending.
	 */
	public AccountData selectAccount(String key) throws IOException, ClassNotFoundException {
		AccountData value = null;
		List<AccountData> items = new ArrayList<AccountData>();
		selectAccount(key, items);
		if (null != items && 0 < items.size()) {
			value = items.get(0);
		}
		return value;
	}

	/**
	 * Stamps the account's login time with the current time, which moves it to the front of
	 * SQL_ACCOUNT_SELECT_ALL. A null or empty key returns without a write.
	 */
	public void updateAccountLoggedInAt(String key) {
		if (StringUtils.isNullOrEmpty(key)) return;

		Date loggedInAt = new Date();
		try {
			SQLiteStatement statement = _db.compileStatement(SQL_ACCOUNT_UPDATE_LOGGED_IN_AT);
			_db.beginTransaction();
			statement.bindString(1, DateUtils.formatDateToDateDateMilisec(loggedInAt));
			statement.bindString(2, key);
			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (null != _db && _db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Removes the account together with its lists, tweets and color labels, and clears
	 * ColorLabelCache.
	 */
	public void deleteAccount(String key) {
		if (StringUtils.isNullOrEmpty(key)) return;

		try {
			SQLiteStatement statement = _db.compileStatement(SQL_ACCOUNT_DELETE);
			_db.beginTransaction();
			statement.bindString(1, key);
			statement.execute();
			statement.close();

			// Each of these three helpers opens its own transaction inside this one. Android nests
			// them and commits nothing until the outer endTransaction below, so the account row
			// and its dependent rows are removed together or not at all.
			deleteAccountTweetList(key);
			deleteAccountTweetData(key);
			deleteAccountColorLabel(key);
			ColorLabelCache.clear();

			_db.setTransactionSuccessful();
		} finally {
			if (null != _db && _db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Returns null when no row has the key; otherwise it decodes the stored bytes with ImageUtils.
	 */
	public Bitmap selectImage(String key) {
		Bitmap bitmap = null;

		Cursor cursor = null;
		try {
			cursor = _db.rawQuery(SQL_IMAGE_SELECT, new String[]{key});
			if (cursor.moveToFirst()) {
				bitmap = ImageUtils.toBitmap(cursor.getBlob(cursor.getColumnIndex("data")));
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return bitmap;
	}

	/**
	 * Deletes every list owned by the screen name, in its own transaction or as part of the
	 * enclosing one when called from deleteAccount.
	 */
	public void deleteAccountTweetList(String screenName) {
		try {
			_db.beginTransaction();
			SQLiteStatement statement = _db.compileStatement(SQL_TWEET_LIST_DELETE_ACCOUNT);
			statement.bindString(1, screenName);
			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Matches tweet rows by _account, the column insertOrReplaceTweetData fills from
	 * item.getAccount().
	 */
	public void deleteAccountTweetData(String screenName) {
		try {
			_db.beginTransaction();
			SQLiteStatement statement = _db.compileStatement(SQL_TWEET_DATA_DELETE_ACCOUNT);
			statement.bindString(1, screenName);
			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	public void deleteAccountColorLabel(String screenName) {
		try {
			_db.beginTransaction();
			SQLiteStatement statement = _db.compileStatement(SQL_COLOR_LABEL_DELETE_ACCOUNT);
			statement.bindString(1, screenName);
			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Removes cached images whose stamp sorts before the date, which is formatted here with
	 * formatDateToDateDateTime. The comparison is done on text.
	 */
	public void deleteImageByDate(Date date) {
		try {
			_db.beginTransaction();
			SQLiteStatement statement = _db.compileStatement(SQL_IMAGE_DELETE_BY_DATE);
			statement.bindString(1, DateUtils.formatDateToDateDateTime(date));
			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Uses the item's own modifiedAt, whereas the draft, user and keyword writers stamp the
	 * current time.
	 */
	public void insertOrReplaceMute(MuteData item) {
		if (null == item) return;

		try {
			SQLiteStatement statement = _db.compileStatement(SQL_MUTE_INSERT_OR_REPLACE);
			_db.beginTransaction();
			statement.bindString(1, item.getKey());
			statement.bindString(2, DateUtils.formatDateToDateDateMilisec(item.getModifiedAt()));
			statement.bindString(3, item.getCategory());
			statement.bindString(4, item.getText());
			statement.bindString(5, item.isEnabled().toString());

			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Replaces the map's contents with all mutes, at most 1000, keyed by mute key. The map is
	 * cleared before the query runs.
	 */
	public void selectMute(TreeMap<String, MuteData> items) {
		Cursor cursor = null;
		try {
			items.clear();
			cursor = _db.rawQuery(SQL_MUTE_SELECT_ALL, null);
			if (cursor.moveToFirst()) {
				do {
					MuteData item = new MuteData();
					item.setKey(cursor.getString(cursor.getColumnIndex("_key")));
					item.setModifiedAt(DateUtils.parseFromDateTimeMilisec(cursor.getString(cursor.getColumnIndex("_modified_at"))));
					item.setCategory(cursor.getString(cursor.getColumnIndex("category")));
					item.setText(cursor.getString(cursor.getColumnIndex("text")));
					item.setEnabled(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_enabled"))));

					items.put(item.getKey(), item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	public void deleteMute(String key) {
		try {
			_db.beginTransaction();
			SQLiteStatement statement = _db.compileStatement(SQL_MUTE_DELETE);
			statement.bindString(1, key);
			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * A draft with neither text nor a photo path is deleted instead of saved, and the method
	 * returns false. Otherwise the caller's item gets modifiedAt set to now, the row is written
	 * and true is returned. A null item returns false, a write error propagates as an exception,
	 * and the context is not used.
	 */
	public boolean insertOrReplaceDraft(Context context, DraftData item) {
		boolean result = false;
		if (null == item) return result;

		if (StringUtils.isNullOrEmpty(item.getText())
		 && StringUtils.isNullOrEmpty(item.getPhotoPath())) {
			deleteDraft(item.getKey());
		} else {
			try {
				item.setModifiedAt(new Date());

				SQLiteStatement statement = _db.compileStatement(SQL_DRAFT_INSERT_OR_REPLACE);
				_db.beginTransaction();
				statement.bindString(1, item.getKey());
				statement.bindString(2, DateUtils.formatDateToDateDateMilisec(item.getModifiedAt()));
				statement.bindString(3, item.getCategory());
				statement.bindString(4, item.getText());
				statement.bindLong(5, item.getInReplyToStatusId());
				statement.bindString(6, StringUtils.toString(item.getInReplyToScreenName()));
				statement.bindString(7, StringUtils.toString(item.getPhotoPath()));

				statement.execute();
				statement.close();
				_db.setTransactionSuccessful();
			} finally {
				if (_db.inTransaction()) {
					_db.endTransaction();
				}
			}

			result = true;
		}

		return result;
	}

	/**
	 * Clears the map, then fills it with up to 1000 drafts, newest first, keyed by draft key.
	 */
	public void selectDraft(Map<String, DraftData> items) {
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
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	public void deleteDraft(String key) {
		try {
			_db.beginTransaction();
			SQLiteStatement statement = _db.compileStatement(SQL_DRAFT_DELETE);
			statement.bindString(1, key);
			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Stamps the caller's item with the current time, which selectTweetedUsers later sorts by.
	 * Returns false only for a null item; a write error propagates as an exception rather than
	 * returning false.
	 */
	public boolean insertOrReplaceTweetedUsers(Context context, TweetedUserData item) {
		boolean result = true;

		if (null == item) {
			result = false;
		} else {
			try {
				item.setModifiedAt(new Date());

				SQLiteStatement statement = _db.compileStatement(SQL_TWEETED_USERS_INSERT_OR_REPLACE);
				_db.beginTransaction();
				statement.bindString(1, item.getKey());
				statement.bindString(2, DateUtils.formatDateToDateDateMilisec(item.getModifiedAt()));
				statement.bindString(3, item.getScreenName());
				statement.bindString(4, item.getName());

				statement.execute();
				statement.close();
				_db.setTransactionSuccessful();
			} finally {
				if (_db.inTransaction()) {
					_db.endTransaction();
				}
			}
		}

		return result;
	}

	/**
	 * Clears the map and refills it with up to 1000 users, most recently stamped first.
	 */
	public void selectTweetedUsers(Map<String, TweetedUserData> items) {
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
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	public void deleteTweetedUsers(String key) {
		try {
			_db.beginTransaction();
			SQLiteStatement statement = _db.compileStatement(SQL_TWEETED_USERS_DELETE);
			statement.bindString(1, key);
			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Follows the same pattern as insertOrReplaceTweetedUsers: the item is stamped with now, and
	 * the result is false only for null.
	 */
	public boolean insertOrReplaceKeyword(KeywordData item) {
		boolean result = true;

		if (null == item) {
			result = false;
		} else {
			try {
				item.setModifiedAt(new Date());

				SQLiteStatement statement = _db.compileStatement(SQL_KEYWORD_INSERT_OR_REPLACE);
				_db.beginTransaction();
				statement.bindString(1, item.getKey());
				statement.bindString(2, DateUtils.formatDateToDateDateMilisec(item.getModifiedAt()));
				statement.bindString(3, item.getCategory());
				statement.bindString(4, item.getText());

				statement.execute();
				statement.close();
				_db.setTransactionSuccessful();
			} finally {
				if (_db.inTransaction()) {
					_db.endTransaction();
				}
			}
		}

		return result;
	}

	/**
	 * Clears the map and refills it with up to 1000 saved keywords of every category, newest
	 * first.
	 */
	public void selectKeyword(Map<String, KeywordData> items, boolean isHashtags) {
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
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	public void deleteKeyword(String key) {
		try {
			_db.beginTransaction();
			SQLiteStatement statement = _db.compileStatement(SQL_KEYWORD_DELETE);
			statement.bindString(1, key);
			statement.execute();
			statement.close();
			_db.setTransactionSuccessful();
		} finally {
			if (_db.inTransaction()) {
				_db.endTransaction();
			}
		}
	}

	/**
	 * Prepares one account's timelines at startup. It loads the account's color labels into
	 * ColorLabelCache, refreshes each list's item keys from the database, then clears or trims the
	 * lists. Next it starts a background load of the kept tweets, appends a read-more entry to
	 * trimmed lists, saves the changed lists and starts a background delete of old images.
	 */
	public void initializeTweetData(Context context, String screenName, List<TweetList> lists, int limit) throws IOException, ClassNotFoundException, ParseException, TweechaException {
		List<String> allIds = new ArrayList<String>();
		List<TweetList> resizedLists = new ArrayList<TweetList>();

		List<ColorLabelData> colorLabels = new ArrayList<ColorLabelData>();
		selectColorLabelByAccount(screenName, colorLabels);
		try {
			// A TweechaException from the cache is rethrown as it is, and anything else is wrapped
			// in a RuntimeException, so the declared exceptions stay the only checked ones.
			ColorLabelCache.set(context, colorLabels.toArray(new ColorLabelData[0]));
		} catch (Exception e) {
			if (e instanceof TweechaException) {
				throw (TweechaException) e;
			}
			throw new RuntimeException(e);
		}

		// This call also deletes stored lists of this account that are not in lists.
		selectTweetList(screenName, lists);
		for (TweetList list : lists) {
			Boolean resized = false;

			List<String> itemIds = list.getItemIds();

			// A list whose name contains one of these markers starts empty each time, and it is
			// added to resizedLists so the empty state is saved. A name containing "sys:profile"
			// matches neither branch, so its keys stay as loaded and its tweets are not requested.
			if (list.getName().contains("sys:menu")
			 || list.getName().contains("sys:streaming")
			 || list.getName().contains("sys:search")
			 || list.getName().contains("sys:following")
			 || list.getName().contains("sys:followers")
			 || list.getName().contains("sys:favorites")
			 || list.getName().contains("sys:retweets_of_me")) {
				itemIds.clear();
				resizedLists.add(list);
			} else if (!list.getName().contains("sys:profile")){
				// A leading read-more entry is dropped, and the list is marked as changed.
				if (0 < itemIds.size() && itemIds.get(0).contains("read_more")) {
					itemIds.remove(0);
					resized = true;
				}

				// For mention and direct-message lists, the original id of the first key is handed
				// to TweechaService as the since id.
				if (0 < itemIds.size()) {
					String key = list.getItemIds().get(0);
					if (list.getName().contains("sys:mentions")) {
						TweechaService.setSinceMentionId(context, TweetData.getOriginalId(key));
					} else if (list.getName().contains("sys:direct_messages")) {
						TweechaService.setSinceDmId(context, TweetData.getOriginalId(key));
					}

					// Keeps the first limit keys, removing from the end so that earlier indexes do
					// not shift. For example, limit 3 with five keys removes indexes 4 and 3 and
					// leaves three keys.
					if (limit < itemIds.size()) {
						for (int i=itemIds.size() - 1; i>=limit; i--) {
							itemIds.remove(i);
						}
						resized = true;
					}

					if (resized) {
						resizedLists.add(list);
					}

					// Only the kept keys are loaded, and SelectTweetDataTask deletes this
					// account's other tweet rows once the load has run.
					allIds.addAll(list.getItemIds());
				}
			}
		}

		// Starts the load and returns at once; the loop below does not wait for it to finish.
		new SelectTweetDataTask(context, screenName, allIds.toArray(new String[0])).execute();

		for (TweetList list : resizedLists) {
			List<String> itemIds = list.getItemIds();

			// empty lists and lists already ending with "read more" get no new entry
			if (0 == itemIds.size() || itemIds.get(itemIds.size() - 1).contains("read_more")) {
				continue;
			}

			// The new entry is meant to continue paging from the last kept tweet of the list.
			TweetData tweetData = new TweetData(screenName, context.getString(R.string.label_read_more));
			String key = itemIds.get(itemIds.size() - 1);
			// The id array comes from the first item's cursor. When the first item, its cursor or
			// its ids are missing, a warning dialog is shown and no entry is appended.
			TweetData firstItem = TweetDataCache.get(context, itemIds.get(0));
			TwitterCursor twitterCursor = null;
			long[] ids = null;

			if (null != firstItem) {
				twitterCursor = firstItem.getTwitterCursor();

				if (null != twitterCursor) {
					ids = twitterCursor.getIDs();
				}
			}

			if (null == ids) {
				DialogUtils.showWarning(context, String.format("ERROR! Please let me know this message. list:%s, size:%d, item:%s, cursor:%s, ids:%s", list.getName(), itemIds.size(), firstItem, twitterCursor, ids));
				continue;
			}

			// The last key's third colon-separated field becomes maxId, so keys need at least
			// three fields with a number in that position. For example, fields x, y and 500 give
			// maxId 500.
			String[] keys = key.split(":");
			tweetData.getTwitterCursor().setMaxId(Long.valueOf(keys[2]));
			tweetData.getTwitterCursor().setSinceId(-1L);
			tweetData.getTwitterCursor().setIDs(ids);

			// setReadMore returns the key under which the read-more entry is cached, and that key
			// is what gets appended to the list.
			itemIds.add(TweetDataCache.setReadMore(context, tweetData));
		}

		// Saves the cleared, trimmed and extended lists with a new stamp. Unchanged lists keep the
		// row that selectTweetList restamped.
		insertOrReplaceTweetList(resizedLists.toArray(new TweetList[0]));

		// Images stamped before the date returned by DateUtils.getDate are deleted in the
		// background.
		new DeleteImageByDateTask(context, DateUtils.getDate(null, 0, 0, -2)).execute();
	}

	/**
	 * Writes tweets off the UI thread. A failure is kept in _e, and onPostExecute shows it as an
	 * error dialog on the UI thread.
	 */
	public static class InsertOrReplaceTweetDataTask extends AsyncTask<Void, Integer, Boolean> {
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
		protected Boolean doInBackground(Void... param) {
			try {
				TweechaSQLiteOpenHelper.getInstance(_context).insertOrReplaceTweetData(_context, _items);
			} catch (Exception e) {
				_e = e;
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (null != _e) {
				DialogUtils.showError(_context, _e, null);
			} else if (!result) {
			}
		}
	}

	/**
	 * Runs deleteTweetData in the background. The root selectTweetData call starts it with the
	 * keys to keep.
	 */
	public static class DeleteTweetDataTask extends AsyncTask<Void, Integer, Boolean> {
		private String _account;
		private List<String> _ids;
		private Context _context;
		private Exception _e;

		public DeleteTweetDataTask(Context context, String account, List<String> ids) {
			_context = context;
			_account = account;
			_ids = ids;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			try {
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
			if (null != _e) {
				DialogUtils.showError(_context, _e, null);
			} else if (!result) {
			}
		}
	}

	/**
	 * Runs deleteImageByDate in the background and reports any failure with an error dialog.
	 */
	public static class DeleteImageByDateTask extends AsyncTask<Void, Integer, Boolean> {
		private Date _date;
		private Context _context;
		private Exception _e;

		public DeleteImageByDateTask(Context context, Date date) {
			_context = context;
			_date = date;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			try {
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
			if (null != _e) {
				DialogUtils.showError(_context, _e, null);
			} else if (!result) {
			}
		}
	}

	/**
	 * Loads the given keys and their retweeted originals, then puts each loaded item into
	 * TweetDataCache. Because it passes the screen name with isRoot true, the load also starts a
	 * DeleteTweetDataTask for that account's other rows.
	 */
	public static class SelectTweetDataTask extends AsyncTask<Void, Integer, Boolean> {
		private Context _context;
		private String _screenName = "";
		private String[] _ids = null;
		/**
		 * Each task has its own result list, which is filled only inside doInBackground.
		 */
		private List<TweetData> _items = new ArrayList<TweetData>();
		private Exception _e;

		public SelectTweetDataTask(Context context, String screenName, String[] ids) {
			_context = context;
			_screenName = screenName;
			_ids = ids;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			try {
				TweechaSQLiteOpenHelper.getInstance(_context).selectTweetData(_screenName, _ids, _items, true);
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
			if (null != _e) {
				DialogUtils.showError(_context, _e, null);
			} else if (!result) {
			}
		}
	}
}
