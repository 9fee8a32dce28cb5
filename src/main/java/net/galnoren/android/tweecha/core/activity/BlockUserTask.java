/*
 * Blocks one user in the background. onPreExecute shows a progress dialog and doInBackground runs
 * blockUser. onPostExecute hands the Boolean to showBlockResult, which closes the dialog and
 * reports the outcome. A TwitterException is kept in the exception field so the UI-thread step can
 * show it.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.ProgressDialog;
import android.content.Context;

import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.util.DialogHelper;

import twitter4j.TwitterException;

class BlockUserTask extends ContextAsyncTask {
    final MainActivity activity;
    private ProgressDialog progressDialog = null;
    private Exception exception = null;
    private Context context = null;
    /**
     * Passed to createBlock unchanged; the @ is only added for the success toast.
     */
    private String screenName = "";

    @Override
    protected Object doInBackground(Object[] params) {
        return blockUser((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showBlockResult((Boolean) result);
    }

    public BlockUserTask(final MainActivity activity, final Context context, final String screenName) {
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
     * Gives false only when createBlock throws a TwitterException, which is saved for
     * showBlockResult; other exceptions are not caught here.
     */
    protected Boolean blockUser(Void... params) {

        try {
            TimelineUtils.getConfig(context).getTwitter().createBlock(screenName);

        } catch (TwitterException e) {
            exception = e;
            e.printStackTrace();
            return false;
        }

        return true;

    }

    /**
     * The progress dialog is dismissed on every path. Because exception is set exactly when result
     * is false, the error dialog and the success toast never both appear.
     */
    protected void showBlockResult(Boolean result) {
        DialogHelper.dismissDialog(progressDialog);

        // show error message
        if (null != exception) {
            TweetHelper.createErrorDialog(context, exception, null);
        }

        if (result) {
            DialogHelper.showToast(
                    context,
                    activity.getString(
                    ResourceIds.info_blocked_user,
                    TwitterUtils.prependAt(screenName)));
        }
    }

}
