/*
 * Checks what the app shows when a person starts it through its launcher, under Robolectric with
 * the consumer shadows in place so that sign-in can succeed. Each test gets a fresh Host in
 * startHost and stops it in stopHost. The launch helper resolves the package's launch intent,
 * asserts that it names MainActivity, builds and sets up that activity, and lets pending work
 * settle. The tests then inspect either the activity MainActivity starts next, when no account
 * exists, or the column list and pager state, when an account is signed in. Both also print the
 * first screen's text.
 */
package net.galnoren.android.tweecha.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import android.content.Intent;

import net.galnoren.android.tweecha.core.activity.AccountActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;

/**
 * The program's start (README's start command): the manifest's launcher, as a person starts it,
 * printing what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class StartTest {
	// Built anew before every test and stopped after it, so users and posts made in one test are
	// gone in the next.
	private Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private MainActivity launch() {
		// Resolving the launcher from the package manager, rather than naming MainActivity
		// directly, means the assert below also checks what the manifest declares as the entry
		// point.
		Intent launcher = host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// setup drives the activity through create, start and resume; settle then lets posted work
		// such as loading timelines run before any caller reads the screen.
		Host.settle();
		return main;
	}

	@Test
	public void firstStartGoesToAccounts() {
		MainActivity main = launch();
		// With no account stored, MainActivity is expected to start AccountActivity.
		// getNextStartedActivity yields null when nothing was started, which assertNotNull
		// reports.
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
		AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
		System.out.println("== first screen (no account yet): AccountActivity ==");
		System.out.println(Host.screenText(accounts.getWindow().getDecorView()));
	}

	@Test
	public void storedAccountGetsItsColumns() throws Exception {
		// Alice follows Bob and Bob posts once, so once Alice is signed in her home timeline
		// should hold "hello from bob", which the last assert looks for in the rendered screen.
		host.service.createUser("alice", "Alice");
		host.service.createUser("bob", "Bob");
		host.service.follow(host.service.user("alice").id(), host.service.user("bob").id());
		host.service.post(host.service.user("bob").id(), "hello from bob");
		host.signIn("alice");

		MainActivity main = launch();
		System.out.println("== first screen: MainActivity, columns " + main.getColumnNames() + " ==");
		System.out.println(Host.screenText(main.getWindow().getDecorView()));
		// The full expected order of column names. sys:timeline is the seventh name (index 6), yet
		// the pager must open on it, and the adapter must have one page per name (18).
		assertEquals(java.util.Arrays.asList("sys:streaming", "sys:trends", "sys:search", "sys:tweets_with_images", "sys:profile",
				"sys:menu", "sys:timeline", "sys:mentions", "sys:tweets_and_replies", "sys:quoted_tweets", "sys:who_retweeted",
				"sys:retweets_by_me_and_rt", "sys:favorites", "sys:direct_messages", "sys:sent_direct_messages", "sys:following",
				"sys:followers", "sys:retweets_of_me"), main.getColumnNames());
		assertEquals("sys:timeline", main.getColumnNames().get(main.getPager().getCurrentItem()));
		assertEquals(main.getColumnNames().size(), main.getPager().getAdapter().getCount());
		assertTrue(Host.screenText(main.getWindow().getDecorView()).contains("hello from bob"));
	}

	/** Streaming at start-up, with the streaming column turned off, opens the main screen on the timeline. */
	@Test
	public void streamingAtStartWithoutItsColumnStillStarts() throws Exception {
		host.service.createUser("alice", "Alice");
		host.signIn("alice");
		// Pro settings are switched on along with the other two keys. column_streaming false hides
		// the streaming column, while start_streaming_on_startup true still asks for streaming at
		// start; the test expects start-up to succeed and the pager to open on the timeline
		// anyway.
		net.galnoren.android.util.PreferenceStore.putBoolean(host.context, "enable_pro_settings", true);
		net.galnoren.android.util.PreferenceStore.putBoolean(host.context, "column_streaming", false);
		net.galnoren.android.util.PreferenceStore.putBoolean(host.context, "start_streaming_on_startup", true);
		MainActivity main = launch();
		assertFalse(main.getColumnNames().contains("sys:streaming"));
		assertEquals("sys:timeline", main.getColumnNames().get(main.getPager().getCurrentItem()));
	}
}
