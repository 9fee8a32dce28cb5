/*
 * Handles the confirmation dialog for removing a stored account. On the positive button it clears
 * the saved current-account settings if they point at this account. It then deletes the account
 * from the database and has the activity reload its account list.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.model.UserProfile;

class AccountDeleteListener implements DialogInterface.OnClickListener {
	final AccountActivity activity;
	final UserProfile account;

	AccountDeleteListener(final AccountActivity activity, final UserProfile account) {
		this.activity = activity;
		this.account = account;
	}

	public void onClick(final DialogInterface dialog, final int which) {

		// 選択したダイアログを閉じる
		dialog.dismiss();

		// OK を押したお
		if (DialogInterface.BUTTON_POSITIVE == which) {
			// Clearing the user id to 0 and the screen name to null first keeps the settings from
			// naming an account that is no longer in the database.
			if (AppSettings.getScreenName(activity).equals(account.getScreenName())) {
				AppSettings.setUserId(activity, 0L);
				AppSettings.setScreenName(activity, null);
			}
			TweechaDatabase.getInstance(activity).deleteAccount(account.getScreenName());
			activity.loadAccounts();
		}
	}
}
