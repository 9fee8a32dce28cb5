/*
 * Handles the answer to a retweet confirmation dialog. The positive button builds a RetweetTask
 * from the tweet id of the first TweetData and the screen name of the second, then starts it with
 * the supplied listener.
 */
package net.galnoren.android.tweecha.core.action;

import android.app.Activity;
import android.content.DialogInterface;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.tweecha.core.task.RetweetListener;
import net.galnoren.android.tweecha.core.task.RetweetTask;

final class ConfirmPairTaskListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final TweetData account;
    final TweetData otherAccount;
    final RetweetListener job;

    ConfirmPairTaskListener(Activity activity, TweetData account, TweetData otherAccount, RetweetListener job) {
        this.activity = activity;
        this.account = account;
        this.otherAccount = otherAccount;
        this.job = job;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing before the button check closes the dialog for every button, not only the
        // positive one.
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            RetweetTask task = new RetweetTask(
                    activity,
                    account.getTweetId(),
                    otherAccount.getScreenName(),
                    job);
            task.retweet(new Void[0]);
        }
    }
}
