/*
 * Shows a user's profile image in an ImageView and fetches the user's data only when UserCache
 * lacks it. get() tags the view with the user id. It then either runs the task, which requests the
 * user in the background, or calls onPostExecute directly with the cached user. onPostExecute
 * starts the image load only if the view's tag still holds this id, so a recycled view does not
 * show another user's picture.
 */
package net.galnoren.android.tweecha.core.task;

import android.content.Context;
import android.widget.ImageView;

import net.galnoren.android.graphics.GetProfileImageTask;
import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.tweecha.core.cache.UserCache;
import net.galnoren.android.twitter.AccountData;

import twitter4j.TwitterException;

/**
 * ユーザーイメージを非同期で取得するタスク
 *
 */
public class GetUserImageTask extends AsyncTaskOnExecutor<Void, Void, Boolean> {

	/*-
	 * 画像ビュー
	 */
	protected ImageView _imageView;

	/*-
	 * ユーザーID
	 */
	protected long _userId;

	/*-
	 * ユーザー情報
	 */
	public AccountData _user;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param imageView 画像ビュー
	 * @param userId ユーザーID
	 */
	private GetUserImageTask(Context context, ImageView imageView, long userId) {

		_context = context;
		_imageView = imageView;
		_userId = userId;

		// The tag is set before any fetch, so a later request for the same view overwrites it and
		// this task's result is then dropped.
		_imageView.setTag(Long.valueOf(_userId));
	}

	public static void get(Context context, ImageView imageView, long userId) {

		GetUserImageTask task = new GetUserImageTask(context, imageView, userId);

		AccountData user = UserCache.get(context, userId);
		if (user == null) {

			// Only a cache miss goes to the background request.
			task.execute2();
		}
		else {

			task._user = user;
			// On a cache hit onPostExecute runs at once on the calling thread, with no background
			// work.
			task.onPostExecute(true);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		try {

			_user = UserCache.getWithRequest(_context, _userId);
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

		if (_e != null) {

			return;
		}

		if (!result) {

			return;
		}

		Object tag = _imageView.getTag();
		// 別のユーザーと表示セルが再利用されている場合は何もしない
		if (tag != null && tag instanceof Long && _userId == ((Long)tag).longValue()) {

			GetProfileImageTask.get(_context, _user._profileUrlBigger, _imageView, false, null);
		}
	}
}
