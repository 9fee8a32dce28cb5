/*
 * Splits work into a background step and a step that handles its result.
 */
package net.galnoren.android.task;

public interface Callback {
	Object runTask(Object... params);

	void onResult(Object result);
}
