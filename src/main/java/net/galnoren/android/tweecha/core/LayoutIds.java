/*
 * Holds one int id, set in a static block, so readers don't inline it.
 */
package net.galnoren.android.tweecha.core;

public final class LayoutIds {
    public static final int activity_preference;

    static {
        activity_preference = 2131034112;
    }
}
