/*
 * Handles a click in a dialog about a list member. The dialog always closes, and only the positive
 * button (-1) asks the hosting list member activity to remove that member by key.
 */
package net.galnoren.android.tweecha.core;

import android.content.DialogInterface;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.tweecha.core.activity.ListMemberActivity;

class ListMemberDialogListener implements DialogInterface.OnClickListener {
  final TweetItemBinder parent;
  final TweetData member;

  ListMemberDialogListener(TweetItemBinder parent, TweetData member) {
    this.parent = parent;
    this.member = member;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if (-1 == which) {
      ((ListMemberActivity) parent.activity).removeMember(member.toKey());
    }
  }
}
