/*
 * Shows the members of one Twitter list, identified by owner id and slug, and lets the list's
 * owner remove members. onCreate reads the list identity from the intent extras or from the saved
 * state, then calls getData. getData passes the shared cursor and a parameter bundle to a loader,
 * and onLoadFinished puts the results into the list view while keeping the scroll position. A
 * row's context menu, confirmed by a dialog, starts a second loader that removes the member on the
 * server. When that loader finishes, onLoadFinished drops the row from the adapter. Item clicks
 * either load the next page or open the tapped user's tweets.
 */
package net.galnoren.android.tweecha.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.support.v4.ListViewAccessor;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.tweecha.adapter.TweetAdapter;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.TaskLoaderResult;
import net.galnoren.android.tweecha.data.TweechaRequestData;
import net.galnoren.android.tweecha.task.UpdateTweetAsyncTaskLoader;
import net.galnoren.android.tweecha.task.UpdateTweetTask;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;

/**
 * The {@code ListMemberActivity} class.
 * 
 * 
 */
public class ListMemberActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<TaskLoaderResult<Object>>, AdapterView.OnItemClickListener {

    public static final String KEY_LIST_OWNER_ID = "list_owner_id";

    public static final String KEY_LIST_SLUG = "list_slug";

    public static final String KEY_LIST_NAME = "list_name";

    public static final String KEY_ITEM_KEY = "item_key";

    private boolean _isOwner = false;

    private long _listOwnerId = 0;

    private String _slug = "";

    private String _listName = "";

    private ProgressDialog _progressDialog = null;

    private TweetList _item = new TweetList("temp", "sys:list_member", null, 0);

    private TwitterCursor _twitterCursor = new TwitterCursor();

