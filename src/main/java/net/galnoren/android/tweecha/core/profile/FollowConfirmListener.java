/*
 * Closes the follow confirmation dialog and, on the positive button only, starts a FollowTask for
 * the fragment's user. It passes the clicked view's root so the task can later find the follow
 * buttons.
 */
package net.galnoren.android.tweecha.core.profile;

import android.content.DialogInterface;
import android.view.View;

class FollowConfirmListener implements DialogInterface.OnClickListener {

	final UserFragment fragment;
	final View view;

	FollowConfirmListener(UserFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (DialogInterface.BUTTON_POSITIVE == which) {
			new FollowTask(fragment, fragment.getActivity(), view.getRootView(), fragment.getUser())
					.executeParallel();
		}
	}
}
