package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

/**
 * Posts the over-long text through TwitLonger only on the positive button; the dialog is
 * dismissed for every button.
 */
class TwitlongerConfirmListener implements DialogInterface.OnClickListener {

	final TweetActivity activity;

	TwitlongerConfirmListener(TweetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (DialogInterface.BUTTON_POSITIVE == which) {
			activity.postTweet();
		}
	}
}
