/*
 * Sends a long tweet's text through TwitterUtils.getShortenTextWithTwitLonger in the background.
 * On success, it hands the returned shorter text to the calling TweetActivity and has it post the
 * tweet. A spinner dialog that cannot be cancelled covers the request. Any exception is kept and
 * shown after the dialog closes, and the activity is then left untouched.
 */
package net.galnoren.android.tweecha.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import net.galnoren.android.tweecha.activity.TweetActivity;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.DialogUtils;

/**
 * TwitLongerに投稿するためのクラス.
 *
 */
public class PostTwitLongerTask extends AsyncTask<Void, Integer, Boolean> {
	/**
	 * Must be a TweetActivity, because onPostExecute casts it in order to set and post the text.
	 */
	private Context _context = null;
	private ProgressDialog _progressDialog = null;
	private String _username = "";
	private String _text = "";
	private long _inReplyToStatusId = 0L;
	private String _inReplyToScreenName = "";
	private String _filepath = "";
	private Exception _e = null;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param username ユーザ名
	 * @param text ツイートのテキスト
	 * @param inReplyToStatusId リプライ先ID
	 * @param inReplyToScreenName リプライ先ユーザ
	 * @param filepath 画像のファイルパス
	 */
	public PostTwitLongerTask(Context context, String username, String text, long inReplyToStatusId, String inReplyToScreenName, String filepath) {
		_context = context;
		_username = username;
		_text = text;
		_inReplyToStatusId = inReplyToStatusId;
		_inReplyToScreenName = inReplyToScreenName;
		_filepath = filepath;
	}

	@Override
	protected void onPreExecute() {
		// Unlike the other tasks, this dialog has a title and cannot be dismissed by the user, so
		// it stays open until onPostExecute closes it.
		_progressDialog = new ProgressDialog(_context);
		_progressDialog.setTitle(_context.getString(R.string.dialog_post_tweet));
		_progressDialog.setMessage(_context.getString(R.string.dialog_post_tweet_text));
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progressDialog.setCancelable(false);
		_progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// TwitLonger APIに接続して、短縮したテキストを取得する
			_text = TwitterUtils.getShortenTextWithTwitLonger(_username, _text, _inReplyToStatusId, _inReplyToScreenName, _filepath);
		} catch (Exception e) {
			// Every exception type is caught here, so a failure always reaches onPostExecute as
			// false with _e set.
			_e = e;
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		DialogUtils.dismiss(_progressDialog);

		if (_e != null) {
			TweechaUtils.showError(_context, _e, null);
		}

		if (result) {
			// Overwrites whatever text the activity holds with the result, then posts it at once.
			final TweetActivity tweetActivity = (TweetActivity) _context;
			tweetActivity.setText(_text);
			tweetActivity.postTweet();
		}
	}
}
