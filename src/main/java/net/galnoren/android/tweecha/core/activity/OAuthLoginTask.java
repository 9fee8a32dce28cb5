/*
 * Finishes an OAuth sign-in after the browser returns to callbackUri. In the background it
 * exchanges the request token held in the shared AccountActivity.oauthClient, together with the
 * URI's oauth_verifier, for an access token, and stores that token back on oauthClient. It then
 * loads the account profile with that token and secret through OAuthActivity.loadAccount. When the
 * progress is dismissed, the profile, if any, is handed to AccountActivity.finishWithAccount.
 * oauthClient's twitter and requestToken must be set before this task runs.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.URISyntaxException;

import net.galnoren.android.model.UserProfile;
import net.galnoren.android.task.ProgressTask;
import net.galnoren.text.StringUtils;

import twitter4j.TwitterException;

class OAuthLoginTask extends ProgressTask {
  final AccountActivity activity;
  final Uri callbackUri;
  /**
   * This becomes true only after both the token exchange and the account load succeed.
   */
  boolean loginSucceeded = false;
  UserProfile result = null;

  OAuthLoginTask(final AccountActivity activity, final Context context, final String msg,
      final Uri uri) {
    super(context, msg);
    this.activity = activity;
    this.callbackUri = uri;
  }

  @Override
  protected Object doInBackground(Object[] arg0) {
    return runInBackground((Void[]) arg0);
  }

  @Override
  protected void onPostExecute(Object result) {
    dismissProgress((Void) result);
  }

  @Override
  protected Void runInBackground(Void... arg0) {
    String verifier = callbackUri.getQueryParameter("oauth_verifier");
    // If the callback has no verifier, nothing is exchanged and result stays null.
    if (!StringUtils.isEmpty(verifier)) {
      try {
        AccountActivity.oauthClient.accessToken =
            AccountActivity.oauthClient.twitter.getOAuthAccessToken(
                AccountActivity.oauthClient.requestToken, verifier);

        result =
            OAuthActivity
                .loadAccount(this.activityContext, true, null,
                    AccountActivity.oauthClient.accessToken.getToken(),
                    AccountActivity.oauthClient.accessToken.getTokenSecret());

        loginSucceeded = true;
      } catch (TwitterException e) {
        Log.e("login", e.getMessage());
        e.printStackTrace();
      } catch (IOException e) {
        Log.e("login", e.getMessage());
        e.printStackTrace();
      } catch (URISyntaxException e) {
        Log.e("login", e.getMessage());
        e.printStackTrace();
      }
    }
    return null;
  }

  @Override
  protected void dismissProgress(Void result) {
    // The activity is finished only when a profile was loaded; otherwise only the progress is
    // dismissed.
    if (this.result != null)
      activity.finishWithAccount(this.result);
    super.dismissProgress(result);
  }

}
