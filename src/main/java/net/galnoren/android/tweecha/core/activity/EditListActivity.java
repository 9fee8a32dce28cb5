/*
 * Edits a Twitter list's name, description and privacy, and saves it through a loader. initViews
 * fills a two-item privacy spinner. When the intent carries a "user_list", it copies that list's
 * fields into the form and keeps its id; otherwise a blank TwitterList with id 0 is used. Save
 * shows a confirm dialog with a ListDeleteListener. saveList builds a new TwitterList from the
 * form and restarts loader 0 with a UserListLoader. onSaveResult closes the progress dialog, then
 * either shows the error or returns the saved list from result.extras under "user_list" with
 * RESULT_OK.
 */
package net.galnoren.android.tweecha.core.activity;

import static net.galnoren.android.tweecha.core.action.TweetHelper.applyCurrentTheme;
import static net.galnoren.android.tweecha.core.action.TweetHelper.initActivity;
import static net.galnoren.android.tweecha.core.action.TweetHelper.setupActivityLayout;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.model.TaskResult;
import net.galnoren.android.model.TwitterList;
import net.galnoren.android.util.DialogHelper;

public class EditListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, OnClickListener {
	/**
	 * A static field, so it is shared by all instances; opened in onCreateLoader and dismissed in
	 * onSaveResult.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * Stays 0 unless loadUserList reads an existing list.
	 */
	private long listId = 0;
	/**
	 * The default blank list lets initViews fill the form when no "user_list" extra is passed.
	 */
	private TwitterList userList = new TwitterList();

	private EditText nameEdit = null;
	private EditText descriptionEdit = null;
	private Spinner privacySpinner = null;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onSaveResult(loader, (TaskResult) data);
	}

	public void loadUserList() {
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// When extras exist, "user_list" must be among them, because its id is read on the
			// next line.
			userList = (TwitterList) extra.getSerializable("user_list");
			this.listId = userList.id;
		}
	}

	public void initViews() {
		nameEdit = (EditText) findViewById(ViewIds.nameEditText);
		descriptionEdit = (EditText) findViewById(ViewIds.descriptionEditText);
		privacySpinner = (Spinner) findViewById(ViewIds.privacySpinner);

		Button saveButton = (Button) findViewById(ViewIds.saveButton);
		Button cancelButton = (Button) findViewById(ViewIds.cancelButton);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Order matters: position 0 is private and position 1 is public, which is the mapping
		// initViews and saveList use.
		adapter.add(getString(ResourceIds.label_private));
		adapter.add(getString(ResourceIds.label_public));

		privacySpinner.setAdapter(adapter);

		// Runs after the adapter is set, so the setSelection below has items to select.
		loadUserList();
		nameEdit.setText(userList.name);
		descriptionEdit.setText(userList.description);
		// Example: a public list selects position 1, the "public" label.
		privacySpinner.setSelection(userList.isPublic ? 1 : 0);
	}

	@Override
	public void onResume() {
		applyCurrentTheme(this);
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initActivity(this);
		super.onCreate(savedInstanceState);
		setupActivityLayout(this, LayoutResourceIds.activity_edit_list, ResourceIds.label_edit_list);

		this.initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	public void saveList() {
		TwitterList twitterList = new TwitterList();
		// Carries the id of the list being edited, or 0 when none was passed in.
		twitterList.id = this.listId;
		twitterList.name = nameEdit.getText().toString();
		twitterList.description = descriptionEdit.getText().toString();
		// Only position 1, the public label, sets isPublic to true.
		twitterList.isPublic = privacySpinner.getSelectedItemPosition() == 1;

		Bundle bundle = new Bundle();
		bundle.putSerializable("user_list", twitterList);
		// restartLoader replaces any earlier load with id 0, so each save runs with the current
		// form values.
		getSupportLoaderManager().restartLoader(0, bundle, this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == ViewIds.cancelButton) {
			this.finish();
		} else if (viewId == ViewIds.saveButton) {
			DialogHelper.showConfirm(this, getString(ResourceIds.confirm_save), new ListDeleteListener(this));
		} else {
			DialogHelper.showNotImplemented(this);
		}
	}

	@Override
	public Loader onCreateLoader(int loaderId, Bundle args) {
		progressDialog = DialogHelper.showProgress(this, getString(ResourceIds.info_connecting));
		UserListLoader loader = new UserListLoader(this, args);
		// forceLoad starts the load at once, without waiting for the loader to be started.
		loader.forceLoad();
		return loader;
	}

	public void onSaveResult(Loader loader, TaskResult result) {
		DialogHelper.dismissDialog(progressDialog);
		// On error the form stays open with its values, so the user can try again.
		if (result.hasError()) {
			TweetHelper.createErrorDialog(this, result.error, null);
			return;
		}

		DialogHelper.showToast(this, getString(ResourceIds.info_saved));

		Intent intent = getIntent();
		Bundle extras = result.extras;
		// Returns the list from the loader's result extras, not the copy built from the form.
		intent.putExtra("user_list", extras.getSerializable("user_list"));
		setResult(Activity.RESULT_OK, intent);

		this.finish();
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}
}
