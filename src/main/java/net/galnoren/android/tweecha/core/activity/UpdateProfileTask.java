/*
 * Background task that saves the edited profile to Twitter through twitter4j while a progress
 * dialog shows. It sends name, url, location and description, then uploads a profile image and a
 * header banner when their paths are set. On success it sets RESULT_OK on the editor, closes the
 * editor and shows a toast; a failure stores the exception for an error dialog and leaves the
 * editor open.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;

import net.galnoren.android.media.ImageUtils;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class UpdateProfileTask extends ContextAsyncTask<Void, Void, Boolean> {

  private Context context;
  private ProgressDialog progressDialog;

  private Twitter twitter;
  private String message;
  private String name;
  private String description;
  private String location;
  private String url;
  private String imagePath;

  private Exception exception;

  final EditProfileActivity activity;

  public UpdateProfileTask(EditProfileActivity activity, Context context, Twitter twitter, String name, String description, String location, String url, String imagePath) {
    this.activity = activity;
    this.context = context;
    this.twitter = twitter;
    this.name = name;
    this.description = description;
    this.location = location;
    this.url = url;
    this.imagePath = imagePath;
  }

  @Override
  protected void onPreExecute() {
    progressDialog = DialogHelper.showProgress(context, context.getString(ResourceIds.info_connecting));
  }

  @Override
  protected Boolean doInBackground(Void... args) {
    return updateProfileAndImages(args);
  }

  protected Boolean updateProfileAndImages(Void... args) {

    try {
      // Text fields go first, so a failure here skips both image uploads.
      twitter.updateProfile(name, url, location, description);
      if (!StringUtils.isEmpty(imagePath)) {
        // Each image is re-encoded through ImageUtils with the same fixed arguments before upload.
        InputStream stream = ImageUtils.encodeFileToStream(imagePath, 1000, 1000, 95);
        try {
          twitter.updateProfileImage(stream);
        }
        finally {
          // Closed in finally, so the stream is released even when the upload throws.
          stream.close();
        }
      }
      // The header path is read from the activity while the task runs, not captured in the
      // constructor.
      if (!StringUtils.isEmpty(activity.headerPath)) {
        InputStream stream = ImageUtils.encodeFileToStream(activity.headerPath, 1000, 1000, 95);
        try {
          twitter.updateProfileBanner(stream);
        }
        finally {
          stream.close();
        }
      }
    }
    catch (TwitterException e) {
      e.printStackTrace();
      exception = e;
      return false;
    }
    catch (IOException e) {
      e.printStackTrace();
      exception = e;
      return false;
    }

    return true;
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    DialogHelper.dismissDialog(progressDialog);
    // Passes false while isCancelled is true, so the toast shows the cancelled text.
    showResultMessage(false);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    onResult(result);
  }

  protected void onResult(Boolean result) {
    DialogHelper.dismissDialog(progressDialog);
    if (null != exception) {
      TweetHelper.createErrorDialog(context, exception, null);
    }
    // On false, the editor stays open and no toast appears.
    if (result) {
      Intent intent = new Intent();
      activity.setResult(Activity.RESULT_OK, intent);
      ((Activity) context).finish();
      showResultMessage(result);
    }
  }

  protected void showResultMessage(Boolean result) {
    // The cancelled text needs both a false result and a cancelled task; every other case shows
    // the updated text.
    if (!result && isCancelled()) {
      message = context.getString(ResourceIds.info_cancelled);
    }
    else {
      message = context.getString(ResourceIds.info_profile_updated);
    }

    DialogHelper.showToast(context, message);
  }
}
