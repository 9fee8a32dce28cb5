/*
 * Refits the two header images and the large icon whenever the fragment's laid-out width changes.
 * The width is stored in UserFragment's static screenWidth, which every instance shares. Comparing
 * against it on each global layout pass means layout callbacks that leave the width unchanged
 * cause no work.
 */
package net.galnoren.android.tweecha.core.profile;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import net.galnoren.android.media.PhotoLoadTask;
import net.galnoren.android.tweecha.core.ViewIds;

class ScreenWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final UserFragment fragment;

	ScreenWidthListener(UserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGlobalLayout() {
		View view = fragment.getView();
		// For example, after a rotation the width goes from 720 to 1280, which differs from the
		// stored 720, so the three images are refit once.
		if (view != null && UserFragment.screenWidth != view.getWidth()) {
			UserFragment.screenWidth = view.getWidth();
			Log.d("addOnGlobalLayoutListener",
					"screenWidth changed to: " + UserFragment.screenWidth);
			ImageView v1 = (ImageView) view.findViewById(ViewIds.headerImageView);
			ImageView v2 = (ImageView) view.findViewById(ViewIds.headerImageView2);
			ImageView v3 = (ImageView) view.findViewById(ViewIds.largeIconImageView);
			PhotoLoadTask.fitToWidth(fragment.getActivity(), v1, v1, null, false, null);
			PhotoLoadTask.fitToWidth(fragment.getActivity(), v2, v2, null, false, null);
			PhotoLoadTask.fitToWidth(fragment.getActivity(), v3, v3, null, false, null);
		}
	}
}
