/*
 * Keeps the app's local SQLite data behind one shared helper: tweets, saved timeline lists,
 * accounts, color labels, images, mutes, drafts and keywords, plus screen names through
 * ScreenNameTable. getInstance hands out a single object whose writable connection is opened in
 * the constructor, and every method works on that one connection. Writes use compiled statements
 * and either open their own transaction or, when given inTransaction false, run inside the
 * caller's; this is how insertTweetsAndLists and deleteAccount group several writes into one
 * commit. Tweet rows are written by insertTweets and read back by loadTweets, loadTweetsPage and
 * queryTweets with one shared column-to-field pairing, so all four must change together.
 * prepareTimeline ties the pieces together: it reloads stored lists, trims or clears them, starts
 * loading the kept tweets, appends read-more markers and stores the changed lists.
 */
package net.galnoren.android.tweecha.core.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.galnoren.android.media.MediaType;
import net.galnoren.android.tweecha.core.CoreException;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.cache.ColumnCache;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.table.ScreenNameTable;
import net.galnoren.android.tweecha.core.model.Bookmark;
import net.galnoren.android.tweecha.core.model.Column;
import net.galnoren.android.tweecha.core.model.Draft;
import net.galnoren.android.tweecha.core.model.Mute;
import net.galnoren.android.model.NotificationType;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TimelineFilter;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.DateUtils;
import net.galnoren.text.SqlUtils;
import net.galnoren.text.StringUtils;

import twitter4j.Paging;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate for a new database file and onUpgrade
 * when the stored version is lower than the version passed in the constructor.
 */
public final class TweechaDatabase extends SQLiteOpenHelper {

    /**
     * Selects the keys of the 1000 newest notification rows of one account, bound as the only
     * parameter, ordered by originalId descending. Rows whose notificationType is null or the
     * undefined name are excluded. deleteTweetsNotIn adds these keys to its keep list, so that
     * many notification rows survive each purge.
     */
    public static final String selectKeysByAccount =

            "\tselect\t\t_key\tfrom\t\ttweet_data\twhere\t\t_account = ?\t            "

                    + "and (notificationType is not null and notificationType <> '"
                    + NotificationType.undefined.name() + "') order by\toriginalId desc\tlimit\t\t1000";



    /**
     * Template for paged notification reads. %1$s receives the extra originalId bounds that
     * loadTweetsPage builds, and the two ? parameters are the account key and the row limit. Rows
     * with a null or undefined notificationType are left out, the same filter as
     * selectKeysByAccount.
     */
    public static final String selectTweetsByAccountFormat =

            "\tselect\t\t*\tfrom\t\ttweet_data\twhere\t\t_account = ?\t            "

                    + "and (notificationType is not null and notificationType <> '" + NotificationType.undefined.name() + "')             "

                    + "%1$s order by\toriginalId desc\tlimit\t\t?";



    /**
     * Shared helper, created on the first getInstance call; nothing shown here ever resets it.
     */
    private static TweechaDatabase instance = null;
    /**
     * Context given at creation; used for ItemCache lookups, string resources, AppSettings and the
     * tasks this class starts.
     */
    private Context context = null;
    /**
     * Writable connection opened once in the constructor; every method uses it instead of calling
     * getWritableDatabase again.
     */
    private SQLiteDatabase database = null;
    /**
     * Mute entries keyed by mute key. Null until getMutes first loads it; reloadMutes replaces it
     * with a fresh read and insertMute updates it in place.
     */
    public TreeMap muteCache = null;

    /**
     * Builds the select for one stored list row, whose key is the account key and list key joined
     * by a colon: account "a1" with list "sys:mentions" gives key 'a1:sys:mentions'. Both values
     * are pasted into the SQL text rather than bound, and at most 2000 rows are read.
     */
    public static String buildTweetListQuery(String accountKey, String listKey) {
        return String.format(

                "  select    *   from    tweet_list   where    _key = '%1$s:%2$s'  limit    2000",
                accountKey, listKey);
    }

    /**
     * Counts, per source, the users whose newest tweet among the given keys came from that source.
     * The inner query groups rows by userId, and SQLite's bare-column rule for max(createdAt)
     * takes source from each user's newest row; the outer query counts those per source, largest
     * first. Example: user 1 with tweets from A then a newer one from B, and user 2 with one tweet
     * from B, gives only B with count 2.
     */
    public static String buildSourceCountQuery(List keys) {
        return String.format(

                "  select    source    , count(*) as count  from    (       select        userId        , screenName        , _key        , source        , max(createdAt)       from        tweet_data       where        _key in (           %1$s        )       group by        userId    )   group by    source   order by    count(*) desc   limit    1000",
                SqlUtils.join((String[]) keys.toArray(new String[0])));
    }

    /**
     * The file name and schema version passed to the parent decide when onCreate or onUpgrade
     * runs. A new step in onUpgrade runs only if this version is raised past its threshold: a step
     * guarded by 48 > oldVersion needs version 48 or more here. Opening the writable database in
     * the constructor runs onCreate or onUpgrade immediately, inside the first getInstance call.
     */
    private TweechaDatabase(Context context) {
        super(context, "tweecha.db", null, 47);
        this.context = context;
        this.database = getWritableDatabase();
    }

