/*
 * Lists the stored accounts, adds one through OAuthActivity, deletes one from a long-press menu
 * after confirmation, or picks one and returns it to the caller. showData reads every account from
 * the SQLite helper and puts them in the list view. It runs on create, after a sign-in that
 * returns RESULT_OK, and after a deletion. Picking a row records its login time and returns its
 * screen name as the activity result.
 */
package net.galnoren.android.tweecha;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.DialogUtils;
import net.galnoren.android.twitter.AccountAdapter;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.OAuthActivity;

public class AccountActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the OAuthActivity launch. onActivityResult reloads the list only when this
	 * code comes back with RESULT_OK.
	 */
	public static final int REQUEST_SIGN_IN = 0;
	/**
	 * Item id of the single context-menu entry. onContextItemSelected matches it to start the
	 * delete confirmation.
	 */
	public static final int CONTEXT_ITEM_DELETE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		((Button) findViewById(R.id.addAccountButton)).setOnClickListener(this);

		ListView accountListView = (ListView) findViewById(R.id.accountListView);
		accountListView.setOnItemClickListener(this);
		// Long-pressing a row now calls onCreateContextMenu, and the chosen entry is handled in
		// onContextItemSelected.
		registerForContextMenu(accountListView);

		showData();
	}

	/**
	 * Shows the saved account data.
	 */
	protected void showData() {
		// Accounts are read into a fresh list, with null as the first argument to selectAccount.
		// On any of the three read failures an error dialog is shown and the list view keeps its
		// previous adapter.
		List<AccountData> items = new ArrayList<AccountData>();
		try {
			TweechaSQLiteOpenHelper.getInstance(this)
					.selectAccount(null, items);
		} catch (StreamCorruptedException e) {
			DialogUtils.showError(this, e, null);
			e.printStackTrace();
			return;
		} catch (IOException e) {
			DialogUtils.showError(this, e, null);
			e.printStackTrace();
			return;
		} catch (ClassNotFoundException e) {
			DialogUtils.showError(this, e, null);
			e.printStackTrace();
			return;
		}

		// A new adapter replaces the old one each time, so this is also how the list is refreshed
		// after a sign-in or a deletion.
		AccountAdapter adapter = new AccountAdapter(this,
				R.layout.row_account, items);
		ListView accountListView = (ListView) findViewById(R.id.accountListView);
		accountListView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_account, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addAccountButton: {
			Intent intent = new Intent(this, OAuthActivity.class);
			startActivityForResult(intent, REQUEST_SIGN_IN);
		}
			break;
		default:
			DialogUtils.showNotImplementedToast(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == REQUEST_SIGN_IN) && (Activity.RESULT_OK == resultCode)) {
			showData();
		}
	}

	/*
	 * called: Context Menu
	 */

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(Menu.NONE, CONTEXT_ITEM_DELETE, Menu.NONE,
				getString(R.string.label_delete_account));
	}

	@Override
	/**
	 * Called: Context Menu Selected
	 */
	public boolean onContextItemSelected(MenuItem item) {
		ListView accountListView = (ListView) findViewById(R.id.accountListView);
		// position is the index of the long-pressed row, used below to fetch its AccountData.
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case CONTEXT_ITEM_DELETE:
			final AccountData account = (AccountData) accountListView
					.getItemAtPosition(menuinfo.position);
			DialogUtils.showConfirm(this,
					getString(R.string.dialog_confirm_delete_account, account
							.getScreenName()), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (DialogInterface.BUTTON_POSITIVE == which) {
						// The stored screen-name preference is compared with the account key. If
						// they match, the preference is cleared so the removed account is no
						// longer the current one. The row is then deleted and the list reloaded.
						String nowScreenName = TweechaPreference
								.getScreenName(AccountActivity.this);
						if (nowScreenName.equals(account.getKey())) {
							TweechaPreference.setScreenName(
									AccountActivity.this, null);
						}

						TweechaSQLiteOpenHelper.getInstance(AccountActivity.this)
								.deleteAccount(account.getKey());
						showData();
					}
				}
			});
			break;
		default:
			DialogUtils.showNotImplementedToast(this);
			break;
		}

		return true;
	}

	/*
	 * called: OnItemClickListener
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView accountListView = (ListView) findViewById(R.id.accountListView);

		if (0 == accountListView.getCount()) {
			DialogUtils
					.showWarning2(AccountActivity.this, "AccountActivity",
							"onItemClick", "No account. contact support@app.example");
		}

		AccountData account = (AccountData) accountListView
				.getItemAtPosition(position);
		// Records the login time for the chosen account, returns its screen name under the extra
		// "screen_name" with RESULT_OK, and closes.
		TweechaSQLiteOpenHelper.getInstance(this).updateAccountLoggedInAt(
				account.getKey());

		Intent data = new Intent();
		data.putExtra("screen_name", account.getScreenName());
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
