/*
 * Runs the sign-in flow and stores the verified account. onCreate builds an OAuthSession from the
 * tokens TweetHelper returns and wires the PIN confirm button. It then runs AuthUrlTask either
 * with the embedded web view, after wiping its cookies and cache, or, when the intent asks to open
 * in a browser, with the web view hidden and no view passed. The static loadAccount turns an
 * access token pair into a UserProfile: it verifies or re-reads the user, loads the profile image
 * and inserts the account into the database.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;

import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.MiscResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.SignInWebViewClient;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.model.OAuthSession;
import net.galnoren.android.model.TwitterAccount;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.image.load.BiggerImageLoader;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.text.DateUtils;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class OAuthActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Intent extra read by shouldOpenInBrowser; when it is true, verifyStoredToken runs instead of
     * the embedded page.
     */
    public static String EXTRA_OPEN_ON_BROWSER = "open_on_browser";

    OAuthSession oauthHelper = null;

    @Override
    public void onResume() {
        TweetHelper.applyCurrentTheme(this);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TweetHelper.initActivity(this);

        super.onCreate(savedInstanceState);

        TweetHelper.setupActivityLayout(
                this,
                LayoutResourceIds.activity_oauth,
                ResourceIds.title_activity_oauth);

        this.oauthHelper = new OAuthSession(
                TweetHelper.getAccessToken(this),
                TweetHelper.getAccessTokenSecret(this));

        final Button okButton = (Button) this.findViewById(ViewIds.oauthOkButton);

        okButton.setOnClickListener(new PinConfirmClickListener(this));

        if (this.shouldOpenInBrowser()) {
            this.verifyStoredToken();
        } else {
            this.startWebAuth();
        }
    }

    /**
     * Removes all cookies, clears the web cache and turns off saved form data and passwords, so
     * the page starts with no earlier session. It then starts AuthUrlTask with this web view.
     */
    public void startWebAuth() {
        View textView = this.findViewById(ViewIds.oauthMessageTextView);
        textView.setVisibility(View.INVISIBLE);

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        WebView oauthWebView = (WebView) this.findViewById(ViewIds.oauthWebView);
        oauthWebView.setWebViewClient(new SignInWebViewClient());
        oauthWebView.clearCache(true);
        oauthWebView.getSettings().setSaveFormData(false);
        oauthWebView.getSettings().setSavePassword(false);

        String ua = oauthWebView.getSettings().getUserAgentString();
        // Rewrites the Android version in the user agent. For example, "Linux; Android 2.3.6"
        // becomes "Linux; Android tweecha 4.3.6"; strings with other versions are left unchanged.
        ua = ua.replaceAll("Android (2|3)", "Android tweecha 4");
        oauthWebView.getSettings().setUserAgentString(ua);

        new AuthUrlTask(this, this, oauthWebView).executeParallel(new Void[0]);
    }

    /**
     * Hides the web view and runs AuthUrlTask with a null view, so no page is loaded here.
     */
    public void verifyStoredToken() {

        View oauthWebView = this.findViewById(ViewIds.oauthWebView);
        oauthWebView.setVisibility(View.INVISIBLE);

        new AuthUrlTask(this, this, null).executeParallel(new Void[0]);
    }

    /**
     * Returns false when there is no intent or when the extra is absent.
     */
    public boolean shouldOpenInBrowser() {

        Intent intent = this.getIntent();
        if (null == intent) {
            return false;
        }

        return intent.getBooleanExtra(EXTRA_OPEN_ON_BROWSER, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(MiscResourceIds.activity_oauth, menu);
        return true;
    }

    /**
     * Only the token and tokenSecret arguments form the user's AccessToken; the first pair of
     * credentials always comes from TweetHelper.
     */
    public static twitter4j.Twitter createTwitter(
            Context context,
            String token,
            String tokenSecret) {

        return TwitterAccount.createTwitter(
                context,
                TweetHelper.getAccessToken(context),
                TweetHelper.getAccessTokenSecret(context),
                new AccessToken(token, tokenSecret));
    }

    /**
     * The last verification time is stored in preferences under "verify:" plus the account id (for
     * example "verify:42"), formatted as "yyyy-MM-dd HH:mm:ss". A new account always calls
     * verifyCredentials. An existing account whose stored time gives a compareWithOffset(..., 12,
     * 60) result of zero or more skips that call and fetches the user by screen name instead. A
     * new account becomes a new UserProfile and an existing one is reinitialised in place. Either
     * way the account is inserted and returned, and network, URI and Twitter errors go to the
     * caller.
     */
    public static UserProfile loadAccount(
            Context context,
            Boolean isNew,
            UserProfile oldAccount,
            String token,
            String tokenSecret) throws IOException, URISyntaxException, TwitterException {

        twitter4j.Twitter twitter = createTwitter(context, token, tokenSecret);

        boolean network = true;

        if (null != oldAccount) {

            String lastCheckKey = "verify:" + String.valueOf(oldAccount.getId());

            Date lastVerify =
                    DateUtils.parse2(
                            "yyyy-MM-dd HH:mm:ss",
                            PreferenceStore.getString(context, lastCheckKey, null));

            // When no time can be parsed, network stays true and credentials are verified.
            if (null != lastVerify) {

                int diff = DateUtils.compareWithOffset(lastVerify, 12, 60);

                if (0 <= diff) {
                    network = false;
                }
            }
        }

        twitter4j.User me = null;

        if (network) {

            me = twitter.verifyCredentials();

            // The key is built from the fetched user's id, so a new account also gets its first
            // timestamp.
            String lastCheckKey = "verify:" + String.valueOf(me.getId());

            PreferenceStore.putString(
                    context,
                    lastCheckKey,
                    DateUtils.format2(
                            "yyyy-MM-dd HH:mm:ss",
                            new Date()));

            Log.e("verifyCredentials", "verifyCredentials");


        } else {

            me = twitter.showUser(oldAccount.getDisplayScreenName());
        }


        // The profile image is downloaded on every call, on both paths.
        Bitmap profileImage =
                BiggerImageLoader.loadBitmap(
                        context,
                        me.getProfileImageURL().toString());

        UserProfile account = null;
        if (null == oldAccount) {
            account =
                new UserProfile(
                    token,
                    tokenSecret,
                    me,
                    profileImage);

        } else {

            oldAccount.initialize(
                token,
                tokenSecret,
                me,
                profileImage);

            account = oldAccount;
        }

        TweechaDatabase.getInstance(context).insertAccount(account);

        return account;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
