package net.galnoren.android.tweecha.core.activity;

/**
 * Implemented by the activity that hosts TimelineFragment and StreamingFragment. The fragments
 * report the page at their position and the first visible row of its list whenever the list
 * scrolls.
 */
public interface DimensionListener {
	public void onDimensionsChanged(final int position, final int scrolly);
}
