package net.galnoren.android.tweecha.core.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.PreferenceUtils;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.User;

public final class TweechaNotificationUtils {

    /**
     * Durations in ms used to build the vibration patterns in showNotification.
     */
    public static final int	SPAN_SHORT  = 100;

    public static final int	SPAN_MIDIUM = 100;

    /** 黄 */
    public static final int	ARGB_YELLOW = 0xFFFFFF00;

    /** 青 */
    public static final int	ARGB_FF00FFFF = 0xFF00FFFF;

    /** 紫 */
    public static final int	ARGB_PURPLE = 0xFFFF00FF;

    /** 白 */
    public static final int	ARGB_WHITE = 0xFFFFFFFF;

    /** 青 */
    public static final int	ARGB_BLUE = 0xFF0000FF;

    public static final String STATIC_NOTIFY_TIMELINE_COUNT      = "static_notify_timeline_count";
    public static final String STATIC_NOTIFY_MENTION_COUNT       = "static_notify_mention_count";
    public static final String STATIC_NOTIFY_DM_COUNT            = "static_notify_dm_count";
    public static final String STATIC_NOTIFY_RETWEETED_COUNT     = "static_notify_retweeted_count";
    public static final String STATIC_NOTIFY_STREAM_NOTIFICATION_COUNT = "static_notify_stream_notification_count";
    public static final String STATIC_NOTIFY_QUOTED_TWEET_COUNT  = "static_notify_quoted_tweet_count";
    public static final String STATIC_NOTIFY_SINCE_TIMELINE_ID       = "static_notify_since_timeline_id";
    public static final String STATIC_NOTIFY_SINCE_MENTION_ID        = "static_notify_since_mention_id";
    public static final String STATIC_NOTIFY_SINCE_DM_ID             = "static_notify_since_dm_id";
    public static final String STATIC_NOTIFY_SINCE_RETWEETED_ID      = "static_notify_since_retweeted_id";

    /**
     * Counters are kept per account by prefixing the user id. For example, user 12345 and
     * STATIC_NOTIFY_DM_COUNT give "12345:static_notify_dm_count".
     */
    public static String getPreferenceKey(final long userId, final String prefKey) {
        return String.valueOf(userId) + ":" + prefKey;
    }

    public enum NotificationType {
        Timeline(0),
        Mentions(1),
        DirectMessages(2),
        Retweets(3),
        StreamNotifications(4),
        FavoriteUsers(5),
        QuotedTweets(6),
        ;

        public final int _notifyId;

        private NotificationType(final int notifyId) {
            this._notifyId = notifyId;
        }
    }

    public static long getTimelineCount(final Context context, final long userId) {
        return PreferenceUtils.getLong(context,
                getPreferenceKey(userId, STATIC_NOTIFY_TIMELINE_COUNT), 0L);
    }

    public static long getMentionCount(final Context context, final long userId) {
        return PreferenceUtils.getLong(context,
                getPreferenceKey(userId, STATIC_NOTIFY_MENTION_COUNT), 0L);
    }

    public static long getQuotedTweetCount(final Context context, final long userId) {
        return PreferenceUtils.getLong(context,
                getPreferenceKey(userId, STATIC_NOTIFY_QUOTED_TWEET_COUNT), 0L);
    }

    public static long getDmCount(final Context context, final long userId) {
        return PreferenceUtils.getLong(context,
                getPreferenceKey(userId, STATIC_NOTIFY_DM_COUNT), 0L);
    }

    public static long getRetweetedCount(final Context context, final long userId) {
        return PreferenceUtils.getLong(context,
                getPreferenceKey(userId, STATIC_NOTIFY_RETWEETED_COUNT), 0L);
    }

    public static long getStreamNotificationCount(final Context context, final long userId) {
        return PreferenceUtils.getLong(context,
                getPreferenceKey(userId, STATIC_NOTIFY_STREAM_NOTIFICATION_COUNT), 0L);
    }

    public static void setTimelineCount(final Context context, final long userId, final long value) {
        PreferenceUtils.putLong(context,
                getPreferenceKey(userId, STATIC_NOTIFY_TIMELINE_COUNT), value);
    }

    public static void setMentionCount(final Context context, final long userId, final long value) {
        PreferenceUtils.putLong(context,
                getPreferenceKey(userId, STATIC_NOTIFY_MENTION_COUNT), value);
    }

