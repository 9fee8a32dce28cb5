/*
 * Keeps a user stream open through TweechaStreaming2 and turns stream events that concern the
 * stored account into notifications; some events are also saved as TweetData rows. On each call,
 * onStart decides whether to stop the stream and the service, restart the stream for a changed
 * account, or start it on a worker thread. onStartTask loads the account id and screen name that
 * every isMe and favorite-user check relies on. Each event callback checks its own preference
 * switch first, then whether the event concerns this account. A stream exception stops the stream
 * and schedules an alarm for this class, and the next onStart cancels that alarm before checking
 * again.
 */
package net.galnoren.android.tweecha.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import net.galnoren.android.tweecha.TweechaStreaming2;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaNotificationUtils;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.util.ServiceUtils;
import net.galnoren.util.StringUtils;

import twitter4j.DirectMessage;
import twitter4j.StallWarning;
import twitter4j.Status;
import twitter4j.StatusDeletionNotice;
import twitter4j.User;
import twitter4j.UserList;
import twitter4j.UserMentionEntity;
import twitter4j.UserStreamListener;

public class TweechaStreamingNotificationService extends Service implements UserStreamListener {
	/**
	 * Used both as the log tag and as the name of the worker thread.
	 */
	public static String SERVICE_NAME = "Tweecha_Streaming_Notification_Service";

	/**
	 * Set in onStartTask; until then the favorite-user check looks up user id 0.
	 */
	private long _userId = 0L;
	/**
	 * Set in onStartTask; until then isMe compares against null.
	 */
	private String _screenName = null;

	/**
	 * Built with the field initializers, so one streaming object serves every onStart of this
	 * service instance, and its isWorking state decides whether a new thread is started.
	 */
	TweechaStreaming2 _tweechaStreaming2 = new TweechaStreaming2(this);

