/*
 * Downloads one image in the background while a progress dialog is shown, then saves it.
 * onPreExecute opens the dialog and loadBitmap fetches the first argument through
 * BitmapMemoryCache. finishLoad dismisses the dialog, reports any stored error and passes the
 * bitmap to ImageUtils.saveBitmapAs on success.
 */
package net.galnoren.android.image.load;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;

import net.galnoren.android.media.ImageUtils;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

public class ImageDownloadTask extends ContextAsyncTask<String, Void, Boolean> {
	private Exception error;
	private ProgressDialog progressDialog;
	private String url;
	private Bitmap bitmap;
	private Context context;
	private String savePath;
	private String message;
	private int resId;

	public ImageDownloadTask(Context context, String savePath, String message, int resId) {
		this.context = context;
		this.savePath = savePath;
		this.message = message;
		this.resId = resId;
	}
	
	@Override
	protected Boolean doInBackground(String... args) {
		return loadBitmap(args);
	}
	
	@Override
	protected void onPostExecute(Boolean succeeded) {
		finishLoad(succeeded);
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = DialogHelper.showProgress(context, message);
	}
	
	protected Boolean loadBitmap(String... args) {
		boolean res = false;
		
		url = args[0];
		// An empty URL returns false without setting error, so finishLoad only dismisses the
		// dialog.
		if (StringUtils.isEmpty(url)) {
			return res;
		}
		
		try {
			bitmap = BitmapMemoryCache.getBitmap(context, url);
			
			// Success means getBitmap returned without throwing; the bitmap may still be null when
			// saved.
			res = true;
		} catch (Exception e) {
			error = e;
			e.printStackTrace();
		}
		
		return res;
	}

	protected void finishLoad(Boolean succeeded) {
		DialogHelper.dismissDialog(progressDialog);
		
		if (error != null) {
			DialogHelper.showErrorFor(context, error, null);
		}
		
		// save image to directry
		if (succeeded) {
			ImageUtils.saveBitmapAs(context, savePath, url, bitmap, resId);
		}
	}
}
