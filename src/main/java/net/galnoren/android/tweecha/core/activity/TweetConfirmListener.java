package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

/**
 * Sends the tweet only on the positive button; the dialog is dismissed for every button.
 */
class TweetConfirmListener implements DialogInterface.OnClickListener {

	final TweetActivity activity;

	TweetConfirmListener(TweetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (DialogInterface.BUTTON_POSITIVE == which) {
			activity.sendTweet();
		}
	}
}
