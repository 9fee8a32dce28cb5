/*
 * Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (Play Services),
 * which is not available here. A request carries nothing; the stand-in ad views answer every
 * request with ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The ad request was successful, but no ad was returned (the SDK's value). */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
