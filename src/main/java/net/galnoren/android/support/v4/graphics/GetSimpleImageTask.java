/*
 * Loads one bitmap from the first usable of several candidate URLs. When any candidate is already
 * in the shared memory cache it answers at once; otherwise a background task maps each URL to an
 * image address and fetches it through ImageLruCache, stopping at the first bitmap. onPostExecute
 * then reports failures with a dialog and calls the callback, ending with onPostExecuteFinally
 * whenever a callback is set.
 */
package net.galnoren.android.support.v4.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import net.galnoren.android.graphics.MediaType;
import net.galnoren.android.graphics.Thumbnail;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

/**
 * 画像キャッシュを使い、ない場合だけ非同期で画像を取得します。
 */
public final class GetSimpleImageTask extends AsyncTask<String, Void, Boolean>
{
	public static final String PATH_PROFILE = "profile_images/";
	public static final String PATH_PROFILE_BANNERS = "twimg.com/profile_banners/";
	private Context             _context;
	private GetImageTaskCallback _callback;
	private Exception           _e;
	private Bitmap              _bitmap;
	private String              _urlString;
	/** 画像が取得できなかった場合に表示するメッセージのリソースIDです。 */
	private int _fileNotFoundResourceId;

	/**
	 * 取得したビットマップを設定します。
	 */
	public void setBitmap(Bitmap bitmap)
	{
		_bitmap = bitmap;
	}

	/**
	 * 指定されたURLからビットマップを取得する非同期タスクを実行します。<br>
	 * 取得したビットマップはLruCacheに格納されます。
	 */
	public static void get(Context context, int fileNotFoundResourceId, GetImageTaskCallback callback, String... urlStrings)
	{
		// キャッシュにあるかチェック
		for (String urlString : urlStrings)
		{
			// The raw URL string is the cache key, so a hit skips the task and the callback runs
			// synchronously on the caller's thread with result true.
			Bitmap bitmap = ImageLruCache.get(urlString);
			if (bitmap != null)
			{
				callback.onPostExecute(urlString, bitmap);
				callback.onPostExecuteFinally(true);
				return;
			}
		}

		// なければタスクを開始
		GetSimpleImageTask task = new GetSimpleImageTask(context, fileNotFoundResourceId, callback);
		task.execute(urlStrings);
	}

	/**
	 * 非同期で画像を取得するインスタンスを生成します。
	 */
	private GetSimpleImageTask(Context context, int fileNotFoundResourceId, GetImageTaskCallback callback)
	{
		this._context = context;
		this._callback = callback;
		this._fileNotFoundResourceId = fileNotFoundResourceId;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		// リクエストURLを配列で受け取る
		for (String url : params)
		{
			// It is recorded before the emptiness check, so after a pass with no success it holds
			// the last candidate, which the not-found message shows.
			_urlString = url;
			if (StringUtils.isNullOrEmpty(url))
			{
				continue;
			}

			// パラメーターがProfile画像およびバナーの場合は変換を試みずにそのまま取得する
			String imageUrlLarge = url;
			// Profile and banner URLs are fetched as given; any other URL must map to a thumbnail
			// entry, whose large-image URL is fetched instead, or it is skipped.
			if (!(url.contains(PATH_PROFILE) || url.contains(PATH_PROFILE_BANNERS)))
			{
				List<Thumbnail.ThumbnailUrl> thumbnailUrls = Thumbnail.getThumnailUrls(new MediaType[] { MediaType.unknown }, new String[] { url });
				if (thumbnailUrls.isEmpty())
				{
					continue;
				}
				imageUrlLarge = thumbnailUrls.get(0)._imageUrlLarge;
			}

			try
			{
				// ImageLruCacheから画像を取得する
				_bitmap = ImageLruCache.getWithRequest(_context, imageUrlLarge);
				if (_bitmap == null)
				{
					continue;
				}
			}
			catch (IOException e)
			{
				_e = e;
				e.printStackTrace();
				continue;
			}
			catch (Exception e)
			{
				_e = e;
				e.printStackTrace();
				continue;
			}
			_e = null;
			return true;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		try
		{
			// An exception from an earlier URL is cleared from _e when a later URL succeeds, so no
			// warning appears together with a successful callback.
			if (_e != null)
			{
				DialogUtils.showWarning(_context, _e, null);
			}
			// 取得できなかった場合はチェックをせずに終わる
			else if (_bitmap == null)
			{
				DialogUtils.showInfo(_context, _context.getString(_fileNotFoundResourceId, _urlString));
				return;
			}
			// This is reached after a warning, when the run returned false, so only
			// onPostExecuteFinally follows.
			if (!result)
			{
				return;
			}
			if (_callback == null)
			{
				return;
			}
			_callback.onPostExecute(_urlString, _bitmap);
		}
		finally
		{
			// The finally block also runs after the early returns above, so a non-null callback
			// always hears the outcome.
			if (_callback != null)
			{
				_callback.onPostExecuteFinally(result);
			}
		}
	}

	public interface GetImageTaskCallback
	{
		void onPostExecute(String imageUrlString, Bitmap bitmap);
		void onPostExecuteFinally(boolean result);
	}

}
