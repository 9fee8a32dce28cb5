/*
 * Confirm-dialog handler that dismisses the dialog on any button and calls saveList on the list
 * editor only for the positive button.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

class ListDeleteListener implements DialogInterface.OnClickListener {

  final EditListActivity activity;

  ListDeleteListener(EditListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if (DialogInterface.BUTTON_POSITIVE == which) {
      activity.saveList();
    }
  }
}
