/*
 * Shows the stored accounts in a list and lets the user pick one, add one through the OAuth
 * screen, or delete one from a context menu. onCreate wires the add button and the list, reads the
 * account cap from EditionUtil.getEditionTier, fills the accounts list through loadAccounts, and
 * then passes any launch intent to onNewIntent. Adding is refused once the list size reaches
 * maxAccounts. Otherwise OAuthActivity runs for a result, and RESULT_OK reloads the list and
 * finishes with the first row. Picking an account stamps its login time and returns its id and
 * screen name to the caller as RESULT_OK.
 */
package net.galnoren.android.tweecha.core.activity;

import static net.galnoren.android.tweecha.core.action.TweetHelper.applyCurrentTheme;
import static net.galnoren.android.tweecha.core.action.TweetHelper.initActivity;
import static net.galnoren.android.tweecha.core.action.TweetHelper.setupActivityLayout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.MiscResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.adapter.AccountAdapter;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.model.OAuthSession;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.util.DialogHelper;

public class AccountActivity extends AppCompatActivity implements OnClickListener, OnLongClickListener, OnItemClickListener {
	/**
	 * Account cap taken from the edition tier. startLogin and onItemClick both compare against it,
	 * so a value of 0 refuses every add and every pick.
	 */
	public int maxAccounts = 0;
	/**
	 * Raw list that loadAccounts fills and hands to the adapter; startLogin compares its size with
	 * maxAccounts.
	 */
	public List accounts = null;
	/**
	 * Static, so it is shared across instances; onNewIntent starts the login task only when this
	 * is non-null.
	 */
	static OAuthSession oauthClient = null;

	@Override
	public void onResume() {
		// The current theme is applied before super.onResume runs.
		applyCurrentTheme(this);
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initActivity runs before super.onCreate, and the layout is set up after it.
		initActivity(this);
		super.onCreate(savedInstanceState);
		setupActivityLayout(this, LayoutResourceIds.activity_account, ResourceIds.title_activity_account);

		((Button) findViewById(ViewIds.addAccountButton)).setOnClickListener(this);
		((Button) findViewById(ViewIds.addAccountButton)).setOnLongClickListener(this);
		ListView accountList = (ListView) findViewById(ViewIds.accountListView);
		accountList.setOnItemClickListener(this);
		registerForContextMenu(accountList);

		// Must be set before the user can click, because both click paths read maxAccounts.
		maxAccounts = EditionUtil.getEditionTier(this);
		loadAccounts();

		// A launch intent that carries a callback URI goes through the same onNewIntent path as a
		// later one.
		Intent intent = getIntent();
		if (intent != null) {
			onNewIntent(intent);
		}
	}

