package net.galnoren.android.tweecha.core;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.robolectric.shadows.ShadowDialog;

import net.galnoren.android.tweecha.core.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.RetweetedByActivity;

/** Tweet detail and the actions on a tweet (jobs 8, 11, 19, 20), from a home timeline row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class TweetDetailTest {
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
		bobTweet = host.service.post(host.service.user("bob").id(), "hello from bob").id();
		host.service.reply(host.service.user("alice").id(), "@bob hi back", bobTweet);
		own = host.service.post(host.service.user("alice").id(), "my own words").id();
		host.signIn("alice");
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private static ListView listShowing(View view, String text) {
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int position = 0; position < list.getCount(); position++) {
				if (Host.screenText(list.getAdapter().getView(position, null, list)).contains(text)) {
					return list;
				}
			}
		}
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

	/** Taps the home row showing text and opens the detail screen the tap starts. */
	private ItemDetailActivity openDetail(String text) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName())).setup().get();
		Host.settle();
		ListView list = listShowing(main.getWindow().getDecorView(), text);
		assertNotNull(list);
		for (int position = 0; position < list.getCount(); position++) {
			View row = list.getAdapter().getView(position, null, list);
			if (Host.screenText(row).contains(text)) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				break;
			}
		}
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ItemDetailActivity.class.getName(), next.getComponent().getClassName());
		ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, next).setup().get();
		Host.settle();
		return detail;
	}

	@Test
	public void rowOpensDetailWithConversation() {
		ItemDetailActivity detail = openDetail("hello from bob");
		Shadows.shadowOf(detail).clickMenuItem(ViewIds.menu_get_replies);
		Host.settle();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		String screen = Host.screenText(detail.getWindow().getDecorView());
		assertTrue(screen.contains("hi back"));
		assertTrue(screen.contains("hello from bob"));
	}

	/** Clicks the confirmation the last action showed, if any. */
	private static void confirm() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog && d.isShowing()) {
			((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		Host.settle();
	}

	private long alice() {
		return host.service.user("alice").id();
	}

	@Test
	public void retweetButtonRetweets() {
		ItemDetailActivity detail = openDetail("hello from bob");
		detail.findViewById(ViewIds.retweetImageButton).performClick();
		confirm();
		assertEquals(1, host.service.retweetsOf(alice(), bobTweet).size());
		assertEquals(alice(), host.service.retweetsOf(alice(), bobTweet).get(0).userId());
	}

	@Test
	public void favoriteButtonFavoritesAndUnfavorites() {
		ItemDetailActivity detail = openDetail("hello from bob");
		detail.findViewById(ViewIds.favoriteImageButton).performClick();
		confirm();
		assertEquals(1, host.service.favorites(alice(), alice()).size());
		detail.findViewById(ViewIds.favoriteImageButton).performClick();
		confirm();
		assertEquals(0, host.service.favorites(alice(), alice()).size());
	}

	@Test
	public void menuRetweetsAndFavorites() {
		ItemDetailActivity detail = openDetail("hello from bob");
		Shadows.shadowOf(detail).clickMenuItem(ViewIds.menu_retweet_and_favorite);
		confirm();
		assertEquals(1, host.service.retweetsOf(alice(), bobTweet).size());
		assertEquals(1, host.service.favorites(alice(), alice()).size());
	}

	@Test
	public void menuShowsWhoRetweeted() {
		host.service.retweet(host.service.user("carol").id(), bobTweet);
		ItemDetailActivity detail = openDetail("hello from bob");
		Shadows.shadowOf(detail).clickMenuItem(ViewIds.menu_open_retweeted_by);
		Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(RetweetedByActivity.class.getName(), next.getComponent().getClassName());
		RetweetedByActivity retweeters = Robolectric.buildActivity(RetweetedByActivity.class, next).setup().get();
		Host.settle();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		String screen = Host.screenText(retweeters.getWindow().getDecorView());
		assertTrue(screen.contains("Retweeted by (1)"));
		assertTrue(screen.contains("@carol"));
	}
}
