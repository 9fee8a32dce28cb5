/*
 * Stand-in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK (Play Services),
 * which is not available here. Only the size the code asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** Full screen width, height chosen by the SDK (the SDK's -1 / -2). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
