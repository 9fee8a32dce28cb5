/*
 * Sends a direct message through the given Twitter instance, with params[0] as the recipient
 * screen name and params[1] as the text. It retries when Twitter answers with a 4xx or 5xx status.
 * A progress dialog covers the send. Cancelling dismisses the dialog and shows a cancelled toast
 * through postExecute2. On success the hosting Activity is finished and a sent toast is shown; on
 * failure only the error is shown.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.util.DialogUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/*-
 * ダイレクトメッセージを送信するタスク
 */
public class SendMessageTask extends AsyncTaskOnExecutor<String, Integer, Boolean> {

	private ProgressDialog _progressDialog;
	private Exception _e;
	private String _message;

	private Context _context;
	private Twitter _twitter;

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

		// Allows three attempts: the first failure leaves 2 and retries, the second leaves 1 and
		// retries, and the third reaches 0 and stores the error.
		int errorCount = 3;

		// Cancellation is checked before each attempt, so a cancel stops further retries.
		while (!isCancelled()) {

			try {
				_twitter.sendDirectMessage(params[0], params[1]);
				break;
			}
			catch (TwitterException e) {

				// 4xx/5xx はエラー回数の上限まで再試行する
				Integer statusCode = e.getStatusCode();
				// Only the first digit of the status code is checked, so 404 and 503 both retry;
				// any other code fails on the first try.
				if (statusCode.toString().startsWith("5") || statusCode.toString().startsWith("4")) {
					if (--errorCount > 0) {
						continue;
					}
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

		if (_progressDialog == null || !_progressDialog.isShowing()) {

			return;
		}
	}

	@Override
	protected void onCancelled() {

		super.onCancelled();

		DialogUtils.dismiss(_progressDialog);

		// postExecute2(false) is called only from here, where isCancelled() is true, so the toast
		// shows the cancelled message.
		postExecute2(false);
	}

	@Override
	protected void onPostExecute(Boolean result) {

		DialogUtils.dismiss(_progressDialog);

		if (_e != null) {

			TweechaUtils.showError(_context, _e, null);
		}

		if (result) {

			((Activity)_context).finish();
			postExecute2(result);
		}
	}

	/**
	 * 送信後処理
	 */
	protected void postExecute2(Boolean result) {

		if (!result) {

			if (isCancelled()) {

				_message = _context.getString(R.string.info_cancelled);
			}
		}

		// On success _message holds the sent text set in doInBackground; after a cancel it holds
		// the cancelled text.
		DialogUtils.showInfoToast(_context, _message);
	}
}
