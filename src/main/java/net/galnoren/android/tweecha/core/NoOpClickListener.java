/*
 * Dialog button listener whose click does nothing; the bug-report dialog uses it for Cancel.
 */
package net.galnoren.android.tweecha.core;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // DO NOTHING
    }

}
