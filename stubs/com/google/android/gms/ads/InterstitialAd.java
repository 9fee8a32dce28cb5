/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd (the full-screen ad) of the Google Mobile
 * Ads SDK (Play Services), which is not available here. An ad never loads: loadAd reports
 * ERROR_CODE_NO_FILL to the listener later on the main thread, isLoaded() stays false and show()
 * shows nothing, so nothing that waits for the ad to be closed ever runs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w("Ads", "The interstitial has not loaded yet (stand-in SDK: no ad is ever served).");
    }
}
