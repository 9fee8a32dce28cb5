/*
 * Saves a downloaded image to storage in the background and decodes streams into bitmaps, with one
 * retry after running out of memory. saveImageToSdAsync starts a SaveImageTask, which shows a
 * progress dialog and fetches through ImageLruCache, so a cached bitmap is reused. Its
 * onPostExecute then closes the dialog, shows any error and saves on success.
 */
package net.galnoren.android.support.v4.graphics;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

/**
 * ImageUtilsを再定義します。
 */
public final class ImageUtilsV4
{
	private ImageUtilsV4()
	{
	}

	/**
	 * 非同期で対象URLの画像をSDカードに保存します。
	 *
	 * @param context コンテキスト
	 * @param directory 保存先のフォルダ
	 * @param strUrl 対象とする画像のURL
	 * @param connectingMessage ネットワークダウンロード中に表示するメッセージ
	 * @param messageResourceId 保存後に表示するメッセージ
	 */
	public static void saveImageToSdAsync(Context context, String directory, String strUrl, String connectingMessage, int messageResourceId)
	{
		// 非同期タスクを生成・実行
		SaveImageTask task = new SaveImageTask(context, directory, connectingMessage, messageResourceId);
		// execute2 chooses between serial and thread-pool execution by platform level.
		task.execute2(strUrl);
	}

	/**
	 * URLからビットマップを取得し、その値をSDカードに保存します。
	 */
	public static class SaveImageTask extends AsyncTaskOnExecutor<String, Void, Boolean>
	{
		private ProgressDialog _progressDialog;
		private Context        _context;
		private Exception      _e;
		private Bitmap         _bitmap;
		private String         _url;
		private String         _directory;
		private String         _connectingMessage;
		private int            _completeMessageResourceId;

		public SaveImageTask(Context context, String directory, String connectingMessage, int completeMessageResourceId)
		{
			this._context = context;
			this._directory = directory;
			this._connectingMessage = connectingMessage;
			this._completeMessageResourceId = completeMessageResourceId;
		}

		@Override
		protected void onPreExecute()
		{
			// ProgressDialogの表示
			_progressDialog = DialogUtils.showProgress(_context, _connectingMessage);
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			// Only the first parameter is used, and a null or empty URL ends the task with false
			// and no error toast.
			_url = params[0];
			if (StringUtils.isNullOrEmpty(_url))
			{
				return false;
			}
			try
			{
				_bitmap = ImageLruCache.getWithRequest(_context, _url);
			}
			catch (Exception e)
			{
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Dismissal comes first, so the dialog closes whether or not the fetch failed.
			DialogUtils.dismiss(_progressDialog);
			if (_e != null)
			{
				DialogUtils.showErrorToast(_context, _e, null);
			}
			if (result)
			{
				ImageUtils.saveToSd(_context, _directory, _url, _bitmap, _completeMessageResourceId);
			}
		}
	}

	public static Bitmap getBitmapFromStream(InputStream imageIs) throws IOException
	{
		Bitmap result = null;
		// Marking with the largest limit lets reset rewind to the start however many bytes the
		// first decode read; streams without mark support get no retry.
		boolean canRetry = imageIs.markSupported();
		if (canRetry)
		{
			imageIs.mark(Integer.MAX_VALUE);
		}
		try
		{
			result = BitmapFactory.decodeStream(imageIs);
		}
		catch (Exception e)
		{
			// Decode failures other than memory exhaustion are only logged and leave result null.
			LogUtilsAndroid.w("net.galnoren.android", "no bigger image");
		}
		catch (OutOfMemoryError e)
		{
			if (!canRetry)
			{
				// Without a rewindable stream, the OutOfMemoryError is rethrown as an IOException
				// carrying its text.
				throw new IOException(e.toString());
			}
			imageIs.reset();
			// Garbage collection is requested before decoding the same bytes a second time, and a
			// second memory failure is converted rather than retried.
			System.gc();
			// GC後に再トライ
			try
			{
				result = BitmapFactory.decodeStream(imageIs);
			}
			catch (Exception exception)
			{
				LogUtilsAndroid.w("net.galnoren.android", "no bigger image");
			}
			catch (OutOfMemoryError error)
			{
				throw new IOException(error.toString());
			}
		}
		return result;

	}
}
