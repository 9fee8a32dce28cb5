/*
 * Checked exception type adding no fields, constructors or methods to Exception.
 */
package net.galnoren.android.tweecha.core;

@SuppressWarnings("serial")
public class CoreException extends Exception {
}
