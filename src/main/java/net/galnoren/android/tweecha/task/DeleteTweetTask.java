/*
 * Deletes one tweet on Twitter in the background, then removes its key from a TweetList, saves
 * that list to the database and refreshes the adapter. The tweet is looked up in TweetDataCache
 * when the task is built, so a lookup failure throws from the constructor before any dialog
 * appears. The progress and error dialogs run on the UI thread around the background call.
 */
package net.galnoren.android.tweecha.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import net.galnoren.android.tweecha.adapter.TweetAdapter;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.util.DialogUtils;

import twitter4j.TwitterException;

public class DeleteTweetTask extends AsyncTask<Void, Void, Boolean> {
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
		// Resolved on the caller's thread, so cache read errors reach the caller as the declared
		// exceptions.
		_tweetData = TweetDataCache.get(_context, _tweetDataId);
	}

	@Override
	protected void onPreExecute() {
		_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The tweet is deleted on Twitter before the local list is touched, so if destroyStatus
		// throws, the list and database stay unchanged.
		try {
			// Twitterに接続
			TweechaCore.getTwitterInfo(_context).getTwitter().destroyStatus(_tweetData.getOriginalId());
			final List<String> ids = _tweetList.getItemIds();
			// Removes the entry by key, not by original id, and the whole list is then saved,
			// replacing its stored row.
			ids.remove(_tweetData.getKey());
			TweechaSQLiteOpenHelper.getInstance(_context).insertOrReplaceTweetList(new TweetList[]{_tweetList});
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
			TweechaUtils.showError(_context, _e, null);
		}
		// result is true only when no TwitterException was caught, so the error display and the
		// success branch never both run.
		if (result) {
			_tweetAdapter.notifyDataSetChanged();
			DialogUtils.showInfoToast(_context, _context.getResources().getString(R.string.info_tweet_deleted));
		}
	}
}
