/*
 * Adds one user to one of the current account's own Twitter lists. onCreate finds the active
 * account, reads member_id from the extras, and shows the cached lists from AppSettings, filtered
 * to those the account owns. Tapping a list restarts loader 0 with list_id and member_id.
 * onCreateLoader then opens a progress dialog and starts an AddListMemberLoader, and
 * onLoadFinished hands its TaskResult to onLoadResult, which closes the dialog and either shows
 * the error or shows a toast and finishes. Creating a new list runs EditListActivity and puts its
 * result at the front of the cached lists.
 */
package net.galnoren.android.tweecha.core.activity;

import static net.galnoren.android.tweecha.core.action.TweetHelper.applyCurrentTheme;
import static net.galnoren.android.tweecha.core.action.TweetHelper.initActivity;
import static net.galnoren.android.tweecha.core.action.TweetHelper.setupActivityLayout;
import static net.galnoren.android.util.DialogHelper.dismissDialog;
import static net.galnoren.android.util.DialogHelper.showProgress;
import static net.galnoren.android.util.DialogHelper.showToast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.log.Logger;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.model.TaskResult;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.model.TwitterList;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.util.DialogHelper;

public class AddToListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, OnClickListener, OnItemClickListener {
	/**
	 * Opened in onCreateLoader and dismissed in onLoadResult.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Id of the user to add, read from the "member_id" extra; it stays 0 when that extra is
	 * absent.
	 */
	private long memberId = 0;
	private UserProfile account = null;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onLoadResult(loader, (TaskResult) data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		applyCurrentTheme(this);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		account = TimelineUtils.findAccount(this);
		// With no account, only super.onCreate runs, so no layout or listeners are set up.
		if (account == null) {
			super.onCreate(savedInstanceState);
			return;
		}

		// Paired with Logger.instance.end at the close of a normal setup.
		Logger.instance.begin(true);
		initActivity(this);
		super.onCreate(savedInstanceState);
		setupActivityLayout(this, LayoutResourceIds.activity_add_to_list, ResourceIds.label_add_to_list);

		Bundle extras = getIntent().getExtras();
		// With no extras but a saved state, the activity finishes. With neither, memberId stays 0
		// and setup continues.
		if (extras != null) {
			memberId = extras.getLong("member_id");
		} else if (savedInstanceState != null) {
			this.finish();
			return;
		}

		((ListView) findViewById(ViewIds.mainListView)).setOnItemClickListener(this);

		Button createNewListButton = (Button) findViewById(ViewIds.createNewListButton);
		Button cancelButton = (Button) findViewById(ViewIds.cancelButton);

		createNewListButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Lists come from the copy cached in AppSettings for this account id, not from a fresh
		// request.
		showLists(AppSettings.getTwitterLists(this, account.getId()));

		Logger.instance.end();
	}

	public void showLists(List<TwitterList> lists) {
		List<TwitterList> ownLists = new ArrayList<TwitterList>();

		// Keeps only the lists whose ownerId equals the account id. For example, account 10 with
		// lists owned by 10 and 20 shows only the first.
		for (TwitterList twitterList : lists) {
			if (account.getId() == twitterList.ownerId) {
				ownLists.add(twitterList);
			}
		}

		// A new adapter is set on each call, so onActivityResult can call this again to refresh
		// the screen.
		AddToListAdapter adapter = new AddToListAdapter(this, this, LayoutResourceIds.row_twitter_list, ownLists);
		ListView listView = (ListView) findViewById(ViewIds.mainListView);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listView = (ListView) parent;
		ListAdapter adapter = listView.getAdapter();
		// The item is read from the adapter, so the position indexes the filtered own lists rather
		// than the full cached ones.
		TwitterList list = (TwitterList) adapter.getItem(position);

		Bundle bundle = new Bundle();
		bundle.putLong("list_id", list.id);
		bundle.putLong("member_id", memberId);
		// restartLoader discards any earlier load with id 0, so each tap runs a new request with
		// its own bundle.
		getSupportLoaderManager().restartLoader(0, bundle, this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == ViewIds.cancelButton) {
			this.finish();
		} else if (viewId == ViewIds.createNewListButton) {
			Intent intent = new Intent(this, EditListActivity.class);
			// Request code 1 is the one matched in onActivityResult.
			startActivityForResult(intent, 1);
		} else {
			DialogHelper.showNotImplemented(this);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            if (-1 == resultCode) {
            	List<TwitterList> lists = AppSettings.getTwitterLists(this, account.getId());
            	// EditListActivity returns the created list under "user_list".
            	TwitterList newList = (TwitterList) data.getSerializableExtra("user_list");
            	// Inserting at index 0 puts the new list first on screen and in the cache.
            	lists.add(0, newList);
            	
                // Written back so that later reads from AppSettings include the new list.
                AppSettings.setTwitterLists(this, account.getId(), lists);
                
                // The flag is set on this activity's own intent, which is then returned as the
                // result.
                getIntent().putExtra("is_new_list_created", true);
                
                // report the new list to the caller.
                this.setResult(Activity.RESULT_OK, getIntent());

                showLists(lists); // update screen
            }
            break;
        }
    }

	@Override
	public Loader onCreateLoader(int loaderId, Bundle args) {
		progressDialog = showProgress(this, getString(ResourceIds.info_connecting));
		AddListMemberLoader loader = new AddListMemberLoader(this, args);
		// forceLoad starts the load at once, without waiting for the loader to be started.
		loader.forceLoad();
		return loader;
	}

	public void onLoadResult(Loader loader, TaskResult result) {
		DialogHelper.dismissDialog(progressDialog);
		// On error the dialog is shown and the activity stays open, so another list can be chosen.
		if (result.hasError()) {
			TweetHelper.createErrorDialog(this, result.error, null);
			return;
		}
		showToast(this, getString(ResourceIds.info_added_to_list));
		this.finish();
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}
}
