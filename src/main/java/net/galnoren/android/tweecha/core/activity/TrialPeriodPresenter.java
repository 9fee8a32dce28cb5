/*
 * Drives the trial screen: one button earns a trial by watching an interstitial ad, and the other
 * starts the monthly subscription purchase. Pressing the trial button before the ad is ready sets
 * trialStarted and shows a loading label, and TrialAdListener then shows the ad once it loads.
 * Closing the ad calls onTrialGranted, which sets RESULT_OK and shows either a notice or an ads
 * question. A completed "prime_plus" purchase also ends the screen with RESULT_OK.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import net.galnoren.android.ads.AdManager;
import net.galnoren.android.text.ActivityViews;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.Edition;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.tweecha.core.action.SubscriptionListener;
import net.galnoren.android.tweecha.core.action.UpdateMode;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

public class TrialPeriodPresenter extends ActivityViews implements View.OnClickListener, SubscriptionListener {
  public Edition settings;
  public final Button trialButton;
  public final Button donateButton;
  public AdManager interstitialAd;
  /**
   * When true, the ad is shown as soon as it loads; TrialAdListener reads it.
   */
  public boolean trialStarted = false;

  public TrialPeriodPresenter(Activity activity) {
    super(activity);
    this.settings = Edition.detect(activity);
    this.trialButton = findButton(ViewIds.getTheTrialPeriodButton);
    this.donateButton = findButton(ViewIds.donateEveryMonthButton);
    this.trialButton.setOnClickListener(this);
    this.donateButton.setOnClickListener(this);
    this.interstitialAd = new AdManager(activity);
    this.interstitialAd.loadInterstitial(this.settings.interstitialAdUnit, new TrialAdListener(this));
    // If automatic ad display is already on, the ad is shown once it loads, without a tap.
    this.trialStarted = UpdateMode.auto == AppSettings.getAutomaticallyDisplayAds(activity);
    if (this.trialStarted) {
      showLoadingText();
    }
  }

  public void showLoadingText() {
    trialButton.setText(ResourceIds.info_loading);
  }

  @Override
  public void onClick(View v) {
    long id = v.getId();
    if (id == ViewIds.getTheTrialPeriodButton) {
      // A false result defers showing to TrialAdListener.onAdLoaded through trialStarted.
      if (!interstitialAd.showInterstitial()) {
        trialStarted = true;
        showLoadingText();
      }
    }
    else if (id == ViewIds.donateEveryMonthButton) {
      // Requires the activity to be a GetTheTrialPeriodActivity, or the cast fails.
      EditionUtil.startPrimePurchase(activity, ((GetTheTrialPeriodActivity) activity).billingHelper, this);
    }
  }

  final void onTrialGranted() {
    activity.setResult(Activity.RESULT_OK);
    // Under manual display, the two messages are joined into one dialog asking whether to turn on
    // automatic ads.
    if (UpdateMode.manual == AppSettings.getAutomaticallyDisplayAds(activity)) {
      String message = activity.getString(ResourceIds.you_ve_got_the_trial_period_of_the_PRO_features) + activity.getString(ResourceIds.confirm_automatically_display_fullscreen_ads);
      DialogHelper.showConfirmYesNo(activity, message, new AdsChoiceListener(this));
    }
    else {
      DialogHelper.showInfoWithAction(
          activity,
          activity.getString(ResourceIds.you_ve_got_the_trial_period_of_the_PRO_features),
          new TrialDismissListener(this));
    }
  }

  @Override
  public void onSubscribed(String productId) {

    if (StringUtils.isEqual("prime_plus", productId)) {
      activity.setResult(Activity.RESULT_OK);
      activity.finish();
    }
  }

}
