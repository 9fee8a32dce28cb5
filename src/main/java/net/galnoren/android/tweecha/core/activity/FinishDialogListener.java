/*
 * Finishes the main activity on the positive button of its dialog, the same action as
 * ExitDialogListener. Any other button is ignored.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

class FinishDialogListener implements
        DialogInterface.OnClickListener {
    final MainActivity activity;

    FinishDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            this.activity.finish();
        }
    }
}
