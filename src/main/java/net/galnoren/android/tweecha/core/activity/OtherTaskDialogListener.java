/*
 * On the positive button of its confirm dialog, starts a ReportSpamTask for the stored name, with
 * the main activity passed as both of its first two arguments. The dialog is dismissed for any
 * button.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

/**
 * 選択リスナー
 */
class OtherTaskDialogListener implements
        DialogInterface.OnClickListener  {
    final MainActivity activity;
    final String name;

    OtherTaskDialogListener(MainActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            new ReportSpamTask(this.activity,
                    this.activity, this.name)
                    .executeParallel(new Void[]{});
        }
    }
}