	private Runnable _task = new Runnable() {
		@Override
		public void run() {
			onStartTask();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The stop and its log line happen only when the stream is working. finishesService
	 * additionally ends the service itself.
	 */
	public void stopStreaming(boolean finishesService, String reason) {
		if (_tweechaStreaming2.isWorking()) {
			_tweechaStreaming2.stop();
			Log.d(SERVICE_NAME, "stopped:" + reason);
		}
		if (finishesService) {
			stopSelf();
		}
	}

	public void onStartTask() {
		Log.d(SERVICE_NAME, "started:");

		// Reads the account again on each stream start, so a start after an account switch uses
		// the new id and screen name.
		_userId = TweechaPreference.getUserId(this);
		_screenName = TweechaPreference.getScreenName(this);

		// Passes this service, which is the UserStreamListener that receives the callbacks below.
		_tweechaStreaming2.start(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Cleared first so that a reconnect alarm set by onException is cancelled once the service
		// has been started again.
		ServiceUtils.stopAlarm(this, TweechaStreamingNotificationService.class);

		if (!TweechaPreference.isStreamNotificationsEnabled(this)) {
			stopStreaming(true, "stream notification disabled.");
			return;
		}
		// Before the first onStartTask, _screenName is not loaded, so this branch can also run on
		// a first start. It stops only a working stream and keeps the service alive, so the block
		// below restarts streaming for the current account.
		if (!isMe(TweechaPreference.getScreenName(this))) {
			stopStreaming(false, "The account changed to " + TweechaPreference.getScreenName(this));
		}
		// Prevents a second stream thread when the service is started again while already
		// streaming.
		if (!_tweechaStreaming2.isWorking()) {
			final Thread thread = new Thread(null, _task, SERVICE_NAME);
			thread.start();
		}
	}

	public boolean isMe(String screenName) {
		return StringUtils.equals(_screenName, screenName);
	}

	@Override
	public void onDeletionNotice(StatusDeletionNotice statusDeletionNotice) {
	}

	@Override
	public void onScrubGeo(long userId, long upToStatusId) {
	}

	@Override
	public void onStallWarning(StallWarning warning) {
	}

	public void onRetweet(Status status) {
		// Counts only retweets of a status written by this account. The stored row and the
		// notification name the retweeter as the acting user.
		if (isMe(status.getRetweetedStatus().getUser().getScreenName())) {
			if (TweechaPreference.isStreamNotificationsRetweetsEnabled(this)) {
				final TweetData tweetData = new TweetData(this, TweetData.StreamNotificationType.retweet, _screenName, status.getUser(), status.getRetweetedStatus(), null);
				TweechaSQLiteOpenHelper.getInstance(this).insertOrReplaceTweetData(new TweetData[]{tweetData});
				TweechaNotificationUtils.showStreamNotification(this, _screenName, tweetData._notificationType, status.getUser(), 1);
			}
		}
	}

	public void onMention(Status status) {
		if (TweechaPreference.isStreamNotificationsMentionsEnabled(this)) {
			// Returns after the first matching entity, so a status that mentions the account
			// several times raises one notification.
			for (UserMentionEntity entity : status.getUserMentionEntities()) {
				if (isMe(entity.getScreenName())) {
					TweechaNotificationUtils.showMentionsNotification(this, _screenName, status, 1);
					return;
				}
			}
		}
	}

	/**
	 * Shows every status from the stream while the timeline switch is on, with no account check.
	 */
	public void onTimeline(Status status) {
		if (TweechaPreference.isStreamNotificationsTimelineEnabled(this)) {
			TweechaNotificationUtils.showTimelineNotification(this, _screenName, status, 1);
		}
	}

	public void onFavoriteUser(Status status) {
		if (TweechaPreference.isStreamNotificationsFavoriteUsersEnabled(this)) {
			// Looks up the author's id among the favorite users saved under this account's id.
			if (TweechaPreference.containsFavofriteUsers(this, _userId, status.getUser().getId())) {
				TweechaNotificationUtils.showFavoriteUsersNotification(this, _screenName, status, 1);
			}
		}
	}

	@Override
	public void onStatus(Status status) {
		// The timeline and favorite-user checks run for every status. The retweet branch takes
		// precedence, so a retweet that also carries mentions never reaches onMention.
		onTimeline(status);
		onFavoriteUser(status);

		if (status.isRetweet()) {
			onRetweet(status);
		} else if (status.getUserMentionEntities().length > 0) {
			onMention(status);
		}
	}

	@Override
	public void onTrackLimitationNotice(int numberOfLimitedStatuses) {
	}

	@Override
	public void onException(Exception ex) {
		// Stops only the stream and not the service, so the scheduled alarm can start it again
		// through onStart.
		stopStreaming(false, ex.toString());
		ServiceUtils.startAlarm(this, 15, 0.5d, TweechaStreamingNotificationService.class);
	}

	@Override
	public void onBlock(User source, User user) {
	}

	@Override
	public void onDeletionNotice(long directMessageId, long userId) {
	}

	@Override
	public void onDirectMessage(DirectMessage directMessage) {
		if (TweechaPreference.isStreamNotificationsMessagesEnabled(this)) {
			// 自分が送信したDMの場合は通知しない
			if (!isMe(directMessage.getSenderScreenName())) {
				TweechaNotificationUtils.showDirectMessageNotification(this, _screenName, directMessage, 1);
			}
		}
	}

	@Override
	public void onFavorite(User source, User target, Status favoritedStatus) {
		if (TweechaPreference.isStreamNotificationsFavoritesEnabled(this)) {
			// Notifies only favorites of this account's statuses; source is the user who
			// favorited.
			if (isMe(target.getScreenName())) {
				final TweetData tweetData = new TweetData(this, TweetData.StreamNotificationType.favorite, _screenName, source, favoritedStatus, null);
				TweechaSQLiteOpenHelper.getInstance(this).insertOrReplaceTweetData(new TweetData[]{tweetData});
				TweechaNotificationUtils.showStreamNotification(this, _screenName, tweetData._notificationType, source, 1);
			}
		}
	}

	@Override
	public void onFollow(User source, User followedUser) {
		if (TweechaPreference.isStreamNotificationsNewFollowersEnabled(this)) {
			// Only follows of this account are recorded; the row holds the follower and no status
			// or list.
			if (isMe(followedUser.getScreenName())) {
				final TweetData tweetData = new TweetData(this, TweetData.StreamNotificationType.follow, _screenName, source, null, null);
				TweechaSQLiteOpenHelper.getInstance(this).insertOrReplaceTweetData(new TweetData[]{tweetData});
				TweechaNotificationUtils.showStreamNotification(this, _screenName, tweetData._notificationType, source, 1);
			}
		}
	}

	@Override
	public void onFriendList(long[] friendIds) {
	}

	@Override
	public void onUnblock(User source, User unblockedUser) {
	}

	@Override
	public void onUnfavorite(User source, User target, Status unfavoritedStatus) {
	}

	@Override
	public void onUserListCreation(User listOwner, UserList list) {
	}

	@Override
	public void onUserListDeletion(User listOwner, UserList list) {
	}

	@Override
	public void onUserListMemberAddition(User addedMember, User listOwner, UserList list) {
		if (TweechaPreference.isStreamNotificationsAddedToListsEnabled(this)) {
			if (isMe(addedMember.getScreenName())) {
				// Records the list owner as the acting user and keeps the list itself in the row.
				final TweetData tweetData = new TweetData(this, TweetData.StreamNotificationType.list, _screenName, listOwner, null, list);
				TweechaSQLiteOpenHelper.getInstance(this).insertOrReplaceTweetData(new TweetData[]{tweetData});
				TweechaNotificationUtils.showStreamNotification(this, _screenName, tweetData._notificationType, listOwner, 1);
			}
		}
	}

	@Override
	public void onUserListMemberDeletion(User deletedMember, User listOwner, UserList list) {
	}

	@Override
	public void onUserListSubscription(User subscriber, User listOwner, UserList list) {
	}

	@Override
	public void onUserListUnsubscription(User subscriber, User listOwner, UserList list) {
	}

	@Override
	public void onUserListUpdate(User listOwner, UserList list) {
	}

	@Override
	public void onUserProfileUpdate(User updatedUser) {
	}

	@Override
	public void onUnfollow(User source, User unfollowedUser) {
	}
}