    public static void setQuotedTweetCount(final Context context, final long userId, final long value) {
        PreferenceUtils.putLong(context,
                getPreferenceKey(userId, STATIC_NOTIFY_QUOTED_TWEET_COUNT), value);
    }

    public static void setDmCount(final Context context, final long userId, final long value) {
        PreferenceUtils.putLong(context,
                getPreferenceKey(userId, STATIC_NOTIFY_DM_COUNT), value);
    }

    public static void setRetweetedCount(final Context context, final long userId, final long value) {
        PreferenceUtils.putLong(context,
                getPreferenceKey(userId, STATIC_NOTIFY_RETWEETED_COUNT), value);
    }

    public static void setStreamNotificationCount(final Context context, final long userId, final long value) {
        PreferenceUtils.putLong(context,
                getPreferenceKey(userId, STATIC_NOTIFY_STREAM_NOTIFICATION_COUNT), value);
    }

    /**
     * Returns the last stored tweet id for the account and view column, as read through the shared
     * SQLite helper.
     */
    public static long getLastTweetId(final Context context, final String screenName, final String columnName) {
        final TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper.getInstance(context);
        final long lastTweetId = helper.getLastTweetId(screenName, columnName);
        return lastTweetId;
    }

    public static long getSinceMentionId(final Context context, final String screenName) {
        // The column names match the screenNameKey values that showNotification puts into the
        // intent.
        return getLastTweetId(context, screenName, "sys:mentions");
    }

    public static long getSinceQuotedTweetsId(final Context context, final String screenName) {
        return getLastTweetId(context, screenName, "sys:quoted_tweets");
    }

    public static long getSinceDmId(final Context context, final String screenName) {
        return getLastTweetId(context, screenName, "sys:direct_messages");
    }

    /**
     * Setting a counter to 0 starts the next notification's total from the new items only.
     */
    public static void resetTimelineCount(final Context context, final long userId) {
        setTimelineCount(context, userId, 0);
    }

    public static void resetMentionCount(final Context context, final long userId) {
        setMentionCount(context, userId, 0);
    }

    public static void resetQuotedTweetCount(final Context context, final long userId) {
        setQuotedTweetCount(context, userId, 0);
    }

    public static void resetDmCount(final Context context, final long userId) {
        setDmCount(context, userId, 0);
    }

    public static void resetRetweetedCount(final Context context, final long userId) {
        setRetweetedCount(context, userId, 0);
    }

    private TweechaNotificationUtils()
    {
        // Utility class
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    public static Notification getNotificationFor16Over(final Context context,
            final PendingIntent intent,
            final String title,
            final String newNotifyTitle,
            final String contents,
            final long[] vibPattern,
            final int argb,
            final String ringtone)
    {
        final NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);
        notifBuilder.setAutoCancel(true);
        notifBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notifBuilder.setSmallIcon(TweechaPrimeUtils.getIconResourceId(context));
        notifBuilder.setTicker(title);
        notifBuilder.setContentTitle(newNotifyTitle);
        notifBuilder.setContentText(contents);

        if (PreferenceUtils.getBoolean(context, "notification_vibrate", true)) {
            notifBuilder.setVibrate(vibPattern);
        }
        if (PreferenceUtils.getBoolean(context, "notification_led", true)) {
            // LED blinks 500 ms on and 2000 ms off in the given colour.
            notifBuilder.setLights(argb, 500, 2 * 1000);
        }

        // When re-notification is off, posting again under the same id updates the existing
        // notification silently instead of sounding or vibrating again.
        if (!TweechaPreference.isSoundAndVibeReNotification(context)) {
            notifBuilder.setOnlyAlertOnce(true);
        }

        // A null ringtone falls back to the system default notification sound on this path.
        if (ringtone == null) {
            notifBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        } else {
            notifBuilder.setSound(Uri.parse(ringtone));
        }

        notifBuilder.setContentIntent(intent);
        final Notification notify = notifBuilder.build();
        // Clearing defaults stops system default sound, vibration and lights from being added on
        // top of the values set explicitly above.
        notify.defaults = 0;

        return notify;
    }