    /**
     * Synchronized, so two threads making the first call at the same time cannot build two
     * helpers. Later calls ignore their context argument and return the first instance.
     */
    public static synchronized TweechaDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TweechaDatabase(context);
        }
        return instance;
    }

    /**
     * Returns the same connection every method here uses, so work done through it shares this
     * helper's transactions.
     */
    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(

                "\tcreate table tweet_data (\t\t_key\t\t\t\t\ttext primary key,\t\t_account\t\t\t\ttext not null,\t\t_modified_at\t\t\ttext not null,\t\ttype\t\t\t\t\tinteger not null,\t\tnotificationType\t\ttext,\t\toriginalId\t\t\t\tinteger not null,\t\tuserId\t\t\t\t\tinteger not null,\t\tscreenName\t\t\t\ttext not null,\t\tname\t\t\t\t\ttext not null,\t\ttext\t\t\t\t\ttext not null,\t\tspannableText\t\t\ttext not null,\t\treplyText\t\t\t\ttext not null,\t\tcreatedAt\t\t\t\ttext not null,\t\tsource\t\t\t\t\ttext not null,\t\timageUrl\t\t\t\ttext not null,\t\tprofileUrlMini\t\t\ttext,\t\tprofileUrlNormal\t\ttext,\t\tprofileUrlBigger\t\ttext,\t\tinReplyToScreenName\t\ttext not null,\t\tinReplyToStatusId\t\tinteger not null,\t\tinReplyToUserId\t\t\tinteger not null,\t\tretweetedStatusDataKey\ttext not null,\t\tretweetCount\t\t\tinteger not null,\t\tfavorite_count\t\t\tinteger not null,\t\tsenderScreenName\t\ttext not null,\t\tisVerified\t\t\t\ttext not null,\t\tisProtected\t\t\t\ttext not null,\t\tisFavorited\t\t\t\ttext not null,\t\tisRecently\t\t\t\ttext not null,\t\tmediaTypes\t\t\t\ttext,\t\tmediaUrls\t\t\t\ttext,\t\texpandedUrls\t\t\ttext not null,\t\tcursor_maxId\t\t\tinteger not null,\t\tcursor_sinceId\t\t\tinteger not null,\t\tcursor_ids\t\t\t\ttext not null,\t\tcursor_searchTarget\t\ttext not null,\t\tcursor_keyword\t\t\ttext not null\t\t, in_reply_from_status_id\ttext\t\t, in_reply_from_user_id\t\ttext\t\t, longSpannableText\t\t\ttext not null\t\t)");
        database.execSQL(

                "\tcreate table tweet_list (\t\t_key\t\t\t\ttext primary key,\t\t_modified_at\t\ttext not null,\t\tscreenName\t\t\ttext not null,\t\tname\t\t\t\ttext not null,\t\ttitle\t\t\t\ttext not null,\t\titemIds\t\t\t\ttext not null\t\t)");
        database.execSQL(

                "\tcreate table account (\t\t_key\t\t\t\t\ttext primary key,\t\t_modified_at\t\t\ttext not null,\t\taccess_token\t\t\ttext not null,\t\taccess_token_secret\t\ttext not null,\t\tlogged_in_at\t\t\ttext not null,\t\tuser_id\t\t\t\t\tinteger not null,\t\tscreen_name\t\t\t\ttext not null,\t\tname\t\t\t\t\ttext not null,\t\tdescription\t\t\t\ttext not null,\t\tlocation\t\t\t\ttext not null,\t\twebsite\t\t\t\t\ttext not null,\t\ticon_url\t\t\t\ttext not null,\t\tprofileUrlMini\t\t\ttext,\t\tprofileUrlNormal\t\ttext,\t\tprofileUrlBigger\t\ttext,\t\theaderImageUrl\t\t\ttext,\t\ticon\t\t\t\t\tblob not null,\t\tstatuses_count\t\t\tinteger not null,\t\tfriends_count\t\t\tinteger not null,\t\tfollowers_count\t\t\tinteger not null,\t\tfavorites_count\t\t\tinteger not null,\t\tlisted_count\t\t\tinteger not null,\t\tis_verified\t\t\t\ttext not null,\t\tis_protected\t\t\ttext not null,\t\thtml_description\t\ttext not null\t\t)");
        database.execSQL(

                "\tcreate table color_label (\t\t_key\t\t\t\ttext primary key,\t\t_account\t\t\ttext not null,\t\t_modified_at\t\ttext not null,\t\tuser_id\t\t\t\tinteger not null,\t\tscreen_name\t\t\ttext not null,\t\tcolor_code\t\t\ttext not null\t\t)");
        database.execSQL(

                "\tcreate table image (\t\t_key\t\t\t\ttext primary key,\t\t_modified_at\t\ttext not null,\t\tdata\t\t\t\tblob not null\t\t)");
        database.execSQL(

                "\tcreate table mute (\t\t_key\t\t\t\ttext primary key,\t\t_modified_at\t\ttext not null,\t\tcategory\t\t\ttext not null,\t\ttext\t\t\t\ttext not null,\t\tis_enabled\t\t\ttext not null\t\t)");
        database.execSQL(

                "\tcreate table draft (\t\t_key\t\t\t\t\ttext primary key,\t\t_modified_at\t\t\ttext not null,\t\tcategory\t\t\t\ttext not null,\t\ttext\t\t\t\t\ttext not null,\t\tin_reply_to_status_id\tinteger not null,\t\tin_reply_to_screen_name\ttext not null,\t\tphoto_path\t\t\t\ttext not null\t\t)");
        database.execSQL(

                "\tcreate table tweeted_users (\t\t_key\t\t\t\t\ttext primary key,\t\t_modified_at\t\t\ttext not null,\t\tscreen_name\t\t\t\ttext not null,\t\tname\t\t\t\t\ttext not null\t\t)");
        database.execSQL(

                "\tcreate table keywords (\t\t_key\t\t\t\t\ttext primary key,\t\t_modified_at\t\t\ttext not null,\t\tcategory\t\t\t\ttext not null,\t\ttext\t\t\t\t\ttext not null\t\t)");
        // The screen-name table's schema is owned by ScreenNameTable; onUpgrade creates it too, at
        // its version-36 step.
        ScreenNameTable.createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Files older than version 11 lose all cached tweets and lists: both tables are dropped
        // and recreated with the full current columns. This pair is not inside a try, so an
        // exception here ends the upgrade. Because the new tables already have every column, later
        // alter steps on them fail and are caught; for example, from version 10 the version-37
        // alter adding favorite_count hits the existing column and its catch lets the upgrade go
        // on.
        if (11 > oldVersion) {
            database.execSQL("drop table tweet_data;");
            database.execSQL("drop table tweet_list;");
            database.execSQL(

                    "\tcreate table tweet_data (\t\t_key\t\t\t\t\ttext primary key,\t\t_account\t\t\t\ttext not null,\t\t_modified_at\t\t\ttext not null,\t\ttype\t\t\t\t\tinteger not null,\t\tnotificationType\t\ttext,\t\toriginalId\t\t\t\tinteger not null,\t\tuserId\t\t\t\t\tinteger not null,\t\tscreenName\t\t\t\ttext not null,\t\tname\t\t\t\t\ttext not null,\t\ttext\t\t\t\t\ttext not null,\t\tspannableText\t\t\ttext not null,\t\treplyText\t\t\t\ttext not null,\t\tcreatedAt\t\t\t\ttext not null,\t\tsource\t\t\t\t\ttext not null,\t\timageUrl\t\t\t\ttext not null,\t\tprofileUrlMini\t\t\ttext,\t\tprofileUrlNormal\t\ttext,\t\tprofileUrlBigger\t\ttext,\t\tinReplyToScreenName\t\ttext not null,\t\tinReplyToStatusId\t\tinteger not null,\t\tinReplyToUserId\t\t\tinteger not null,\t\tretweetedStatusDataKey\ttext not null,\t\tretweetCount\t\t\tinteger not null,\t\tfavorite_count\t\t\tinteger not null,\t\tsenderScreenName\t\ttext not null,\t\tisVerified\t\t\t\ttext not null,\t\tisProtected\t\t\t\ttext not null,\t\tisFavorited\t\t\t\ttext not null,\t\tisRecently\t\t\t\ttext not null,\t\tmediaTypes\t\t\t\ttext,\t\tmediaUrls\t\t\t\ttext,\t\texpandedUrls\t\t\ttext not null,\t\tcursor_maxId\t\t\tinteger not null,\t\tcursor_sinceId\t\t\tinteger not null,\t\tcursor_ids\t\t\t\ttext not null,\t\tcursor_searchTarget\t\ttext not null,\t\tcursor_keyword\t\t\ttext not null\t\t, in_reply_from_status_id\ttext\t\t, in_reply_from_user_id\t\ttext\t\t, longSpannableText\t\t\ttext not null\t\t)");
            database.execSQL(

                    "\tcreate table tweet_list (\t\t_key\t\t\t\ttext primary key,\t\t_modified_at\t\ttext not null,\t\tscreenName\t\t\ttext not null,\t\tname\t\t\t\ttext not null,\t\ttitle\t\t\t\ttext not null,\t\titemIds\t\t\t\ttext not null\t\t)");
        }
        // The account table is created with its current columns. If it already exists, the create
        // throws and the catch prints the error and continues.
        if (12 > oldVersion) {
            try {
                database.execSQL(

                        "\tcreate table account (\t\t_key\t\t\t\t\ttext primary key,\t\t_modified_at\t\t\ttext not null,\t\taccess_token\t\t\ttext not null,\t\taccess_token_secret\t\ttext not null,\t\tlogged_in_at\t\t\ttext not null,\t\tuser_id\t\t\t\t\tinteger not null,\t\tscreen_name\t\t\t\ttext not null,\t\tname\t\t\t\t\ttext not null,\t\tdescription\t\t\t\ttext not null,\t\tlocation\t\t\t\ttext not null,\t\twebsite\t\t\t\t\ttext not null,\t\ticon_url\t\t\t\ttext not null,\t\tprofileUrlMini\t\t\ttext,\t\tprofileUrlNormal\t\ttext,\t\tprofileUrlBigger\t\ttext,\t\theaderImageUrl\t\t\ttext,\t\ticon\t\t\t\t\tblob not null,\t\tstatuses_count\t\t\tinteger not null,\t\tfriends_count\t\t\tinteger not null,\t\tfollowers_count\t\t\tinteger not null,\t\tfavorites_count\t\t\tinteger not null,\t\tlisted_count\t\t\tinteger not null,\t\tis_verified\t\t\t\ttext not null,\t\tis_protected\t\t\ttext not null,\t\thtml_description\t\ttext not null\t\t)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each of the creates from here to the keywords step adds one table with its current
        // columns, and none of these tables gets a later alter step.
        if (15 > oldVersion) {
            try {
                database.execSQL(

                        "\tcreate table color_label (\t\t_key\t\t\t\ttext primary key,\t\t_account\t\t\ttext not null,\t\t_modified_at\t\ttext not null,\t\tuser_id\t\t\t\tinteger not null,\t\tscreen_name\t\t\ttext not null,\t\tcolor_code\t\t\ttext not null\t\t)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (16 > oldVersion) {
            try {
                database.execSQL(

                        "\tcreate table image (\t\t_key\t\t\t\ttext primary key,\t\t_modified_at\t\ttext not null,\t\tdata\t\t\t\tblob not null\t\t)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (19 > oldVersion) {
            try {
                database.execSQL(

                        "\tcreate table mute (\t\t_key\t\t\t\ttext primary key,\t\t_modified_at\t\ttext not null,\t\tcategory\t\t\ttext not null,\t\ttext\t\t\t\ttext not null,\t\tis_enabled\t\t\ttext not null\t\t)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (22 > oldVersion) {
            try {
                database.execSQL(

                        "\tcreate table draft (\t\t_key\t\t\t\t\ttext primary key,\t\t_modified_at\t\t\ttext not null,\t\tcategory\t\t\t\ttext not null,\t\ttext\t\t\t\t\ttext not null,\t\tin_reply_to_status_id\tinteger not null,\t\tin_reply_to_screen_name\ttext not null,\t\tphoto_path\t\t\t\ttext not null\t\t)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (23 > oldVersion) {
            try {
                database.execSQL(

                        "\tcreate table tweeted_users (\t\t_key\t\t\t\t\ttext primary key,\t\t_modified_at\t\t\ttext not null,\t\tscreen_name\t\t\t\ttext not null,\t\tname\t\t\t\t\ttext not null\t\t)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (27 > oldVersion) {
            try {
                database.execSQL(

                        "\tcreate table keywords (\t\t_key\t\t\t\t\ttext primary key,\t\t_modified_at\t\t\ttext not null,\t\tcategory\t\t\t\ttext not null,\t\ttext\t\t\t\t\ttext not null\t\t)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both flag columns default to the text 'false', matching the Boolean toString values the
        // insert methods write and the Boolean.parseBoolean calls in the readers.
        if (32 > oldVersion) {
            try {
                database.execSQL("\talter table account\tadd is_verified boolean not null default 'false'");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Rows already in tweet_data get 'false' here, so they read back as not verified.
                database.execSQL("\talter table tweet_data\tadd isVerified boolean not null default 'false'");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (36 > oldVersion) {
            try {
                // Creates the screen-name table through ScreenNameTable; if the table already
                // exists the catch prints the error and the upgrade continues.
                ScreenNameTable.createTable(database);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (37 > oldVersion) {
            try {
                // The column is not null, so the default 0 gives every existing row a favourite
                // count of zero.
                database.execSQL("\talter table tweet_data\tadd favorite_count int not null default 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (38 > oldVersion) {
            // The three alters share one try: if the first fails, for example because account
            // already has profileUrlMini from the version-12 create, the remaining two are not
            // attempted.
            try {
                database.execSQL("alter table account add profileUrlMini text");
                database.execSQL("alter table account add profileUrlNormal text");
                database.execSQL("alter table account add profileUrlBigger text");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Same grouping for tweet_data; when tweet_data was recreated at the version-11
                // step, the first alter fails and the other two are skipped.
                database.execSQL("alter table tweet_data add profileUrlMini text");
                database.execSQL("alter table tweet_data add profileUrlNormal text");
                database.execSQL("alter table tweet_data add profileUrlBigger text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (39 > oldVersion) {
            try {
                // Existing account rows get null for headerImageUrl; loadAccounts passes that
                // value to setBannerUrl as it is.
                database.execSQL("alter table account add headerImageUrl text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (40 > oldVersion) {
            try {
                // Existing tweet rows get null mediaUrls; the readers pass the stored text to
                // StringUtils.split.
                database.execSQL("alter table tweet_data add mediaUrls text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (42 > oldVersion) {
            try {
                // Existing rows get null notificationType, which the notification queries in
                // selectKeysByAccount and selectTweetsByAccountFormat leave out.
                database.execSQL("alter table tweet_data add notificationType text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (44 > oldVersion) {
            try {
                // Existing rows get null mediaTypes, which the readers hand to StringUtils.split
                // before MediaType.parse.
                database.execSQL("alter table tweet_data add mediaTypes text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (45 > oldVersion) {
            try {
                // These two columns carry TweetData.positionIndex and TweetData.cursor, written at
                // positions 38 and 39 of insertTweets and read back in the same pairing by the
                // loaders.
                database.execSQL("alter table tweet_data add in_reply_from_status_id text");
                database.execSQL("alter table tweet_data add in_reply_from_user_id text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (46 > oldVersion) {
            try {
                // Existing account rows get null html_description, which loadAccounts passes to
                // setDescriptionHtml.
                database.execSQL("alter table account add html_description text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (47 > oldVersion) {
            try {
                // Existing rows get null in this column; the readers pass that value to
                // setExtendedHtml as it is.
                database.execSQL("alter table tweet_data add longSpannableText text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upserts the tweets by key, then recursively upserts the items their context names point to,
     * then records screen names. With inTransaction true the whole batch, including the recursive
     * call, commits or rolls back as one; with false it runs inside the caller's open transaction
     * and neither begins nor ends one. Null entries in the array are skipped, and a null or empty
     * array does nothing.
     */
    public void insertTweets(TweetData[] tweets, boolean inTransaction) {
        if (tweets != null && tweets.length != 0) {
            // One timestamp for the whole call, so every row written here gets the same
            // _modified_at text.
            Date timestamp = new Date();
            // Collects the items referenced by status tweets; they are written after the main
            // loop.
            List<TweetData> subItems = new ArrayList();
            try {
                SQLiteStatement statement = this.database.compileStatement(

                        "\tinsert or replace into tweet_data (\t\t_key, _account, _modified_at,\t\ttype, notificationType, originalId, userId, screenName, name, text, spannableText, replyText,\t\tcreatedAt, source, imageUrl, profileUrlMini, profileUrlNormal, profileUrlBigger, inReplyToScreenName, inReplyToStatusId, inReplyToUserId,\t\tretweetedStatusDataKey, retweetCount, favorite_count, senderScreenName, isVerified, isProtected, isFavorited,\t\tisRecently, mediaTypes, mediaUrls, expandedUrls,\t\tcursor_maxId, cursor_sinceId, cursor_ids, cursor_searchTarget, cursor_keyword, in_reply_from_status_id, in_reply_from_user_id, longSpannableText\t\t) \tvalues (\t\t  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?\t\t, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?\t\t, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?\t\t, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )");
                // The transaction begins after compiling; the one statement is reused for every
                // row and all 40 parameters are rebound each time, so no value from the previous
                // row can remain bound.
                if (inTransaction) {
                    this.database.beginTransaction();
                }
                for (TweetData item : tweets) {
                    if (item != null) {
                        // Only status items with a context name pull a referenced item from
                        // ItemCache. A missing cache entry is logged and the tweet itself is still
                        // written; a cache exception is printed and the batch goes on.
                        if (TweetKind.status == item.getKind() && item.hasContextName()) {
                            try {
                                TweetData subItem = ItemCache.getItem(this.context, item.getContextName());
                                if (subItem == null) {
                                    Log.e("insertOrReplaceTweetDat", "subItem is null: " + item.getContextName());
                                } else {
                                    subItems.add(subItem);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Parameters follow the insert's column list, but the column names do not
                        // always match the fields: 11 spannableText takes getHtmlText, 12
                        // replyText takes getMentions, 15 imageUrl takes originalProfileImageUrl,
                        // 22 retweetedStatusDataKey takes getContextName and 29 isRecently takes
                        // getShown. The loaders read back with the same pairing.
                        statement.bindString(1, item.toKey());
                        statement.bindString(2, item.getAccountKey());
                        statement.bindString(3, DateUtils.formatMillis(timestamp));
                        statement.bindLong(4, item.getKind().getCode());
                        // Requires notificationType to be non-null; its enum name is stored and
                        // later parsed back with NotificationType.parse.
                        statement.bindString(5, item.notificationType.name());
                        statement.bindLong(6, item.getTweetId());
                        statement.bindLong(7, item.getUserId());
                        statement.bindString(8, item.getScreenName());
                        statement.bindString(9, item.getName());
                        statement.bindString(10, item.getText());
                        statement.bindString(11, item.getHtmlText());
                        statement.bindString(12, item.getMentions());
                        // Dates are stored as text from DateUtils.formatMillis and read back with
                        // DateUtils.parseMillis.
                        statement.bindString(13, DateUtils.formatMillis(item.getCreatedAt()));
                        statement.bindString(14, item.getSource());
                        statement.bindString(15, StringUtils.asString(item.originalProfileImageUrl));
                        statement.bindString(16, StringUtils.asString(item.miniProfileImageUrl));
                        statement.bindString(17, StringUtils.asString(item.profileImageUrl));
                        statement.bindString(18, StringUtils.asString(item.biggerProfileImageUrl));
                        statement.bindString(19, item.getInReplyToScreenName());
                        statement.bindLong(20, item.getInReplyToStatusId());
                        statement.bindLong(21, item.getInReplyToUserId());
                        statement.bindString(22, item.getContextName());
                        statement.bindLong(23, item.getRetweetCount());
                        statement.bindLong(24, item.getFavoriteCount());
                        statement.bindString(25, item.getSenderScreenName());
                        // Flags are stored as the text of Boolean.toString, "true" or "false", and
                        // read back with Boolean.parseBoolean, which gives false for anything
                        // else, null included.
                        statement.bindString(26, item.getVerified().toString());
                        statement.bindString(27, item.getProtectedUser().toString());
                        statement.bindString(28, item.getFavorited().toString());
                        statement.bindString(29, item.getShown().toString());
                        // Media types are stored by name and media URLs and expanded URLs as text
                        // joined by single spaces; the readers split on one space, so a value
                        // containing a space does not round-trip as one entry.
                        statement.bindString(30, StringUtils.join(MediaType.toNames(item.mediaTypes), " "));
                        statement.bindString(31, StringUtils.join((String[]) item.mediaUrls.toArray(new String[0]), " "));
                        statement.bindString(32, StringUtils.join((String[]) item.getExpandedUrls().toArray(new String[0]), " "));
                        // Positions 33 to 37 carry the TimelineFilter from getExtra: its user id
                        // in cursor_maxId, status id in cursor_sinceId, id list, label and
                        // description.
                        statement.bindLong(33, item.getExtra().getUserId());
                        statement.bindLong(34, item.getExtra().getStatusId());
                        // A missing or empty id list is stored as the empty string, which the
                        // readers turn back into a zero-length array. Example: ids {5, 9} are
                        // stored as "5,9".
                        long[] ids = item.getExtra().getStatusIds();
                        if (ids == null || ids.length <= 0) {
                            statement.bindString(35, "");
                        } else {
                            statement.bindString(35, StringUtils.join(ids, ","));
                        }
                        statement.bindString(36, item.getExtra().getLabel());
                        statement.bindString(37, item.getExtra().getDescription());
                        // positionIndex and cursor are stored in the in_reply_from_status_id and
                        // in_reply_from_user_id columns.
                        statement.bindLong(38, item.positionIndex);
                        statement.bindLong(39, item.cursor);
                        statement.bindString(40, StringUtils.asString(item.getExtendedHtml()));
                        statement.execute();
                    }
                }
                statement.close();
                // Referenced items are written by a nested call with inTransaction false, so they
                // join this call's transaction when one is open. That call collects and writes
                // their own referenced items the same way, one level per call.
                if (subItems != null && subItems.size() > 0) {
                    insertTweets((TweetData[]) subItems.toArray(new TweetData[0]), false);
                }
                // Screen names are recorded for this call's tweets only; referenced items get
                // theirs in the nested call.
                ScreenNameTable.insertScreenNamesFromUsers(this.database, inTransaction, false, tweets);
                if (inTransaction) {
                    // Marked successful only after every row and the screen names were written; an
                    // exception before this point leaves the transaction unmarked.
                    this.database.setTransactionSuccessful();
                }
            } finally {
                // endTransaction without setTransactionSuccessful rolls back, so when this call
                // opened the transaction, a failure anywhere above discards the whole batch.
                if (this.database != null && inTransaction && this.database.inTransaction()) {
                    this.database.endTransaction();
                }
            }
        }
    }

    /**
     * Default form: writes the batch in its own transaction.
     */
    public void insertTweets(TweetData[] tweets) {
        insertTweets(tweets, true);
    }

    /**
     * Deletes the account's tweet rows whose keys are neither in activeKeys nor among the 1000
     * newest notification keys from loadTweetKeys. Those notification keys are appended to the
     * caller's list, so activeKeys grows as a side effect. All keys are pasted into the SQL text
     * by SqlUtils.join rather than bound.
     */
    public void deleteTweetsNotIn(String activeUser, List activeKeys) {
        activeKeys.addAll(loadTweetKeys(activeUser));
        String sql = String.format(

                "\tdelete from tweet_data\twhere\t_account = '%s'\tand\t\t_key not in (%s)", activeUser, SqlUtils.join((String[]) activeKeys.toArray(new String[0])));
        try {
            this.database.beginTransaction();
            this.database.execSQL(sql);
            this.database.setTransactionSuccessful();
        } finally {
            if (!(this.database == null || !this.database.inTransaction())) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Reads the rows for the given keys into container, in the order the database returns them
     * rather than the order of keys; keys with no row are skipped. Each loaded row that references
     * another item by context name adds that key to a second pass, which loads those items into
     * the same container with isTimeline false. An item that is both requested and referenced is
     * added twice.
     */
    public void loadTweets(String accounKey, String[] keys, List container, Boolean isTimeline) {
        if (keys != null && keys.length != 0) {
            Cursor cursor = null;
            List timelines = new ArrayList();
            try {
                // The keys are joined into the IN list of the SQL text; at most 15000 rows come
                // back.
                cursor = this.database.rawQuery(

                        String.format("\tselect\t*\tfrom\ttweet_data\twhere\t_key in (%s)\tlimit\t15000", SqlUtils.join(keys)), null);
                // Column indexes are looked up once before the loop, so each row is read by index
                // only.
                int indexAccount = cursor.getColumnIndex("_account");
                int indexKind = cursor.getColumnIndex("type");
                int indexNotificationType = cursor.getColumnIndex("notificationType");
                int indexId = cursor.getColumnIndex("originalId");
                int indexUser = cursor.getColumnIndex("userId");
                int indexScreenName = cursor.getColumnIndex("screenName");
                int indexName = cursor.getColumnIndex("name");
                int indexText = cursor.getColumnIndex("text");
                int indexHtml = cursor.getColumnIndex("spannableText");
                int indexMentions = cursor.getColumnIndex("replyText");
                int indexCreatedAt = cursor.getColumnIndex("createdAt");
                int indexSource = cursor.getColumnIndex("source");
                int indexOriginal = cursor.getColumnIndex("imageUrl");
                int indexMini = cursor.getColumnIndex("profileUrlMini");
                int indexProfile = cursor.getColumnIndex("profileUrlNormal");
                int indexBigger = cursor.getColumnIndex("profileUrlBigger");
                int indexInReplyToScreenName = cursor.getColumnIndex("inReplyToScreenName");
                int indexInReplyToStatusId = cursor.getColumnIndex("inReplyToStatusId");
                int indexInReplyToUserId = cursor.getColumnIndex("inReplyToUserId");
                int indexContext = cursor.getColumnIndex("retweetedStatusDataKey");
                int indexRetweetCount = cursor.getColumnIndex("retweetCount");
                int indexFavoriteCount = cursor.getColumnIndex("favorite_count");
                int indexSender = cursor.getColumnIndex("senderScreenName");
                int indexVerifiedUser = cursor.getColumnIndex("isVerified");
                int indexProtectedUser = cursor.getColumnIndex("isProtected");
                int indexFavorited = cursor.getColumnIndex("isFavorited");
                int indexShown = cursor.getColumnIndex("isRecently");
                int indexMediaTypes = cursor.getColumnIndex("mediaTypes");
                int indexMediaUrls = cursor.getColumnIndex("mediaUrls");
                int indexExpandedUrls = cursor.getColumnIndex("expandedUrls");
                int indexMaxId = cursor.getColumnIndex("cursor_maxId");
                int indexSinceId = cursor.getColumnIndex("cursor_sinceId");
                int indexStatusIds = cursor.getColumnIndex("cursor_ids");
                int indexLabel = cursor.getColumnIndex("cursor_searchTarget");
                int indexListName = cursor.getColumnIndex("cursor_keyword");
                int indexPositionIndex = cursor.getColumnIndex("in_reply_from_status_id");
                int indexCursor = cursor.getColumnIndex("in_reply_from_user_id");
                int indexExtendedHtml = cursor.getColumnIndex("longSpannableText");
                while (cursor.moveToNext()) {
                    TweetData item = new TweetData();
                    item.setAccountKey(cursor.getString(indexAccount));
                    // The stored kind code is turned back into a TweetKind with fromCode, the
                    // inverse of getCode in insertTweets.
                    item.setKind(TweetKind.fromCode((int) cursor.getLong(indexKind)));
                    item.notificationType = NotificationType.parse(cursor.getString(indexNotificationType));
                    item.setTweetId(cursor.getLong(indexId));
                    item.setUserId(cursor.getLong(indexUser));
                    item.setScreenName(cursor.getString(indexScreenName));
                    item.setName(cursor.getString(indexName));
                    item.setText(cursor.getString(indexText));
                    item.setHtmlText(cursor.getString(indexHtml));
                    item.setMentions(cursor.getString(indexMentions));
                    item.setCreatedAt(DateUtils.parseMillis(cursor.getString(indexCreatedAt)));
                    item.setSource(cursor.getString(indexSource));
                    item.originalProfileImageUrl = cursor.getString(indexOriginal);
                    item.miniProfileImageUrl = cursor.getString(indexMini);
                    item.profileImageUrl = cursor.getString(indexProfile);
                    item.biggerProfileImageUrl = cursor.getString(indexBigger);
                    // Rows without a bigger profile URL fall back to the original image URL;
                    // loadTweetsPage, queryTweets and loadAccounts use the same fallback.
                    if (StringUtils.isEmpty(item.biggerProfileImageUrl)) {
                        item.biggerProfileImageUrl = item.originalProfileImageUrl;
                    }
                    item.setInReplyToScreenName(cursor.getString(indexInReplyToScreenName));
                    item.setInReplyToStatusId(cursor.getLong(indexInReplyToStatusId));
                    item.setInReplyToUserId(cursor.getLong(indexInReplyToUserId));
                    item.setContextName(cursor.getString(indexContext));
                    item.setRetweetCount(cursor.getLong(indexRetweetCount));
                    item.setFavoriteCount(cursor.getLong(indexFavoriteCount));
                    item.setSenderScreenName(cursor.getString(indexSender));
                    item.setVerified(Boolean.parseBoolean(cursor.getString(indexVerifiedUser)));
                    item.setProtectedUser(Boolean.valueOf(Boolean.parseBoolean(cursor.getString(indexProtectedUser))));
                    item.setFavorited(Boolean.valueOf(Boolean.parseBoolean(cursor.getString(indexFavorited))));
                    item.setShown(Boolean.valueOf(Boolean.parseBoolean(cursor.getString(indexShown))));
                    // Media types and URLs are split on one space, each type name going through
                    // MediaType.parse.
                    String[] types = StringUtils.split(cursor.getString(indexMediaTypes), " ");
                    List<MediaType> mediaTypes = new ArrayList();
                    for (String mediaType : types) {
                        mediaTypes.add(MediaType.parse(mediaType));
                    }
                    item.mediaTypes = mediaTypes;
                    item.mediaUrls = Arrays.asList(StringUtils.split(cursor.getString(indexMediaUrls), " "));
                    // Uses String.split, so a stored empty string yields a one-element list
                    // holding an empty string rather than an empty list.
                    item.setExpandedUrls(Arrays.asList(cursor.getString(indexExpandedUrls).split(" ")));
                    item.getExtra().setUserId(cursor.getLong(indexMaxId));
                    item.getExtra().setStatusId(cursor.getLong(indexSinceId));
                    String statusIds = cursor.getString(indexStatusIds);
                    // Empty id text becomes a zero-length array, the inverse of the empty string
                    // insertTweets writes.
                    if (StringUtils.isEmpty(statusIds)) {
                        item.getExtra().setStatusIds(new long[0]);
                    } else {
                        item.getExtra().setStatusIds(StringUtils.splitIds(statusIds, ","));
                    }
                    item.getExtra().setLabel(cursor.getString(indexLabel));
                    item.getExtra().setDescription(cursor.getString(indexListName));
                    // positionIndex and cursor come from the in_reply_from_* columns, matching
                    // positions 38 and 39 of insertTweets.
                    item.positionIndex = cursor.getLong(indexPositionIndex);
                    item.cursor = cursor.getLong(indexCursor);
                    item.setExtendedHtml(cursor.getString(indexExtendedHtml));
                    container.add(item);
                    // Referenced keys are gathered for the follow-up pass below.
                    if (item.hasContextName()) {
                        timelines.add(item.getContextName());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Load the items referenced by the loaded ones as well.
            if (timelines != null && timelines.size() > 0) {
                // The follow-up pass passes isTimeline false, so only this outer call can save a
                // list.
                loadTweets(accounKey, (String[]) timelines.toArray(new String[0]), container, Boolean.valueOf(false));
            }
            // Only a call with isTimeline true and a non-null account saves the list: SaveListTask
            // gets the referenced keys first, then the requested keys. Example: keys [k1, k2]
            // where k2 references r1 gives [r1, k1, k2].
            if (isTimeline.booleanValue() && accounKey != null) {
                timelines.addAll(Arrays.asList(keys));
                new SaveListTask(this.context, accounKey, timelines).execute(new Void[0]);
            }
        }
    }

    /**
     * Returns the keys from selectKeysByAccount: up to 1000 notification rows of the account,
     * newest originalId first.
     */
    public List loadTweetKeys(String accountKey) {
        List<String> keys = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(selectKeysByAccount, new String[]{accountKey});
            int indexKey = cursor.getColumnIndex("_key");
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(indexKey));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keys;
    }

    /**
     * Reads one page of the account's notification rows, newest first. A positive maxId adds
     * originalId < maxId and a positive sinceId adds originalId > sinceId; zero or less leaves
     * that side open. Example: maxId 500, sinceId 100 and count 20 give up to 20 rows with ids 101
     * to 499. The screenName argument is bound to _account.
     */
    public List loadTweetsPage(String screenName, Paging paging) {
        List container = new ArrayList();
        Cursor cursor = null;
        // The id bounds are formatted into the SQL text as numbers; only the account and the count
        // are bound parameters.
        String sql = String.format(selectTweetsByAccountFormat, new Object[]{(0 < paging.getMaxId() ? " and originalId < " + paging.getMaxId() : "") + (0 < paging.getSinceId() ? " and originalId > " + paging.getSinceId() : "")});
        try {
            cursor = this.database.rawQuery(sql, new String[]{screenName, String.valueOf(paging.getCount())});
            int indexAccount = cursor.getColumnIndex("_account");
            int indexKind = cursor.getColumnIndex("type");
            int indexNotificationType = cursor.getColumnIndex("notificationType");
            int indexId = cursor.getColumnIndex("originalId");
            int indexUser = cursor.getColumnIndex("userId");
            int indexScreenName = cursor.getColumnIndex("screenName");
            int indexName = cursor.getColumnIndex("name");
            int indexText = cursor.getColumnIndex("text");
            int indexHtml = cursor.getColumnIndex("spannableText");
            int indexMentions = cursor.getColumnIndex("replyText");
            int indexCreatedAt = cursor.getColumnIndex("createdAt");
            int indexSource = cursor.getColumnIndex("source");
            int indexOriginal = cursor.getColumnIndex("imageUrl");
            int indexMini = cursor.getColumnIndex("profileUrlMini");
            int indexProfile = cursor.getColumnIndex("profileUrlNormal");
            int indexBigger = cursor.getColumnIndex("profileUrlBigger");
            int indexInReplyToScreenName = cursor.getColumnIndex("inReplyToScreenName");
            int indexInReplyToStatusId = cursor.getColumnIndex("inReplyToStatusId");
            int indexInReplyToUserId = cursor.getColumnIndex("inReplyToUserId");
            int indexContext = cursor.getColumnIndex("retweetedStatusDataKey");
            int indexRetweetCount = cursor.getColumnIndex("retweetCount");
            int indexFavoriteCount = cursor.getColumnIndex("favorite_count");
            int indexSender = cursor.getColumnIndex("senderScreenName");
            int indexVerifiedUser = cursor.getColumnIndex("isVerified");
            int indexProtectedUser = cursor.getColumnIndex("isProtected");
            int indexFavorited = cursor.getColumnIndex("isFavorited");
            int indexShown = cursor.getColumnIndex("isRecently");
            int indexMediaTypes = cursor.getColumnIndex("mediaTypes");
            int indexMediaUrls = cursor.getColumnIndex("mediaUrls");
            int indexExpandedUrls = cursor.getColumnIndex("expandedUrls");
            int indexMaxId = cursor.getColumnIndex("cursor_maxId");
            int indexSinceId = cursor.getColumnIndex("cursor_sinceId");
            int indexStatusIds = cursor.getColumnIndex("cursor_ids");
            int indexLabel = cursor.getColumnIndex("cursor_searchTarget");
            int indexListName = cursor.getColumnIndex("cursor_keyword");
            int indexPositionIndex = cursor.getColumnIndex("in_reply_from_status_id");
            int indexCursor = cursor.getColumnIndex("in_reply_from_user_id");
            int indexExtendedHtml = cursor.getColumnIndex("longSpannableText");
            // Each row is mapped exactly as in loadTweets, but referenced items are not followed
            // and no list is saved.
            while (cursor.moveToNext()) {
                TweetData item = new TweetData();
                item.setAccountKey(cursor.getString(indexAccount));
                item.setKind(TweetKind.fromCode((int) cursor.getLong(indexKind)));
                item.notificationType = NotificationType.parse(cursor.getString(indexNotificationType));
                item.setTweetId(cursor.getLong(indexId));
                item.setUserId(cursor.getLong(indexUser));
                item.setScreenName(cursor.getString(indexScreenName));
                item.setName(cursor.getString(indexName));
                item.setText(cursor.getString(indexText));
                item.setHtmlText(cursor.getString(indexHtml));
                item.setMentions(cursor.getString(indexMentions));
                item.setCreatedAt(DateUtils.parseMillis(cursor.getString(indexCreatedAt)));
                item.setSource(cursor.getString(indexSource));
                item.originalProfileImageUrl = cursor.getString(indexOriginal);
                item.miniProfileImageUrl = cursor.getString(indexMini);
                item.profileImageUrl = cursor.getString(indexProfile);
                item.biggerProfileImageUrl = cursor.getString(indexBigger);
                if (StringUtils.isEmpty(item.biggerProfileImageUrl)) {
                    item.biggerProfileImageUrl = item.originalProfileImageUrl;
                }
                item.setInReplyToScreenName(cursor.getString(indexInReplyToScreenName));
                item.setInReplyToStatusId(cursor.getLong(indexInReplyToStatusId));
                item.setInReplyToUserId(cursor.getLong(indexInReplyToUserId));
                item.setContextName(cursor.getString(indexContext));
                item.setRetweetCount(cursor.getLong(indexRetweetCount));
                item.setFavoriteCount(cursor.getLong(indexFavoriteCount));
                item.setSenderScreenName(cursor.getString(indexSender));
                item.setVerified(Boolean.parseBoolean(cursor.getString(indexVerifiedUser)));
                item.setProtectedUser(Boolean.valueOf(Boolean.parseBoolean(cursor.getString(indexProtectedUser))));
                item.setFavorited(Boolean.valueOf(Boolean.parseBoolean(cursor.getString(indexFavorited))));
                item.setShown(Boolean.valueOf(Boolean.parseBoolean(cursor.getString(indexShown))));
                String[] types = StringUtils.split(cursor.getString(indexMediaTypes), " ");
                List<MediaType> mediaTypes = new ArrayList();
                for (String mediaType : types) {
                    mediaTypes.add(MediaType.parse(mediaType));
                }
                item.mediaTypes = mediaTypes;
                item.mediaUrls = Arrays.asList(StringUtils.split(cursor.getString(indexMediaUrls), " "));
                item.setExpandedUrls(Arrays.asList(cursor.getString(indexExpandedUrls).split(" ")));
                item.getExtra().setUserId(cursor.getLong(indexMaxId));
                item.getExtra().setStatusId(cursor.getLong(indexSinceId));
                String statusIds = cursor.getString(indexStatusIds);
                if (StringUtils.isEmpty(statusIds)) {
                    item.getExtra().setStatusIds(new long[0]);
                } else {
                    item.getExtra().setStatusIds(StringUtils.splitIds(statusIds, ","));
                }
                item.getExtra().setLabel(cursor.getString(indexLabel));
                item.getExtra().setDescription(cursor.getString(indexListName));
                item.positionIndex = cursor.getLong(indexPositionIndex);
                item.cursor = cursor.getLong(indexCursor);
                item.setExtendedHtml(cursor.getString(indexExtendedHtml));
                container.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return container;
    }

    /**
     * Runs any select on tweet_data and maps each row with the loadTweets pairing, looking up
     * column indexes for every row. The result must include every tweet_data column the mapping
     * reads, as select * does; referenced items are not followed.
     */
    public List queryTweets(String sql, String[] params) {
        List container = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(sql, params);
            while (cursor.moveToNext()) {
                TweetData item = new TweetData();
                item.setAccountKey(cursor.getString(cursor.getColumnIndex("_account")));
                item.setKind(TweetKind.fromCode((int) cursor.getLong(cursor.getColumnIndex("type"))));
                item.notificationType = NotificationType.parse(cursor.getString(cursor.getColumnIndex("notificationType")));
                item.setTweetId(cursor.getLong(cursor.getColumnIndex("originalId")));
                item.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
                item.setScreenName(cursor.getString(cursor.getColumnIndex("screenName")));
                item.setName(cursor.getString(cursor.getColumnIndex("name")));
                item.setText(cursor.getString(cursor.getColumnIndex("text")));
                item.setHtmlText(cursor.getString(cursor.getColumnIndex("spannableText")));
                item.setMentions(cursor.getString(cursor.getColumnIndex("replyText")));
                item.setCreatedAt(DateUtils.parseMillis(cursor.getString(cursor.getColumnIndex("createdAt"))));
                item.setSource(cursor.getString(cursor.getColumnIndex("source")));
                item.originalProfileImageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
                item.miniProfileImageUrl = cursor.getString(cursor.getColumnIndex("profileUrlMini"));
                item.profileImageUrl = cursor.getString(cursor.getColumnIndex("profileUrlNormal"));
                item.biggerProfileImageUrl = cursor.getString(cursor.getColumnIndex("profileUrlBigger"));
                if (StringUtils.isEmpty(item.biggerProfileImageUrl)) {
                    item.biggerProfileImageUrl = item.originalProfileImageUrl;
                }
                item.setInReplyToScreenName(cursor.getString(cursor.getColumnIndex("inReplyToScreenName")));
                item.setInReplyToStatusId(cursor.getLong(cursor.getColumnIndex("inReplyToStatusId")));
                item.setInReplyToUserId(cursor.getLong(cursor.getColumnIndex("inReplyToUserId")));
                item.setContextName(cursor.getString(cursor.getColumnIndex("retweetedStatusDataKey")));
                item.setRetweetCount(cursor.getLong(cursor.getColumnIndex("retweetCount")));
                item.setFavoriteCount(cursor.getLong(cursor.getColumnIndex("favorite_count")));
                item.setSenderScreenName(cursor.getString(cursor.getColumnIndex("senderScreenName")));
                item.setVerified(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isVerified"))));
                item.setProtectedUser(Boolean.valueOf(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isProtected")))));
                item.setFavorited(Boolean.valueOf(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isFavorited")))));
                item.setShown(Boolean.valueOf(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isRecently")))));
                String[] types = StringUtils.split(cursor.getString(cursor.getColumnIndex("mediaTypes")), " ");
                List<MediaType> mediaTypes = new ArrayList();
                for (String mediaType : types) {
                    mediaTypes.add(MediaType.parse(mediaType));
                }
                item.mediaTypes = mediaTypes;
                item.mediaUrls = Arrays.asList(StringUtils.split(cursor.getString(cursor.getColumnIndex("mediaUrls")), " "));
                item.setExpandedUrls(Arrays.asList(cursor.getString(cursor.getColumnIndex("expandedUrls")).split(" ")));
                item.getExtra().setUserId(cursor.getLong(cursor.getColumnIndex("cursor_maxId")));
                item.getExtra().setStatusId(cursor.getLong(cursor.getColumnIndex("cursor_sinceId")));
                String statusIds = cursor.getString(cursor.getColumnIndex("cursor_ids"));
                if (StringUtils.isEmpty(statusIds)) {
                    item.getExtra().setStatusIds(new long[0]);
                } else {
                    item.getExtra().setStatusIds(StringUtils.splitIds(statusIds, ","));
                }
                item.getExtra().setLabel(cursor.getString(cursor.getColumnIndex("cursor_searchTarget")));
                item.getExtra().setDescription(cursor.getString(cursor.getColumnIndex("cursor_keyword")));
                item.positionIndex = cursor.getLong(cursor.getColumnIndex("in_reply_from_status_id"));
                item.cursor = cursor.getLong(cursor.getColumnIndex("in_reply_from_user_id"));
                item.setExtendedHtml(cursor.getString(cursor.getColumnIndex("longSpannableText")));
                container.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return container;
    }

    /**
     * Finds the account's rows that reply to the status id or whose expanded URLs contain the
     * status link, newest first, up to 1000. A zero or negative id returns an empty list without a
     * query.
     */
    public List loadReplies(String accountKey, String screenName, long id) {
        List container = new ArrayList();
        if (0 >= id) {
            return container;
        }
        // The pattern '%%URL%%' becomes '%' + link + '%' after the replace, because "%URL%"
        // matches its middle; the string never goes through String.format, so the outer percent
        // signs stay as LIKE wildcards. The link is pasted into the SQL text, while the account
        // and id are bound.
        return queryTweets(

                "\tselect\t\t*\tfrom\t\ttweet_data\twhere\t\t_account = ?             and (inReplyToStatusId = ? or expandedUrls like '%%URL%%') order by\toriginalId desc\tlimit\t\t1000".replace("%URL%", TwitterUtils.buildStatusLink(screenName, id)), new String[]{accountKey, String.valueOf(id)});
    }

    /**
     * Returns at most one row whose key starts with keyPrefix; the trailing % is added here, and
     * any % or _ inside keyPrefix also acts as a LIKE wildcard.
     */
    public List loadTweetsByKeyPrefix(String keyPrefix) {
        return queryTweets(

                "\tselect\t*\tfrom\ttweet_data\twhere\t_key like ?\tlimit\t1", new String[]{keyPrefix + "%"});
    }

    /**
     * Returns up to 20 message-kind rows exchanged between screenName and counterpart in either
     * direction, newest first. reverse picks ids greater than id, otherwise smaller. Example: id
     * 1000 with reverse false gives the 20 newest messages below 1000.
     */
    public List loadMessages(boolean reverse, String screenName, String counterpart, long id) {
        return queryTweets(

                "\tselect\t\t*\tfrom\t\ttweet_data\twhere\t\ttype = ?             and ((screenName = ? and inReplyToScreenName = ?) or (screenName = ? and inReplyToScreenName = ?))             and originalId %OPERATOR% ? order by\toriginalId desc\tlimit\t\t20".replace("%OPERATOR%", reverse ? ">" : "<"), new String[]{String.valueOf(TweetKind.message.getCode()), screenName, counterpart, counterpart, screenName, String.valueOf(id)});
    }

    /**
     * Loads one key plus what it references; the null account makes loadTweets skip the list save
     * although isTimeline is true. A null or empty id gives an empty list.
     */
    public List loadTweetByKey(String id) {
        List container = new ArrayList();
        if (!StringUtils.isEmpty(id)) {
            loadTweets(null, new String[]{id}, container, Boolean.valueOf(true));
        }
        return container;
    }

    /**
     * Upserts one tweet_list row per SavedPosition: key from getKey, owner in screenName, list key
     * in name, label in title and item keys in itemIds. Transaction handling matches insertTweets:
     * false runs inside the caller's transaction.
     */
    public void insertTweetLists(SavedPosition[] transcacts, boolean inTransaction) {
        if (transcacts != null && transcacts.length != 0) {
            Date timestamp = new Date();
            try {
                SQLiteStatement statement = this.database.compileStatement(

                        "\tinsert or replace into tweet_list (\t\t_key,\t\t_modified_at,\t\tscreenName,\t\tname,\t\ttitle,\t\titemIds\t\t) \tvalues (\t\t?, ?, ?, ?, ?, ?\t\t)");
                if (inTransaction) {
                    this.database.beginTransaction();
                }
                for (SavedPosition item : transcacts) {
                    statement.bindString(1, item.getKey());
                    statement.bindString(2, DateUtils.formatMillis(timestamp));
                    statement.bindString(3, item.getOwnerKey());
                    statement.bindString(4, item.getItemKey());
                    statement.bindString(5, item.getLabel());
                    // Item keys are joined with commas and split on commas by loadTweetListItems,
                    // so a key holding a comma would not come back as one item.
                    statement.bindString(6, StringUtils.join((String[]) item.getItems().toArray(new String[0]), ","));
                    statement.execute();
                }
                if (inTransaction) {
                    this.database.setTransactionSuccessful();
                }
            } finally {
                if (inTransaction && this.database.inTransaction()) {
                    this.database.endTransaction();
                }
            }
        }
    }

    public void insertTweetLists(SavedPosition[] activeUserItems) {
        insertTweetLists(activeUserItems, true);
    }

    /**
     * Writes tweets and lists in one transaction, so a failure in either rolls back both; the
     * inner calls pass false so they neither begin nor end it.
     */
    public void insertTweetsAndLists(TweetData[] tweets, SavedPosition[] transcacts) {
        try {
            this.database.beginTransaction();
            insertTweets(tweets, false);
            insertTweetLists(transcacts, false);
            this.database.setTransactionSuccessful();
        } finally {
            if (this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Stamps the given list keys with timestamp; keys with no row are left alone by the update. A
     * null or empty array runs nothing. Both values are pasted into the SQL text.
     */
    public void updateTweetListTimestamps(String[] tweets, Date timestamp) {
        if (tweets != null && tweets.length != 0) {
            String sql = String.format("\tupdate\ttweet_list\tset\t\t_modified_at = '%s'\twhere\t_key in (%s)", new Object[]{DateUtils.formatMillis(timestamp), SqlUtils.join(tweets)});
            this.database.execSQL(sql);
        }
    }

    /**
     * Removes the owner's list rows stamped before timestamp. The comparison is on the formatted
     * text, so rows stamped with the same formatted value are kept.
     */
    public void deleteStaleTweetLists(String activeUser, Date timestamp) {
        try {
            SQLiteStatement statement = this.database.compileStatement(

                    "\tdelete from\ttweet_list\twhere\t\t_modified_at < ?\tand\t\t\tscreenName = ?");
            statement.bindString(1, DateUtils.formatMillis(timestamp));
            statement.bindString(2, activeUser);
            this.database.beginTransaction();
            statement.execute();
            this.database.setTransactionSuccessful();
        } finally {
            if (this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Reads the stored list for activeUser and listName and returns the id that
     * TweetData.parseKeyId takes from its first item key; returns 0 when nothing was stored or the
     * stored list is empty.
     */
    public long loadFirstItemId(String activeUser, String listName) {
        List cachelists = new ArrayList();
        SavedPosition listItems = new SavedPosition(activeUser, listName, null);
        cachelists.add(listItems);
        loadTweetListItems(cachelists);
        if (listItems.items.size() <= 0) {
            return 0L;
        }
        return TweetData.parseKeyId((String) listItems.items.get(0)).longValue();
    }

    /**
     * Fills each SavedPosition's items from its stored row and returns the keys that were asked
     * for, whether or not a row existed. Rows with empty itemIds leave that list's items as they
     * were, and at most 100 rows are read. If two entries share a key, only the last one in lists
     * is filled, since the map keeps one entry per key.
     */
    public String[] loadTweetListItems(List lists) {
        Cursor cursor = null;
        List<String> keys = new ArrayList();
        HashMap<String, SavedPosition> map = new HashMap();
        for (SavedPosition list : (List<SavedPosition>) lists) {
            String key = list.getKey();
            map.put(key, list);
            keys.add(key);
        }
        String[] listKeys = (String[]) keys.toArray(new String[0]);
        String sql = String.format("\tselect\t*\tfrom\ttweet_list\twhere\t_key IN (%s)\tlimit\t100", new Object[]{SqlUtils.join(listKeys)});
        try {
            cursor = this.database.rawQuery(sql, null);
            int indexKey = cursor.getColumnIndex("_key");
            int indexItemKeys = cursor.getColumnIndex("itemIds");
            while (cursor.moveToNext()) {
                String key = cursor.getString(indexKey);
                String itemKeys = cursor.getString(indexItemKeys);
                if (!StringUtils.isEmpty(itemKeys)) {
                    // Example: stored text 'a:1,a:2' replaces whatever the list held with [a:1,
                    // a:2].
                    List<String> items = Arrays.asList(itemKeys.split(","));
                    List<String> listItems = ((SavedPosition) map.get(key)).getItems();
                    listItems.clear();
                    listItems.addAll(items);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listKeys;
    }

    /**
     * Mark and sweep for one owner: the given lists are loaded, their keys are stamped with one
     * new timestamp, and then the owner's rows stamped earlier are deleted. Any stored list of
     * activeUser not passed in trans keeps its older stamp and is removed.
     */
    public void refreshTweetListItems(String activeUser, List trans) {
        String[] ids = loadTweetListItems(trans);
        Date timestamp = new Date();
        updateTweetListTimestamps(ids, timestamp);
        deleteStaleTweetLists(activeUser, timestamp);
    }

    /**
     * Upserts every label in one transaction. Fields map as name to _account, id to user_id,
     * background to screen_name and color to color_code; findColorLabel and loadColorLabels read
     * back with the same mapping. A null or empty array does nothing.
     */
    public void insertColorLabels(Column[] columns) {
        if (columns != null && columns.length != 0) {
            Date timestamp = new Date();
            try {
                SQLiteStatement statement = this.database.compileStatement(

                        "\tinsert or replace into color_label (\t\t_key,\t\t_account,\t\t_modified_at,\t\tuser_id,\t\tscreen_name,\t\tcolor_code\t\t)\tvalues (\t\t?, ?, ?, ?, ?, ?\t\t)");
                this.database.beginTransaction();
                for (Column item : columns) {
                    statement.bindString(1, item.getKey());
                    statement.bindString(2, item.getName());
                    statement.bindString(3, DateUtils.formatMillis(timestamp));
                    statement.bindLong(4, item.getId());
                    statement.bindString(5, item.getBackground());
                    statement.bindString(6, item.getColor());
                    statement.execute();
                }
                this.database.setTransactionSuccessful();
            } finally {
                if (this.database.inTransaction()) {
                    this.database.endTransaction();
                }
            }
        }
    }

    /**
     * Returns the label stored under categoryKey, or null when no row matches. The key itself is
     * not copied into the returned Column.
     */
    public Column findColorLabel(String categoryKey) {
        Column column = null;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(

                    "\tselect\t\t*\tfrom\t\tcolor_label\twhere\t\t_key = ?\tlimit\t\t1", new String[]{categoryKey});
            if (cursor.moveToFirst()) {
                column = new Column();
                column.setName(cursor.getString(cursor.getColumnIndex("_account")));
                column.setUpdated(DateUtils.parseMillis(cursor.getString(cursor.getColumnIndex("_modified_at"))));
                column.setId(cursor.getLong(cursor.getColumnIndex("user_id")));
                column.setBackground(cursor.getString(cursor.getColumnIndex("screen_name")));
                column.setColor(cursor.getString(cursor.getColumnIndex("color_code")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return column;
    }

    /**
     * Appends up to 1000 labels of the account to counters without clearing it first, so repeated
     * calls add duplicates.
     */
    public void loadColorLabels(String activeUser, List counters) {
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(

                    "\tselect\t\t*\tfrom\t\tcolor_label\twhere\t\t_account = ?\tlimit\t\t1000", new String[]{activeUser});
            int indexAccount = cursor.getColumnIndex("_account");
            int indexDate = cursor.getColumnIndex("_modified_at");
            int indexUser = cursor.getColumnIndex("user_id");
            int indexScreenName = cursor.getColumnIndex("screen_name");
            int indexColorCode = cursor.getColumnIndex("color_code");
            while (cursor.moveToNext()) {
                Column item = new Column();
                item.setName(cursor.getString(indexAccount));
                item.setUpdated(DateUtils.parseMillis(cursor.getString(indexDate)));
                item.setId(cursor.getLong(indexUser));
                item.setBackground(cursor.getString(indexScreenName));
                item.setColor(cursor.getString(indexColorCode));
                counters.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes one label by key; a null or empty key does nothing.
     */
    public void deleteColorLabel(String categoryKey) {
        if (!StringUtils.isEmpty(categoryKey)) {
            try {
                SQLiteStatement statement = this.database.compileStatement(

                        "\tdelete from color_label\twhere\t_key = ?");
                this.database.beginTransaction();
                statement.bindString(1, categoryKey);
                statement.execute();
                this.database.setTransactionSuccessful();
            } finally {
                if (!(this.database == null || !this.database.inTransaction())) {
                    this.database.endTransaction();
                }
            }
        }
    }

    /**
     * Upserts the account row keyed by screen name. The mapping is not name for name: _modified_at
     * takes getCreatedAt, access_token takes getAccountName, access_token_secret takes
     * getAccountId and logged_in_at takes getDate. loadAccounts reverses exactly this mapping, so
     * both must change together. A null profile does nothing.
     */
    public void insertAccount(UserProfile userProfile) {
        if (userProfile != null) {
            try {
                SQLiteStatement statement = this.database.compileStatement(

                        "\tinsert or replace into account (\t\t_key,\t\t_modified_at,\t\taccess_token,\t\taccess_token_secret,\t\tlogged_in_at,\t\tuser_id,\t\tscreen_name,\t\tname,\t\tdescription,\t\tlocation,\t\twebsite,\t\ticon_url,\t\tprofileUrlMini,\t\tprofileUrlNormal,\t\tprofileUrlBigger,\t\theaderImageUrl,\t\ticon,\t\tstatuses_count,\t\tfriends_count,\t\tfollowers_count,\t\tfavorites_count,\t\tlisted_count,\t\tis_verified,\t\tis_protected,\t\thtml_description\t\t)\tvalues (\t\t  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?\t\t, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?\t\t, ?, ?, ?, ?, ?)");
                this.database.beginTransaction();
                statement.bindString(1, userProfile.getScreenName());
                statement.bindString(2, DateUtils.formatMillis(userProfile.getCreatedAt()));
                statement.bindString(3, userProfile.getAccountName());
                statement.bindString(4, userProfile.getAccountId());
                statement.bindString(5, DateUtils.formatMillis(userProfile.getDate()));
                statement.bindLong(6, userProfile.getId());
                statement.bindString(7, userProfile.getScreenName());
                statement.bindString(8, userProfile.getName());
                statement.bindString(9, StringUtils.asString(userProfile.getDescription()));
                statement.bindString(10, StringUtils.asString(userProfile.getLocation()));
                statement.bindString(11, StringUtils.asString(userProfile.getUrl()));
                statement.bindString(12, userProfile.originalProfileImageUrl);
                statement.bindString(13, userProfile.miniProfileImageUrl);
                statement.bindString(14, userProfile.profileImageUrl);
                statement.bindString(15, userProfile.biggerProfileImageUrl);
                statement.bindString(16, StringUtils.asString(userProfile.getBannerUrl()));
                // The icon column is declared not null, so getImageBytes must return bytes for the
                // insert to succeed.
                statement.bindBlob(17, userProfile.getImageBytes());
                statement.bindLong(18, userProfile.getStatusesCount());
                statement.bindLong(19, userProfile.getFriendsCount());
                statement.bindLong(20, userProfile.getFollowersCount());
                statement.bindLong(21, userProfile.getFavouritesCount());
                statement.bindLong(22, userProfile.getListedCount());
                statement.bindString(23, userProfile.isVerified().toString());
                statement.bindString(24, userProfile.isProtected().toString());
                statement.bindString(25, StringUtils.asString(userProfile.getDescriptionHtml()));
                statement.execute();
                this.database.setTransactionSuccessful();
            } finally {
                if (!(this.database == null || !this.database.inTransaction())) {
                    this.database.endTransaction();
                }
            }
        }
    }

    /**
     * Counts the account rows and returns true only for two or more; with exactly one stored
     * account the result is false.
     */
    public boolean hasAccounts() {
        Cursor cursor = null;
        long count = 0L;
        try {
            cursor = this.database.rawQuery("select count(1) from account", null);
            if (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Example: count 1 gives false, count 2 gives true.
        return 2 <= count;
    }

    /**
     * With an empty activeUser, appends up to 100 accounts, most recently logged in first;
     * otherwise only the row whose key equals activeUser. Nothing is cleared from container first.
     */
    public void loadAccounts(String activeUser, List container) {
        Cursor cursor = null;
        try {
            if (StringUtils.isEmpty(activeUser)) {
                cursor = this.database.rawQuery(

                        "\tselect\t\t*\tfrom\t\taccount\torder by\tlogged_in_at desc\tlimit\t\t100", null);
            } else {
                cursor = this.database.rawQuery(

                        "\tselect\t*\tfrom\taccount\twhere\t_key = ?\tlimit\t1", new String[]{activeUser});
            }
            if (cursor.moveToFirst()) {
                do {
                    UserProfile user = new UserProfile();
                    // The row key goes to setScreenName and the screen_name column to
                    // setDisplayScreenName; insertAccount writes getScreenName into both.
                    user.setScreenName(cursor.getString(cursor.getColumnIndex("_key")));
                    user.setCreatedAt(DateUtils.parseMillis(cursor.getString(cursor.getColumnIndex("_modified_at"))));
                    user.setAccountName(cursor.getString(cursor.getColumnIndex("access_token")));
                    user.setAccountId(cursor.getString(cursor.getColumnIndex("access_token_secret")));
                    user.setDate(DateUtils.parseMillis(cursor.getString(cursor.getColumnIndex("logged_in_at"))));
                    user.setId(cursor.getLong(cursor.getColumnIndex("user_id")));
                    user.setDisplayScreenName(cursor.getString(cursor.getColumnIndex("screen_name")));
                    user.setName(cursor.getString(cursor.getColumnIndex("name")));
                    user.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    user.setDescriptionHtml(cursor.getString(cursor.getColumnIndex("html_description")));
                    user.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                    user.setUrl(cursor.getString(cursor.getColumnIndex("website")));
                    user.originalProfileImageUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
                    user.miniProfileImageUrl = cursor.getString(cursor.getColumnIndex("profileUrlMini"));
                    user.profileImageUrl = cursor.getString(cursor.getColumnIndex("profileUrlNormal"));
                    user.biggerProfileImageUrl = cursor.getString(cursor.getColumnIndex("profileUrlBigger"));
                    if (StringUtils.isEmpty(user.biggerProfileImageUrl)) {
                        user.biggerProfileImageUrl = user.originalProfileImageUrl;
                    }
                    user.setBannerUrl(cursor.getString(cursor.getColumnIndex("headerImageUrl")));
                    user.setImageBytes(cursor.getBlob(cursor.getColumnIndex("icon")));
                    // Counts are cast from long to int on load, so a stored value above
                    // Integer.MAX_VALUE wraps.
                    user.setStatusesCount((int) cursor.getLong(cursor.getColumnIndex("statuses_count")));
                    user.setFriendsCount((int) cursor.getLong(cursor.getColumnIndex("friends_count")));
                    user.setFollowersCount((int) cursor.getLong(cursor.getColumnIndex("followers_count")));
                    user.setFavouritesCount((int) cursor.getLong(cursor.getColumnIndex("favorites_count")));
                    user.setListedCount((int) cursor.getLong(cursor.getColumnIndex("listed_count")));
                    user.setVerified(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_verified"))));
                    user.setProtected(Boolean.valueOf(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_protected")))));
                    container.add(user);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first account from loadAccounts, or null when none matched; with an empty
     * activeUser that is the most recently logged-in account.
     */
    public UserProfile findAccount(String activeUser) {
        List containers = new ArrayList();
        loadAccounts(activeUser, containers);
        if (containers == null || containers.size() <= 0) {
            return null;
        }
        return (UserProfile) containers.get(0);
    }

    /**
     * Sets logged_in_at to now, which moves the account to the front of the unfiltered order in
     * loadAccounts. A null or empty key does nothing.
     */
    public void updateAccountLoggedInAt(String activeUser) {
        if (!StringUtils.isEmpty(activeUser)) {
            Date loggedInAt = new Date();
            try {
                SQLiteStatement statement = this.database.compileStatement(

                        "\tupdate\taccount\tset\t\tlogged_in_at = ?\twhere\t_key = ?");
                this.database.beginTransaction();
                statement.bindString(1, DateUtils.formatMillis(loggedInAt));
                statement.bindString(2, activeUser);
                statement.execute();
                this.database.setTransactionSuccessful();
            } finally {
                if (!(this.database == null || !this.database.inTransaction())) {
                    this.database.endTransaction();
                }
            }
        }
    }

    /**
     * Deletes the account row, its lists, tweets and color labels, and clears ColumnCache, all
     * inside one outer transaction. The delete helpers open nested transactions on the same
     * connection; on Android these commit only when the outermost one is marked successful, so an
     * exception in any step rolls back every delete. ColumnCache is cleared before the commit and
     * is not restored on rollback.
     */
    public void deleteAccount(String activeUser) {
        if (!StringUtils.isEmpty(activeUser)) {
            try {
                SQLiteStatement statement = this.database.compileStatement(

                        "\tdelete from account\twhere\t_key = ?");
                this.database.beginTransaction();
                statement.bindString(1, activeUser);
                statement.execute();
                // Lists are matched on their screenName column, tweets and labels on _account; all
                // three use activeUser.
                deleteTweetListsByAccount(activeUser);
                deleteTweetsByAccount(activeUser);
                deleteColorLabelsByAccount(activeUser);
                ColumnCache.clear();
                this.database.setTransactionSuccessful();
            } finally {
                if (!(this.database == null || !this.database.inTransaction())) {
                    this.database.endTransaction();
                }
            }
        }
    }

    /**
     * Deletes every stored list of the owner in its own transaction, which nests when called from
     * deleteAccount.
     */
    public void deleteTweetListsByAccount(String activeUser) {
        try {
            this.database.beginTransaction();
            SQLiteStatement delStatement = this.database.compileStatement(

                    "\tdelete from\ttweet_list\twhere\t\tscreenName = ?");
            delStatement.bindString(1, activeUser);
            delStatement.execute();
            this.database.setTransactionSuccessful();
        } finally {
            if (this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Deletes every tweet row of the account in its own transaction, nesting inside
     * deleteAccount's.
     */
    public void deleteTweetsByAccount(String activeUser) {
        try {
            this.database.beginTransaction();
            SQLiteStatement delStatement = this.database.compileStatement(

                    "\tdelete from tweet_data\twhere\t_account = ?");
            delStatement.bindString(1, activeUser);
            delStatement.execute();
            this.database.setTransactionSuccessful();
        } finally {
            if (this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Deletes every color label of the account in its own transaction, nesting inside
     * deleteAccount's.
     */
    public void deleteColorLabelsByAccount(String activeUser) {
        try {
            this.database.beginTransaction();
            SQLiteStatement delStatement = this.database.compileStatement(

                    "\tdelete from color_label\twhere\t_account = ?");
            delStatement.bindString(1, activeUser);
            delStatement.execute();
            this.database.setTransactionSuccessful();
        } finally {
            if (this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Unlike the other timestamps in this class, the cutoff is formatted with
     * DateUtils.formatSeconds; the text comparison orders correctly only against rows whose
     * _modified_at was written in that same format.
     */
    public void deleteImagesOlderThan(Date timestamp) {
        try {
            this.database.beginTransaction();
            SQLiteStatement delStatement = this.database.compileStatement(

                    "\tdelete from image\twhere\t_modified_at < ?");
            delStatement.bindString(1, DateUtils.formatSeconds(timestamp));
            delStatement.execute();
            this.database.setTransactionSuccessful();
        } finally {
            if (this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Builds a new map of up to 1500 mute rows keyed by _key; an empty table gives an empty map.
     * TreeMap keeps its keys in natural order, which matches the query's order by _key.
     */
    public TreeMap loadMutes() {
        Cursor cursor = null;
        TreeMap treemap = new TreeMap();
        try {
            treemap.clear();
            cursor = this.database.rawQuery(

                    "\tselect\t\t*\tfrom\t\tmute\torder by\t_key\tlimit\t\t1500", null);
            if (cursor.moveToFirst()) {
                do {
                    Mute item = new Mute();
                    item.setKey(cursor.getString(cursor.getColumnIndex("_key")));
                    item.setDate(DateUtils.parseMillis(cursor.getString(cursor.getColumnIndex("_modified_at"))));
                    item.setName(cursor.getString(cursor.getColumnIndex("category")));
                    item.setValue(cursor.getString(cursor.getColumnIndex("text")));
                    item.setEnabled(Boolean.valueOf(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_enabled")))));
                    treemap.put(item.getKey(), item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return treemap;
    }

    /**
     * Replaces muteCache with a fresh read, which also drops entries deleted since the last load.
     */
    public void reloadMutes() {
        this.muteCache = loadMutes();
    }

    /**
     * Loads on first call; later calls return the same map object, which insertMute updates in
     * place.
     */
    public TreeMap getMutes() {
        if (this.muteCache == null) {
            reloadMutes();
        }
        return this.muteCache;
    }

    /**
     * Upserts the mute and puts it into the cache once the write is marked successful; the put
     * happens before endTransaction commits. A null mute does nothing.
     */
    public void insertMute(Mute mute) {
        if (mute != null) {
            try {
                SQLiteStatement statement = this.database.compileStatement(

                        "\tinsert or replace into mute (\t\t_key,\t\t_modified_at,\t\tcategory,\t\ttext,\t\tis_enabled\t\t)\tvalues (\t\t?, ?, ?, ?, ?\t\t)");
                this.database.beginTransaction();
                statement.bindString(1, mute.getKey());
                statement.bindString(2, DateUtils.formatMillis(mute.getDate()));
                statement.bindString(3, mute.getName());
                statement.bindString(4, mute.getValue());
                statement.bindString(5, mute.getEnabled().toString());
                statement.execute();
                this.database.setTransactionSuccessful();
                getMutes().put(mute.getKey(), mute);
            } finally {
                if (this.database.inTransaction()) {
                    this.database.endTransaction();
                }
            }
        }
    }

    /**
     * Removes the row only; muteCache keeps the entry until reloadMutes runs.
     */
    public void deleteMute(String entryKey) {
        try {
            this.database.beginTransaction();
            SQLiteStatement delStatement = this.database.compileStatement(

                    "\tdelete from mute\twhere\t_key = ?");
            delStatement.bindString(1, entryKey);
            delStatement.execute();
            this.database.setTransactionSuccessful();
        } finally {
            if (this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Returns true only when a row was written, and false for a null bookmark or an empty draft
     * that was deleted instead. Fields map as query to text, id to in_reply_to_status_id, label to
     * in_reply_to_screen_name and extra to photo_path; loadDrafts reads them back the same way.
     */
    public boolean saveDraft(Context ctx, Bookmark bookmark) {
        boolean succeeded = false;
        if (bookmark != null) {
            // A draft without text and photo is removed instead of stored.
            if (StringUtils.isEmpty(bookmark.getQuery()) && StringUtils.isEmpty(bookmark.getExtra())) {
                deleteDraft(bookmark.getKey());
            } else {
                try {
                    // The date is set on the caller's object before the write, so it holds the
                    // save time even if the insert then throws.
                    bookmark.setDate(new Date());
                    SQLiteStatement statement = this.database.compileStatement(

                            "\tinsert or replace into draft (\t\t_key,\t\t_modified_at,\t\tcategory,\t\ttext,\t\tin_reply_to_status_id,\t\tin_reply_to_screen_name,\t\tphoto_path\t\t)\tvalues (\t\t?, ?, ?, ?, ?, ?, ?\t\t)");
                    this.database.beginTransaction();
                    statement.bindString(1, bookmark.getKey());
                    statement.bindString(2, DateUtils.formatMillis(bookmark.getDate()));
                    statement.bindString(3, bookmark.getName());
                    statement.bindString(4, bookmark.getQuery());
                    statement.bindLong(5, bookmark.getId());
                    statement.bindString(6, StringUtils.asString(bookmark.getLabel()));
                    statement.bindString(7, StringUtils.asString(bookmark.getExtra()));
                    statement.execute();
                    this.database.setTransactionSuccessful();
                } finally {
                    if (this.database.inTransaction()) {
                        this.database.endTransaction();
                    }
                }
                // Reached only when no exception left the try block above.
                succeeded = true;
            }
        }
        return succeeded;
    }

    /**
     * Clears the map, then fills it with up to 1000 drafts keyed by _key and read newest first;
     * whether that order survives depends on the kind of map passed in.
     */
    public void loadDrafts(Map bookmarks) {
        Cursor cursor = null;
        try {
            bookmarks.clear();
            cursor = this.database.rawQuery(

                    "\tselect\t\t*\tfrom\t\tdraft\torder by\t_modified_at desc\tlimit\t\t1000", null);
            if (cursor.moveToFirst()) {
                do {
                    Bookmark bookmark = new Bookmark();
                    bookmark.setKey(cursor.getString(cursor.getColumnIndex("_key")));
                    bookmark.setDate(DateUtils.parseMillis(cursor.getString(cursor.getColumnIndex("_modified_at"))));
                    bookmark.setName(cursor.getString(cursor.getColumnIndex("category")));
                    bookmark.setQuery(cursor.getString(cursor.getColumnIndex("text")));
                    bookmark.setId(cursor.getLong(cursor.getColumnIndex("in_reply_to_status_id")));
                    bookmark.setLabel(cursor.getString(cursor.getColumnIndex("in_reply_to_screen_name")));
                    bookmark.setExtra(cursor.getString(cursor.getColumnIndex("photo_path")));
                    bookmarks.put(bookmark.getKey(), bookmark);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the draft with this key; a key with no row changes nothing.
     */
    public void deleteDraft(String id) {
        try {
            this.database.beginTransaction();
            SQLiteStatement delStatement = this.database.compileStatement(

                    "\tdelete from draft\twhere\t_key = ?");
            delStatement.bindString(1, id);
            delStatement.execute();
            this.database.setTransactionSuccessful();
        } finally {
            if (this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Upserts a keyword and returns true; a null draft returns false. The draft's date is set to
     * now first, and an SQL error propagates after the finally rolls the transaction back.
     */
    public boolean insertKeyword(Draft draft) {
        if (draft == null) {
            return false;
        }
        try {
            draft.setDate(new Date());
            SQLiteStatement statement = this.database.compileStatement(

                    "\tinsert or replace into keywords (\t\t_key,\t\t_modified_at,\t\tcategory,\t\ttext\t\t)\tvalues (\t\t?, ?, ?, ?\t\t)");
            this.database.beginTransaction();
            statement.bindString(1, draft.getKey());
            statement.bindString(2, DateUtils.formatMillis(draft.getDate()));
            statement.bindString(3, draft.getName());
            statement.bindString(4, draft.getValue());
            statement.execute();
            this.database.setTransactionSuccessful();
            return true;
        } finally {
            if (this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Clears the map, then fills it with up to 1000 keywords keyed by _key, newest first by
     * _modified_at.
     */
    public void loadKeywords(Map container, boolean flag) {
        Cursor cursor = null;
        try {
            container.clear();
            cursor = this.database.rawQuery(

                    "\tselect\t\t*\tfrom\t\tkeywords\torder by\t_modified_at desc\tlimit\t\t1000", null);
            if (cursor.moveToFirst()) {
                do {
                    Draft item = new Draft();
                    item.setKey(cursor.getString(cursor.getColumnIndex("_key")));
                    item.setDate(DateUtils.parseMillis(cursor.getString(cursor.getColumnIndex("_modified_at"))));
                    item.setName(cursor.getString(cursor.getColumnIndex("category")));
                    item.setValue(cursor.getString(cursor.getColumnIndex("text")));
                    container.put(item.getKey(), item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the keyword with this key in its own transaction; a key with no row changes nothing.
     */
    public void deleteKeyword(String id) {
        try {
            this.database.beginTransaction();
            SQLiteStatement delStatement = this.database.compileStatement(

                    "\tdelete from keywords\twhere\t_key = ?");
            delStatement.bindString(1, id);
            delStatement.execute();
            this.database.setTransactionSuccessful();
        } finally {
            if (this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Builds a share message about the app's rank among the sources used by the authors in one
     * stored list. It gathers the list's item keys, drops read_more markers, counts users per
     * source with buildSourceCountQuery, then finds the app's rank by count. Returns null when the
     * list has no items or no counted user's newest tweet came from the app.
     */
    public String buildAnalysisSummary(String owner, String user, String list) {
        String message;
        Cursor cursor = null;
        List analysis = new ArrayList();
        try {
            // Reads the item keys of the stored list row for user and list.
            String sql = buildTweetListQuery(user, list);
            cursor = this.database.rawQuery(sql, null);
            int indexItemKeys = cursor.getColumnIndex("itemIds");
            while (cursor.moveToNext()) {
                analysis.addAll(Arrays.asList(StringUtils.split(cursor.getString(indexItemKeys), ",")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Walks backwards, so removing a read_more key does not shift the indexes still to visit.
        for (int i = analysis.size() - 1; i >= 0; i--) {
            if (TweetData.isKeyOfKind((String) analysis.get(i), TweetKind.read_more)) {
                analysis.remove(i);
            }
        }
        // No keys left means no summary, and the method returns null.
        if (analysis.isEmpty()) {
            message = null;
        } else {
            List<ProgressItem> ranking = new ArrayList();
            // Sums the counts of every source whose name contains the app's own name into this one
            // entry, which is kept out of ranking.
            ProgressItem myapp = new ProgressItem(this, "tweecha", 0L);
            int allCount = 0;
            try {
                String query = buildSourceCountQuery(analysis);
                cursor = this.database.rawQuery(query, null);
                int sourceIndex = cursor.getColumnIndex("source");
                int countIndex = cursor.getColumnIndex("count");
                while (cursor.moveToNext()) {
                    String sourceName = cursor.getString(sourceIndex);
                    long count = cursor.getLong(countIndex);
                    // allCount sums every source, the app's own included, and later becomes the
                    // total for the percentage.
                    allCount = (int) (allCount + count);
                    if (!sourceName.contains("tweecha")) {
                        ranking.add(new ProgressItem(this, sourceName, count));
                        continue;
                    }
                    myapp.done += count;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // No counted user's newest tweet came from the app, so there is nothing to report.
            if (0L == myapp.done) {
                message = null;
            } else {
                myapp.total = allCount;
                // Rank among sources; the query returns them ordered by count.
                Iterator iterator = ranking.iterator();
                int rank = 1;
                // ranking is in descending count order, so rank is 1 plus the number of leading
                // sources with a strictly higher count. Example: other sources at 50, 30 and 20
                // with the app at 20 give rank 3; a tie does not push the app down.
                while (iterator.hasNext() && ((ProgressItem) iterator.next()).done > myapp.done) {
                    rank++;
                }
                // Formats with Locale.US so numbers render the same on every device, then turns
                // each =PERCENT= token into %, which lets the resource template carry percent
                // signs without them being read as format specifiers. The list key "sys:mentions"
                // picks the mentions label; any other key picks the timeline label.
                message = String.format(Locale.US, this.context.getString(ResourceIds.info_tweecha_analysis), new Object[]{owner, this.context.getString(StringUtils.isEqual("sys:mentions", list) ? ResourceIds.twitter_mentions : ResourceIds.twitter_timeline), Long.valueOf(myapp.total), Long.valueOf(myapp.done), Double.valueOf(myapp.getPercentage()), Integer.valueOf(rank), "#tweecha_analysis", "https://play.google.com/store/apps/details?id=com.example.tweecha"}).replace("=PERCENT=", "%");
            }
        }
        return message;
    }

    /**
     * Prepares activeUser's saved lists for display: reloads color labels into ColumnCache, seeds
     * screen names, refreshes the stored lists, then clears or trims each list, starts loading the
     * kept tweet keys, appends read-more markers to trimmed lists and stores every changed list.
     * inboxCount is the most items kept per list; 0 clears every list the same way first-run
     * initialization does.
     */
    public void prepareTimeline(Context controller, String activeUser, List activeUserItems, int inboxCount) throws CoreException {
        List tweetKeys = new ArrayList();
        List listsWithItems = new ArrayList();
        List allColumns = new ArrayList();
        loadColorLabels(activeUser, allColumns);
        try {
            ColumnCache.saveColumns(controller, (Column[]) allColumns.toArray(new Column[0]));
        } catch (Exception ex) {

            throw((CoreException) ex);
        }

        ScreenNameTable.seedIfEmpty(this.database);
        // Fills activeUserItems from the stored rows and sweeps away the owner's other lists; the
        // trimming below depends on these items being loaded first.
        refreshTweetListItems(activeUser, activeUserItems);
        // First-run flag from AppSettings; when set, every list is cleared, and the flag is turned
        // off at the very end.
        boolean needInitialization = AppSettings.isInitTweets(this.context);
        for (SavedPosition trans : (List<SavedPosition>) activeUserItems) {
            Boolean isUpdated = Boolean.valueOf(false);
            List items = trans.getItems();
            // Cleared lists are queued for storing with no items, so their stored rows become
            // empty too.
            if (needInitialization || 0 == inboxCount) {
                items.clear();
                listsWithItems.add(trans);
            } else if (trans.getItemKey().contains("sys:menu")
                    || trans.getItemKey().contains("sys:streaming")
                    || trans.getItemKey().contains("sys:search")
                    || trans.getItemKey().contains("sys:following")
                    || trans.getItemKey().contains("sys:followers")
                    || trans.getItemKey().contains("sys:favorites")
                    || trans.getItemKey().contains("sys:retweets_of_me")
                ) {
                // These system lists, matched anywhere in the item key, are always cleared instead
                // of restored from storage.
                items.clear();
                listsWithItems.add(trans);
            } else if (!trans.getItemKey().contains("sys:profile")) {
                // A read_more marker at the head is dropped; since this marks the list as updated,
                // a new marker is appended at its tail further below.
                if (0 < items.size() && TweetData.isKeyOfKind((String) items.get(0), TweetKind.read_more)) {
                    items.remove(0);
                    isUpdated = Boolean.valueOf(true);
                }
                if (0 < items.size()) {
                    String firstKey = (String) trans.getItems().get(0);
                    if (trans.getItemKey().contains("sys:mentions") || !trans.getItemKey().contains("sys:direct_messages")) {
                    }
                    // Keep at most inboxCount items per list.
                    if (inboxCount < items.size()) {
                        // Example: with inboxCount 200 and 250 items, indexes 249 down to 200 are
                        // removed, leaving 200, and the list is queued for storing.
                        for (int i = items.size() - 1; i >= inboxCount; i--) {
                            items.remove(i);
                        }
                        isUpdated = Boolean.valueOf(true);
                    }
                    if (isUpdated.booleanValue()) {
                        listsWithItems.add(trans);
                    }
                    // Keys of every kept item, trimmed or not, go to the load task.
                    tweetKeys.addAll(trans.getItems());
                }
            }
        }
        // LoadStatusesTask gets the keys from every non-profile list that was not cleared.
        new LoadStatusesTask(controller, activeUser, (String[]) tweetKeys.toArray(new String[0])).execute(new Void[0]);
        for (SavedPosition trans2 : (List<SavedPosition>) listsWithItems) {
            List items2 = trans2.getItems();
            // Append a read-more marker after the last cached item.
            if (0 < items2.size() && !TweetData.isKeyOfKind((String) items2.get(items2.size() - 1), TweetKind.read_more)) {
                // The marker's paging data comes from the first item's TimelineFilter, and its
                // user id field from the third colon-separated part of the last key, parsed as a
                // long. Example: a last key "a:b:4711" gives 4711.
                TweetData readMore = new TweetData(activeUser, controller.getString(ResourceIds.label_read_more));
                String latestId = (String) items2.get(items2.size() - 1);
                // The first item must be present in ItemCache, since its filter supplies the id
                // list for the marker.
                TweetData someItem = ItemCache.getItem(controller, (String) items2.get(0));
                TimelineFilter cursor = null;
                long[] ids = null;
                if (someItem != null) {
                    cursor = someItem.getExtra();
                    if (cursor != null) {
                        ids = cursor.getStatusIds();
                    }
                }
                // When the first item is not cached or its filter has no id list, no marker is
                // added and an alert with the list details is shown instead.
                if (ids == null) {
                    DialogHelper.showAlert(controller, String.format(
                            "ERROR! Please let me know this message. list:%s, size:%d, item:%s, cursor:%s",
                            new Object[]{trans2.getItemKey(), Integer.valueOf(items2.size()), someItem, cursor}));
                } else {

                    readMore.getExtra().setUserId(Long.valueOf(latestId.split(":")[2]).longValue());
                    // Status id -1 and the copied id list form the marker's cursor;
                    // ItemCache.saveItem's return value is appended as the list's last entry.
                    readMore.getExtra().setStatusId(-1L);
                    readMore.getExtra().setStatusIds(ids);
                    items2.add(ItemCache.saveItem(controller, readMore));
                }
            }
        }
        // StoreUsersTask gets every list queued above, cleared ones included, after the read-more
        // markers were appended.
        new StoreUsersTask(this.context, (SavedPosition[]) listsWithItems.toArray(new SavedPosition[0])).execute(new Void[0]);
        new SaveDateTask(controller, DateUtils.addTime(null, 0, 0, -2)).execute(new Void[0]);
        // The first-run flag is cleared only after every list was reset and the tasks were
        // started, so an exception earlier leaves it set for the next call.
        if (needInitialization) {
            AppSettings.setInitTweets(this.context, false);
        }
    }
}