	/**
	 * Rebuilds accounts from the database and sets a fresh AccountAdapter on the list. On any of
	 * the three load exceptions it shows an error dialog and returns before the adapter is
	 * replaced, so the list view keeps its previous adapter.
	 */
	protected void loadAccounts() {
		accounts = new ArrayList();

		try {
			// keeps the checked catches below valid
			if (false) {
				throw new IOException();
			}
			if (false) {
				throw new ClassNotFoundException();
			}
			TweechaDatabase.getInstance(this).loadAccounts(null, accounts);
		} catch (StreamCorruptedException e) {
			DialogHelper.showErrorDialogFor(this, e, null);
			e.printStackTrace();
			return;
		} catch (IOException e) {
			DialogHelper.showErrorDialogFor(this, e, null);
			e.printStackTrace();
			return;
		} catch (ClassNotFoundException e) {
			DialogHelper.showErrorDialogFor(this, e, null);
			e.printStackTrace();
			return;
		}

		AccountAdapter adapter = new AccountAdapter(this, LayoutResourceIds.row_account, accounts);
		ListView accountList = (ListView) findViewById(ViewIds.accountListView);
		accountList.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MiscResourceIds.activity_account, menu);
		return true;
	}

	public void showGradeUpMessage() {
		int primeTier = EditionUtil.getPrimeTier(this);
		// Fills the message's two placeholders with the current cap and the prime tier value.
		DialogHelper.showInfo(this, getString(ResourceIds.message_gradeup, new Object[] { Integer.valueOf(this.maxAccounts), Integer.valueOf(primeTier) }));
	}

	public static String loginUri = "tweecha://twitterlogin";

	public void startLogin(boolean openBrowser) {
		// Example: with maxAccounts 1 and one stored account, 1 <= 1 holds, so the upgrade message
		// shows instead of the login screen.
		if (maxAccounts <= accounts.size()) {
			showGradeUpMessage();
			return;
		}

		Intent intent = new Intent(this, OAuthActivity.class);
		// A long press passes true and a tap passes false.
		intent.putExtra(OAuthActivity.EXTRA_OPEN_ON_BROWSER, openBrowser);
		// Request code 0 is the one matched in onActivityResult.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Needs both a data URI and a non-null shared oauthClient; otherwise the intent is
		// ignored.
		if (uri != null && oauthClient != null) {
			new OAuthLoginTask(this, this, "Wait...", uri).executeParallel(new Void[0]);
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == ViewIds.addAccountButton) {
			startLogin(false);
		} else {
			DialogHelper.showNotImplemented(this);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		int viewId = view.getId();
		if (viewId == ViewIds.addAccountButton) {
			startLogin(true);
		}
		// Returns true for any view, so the long press is consumed and no click follows it.
		return true;
	}

	/**
	 * Runs after a successful login. It reloads the list and returns whichever account now sits at
	 * position 0.
	 */
	public void reloadAccounts() {
		loadAccounts();

		/* login success. finish with the first account */
		ListView accountList = (ListView) findViewById(ViewIds.accountListView);
		finishWithAccount((UserProfile) accountList.getItemAtPosition(0));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// -1 is the value of Activity.RESULT_OK.
			if (-1 == resultCode) {
				reloadAccounts();
			}
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The only item added; onContextItemSelected routes it by MENUID_DELETE_ACCOUNT.
		menu.add(0, MENUID_DELETE_ACCOUNT, 0, this.getString(ResourceIds.label_delete_account));
	}

	protected static final int MENUID_DELETE_ACCOUNT = 1;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ListView accountList = (ListView) findViewById(ViewIds.accountListView);
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case MENUID_DELETE_ACCOUNT:
			// menuInfo.position is the row that was long-pressed.
			UserProfile profile = (UserProfile) accountList.getItemAtPosition(menuInfo.position);

			// Deletion is left to AccountDeleteListener, which is reached through the confirm
			// dialog.
			DialogHelper.showConfirm(this, getString(ResourceIds.dialog_confirm_delete_account, profile.getScreenName()), new AccountDeleteListener(this, profile));
			break;
		default:
			DialogHelper.showNotImplemented(this);
		}
		return true;
	}

	public void finishWithAccount(UserProfile profile) {
		TweechaDatabase db = TweechaDatabase.getInstance(this);
		// The account's login time is recorded by screen name before the result is sent.
		db.updateAccountLoggedInAt(profile.getScreenName());

		Intent intent = new Intent();
		// The result carries the account under the "user_id" and "screen_name" keys.
		intent.putExtra("user_id", profile.getId());
		intent.putExtra("screen_name", profile.getScreenName());

		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ListView accountList = (ListView) findViewById(ViewIds.accountListView);

		// Rows at or past the cap are refused. For example, with maxAccounts 2, tapping position 2
		// (the third row) shows the upgrade message.
		if (maxAccounts <= position) {
			showGradeUpMessage();
			return;
		}
		if (accountList.getCount() == 0) {
			DialogHelper.showErrorDetail(this, "AccountActivity", "onItemClick", "No account. contact support@mail.example");
		}
		finishWithAccount((UserProfile) accountList.getItemAtPosition(position));
	}
}
