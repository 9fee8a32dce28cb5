/*
 * Loads the first obtainable bitmap from a list of URLs and reports it through a BitmapCallback.
 * load answers at once from the memory cache when any URL is already cached; otherwise an
 * AsyncTask runs fetchBitmap in the background, which fetches each URL via BitmapMemoryCache.
 * finish then shows a dialog on failure, hands the bitmap and its URL to onBitmapLoaded, and calls
 * onLoadFinished in a finally block.
 */
package net.galnoren.android.image.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import net.galnoren.android.media.MediaExtractor;
import net.galnoren.android.media.MediaInfo;
import net.galnoren.android.media.MediaType;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

/**
 * 画像を読み込みます。<br/>
 * キャッシュから読み込む場合はこのクラスを用います。
 *
 */
public final class BitmapLoadTask extends AsyncTask<String, Object, Boolean> {
	private Context context;
	private BitmapCallback callback;
	private Bitmap bitmap;
	private int errorResId;
	private String currentUrl;
	private Exception error;
	
	/**
	 * 画像を読み込みます。
	 */
	public static void load(Context context, int errorResId, BitmapCallback callback, String... urls ) {
		// Raw URLs are the cache keys here; the first cached one answers synchronously on the
		// caller's thread and no task starts.
		for (String url : urls) {
			Bitmap existsBitmap = BitmapMemoryCache.getCachedBitmap(url);
			if (existsBitmap != null) {
				callback.onBitmapLoaded(url, existsBitmap);
				callback.onLoadFinished(true);
				return;
			}
		}
		
		BitmapLoadTask task = new BitmapLoadTask(context, errorResId, callback);
		task.execute(urls);

	}
	
	private BitmapLoadTask(Context context, int errorResId, BitmapCallback callback) {
		this.context = context;
		this.callback = callback;
		this.errorResId = errorResId;
	}
	
	@Override
	protected Boolean doInBackground(String... urls) {
		return fetchBitmap(urls);
	}
	
	@Override
	protected void onPostExecute(Boolean succeeded) {
		finish(succeeded);
	}
	
	protected Boolean fetchBitmap(String... urls) {
		boolean succeeded = false;

		for (String url : urls) {
			// Set before the empty check, so afterwards it names the URL that succeeded, since
			// break stops there, or else the last one tried.
			currentUrl = url;
			if (StringUtils.isEmpty(url))
				continue;
			
			String imageUrl = url;
			// Profile image and banner URLs are fetched directly; any other URL is resolved to an
			// image URL through MediaExtractor and skipped when nothing is extracted.
			if (!url.contains("profile_images/")
					&& !url.contains("twimg.com/profile_banners/")) {
				MediaType[] types = new MediaType[] { MediaType.unknown };
				List<MediaInfo> medias = MediaExtractor.extractMedia(types, new String[] { url });
				
				if (medias.isEmpty())
					continue;
				
				MediaInfo mediaInfo = medias.get(0);
				imageUrl = mediaInfo.imageUrl;
			}
			
			try {
				bitmap = BitmapMemoryCache.getBitmap(context, imageUrl);
				if (bitmap != null) {
					succeeded = true;
					error = null;
					break;
				}
			} catch (IOException e) {
				error = e;
				e.printStackTrace();
			} catch (Exception e) {
				error = e;
				e.printStackTrace();
			}
		}
		
		return succeeded;
	}
	
	protected void finish(Boolean succeeded) {
		try {
			// An error from an earlier URL is cleared when a later URL succeeds, so only a failed
			// load shows an alert. With no error and no bitmap, the info message is formatted with
			// currentUrl.
			if (error != null) {
				DialogHelper.showAlertFor(context, error, null);
			} else if (bitmap == null) {
				DialogHelper.showInfo(context, context.getString(errorResId, currentUrl));
				return;
			}

			if (!succeeded)
				return;
			
			if (callback == null)
				return;

			callback.onBitmapLoaded(currentUrl, bitmap);
		} finally {
			callback.onLoadFinished(succeeded);
		}
	}
}
