/*
 * Checked exception that carries no message and no cause.
 */
package net.galnoren.android.tweecha;

public class TweechaException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public TweechaException() {
		super();
	}
}
