/*
 * Runs PIN-based OAuth in two calls that must come in order. getAuthorizationURL builds a fresh
 * OAuthAuthorization from the global twitter4j configuration, installs the consumer key and
 * decrypted secret, and fetches a request token. setOAuthAccessToken then trades that token and
 * the user's PIN for an access token, which getAccessToken returns and which is null until then.
 */
package net.galnoren.android.twitter;

import android.content.Context;

import net.galnoren.android.util.AndroidUtils;
import net.galnoren.crypt.AesCryptUtils;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

public class TwitterAuthorization {

    private String _consumerKey;
    private String _consumerSecret;

    private OAuthAuthorization _oAuthAuthorization;
    private RequestToken _requestToken;
    private AccessToken _accessToken;

    public AccessToken getAccessToken() {
        return _accessToken;
    }

    public TwitterAuthorization(String consumerKey, String consumerSecret) {
        _consumerKey = consumerKey;
        _consumerSecret = consumerSecret;
    }

    public void setOAuthConsumer(Context context) {
        String signature = AndroidUtils.getSignature(context);
        String key = _consumerKey;
        // The stored consumer secret is encrypted; AesCryptUtils decrypts it using the app's
        // signing signature as the key.
        String secret = AesCryptUtils.decrypt(signature, _consumerSecret);
        // Needs _oAuthAuthorization, which only getAuthorizationURL creates; calling this first
        // throws NullPointerException.
        _oAuthAuthorization.setOAuthConsumer(key, secret);
    }

    public String getAuthorizationURL(Context context) throws TwitterException {
        Configuration conf = ConfigurationContext.getInstance();
        _oAuthAuthorization = new OAuthAuthorization(conf);
        setOAuthConsumer(context);
        _requestToken = _oAuthAuthorization.getOAuthRequestToken();
        return _requestToken.getAuthorizationURL();
    }

    public void setOAuthAccessToken(String pinCode) throws TwitterException {
        _accessToken = _oAuthAuthorization.getOAuthAccessToken(_requestToken, pinCode);
    }
}
