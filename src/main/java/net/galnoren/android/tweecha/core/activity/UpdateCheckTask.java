/*
 * Checks in the background whether newer information has been published, and tells the user once.
 * checkUpdate fetches a text file, parses its revision and message into fields, and compares the
 * revision with the one saved in settings. showUpdateResult reads those fields on the UI thread.
 * The new revision is saved after the user is told, so the same revision is never announced twice.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.IOException;

import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.DisplayMode;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.UrlContentReader;

/**
 * Background task class for checking the latest information revision.
 *
 */
class UpdateCheckTask extends ContextAsyncTask {
    final MainActivity activity;
    private ProgressDialog progressDialog = null;
    private Exception exception = null;
    private Context context = null;
    private String infoTag = "";
    /**
     * Set by checkUpdate and read by showUpdateResult; stays 0 when fetching or parsing fails.
     */
    private long latestRevision = 0;
    private String latestInfo = "";

    @Override
    protected Object doInBackground(Object[] params) {
        return checkUpdate((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showUpdateResult((Boolean) result);
    }

    /**
     * Background task for checking the latest information revision.
     */
    public UpdateCheckTask(final MainActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
    }

    protected Boolean checkUpdate(final Void... params) {

        boolean result = false;
        try {
            // The prime edition reads one fixed file. Otherwise the "_ja" variant is chosen for
            // Japanese users. The system property tweecha.revision.url, when set, names another
            // place for the files (the tests' stand-in on this machine).
            final String base = System.getProperty("tweecha.revision.url", "http://revision-info.example/tweecha-revision/");
            final String x = UrlContentReader.fetch(
                    EditionUtil.isPrimeEdition(context) ?
                            base + "tweecha4jp-latest-info.txt" :
                            base + "tweecha-latest-info"
                                    + (activity.isJapanese() ? "_ja" : "") + ".txt");
            // The text is split as "<revision>---<message>": "42---New menu" gives revision 42 and
            // message "New menu". Any further "---" parts are dropped. Text without a separator,
            // or with a non-numeric revision, throws; the exception is caught below and the result
            // stays false.
            final String[] part = x.split("---");
            latestRevision = Long.parseLong(part[0].trim());
            latestInfo = part[1].trim();
            // True only when the stored revision is lower: a stored 41 against 42 gives true,
            // while 42 or more gives false.
            result = AppSettings.getInformationRevision(context) < latestRevision;

        } catch (final IOException e) {
            exception = e;
            e.printStackTrace();

        } catch (final Exception e) {
            exception = e;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Does nothing further unless result is true. In popup display mode only a short toast appears
     * and latestInfo is not shown. Otherwise a confirm dialog carries the message, and its
     * positive button opens the information page through UpdateDialogListener. The revision is
     * saved in both cases.
     */
    protected void showUpdateResult(final Boolean result) {

        // show error message
        if (null != exception) {
            TweetHelper.createWarningDialog(context, exception, null);
        }

        if (result) {
            if (DisplayMode.popup == AppSettings.getLatestInfoView(context)) {
                DialogHelper.showToast(
                        context,
                        activity.getString(ResourceIds.tweecha_latest_information_message_short));

            } else {
                final String message = activity.getString(ResourceIds.tweecha_latest_information_message, latestInfo);

                DialogHelper.showConfirm(
                        context,
                        message,
                        new UpdateDialogListener(this));
            }

            // save information revision
            AppSettings.setInformationRevision(context, latestRevision);
        }
    }
}
