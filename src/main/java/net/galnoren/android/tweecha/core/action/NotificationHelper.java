package net.galnoren.android.tweecha.core.action;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.util.PreferenceStore;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.User;

/**
 * Builds and posts status-bar notifications. It also keeps running per-account counters that
 * appear in each notification title.
 */
public final class NotificationHelper {

	// Per-account preference key: "<account>:<key>"
	public static String buildKey(long account, String key) {
		// Account 12345 with key "static_notify_dm_count" gives "12345:static_notify_dm_count", so
		// every account keeps its own counters.
		return String.valueOf(account) + ":" + key;
	}

	/**
	 * These counters feed the number shown in the notification titles. The notify methods add the
	 * event priority to them before posting.
	 */
	public static long getTimelineCount(Context context, long account) {
		return PreferenceStore.getLong(context, buildKey(account, "static_notify_timeline_count"), 0l);
	}

	public static long getMentionCount(Context context, long account) {
		return PreferenceStore.getLong(context, buildKey(account, "static_notify_mention_count"), 0l);
	}

	public static long getQuotedTweetCount(Context context, long account) {
		return PreferenceStore.getLong(context, buildKey(account, "static_notify_quoted_tweet_count"), 0l);
	}

	public static long getDirectMessageCount(Context context, long account) {
		return PreferenceStore.getLong(context, buildKey(account, "static_notify_dm_count"), 0l);
	}

	public static long getRetweetedCount(Context context, long account) {
		return PreferenceStore.getLong(context, buildKey(account, "static_notify_retweeted_count"), 0l);
	}

	public static long getStreamNotificationCount(Context context, long account) {
		return PreferenceStore.getLong(context, buildKey(account, "static_notify_stream_notification_count"), 0l);
	}

	public static void setTimelineCount(Context context, long account, long count) {
		PreferenceStore.putLong(context, buildKey(account, "static_notify_timeline_count"), count);
	}

	public static void setMentionCount(Context context, long account, long count) {
		PreferenceStore.putLong(context, buildKey(account, "static_notify_mention_count"), count);
	}

	public static void setQuotedTweetCount(Context context, long account, long count) {
		PreferenceStore.putLong(context, buildKey(account, "static_notify_quoted_tweet_count"), count);
	}

	public static void setDirectMessageCount(Context context, long account, long count) {
		PreferenceStore.putLong(context, buildKey(account, "static_notify_dm_count"), count);
	}

	public static void setRetweetedCount(Context context, long account, long count) {
		PreferenceStore.putLong(context, buildKey(account, "static_notify_retweeted_count"), count);
	}

	public static void setStreamNotificationCount(Context context, long account, long count) {
		PreferenceStore.putLong(context, buildKey(account, "static_notify_stream_notification_count"), count);
	}

	/**
	 * Reads from TweechaDatabase through loadFirstItemId, not from the preference counters above,
	 * and takes the account as a string.
	 */
	public static long getCount(Context context, String account, String type) {
		return TweechaDatabase.getInstance(context).loadFirstItemId(account, type);
	}

	public static long getMentionsCount(Context context, String account) {
		return getCount(context, account, "sys:mentions");
	}

	public static long getQuotedTweetsCount(Context context, String account) {
		return getCount(context, account, "sys:quoted_tweets");
	}

	public static long getDirectMessagesCount(Context context, String account) {
		return getCount(context, account, "sys:direct_messages");
	}

	/**
	 * Resets store zero, so the next notification title starts counting from that event's
	 * priority.
	 */
	public static void resetTimelineCount(Context context, long account) {
		setTimelineCount(context, account, 0l);
	}

	public static void resetMentionCount(Context context, long account) {
		setMentionCount(context, account, 0l);
	}

	public static void resetQuotedTweetCount(Context context, long account) {
		setQuotedTweetCount(context, account, 0l);
	}

	public static void resetDirectMessageCount(Context context, long account) {
		setDirectMessageCount(context, account, 0l);
	}

	public static void resetRetweetedCount(Context context, long account) {
		setRetweetedCount(context, account, 0l);
	}

