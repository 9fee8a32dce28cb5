/*
 * Shows a progress dialog while a subclass's runInBackground runs, then closes it from
 * dismissProgress on the UI thread. Both hooks do nothing else here, so subclasses override them.
 * An override of dismissProgress must call super, or the dialog stays open.
 */
package net.galnoren.android.task;

import android.app.ProgressDialog;
import android.content.Context;

import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

public class ProgressTask extends ContextAsyncTask {
	/**
	 * Kept apart from the inherited context field, which this constructor leaves unset.
	 */
	protected Context activityContext = null;
	private String message = "";
	private ProgressDialog progressDialog = null;

	public ProgressTask(Context context, String message) {
		this.activityContext = context;
		this.message = message;
	}
	
	@Override
	protected void onPreExecute() {
		if (!StringUtils.isEmpty(this.message)) {
			progressDialog = DialogHelper.showProgress(this.activityContext, this.message);
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground((Void[])params);
	}
	
	protected Void runInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		dismissProgress((Void)result);
	}
	
	protected void dismissProgress(Void result) {
		DialogHelper.dismissDialog(progressDialog);
	}

}
