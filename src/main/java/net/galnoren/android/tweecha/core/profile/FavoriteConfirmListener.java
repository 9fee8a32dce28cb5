/*
 * Closes the favorite-user confirmation dialog and, only when the positive button was pressed,
 * asks the owning fragment to flip the favorite-user pair.
 */
package net.galnoren.android.tweecha.core.profile;

import android.content.DialogInterface;

class FavoriteConfirmListener implements DialogInterface.OnClickListener {

	final UserFragment fragment;

	FavoriteConfirmListener(UserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (DialogInterface.BUTTON_POSITIVE == which) {
			fragment.toggleFavoriteUser();
		}
	}
}
