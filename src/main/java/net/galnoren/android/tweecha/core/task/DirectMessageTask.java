/*
 * Sends a direct message in the background with the given Twitter instance and shows a progress
 * dialog meanwhile. sendMessage passes the recipient as the first argument and the message text as
 * the second, and both go to sendDirectMessage. doInBackground retries failed sends, then onSent
 * or onCancelled closes the dialog and reports the outcome as an error dialog or a toast. The
 * context must be an Activity, because a successful send finishes it.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.util.DialogHelper;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class DirectMessageTask extends ContextAsyncTask<String, Integer, Boolean> {

  private ProgressDialog progressDialog;
  private Context context;
  private Exception exception;
  private String message;
  private Twitter twitter;

  public DirectMessageTask(Context context, Twitter twitter) {
    this.context = context;
    this.twitter = twitter;
  }

  protected void onPreExecute() {
    progressDialog = DialogHelper.showProgress(context, context.getString(R.string.info_connecting));
  }

  /**
   * Starts the task on the thread pool; the name its callers use.
   */
  public void sendMessage(String... params) {
    executeParallel(params);
  }

  protected Boolean doInBackground(String... args) {
    // Retries up to 3 times on 4xx/5xx responses
    int times = 3;
    while (!isCancelled()) {
      try {
        twitter.sendDirectMessage(args[0], args[1]);
        break;
      } catch (TwitterException e) {
        Integer status = e.getStatusCode();
        // Only the first digit of the status code matters. A code like 403 or 503 leads to another
        // attempt, and with times starting at 3 the third such failure returns false. Any other
        // code fails at once.
        if (status.toString().startsWith("5") || status.toString().startsWith("4")) {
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
      }
    }
    // The toast text is set only on this path. showResult replaces it with the cancelled text when
    // the task was cancelled.
    message = context.getString(R.string.info_send);
    return true;
  }

  @Override
  protected void onProgressUpdate(Integer... progress) {
    if (progressDialog != null && progressDialog.isShowing()) {
    }
  }

  /**
   * isCancelled is true by now, so showResult(false) shows the cancelled message.
   */
  protected void onCancelled() {
    super.onCancelled();
    DialogHelper.dismissDialog(progressDialog);
    showResult(false);
  }

  protected void onPostExecute(Boolean result) {
    onSent(result);
  }

  protected void onSent(Boolean result) {
    DialogHelper.dismissDialog(progressDialog);
    if (exception != null) {
      TweetHelper.createErrorDialog(context, exception, null);
    }
    if (result) {
      ((Activity)context).finish();
      showResult(result);
    }
  }

  protected void showResult(Boolean result) {
    if (!result && isCancelled()) {
      message = context.getString(R.string.info_cancelled);
    }
    DialogHelper.showToast(context, message);
  }

}
