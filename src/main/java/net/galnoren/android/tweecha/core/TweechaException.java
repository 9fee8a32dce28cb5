/*
 * Checked exception type for the app's own errors, with no extra fields.
 */
package net.galnoren.android.tweecha.core;

public class TweechaException extends Exception {

	private static final long serialVersionUID = 1L;

}
