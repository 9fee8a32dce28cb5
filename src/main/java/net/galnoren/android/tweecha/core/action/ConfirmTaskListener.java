/*
 * Toggles the favorite state of one tweet once the user confirms. The dialog closes on any button,
 * and on the positive one a FavoriteTask is built from the item's key and started with the given
 * listener. An exception from building or starting the task ends in an error dialog on the same
 * Activity.
 */
package net.galnoren.android.tweecha.core.action;

import android.app.Activity;
import android.content.DialogInterface;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.tweecha.core.task.FavoriteListener;
import net.galnoren.android.tweecha.core.task.FavoriteTask;
import net.galnoren.android.util.DialogHelper;

final class ConfirmTaskListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final TweetData account;
    final FavoriteListener task;

    ConfirmTaskListener(Activity activity, TweetData item, FavoriteListener task) {
        this.activity = activity;
        this.account = item;
        this.task = task;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            try {
                FavoriteTask job = new FavoriteTask(activity, account.toKey(), task);
                job.toggleFavorite(new Void[0]);
            } catch (Exception e) {
                DialogHelper.showErrorDialogFor(activity, e, null);
            }
        }
    }
}
