/*
 * Loads timeline data in the background through the support-library loader framework and returns
 * it packed in a bundle rather than touching the list. The constructors either take the values one
 * by one, wrapping a ListFragment or ListView in a ListViewAccessor and filling defaults, or copy
 * them from an UpdateTweetParams object, which is kept. loadInBackground builds a
 * TweechaRequestData, runs its fetch, and stores it with the list size, the index and the params
 * under the KEY_ constants in a TaskLoaderResult named TASK_NAME_GET_DATA. Failures travel in the
 * result's _throwable instead of being thrown.
 */
package net.galnoren.android.tweecha.task;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.support.v4.content.AsyncTaskLoader;
import android.view.View;
import android.widget.ListView;

import java.io.Serializable;

import net.galnoren.android.support.v4.ListViewAccessor;
import net.galnoren.android.tweecha.TwitterViewInfo.ItemType;
import net.galnoren.android.tweecha.TwitterViewInfo.MuteCategory;
import net.galnoren.android.tweecha.data.TaskLoaderResult;
import net.galnoren.android.tweecha.data.TweechaRequestData;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;

public class UpdateTweetAsyncTaskLoader extends AsyncTaskLoader<TaskLoaderResult<Object>>{
    /**
     * Name given to every result from this loader, so the receiver can tell which work it came
     * from.
     */
    public static final String TASK_NAME_GET_DATA = "get_data";
    /**
     * Bundle keys under which loadInBackground stores its values for the receiver to read back.
     */
    public static final String KEY_ITEM_SIZE = "item_size";
    public static final String KEY_INDEX = "index";
    public static final String KEY_REQUEST_DATA = "request_data";
    public static final String KEY_UPDATE_TWEET_PARAMS = "update_tweet_params";

    private final Activity _activity;
    private final boolean _isOwner;
    private final AccountData _account;
    private final ListViewAccessor _listViewAccessor;
    private final int _layout;
    private final ItemType _itemType;
    private final String _screenName;
    private final int _index;
    private final TwitterCursor _twitterCursor;
    private final long _ownerId;
    private final String _slug;
    private final TweetList _tweetList;
    private final MuteCategory _timelineCategory;

    /**
     * Non-null only when built from UpdateTweetParams; otherwise the bundle holds null under
     * KEY_UPDATE_TWEET_PARAMS.
     */
    private UpdateTweetParams _updateTweetParam = null;

    public UpdateTweetAsyncTaskLoader(Activity activity, Boolean isOwner, AccountData account, ListViewAccessor listViewAccessor, int layout, String screenName, int index,
            TwitterCursor twitterCursor, long ownerId, String slug, TweetList tweetList, MuteCategory timelineCategory) {
        super(activity);
        _activity = activity;
        _isOwner = isOwner;
        _account = account;
        _listViewAccessor = listViewAccessor;
        _layout = layout;
        // This constructor always uses the Timeline item type; only the UpdateTweetParams
        // constructor can set another one.
        _itemType = ItemType.Timeline;
        _screenName = screenName;
        _index = index;
        _twitterCursor = twitterCursor;
        _ownerId = ownerId;
        _slug = slug;
        _tweetList = tweetList;
        _timelineCategory = timelineCategory;
    }

    /**
     * Copies each field into the loader's final fields, so later assignments to the params
     * object's fields do not affect the loader, while the object itself is kept for the result
     * bundle.
     */
    public UpdateTweetAsyncTaskLoader(UpdateTweetParams updateTweetParams) {
        super(updateTweetParams._activity);
        _updateTweetParam = updateTweetParams; 
        _activity = updateTweetParams._activity;
        _isOwner = updateTweetParams._isOwner;
        _account = updateTweetParams._account;
        _listViewAccessor = updateTweetParams._listViewAccessor;
        _layout = updateTweetParams._layout;
        _itemType = updateTweetParams._itemType;
        _screenName = updateTweetParams._screenName;
        _index = updateTweetParams._index;
        _twitterCursor = updateTweetParams._twitterCursor;
        _ownerId = updateTweetParams._ownerId;
        _slug = updateTweetParams._slug;
        _tweetList = updateTweetParams._tweetList;
        _timelineCategory = updateTweetParams._timelineCategory;
    }

    public UpdateTweetAsyncTaskLoader(Activity activity, Boolean isOwner, AccountData account, ListViewAccessor listViewAccessor, int layout, String screenName, int index,
            TwitterCursor twitterCursor, TweetList tweetList, MuteCategory timelineCategory) {
        // For timelines with no list owner: ownerId 0 and slug null.
        this(activity, isOwner, account, listViewAccessor, layout, screenName, index, twitterCursor, 0, null, tweetList, timelineCategory);
    }

    public UpdateTweetAsyncTaskLoader(Activity activity, Boolean isOwner, AccountData account, ListFragment listFragment, View rootView, int layout, String screenName, int index,
            TwitterCursor twitterCursor, TweetList tweetList, MuteCategory timelineCategory) {
        // Wraps the fragment in a ListViewAccessor before delegating.
        this(activity, isOwner, account, new ListViewAccessor(listFragment), layout, screenName, index, twitterCursor, tweetList, timelineCategory);
    }

    public UpdateTweetAsyncTaskLoader(Activity activity, Boolean isOwner, AccountData account, ListView listView, View rootView, int layout, String screenName, int index,
            TwitterCursor twitterCursor, TweetList tweetList) {
        // Wraps a plain ListView and passes no mute category.
        this(activity, isOwner, account, new ListViewAccessor(listView), layout, screenName, index, twitterCursor, tweetList, null);
    }

    @Override
    public TaskLoaderResult<Object> loadInBackground() {
        TaskLoaderResult<Object> result = new TaskLoaderResult<Object>(TASK_NAME_GET_DATA, null);
        try {
            result._bundle.putSerializable(KEY_UPDATE_TWEET_PARAMS, _updateTweetParam);
            // The list size is recorded before the fetch runs; a null _tweetList fails here,
            // leaving only the params entry in the bundle.
            result._bundle.putInt(KEY_ITEM_SIZE, _tweetList.getItemIds().size());
            result._bundle.putInt(KEY_INDEX, _index);

            // 以下リクエストデータは実際の通信で利用されるもの
            TweechaRequestData tweechaRequestData = new TweechaRequestData(_activity, _isOwner, _screenName, _tweetList, _index, _twitterCursor, _ownerId, _slug);
            // If the fetch throws, the bundle already holds the first three entries but no
            // KEY_REQUEST_DATA.
            tweechaRequestData.getTweetData();
            result._bundle.putSerializable(KEY_REQUEST_DATA, tweechaRequestData);
        } catch (Exception e) {
            result._throwable = e;
        } catch (OutOfMemoryError e) {
            result._throwable = e;
        }
        return result;
    }

    /**
     * Mutable holder for the constructor arguments, Serializable so loadInBackground can put it in
     * the result bundle; its defaults are the Timeline item type, index 0 and ownerId 0, with the
     * other fields false or null.
     */
    public static class UpdateTweetParams implements Serializable {
        private static final long serialVersionUID = 1L;

        public UpdateTweetParams() {
        }

        public Activity _activity = null;
        public boolean _isOwner = false;
        public AccountData _account = null;
        public ListViewAccessor _listViewAccessor = null;
        public int _layout = 0;
        public ItemType _itemType = ItemType.Timeline;
        public String _screenName = null;
        public int _index = 0;
        public TwitterCursor _twitterCursor = null;
        public long _ownerId = 0;
        public String _slug = null;
        public TweetList _tweetList = null;
        public MuteCategory _timelineCategory = null;
    }
}
