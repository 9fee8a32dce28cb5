/*
 * Polls the signed-in account once for new mentions and direct messages, and raises a notification
 * for each kind when more items arrive than the stored count. Each onStart spawns a worker thread
 * that runs onStartTask and then stops the service, so every start does one fetch and the service
 * ends afterwards. Both fetches share the Twitter client and screen name obtained in onStartTask.
 * Each fetch reads its own since-id and count from TweechaNotificationUtils.
 */
package net.galnoren.android.tweecha.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.util.TweechaNotificationUtils;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaUtils;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweechaService extends Service {
	/**
	 * Runs on the worker thread. onStartTask catches its own exceptions, so stopSelf is reached
	 * even when the fetch fails.
	 */
	private Runnable _task = new Runnable() {
		@Override
		public void run() {
			onStartTask();
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void getMentions(Twitter twitter, String screenName) throws TwitterException {
		if (TweechaPreference.isNotificationMentionsEnabled(this)) {
			// Requests page 1 with up to 50 items. The since-id filter is added only when a
			// positive id is stored, so a stored id of zero fetches the latest page with no lower
			// bound.
			final Paging mentionPaging = new Paging(1, 50);
			if (0L < TweechaNotificationUtils.getSinceMentionId(this)) {
				mentionPaging.setSinceId(TweechaNotificationUtils.getSinceMentionId(this));
			}
			final ResponseList<Status> statuses = twitter.getMentionsTimeline(mentionPaging);
			// Notifies only when the response holds more items than the stored count. For example,
			// a stored count of 3 and 5 returned statuses gives a count of 2 and shows the last
			// element of the list.
			if (TweechaNotificationUtils.getMentionCount(this) < statuses.size()) {
				final int count = statuses.size() - (int) TweechaNotificationUtils.getMentionCount(this);
				TweechaNotificationUtils.showMentionsNotification(this, screenName, statuses.get(statuses.size() - 1), count);
			}
		}
	}

	public void getDirectMessages(Twitter twitter, String screenName) throws TwitterException {
		if (TweechaPreference.isNotificationDirectMessageEnabled(this)) {
			final Paging messagePaging = new Paging(1, 50);
			if (0L < TweechaNotificationUtils.getSinceDmId(this)) {
				messagePaging.setSinceId(TweechaNotificationUtils.getSinceDmId(this));
			}
			final ResponseList<DirectMessage> messages = twitter.getDirectMessages(messagePaging);
			// Applies the same rule as for mentions, using the direct message since-id and count.
			if (TweechaNotificationUtils.getDmCount(this) < messages.size()) {
				final int count = messages.size() - (int) TweechaNotificationUtils.getDmCount(this);
				TweechaNotificationUtils.showDirectMessageNotification(this, screenName, messages.get(messages.size() - 1), count);
			}
		}
	}

	public void onStartTask() {
		if (TweechaUtils.getTwitterInfo(this) != null) {
			final Twitter twitter = TweechaUtils.getTwitterInfo(this).getTwitter();
			if (twitter != null) {
				// Any failure, including a TwitterException from the network, is logged and ends
				// this run without a notification.
				try {
					final String screenName = twitter.getScreenName();
					getMentions(twitter, screenName);
					getDirectMessages(twitter, screenName);
				} catch (TwitterException e) {
					LogUtilsAndroid.w("tweecha", e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					LogUtilsAndroid.w("tweecha", e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		final Thread thread = new Thread(null, _task, "Tweecha_Service");
		thread.start();
	}
}
