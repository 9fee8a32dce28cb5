/*
 * Keeps a Twitter user stream open and turns its events into notifications, acting as the
 * UserStreamListener handed to TwitterStreamManager. onStart cancels any pending restart alarm,
 * stops the service when stream notifications are disabled, drops the stream when the configured
 * account differs from the streaming one, and otherwise starts streaming on a new thread through
 * StreamingStartTask. startStreaming records the account id and screen name, which the handlers
 * use both to decide whether an event concerns this account and to label its notification. A
 * failed start or a stream exception schedules a repeating alarm that starts the service again
 * later.
 */
package net.galnoren.android.tweecha.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import net.galnoren.android.model.NotificationType;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.tweecha.core.TwitterStreamManager;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.NotificationHelper;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.util.AlarmHelper;
import net.galnoren.text.StringUtils;

import twitter4j.DirectMessage;
import twitter4j.StallWarning;
import twitter4j.Status;
import twitter4j.StatusDeletionNotice;
import twitter4j.User;
import twitter4j.UserList;
import twitter4j.UserMentionEntity;
import twitter4j.UserStreamListener;

public class TweechaStreamingNotificationService extends Service implements UserStreamListener{

	// スレッドに渡すRunnableのインスタンス
	private Runnable startTask = new StreamingStartTask(this);
	/**
	 * Used both as the log tag and as the name of the streaming thread.
	 */
	public static String serviceName = "Tweecha_Streaming_Notification_Service";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Both set by startStreaming from AppSettings; until then accountId is 0 and screenName null.
	 */
	private long accountId = 0;
	private String screenName = null;
	/**
	 * Created once per service instance, so isStreaming reflects this instance's stream across
	 * repeated onStart calls.
	 */
	TwitterStreamManager streamer = new TwitterStreamManager(TweechaStreamingNotificationService.this);
	
	/**
	 * Stops the stream only when one is running, logging reason; stopSelf decides whether the
	 * service also ends, which onStart wants when notifications are off and onDestroy does not,
	 * since the service is already ending.
	 */
	public void stopStreaming(boolean stopSelf, String reason) {
		if (streamer.isStreaming()) {
			streamer.stopStream();
			Log.d(serviceName, "stopped:"+reason);
		}
		if (stopSelf) {
			stopSelf();
		}
	}

	/**
	 * Sets a repeating alarm aimed at this service class so onStart runs again later; onStart
	 * cancels it on every start, and a failed start sets it again.
	 */
	public void scheduleRestart() {
		AlarmHelper.scheduleRepeatingAlarm(this, 15, 0.5, TweechaStreamingNotificationService.class);
	}
	
