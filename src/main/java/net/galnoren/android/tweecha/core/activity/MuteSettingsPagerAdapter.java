/*
 * Creates one MuteSettingsFragment per row of the activity's tabs table, so the page count is the
 * number of rows. Column 0 of a row is the section key passed as "section_key". Column 1 is the
 * title, passed as an argument and returned as the page title.
 */
package net.galnoren.android.tweecha.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MuteSettingsPagerAdapter extends FragmentPagerAdapter {

	final MuteSettingsActivity activity;

	public MuteSettingsPagerAdapter(
			final MuteSettingsActivity activity,
			FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(final int position) {
		final Fragment fragment = new MuteSettingsFragment();
		final Bundle args = new Bundle();
		args.putString("section_key", activity.tabs[position][0]);
		args.putString("section_title", activity.tabs[position][1]);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return activity.tabs.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return activity.tabs[position][1];
	}

}
