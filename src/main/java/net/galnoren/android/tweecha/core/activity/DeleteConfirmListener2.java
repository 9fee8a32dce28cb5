/*
 * Confirm-dialog handler for deleting one draft: on the positive button it removes the draft and
 * then rebuilds the fragment's list.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

import net.galnoren.android.tweecha.core.model.Bookmark;

class DeleteConfirmListener2 implements DialogInterface.OnClickListener {

  final DraftFragment fragment;
  final Bookmark draftItem;

  DeleteConfirmListener2(DraftFragment fragment, Bookmark draftItem) {
    this.fragment = fragment;
    this.draftItem = draftItem;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if (DialogInterface.BUTTON_POSITIVE == which) {
      // Deletion has to come first because loadDrafts rebuilds the list from the activity's map.
      fragment.deleteDraft(draftItem);
      fragment.loadDrafts();
    }
  }

}