	public void startStreaming() {
		Log.d(serviceName, "started:");
		// Account fields are read before startStream so handlers driven by the stream see the
		// current account.
		accountId = AppSettings.getUserId(this);
		screenName = AppSettings.getScreenName(this);

		boolean success = streamer.startStream(this);
		
		// false from startStream leaves no stream running, so the alarm retries later.
		if (!success) {
			scheduleRestart();
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// アラームを終了
		AlarmHelper.cancelAlarm(this, TweechaStreamingNotificationService.class);

		if (AppSettings.isStreamNotificationsEnabled(this) == false) {
			stopStreaming(true, "stream notification disabled.");
		} else {
			// 認証アカウントとストリームのユーザーが異なる
			if (!matchesScreenName(AppSettings.getScreenName(this))) {
				// Stops only the stream and keeps the service; isStreaming is then false, so the
				// block below starts a new stream that reads the new account.
				stopStreaming(false, "The account changed to "+AppSettings.getScreenName(this));
			}

			// ストリーム起動していなければ起動
			if (streamer.isStreaming()) {
			} else {
				// A new thread is made on each start while no stream is running.
				Thread thread = new Thread(null, startTask, serviceName);
				thread.start();
			}
		}
	}

	@Override
	public void onDestroy() {
		stopStreaming(false, "service destroyed.");
		super.onDestroy();
	}



	/**
	 * The stream events with empty bodies here and below are ignored.
	 */
	@Override
	public void onDeletionNotice(long id, long userId) {
	}
	@Override
	public void onDeletionNotice(StatusDeletionNotice notice) {
	}
	@Override
	public void onScrubGeo(long userId, long upToStatusId) {
	}
	@Override
	public void onStallWarning(StallWarning warning) {
	}
	@Override
	public void onTrackLimitationNotice(int limitedCount) {
	}

	/**
	 * Every handler checks ownership against the screenName captured at stream start, not the
	 * current setting.
	 */
	public boolean matchesScreenName(String scn) {
		return StringUtils.isEqual(screenName, scn);
	}
	
	public void notifyRetweet(Status status) {
		// Only retweets of this account's own tweets qualify: the author of the retweeted status
		// must match.
		if (matchesScreenName(status.getRetweetedStatus().getUser().getScreenName())) {
			if (AppSettings.isStreamNotificationsRetweets(this)) {
				TweetData tweet_data = new TweetData(this, NotificationType.retweet, screenName, status.getUser(), status.getRetweetedStatus(), null);
				// Stored in the database before notifying; the notification names the retweeting
				// user.
				TweechaDatabase.getInstance(this).insertTweets(new TweetData[]{tweet_data});
				NotificationHelper.notifyStream(this, accountId, screenName, tweet_data.notificationType, status.getUser(), 1);
			}
		}
	}
	public void notifyMention(Status status) {
		if (AppSettings.isStreamNotificationsMentions(this)) {
			UserMentionEntity[] mentions = status.getUserMentionEntities();
			for (UserMentionEntity mention_entity : mentions) {
				// The break keeps it to one notification even if the account appears among the
				// mentions more than once.
				if (matchesScreenName(mention_entity.getScreenName())) {
					NotificationHelper.notifyMention(this, accountId, screenName, status, 1);
					break;
				}
			}
		}
	}
	public void notifyHomeStatus(Status status) {
		if (AppSettings.isStreamNotificationsTimeline(this)) {
			NotificationHelper.notifyTimeline(this, accountId, screenName, status, 1);
		}
	}
    public void notifyUserStatus(Status status) {
		// Both the setting and the favorite user pair of this account and the status author must
		// hold.
		if (AppSettings.isStreamNotificationsFavoriteUsers(this) && AppSettings.isFavoriteUserPair(this, accountId, status.getUser().getId())) {
			NotificationHelper.notifyFavoriteUser(this, accountId, screenName, status, 1);
    	}
    }

	@Override
	public void onStatus(Status status) {
		// Every status is offered to the timeline and favorite user checks; then a retweet goes
		// only to notifyRetweet, so its mentions are not checked, and other statuses reach
		// notifyMention only when they carry mention entities.
		notifyHomeStatus(status);
		notifyUserStatus(status);
		if (status.isRetweet()) {
			notifyRetweet(status);
		} else if (0<status.getUserMentionEntities().length) {
			notifyMention(status);
		}
	}

	@Override
	public void onException(Exception exception) {
		// Stops the stream but keeps the service alive, so the alarm from scheduleRestart can
		// start streaming again.
		stopStreaming(false, exception.toString());
		scheduleRestart();
	}

	@Override
	public void onBlock(User source, User target) {
	}
	@Override
	public void onFavoritedRetweet(User source, User target, Status status) {
	}
	@Override
	public void onQuotedTweet(User source, User target, Status status) {
	}
	@Override
	public void onRetweetedRetweet(User source, User target, Status status) {
	}
	@Override
	public void onUnfavorite(User source, User target, Status status) {
	}
	@Override
	public void onUserListCreation(User owner, UserList list) {
	}
	@Override
	public void onUserListDeletion(User owner, UserList list) {
	}
	@Override
	public void onUserListUpdate(User owner, UserList list) {
	}
	@Override
	public void onUserListMemberDeletion(User source, User target, UserList list) {
	}
	@Override
	public void onUserListSubscription(User source, User target, UserList list) {
	}
	@Override
	public void onUserListUnsubscription(User source, User target, UserList list) {
	}


	
	
	@Override
	public void onDirectMessage(DirectMessage message) {
    	if (AppSettings.isStreamNotificationsDirectMessages(this)) {
    		// Skips messages whose sender is this account.
    		if (!matchesScreenName(message.getSenderScreenName())) {
    			NotificationHelper.notifyDirectMessage(this, accountId, screenName, message, 1);
    		}
    	}
	}
	@Override
	public void onUserProfileUpdate(User user) {
	}
	@Override
	public void onUserDeletion(long userId) {
	}
	@Override
	public void onUserSuspension(long userId) {
	}
	@Override
	public void onUnfollow(User source, User target) {
	}
	@Override
	public void onFavorite(User source, User target, Status status) {
    	if (AppSettings.isStreamNotificationsFavorites(this)) {
    		// Only favorites where the target is this account; the stored entry and notification
    		// name the user who favorited.
    		if (matchesScreenName(target.getScreenName())) {
    			TweetData tweet_data = new TweetData(this, NotificationType.favorite, screenName, source, status, null);
    			TweechaDatabase.getInstance(this).insertTweets(new TweetData[]{tweet_data});
    			NotificationHelper.notifyStream(this, accountId, screenName, tweet_data.notificationType, source, 1);
    		}
    	}
	}
	@Override
	public void onFollow(User source, User target) {
    	if (AppSettings.isStreamNotificationsNewFollowers(this)) {
    		// Only follows of this account; the new follower is stored and named in the
    		// notification.
    		if (matchesScreenName(target.getScreenName())) {
    			TweetData tweet_data = new TweetData(this, NotificationType.follow, screenName, source, null, null);
    			TweechaDatabase.getInstance(this).insertTweets(new TweetData[]{tweet_data});
    			NotificationHelper.notifyStream(this, accountId, screenName, tweet_data.notificationType, source, 1);
    		}
    	}
	}
	@Override
	public void onUnblock(User source, User target) {
	}
	@Override
	public void onFriendList(long[] friendIds) {
	}

	
	@Override
	public void onUserListMemberAddition(User member, User owner, UserList list) {
    	if (AppSettings.isStreamNotificationsAddedToLists(this)) {
    		// Only when this account is the added member; the list owner is the user named, and
    		// the list is kept with the stored entry.
    		if (matchesScreenName(member.getScreenName())) {
    			TweetData tweet_data = new TweetData(this, NotificationType.list, screenName, owner, null, list);
    			TweechaDatabase.getInstance(this).insertTweets(new TweetData[]{tweet_data});
    			NotificationHelper.notifyStream(this, accountId, screenName, tweet_data.notificationType, owner, 1);
    		}
    	}
	}

}
