package net.galnoren.android.tweecha.core.activity;

import com.google.android.gms.ads.AdListener;

/**
 * Relays interstitial events to the presenter. Only onAdClosed and onAdLoaded act; the others just
 * call super.
 */
class TrialAdListener extends AdListener {

  final TrialPeriodPresenter owner;

  TrialAdListener(TrialPeriodPresenter presenter) {
    this.owner = presenter;
  }

  @Override
  public void onAdClosed() {
    super.onAdClosed();
    // The trial is granted only from this callback.
    owner.onTrialGranted();
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    super.onAdFailedToLoad(errorCode);
  }

  @Override
  public void onAdLeftApplication() {
    super.onAdLeftApplication();
  }

  @Override
  public void onAdOpened() {
    super.onAdOpened();
  }

  @Override
  public void onAdLoaded() {
    super.onAdLoaded();
    // the user asked for the ad before it was ready
    if (owner.trialStarted) {
      owner.interstitialAd.showInterstitial();
    }
  }

}
