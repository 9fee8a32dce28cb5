package net.galnoren.android.tweecha.core.action;

/**
 * Each code is used as a notification id and as a PendingIntent request code, so codes must stay
 * distinct.
 */
public enum NotificationType {

	Timeline(0),

	Mentions(1),

	DirectMessages(2),

	Retweets(3),

	StreamNotifications(4),

	FavoriteUsers(5),

	QuotedTweets(6);

	public final int code;

	private NotificationType(int code) {
		this.code = code;
	}
}
