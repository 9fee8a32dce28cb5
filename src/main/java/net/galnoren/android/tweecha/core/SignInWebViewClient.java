/*
 * Shows a spinner dialog while sign-in pages load in a WebView and reports load errors in an
 * alert. Each page start closes the previous spinner and opens a new one, which stays open until
 * the page finishes or an error arrives. The single progressDialog field holds the current spinner
 * and is null until the first page starts.
 */
package net.galnoren.android.tweecha.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.galnoren.android.log.Logger;

public class SignInWebViewClient extends WebViewClient {

    private ProgressDialog progressDialog;
    
    /*
     * (非 Javadoc)
     * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        try {
            // Closing the old spinner first stops redirects, each of which starts a new page, from
            // stacking several dialogs.
            dismissProgress(this.progressDialog);
            this.progressDialog = new ProgressDialog(view.getContext());
            this.progressDialog.setTitle(view.getContext().getText(ResourceIds.dialog_sign_in));
            this.progressDialog.setMessage(view.getContext().getText(ResourceIds.dialog_sign_in_text));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.show();
        } catch (Exception ex) {
            // Failures here, such as a context that can no longer show dialogs, are only logged,
            // so page loading goes on without a spinner.
            Logger.error("tweecha", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Null-safe, so callers may pass the field before any spinner has been created.
     */
    public static void dismissProgress(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    
    /* (非 Javadoc)
     * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dismissProgress(this.progressDialog);
    }

    /* (非 Javadoc)
     * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(view.getContext().getText(ResourceIds.dialog_title_error));
        builder.setMessage(description);
        builder.setPositiveButton(view.getContext().getText(ResourceIds.label_ok), new SignInErrorListener(this));
        // The spinner is closed before the alert opens so it does not sit over the error message.
        dismissProgress(this.progressDialog);
        // A non-cancelable alert can only be closed with its OK button, whose listener does
        // nothing further.
        builder.setCancelable(false).create().show();
    }

}
