/*
 * Runs caller-supplied work on a background thread and hands its result to the same callback on
 * the UI thread, optionally showing a progress dialog meanwhile.
 */
package net.galnoren.android.task;

import android.app.ProgressDialog;
import android.content.Context;

import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

/**
 * Task実行後にコールバックを呼ぶ汎用タスククラスです。
 */
public class CallbackAsyncTask extends AsyncTaskOnExecutor<Object, Object, Object>
{
	protected String _progressMessage;
	protected ProgressDialog _progressDialog;
	protected CallbackAsyncTaskCallback _callback;

	public CallbackAsyncTask(Context context, String progressMessage, CallbackAsyncTaskCallback callback)
	{
		this._context = context;
		this._callback = callback;
		this._progressMessage = progressMessage;
	}

	@Override
	protected void onPreExecute()
	{
		// A null or empty message shows no dialog, leaving _progressDialog null for the dismiss
		// call in onPostExecute.
		if (!StringUtils.isNullOrEmpty(this._progressMessage))
		{
			_progressDialog = DialogUtils.showProgress(_context, _progressMessage);
		}
	}
	@Override
	protected Object doInBackground(Object... params)
	{
		// The callback must be non-null, and params pass through unchanged, as execute2 received
		// them.
		return _callback.doInBackgroundCallbackAsyncTask(params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		DialogUtils.dismiss(_progressDialog);
		_callback.onPostExecuteCallbackAsyncTask(result);
	}
	public interface CallbackAsyncTaskCallback
	{
		Object doInBackgroundCallbackAsyncTask(Object... params);
		void onPostExecuteCallbackAsyncTask(Object result);
	}
}
