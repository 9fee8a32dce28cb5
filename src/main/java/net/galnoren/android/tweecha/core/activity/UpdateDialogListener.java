/*
 * Opens the activity's information page when the update dialog's positive button is pressed; other
 * buttons do nothing, and the dialog is not dismissed here.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

class UpdateDialogListener implements DialogInterface.OnClickListener {
	final UpdateCheckTask task;

	UpdateDialogListener(final UpdateCheckTask task) {
		this.task = task;
	}

	public void onClick(final DialogInterface dialog, final int which) {

		// OK を押したお
		if (DialogInterface.BUTTON_POSITIVE == which) {
			task.activity.openInformationPage();
		}

	}
}
