/*
 * Static helpers for a twitter4j-based client. getTweetData picks an API call, or a local SQLite
 * query, from substrings of the list name. A TwitterCursor, like those createTwitterCursor derives
 * from adapter rows, bounds the request, and each converted TweetData is cached in TweetDataCache.
 * updateTweetData merges a fetched batch of keys into a TweetList, adds read-more placeholders
 * where a gap may remain, persists through SQLite tasks and resets unread counts. The action
 * helpers resolve a retweet to its cached inner status, then start a task, confirmation,
 * TweetActivity or external app as preferences decide. TwitterExceptionInfo maps a
 * TwitterException to a message and dialog type, and a counter in preferences throttles retweets.
 */
package net.galnoren.android.tweecha.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu.OnMenuItemClickListener;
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
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnoren.Parameters;
import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.tweecha.core.ErrorReporter;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.core.activity.RetweetedByActivity;
import net.galnoren.android.tweecha.core.activity.SubActivity;
import net.galnoren.android.tweecha.core.activity.TweetActivity;
import net.galnoren.android.tweecha.core.adapter.TweetAdapter;
import net.galnoren.android.tweecha.core.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.data.TweechaRequestData;
import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.core.task.FavoriteTask;
import net.galnoren.android.tweecha.core.task.FavoriteTask.FavoriteTaskListener;
import net.galnoren.android.tweecha.core.task.RetweetAndFavoriteTask;
import net.galnoren.android.tweecha.core.task.RetweetAndFavoriteTask.RetweetAndFavoriteTaskListener;
import net.galnoren.android.tweecha.core.task.RetweetTask;
import net.galnoren.android.tweecha.core.task.RetweetTask.RetweetTaskListener;
import net.galnoren.android.tweecha.core.task.UpdateTweetTask;
import net.galnoren.android.tweecha.core.util.TweechaPreference.TwitterAppType;
import net.galnoren.android.tweecha.theme.TweechaThemePreference;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetData.TweetDataType;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterClickableSpanCallback;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.twitter.TwitterInfo;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.DialogUtils.DialogType;
import net.galnoren.android.util.DialogUtils.ErrorType;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.android.util.ServiceUtils;
import net.galnoren.util.DateUtils;
import net.galnoren.util.StringUtils;
import net.galnoren.util.TwitterCoreUtils;

import twitter4j.DirectMessage;
import twitter4j.IDs;
import twitter4j.PagableResponseList;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.RateLimitStatus;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Final and with a private constructor, so every member is reached statically; the nested types
 * are independent and share no state with the static methods.
 */
public final class TweechaUtils {
  public static final String ADMOB_UNIT_ID              = "ca-app-pub-0000000000000000/0000000000";

  /**
   * Name variants that isAboutTweecha looks for in simplified tweet text; the two escaped variants
   * are compared as exact strings in the same checks as the Latin one.
   */
  public static final String APPNAME_TWEECHA_EN         = "tweecha";
  public static final String APPNAME_TWEECHA_JA_HIRAGANA = "\u3064\u3044\u30fc\u3061\u3083";
  public static final String APPNAME_TWEECHA_JA_KATAKANA = "\u30c4\u30a4\u30fc\u30c1\u30e3";
  public static final String PREFIX_LISTS               = "@lists:";

  /**
   * Ids of the items createMenuMoreMenu adds and onMenuMoreContextItemSelected dispatches on; each
   * must differ from the others and from any other item id placed in the same context menu.
   */
  public static final int CONTEXT_ITEM_FAVORITE         = 40101;
  public static final int CONTEXT_ITEM_RETWEET          = 40201;
  public static final int CONTEXT_ITEM_REPLY            = 40301;
  public static final int CONTEXT_ITEM_QUOTE_TWEET      = 40401;
  public static final int CONTEXT_ITEM_WHO_RETWEETS     = 40501;
  public static final int CONTEXT_ITEM_WHO_FAVORITES    = 40601;
  public static final int CONTEXT_ITEM_RETWEET_AND_FAVORITE = 40701;
  public static final int CONTEXT_ITEM_SHARE            = 40801;

  /**
   * Ids of the quote-style choices built by createQuoteTweetMenu; onQuoteTweetMenuSelected maps
   * each one to the matching QuoteStyle constant.
   */
  public static final int CONTEXT_ITEM_QUOTE_TWEET_LINK_TO_TWEET = 4040101;
  public static final int CONTEXT_ITEM_QUOTE_TWEET_QT   = 4040102;
  public static final int CONTEXT_ITEM_QUOTE_TWEET_RT   = 4040103;
  public static final int CONTEXT_ITEM_QUOTE_TWEET_RT_NO_INREPLYTO = 4040104;

  /**
   * Retweet throttle limits: isRetweetsLimited treats a window of this many minutes from the
   * stored start time, checked through DateUtils.isFuture, as active, and blocks once the stored
   * count reaches RETWEETS_LIMIT_COUNT.
   */
  public static final int RETWEETS_LIMIT_MINUTES        = 5;
  public static final long RETWEETS_LIMIT_COUNT         = 15;

  /**
   * コンストラクタ<br>
   * 当クラスのインスタンスの生成を禁止します。
   */
  private TweechaUtils() {}

  /**
   * ConsumerKeyを取得します。<br>
   * 
   * @param context
   *          コンテキスト
   * @return ConsumerKey
   */
  public static String getConsumerKey(final Context context) {
    // The client type is looked up from the context on every call and not cached here, so the key
    // follows whichever client variant the context resolves to.
    final TweechaPrimeUtils.TweechaClientType clientType = TweechaPrimeUtils.TweechaClientType.get(context);
    
    return clientType.getConsumerKey(context);
  }

  /**
   * ConsumerSecretを取得します。<br>
   * 
   * @param context
   *          コンテキスト
   * @return ConsumerSecret
   */
  public static String getConsumerSecret(final Context context) {
    // Resolved the same way as getConsumerKey, so key and secret always come from the same client
    // type for a given context.
    final TweechaPrimeUtils.TweechaClientType clientType = TweechaPrimeUtils.TweechaClientType.get(context);
    
    return clientType.getConsumerSecret(context);
  }

  /**
   * さらに読み込むときのツイート数を取得します。<br>
   * 
   * @param context
   *          コンテキスト
   * @return 「さらに読み込む」時のツイート数
   */
  public static int getMoreCount(final Context context) {
    // The preference is kept as a string, so Integer.valueOf parses it; a stored value that isn't
    // a decimal integer throws NumberFormatException, and an unset value gives 100.
    return Integer.valueOf(PreferenceUtils.getString(context, "number_of_tweets_per_request", "100"));
  }


  /**
   * TwitterInfoを取得します。<br>
   * 
   * @param context
   *          コンテキスト
   * @return TwitterInfo
   */
  public static TwitterInfo getTwitterInfoWithCustomException(final Context context) {
    // The strict counterpart of getTwitterInfo: a missing account or a missing TwitterInfo on it
    // becomes IllegalStateException instead of a null return.
    final AccountData accountData = TweechaCore.getAccountDataWithCustomException(context);
    if (accountData == null) {
      throw new IllegalStateException("accountData is null.");
    }
    
    if (accountData._twitterInfo == null) {
      throw new IllegalStateException("twitterInfo is null.");
    }

    return accountData._twitterInfo;
  }

  /**
   * TwitterInfoを取得します。<br>
   * 何らかのエラーが発生した場合はnullになることがあります。
   * 
   * @param context
   *          コンテキスト
   * @return TwitterInfo
   */
  public static TwitterInfo getTwitterInfo(final Context context) {
    TwitterInfo twitterInfo = null;

    // IOException and ClassNotFoundException from loading the account are printed and swallowed,
    // so this returns null on a load failure and callers must check for it.
    try {
      final AccountData accountData = TweechaCore.getAccountData(context);
      twitterInfo = accountData._twitterInfo;

    } catch (final IOException e) {
      e.printStackTrace();

    } catch (final ClassNotFoundException e) {
      e.printStackTrace();
    }
    return twitterInfo;
  }
  
  /**
   * TwitterInfoを設定します。<br>
   * 
   * @param context コンテキスト
   * @param accountData AccountData
   */
  public static void setTwitterInfo(final Context context, final AccountData accountData) {
    // Builds the account's TwitterInfo from the consumer key and secret of the current client
    // type; accountData must not be null.
    accountData.setTwitterInfo(context, 
        getConsumerKey(context), 
        getConsumerSecret(context));
  }
  
  /**
   * TweetDataのキーリストを作成します。
   * 
   * @param tweetDataItems TweetData Items
   * @return データーキーリスト
   */
  public static List<String> getItemIds(final List<TweetData> tweetDataItems) {
    // A null input gives an empty list rather than null; keys follow the input order and
    // duplicates are kept.
    final List<String> itemIds = new ArrayList<String>();
    
    if (tweetDataItems != null) {
      for (final TweetData tweetData: tweetDataItems) {
        itemIds.add(tweetData.getKey());
      }
    }

    return itemIds;
  }

