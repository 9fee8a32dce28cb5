/*
 * Closes the trial activity when the button on the trial-granted notice is pressed; this notice is
 * used when ads already display automatically.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

class TrialDismissListener implements DialogInterface.OnClickListener {
  final TrialPeriodPresenter owner;

  TrialDismissListener(TrialPeriodPresenter owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.activity.finish();
  }
}
