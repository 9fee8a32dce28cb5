/*
 * Sends one direct message in the background, retrying on 4xx and 5xx errors, then closes the
 * calling Activity and shows a toast. execute takes two strings, passed in order to
 * sendDirectMessage as the recipient screen name and the text. Cancellation dismisses the dialog
 * and shows the cancelled message through postExecute2 instead of onPostExecute.
 */
package net.galnoren.android.tweecha.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.util.DialogUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class SendMessageTask extends AsyncTask<String, Integer, Boolean> {
	private ProgressDialog _progressDialog = null;
	private Context _context = null;
	private Twitter _twitter = null;
	private Exception _e = null;
	private String _message = null;

	public SendMessageTask(Context context, Twitter twitter) {
		_context = context;
		_twitter = twitter;
	}

	@Override
	protected void onPreExecute() {
		_progressDialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Decremented before the check, so the send is tried at most three times: the first
		// failure leaves 2, the second 1, and the third reaches 0, so the task gives up. For
		// example, three 503 responses in a row end with _e set and false.
		int retryCount = 3;

		while (!isCancelled()) {
			try {
				_twitter.sendDirectMessage(params[0], params[1]);
				break;
			} catch (TwitterException e) {
				// The code is matched on the first digit of its text. Any other code, such as one
				// below 400, fails at once with no retry.
				final Integer statusCode = e.getStatusCode();
				// 4xx/5xxの場合は回数制限付きで再送する
				if (statusCode.toString().startsWith("5") || statusCode.toString().startsWith("4")) {
					if (0 >= --retryCount) {
						_e = e;
						return false;
					}
					continue;
				}
				_e = e;
				return false;
			}
		}

		_message = _context.getString(R.string.info_send);
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (_progressDialog != null) {
			_progressDialog.isShowing();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		DialogUtils.dismiss(_progressDialog);
		postExecute2(false);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		DialogUtils.dismiss(_progressDialog);
		if (_e != null) {
			TweechaUtils.showError(_context, _e, null);
		}
		// The context must be an Activity. It is finished before the toast is shown, and the toast
		// uses the success text stored at the end of doInBackground.
		if (result) {
			((Activity) _context).finish();
			postExecute2(result);
		}
	}

	/**
	 * Replaces the message with the cancelled text only when the task was cancelled with a false
	 * result; otherwise _message holds the success text.
	 */
	protected void postExecute2(Boolean result) {
		if (!result && isCancelled()) {
			_message = _context.getString(R.string.info_cancelled);
		}
		DialogUtils.showInfoToast(_context, _message);
	}
}
