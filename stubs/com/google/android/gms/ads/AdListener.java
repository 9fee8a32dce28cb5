/*
 * Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK (Play Services),
 * which is not available here. Same callbacks, all empty; the stand-in ads only ever report
 * onAdFailedToLoad, so no ad is loaded, opened or closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
