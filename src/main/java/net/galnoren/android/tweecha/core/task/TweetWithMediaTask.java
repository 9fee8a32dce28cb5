/*
 * Posts a tweet, optionally with an image, then closes the composing Activity and deletes its
 * draft. With a non-Twitter image service, the image is first uploaded through a twitter4j
 * ImageUpload built for that service, and the returned URL is appended to the text. With the
 * Twitter service, the image is attached to the status itself instead. The status is then sent
 * with retries, and onPosted returns the final text to the caller as the activity result. Start it
 * with postTweet; the context must be an Activity.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;

import net.galnoren.android.media.ImageUtils;
import net.galnoren.android.model.TwitterAccount;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.action.ImageService;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TweetWithMediaTask extends ContextAsyncTask<Void, Integer, Boolean> {

  private ProgressDialog progressDialog;
  private Context context;
  private Exception exception;
  private Twitter twitter;
  private ImageService provider;
  private String text;
  private long replyToId;
  private String imagePath;
  private String resultMessage;
  private String draftId;

  public TweetWithMediaTask(Context context, Twitter twitter, ImageService provider, String text, long replyToId, String imagePath, String draftId) {
    this.context = context;
    this.twitter = twitter;
    this.provider = provider;
    this.text = text;
    this.replyToId = replyToId;
    this.imagePath = imagePath;
    this.draftId = draftId;
  }

  protected void onPreExecute() {
    progressDialog = DialogHelper.showProgress(context, context.getString(R.string.dialog_post_tweet_text));
    progressDialog.show();
  }

  public InputStream openImageStream() throws IOException {
    // Every call encodes the file into a new stream, which the caller must close.
    return ImageUtils.encodeFileToStream(imagePath, 1200, 1200, 95);
  }

  /**
   * Starts the task on the thread pool; the name its callers use.
   */
  public void postTweet(Void... params) {
    executeParallel(params);
  }

  protected Boolean doInBackground(Void... args) {
    // An empty path means a text-only tweet.
    Boolean hasMedia = !StringUtils.isEmpty(imagePath);
    Boolean postAndForget = false;
    boolean attachToStatus = false;
    String mediaProvider = provider.name();
    // Twitter's own media is attached to the status instead of uploaded separately
    if (hasMedia && MediaProvider.TWITTER.toString().equals(mediaProvider))	{
      hasMedia = false;
      attachToStatus = true;
    }
    if (hasMedia) {
      String apiKey = "";
      // Any provider without a branch that sets a key keeps the empty string, so
      // setMediaProviderAPIKey is skipped for it.
      if (MediaProvider.IMG_LY.toString().equals(mediaProvider)) {
      }
      else if (MediaProvider.MOBYPICTURE.toString().equals(mediaProvider)) {
        apiKey = "YOUR_MOBYPICTURE_API_KEY";
      }
      else if (MediaProvider.TWIPPLE.toString().equals(mediaProvider)) {
      }
      else if (MediaProvider.YFROG.toString().equals(mediaProvider)) {
        apiKey = "YOUR_YFROG_API_KEY";
      }
      try {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setMediaProvider(mediaProvider);
        if (!StringUtils.isEmpty(apiKey)) {
          builder.setMediaProviderAPIKey(apiKey);
        }
        TwitterAccount.configureBuilder(
          context,
          builder,
          TweetHelper.getAccessToken(context),
          TweetHelper.getAccessTokenSecret(context)
        );
        // These token setters run after configureBuilder, so the built configuration holds the
        // access token of the Twitter instance passed in.
        builder.setOAuthAccessToken(twitter.getOAuthAccessToken().getToken());
        builder.setOAuthAccessTokenSecret(twitter.getOAuthAccessToken().getTokenSecret());
        Configuration conf = builder.build();
        ImageUploadFactory factory = new ImageUploadFactory(conf);
        ImageUpload upload = factory.getInstance();
        String fileName = ImageUtils.fileName(imagePath);
        InputStream stream = openImageStream();
        String url;
        try {
          // The finally closes the stream even if the upload throws.
          url = upload.upload(fileName, stream, text);
        } finally {
          stream.close();
        }
        // The URL is appended after a space, so text "hi" becomes "hi" plus a space and the URL.
        // Empty text becomes the URL alone.
        if (!StringUtils.isEmpty(text)) {
          text += (" " + url);
        }
        else {
          text = url;
        }
      } catch (Exception e) {
        exception = e;
        return false;
      }
    }
    if (!postAndForget) {
      StatusUpdate status = new StatusUpdate(text);
      // A replyToId of zero or less posts a standalone tweet.
      if (0 < replyToId) {
        status.inReplyToStatusId(replyToId);
      }
      int times = 3;
      // Retries up to 3 times on 4xx/5xx responses
      while (!isCancelled()) {
        // Each attempt attaches a freshly opened stream, since an earlier attempt may have read it.
        InputStream media = null;
        try {
          if (attachToStatus) {
            try {
              media = openImageStream();
              // The media is set again on the same StatusUpdate each attempt, with a new stream,
              // because the finally below has already closed the previous one.
              status.media(ImageUtils.fileName(imagePath), media);
            } catch (Exception e) {
              exception = e;
              return false;
            }
          }
          twitter.updateStatus(status);
          break;
        } catch (TwitterException e) {
          Integer statusCode = e.getStatusCode();
          // Same first-digit rule as the direct message path. Codes like 420 or 503 are retried
          // until the third failure, and all other codes fail at once.
          if (statusCode.toString().startsWith("5") || statusCode.toString().startsWith("4")) {
            times--;
            if (0 < times) {
            }
            else {
              this.exception = e;
              return false;
            }
          }
          else {
            this.exception = e;
            return false;
          }
        } finally {
          // Runs after every attempt, whether it succeeded or failed, so each opened stream is
          // closed once.
          closeQuietly(media);
        }
      }
    }
    // Set after the loop, so the success toast text is set only on this path.
    resultMessage = context.getString(R.string.info_tweet_sent);
    return true;
  }

  @Override
  protected void onProgressUpdate(Integer... progress) {
    if (progressDialog != null && progressDialog.isShowing()) {
    }
  }

  /**
   * isCancelled is true by now, so showResult(false) shows the cancelled text.
   */
  protected void onCancelled() {
    super.onCancelled();
    DialogHelper.dismissDialog(progressDialog);
    showResult(false);
  }

  protected void onPostExecute(Boolean result) {
    onPosted(result);
  }

  protected void onPosted(Boolean result) {
    DialogHelper.dismissDialog(progressDialog);
    if (exception != null) {
      TweetHelper.createErrorDialog(context, exception, null);
    }
    if (result) {
      Intent intent = new Intent();
      // The extra holds the final text, including any appended upload URL.
      intent.putExtra("key_status", text);
      ((Activity)context).setResult(Activity.RESULT_OK, intent);
      ((Activity)context).finish();
      TweechaDatabase database = TweechaDatabase.getInstance(context);
      // The draft is deleted only after a successful post, so a failed post keeps it.
      database.deleteDraft(draftId);
      showResult(result);
    }
  }

  protected void showResult(Boolean result) {
    if (!result && isCancelled()) {
      resultMessage = context.getString(R.string.info_cancelled);
    }
    DialogHelper.showToast(context, resultMessage);
  }

  /**
   * Ignores close failures, so a failed close in the retry loop's finally cannot override that
   * attempt's outcome. A null stream, as on attempts without media, is skipped.
   */
  private static void closeQuietly(InputStream stream) {
    if (stream == null) {
      return;
    }
    try {
      stream.close();
    } catch (IOException e) {
    }
  }

}
