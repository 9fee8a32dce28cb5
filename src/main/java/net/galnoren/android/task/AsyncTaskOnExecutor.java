/*
 * Lets subclasses start tasks in parallel on newer platforms and holds the context and exception
 * fields they share.
 */
package net.galnoren.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

/**
 * execute()による実行はシングルスレッドで実行され、マルチスレッドで実行したい場合には
 * AsyncTask#THREAD_POOL_EXECUTORを使う必要がある。
 */
public abstract class AsyncTaskOnExecutor<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	protected Context _context;
	protected Exception _e;

	public AsyncTask<Params, Progress, Result> execute2(Params... params)
	{
		// Up to API level 10 (GINGERBREAD_MR1) plain execute is used; later levels run on the
		// shared thread pool.
		return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
				? super.execute(params)
				: super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
