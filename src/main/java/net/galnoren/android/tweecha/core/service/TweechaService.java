/*
 * Polls Twitter once per start and raises notifications for new mentions, quoted tweets and direct
 * messages. Each onStart hands the shared ServiceStopTask to a new thread, which calls fetchAll
 * and then stopSelf, so the service lives for one pass. fetchAll builds the Twitter client from
 * TweetHelper, reads the account id and screen name, and passes them to the three fetch methods in
 * that order. Each fetch method compares the number of items it got with a count stored by
 * NotificationHelper and notifies only for the surplus.
 */
package net.galnoren.android.tweecha.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import net.galnoren.android.log.Logger;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.NotificationHelper;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.model.TimelineLoader;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweechaService extends Service {

	// スレッドに渡すRunnableのインスタンス
	private Runnable stopTask = new ServiceStopTask(this);

	/**
	 * Returns null, so clients cannot bind; the service runs only through start requests.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void fetchMentions(final Twitter tw, final long acoId, final String scn) throws TwitterException {
		if (AppSettings.isNotificationMentions(this)) {
			// First page, at most 50 mentions.
			Paging paging = new Paging(1, 50);
			long last = NotificationHelper.getMentionsCount(this, scn);
			// A stored value of 0 or less sets no since id, so the newest 50 mentions are fetched.
			if (0 < last) {
				paging.setSinceId(last);
			}
			ResponseList<Status> statuses = tw.getMentionsTimeline(paging);
			final long old_count = NotificationHelper.getMentionCount(this, acoId);
			// Notifies only when more mentions came back than the stored count; e.g. 7 results
			// against a count of 3 gives notify_count 4, shown with the first returned status.
			if (old_count < statuses.size()) {
				final int notify_count = statuses.size() - (int)old_count;
				final Status status = statuses.get(0);
				NotificationHelper.notifyMention(this, acoId, scn, status, notify_count);
			}
		}
	}
	
	public void fetchTimeline(final Twitter tw, final long acoId, final String scn) {
		// Runs only when both the quoted tweets column and its notification are enabled.
		if (AppSettings.isColumnQuotedTweets(this) && AppSettings.isNotificationQuotedTweets(this)) {
			final long acoId2 = NotificationHelper.getQuotedTweetsCount(this, scn);
			List<TweetData> items = null;
			try {
				items = TimelineLoader.fetchFiltered(getApplicationContext(), scn, 0L, acoId2, 50, true);
			} catch (Exception e) {
				// Any loader failure is printed and leaves items null, which returns below without
				// notifying.
				e.printStackTrace();
			}
			if (items == null) return;
			final long old_count = NotificationHelper.getQuotedTweetCount(this, acoId);
			final int notify_count = items.size() - (int)old_count;
			// Here the difference is computed first and only a positive value notifies; e.g. 5
			// items against a stored count of 5 gives 0 and no notification.
			if (0 < notify_count) {
				final TweetData status = items.get(0);
				NotificationHelper.notifyQuotedTweet(this, acoId, scn, status, notify_count);
			}
		}
	}
	
	public void fetchDirectMessages(final Twitter tw, final long acoId, final String scn) throws TwitterException {
		if (AppSettings.isNotificationDirectMessages(this)) {
			Paging paging = new Paging(1, 50);
			long last = NotificationHelper.getDirectMessagesCount(this, scn);
			// As in fetchMentions, a stored value of 0 or less fetches the newest 50 messages.
			if (0 < last) {
				paging.setSinceId(last);
			}
			ResponseList<DirectMessage> directMessages = tw.getDirectMessages(paging);
			final long old_count = NotificationHelper.getDirectMessageCount(this, acoId);
			// Notifies for the messages beyond the stored count, showing the first one returned.
			if (old_count < directMessages.size()) {
				final int notify_count = directMessages.size() - (int)old_count;
				final DirectMessage status = directMessages.get(0);
				NotificationHelper.notifyDirectMessage(this, acoId, scn, status, notify_count);
			}
		}
	}

	public void fetchAll() {
		// getTwitterInfoQuietly is called twice; this first call only guards against null.
		if (TweetHelper.getTwitterInfoQuietly(this) == null) return;
		final Twitter tw = TweetHelper.getTwitterInfoQuietly(this).getTwitter();
		if (tw == null) return;
		String scn = "";
		long acoId = 0;
		// All three fetches share one try, so an exception from fetchMentions skips fetchTimeline
		// and fetchDirectMessages for this pass; fetchTimeline catches its own loader errors.
		try {
			acoId = tw.getId();
			scn = tw.getScreenName();
			fetchMentions(tw, acoId, scn);
			fetchTimeline(tw, acoId, scn);
			fetchDirectMessages(tw, acoId, scn);
		} catch (TwitterException e) {
			Logger.warn("tweecha", e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e) {
			Logger.warn("tweecha", e.getMessage());
			e.printStackTrace();
		}
	}

	//このServiceが呼び出されたらこのメソッドが呼び出されます
	@Override
	public void onStart(Intent intent,int startId){
		//スレッドを生成。stopTaskを渡します。
		Thread thread = new Thread(null,stopTask,"Tweecha_Service");

		//スレッドスタート
		thread.start();
	}



}
