/*
 * Package-private class with no members, so it carries no behavior.
 */
package net.galnoren.android.tweecha.core;

class CoreStub {

}
