/*
 * Activity that exists only to show one full-screen interstitial ad. onCreate requests the ad,
 * onReceiveAd shows it as soon as it loads, and the activity finishes when the ad is dismissed or
 * fails to load, so the user goes back to the previous screen.
 */
package net.galnoren.android.admob;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class InterstitialActivity extends Activity implements AdListener {
	protected InterstitialAd _interstitial;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interstitial);
		
		_interstitial = new InterstitialAd(this, "YOUR_ADMOB_AD_UNIT_ID");
		final AdRequest adRequest = new AdRequest();
		_interstitial.setAdListener(this);
		// Loading is asynchronous, and its outcome arrives through this activity's AdListener
		// callbacks.
		_interstitial.loadAd(adRequest);
	}

	@Override
	public void onDismissScreen(Ad ad) {
		Log.d("MY_TEST_LOG", "onDismissScreen");
		// Closing the ad also closes this host activity.
		finish();
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		Log.d("MY_TEST_LOG", "onLeaveApplication");
	}

	@Override
	public void onPresentScreen(Ad ad) {
		Log.d("MY_TEST_LOG", "onPresentScreen");
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.d("MY_TEST_LOG", "Did Receive Ad");
		// Shown only from this callback, after the ad has loaded.
		_interstitial.show();
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		Log.d("MY_TEST_LOG", "failed to receive ad (" + errorCode + ")");
		// On failure there is nothing to show, so the activity ends instead of leaving its own
		// layout on screen.
		finish();
	}
}
