/*
 * Starts MainActivity from the launcher intent with alice signed in, then checks the paid edition,
 * trial, gift, tweet reward, latest information, rate limit, crash report and exit flows. setup
 * creates alice and bob and calls follow with their ids, so bob's tweets can reach alice's home
 * column for the gift test. Dialogs are read through ShadowAlertDialog's latest dialog and
 * Host.screenText. Activities started for result are built by the test, and their results are
 * returned with receiveResult. Host.settle follows each action.
 */
package net.galnoren.android.tweecha.core;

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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;

import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.tweecha.core.activity.GetTheTrialPeriodActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.SubActivity;
import net.galnoren.android.tweecha.core.activity.TweetActivity;
import net.galnoren.android.tweecha.core.profile.TimelineFragment;

/**
 * Edition and tier, billing, trial, ads, gifts, the tweet-about reward,
 * latest information, rate limits, crash report and MainActivity's small menu items, from the
 * launcher against the stand-ins (the store and the ads answer unpaid / no fill).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class EditionTest {
	private Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
		host.service.createUser("alice", "Alice");
		host.service.createUser("bob", "Bob");
		host.service.follow(host.service.user("alice").id(), host.service.user("bob").id());
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private MainActivity launch() throws Exception {
		// Signing in first means MainActivity starts with a current account. The launch intent
		// from PackageManager makes the start look like one from the launcher.
		host.signIn("alice");
		Intent launcher = host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		Host.settle();
		return main;
	}

	private static String dialogText() {
		// Reads only the latest dialog. The crash test scans all shown dialogs instead, because
		// the offer it wants need not be the latest.
		return Host.screenText(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		Host.settle();
	}

	/** MainActivity's menu item, chosen as a person does. */
	private static void menu(MainActivity main, int id) {
		Shadows.shadowOf(main).clickMenuItem(id);
		Host.settle();
	}

	private GetTheTrialPeriodActivity openTrial(MainActivity main) {
		menu(main, ViewIds.menu_pro_features);
		ShadowActivity.IntentForResult next = Shadows.shadowOf(main).getNextStartedActivityForResult();
		// Checking the request code confirms the result will be routed to the pro-features
		// handling on return.
		assertEquals(MainActivity.REQUEST_PRO_FEATURES, next.requestCode);
		GetTheTrialPeriodActivity trial = Robolectric.buildActivity(GetTheTrialPeriodActivity.class, next.intent).setup().get();
		Host.settle();
		return trial;
	}

	@Test
	public void unpaidUserKeepsFreeTierAndCap() throws Exception {
		GetTheTrialPeriodActivity trial = openTrial(launch());
		trial.findViewById(ViewIds.donateEveryMonthButton).performClick();
		assertTrue(dialogText().contains("tweechaPrime"));
		press(DialogInterface.BUTTON_POSITIVE);
		// The positive button starts an intent whose data names the prime package. The store
		// answers unpaid, so the edition name and tier stay at the free values asserted next.
		assertTrue(Shadows.shadowOf(trial).getNextStartedActivity().getData().toString().contains("net.galnoren.android.tweecha.prime"));
		assertEquals("tweecha", EditionUtil.getEditionName(trial));
		assertEquals(3, EditionUtil.getEditionTier(trial));
	}

	@Test
	public void trialNeedsTheWatchedAd() throws Exception {
		GetTheTrialPeriodActivity trial = openTrial(launch());
		trial.findViewById(ViewIds.getTheTrialPeriodButton).performClick();
		Host.settle();
		// With no ad fill the button keeps its loading text, and trim drops the newline screenText
		// adds. The result stays canceled and no trial starts.
		assertEquals(trial.getString(ResourceIds.info_loading), Host.screenText(trial.findViewById(ViewIds.getTheTrialPeriodButton)).trim());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(trial).getResultCode());
		assertFalse(AppSettings.isAnyTrialActive(trial));
	}

	@Test
	public void adsMenuHidesAndShowsTheBanner() throws Exception {
		MainActivity main = launch();
		ViewGroup ads = (ViewGroup) main.findViewById(main.getAdsLayoutId());
		int before = ads.getChildCount();
		menu(main, ViewIds.menu_hide_or_show_the_ads);
		// The container holds either no banner or one. Each menu tap flips the count, for example
		// 1 to 0, and the second tap restores it.
		assertEquals(before == 0 ? 1 : 0, ads.getChildCount());
		menu(main, ViewIds.menu_hide_or_show_the_ads);
		assertEquals(before, ads.getChildCount());
	}

	/** Accepts the gift on the home column's row of tweet, as its row menu's first item. */
	private static void acceptGift(MainActivity main, long tweet) {
		// Switching the pager to the home column makes sure its fragment exists before it is
		// fetched.
		main.getPager().setCurrentItem(main.getColumnIndex("sys:timeline"));
		Host.settle();
		TimelineFragment home = (TimelineFragment) main.getFragment("sys:timeline");
		ListView list = home.getListView();
		// The search starts at position 1 and treats rows as Strings holding the tweet id. It
		// loops until a row matches.
		int row = 1;
		while (!((String) list.getItemAtPosition(row)).contains(String.valueOf(tweet))) {
			row++;
		}
		// onContextItemSelected takes the row from getMenuInfo, so the fake item returns this info
		// with the found position.
		final ContextMenuInfo pressed = new AdapterContextMenuInfo(null, row, row);
		home.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(0) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return pressed;
			}
		});
		Host.settle();
	}

	@Test
	public void giftInsideItsWindowOpensThePeriodOutsideIsRefused() throws Exception {
		long bob = host.service.user("bob").id();
		String gift = "@alice I have sent you a tweecha gift. #tweecha_gift http://appmaker.example/tweecha-gift_en/";
		// The gift must look as if this app sent it, so both tweets carry its client source and
		// the gift hashtag and link.
		String source = "<a href=\"http://appmaker.example/\" rel=\"nofollow\">tweecha for android</a>";
		long old = host.service.update(bob, gift + " 1", -1, null, null, false, source).id();
		// Only the first tweet is backdated, which puts it outside the gift window while the
		// second stays inside.
		host.service.backdate(old, 25);
		long fresh = host.service.update(bob, gift + " 2", -1, null, null, false, source).id();
		MainActivity main = launch();
		acceptGift(main, old);
		assertTrue(dialogText().contains(main.getString(ResourceIds.info_tweecha_gift_is_not_valid_anymore)));
		assertFalse(AppSettings.isGiftActive(main));
		acceptGift(main, fresh);
		assertTrue(AppSettings.isGiftActive(main));
		// The acceptance dialog names the sender, Bob.
		assertTrue(dialogText().contains("Bob"));
	}

	@Test
	public void tweetAboutTweechaOpensTheRewardWindow() throws Exception {
		MainActivity main = launch();
		main.findViewById(ViewIds.tweetImageButton).performClick();
		ShadowActivity.IntentForResult next = Shadows.shadowOf(main).getNextStartedActivityForResult();
		TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class, next.intent).setup().get();
		((EditText) tweet.findViewById(ViewIds.tweetEditText)).setText("I am trying tweecha today");
		tweet.findViewById(ViewIds.tweetButton).performClick();
		Host.settle();
		// Posting shows a confirmation dialog. Its positive button must be pressed before
		// TweetActivity sets the result that is handed to main.
		press(DialogInterface.BUTTON_POSITIVE);
		Shadows.shadowOf(main).receiveResult(next.intent, Shadows.shadowOf(tweet).getResultCode(), Shadows.shadowOf(tweet).getResultIntent());
		Host.settle();
		// The thanks text is the resource formatted with 6, and the retweets limit turns active as
		// the reward.
		assertTrue(dialogText().contains(main.getString(ResourceIds.info_thanks_for_tweet, 6)));
		assertTrue(AppSettings.isRetweetsLimitActive(main));
	}

	@Test
	public void newInformationIsOfferedAtStart() throws Exception {
		// The server publishes revision 7, which the start-up check reads.
		host.revision.publish("tweecha-latest-info.txt", 7, "Version 7 is out");
		MainActivity main = launch();
		assertTrue(dialogText().contains("Version 7 is out"));
		press(DialogInterface.BUTTON_POSITIVE);
		Intent page = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(SubActivity.class.getName(), page.getComponent().getClassName());
		// The shown revision is saved, and the positive button opens SubActivity with the
		// information page.
		assertEquals(7, AppSettings.getInformationRevision(main));
	}

	@Test
	public void rateLimitMenuShowsTheStandInsFigures() throws Exception {
		MainActivity main = launch();
		menu(main, ViewIds.manu_show_rate_limit_status);
		String shown = dialogText();
		// The start read the home timeline: the stand-in counts those calls against its limit of 15.
		assertTrue(shown, shown.matches("(?s).*" + main.getString(ResourceIds.label_rate_statuses_home_timeline) + ": 1[0-4] / 15 .*"));
		// Each used resource has its line, those with equal counts left too, in ascending order of what is left.
		long used = net.galnoren.android.tweecha.core.action.TimelineUtils.getConfig(main).getTwitter().getRateLimitStatus()
				.values().stream().filter(status -> status.getRemaining() < status.getLimit()).count();
		java.util.regex.Matcher left = java.util.regex.Pattern.compile(": (\\d+) / \\d+ ").matcher(shown);
		int lines = 0;
		// Each ": n / m " match is one line, and n must never drop below the previous one, which
		// starts at 0. For example, 12, 12, 14 passes, but 14 then 12 fails.
		for (int last = 0; left.find(); lines++, last = Integer.parseInt(left.group(1))) {
			assertTrue(shown, Integer.parseInt(left.group(1)) >= last);
		}
		assertEquals(shown, used, lines);
	}

	@Test
	public void crashLeavesAReportTheNextStartOffers() throws Exception {
		launch();
		// The uncaught exception ends a separate thread. The test relies on the handler set up by
		// the first launch to record it, and join waits for that.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		// The next start is a new process: the reporter's statics start fresh.
		java.lang.reflect.Field installed = CrashReporter.class.getDeclaredField("context");
		installed.setAccessible(true);
		installed.set(null, null);
		MainActivity main = launch();
		AlertDialog offer = null;
		// Every shown dialog is scanned, because other dialogs at start-up may come after the
		// report offer.
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (Host.screenText(shown.getWindow().getDecorView()).contains(main.getString(ResourceIds.dialog_confirm_report_bug))) {
				offer = (AlertDialog) shown;
			}
		}
		assertNotNull(offer);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		Intent mail = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
		// The subject starts with the bug tag, the package name and the version with its code in
		// brackets.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[BUG][" + main.getPackageName() + "] v1.0[1] "));
	}

	@Test
	public void exitMenuClosesAfterConfirming() throws Exception {
		MainActivity main = launch();
		menu(main, ViewIds.menu_show_support_account);
		// The support account menu item opens a profile of "tweecha".
		assertEquals("tweecha", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("screen_name"));
		menu(main, ViewIds.menu_exit);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
