/*
 * Holds a single named int constant, valued 0x7f090000, with no logic.
 */
package net.galnoren.android.tweecha.core;

public final class PluralResourceIds {
	public static final int twitter_new_tweets = 0x7f090000;
}
