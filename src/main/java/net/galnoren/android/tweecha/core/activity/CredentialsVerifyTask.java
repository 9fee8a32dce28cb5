/*
 * Checks the account's credentials in the background after the main data has loaded.
 * verifyCredentials authorizes the account and applies its tokens, and onVerified shows any caught
 * exception as a warning and logs success. Only the default screen is verified; on other screens
 * the task reports success without contacting anything.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;

import net.galnoren.android.log.Logger;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.model.UserProfile;

class CredentialsVerifyTask extends ContextAsyncTask {
    final MainActivity activity;
    private Exception exception = null;
    private Context context = null;

    @Override
    protected Object doInBackground(Object[] params) {
        return verifyCredentials((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onVerified((Boolean) result);
    }

    public CredentialsVerifyTask(final MainActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Returns false either when authorizeAccount yields null, leaving exception null so no dialog
     * appears, or when any exception is thrown, which is kept for onVerified.
     */
    protected Boolean verifyCredentials(final String... params) {

        try {
            // verify the User credentials
            if (activity.isDefaultScreen) {
                final UserProfile result = TimelineUtils.authorizeAccount(context);
                if (null == result) {
                    return false;
                }
                TweetHelper.applyTokens(context, result);
            }

        } catch (final Exception e) {
            exception = e;
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * Success is logged only if the activity also still holds an account.
     */
    protected void onVerified(final Boolean verified) {
        // show error message
        if (null != exception) {
            TweetHelper.createWarningDialog(context, exception, null);
        }

        // validate account
        if (verified && (null != activity.account)) {
            Logger.debug("tweecha:MainActivity", "verified credentials successfully.");
        }
    }
}
