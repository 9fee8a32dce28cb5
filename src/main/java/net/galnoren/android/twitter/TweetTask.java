/*
 * Posts a tweet, optionally with an image, behind a progress dialog that cannot be cancelled. When
 * a file path is given, the image is first uploaded through the chosen media provider, using a
 * configuration that copies the OAuth token pair from the given Twitter client. The returned URL
 * is then appended to the text. The status update follows and is retried on 4xx and 5xx codes. On
 * success the calling activity is finished, the draft named by draftKey is deleted and a toast
 * confirms the post; failures are shown through TwitterUtils.showError.
 */
package net.galnoren.android.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;

import net.galnoren.StringUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.tweecha.R;
import net.galnoren.android.tweecha.TweechaSQLiteOpenHelper;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TweetTask extends AsyncTask<Void, Integer, Boolean> {

	private Context _context = null;
	private Twitter _twitter = null;
	private ProgressDialog _progressDialog = null;
	private String _mediaProvider;
	private String _status;
	private long _inReplyToStatusId;
	private String _filepath;
	private String _draftKey;
	private String _message;
	private Exception _e;

	public TweetTask(Context context, Twitter twitter, String mediaProvider,
		String status, long inReplyToStatusId, String filepath, String draftKey) {
		_context = context;
		_twitter = twitter;
		_mediaProvider = mediaProvider;
		_status = status;
		_inReplyToStatusId = inReplyToStatusId;
		_filepath = filepath;
		_draftKey = draftKey;
	}

	@Override
	protected void onPreExecute() {
		// プログレスダイアログを表示
		_progressDialog = new ProgressDialog(_context);
		_progressDialog.setTitle(_context
			.getString(R.string.dialog_post_tweet));
		_progressDialog.setMessage(_context
			.getString(R.string.dialog_post_tweet_text));
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progressDialog.setCancelable(false);
		_progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... type) {
		int repeat = 3;
		// A null or empty path means no attachment, and the whole upload block is skipped.
		Boolean isAttachedFile = !StringUtils.isNullOrEmpty(_filepath);
		Boolean isPosted = false;

		if (isAttachedFile) {
			String mediaApiKey = "";

			// The name "PLIXI" is mapped to the LOCKERZ provider before the lookup below, so it
			// gets the LOCKERZ key.
			if ("PLIXI".equals(_mediaProvider)) {
				_mediaProvider = MediaProvider.LOCKERZ.toString();
			}

			if (MediaProvider.TWITTER.toString().equals(_mediaProvider)) {
				// With the TWITTER provider the upload call itself carries the status text, so
				// isPosted skips the separate status update below.
				isPosted = true;
			} else if (MediaProvider.IMG_LY.toString().equals(_mediaProvider)) {
				mediaApiKey = "";
			} else if (MediaProvider.LOCKERZ.toString()
				.equals(_mediaProvider)) {
				mediaApiKey = "YOUR_LOCKERZ_API_KEY";
			} else if (MediaProvider.MOBYPICTURE.toString().equals(
				_mediaProvider)) {
				mediaApiKey = "YOUR_MOBYPICTURE_API_KEY";
			} else if (MediaProvider.POSTEROUS.toString()
				.equals(_mediaProvider)) {
				mediaApiKey = "";
			} else if (MediaProvider.TWIPPLE.toString()
				.equals(_mediaProvider)) {
				mediaApiKey = "";
			} else if (MediaProvider.TWITGOO.toString()
				.equals(_mediaProvider)) {
				mediaApiKey = "";
			} else if (MediaProvider.TWITPIC.toString()
				.equals(_mediaProvider)) {
				mediaApiKey = "YOUR_TWITPIC_API_KEY";
			} else if (MediaProvider.YFROG.toString().equals(_mediaProvider)) {
				mediaApiKey = "";
			}

			try {
				ConfigurationBuilder confBuilder = new ConfigurationBuilder();

				// 画像投稿サービスごとの認証を追加
				confBuilder.setMediaProvider(_mediaProvider);
				// Providers left with an empty key are configured without setMediaProviderAPIKey.
				if (!StringUtils.isNullOrEmpty(mediaApiKey)) {
					confBuilder.setMediaProviderAPIKey(mediaApiKey);
				}
				confBuilder.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
				confBuilder
					.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
				confBuilder.setOAuthAccessToken(_twitter.getOAuthAccessToken()
					.getToken());
				confBuilder.setOAuthAccessTokenSecret(_twitter
					.getOAuthAccessToken().getTokenSecret());

				// 設定の生成
				Configuration conf = confBuilder.build();

				// 画像投稿のインスタンスを生成
				ImageUpload imageUpload = new ImageUploadFactory(conf)
					.getInstance();

				// 画像投稿!
				String imageName = ImageUtils.getFilenameFromPath(_filepath);
				InputStream is = ImageUtils.getResizedAndRotatedImageInputStream(
					_filepath, 1920, 1200, 100);
				String resultURL;
				try {
					resultURL = imageUpload.upload(imageName, is, _status);
				} finally {
					// The stream is closed even when upload throws; that exception then reaches
					// the outer catch, which ends the task with false.
					is.close();
				}

				// The status becomes the original text, a space and the returned URL; for the
				// TWITTER provider this combined text is not sent again.
				_status = _status + " " + resultURL;
			} catch (Exception e) {
				_e = e;
				return false;
			}
		}

		if (!isPosted) {

			StatusUpdate statUpdate = new StatusUpdate(_status);

			// リプライID
			if (0 < _inReplyToStatusId) {
				// Only a positive id marks a reply, so 0 posts a standalone tweet.
				statUpdate.inReplyToStatusId(_inReplyToStatusId);
			}

			// ツイートを投稿
			while (!isCancelled()) {
				try {
					_twitter.updateStatus(statUpdate);

					// ループを抜ける
					break;
				} catch (TwitterException e) {
					Integer statusCode = e.getStatusCode();
					if (statusCode.toString().startsWith("5")
						|| statusCode.toString().startsWith("4")) {
						// This follows the same three-attempt rule as for direct messages. repeat
						// goes from 3 to 2 to 1 on 4xx or 5xx failures, and the third such failure
						// ends the task; any other code fails at once.
						if (--repeat <= 0) {
							_e = e;
							return false;
						} else {
							continue;
						}
					} else {
						_e = e;
						return false;
					}
				}
			}
		}

		// メッセージを作成
		_message = _context.getString(R.string.info_tweet_sent);

		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (_progressDialog != null) {
			_progressDialog.isShowing();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		postExecute2(false);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		DialogUtils.dismiss(_progressDialog);

		if (_e != null) {
			TwitterUtils.showError(_context, _e, null);
		}

		// On failure the activity and the draft are left as they are, and no toast follows because
		// _message was never set.
		if (result) {
			Activity activity = (Activity) _context;
			activity.finish();

			// The draft is removed only after a successful post.
			TweechaSQLiteOpenHelper.getInstance(_context).deleteDraft(_draftKey);

			postExecute2(result);
		}
	}

	protected void postExecute2(Boolean result) {
		if (!result && isCancelled()) {
			_message = _context.getString(R.string.info_cancelled);
		}

		// 送信結果をトーストで報告
		DialogUtils.showInfoToast(_context, _message);
	}
}
