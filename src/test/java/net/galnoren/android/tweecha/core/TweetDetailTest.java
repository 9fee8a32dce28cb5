/*
 * Drives the tweet detail screen and the actions on a tweet from a signed-in user's timeline, then
 * checks the results against the host's service. startHost creates alice, bob and carol, has alice
 * follow bob, posts Bob's tweet, a reply to it from alice and a tweet of alice's own, and then
 * signs alice in. The column helper launches MainActivity and selects a page, and listShowing
 * finds the list that renders a given text. openDetail taps the matching row and builds the
 * ItemDetailActivity that the tap starts. confirm presses the positive button of any confirmation
 * that is showing, and the tests then query the service for retweets, favorites, deletions and
 * opened links.
 */
package net.galnoren.android.tweecha.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.robolectric.shadows.ShadowDialog;

import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.RetweetedByActivity;

/** Tweet detail and the actions on a tweet, from a home timeline row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class TweetDetailTest {
	// A new host is created for each test; the tweet ids below are reset in startHost too, because
	// posts are made afresh each time.
	private Host host;
	// Every test starts from the same tweets: the app's caches live as long as the test run.
	private long bobTweet, own;

	@Before
	public void startHost() throws Exception {
		host = new Host();
		host.service.createUser("alice", "Alice");
		host.service.createUser("bob", "Bob");
		host.service.follow(host.service.user("alice").id(), host.service.user("bob").id());
		host.service.createUser("carol", "Carol");
		// Bob's tweet id is kept so that tests can reply to it, retweet it, and compare it with
		// what the service reports. own is alice's post, which the delete test looks for.
		bobTweet = host.service.post(host.service.user("bob").id(), "hello from bob").id();
		host.service.reply(host.service.user("alice").id(), "@bob hi back", bobTweet);
		own = host.service.post(host.service.user("alice").id(), "my own words").id();
		host.signIn("alice");
	}

	@After
	public void stopHost() {
		host.stop();
	}

	// Depth-first search for the first ListView whose adapter renders a row containing text. Each
	// position is rendered with getView(position, null, list) rather than read from child views,
	// so rows that are not laid out on screen are also matched. It returns null when nothing
	// matches.
	private static ListView listShowing(View view, String text) {
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int position = 0; position < list.getCount(); position++) {
				if (Host.screenText(list.getAdapter().getView(position, null, list)).contains(text)) {
					return list;
				}
			}
		}
		// A ListView is also a ViewGroup, so when none of its rows match, its children are
		// searched too before the search moves on to siblings.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listShowing(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The launcher's main screen with the column's page selected, as a person swipes to it. */
	private MainActivity column(String name) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName())).setup().get();
		Host.settle();
		// getColumnIndex maps the column name to its pager position. The second settle lets the
		// newly selected page's fragment load its rows.
		main.getPager().setCurrentItem(main.getColumnIndex(name));
		Host.settle();
		return main;
	}

	/** Taps the row showing text in the column and opens the detail screen the tap starts. */
	private ItemDetailActivity openDetail(String column, String text) {
		MainActivity main = column(column);
		// Fails here, with a clear assert, if no list in the column renders the text, rather than
		// with a null pointer further down.
		ListView list = listShowing(main.getFragment(column).getView(), text);
		assertNotNull(list);
		// Rows are rendered again to find the position of the match. The row is clicked with its
		// adapter id, and the break makes sure that only the first matching row is tapped.
		for (int position = 0; position < list.getCount(); position++) {
			View row = list.getAdapter().getView(position, null, list);
			if (Host.screenText(row).contains(text)) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				break;
			}
		}
		// The tap is expected to have started exactly an ItemDetailActivity, which is then built
		// from that same intent so that it receives the tweet the row carried.
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ItemDetailActivity.class.getName(), next.getComponent().getClassName());
		ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, next).setup().get();
		Host.settle();
		return detail;
	}

	private ItemDetailActivity openDetail(String text) {
		return openDetail("sys:timeline", text);
	}

	@Test
	public void rowOpensDetailWithConversation() {
		// Carol's reply is posted straight to the service. The assertNull below checks that the
		// detail screen does not list it until the get-replies menu item is used.
		host.service.reply(host.service.user("carol").id(), "@bob carol answers", bobTweet);
		ItemDetailActivity detail = openDetail("hello from bob");
		// The stored reply shows at once; "get replies" fetches the others from the service.
		assertTrue(Host.screenText(detail.getWindow().getDecorView()).contains("hi back"));
		assertNull(listShowing(detail.getWindow().getDecorView(), "carol answers"));
		// clickMenuItem invokes the options item as a menu press would; settle then lets the fetch
		// finish and the list update.
		Shadows.shadowOf(detail).clickMenuItem(ViewIds.menu_get_replies);
		Host.settle();
		// The list keeps the tweet in view; the fetched reply is a row above it.
		assertNotNull(listShowing(detail.getWindow().getDecorView(), "carol answers"));
		// A reply's detail shows the tweet it answers.
		assertTrue(Host.screenText(openDetail("hi back").getWindow().getDecorView()).contains("hello from bob"));
	}

	@Test
	public void messageDetailShowsEarlierMessages() {
		// Bob sends alice two messages. Opening the second message's detail must also show the
		// first one.
		host.service.sendDirectMessage(host.service.user("bob").id(), alice(), "first private word");
		host.service.sendDirectMessage(host.service.user("bob").id(), alice(), "second private word");
		ItemDetailActivity detail = openDetail("sys:direct_messages", "second private word");
		assertTrue(Host.screenText(detail.getWindow().getDecorView()).contains("first private word"));
	}

	/** Clicks the confirmation the last action showed, if any. */
	private static void confirm() {
		// getLatestDialog may be null or a dialog that has already been dismissed. The instanceof
		// check rejects null and isShowing skips a dismissed dialog, so confirm does nothing when
		// the action asked for no confirmation. settle runs either way.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog && d.isShowing()) {
			((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		Host.settle();
	}

	// Looked up by screen name on every call, so the value always matches the users the current
	// host created.
	private long alice() {
		return host.service.user("alice").id();
	}

	@Test
	public void retweetButtonRetweetsUntilTheLocalLimit() {
		// Nine retweets made a moment ago: the tenth in the 6-minute window goes, the next is refused.
		AppSettings.setRetweetsLimitTime(host.context, new java.util.Date());
		// The count is 9 and the window start is now, so one more retweet fits. The asserts check
		// that the service then holds exactly one retweet of Bob's tweet, made by alice.
		AppSettings.setRetweetsLimitCount(host.context, 9);
		ItemDetailActivity detail = openDetail("hello from bob");
		detail.findViewById(ViewIds.retweetImageButton).performClick();
		confirm();
		assertEquals(1, host.service.retweetsOf(alice(), bobTweet).size());
		assertEquals(alice(), host.service.retweetsOf(alice(), bobTweet).get(0).userId());
		// The second press is expected to be refused, so no confirm() follows; the refusal
		// dialog's text is read instead.
		detail.findViewById(ViewIds.retweetImageButton).performClick();
		Host.settle();
		assertTrue(Host.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You cannot retweet now"));
	}

	@Test
	public void favoriteButtonFavoritesAndUnfavorites() {
		ItemDetailActivity detail = openDetail("hello from bob");
		// The same button toggles: the first confirmed press makes Bob's tweet alice's first
		// favorite, and the second confirmed press leaves her with none.
		detail.findViewById(ViewIds.favoriteImageButton).performClick();
		confirm();
		assertEquals(bobTweet, host.service.favorites(alice(), alice()).get(0).id());
		detail.findViewById(ViewIds.favoriteImageButton).performClick();
		confirm();
		assertEquals(0, host.service.favorites(alice(), alice()).size());
	}

	@Test
	public void menuRetweetsAndFavorites() {
		ItemDetailActivity detail = openDetail("hello from bob");
		// One menu item performs both actions behind a single confirmation; afterwards the service
		// holds one retweet and one favorite.
		Shadows.shadowOf(detail).clickMenuItem(ViewIds.menu_retweet_and_favorite);
		confirm();
		assertEquals(1, host.service.retweetsOf(alice(), bobTweet).size());
		assertEquals(1, host.service.favorites(alice(), alice()).size());
	}

	@Test
	public void menuShowsWhoRetweeted() {
		// Carol retweets before the detail is opened, so the retweeters screen should show a count
		// of 1 and her handle.
		host.service.retweet(host.service.user("carol").id(), bobTweet);
		ItemDetailActivity detail = openDetail("hello from bob");
		Shadows.shadowOf(detail).clickMenuItem(ViewIds.menu_open_retweeted_by);
		Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(RetweetedByActivity.class.getName(), next.getComponent().getClassName());
		RetweetedByActivity retweeters = Robolectric.buildActivity(RetweetedByActivity.class, next).setup().get();
		Host.settle();
		// Advances the main looper's clock by 50 ms, so that posts delayed by up to that long run
		// before the screen is read.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		String screen = Host.screenText(retweeters.getWindow().getDecorView());
		assertTrue(screen.contains("Retweeted by (1)"));
		assertTrue(screen.contains("@carol"));
	}

	@Test
	public void rowMenuDeletesOwnTweet() {
		MainActivity main = column("sys:timeline");
		ListView list = listShowing(main.getFragment("sys:timeline").getView(), "my own words");
		// Only attached child views are searched here, since showContextMenuForChild needs a child
		// of the list; the row must therefore be laid out on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Host.screenText(list.getChildAt(i)).contains("my own words")) {
				list.showContextMenuForChild(list.getChildAt(i));
			}
		}
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			// The menu entry is picked by its item id rather than its title, and the asserts below
			// expect the tweet to be deleted.
			if (((android.view.MenuItem) menu.getListView().getItemAtPosition(i)).getItemId() == 8) {
				menu.getListView().performItemClick(null, i, i);
			}
		}
		Host.settle();
		confirm();
		// The deletion is checked on both sides: the service's timeline for alice no longer holds
		// the id, and the list no longer renders the text.
		assertTrue(host.service.userTimeline(alice(), alice(), true, false).stream().noneMatch(t -> t.id() == own));
		assertNull(listShowing(list, "my own words"));
	}

	@Test
	public void menuSeeWhoFavoritedOpensChosenService() {
		// Pro settings are enabled and see_who_favorite2 picks a service. The started activity's
		// data must equal a URL built from the author's screen name and the tweet id.
		android.preference.PreferenceManager.getDefaultSharedPreferences(host.context).edit()
				.putBoolean("enable_pro_settings", true).putString("see_who_favorite2", "open_favstar").commit();
		ItemDetailActivity detail = openDetail("hello from bob");
		Shadows.shadowOf(detail).clickMenuItem(ViewIds.menu_see_who_favorited);
		assertEquals("http://favstar.fm/users/bob/status/" + bobTweet,
				Shadows.shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void protectedAuthorIsNotRetweeted() {
		// The third argument marks dave's account protected. Alice's follow request is accepted,
		// so dave's post still reaches her timeline and its detail can be opened.
		host.service.createUser("dave", "Dave", true);
		host.service.follow(alice(), host.service.user("dave").id());
		host.service.acceptFollowRequest(host.service.user("dave").id(), alice());
		long locked = host.service.post(host.service.user("dave").id(), "locked words").id();
		ItemDetailActivity detail = openDetail("locked words");
		detail.findViewById(ViewIds.retweetImageButton).performClick();
		Host.settle();
		// The button shows info_cannot_retweet. The combined menu action then changes nothing: the
		// service records neither a retweet nor a favorite.
		assertTrue(Host.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(detail.getString(ResourceIds.info_cannot_retweet)));
		Shadows.shadowOf(detail).clickMenuItem(ViewIds.menu_retweet_and_favorite);
		Host.settle();
		assertEquals(0, host.service.retweetsOf(alice(), locked).size());
		assertEquals(0, host.service.favorites(alice(), alice()).size());
	}
}