    private ListView _listView = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These three values are all onCreate needs to rebuild the screen when the activity is
        // recreated without intent extras.
        outState.putLong(KEY_LIST_OWNER_ID, this._listOwnerId);
        outState.putString(KEY_LIST_SLUG, this._slug);
        outState.putString(KEY_LIST_NAME, this._listName);
    }

    /**
     * Gets the tweet data.
     */
    public void getData(int pos, long sinceTweetId) {
        // The cursor is shared across calls, so each page starts from the max id the caller passes
        // in. onItemClick passes the cursor's own current max id to continue paging, and onCreate
        // passes -1 for the first load.
        this._twitterCursor.setMaxId(sinceTweetId);
        AccountData account;
        try {
            // If no account can be read, an error is shown and nothing is loaded.
            account = TweechaCore.getAccount(this);
        } catch (Exception e) {
            DialogUtils.showError(this, e, null);
            return;
        }
        this._listView = (ListView) findViewById(R.id.mainListView);
        this._listView.setOnItemClickListener(this);
        UpdateTweetAsyncTaskLoader.UpdateTweetParams updateTweetParams = new UpdateTweetAsyncTaskLoader.UpdateTweetParams();
        updateTweetParams._isOwner = this._isOwner;
        updateTweetParams._activity = ListMemberActivity.this;
        updateTweetParams._account = account;
        // The loader gets the list view, the owner flag, the shared cursor and the shared
        // TweetList, so results accumulate in the same objects across pages.
        updateTweetParams._listViewAccessor = new ListViewAccessor(this._listView);
        updateTweetParams._layout = R.layout.rowset_timeline;
        updateTweetParams._itemType = TwitterViewInfo.ItemType.Timeline;
        updateTweetParams._screenName = account.getScreenName();
        updateTweetParams._index = pos;
        updateTweetParams._twitterCursor = this._twitterCursor;
        updateTweetParams._ownerId = this._listOwnerId;
        updateTweetParams._slug = this._slug;
        updateTweetParams._tweetList = this._item;

        Bundle bundle = new Bundle();
        bundle.putSerializable("update_tweet_params", updateTweetParams);
        // restartLoader discards any earlier loader with the same id and calls onCreateLoader
        // again with this bundle. Each request therefore starts a fresh load instead of reusing an
        // old result.
        getSupportLoaderManager().restartLoader(TASK_LOADER_TYPE_GET_DATA, bundle, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtilsAndroid.s_instance.outputStopwatchTotalBegin(true);

        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        TweechaCore.setTheme(this);
        super.onCreate(savedInstanceState);
        ErrorReporter.setup(this);

        AndroidUtils.setContentView(this, R.layout.activity_list_member, TweechaPrimeUtils.getIcon(this), true, TweechaPreference.isGpuRenderingForced(this));

        TweechaUtils.setBackgroundImage(this);

        Bundle bundle = getIntent().getExtras();
        // Intent extras take priority over saved state. If both are null, the fields keep their
        // defaults of 0 and "".
        if (bundle != null) {
            this._listOwnerId = bundle.getLong(KEY_LIST_OWNER_ID);
            this._slug = bundle.getString(KEY_LIST_SLUG);
            this._listName = bundle.getString(KEY_LIST_NAME);
        } else if (savedInstanceState != null) {
            this._listOwnerId = savedInstanceState.getLong(KEY_LIST_OWNER_ID);
            this._slug = savedInstanceState.getString(KEY_LIST_SLUG);
            this._listName = savedInstanceState.getString(KEY_LIST_NAME);
        }
        try {
            AccountData account = TweechaCore.getAccount(this);
            // The owner flag decides whether the Remove context entry appears, and it is passed to
            // the loader. If this lookup fails, the method returns before the title, the list view
            // and the first load are set up.
            this._isOwner = account.getUserId() == this._listOwnerId;
        } catch (Exception e) {
            DialogUtils.showError(this, e, null);
            return;
        }

        TweechaPrimeUtils.setAppTitle(this, this._listName + "/" + getString(R.string.label_list_members));

        this._listView = (ListView) findViewById(R.id.mainListView);
        this._listView.setOnItemClickListener(this);
        // The list is registered so that a long press calls onCreateContextMenu.
        registerForContextMenu(this._listView);

        getData(-2, -1);

        LogUtilsAndroid.s_instance.outputStopwatchTotalEnd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added here.
        return true;
    }

    public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
        ListView listView = (ListView) adapter;
        // Adapter items are string keys. Full tweet data is looked up in TweetDataCache by that
        // key.
        String itemId = (String) listView.getAdapter().getItem(pos);
        TweetData tweetData = TweetDataCache.getAndShowError(this, itemId);
        // The paging row is recognised by its key containing the read_more type name. getData runs
        // only when setProcessing returns true for that row view.
        if (itemId.contains(TweetData.TweetDataType.read_more.name())) {
            /* Read more */
            if (UpdateTweetTask.setProcessing(v, true)) this.getData(pos, this._twitterCursor.getMaxId());
        } else if (tweetData != null) {
            try {
                // Tapping a row for the signed-in account's own screen name does nothing.
                if (TweechaCore.getAccount(this).getScreenName().equals(tweetData.getScreenName())) return;
            } catch (Exception e) {
                DialogUtils.showError(this, e, null);
                return;
            }
            // Any other member opens SubActivity showing that user's tweets ("sys:tweets").
            Intent intent = new Intent(this, SubActivity.class);
            intent.putExtra("screen_name", tweetData.getScreenName());
            intent.putExtra("item_name", "sys:tweets");
            startActivity(intent);
        }
    }

    public void removeMemberFromList(String itemKey) {
        // The bundle uses the same keys that RemoveMemberFromListAsyncTaskLoader's constructor
        // reads back.
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_LIST_OWNER_ID, this._listOwnerId);
        bundle.putString(KEY_LIST_SLUG, this._slug);
        bundle.putString(KEY_ITEM_KEY, itemKey);
        getSupportLoaderManager().restartLoader(TASK_LOADER_TYPE_REMOVE_MEMBER, bundle, this);
    }

    /**
     * This task name is matched in onLoadFinished to tell a removal result from a data load.
     */
    public static final String TASK_NAME_REMOVE_MEMBER = "remove_member";

    /**
     * Loader ids, used by restartLoader and switched on in onCreateLoader.
     */
    public static final int TASK_LOADER_TYPE_GET_DATA = 0;

    public static final int TASK_LOADER_TYPE_REMOVE_MEMBER = 1;

    /**
     * A background loader that removes one member from the list through the Twitter API. Its
     * inputs are copied out of the bundle when it is constructed.
     */
    public static class RemoveMemberFromListAsyncTaskLoader extends AsyncTaskLoader<TaskLoaderResult<Object>> {

        private final Context _context;

        private final long _listOwnerId;

        private final String _slug;

        private final String _itemKey;

        public RemoveMemberFromListAsyncTaskLoader(Context context, final Bundle bundle) {
            super(context);
            this._context = context;
            this._listOwnerId = bundle.getLong(KEY_LIST_OWNER_ID);
            this._slug = bundle.getString(KEY_LIST_SLUG);
            this._itemKey = bundle.getString(KEY_ITEM_KEY);
        }

        @Override
        public TaskLoaderResult<Object> loadInBackground() {
            // The result always carries the item key, so onLoadFinished can remove the matching
            // row.
            final TaskLoaderResult<Object> taskLoaderResult = new TaskLoaderResult<Object>(TASK_NAME_REMOVE_MEMBER, null);
            taskLoaderResult._bundle.putString(KEY_ITEM_KEY, this._itemKey);
            try {
                // The item key is converted to the member's user id. If that yields null, the
                // unboxing on the next line throws a NullPointerException, and the catch turns it
                // into an error result.
                Long userId = TweetData.getOriginalId(this._itemKey);
                TweechaCore.getTwitterInfo(this._context).getTwitter().destroyUserListMember(this._listOwnerId, this._slug, userId.longValue());
            } catch (Exception e) {
                // Failures are stored in the result instead of being thrown, so onLoadFinished
                // reports them on the UI thread.
                taskLoaderResult._throwable = e;
            }
            return taskLoaderResult;
        }
    }

    private ProgressDialog showProgress() {
        return DialogUtils.showProgress(this, getString(R.string.info_connecting));
    }

    public Loader<TaskLoaderResult<Object>> onCreateLoader(int id, Bundle bundle) {
        AsyncTaskLoader<TaskLoaderResult<Object>> loader = null;
        switch (id) {
            case TASK_LOADER_TYPE_GET_DATA:
                // Both cases keep the progress dialog in the field so that onLoadFinished can
                // dismiss it.
                this._progressDialog = showProgress();
                UpdateTweetAsyncTaskLoader.UpdateTweetParams updateTweetParams = (UpdateTweetAsyncTaskLoader.UpdateTweetParams) bundle.getSerializable("update_tweet_params");
                UpdateTweetAsyncTaskLoader updateTweetAsyncTaskLoader = new UpdateTweetAsyncTaskLoader(updateTweetParams);
                // An AsyncTaskLoader does not start loading on its own, so forceLoad begins the
                // background work right away.
                updateTweetAsyncTaskLoader.forceLoad();
                loader = updateTweetAsyncTaskLoader;
                break;
            case TASK_LOADER_TYPE_REMOVE_MEMBER:
                this._progressDialog = showProgress();
                RemoveMemberFromListAsyncTaskLoader removeMemberTaskLoader = new RemoveMemberFromListAsyncTaskLoader(this, bundle);
                removeMemberTaskLoader.forceLoad();
                loader = removeMemberTaskLoader;
                break;
            // Any other id returns null.
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<TaskLoaderResult<Object>> loader, TaskLoaderResult<Object> taskLoaderResult) {
        // The dialog is dismissed first so that it closes on errors too.
        DialogUtils.dismiss(this._progressDialog);

        if (taskLoaderResult.hasThrowable()) {
            TweechaUtils.showError(this, taskLoaderResult._throwable, null);
            return;
        }

        String taskName = taskLoaderResult._taskName;

        ListView listView = (ListView) findViewById(R.id.mainListView);
        // "get_data" is the task name the update loader's result carries, and its bundle supplies
        // the request data and the original parameters.
        if ("get_data".equals(taskName)) {
            TweechaRequestData tweechaRequestData = (TweechaRequestData) taskLoaderResult._bundle.getSerializable("request_data");
            UpdateTweetAsyncTaskLoader.UpdateTweetParams updateTweetParams = (UpdateTweetAsyncTaskLoader.UpdateTweetParams) taskLoaderResult._bundle.getSerializable("update_tweet_params");
            TweetAdapter tweetAdapter;
            try {
                tweechaRequestData.updateTweetData();
                tweetAdapter = (TweetAdapter) listView.getAdapter();
                // An adapter that already exists is reused. A new one is built only on the first
                // load, from the TweetList's item ids.
                if (tweetAdapter == null) {
                    tweetAdapter = new TweetAdapter(this, updateTweetParams._account, updateTweetParams._layout, updateTweetParams._itemType, updateTweetParams._tweetList.getItemIds(),
                            updateTweetParams._timelineCategory);
                }
            } catch (final Exception e) {
                TweechaUtils.showError(this, e, null);
                return;
            }

            /* Save current position to restore */
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = 0;
            // The top offset of the first child is saved so the restore keeps its partial scroll.
            // For example, if row 10 is first with its top at -35 px, the list returns to row 10
            // shifted up 35 px after the adapter is set again.
            if (listView.getCount() > 0 && listView.getChildAt(0) != null) {
                top = listView.getChildAt(0).getTop();
            }

            // Setting the adapter resets the scroll position, which is why the position is
            // captured above.
            listView.setAdapter(tweetAdapter);
            tweetAdapter.notifyDataSetChanged();

            /* Restore current position */
            listView.setSelectionFromTop(firstVisiblePosition, top);
        } else if (TASK_NAME_REMOVE_MEMBER.equals(taskName)) {
            String itemKey = taskLoaderResult._bundle.getString(KEY_ITEM_KEY);
            TweetAdapter tweetAdapter = ((TweetAdapter)listView.getAdapter());
            // Only the local row is removed; no reload is done.
            tweetAdapter.remove(itemKey);
            tweetAdapter.notifyDataSetChanged();
            DialogUtils.showInfoToast(this, getString(R.string.info_removed));
        }
    }

    @Override
    public void onLoaderReset(Loader<TaskLoaderResult<Object>> loader) {
        // Do nothing currently.
    }

    public static final int CONTEXT_ITEM_REMOVE = Menu.FIRST;

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The entry is added only while the menu is empty, only for the list owner, and only for
        // the member list, so the same item is not added twice.
        if (menu.size() <= 0 && this._isOwner && R.id.mainListView == v.getId()) {
            menu.add(0, CONTEXT_ITEM_REMOVE, 0, getString(R.string.label_remove));
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;

        ListView listView = (ListView) findViewById(R.id.mainListView);
        final AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // The method returns true only when both the list and the menu info exist.
        if (listView == null) {
            DialogUtils.showWarningToast(this, "The listView is null.");
        } else if (menuinfo == null) {
            DialogUtils.showWarningToast(this, "The menuinfo is null.");
        } else {
            // The key is final so the dialog listener can use it later.
            final String itemId = (String) listView.getItemAtPosition(menuinfo.position);
            switch (item.getItemId()) {
                case CONTEXT_ITEM_REMOVE:
                    DialogUtils.showConfirm(this, getString(R.string.confirm_remove_member_from_list), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                // The removal runs only when the positive button is pressed; any
                                // other button just closes the dialog.
                                case DialogInterface.BUTTON_POSITIVE:
                                    removeMemberFromList(itemId);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    break;
                default:
                    DialogUtils.showNotImplementedToast(this);
                    break;
            }
            result = true;
        }

        return result;
    }
}
