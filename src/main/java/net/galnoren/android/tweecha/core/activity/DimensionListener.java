/*
 * A one-method callback interface for reporting a position together with a vertical scroll value.
 */
package net.galnoren.android.tweecha.core.activity;

public interface DimensionListener {
	public void onDimensionsChanged(final int position, final int scrolly);
}
