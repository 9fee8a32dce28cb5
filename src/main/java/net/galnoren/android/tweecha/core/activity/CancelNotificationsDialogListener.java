/*
 * Answers the cancel-all-notifications dialog. Only the positive button calls
 * AlarmHelper.cancelAllNotifications with the application and then shows a toast with the matching
 * message. Every other button does nothing here.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.util.AlarmHelper;
import net.galnoren.android.util.DialogHelper;

class CancelNotificationsDialogListener implements
        DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelNotificationsDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            AlarmHelper.cancelAllNotifications(activity
                    .getApplication());
            DialogHelper.showToast(
                    activity.getApplication(),
                    activity.getString(ResourceIds.info_cancel_all_notifications));
        }
    }
}
