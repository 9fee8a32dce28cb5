/*
 * Handles the delete confirmation for one mute entry. On the positive button it removes the entry
 * from the database and the shared map through the fragment, then rebuilds the list with nothing
 * selected.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

import net.galnoren.android.tweecha.core.model.Mute;

class DeleteMuteListener implements DialogInterface.OnClickListener {

    final Mute mute;
    final MuteSettingsFragment fragment;

    DeleteMuteListener(
            final MuteSettingsFragment fragment,
            final Mute mute) {
        this.fragment = fragment;
        this.mute = mute;
    }

    /**
     * The dialog is dismissed for every button, before the choice is checked.
     */
    public void onClick(final DialogInterface dialog, final int which) {

        // 選択したダイアログを閉じる
        dialog.dismiss();

        // OK を押したお
        if (DialogInterface.BUTTON_POSITIVE == which) {
            fragment.removeMute(mute);

            // リストを再読込。選択を外す。
            fragment.reloadList((Mute) null);
        }
    }
}
