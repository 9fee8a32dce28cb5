/*
 * Shows the members of one list and, when the signed-in account owns that list, lets the user
 * remove members from a context menu. The paged member fetch (loader id 0) and the removal (loader
 * id 1) both run through the support LoaderManager. onCreateLoader shows a progress dialog, and
 * handleLoadResult dismisses it and dispatches on the result key: "get_data" refreshes the adapter
 * and "remove_member" drops a row. The owner id, list id and list name are read from the intent or
 * the saved state before the first loadMembers call. Tapping a "read more" row fetches the next
 * page using the cursor kept in positionTracker.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.galnoren.android.log.Logger;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.model.TaskResult;
import net.galnoren.android.tweecha.core.model.TimelineLoader;
import net.galnoren.android.tweecha.core.task.UpdateTweetLoader;
import net.galnoren.android.tweecha.core.task.UpdateTweetParams;
import net.galnoren.android.tweecha.core.task.UpdateTweetTask;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TimelineFilter;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.image.view.ListAdapterTarget;
import net.galnoren.android.util.DialogHelper;

public class ListMemberActivity extends android.support.v7.app.AppCompatActivity
        implements android.support.v4.app.LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    /**
     * True only when the signed-in account's id equals ownerId. It sets notifyEnabled on each
     * fetch and decides whether the remove context menu is offered.
     */
    private boolean isOwnList = false;

    private long ownerId = 0;

    private long listId = 0;

    private String listName = "";

    private ProgressDialog progressDialog = null;

    /**
     * Passed to every fetch as tweetSource; a new adapter is built from its items.
     */
    private SavedPosition memberStorage =
            new SavedPosition("temp", "sys:list_member", null);

    /**
     * Holds the next page cursor in its user id slot, written by loadMembers and read back in
     * onItemClick; it is also sent as the fetch's tweetSettings.
     */
    private TimelineFilter positionTracker = new TimelineFilter();

    private ListView listView = null;

    /**
     * Stores the same three keys that onCreate reads back when the activity is recreated without
     * intent extras.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putLong("list_owner_id", this.ownerId);
        outState.putLong("list_id", this.listId);
        outState.putString("list_name", this.listName);
    }

    /**
     * Builds the UpdateTweetParams for one page and restarts loader 0 with them, so a new request
     * replaces any load still pending under that id. lastCursor is the list position of the tapped
     * "read more" row, or -2 on the first load. nextCursor is the page cursor, which is remembered
     * for the following page. If the account lookup fails, an error dialog is shown and nothing is
     * loaded.
     */
    public void loadMembers(int lastCursor, long nextCursor) {

        this.positionTracker.setUserId(nextCursor);

        UserProfile account = null;
        try {
            account = TimelineUtils.getAccount(this);

        } catch (Exception e) {
            DialogHelper.showErrorDialogFor(this, e, null);
            return;
        }

        this.listView = (ListView) this.findViewById(ViewIds.mainListView);

        this.listView.setOnItemClickListener(this);

        UpdateTweetParams params = new UpdateTweetParams();
        params.notifyEnabled = this.isOwnList;
        params.activity = this;
        params.account = account;
        params.adapterHolder = new ListAdapterTarget(this.listView);
        params.columnId = LayoutResourceIds.rowset_timeline;
        params.timelineType = TweetViewType.Timeline;
        params.screenName = account.getDisplayScreenName();
        params.position = lastCursor;
        params.tweetSettings = this.positionTracker;
        // The list owner id and the list id travel in the sinceId and maxId fields of the params.
        params.sinceId = this.ownerId;
        params.maxId = this.listId;
        params.tweetSource = this.memberStorage;

        Bundle bundle = new Bundle();
        bundle.putSerializable("update_tweet_params", params);

        // Loader id 0 is the member load; see case 0 in onCreateLoader.
        this.getSupportLoaderManager().restartLoader(0, bundle, this);
    }

    /**
     * Restarts loader 1 with the owner id, list id and member key. handleLoadResult reads the key
     * back from the result extras under "item_key" to know which row to drop.
     */
    public void removeMember(String key) {

        Bundle bundle = new Bundle();
        bundle.putLong("list_owner_id", this.ownerId);
        bundle.putLong("list_id", this.listId);
        bundle.putString("item_key", key);
        this.getSupportLoaderManager().restartLoader(
                1,
                bundle,
                this);
    }

    @Override
    public void onResume() {
        TweetHelper.applyCurrentTheme(this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.instance.begin(true);
        TweetHelper.initActivity(this);

        super.onCreate(savedInstanceState);

        TweetHelper.setupActivityLayout(
                this,
                LayoutResourceIds.activity_list_member,
                ResourceIds.label_list_members);

        // Intent extras take precedence; the saved state is used only when there are no extras.
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            this.ownerId = bundle.getLong("list_owner_id");
            this.listId = bundle.getLong("list_id");
            this.listName = bundle.getString("list_name");

        } else if (savedInstanceState != null) {
            this.ownerId = savedInstanceState.getLong("list_owner_id");
            this.listId = savedInstanceState.getLong("list_id");
            this.listName = savedInstanceState.getString("list_name");
        }

        // If the account lookup fails, an error dialog is shown and onCreate stops before the list
        // is wired or loaded.
        try {
            this.isOwnList =
                    (TimelineUtils.getAccount(this).getId() == this.ownerId);

        } catch (Exception e) {
            DialogHelper.showErrorDialogFor(this, e, null);
            return;
        }

        EditionUtil.setActionBarTitle(
                this,
                this.listName
                        + "/"
                        + this.getString(ResourceIds.label_list_members));

        this.listView = (ListView) this.findViewById(ViewIds.mainListView);

        this.listView.setOnItemClickListener(this);

        this.registerForContextMenu(this.listView);

        // The first page is requested with position -2 and cursor -1.
        this.loadMembers(-2, -1L);

        Logger.instance.end();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * A "read more" row starts the next page from the tapped position, unless setRefreshState
     * returns false. A cached member row opens that user's tweets in SubActivity, except the
     * signed-in account's own row, which does nothing. Any other key with no cached item is
     * ignored.
     */
    @Override
    public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {

        ListView listView = (ListView) parent;

        String key = (String) listView.getAdapter().getItem(position);

        TweetData item = ItemCache.loadItem(this, key);

        if (TweetData.isKeyOfKind(key, TweetKind.read_more)) {

            boolean started =
                    UpdateTweetTask.setRefreshState(view, true);
            if (!started) {
                return;
            }

            this.loadMembers(position, this.positionTracker.getUserId());

        } else if (null != item) {

            try {
                if (TimelineUtils.getAccount(this).getDisplayScreenName()
                        .equals(item.getScreenName())) {
                    return;
                }
            } catch (Exception e) {
                DialogHelper.showErrorDialogFor(this, e, null);
                return;
            }

            Intent intent = new Intent(this, SubActivity.class);
            intent.putExtra("screen_name", item.getScreenName());
            intent.putExtra("item_name", "sys:tweets");

            this.startActivity(intent);
        }
    }

    /**
     * Both ids store their progress dialog in the same field, so only the most recent dialog is
     * held for dismissal. The loader is force-loaded before it is returned, and any id other than
     * 0 or 1 returns null.
     */
    @Override
    public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {

        android.support.v4.content.AsyncTaskLoader loader = null;

        switch (id) {
        case 0:
            this.progressDialog = DialogHelper.showProgress(
                    this,
                    this.getString(ResourceIds.info_connecting));

            UpdateTweetParams params =
                    (UpdateTweetParams) args.getSerializable("update_tweet_params");

            UpdateTweetLoader updateTweetLoader = new UpdateTweetLoader(params);
            updateTweetLoader.forceLoad();

            loader = updateTweetLoader;

            break;

        case 1:
            this.progressDialog = DialogHelper.showProgress(
                    this,
                    this.getString(ResourceIds.info_connecting));

            RemoveListMemberLoader removeListMemberLoader = new RemoveListMemberLoader(this, args);

            loader = removeListMemberLoader;

            removeListMemberLoader.forceLoad();

            break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object result) {

        this.handleLoadResult(loader, (TaskResult) result);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {

    }

    /**
     * Handles results from both loaders. An error result shows an error dialog and stops, after
     * the progress dialog has been dismissed.
     */
    public void handleLoadResult(android.support.v4.content.Loader loader, TaskResult taskResult) {

        DialogHelper.dismissDialog(this.progressDialog);

        if (taskResult.hasError()) {
            TweetHelper.createErrorDialog(this, taskResult.error, null);
            return;
        }

        String key = taskResult.key;

        ListView listView = (ListView) this.findViewById(ViewIds.mainListView);

        if ("get_data".equals(key)) {

            TimelineLoader dataLoader =
                    (TimelineLoader) taskResult.extras.getSerializable("request_data");

            UpdateTweetParams params =
                    (UpdateTweetParams) taskResult.extras.getSerializable("update_tweet_params");

            TimelineAdapter adapter = null;

            try {
                // If loadCount or adapter creation throws, an error dialog is shown and the list
                // keeps its current adapter.
                dataLoader.loadCount();

                // An adapter already attached to the list is kept; one is built from the tweet
                // source's items only when the list has none.
                adapter = (TimelineAdapter) listView.getAdapter();

                if (null == adapter) {
                    adapter = new TimelineAdapter(
                            this,
                            params.account,
                            params.columnId,
                            params.timelineType,
                            params.tweetSource.getItems(),
                            params.searchType);
                }

            } catch (Exception e) {
                TweetHelper.createErrorDialog(this, e, null);
                return;
            }

            // Records the first visible row and its pixel offset, resets the adapter and then
            // restores both, so the list stays where the user was. For example, row 12 scrolled 30
            // px under the top gives position 12 and y = -30.
            int currentPosition = listView.getFirstVisiblePosition();

            int y = 0;
            if ((listView.getCount() > 0) && (listView.getChildAt(0) != null)) {
                y = listView.getChildAt(0).getTop();
            }

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            listView.setSelectionFromTop(currentPosition, y);

        } else if ("remove_member".equals(key)) {

            // Drops the row whose key was sent through removeMember and confirms the removal with
            // a toast.
            String itemKey = taskResult.extras.getString("item_key");

            TimelineAdapter adapter = (TimelineAdapter) listView.getAdapter();

            adapter.remove(itemKey);

            adapter.notifyDataSetChanged();

            DialogHelper.showToast(this, this.getString(ResourceIds.info_removed));
        }

    }

    /**
     * Adds a single remove entry (item id 1), but only on the member list of a list the user owns,
     * and only when the menu is still empty after the superclass call.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        if ((menu.size() > 0) || !this.isOwnList) {
            return;
        }

        if (ViewIds.mainListView == v.getId()) {

            menu.add(
                    0,
                    1,
                    0,
                    this.getString(ResourceIds.label_remove));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        ListView listView = (ListView) findViewById(ViewIds.mainListView);

        AdapterView.AdapterContextMenuInfo contextMenu =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (null == listView) {
            DialogHelper.showWarning(this, "The listView is null.");
            return false;
        }

        if (contextMenu == null) {
            DialogHelper.showWarning(this, "The menuinfo is null.");
            return false;
        }

        // The adapter's items are string keys, so the long-pressed row's key is what the remove
        // confirmation receives.
        String key = (String) listView.getItemAtPosition(contextMenu.position);

        // Item id 1 is the remove entry added in onCreateContextMenu; it opens a confirmation
        // whose listener gets this activity and the row key.
        switch (item.getItemId()) {
        case 1:
            DialogHelper.showConfirm(
                    this,
                    this.getString(ResourceIds.confirm_remove_member_from_list),
                    new RemoveMemberDialogListener(this, key));
            break;

        default:
            DialogHelper.showNotImplemented(this);
            break;
        }

        return true;
    }

}
