/*
 * Creates a new Twitter user list, or updates an existing one, from a name, description and
 * privacy form, then returns the saved list to the caller. init wires the buttons, fills the
 * privacy spinner with private at position 0 and public at position 1, and pre-fills the fields
 * from a TwitterUserList passed in the extras, remembering its slug. Confirming save packs the
 * form into a bundle and restarts loader 0. onCreateLoader shows a progress dialog and starts
 * SaveListAsyncTaskLoader, which calls the Twitter API off the main thread. onLoadFinished
 * dismisses the dialog and either shows the error or finishes with RESULT_OK.
 */
package net.galnoren.android.tweecha.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.TaskLoaderResult;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.TwitterUserList;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.UserList;

public class EditListActivity extends FragmentActivity implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<TaskLoaderResult<Void>> {
	public static final String KEY_USER_LIST = "user_list";
	public static final String KEY_OLD_SLUG = "old_slug";

	private ProgressDialog _progressDialog = null;
	/**
	 * Slug of the list being edited. It stays null when no list was passed in, and that null later
	 * makes the loader create a new list rather than update one.
	 */
	private String _oldSlug = null; // NOPMD
	/**
	 * Starts as an empty list, so the form fields are filled from its defaults when the activity
	 * is opened without extras.
	 */
	private TwitterUserList _twitterUserList = new TwitterUserList();

	private EditText _nameEditText = null;
	private EditText _descriptionEditText = null;
	private Spinner _privacySpinner = null;

