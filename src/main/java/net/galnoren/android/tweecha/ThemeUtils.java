/*
 * Helpers for working with separately installed theme packages through intents. The theme action
 * is the base package name joined to ".action.THEME". Each request type pairs a
 * startActivityForResult request code with an action derived from it. isThemeInstalled and
 * startThemeActivityForResult both start an activity limited to one package, treat an exception as
 * "not installed", and may show an install prompt. setAppTitleColor restyles the window's standard
 * title view.
 */
package net.galnoren.android.tweecha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.galnoren.android.tweecha.theme.R;
import net.galnoren.android.util.AndroidUtils;

public final class ThemeUtils {
	public static final String INTENT_TWEECHA_THEME_PACKAGE = "tweecha_theme_package"; 
	public static final String INTENT_STRING_LIGHT_THEME = "light";
	
	public static final String PACKAGE_TWEECHA = "net.galnoren.android.tweecha";
	public static final String PACKAGE_TWEECHA_PRIME = "net.galnoren.android.tweecha.prime";
	public static final String PACKAGE_THEME = ".theme.";
	public static final String PAKCAGE_CLASSIC_ICON = "net.galnoren.android.tweecha.theme.classic_icon";
	/**
	 * Joined to PACKAGE_TWEECHA, this gives "net.galnoren.android.tweecha.action.THEME".
	 */
	public static final String ACTION_THEME = ".action.THEME";
	
	// ThemeRequestType
	public static final int REQUEST_CODE_THEME_ICON = 10001;
	/**
	 * Callers match onActivityResult request codes against these values.
	 */
	public static final int REQUEST_CODE_THEME_BACKGROUND = 10002;
	public static final int REQUEST_CODE_THEME_COLORS = 10010;
	public static final int REQUEST_CODE_PRIME_KEY = 19999;
	
	/**
	 * Intent extra keys for colour values. _name holds the key string.
	 */
	public enum ThemeExtra {
		BackgroundColor("net.galnoren.android.tweecha.extra.BACKGROUND_COLOR"),
		TextColor("net.galnoren.android.tweecha.extra.TEXT_COLOR"),
		LinkColor("net.galnoren.android.tweecha.extra.LINK_COLOR"),
		;
		
		private ThemeExtra(String name) {
			_name = name;
		}
		
		public final String _name;
	}
	
	/**
	 * Links each request code to the action used to start the theme activity. PrimeKey uses a
	 * fixed action that is not built from getThemeAction.
	 */
	public enum ThemeRequestType {
		/**
		 * getThemeAction may be called during enum initialisation because it reads only
		 * compile-time constants. Icon becomes "net.galnoren.android.tweecha.action.THEME.ICON".
		 */
		Icon(REQUEST_CODE_THEME_ICON, getThemeAction() + ".ICON"),
		/**
		 * This gives "net.galnoren.android.tweecha.action.THEME.BACKGROUND".
		 */
		Background(REQUEST_CODE_THEME_BACKGROUND, getThemeAction() + ".BACKGROUND"),
		Colors(REQUEST_CODE_THEME_COLORS, getThemeAction() + ".COLORS"),
		PrimeKey(REQUEST_CODE_PRIME_KEY, "net.galnoren.android.tweecha.action.PRIME.KEY"),
		;
		
		ThemeRequestType(int requestCode, String action) {
			_requestCode = requestCode; 
			_action = action;
		}
		
		public final int _requestCode;
		public final String _action;
	}
	
	private ThemeUtils() {}
	
	/**
	 * Return the theme action. 
	 */
	public static String getThemeAction() {
		return PACKAGE_TWEECHA + ACTION_THEME;
	}
	
	/**
	 * Collect installed packages which handle the action.
	 */
	public static void getPackages(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();

		// Get theme packages.
		final Intent intent = new Intent(action);
		// startActivity only resolves activities that declare CATEGORY_DEFAULT, so adding it makes
		// the query match what could actually be started.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
		// Keyed by display label, so two packages with the same label keep only the one seen last.
		final HashMap<String, String> maps = new HashMap<String, String>();
		for (final ResolveInfo resolveInfo : resolveInfos) {
			final ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
			maps.put(applicationInfo.loadLabel(packageManager).toString(), applicationInfo.packageName);
		}
	}
	
	/**
	 * Collect installed theme packages.
	 */
	public void getThemePackages(Context context) {
		getPackages(context, getThemeAction());
	}

	/**
	 * Return true if Intent is from theme apk.
	 */
	public static boolean isCalledFromTheme(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null) return false;
		// Calling equals on the constant makes a null action give false instead of throwing.
		return ThemeUtils.getThemeAction().equals(intent.getAction());
	}
	
	public static boolean isThemeInstalled(Activity activity, String packageName, String themeTitle) {
		boolean installed = true;
		Intent intent = new Intent(ThemeUtils.getThemeAction());
		// A positive check actually launches the theme's activity. setPackage limits resolution to
		// that package, and if nothing matches, startActivity throws and the install prompt is
		// shown.
		try {
			intent.setPackage(packageName);
			activity.startActivity(intent);
		} catch (Exception e) {
			AndroidUtils.showConfirmForInstall(
					activity,
					packageName,
					activity.getString(R.string.dialog_confirm_install_theme, themeTitle)
					);
			installed = false;
		}
		return installed;
	}
	
	/**
	 * The action comes from the caller, e.g. ThemeRequestType.Icon._action, and the target package
	 * is the theme stored in TweechaThemePreference.
	 */
	public static boolean startThemeActivityForResult(Activity activity, int requestCode, String registerBackgroundAction, boolean isRequiredInstallTheme) {
		boolean succeeded = true;
		Intent intent = new Intent(registerBackgroundAction);
		try {
			intent.setPackage(TweechaThemePreference.getPackageName(activity));
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			if (isRequiredInstallTheme) {
				// 指定された場合のみインストールを促す
				AndroidUtils.showConfirmForInstall(
						activity,
						TweechaThemePreference.getPackageName(activity),
						activity.getString(R.string.dialog_confirm_install_theme, TweechaThemePreference.getTitle(activity))
						);
			}
			succeeded = false;
		}
		return succeeded;
	}
	
	public static boolean startThemeIconActivityForResult(Activity activity) {
		// Passes true, so a missing theme leads to the install prompt.
		return startThemeActivityForResult(activity,
				ThemeRequestType.Icon._requestCode, ThemeRequestType.Icon._action,
				true);
	}

	public static boolean startThemeBackgroundActivityForResult(Activity activity) {
		// Passes false, so a missing theme only returns false and shows nothing.
		return startThemeActivityForResult(activity,
				ThemeRequestType.Background._requestCode, ThemeRequestType.Background._action,
				false);
	}

	public static void setAppTitleColor(Activity activity) {
		// App Titleの影を消し、ライトテーマでは黒にする
		final TextView textView = (TextView)activity.findViewById(android.R.id.title);
		// findViewById returns null when the window has no standard title, and nothing is changed
		// then.
		if (textView != null) {
			// A radius of 0 removes the shadow layer.
			textView.setShadowLayer(0, 0, 0, 0);
			if (AndroidUtils.isLightTheme(activity)) {
				textView.setTextColor(Color.BLACK);
			}
		}
	}
}
