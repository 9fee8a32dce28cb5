package net.galnoren.android.tweecha.core.activity;

import android.os.Bundle;
import android.support.v4.app.aa;
import android.support.v4.app.l;
import android.support.v4.app.t;

/**
 * Creates one MuteSettingsFragment per row of activity.tabs. Column 0 is the section key and
 * column 1 the title, so every row needs both.
 */
public class MuteSettingsPagerAdapter extends aa {

	final MuteSettingsActivity activity;

	public MuteSettingsPagerAdapter(
			final MuteSettingsActivity activity,
			t fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public l a(final int position) {
		final l fragment = new MuteSettingsFragment();
		final Bundle args = new Bundle();
		args.putString("section_key", activity.tabs[position][0]);
		args.putString("section_title", activity.tabs[position][1]);
		fragment.b(args);
		return fragment;
	}

	@Override
	public int b() {
		return activity.tabs.length;
	}

	@Override
	public CharSequence c(int position) {
		return activity.tabs[position][1];
	}

}
