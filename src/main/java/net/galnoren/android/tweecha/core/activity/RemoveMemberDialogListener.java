/*
 * Confirms removing one list member. The dialog is dismissed for any button, and only the positive
 * button passes the stored name to the list member activity's removeMember.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

/**
 * 選択リスナー
 */
class RemoveMemberDialogListener implements
        DialogInterface.OnClickListener {
    final ListMemberActivity activity;
    final String name;

    RemoveMemberDialogListener(ListMemberActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            this.activity.removeMember(this.name);
        }
    }
}
