/*
 * Confirms the choice of one user list. The dialog is dismissed on every button, and only on the
 * positive one is the list held since construction passed to the main activity's
 * onUserListConfirmed.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

import net.galnoren.android.data.UserList;

/**
 * 選択リスナー
 */
class ItemDialogListener implements
        DialogInterface.OnClickListener {
    final MainActivity activity;
    final UserList item;

    ItemDialogListener(MainActivity activity, UserList item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            this.activity.onUserListConfirmed(this.item);
        }
    }
}
