/*
 * Handles the answer to a combined retweet-and-favorite confirmation. After the dialog closes, a
 * positive answer builds a RetweetFavoriteTask from the first TweetData's key and tweet id plus
 * the second's screen name, then starts it with the supplied listener. An exception thrown while
 * building or starting the task is shown as an error dialog on the same Activity instead of
 * propagating.
 */
package net.galnoren.android.tweecha.core.action;

import android.app.Activity;
import android.content.DialogInterface;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.tweecha.core.task.RetweetFavoriteListener;
import net.galnoren.android.tweecha.core.task.RetweetFavoriteTask;
import net.galnoren.android.util.DialogHelper;

final class ConfirmQueryTaskListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final TweetData account;
    final TweetData otherAccount;
    final RetweetFavoriteListener job;

    ConfirmQueryTaskListener(Activity activity, TweetData account, TweetData otherAccount, RetweetFavoriteListener job) {
        this.activity = activity;
        this.account = account;
        this.otherAccount = otherAccount;
        this.job = job;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button closes the dialog; only BUTTON_POSITIVE goes on to start work.
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            try {
                RetweetFavoriteTask task = new RetweetFavoriteTask(activity,
                        account.toKey(),
                        account.getTweetId(),
                        otherAccount.getScreenName(),
                        job);
                task.retweetAndFavorite(new Void[0]);
            } catch (Exception e) {
                DialogHelper.showErrorDialogFor(activity, e, null);
            }
        }
    }
}
