/*
 * Declares a final class with no members.
 */
package net.galnoren.android;

public final class AppConstants {
}
