/*
 * Shows the user's saved lists, read from preferences, and adds the member whose id came in the
 * intent to the list the user taps. The add runs in a background loader: onItemClick packs the
 * slug and member id into a bundle, onCreateLoader shows a progress dialog and starts the loader,
 * and onLoadFinished dismisses the dialog and reports the outcome. The create-list button opens
 * EditListActivity. A list it returns is put first in the saved lists, stored back, and flagged to
 * the caller with KEY_IS_NEW_LIST_CREATED.
 */
package net.galnoren.android.tweecha.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.TaskLoaderResult;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.TwitterUserList;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;

public class AddToListActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<TaskLoaderResult<Void>>, AdapterView.OnItemClickListener, View.OnClickListener {

	// ************************************************************
	// constant
	// ************************************************************

	/** 受け取り */
	public static final String KEY_MEMBER_ID = "member_id";

	/**
	 * Carries the tapped list's slug from onItemClick into the loader's argument bundle.
	 */
	public static final String KEY_LIST_SLUG = "list_slug";

	/** 送信 */
	public static final String KEY_IS_NEW_LIST_CREATED = "is_new_list_created";

	public static final String KEY_LIST_NAME = "list_name";

	/** アクティビティ群からの戻り値 */
	public static final int REQUEST_EDIT_LIST = 0x01;

	// ************************************************************
	// Member variable
	// ************************************************************

	private ProgressDialog _progressDialog = null;
	/**
	 * Target member id from the launching intent; Bundle.getLong gives 0 when the key is absent.
	 */
	private long _memberId = 0;

	// ************************************************************
	// Override method
	// ************************************************************

	@Override
	public void onSaveInstanceState(Bundle onSavedInstanceState) {
		super.onSaveInstanceState(onSavedInstanceState);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Starts a stopwatch that the matching end call closes at the bottom of onCreate.
		LogUtilsAndroid.s_instance.outputStopwatchTotalBegin(true);
		TweechaCore.setTheme(this);
		super.onCreate(savedInstanceState);
		ErrorReporter.setup(this);
		AndroidUtils.setContentView(this, R.layout.activity_add_to_list, TweechaPrimeUtils.getIcon(this), true,
				TweechaPreference.isGpuRenderingForced(this));
		TweechaPrimeUtils.setAppTitle(this);
		TweechaUtils.setBackgroundImage(this);

		final Bundle extras = getIntent().getExtras();
		// The member id is read when extras exist. With no extras but a restored state, the screen
		// cannot recover its member id, so it finishes and returns before any views are wired.
		if (extras != null) {
			this._memberId = extras.getLong(KEY_MEMBER_ID);
		} else if (savedInstanceState != null) {
			// 強制破棄された場合作り直し
			finish();
			return;
		}

		ListView listView = (ListView) findViewById(R.id.mainListView);
		listView.setOnItemClickListener(this);
		Button createNewListButton = ((Button) findViewById(R.id.createNewListButton));
		Button cancelButton = ((Button) findViewById(R.id.cancelButton));
		createNewListButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// The lists come from the copy saved in preferences, not from a network call.
		List<TwitterUserList> items = TweechaPreference.getTwitterUserLists(this);
		showData(items);
		LogUtilsAndroid.s_instance.outputStopwatchTotalEnd();
	}

	public void showData(List<TwitterUserList> items) {
		// アダプターの設定
		TwitterListAdapter adapter = new TwitterListAdapter(this, R.layout.row_twitter_list, items);
		ListView accountListView = (ListView) findViewById(R.id.mainListView);
		accountListView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		ListView listView = (ListView) parent;
		// The tapped item is read through the adapter; its slug and the stored member id go into
		// the loader arguments.
		TwitterUserList item = (TwitterUserList) listView.getAdapter().getItem(position);
		Bundle args = new Bundle();
		args.putString(KEY_LIST_SLUG, item._slug);
		args.putLong(KEY_MEMBER_ID, _memberId);
		// restartLoader with id 0 discards any earlier loader with that id, so each tap starts a
		// new add with the new arguments instead of reusing an old result.
		getSupportLoaderManager().restartLoader(0, args, this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.cancelButton) {
			finish();
		} else if (id == R.id.createNewListButton) {
			Intent intent = new Intent(this, EditListActivity.class);
			startActivityForResult(intent, REQUEST_EDIT_LIST);
		} else {
			DialogUtils.showNotImplementedToast(this);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_EDIT_LIST:
			// 新規リストを作って追加した
			if (RESULT_OK == resultCode) {
				// 新しく増えたリスト情報を呼び出し先に伝える
				List<TwitterUserList> items = TweechaPreference.getTwitterUserLists(this);
				// The new list is read from the "user_list" extra, inserted at index 0 so it shows
				// first, and written back to preferences.
				TwitterUserList list = (TwitterUserList) data.getSerializableExtra("user_list");
				items.add(0, list);
				TweechaPreference.setTwitterUserLists(this, items);
				// The flag is added to this activity's own launch intent, which is then set as the
				// result, so the caller gets its extras back plus the flag; setResult only records
				// it and the screen stays open.
				getIntent().putExtra(KEY_IS_NEW_LIST_CREATED, true);
				setResult(RESULT_OK, getIntent());
				// 画面を更新
				showData(items);
			}
			break;
		default:
			break;
		}
	}

