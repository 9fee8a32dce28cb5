/*
 * Handles the yes/no answer to the full-screen ads question shown after a trial is granted. A
 * positive answer turns on automatic ad display and shows a notice whose button closes the
 * activity. Any other answer turns on manual display and closes the activity at once.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.UpdateMode;
import net.galnoren.android.util.DialogHelper;

class AdsChoiceListener implements DialogInterface.OnClickListener {
  final TrialPeriodPresenter owner;

  AdsChoiceListener(TrialPeriodPresenter presenter) {
    this.owner = presenter;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Any button that DialogHelper.isPositiveResult rejects takes the manual branch.
    if (DialogHelper.isPositiveResult(which)) {
      AppSettings.setAutomaticallyDisplayAds(owner.activity, UpdateMode.auto);
      DialogHelper.showInfoWithAction(
          owner.activity,
          owner.activity.getString(ResourceIds.enabled_the_full_screen_ads),
          new FullScreenAdsListener(this));
    }
    else {
      AppSettings.setAutomaticallyDisplayAds(owner.activity, UpdateMode.manual);
      owner.activity.finish();
    }
  }
}
