/*
 * Lists the accounts stored by the SQLite helper and lets the user add one through OAuthActivity,
 * delete one from a long-press menu, or pick one. Picking records the account's login time,
 * returns its user_id and screen_name to the caller with RESULT_OK, and finishes. showData is the
 * one refresh path: it runs on create, after a successful sign-in and after a delete. Each time it
 * also enables the add button only while the account count is below _maxAccount, so onCreate must
 * read that limit before the first showData call.
 */
package net.galnoren.android.tweecha.activity;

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

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.tweecha.adapter.AccountAdapter;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;

public class AccountActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	// ************************************************************
	// constant
	// ************************************************************

	/** アクティビティ群からの戻り値 */
	public static final int REQUEST_SIGN_IN = 0x00;

	/** コンテキストメニュー 削除 */
	public static final int CONTEXT_ITEM_DELETE = 0x01;

	// ************************************************************
	// Member variable
	// ************************************************************

	public int _maxAccount = 0;

	// ************************************************************
	// Override method
	// ************************************************************

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and the content view, so the layout is
		// inflated with it.
		TweechaCore.setTheme(this);
		super.onCreate(savedInstanceState);
		ErrorReporter.setup(this);
		AndroidUtils.setContentView(this, R.layout.activity_account, TweechaPrimeUtils.getIcon(this), true,
				TweechaPreference.isGpuRenderingForced(this));
		TweechaPrimeUtils.setAppTitle(this);
		((Button) findViewById(R.id.addAccountButton)).setOnClickListener(this);
		ListView accountListView = (ListView) findViewById(R.id.accountListView);
		accountListView.setOnItemClickListener(this);
		registerForContextMenu(accountListView);
		// Read before showData, which compares the account count against it; left at its default
		// of 0, the add button would always be disabled.
		this._maxAccount = TweechaPrimeUtils.getMaxAccount(this);
		showData();
	}

	/**
	 * Rebuilds the list from a fresh read of every account row. If any of the three read
	 * exceptions occurs, an error dialog is shown and the method returns early, leaving the
	 * previous adapter and button state unchanged.
	 */
	protected void showData() {
        // データの取得
        List<AccountData> accountDataList = new ArrayList<AccountData>();
        try {
            TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper.getInstance(this);        
            helper.selectAccount(null, accountDataList);
        } catch (final StreamCorruptedException e) {
            DialogUtils.showError(this, e, null);
            e.printStackTrace();
            return;
        } catch (final IOException e) {
            DialogUtils.showError(this, e, null);
            e.printStackTrace();
            return;
        } catch (final ClassNotFoundException e) {
            DialogUtils.showError(this, e, null);
            e.printStackTrace();
            return;
        }
        
        // アダプターの設定
        AccountAdapter adapter = new AccountAdapter(this, R.layout.row_account, accountDataList);
        ListView accountListView = (ListView) findViewById(R.id.accountListView);
        accountListView.setAdapter(adapter);
        Button addAccountButton = (Button) findViewById(R.id.addAccountButton);
        // Equality counts as full. With a limit of 3, two accounts keep the button enabled and
        // three disable it.
        if (this._maxAccount <= accountDataList.size()) {
        	// 満杯
        	addAccountButton.setEnabled(false);
        } else {
        	// 空き有り
        	addAccountButton.setEnabled(true);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_account, menu);
		return true;
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		if (id == R.id.addAccountButton) {
			// アカウントの追加
			startActivityForResult(new Intent(this, OAuthActivity.class), REQUEST_SIGN_IN);
		} else {
			DialogUtils.showNotImplementedToast(this);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful sign-in refreshes the list; a cancelled sign-in leaves the screen as
		// it was.
		if (requestCode == REQUEST_SIGN_IN && Activity.RESULT_OK == resultCode) {
			showData();
			ListView accountListView = (ListView) findViewById(R.id.accountListView);
			// After the refresh, the row at position 0 is taken as the account to switch to, and
			// selectAccount closes this screen with it.
			AccountData account = (AccountData) accountListView.getItemAtPosition(0);
			selectAccount(account);
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The only entry in the menu; its id CONTEXT_ITEM_DELETE is what onContextItemSelected
		// matches.
		menu.add(0, CONTEXT_ITEM_DELETE, 0, getString(R.string.label_delete_account));
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		ListView accountListView = (ListView) findViewById(R.id.accountListView);
		// The adapter menu info carries the position of the long-pressed row, which selects the
		// account to delete.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case CONTEXT_ITEM_DELETE:
			final AccountData account = (AccountData) accountListView.getItemAtPosition(menuInfo.position);
			DialogUtils.showConfirm(this, getString(R.string.dialog_confirm_delete_account, account.getScreenName()),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
							// Only the positive button deletes; any other button just closes the
							// dialog.
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								String nowScreenName = TweechaPreference.getScreenName(AccountActivity.this);
								// The screen name stored in preferences is compared with the
								// account's key. On a match, the stored user id and screen name
								// are cleared before the row is removed.
								if (nowScreenName.equals(account.getKey())) {
									TweechaPreference.setUserId(AccountActivity.this, 0);
									TweechaPreference.setScreenName(AccountActivity.this, null);
								}
							    
								TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper.getInstance(AccountActivity.this);        
								// The row is deleted by key, then showData rebuilds the list,
								// which can re-enable the add button now that there is room.
								helper.deleteAccount(account.getKey());
								// ListView を更新
								showData();
								break;
							}
						}
					});
			break;
		default:
			DialogUtils.showNotImplementedToast(this);
		}
		return true;
	}

	/**
	 * Stamps the account's login time by key, then hands user_id and screen_name back as result
	 * extras with RESULT_OK. finish() ends the screen, so callers must read the choice from those
	 * extras.
	 */
	public void selectAccount(final AccountData account) {
        TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper.getInstance(this);        
		helper.updateAccountLoggedInAt(account.getKey());
		final Intent data = new Intent();
		data.putExtra("user_id", account.getUserId());
		data.putExtra("screen_name", account.getScreenName());
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
		ListView accountListView = (ListView) findViewById(R.id.accountListView);
		// Only positions below the account limit are handled; with a limit of 3, a tap at position
		// 3 or later does nothing.
		if (this._maxAccount > arg2) {
			// アカウントリストをタップした場合
			if (0 == accountListView.getCount()) {
				DialogUtils.showWarning2(this, AccountActivity.class.getSimpleName(), "onItemClick", "No account. contact support@app.example");
			}
			final AccountData account = (AccountData) accountListView.getItemAtPosition(arg2);
			this.selectAccount(account);
		}
	}
}
