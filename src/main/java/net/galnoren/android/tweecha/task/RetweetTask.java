/*
 * Retweets a status by id in the background. On success it stores the given screen name in
 * preferences, shows a toast and notifies a listener. A TwitterException is kept and shown with an
 * action entry of retweet; in that case the preference and the listener are left untouched.
 */
package net.galnoren.android.tweecha.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import net.galnoren.Parameters;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.util.DialogUtils;

import twitter4j.TwitterException;

public class RetweetTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * プログレスダイアログ.
	 */
	private ProgressDialog _dialog = null;
	/**
	 * Exceptionを格納する.
	 */
	private Exception _e = null;
	/**
	 * コンテキスト
	 */
	private Context _context = null;
	/**
	 * ID
	 */
	private long _id = 0L;
	/**
	 * 投稿したユーザの名前
	 */
	private String _screenName = null;
	/**
	 * リスナー.
	 */
	private RetweetTaskListener _listener = null;

	/**
	 * インターフェース.
	 *
	 */
	public interface RetweetTaskListener {
		public void onPostRetweet();
	}

	/**
	 * screenName is used only for the stored preference; the retweet call itself uses only id.
	 */
	public RetweetTask(Context context, long id, String screenName, RetweetTaskListener listener) {
		_context = context;
		_id = id;
		_screenName = screenName;
		_listener = listener;
	}

	@Override
	protected void onPreExecute() {
		_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			TweechaCore.getTwitterInfo(_context).getTwitter().retweetStatus(_id);
			return true;
		} catch (TwitterException e) {
			_e = e;
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		DialogUtils.dismiss(_dialog);
		if (_e != null) {
			final Parameters parameters = new Parameters();
			parameters.put("action", "retweet");
			TweechaUtils.showError(_context, _e, parameters);
		} else if (result) {
			// Retweetした相手を記憶する
			TweechaPreference.setRetweetedScreenName(_context, _screenName);
			DialogUtils.showInfoToast(_context, _context.getString(R.string.info_retweet));
			// The listener must be non-null when the retweet succeeds, and it is not called on
			// failure.
			_listener.onPostRetweet();
		}
	}
}
