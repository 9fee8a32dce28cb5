/*
 * Closes the trial activity, reached through AdsChoiceListener's presenter, when the ads-enabled
 * notice's button is pressed.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

class FullScreenAdsListener implements DialogInterface.OnClickListener {
  final AdsChoiceListener owner;

  FullScreenAdsListener(AdsChoiceListener listener) {
    this.owner = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.owner.activity.finish();
  }

}