	public void getData() {
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			_twitterUserList = (TwitterUserList) bundle.getSerializable(KEY_USER_LIST);
			_oldSlug = _twitterUserList._slug;
		}
	}

	public void init() {
		_nameEditText = (EditText) findViewById(R.id.nameEditText);
		_descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
		_privacySpinner = (Spinner) findViewById(R.id.privacySpinner);
		final Button saveButton = (Button) findViewById(R.id.saveButton);
		final Button cancelButton = (Button) findViewById(R.id.cancelButton);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(getString(R.string.label_private));
		adapter.add(getString(R.string.label_public));
		_privacySpinner.setAdapter(adapter);

		getData();

		_nameEditText.setText(_twitterUserList._name);
		_descriptionEditText.setText(_twitterUserList._description);
		// The index mapping must match the order of the two adapter.add calls above: private at 0,
		// public at 1.
		_privacySpinner.setSelection(_twitterUserList._isPublic ? 1 : 0);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		TweechaCore.setTheme(this);

		super.onCreate(savedInstanceState);

		ErrorReporter.setup(this);

		AndroidUtils.setContentView(this, R.layout.activity_edit_list,
				TweechaPrimeUtils.getIcon(this), true,
				TweechaPreference.isGpuRenderingForced(this));

		TweechaPrimeUtils.setAppTitle(this);

		init();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}

	public void saveUserList() {
		final TwitterUserList twitterUserList = new TwitterUserList();
		// The original slug is carried over, because the loader uses its presence to choose
		// between update and create.
		twitterUserList._slug = _oldSlug;
		twitterUserList._name = _nameEditText.getText().toString();
		twitterUserList._description = _descriptionEditText.getText().toString();
		// Public only when position 1 is selected, matching the spinner order set in init.
		twitterUserList._isPublic = Integer.valueOf(1).equals(
				Integer.valueOf(_privacySpinner.getSelectedItemPosition()));

		final Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_USER_LIST, twitterUserList);

		// restartLoader, unlike initLoader, discards any earlier loader with id 0, so each
		// confirmed save runs a fresh request with the new bundle.
		getSupportLoaderManager().restartLoader(0, bundle, this);
	}

	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		if (id == R.id.cancelButton) {
			finish();
		} else if (id == R.id.saveButton) {
			DialogUtils.showConfirm(this, getString(R.string.confirm_save),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
							if (DialogInterface.BUTTON_POSITIVE == which) {
								saveUserList();
							}
						}
					});
		} else {
			DialogUtils.showNotImplementedToast(this);
		}
	}

	@Override
	public Loader<TaskLoaderResult<Void>> onCreateLoader(
			final int arg0, final Bundle arg1) { // NOPMD
		// The progress dialog is kept in a field so that onLoadFinished can dismiss it.
		_progressDialog = DialogUtils.showProgress(EditListActivity.this,
				getString(R.string.info_connecting));
		final SaveListAsyncTaskLoader taskLoader = new SaveListAsyncTaskLoader(
				EditListActivity.this, arg1);
		// An AsyncTaskLoader does not begin work by itself; forceLoad starts loadInBackground
		// right away.
		taskLoader.forceLoad();
		return taskLoader;
	}

	@Override
	public void onLoadFinished(final Loader<TaskLoaderResult<Void>> loader,
			final TaskLoaderResult<Void> result) {
		DialogUtils.dismiss(_progressDialog);
		if (result.hasThrowable()) {
			TweechaUtils.showError(this, result._throwable, null);
		} else {
			DialogUtils.showInfoToast(this, getString(R.string.info_saved));

			final Intent intent = getIntent();
			// The result reuses the launching intent, so its original extras go back as well. The
			// old slug, which is null for a new list, lets the caller match the saved list to the
			// one it passed in.
			intent.putExtra(KEY_OLD_SLUG, _oldSlug);
			intent.putExtra(KEY_USER_LIST, result._bundle.getSerializable(KEY_USER_LIST));
			setResult(Activity.RESULT_OK, intent);

			finish();
		}
	}

	@Override
	public void onLoaderReset(final Loader<TaskLoaderResult<Void>> arg0) {

	}

	/**
	 * Runs the create or update request on a background thread. The constructor reads the list
	 * from the bundle, so the bundle must carry KEY_USER_LIST.
	 */
	public static class SaveListAsyncTaskLoader extends AsyncTaskLoader<TaskLoaderResult<Void>> {
		private final TwitterUserList _twitterUserList;

		public SaveListAsyncTaskLoader(final Context context, final Bundle bundle) {
			super(context);

			_twitterUserList = (TwitterUserList) bundle.getSerializable(KEY_USER_LIST);
		}

		@Override
		public TaskLoaderResult<Void> loadInBackground() {
			final TaskLoaderResult<Void> taskLoaderResult = new TaskLoaderResult<Void>();

			UserList list = null; // NOPMD
			Twitter twitter = null;
			// A null slug means a new list, created from the name, privacy and description.
			// Otherwise the existing list is updated, addressed by the owner's user id and the
			// slug.
			if (_twitterUserList._slug == null) {
				try {
					twitter = TweechaCore.getTwitterInfo(getContext()).getTwitter();
					list = twitter.createUserList(_twitterUserList._name,
							_twitterUserList._isPublic, _twitterUserList._description);
				} catch (final TwitterException e) {
					taskLoaderResult._throwable = e;
					return taskLoaderResult;
				}
			} else {
				long userId = 0;
				try {
					// getAccount can throw any Exception. The failure is stored in the result and
					// returned before any Twitter call is made.
					userId = TweechaCore.getAccount(getContext()).getUserId();
				} catch (final Exception e1) {
					taskLoaderResult._throwable = e1;
					return taskLoaderResult;
				}
				try {
					twitter = TweechaCore.getTwitterInfo(getContext()).getTwitter();
					list = twitter.updateUserList(userId, _twitterUserList._slug,
							_twitterUserList._name, _twitterUserList._isPublic,
							_twitterUserList._description);
				} catch (final TwitterException e) {
					taskLoaderResult._throwable = e;
					return taskLoaderResult;
				}
			}

			// Wraps the list returned by whichever call ran, so it can travel through the result
			// bundle to onLoadFinished.
			final TwitterUserList twitterUserList = new TwitterUserList(list);

			taskLoaderResult._bundle.putSerializable(KEY_USER_LIST, twitterUserList);

			return taskLoaderResult;
		}
	}
}
