/*
 * Declares a final class with no members, so it holds no constants.
 */
package net.galnoren.android.tweecha.core;

public final class ConstantsHolder {
}
