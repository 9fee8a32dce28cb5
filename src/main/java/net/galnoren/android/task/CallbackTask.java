/*
 * Runs a Callback through AsyncTask. runTask runs on a worker thread with the execute arguments,
 * then onResult gets its return value on the UI thread, with an optional progress dialog shown in
 * between.
 */
package net.galnoren.android.task;

import android.app.ProgressDialog;
import android.content.Context;

import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

public class CallbackTask extends ContextAsyncTask {

	protected ProgressDialog progressDialog;
	protected Callback callback;
	protected String message;

	public CallbackTask(Context context, String message, Callback callback) {
		this.context = context;
		this.callback = callback;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		if (!StringUtils.isEmpty(message)) {
			progressDialog = DialogHelper.showProgress(context, message);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return callback.runTask(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs even when no dialog was shown, passing null in that case; dismissal comes before
		// onResult.
		DialogHelper.dismissDialog(progressDialog);
		callback.onResult(result);
	}
}
