/*
 * Turns the tweet text into a shortened version through TwitterUtils.getShortenTextWithTwitLonger,
 * then hands it back to the TweetActivity to post. A non-cancelable spinner dialog covers the
 * background call. Any exception is stored and gives false, and onPostExecute then shows it. On
 * success the context is cast to TweetActivity, so the task must be built with that activity as
 * its context.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.ProgressDialog;
import android.content.Context;

import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.activity.TweetActivity;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.DialogUtils;

public class PostTwitLongerTask extends AsyncTaskOnExecutor<Void, Integer, Boolean> {

	private ProgressDialog _progressDialog;
	private Exception _e;

	private Context _context;

	private String _username;
	private String _text;
	private long _inReplyToStatusId;
	private String _inReplyToScreenName;
	private String _filepath;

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
		_progressDialog = new ProgressDialog(_context);

		_progressDialog.setTitle(_context.getString(R.string.dialog_post_tweet));
		_progressDialog.setMessage(_context.getString(R.string.dialog_post_tweet_text));
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// setCancelable(false) keeps the back key from closing the dialog while the request runs.
		_progressDialog.setCancelable(false);
		_progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			// _text is replaced only when the call returns; on an exception it keeps the original
			// text.
			_text = TwitterUtils.getShortenTextWithTwitLonger(_username, _text, _inReplyToStatusId, _inReplyToScreenName, _filepath);
		}
		catch (Exception e) {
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

			// Casting the context means any other context type throws here; setText must come
			// before postTweet so the shortened text is what gets posted.
			TweetActivity tweetActivity = (TweetActivity) _context;
			tweetActivity.setText(_text);
			tweetActivity.postTweet();
		}
	}

}
