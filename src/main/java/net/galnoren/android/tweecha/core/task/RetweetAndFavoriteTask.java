/*
 * Retweets a status and then favorites a tweet, treating "already retweeted" and "already
 * favorited" errors as non-fatal. The retweet uses the id passed in, while the favorite uses the
 * cached TweetData's original id. doInBackground returns true only when both calls newly succeed.
 * Any other Twitter error stores that step's exception and stops; a retweet error skips the
 * favorite. onPostExecute reports a retweet error first. Otherwise it records the retweet and
 * notifies the listener with false. Then it either shows the favorite error or marks the tweet
 * favorited in cache and database and notifies the listener with true.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.IOException;
import java.text.ParseException;

import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.core.util.TweechaCore;
import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.util.DialogUtils;

import twitter4j.TwitterException;

public class RetweetAndFavoriteTask extends AsyncTaskOnExecutor<Void, Void, Boolean> {

	private ProgressDialog _dialog = null;
	private Exception _retweetException = null;
	private Exception _favoritedException = null;
	private Context _context = null;
	private long _id = 0L;
	private String _screenName = null;
	private RetweetAndFavoriteTaskListener _listener = null;
	private String _tweetDataId = "";
	private TweetData _tweetData = null;
	private String _retweetMessage = null;
	private String _favoriteMessage = null;
	private boolean _isRetweeted = false;
	private boolean _isFavorited = false;

	public interface RetweetAndFavoriteTaskListener {
		void onPostRetweetAndFavorite(boolean success);
	}

	public RetweetAndFavoriteTask(Context context, String tweetDataId, long id, String screenName,
			RetweetAndFavoriteTaskListener listener) throws IOException, ClassNotFoundException, ParseException {
		_context = context;
		_id = id;
		_screenName = screenName;
		_listener = listener;

		_tweetDataId = tweetDataId;
		// Read at construction, so cache read errors reach the caller and the favorite step has
		// the tweet's original id.
		_tweetData = TweetDataCache.get(_context, _tweetDataId);
	}

	@Override
	protected void onPreExecute() {
		_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			TweechaCore.getTwitterInfo(_context).getTwitter().retweetStatus(_id);
			_retweetMessage = _context.getString(R.string.info_retweet);
			_isRetweeted = true;
		}
		catch (TwitterException e) {
			// Only the already_retweeted code is tolerated; the message then says so and
			// _isRetweeted stays false.
			if (TweechaUtils.TwitterErrorCode.already_retweeted._errorCode != e.getErrorCode()) {
				_retweetException = e;
				e.printStackTrace();
				return false;
			}
			_retweetMessage = _context.getString(R.string.twitter_error_already_retweeted);
		}

		try {
			// Waits 100 ms between the two calls; an interrupt is only logged and the favorite
			// still runs.
			Thread.sleep(100);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			TweechaCore.getTwitterInfo(_context).getTwitter().createFavorite(_tweetData.getOriginalId());
			_favoriteMessage = _context.getString(R.string.info_favorite);
			_isFavorited = true;
		}
		catch (TwitterException e) {
			// The same rule applies to favorites: already_favorited sets a message and leaves
			// _isFavorited false.
			if (TweechaUtils.TwitterErrorCode.already_favorited._errorCode != e.getErrorCode()) {
				_favoritedException = e;
				e.printStackTrace();
				return false;
			}
			_favoriteMessage = _context.getString(R.string.info_already_favorited);
		}

		// For example, already retweeted plus a new favorite gives false, which later shows both
		// messages instead of the combined one.
		if (!_isRetweeted || !_isFavorited) {
			return false;
		}
		else {
			return true;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {

		DialogUtils.dismiss(_dialog);

		if (_retweetException != null) {
			TweechaUtils.showError(_context, _retweetException, null);
		}
		else {
			// Twitter API制限更新
			if (_isRetweeted) {
				// The retweet limit is updated only for a retweet made by this task, not an
				// "already retweeted" case.
				TweechaUtils.updateRetweetsLimit(_context);
			}

			TweechaPreference.setRetweetedScreenName(_context, _screenName);
			// The listener is called with false even before the favorite outcome is known, so on a
			// full success it is called twice, first false then true.
			_listener.onPostRetweetAndFavorite(false);

			if (_favoritedException != null) {
				TweechaUtils.showError(_context, _favoritedException, null);
			}
			else {
				// This is also reached when the tweet was already favorited on the server, so
				// local state is set to favorited either way.
				_tweetData.setFavorited(true);
				TweetDataCache.set(_tweetDataId, _tweetData);
				TweechaSQLiteOpenHelper.getInstance(_context).insertOrReplaceTweetData(_tweetData);

				// With both exceptions null, false here can only mean an "already" case, so both
				// messages are set and are joined by a newline.
				if (!result) {
					DialogUtils.showInfoToast(_context, _retweetMessage + "\n" + _favoriteMessage);
				}
				else {
					DialogUtils.showInfoToast(_context, _context
							.getString(R.string.info_retweet_and_favorite));
				}
				_listener.onPostRetweetAndFavorite(true);
			}
		}
	}

}
