/*
 * Answers the confirmation dialog opened by Mute.showAddDialog, holding the pending Mute, the list
 * to refresh and the toast message resource and argument until a button is pressed.
 */
package net.galnoren.android.tweecha.core.model;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;

final class MuteDialogListener implements DialogInterface.OnClickListener {

    final Context context;
    final Mute mute;
    final ListView view;
    final int messageResId;
    final String argument;

    MuteDialogListener(Context c, Mute item, ListView view, int messageResId, String argument) {
        this.context = c;
        this.mute = item;
        this.view = view;
        this.messageResId = messageResId;
        this.argument = argument;
    }

    @Override
    public void onClick(DialogInterface dialog, int action) {
        // Any button dismisses the dialog. Only the positive one inserts the mute, redraws the
        // list's visible rows and shows the formatted toast.
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == action) {
            TweechaDatabase.getInstance(this.context).insertMute(this.mute);
            this.view.invalidateViews();
            DialogHelper.showToast(this.context, this.context.getString(this.messageResId, this.argument));
        }
    }

}
