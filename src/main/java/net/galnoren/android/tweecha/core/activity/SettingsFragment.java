package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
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
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.BillingManager;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.text.StringUtils;

/**
 * The preference list of the fragment-based settings screen. It does what the classic
 * TweechaPreferenceActivity does for itself and records the starting and changed values in the
 * hosting TweechaPreferenceActivity_api_v11, whose Back handler reports them as result extras.
 */
public class SettingsFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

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

		PackageManager pkgManager = activity.getPackageManager();
		try {
			PackageInfo pkgInfo = pkgManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

			findPreference("mute_definitions").setOnPreferenceClickListener(new MuteSettingsClickListener(activity));

			findPreference("application_name").setSummary(EditionUtil.getEditionName(activity));
			findPreference("version_name").setSummary(pkgInfo.versionName);
			findPreference("version_code").setSummary(Integer.toString(pkgInfo.versionCode));

			findPreference("application_name").setOnPreferenceClickListener(this);
			findPreference("developer").setOnPreferenceClickListener(this);
			findPreference("e_mail").setOnPreferenceClickListener(this);

			findPreference("tweecha_prime_donation").setOnPreferenceClickListener(this);
			findPreference("tweecha_prime_plus_donation").setOnPreferenceClickListener(this);
			findPreference("select_theme").setOnPreferenceClickListener(this);

			if (EditionUtil.isPrimePackage(activity)) {
				findPreference("i_want_to_donate_more").setEnabled(true);
				findPreference("donate_500_jpy").setOnPreferenceClickListener(this);
				findPreference("donate_1000_jpy").setOnPreferenceClickListener(this);
				findPreference("donate_2000_jpy").setOnPreferenceClickListener(this);
				findPreference("donate_3000_jpy").setOnPreferenceClickListener(this);
				findPreference("donate_5000_jpy").setOnPreferenceClickListener(this);
				findPreference("donate_10000_jpy").setOnPreferenceClickListener(this);
				findPreference("donate_20000_jpy").setOnPreferenceClickListener(this);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			DialogHelper.showErrorDialogFor(activity, e, null);
		}

		activity.originalProSettings = AppSettings.isProSettingsEnabled(activity);
		activity.proSettings = activity.originalProSettings;
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		preferences.registerOnSharedPreferenceChangeListener(this);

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
		final Activity activity = getActivity();
		String key = preference.getKey();
		if ("application_name".equals(key)) {
			AppUtils.openMarketDetails(activity, activity.getPackageName());
			return true;
		} else if ("developer".equals(key)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-maker.example"));
			startActivity(intent);
			return true;
		} else if ("e_mail".equals(key)) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@app-maker.example"));
			startActivity(intent);
			return true;
		} else if ("tweecha_prime_donation".equals(key)) {
			AppUtils.openMarketDetails(
					activity,
					EditionUtil.isPrimeEdition(activity) ? "net.galnoren.android.tweecha.prime.forjapan"
							: "net.galnoren.android.tweecha.prime");
			return true;
		} else if ("tweecha_prime_plus_donation".equals(key)) {
			EditionUtil.startPrimePurchase(activity, host().billingHelper, null);
			return true;
		} else if ("donate_500_jpy".equals(key) || "donate_1000_jpy".equals(key)
				|| "donate_2000_jpy".equals(key) || "donate_3000_jpy".equals(key)
				|| "donate_5000_jpy".equals(key) || "donate_10000_jpy".equals(key)
				|| "donate_20000_jpy".equals(key)) {
			BillingManager.purchaseItem(host().billingHelper, activity, key, null);
			return true;
		} else if ("select_theme".equals(key)) {
			AppUtils.openMarketSearch(activity, "tweecha theme");
			return true;
		}

		return false;
	}

	void refreshAllSummaries() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Map<String, ?> prefMap = preferences.getAll();

		// keeps the initial pass from being counted as a change that needs a reboot
		host().initializing = true;

		for (String key : prefMap.keySet()) {
			onSharedPreferenceChanged(preferences, key);
		}

		host().initializing = false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		final TweechaPreferenceActivity_api_v11 activity = host();
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) pref;
			pref.setSummary(listPreference.getEntry());
		}

		if (pref instanceof RingtonePreference) {
			RingtonePreference ringtonePreference = (RingtonePreference) pref;
			// With no stored ringtone, the summary shows the system notification sound.
			onPreferenceChange(ringtonePreference, PreferenceStore.getString(activity, key,
					"content://settings/system/notification_sound"));
		}

		if (!activity.initializing && !activity.needsReboot
				&& TweechaPreferenceActivity_api_v11.WATCHED_KEYS.contains(key)) {
			activity.needsReboot = true;
		}

		if ("title_background_color".equals(key)) {
			ListPreference themePreference = (ListPreference) pref;
			activity.selectedThemeColor = themePreference.getValue();

			if (StringUtils.isEmpty(activity.themeColor)) {
				activity.themeColor = activity.selectedThemeColor;
			}
		} else if ("enable_pro_settings".equals(key)) {
			CheckBoxPreference proSettingsPreference = (CheckBoxPreference) pref;
			activity.proSettings = proSettingsPreference.isChecked();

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

			if (StringUtils.isEmpty(activity.originalInterval)) {
				activity.originalInterval = activity.interval;
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		updateRingtoneSummary((RingtonePreference) preference, Uri.parse((String) value));
		return true;
	}

	private void updateRingtoneSummary(RingtonePreference preference, Uri ringtoneUri) {
		Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
		if (StringUtils.isEmpty(ringtoneUri.getPath())) {
			preference.setSummary(getString(ResourceIds.label_silent));
		} else if (null != ringtone) {
			preference.setSummary(ringtone.getTitle(getActivity()));
		}
	}
}