	/**
	 * TargetApi only silences lint for API 16 calls and adds no runtime version check.
	 */
	@TargetApi(16)
	public static Notification buildNotification(Context context, PendingIntent pendingIntent, String tickerText,
			String eventTitle, String eventContent, long[] vibratePattern, int ledARGB, String ringtoneUri) {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setPriority(0);
		notificationBuilder.setSmallIcon(EditionUtil.getEditionIconRes(context));
		notificationBuilder.setTicker(tickerText);
		notificationBuilder.setContentTitle(eventTitle);
		notificationBuilder.setContentText(eventContent);
		if (PreferenceStore.getBoolean(context, "notification_vibrate", true)) {
			notificationBuilder.setVibrate(vibratePattern);
		}
		if (PreferenceStore.getBoolean(context, "notification_led", true)) {
			notificationBuilder.setLights(ledARGB, 500, 2000);
		}
		if (!AppSettings.isSoundAndVibeReNotification(context)) {
			notificationBuilder.setOnlyAlertOnce(true);
		}
		// With no ringtone URI, the system default notification sound is used.
		if (ringtoneUri == null) {
			notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		} else {
			notificationBuilder.setSound(Uri.parse(ringtoneUri));
		}
		notificationBuilder.setContentIntent(pendingIntent);
		Notification notification = notificationBuilder.build();
		// Clearing defaults stops the system's default sound, vibration and lights being added on
		// top of the explicit settings above.
		notification.defaults = 0;
		return notification;
	}

	public static Notification createNotification(Context context, PendingIntent pendingIntent, String tickerText,
			String eventTitle, String eventContent, long[] vibratePattern, int ledARGB, String ringtoneUri) {
		return buildNotification(context, pendingIntent, tickerText, eventTitle, eventContent, vibratePattern, ledARGB,
				ringtoneUri);
	}

	/**
	 * Only FavoriteUsers reads status, so it must be non-null for that type. Every other type is
	 * called with null.
	 */
	public static void showNotification(Context context, NotificationType type, long account, String screenname,
			String text, Status status) {
		String appName = context.getString(R.string.app_name);
		String suffix = "";
		// The message text is appended to the ticker only when this setting is on. Timeline always
		// uses the raw text, and QuotedTweets never gets the suffix.
		if (AppSettings.isNotificationShowContentsOnStatusBar(context)) {
			suffix = "\n" + text;
		}
		// The type code is the notification id, so a new event of the same type replaces the
		// previous notification instead of stacking.
		int id = type.code;
		String tickerText = "";
		String eventContent = text;
		String eventTitle = "";
		// A vibration pattern alternates wait and buzz times in milliseconds, starting with a
		// wait. For example, {0, 100} buzzes once for 100 ms with no delay.
		long[] vibratePattern = new long[] { 0, 100 };
		int ledARGB = Color.YELLOW;
		String targetScreenName = "";
		String viewName = "sys:timeline";

		switch (type) {
			case Timeline:
				tickerText = text;
				eventTitle = context.getString(R.string.info_notify_title_timeline, appName,
						getTimelineCount(context, account));
				targetScreenName = "";
				break;
			case Mentions:
				tickerText = context.getString(R.string.info_notification_tweet) + suffix;
				eventTitle = context.getString(R.string.info_notify_title_mentions, appName,
						getMentionCount(context, account));
				vibratePattern = new long[] { 0, 100, 100, 100, 100, 100, 500, 100, 100, 100, 100, 100, 500, 100, 100,
						100, 100, 100, };
				ledARGB = Color.BLUE;
				viewName = "sys:mentions";
				break;
			case QuotedTweets:
				tickerText = context.getString(R.string.notify_title_status_quoted_your_tweet);
				eventTitle = context.getString(R.string.notify_title_quoted_your_tweet, appName,
						getQuotedTweetCount(context, account));
				vibratePattern = new long[] { 0, 100, 400, 100, 400, 100, };
				ledARGB = Color.BLUE;
				viewName = "sys:quoted_tweets";
				break;
			case DirectMessages:
				tickerText = context.getString(R.string.info_notification_message) + suffix;
				eventTitle = context.getString(R.string.info_notify_title_dicrect_messages, appName,
						getDirectMessageCount(context, account));
				vibratePattern = new long[] { 0, 100, 150, 100, 50, 100, 150, 100, 50, 100, 1000, 100, 150, 100, 50,
						100, 150, 100, 50, 100, };
				ledARGB = Color.MAGENTA;
				viewName = "sys:direct_messages";
				break;
			case Retweets:
				tickerText = context.getString(R.string.info_notification_notification) + suffix;
				eventTitle = context.getString(R.string.info_notify_title_retweeted, appName,
						getRetweetedCount(context, account));
				vibratePattern = new long[] { 0, 100, 200, 100, };
				ledARGB = Color.CYAN;
				viewName = "sys:who_retweeted";
				break;
			case StreamNotifications:
				tickerText = context.getString(R.string.info_notification_notification) + suffix;
				eventTitle = context.getString(R.string.info_notify_title_stream_notifications, appName,
						getStreamNotificationCount(context, account));
				vibratePattern = new long[] { 0, 100, 200, 100, 50, 100, };
				ledARGB = Color.WHITE;
				viewName = "sys:stream_notifications";
				break;
			case FavoriteUsers:
				tickerText = context.getString(R.string.info_posted_a_new_tweet, status.getUser().getName()) + suffix;
				eventTitle = context.getString(R.string.info_username, status.getUser().getName());
				eventContent = text;
				vibratePattern = new long[] { 0, 100, 50, 100, 200, 100, 50, 100, };
				ledARGB = Color.YELLOW;
				// one notification per favorite user
				id = (int) (status.getUser().getId() % Integer.MAX_VALUE);
				targetScreenName = status.getUser().getScreenName();
				viewName = "sys:tweets";
				break;
			// Any type without a case here posts nothing.
			default:
				return;
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String ringtoneStr = PreferenceStore
				.getString(context, "notification_ringtone", "content://settings/system/notification_sound");
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("notify_screen_name", screenname);
		intent.putExtra("notify_target_screen_name", targetScreenName);
		intent.putExtra("notify_view_name", viewName);

		// The id is also used as the request code, so each notification id gets its own
		// PendingIntent with its own extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = createNotification(context, pendingIntent, tickerText, eventTitle, eventContent,
				vibratePattern, ledARGB, ringtoneStr);
		manager.notify(id, notification);
	}

