/*
 * Keeps at most one user stream. startStream builds one from the stored account's consumer key and
 * access token, attaches the listener and starts it. stopStream shuts it down and clears it, so
 * the next start builds a fresh stream. The streaming flag is true exactly while a stream is held.
 */
package net.galnoren.android.tweecha.core;

import android.content.Context;

import net.galnoren.android.model.TwitterAccount;
import net.galnoren.android.tweecha.core.action.TweetHelper;

import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.UserStreamListener;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter UserStream 制御用
 *
 */
public class TwitterStreamManager {
	private Context context = null;
	private TwitterStream stream = null;
	private Boolean streaming = false;

	public TwitterStreamManager(Context context) {
		this.context = context;
	}

	public boolean startStream(final UserStreamListener listener) {
		boolean result = true;
		// When a stream already exists, nothing is rebuilt and the new listener is not attached,
		// yet true is returned.
		if(this.stream == null) {
			final TwitterAccount account = TweetHelper.getTwitterInfo(this.context);
			if(account == null) {
				result = false;
			}
			else if(account.getTwitter() == null) {
				result = false;
			}
			else {
				final ConfigurationBuilder config = new ConfigurationBuilder();

				TwitterAccount.configureBuilder(context, config, TweetHelper.getTwitterInfoQuietly(context).getConsumerKey(), TweetHelper.getTwitterInfoQuietly(context).getConsumerSecret());
				config.setOAuthAccessToken(account.getAccessToken().getToken());
				config.setOAuthAccessTokenSecret(account.getAccessToken().getTokenSecret());
				// Failed HTTP requests are retried up to 3 times, 3 seconds apart.
				config.setHttpRetryCount(3);
				config.setHttpRetryIntervalSeconds(3);
				this.stream = new TwitterStreamFactory(config.build()).getInstance();
				this.stream.addListener(listener);
				// The flag is set only after user() returns.
				this.stream.user();
				streaming = true;
			}
		}
		return result;
	}

	public void stopStream() {
		if(this.stream != null) {
			stream.shutdown();
			this.stream = null;
			streaming = false;
		}
	}

	public Boolean isStreaming() {
		return streaming;
	}
}
