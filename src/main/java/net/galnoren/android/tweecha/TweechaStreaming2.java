/*
 * Sets up the same user stream as TweechaStreaming, but the caller's UserStreamListener gets
 * twitter4j events directly, with no handler or cache. start does nothing if a stream is already
 * open or no Twitter object exists. stop shuts the stream down and allows a restart with another
 * listener.
 */
package net.galnoren.android.tweecha;

import android.content.Context;

import net.galnoren.android.tweecha.util.TweechaUtils;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.UserStreamListener;
import twitter4j.conf.ConfigurationBuilder;

public class TweechaStreaming2 {
	private Context _context = null; 
	private TwitterStream _twitterStream = null;
	private Boolean _isWorking = false;
	
	public interface TweechaStreamingListener {
		void onStatus(Status status);
		void onRetweet(Status status);
	}
	
	public TweechaStreaming2(Context context) {
		_context = context;
	}
	
	/**
	 * The listener is attached only when a new stream is created. Calling start again while
	 * running ignores the new listener.
	 */
	public void start(UserStreamListener listener) {
		Twitter twitter = TweechaUtils.getTwitterInfo(_context).getTwitter();
		if (twitter != null && _twitterStream == null) {
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey(TweechaUtils.getTwitterInfo(_context).getConsumerKey());
			cb.setOAuthConsumerSecret(TweechaUtils.getTwitterInfo(_context).getConsumerSecret());
			cb.setOAuthAccessToken(TweechaUtils.getTwitterInfo(_context).getAccessToken().getToken());
			cb.setOAuthAccessTokenSecret(TweechaUtils.getTwitterInfo(_context).getAccessToken().getTokenSecret());
			cb.setHttpRetryCount(3);
			cb.setHttpRetryIntervalSeconds(3);			
			_twitterStream = new TwitterStreamFactory(cb.build()).getInstance();
			// Callbacks run on the stream's thread, so the listener must move any UI work to the
			// main thread itself.
			_twitterStream.addListener(listener);
			_twitterStream.user();			
			_isWorking = true;
		}
	}

	public void stop() {
		if (_twitterStream != null) {
			_twitterStream.shutdown();
			// Clearing the field lets a later start open a fresh stream.
			_twitterStream = null;
			_isWorking = false;
		}
	}
	
	public Boolean isWorking() {
		return _isWorking;
	}
}
