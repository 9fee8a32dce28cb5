/*
 * An empty package-private class with no fields or methods.
 */
package net.galnoren.android.tweecha.core.action;

class EnumSwitchMap {

}
