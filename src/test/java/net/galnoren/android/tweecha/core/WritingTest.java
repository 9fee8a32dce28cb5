/*
 * Drives the app's writing screens end to end under Robolectric, signed in as alice against the
 * service that Host exposes, which each test creates and stops. Each step builds an activity with
 * setup and then calls Host.settle, so queued work has finished before views or the service are
 * read; compose, send and alicesTweets wrap that pattern. Robolectric records an activity that a
 * click starts but does not run it, so a test reads the started Intent and builds the next
 * activity from it. For screens started for a result, the test hands that result back with
 * receiveResult. Assertions check the extras passed between screens and what the service holds
 * afterwards.
 */
package net.galnoren.android.tweecha.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import net.galnoren.android.tweecha.core.activity.DraftActivity;
import net.galnoren.android.tweecha.core.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.core.activity.KeywordsActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.SelectMultipleTweetsActivity;
import net.galnoren.android.tweecha.core.activity.TweetActivity;
import net.galnoren.android.tweecha.core.profile.TimelineFragment;

import stub.twitter.StubState;

/**
 * Writing: posting from TweetActivity as a person does, checked on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class WritingTest {
	// Built fresh before each test and stopped after it, so no user, post or draft carries over
	// from one test to the next.
	private Host host;

	@Before
	public void startHost() throws Exception {
		// Both users exist in every test, and alice is signed in, so every screen acts as alice
		// and bob is the other party.
		host = new Host();
		host.service.createUser("alice", "Alice");
		host.service.createUser("bob", "Bob");
		host.signIn("alice");
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private TweetActivity compose(Intent intent) {
		// setup runs the activity through create, start and resume, and settle then lets the
		// loading that those steps queue finish before the test looks at its views.
		TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class, intent).setup().get();
		Host.settle();
		return tweet;
	}

	/** Types the text, presses tweet and answers the confirmation yes. */
	private void send(TweetActivity tweet, String text) {
		((EditText) tweet.findViewById(ViewIds.tweetEditText)).setText(text);
		// The first settle lets the confirmation dialog appear. The cast on the next line depends
		// on the latest dialog being an AlertDialog.
		tweet.findViewById(ViewIds.tweetButton).performClick();
		Host.settle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This second settle lets the post go out after yes is pressed. Without it, the service
		// may not yet hold the post.
		Host.settle();
	}

	/** Alice's tweets on the stand-in, once a post has reached it (a photo's upload may take a while). */
	private List<StubState.Tweet> alicesTweets() {
		// Alice's id is passed as both of the first two arguments to userTimeline.
		long alice = host.service.user("alice").id();
		// Polls for at most 50 settle rounds until the timeline is non-empty. If nothing arrives,
		// the empty list is returned and a caller's get(0) throws.
		for (int i = 0; i < 50 && host.service.userTimeline(alice, alice, true, false).isEmpty(); i++) {
			Host.settle();
		}
		return host.service.userTimeline(alice, alice, true, false);
	}

	@Test
	public void postTweetFromMain() {
		// Built without an intent, unlike launch, which passes the launcher intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle();
		main.findViewById(ViewIds.tweetImageButton).performClick();
		// Robolectric only records the start of TweetActivity, so the test builds TweetActivity
		// itself from that intent.
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(TweetActivity.class.getName(), next.getComponent().getClassName());
		TweetActivity tweet = compose(next);
		send(tweet, "hello #stand");
		assertEquals("hello #stand", alicesTweets().get(0).text());
		assertTrue(tweet.isFinishing());
	}
	// A reply keeps two extras, the id of the tweet answered and its author's name. The compose
	// screen then opens with "@bob " already typed, so appending "hi bob" gives "@bob hi bob".
	@Test
	public void replyCarriesInReplyTo() {
		long bobs = bobsTweet();
		ItemDetailActivity detail = openBobsTweet(launch());
		detail.findViewById(ViewIds.replyImageButton).performClick();
		Intent reply = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(bobs, reply.getLongExtra("in_reply_to_status_id", -1));
		assertEquals("bob", reply.getStringExtra("in_reply_to_screen_name"));
		TweetActivity tweet = compose(reply);
		send(tweet, text(tweet) + "hi bob");
		assertEquals("@bob hi bob", alicesTweets().get(0).text());
		assertEquals(bobs, alicesTweets().get(0).inReplyToStatusId());
	}

	/** A small JPEG in a file of the device's storage, as a gallery holds it. */
	private static android.net.Uri photo() throws Exception {
		// The file is deleted when the JVM exits, not when the test ends.
		java.io.File photo = java.io.File.createTempFile("shared", ".jpg");
		photo.deleteOnExit();
		// A 40 by 30 bitmap compressed as JPEG at quality 90 gives a real, small image file that
		// the upload path can read.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		return android.net.Uri.fromFile(photo);
	}

	// Builds the intent a share from another app sends: ACTION_SEND with text and a stream Uri.
	// The tweet must reach the service with exactly one media item attached.
	@Test
	public void sharedPhotoGoesWithMedia() throws Exception {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClass(host.context, TweetActivity.class);
		intent.putExtra(Intent.EXTRA_TEXT, "look");
		intent.putExtra(Intent.EXTRA_STREAM, photo());
		TweetActivity tweet = compose(intent);
		send(tweet, "look");
		// Only the start is checked, so the posted text may carry more after "look".
		assertTrue(alicesTweets().get(0).text().startsWith("look"));
		assertEquals(1, alicesTweets().get(0).media().size());
	}

	/** Bob's profile, opened as a tap on his name does. */
	private android.app.Activity bobsProfile() {
		// SubActivity takes the screen name and the item name "sys:profile" as extras and shows
		// that user's profile.
		Intent profile = new Intent(host.context, net.galnoren.android.tweecha.core.activity.SubActivity.class);
		profile.putExtra("screen_name", "bob");
		profile.putExtra("item_name", "sys:profile");
		android.app.Activity sub = Robolectric.buildActivity(net.galnoren.android.tweecha.core.activity.SubActivity.class, profile).setup().get();
		Host.settle();
		return sub;
	}

	@Test
	public void directMessageIsSent() {
		// The two follow calls make the relationship mutual; the assertion below depends on it.
		host.service.follow(host.service.user("bob").id(), host.service.user("alice").id());
		host.service.follow(host.service.user("alice").id(), host.service.user("bob").id());
		android.app.Activity profile = bobsProfile();
		// The message button shows only when bob follows alice back.
		assertEquals(android.view.View.VISIBLE, profile.findViewById(ViewIds.sendMessageButton).getVisibility());
		profile.findViewById(ViewIds.sendMessageButton).performClick();
		Intent message = Shadows.shadowOf(profile).getNextStartedActivity();
		// The message screen gets the recipient in the extra named sender_screen_name. The sent
		// text must then appear among bob's received messages.
		assertEquals("bob", message.getStringExtra("sender_screen_name"));
		send(compose(message), "secret");
		assertEquals("secret", host.service.receivedDirectMessages(host.service.user("bob").id()).get(0).text());
	}

	// Pressing back with text typed brings up a dialog, and answering yes saves the text as a
	// draft. A new compose screen then opens the drafts list for a result, and picking the one
	// entry finishes that list; its result, handed back by hand, puts the text back in the box.
	@Test
	public void draftSavedOnBackIsReopened() {
		TweetActivity tweet = compose(new Intent(host.context, TweetActivity.class));
		((EditText) tweet.findViewById(ViewIds.tweetEditText)).setText("half done");
		tweet.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(tweet.isFinishing());

		TweetActivity again = compose(new Intent(host.context, TweetActivity.class));
		again.findViewById(ViewIds.draftImageButton).performClick();
		// The draft button starts its screen for a result, so the started intent is read from
		// getNextStartedActivityForResult and reused below in receiveResult.
		Intent open = Shadows.shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(DraftActivity.class.getName(), open.getComponent().getClassName());
		DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class, open).setup().get();
		Host.settle();
		android.widget.ListView list = (android.widget.ListView) drafts.findViewById(ViewIds.draftListView);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Host.screenText(list.getAdapter().getView(0, null, list)).contains("half done"));
		Shadows.shadowOf(list).performItemClick(0);
		Host.settle();
		assertTrue(drafts.isFinishing());
		// Robolectric does not pass a finished activity's result back to its caller, so the test
		// delivers the list's result code and intent itself.
		Shadows.shadowOf(again).receiveResult(open, Shadows.shadowOf(drafts).getResultCode(), Shadows.shadowOf(drafts).getResultIntent());
		Host.settle();
		assertEquals("half done", ((EditText) again.findViewById(ViewIds.tweetEditText)).getText().toString());
	}
	@Test
	public void longTextGoesThroughTwitlonger() throws Exception {
		// Port 0 lets the server take any free port. The system property then points the app at
		// that server's url, and finally stops the server even when an assertion fails.
		stub.twitlonger.TwitlongerStubServer twitlonger = stub.twitlonger.TwitlongerStubServer.start(0);
		System.setProperty("twitlonger.url", twitlonger.url());
		try {
			// Forty copies of "long " with the last space trimmed make 199 characters.
			String text = "long ".repeat(40).trim();
			send(compose(new Intent(host.context, TweetActivity.class)), text);
			// The server must receive the full text under alice's name. The tweet must end with
			// the server's url plus "show/1", the first post's page.
			assertEquals(text, twitlonger.posts().get(0).message());
			assertEquals("alice", twitlonger.posts().get(0).username());
			assertTrue(alicesTweets().get(0).text().endsWith(twitlonger.url() + "show/1"));
		} finally {
			twitlonger.stop();
		}
	}

	// Starts the main screen with the package's launcher intent, as a tap on the app icon does.
	private MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName())).setup().get();
		Host.settle();
		return main;
	}

	/** Swipes to the column and chooses item id on the long-press menu of its row at list position. */
	private TimelineFragment rowMenu(MainActivity main, String column, int position, int id) {
		// The column must be the current pager page before getFragment and getListView are used.
		main.getPager().setCurrentItem(main.getColumnIndex(column));
		Host.settle();
		TimelineFragment page = (TimelineFragment) main.getFragment(column);
		// The row's view, position and id are all taken from position. getChildAt counts only rows
		// on screen, so the row must be visible.
		final android.view.ContextMenu.ContextMenuInfo pressed = new android.widget.AdapterView.AdapterContextMenuInfo(
				page.getListView().getChildAt(position), position, position);
		// A plain RoboMenuItem carries no menu info, so this one returns the pressed row, as a
		// real long press would, and the fragment can tell which row was chosen.
		page.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(id) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return pressed;
			}
		});
		Host.settle();
		return page;
	}

	@Test
	public void directMessageIsDeletedFromItsColumn() {
		// Alice follows bob, and bob then sends alice a message, so the message column has a row
		// for it.
		long alice = host.service.user("alice").id(), bob = host.service.user("bob").id();
		host.service.follow(alice, bob);
		host.service.sendDirectMessage(bob, alice, "burn after reading");
		MainActivity main = launch();
		// Item 1201 on the row at position 1 brings up a confirmation. Answering yes below must
		// remove the message from the service and its text from the column.
		TimelineFragment messages = rowMenu(main, "sys:direct_messages", 1, 1201);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(host.service.receivedDirectMessages(alice).isEmpty());
		assertFalse(Host.screenText(messages.getView()).contains("burn after reading"));
	}

	/** Bob's tweet in Alice's home column. */
	private long bobsTweet() {
		host.service.follow(host.service.user("alice").id(), host.service.user("bob").id());
		// Alice follows bob first, so bob's post appears in her home column. The new status id is
		// returned for comparing with extras.
		return host.service.post(host.service.user("bob").id(), "hello from bob").id();
	}

	/** The home column's row showing "hello from bob". */
	private static android.view.View bobsRow(MainActivity main) {
		android.widget.ListView list = ((TimelineFragment) main.getFragment("sys:timeline")).getListView();
		// Scans only the rows on screen. It returns null when none shows the text, and
		// openBobsTweet would then fail on row.getParent().
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Host.screenText(list.getChildAt(i)).contains("hello from bob")) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps Bob's row and opens the detail screen the tap starts. */
	private static ItemDetailActivity openBobsTweet(MainActivity main) {
		android.view.View row = bobsRow(main);
		android.widget.ListView list = (android.widget.ListView) row.getParent();
		// The position comes from getPositionForView, not the child index, so a scrolled list or a
		// header row still maps to the right item.
		list.performItemClick(row, list.getPositionForView(row), 0);
		ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		Host.settle();
		return detail;
	}

	@Test
	public void quoteStylesFromDetailScreenAndRowMenu() {
		long bobs = bobsTweet();
		MainActivity main = launch();
		ItemDetailActivity detail = openBobsTweet(main);
		// The quote button uses the saved style (link to the tweet); a long press offers the others.
		detail.findViewById(ViewIds.qtImageButton).performClick();
		// The plain click gives the first style. The long press opens a menu, and each of the
		// three styles chosen from it adds one more started intent, so quotes keeps the order of
		// texts below.
		List<Intent> quotes = new java.util.ArrayList<>(List.of(Shadows.shadowOf(detail).getNextStartedActivity()));
		detail.findViewById(ViewIds.qtImageButton).performLongClick();
		for (int style : new int[] { ViewIds.qt_with_in_reply_to, ViewIds.rt_with_in_reply_to, ViewIds.rt_without_in_reply_to }) {
			detail.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(style));
			quotes.add(Shadows.shadowOf(detail).getNextStartedActivity());
		}
		// The saved style is a link to the tweet followed by a blank line; the others are QT or RT
		// prefixes with the quoted text.
		String[] texts = { "https://twitter.com/bob/status/" + bobs + "\n\n", " QT @bob: hello from bob", " RT @bob: hello from bob", " RT @bob: hello from bob" };
		// Only the last RT style leaves the reply id out. -1 is getLongExtra's default, so it
		// stands for a missing extra.
		long[] replyTo = { bobs, bobs, bobs, -1 };
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], quotes.get(i).getStringExtra("tweet_texts"));
			assertEquals(replyTo[i], quotes.get(i).getLongExtra("in_reply_to_status_id", -1));
		}

		// The row's menu button, then "quote" on its menu, quotes in the saved style.
		bobsRow(main).findViewById(ViewIds.menuMoreButtonBaseImage).performClick();
		// Item 40401 on the context menu that the row's menu button opens must give the same text
		// as the detail screen's plain click.
		main.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(40401));
		assertEquals(texts[0], Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("tweet_texts"));
	}

	@Test
	public void shareFromDetailMenuAndMentionFromProfile() {
		long bobs = bobsTweet();
		ItemDetailActivity detail = openBobsTweet(launch());
		Shadows.shadowOf(detail).clickMenuItem(ViewIds.menu_share_text);
		Intent share = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the tweet text, a newline and the status link built from bob's name
		// and id.
		assertEquals("hello from bob\nhttps://twitter.com/bob/status/" + bobs, share.getStringExtra(Intent.EXTRA_TEXT));

		android.app.Activity sub = bobsProfile();
		sub.findViewById(ViewIds.sendTweetButton).performClick();
		// The profile's tweet button opens compose with "@bob " typed.
		assertEquals("@bob ", text(compose(Shadows.shadowOf(sub).getNextStartedActivity())));
	}

	@Test
	public void replyToSeveralTweetsPicked() {
		// Bob and carol each have a post in alice's home column, so the picker lists more than one
		// tweet.
		bobsTweet();
		host.service.createUser("carol", "Carol");
		host.service.follow(host.service.user("alice").id(), host.service.user("carol").id());
		host.service.post(host.service.user("carol").id(), "carol here");
		MainActivity main = launch();
		// Item 1101 on the row at position 1 of the home column opens the picker of several
		// tweets.
		rowMenu(main, "sys:timeline", 1, 1101);
		Intent pick = Shadows.shadowOf(main).getNextStartedActivity();
		SelectMultipleTweetsActivity select = Robolectric.buildActivity(SelectMultipleTweetsActivity.class, pick).setup().get();
		Host.settle();
		android.widget.ListView list = (android.widget.ListView) select.findViewById(ViewIds.mainListView);
		// Tapping bob's row picks it. The reply text then names carol before bob, and every name
		// ends with a space.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Host.screenText(list.getChildAt(i)).contains("hello from bob")) {
				list.performItemClick(list.getChildAt(i), list.getPositionForView(list.getChildAt(i)), 0);
			}
		}
		select.findViewById(ViewIds.replyImageButton).performClick();
		Intent compose = Shadows.shadowOf(select).getNextStartedActivity();
		assertEquals("@carol @bob ", compose.getStringExtra("tweet_texts"));
		TweetActivity tweet = compose(compose);
		// Only a post that went through closes the picker.
		send(tweet, "@carol @bob hi both");
		// Robolectric relays no results, so compose's result is handed to the picker by hand; a
		// post that went through must finish the picker.
		Shadows.shadowOf(select).receiveResult(compose, Shadows.shadowOf(tweet).getResultCode(), Shadows.shadowOf(tweet).getResultIntent());
		assertTrue(select.isFinishing());
		// The main screen takes the picker's result as a finished post and stays.
		Shadows.shadowOf(main).receiveResult(pick, Shadows.shadowOf(select).getResultCode(), Shadows.shadowOf(select).getResultIntent());
		assertFalse(main.isFinishing());
	}

	// Reads the compose box as it stands, including any text that an intent typed in.
	private static String text(TweetActivity tweet) {
		return ((EditText) tweet.findViewById(ViewIds.tweetEditText)).getText().toString();
	}

	@Test
	public void hashtagAndScreenNameFromEarlierPosts() {
		// Posting "@bob" and "#stand" first gives the tag and name screens earlier text to offer.
		send(compose(new Intent(host.context, TweetActivity.class)), "hello @bob #stand");
		TweetActivity tweet = compose(new Intent(host.context, TweetActivity.class));
		tweet.setTweetText("again");
		tweet.findViewById(ViewIds.hashtagsImageButton).performClick();
		Intent open = Shadows.shadowOf(tweet).getNextStartedActivityForResult().intent;
		KeywordsActivity tags = Robolectric.buildActivity(KeywordsActivity.class, open).setup().get();
		Host.settle();
		// KeywordsActivity may hold several pages. Every visible row whose text contains "stand"
		// is tapped on each page, and the tap adds the tag to the result.
		for (android.support.v4.app.Fragment page : tags.getSupportFragmentManager().getFragments()) {
			android.widget.ListView words = (android.widget.ListView) page.getView().findViewById(ViewIds.keywordListView);
			for (int i = 0; i < words.getChildCount(); i++) {
				if (Host.screenText(words.getChildAt(i)).contains("stand")) {
					words.performItemClick(words.getChildAt(i), words.getFirstVisiblePosition() + i, 0);
				}
			}
		}
		// The tag comes back as the result and is added after a space: "again" becomes "again
		// #stand".
		Shadows.shadowOf(tweet).receiveResult(open, Shadows.shadowOf(tags).getResultCode(), Shadows.shadowOf(tags).getResultIntent());
		assertEquals("again #stand", text(tweet));

		// The name button types " @" after the text and fills the suggestion row, which must hold
		// only "@bob". Tapping it adds "bob " after the "@".
		tweet.findViewById(ViewIds.screenNameImageButton).performClick();
		assertEquals("again #stand @", text(tweet));
		android.view.ViewGroup names = (android.view.ViewGroup) tweet.findViewById(ViewIds.autoCompleteLinearLayout);
		assertEquals("@bob\n", Host.screenText(names));
		names.getChildAt(0).performClick();
		assertEquals("again #stand @bob ", text(tweet));
	}

	@Test
	public void menuTextsAndPickedPhoto() throws Exception {
		long alice = host.service.user("alice").id(), bob = host.service.user("bob").id();
		host.service.createUser("carol", "Carol");
		host.service.follow(alice, bob);
		host.service.follow(alice, host.service.user("carol").id());
		// Only bob's update passes a source whose link text is "tweecha", so the analysis counts
		// one of the two tweets as from Tweecha: 1 of 2 gives 50.0%.
		host.service.update(bob, "sent from tweecha", -1, null, null, false, "<a href=\"https://example.com\">tweecha</a>");
		host.service.post(host.service.user("carol").id(), "sent from the web");
		launch();
		TweetActivity tweet = compose(new Intent(host.context, TweetActivity.class));
		Shadows.shadowOf(tweet).clickMenuItem(ViewIds.menu_tweet_timeline_analysis);
		assertTrue(text(tweet), text(tweet).contains("2 tweets, 1 by Tweecha (50.0%), rank 1 #tweecha_analysis"));
		tweet.setTweetText("ab");
		// Rotating "ab" puts each character on its own line, giving "a\nb".
		Shadows.shadowOf(tweet).clickMenuItem(ViewIds.menu_rotate_text);
		assertEquals("a\nb", text(tweet));

		// The photo button's menu, "select photo", and a photo picked in the gallery: it costs 23.
		tweet.findViewById(ViewIds.photoImageButton).performClick();
		// Item 1001 on the photo button's menu starts an ACTION_PICK for a result, and the test
		// answers it with the temp JPEG's Uri.
		tweet.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(1001));
		Intent pick = Shadows.shadowOf(tweet).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Shadows.shadowOf(tweet).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(photo()));
		// The three characters of "a\nb" and the photo's 23 together take 26 off the count, which
		// must read "114".
		assertEquals("114", ((android.widget.TextView) tweet.findViewById(ViewIds.countTextView)).getText().toString());
	}

	/** A name picked after two spaces completes the name typed there. */
	@Test
	public void screenNameAfterTwoSpacesIsCompleted() {
		send(compose(new Intent(host.context, TweetActivity.class)), "hello @bob");
		TweetActivity tweet = compose(new Intent(host.context, TweetActivity.class));
		// The cursor sits after the two spaces, so "@b" is inserted there.
		tweet.setTweetText("hi  ");
		EditText box = (EditText) tweet.findViewById(ViewIds.tweetEditText);
		box.getText().insert(box.getSelectionStart(), "@b");
		android.view.ViewGroup names = (android.view.ViewGroup) tweet.findViewById(ViewIds.autoCompleteLinearLayout);
		assertTrue(Host.screenText(names).startsWith("@bob\n"));
		names.getChildAt(0).performClick();
		// Picking "@bob" replaces only the typed "@b" and adds a space; the two spaces before it
		// are kept.
		assertEquals("hi  @bob ", text(tweet));
	}

	/** A reply leaves out the account's own name but keeps a longer name that begins with it. */
	@Test
	public void replyKeepsANameThatBeginsWithYours() {
		host.service.createUser("alicefan", "Alice Fan");
		host.service.follow(host.service.user("alice").id(), host.service.user("bob").id());
		// Bob's tweet mentions a user whose name begins with "alice", followed by alice herself.
		host.service.post(host.service.user("bob").id(), "@alicefan @alice hello from bob");
		ItemDetailActivity detail = openBobsTweet(launch());
		detail.findViewById(ViewIds.replyImageButton).performClick();
		// The reply names the author first, drops "@alice" and keeps "@alicefan" whole.
		assertEquals("@bob @alicefan ", Shadows.shadowOf(detail).getNextStartedActivity().getStringExtra("tweet_texts"));
	}
}
