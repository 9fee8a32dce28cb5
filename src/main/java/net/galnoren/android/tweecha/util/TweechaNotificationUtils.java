/*
 * Keeps per-category notification state in shared preferences and posts status-bar notifications
 * from it. Timeline, mentions, direct messages and retweets each have a stored "since" ID and an
 * unread count, and stream notifications have a count only. The show*Notification wrappers build a
 * message string, add the new count to the stored count, and then call showNotification.
 * showNotification uses the NotificationType to choose the vibration pattern, LED colour, titles
 * and target column, then posts a Notification whose tap opens MainActivity with the account,
 * target user and column as extras. Storing a since ID resets that category's count to zero.
 */
package net.galnoren.android.tweecha.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import net.galnoren.android.tweecha.activity.MainActivity;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.util.PreferenceUtils;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.User;

public final class TweechaNotificationUtils {

    private TweechaNotificationUtils() {
    }

    public static final String STATIC_NOTIFY_SINCE_TIMELINE_ID = "static_notify_since_timeline_id";
    public static final String STATIC_NOTIFY_SINCE_MENTION_ID = "static_notify_since_mention_id";
    public static final String STATIC_NOTIFY_SINCE_RETWEETED_ID = "static_notify_since_retweeted_id";
    public static final String STATIC_NOTIFY_SINCE_DM_ID = "static_notify_since_dm_id";
    public static final String STATIC_NOTIFY_TIMELINE_COUNT = "static_notify_timeline_count";
    public static final String STATIC_NOTIFY_MENTION_COUNT = "static_notify_mention_count";
    public static final String STATIC_NOTIFY_RETWEETED_COUNT = "static_notify_retweeted_count";
    public static final String STATIC_NOTIFY_STREAM_NOTIFICATION_COUNT = "static_notify_stream_notification_count";
    public static final String STATIC_NOTIFY_DM_COUNT = "static_notify_dm_count";
    /**
     * LED colours in ARGB, each with a fully opaque alpha byte; showNotification assigns one to
     * each notification type.
     */
    public static final int ARGB_PURPLE = 0xFFFF00FF;
    public static final int ARGB_YELLOW = 0xFFFFFF00;
    public static final int ARGB_WHITE = 0xFFFFFFFF;
    public static final int ARGB_BLUE = 0xFF0000FF;
    public static final int ARGB_FF00FFFF = 0xFF00FFFF;

    /**
     * Vibration on/off durations in milliseconds, used inside the vibrate patterns below.
     */
    public static final int SPAN_SHORT = 100;
    public static final int SPAN_MIDIUM = 100;

    /**
     * Every since-ID getter returns -1 when nothing is stored; the count getters below return 0
     * instead.
     */
    public static long getSinceTimelineId(Context context) {
        return PreferenceUtils.getLong(context, STATIC_NOTIFY_SINCE_TIMELINE_ID, -1);
    }

    public static long getSinceMentionId(Context context) {
        return PreferenceUtils.getLong(context, STATIC_NOTIFY_SINCE_MENTION_ID, -1);
    }

    public static long getSinceDmId(Context context) {
        return PreferenceUtils.getLong(context, STATIC_NOTIFY_SINCE_DM_ID, -1);
    }

    public static long getSinceRetweetedId(Context context) {
        return PreferenceUtils.getLong(context, STATIC_NOTIFY_SINCE_RETWEETED_ID, -1);
    }

    public static long getTimelineCount(Context context) {
        return PreferenceUtils.getLong(context, STATIC_NOTIFY_TIMELINE_COUNT, 0);
    }

    public static long getMentionCount(Context context) {
        return PreferenceUtils.getLong(context, STATIC_NOTIFY_MENTION_COUNT, 0);
    }

    public static long getDmCount(Context context) {
        return PreferenceUtils.getLong(context, STATIC_NOTIFY_DM_COUNT, 0);
    }

    public static long getRetweetedCount(Context context) {
        return PreferenceUtils.getLong(context, STATIC_NOTIFY_RETWEETED_COUNT, 0);
    }

