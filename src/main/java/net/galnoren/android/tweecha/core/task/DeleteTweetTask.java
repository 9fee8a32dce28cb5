/*
 * Deletes a tweet on Twitter, then removes it from a stored tweet list, with a progress dialog
 * shown while it runs. The constructor reads the TweetData from TweetDataCache straight away, so
 * cache read errors are thrown to the caller before the task starts. The background step destroys
 * the status by its original id, removes the tweet's key from the list's item ids and saves the
 * list through the SQLite helper. onPostExecute closes the dialog, shows any stored error, and on
 * success refreshes the adapter and shows a deleted toast.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.adapter.TweetAdapter;
import net.galnoren.android.tweecha.core.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.core.util.TweechaCore;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.util.DialogUtils;

import twitter4j.TwitterException;

public class DeleteTweetTask extends AsyncTaskOnExecutor<Void, Void, Boolean> {

	private ProgressDialog _dialog = null;
	private Exception _e = null;
	private Context _context = null;
	private TweetAdapter _tweetAdapter = null;
	private TweetList _tweetList = null;
	private String _tweetDataId = "";
	private TweetData _tweetData = null;

	public DeleteTweetTask(Context context, TweetAdapter tweetAdapter, TweetList tweetList, String tweetDataId) throws IOException, ClassNotFoundException, ParseException {
		_context = context;
		_tweetAdapter = tweetAdapter;
		_tweetList = tweetList;
		_tweetDataId = tweetDataId;
		// The tweet is loaded once here; doInBackground needs its original id and key.
		_tweetData = TweetDataCache.get(context, _tweetDataId);
	}

	@Override
	protected void onPreExecute() {
		_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			TweechaCore.getTwitterInfo(_context).getTwitter().destroyStatus(_tweetData.getOriginalId());

			List<String> ids = _tweetList.getItemIds();
			// The local list is only changed after destroyStatus returns, so a TwitterException
			// leaves the stored list untouched.
			ids.remove(_tweetData.getKey());

			TweechaSQLiteOpenHelper.getInstance(_context).insertOrReplaceTweetList(_tweetList);
		}
		catch (TwitterException e) {
			_e = e;
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		DialogUtils.dismiss(_dialog);

		if (_e != null) {
			TweechaUtils.showError(_context, _e, null);
		}

		if (result) {
			// The adapter is told to redraw only on success, after the saved list was updated.
			_tweetAdapter.notifyDataSetChanged();
			DialogUtils.showInfoToast(_context, _context.getResources().getString(R.string.info_tweet_deleted));
		}
	}

}
