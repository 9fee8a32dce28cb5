package net.galnoren.android.tweecha.core;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.galnoren.android.model.OAuthSession;
import net.galnoren.android.model.TwitterAccount;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Tests begin behind the signature check. The app decrypts its consumer secret with the signing
 * key of its maker; this host has no such signature, so the app itself refuses to sign in (see
 * LicenceTest). Among the tests alone, these shadows hand twitter4j the consumer the service's
 * stand-in issued to the tests instead, so a test starts where a signed app would be.
 */
public final class ShadowSignedConsumer {
	public static final String KEY = "test-consumer";
	public static final String SECRET = "test-consumer-secret";

	@Implements(TwitterAccount.class)
	public static class Account {
		@Implementation
		public static void configureBuilder(Context context, ConfigurationBuilder builder, String consumerKey, String consumerSecret) {
			builder.setOAuthConsumerKey(KEY);
			builder.setOAuthConsumerSecret(SECRET);
		}
	}

	@Implements(OAuthSession.class)
	public static class Session {
		@org.robolectric.annotation.RealObject
		private OAuthSession session;

		@Implementation
		public void applyConsumer(Context context) {
			session.authorization.setOAuthConsumer(KEY, SECRET);
		}
	}
}
