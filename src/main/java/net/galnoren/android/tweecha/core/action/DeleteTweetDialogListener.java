package net.galnoren.android.tweecha.core.action;

import android.content.DialogInterface;
import android.widget.ListView;

import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.task.DeleteStatusTask;
import net.galnoren.android.util.DialogHelper;

/**
 * Confirms deleting the user's own tweet. The item id is read from TimelineMenuHelper.selectedPosition
 * when the dialog is built, so rows that come in or another row's menu before the click do not
 * change which tweet is deleted.
 */
final class DeleteTweetDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	final TimelineAdapter adapter;
	final SavedPosition savedPosition;
	final String itemKey;
	
	DeleteTweetDialogListener(MainActivity activity, TimelineAdapter adapter, SavedPosition savedPosition, ListView listView) {
		this.activity = activity;
		this.adapter = adapter;
		this.savedPosition = savedPosition;
		this.itemKey = (String) listView.getItemAtPosition(TimelineMenuHelper.selectedPosition);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (DialogInterface.BUTTON_POSITIVE == which) {
			try {
				// Only the positive button starts the delete; a failure is shown in an error
				// dialog.
				new DeleteStatusTask(activity, adapter, savedPosition, itemKey).deleteStatus(new Void[0]);
			} catch (Exception e) {
				DialogHelper.showErrorDialogFor(activity, e, null);
			}
		}
	}
}
