/*
 * Finishes the main activity when the positive button of its dialog is pressed. Any other button
 * does nothing here.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

class ExitDialogListener implements
        DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            this.activity.finish();
        }
    }
}
