/*
 * Lists the users who retweeted one status and shows the retweet count in the title. The status id
 * comes from the intent or the saved state and is passed to a single loader with id 0, a
 * StatusWithRetweetsLoader over a TimelineLoader for that id. handleLoadResult dismisses the
 * progress dialog and sets the title. When the count is above zero, it also fills the list with a
 * RetweetedByAdapter. Tapping a row opens that user's page, unless the row is the signed-in
 * account.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.galnoren.android.log.Logger;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.MiscResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.model.PagedResponse;
import net.galnoren.android.tweecha.core.model.TaskResult;
import net.galnoren.android.tweecha.core.model.TimelineLoader;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.util.DialogHelper;

public class RetweetedByActivity extends android.support.v7.app.AppCompatActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener {

    /**
     * Stays 0 when the intent carries no positive id.
     */
    private long statusId = 0;

    private ProgressDialog progressDialog = null;

    private RetweetedByAdapter retweetedByAdapter = null;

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
                LayoutResourceIds.activity_retweeted_by,
                ResourceIds.title_activity_retweeted_by);

        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            long statusId = bundle.getLong("status_id");
            // Only a positive id replaces the default, so a missing, zero or negative "status_id"
            // leaves statusId at 0.
            if (0 < statusId) {
                this.statusId = statusId;
            }

        } else if (savedInstanceState != null) {
            this.statusId = savedInstanceState.getLong("status_id");
        }

        ListView listView = (ListView) this.findViewById(ViewIds.mainListView);

        listView.setOnItemClickListener(this);

        // The variable is reused for a fresh bundle that carries only the status id to the loader.
        bundle = new Bundle();
        bundle.putLong("status_id", this.statusId);

        // restartLoader drops any earlier load with id 0, so each onCreate fetches again.
        this.getSupportLoaderManager().restartLoader(0, bundle, this);

        Logger.instance.end();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putLong("status_id", this.statusId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(MiscResourceIds.activity_retweeted_by, menu);

        return true;
    }

    /**
     * Ignores the loader id. It reads the status id, shows the progress dialog and force-loads the
     * loader before returning it, so the fetch starts at once.
     */
    @Override
    public android.support.v4.content.Loader onCreateLoader(int id, Bundle bundle) {

        long statusId = bundle.getLong("status_id");

        TimelineLoader tempRequestData =
                new TimelineLoader(this, statusId);

        this.progressDialog = DialogHelper.showProgress(
                this,
                this.getString(ResourceIds.info_connecting));

        StatusWithRetweetsLoader loader =
                new StatusWithRetweetsLoader(tempRequestData);

        loader.forceLoad();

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
     * An error result shows an error dialog and leaves the title unchanged.
     */
    public void handleLoadResult(android.support.v4.content.Loader loader, TaskResult taskResult) {

        DialogHelper.dismissDialog(this.progressDialog);

        if (taskResult.hasError()) {
            TweetHelper.createErrorDialog(this, taskResult.error, null);
            return;
        }

        // value.response supplies the retweet count and value.items the rows for the adapter.
        PagedResponse value = (PagedResponse) taskResult.value;
        long retweetedCount = value.response.getRetweetCount();

        // The formatted count goes in parentheses after the screen's title, e.g. "Retweeted by (5)".
        String title =
                this.getString(ResourceIds.title_activity_retweeted_by) + " ("
                        + TweetHelper.formatTextForDisplay(
                                this,
                                Long.valueOf(retweetedCount))
                        + ")";

        EditionUtil.setActionBarTitle(this, title);

        // The title already shows the count. A zero or negative count only adds a toast, and no
        // adapter is set.
        if (0 >= retweetedCount) {
            DialogHelper.showToast(this, this.getString(ResourceIds.info_no_retweets));
            return;
        }

        // If the account lookup fails, an error dialog is shown and the list stays without an
        // adapter.
        try {
            this.retweetedByAdapter =
                    new RetweetedByAdapter(
                            this,
                            TimelineUtils.getAccount(this),
                            LayoutResourceIds.rowset_user,
                            value.items,
                            ColumnType.Others);
        } catch (Exception e) {
            TweetHelper.createErrorDialog(this, e, null);
            return;
        }

        ListView retweetersList = (ListView) this.findViewById(ViewIds.mainListView);

        retweetersList.setAdapter(this.retweetedByAdapter);
    }

    /**
     * Loads the tapped row's item from the cache. The signed-in account's own row does nothing,
     * and any other row opens SubActivity with only "screen_name" set. Any exception during the
     * lookup or the launch shows an error dialog and prints the stack trace.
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

        try {
            if (TimelineUtils.getAccount(this).getDisplayScreenName()
                    .equals(item.getScreenName())) {
                return;
            }

            Intent intent = new Intent(this, SubActivity.class);
            intent.putExtra("screen_name", item.getScreenName());
            this.startActivity(intent);

        } catch (Exception e) {
            DialogHelper.showErrorDialogFor(this, e, null);
            e.printStackTrace();
            return;
        }
    }

}
