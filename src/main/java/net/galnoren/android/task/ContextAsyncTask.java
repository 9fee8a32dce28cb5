package net.galnoren.android.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

/**
 * Base task with Object params and result; subclasses read and write the context and error fields
 * directly.
 */
public abstract class ContextAsyncTask extends AsyncTask<Object, Void, Object> {
	protected Context context;
	protected Exception error;

	// Runs serially up to API 10, on the thread pool from API 11 on.
	@SuppressLint("NewApi")
	public AsyncTask<Object, Void, Object> executeParallel(Object... params) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			return super.execute(params);
		} else {
			return super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}
}