    public static Notification getOldNotificationForOld(final Context context,
            final PendingIntent intent,
            final String title,
            final String newNotifyTitle,
            final String contents,
            final long[] vibPattern,
            final int argb,
            final String ringtone)
    {
        final Notification notify = new Notification(
                TweechaPrimeUtils.getIconResourceId(context),
                title,
                System.currentTimeMillis());
        // Auto-cancel removes the notification when the user taps it, as setAutoCancel does on the
        // builder path.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;

        if (!PreferenceUtils.getBoolean(context, "notification_vibrate", true)) {
            notify.vibrate = null;
        } else {
            notify.vibrate = vibPattern;
        }

        if (PreferenceUtils.getBoolean(context, "notification_led", true)) {
            notify.ledARGB = argb;
            // LED timing matches the builder path: 500 ms on, 2000 ms off.
            notify.ledOnMS = 500;
            notify.ledOffMS = 2 * 1000;
            notify.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        // Same rule as the builder path: without re-notification, an update under an existing id
        // does not alert again.
        if (!TweechaPreference.isSoundAndVibeReNotification(context)) {
            notify.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }

        // On this path a null ringtone leaves the notification without sound.
        notify.sound = (ringtone == null ? null : Uri.parse(ringtone));

        // Uses the application context, so the notification does not hold on to the caller's
        // context.
        notify.setLatestEventInfo(
                context.getApplicationContext(),
                newNotifyTitle,
                contents,
                intent);

        return notify;
    }

    public static Notification getNotification(final Context context,
            final PendingIntent intent,
            final String title,
            final String newNotifyTitle,
            final String contents,
            final long[] vibPattern,
            final int argb,
            final String ringtone)
    {
        // Picks the NotificationCompat builder path or the legacy constructor with
        // setLatestEventInfo, depending on AndroidUtils.isSDKNewer.
        if (AndroidUtils.isSDKNewer(android.os.Build.VERSION_CODES.JELLY_BEAN))
        {
            return getNotificationFor16Over(context,
                                            intent,
                                            title,
                                            newNotifyTitle,
                                            contents,
                                            vibPattern,
                                            argb,
                                            ringtone);
        } else {
            return getOldNotificationForOld(context,
                                            intent,
                                            title,
                                            newNotifyTitle,
                                            contents,
                                            vibPattern,
                                            argb,
                                            ringtone);
        }
    }

    public static void showNotification(final Context context,
                                 final NotificationType notificationType,
                                 final long userId,
                                 final String screenName,
                                 final String contents,
                                 final Status status)
    {
        final String appName = context.getString(R.string.app_name);

        final String title;
        // Vibration patterns follow the Android convention: the first value is the delay before
        // starting, then on and off durations alternate, all in ms. Here there is no delay and one
        // 100 ms buzz.
        final long[] vibPatternTimeline  = {
                0, SPAN_MIDIUM
            };
        // Two 100 ms buzzes separated by a 200 ms pause.
        final long[] vibPatternRetweets  = {
                0, SPAN_SHORT, SPAN_MIDIUM * 2, SPAN_SHORT
            };
        // Three groups of three 100 ms buzzes, with 100 ms gaps inside a group and 500 ms pauses
        // between groups.
        final long[] vibPatternMentions  = {
                0, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT,
                SPAN_MIDIUM * 5, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_MIDIUM * 5, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT,
            };
        // Two groups of five 100 ms buzzes with gaps of 150, 50, 150 and 50 ms inside a group,
        // separated by a 1000 ms pause.
        final long[] vibPatternDirectMessages = {
                0, SPAN_SHORT, SPAN_SHORT + 50, SPAN_SHORT, SPAN_SHORT / 2, SPAN_SHORT, SPAN_SHORT + 50, SPAN_SHORT, SPAN_SHORT / 2, SPAN_SHORT, SPAN_MIDIUM * 10,
                SPAN_SHORT, SPAN_SHORT + 50, SPAN_SHORT, SPAN_SHORT / 2, SPAN_SHORT, SPAN_SHORT + 50, SPAN_SHORT, SPAN_SHORT / 2, SPAN_SHORT,
            };
        // Three 100 ms buzzes, with gaps of 200 ms and then 50 ms.
        final long[] vibPatternStreamNotifications
                                = {
                0, SPAN_SHORT, SPAN_MIDIUM * 2, SPAN_SHORT, SPAN_SHORT / 2, SPAN_SHORT,
            };
        // Two pairs of 100 ms buzzes 50 ms apart, with a 200 ms pause between the pairs.
        final long[] vibPatternFavoriteUsers
                                = {
                0, SPAN_SHORT, SPAN_SHORT / 2, SPAN_SHORT, SPAN_MIDIUM * 2, SPAN_SHORT, SPAN_SHORT / 2, SPAN_SHORT,
            };
        // Three 100 ms buzzes separated by 400 ms pauses.
        final long[] vibPatternQuotedTweets
                                = {
                0, SPAN_SHORT, SPAN_MIDIUM * 4, SPAN_SHORT, SPAN_MIDIUM * 4, SPAN_SHORT,
            };

        final String screenNameKey;
        final String notificationContents;
        final long[] vibPattern;
        final int argb;
        final NotificationManager notificationManager;
        int _notifyId;
        // Stays empty except for FavoriteUsers, which sets it to the posting user's screen name.
        String targetScreenName = "";

        // Appended to the status bar ticker only when enabled
        final String statusContents;
        // The leading newline puts the contents on a second ticker line. The Timeline ticker is
        // the contents alone, whatever this preference says.
        if (TweechaPreference.isShowContentsOnStatusBarEnabled(context)) {
            statusContents = "\n" + contents;
        } else {
            statusContents = "";
        }

        String newNotifyTitle = "";

        // The type's fixed id serves both as the notification id and as the PendingIntent request
        // code, so a new alert of the same type replaces the previous one. FavoriteUsers overrides
        // it below.
        _notifyId = notificationType._notifyId;

        switch(notificationType) {
        case Timeline:
            screenNameKey = "sys:timeline";
            title = contents;
            notificationContents = contents;
            vibPattern = vibPatternTimeline;
            // The count shown is read back from preferences, so the caller must store the
            // increased count before calling this method.
            newNotifyTitle = context.getString(R.string.info_notify_title_timeline, appName, getTimelineCount(context, userId));
            argb = ARGB_YELLOW;
            break;
        case Mentions:
            screenNameKey = "sys:mentions";
            title = context.getString(R.string.info_notification_tweet) + statusContents;
            notificationContents = contents;
            vibPattern = vibPatternMentions;
            newNotifyTitle = context.getString(R.string.info_notify_title_mentions, appName, getMentionCount(context, userId));
            argb = ARGB_BLUE;
            break;
        case QuotedTweets:
            screenNameKey = "sys:quoted_tweets";
            notificationContents = contents;
            vibPattern = vibPatternQuotedTweets;
            title = context.getString(R.string.notify_title_status_quoted_your_tweet);
            newNotifyTitle = context.getString(R.string.notify_title_quoted_your_tweet, appName, getQuotedTweetCount(context, userId));
            argb = ARGB_BLUE;
            break;
        case DirectMessages:
            screenNameKey = "sys:direct_messages";
            title = context.getString(R.string.info_notification_message) + statusContents;
            notificationContents = contents;
            vibPattern = vibPatternDirectMessages;
            newNotifyTitle = context.getString(R.string.info_notify_title_dicrect_messages, appName, getDmCount(context, userId));
            argb = ARGB_PURPLE;
            break;
        case Retweets:
            screenNameKey = "sys:who_retweeted";
            title = context.getString(R.string.info_notification_notification) + statusContents;
            notificationContents = contents;
            vibPattern = vibPatternRetweets;
            newNotifyTitle = context.getString(R.string.info_notify_title_retweeted, appName, getRetweetedCount(context, userId));
            argb = ARGB_FF00FFFF;
            break;
        case StreamNotifications:
            screenNameKey = "sys:stream_notifications";
            title = context.getString(R.string.info_notification_notification) + statusContents;
            notificationContents = contents;
            vibPattern = vibPatternStreamNotifications;
            newNotifyTitle = context.getString(R.string.info_notify_title_stream_notifications, appName, getStreamNotificationCount(context, userId));
            argb = ARGB_WHITE;
            break;
        case FavoriteUsers:
            screenNameKey = "sys:tweets";
            // FavoriteUsers is the only type that reads status, so the caller must pass a non-null
            // status here. The other callers pass null.
            title = context.getString(R.string.info_posted_a_new_tweet, status.getUser().getName()) + statusContents;
            notificationContents = contents;
            vibPattern = vibPatternFavoriteUsers;
            newNotifyTitle = context.getString(R.string.info_username, status.getUser().getName());
            argb = ARGB_YELLOW;
            // One notification per favorite user
            _notifyId = (int) (status.getUser().getId() % Integer.MAX_VALUE);
            targetScreenName = status.getUser().getScreenName();
            break;
        // No notification is posted for a type that has no case here.
        default:
            return;
        }

        notificationManager =
                (NotificationManager)context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

        // The default string is a content URI, so the ringtone passed on is normally non-null.
        final String ringtone = PreferenceUtils.getString(context, "notification_ringtone",
                "content://settings/system/notification_sound");

        final Intent notificationIntent =
                new Intent(context, MainActivity.class);

        notificationIntent.putExtra("notify_screen_name",        screenName);
        notificationIntent.putExtra("notify_target_screen_name", targetScreenName);
        notificationIntent.putExtra("notify_view_name",          screenNameKey);

        // 元Intentの情報を含んだ新たなIntent
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(
                    context,
                    _notifyId,
                    notificationIntent,
                    Intent.FLAG_ACTIVITY_NEW_TASK
                );

        final Notification notify = getNotification(context, pendingIntent, title, newNotifyTitle, notificationContents, vibPattern, argb, ringtone);

        notificationManager.notify(_notifyId, notify);
    }

    /**
     * Timelineをステータスバーに通知
     */
    public static void showTimelineNotification(final Context context, final long userId, final String screenName, final Status status, final int size)
    {
        final String contents = String.format("@%s %s", status.getUser().getScreenName(), status.getText());
        // The count is stored before showNotification because the title reads it back. For
        // example, stored 3 plus size 2 gives a shown total of 5.
        final long count = getTimelineCount(context, userId) + size;
        setTimelineCount(context, userId, count);
        showNotification(context, NotificationType.Timeline, userId, screenName, contents, null);
    }

    /**
     * Mentionsをステータスバーに通知
     */
    public static void showMentionsNotification(final Context context, final long userId, final String screenName, final Status status, final int size)
    {
        final String contents = String.format("@%s>%s", status.getUser().getScreenName(), status.getText());
        // Stored before showNotification for the same reason as the timeline count.
        final long count = getMentionCount(context, userId) + size;
        setMentionCount(context, userId, count);
        showNotification(context, NotificationType.Mentions, userId, screenName, contents, null);
    }

    /**
     * QuotedTweetsをステータスバーに通知
     */
    public static void showQuotedTweetsNotification(final Context context, final long userId, final String screenName, final TweetData tweetData, final int size)
    {
        // The result is prefixed with "@" before the formatted quoting-user text.
        final String contents = "@" + context.getString(R.string.who_quoted_your_tweet, tweetData.getScreenName());
        final long count = getQuotedTweetCount(context, userId) + size;
        // Stored before showNotification, which reads it back for the title.
        setQuotedTweetCount(context, userId, count);
        showNotification(context, NotificationType.QuotedTweets, userId, screenName, contents, null);
    }

    /**
     * DMをステータスバーに通知
     */
    public static void showDirectMessageNotification(final Context context, final long userId, final String screenName, final DirectMessage message, final int size)
    {
        final String contents = String.format("@%s:%s", message.getSenderScreenName(), message.getText());
        // Stored before showNotification, which reads it back for the title.
        final long count = getDmCount(context, userId) + size;
        setDmCount(context, userId, count);
        showNotification(context, NotificationType.DirectMessages, userId, screenName, contents, null);
    }

    /**
     * FavoriteUserをステータスバーに通知
     */
    public static void showFavoriteUsersNotification(final Context context, final long userId, final String screenName, final Status status, final int size)
    {
        // No counter is kept for this type, and the title shows the posting user's name instead of
        // a total.
        final String contents = status.getText();
        showNotification(context, NotificationType.FavoriteUsers, userId, screenName, contents, status);
    }

    /**
     * StreamNotificationをステータスバーに通知
     * @param context
     * @param streamNotificationType
     * @param user 対象ユーザー
     */
    public static void showStreamNotification(final Context   context,
                                       final long      userId,
                                       final String    screenName,
                                       final TweetData.StreamNotificationType streamNotificationType,
                                       final User      user,
                                       final int       size)
    {
        // Stays "???" for a type with no case below.
        String message = "???";

        switch (streamNotificationType) {
        case retweet:
            message = context.getString(R.string.label_retweeted_you_short);
            break;
        case favorite:
            message = context.getString(R.string.label_favorited_your_tweet_short);
            break;
        case follow:
            message = context.getString(R.string.label_followed_you_short);
            break;
        case list:
            message = context.getString(R.string.label_added_you_to_list_short);
            break;
        }

        // The empty middle argument leaves the result as "@name" followed by a space and the
        // label.
        message = String.format("@%s %s%s", user.getScreenName(), "", message);
        // Stored before showNotification, which reads it back for the title.
        final long count = getStreamNotificationCount(context, userId) + size;
        setStreamNotificationCount(context, userId, count);
        showNotification(context, NotificationType.StreamNotifications, userId, screenName, message, null);
    }
}
