/*
 * Declares a second empty final class, with no members at all.
 */
package net.galnoren.android.model;

public final class PlaceholderTwo {
}
