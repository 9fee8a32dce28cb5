/*
 * Sends a direct message in the background while a progress dialog is shown; execute takes two
 * strings, which are passed in order as the recipient and the text to sendDirectMessage. On
 * success the hosting activity is closed, and in every outcome postExecute2 dismisses the dialog
 * and reports the result. The report is a toast, or a warning when an error code was set.
 */
package net.galnoren.android.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import net.galnoren.StringUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.tweecha.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class SendMessageTask extends AsyncTask<String, Integer, Boolean> {

	private Context _context = null;
	private Twitter _twitter = null;
	private ProgressDialog _progressDialog = null;
	private String _message;
	private String _errorCode;

	public SendMessageTask(Context context, Twitter twitter) {
		_context = context;
		_twitter = twitter;
	}

	@Override
	protected void onPreExecute() {
		_progressDialog = DialogUtils.showProgress(_context,
			_context.getString(R.string.info_connecting));
	}

	@Override
	protected Boolean doInBackground(String... strings) {
		// Allows three attempts. After the first and second failure with a status starting with 4
		// or 5 (such as 503 or 404), repeat drops to 2 and then 1 and the loop continues. The
		// third such failure takes it to 0 and ends the task with code A. Any other status fails
		// at once with code B.
		int repeat = 3;
		while (!isCancelled()) {
			try {
				_twitter.sendDirectMessage(strings[0], strings[1]);

				// ループを抜ける
				break;
			} catch (TwitterException e) {
				Integer statusCode = e.getStatusCode();
				if (statusCode.toString().startsWith("5")
					|| statusCode.toString().startsWith("4")) {
					if (--repeat <= 0) {
						_errorCode = "SendMessageTask-A";
						_message = _context.getString(
							R.string.error_unknown_access_with_code,
							statusCode.toString());
						return false;
					} else {
						continue;
					}
				} else {
					_errorCode = "SendMessageTask-B";
					_message = _context.getString(R.string.error_unknown_access);
					return false;
				}
			}
		}

		_message = _context.getString(R.string.info_send);
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (_progressDialog != null) {
			_progressDialog.isShowing();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		postExecute2(false);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// ダイレクトメッセージウィンドウを閉じる
		Activity activity = (Activity) _context;
		// The message window is closed only when the message was sent. The result is then reported
		// through the same context.
		if (result) {
			activity.finish();
		}

		postExecute2(result);
	}

	protected void postExecute2(Boolean result) {
		// プログレスダイアログが表示されたままなら削除
		DialogUtils.dismiss(_progressDialog);

		// A cancelled run reports the cancel message, as a toast unless a failure had already set
		// _errorCode.
		if (!result && isCancelled()) {
			_message = _context.getString(R.string.info_cancelled);
		}

		// 送信結果をトーストで報告
		if (StringUtils.isNullOrEmpty(_errorCode)) {
			DialogUtils.showInfoToast(_context, _message);
		} else {
			DialogUtils.showWarning2(_context, _errorCode, "doInBackground",
				_message);
		}
	}
}
