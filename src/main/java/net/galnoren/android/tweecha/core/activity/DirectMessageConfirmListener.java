package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;
import android.view.View;

import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.task.DirectMessageTask;

/**
 * Sends the direct message to the activity's sender screen name only on the positive button; the
 * dialog is dismissed for every button.
 */
class DirectMessageConfirmListener implements DialogInterface.OnClickListener {

	final TweetActivity activity;
	final String text;
	final View view;

	DirectMessageConfirmListener(TweetActivity activity, String text, View view) {
		this.activity = activity;
		this.text = text;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (DialogInterface.BUTTON_POSITIVE == which) {
			final String[] params = {activity.senderScreenName, text};

			new DirectMessageTask(view.getContext(),
					TimelineUtils.getConfig(view.getContext()).getTwitter())
				.sendMessage(params);
		}
	}
}
