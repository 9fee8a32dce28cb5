/*
 * Loads the preference layout, then goes through every stored preference once to fill in summaries
 * and record starting values in the host activity, and wires the entries to this fragment. While
 * the fragment is resumed it listens for preference changes. Each change refreshes that entry's
 * summary and flags the host as needing a reboot when the key is in WATCHED_KEYS. It also keeps
 * the host's theme color, pro-settings, notification and interval values current. Clicks go to
 * TweechaPreferenceActivity.openPreference with the host's billing helper, and a ringtone choice
 * updates that entry's summary.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

import java.util.Map;

import net.galnoren.android.tweecha.core.LayoutIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.BillingManager;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.text.StringUtils;

/**
 * The preference list of the fragment-based settings screen. It wires, summarizes and opens its
 * entries through the classic TweechaPreferenceActivity's own pieces and records the starting and
 * changed values in the hosting TweechaPreferenceActivity_api_v11, whose Back handler reports them
 * as result extras.
 */
public class SettingsFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * Casts on every call, so the host must be a TweechaPreferenceActivity_api_v11; any other host
	 * throws ClassCastException. Before attach or after detach this returns null.
	 */
	private TweechaPreferenceActivity_api_v11 host() {
		return (TweechaPreferenceActivity_api_v11) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(LayoutIds.activity_preference);

		final TweechaPreferenceActivity_api_v11 activity = host();

		// The billing helper is created only in the prime package. Otherwise it stays null.
		if (EditionUtil.isPrimePackage(activity)) {
			activity.billingHelper = BillingManager.createDefaultBillingHelper(activity, null);
		}

		// Records the baselines the Back result compares against.
		refreshAllSummaries();

		TweechaPreferenceActivity.wirePreferences(activity, getPreferenceScreen(), this);

		// This is read from AppSettings after the initial pass. It therefore replaces any baseline
		// that refreshAllSummaries took from enable_pro_settings, and proSettings starts out equal
		// to it.
		activity.originalProSettings = AppSettings.isProSettingsEnabled(activity);
		activity.proSettings = activity.originalProSettings;
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The listener is registered here and removed in onPause, so changes are handled only
		// while the fragment is resumed. The initial pass in onCreate calls the handler directly
		// instead.
		preferences.registerOnSharedPreferenceChangeListener(this);

		// The cast assumes the layout has a RingtonePreference under this key. If the key is
		// missing this is null, and the next line throws NullPointerException.
		RingtonePreference preference = (RingtonePreference) findPreference("notification_ringtone");
		preference.setOnPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The return value of openPreference tells the framework whether the click was handled.
		return TweechaPreferenceActivity.openPreference(getActivity(), host().billingHelper, preference.getKey());
	}

	/**
	 * getAll lists only keys that have a stored value. A preference that was never saved gets no
	 * summary and no baseline from this pass.
	 */
	void refreshAllSummaries() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Map<String, ?> prefMap = preferences.getAll();

		// keeps the initial pass from being counted as a change that needs a reboot
		host().initializing = true;

		for (String key : prefMap.keySet()) {
			onSharedPreferenceChanged(preferences, key);
		}

		// Cleared afterwards so that later changes, which arrive through the registered listener,
		// can set needsReboot.
		host().initializing = false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		final TweechaPreferenceActivity_api_v11 activity = host();
		Preference pref = findPreference(key);
		TweechaPreferenceActivity.showSummary(activity, pref, key);

		// This method only ever changes needsReboot from false to true. Once set, it stays set
		// even if the value is later changed back.
		if (!activity.initializing && !activity.needsReboot
				&& TweechaPreferenceActivity_api_v11.WATCHED_KEYS.contains(key)) {
			activity.needsReboot = true;
		}

		if ("title_background_color".equals(key)) {
			ListPreference themePreference = (ListPreference) pref;
			// Only the first non-empty value becomes the baseline themeColor. For example,
			// starting at A and then picking B leaves themeColor A and selectedThemeColor B.
			activity.selectedThemeColor = themePreference.getValue();

			if (StringUtils.isEmpty(activity.themeColor)) {
				activity.themeColor = activity.selectedThemeColor;
			}
		} else if ("enable_pro_settings".equals(key)) {
			CheckBoxPreference proSettingsPreference = (CheckBoxPreference) pref;
			activity.proSettings = proSettingsPreference.isChecked();

			// A null Boolean means no baseline has been taken yet, so only the first value seen is
			// recorded.
			if (null == activity.originalProSettings) {
				activity.originalProSettings = activity.proSettings;
			}
		} else if ("notification".equals(key)) {
			CheckBoxPreference notifyPreference = (CheckBoxPreference) pref;
			activity.notify = notifyPreference.isChecked();

			if (null == activity.originalNotify) {
				activity.originalNotify = activity.notify;
			}
		} else if ("notification_interval".equals(key)) {
			ListPreference intervalPreference = (ListPreference) pref;
			activity.interval = intervalPreference.getValue();

			// An empty or null originalInterval counts as unset, so the first non-empty interval
			// becomes the baseline.
			if (StringUtils.isEmpty(activity.originalInterval)) {
				activity.originalInterval = activity.interval;
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// The value is the chosen ringtone's URI as a String. The cast assumes this listener is
		// attached only to the ringtone entry, as onResume does.
		TweechaPreferenceActivity.updateRingtoneSummary(getActivity(), (RingtonePreference) preference, Uri.parse((String) value));
		// Returning true lets the new ringtone value be saved.
		return true;
	}
}
