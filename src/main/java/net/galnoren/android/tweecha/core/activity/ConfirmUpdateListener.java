/*
 * Confirm-dialog handler that dismisses the dialog on any button and calls saveProfile, through
 * the originating BioSaveClickListener, only for the positive button.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

class ConfirmUpdateListener implements DialogInterface.OnClickListener {

  final BioSaveClickListener clickListener;

  ConfirmUpdateListener(BioSaveClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if (DialogInterface.BUTTON_POSITIVE == which) {
      clickListener.activity.saveProfile();
    }
  }

}
