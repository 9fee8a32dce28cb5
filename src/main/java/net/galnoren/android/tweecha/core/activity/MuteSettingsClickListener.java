/*
 * Starts MuteSettingsActivity from the given activity each time the preference it is attached to
 * is clicked.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the mute settings screen when the "mute_definitions" preference is tapped.
 */
class MuteSettingsClickListener implements Preference.OnPreferenceClickListener {

	final Activity activity;

	MuteSettingsClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(activity, MuteSettingsActivity.class);
		activity.startActivity(intent);
		// Returning true marks the click as handled.
		return true;
	}
}