    public static long getStreamNotificationCount(Context context) {
        return PreferenceUtils.getLong(context, STATIC_NOTIFY_STREAM_NOTIFICATION_COUNT, 0);
    }

    public static void setTimelineCount(Context context, long count) {
        PreferenceUtils.putLong(context, STATIC_NOTIFY_TIMELINE_COUNT, count);
    }

    public static void setMentionCount(Context context, long count) {
        PreferenceUtils.putLong(context, STATIC_NOTIFY_MENTION_COUNT, count);
    }

    public static void setDmCount(Context context, long count) {
        PreferenceUtils.putLong(context, STATIC_NOTIFY_DM_COUNT, count);
    }

    public static void setRetweetedCount(Context context, long count) {
        PreferenceUtils.putLong(context, STATIC_NOTIFY_RETWEETED_COUNT, count);
    }

    public static void setStreamNotificationCount(Context context, long count) {
        PreferenceUtils.putLong(context, STATIC_NOTIFY_STREAM_NOTIFICATION_COUNT, count);
    }

    /**
     * Each since-ID setter also zeroes the matching count, so the count always measures items
     * received after the stored ID.
     */
    public static void setSinceTimelineId(Context context, long sinceId) {
        PreferenceUtils.putLong(context, STATIC_NOTIFY_SINCE_TIMELINE_ID, sinceId);
        setTimelineCount(context, 0);
    }

    public static void setSinceMentionId(Context context, long sinceId) {
        PreferenceUtils.putLong(context, STATIC_NOTIFY_SINCE_MENTION_ID, sinceId);
        setMentionCount(context, 0);
    }

    public static void setSinceDmId(Context context, long sinceId) {
        PreferenceUtils.putLong(context, STATIC_NOTIFY_SINCE_DM_ID, sinceId);
        setDmCount(context, 0);
    }

    public static void setSinceRetweetedId(Context context, long sinceId) {
        PreferenceUtils.putLong(context, STATIC_NOTIFY_SINCE_RETWEETED_ID, sinceId);
        setRetweetedCount(context, 0);
    }

    /**
     * _notifyId is used both as the NotificationManager ID and as the PendingIntent request code.
     * A new notification of a type therefore replaces the previous one of that type, except
     * FavoriteUsers, whose ID is taken from the user.
     */
    public enum NotificationType {
        Timeline(0),
        Mentions(1),
        DirectMessages(2),
        Retweets(3),
        StreamNotifications(4),
        FavoriteUsers(5),
        ;

        public final int _notifyId;

        NotificationType(int notifyId) {
            _notifyId = notifyId;
        }
    }