  /**
   * TweetDataを更新します。
   * 
   * @param param
   *          TweetData
   * @return 新規に取得されたツイート数
   * @throws IllegalStateException
   *           IllegalStateException
   * @throws TwitterException
   *           TwitterException
   * @throws IOException
   *           IOException
   * @throws ClassNotFoundException
   *           ClassNotFoundException
   * @throws ParseException
   *           ParseException
   */
  public static int updateTweetData(final TweechaRequestData param) 
  throws IllegalStateException, TwitterException, IOException, ClassNotFoundException, ParseException {

    // Merges param._addItemIds into the list's keys at param._index. Index -1 is a load at the
    // top; the last index is a load at the bottom; any other index is a tapped read-more row in
    // the middle. An empty key list, or an index below -1, instead replaces the whole list.
    // Overlap is trimmed with the cursor's since and max ids, a read-more key is appended when a
    // gap may remain, then everything is persisted and unread counts are reset.
    final String listName = param._tweetList.getName();
    final List<String> itemIds = param._tweetList.getItemIds();

    final List<TweetData> addItems = param._addItems;
    final List<String> addItemIds = param._addItemIds;

    // Counts placeholder keys appended to addItemIds, so the return value and the unread reset
    // only count real items.
    int notCount = 0;

    // Example: a list of 10 keys with index 9 is a bottom load, index 4 a middle load, index -1 a
    // top load; with an empty list every index takes the replace branch below.
    if (itemIds.size() > 0 && -1 <= param._index) {
      // ツイートを読み込み可能な場合
      Boolean isTopMore = false;
      Boolean isMidMore = false;

      // Top load: each cached item still flagged recent is unflagged and saved in one
      // insert-or-replace task, so the recent flag is cleared on what was already shown before the
      // new batch goes in.
      if (-1 == param._index) {
        isTopMore = true;

        // 最新フラグを解除して保存
        final List<TweetData> recentItems = new ArrayList<TweetData>();
        for (final String itemId : itemIds) {
          final TweetData data = TweetDataCache.getWithRequest(param._context, itemId);
          if (data != null && data.isRecently()) {
            data.setRecently(false);
            recentItems.add(data);
          }
        }
        new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(param._context,
                recentItems.toArray(new TweetData[0])).execute2();
      }

      else if (itemIds.size() - 1 != param._index) { isMidMore = true; }

      // さらに読む(中間)のデータを一旦削除
      if ((isTopMore || isMidMore) && isMidMore) {
        // The middle read-more key at index is removed so the fetched keys are inserted in its
        // place; a bottom load keeps the last key, which then stays after the inserted batch.
        itemIds.remove(param._index);
      }

      // Follower and following lists are paged by the user-id slicing in getTweetData, so they get
      // neither read-more rows nor the id trimming below.
      if (listName.contains("sys:following")
              || listName.contains("sys:followers")) {
        // アカウントリストはさらに読むを挿入しない
      } else {
        // 重複を削除
        // sinceIdと直接比較
        if (0 < param._twitterCursor.getSinceId()) {
          // Walks from the tail, which holds the oldest entries when results are newest first as
          // timelines return them, removing every key whose id is at or below sinceId. Several
          // getTweetData paths ask for sinceId - 1, so a fetch that reached the known items
          // returns the since item itself, and its removal marks the gap as closed.
          final long sinceId = param._twitterCursor.getSinceId();
          boolean isRemoved = false;
          for (int i = addItemIds.size() - 1; i >= 0; --i) {

            if (sinceId < TweetData.getOriginalId(addItemIds.get(i))) {
              break;
            }

            addItemIds.remove(i);
            isRemoved = true;
          }

          // Nothing was removed, so the fetch stopped short of sinceId and older unseen items may
          // remain: a read-more placeholder is appended. Example: sinceId 100 with fetched ids
          // 130, 120, 110 appends one; fetched ids 130, 110, 100 drop 100 and append none.
          if (0 < addItemIds.size() && !isRemoved) {

            // さらに読むを追加
            final String readMoreKey = TweetDataCache.setReadMore(param._context,
                    new TweetData(param._twitter.getScreenName(), param._context.getString(R.string.label_read_more)));
            // setReadMore stores the placeholder in the cache and returns its key, which is what
            // the list holds.
            addItemIds.add(readMoreKey);

            ++notCount;
          }
        }

        // maxIdと直接比較
        if (0 < param._twitterCursor.getMaxId()) {
          // Only tail entries are examined, stopping at the first id below maxId. Example: maxId
          // 200 with fetched id 200 alone empties the batch; ids 200 and 150 are left as they are,
          // and a matching head is left to the key comparison below.
          final long maxId = param._twitterCursor.getMaxId();
          for (int i = addItemIds.size() - 1; i >= 0; --i) {
            if (maxId <= TweetData.getOriginalId(addItemIds.get(i))) {
              addItemIds.remove(i);
            } else {
              break;
            }
          }
        }
      }

      // 重複を排除
      if (0 < param._index && 0 < addItemIds.size()
              && itemIds.get(param._index - 1).equals(addItemIds.get(0))) {

        // When the first fetched key equals the key just above the insertion point it is dropped,
        // so that row isn't shown twice. Example: index 5 with itemIds[4] equal to addItemIds[0]
        // removes that key before the batch is inserted at 5.
        addItemIds.remove(0);

      }

      // addItemsを挿入
      if (0 < addItemIds.size()) {

        // インデックスが負だとバグるので補正
        itemIds.addAll((0 > param._index) ? 0 : param._index, addItemIds);
      }

    } else {

      // さらに読むをつける
      if (0 < addItemIds.size()) {
        // Replace branch: when the batch isn't empty a placeholder row is appended after it, so
        // the user can load older items from the end of the list.
        final TweetData spacer = new TweetData(param._twitter.getScreenName(),
                param._context.getString(R.string.label_read_more));

        {
          final TwitterCursor oldTwitterCursor = spacer.getTwitterCursor();

          spacer.setTwitterCursor(oldTwitterCursor);
        }
        ++notCount;

        // User searches get a spacer keyed by the stored account's screen name instead of a
        // read-more row; a failure to load the account is printed and leaves the batch without a
        // spacer.
        if ("search_user".equals(param._twitterCursor.getSearchTarget())) {
          try {
            final String spacerKey = TweetDataCache.setSpacer(TweechaCore.getAccountData(param._context).getScreenName());
            addItemIds.add(spacerKey);

          } catch (final Exception e) {

            e.printStackTrace();
          }
        } else {

          final String spacerKey = TweetDataCache.setReadMore(param._context, spacer);
          addItemIds.add(spacerKey);
        }
      }

      // addItemsで置き換え
      itemIds.clear();
      // The list's keys are replaced wholesale by the batch plus its placeholder, so earlier keys
      // are dropped from the list.
      itemIds.addAll(addItemIds);

    }

    // For the owner's own lists the items and the list record are written in one task, unread
    // counters are reset and the matching notification is cancelled; for anyone else's list only
    // the items are written.
    if (param._isOwner) {
      // TweetListの情報を記録。TweetData、SQLiteDBも更新

      // 更新されたTweetData、TweetListをDBに登録
      final TweechaSQLiteOpenHelper.InsertOrReplaceTweetAndListTask task
      = new TweechaSQLiteOpenHelper.InsertOrReplaceTweetAndListTask(param._context,
              addItems.toArray(new TweetData[0]),
              new TweetList[] { param._tweetList });

      task.execute2();
      // 未読カウントをクリア
      if (addItemIds.size() - notCount > 0) {

        if (listName.contains("sys:mentions")) {

          TweechaNotificationUtils.resetMentionCount(param._context, param._ownerId);
        }
        if (listName.contains("sys:quoted_tweets")) {

          TweechaNotificationUtils.resetQuotedTweetCount(param._context, param._ownerId);
        } else if (listName.contains("sys:direct_messages")) {

          TweechaNotificationUtils.resetDmCount(param._context, param._ownerId);

        } else if (listName.contains("sys:who_retweeted")) {

          TweechaNotificationUtils.resetRetweetedCount(param._context, param._ownerId);
        }

        if (listName.contains("sys:timeline")) {

          TweechaNotificationUtils.resetTimelineCount(param._context, param._ownerId);

        } else if (listName.contains("sys:stream_notifications")) {

          TweechaNotificationUtils.setStreamNotificationCount(param._context, param._ownerId, 0);
        }

      }

      // Unlike the counter reset, the notification is cancelled on every owner refresh, even when
      // nothing new arrived; only the first matching name is cancelled.
      if (listName.contains("sys:mentions")) {
        ServiceUtils.cancel(param._context, TweechaNotificationUtils.NotificationType.Mentions._notifyId);
      } else if (listName.contains("sys:quoted_tweets")) {
        ServiceUtils.cancel(param._context, TweechaNotificationUtils.NotificationType.QuotedTweets._notifyId);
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
      // TweetDataだけ更新。TweetListはそのまま
      final TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask task
      = new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(param._context,
              addItems.toArray(new TweetData[0]));

      // Only the tweet data is written; the list record stored for this list is left unchanged.
      task.execute2();
    }

    // Real items added, placeholders excluded. Example: 20 fetched keys plus one read-more key
    // gives 21 - 1 = 20.
    return addItemIds.size() - notCount;
  }

  /**
   * TweetDataをWeb経由で取得します。
   * 
   * @param param TweetRequestData
   * @return TweetDataリスト
   * @throws Exception
   *           TwitterException
   */
  
  public static List<TweetData> getTweetData(final TweechaRequestData param) throws Exception {
    // Chooses the request by the first matching substring of the list name, so order matters:
    // "sys:tweets_with_images" and "sys:tweets_and_replies" are tested before "sys:tweets", which
    // each contains. twitter4j exceptions propagate to the caller. Exactly one result source is
    // converted to TweetData and each result is placed in TweetDataCache.
    final List<String> itemIds = new ArrayList<String>();
    List<TweetData> tweetDataItems = new ArrayList<TweetData>();
    List<twitter4j.Status> items = null;
    ResponseList<DirectMessage> dmItems = null;
    List<User> userItems = new ArrayList<User>();

    final String account = param._twitter.getScreenName();
    final String listName = param._tweetList.getName();

    // These system properties switch off HTTP keep-alive for the whole process, affecting every
    // later connection and not only this request.
    System.setProperty("http.keepAlive", "false");
    System.setProperty("https.keepAlive", "false");

    // Always page 1 of param._count items; the since and max ids set below bound the page instead
    // of page numbers.
    final Paging paging = new Paging(1, param._count);

    // When this option is on, no since id is sent for tweet lists, and the overlap is cut on the
    // client side in the conversion loops below instead.
    final boolean isAvoidReadMoreIssueEnabled = TweechaPreference.isAvoidReadMoreIssueEnabled(param._context);
    
    if (0 < param._twitterCursor.getSinceId()) {

      if (listName.contains("sys:following")
          || listName.contains("sys:followers")) {
        // Account lists pass the cursor's since id unchanged; their paging is done by the id
        // slicing further down.
        paging.setSinceId(param._twitterCursor.getSinceId());
      } else {
        if (!isAvoidReadMoreIssueEnabled) {
          // With _containsSinceId the request asks for one id earlier, e.g. 500 becomes 499, so
          // the since item itself comes back and updateTweetData can tell that the gap is closed.
          long sinceId = param._twitterCursor.getSinceId();
          if (param._twitterCursor._containsSinceId) {
            sinceId -= 1;
          }
          paging.setSinceId(sinceId);
        }
      }

    }

    if (0 < param._twitterCursor.getMaxId()) {
      // twitter4j treats maxId as inclusive, so the item at maxId can be returned again;
      // updateTweetData handles that overlap.
      paging.setMaxId(param._twitterCursor.getMaxId());
    }

    if (listName.contains("sys:list_member")) {

      // リストメンバーを取得します。

      long cursor = param._twitterCursor.getMaxId();
      // For list members the cursor's maxId holds a paging cursor, not a tweet id; -2 marks that
      // the last page was already read, so nothing is requested.
      if (-2L == cursor) {

        return new ArrayList<TweetData>();

      }

      // The loop runs once, so each call reads one page of members; the slug is URL-encoded before
      // the request.
      for(int i = 0 ; i < 1 ; ++i) {
        final PagableResponseList<User> pagableResponseList
        = param._twitter.getUserListMembers(param._ownerId, URLEncoder.encode(param._slug, "UTF-8"), cursor);

        userItems.addAll(pagableResponseList);

        // No further page: -2 is stored so the next call returns empty at once.
        if(!pagableResponseList.hasNext()) {
          cursor = -2L;
          break;
        }

        // The next-page cursor is written back into maxId after the loop, so the following call
        // continues from it.
        cursor = pagableResponseList.getNextCursor();
      }

      // cursorを記録
      param._twitterCursor.setMaxId(cursor);

    } else if (listName.contains("sys:search")) {

      // Search counts are capped at 100; e.g. a _count of 200 sends 100. The other search branches
      // below use the same cap.
      final int noMoreCount = (100 < param._count) ? 100 : param._count;

      // 検索を取得します。
      if ("search_keyword".equals(param._twitterCursor.getSearchTarget())) {
        // キーワードでの検索

        final Query query = new Query(param._twitterCursor.getKeyword());
        query.setCount(noMoreCount);
        if (0 < param._twitterCursor.getSinceId()) {
          // Subtracting 1 makes the newest known item come back too, which updateTweetData uses to
          // detect that no gap remains; the other search branches do the same.
          query.setSinceId(param._twitterCursor.getSinceId() - 1);
        }

        if (0 < param._twitterCursor.getMaxId()) {
          query.setMaxId(param._twitterCursor.getMaxId());
        }

        final QueryResult result = param._twitter.search(query);
        items = result.getTweets();

      } else if ("search_user".equals(param._twitterCursor.getSearchTarget())) {
        // ユーザー名での検索

        final int maxpage = 10;
        // Reads up to 10 pages of users. A page whose first user was already collected is treated
        // as a repeat and ends the loop; a page of fewer than 20 users is taken as the last one.
        for (int page = 1; page <= maxpage; ++page) {

          final ResponseList<User> response = param._twitter.searchUsers(param._twitterCursor.getKeyword(), page);

          // 重複したリストは読み込まない。
          if (0 < response.size() && userItems.contains(response.get(0))) {
            break;
          }

          userItems.addAll(response);

          // さらに読まない場合の条件
          if (20 > response.size()) {
            break;
          }
        }

      } else {

        // An unknown search target is reported as an Exception whose message includes the target
        // value.
        throw new Exception(param._context.getString(R.string.error_unknown_access_with_code,
            param._twitterCursor.getSearchTarget()));

      }
    } else if (listName.contains("sys:timeline")) {

      // タイムラインを取得します。
      items = param._twitter.getHomeTimeline(paging);

    } else if (listName.contains("sys:tweets_with_images")) {
      // 画像付きタイムライン

      final int noMoreCount = (100 < param._count) ? 100 : param._count;

      // Searches the target user's own posts that aren't retweets and that contain any of the
      // listed media host terms.
      final String text = "-RT from:" + param._targetScreenName
          + " ( pic.twitter.com OR twimg.com OR twitpic.com OR flickr.com OR flic.kr OR moby.to OR yfrog.com OR movapic.com OR f.hatena.ne.jp OR img.ly OR twitgoo.com OR imgur.com OR youtube.com OR youtu.be OR ow.ly/i OR instagram.com OR instagr.am OR photozou.jp/photo OR p.twipple.jp) ";

      final Query query = new Query(text);
      query.setCount(noMoreCount);
      if (0 < param._twitterCursor.getSinceId()) {
        query.setSinceId(param._twitterCursor.getSinceId() - 1);
      }

      if (0 < param._twitterCursor.getMaxId()) {
        query.setMaxId(param._twitterCursor.getMaxId());
      }

      final QueryResult result = param._twitter.search(query);
      items = result.getTweets();

    } else if (listName.contains("sys:replies")) {

      final int noMoreCount = (100 < param._count) ? 100 : param._count;

      // Replies to the target are found by search, so they are limited to what search returns.
      final String text = "to:" + param._targetScreenName;

      final Query query = new Query(text);
      query.setCount(noMoreCount);
      if (0 < param._twitterCursor.getSinceId()) {
        query.setSinceId(param._twitterCursor.getSinceId() - 1);
      }

      if (0 < param._twitterCursor.getMaxId()) {
        query.setMaxId(param._twitterCursor.getMaxId());
      }

      final QueryResult result = param._twitter.search(query);
      items = result.getTweets();

    } else if (listName.contains("sys:retweets_by_me_and_rt")) {
      final int noMoreCount = (100 < param._count) ? 100 : param._count;

      // Posts from the target that contain "RT", found by search.
      final String text = "RT from:" + param._targetScreenName;

      final Query query = new Query(text);
      query.setCount(noMoreCount);
      if (0 < param._twitterCursor.getSinceId()) {
        query.setSinceId(param._twitterCursor.getSinceId() - 1);
      }

      if (0 < param._twitterCursor.getMaxId()) {
        query.setMaxId(param._twitterCursor.getMaxId());
      }

      final QueryResult result = param._twitter.search(query);
      items = result.getTweets();

    } else if (listName.contains("sys:stream_notifications")) {

      // Read from the local SQLite database, not the API; these rows take priority over every
      // other source in the conversion below.
      tweetDataItems = TweechaSQLiteOpenHelper.getInstance(param._context).selectTweetDataForStreamNotifications(param._targetScreenName, paging);

    } else if (listName.contains("sys:quoted_tweets")) {

      final int noMoreCount = (100 < param._count) ? 100 : param._count;

      // The query text comes from TwitterUtils for the target screen name; the search options
      // match the other search branches.
      final String text = TwitterUtils.getQuoteTweetsSearchKeyword(param._targetScreenName, 0);

      final Query query = new Query(text);
      query.setCount(noMoreCount);
      if (0 < param._twitterCursor.getSinceId()) {
        query.setSinceId(param._twitterCursor.getSinceId() - 1);
      }

      if (0 < param._twitterCursor.getMaxId()) {
        query.setMaxId(param._twitterCursor.getMaxId());
      }

      final QueryResult result = param._twitter.search(query);
      items = result.getTweets();

    } else if (listName.contains("sys:who_retweeted")) {

      final int noMoreCount = (100 < param._count) ? 100 : param._count;

      // Finds "RT @target" posts while excluding posts by the target and replies to the target.
      final String text = "RT @" + param._targetScreenName + " -to:" + param._targetScreenName + " -from:" + param._targetScreenName;

      final Query query = new Query(text);
      query.setCount(noMoreCount);
      if (0 < param._twitterCursor.getSinceId()) {
        query.setSinceId(param._twitterCursor.getSinceId() - 1);
      }

      if (0 < param._twitterCursor.getMaxId()) {
        query.setMaxId(param._twitterCursor.getMaxId());
      }

      final QueryResult result = param._twitter.search(query);
      items = result.getTweets();

    } else if (listName.contains("sys:mentions")) {

      if (param._isOwner) {
        // The owner's mentions come from the mentions timeline; mentions of another user can only
        // be searched for, which the else branch does.
        items = param._twitter.getMentionsTimeline(paging);
      } else {
        // 他人宛のメンションはリツイートを除外して検索する
        final int noMoreCount = (100 < param._count) ? 100 : param._count;

        final String text = "exclude:retweets @" + param._targetScreenName;

        final Query query = new Query(text);
        query.setCount(noMoreCount);
        if (0 < param._twitterCursor.getSinceId()) {
          query.setSinceId(param._twitterCursor.getSinceId() - 1);
        }

        if (0 < param._twitterCursor.getMaxId()) {
          query.setMaxId(param._twitterCursor.getMaxId());
        }

        final QueryResult result = param._twitter.search(query);
        items = result.getTweets();
      }

    } else if (listName.contains("sys:tweets_and_replies")) {

      // 指定ユーザータイムラインを取得します。
      items = param._twitter.getUserTimeline(param._targetScreenName, paging, false);

    } else if (listName.contains("sys:tweets")) {

      // 指定ユーザータイムラインを取得します。
      items = param._twitter.getUserTimeline(param._targetScreenName, paging, true);

    } else if (listName.contains("sys:following")
        || listName.contains("sys:followers")) {

      // フォローまたはフォロワーのユーザー一覧を取得します。

      long[] lds = param._twitterCursor.getIDs();
      // The full id set is fetched, one call with cursor -1, when the cursor holds no ids or no
      // max id, and it is saved back into the cursor so later pages slice the same array instead
      // of refetching.
      if (0 >= lds.length // 久々に「さらに読む」で取得したときidsがない場合
              || 0 >= param._twitterCursor.getMaxId()) { // はじめから取得する場合
        // 指定ユーザーのIDを取得します。
        final IDs ids = listName.contains("sys:following") ? param._twitter.getFriendsIDs(
                param._targetScreenName, -1) : param._twitter.getFollowersIDs(
                        param._targetScreenName, -1);
        lds = ids.getIDs();

        // ids(フルセット)を記録
        param._twitterCursor.setIDs(lds);
      }

      // maxId holds the last user id already shown, and the slice starts just after it. Example:
      // ids 9, 7, 5, 3 with maxId 7 gives start 2. If maxId isn't in the array, start stays 0.
      int start = 0;
      if (0 < param._twitterCursor.getMaxId()) {
        final long maxId = param._twitterCursor.getMaxId();
        for (int i = 0; i < lds.length; ++i) {
          if (maxId == lds[i]) {
            start = i + 1;
            break;
          }
        }
      }

      // Capped at 100 and clipped to what is left. Example: 4 ids, start 2, _count 50 gives 2.
      int count = (100 < param._count) ? 100 : param._count;
      if (count > lds.length - start) {
        count = lds.length - start;
      }

      if (0 < param._twitterCursor.getSinceId()) {
        final long sinceId = param._twitterCursor.getSinceId();
        // Stops the slice before the first id equal to sinceId, because that user and everyone
        // after it are already shown. Example: start 0, ids 9, 7, 5, sinceId 7 gives count 1.
        for (int i = start, j = 0; 
                i < lds.length && j < count; 
                ++i, ++j) {
          if (sinceId == lds[i]) {
            count = j; // 取得済み分までしか取得しない
            break;
          }
        }
      }

      if (count > 0) {

        // 切り取る
        final long[] lds2 = new long[count];
        for (int i = 0; i < lds2.length; ++i) {
          lds2[i] = lds[i + start];
        }

        // The looked-up users are put back in the order of lds2; each match is removed from the
        // response to shorten later scans, and an id with no returned user is skipped.
        ResponseList<User> users = param._twitter.lookupUsers(lds2);
        for (final long id : lds2) {
          for (int i = 0; i < users.size(); ++i) {
            if (id == users.get(i).getId()) {
              userItems.add(users.get(i));
              users.remove(i);
              break;
            }
          }
        }
      }

    } else if (listName.contains("sys:favorites")) {

      // ユーザーのお気に入りを取得します。
      items = param._twitter.getFavorites(param._targetScreenName, paging);

    } else if (listName.contains("sys:direct_messages")) {

      // ユーザーが受け取ったメッセージを取得します。
      dmItems = param._twitter.getDirectMessages(paging);

    } else if (listName.contains("sys:sent_direct_messages")) {

      // ユーザーが送ったメッセージを取得します。
      dmItems = param._twitter.getSentDirectMessages(paging);

    } else if (listName.contains("sys:retweets_of_me")) {

      // リツイートされた自分のツイートを取得します。
      items = param._twitter.getRetweetsOfMe(paging);

    } else if (listName.contains("sys:retweeted_by")) {

      // ここでは何も取得しない

    } else {

      // The text after PREFIX_LISTS must be a decimal list id within long range. Otherwise
      // parseLong throws NumberFormatException.
      if (listName.indexOf(PREFIX_LISTS) >= 0) {

        // 指定したリストのタイムラインを取得します。
        final long id = Long.parseLong(listName
                .substring(listName.indexOf(PREFIX_LISTS) + PREFIX_LISTS.length()));

        // Requests the statuses of the user list whose id follows the marker, using the same
        // paging as the timelines.
        items = param._twitter.getUserListStatuses(id, paging);

      } else {

        // A name that matches no branch and has no list marker is reported as an Exception with
        // the name in the message.
        throw new Exception(param._context.getString(R.string.error_unknown_access_with_code, listName));

      }

    }

    final List<TweetData> result = new ArrayList<TweetData>();
    // The cursor's since id is read again after the branches, so a list-member call that rewrote
    // maxId doesn't affect it.
    final long readedSinceId = param._twitterCursor.getSinceId();

    // Only one source is converted, checked in this order: local rows, statuses, users, direct
    // messages; "sys:retweeted_by" fills none of them and yields an empty list.
    if (tweetDataItems.size() > 0) {

      result.addAll(tweetDataItems);

    } else  if (items != null && items.size() > 0) {

      // ツイートデータを作成
      for (final twitter4j.Status item : items) {
        
        // With the option on, conversion stops at the first status older than the stored since id,
        // which assumes newest-first order. Example: since id 500 keeps 520, 510 and 500 and stops
        // at 490; keeping 500 itself lets updateTweetData still see the overlap.
        if (isAvoidReadMoreIssueEnabled && 0 < readedSinceId) {
          // 以前のタイムラインと重複する場合は読み込まない
          if (readedSinceId > item.getId()) {
            break;
          }
        }
        
        // createTweetData also caches a retweet's inner status and fills in media URLs already
        // stored in the database.
        final TweetData data = createTweetData(param._context, account, item);

        result.add(data);
      }

    } else if (userItems != null && userItems.size() > 0) {
      // ツイートデータを作成
      for (final User item : userItems) {
        final TweetData data = new TweetData(param._context, account, item);

        result.add(data);
      }

    } else if (dmItems != null && dmItems.size() > 0) {
      // ツイートデータを作成
      for (final DirectMessage item : dmItems) {
        
        // Same cut as for statuses, applied to direct message ids.
        if (isAvoidReadMoreIssueEnabled && 0 < readedSinceId) {
          // 以前のタイムラインと重複する場合は読み込まない
          if (readedSinceId > item.getId()) {
            break;
          }
        }
        
        final TweetData data = new TweetData(account, item);

        result.add(data);
      }
    }

    // ツイートデータをキャッシュに入れる
    for (final TweetData data : result) {
      // Each result is placed in TweetDataCache so later code can reach it by key.
      String key = TweetDataCache.set(data);
      itemIds.add(key);
    }

    return result;
  }

  /**
   * スクリーンネームとハッシュタグを判別してClickableSpanを設定したテキストを作成します。
   * @param context コンテキスト
   * @param callback コールバック
   * @param text テキスト
   * @return ClickableSpan
   */
  public static Spannable getSpannaleText(final Context context, final TwitterClickableSpanCallback callback, final String text) {
    
    // Two passes over the same text: mentions first, then hashtags, each match getting a
    // TwitterClickableSpan bound to the matched string. EXCLUSIVE_EXCLUSIVE keeps text typed at a
    // span's edges outside it.
    final SpannableString spannableText = new SpannableString(text);

    // A mention is "@" followed by ASCII letters, digits or underscores. Example: "hi @abc!" spans
    // "@abc".
    final Pattern scheme = Pattern.compile("(@[0-9a-zA-Z_]+)");

    final Matcher match = scheme.matcher(text);
    
    while (match.find()) {

      String scheme_str = match.group(1);
      
      final TwitterClickableSpan span = new TwitterClickableSpan(context, callback, scheme_str);
      spannableText.setSpan(span, match.start(1), match.end(1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // A hashtag is "#" followed by characters other than "#" and whitespace, so "#a#b" yields two
    // spans, "#a" and "#b", and trailing punctuation such as "#x," is included.
    final Pattern hashtag = Pattern.compile("(#[^#\\s]+)");

    final Matcher hashMatch = hashtag.matcher(text);
    while (hashMatch.find()) {

      String hashtag_str = hashMatch.group(1);
      
      final TwitterClickableSpan span = new TwitterClickableSpan(context, callback, hashtag_str);
      spannableText.setSpan(span, hashMatch.start(1), hashMatch.end(1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return spannableText;
  }

  /**
   * 付加情報テキストを取得します。
   * 
   * @param context
   *          コンテキスト
   * @param item
   *          データ
   * @param splitter
   *          区切り文字列
   * @return 付加情報テキスト
   */
  public static String getAdditionText(final Context context, final TweetData item, final String splitter) {

    // Joins the "via" source text and the reply target text; the splitter is placed only when both
    // are present. Example: a source and a reply target give via-text + splitter + reply-text, and
    // an empty source gives the reply text alone.
    String additionText = item.getSource();
    String inReplyToScreenName = item.getInReplyToScreenName();
    String inReplyToSplitter = "";

    if (!StringUtils.isNullOrEmpty(additionText)) {
      additionText = context.getString(R.string.twitter_via, additionText);
      inReplyToSplitter = splitter;
    }
    if (StringUtils.isNullOrEmpty(inReplyToScreenName)) {
      inReplyToScreenName = "";
    } else {
      inReplyToScreenName = inReplyToSplitter + context.getString(R.string.twitter_reply_to, inReplyToScreenName);
    }
    return additionText + inReplyToScreenName;
  }
  
  /**
   * URLを取得します。
   * @param item TweetData
   * @param withLF 改行
   * @return URL
   */
  public static String getUrl(final TweetData item, final boolean withLF) {
    
    // Only status and user items produce a URL; any other type gives an empty string. withLF
    // prefixes a newline so the URL can be appended after a tweet's text.
    String url = "";
    
    switch (item.getType()) {
    case status: 
      url += (withLF) ? "\n" : "";//改行コード
      url += TwitterUtils.getStatusUrl(item.getScreenName(), item.getOriginalId());
      break;
    case user: 
      url += (withLF) ? "\n" : "";//改行コード
      url += TwitterUtils.getUserUrl(item.getScreenName());
      break;
    }
    
    return url;
  }
  
  /**
   * アクセス後に、スクロール位置を移動します。
   * @param context コンテキスト
   * @param listView リストビュー
   * @param tpos リストビューのtopPosition
   * @param tposY リストビューのtopPositionY
   * @param index 位置
   * @param addCount 追加されたアイテム数
   */
  public static void moveOnRefresh(final Context context, final ListView listView, final int tpos, final int tposY, final int index, final int addCount) {
    // The "move_on_refresh" preference decides the scroll. With "bottom" (the default) the last
    // added row is selected: index 4 with 10 added selects 13, and index 0 selects addCount. With
    // "top" the insertion index is selected, or row 1 past the header when index is 0 or less. Any
    // other value shifts the previous top row by addCount and keeps its pixel offset, e.g. tpos 3
    // with 10 rows added above becomes 13.
    final String moveTo = PreferenceUtils.getString(context,  "move_on_refresh", "bottom");
    
    if ("bottom".equals(moveTo)) {
      final int offset = (index <= 0) ? 0 : 1;
      listView.setSelection(index + addCount - offset);
      
    } else if ("top".equals(moveTo)) {
      if (index > 0) {
        listView.setSelection(index);
      } else {
        listView.setSelection(1); // add header item
      }
      
    } else {
      listView.setSelectionFromTop(tpos+addCount, tposY);
    }
  }
  
  /**
   * 取得したリストからTwitterCursorを設定します。
   * @param context コンテキスト
   * @param listView リストビュー
   * @param position 位置
   * @param target 検索対象
   * @param keyword キーワード
   * @param ids アカウントリストの場合IDsを指定
   * @throws IOException IOException
   * @throws ClassNotFoundException ClassNotFoundException
   * @throws ParseException ParseException
   */
  public static TwitterCursor createTwitterCursor(final Context context, final ListView listView, final int position, final String target, final String keyword, final long[] ids) 
      throws IOException, ClassNotFoundException, ParseException {
    // The cursor bounds come from the rows around position. The row below gives sinceId and the
    // row above gives maxId; zero or negative ids are not set. Adapter items are cache keys, and
    // the adapter must be a TweetAdapter.
    final TwitterCursor twitterCursor = new TwitterCursor();
    
    twitterCursor.setSearchTarget(target);
    twitterCursor.setKeyword(keyword);
    twitterCursor.setIDs(ids);
    
    if (listView != null) {
      final TweetAdapter adapter = (TweetAdapter)AndroidUtils.getListAdapter(listView);

      // 次の項目のIDをsinceIdにする
      if (-1 <= position && (adapter.getCount() - 1) > position ) {
        
        // Example: position 5 with row 6 holding id 200 sets sinceId 200. Position -1 reads row 0,
        // and the last row reads nothing.
        final long sinceId = TweetDataCache.get(context, adapter.getItem(position + 1)).getOriginalId();
        
        if (0 < sinceId) {
          twitterCursor.setSinceId(sinceId);
        }
      }
      
      // 前の項目のIDをmaxIdにする
      if (1 <= position ) {
        final TweetData tweetData = TweetDataCache.get(context, adapter.getItem(position - 1));
        
        // Normally the row above sets maxId, e.g. id 300. If that row has a positive
        // _inReplyFromStatusId and position is 2 or more, the row two above is used minus 1, e.g.
        // 450 gives maxId 449.
        long maxId = tweetData.getOriginalId();
        if (0 < tweetData._inReplyFromStatusId
                && 2 <= position) {
          maxId = TweetDataCache.get(context, adapter.getItem(position - 2)).getOriginalId() - 1;
        } 
      
        if (0 < maxId) {
          twitterCursor.setMaxId(maxId);
        }
      }
    }
    
    return twitterCursor;
  }

  /**
   * 取得したリストからTwitterCursorを設定します。
   * @param context コンテキスト
   * @param listView リストビュー
   * @param position 位置
   * @throws IOException IOException
   * @throws ClassNotFoundException ClassNotFoundException
   * @throws ParseException ParseException
   */
  public static TwitterCursor createTwitterCursor(final Context context, final ListView listView, final int position) 
  throws IOException, ClassNotFoundException, ParseException {
    // No search target, keyword or id set.
    return createTwitterCursor(context, listView, position, null, null, null);
  }

  /**
   * 取得したリストからTwitterCursorを設定します。
   * @param context コンテキスト
   * @param listView リストビュー
   * @param position 位置
   * @param target 検索対象
   * @param keyword キーワード
   * @throws IOException IOException
   * @throws ClassNotFoundException ClassNotFoundException
   * @throws ParseException ParseException
   */
  public static TwitterCursor createTwitterCursor(final Context context, final ListView listView, final int position, final String target, final String keyword) 
  throws IOException, ClassNotFoundException, ParseException {
    // Search variant: target and keyword are stored, no id set.
    return createTwitterCursor(context, listView, position, target, keyword, null);
  }

  /**
   * 取得したリストからTwitterCursorを設定します。
   * @param context コンテキスト
   * @param listView リストビュー
   * @param position 位置
   * @param ids アカウントリストの場合IDsを指定
   * @throws IOException IOException
   * @throws ClassNotFoundException ClassNotFoundException
   * @throws ParseException ParseException
   */
  public static TwitterCursor createTwitterCursor(final Context context, final ListView listView, final int position, final long[] ids) 
  throws IOException, ClassNotFoundException, ParseException {
    // Account-list variant: the id set is stored so getTweetData can slice it without refetching.
    return createTwitterCursor(context, listView, position, null, null, ids);
  }

  /**
   * ダイアログタイプを取得します。<br>
   * TwitterExceptionの場合Toastにします。
   * @param dialogType ダイアログタイプ
   * @param throwable Throwable
   * @return テキスト
   */
  public static DialogType getDialogType(final DialogType dialogType, final Exception throwable) {

    // Any TwitterException is downgraded to a toast; every other exception keeps the requested
    // type.
    return (throwable instanceof TwitterException) ? DialogType.Toast : dialogType;
  }

  /**
   * エラーを表示します。(TwitterExceptionInfoのショートカットメソッド)
   * @param context コンテキスト
   * @param throwable Throwable
   * @param parameters Parameters
   * @return 該当するとき、ダイアログを返します。
   */
  public static AlertDialog showError(final Context context, final Throwable throwable, final Parameters parameters) {

    // The message and final dialog type are computed when showDialog runs; for a TwitterException
    // they come from the error itself, so an Error type may end up as a toast or an alert.
    final TwitterExceptionInfo info = new TwitterExceptionInfo(context, DialogType.Error, ErrorType.Error, throwable, parameters);
    return info.showDialog();
  }

  /**
   * 警告Toastを表示します。(TwitterExceptionInfoのショートカットメソッド)
   * @param context コンテキスト
   * @param throwable Throwable
   * @param parameters Parameters
   * @return 該当するとき、ダイアログを返します。
   */
  public static AlertDialog showWarningToast(final Context context, final Throwable throwable, final Parameters parameters) {

    // Starts as Toast, and setDialogType never overrides a toast, so the result stays a toast
    // whatever execute picks; only the message follows the error.
    final TwitterExceptionInfo info = new TwitterExceptionInfo(context, DialogType.Toast, ErrorType.Warning, throwable, parameters);
    return info.showDialog();
  }

  /**
   * カメラを起動する場合に呼び出します。<br>
   * 写真Uriを指定するようにしてオンメモリの破棄にそなえます。<br>
   * startActivityForResultを呼び出して、結果を受け取ります。
   * @param activity アクティビティ
   * @param requestCode requestCode
   * @param appName アプリ名
   */
  public static void startCamera(final Activity activity, final int requestCode, final String appName) {

    final Uri uri = ImageUtils.getPhotoUri(activity, appName);
    // The target Uri is saved in preferences before the camera starts, so getStartCameraResult can
    // still find it if the result intent carries no data.
    TweechaPreference.setPhotoUri(activity, uri.toString());

    Intent intent = new Intent();
    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

    // The result arrives in the activity's onActivityResult under requestCode;
    // getStartCameraResult then turns it into a Uri.
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * カメラの撮影結果のUriを取得します。<br>
   * 結果にUriが含まれない場合は保存しておいた写真Uriを使います。
   * @param context コンテキスト
   * @param intent Intent
   * @return Uri
   */
  public static Uri getStartCameraResult(final Context context, final Intent intent) {

    Uri uri = null;

    // The Uri returned in the result intent wins; otherwise the one saved by startCamera is parsed
    // back.
    if (intent != null && intent.getData() != null) {
      uri = intent.getData();
    } else {
      uri = Uri.parse(TweechaPreference.getPhotoUri(context));

    }

    return uri;
  }

  /**
   * 背景を設定します。
   * @param activity アクティビティ
   */
  public static void setBackground(final ActionBarActivity activity) {

    final ImageView backgroundImageView = (ImageView)activity.findViewById(R.id.backgroundImageView);

    // Priority: the konami_command flag forces a fixed drawable, then a theme background image,
    // and only when neither applies is the ambient overlay colour set, if the layout has that
    // view.
    if (PreferenceUtils.getBoolean(activity, "konami_command")) {
      backgroundImageView.setImageResource(R.drawable.gradius_pichan);

    } else {
      final Drawable background = TweechaThemePreference.getBackground(activity);

      if (background != null) {
        backgroundImageView.setImageDrawable(background);

      } else {
        final ImageView imageView = (ImageView)activity.findViewById(R.id.ambientOverlayImageView);

        // 雰囲気オーバーレイ色を設定
        if (imageView != null) {
          TweechaColorUtils.setAmbientOverlayColor(activity, imageView);
        }
      }
    }
  }

  /**
   * アイコンドローアブルを取得します。<br>
   * @param context コンテキスト
   * @param iconId 標準
   * @return Drawable
   */
  public static Drawable getIcon(final Context context, final int iconId) {
    final Drawable drawable = TweechaThemePreference.getIcon(context, iconId);

    // Also stores the drawable in a DialogUtils static field, so later dialogs use it; the most
    // recent call wins.
    DialogUtils.s_iconDrawable = drawable;
    return drawable;
  }

  /**
   * Retweeted screenNameがtweechaかチェックします。
   * @param context コンテキスト
   * @return tweechaのときtrue
   */
  public static boolean isRetweetedAboutTweecha(final Context context) {

    // One-shot check: when the stored retweeted screen name equals "tweecha" it is cleared and
    // true is returned, so an immediate second call returns false.
    final String deleteTarget = "tweecha";

    if (!TweechaPreference.getRetweetedScreenName(context).equals(deleteTarget)) {
      return false;
    }
    TweechaPreference.setRetweetedScreenName(context, null);

    return true;
  }

  /**
   * Tweetにtweechaが含まれているかチェックします。<br>
   * @param context コンテキスト
   * @param tweet ツイート
   * @return 含まれているときtrue
   */
  public static boolean isAboutTweecha(final Context context, final String tweet) {
    
    if (tweet == null) { return false; }

    // True only when the simplified text contains one of the three name variants, does not contain
    // the screen-name form that TwitterUtils builds for "tweecha", and is not exactly one of the
    // variants. Example: a simplified text equal to "tweecha" alone gives false.
    final String simpleText = TwitterCoreUtils.toSimpleTweet(tweet);

    final String tweechaTag = "tweecha";

    if ((!simpleText.contains(tweechaTag)
            && !simpleText.contains(TweechaUtils.APPNAME_TWEECHA_JA_HIRAGANA)
            && !simpleText.contains(TweechaUtils.APPNAME_TWEECHA_JA_KATAKANA))
            || simpleText.contains(TwitterUtils.getScreenNameWithMark(tweechaTag))
            || simpleText.equals(tweechaTag)
            || simpleText.equals(TweechaUtils.APPNAME_TWEECHA_JA_HIRAGANA)
            || simpleText.equals(TweechaUtils.APPNAME_TWEECHA_JA_KATAKANA)
            ) {

      return false;
    }

    return true;
  }
  
  /**
   * リツイート元のTweetDataを作成してキャッシュし、そのキーを返します。
   * @param context コンテキスト
   * @param account アカウント
   * @param status Status
   * @return キー。リツイートでない場合null
   */
  public static String getRetweetedStatusDataKey(final Context context, final String account, final twitter4j.Status status) {
    String retweetedStatusDataKey = null;
    
    // For a retweet the inner status is converted with no nested key of its own and cached; the
    // returned key links the outer TweetData to it. Null status or a non-retweet gives null.
    if (null != status
        && null != status.getRetweetedStatus()) {
      final TweetData retweetedStatusData = new TweetData(context, account, status.getRetweetedStatus(), null);
      retweetedStatusDataKey = TweetDataCache.set(retweetedStatusData);
    }
    
    return retweetedStatusDataKey;
  }
  
  /**
   * 画像を補完します.
   * @param context 
   * @param tweetData
   */  
  public static void replaceMediaUrls(final Context context, TweetData tweetData) {
    
    // Only items that have media are checked. When the copy stored under the same key has more
    // media URLs, its list replaces the fresh one (the reference is shared, not copied); fewer or
    // equal keeps the fresh list. Database read errors are printed and ignored.
    if (tweetData._mediaUrls.size() > 0) {
      
      try {
        final TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper.getInstance(context);
        
        List<TweetData> removePractice = helper.selectTweetData(tweetData.getKey());
        
        if (removePractice.size() > 0) {
          TweetData tweetData2 = removePractice.get(0);
          if (tweetData._mediaUrls.size() < tweetData2._mediaUrls.size()) {
            tweetData._mediaUrls = tweetData2._mediaUrls;//入れ替えて終わり
          }
        }
      } catch (final IOException e) {
        e.printStackTrace();
        
      } catch (final ClassNotFoundException e) {
        e.printStackTrace();
        
      } catch (final ParseException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * TweetDataを作成します。
   * @param context コンテキスト
   * @param account アカウント
   * @param status Status
   * @return TweetData
   */
  public static TweetData createTweetData(final Context context, final String account, final twitter4j.Status status) {
    // The inner status is cached first so its key can be passed into the outer TweetData; the
    // media fill-in then uses the outer item's key.
    final TweetData data = new TweetData(context, account, status, getRetweetedStatusDataKey(context, account, status));
    
    // DBに保存済みのメディアURLで補完
    replaceMediaUrls(context, data);
    
    return data;
  }
  
  /**
   * ボタンの背景を設定します。
   * @param activity アクティビティ
   * @param isMainColor メインカラー
   */
  public static void setButtonsBackground(final Activity activity, final boolean isMainColor) {

    final LinearLayout buttonsLayout = (LinearLayout)activity.findViewById(R.id.buttonsLayout);

    // Gradient buttons take precedence. When setGradientButtons returns false, the transparent
    // option picks a light or dark drawable, and otherwise a solid light or dark platform colour,
    // both chosen by the theme.
    if (!TweechaColorUtils.setGradientButtons(activity, isMainColor, buttonsLayout)) {
      if (TweechaPreference.isTransparentBackgroundOfButtons(activity)) {
        buttonsLayout.setBackgroundResource(
          AndroidUtils.isLightTheme(activity) ? R.drawable.button_transparent_light : R.drawable.button_transparent);
      } else {

        buttonsLayout.setBackgroundColor(
            activity.getResources().getColor(
              AndroidUtils.isLightTheme(activity) ? android.R.color.background_light : android.R.color.background_dark));
      }
    }
  }

  /**
   * ふぁぼします。
   * @param activity アクティビティ
   * @param tweetData TweetData
   * @param listener リスナー
   * @param isConfirm 確認ダイアログを出力するときtrue
   */
  public static void favorite(final Activity activity, final TweetData tweetData, final FavoriteTaskListener listener, final boolean isConfirm) {

    // When posting is set to anything other than this app, the favourite is handed to the official
    // app with no task and no confirmation. Unlike retweet, the item is used as given, without
    // resolving a retweet to its inner status.
    if (TwitterAppType.tweecha_app != TweechaPreference.getPostTweetOn(activity)) {

      TwitterUtils.favoriteOnOfficialTwitterApp(activity, tweetData.getOriginalId());

    } else if (!isConfirm) {

      //ふぁぼします。
      try {
        final FavoriteTask task = new FavoriteTask(activity, tweetData.getKey(), listener);
        // Errors while building or starting the task are shown as an error dialog instead of
        // propagating.
        task.execute2();
      } catch (final Exception e) {
        DialogUtils.showError(activity, e, null);
      }

    } else {

      // 確認ダイアログを出力する
      final DialogInterface.OnClickListener dialogButtonclickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          // The dialog is dismissed for either button; only the positive button starts the task.
          dialog.dismiss();

          if (DialogInterface.BUTTON_POSITIVE == which) {
            //ふぁぼします。
            try {
              final FavoriteTask task = new FavoriteTask(activity, tweetData.getKey(), listener);
              task.execute2();
            } catch (final Exception e) {
              DialogUtils.showError(activity, e, null);
            }
          }
        }
      };

      // The prompt follows the item's current state: a favourited tweet gets the unfavourite
      // wording.
      final int messageId = (tweetData.isFavorited()) ? R.string.dialog_confirm_unfavorite
          : R.string.dialog_confirm_favorite;

      final String message = activity.getString(messageId);

      DialogUtils.showConfirm(activity, message, dialogButtonclickListener);
    }
  }

  /**
   * ふぁぼします。
   * @param activity アクティビティ
   * @param tweetData TweetData
   * @param listener リスナー
   */
  public static void favorite(final Activity activity, final TweetData tweetData, final FavoriteTaskListener listener) {

    // The confirmation flag comes from the favourite confirmation preference.
    favorite(activity, tweetData, listener, TweechaPreference.confirmsOnFavorite(activity));
  }

  /**
   * ♻します。
   * @param activity アクティビティ
   * @param tweetData TweetData
   * @param listener リスナー
   * @param isConfirm 確認ダイアログを出力するときtrue
   */
  public static void retweet(final Activity activity, final TweetData tweetData,
      final RetweetTaskListener listener, final boolean isConfirm) {

    // Outside this app the retweet goes to the official app directly, skipping the checks below.
    if (TwitterAppType.tweecha_app != TweechaPreference.getPostTweetOn(activity)) {

      TwitterUtils.retweetOnOfficialTwitterApp(activity, tweetData.getOriginalId());
      
    } else {
      // Checks in order: a retweet is resolved to its inner status (a cache miss stops here), a
      // protected author can't be retweeted, and then the local throttle. Any of them stopping
      // leaves no task started.
      final TweetData targetTweetData = getRetweetedTweetData(activity, tweetData);
      if (null == targetTweetData) {
        return;
      }

      if (targetTweetData.isProtected()) {
        DialogUtils.showWarning(activity, activity.getString(R.string.info_cannot_retweet));
        return;
      }
      
      if (isRetweetsLimited(activity)) {
        return;
      }
      
      if (!isConfirm) {
        
        //♻します。
        RetweetTask task = new RetweetTask(activity, tweetData.getOriginalId(), targetTweetData.getScreenName(), listener);
        task.execute2();
        
      } else {
        
        // つぶやきを公式RTしますか？[RT]
        DialogInterface.OnClickListener dialogButtonclickListener = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            if(DialogInterface.BUTTON_POSITIVE == which){
              
              //♻します。
              RetweetTask task = new RetweetTask(activity, tweetData.getOriginalId(), targetTweetData.getScreenName(), listener);
              task.execute2();
            }
          }
        };

        DialogUtils.showConfirm(activity, activity.getString(R.string.dialog_confirm_retweet), dialogButtonclickListener);
      }
    }
  }

  /**
   * ♻します。
   * @param activity 
   * @param tweetData 
   */
  public static void retweet(final Activity activity, final TweetData tweetData, final RetweetTaskListener listener) {

    // The confirmation flag comes from the retweet confirmation preference.
    retweet(activity, tweetData, listener, TweechaPreference.confirmsOnRetweet(activity));
  }

  /**
   * ♻&ふぁぼします。
   * @param activity アクティビティ
   * @param tweetData TweetData
   * @param listener リスナー
   * @param isConfirm 確認ダイアログを出力するときtrue
   */
  public static void retweetAndFavorite(final Activity activity, final TweetData tweetData,
      final RetweetAndFavoriteTaskListener listener, final boolean isConfirm) {
    
    // Same checks as retweet, but there is no branch for the official app: this always runs here
    // or asks first.
    final TweetData targetTweetData = getRetweetedTweetData(activity, tweetData);
    if (null == targetTweetData) {
      return;
    }
    
    if (targetTweetData.isProtected()) {
      DialogUtils.showWarning(activity, activity.getString(R.string.info_cannot_retweet));
      return;
    }
    
    if (isRetweetsLimited(activity)) {
      return;
    }

    if (!isConfirm) {
      
      //♻&ふぁぼします。
      try {
        // The task gets the given item's key and original id plus the resolved author's screen
        // name.
        final RetweetAndFavoriteTask task
        = new RetweetAndFavoriteTask(activity, tweetData.getKey(), tweetData.getOriginalId(), targetTweetData.getScreenName(), listener);
        
        task.execute2();
      } catch (final Exception e) {
        DialogUtils.showError(activity, e, null);
      }
      
    } else {
      
      // 確認ダイアログを出力する
      // ♻&ふぁぼしますか？[RTふぁぼ]
      DialogInterface.OnClickListener dialogButtonclickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();

          if(DialogInterface.BUTTON_POSITIVE == which){
            
          //♻&ふぁぼします。
            try {
              final RetweetAndFavoriteTask task
              = new RetweetAndFavoriteTask(activity, tweetData.getKey(), tweetData.getOriginalId(), targetTweetData.getScreenName(), listener);
              
              task.execute2();
            } catch (final Exception e) {
              DialogUtils.showError(activity, e, null);
            }
          }
        }
      };

      DialogUtils.showConfirm(activity, activity.getString(R.string.conf_retweet_and_favorite), dialogButtonclickListener);
    }
  }

  /**
   * The confirmation flag comes from its own preference, separate from the retweet and favourite
   * ones.
   */
  public static void retweetAndFavorite(final Activity activity, final TweetData tweetData, final RetweetAndFavoriteTaskListener listener) {
    
    retweetAndFavorite(activity, tweetData, listener, TweechaPreference.confirmsOnRetweetAndFavorite(activity));
  }

  /**
   * 返信します。
   * @param activity アクティビティ
   * @param requestCode ツイートActivityからの結果を受け取るためのリクエストコード
   * @param tweetData TweetData
   * @param accountData AccountData
   * @param twitterAppType TwitterApp種別(open outer application)
   */
  public static void reply(final Activity activity, final int requestCode, 
      final TweetData tweetData, final AccountData accountData, final TwitterAppType twitterAppType) {
    
    final Intent intent = new Intent(activity, TweetActivity.class);

    // A cache miss for a retweet's inner status makes this return without opening anything.
    final TweetData targetTweetData = getRetweetedTweetData(activity, tweetData);
    if (null == targetTweetData) {
      return;
    }
    
    if (TweetDataType.message == targetTweetData.getType()) {

      // Direct messages reply to the other party: when the account sent the message, its
      // in-reply-to screen name is used, otherwise its sender. Messages always open TweetActivity,
      // whatever twitterAppType says.
      intent.putExtra("sender_screen_name",
          (targetTweetData.getSenderScreenName().equals(accountData.getScreenName())) ? targetTweetData.getInReplyToScreenName() : targetTweetData.getSenderScreenName());
      intent.putExtra("in_reply_to_status_id", targetTweetData.getOriginalId());
      intent.putExtra("tweet_texts", "");

    } else {
      
      // 外部アプリで開く
      if (TwitterAppType.tweecha_app != twitterAppType) {
        // Statuses are handed to the official app when the type isn't this app, and no
        // TweetActivity opens.
        TwitterUtils.openTweetOnOfficialTwitterApp(activity, targetTweetData.getScreenName(), targetTweetData.getOriginalId());
        return;
      }

      intent.putExtra("in_reply_to_status_id", targetTweetData.getOriginalId());

      intent.putExtra("in_reply_to_screen_name", targetTweetData.getScreenName());

      final String replyText = targetTweetData.getReplyText(accountData.getScreenName());

      // The prefilled reply text from getReplyText gets a trailing space appended.
      intent.putExtra("tweet_texts", String.format("%s ", replyText));
    }

    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * 引用つぶやきします。
   * @param activity アクティビティ
   * @param requestCode ツイートActivityからの結果を受け取るためのリクエストコード
   * @param tweetData TweetData
   * @param quoteStyle QuoteStyle
   * @param twitterAppType TwitterApp種別(open outer application)
   */
  public static void quoteTweet(final Activity activity, final int requestCode, 
      final TweetData tweetData, final QuoteStyle quoteStyle, final TwitterAppType twitterAppType) {

    // A missing inner status makes this do nothing, and a protected author gets a warning instead
    // of a quote.
    TweetData targetTweetData = getRetweetedTweetData(activity, tweetData);
    if (null != targetTweetData) {
      
      if (targetTweetData.isProtected()) {
        DialogUtils.showWarning(activity, activity.getString(R.string.info_cannot_retweet));
        return;
      }
      
      String quoteString;
      QuoteStyle availableQuoteStyle = quoteStyle;
      // Style falls back in order: the argument, then the saved preference, then link_to_tweet.
      if (null == availableQuoteStyle) {
        availableQuoteStyle = TweechaPreference.getQuoteStyle(activity);
        
        if (null == availableQuoteStyle) { // 初期値
          availableQuoteStyle = QuoteStyle.link_to_tweet;
        }
      }
      quoteString = availableQuoteStyle._prefix;
     
      boolean withInReplyTo = availableQuoteStyle._withInReplyTo;
      String tweetText = null;

      if (QuoteStyle.link_to_tweet == availableQuoteStyle) {

        // link_to_tweet puts the status URL followed by two newlines.
        final String url = getUrl(targetTweetData, false) + "\n\n";
        tweetText = url;

      } else {
        
        // Other styles produce " PREFIX @name: text"; for example, an RT style gives " RT @user:
        // hi", with a leading space.
        final String formatText = " %s @%s: %s";
        tweetText = String.format(formatText,
                quoteString,
                targetTweetData.getScreenName(),
                targetTweetData.getText());
      }

      // Only twitter_app goes to the official app, which receives no in-reply-to; every other type
      // opens TweetActivity.
      if (TwitterAppType.twitter_app == twitterAppType) {
        TwitterUtils.openPostTweetOnOfficialTwitterApp(activity, requestCode, tweetText, 0);

      } else {

        final Intent intent = new Intent(activity, TweetActivity.class);

        intent.putExtra("tweet_texts", tweetText);

        // In-reply-to is added for styles whose _withInReplyTo is true, which excludes only
        // rt_without_in_reply_to.
        if (withInReplyTo) {

          intent.putExtra("in_reply_to_status_id", targetTweetData.getOriginalId());
          intent.putExtra("in_reply_to_screen_name", targetTweetData.getScreenName());
        }

        activity.startActivityForResult(intent, requestCode);
      }
    }
  }

  /**
   * 引用つぶやきのポップアップを開きます
   * @param activity アクティビティ
   * @param requestCode ツイートActivityからの結果を受け取るためのリクエストコード
   * @param targetId ポップアップのアンカーとなるビューのID
   * @param tweetData TweetData
   * @param twitterAppType TwitterApp種別(open outer application)
   * @param listener リスナー
   */
  public static void quoteTweetWithPopUp(final Activity activity, final int requestCode, final int targetId,
      final TweetData tweetData, final TwitterAppType twitterAppType, final OnMenuItemClickListener listener) {

    // With no saved style the user picks from a popup anchored at targetId and the listener
    // handles the choice; otherwise the quote runs at once.
    final QuoteStyle defaultQuoteStyle = TweechaPreference.getQuoteStyle(activity);
    if (null == defaultQuoteStyle) {

      // ダイアログを表示し選択させる
      AndroidUtils.showPopupMenu(activity, activity.findViewById(targetId), R.menu.menu_quote_style, listener);
      
    } else {
      
      quoteTweet(activity, requestCode, tweetData, defaultQuoteStyle, twitterAppType);
    }
  }

  /**
   * 引用つぶやきのコンテキストメニューを開きます
   * @param activity アクティビティ
   * @param requestCode ツイートActivityからの結果を受け取るためのリクエストコード
   * @param tweetData TweetData
   * @param twitterAppType TwitterApp種別(open outer application)
   */
  public static void quoteTweetWithContextMenu(final Activity activity, final int requestCode, 
      final TweetData tweetData, final TwitterAppType twitterAppType) {
    
    // The retweet is resolved before the style check, so a cache miss returns even when the menu
    // would open.
    final QuoteStyle defaultQuoteStyle = TweechaPreference.getQuoteStyle(activity);
    final TweetData targetTweetData = getRetweetedTweetData(activity, tweetData);
    if (null == targetTweetData) {
      return;
    }
    
    if (null == defaultQuoteStyle) {

      // ダイアログを表示し選択させる
      final View view = activity.findViewById(R.id.quoteTweetViewStub);
      
      // With no saved style the context menu opens on the quoteTweetViewStub view without a long
      // press.
      AndroidUtils.openContextMenuWithoutLongClick(activity, view);
      
    } else {
      
      // The inner item is passed on, and quoteTweet resolves it once more.
      quoteTweet(activity, requestCode, targetTweetData, defaultQuoteStyle, twitterAppType);
    }
  }

  /**
   * TweetDataTypeをチェックして、リツイートデータを取得します。
   * @param context コンテキスト
   * @param tweetData TweetData
   * @return リツイートデータ。リツイートでない場合はtweetData、取得できない場合null.
   */  
  public static TweetData getRetweetedTweetData(final Context context, final TweetData tweetData) {
    
    // Non-status items and statuses that aren't retweets come back unchanged; a retweet returns
    // its cached inner status, or null via getAndShowError when the key isn't found.
    if (TweetDataType.status != tweetData.getType()
        || !tweetData.hasRetweetedStatus()) {
      
      return tweetData;
    }
    
    final String retweetedStatusDataKey = tweetData.getRetweetedStatusDataKey();
    
    return TweetDataCache.getAndShowError(context, retweetedStatusDataKey);
  }
  
  /**
   * リツイートしたユーザーを表示します。
   * @param activity コンテキスト
   * @param tweetData TweetData
   */
  public static void openRetweetedBy(final Activity activity, final int requestCode, final TweetData tweetData) {
    
    TweetData targetTweetData = getRetweetedTweetData(activity, tweetData);
    if (null == targetTweetData) {
      return;
    }
    
    // Uses the resolved item's id, or the id taken from its retweeted key when it carries one.
    final long targetStatusId = (targetTweetData.hasRetweetedStatus())
        ? TweetData.getOriginalId(targetTweetData.getRetweetedStatusDataKey()) : targetTweetData.getOriginalId();
    
    final Intent intent = new Intent(activity, RetweetedByActivity.class);
    intent.putExtra("status_id", targetStatusId);

    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * ふぁぼったユーザーを表示します。
   * @param activity コンテキスト
   * @param tweetData TweetData
   */
  public static void seeWhoFavorited(final Activity activity, final TweetData tweetData) {

    TweetData targetTweetData = getRetweetedTweetData(activity, tweetData);
    if (null == targetTweetData) {
      return;
    }
    
    // isLikeFavstar is true, so the favstar viewer option opens this tweet there instead of the
    // official app.
    openTweet(activity, targetTweetData.getScreenName(), targetTweetData.getOriginalId(), true);
  }

  /**
   * 共有します。
   * @param id メニューID
   * @param activity コンテキスト
   * @param tweetData TweetData
   */
  public static void share(final int id, final Activity activity, final TweetData tweetData) {
    
    final TweetData targetTweetData = getRetweetedTweetData(activity, tweetData);
    if (null == targetTweetData) {
      return;
    }

    String text;

    // menu_share_text: text plus the URL on a new line. menu_share_url: the URL only.
    if (id == R.id.menu_share_text) {
      
      text = targetTweetData.getText() + getUrl(targetTweetData, true);
      
    } else if (id == R.id.menu_share_url) {
      
      text = getUrl(targetTweetData, false);
      
    } else {
      
      // Any other id, including menu_share from the context menu, gets the full form: name, screen
      // name, formatted date, text, addition text stripped of HTML, then the URL.
      text = String.format("%s %s\n%s\n%s\n%s", 
          targetTweetData.getName(), 
          targetTweetData.getScreenNameWithMark(), 
          targetTweetData.getFormatedCreatedAt(TweechaCore.getDateFormat(activity)),
          targetTweetData.getText(), 
          StringUtils.toTextFromHtml(TweechaUtils.getAdditionText(activity, targetTweetData, " ")) 
          + getUrl(targetTweetData, true));
    }
    
    // Plain-text ACTION_SEND lets the system offer the apps that accept shared text.
    final Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("text/plain");
    i.putExtra(Intent.EXTRA_TEXT, text);
    
    activity.startActivity(i);
  }

  /**
   * TweetDataを取得します。
   * @param context
   * @param v
   */
  public static TweetData getMenuTweetData(final Context context, final View v) {

    final Object obj = v.getTag();

    // The view's tag must hold the TweetData; any other tag, or none, gives null.
    return ((obj != null) && obj instanceof TweetData) ?
        (TweetData) obj : null;
  }
  
  /**
   * その他のコンテキストメニューを作成します。
   * @param context コンテキスト
   * @param menu メニュー
   * @param v ビュー
   * @return TweetData
   */
  public static TweetData createMenuMoreMenu(final Context context, final ContextMenu menu, final View v) {

    // 選択したアイテムのデータを取得
    TweetData tweetData = getMenuTweetData(context, v);

    // Without TweetData in the tag no items are added and null is returned.
    if (tweetData == null) { return null; }

    // Eight items in this order; the returned TweetData is what onMenuMoreContextItemSelected
    // later needs.
    menu.add(Menu.NONE, TweechaUtils.CONTEXT_ITEM_SHARE, Menu.NONE, context.getString(R.string.label_share));
    menu.add(Menu.NONE, TweechaUtils.CONTEXT_ITEM_FAVORITE, Menu.NONE, context.getString(R.string.twitter_favorite));
    menu.add(Menu.NONE, TweechaUtils.CONTEXT_ITEM_RETWEET, Menu.NONE, context.getString(R.string.twitter_retweet));
    menu.add(Menu.NONE, TweechaUtils.CONTEXT_ITEM_RETWEET_AND_FAVORITE, Menu.NONE, context.getString(R.string.retweet_and_favorite));
    menu.add(Menu.NONE, TweechaUtils.CONTEXT_ITEM_REPLY, Menu.NONE, context.getString(R.string.twitter_reply));
    menu.add(Menu.NONE, TweechaUtils.CONTEXT_ITEM_QUOTE_TWEET, Menu.NONE, context.getString(R.string.label_quote_tweet));
    menu.add(Menu.NONE, TweechaUtils.CONTEXT_ITEM_WHO_RETWEETS, Menu.NONE, context.getString(R.string.twitter_who_retweeted));
    menu.add(Menu.NONE, TweechaUtils.CONTEXT_ITEM_WHO_FAVORITES, Menu.NONE, context.getString(R.string.label_see_who_favorite));

    return tweetData;
  }

  /**
   * その他のアイテムが選択された時の処理を実行します。
   * @param aItem メニューアイテム
   * @param activity アクティビティ
   * @param tweetData TweetData
   * @param accountData AccountData
   * @return 処理したときtrue
   */
  public static boolean onMenuMoreContextItemSelected(final MenuItem aItem, final Activity activity, final TweetData tweetData, final AccountData accountData) {
    
    // 選択したアイテムの取得
    switch (aItem.getItemId()) {

    // The activity must implement FavoriteTaskListener, RetweetTaskListener and
    // RetweetAndFavoriteTaskListener for these items, otherwise the casts throw
    // ClassCastException.
    case TweechaUtils.CONTEXT_ITEM_FAVORITE:
      //ふぁぼします。
      TweechaUtils.favorite(activity, tweetData, (FavoriteTaskListener)activity);

      break;

    case TweechaUtils.CONTEXT_ITEM_RETWEET:
      // ♻ [RT]
      TweechaUtils.retweet(activity, tweetData, (RetweetTaskListener)activity);
      break;

    case TweechaUtils.CONTEXT_ITEM_REPLY:
      // replyします。
      TweechaUtils.reply(activity, 5, tweetData, accountData, TweechaPreference.getPostTweetOn(activity));

      break;

    case TweechaUtils.CONTEXT_ITEM_QUOTE_TWEET:
      // 引用つぶやきします。

      TweechaUtils.quoteTweetWithContextMenu(activity, 5, tweetData, TweechaPreference.getPostTweetOn(activity));
      break;

    case TweechaUtils.CONTEXT_ITEM_WHO_RETWEETS:
      //リツイートしたユーザーを表示します。
      TweechaUtils.openRetweetedBy(activity, 7, tweetData);
      break;

    case TweechaUtils.CONTEXT_ITEM_WHO_FAVORITES:
      // ふぁぼったユーザーを表示します。
      TweechaUtils.seeWhoFavorited(activity, tweetData);

      break;

    case TweechaUtils.CONTEXT_ITEM_RETWEET_AND_FAVORITE:
      // ♻&ふぁぼします。
      TweechaUtils.retweetAndFavorite(activity, tweetData, (RetweetAndFavoriteTaskListener)activity);
      break;

    case TweechaUtils.CONTEXT_ITEM_SHARE:
      
      // Always the full share format, because menu_share matches neither short form in share.
      TweechaUtils.share(R.id.menu_share, activity, tweetData);
      break;

    default:
      // An unknown id returns false, so the menu framework can pass it to other handlers.
      return false; // その他
    }

    return true; // 実行したので
  }

  /**
   * 引用つぶやきのメニューを作成します。
   * @param context コンテキスト
   * @param menu メニュー
   */
  public static void createQuoteTweetMenu(final Context context, final ContextMenu menu) {

    menu.add(Menu.NONE, TweechaUtils.CONTEXT_ITEM_QUOTE_TWEET_LINK_TO_TWEET, Menu.NONE, context.getString(R.string.link_to_tweet));
    menu.add(Menu.NONE, TweechaUtils.CONTEXT_ITEM_QUOTE_TWEET_QT, Menu.NONE, context.getString(R.string.qt_with_in_reply_to));
    menu.add(Menu.NONE, TweechaUtils.CONTEXT_ITEM_QUOTE_TWEET_RT, Menu.NONE, context.getString(R.string.rt_with_in_reply_to));
    menu.add(Menu.NONE, TweechaUtils.CONTEXT_ITEM_QUOTE_TWEET_RT_NO_INREPLYTO, Menu.NONE, context.getString(R.string.rt_without_in_reply_to));
  }

  /**
   * 引用つぶやきの選択アイテムの処理をおこないます。
   * @param menuItem メニューアイテム
   * @param activity アクティビティ
   * @param tweet TweetData
   * @return 処理したときtrue
   */
  public static boolean onQuoteTweetMenuSelected(final MenuItem menuItem, final Activity activity, final TweetData tweet) {

    // A null tweet or an unknown id returns false; known ids map to their QuoteStyle with request
    // code 5 and the current post-tweet setting.
    boolean result = false;

    if (tweet != null) {

      final TweechaPreference.TwitterAppType postTweetOn = TweechaPreference.getPostTweetOn(activity);

      result = true;

      switch (menuItem.getItemId()) {

      case TweechaUtils.CONTEXT_ITEM_QUOTE_TWEET_LINK_TO_TWEET:
        // 「つぶやき」を引用します。
        quoteTweet(activity, 5, tweet, QuoteStyle.link_to_tweet, postTweetOn);
        break;

      case TweechaUtils.CONTEXT_ITEM_QUOTE_TWEET_QT:
        // @screen_name:つぶやきテキストを引用します。
        quoteTweet(activity, 5, tweet, QuoteStyle.qt_with_in_reply_to, postTweetOn);
        break;

      case TweechaUtils.CONTEXT_ITEM_QUOTE_TWEET_RT:
        // in_reply_toにスクリーンネーム。 @screen_name:つぶやきテキストを引用します。
        quoteTweet(activity, 5, tweet, QuoteStyle.rt_with_in_reply_to, postTweetOn);
        break;

      case TweechaUtils.CONTEXT_ITEM_QUOTE_TWEET_RT_NO_INREPLYTO:
        // つぶやきテキストを引用します。( RT @screen_name: )
        quoteTweet(activity, 5, tweet, QuoteStyle.rt_without_in_reply_to, postTweetOn);
        break;

      default:
        result = false;
        break;
      }
    }

    return result;
  }

  /**
   * その他のビューアに表示します。
   * @param activity アクティビティ
   * @param screenName スクリーンネーム
   * @param originalId ステータスID
   * @param isLikeFavstar favstarで開くとき true
   */
  public static void openTweet(final Activity activity, final String screenName, final long originalId, final boolean isLikeFavstar) {

    // valueOf throws IllegalArgumentException when the stored string isn't a constant name. The
    // favstar option opens favstar only when isLikeFavstar is true and the official app otherwise;
    // the browser option goes through the URL app; any other value, such as dont_use, shows a hint
    // to choose a service.
    final TweechaPreference.OpenTwitterType openTwitterType
    = TweechaPreference.OpenTwitterType.valueOf(TweechaPreference.getOpenTwitterType(activity));

    switch (openTwitterType) {

    case open_favstar:
      
      if (isLikeFavstar) {
        TwitterUtils.openTweetOnFavstar(activity, screenName, originalId);
      } else {
        TwitterUtils.openTweetOnOfficialTwitterApp(activity, screenName, originalId);
      }
      break;
      
    case open_official_twitter:
      TwitterUtils.openTweetOnOfficialTwitterApp(activity, screenName, originalId);
      break;
    case open_browser:
  
      TwitterUtils.openTweetOnUrlApp(true, false, activity, screenName, originalId);
      break;
      
    default:
      // no select warning
      DialogUtils.showInfo(activity, activity.getString(R.string.info_select_service_to_open_twitter_link));
      break;
    }
  }

  /**
   * その他のビューアに表示します。
   * @param activity アクティビティ
   * @param screenName スクリーンネーム
   * @param originalId ステータスID
   */
  public static void openTweet(final Activity activity, final String screenName, final long originalId) {

    openTweet(activity, screenName, originalId, false);
  }

  /**
   * ツイート投稿画面を開きます。
   * @param activity アクティビティ
   * @param requestCode リクエストコード
   * @param text テキスト
   * @param replyToStatusId 返信先ステータスID
   */
  public static void openPostTweet(final Activity activity, final int requestCode, final String text, final long replyToStatusId) {
    
    final TweechaPreference.OpenTwitterType openTwitterType
    = TweechaPreference.OpenTwitterType.valueOf(TweechaPreference.getOpenTwitterType(activity));

    // Every option except dont_use, including the browser and favstar ones, posts through the
    // official app.
    switch (openTwitterType) {

    case dont_use:
      // no select warning
      DialogUtils.showInfo(activity, activity.getString(R.string.info_select_service_to_open_twitter_link));
      break;

    default:
      TwitterUtils.openPostTweetOnOfficialTwitterApp(activity, requestCode, text, replyToStatusId);
      break;
    }
  }

  /**
   * ユーザーを表示します。
   * @param fragment フラグメント
   * @param requestCode リクエストコード
   * @param screenName スクリーンネーム
   */
  public static void openUser(Fragment fragment, final int requestCode, final String screenName) {
    // The fragment must be attached, since its activity supplies the preferences and dialogs.
    final Activity activity = fragment.getActivity();

    final TweechaPreference.OpenTwitterType openTwitterType
    = TweechaPreference.OpenTwitterType.valueOf(TweechaPreference.getOpenTwitterType(activity));

    switch (openTwitterType) {

    // Both the favstar and the official options open the profile in the official app; the browser
    // option passes status id 0 to open the profile page.
    case open_favstar:
    case open_official_twitter:
      TwitterUtils.openUserOnOfficialTwitterApp(fragment, requestCode, screenName);
      break;
      
    case open_browser:
      TwitterUtils.openTweetOnUrlApp(true, false, activity, screenName, 0);
      break;
      
    default:
      // no select warning
      DialogUtils.showInfo(activity, activity.getString(R.string.info_select_service_to_open_twitter_link));
      break;
    }
  }
  
  /**
   * 言語を設定します。
   * @param context
   * @return 言語
   */
  public static String setLanguage(final Context context) {

    // Applies the stored language through AndroidUtils and returns it, so callers know which
    // language is active.
    final String language = TweechaPreference.getLanguage(context);
    AndroidUtils.setLanguage(context, language);
    
    return language;
  }

  /**
   * ツールバーを表示します。<br>
   * @param activity アクティビティ
   * @param isVisibled ツールバーが表示されるときtrue
   */
  public static void setToolbar(final ActionBarActivity activity, final boolean isVisibled) {
    // The toolbar icon comes from the current client variant.
    AndroidUtils.setToolbar(activity, R.id.toolbar, isVisibled, TweechaPrimeUtils.getIcon(activity));
  }
  
  /**
   * ツールバーのプログレスバーの表示を設定します。(現在は何もしません)
   * @param activity アクティビティ
   */  
  public static void setToolbarProgresBarIndeterminateVisibility(final Activity activity, final boolean isVisibled) {
  }
    

  /**
   * 共通処理を設定します。<br>
   * @param activity ActionBarActivity
   * @return 言語
   */
  public static String preOnCreateSuper(final ActionBarActivity activity) {
    // The error reporter is set up first so failures in the later steps are reported. Language and
    // theme change how resources are resolved, so both are applied here, before postOnCreateSuper
    // sets the layout.
    ErrorReporter.setup(activity);

    // 言語設定
    final String language = TweechaUtils.setLanguage(activity);
    
    // テーマを設定
    TweechaCore.setTheme(activity);
    
    return language;
  }
  
  /**
   * 共通処理を設定します。<br>
   * @param activity ActionBarActivity
   * @param layoutId レイアウトID
   * @param titleId タイトルID
   * @param isToolbarVisibled ツールバーが表示されるときtrue
   * @param isAutoFindButtonsForColor 色変更時にボタンを自動検索するときtrue
   */
  public static void postOnCreateSuper(final ActionBarActivity activity,
      final int layoutId, final int titleId, final boolean isToolbarVisibled, final boolean isAutoFindButtonsForColor) {
    
    // The layout is set first because every later step looks up views in it: toolbar, title,
    // colours, background.
    activity.setContentView(layoutId);

    AndroidUtils.setHardwareAccelarate(activity, TweechaPreference.isGpuRenderingForced(activity));

    TweechaUtils.setToolbar(activity, isToolbarVisibled);
    
    // アプリ名
    TweechaPrimeUtils.setAppTitle(activity, titleId);
    
    // テキスト/背景色を設定(ボタンの色も)
    TweechaColorUtils.setBackgroundAndTextColorByIds(activity, true, isAutoFindButtonsForColor, activity);
    
    // 背景イメージを設定
    TweechaUtils.setBackground(activity);
  }
  
  /**
   * 共通処理を設定します。<br>
   * ツールバーが表示され、標準ではボタン色を変更します。
   * @param activity ActionBarActivity
   * @param layoutId レイアウトID
   * @param titleId タイトルID
   */
  public static void postOnCreateSuper(final ActionBarActivity activity, final int layoutId, final int titleId) {

    // Defaults: the toolbar is shown and buttons are found automatically for colouring.
    TweechaUtils.postOnCreateSuper(activity, layoutId, titleId, true, true);
  }

  /**
   * リツイートに制限がかかったかチェックします。
   * @param context アプリケーションコンテキスト
   * @return リツイートに制限がかかったときtrue
   */
  public static boolean isRetweetsLimited(final Context context) {
    
    // Limited only inside the window and with a count of at least 15: e.g. count 15 within 5
    // minutes blocks with a warning, count 14 allows. Outside the window this returns false
    // without resetting the count; only updateRetweetsLimit resets it.
    boolean isLimited = false;
    final Date retweetsLimitDateTime = TweechaPreference.getRetweetsLimitDateTime(context);
    
    if (DateUtils.isFuture(retweetsLimitDateTime, Calendar.MINUTE, RETWEETS_LIMIT_MINUTES)) {
      final long retweetsLimitCount = TweechaPreference.getRetweetsLimitCount(context);
      if (RETWEETS_LIMIT_COUNT <= retweetsLimitCount) {
        isLimited = true;
      }
    
      if (isLimited) {
        // リツイートに制限がかかった場合に制限を知らせる
        DialogUtils.showWarning(context, "You cannot retweet now. Please try again later.");
      }
    }
    
    return isLimited;
  }
  
  /**
   * リツイート制限のカウントを増やします。
   * @param context アプリケーションコンテキスト
   */
  public static void updateRetweetsLimit(final Context context) {
    
    // Inside the window the count grows by one; otherwise a new window starts now with count 1.
    // The window is fixed from its first retweet, not sliding, so the 15th call inside it makes
    // isRetweetsLimited true until the window ends.
    final Date nowDate = new Date();
    final Date retweetsLimitDateTime = TweechaPreference.getRetweetsLimitDateTime(context);
    
    if (DateUtils.isFuture(retweetsLimitDateTime, Calendar.MINUTE, RETWEETS_LIMIT_MINUTES)) {
      final long retweetsLimitCount = TweechaPreference.getRetweetsLimitCount(context);
      TweechaPreference.setRetweetsLimitCount(context, retweetsLimitCount + 1);
      
    } else {
      // 制限期間外なので起点とカウントをリセット
      TweechaPreference.setRetweetsLimitDateTime(context, nowDate);
      TweechaPreference.setRetweetsLimitCount(context, 1);
    }
  }
  
  /**
   * Tweechaリストの「さらに読む」クリックリスナー
   */
  public interface OnReadMoreItemClickListener {
    /** onItemClick */
    void onReadMoreItemClick(View view, int position, long id);
  }
  
  /**
   * リストのクリックリスナー
   */
  public static class ItemClickData {

    /**
     * The account's own screen name: taps on its own user row are ignored.
     */
    public final String   _screenName;
    public final Activity _activity;
    public final View     _view;
    public final ListView _listView;

    /**
     * Optional; when null, a read-more tap only marks the row as processing.
     */
    private OnReadMoreItemClickListener _onReadMoreItemClickListener;

    /**
     * Registers the list's click listener at once, replacing any earlier one; listView must not be
     * null.
     */
    public ItemClickData(final String screenName, 
        final Activity activity, final View rootView, final ListView listView) {

      _screenName = screenName;
      _activity = activity;
      _view = rootView;
      _listView = listView;

      // ListView.OnItemClickListener
      setOnItemClickListener();
    }

    /**
     * May be set after construction, since the click handler reads the field at click time.
     */
    public void setOnTweechaItemClickListener(final OnReadMoreItemClickListener onItemClickListener) {

      _onReadMoreItemClickListener = onItemClickListener;
    }

    public void setOnItemClickListener() {

      _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
          
          // 選択したアイテムのデータを取得(先頭のヘッダー分をずらす)
          final int index = position - 1;
          
          // The position is shifted by one for the header row, e.g. position 3 reads adapter item
          // 2; adapter items are cache keys.
          final String key = (String)AndroidUtils.getListAdapter((ListView)adapterView).getItem(index);
          final TweetData tweetData = TweetDataCache.getAndShowError(_activity, key);
          
          if (tweetData != null) {
            // Read-more rows are recognised by the type name inside the key, and the listener runs
            // only when setProcessing returns true for the tapped row.
            if (key.contains(TweetDataType.read_more.name())) {
              if (UpdateTweetTask.setProcessing(view, true)) {
                if (_onReadMoreItemClickListener != null) {
                  _onReadMoreItemClickListener.onReadMoreItemClick(view, index, id);
                }
              }

            } else if (TweetDataType.status == tweetData.getType()) {

              // 設定によって公式アプリを起動する 
              if (TwitterAppType.twitter_app == TweechaPreference.getShowTweetDetailOn(_activity)) {
                
                TwitterUtils.openTweetOnOfficialTwitterApp(_activity, tweetData.getScreenName(), tweetData.getOriginalId());
                
              } else {

                // The cache key is passed rather than the object, and request code 6 tags the
                // result.
                final Intent intent = new Intent(_activity, ItemDetailActivity.class);
                intent.putExtra("tweet_data", key);
                _activity.startActivityForResult(intent, 6);
              }

            } else if (TweetDataType.user == tweetData.getType()) {

              // 自分以外のユーザーのプロフィールを表示する
              if (!_screenName.equals(tweetData.getScreenName())) {
                
                final Intent intent = new Intent(_activity, SubActivity.class);

                intent.putExtra("screen_name", tweetData.getScreenName());

                _activity.startActivity(intent);
              }
            }
          }
        }
      });
    }
  }

  /**
   * TwitterExceptionのダイアログを表示します。(TwitterExceptionを独自解釈を持つたタイプ)
   */
  public static class TwitterExceptionInfo {
    /**
     * Defaults hold until the constructor runs; each field is overwritten there.
     */
    private Context _context = null;
    private DialogType _dialogType = DialogType.Error;
    private ErrorType _errorType = ErrorType.Error;
    private Throwable _throwable = null;
    private Parameters _parameters = null;

    /**
     * Empty until execute runs, so getMessage returns "" before showDialog.
     */
    private String _message = "";

    /**
     * コンストラクタです。
     * @param context コンテキスト
     * @param dialogType ダイアログタイプ
     * @param errorType エラータイプ
     * @param throwable Throwable
     * @param parameters Parameters
     */
    public TwitterExceptionInfo(final Context context, final DialogType dialogType, 
        final ErrorType errorType, final Throwable throwable, final Parameters parameters) {
      
      _context = context;
      _dialogType = dialogType;
      _errorType = errorType;
      _throwable = throwable;
      // A null Parameters is replaced by an empty one, so the lookups in execute need no null
      // check.
      _parameters = (parameters == null ) ? new Parameters() : parameters;
    }

    /**
     * エラーメッセージを取得します。
     * @return エラーメッセージ
     */
    public String getMessage() {
      return _message;
    }
    
    /**
     * ダイアログタイプを取得します。
     * @return ダイアログタイプ
     */
    public DialogType getDialogType() {
      return _dialogType;
    }
    
    /**
     * ダイアログタイプを設定します。<br>
     * Toastが設定済みの場合は変更しません。
     * @param value ダイアログタイプ
     */
    public void setDialogType(final DialogType value) {
      
      // A toast stays a toast: once set, later calls cannot change it. The Toast → Alert path is
      // blocked, so showWarningToast stays a toast while execute still sets its message.
      if (DialogType.Toast != _dialogType) {
        _dialogType = value;
      }
    }
    
    /**
     * エラーメッセージを設定します。
     * @param value メッセージ
     */
    public void setMessage(final String value) {
      _message = value;
    }
    
    
    /**
     * 実行します。
     */
    private void execute() {
      
      // A TwitterException is handled in three tiers: a known error code wins, then, when the API
      // error message is empty, the exception text is matched, and otherwise the API message is
      // matched. Any other throwable gets DialogUtils' message with the "addition" parameter.
      if (_throwable instanceof TwitterException) {
        final TwitterException twitterException = (TwitterException) _throwable;
        final String twitterMessage = StringUtils.toString(twitterException.getErrorMessage());
       
        final TwitterExceptionType exceptionType 
        = TwitterExceptionType.get(twitterException.getErrorCode());
        
        // The code table wins over any message text; a code not in TwitterExceptionType falls
        // through to the text checks.
        if (exceptionType != null) {

          set(exceptionType._dialogType, _context.getString(exceptionType._messageResId));
          
        } else if (StringUtils.isNullOrEmpty(twitterMessage)) {
          
          final String exceptionMessage = twitterException.getMessage();
          // Checks run in order and the first match wins; they are case-sensitive, except the
          // "broken pipe" check, which lowercases first.
          if (StringUtils.isNullOrEmpty(exceptionMessage)) {
            set(DialogType.Infomation,          _context.getString(R.string.error_connection_failed));
          } else if (exceptionMessage.contains("No authentication challenges found")) {
            set(DialogType.Infomation,          _context.getString(R.string.error_no_authentication_challenges_found));
          } else if (exceptionMessage.contains("authentication challenge is null")) {
            set(DialogType.Infomation,          _context.getString(R.string.error_no_authentication_challenges_found));
          } else if (exceptionMessage.contains("failed to connect")) {
            set(DialogType.Infomation,          _context.getString(R.string.error_connection_failed));
          } else if (exceptionMessage.contains("Unable to resolve")) {
            set(DialogType.Infomation,          _context.getString(R.string.error_connection_failed));
          } else if (exceptionMessage.contains("Not authorized")) {
            set(DialogType.Toast,               _context.getString(R.string.error_tweets_are_protected, 
                _parameters.getString("screen_name", "???")));
          } else if (exceptionMessage.contains("Socket is closed")) {
            set(DialogType.Infomation,          _context.getString(R.string.error_socket_is_closed));
          } else if (exceptionMessage.toLowerCase(Locale.ENGLISH).contains("broken pipe")) {
            set(DialogType.Infomation,          _context.getString(R.string.error_broken_pipe));
          } else if (exceptionMessage.contains("but it has been refused")) {
            // A refusal during a retweet, marked by the "action" parameter, is shown as a toast
            // saying it was already done.
            if (_parameters.getString("action", "").equals("retweet")) {
              set(DialogType.Toast,              _context.getString(R.string.error_already_tweeted));
            } else {
              set(DialogType.Infomation,          _context.getString(R.string.error_not_allowed));
            }
          } else {
            set(DialogType.Infomation,           _context.getString(R.string.error_from_twitter, exceptionMessage));
          }
          
        } else {

          // Matched in order against the API's message; the automated and write-action codes are
          // checked after all the text matches.
          if (twitterMessage.contains("Could not find status")) {
            set(DialogType.Toast,           _context.getString(R.string.error_could_not_find_status));
         
          } else if (twitterMessage.contains("This account is currently suspended")) {
            set(DialogType.Infomation,            _context.getString(R.string.error_account_is_suspended));
         
          } else if (twitterMessage.contains("that page does not exist")) {
            set(DialogType.Infomation,            _context.getString(R.string.error_page_not_exist));
         
          } else if (twitterMessage.contains("not authorized to see this status")) {
            // With a known screen_name a toast names the protected account; without one a general
            // notice is shown.
            String screenName = _parameters.getString("screen_name", null);
            if (StringUtils.isNullOrEmpty(screenName)) {
              set(DialogType.Infomation,            _context.getString(R.string.error_not_authorized_to_see_this_status));
            } else {
              set(DialogType.Toast,            _context.getString(R.string.error_account_is_protected, screenName));
            }
            
          } else if (twitterMessage.contains("Not authorized")) {
            set(DialogType.Toast,           _context.getString(R.string.error_tweets_are_protected, 
                _parameters.getString("screen_name", "???")));
          } else if (twitterMessage.contains("Status is a duplicate")) {

            set(DialogType.Toast,                  _context.getString(R.string.error_already_tweeted));
         
          } else if (twitterMessage.contains("Rate limit exceeded")) {
            
            set(DialogType.Alert,                 _context.getString(R.string.error_rate_limit_exceeded));
         
          } else if (twitterMessage.contains("Connection reset by peer")) {
            set(DialogType.Alert,                 _context.getString(R.string.error_connection_reset_by_peer));
         
          } else if (TwitterErrorCode.it_might_be_automated._errorCode == twitterException.getErrorCode()) {
            
            set(DialogType.Alert,           _context.getString(R.string.error_from_twitter,
                _context.getString(R.string.please_check_the_latest_information, twitterMessage)));
                    
          } else if (TwitterErrorCode.application_cannot_perform_write_actions._errorCode == twitterException.getErrorCode()) {
            
            set(DialogType.Alert,           _context.getString(R.string.error_from_twitter,
                _context.getString(R.string.please_check_the_latest_information, twitterMessage)));
                    
          } else {
            
            set(DialogType.Alert,           _context.getString(R.string.error_from_twitter, twitterMessage));
          }
        }
     
      } else {
        
        // Non-Twitter errors keep the dialog type chosen by the constructor and only get a message
        // here.
        _message = DialogUtils.getErrorMessage(_context, _errorType, _throwable, _parameters.getString("addition", null));
      }
    }
    
    /**
     * ダイアログの種別とエラーメッセージを設定します。<br>
     * @param dialogType ダイアログ種別
     * @param message エラーメッセージ
     */
    public void set(final DialogType dialogType, final String message) {

      // The type goes through setDialogType, which keeps a toast, while the message is always
      // replaced.
      setDialogType(dialogType);
      _message = message;
    }
    
    /**
     * TwitterExceptionのダイアログを表示します。<br>
     * @return ダイアログを返します。
     */
    public AlertDialog showDialog() {
      
      // execute must run before showing because it computes the type and message; each call
      // recomputes them from the same throwable.
      execute();
      return (AlertDialog)DialogUtils.showDialog(_dialogType, _context, _message, null);
    }
  }
  
  /**
   * TwitterExceptionの種別です。
   */
  public static enum TwitterExceptionType {
    /**
     * Links an error code to a dialog type and message resource; _originalMessage holds the API's
     * English text. Codes without an entry here, such as the automated and write-action codes,
     * fall to the text matching in execute.
     */
    dm_already_sent(TwitterErrorCode.dm_already_sent, 
        DialogType.Infomation, R.string.error_dm_already_sent, 
        "There was an error sending your message: Whoops! You already said that."),
    user_has_been_suspended(TwitterErrorCode.user_has_been_suspended,
        DialogType.Infomation, R.string.twitter_error_user_has_been_suspended,
        "User has been suspended."),
    your_account_is_suspended(TwitterErrorCode.your_account_is_suspended,
        DialogType.Infomation, R.string.twitter_error_your_account_is_suspended,
        "Your account is suspended and is not permitted to acces this feature."),
    you_have_been_blocked(TwitterErrorCode.you_have_been_blocked,
        DialogType.Infomation, R.string.twitter_error_you_have_been_blocked, 
        "You have been blocked from following this account at the request of the user."),
    missing_or_invalid_parameter(TwitterErrorCode.missing_or_invalid_parameter,
        DialogType.Infomation, R.string.twitter_error_missing_or_invalid_url_parameter,
        "Missing or invalid url parameter."),
    could_not_authenticate_you(TwitterErrorCode.could_not_authenticate_you,
        DialogType.Infomation, R.string.twitter_error_could_not_authenticate_you,
        "Could not authenticate you."),
    already_retweeted(TwitterErrorCode.already_retweeted,
        DialogType.Infomation, R.string.twitter_error_already_retweeted,
        "You have already retweeted this tweet.");
    
    public final TwitterErrorCode _twitterErrorCode;
    public final DialogType _dialogType;
    public final int _messageResId;
    public final String _originalMessage;
    
    private TwitterExceptionType(final TwitterErrorCode twitterErrorCode,
        final DialogType dialogType, final int messageResId, final String originalMessage) {
      
      _twitterErrorCode = twitterErrorCode;
      _dialogType = dialogType;
      _messageResId = messageResId;
      _originalMessage = originalMessage;
    }
    
    /**
     * Linear search over the constants; null when none matches, so execute falls back to the
     * message text.
     */
    public static TwitterExceptionType get(final int errorCode) {
      
      TwitterExceptionType result = null;
      for (final TwitterExceptionType value : values()) {
        if (value._twitterErrorCode._errorCode == errorCode) {
          result = value;
          break;
        }
      }
      
      return result;
    }
  }
  
  /**
   * TwitterErrorCodeです。(内部用途)
   */
  public static enum TwitterErrorCode {
    /**
     * The integers are compared with TwitterException.getErrorCode().
     */
    dm_already_sent(151),
    user_has_been_suspended(63),
    your_account_is_suspended(64),
    you_have_been_blocked(162),
    missing_or_invalid_parameter(195),
    already_retweeted(327),
    already_favorited(139),
    it_might_be_automated(226),
    application_cannot_perform_write_actions(261),
    
    could_not_authenticate_you(32),
    ;
    
    public final int _errorCode;
    
    private TwitterErrorCode(final int errorCode) {
      _errorCode = errorCode;
    }
    
    /**
     * Linear search; null for a code that isn't listed.
     */
    public static TwitterErrorCode get(final int errorCode) {
      
      TwitterErrorCode result = null;
      for (final TwitterErrorCode value : values()) {
        if (value._errorCode == errorCode) {
          result = value;
          break;
        }
      }
      
      return result;
    }
  }
  
  /**
   * 引用つぶやきのスタイルです。
   */
  public static enum QuoteStyle {
    /**
     * Arguments are: whether in-reply-to is attached, whether the text is quoted, and the prefix.
     * link_to_tweet has an empty prefix because it posts a URL instead of text.
     */
    link_to_tweet(true, false, QuoteStyle.Constants.EMPTY),
    qt_with_in_reply_to(true, true, QuoteStyle.Constants.QT),
    rt_with_in_reply_to(true, true, QuoteStyle.Constants.RT),
    rt_without_in_reply_to(false, true, QuoteStyle.Constants.RT),
    ;
    
    public final boolean _withInReplyTo;
    public final boolean _quotesText;
    public final String _prefix;
    
    /**
     * Keeping the strings in a nested class lets the constants above refer to them, since an
     * enum's own static fields are declared after its constants.
     */
    private static class Constants {
      public static final String QT = "QT";
      public static final String RT = "RT";
      public static final String EMPTY = "";
    }
    /**
     * コンストラクタです。
     * @param withInReplyTo in_reply_toを付けるときtrue
     * @param quotesText テキストを引用するときtrue
     * @param prefix 接頭辞
     */
    private QuoteStyle(final boolean withInReplyTo, final boolean quotesText, final String prefix) {
      _withInReplyTo = withInReplyTo;
      _quotesText = quotesText;
      _prefix = prefix;
    }
    
    /**
     * Returns null instead of throwing: valueOf throws NullPointerException for null and
     * IllegalArgumentException for an unknown name, and both are caught.
     */
    public static QuoteStyle parse(final String text) {
      QuoteStyle result = null;
      
      try {
        result = valueOf(text);
        
      } catch (final Exception e) {}
      
      return result;
    }
  }
  
  
  /**
   * APIのレート制限の状況を取得して表示します。
   */
  public static class ShowRateLimitStatusTask extends AsyncTaskOnExecutor<Void, Integer, Boolean> {
    
    /**
     * Set by doInBackground and read in onPostExecute to choose between the error path and the
     * report.
     */
    private Exception _e;
    
    /** プログレスダイアログ */
    private ProgressDialog _progressDialog;
    /** Twitterアクセスオブジェクト */
    private Twitter _twitter = null;

    private Map<String, RateLimitStatus> _rateLimitStatuses= null;
    private Context _context;

    /**
     * コンストラクタです。
     * @param context コンテキスト
     * @param aTwitter Twitter
     */
    public ShowRateLimitStatusTask(final Context context, final Twitter aTwitter) {
      _context = context;
      _twitter = aTwitter;
    }

    /* プログレスダイアログの生成 */
    @Override
    protected void onPreExecute() {
      // Runs on the UI thread before the request, so the progress dialog shows while it runs.
      final String message = _context.getString(R.string.info_connecting);
      _progressDialog = DialogUtils.showProgress(_context, message);
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
      
      try {
        
        // The network call runs off the UI thread; any failure is kept in _e and false is
        // returned.
        _rateLimitStatuses = _twitter.getRateLimitStatus();

      } catch (final Exception e) {
        _e = e;
        e.printStackTrace();
        return false;
      }

      return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {

      // The progress dialog is dismissed first, whether the call failed or succeeded.
      DialogUtils.dismiss(_progressDialog);
      
      if (_e != null) {
        DialogUtils.showError(_context, _e, null);

      } else if (result){
        String message;
        
        // Only endpoints with some quota used, where remaining differs from limit, are listed.
        // Lines are grouped by remaining count in ascending TreeMap order, so the lowest counts
        // come first, e.g. groups 3 then 14.
        final TreeMap<Integer, String>  treeMap = new TreeMap<Integer, String>();
        final String testFormat = _context.getString(R.string.format_limit);
        final String rateSecond = _context.getString(R.string.label_rate_second);
        for (final Entry<String, RateLimitStatus> entry: _rateLimitStatuses.entrySet()) {
          final RateLimitStatus status = entry.getValue();
          
          if (status.getRemaining() != status.getLimit()) {
            
            // Every line starts with CR LF, so lines can be concatenated directly.
            final String line =
                String.format("\r\n" + testFormat, 
                    entry.getKey(),
                    status.getRemaining(),
                    status.getLimit(),
                    status.getSecondsUntilReset(),
                    rateSecond);
         
            // 残り回数が同じ行は連結する
            final String previous = treeMap.get(status.getRemaining());
            treeMap.put(status.getRemaining(), (previous == null) ? line : previous + line);
          }
        }
        
        StringBuilder builder = new StringBuilder();
        for (Entry<Integer, String> entry : treeMap.entrySet()) {
          builder.append(entry.getValue());
        }
        
        message = builder.toString();

        // When no endpoint has used any quota, a fixed all-good text is shown.
        if (StringUtils.isNullOrEmpty(message)) {
          message = "All statuses are good.";
          
        } else {
          // Drops the CR LF that starts the first line.
          message = message.substring(2);                      

          // エンドポイント名を読み替え
          message = message.replaceAll("/account/verify_credentials", _context.getString(R.string.label_rate_account_verify_credentials));
          // replaceAll reads the path as a regex and the label as a replacement string, so a label
          // containing "$" or "\" would be read as a group reference or escape.
          message = message.replaceAll("/application/rate_limit_status", _context.getString(R.string.label_rate_application_rate_limit_status));
          message = message.replaceAll("/statuses/mentions_timeline", _context.getString(R.string.label_rate_statuses_mentions_timeline));
          message = message.replaceAll("/statuses/home_timeline", _context.getString(R.string.label_rate_statuses_home_timeline));
          message = message.replaceAll("/statuses/user_timeline", _context.getString(R.string.label_rate_statuses_user_timeline));
          message = message.replaceAll("/statuses/retweets_of_me", _context.getString(R.string.label_rate_statuses_retweets_of_me));
          message = message.replaceAll("/direct_messages", _context.getString(R.string.label_rate_direct_messages));
          message = message.replaceAll("/friends/ids", _context.getString(R.string.label_rate_friends_ids));
          message = message.replaceAll("/friendships/show", _context.getString(R.string.label_rate_friendships_show));
          message = message.replaceAll("/users/show/:id", _context.getString(R.string.label_rate_users_show_id));
          message = message.replaceAll("/users/lookup", _context.getString(R.string.label_rate_users_lookup));
          message = message.replaceAll("/lists/list", _context.getString(R.string.label_rate_lists_list));
          message = message.replaceAll("/favorites/list", _context.getString(R.string.label_rate_favorites_list));
          
          // The heading label and a blank line go in front of the list.
          message = _context.getString(R.string.label_limit) + "\r\n\r\n" + message;//prefix
        }

        // Shown as an info dialog whether the report lists endpoints or not.
        DialogUtils.showInfo(_context, message);
      }
    }
  }

}