	// ************************************************************
	// Nested class
	// ************************************************************

	public static class AddToListAsyncTaskLoader extends AsyncTaskLoader<TaskLoaderResult<Void>> {

		/**
		 * The loader is a static nested class, so it holds no reference to the activity; it copies
		 * slug and member id from the arguments in its constructor.
		 */
		private final String _slug;
		private final long _memberId;

		public AddToListAsyncTaskLoader(final Context context, final Bundle args) {
			super(context);
			this._slug = args.getString(KEY_LIST_SLUG);
			this._memberId = args.getLong(KEY_MEMBER_ID);
		}

		@Override
		public TaskLoaderResult<Void> loadInBackground() {
			TaskLoaderResult<Void> result = new TaskLoaderResult<Void>();

			// If the account lookup fails, an error is shown and userId stays 0 for the call
			// below.
			long userId = 0;
			try {
				userId = TweechaCore.getAccount(getContext()).getUserId();
			} catch (Exception e) {
				DialogUtils.showError(getContext(), e, null);
			}
			try {
				// Any failure of the add call is stored in result._throwable rather than thrown,
				// and onLoadFinished checks it to choose between an error and success.
				TweechaCore.getTwitterInfo(getContext()).getTwitter().createUserListMember(userId, this._slug, this._memberId);
			} catch (final Exception e) {
				result._throwable = e;
			}
			return result;
		}
	}

	/**
	 * Inner adapter that renders each saved list as its name plus a lock icon.
	 */
	public class TwitterListAdapter extends ArrayAdapter<TwitterUserList> {

		// ************************************************************
		// Member variable
		// ************************************************************

		// Viewの生成に必要な情報
		private int _layout;
		private List<TwitterUserList> _items;
		private LayoutInflater _inflater;

		public List<TwitterUserList> getData() {
			return _items;
		}

		// コンストラクタ
		public TwitterListAdapter(final Context context, final int textViewResourceId, final List<TwitterUserList> objects) {
			super(context, textViewResourceId, objects);
			this._layout = textViewResourceId;
			this._items = objects;
			this._inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// ************************************************************
		// Override method
		// ************************************************************

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = this._inflater.inflate(this._layout, null);
			// 対応する要素を取得
			TwitterUserList item = this._items.get(position);
			// タイトル
			TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
			titleTextView.setText(item._name);
			// 施錠
			View lockImageView = view.findViewById(R.id.lockImageView);
			// The lock icon shows only for lists that are not public.
			lockImageView.setVisibility(item._isPublic ? View.GONE : View.VISIBLE);
			return view;
		}
	}

	@Override
	public Loader<TaskLoaderResult<Void>> onCreateLoader(final int id, final Bundle args) {
		// Every loader id is handled by the default branch; this activity only starts id 0.
		switch (id) {
		default:
			// 登録中ダイアログを表示
			_progressDialog = DialogUtils.showProgress(this, getString(R.string.info_connecting));
			AddToListAsyncTaskLoader loader = new AddToListAsyncTaskLoader(this, args);
			// AsyncTaskLoader does not begin work on its own, so forceLoad is what triggers
			// loadInBackground.
			loader.forceLoad();
			return loader;
		}
	}

	@Override
	public void onLoadFinished(final Loader<TaskLoaderResult<Void>> loader, final TaskLoaderResult<Void> result) {
		switch (loader.getId()) {
		default:
			// The progress dialog is closed before either outcome is shown.
			DialogUtils.dismiss(_progressDialog);
			if (result.hasThrowable()) {
				TweechaUtils.showError(this, result._throwable, null);
			} else {
				DialogUtils.showInfoToast(this, getString(R.string.info_added_to_list));
				// The screen finishes only on success; after an error it stays open so another
				// list can be tapped.
				finish();
			}
		}
	}

	@Override
	public void onLoaderReset(final Loader<TaskLoaderResult<Void>> loader) {
	}
}
