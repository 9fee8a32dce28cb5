/*
 * A background Android service, started by a repeating alarm, polls Twitter through twitter4j for
 * new mentions, direct messages and retweets of the user's tweets, and posts one status-bar
 * notification per category. startAlarm schedules a PendingIntent aimed at this service, and each
 * start runs onStartTask on a worker thread and then stops the service. For each category, a since
 * ID and an event count kept in preferences are shared between runs: the since ID limits the
 * fetch, and the count records how many results were already reported, so only a list that grows
 * past it triggers a notification. Setting a since ID resets its count to zero.
 */
package net.galnoren.android.tweecha;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;

import java.util.List;

import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.activity.MainActivity;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.util.PreferenceUtils;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * 未読通知のメイン処理
 */
public class TweechaService extends Service {

	/**
	 * These IDs select the switch case in showNotification, act as the NotificationManager ID, so
	 * a new notice replaces the old one of the same category, and serve as the content
	 * PendingIntent request code.
	 */
	public static final int NOTIFY_ID_MENTIONS = 1;
	public static final int NOTIFY_ID_DIRECT_MASSAGES = 2;
	public static final int NOTIFY_ID_INTERACTIONS = 3;

	/**
	 * LED colours used per category: blue for mentions, purple for direct messages, 0xff00ffff for
	 * interactions.
	 */
	public static final int ARGB_PURPLE = 0xffff00ff;
	public static final int ARGB_FF00FFFF = 0xff00ffff;
	public static final int ARGB_BLUE = 0xff0000ff;

	/**
	 * Both spans are 100 ms and are the units of the vibration patterns in showNotification.
	 */
	public static final int SPAN_SHORT = 100;
	public static final int SPAN_MIDIUM = 100;

	/**
	 * Preference keys for the per-category since IDs and notified-result counts.
	 */
	public static final String STATIC_NOTIFY_SINCE_MENTION_ID = "static_notify_since_mention_id";
	public static final String STATIC_NOTIFY_SINCE_DM_ID = "static_notify_since_dm_id";
	public static final String STATIC_NOTIFY_SINCE_INTERACTIONS_ID = "static_notify_since_interactions_id";

	public static final String STATIC_NOTIFY_MENTION_COUNT = "static_notify_mention_count";
	public static final String STATIC_NOTIFY_DM_COUNT = "static_notify_dm_count";
	public static final String STATIC_NOTIFY_INTERACTIONS_COUNT = "static_notify_interactions_count";

	/**
	 * SinceID の取得
	 * @param context
	 * @return Mention の SinceID
	 */
	public static long getSinceMentionId(Context context) {
		// -1 means no since ID is stored; the fetch methods use a since ID only when it is greater
		// than zero.
		return PreferenceUtils.getLong(context, STATIC_NOTIFY_SINCE_MENTION_ID, -1);
	}

	/**
	 * SinceID の取得
	 * @param context
	 * @return Direct Messages の SinceID
	 */
	public static long getSinceDmId(Context context) {
		return PreferenceUtils.getLong(context, STATIC_NOTIFY_SINCE_DM_ID, -1);
	}

	/**
	 * SinceID の取得
	 * @param context
	 * @return Interactions の SinceID
	 */
	public static long getSinceInteractionsId(Context context) {
		return PreferenceUtils.getLong(context, STATIC_NOTIFY_SINCE_INTERACTIONS_ID, -1);
	}

	/**
	 * EventCount の取得
	 * @param context
	 * @return Mention の EventCount
	 */
	public static long getMentionCount(Context context) {
		// A missing count reads as 0, so the first non-empty fetch always notifies.
		return PreferenceUtils.getLong(context, STATIC_NOTIFY_MENTION_COUNT, 0l);
	}

	/**
	 * EventCount の取得
	 * @param context
	 * @return Direct Messages の EventCount
	 */
	public static long getDmCount(Context context) {
		return PreferenceUtils.getLong(context, STATIC_NOTIFY_DM_COUNT, 0l);
	}

	/**
	 * EventCount の取得
	 * @param context
	 * @return Interactions の EventCount
	 */
	public static long getInteractionsCount(Context context) {
		return PreferenceUtils.getLong(context, STATIC_NOTIFY_INTERACTIONS_COUNT, 0);
	}

