/*
 * Save-button handler for the profile editor: it reads the bio field and lets the activity check
 * its length, and only then asks for confirmation, with ConfirmUpdateListener performing the save.
 */
package net.galnoren.android.tweecha.core.activity;

import android.view.View;
import android.widget.EditText;

import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.util.DialogHelper;

class BioSaveClickListener implements View.OnClickListener {

  final EditProfileActivity activity;

  BioSaveClickListener(EditProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    EditText editText = (EditText) activity.findViewById(ViewIds.bioEditText);
    // If updateCountText returns false, the dialog is skipped and nothing is saved.
    if (activity.updateCountText(editText.getText())) {
      DialogHelper.showConfirm(
          activity,
          activity.getString(ResourceIds.dialog_confirm_update),
          new ConfirmUpdateListener(BioSaveClickListener.this));
    }

  }

}
