/*
 * Drives the row menu end to end under Robolectric: each test seeds a stub service with users,
 * follows and posts, launches the main activity from the launcher intent as the signed-in account,
 * brings a timeline or streaming column into view and long-presses a laid-out row. The choose
 * helper then walks one or more list dialogs by title prefix, and confirm answers the last
 * dialog's positive button. Assertions read the screen text, the list's scroll position, the item
 * cache, started intents or the stub's own record of tweets. A Host is built before each test and
 * stopped after it, and every test signs in the same account.
 */
package net.galnoren.android.tweecha.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.profile.StreamingFragment;
import net.galnoren.android.tweecha.core.profile.TimelineFragment;
import stub.twitter.StubState;

/** The row menu a long press on a timeline row opens, from the launcher's home column. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" }, qualifiers = "h2000dp")
public class RowMenuTest {
	private Host host;
	private StubState service;
	private MainActivity main;
	private TimelineFragment home;

	@Before
	public void startHost() throws Exception {
		host = new Host();
		service = host.service;
		// Display names are the upper-cased handles, which red() searches for.
		for (String who : new String[] { "dave", "bob", "carol", "erin", "frank" }) {
			service.createUser(who, who.toUpperCase());
		}
		// The signed-in account follows three of the five users; the fifth is followed by no one,
		// so its post reaches the home column only through a retweet.
		for (String who : new String[] { "bob", "carol", "erin" }) {
			service.follow(service.user("dave").id(), service.user(who).id());
		}
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private long id(String who) {
		return service.user(who).id();
	}

	/** dave's home column, as the launcher opens it. */
	private ListView launchHome() throws Exception {
		host.signIn("dave");
		Intent launcher = host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName());
		main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		Host.settle();
		main.getPager().setCurrentItem(main.getColumnIndex("sys:timeline"));
		// Settling after each step lets the column's fragment exist before it is looked up by key.
		Host.settle();
		home = (TimelineFragment) main.getFragment("sys:timeline");
		// A person's finger puts the window in touch mode; Robolectric's window starts out of it.
		java.lang.reflect.Method touch = Class.forName("android.view.ViewRootImpl").getDeclaredMethod("ensureTouchModeLocally", boolean.class);
		touch.setAccessible(true);
		// getViewRootImpl is hidden too, so it is also reached by reflection; the list's view root
		// is the one switched into touch mode.
		touch.invoke(View.class.getMethod("getViewRootImpl").invoke(home.getListView()), true);
		return home.getListView();
	}

	/** A long press on the row that shows text, then a pick of the menu items whose titles start with path. */
	private static void choose(ListView list, String text, String... path) {
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			// Scans every laid-out child and keeps the last match, so a text shared by several
			// rows, such as a common prefix, picks the lowest laid-out one; if no laid-out child
			// shows the text, row stays null and the long click throws.
			row = Host.screenText(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : row;
		}
		assertTrue(row.performLongClick());
		for (String title : path) {
			ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			int i = 0;
			// Each path step reads the newest dialog's list and advances to the first item whose
			// string starts with the step; the loop has no bound, so a missing title runs past the
			// adapter's end.
			while (!items.getAdapter().getItem(i).toString().startsWith(title)) {
				i++;
			}
			// The found index serves as both position and id; settling lets the next dialog or
			// action appear before the next step.
			items.performItemClick(null, i, i);
			Host.settle();
		}
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	@Test
	public void muteHidesMatchingRows() throws Exception {
		service.post(id("bob"), "hello from bob");
		service.post(id("carol"), "I love #cats");
		service.update(id("erin"), "from my gadget", -1, null, null, false, "<a href=\"https://gadget.example\">Gadget</a>");
		service.retweet(id("erin"), service.post(id("frank"), "frank's news").id());
		service.post(id("carol"), "carol stays");
		ListView list = launchHome();
		// Each pair is a row's text and the title under Mute that hides it, one per kind of mute:
		// user, hashtag text, posting app and retweets by the retweeter.
		String[][] mutes = { { "hello from bob", "User: @bob" }, { "I love #cats", "Text: #cats" },
				{ "from my gadget", "App: Gadget" }, { "frank's news", "Mute retweets by @erin" } };
		for (String[] each : mutes) {
			assertTrue(Host.screenText(list).contains(each[0]));
			choose(list, each[0], "Mute", each[1]);
			confirm();
			// The message names the mute whose row stayed visible.
			assertFalse(each[1], Host.screenText(list).contains(each[0]));
		}
		// This author is muted only for a hashtag, so the text mute must leave the author's other
		// rows in place.
		assertTrue(Host.screenText(list).contains("carol stays"));
	}

	@Test
	public void moveToFirstLastAndUnread() throws Exception {
		// Forty posts, newest first, put "bob says 40" at position 1 and "bob says N" at position
		// 41 - N: 35 at 6, 34 at 7, 33 at 8.
		for (int i = 1; i <= 40; i++) {
			service.post(id("bob"), "bob says " + i);
		}
		ListView list = launchHome();
		choose(list, "bob says 35", "Mark as read");
		// Reads the row one below the marked one, at position 7, through the static item cache
		// keyed by the list's item string.
		assertFalse(net.galnoren.android.tweecha.core.cache.ItemCache.getItem(main, (String) list.getItemAtPosition(7)).getShown());
		// Jump actions act on the whole column, so any row's menu serves; choose takes the lowest
		// laid-out match.
		choose(list, "bob says", "Jump to bottom");
		assertTrue(list.getFirstVisiblePosition() > 6);
		// The lowest row still unread: the one above "bob says 35".
		choose(list, "bob says", "Jump to unread");
		assertEquals(5, list.getFirstVisiblePosition());
		choose(list, "bob says", "Jump to top");
		assertEquals(1, list.getFirstVisiblePosition());
		choose(list, "bob says 33", "Mark as unread");
		choose(list, "bob says", "Jump to unread");
		// Marking 33 unread makes position 8 the lowest unread row, so the jump now lands there.
		assertEquals(8, list.getFirstVisiblePosition());
	}

	/** How many of the shown author names are drawn in red. */
	private int red(ListView list) {
		// Both searches add to the same list.
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		list.findViewsWithText(found, "BOB", View.FIND_VIEWS_WITH_TEXT);
		list.findViewsWithText(found, "CAROL", View.FIND_VIEWS_WITH_TEXT);
		int names = 0;
		for (View name : found) {
			// A name counts only when its text colour equals the red resource, so a row in any
			// other colour adds nothing.
			names += ((android.widget.TextView) name).getCurrentTextColor() == main.getResources().getColor(ColorRes.red) ? 1 : 0;
		}
		return names;
	}

	@Test
	public void colourLabelTintsTheAuthorsRows() throws Exception {
		service.post(id("bob"), "bob's first");
		service.post(id("carol"), "carol's word");
		service.post(id("bob"), "bob's second");
		ListView list = launchHome();
		choose(list, "bob's first", "Choose a colour label", "Red");
		// Both of the author's rows turn red, not only the pressed one, so the label follows the
		// author.
		assertEquals(2, red(list));
		choose(list, "bob's second", "Choose a colour label", "Default");
		// Default picked from the author's other row clears the red from both.
		assertEquals(0, red(list));
	}

	/** dave's streaming column, started from its button, as the launcher opens the app. */
	private StreamingFragment startStreaming() throws Exception {
		launchHome();
		main.getPager().setCurrentItem(main.getColumnIndex("sys:streaming"));
		Host.settle();
		StreamingFragment streaming = (StreamingFragment) main.getFragment("sys:streaming");
		// The streaming column starts only from its button.
		streaming.getView().findViewById(ViewIds.streamingButton).performClick();
		// A fixed ten rounds, not a wait on a condition, come before the test posts anything.
		for (int i = 0; i < 10; i++) {
			Host.settle();
		}
		return streaming;
	}

	/** Waits until the streamed row showing text has come in. */
	private static void waitForRow(StreamingFragment streaming, String text) {
		// At most twenty rounds; if the text never arrives the method still returns and the later
		// steps fail.
		for (int i = 0; i < 20 && !Host.screenText(streaming.getListView()).contains(text); i++) {
			Host.settle();
		}
	}

	@Test
	public void streamedRowOpensTheRowMenu() throws Exception {
		StreamingFragment streaming = startStreaming();
		service.post(id("bob"), "streamed from bob");
		service.post(id("carol"), "streamed from carol");
		waitForRow(streaming, "streamed from carol");
		// The top row gets no menu (the helper's first item is row 1); bob's stands below carol's.
		choose(streaming.getListView(), "streamed from bob", "Choose a colour label", "Red");
		// Only the pressed author's single streamed row counts as red; the other author's row
		// keeps its colour.
		assertEquals(1, red(streaming.getListView()));
		// A second click on the button that started the stream, as the test ends.
		streaming.getView().findViewById(ViewIds.streamingButton).performClick();
	}

	@Test
	public void refreshColumnReloadsIt() throws Exception {
		service.post(id("bob"), "bob's word");
		ListView list = launchHome();
		// Posted after launch, so it can appear only once the column reloads.
		service.post(id("carol"), "carol's later word");
		choose(list, "bob's word", "Refresh column");
		confirm();
		assertTrue(Host.screenText(home.getListView()).contains("carol's later word"));
	}

	@Test
	public void translateAndTwiccaShareHandTheTweetOn() throws Exception {
		service.post(id("bob"), "bonjour from bob");
		android.content.pm.PackageInfo translate = new android.content.pm.PackageInfo();
		// A package by this name is installed and the pro-settings preference is set, both before
		// launch, ahead of the Translate and plugin-share picks.
		translate.packageName = "com.google.android.apps.translate";
		org.robolectric.Shadows.shadowOf(host.context.getPackageManager()).installPackage(translate);
		net.galnoren.android.util.PreferenceStore.putBoolean(host.context, "enable_pro_settings", true);
		ListView list = launchHome();
		choose(list, "bonjour from bob", "Translate");
		Intent sent = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		// The translate intent targets that package and carries the tweet text as EXTRA_TEXT.
		assertEquals("com.google.android.apps.translate", sent.getPackage());
		assertEquals("bonjour from bob", sent.getStringExtra(Intent.EXTRA_TEXT));
		choose(list, "bonjour from bob", "Share with a twicca plugin");
		// The started intent wraps the plugin intent in EXTRA_INTENT, which holds the action and
		// the tweet text.
		Intent shared = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("jp.r246.twicca.ACTION_SHOW_TWEET", shared.getAction());
		assertEquals("bonjour from bob", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Delete takes the tweet whose menu asked, though a newer tweet streams in before the confirmation. */
	@Test
	public void deleteTakesTheTweetWhoseMenuAsked() throws Exception {
		StreamingFragment streaming = startStreaming();
		long older = service.post(id("dave"), "older of mine").id();
		long newer = service.post(id("dave"), "newer of mine").id();
		waitForRow(streaming, "newer of mine");
		// The menu opens on the older tweet, and its confirmation stays open while a third post
		// streams in above it.
		choose(streaming.getListView(), "older of mine", "Delete tweet");
		service.post(id("bob"), "streamed from bob");
		waitForRow(streaming, "streamed from bob");
		confirm();
		java.util.List<Long> left = new java.util.ArrayList<Long>();
		// Reads the account's own timeline straight from the stub, so the check does not rest on
		// what the column shows.
		for (stub.twitter.StubState.Tweet t : service.userTimeline(id("dave"), id("dave"), true, false)) {
			left.add(t.id());
		}
		assertFalse(left.contains(older));
		assertTrue(left.contains(newer));
		streaming.getView().findViewById(ViewIds.streamingButton).performClick();
	}
}
