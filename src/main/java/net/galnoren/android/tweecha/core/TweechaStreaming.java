/*
 * Opens a Twitter user stream with the stored account credentials and delivers each incoming
 * status as a cache key. Statuses arrive on the stream's thread and are posted to a Handler, which
 * converts them to TweetData, stores them in TweetDataCache and passes the key to the single
 * listener. If there is no listener, or it throws, the key is put at the front of the caller's id
 * list instead. start opens at most one stream until stop shuts it down.
 */
package net.galnoren.android.tweecha.core;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import net.galnoren.android.tweecha.core.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TwitterInfo;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.UserStreamAdapter;
import twitter4j.conf.ConfigurationBuilder;

public class TweechaStreaming {

	public interface StreamingListener {
		void onGetData(String bundleKey);
	}

	private Context _context = null;
	private Handler _handler = null;
	private StreamingListener _listener = null;
	private twitter4j.TwitterStream _twitterStream = null;
	private Boolean _isWorking = false;
	private String _account = "";
	/**
	 * Caller-owned list that this class changes on the handler's thread.
	 */
	private List<String> _ids = null;

	private class TweechaUserStreamAdapter extends UserStreamAdapter {

		@Override
		public void onStatus(final Status status) {
			super.onStatus(status);
			// Conversion, caching and listener calls run on the Handler's thread, not the stream's
			// thread.
			_handler.post( new Runnable() {
				@Override
				public void run() {
					TweetData data = TweechaUtils.createTweetData(_context, _account, status);
					String key = TweetDataCache.set(data);

					Boolean isDone = false;

					if (_listener != null) {
						try {
							_listener.onGetData(key);
							isDone = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// リスナーに渡せなかったキーはIDリストの先頭に積む
					if (!isDone) {
						if (_ids != null) {
							// Index 0 keeps the newest undelivered key first.
							_ids.add(0, key);
						}
					}

				}
			});
		}
	};

	public TweechaStreaming(Context context, String account, List<String> ids) {
		_context = context;
		// Handler() binds to the constructing thread's Looper, so this object must be built on a
		// thread with one, such as the UI thread.
		_handler = new Handler();
		_account = account;
		_ids = ids;
	}

	public void addListener(StreamingListener listener) {
		// Only one listener is kept; a later call replaces the earlier one.
		_listener = listener;
	}

	public void start() {
		Twitter twitter = TweechaUtils.getTwitterInfo(_context).getTwitter();
		// When no Twitter client is available, nothing starts and isWorking stays false.
		if (twitter != null) {
			// A second start while a stream is open returns at once, so two streams never run for
			// this object.
			if (_twitterStream != null) {
				return;
			}
			ConfigurationBuilder builder = new ConfigurationBuilder();
			TwitterInfo.setConsumerKeys(_context, builder, TweechaUtils.getTwitterInfo(_context).getConsumerKey(), TweechaUtils.getTwitterInfo(_context).getConsumerSecret());
			builder.setOAuthAccessToken(TweechaUtils.getTwitterInfo(_context).getAccessToken().getToken());
			builder.setOAuthAccessTokenSecret(TweechaUtils.getTwitterInfo(_context).getAccessToken().getTokenSecret());
			// Failed HTTP requests are retried up to 3 times, 3 seconds apart.
			builder.setHttpRetryCount(3);
			builder.setHttpRetryIntervalSeconds(3);

			TwitterStreamFactory factory = new TwitterStreamFactory(builder.build());
			_twitterStream = factory.getInstance();
			_twitterStream.addListener(new TweechaUserStreamAdapter());
			_twitterStream.user();

			_isWorking = true;
		}
	}

	public void stop() {
		if (_twitterStream == null) {
			return;
		}

		_twitterStream.shutdown();
		// Clearing the field lets a later start build a fresh stream.
		_twitterStream = null;

		_isWorking = false;
	}

	public Boolean isWorking() {
		return _isWorking;
	}

}
