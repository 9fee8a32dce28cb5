/*
 * Fetches the account's API rate limits in the background and shows the ones that have been used.
 * onPreExecute opens a progress dialog, and doInBackground stores either the twitter4j status map
 * or the caught exception in fields. onPostExecute closes the dialog, then either shows the error
 * or builds a sorted, localized report. Endpoints whose remaining count equals their limit are
 * left out, and when none are left the report is a fixed English line.
 */
package net.galnoren.android.tweecha.core.action;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

import twitter4j.RateLimitStatus;
import twitter4j.Twitter;

public class RateLimitTask extends ContextAsyncTask<Void, Void, Boolean> {

    private ProgressDialog progressDialog;
    /**
     * Set only when the fetch fails; onPostExecute checks it before looking at success.
     */
    private Exception error;

    private Twitter twitter = null;
    /**
     * Raw map from getRateLimitStatus, read as resource path to RateLimitStatus.
     */
    private Map rateLimits = null;
    private Context context;

    public RateLimitTask(Context context, Twitter twitter) {
        this.context = context;
        this.twitter = twitter;
    }
    @Override
    protected void onPreExecute() {
        this.progressDialog = DialogHelper.showProgress(context, context.getString(ResourceIds.info_connecting));
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            rateLimits = twitter.getRateLimitStatus();
        } catch (Exception e) {
            error = e;
            e.printStackTrace();
            return false;
        }
        return true;
    }
    @Override
    protected void onPostExecute(Boolean success) {
        DialogHelper.dismissDialog(progressDialog);
        if (error != null) {
            DialogHelper.showErrorDialogFor(context, error, null);
            return;
        }
        if (success) {
            // OK

            TreeMap<String, String> list = new TreeMap<String, String>();

            String seconds = context.getString(ResourceIds.label_rate_second);
            for (Object o : rateLimits.entrySet()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
                RateLimitStatus status = (RateLimitStatus) entry.getValue();
                // Untouched endpoints are skipped: 180 of 180 left is dropped, while 179 of 180 is
                // listed.
                if (status.getRemaining() == status.getLimit()) {
                    continue;
                }
                // Each line starts with a CRLF so lines can simply be joined; the first two
                // characters are cut after joining.
                String line = String.format(
                        "\r\n" + context.getString(ResourceIds.format_limit),
                        entry.getKey(),
                        status.getRemaining(),
                        status.getLimit(),
                        status.getSecondsUntilReset(),
                        seconds);
                // The TreeMap is keyed by the zero-padded remaining count and then the resource,
                // so lines sort in ascending order of what remains, and two endpoints each with 3
                // left keep a line each.
                list.put(String.format("%010d %s", status.getRemaining(), entry.getKey()), line);
            }

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<?, ?> entry : list.entrySet()) {
                sb.append(entry.getValue());
            }
            String message = sb.toString();
            // Empty here means every endpoint was skipped.
            if (StringUtils.isEmpty(message)) {
                message = "All statuses are good.";
            } else {
                // substring(2) removes the first line's leading CRLF. Each replaceAll swaps a raw
                // endpoint path for its localized label, and each pattern also rewrites the start
                // of a longer path that begins with it, such as a path under /direct_messages.
                message = message.substring(2).replaceAll("/account/verify_credentials", context.getString(ResourceIds.label_rate_account_verify_credentials))
                        .replaceAll("/application/rate_limit_status", context.getString(ResourceIds.label_rate_application_rate_limit_status))
                        .replaceAll("/statuses/mentions_timeline", context.getString(ResourceIds.label_rate_statuses_mentions_timeline))
                        .replaceAll("/statuses/home_timeline", context.getString(ResourceIds.label_rate_statuses_home_timeline))
                        .replaceAll("/statuses/user_timeline", context.getString(ResourceIds.label_rate_statuses_user_timeline))
                        .replaceAll("/statuses/retweets_of_me", context.getString(ResourceIds.label_rate_statuses_retweets_of_me))
                        .replaceAll("/direct_messages", context.getString(ResourceIds.label_rate_direct_messages))
                        .replaceAll("/friends/ids", context.getString(ResourceIds.label_rate_friends_ids))
                        .replaceAll("/friendships/show", context.getString(ResourceIds.label_rate_friendships_show))
                        .replaceAll("/users/show/:id", context.getString(ResourceIds.label_rate_users_show_id))
                        .replaceAll("/users/lookup", context.getString(ResourceIds.label_rate_users_lookup))
                        .replaceAll("/lists/list", context.getString(ResourceIds.label_rate_lists_list))
                        .replaceAll("/favorites/list", context.getString(ResourceIds.label_rate_favorites_list));
                // The heading label and a blank line go above the list.
                message = context.getString(ResourceIds.label_limit) + "\r\n\r\n" + message;
            }
            DialogHelper.showInfo(context, message);
        }
    }
}
