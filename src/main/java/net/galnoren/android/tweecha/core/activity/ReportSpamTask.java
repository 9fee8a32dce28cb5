/*
 * Reports a user for spam in the background. onPreExecute shows a progress dialog and
 * doInBackground runs reportSpam2. onPostExecute hands the Boolean to showReportResult, which
 * closes the dialog and shows either the saved error or a confirmation toast.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.ProgressDialog;
import android.content.Context;

import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.util.DialogHelper;

import twitter4j.TwitterException;

class ReportSpamTask extends ContextAsyncTask {
    final MainActivity activity;
    private ProgressDialog progressDialog = null;
    private Exception exception = null;
    private Context context = null;
    private String screenName = "";

    @Override
    protected Object doInBackground(Object[] params) {
        return reportSpam2((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showReportResult((Boolean) result);
    }

    public ReportSpamTask(final MainActivity activity, final Context context, final String screenName) {
        this.activity = activity;
        this.context = context;
        this.screenName = screenName;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogHelper.showProgress(
                context,
                context.getString(ResourceIds.info_connecting));
    }

    /**
     * Gives false only when reportSpam throws a TwitterException, which is saved for the UI step;
     * other exceptions are not caught here.
     */
    protected Boolean reportSpam2(Void... params) {

        try {
            TimelineUtils.getConfig(context).getTwitter().reportSpam(screenName);

        } catch (TwitterException e) {
            exception = e;
            e.printStackTrace();
            return false;
        }

        return true;

    }

    /**
     * The dialog is closed on every path. Since exception is set exactly when the result is false,
     * the error and the toast never both appear. Unlike the block toast, the screen name goes into
     * the message without an added @.
     */
    protected void showReportResult(Boolean result) {
        DialogHelper.dismissDialog(progressDialog);

        // show error message
        if (null != exception) {
            TweetHelper.createErrorDialog(context, exception, null);
        }

        if (result) {
            DialogHelper.showToast(
                    context,
                    activity.getString(
                    ResourceIds.info_reported_user_for_spam,
                    screenName));
        }
    }

}
