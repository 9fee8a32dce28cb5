/*
 * Posts a status update to Twitter in the background, optionally with an image, while a progress
 * dialog is shown. The constructor captures all inputs and onPreExecute opens the dialog.
 * doInBackground either uploads the image to an external media service and appends its URL to the
 * text, or attaches the image to the Twitter update itself, then sends the update with limited
 * retries. Failures are kept in _e rather than thrown; onPostExecute or onCancelled then dismisses
 * the dialog and reports, and on success the posted text goes back to the calling activity and the
 * draft is deleted.
 */
package net.galnoren.android.tweecha.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.InputStream;

import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TweetTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Extra key under which onPostExecute puts the final status text, including any appended image
     * URL, in the result intent.
     */
    public static final String KEY_STATUS = "key_status";

    private ProgressDialog _progressDialog;
    private Context _context;
    private Twitter _twitter;
    private String _mediaProvider;
    private String _status;
    private String _filepath;
    /**
     * Zero or below means the update is not a reply; only positive ids are set on the
     * StatusUpdate.
     */
    private long _inReplyToStatusId;
    /**
     * Identifies the saved draft, which is deleted only after a successful post, so a failed
     * attempt keeps it.
     */
    private String _draftKey;

    /**
     * Toast text for postExecute2; set to the sent message only when doInBackground reaches its
     * end.
     */
    private String _message;
    /**
     * First failure recorded by doInBackground; when non-null, onPostExecute shows it as an error.
     */
    private Exception _e;

    /**
     * The context must be an Activity for the success path, because onPostExecute casts it to set
     * a result and finish it.
     */
    public TweetTask(Context context, Twitter twitter, String mediaProvider,
            String status, final long inReplyToStatusId, final String filepath, final String draftKey) {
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
        _progressDialog = DialogUtils.showProgress(_context,
                _context.getString(R.string.dialog_post_tweet_text));
        _progressDialog.show();
    }

    /**
     * Used by both image paths, so an external upload and a Twitter attachment get the same
     * processed image from _filepath.
     */
    public InputStream getResizedAndRotatedImageInputStream() {
        return ImageUtils.getResizedAndRotatedImageInputStream(_filepath, 1200, 1200, 90);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Budget for 4xx/5xx responses: the first two are retried and the third ends the task with
        // false.
        int continuousErrorCount = 3;
        Boolean isPosted = false; 
        Boolean isAttachedFile = ! StringUtils.isNullOrEmpty(_filepath);
        boolean isAttachedFileTwitter = false; 
        
        // twitter.meadia利用の場合
        if (isAttachedFile && MediaProvider.TWITTER.toString().equals(_mediaProvider)) {
            isAttachedFileTwitter = true;
            isAttachedFile = false;
        }
        
        if (isAttachedFile) {
            // Only the Mobypicture, TwitPic and yfrog providers get an API key; for img.ly and
            // Twipple the key stays empty and is never set on the configuration.
            String key = "";
            if (MediaProvider.IMG_LY.toString().equals(_mediaProvider)) {
            } else if (MediaProvider.MOBYPICTURE.toString().equals(_mediaProvider)) {
                key = "YOUR_MOBYPICTURE_API_KEY";
            } else if (MediaProvider.TWIPPLE.toString().equals(_mediaProvider)) {
            } else if (MediaProvider.TWITPIC.toString().equals(_mediaProvider)) {
                key = "YOUR_TWITPIC_API_KEY";
            } else if (MediaProvider.YFROG.toString().equals(_mediaProvider)) {
                key = "YOUR_YFROG_API_KEY";
            }
            try {
                // 画像処理
                ConfigurationBuilder confBuilder = new ConfigurationBuilder();
                confBuilder.setMediaProvider(_mediaProvider);
                if (! StringUtils.isNullOrEmpty(key)) {
                    confBuilder.setMediaProviderAPIKey(key);
                }
                // The upload service is authorised with the app's consumer credentials plus the
                // access token of the account behind _twitter, so the image is posted for that
                // user.
                confBuilder.setOAuthConsumerKey(TweechaUtils.getConsumerKey(_context));
                confBuilder.setOAuthConsumerSecret(TweechaUtils.getConsumerSecret(_context));
                confBuilder.setOAuthAccessToken(_twitter.getOAuthAccessToken().getToken());
                confBuilder.setOAuthAccessTokenSecret(_twitter.getOAuthAccessToken().getTokenSecret());
                Configuration conf = confBuilder.build();
                ImageUpload imageUpload = new ImageUploadFactory(conf).getInstance();
                
                String filename = ImageUtils.getFilenameFromPath(_filepath);
                InputStream inputStream = getResizedAndRotatedImageInputStream();
                String imageUrl;
                try {
                    imageUrl = imageUpload.upload(filename, inputStream, _status);
                } finally {
                    // Closing in finally releases the image stream whether or not the upload
                    // throws.
                    inputStream.close();
                }

                // The returned URL goes after a space, so status "hi" with URL U becomes "hi U";
                // an empty status becomes just the URL.
                if (! StringUtils.isNullOrEmpty(_status)) {
                    imageUrl = _status + " " + imageUrl;
                }
                _status = imageUrl;
            } catch (Exception e) {
                _e = e;
                return false;
            }
        }
        
        if (! isPosted) {
            StatusUpdate statusUpdate = new StatusUpdate(_status);
            if (0L < _inReplyToStatusId) {
                statusUpdate.inReplyToStatusId(_inReplyToStatusId);
            }
            
            if (isAttachedFileTwitter) {
                try {
                    String filename = ImageUtils.getFilenameFromPath(_filepath);
                    InputStream inputStream = getResizedAndRotatedImageInputStream();
                    statusUpdate.media(filename, inputStream);
                } catch (Exception e) {
                    _e = e;
                    return false;
                }
            }

            // Cancelling the task stops further attempts before the next try.
            while (! this.isCancelled()) {
                try {
                    // 新しいステータス更新
                    _twitter.updateStatus(statusUpdate);
                    break;
                } catch (TwitterException e) {
                    Integer statusCode = e.getStatusCode();
                    
                    // 4xx/5xxはリトライ回数内で再試行する
                    if (statusCode.toString().startsWith("5") || statusCode.toString().startsWith("4")) {
                        // Pre-decrement takes 3 to 2, then 1, then 0, so the third such error ends
                        // the task.
                        if (0 >= --continuousErrorCount) {
                            _e = e;
                            return false;
                        }
                    } else {
                        _e = e;
                        return false;
                    }
                }
            }
        }
        
        _message = _context.getString(R.string.info_tweet_sent);
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (_progressDialog != null && _progressDialog.isShowing()) {
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancellation, so the dialog must be
        // dismissed here too; passing false makes postExecute2 show the cancelled text.
        super.onCancelled();
        DialogUtils.dismiss(_progressDialog);
        postExecute2(false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.dismiss(_progressDialog);
        // The error is shown before the result check, so a failed post gets the error but no
        // toast.
        if (null != _e) TweechaUtils.showError(_context, _e, null);
        if (result) {
            Intent intent = new Intent();
            intent.putExtra(KEY_STATUS, _status);
            ((Activity) _context).setResult(Activity.RESULT_OK, intent);
            ((Activity) _context).finish();
            TweechaSQLiteOpenHelper.getInstance(_context).deleteDraft(_draftKey);
            postExecute2(result);
        }
    }

    protected void postExecute2(Boolean result) {
        // Only a cancelled run swaps in the cancelled text; otherwise the message set by
        // doInBackground is shown.
        if (! result && isCancelled()) {
            _message = _context.getString(R.string.info_cancelled);
        }
        DialogUtils.showInfoToast(_context, _message);
    }
}
