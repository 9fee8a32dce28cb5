/*
 * Toggles the favorite state of one cached tweet on Twitter, then writes the new state to
 * TweetDataCache and the database and reports it to a listener. The current state is read once in
 * the constructor and decides whether the background call creates or destroys the favorite. For
 * example, a tweet cached as favorited calls destroyFavorite, flips _favorited to false, shows the
 * unfavorite toast and passes false to onPostFavorite.
 */
package net.galnoren.android.tweecha.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.text.ParseException;

import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.util.DialogUtils;

import twitter4j.TwitterException;

public class FavoriteTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * プログレスダイアログ.
	 */
	private ProgressDialog _dialog = null;
	/**
	 * Exceptionを格納する.
	 */
	private Exception _e = null;
	/**
	 * コンテキスト.
	 */
	private Context _context = null;
	/**
	 * ツイートID.
	 */
	private String _tweetDataId = "";
	/**
	 * ツイートデータ.
	 */
	private TweetData _tweetData = null;
	/**
	 * お気に入り登録状態を表す.<br>
	 * お気に入り登録していたら<code>true</code>
	 */
	private Boolean _favorited = null;
	/**
	 * リスナー.
	 */
	private FavoriteTaskListener _listener = null;

	/**
	 * インターフェース.
	 *
	 */
	public interface FavoriteTaskListener {
		/**
		 * Called on the UI thread only after a successful toggle, with the new favorite state.
		 */
		public void onPostFavorite(boolean isFavorited);
	}

	public FavoriteTask(Context context, String tweetDataId, FavoriteTaskListener listener) throws IOException, ClassNotFoundException, ParseException {
		_context = context;
		_tweetDataId = tweetDataId;
		_tweetData = TweetDataCache.get(_context, _tweetDataId);
		// Snapshot taken at construction, so later changes to the cached tweet do not change which
		// call is made.
		_favorited = _tweetData.isFavorited();
		_listener = listener;
	}

	@Override
	protected void onPreExecute() {
		_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// _favoritedがtrueなら、お気に入り解除なのでTwitter4jのdestroyFavoriteを実行する
			if (_favorited) {
				TweechaCore.getTwitterInfo(_context).getTwitter().destroyFavorite(_tweetData.getOriginalId());
			} else {
				TweechaCore.getTwitterInfo(_context).getTwitter().createFavorite(_tweetData.getOriginalId());
			}
			// お気に入り登録状態を切り替える
			_favorited = !_favorited;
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
		} else if (result) {
			// The cache, database and listener are updated only on success, so a failed call
			// leaves the stored state as it was. The listener must be non-null by this point.
			_tweetData.setFavorited(_favorited);
			TweetDataCache.set(_tweetDataId, _tweetData);
			TweechaSQLiteOpenHelper.getInstance(_context).insertOrReplaceTweetData(new TweetData[]{_tweetData});
			if (_favorited) {
				DialogUtils.showInfoToast(_context, _context.getString(R.string.info_favorite));
			} else {
				DialogUtils.showInfoToast(_context, _context.getString(R.string.info_unfavorite));
			}
			_listener.onPostFavorite(_favorited);
		}
	}
}
