/*
 * Keeps the app's consumer key and encrypted consumer secret. Once a non-empty token and token
 * secret are supplied, it also holds an AccessToken and a twitter4j Twitter client built from all
 * four values. The constructor delegates to setAccessToken, so an instance created without a token
 * pair returns null from getAccessToken and getTwitter until a later setAccessToken call succeeds.
 */
package net.galnoren.android.twitter;

import android.content.Context;

import java.io.Serializable;

import net.galnoren.android.util.AndroidUtils;
import net.galnoren.crypt.AesCryptUtils;
import net.galnoren.util.StringUtils;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterInfo implements Serializable {
    private String _consumerKey;
    private String _consumerSecret;
    private Twitter _twitter;
    private AccessToken _accessToken;

    public String getConsumerKey() {
        return _consumerKey;
    }

    public String getConsumerSecret() {
        return _consumerSecret;
    }

    public AccessToken getAccessToken() {
        return _accessToken;
    }

    public Twitter getTwitter() {
        return _twitter;
    }

    public TwitterInfo(Context context, String consumerKey, String consumerSecret,
            String token, String secret) {
        _consumerKey = consumerKey;
        _consumerSecret = consumerSecret;
        setAccessToken(context, token, secret);
    }

    public void setAccessToken(Context context, String token, String secret) {
        if (StringUtils.isNullOrEmpty(token) || StringUtils.isNullOrEmpty(secret)) {
            // A null or empty token or secret leaves the previous token and client untouched
            // rather than clearing them.
            return;
        }
        _accessToken = new AccessToken(token, secret);
        _twitter = createTwitter(context, _consumerKey, _consumerSecret, _accessToken);
    }

    public static void setConsumerKeys(
            Context context, ConfigurationBuilder builder, String key, String secret) {
        String signature = AndroidUtils.getSignature(context);
        // The consumer secret is decrypted here with the app's signing signature as the key; only
        // the decrypted value reaches the builder.
        secret = AesCryptUtils.decrypt(signature, secret);
        builder.setOAuthConsumerKey(key);
        builder.setOAuthConsumerSecret(secret);
    }

    public static Twitter createTwitter(
            Context context, String key, String secret, AccessToken token) {
        Twitter twitter = null;
        // A null token yields a null client; otherwise the HTTP connection timeout is set to 20000
        // ms, which is 20 seconds.
        if (null != token) {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            setConsumerKeys(context, builder, key, secret);
            builder.setOAuthAccessToken(token.getToken());
            builder.setOAuthAccessTokenSecret(token.getTokenSecret());
            builder.setHttpConnectionTimeout(20000);
            TwitterFactory factory = new TwitterFactory(builder.build());
            twitter = factory.getInstance();
        }
        return twitter;
    }
}