    /**
     * status is read only in the FavoriteUsers case, where it must be non-null; the wrappers pass
     * null for every other type. The title embeds the stored count, so callers must update the
     * count before calling.
     */
    public static void showNotification(Context context, NotificationType type,
            String accountScreenName, String contents, Status status) {
        final String appName = context.getString(R.string.app_name);
        long[] SPAN_VIBRATE = null;
        String title = "Title";
        String header = "Tweecha";
        String message = ">";

        String displayWord = "";

        int argb = 0;
        String screenName = "";

        int notifyId = type._notifyId;
        String columnName = "timeline";

        // When the preference is on, the contents are appended to the ticker text on a new line
        // after the header.
        if (TweechaPreference.isShowContentsOnStatusBarEnabled(context)) {
            displayWord = "\n" + contents;
        }

        switch (type) {
            case Timeline:
                // Android vibrate patterns start with a delay and then alternate on and off times,
                // so {0, 100} vibrates once for 100 ms right away.
                SPAN_VIBRATE = new long[] { 0,//
                        SPAN_SHORT,//
                };
                // the ticker shows only the contents
                header = contents;
                // For Timeline the header is already the contents, so displayWord is cleared to
                // keep the ticker from showing the text twice.
                displayWord = "";
                title = context.getString(R.string.info_notify_title_timeline, appName, getTimelineCount(context));
                message = contents;
                argb = ARGB_YELLOW;
                columnName = "sys:timeline";
                break;
            case Mentions:
                // Traced through the on/off alternation, this gives three groups of three 100 ms
                // pulses, with a 500 ms pause between groups.
                SPAN_VIBRATE = new long[] { 0,//
                        SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT,
                        500,//
                        SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT,
                        500,//
                        SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT,//
                };
                header = context.getString(R.string.info_notification_tweet);
                title = context.getString(R.string.info_notify_title_mentions, appName, getMentionCount(context));
                message = contents;
                argb = ARGB_BLUE;
                columnName = "sys:mentions";
                break;
            case DirectMessages:
                // Gaps of 150, 50 and 1000 ms separate the pulses here, producing two bursts of
                // five 100 ms pulses with a one-second pause between them.
                SPAN_VIBRATE = new long[] {
                        0,//
                        SPAN_SHORT, 150, SPAN_SHORT, 50, SPAN_SHORT, //
                        150, SPAN_SHORT, 50, SPAN_SHORT,//
                        1000,//
                        SPAN_SHORT, 150, SPAN_SHORT, 50, SPAN_SHORT, //
                        150, SPAN_SHORT, 50, SPAN_SHORT,//
                };
                header = context.getString(R.string.info_notification_message);
                title = context.getString(R.string.info_notify_title_dicrect_messages, appName,
                        getDmCount(context));
                message = contents;
                argb = ARGB_PURPLE;
                columnName = "sys:direct_messages";
                break;
            case Retweets:
                SPAN_VIBRATE = new long[] { 0,//
                        SPAN_SHORT, 200, SPAN_SHORT, //
                };
                header = context.getString(R.string.info_notification_notification);
                title = context.getString(R.string.info_notify_title_retweeted, appName, getRetweetedCount(context));
                message = contents;
                argb = ARGB_FF00FFFF;
                columnName = "sys:who_retweeted";
                break;
            case StreamNotifications:
                SPAN_VIBRATE = new long[] { 0,//
                        SPAN_SHORT, 200, SPAN_SHORT, 50, SPAN_SHORT, //
                };
                header = context.getString(R.string.info_notification_notification);
                title = context.getString(R.string.info_notify_title_stream_notifications, appName,
                        getStreamNotificationCount(context));
                message = contents;
                argb = ARGB_WHITE;
                columnName = "sys:stream_notifications";
                break;
            case FavoriteUsers:
                SPAN_VIBRATE = new long[] { 0,//
                        SPAN_SHORT, 50, SPAN_SHORT, 200, SPAN_SHORT, 50, SPAN_SHORT, //
                };
                // Dereferences status.getUser(), so a null status throws NullPointerException in
                // this case.
                header = context.getString(R.string.info_posted_a_new_tweet, status.getUser().getName());
                title = context.getString(R.string.info_username, status.getUser().getName());
                message = contents;
                argb = ARGB_YELLOW;
                // Reduces the 64-bit user ID to an int, giving each favourite user a separate
                // notification slot; for example, ID 2147483650 % 2147483647 gives 3.
                notifyId = (int) (status.getUser().getId() % Integer.MAX_VALUE);
                screenName = status.getUser().getScreenName();
                columnName = "sys:tweets";
                break;
            // Every current constant has its own case, so this return is reached only by a
            // constant that no case covers, and then nothing is posted.
            default:
                return;
        }
        final NotificationManager manager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = new Notification(TweechaPrimeUtils.getIconResourceId(context),
                header + displayWord, System.currentTimeMillis());

        // Vibration defaults to on, so the pattern chosen above is used unless the preference is
        // turned off.
        notification.vibrate = PreferenceUtils.getBoolean(context, "notification_vibrate", Boolean.TRUE) ? SPAN_VIBRATE
                : null;
        // When LED is enabled, the light blinks 300 ms on and 1000 ms off in the type's colour.
        if (PreferenceUtils.getBoolean(context, "notification_led", true)) {
            notification.ledARGB = argb;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;// 自動キャンセル

        // FLAG_ONLY_ALERT_ONCE makes later updates to a notification with the same ID silent, so
        // the sound and vibration play only on the first post.
        if (!TweechaPreference.isSoundAndVibeReNotification(context)) {
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }

        // The default URI is always overwritten by the branch below. A null preference value turns
        // sound off; any other value is parsed as the ringtone URI.
        notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
        String uri = PreferenceUtils.getString(context, "notification_ringtone", //
                "content://settings/system/notification_sound");
        if (uri == null) {
            notification.sound = null;
        } else {
            notification.sound = Uri.parse(uri);
        }

        // The target screen name stays empty except for FavoriteUsers, and the column name picks
        // the view that the activity receives.
        final Intent intent = new Intent(context, MainActivity.class);

        intent.putExtra("notify_screen_name", accountScreenName);
        intent.putExtra("notify_target_screen_name", screenName);
        intent.putExtra("notify_view_name", columnName);
        // Using notifyId as the request code keeps one PendingIntent per slot. FLAG_CANCEL_CURRENT
        // replaces the earlier one, so the extras always match the latest notification.
        final PendingIntent appIntent =
                PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        notification.setLatestEventInfo(context.getApplicationContext(), title, message, appIntent);
        manager.notify(notifyId, notification);
    }

    public static void showTimelineNotification(Context context, String screenName, Status status,
            int count) {
        // Formats the message as "@sender text", for example "@alice hello".
        final String message = String.format("@%s %s", status.getUser().getScreenName(),
                status.getText());
        setTimelineCount(context, getTimelineCount(context) + count);
        showNotification(context, NotificationType.Timeline, screenName, message, null);
    }

    public static void showMentionsNotification(Context context, String screenName, Status status,
            int count) {
        // Mentions use ">" as the separator, for example "@alice>hi".
        final String message = String.format("@%s>%s", status.getUser().getScreenName(), status.getText());
        setMentionCount(context, getMentionCount(context) + count);
        showNotification(context, NotificationType.Mentions, screenName, message, null);
    }

    public static void showDirectMessageNotification(Context context, String screenName, DirectMessage message,
            int count) {
        // Direct messages use ":" as the separator, for example "@bob:see you".
        final String msg = String.format("@%s:%s", message.getSenderScreenName(),
                message.getText());
        setDmCount(context, getDmCount(context) + count);
        showNotification(context, NotificationType.DirectMessages, screenName, msg, null);
    }

    public static void showFavoriteUsersNotification(Context context, String screenName, Status status,
            int count) {
        // Only the tweet text is shown here; count is not used, and no stored counter changes.
        final String message = status.getText();
        showNotification(context, NotificationType.FavoriteUsers, screenName, message, status);
    }

    public static void showStreamNotification(Context context, String accountScreenName,
            TweetData.StreamNotificationType type, User user, int count) {
        // An event type that no case matches keeps the "???" placeholder as its verb.
        String verb = "???";
        switch (type) {
            case favorite:
                verb = context.getString(R.string.label_favorited_your_tweet_short);
                break;
            case follow:
                verb = context.getString(R.string.label_followed_you_short);
                break;
            case retweet:
                verb = context.getString(R.string.label_retweeted_you_short);
                break;
            case list:
                verb = context.getString(R.string.label_added_you_to_list_short);
                break;
            default:
                break;
        }
        final String ffe = "";
        // Produces "@user verb"; ffe is empty, so the verb directly follows the space.
        final String message = String.format("@%s %s%s", user.getScreenName(), ffe, verb);
        setStreamNotificationCount(context, getStreamNotificationCount(context) + count);
        // TODO StreamNotificationType、ナンとかうまく利用したほうが良さそう。
        showNotification(context, NotificationType.StreamNotifications, accountScreenName, message, null);
    }
}
