package net.galnoren.android.tweecha.core.action;

import android.content.DialogInterface;

/**
 * Confirms a column refresh; clearColumn runs only on the positive button.
 */
final class RefreshDialogListener implements DialogInterface.OnClickListener {

	final ColumnFragment listener;
	
	RefreshDialogListener(ColumnFragment listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (DialogInterface.BUTTON_POSITIVE == which) {
			listener.clearColumn();
		}
	}

}
