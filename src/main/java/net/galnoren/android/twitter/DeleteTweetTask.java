/*
 * Deletes one tweet in the background while a progress dialog is shown. The tweet is loaded from
 * TweetDataCache when the task is built and removed on Twitter by its original status id. It is
 * then dropped from the given timeline list, which is saved back to SQLite. Afterwards, on the UI
 * thread, the dialog is dismissed, any error is shown, and on success the adapter is refreshed.
 */
package net.galnoren.android.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import net.galnoren.android.DialogUtils;
import net.galnoren.android.tweecha.Program;
import net.galnoren.android.tweecha.R;
import net.galnoren.android.tweecha.TweechaSQLiteOpenHelper;

import twitter4j.TwitterException;

public class DeleteTweetTask extends AsyncTask<Void, Void, Boolean> {
	private ProgressDialog _dialog   = null;
	private Exception _e             = null;
	private Context _context         = null;
	private TweetAdapter _tweetAdapter = null;
	private TweetList _tweetList     = null;

	private String _tweetDataId      = "";
	private TweetData _tweetData     = null;

	public DeleteTweetTask(Context context,
						   TweetAdapter tweetAdapter,
						   TweetList tweetList,
						   String tweetDataId) throws IOException, ClassNotFoundException, ParseException {
		super();
		this._context      = context;
		this._tweetAdapter = tweetAdapter;
		this._tweetList    = tweetList;
		this._tweetDataId  = tweetDataId;
		// The tweet is loaded on the constructing thread, so cache or database errors surface as
		// constructor exceptions before the task starts.
		this._tweetData    = TweetDataCache.get(context, _tweetDataId);
	}

	@Override
	protected void onPreExecute() {
		_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		try {
			// The remote deletion runs first; if it throws, the local list is neither edited nor
			// saved.
			Program.getTwitterInfo(_context).getTwitter().destroyStatus(_tweetData.getOriginalId());
			List<String> ids = _tweetList.getItemIds();
			ids.remove(_tweetData.getKey());
			TweechaSQLiteOpenHelper.getInstance(_context).insertOrReplaceTweetList(new TweetList[]{_tweetList});
			result = true;
		} catch(TwitterException e) {
			_e = e;
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		DialogUtils.dismiss(_dialog);
		// The error is read from the field set in doInBackground, because that method runs off the
		// UI thread and cannot show it there.
		if(_e != null) TwitterUtils.showError(_context, _e, null);
		if(result) {
			_tweetAdapter.notifyDataSetChanged();
			DialogUtils.showInfoToast(_context, _context.getResources().getString(R.string.info_tweet_deleted));
		}
	}
}
