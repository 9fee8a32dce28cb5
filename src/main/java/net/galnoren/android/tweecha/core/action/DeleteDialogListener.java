/*
 * Handles the confirm dialog for removing one item by key. The dialog is dismissed on any button,
 * and activity.removeItem runs with the stored adapter and key only on the positive button.
 */
package net.galnoren.android.tweecha.core.action;

import android.content.DialogInterface;

import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.activity.MainActivity;

final class DeleteDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	final TimelineAdapter adapter;
	final String key;
	
	DeleteDialogListener(MainActivity activity, TimelineAdapter adapter, String key) {
		this.activity = activity;
		this.adapter = adapter;
		this.key = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (DialogInterface.BUTTON_POSITIVE == which) {
			activity.removeItem(adapter, key);
		}
	}
}
