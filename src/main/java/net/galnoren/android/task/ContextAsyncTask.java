package net.galnoren.android.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

/**
 * Base task; subclasses name its params, progress and result types, or take it raw with Object
 * ones, and read and write the context and error fields directly.
 * directly.
 */
public abstract class ContextAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	protected Context context;
	protected Exception error;

	// Runs serially up to API 10, on the thread pool from API 11 on.
	@SuppressLint("NewApi")
	public AsyncTask<Params, Progress, Result> executeParallel(Params... params) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			return super.execute(params);
		} else {
			return super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}
}
