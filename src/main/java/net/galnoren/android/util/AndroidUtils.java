/*
 * Static helpers that Android activities call for common chores. They cover the preference-driven
 * theme, toolbar and action-bar setup, Play Store and share intents, locale switching, system
 * services, build and SDK checks, and package signatures. The class keeps no state of its own.
 * Several methods build on one another: the install check opens the store or a confirm dialog, the
 * translate call runs that check first, and the share and tweet helpers build their text from the
 * Play Store web URL of the running package. Theme and window-feature helpers only work if the
 * activity calls them before it builds its content.
 */
package net.galnoren.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.galnoren.android.R;
import net.galnoren.util.StringUtils;

/**
 * Cannot be instantiated; every member is static and reads its context from the caller.
 */
public final class AndroidUtils {

	public static final String PLAYSTORE_MARKET_URL_PREFIX = "market://details?id=";
	public static final String PLAYSTORE_WEB_URL_PREFIX = "https://play.google.com/store/apps/details?id=";
	public static final String PACKAGENAME_GOOGLE_TRANSLATE = "com.google.android.apps.translate";
	public static final String CLASSNAME_GOOGLE_TRANSLATE = PACKAGENAME_GOOGLE_TRANSLATE + ".translation.TranslateActivity";
	/**
	 * Equals 1 << 24 and is passed as both flag and mask to Window.setFlags, so only that one bit
	 * is set.
	 */
	public static final int FLAG_HARDWARE_ACCELERATED = 16777216;

	// ///////
	// theme

	private AndroidUtils() {
	}

	/**
	 * Must run before the activity inflates its views, since Context.setTheme affects only views
	 * created afterwards.
	 */
	public static void setTheme(Context context, int lightTheme, int darkTheme) {
		int theme;
		if (isLightTheme(context)) {
			theme = lightTheme;
		} else {
			theme = darkTheme;
		}
		context.setTheme(theme);
	}

	/**
	 * Only the exact stored value "Light" counts as light; a missing preference (null) or any
	 * other value selects the dark theme.
	 */
	public static Boolean isLightTheme(Context context) {
		return "Light".equals(getTheme(context));
	}

	public static String getTheme(Context context) {
		// Reads the "color_theme" string from the default shared preferences and returns null when
		// it was never set.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("color_theme", null);
	}

	// //////////////////////////
	// Hardware accelerate

	public static void setHardwareAccelarate(Activity activity, boolean accelate) {
		// isSDKOlder(10) is true for SDK 10 and below, so the flag is set only on SDK 11 and later
		// and only when accelerate is requested.
		if (accelate && !AndroidUtils.isSDKOlder(10)) {
			activity.getWindow().setFlags(FLAG_HARDWARE_ACCELERATED, FLAG_HARDWARE_ACCELERATED);
		}
	}

	// //////////////////////////
	// Feature

	public static void setFeature(ActionBarActivity activity, boolean isShowUndetermineProgress) {
		if (isShowUndetermineProgress) {
			// Requests the indeterminate-progress feature through both the support and the
			// platform call; like any window feature request, this must come before content is
			// set.
			activity.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			activity.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		}
	}

	// //////////////////////////
	// Toolbar

