/*
 * Caches TweetData in a static map keyed by the TweetData key string. A lookup tries memory, then
 * the database, and, through getOrFetchItem, the Twitter API. For an API request the key is split
 * to choose the call. putItem is where every map write happens.
 */
package net.galnoren.android.tweecha.core.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.storage.StoreEntriesTask;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.text.StringUtils;

import twitter4j.TwitterException;

public final class ItemCache {

    private static HashMap items = new HashMap();

    public static TweetData getItem(Context c, String key) {
        TweetData res = (TweetData) items.get(key);
        return res == null ? loadItemFromStorage(c, key) : res;
    }

    public static TweetData loadItem(Context c, String key) {
        TweetData res = null;
        try {
            // Any exception from the lookup is shown in an error dialog, and null is returned
            // instead.
            res = getItem(c, key);
        } catch (Exception ex) {
            TweetHelper.createErrorDialog(c, ex, null);
        }
        return res;
    }

    public static TweetData loadItemFromStorage(Context c, String key) {
        TweetData res = null;
        List items = TweechaDatabase.getInstance(c).loadTweetByKey(key);
        // When the exact key finds nothing, rows whose key starts with the given key are loaded;
        // with a null key only the exact lookup runs.
        if (key != null && (items == null || items.size() == 0)) {
            items = TweechaDatabase.getInstance(c).loadTweetsByKeyPrefix(key);
        }
        if (items != null && items.size() > 0) {
            // Each loaded row is cached under its own toKey(), which can differ from the requested
            // key when the prefix search matched.
            for (Iterator i = items.iterator(); i.hasNext(); ) {
                TweetData item = (TweetData) i.next();
                putItem(item.toKey(), item);
            }
            // Only the first row is returned; the others are just cached.
            res = (TweetData) items.get(0);
        }
        return res;
    }

    public static TweetData getOrFetchItem(Context c, String key) throws TwitterException {
        TweetData res = getItem(c, key);
        return res == null ? fetchItem(c, key) : res;
    }

    public static TweetData fetchItem(Context c, String key) throws TwitterException {
        TweetData item = requestItem(c, key);
        // The result is stored under the requested key; for an unrecognised kind the item is null
        // and null is stored.
        putItem(key, item);
        return item;
    }

    public static TweetData requestItem(Context c, String key) throws TwitterException {
        TweetData item = null;

        String[] keyData = TweetData.splitKey(key);
        // Index 2 is parsed as the id, so a non-numeric part throws NumberFormatException. Index 1
        // is compared with kind names, and index 0 is passed to the created TweetData.
        Long itemId = Long.valueOf(keyData[2]);
        String itemType = keyData[1];

        if (StringUtils.isEqual(TweetKind.status.name(), itemType)) {
            item = TweetHelper.createTweetItem(c, keyData[0], TimelineUtils.getConfig(c).getTwitter().showStatus(itemId.longValue()));
        } else if (StringUtils.isEqual(TweetKind.user.name(), itemType)) {
            item = new TweetData(c, keyData[0], TimelineUtils.getConfig(c).getTwitter().showUser(itemId.longValue()));
        } else if (StringUtils.isEqual(TweetKind.message.name(), itemType)) {
            item = new TweetData(keyData[0], TimelineUtils.getConfig(c).getTwitter().showDirectMessage(itemId.longValue()));
        }

        return item;
    }

    public static String itemKey(String via, String type, long id) {
        return TweetData.buildKey(via, type, id);
    }

    public static String putItem(String key, TweetData item) {
        // carry over the shown state of the entry being replaced
        TweetData current = (TweetData) items.get(key);
        if (current != null && item != null) {
            item.setShown(current.getShown());
        }
        items.put(key, item);
        return key;
    }

    public static String putItem(TweetData item) {
        return putItem(item.toKey(), item);
    }

    /**
     * The storage write is started in the background before the memory cache is updated.
     */
    public static String saveItem(Context c, TweetData item) {
        new StoreEntriesTask(c, new TweetData[]{item}).executeParallel(new Void[]{});

        return putItem(item);
    }

    public static String clearItem(String via) {
        // Stores null under the spacer key with id 0 for this via, so a later getItem on that key
        // goes to storage.
        return putItem(itemKey(via, TweetKind.spacer.name(), 0), null);
    }

}
