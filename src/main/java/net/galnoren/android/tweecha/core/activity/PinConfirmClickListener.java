/*
 * Reads the PIN field and, when it is not blank after trimming, starts PinLoginTask. The task
 * trades the PIN for an access token through the activity's OAuthSession, then loads the account
 * with that token and secret. On success the screen returns RESULT_OK and finishes. On any failure
 * an error dialog is shown and the screen stays open for another try.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import net.galnoren.android.model.OAuthSession;
import net.galnoren.android.task.ProgressTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.TweetHelper;

/**
 * OK button of the sign-in screen: trades the typed PIN for an access token, stores the account
 * and finishes the screen with RESULT_OK. An empty PIN does nothing.
 */
class PinConfirmClickListener implements View.OnClickListener {
    final OAuthActivity activity;

    PinConfirmClickListener(final OAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditText pinEditText = (EditText) activity.findViewById(ViewIds.oauthPinEditText);
        // Surrounding spaces are trimmed, so " 1234 " is sent as "1234" and a field holding only
        // spaces counts as empty.
        String pin = pinEditText.getText().toString().trim();
        if (pin.length() == 0) {
            return;
        }
        new PinLoginTask(activity, pin).executeParallel(new Void[0]);
    }

    /**
     * Runs the token exchange and the account load off the UI thread.
     */
    static class PinLoginTask extends ProgressTask {
        final OAuthActivity activity;
        final String pin;
        /**
         * Becomes true only when both the token exchange and the account load return without
         * throwing. dismissProgress reads it to decide whether to close the screen.
         */
        boolean loginSucceeded = false;

        PinLoginTask(final OAuthActivity activity, final String pin) {
            super(activity, activity.getString(ResourceIds.info_connecting));
            this.activity = activity;
            this.pin = pin;
        }

        @Override
        protected Void runInBackground(Void... params) {
            try {
                OAuthSession session = activity.oauthHelper;
                // This must run before loadAccount, which reads the token and secret this call
                // leaves in session.accessToken.
                session.fetchAccessToken(pin);
                OAuthActivity.loadAccount(activityContext, true, null,
                        session.accessToken.getToken(), session.accessToken.getTokenSecret());
                loginSucceeded = true;
            } catch (Exception e) {
                error = e;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void dismissProgress(Void result) {
            super.dismissProgress(result);
            if (error != null) {
                TweetHelper.createErrorDialog(activity, error, null);
            }
            // In this task, error is set only in the catch, and loginSucceeded stays false in that
            // case. So a run ends with either the dialog or the finish, never both.
            if (loginSucceeded) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        }
    }
}
