/*
 * Checks the app's background work: alarm-driven polling, the streaming notification service,
 * cancelling every notification, pruning the database at start-up, and building a now-playing
 * tweet from a music broadcast. Setup makes alice follow bob and signs her in. launch() keeps the
 * last main screen's controller in running, so a test can hand that same screen a new intent.
 * alarmFor finds the intent a scheduled alarm would send to a service, and tests start that
 * service with it by hand in place of the alarm going off. posted() waits for a notification and
 * requires exactly one, so tests that expect several count them themselves.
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.TweetActivity;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.text.DateUtils;
import net.galnoren.android.tweecha.core.service.TweechaService;
import net.galnoren.android.tweecha.core.service.TweechaStreamingNotificationService;

/** Notifications and background work: polling, streaming, cancel all, pruning, now playing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class NotificationsTest {
	// Made fresh before each test and stopped after it.
	private Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
		host.service.createUser("alice", "Alice");
		host.service.createUser("bob", "Bob");
		host.service.follow(host.service.user("alice").id(), host.service.user("bob").id());
		// Signed in before any screen starts, so every launch opens alice's columns.
		host.signIn("alice");
	}

	@After
	public void stopHost() {
		host.stop();
	}

	/** The main screen last started. */
	private org.robolectric.android.controller.ActivityController<MainActivity> running;

	private MainActivity launch(Intent intent) {
		// setup takes the screen through create, start and resume; the controller is kept so later
		// calls can act on the same screen.
		running = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Host.settle();
		return running.get();
	}

	private MainActivity launch() {
		return launch(host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName()));
	}

	private NotificationManager notifications() {
		return (NotificationManager) host.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The intent the system sends when the alarm scheduled for service goes off. */
	private Intent alarmFor(Class<?> service) {
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) host.context.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Each alarm's pending intent keeps the intent it would send; the first whose
			// component names the service class is returned, and null means no alarm is scheduled
			// for it.
			Intent sent = Shadows.shadowOf(alarm.operation).getSavedIntent();
			if (sent.getComponent().getClassName().equals(service.getName())) {
				return sent;
			}
		}
		return null;
	}

	/** The one notification posted, once it is there, telling text. */
	private Notification posted(String text) {
		// Waits up to 50 settles for a notification to appear and stops early once there is one.
		for (int i = 0; i < 50 && Shadows.shadowOf(notifications()).getAllNotifications().isEmpty(); i++) {
			Host.settle();
		}
		// Exactly one is required, so a second, unexpected notification fails the test here.
		assertEquals(1, Shadows.shadowOf(notifications()).getAllNotifications().size());
		Notification posted = Shadows.shadowOf(notifications()).getAllNotifications().get(0);
		// String.valueOf turns a missing text into the string "null", so the contains check fails
		// as an assertion rather than a NullPointerException.
		assertTrue(String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text));
		return posted;
	}

	/** Opens a notification as a person taps it. */
	private MainActivity open(Notification posted) {
		// Builds a new main screen from the notification's content intent, replacing the one in
		// running.
		return launch(Shadows.shadowOf(posted.contentIntent).getSavedIntent());
	}

	private static String currentColumn(MainActivity main) {
		// The name at the pager's current page, such as sys:mentions.
		return main.getColumnNames().get(main.getPager().getCurrentItem());
	}

	/** Starts notification from the main menu, then bob mentions alice again and the polling alarm goes off. */
	private MainActivity pollMention() {
		// This mention exists before the launch, and the notification tests later check for the
		// second one.
		host.service.post(host.service.user("bob").id(), "@alice hello");
		MainActivity main = launch();
		Shadows.shadowOf(main).clickMenuItem(ViewIds.menu_start_notification);
		// Starting notification from the menu must have scheduled the polling alarm; without it
		// there is no intent to start the service with.
		Intent alarm = alarmFor(TweechaService.class);
		assertNotNull(alarm);
		host.service.post(host.service.user("bob").id(), "@alice are you there");
		// Flags 0 and start id 1 stand for the one start the alarm would cause.
		Robolectric.buildService(TweechaService.class, alarm).create().startCommand(0, 1);
		return main;
	}

	@Test
	public void pollingNotifiesMentionThatOpensMentions() {
		MainActivity main = pollMention();
		// tapped while the main screen runs: the system hands the intent to it (singleTask)
		running.newIntent(Shadows.shadowOf(posted("@bob>@alice are you there").contentIntent).getSavedIntent());
		Host.settle();
		// The notification's intent moved the running screen to the mentions column.
		assertEquals("sys:mentions", currentColumn(main));
		Shadows.shadowOf(main).clickMenuItem(ViewIds.menu_stop_notification);
		// Stopping notification cancels the polling alarm, so no alarm for the service is left.
		assertNull(alarmFor(TweechaService.class));
	}

	/** Stream notifications turned on; main starts, and the streaming service, started by its alarm, connects. */
	private org.robolectric.android.controller.ServiceController<TweechaStreamingNotificationService> startStreaming() {
		// commit writes synchronously, so the setting is in place before the launch reads it.
		PreferenceManager.getDefaultSharedPreferences(host.context).edit().putBoolean("stream_notifications_enabled", true).commit();
		launch();
		org.robolectric.android.controller.ServiceController<TweechaStreamingNotificationService> streaming =
				Robolectric.buildService(TweechaStreamingNotificationService.class, alarmFor(TweechaStreamingNotificationService.class))
				.create().startCommand(0, 1);
		// Connecting is asynchronous: waits up to 50 settles until the service reports an open
		// stream.
		for (int i = 0; i < 50 && host.service.openStreamCount() == 0; i++) {
			Host.settle();
		}
		return streaming;
	}

	@Test
	public void streamingNotifiesMentionThatOpensMentions() {
		startStreaming();
		host.service.post(host.service.user("bob").id(), "@alice are you there");
		// The notification posts once bob's mention arrives over the stream.
		MainActivity opened = open(posted("@bob>@alice are you there"));
		assertEquals("sys:mentions", currentColumn(opened));
		assertTrue(Host.screenText(opened.getFragment("sys:mentions").getView()).contains("are you there"));
		// reading the column cancels its notification
		assertEquals(0, Shadows.shadowOf(notifications()).getAllNotifications().size());
	}

	/** The streaming service, when the system destroys it, closes its stream. */
	@Test
	public void destroyedStreamingServiceClosesItsStream() {
		org.robolectric.android.controller.ServiceController<TweechaStreamingNotificationService> streaming = startStreaming();
		assertEquals(1, host.service.openStreamCount());
		streaming.destroy();
		// Allows up to 400 settles, more than the 50 elsewhere, for the close to reach the service
		// after destroy.
		for (int i = 0; i < 400 && host.service.openStreamCount() > 0; i++) {
			Host.settle();
		}
		assertEquals(0, host.service.openStreamCount());
	}

	@Test
	public void streamedFollowShowsInStreamNotificationsColumn() {
		startStreaming();
		// Carol following alice arrives as a streamed event, and its notification names carol.
		host.service.follow(host.service.createUser("carol", "Carol").id(), host.service.user("alice").id());
		MainActivity opened = open(posted("@carol"));
		assertEquals("sys:stream_notifications", currentColumn(opened));
		assertTrue(Host.screenText(opened.getFragment("sys:stream_notifications").getView()).contains("Carol"));
	}

	@Test
	public void streamFailureSchedulesRestart() {
		startStreaming();
		// While the stream is connected, no alarm is scheduled for the streaming service.
		assertNull(alarmFor(TweechaStreamingNotificationService.class));
		// Closing every stream from the service side is the failure; the app is expected to
		// schedule a restart alarm in response.
		host.service.closeAllStreams();
		for (int i = 0; i < 50 && alarmFor(TweechaStreamingNotificationService.class) == null; i++) {
			Host.settle();
		}
		Intent restart = alarmFor(TweechaStreamingNotificationService.class);
		assertNotNull(restart);
		// Starting the service from the restart alarm's intent connects again, bringing the open
		// stream count back to one.
		Robolectric.buildService(TweechaStreamingNotificationService.class, restart).create().startCommand(0, 1);
		for (int i = 0; i < 50 && host.service.openStreamCount() == 0; i++) {
			Host.settle();
		}
		assertEquals(1, host.service.openStreamCount());
	}

	@Test
	public void cancelAllClearsNotifications() {
		MainActivity main = pollMention();
		// Waits for the polled notification first, so the cancel below has something to clear.
		posted("@bob>@alice");
		Shadows.shadowOf(main).clickMenuItem(ViewIds.menu_cancel_all_notifications);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Cancelling happens only after the confirmation dialog's positive button is pressed.
		Host.settle();
		assertEquals(0, Shadows.shadowOf(notifications()).getAllNotifications().size());
	}

	private static int count(SQLiteDatabase db, String table, String key) {
		// Counts rows whose _key equals key exactly, so 0 means the row was pruned.
		return (int) DatabaseUtils.queryNumEntries(db, table, "_key = ?", new String[] { key });
	}

	@Test
	public void startUpPrunesOldRowsOnly() {
		host.service.post(host.service.user("bob").id(), "kept from bob");
		launch();
		SQLiteDatabase db = TweechaDatabase.getInstance(host.context).getDatabase();
		// Takes a stored tweet row whose key contains status, written when the first launch filled
		// the home column.
		android.database.Cursor row = db.rawQuery("select * from tweet_data where _key like '%:status:%'", null);
		assertTrue(row.moveToFirst());
		ContentValues orphan = new ContentValues();
		// Copies every column of that row, so the orphan differs from it only in its key.
		DatabaseUtils.cursorRowToContentValues(row, orphan);
		String kept = orphan.getAsString("_key");
		row.close();
		// a copy of the home tweet under a key no column holds, and images of today and three days ago
		orphan.put("_key", kept + "0");
		db.insert("tweet_data", null, orphan);
		for (int age : new int[] { 0, -3 }) {
			ContentValues image = new ContentValues();
			image.put("_key", "image" + age);
			// Timestamps are age days from now, so the keys image0 and image-3 hold today's and a
			// three-day-old image.
			image.put("_modified_at", DateUtils.formatSeconds(DateUtils.addTime(null, 0, 0, age)));
			image.put("data", new byte[] { 1 });
			db.insert("image", null, image);
		}
		// the next start prunes
		launch();
		// The kept tweet stays while its copy under an unused key is removed; today's image stays
		// while the three-day-old one goes.
		assertEquals(1, count(db, "tweet_data", kept));
		assertEquals(0, count(db, "tweet_data", kept + "0"));
		assertEquals(1, count(db, "image", "image0"));
		assertEquals(0, count(db, "image", "image-3"));
	}

	@Test
	public void musicBroadcastGivesNowPlayingTweet() {
		// The broadcast carries artist, album and track extras under the names the app reads.
		host.context.sendBroadcast(new Intent("com.sonyericsson.music.metachanged").putExtra("ARTIST_NAME", "Artist")
				.putExtra("ALBUM_NAME", "Album").putExtra("TRACK_NAME", "Song"));
		Host.settle();
		TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class).setup().get();
		Shadows.shadowOf(tweet).clickMenuItem(ViewIds.menu_tweet_now_playing);
		// Song first, then artist and album in parentheses, between two note signs, followed by
		// the NowPlaying hashtag.
		assertEquals("\u266c Song - Artist (Album) \u266a #NowPlaying", tweet.getTweetText());
	}

	@Test
	public void pollingNotifiesQuoteAndMessage() {
		MainActivity main = launch();
		// Notification starts before the quote and the message exist, so both are new to the first
		// poll.
		Shadows.shadowOf(main).clickMenuItem(ViewIds.menu_start_notification);
		long quoted = host.service.post(host.service.user("alice").id(), "alice says hi").id();
		host.service.post(host.service.user("bob").id(), "so true https://twitter.com/alice/status/" + quoted);
		host.service.sendDirectMessage(host.service.user("bob").id(), host.service.user("alice").id(), "psst alice");
		Robolectric.buildService(TweechaService.class, alarmFor(TweechaService.class)).create().startCommand(0, 1);
		// Waits up to 50 settles until at least two notifications are there.
		for (int i = 0; i < 50 && Shadows.shadowOf(notifications()).getAllNotifications().size() < 2; i++) {
			Host.settle();
		}
		java.util.Set<String> texts = new java.util.HashSet<>();
		for (Notification posted : Shadows.shadowOf(notifications()).getAllNotifications()) {
			texts.add(String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		// Compared as a set, so the order of the two notifications does not matter.
		assertEquals(java.util.Set.of("@bob quoted your tweet", "@bob:psst alice"), texts);
	}
}
