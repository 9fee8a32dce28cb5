package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import net.galnoren.android.model.OAuthSession;
import net.galnoren.android.task.ProgressTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.action.TweetHelper;

import twitter4j.TwitterException;

/**
 * Gets a request token and its authorize URL for the activity's OAuthSession. With a WebView the
 * page is loaded there and the PIN typed afterwards completes the sign-in (PinConfirmClickListener).
 * Without one the URL opens in the browser with the callback AccountActivity.loginUri, and the
 * session is left in AccountActivity.oauthClient for OAuthLoginTask to finish when the callback
 * arrives.
 */
class AuthUrlTask extends ProgressTask {
    final OAuthActivity activity;
    final WebView webView;
    private String authorizationUrl = null;

    AuthUrlTask(final OAuthActivity activity, final Context context, final WebView webView) {
        super(context, context.getString(ResourceIds.info_connecting));
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    protected Void runInBackground(Void... params) {
        OAuthSession session = activity.oauthHelper;
        try {
            if (webView != null) {
                // No callback, so the authorize page ends with a PIN.
                authorizationUrl = session.getAuthorizationUrl(activityContext);
            } else {
                authorizationUrl = session.requestAuthorizationUrl(activityContext, AccountActivity.loginUri);
                // OAuthLoginTask trades the verifier on the authorization that issued requestToken.
                session.twitter = session.authorization;
            }
        } catch (TwitterException e) {
            error = e;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void dismissProgress(Void result) {
        super.dismissProgress(result);
        // After an error the page is not loaded and the browser is not opened.
        if (error != null) {
            TweetHelper.createErrorDialog(activityContext, error, null);
            return;
        }
        if (webView != null) {
            webView.loadUrl(authorizationUrl);
            webView.requestFocus(View.FOCUS_DOWN);
        } else {
            AccountActivity.oauthClient = activity.oauthHelper;
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authorizationUrl)));
            // The callback returns to AccountActivity, so this screen is no longer needed.
            activity.finish();
        }
    }
}
