/*
 * Wraps a twitter4j user stream for one account and hands each incoming status to the thread that
 * created the object. start builds an OAuth configuration from the stored credentials and opens
 * the stream only if none is open. stop shuts it down so start can open a new one. Each status
 * becomes TweetData stored in TweetDataCache, and its id goes to the listener, or to the front of
 * the constructor's list if there is no listener or the listener throws.
 */
package net.galnoren.android.tweecha;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.TweetData;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.UserStreamAdapter;
import twitter4j.conf.ConfigurationBuilder;

public class TweechaStreaming {
	private Context _context = null; 
	/**
	 * Handler() binds to the Looper of the constructing thread, so the constructor must run on a
	 * thread that has one, such as the UI thread.
	 */
	private Handler _handler = null;
	private StreamingListener _listener = null;
	private TwitterStream _twitterStream = null;
	private Boolean _isWorking = false;
	private String _account = "";
	/**
	 * The caller's list, changed in place on the handler's thread.
	 */
	private List<String> _ids = null;
	
	public interface StreamingListener {
		void onGetData(String item);
	}
	
	public TweechaStreaming(Context context, String account, List<String> items) {
		_context = context;
		_handler = new Handler();
		_account = account;
		_ids = items;
	}
	
	private class TweechaUserStreamAdapter extends UserStreamAdapter {
		@Override
		public void onStatus(final Status status) {
			super.onStatus(status);
			// onStatus runs on the stream's own thread. Posting moves conversion, caching and the
			// list update to the handler's thread.
			_handler.post(new Runnable() {
				@Override
				public void run() {
					TweetData data = TweechaUtils.createTweetData(_context, _account, status);
					String uid = TweetDataCache.set(data);
					// Stays false when the listener throws, so the fallback below still records
					// the id.
					Boolean isDone = false;
					if (_listener != null) {
						try {
							_listener.onGetData(uid);
							isDone = true;
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					// Inserting at index 0 puts the newest status first.
					if (!isDone && _ids != null) {
						// 読み込み済みの一覧情報に直接追加
						_ids.add(0, uid);
					}
				}});
		}
	}
	
	public void addListener(StreamingListener listener) {
		// Only one listener is held, and a later call replaces it.
		_listener = listener;
	}
	
	public void start() {
		Twitter twitter = TweechaUtils.getTwitterInfo(_context).getTwitter();
		// A non-null stream makes repeated start calls no-ops, and a null Twitter object skips
		// streaming entirely.
		if (twitter != null && _twitterStream == null) {
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey(TweechaUtils.getTwitterInfo(_context).getConsumerKey());
			cb.setOAuthConsumerSecret(TweechaUtils.getTwitterInfo(_context).getConsumerSecret());
			cb.setOAuthAccessToken(TweechaUtils.getTwitterInfo(_context).getAccessToken().getToken());
			cb.setOAuthAccessTokenSecret(TweechaUtils.getTwitterInfo(_context).getAccessToken().getTokenSecret());
			// Failed HTTP connections are retried up to 3 times, 3 seconds apart.
			cb.setHttpRetryCount(3);
			cb.setHttpRetryIntervalSeconds(3);			
			_twitterStream = new TwitterStreamFactory(cb.build()).getInstance();
			_twitterStream.addListener(new TweechaUserStreamAdapter());
			// user() opens the stream asynchronously, and events are delivered through the adapter
			// added above.
			_twitterStream.user();			
			_isWorking = true;
		}
	}

	public void stop() {
		if (_twitterStream != null) {
			_twitterStream.shutdown();
			// Clearing the field lets a later start create a new stream.
			_twitterStream = null;
			_isWorking = false;
		}
	}
	
	public Boolean isWorking() {
		return _isWorking;
	}
}