	public static void setToolbar(ActionBarActivity activity, int toolbarId, Boolean isVisiblle, Drawable logoIcon) {
		// If no Toolbar has this id, the method returns without touching the support action bar.
		Toolbar toolbar = (Toolbar)activity.findViewById(toolbarId);
		if (toolbar == null) {
			return;
		}
		activity.setSupportActionBar(toolbar);

		if (!isVisiblle) {
			toolbar.setVisibility(View.GONE);
		} else {
			toolbar.setVisibility(View.VISIBLE);
		}

		// A hidden toolbar or a null logo skips all logo sizing.
		if (!isVisiblle || logoIcon == null) {
			// no logo
			return;
		}

		// Toolbar offers no way to size the logo or pad it,
		// so adjust the ImageView that shows it directly.
		toolbar.setLogo(logoIcon);
		// Finds the logo view by exact class (subclasses of ImageView do not match) and by
		// identity with the drawable just set, then changes its layout params in place.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			if (ImageView.class == child.getClass()) {
				ImageView logo = (ImageView)child;
				if (logoIcon == logo.getDrawable()) {
					ViewGroup.LayoutParams params = logo.getLayoutParams();
					// Example: at density 2.0, 30 dip gives 60 px for width and height, and the 4
					// dip right padding gives 8 px.
					int dimen = dipToPixel(activity, 30);
					params.width = dimen;
					params.height = dimen;
					int padding = dipToPixel(activity, 4);
					logo.setPadding(0, 0, padding, 0);
				}
			}
		}
	}

	public static void setToolbarProgresBarIndeterminateVisibility(Activity activity, int progresId, boolean isVisilble) {
		// The id must name a ProgressBar in the current layout; the cast and setVisibility assume
		// it exists.
		ProgressBar progress = (ProgressBar)activity.findViewById(progresId);
		progress.setVisibility(isVisilble ? View.VISIBLE : View.GONE);
	}

	// //////////////////////////
	// View
	public static int dipToPixel(Context context, int dip) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g. 30
		// dip at density 1.5 gives 45.5, which truncates to 45.
		return (int)(dip * metrics.density + 0.5f);
	}

	public static ListAdapter getListAdapter(ListView listView) {
		ListAdapter listAdapter;
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, so
		// the inner adapter is unwrapped here to reach the caller's own.
		if (listView.getAdapter() instanceof HeaderViewListAdapter) {
			listAdapter = ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
		} else {
			listAdapter = listView.getAdapter();
		}
		return listAdapter;
	}

	public static void openUrl(Activity activity, String url) {
		// Any scheme can be passed; an ACTION_VIEW activity must exist for it, or startActivity
		// throws.
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(i);
	}

	// ///////////////////
	// Play Store

	public static Uri getPlayStoreMarketUri(String packageName) {
		return Uri.parse(PLAYSTORE_MARKET_URL_PREFIX + packageName);
	}

	public static Uri getPlayStoreMarketUri(Context context) {
		return getPlayStoreMarketUri(context.getPackageName());
	}

	public static String getPlayStoreWebUrl(String packageName) {
		return PLAYSTORE_WEB_URL_PREFIX + packageName;
	}

	public static String getPlayStoreWebUrl(Context context) {
		return getPlayStoreWebUrl(context.getPackageName());
	}

	public static void openPlayStore(Activity activity, String appPackage) {
		Intent intent = new Intent(Intent.ACTION_VIEW, getPlayStoreMarketUri(appPackage));
		activity.startActivity(intent);
	}

	public static void openPlayStore(Activity activity) {
		openPlayStore(activity, activity.getPackageName());
	}

	public static void searchPlayStore(Activity activity, String query) {
		// Uri.encode escapes the query, so "my app" becomes "my%20app".
		Uri uri = Uri.parse("market://search?q=" + Uri.encode(query));
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(i);
	}

	public static void showConfirmForInstall(final Activity activity,
			final String packageName, String confirmMessage, final boolean doFinish) {
		// A positive answer opens the store page. With doFinish set, the activity is finished
		// after any button, including cancel.
		DialogUtils.showConfirm(activity, confirmMessage, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (DialogInterface.BUTTON_POSITIVE == which) {
					openPlayStore(activity, packageName);
				}
				if (doFinish) {
					activity.finish();
				}
			}
		});
	}

	public static void showConfirmForInstall(final Activity activity,
			final String packageName, String confirm) {
		showConfirmForInstall(activity, packageName, confirm, false);
	}

	/**
	 * Returns true only if the package is installed. When it is missing and isForceGoStore is set,
	 * a null confirmMessage opens the store at once; otherwise the user is asked first. Either way
	 * the result stays false, because installation happens later.
	 */
	public static boolean checkInstalled(Activity activity, String packageName, boolean isForceGoStore, String confirmMessage) {
		boolean isExists = false;
		try {
			activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			isExists = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			if (isForceGoStore) {
				if (confirmMessage == null) {
					openPlayStore(activity, packageName);
				} else {
					showConfirmForInstall(activity, packageName, confirmMessage);
				}
			}
		}
		return isExists;
	}

	public static boolean checkInstalled(Activity activity, String packageName, String appName) {
		// The confirm_install_app string is formatted with the app name, and the store is always
		// offered.
		String confirmStr = activity.getString(R.string.confirm_install_app, appName);
		return checkInstalled(activity, packageName, true, confirmStr);
	}

	// //////////////////////////
	// Google translate

	public static void callGoogleTranslateApp(Activity activity, String confirmLang, String src, String srcLang, String dstLang) {
		// The confirmLang argument serves as the install prompt; if it is null and the app is
		// absent, the store opens directly and no translation is sent.
		if (!AndroidUtils.checkInstalled(activity,
				PACKAGENAME_GOOGLE_TRANSLATE, true, confirmLang)) {
			return;
		}

		Intent i = new Intent();
		// Setting the package sends the text straight to the translate app instead of showing a
		// chooser.
		i.setPackage(PACKAGENAME_GOOGLE_TRANSLATE);
		i.setAction(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, src);
		activity.startActivity(i);
	}

	public static void callGoogleTranslateApp(Activity activity, String confirmLang, String src) {
		AndroidUtils.callGoogleTranslateApp(activity, confirmLang,
				src, "auto", Locale.getDefault().getLanguage());
	}

	// //////////////////////////
	// Storage

	public static boolean isSdMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns null and shows a warning when external storage is not mounted. Otherwise it returns
	 * the directory under the external storage root, creating any missing parents; an existing
	 * directory is returned as is.
	 */
	public static File makeDirectory(Context conext, String keyProviderDir) {
		File dir = null;
		if (!AndroidUtils.isSdMounted()) {
			DialogUtils.showWarning(conext, "SD card is not mounted.");
		} else {
			dir = new File(Environment.getExternalStorageDirectory(), keyProviderDir);
			dir.mkdirs();
		}
		return dir;
	}

	public static void restartActivity(Activity activity, boolean isShowMessage, String message) {
		// Finishing first and then starting a new intent for the same class replaces this instance
		// with a fresh one; the toast uses the old activity as its context.
		activity.finish();
		activity.startActivity(new Intent(activity, activity.getClass()));
		if (isShowMessage) {
			DialogUtils.showInfoToast(activity, message);
		}
	}

	public static void restertActivityWithMessage(Activity activity, String message) {
		restartActivity(activity, true, message);
	}

	public static void openContextMenuWithoutLongClick(Activity activity, View view) {
		// Registering only for the duration of the open call shows the menu once, and the view
		// does not respond to long presses afterwards.
		activity.registerForContextMenu(view);
		activity.openContextMenu(view);
		activity.unregisterForContextMenu(view);
	}

	public static void setFullScreen(ActionBarActivity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void setFullScreenWithoutActionBar(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void setLanguage(Context context, String language) {
		// A null or empty language leaves the locale unchanged.
		if (StringUtils.isNullOrEmpty(language)) {
			return;
		}

		// "-" selects the system language
		if ("-".equals(language)) {
			language = getLanguage();
		}

		// Sets the JVM-wide default Locale and rewrites the configuration of this context's
		// resources, so later string lookups use the new language.
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = context.getResources().getConfiguration();
		config.locale = locale;
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
	}

	public static String getLanguage() {
		// Reads the device's system configuration, not this app's, so it ignores any language set
		// through setLanguage.
		return Resources.getSystem().getConfiguration().locale.getLanguage();
	}

	// //////////////////////////
	// Service

	public static void vibrate(Context context, long time) {
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(time);
	}

	public static void vibrate(Context context) {
		// Uses a default duration of 50 milliseconds.
		vibrate(context, 50);
	}

	public static void copyToClipBoard(Context context, String string) {
		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(string);
	}

	// //////////////////////////
	// Share

	public static void share(Activity activity,
			String subject, String body, String title) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, body);
		// The title heads the chooser dialog, which always appears so the user picks the target
		// app.
		activity.startActivity(Intent.createChooser(shareIntent, title));
	}

	// //////////////////////////
	// IME

	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			return;
		}
		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown explicitly by the user; with no
		// focused view the method returns early.
		imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// //////////////////////////////
	// Share app

	public static void showAbount(Activity activity, int strIdForAboutUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(strIdForAboutUrl)));
		activity.startActivity(intent);
	}

	public static void showAboutTweecha(Activity activity) {
		openPlayStore(activity, "net.galnoren.android.tweecha");
	}

	public static String getShareAppText(Context context, int strIdForShareMessage) {
		return context.getString(strIdForShareMessage, getPlayStoreWebUrl(context));
	}

	public static void shareApp(Activity activity,
			int strIdForAppName, int strIdForTitle, int strIdForShareMessage) {
		String body = getShareAppText(activity, strIdForShareMessage);
		share(activity, activity.getString(strIdForAppName), body, activity.getString(strIdForTitle));
	}

	public static void tweet(Activity activity, String str) {
		String url;
		try {
			// URLEncoder applies form encoding, so "hi there" becomes "hi+there" in the tweet text
			// parameter.
			url = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return;
		}
		openUrl(activity, url);
	}

	public static void tweetApp(Activity activity, int strIdForShareMessage) {
		tweet(activity, getShareAppText(activity, strIdForShareMessage));
	}

	public static void openAuthor(Activity activity) {
		openUrl(activity, "https://twitter.com/sample_dev");
	}

	public static void tweetToAuthor(Activity activity) {
		openUrl(activity, "https://twitter.com/intent/tweet?text=@sample_dev");
	}

	public static void sendGiftToAuthor(Activity activity) {
		// Opens a fixed wish-list page in whichever app handles the URL.
		openUrl(activity, "http://www.amazon.co.jp/registry/wishlist/EXAMPLEWISHLIST");
	}

	public static void giveFiveStars(Activity activity) {
		// Opens the store page of the running app so the user can rate it.
		openPlayStore(activity);
	}

	// //////////////////////////
	// Key events

	public static boolean openMenuOnPressedMenuButton(Menu menu, KeyEvent event, int idOfMenuItemToOpen) {
		// Returns false for any key other than Menu, or when there is no menu, so normal handling
		// continues.
		if (menu == null || KeyEvent.KEYCODE_MENU != event.getKeyCode()) {
			// nothing to do
			return false;
		}
		// The down event is consumed without action, and the item is opened only on key up, so one
		// press opens it once.
		if (KeyEvent.ACTION_UP != event.getAction()) {
			return true;
		}
		menu.performIdentifierAction(idOfMenuItemToOpen, 0);
		return true;
	}

	// //////////////////////////////
	// System Info

	public static String getSystemInfo(Context context, String appName) {
		// These defaults appear in the output if the package lookup fails; with a null appName as
		// well, String.format prints "null" for it.
		int versionCode = 0;
		String versionName = "";
		String format = "%s %s(%s)/%s %s/%s(%s)";

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			versionName = info.versionName;
			versionCode = info.versionCode;
			if (appName == null) {
				// With no name given, the package prefix is stripped. For example,
				// "net.galnoren.android.foo" becomes "foo".
				appName = info.packageName.replace("net.galnoren.android.", "");
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// Example: app "foo", version "1.2", code 3, on a device running release 5.0 at SDK 21
		// gives "foo 1.2(3)/<manufacturer> <model>/5.0(21)".
		String systeminfo = String.format(format, appName, versionName, versionCode,
				Build.MANUFACTURER, Build.MODEL,
				Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
		return systeminfo;
	}

	public static boolean isJapanese() {
		// Compares only the language code of the default locale, so any Japanese region variant
		// counts.
		return StringUtils.equals(Locale.JAPANESE.getLanguage(), Locale.getDefault().getLanguage());
	}

	// //////////////////////////////
	// Screen

	public static void showLogo(ActionBarActivity activity, Drawable logo) {
		// If the activity has no support action bar, nothing is changed.
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setLogo(logo);
		actionBar.setDisplayUseLogoEnabled(true);
	}

	public static void showLogo(ActionBarActivity activity, int logoResource) {
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.setDisplayShowHomeEnabled(true);
		// Same as the Drawable overload but takes a resource id.
		actionBar.setLogo(logoResource);
		actionBar.setDisplayUseLogoEnabled(true);
	}

	public static void setToolbarLogo(ActionBarActivity activity, int barId, int logoResource) {
		// Returns quietly when no Toolbar has this id.
		Toolbar toolbar = (Toolbar)activity.findViewById(barId);
		if (toolbar == null) {
			return;
		}
		toolbar.setLogo(logoResource);
	}

	// //////////////////////////////
	// View util

	public static String getSelectedArrayString(
			Context context, int valueResId, int displayResId, String selectedValue) {

		Resources resource = context.getResources();
		// The two arrays are parallel: the position of selectedValue in the value array selects
		// the label at the same index in the display array, so the display array must be at least
		// as long.
		List<String> values = Arrays.asList(resource.getStringArray(valueResId));
		String[] displays = resource.getStringArray(displayResId);
		int index = values.indexOf(selectedValue);
		// A value that is missing, including null, gives -1 and an empty string.
		return index < 0 ? "" : displays[index];
	}

	// //////////////////////////////
	// SDK

	public static boolean isSDKNewer(int targetVersion) {
		// True when the running SDK is at or above the target, e.g. target 11 on SDK 11 is true.
		return targetVersion <= Build.VERSION.SDK_INT;
	}

	public static boolean isSDKOlder(int targetVersion) {
		// True when the running SDK is at or below the target, so the target itself counts.
		return targetVersion >= Build.VERSION.SDK_INT;
	}

	public static boolean isAfterHoneyComb() {
		// Includes Honeycomb itself, since isSDKNewer is inclusive.
		return isSDKNewer(Build.VERSION_CODES.HONEYCOMB);
	}

	// //////////////////
	// PopupMenu

	public static void showPopupMenu(Context context, View anchor, int menuId, PopupMenu.OnMenuItemClickListener listener) {
		// The menu resource is inflated into the popup's own menu before the listener is set and
		// the popup is shown.
		PopupMenu popup = new PopupMenu(context, anchor);
		popup.getMenuInflater().inflate(menuId, popup.getMenu());
		popup.setOnMenuItemClickListener(listener);
		popup.show();
	}

	// //////////////////
	// signature

	public static String getSignature(Context context) {
		try {
			if (context == null) {
				// A null context yields an empty string, while a failed package lookup yields
				// "unknown", so callers can tell the two apart.
				return "";
			}
			PackageManager pm = context.getPackageManager();
			// 署名を取得
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is returned, encoded by toCharsString as a hex
			// string.
			return pi.signatures[0].toCharsString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "unknown";
	}

	public static boolean checkSigneture(Context context, String prodSign, String devSign) {
		PackageManager pm = context.getPackageManager();
		try {
			// 署名を取得
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

			// 自分の署名と格納していた署名の比較チェック
			int i = 0;
			// Returns true as soon as any of the package's signatures, as a hex char string,
			// equals devSign; it returns false if none match or the lookup fails.
			while (pi.signatures.length > i) {
				Signature sig = pi.signatures[i];
				String matchSig = devSign;
				if (matchSig.equals(sig.toCharsString())) {
					return true;
				}
				i++;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void setOrientation(final Activity activity) {
		Configuration configuration = activity.getResources().getConfiguration();
		// Locks the activity to its current orientation. Any other value, such as undefined or
		// square, leaves the requested orientation unchanged.
		switch (configuration.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			break;
		}
	}
}
