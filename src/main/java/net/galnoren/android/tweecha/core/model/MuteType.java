/*
 * Kinds of mute rule; Mute stores the constant's name() as the rule name.
 */
package net.galnoren.android.tweecha.core.model;

public enum MuteType {
    user,
    app,
    text,
    retwees;
}
