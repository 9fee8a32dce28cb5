/*
 * Runs a twitter4j OAuth sign-in in two steps that share state through fields.
 * requestAuthorizationUrl builds a fresh OAuthAuthorization from the global configuration, sets
 * the consumer credentials and gets a request token whose authorization URL the user opens.
 * fetchAccessToken then trades that request token and a verifier for an access token.
 * authorization and requestToken carry the state from the first step to the second, so the URL
 * request must come first.
 */
package net.galnoren.android.model;

import android.content.Context;

import net.galnoren.android.util.AppUtils;
import net.galnoren.crypto.AesCipher;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

public class OAuthSession
{
    private String consumerKey;
    private String consumerSecret;
    public RequestToken requestToken;
    public OAuthAuthorization authorization;
    public AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public OAuthSession(String consumerKey, String consumerSecret)
    {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public void applyConsumer(Context context)
    {
        // Needs authorization, which requestAuthorizationUrl assigns; before that the field is
        // null and this throws NullPointerException. The stored secret goes through
        // AesCipher.decrypt together with the app signature before twitter4j receives it.
        authorization.setOAuthConsumer(
                consumerKey,
                AesCipher.decrypt(AppUtils.getAppSignature(context), consumerSecret));
    }

    public String requestAuthorizationUrl(Context context, String callbackUrl) throws TwitterException
    {
        Configuration conf;
        conf = ConfigurationContext.getInstance();
        authorization = new OAuthAuthorization(conf);
        applyConsumer(context);
        requestToken = authorization.getOAuthRequestToken(callbackUrl);
        return requestToken.getAuthorizationURL();
    }

    public String getAuthorizationUrl(Context context) throws TwitterException
    {
        // Passes no callback URL, so the verifier the user enters goes to fetchAccessToken.
        return requestAuthorizationUrl(context, null);
    }

    public void fetchAccessToken(String pin) throws TwitterException
    {
        // Uses requestToken and authorization from the latest requestAuthorizationUrl call; the
        // result stays in accessToken for getAccessToken.
        accessToken = authorization.getOAuthAccessToken(requestToken, pin);
    }

    /**
     * The authorization the browser-callback sign-in trades its verifier on (OAuthLoginTask);
     * AuthUrlTask sets it to the one that issued requestToken.
     */
    public OAuthAuthorization twitter;
}
