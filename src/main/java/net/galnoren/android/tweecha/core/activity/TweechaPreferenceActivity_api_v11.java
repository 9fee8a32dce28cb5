/*
 * Provides the fragment-based settings screen for API 11 and up. It places a SettingsFragment in
 * the layout's frame and holds the same change-tracking fields as TweechaPreferenceActivity, left
 * package-private and only read here. The back key returns need_reboot, reset_notify and
 * enable_pro_settings computed from these fields, in the same way as the classic screen. Activity
 * results go to billingHelper first when it is set.
 */
package net.galnoren.android.tweecha.core.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

import net.galnoren.android.billing.helper.IabHelper;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.TweetHelper;

@TargetApi(11)
public class TweechaPreferenceActivity_api_v11 extends android.support.v7.app.AppCompatActivity {
	/**
	 * This holds the same keys as TweechaPreferenceActivity.WATCHED_KEYS, kept as a separate copy.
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

	boolean initializing = false;
	boolean needsReboot = false;
	String themeColor = "";
	String selectedThemeColor = "";

	Boolean originalProSettings = null;
	Boolean proSettings = null;

	Boolean originalNotify = null;
	Boolean notify = null;
	String originalInterval = null;
	String interval = null;

	/**
	 * Nothing in this class assigns it. While it is null, every activity result goes straight to
	 * the default handling.
	 */
	IabHelper billingHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TweetHelper.initActivity(this);
		super.onCreate(savedInstanceState);
		TweetHelper.setupActivityLayout(this, LayoutResourceIds.activity_settings,
				ResourceIds.title_activity_tweecha_preference);

		// replace removes any fragment already in the frame before adding the new settings
		// fragment.
		getFragmentManager().beginTransaction()
				.replace(ViewIds.fragmentFrameLayout, new SettingsFragment()).commit();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				Intent results = new Intent();
				results.putExtra("need_reboot", needsReboot);
				// originalNotify, originalInterval and originalProSettings must be non-null by
				// now, because equals is called on them.
				results.putExtra("reset_notify",
						!originalNotify.equals(notify) || !originalInterval.equals(interval));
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != billingHelper) {
			try {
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
