/*
 * Drives the account screens end to end under Robolectric against the local Twitter server that
 * Host starts before each test and stops after it. Accounts are added either through the UI or
 * directly with Host.signIn. In the UI path, AccountActivity hands off to OAuthActivity, and the
 * test builds that activity and feeds its result back by hand. After each UI step, Host.settle
 * lets background tasks and loaders finish before the test reads views, result intents,
 * TweechaDatabase or preferences. Order matters: an account must be stored before its row, menu
 * slot or profile can be checked.
 */
package net.galnoren.android.tweecha.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu.ContextMenuInfo;
import android.webkit.WebView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;

import net.galnoren.android.model.UserProfile;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.android.tweecha.core.activity.AccountActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.OAuthActivity;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.text.DateUtils;

/**
 * Signing in through AccountActivity "add" (WebView/PIN and browser callback),
 * switching and deleting accounts, the account cap, and the re-check after start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class AccountSignInTest {
	// Made new for each test. The Host constructor clears the app's static database, so accounts
	// from one test never reach the next.
	private Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
	}

	@After
	public void stopHost() {
		host.stop();
	}

	/** What the stand-in's authorize page answers when screenName approves; redirects are not followed. */
	private static HttpURLConnection approve(String authorizeUrl, String screenName) throws Exception {
		// Appending screen_name tells the server which user consents. With redirects off, the 3xx
		// answer stays readable, so the browser path can take its Location header. getResponseCode
		// makes the request go out before the connection is returned.
		HttpURLConnection c = (HttpURLConnection) new URL(authorizeUrl + "&screen_name=" + screenName).openConnection();
		c.setInstanceFollowRedirects(false);
		c.getResponseCode();
		return c;
	}

	private ActivityController<AccountActivity> openAccounts() {
		// setup() runs create, start and resume, and settle then lets the account list load before
		// list() reads it.
		ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
		Host.settle();
		return c;
	}

	private ListView list(Activity a) {
		return (ListView) a.findViewById(ViewIds.accountListView);
	}

	@Test
	public void signInTwoSwitchAndDelete() throws Exception {
		// Add (click): the WebView path, finished with the PIN the authorize page shows.
		AccountActivity accounts = openAccounts().get();
		// A plain click picks the WebView path. The activity is only recorded as started for
		// result, so the test builds OAuthActivity from that intent itself.
		accounts.findViewById(ViewIds.addAccountButton).performClick();
		Intent toOAuth = Shadows.shadowOf(accounts).getNextStartedActivityForResult().intent;
		OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, toOAuth).setup().get();
		Host.settle();
		// Robolectric's WebView renders nothing, so the test takes the URL it was told to load and
		// fetches the authorize page over HTTP.
		String url = Shadows.shadowOf((WebView) oauth.findViewById(ViewIds.oauthWebView)).getLastLoadedUrl();
		HttpURLConnection page = approve(url, "alice");
		// The PIN is the digit run inside the page's code element, and assertTrue guards group(1)
		// below.
		Matcher pin = Pattern.compile("<code>(\\d+)</code>").matcher(new String(page.getInputStream().readAllBytes(), "UTF-8"));
		assertTrue(pin.find());
		((EditText) oauth.findViewById(ViewIds.oauthPinEditText)).setText(pin.group(1));
		oauth.findViewById(ViewIds.oauthOkButton).performClick();
		Host.settle();
		assertTrue(oauth.isFinishing());
		// The original intent and OAuthActivity's result are passed back, as the system would on
		// return. AccountActivity then sets its own result carrying screen_name.
		Shadows.shadowOf(accounts).receiveResult(toOAuth, Shadows.shadowOf(oauth).getResultCode(), Shadows.shadowOf(oauth).getResultIntent());
		assertEquals("alice", Shadows.shadowOf(accounts).getResultIntent().getStringExtra("screen_name"));
		// Non-empty image bytes show that the profile image was fetched and stored with the
		// account, not just the name.
		assertTrue(TweechaDatabase.getInstance(host.context).findAccount("alice").getImageBytes().length > 0);

		// Add (long press): the browser path, back through tweecha://twitterlogin.
		ActivityController<AccountActivity> second = openAccounts();
		second.get().findViewById(ViewIds.addAccountButton).performLongClick();
		Intent toBrowserSignIn = Shadows.shadowOf(second.get()).getNextStartedActivityForResult().intent;
		OAuthActivity browserOAuth = Robolectric.buildActivity(OAuthActivity.class, toBrowserSignIn).setup().get();
		Host.settle();
		// On this path OAuthActivity loads no page itself. It starts an ACTION_VIEW intent whose
		// data is the authorize URL.
		Intent browser = Shadows.shadowOf(browserOAuth).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String callback = approve(browser.getDataString(), "bob").getHeaderField("Location");
		assertTrue(callback.startsWith(AccountActivity.loginUri));
		// newIntent delivers the callback to the AccountActivity that is already open, as a return
		// through the callback scheme would.
		second.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		Host.settle();
		assertEquals("bob", Shadows.shadowOf(second.get()).getResultIntent().getStringExtra("screen_name"));

		// Switch: pick alice's row.
		AccountActivity picker = openAccounts().get();
		assertEquals(2, list(picker).getCount());
		// Row order is not assumed: alice's index is 0 if row 0 is hers, otherwise 1.
		int alice = "alice".equals(((UserProfile) list(picker).getItemAtPosition(0)).getScreenName()) ? 0 : 1;
		Shadows.shadowOf(list(picker)).performItemClick(alice);
		assertEquals("alice", Shadows.shadowOf(picker).getResultIntent().getStringExtra("screen_name"));

		// Delete bob through the row's context menu and its confirmation.
		AccountActivity deleter = openAccounts().get();
		final int bob = "bob".equals(((UserProfile) list(deleter).getItemAtPosition(0)).getScreenName()) ? 0 : 1;
		// The test uses item id 1 for delete. onContextItemSelected reads the row from
		// getMenuInfo, so the anonymous item supplies an AdapterContextMenuInfo with bob's
		// position.
		deleter.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, bob, bob);
			}
		});
		// Nothing is removed until the confirmation's positive button is pressed.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(1, list(deleter).getCount());
		assertEquals("alice", ((UserProfile) list(deleter).getItemAtPosition(0)).getScreenName());
		assertNull(TweechaDatabase.getInstance(host.context).findAccount("bob"));
	}

	@Test
	public void menuSlotSwitchesAccount() throws Exception {
		// signIn makes each account current, so signing bob in first leaves alice current and bob
		// in a switch slot.
		host.signIn("bob");
		host.signIn("alice");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle();
		android.view.View bobSlot = null;
		// A slot's tag is the UserProfile it switches to. Only the first two slots are searched
		// for bob's.
		for (int id : new int[] { ViewIds.accountImageView1, ViewIds.accountImageView2 }) {
			android.view.View slot = main.findViewById(id);
			if (slot != null && slot.getTag() instanceof UserProfile && "bob".equals(((UserProfile) slot.getTag()).getScreenName())) {
				bobSlot = slot;
			}
		}
		bobSlot.performClick();
		Host.settle();
		assertEquals("bob", net.galnoren.android.tweecha.core.action.AppSettings.getScreenName(host.context));
	}

	/** More stored accounts than the menu has icon slots: the main screen still opens, with every slot filled. */
	@Test
	public void moreAccountsThanMenuSlotsStillStarts() throws Exception {
		// Six accounts, more than the slots, with alice last so she is the current one.
		for (String name : new String[] { "bob", "carol", "dave", "erin", "frank", "alice" }) {
			host.signIn(name);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle();
		// Only the fifth slot is checked. The activity building without an exception is the other
		// half of the check.
		assertEquals(android.view.View.VISIBLE, main.findViewById(ViewIds.accountImageView5).getVisibility());
	}

	@Test
	public void addingPastTheCapIsRefused() throws Exception {
		// Three sign-ins reach the cap, so the fourth add must be refused.
		host.signIn("alice");
		host.signIn("bob");
		host.signIn("carol");
		AccountActivity accounts = openAccounts().get();
		accounts.findViewById(ViewIds.addAccountButton).performClick();
		// No started activity means the add stopped before OAuthActivity.
		assertNull(Shadows.shadowOf(accounts).getNextStartedActivity());
		// The refusal is read from the dialog's visible texts, so its wording is part of the
		// check.
		String shown = Host.screenText(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("up to 3 accounts"));
	}

	@Test
	public void startUpRechecksTheAccount() throws Exception {
		// The stored value is a formatted time under the key verify: plus the account id. Setting
		// it 30 minutes back puts it inside the 60-minute window described below.
		UserProfile alice = host.signIn("alice");
		// The last verify_credentials, as if the sign-in had been half an hour ago.
		String key = "verify:" + alice.getId(), lastVerify = DateUtils.formatSeconds(DateUtils.addField(java.util.Calendar.MINUTE, -30));
		PreferenceStore.putString(host.context, key, lastVerify);
		// The name changes on the server only after sign-in, so just a lookup at start-up can
		// bring "Alice Renamed" into the database.
		host.service.updateProfile(alice.getId(), "Alice Renamed", null, null, null);
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.settle();
		assertEquals("Alice Renamed", TweechaDatabase.getInstance(host.context).findAccount("alice").getName());
		// Within 60 minutes of the last verify_credentials the start looks the account up with showUser instead.
		assertEquals(lastVerify, PreferenceStore.getString(host.context, key, null));
	}
}
