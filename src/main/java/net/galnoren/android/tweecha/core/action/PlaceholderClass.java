/*
 * Declares an empty public class with no members or behaviour.
 */
package net.galnoren.android.tweecha.core.action;

public class PlaceholderClass {

}