	/**
	 * Event Countをセット (Mention)
	 * @param context
	 * @param value
	 */
	public static void setMentionCount(Context context, long value) {
		PreferenceUtils.putLong(context, STATIC_NOTIFY_MENTION_COUNT, value);
	}

	/**
	 * Event Countをセット (Direct Messages)
	 * @param context
	 * @param value
	 */
	public static void setDmCount(Context context, long value) {
		PreferenceUtils.putLong(context, STATIC_NOTIFY_DM_COUNT, value);
	}

	/**
	 * Event Countをセット (Interactions)
	 * @param context
	 * @param value
	 */
	public static void setInteractionsCount(Context context, long value) {
		PreferenceUtils.putLong(context, STATIC_NOTIFY_INTERACTIONS_COUNT, value);
	}


	/**
	 * sinceID のセット (Mention)
	 * @param context
	 * @param value
	 */
	public static void setSinceMentionId(Context context, long value) {
		// The count is reset after the new since ID is stored, because the stored count only has
		// meaning relative to the since ID it was measured against.
		PreferenceUtils.putLong(context, STATIC_NOTIFY_SINCE_MENTION_ID, value);
		// Event Counterリセット
		setMentionCount(context, 0);
	}

	/**
	 * sinceID のセット (Direct Messages)
	 * @param context
	 * @param value
	 */
	public static void setSinceDmId(Context context, long value) {
		PreferenceUtils.putLong(context, STATIC_NOTIFY_SINCE_DM_ID, value);
		// Event Counterリセット
		setDmCount(context, 0);
	}

	/**
	 * sinceID のセット (Interactions)
	 * @param context
	 * @param value
	 */
	public static void setSinceInteractionsId(Context context, long value) {
		PreferenceUtils.putLong(context, STATIC_NOTIFY_SINCE_INTERACTIONS_ID, value);
		// Event Counterリセット
		setInteractionsCount(context, 0);
	}



