/*
 * Dialog button listener that opens a mail composer through ACTION_SENDTO with the stored subject.
 * The body builder's text is read at click time.
 */
package net.galnoren.android.tweecha.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class SendReportListener implements DialogInterface.OnClickListener {

    final Activity activity;

    final String subject;

    final StringBuilder body;
    

    SendReportListener(Activity activity, String subject, StringBuilder body) {
        this.activity = activity;
        this.subject = subject;
        this.body = body;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A mailto URI with ACTION_SENDTO limits the chooser to mail apps, and the subject and
        // text extras fill in the message.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"))
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body.toString()));
    }

}
