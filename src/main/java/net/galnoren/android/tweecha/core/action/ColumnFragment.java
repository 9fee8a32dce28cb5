/*
 * Lets menu code clear a column without knowing its concrete class.
 */
package net.galnoren.android.tweecha.core.action;

public interface ColumnFragment {
	void clearColumn();
}
