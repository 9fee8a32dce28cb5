/*
 * Checks reading in the main screen's column pager: filling the home column, pull to refresh, the
 * read-more row, streaming, jump to top and tab taps, and each service-backed column. Setup makes
 * four users, three of whom follow bob, and each test signs in one of them. column() selects a
 * page as a swipe would and returns its fragment. pull() calls the pull-to-refresh library's
 * listener directly through reflection, and tapTabs() sends a tap to the tab strip. Streaming
 * tests wait in bounded settle loops, because the stream delivers posts asynchronously.
 */
package net.galnoren.android.tweecha.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.profile.TimelineFragment;

/** Reading jobs: timeline columns, pull to refresh, read more, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class ReadingTest {
	private Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
		host.service.createUser("dave", "Dave");
		host.service.createUser("bob", "Bob");
		host.service.createUser("carol", "Carol");
		host.service.createUser("erin", "Erin");
		// Erin, dave and carol all follow bob, so bob's posts fill whichever home column a test
		// reads.
		host.service.follow(host.service.user("erin").id(), host.service.user("bob").id());
		host.service.follow(host.service.user("dave").id(), host.service.user("bob").id());
		host.service.follow(host.service.user("carol").id(), host.service.user("bob").id());
	}

	@After
	public void stopHost() {
		host.stop();
	}

	/** Each test signs in its own user: the app's item cache is static and outlives a test (its keys hold the account). */
	private MainActivity launch(String who) throws Exception {
		host.signIn(who);
		Intent launcher = host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName());
		// Started from the launch intent, as the launcher would, and taken through create, start
		// and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		Host.settle();
		return main;
	}

	/** The column's page, selected as a person swipes to it. */
	private static android.support.v4.app.Fragment column(MainActivity main, String name) {
		// Selecting the page is what brings a column to the screen and lets it load.
		main.getPager().setCurrentItem(main.getColumnIndex(name));
		Host.settle();
		return main.getFragment(name);
	}

	/** A pull let go: the list's pull-to-refresh listener, as the library calls it on release. */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshBase<ListView> list) throws Exception {
		// The listener sits in a private field of the library's base class, so this depends on
		// that field name.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(list)).onRefresh(list);
		Host.settle();
	}

	@Test
	public void homeColumnFillsAndPullBringsNewerTweet() throws Exception {
		host.service.post(host.service.user("bob").id(), "first from bob");
		MainActivity main = launch("dave");
		TimelineFragment home = (TimelineFragment) column(main, "sys:timeline");
		assertTrue(Host.screenText(home.getView()).contains("first from bob"));

		host.service.post(host.service.user("bob").id(), "newer from bob");
		// bob posts the newer tweet only after the column is filled, so only a refresh can bring
		// it in.
		pull((PullToRefreshListView) home.getPullToRefreshListView());
		Host.settle();
		String shown = Host.screenText(home.getView());
		assertTrue(shown.contains("newer from bob"));
		// The older tweet still shows, so the refresh adds rows rather than replacing them.
		assertTrue(shown.contains("first from bob"));
	}

	@Test
	public void readMoreRowBringsOlderTweets() throws Exception {
		// More tweets than a first page holds, so the home column ends with a read-more row.
		for (int i = 1; i <= 60; i++) {
			host.service.post(host.service.user("bob").id(), "bob says " + i);
		}
		MainActivity main = launch("carol");
		TimelineFragment home = (TimelineFragment) column(main, "sys:timeline");
		ListAdapter rows = home.getListAdapter();
		int before = rows.getCount();
		// 60 tweets plus a read-more row would give 61, so a smaller count shows that only a first
		// page was loaded.
		assertTrue(before < 61);
		ListView list = home.getListView();
		int readMore = before - 1;
		// Adapter items are string keys, and the read-more row's key contains read_more.
		assertTrue(((String) rows.getItem(readMore)).contains("read_more"));
		// List position 0 is the pull header; adapter row i stands at list position i + 1.
		list.performItemClick(rows.getView(readMore, null, list), readMore + 1, readMore + 1);
		Host.settle();
		// The tweet just older than the first page's last now shows, and no row comes twice.
		ListAdapter after = home.getListAdapter();
		java.util.Set<Object> keys = new java.util.HashSet<>();
		String shown = "\n";
		for (int i = 0; i < after.getCount(); i++) {
			keys.add(after.getItem(i));
			shown += Host.screenText(after.getView(i, null, list)) + "\n";
		}
		// A set the same size as the row count means no key is repeated.
		assertEquals(after.getCount(), keys.size());
		// The first page held before minus 1 tweets, from bob says 60 down to 62 minus before; the
		// next older is 61 minus before, so with before 21 it is bob says 40. The newlines keep
		// bob says 4 from matching bob says 40.
		assertTrue(shown.contains("\nbob says " + (61 - before) + "\n"));
	}

	@Test
	public void streamingColumnShowsTweetPostedWhileItRuns() throws Exception {
		MainActivity main = launch("dave");
		net.galnoren.android.tweecha.core.profile.StreamingFragment streaming =
				(net.galnoren.android.tweecha.core.profile.StreamingFragment) column(main, "sys:streaming");
		// The button toggles streaming, and it gets 10 settles to connect before bob posts.
		streaming.getView().findViewById(ViewIds.streamingButton).performClick();
		for (int i = 0; i < 10; i++) {
			Host.settle();
		}
		host.service.post(host.service.user("bob").id(), "streamed from bob");
		String shown = "";
		// Settles up to 20 times, reading the column again each time until the streamed post
		// shows.
		for (int i = 0; i < 20 && !shown.contains("streamed from bob"); i++) {
			Host.settle();
			shown = Host.screenText(streaming.getView());
		}
		assertTrue(shown.contains("streamed from bob"));
		// A second click toggles streaming off.
		streaming.getView().findViewById(ViewIds.streamingButton).performClick();
	}

	@Test
	public void columnsFillFromTheService() throws Exception {
		long erin = host.service.user("erin").id(), bob = host.service.user("bob").id(), carol = host.service.user("carol").id();
		// Carol following erin puts carol in erin's followers column.
		host.service.follow(carol, erin);
		long mine = host.service.post(erin, "erin's own words").id();
		// bob retweeting erin's post is what fills the retweets-of-me and who-retweeted columns.
		host.service.retweet(bob, mine);
		host.service.retweet(erin, host.service.post(bob, "bob's gem").id());
		host.service.post(erin, "lunch https://pic.twitter.com/abc");
		// A link to erin's own post makes bob's tweet a quote of her.
		host.service.post(bob, "see https://twitter.com/erin/status/" + mine);
		host.service.post(bob, "@erin a mention for you");
		host.service.favorite(erin, host.service.post(bob, "a tweet erin likes").id());
		host.service.sendDirectMessage(bob, erin, "a private word");
		MainActivity main = launch("erin");
		// Pairs each column name with text it must show; links appear without their scheme, as the
		// app displays them.
		String[][] expected = { { "sys:mentions", "@erin a mention for you" },
				{ "sys:tweets_and_replies", "lunch pic.twitter.com/abc" }, { "sys:favorites", "a tweet erin likes" },
				{ "sys:direct_messages", "a private word" }, { "sys:tweets_with_images", "lunch pic.twitter.com/abc" },
				{ "sys:quoted_tweets", "see twitter.com/erin/status/" }, { "sys:retweets_of_me", "erin's own words" },
				{ "sys:who_retweeted", "erin's own words" }, { "sys:retweets_by_me_and_rt", "bob's gem" },
				{ "sys:following", "@bob" }, { "sys:followers", "@carol" } };
		for (String[] each : expected) {
			String shown = Host.screenText(column(main, each[0]).getView());
			// The failure message carries the column name and its full screen text.
			assertTrue(each[0] + " shows " + shown, shown.contains(each[1]));
		}
	}

	/** A finger's tap in the middle of the column tabs. */
	private static void tapTabs(MainActivity main) {
		View strip = main.findViewById(ViewIds.pagerTabStrip);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down and up at the centre of the strip, the same point for both, as a tap with no
			// movement.
			strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, strip.getWidth() / 2f, strip.getHeight() / 2f, 0));
		}
		Host.settle();
	}

	@Test
	public void jumpToTopAndTabTaps() throws Exception {
		for (int i = 1; i <= 30; i++) {
			host.service.post(host.service.user("bob").id(), "bob says " + i);
		}
		MainActivity main = launch("carol");
		TimelineFragment home = (TimelineFragment) column(main, "sys:timeline");
		ListView list = home.getListView();
		// Scrolls away from the top before each action, so a move back to the top can be seen.
		list.setSelection(15);
		Host.settle();
		org.robolectric.Shadows.shadowOf(main).clickMenuItem(ViewIds.menu_jump_to_top);
		Host.settle();
		// Position 1, not 0, because list position 0 holds the pull header.
		assertEquals(1, list.getFirstVisiblePosition());
		list.setSelection(15);
		Host.settle();
		// A tap on the tabs away from the top scrolls up; at the top it refreshes.
		tapTabs(main);
		assertEquals(1, list.getFirstVisiblePosition());
		host.service.post(host.service.user("bob").id(), "newest from bob");
		tapTabs(main);
		// The second tap comes with the list already at the top, so it refreshes and brings in
		// bob's newest post.
		assertTrue(Host.screenText(list).contains("newest from bob"));
	}

	/** Closing the main screen while its streaming column runs closes the stream. */
	@Test
	public void streamingStopsWhenTheMainScreenCloses() throws Exception {
		host.signIn("dave");
		// The controller is kept so the screen can be paused, stopped and destroyed in order
		// later.
		org.robolectric.android.controller.ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class,
				host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName())).setup();
		Host.settle();
		column(running.get(), "sys:streaming").getView().findViewById(ViewIds.streamingButton).performClick();
		// Waits up to 50 settles for the column's stream to connect.
		for (int i = 0; i < 50 && host.service.openStreamCount() == 0; i++) {
			Host.settle();
		}
		assertEquals(1, host.service.openStreamCount());
		running.pause().stop().destroy();
		// Allows up to 400 settles for the close to reach the service after destroy.
		for (int i = 0; i < 400 && host.service.openStreamCount() > 0; i++) {
			Host.settle();
		}
		assertEquals(0, host.service.openStreamCount());
	}
}
