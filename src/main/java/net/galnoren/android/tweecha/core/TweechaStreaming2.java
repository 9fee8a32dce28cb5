/*
 * Opens a Twitter user stream with the stored account credentials and sends its events straight to
 * a caller-supplied UserStreamListener. No handler is involved, so the listener runs on the
 * stream's thread. start builds the stream only once until stop shuts it down, and stop followed
 * by start opens a new one.
 */
package net.galnoren.android.tweecha.core;

import android.content.Context;

import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.TwitterInfo;

import twitter4j.Status;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.UserStreamListener;
import twitter4j.conf.ConfigurationBuilder;

public class TweechaStreaming2 {

	public interface TweechaStreamingListener {
		void onStatus(Status status);
		void onRetweet(Status status);
	}

	private Context _context = null;
	private TwitterStream _twitterStream = null;
	private Boolean _isWorking = false;

	public TweechaStreaming2(Context context) {
		_context = context;
	}

	/**
	 * Returns false only when no account info or Twitter client is available, and true when a
	 * stream was opened or was already running.
	 */
	public boolean start(UserStreamListener listener) {
		if (_twitterStream == null) {

			TwitterInfo twitterInfo = TweechaUtils.getTwitterInfoWithCustomException(_context);
			if (twitterInfo == null) {
				return false;
			}
			if (twitterInfo.getTwitter() == null) {
				return false;
			}
			ConfigurationBuilder builder = new ConfigurationBuilder();
			TwitterInfo.setConsumerKeys(_context, builder, TweechaUtils.getTwitterInfo(_context).getConsumerKey(), TweechaUtils.getTwitterInfo(_context).getConsumerSecret());
			builder.setOAuthAccessToken(twitterInfo.getAccessToken().getToken());
			builder.setOAuthAccessTokenSecret(twitterInfo.getAccessToken().getTokenSecret());
			builder.setHttpRetryCount(3);
			builder.setHttpRetryIntervalSeconds(3);

			TwitterStreamFactory factory = new TwitterStreamFactory(builder.build());
			_twitterStream = factory.getInstance();
			// On a repeat start the stream already exists, so a different listener passed then is
			// ignored.
			_twitterStream.addListener(listener);
			_twitterStream.user();

			_isWorking = true;
		}

		return true;
	}

	public void stop() {
		if (_twitterStream == null) {
			return;
		}

		_twitterStream.shutdown();
		_twitterStream = null;

		_isWorking = false;
	}

	public Boolean isWorking() {
		return _isWorking;
	}

}