	public static void notifyTimeline(Context context, long account, String screenname, Status status, int priority) {
		String text = String.format("@%s %s", status.getUser().getScreenName(), status.getText());
		// The counter is raised before showNotification reads it, so the title already counts this
		// event.
		setTimelineCount(context, account, getTimelineCount(context, account) + priority);
		showNotification(context, NotificationType.Timeline, account, screenname, text, null);
	}

	public static void notifyMention(Context context, long account, String screenname, Status status, int priority) {
		String text = String.format("@%s>%s", status.getUser().getScreenName(), status.getText());
		setMentionCount(context, account, getMentionCount(context, account) + priority);
		showNotification(context, NotificationType.Mentions, account, screenname, text, null);
	}

	public static void notifyQuotedTweet(Context context, long account, String screenname, TweetData tweet,
			int priority) {
		String text = "@" + context.getString(R.string.who_quoted_your_tweet, tweet.getScreenName());
		setQuotedTweetCount(context, account, getQuotedTweetCount(context, account) + priority);
		showNotification(context, NotificationType.QuotedTweets, account, screenname, text, null);
	}

	public static void notifyDirectMessage(Context context, long account, String screenname, DirectMessage message,
			int priority) {
		// Only direct message bodies are truncated. The other notify methods pass the full text.
		String text = String.format("@%s:%s", message.getSenderScreenName(), TweetData.truncateText(message.getText()));
		setDirectMessageCount(context, account, getDirectMessageCount(context, account) + priority);
		showNotification(context, NotificationType.DirectMessages, account, screenname, text, null);
	}

	public static void notifyFavoriteUser(Context context, long account, String screenname, Status status,
			int priority) {
		String text = status.getText();
		showNotification(context, NotificationType.FavoriteUsers, account, screenname, text, status);
	}

	public static void notifyStream(Context context, long account, String screenname, net.galnoren.android.model.NotificationType type, User sourceUser,
			int priority) {
		// A stream type with no case below keeps "???" as its label.
		String infoText = "???";

		switch (type) {
			case follow:
				infoText = context.getString(R.string.label_followed_you_short);
				break;
			case quot:
				infoText = context.getString(R.string.label_quoted_you_short);
				break;
			case retweet:
				infoText = context.getString(R.string.label_retweeted_you_short);
				break;
			case favorite:
				infoText = context.getString(R.string.label_favorited_your_tweet_short);
				break;
			case list:
				infoText = context.getString(R.string.label_added_you_to_list_short);
				break;
		}

		// The empty middle argument adds nothing, so the result is "@name " followed by the label.
		String text = String.format("@%s %s%s", sourceUser.getScreenName(), "", infoText);
		setStreamNotificationCount(context, account, getStreamNotificationCount(context, account) + priority);
		showNotification(context, NotificationType.StreamNotifications, account, screenname, text, null);
	}

}
