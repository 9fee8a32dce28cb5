/*
 * Holds one account's consumer key and secret, its access token and the twitter4j Twitter client
 * built from them. The constructor and updateAccessToken build a client only when both the token
 * and the token secret are non-empty. Otherwise the previous token and client stay, which for a
 * new account leaves both null. createTwitter fills a ConfigurationBuilder through
 * configureBuilder, which decrypts the stored consumer secret with the app signature, then adds
 * the access token and a connection timeout.
 */
package net.galnoren.android.model;

import android.content.Context;

import java.io.Serializable;

import net.galnoren.android.util.AppUtils;
import net.galnoren.crypto.AesCipher;
import net.galnoren.text.StringUtils;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterAccount implements Serializable
{
    private String consumerKey;
    private String consumerSecret;
    private AccessToken accessToken;
    private Twitter twitter;

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public TwitterAccount(Context context, String consumerKey, String consumerSecret, String token, String tokenSecret)
    {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        updateAccessToken(context, token, tokenSecret);
    }

    public void updateAccessToken(Context context, String token, String tokenSecret)
    {
        // An empty token or secret leaves accessToken and twitter as they were.
        if (StringUtils.isEmpty(token) || StringUtils.isEmpty(tokenSecret))
        {
            return;
        }
        this.accessToken = new AccessToken(token, tokenSecret);
        twitter = createTwitter(context, consumerKey, consumerSecret, accessToken);
    }

    public static void configureBuilder(Context context, ConfigurationBuilder builder,
            String consumerKey, String consumerSecret)
    {
        // Reassigning the parameter changes only the local copy; callers keep their stored value,
        // and it is decrypted again on every build.
        consumerSecret = AesCipher.decrypt(AppUtils.getAppSignature(context), consumerSecret);
        builder.setOAuthConsumerKey(consumerKey);
        builder.setOAuthConsumerSecret(consumerSecret);
    }

    public static Twitter createTwitter(Context context,
            String consumerKey, String consumerSecret, AccessToken accessToken)
    {
        // A null token yields no client rather than one without user credentials.
        if (accessToken == null)
        {
            return null;
        }
        ConfigurationBuilder builder;
        builder = new ConfigurationBuilder();
        configureBuilder(context, builder, consumerKey, consumerSecret);
        builder.setOAuthAccessToken(accessToken.getToken());
        builder.setOAuthAccessTokenSecret(accessToken.getTokenSecret());
        // 20000 ms, so a connection attempt gives up after 20 seconds.
        builder.setHttpConnectionTimeout(20000);
        return new TwitterFactory(builder.build()).getInstance();
    }
}
