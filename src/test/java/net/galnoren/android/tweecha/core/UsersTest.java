/*
 * Exercises profile screens and user actions for a signed-in alice against the host's service.
 * startHost creates alice and bob, signs alice in, and reloads the account that the app keeps
 * process-wide. Profiles are opened either directly, through openProfile's SubActivity intent, or
 * from the home timeline, where avatarOf finds a row's avatar by the TweetData in its tag. Actions
 * are confirmed through the latest alert dialog. Results are then read back from the service
 * (friends, blocks, spam reports, profile fields) or from app settings and on-screen labels.
 */
package net.galnoren.android.tweecha.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowAlertDialog;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TimelineUtils;

import net.galnoren.android.tweecha.core.activity.EditProfileActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import stub.twitter.StubState;
import net.galnoren.android.tweecha.core.activity.SubActivity;
import net.galnoren.android.tweecha.core.profile.UserFragment;
import net.galnoren.android.tweecha.core.profile.FollowState;
import net.galnoren.android.tweecha.core.profile.TimelineFragment;
import net.galnoren.android.model.TweetData;

/** Users: a profile, follow / unfollow, favourite users, block and spam report, edit profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class UsersTest {
	// A fresh host for each test; the account reload in startHost is still needed, because the
	// app's idea of the current account outlives the host.
	private Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
		host.service.createUser("alice", "Alice");
		host.service.createUser("bob", "Bob Builder");
		host.signIn("alice");
		// The current account is kept process-wide; a new test's sign-in replaces it.
		TimelineUtils.reloadAccount(host.context);
	}

	@After
	public void stopHost() {
		host.stop();
	}

	// Opens a profile without going through a timeline, by handing SubActivity a screen_name and
	// item_name "sys:profile" as extras.
	private SubActivity openProfile(String screenName) {
		Intent intent = new Intent(host.context, SubActivity.class);
		intent.putExtra("screen_name", screenName);
		intent.putExtra("item_name", "sys:profile");
		SubActivity sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
		Host.settle();
		return sub;
	}

	@Test
	public void avatarTapOpensProfile() {
		host.service.follow(id("alice"), id("bob"));
		host.service.post(id("bob"), "hello");
		// Built without an intent. Because alice follows bob, his post and its avatar are on her
		// home timeline once the activity has settled.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle();
		// avatarOf returns null when no row of bob's is rendered, in which case this call throws
		// instead of opening anything.
		avatarOf(main.getWindow().getDecorView(), "bob").performClick();
		Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		SubActivity sub = Robolectric.buildActivity(SubActivity.class, next).setup().get();
		Host.settle();
		String text = Host.screenText(sub.getWindow().getDecorView());
		assertTrue(text.contains("Bob Builder"));
		assertTrue(text.contains("@bob"));
	}

	/** With default settings another user's screen opens on their tweets, from a user row and from the profile's "Tweets". */
	@Test
	public void userRowAndTweetsButtonOpenTheirTweets() {
		host.service.follow(id("alice"), id("bob"));
		host.service.post(id("bob"), "plain words from bob");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle();
		main.getPager().setCurrentItem(main.getColumnIndex("sys:following"));
		Host.settle();
		android.widget.ListView rows = ((TimelineFragment) main.getFragment("sys:following")).getListView();
		// Clicks the second child view, at position 1, of the following list; the asserts below
		// expect it to open bob's screen.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		SubActivity sub = Robolectric.buildActivity(SubActivity.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		Host.settle();
		// With default settings the sub screen opens on the sys:tweets page, and that page renders
		// bob's post.
		assertEquals(sub.getColumnIndex("sys:tweets"), sub.getCurrentPage());
		assertTrue(Host.screenText(sub.getFragment("sys:tweets").getView()).contains("plain words from bob"));
		sub.getPager().setCurrentItem(sub.getColumnIndex("sys:profile"));
		Host.settle();
		// The profile's Tweets control is expected to switch pages within the same activity, so
		// the current page is checked right away with no new activity.
		sub.getFragment("sys:profile").getView().findViewById(ViewIds.tweetsLayout).performClick();
		assertEquals(sub.getColumnIndex("sys:tweets"), sub.getCurrentPage());
	}

	// Expects the last action to have shown an alert dialog, and presses its positive button;
	// settle then lets the resulting request finish.
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	// Service id for a screen name, looked up on every call.
	private long id(String screenName) {
		return host.service.user(screenName).id();
	}

	@Test
	public void followAndUnfollow() {
		SubActivity sub = openProfile("bob");
		// The same layout toggles: the first confirmed press makes alice follow bob and shows the
		// Following label, and the second confirmed press unfollows him.
		sub.findViewById(ViewIds.followLayout).performClick();
		confirm();
		assertTrue(host.service.friendIds(id("alice")).contains(id("bob")));
		assertEquals(sub.getString(FollowState.Following.labelRes),
				((android.widget.TextView) sub.findViewById(ViewIds.followTextView)).getText().toString());
		sub.findViewById(ViewIds.followLayout).performClick();
		confirm();
		assertFalse(host.service.friendIds(id("alice")).contains(id("bob")));
	}

	/** A refresh after a follow asks the service again, so the profile still shows the follow. */
	@Test
	public void refreshAfterFollowKeepsFollowing() {
		SubActivity sub = openProfile("bob");
		sub.findViewById(ViewIds.followLayout).performClick();
		confirm();
		// refreshIfNeeded returns true when it starts a refresh. After settle, the label must
		// still read Following, now built from what the service reports.
		assertTrue(((UserFragment) sub.getFragment("sys:profile")).refreshIfNeeded());
		Host.settle();
		assertEquals(sub.getString(FollowState.Following.labelRes),
				((android.widget.TextView) sub.findViewById(ViewIds.followTextView)).getText().toString());
	}

	@Test
	public void favouriteUserStar() {
		host.service.follow(id("alice"), id("bob"));
		SubActivity sub = openProfile("bob");
		sub.findViewById(ViewIds.favoriteUserLayout).performClick();
		confirm();
		// The favourite-user pair is kept in app settings rather than at the service, and the star
		// image must then come from btn_star_big_on.
		assertTrue(AppSettings.isFavoriteUserPair(sub, id("alice"), id("bob")));
		assertEquals(DrawableResourceIds.btn_star_big_on, org.robolectric.Shadows.shadowOf(
				((android.widget.ImageView) sub.findViewById(ViewIds.favoriteUserImageView)).getDrawable()).getCreatedFromResId());
	}

	/** The avatar of screenName's row on the screen. */
	private static View avatarOf(View view, String screenName) {
		// Matches either avatar layout id whose tag is a TweetData with that screen name. The
		// search is depth-first, the first match wins, and null is returned when there is none.
		if ((view.getId() == ViewIds.iconLayout || view.getId() == ViewIds.iconLayout2) && view.getTag() instanceof TweetData
				&& screenName.equals(((TweetData) view.getTag()).getScreenName())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = avatarOf(((ViewGroup) view).getChildAt(i), screenName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Long-presses bob's avatar on the home column and picks the context menu item starting with label. */
	private void pickOnBobsAvatar(String label) {
		// Alice follows bob and he posts, so his avatar row is on her home column when
		// MainActivity starts.
		host.service.follow(id("alice"), id("bob"));
		host.service.post(id("bob"), "buy cheap followers");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle();
		View avatar = avatarOf(main.getWindow().getDecorView(), "bob");
		assertNotNull(avatar);
		// The long press shows the context menu as an alert dialog. Every item whose title starts
		// with label is clicked, since the loop does not stop at the first match; the confirmation
		// that follows is pressed by confirm.
		avatar.performLongClick();
		Host.settle();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		android.widget.ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((android.view.MenuItem) items.getItem(i)).getTitle().toString().startsWith(label)) {
				org.robolectric.Shadows.shadowOf(menu).clickOnItem(i);
			}
		}
		Host.settle();
		confirm();
	}

	@Test
	public void blockFromAvatarMenu() {
		pickOnBobsAvatar("Block");
		// Blocking shows up in alice's block ids at the service, and the latest toast names @bob.
		assertTrue(host.service.blockIds(id("alice")).contains(id("bob")));
		assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("@bob"));
	}

	@Test
	public void reportSpamFromAvatarMenu() {
		pickOnBobsAvatar("Report");
		// The report raises bob's spam report count to 1 and also leaves him in alice's block
		// list.
		assertEquals(1, host.service.user("bob").spamReports());
		assertTrue(host.service.blockIds(id("alice")).contains(id("bob")));
	}

	// Replaces the text of the EditText with that id, as typing into it would.
	private static void type(android.app.Activity activity, int id, String text) {
		((android.widget.EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void editProfile() throws Exception {
		SubActivity own = openProfile("alice");
		own.findViewById(ViewIds.editProfileButton).performClick();
		Intent next = org.robolectric.Shadows.shadowOf(own).getNextStartedActivity();
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, next).setup().get();
		Host.settle();
		type(edit, ViewIds.nameEditText, "Alice Liddell");
		type(edit, ViewIds.bioEditText, "down the rabbit hole");
		type(edit, ViewIds.locationEditText, "Wonderland");
		type(edit, ViewIds.websiteEditText, "http://example.com/alice");
		// Tapping the icon starts a picker. The test answers it with receiveResult, passing a file
		// URI to a 40x40 PNG written to the cache dir; the header picker below gets the same file.
		edit.findViewById(ViewIds.iconImageView).performClick();
		java.io.File png = new java.io.File(edit.getCacheDir(), "icon.png");
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// receiveResult delivers RESULT_OK and the intent to the activity as the result of the
		// intent it had started, as a real picker would.
		org.robolectric.Shadows.shadowOf(edit).receiveResult(org.robolectric.Shadows.shadowOf(edit).getNextStartedActivity(),
				android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
		edit.findViewById(ViewIds.headerImageLayout).performClick();
		org.robolectric.Shadows.shadowOf(edit).receiveResult(org.robolectric.Shadows.shadowOf(edit).getNextStartedActivity(),
				android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
		Host.settle();
		// After the confirmed save, the service holds the typed fields and one upload each of icon
		// and banner (version 1). The activity is finishing, and the toast shows
		// info_profile_updated.
		edit.findViewById(ViewIds.saveChangesButton).performClick();
		confirm();
		StubState.Account alice = host.service.user("alice");
		assertEquals("Alice Liddell", alice.name());
		assertEquals("down the rabbit hole", alice.description());
		assertEquals("Wonderland", alice.location());
		assertEquals("http://example.com/alice", alice.url());
		assertEquals(1, alice.imageVersion());
		assertEquals(1, alice.bannerVersion());
		assertTrue(edit.isFinishing());
		assertEquals(edit.getString(ResourceIds.info_profile_updated), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownProtectedProfileCountsFollowerRequests() throws Exception {
		// Dora is protected and bob's follow becomes a request to her. Signing in as dora needs
		// reloadAccount, because the current account is cached process-wide.
		host.service.createUser("dora", "Dora", true);
		host.service.follow(id("bob"), id("dora"));
		host.signIn("dora");
		TimelineUtils.reloadAccount(host.context);
		SubActivity own = openProfile("dora");
		assertEquals(View.VISIBLE, own.findViewById(ViewIds.followerRequestsLayout).getVisibility());
		// Bob's one request makes the follower-requests row visible, with its count shown as
		// "(1)".
		assertEquals("(1)", ((android.widget.TextView) own.findViewById(ViewIds.followerRequestsCountText)).getText().toString());
	}

	/** A follow the service refuses shows its error and no notice of a change. */
	@Test
	public void refusedFollowShowsNoChangeNotice() {
		// Bob blocks alice, so the service refuses her follow. After confirm there must be no
		// toast, an alert dialog must exist, and alice must still not follow bob.
		host.service.block(id("bob"), id("alice"));
		SubActivity sub = openProfile("bob");
		sub.findViewById(ViewIds.followLayout).performClick();
		confirm();
		assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(host.service.friendIds(id("alice")).contains(id("bob")));
	}

	/** A refresh asked for while the profile refreshes starts no second one. */
	@Test
	public void refreshWhileRefreshingStartsNoSecond() {
		SubActivity sub = openProfile("bob");
		UserFragment profile = (UserFragment) sub.getFragment("sys:profile");
		// The first call starts a refresh and returns true. A second call before settle returns
		// false because one is running, and after settle a new refresh can start again.
		assertTrue(profile.refreshIfNeeded());
		assertFalse(profile.refreshIfNeeded());
		Host.settle();
		assertTrue(profile.refreshIfNeeded());
		Host.settle();
	}
}
