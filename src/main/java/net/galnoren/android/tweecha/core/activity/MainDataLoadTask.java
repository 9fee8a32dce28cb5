/*
 * Loads the account and prepares the timeline in the background, then on the UI thread either
 * opens account setup or starts the first timeline load and chains a CredentialsVerifyTask.
 * loadMainData writes account, currentUser and screenName straight into the activity's fields,
 * which onMainDataLoaded then reads. It also prepares the timeline's columns in the database.
 * Failures are kept in the exception field and shown as an error dialog afterwards.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.cache.UserCache;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;

/**
 * Background task class for loading timeline records.
 *
 */
class MainDataLoadTask extends ContextAsyncTask {
    final MainActivity activity;
    private Exception exception = null;
    private Context context = null;
    private Bundle args = null;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadMainData((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onMainDataLoaded((Boolean) result);
    }

    public MainDataLoadTask(final MainActivity activity, final Context context, final Bundle args) {
        this.activity = activity;
        this.context = context;
        this.args = args;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * On the default screen the account is reloaded, becomes the current user and supplies the
     * screen name. On any other screen the activity's existing screenName picks the user through
     * the user cache. A null reloaded account returns false before any settings are written.
     */
    protected Boolean loadMainData(final String... params) {

        try {
            // reload Account
            if (activity.isDefaultScreen) {
                activity.account = TimelineUtils.reloadAccount(context);

                if (activity.account == null) {
                    return false;
                }

                // set the Tokens for Account
                TweetHelper.applyTokens(context, activity.account);

                // prepare the current User
                activity.currentUser = activity.account;
                activity.screenName = activity.account.getDisplayScreenName();

            } else {
                activity.account = TimelineUtils.getAccount(activity);
                activity.currentUser = UserCache.getOrFetchUser(context, activity.screenName);
            }

            // save UserId
            AppSettings.setUserId(context, activity.account.getId());

            // prepare the Timeline
            final List timeline = TimelineUtils.buildTimelineItems(
                    context,
                    activity.isDefaultScreen,
                    activity.screenName,
                    activity.getItemIds(),
                    activity.getItemsMap(),
                    activity.menuList);
            // Each column of the built timeline is prepared in the database, keeping the
            // per-column cache amount taken from settings.
            TweechaDatabase.getInstance(context).prepareTimeline(
                    context,
                    activity.screenName,
                    timeline,
                    AppSettings.getCacheAmountOfEachColumn(context));

        } catch (final Exception e) {
            exception = e;
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * The finally block hides the loading dialog on every path, early returns included. The
     * CredentialsVerifyTask after it runs only when loadFirstTimeline was reached and returned
     * normally, since each return skips it.
     */
    protected void onMainDataLoaded(final Boolean loaded) {
        try {
            // show error message
            if (null != exception) {
                TweetHelper.createErrorDialog(context, exception, null);
            }

            // On the default screen with no account, for example when none is stored, the account
            // screen opens with request code 0, whether or not loading succeeded.
            if (activity.isDefaultScreen && (null == activity.account)) {
                activity.startActivityForResult(
                        new Intent(activity, AccountActivity.class),
                        0);
                return;
            }

            if (!loaded) {
                return;
            }

            if (activity.account == null) {
                return;
            }

            // ensure the loading of the timeline at first
            activity.dataInitialized = true;

            activity.loadFirstTimeline(args);

        } finally {
            activity.hideLoadingDialog();
        }

        // verify current user credentials
        new CredentialsVerifyTask(activity, context).executeParallel(new String[0]);
    }
}