	/**
	 * アラームスタート
	 * @param context
	 * @param startSec 実行開始待機 秒
	 * @param intervalMin 実行間隔 分
	 */
	public static void startAlarm(Context context, int startSec, int intervalMin){
		// Example: startSec 10 and intervalMin 15 give a first run at now + 10000 ms, then roughly
		// every 900000 ms; the inexact repeat lets the system shift runs, and RTC_WAKEUP wakes the
		// device.
		long timeMilli = System.currentTimeMillis();
		getAlarmManager(context)
			.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				timeMilli + startSec * 1000,
				intervalMin * 60 * 1000,
				getPendingIntent(context));
	}

	public static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Request code 0 and an identical intent make every call return a matching PendingIntent,
	 * which is what lets stopAlarm cancel the alarm set by startAlarm.
	 */
	public static PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent(context, TweechaService.class);
		return PendingIntent.getService(context, 0, intent,
			PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * アラームストップ
	 */
	public static void stopAlarm(Context context){
		getAlarmManager(context).cancel(getPendingIntent(context));
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is start-only; returning null refuses binding.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The Twitter calls are blocking network I/O, so they run on a separate thread instead of
		// the thread that calls onStart.
		Thread thr = new Thread(null, _task, "Tweecha_Service");
		thr.start();
	}

	private Runnable _task = new Runnable() {
		@Override
		public void run() {
			onStartTask();
			// onStartTask catches every Exception, so stopSelf is reached after a failed poll too.
			stopSelf();
		}
	};

	/**
     * @throws TwitterException
	 */
	public void getMentions(Twitter twitter, String screenName) throws TwitterException {
		// 通知が有効か確認する
		if (!TweechaPreference.isNotificationMentionsEnabled(this)) {
			return;
		}

		Paging paging;
		// mentionsを取得する。
		paging = new Paging(1, 50);
		// With no positive since ID, the fetch returns the newest 50 mentions.
		if (0 < getSinceMentionId(this)) {
			paging.setSinceId(getSinceMentionId(this));
		}
		ResponseList<Status> statuses;
		statuses = twitter.getMentions(paging);
		// 通知を表示する。
		if (getMentionCount(this) < statuses.size()) {
			// 順序を入れ替え(古い順にする)
			int index = statuses.size() - (int)getMentionCount(this) - 1;
			// メッセージ作成
			String msg = String.format("@%s>%s",
					statuses.get(index).getUser().getScreenName(),
					statuses.get(index).getText());
			// カウンターセット
			setMentionCount(this, statuses.size());
			// 通知
			showNotification(this,
					NOTIFY_ID_MENTIONS,
					screenName,
					msg);
		}
	}

	/**
     * @throws TwitterException
	 */
	public void getDirectMessages(Twitter twitter, String screenName) throws TwitterException {
		// 通知が有効か確認する
		if (!TweechaPreference.isNotificationDirectMessageEnabled(this)) {
			return;
		}

		Paging paging;
		// DirectMessages
		paging = new Paging(1, 50);
		if (0 < getSinceDmId(this)) {
			paging.setSinceId(getSinceDmId(this));
		}
		ResponseList<DirectMessage> messages;
		messages = twitter.getDirectMessages(paging);
		// 通知を表示する。
		if (getDmCount(this) < messages.size()) {
			// 順序を入れ替え(古い順にする)
			int index = messages.size() - (int)getDmCount(this) - 1;
			// メッセージ作成
			String msg = String.format("@%s:%s",
					messages.get(index).getSenderScreenName(),
					messages.get(index).getText());
			// カウンターセット
			setDmCount(this, messages.size());
			// 通知
			showNotification(this,
					NOTIFY_ID_DIRECT_MASSAGES, screenName, msg);
		}

	}

	/**
     * @throws TwitterException
	 */
	public void getInteractions(Twitter twitter, String screenName) throws TwitterException {
		// 通知が有効か確認する
		if (!TweechaPreference.isNotificationInteractionsEnabled(this)) {
			return;
		}

		Paging paging;
		// Interactions
		paging = new Paging(1, 50);
		if (0 < getSinceInteractionsId(this)) {
			paging.setSinceId(getSinceInteractionsId(this));
		}
		// 自分のツイートのRT(自分宛て・自分発信は除く)
		final String query = "RT @" + screenName + " -to:" + screenName + " -from:" + screenName;
		// 検索
		final Query query2 = new Query(query);
		// The search reuses the page size of 50 and the stored since ID, because search takes a
		// Query instead of Paging.
		query2.setCount(paging.getCount());
		if (0 < paging.getSinceId()) {
			query2.setSinceId(paging.getSinceId());
		}
		// 結果
		final QueryResult queryResult = twitter.search(query2);
		List<Status> searchTweets = queryResult.getTweets();
		if (getInteractionsCount(this) < searchTweets.size()) {
			// 順序を入れ替え(古い順にする)
			final int index =
					searchTweets.size() - (int)getInteractionsCount(this) - 1;
			// メッセージ作成
			final String msg = String.format("@%s=%s",
					searchTweets.get(index).getUser().getScreenName(),
					searchTweets.get(index).getText());
			// カウンターセット
			setInteractionsCount(this, searchTweets.size());
			// 通知
			showNotification(this,
					NOTIFY_ID_INTERACTIONS, screenName, msg);
		}
	}

	/**
	 * 未読通知のメイン処理
	 */
	public void onStartTask() {
		// Without stored account info there is nothing to poll, so the run ends and the service
		// stops.
		if (TweechaUtils.getTwitterInfo(this) == null) {
			return;
		}
		Twitter twitter = TweechaUtils.getTwitterInfo(this).getTwitter();
		if (twitter != null) {
			try {
				// スクリーン名
				String screenName = twitter.getScreenName();

				// 新着Mention取得～通知
				getMentions(twitter, screenName);
				// 新着Direct Messages取得～通知
				getDirectMessages(twitter, screenName);
				// 新着Interactions取得～通知
				getInteractions(twitter, screenName);

			} catch (TwitterException e) {
				// Failures are only logged; stored IDs and counts stay as they were, and the next
				// run retries.
				LogUtilsAndroid.w("tweecha", e.getMessage());
				e.printStackTrace();
			} catch (Exception ex) {
				LogUtilsAndroid.w("tweecha", ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * @param context
	 * @param notifyId
	 * 				  NOTIFY_ID_***
	 * @param screenName
	 * @param msg
	 */
	public void showNotification(final Context context, final int notifyId,
			final String screenName, final String msg) {
		// アプリ名
		final String activityName = context.getString(R.string.app_name);
		String notifyTitle;
		// 通知時のバイブレーションパターン
		long[] vibratorPattern;
		int argbColor;
		String viewName;

		// The category decides the title, vibration pattern, LED colour and the view name handed
		// to MainActivity; an unknown ID returns without notifying.
		switch (notifyId) {
		case NOTIFY_ID_MENTIONS:
			// Title
			notifyTitle = context.getString(R.string.info_notify_title_mentions,
					activityName, getMentionCount(this));
			// Android reads the pattern as alternating off/on durations, starting with a 0 ms
			// wait: five 100 ms steps, a 500 ms step, and so on, three groups in all.
			vibratorPattern = new long[]{0,
					SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT,
					500,
					SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT,
					500,
					SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT, SPAN_SHORT
			};
			argbColor = ARGB_BLUE;
			viewName = "sys:mentions";
			break;



		case NOTIFY_ID_DIRECT_MASSAGES:
			notifyTitle = context.getString(R.string.info_notify_title_dicrect_messages,
					activityName, getDmCount(this));
			// The casts give 150 and 50 ms steps in a repeated 100/150/100/50 rhythm, with a 1000
			// ms step between the two halves.
			vibratorPattern = new long[]{0,
					SPAN_SHORT, (int)(SPAN_SHORT * 1.5), SPAN_SHORT, (int)(SPAN_SHORT * 0.5), SPAN_SHORT,
					(int)(SPAN_SHORT * 1.5), SPAN_SHORT, (int)(SPAN_SHORT * 0.5), SPAN_SHORT,
					1000,
					SPAN_SHORT, (int)(SPAN_SHORT * 1.5), SPAN_SHORT, (int)(SPAN_SHORT * 0.5), SPAN_SHORT,
					(int)(SPAN_SHORT * 1.5), SPAN_SHORT, (int)(SPAN_SHORT * 0.5), SPAN_SHORT,
			};
			argbColor = ARGB_PURPLE;
			viewName = "sys:direct_messages";
			break;

		case NOTIFY_ID_INTERACTIONS:
			notifyTitle = context.getString(R.string.info_notify_title_interactions,
					activityName, getInteractionsCount(this));
			// No wait, 100 ms on, 200 ms off, 100 ms on.
			vibratorPattern = new long[]{0,
					SPAN_SHORT, SPAN_MIDIUM * 2, SPAN_SHORT};
			argbColor = ARGB_FF00FFFF;
			viewName = "sys:interactions";
			break;

		default:
			return;
		}

		final NotificationManager notificationManager =
				(NotificationManager)context.getSystemService(Service.NOTIFICATION_SERVICE);

		final Notification notification = new Notification(
				TweechaPrimeUtils.getIconResourceId(context),
				context.getString(R.string.info_notify_new_message),
				System.currentTimeMillis());

		// Vibration is on unless the "notification_vibrate" preference is false.
		notification.vibrate =
				PreferenceUtils.getBoolean(context, "notification_vibrate", Boolean.TRUE) ?
						vibratorPattern : null; // デフォルトバイブTrue

		if (PreferenceUtils.getBoolean(context, "notification_led", true)) {
			notification.ledARGB = argbColor;
			// The LED blinks 300 ms on and 1000 ms off in the category colour.
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}

		// Auto-cancel clears the notice when tapped; FLAG_ONLY_ALERT_ONCE keeps an update to a
		// still-showing notice with the same ID from sounding or vibrating again.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (!TweechaPreference.isSoundAndVibeReNotification(context)) {
			// 音・振動を再通知しない設定の場合
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		}
		// 通知音を鳴らす
		notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
		// The default URI set just above is always replaced by this preference value; a null value
		// leaves the notice silent.
		final String uriString =
				PreferenceUtils.getString(context, "notification_ringtone",
						"content://settings/system/notification_sound"); // デフォルト通知音
		notification.sound = null == uriString ? null : Uri.parse(uriString);

		final Intent notificationIntent =
				new Intent(context, MainActivity.class);

		// These extras tell MainActivity which account and which view to open.
		notificationIntent.putExtra("notify_screen_name", screenName);
		notificationIntent.putExtra("notify_view_name", viewName);

		// Using notifyId as request code with FLAG_CANCEL_CURRENT gives each category its own
		// PendingIntent and replaces any older one, so the latest extras are delivered.
		final PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(context.getApplicationContext(),
				notifyTitle,
				msg, contentIntent);

		// Posting under notifyId replaces any notice of the same category still showing.
		notificationManager.notify(notifyId, notification);
	}

	public static void cancel(Context context, int notifyId){
		final NotificationManager manager =
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notice posted under notifyId, if any.
		manager.cancel(notifyId);
	}
}
