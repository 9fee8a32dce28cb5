/*
 * Provides the classic PreferenceActivity settings screen, plus static helpers that
 * TweechaPreferenceActivity_api_v11's screen also uses. onCreate builds the screen, fills every
 * summary with a replay of the stored preferences, wires click listeners and records the starting
 * pro-settings value. Later changes update the summaries and the current notification, interval
 * and pro values. A change to any WATCHED_KEYS entry after startup marks that a reboot is needed.
 * The back key returns these as need_reboot, reset_notify and enable_pro_settings by comparing
 * original and current values. A billing helper exists only for the prime package, and activity
 * results are offered to it first.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.content.Context;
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
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.galnoren.android.billing.helper.IabHelper;
import net.galnoren.android.tweecha.core.LayoutIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.BillingManager;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.text.StringUtils;

public class TweechaPreferenceActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	/**
	 * A change to any of these keys, made after the initial summary pass, sets needsReboot.
	 */
	public static final Set<CharSequence> WATCHED_KEYS = new HashSet<CharSequence>();

	static {
		WATCHED_KEYS.add("color_theme");
		WATCHED_KEYS.add("enable_accelaration");
		WATCHED_KEYS.add("disable_the_mute");
		WATCHED_KEYS.add("disable_color_label");
		WATCHED_KEYS.add("hide_thumbnail_images");
		WATCHED_KEYS.add("hide_loading_animation");
		WATCHED_KEYS.add("simple_tweet");
		WATCHED_KEYS.add("hide_absolute_time");
		WATCHED_KEYS.add("hide_client_name");
	}

	/**
	 * This is true only while refreshAllSummaries replays the stored preferences.
	 */
	private boolean initializing = false;
	private boolean needsReboot = false;
	private String themeColor = "";
	private String selectedThemeColor = "";

	/**
	 * These start null and get their first value from the summary pass or a later change. The back
	 * key calls equals on them, so they must be set by then.
	 */
	private Boolean originalProSettings = null;
	private Boolean proSettings = null;

	private Boolean originalNotify = null;
	private Boolean notify = null;
	private String originalInterval = null;
	private String interval = null;

	/**
	 * This stays null unless the prime package is installed. In that case openPreference and
	 * onActivityResult receive or see null.
	 */
	private IabHelper billingHelper = null;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(LayoutIds.activity_preference);
		setTitle(ResourceIds.title_activity_tweecha_preference);

		if (EditionUtil.isPrimePackage(this)) {
			billingHelper = BillingManager.createDefaultBillingHelper(this, null);
		}

		// The summary pass runs first and may seed the original values. The pro setting's original
		// is then overwritten from AppSettings just below.
		refreshAllSummaries();

		wirePreferences(this, getPreferenceScreen(), this);

		originalProSettings = AppSettings.isProSettingsEnabled(this);
		proSettings = originalProSettings;
	}

	/**
	 * Wires the about, mute, donation and theme entries of a settings list (this screen's, or
	 * SettingsFragment's on the fragment-based screen) to listener and activity. If the package
	 * lookup fails, every click listener wired here is skipped, not just the version
	 * summaries.
	 */
	static void wirePreferences(Activity activity, PreferenceGroup screen, Preference.OnPreferenceClickListener listener) {
		PackageManager pkgManager = activity.getPackageManager();
		try {
			PackageInfo pkgInfo = pkgManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

			// findPreference results are used without null checks, so each of these keys must
			// exist on the given screen.
			Preference mutePreferenece = (Preference) screen.findPreference("mute_definitions");
			mutePreferenece.setOnPreferenceClickListener(new MuteSettingsClickListener(activity));

			screen.findPreference("application_name").setSummary(EditionUtil.getEditionName(activity));
			screen.findPreference("version_name").setSummary(pkgInfo.versionName);
			screen.findPreference("version_code").setSummary(Integer.toString(pkgInfo.versionCode));

			screen.findPreference("application_name").setOnPreferenceClickListener(listener);
			screen.findPreference("developer").setOnPreferenceClickListener(listener);
			screen.findPreference("e_mail").setOnPreferenceClickListener(listener);

			screen.findPreference("tweecha_prime_donation").setOnPreferenceClickListener(listener);
			screen.findPreference("tweecha_prime_plus_donation").setOnPreferenceClickListener(listener);
			screen.findPreference("select_theme").setOnPreferenceClickListener(listener);

			// Donation entries are only enabled and wired for the prime package.
			if (EditionUtil.isPrimePackage(activity)) {
				screen.findPreference("i_want_to_donate_more").setEnabled(true);
				screen.findPreference("donate_500_jpy").setOnPreferenceClickListener(listener);
				screen.findPreference("donate_1000_jpy").setOnPreferenceClickListener(listener);
				screen.findPreference("donate_2000_jpy").setOnPreferenceClickListener(listener);
				screen.findPreference("donate_3000_jpy").setOnPreferenceClickListener(listener);
				screen.findPreference("donate_5000_jpy").setOnPreferenceClickListener(listener);
				screen.findPreference("donate_10000_jpy").setOnPreferenceClickListener(listener);
				screen.findPreference("donate_20000_jpy").setOnPreferenceClickListener(listener);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			DialogHelper.showErrorDialogFor(activity, e, null);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				Intent results = new Intent();
				results.putExtra("need_reboot", needsReboot);
				// reset_notify is true if either the notification switch or the interval differs
				// from its start, for example original true and current false.
				results.putExtra("reset_notify", !originalNotify.equals(notify)
						|| !originalInterval.equals(interval));
				results.putExtra("enable_pro_settings", !originalProSettings.equals(proSettings));
				setResult(RESULT_OK, results);
				finish();
				break;
			default:
				break;
			}
		}
		// The event still goes on to the default handling after finish.
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The listener is registered only while the screen is resumed and removed in onPause.
		preferences.registerOnSharedPreferenceChangeListener(this);

		RingtonePreference preference = (RingtonePreference) findPreference("notification_ringtone");
		// Ringtone picks arrive here so the summary can show the new ringtone's title.
		preference.setOnPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// This delegates to the static openPreference, which is shared with
		// TweechaPreferenceActivity_api_v11's screen.
		return openPreference(this, billingHelper, preference.getKey());
	}

	/**
	 * What a tap on an about, donation or theme entry opens, on either settings screen.
	 */
	static boolean openPreference(Activity activity, IabHelper billingHelper, String key) {
		if ("application_name".equals(key)) {
			AppUtils.openMarketDetails(activity, activity.getPackageName());
			return true;
		} else if ("developer".equals(key)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-maker.example"));
			activity.startActivity(intent);
			return true;
		} else if ("e_mail".equals(key)) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@app-maker.example"));
			activity.startActivity(intent);
			return true;
		} else if ("tweecha_prime_donation".equals(key)) {
			// The store page opened depends on which edition is running.
			AppUtils.openMarketDetails(
					activity,
					EditionUtil.isPrimeEdition(activity) ? "net.galnoren.android.tweecha.prime.forjapan"
							: "net.galnoren.android.tweecha.prime");
			return true;
		} else if ("tweecha_prime_plus_donation".equals(key)) {
			EditionUtil.startPrimePurchase(activity, billingHelper, null);
			return true;
		} else if ("donate_500_jpy".equals(key) || "donate_1000_jpy".equals(key)
				|| "donate_2000_jpy".equals(key) || "donate_3000_jpy".equals(key)
				|| "donate_5000_jpy".equals(key) || "donate_10000_jpy".equals(key)
				|| "donate_20000_jpy".equals(key)) {
			// The preference key itself is passed to purchaseItem as the item to buy.
			BillingManager.purchaseItem(billingHelper, activity, key, null);
			return true;
		} else if ("select_theme".equals(key)) {
			AppUtils.openMarketSearch(activity, "tweecha theme");
			return true;
		}

		// Other keys return false, which lets the default click handling run.
		return false;
	}

	public void refreshAllSummaries() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// getAll holds only keys with stored values. Preferences never written are neither
		// summarized nor seeded into the original fields.
		Map<String, ?> prefMap = preferences.getAll();

		// keeps the initial pass from being counted as a change that needs a reboot
		initializing = true;

		for (String key : prefMap.keySet()) {
			// Each stored key is fed through the change handler, which fills summaries and seeds
			// the original values.
			onSharedPreferenceChanged(preferences, key);
		}

		initializing = false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// This may be null when the key has no preference on this screen. The instanceof checks in
		// showSummary are then false, so no summary is set.
		Preference pref = findPreference(key);
		showSummary(this, pref, key);

		// For example, turning on hide_client_name while the screen is open sets the flag, but the
		// same key seen during the summary pass does not. Once set, the flag never clears.
		if (!initializing && !needsReboot && WATCHED_KEYS.contains(key)) {
			needsReboot = true;
		}

		if ("title_background_color".equals(key)) {
			ListPreference themePreference = (ListPreference) pref;
			selectedThemeColor = themePreference.getValue();

			// themeColor keeps the first value seen, while selectedThemeColor tracks the latest
			// one.
			if (StringUtils.isEmpty(themeColor)) {
				themeColor = selectedThemeColor;
			}
		} else if ("enable_pro_settings".equals(key)) {
			CheckBoxPreference proSettingsPreference = (CheckBoxPreference) pref;
			proSettings = proSettingsPreference.isChecked();

			// The first value seen becomes the original unless one is already set.
			if (null == originalProSettings) {
				originalProSettings = proSettings;
			}
		} else if ("notification".equals(key)) {
			CheckBoxPreference notifyPreference = (CheckBoxPreference) pref;
			notify = notifyPreference.isChecked();

			if (null == originalNotify) {
				originalNotify = notify;
			}
		} else if ("notification_interval".equals(key)) {
			ListPreference intervalPreference = (ListPreference) pref;
			interval = intervalPreference.getValue();

			if (StringUtils.isEmpty(originalInterval)) {
				originalInterval = interval;
			}
		} else if ("size_name".equals(key)) {
		}

	}

	/**
	 * Shows a list's chosen entry, or a ringtone's title, as the summary of pref (key's preference
	 * on either settings screen).
	 */
	static void showSummary(Context context, Preference pref, String key) {
		if (pref instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) pref;
			pref.setSummary(listPreference.getEntry());
		}

		if (pref instanceof RingtonePreference) {
			RingtonePreference ringtonePreference = (RingtonePreference) pref;
			// The stored ringtone URI string is read, falling back to the system notification
			// sound when none is stored.
			updateRingtoneSummary(context, ringtonePreference, Uri.parse(PreferenceStore.getString(context, key,
					"content://settings/system/notification_sound")));
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// The new value arrives as a URI string. Returning true lets the preference save it.
		updateRingtoneSummary(this, (RingtonePreference) preference, Uri.parse((String) value));
		return true;
	}

	static void updateRingtoneSummary(Context context, RingtonePreference preference, Uri ringtoneUri) {
		Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
		// A URI with no path gets the silent label. Otherwise the ringtone's title is shown, and
		// the summary is left unchanged if RingtoneManager finds no ringtone.
		if (StringUtils.isEmpty(ringtoneUri.getPath())) {
			preference.setSummary(context.getString(ResourceIds.label_silent));
		} else if (null != ringtone) {
			preference.setSummary(ringtone.getTitle(context));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != billingHelper) {
			try {
				// handleActivityResult returns false for results it does not own. Those, and any
				// that throw, go to the default handling.
				if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			} catch (Exception e) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
