package net.galnoren.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.DateUtils;

/**
 * Utilities for android development.
 */
public final class AndroidUtils {

	public static final String PACKAGENAME_GOOGLE_TRANSLATE = "com.google.android.apps.translate";
	public static final String CLASSNAME_GOOGLE_TRANSLATE = PACKAGENAME_GOOGLE_TRANSLATE
			+ ".translation.TranslateActivity";

	/**
	 * private constructor.
	 */
	private AndroidUtils() {
		// do nothing.
	}

	/**
	 * set theme to activity
	 * 
	 * @param context
	 *            app context
	 */
	public static void setTheme(final Context context) {
		// The theme has to be set before any view is inflated, or it will not apply. A missing or
		// unrecognised preference falls back to the dark theme.
		context.setTheme(isLightTheme(context) ? net.galnoren.android.tweecha.R.style.Theme_Light
				: net.galnoren.android.tweecha.R.style.Theme_Dark);
	}

	/**
	 * Light theme ? true : false
	 * 
	 * @param context
	 *            app context
	 * @return boolean
	 */
	public static Boolean isLightTheme(final Context context) {
		// A constant-first equals tolerates the null returned when the preference was never saved.
		// Any value other than "Light" counts as dark.
		return Boolean.valueOf("Light".equals(AndroidUtils.getTheme(context)));
	}

	/**
	 * get theme name.
	 * 
	 * @param context
	 *            app context
	 * @return get theme name
	 */
	public static String getTheme(final Context context) {
		// Returns null when "color_theme" has never been stored.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("color_theme", null);
	}

	/**
	 * set content view with some features.
	 * 
	 * @param activity
	 *            app activity
	 * @param layoutResId
	 *            layout resource ID
	 * @param iconResId
	 *            icon resource ID
	 * @param isShowProgress
	 *            is show progress ? true : false
	 */
	public static void setContentView(final Activity activity,
			final int layoutResId, final int iconResId,
			final Boolean isShowProgress) {

		// Unboxing makes a null isShowProgress throw a NullPointerException.
		if (isShowProgress.booleanValue()) {
			// Window features must be requested before setContentView, which is why this block
			// sits above the layout call. Requesting them afterwards throws.
			activity.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		}

		// Zero or a negative id means no icon, so the left-icon feature is not requested at all.
		if (0 < iconResId) {
			activity.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		}
		activity.setContentView(layoutResId);
		// The drawable can only be attached after setContentView, and only when the feature was
		// requested above.
		if (0 < iconResId) {
			activity.getWindow().setFeatureDrawableResource(
					Window.FEATURE_LEFT_ICON, iconResId);
		}
	}

	/**
	 * change density independent pixel to pixel.
	 * 
	 * @param context
	 *            app context
	 * @param dip
	 *            dip value
	 * @return pixel value
	 */
	public static int dipToPixel(final Context context, final int dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * get adapter from list view.
	 * 
	 * @param listView
	 *            list view
	 * @return list adapter
	 */
	public static ListAdapter getListAdapter(final ListView listView) {

		final ListAdapter adp;

		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added,
		// so the wrapper is unwrapped to reach the adapter that was set. Returns null if no
		// adapter is set.
		if (listView.getAdapter() instanceof HeaderViewListAdapter) {
			adp = ((HeaderViewListAdapter) listView.getAdapter())
					.getWrappedAdapter();
		} else {
			adp = listView.getAdapter();
		}

		return adp;
	}

	/**
	 * Check to install third application.
	 * 
	 * @param context
	 *            app context
	 * @param packageName
	 *            package name
	 * @param isShowStore
	 *            is show store ? true : false
	 * @return app installed ? true : false
	 */
	public static boolean checkInstalled(final Context context,
			final String packageName, final boolean isShowStore) {

		boolean result = false;

		try {
			final PackageManager pm = context.getPackageManager();
			// The returned info is ignored; only whether NameNotFoundException is thrown matters.
			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);

			result = true;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			// The confirm dialog is asynchronous, so this method still returns false. The store is
			// opened later, from the click handler.
			if (isShowStore) {
				DialogUtils
						.showConfirm(
								context,
								context.getString(net.galnoren.android.tweecha.R.string.dialog_confirm_install_translate),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {

										// Only the positive button opens the store page; any other
										// button just dismisses.
										if (DialogInterface.BUTTON_POSITIVE == which) {
											final Uri uri = Uri
													.parse("market://details?id="
															+ packageName);
											final Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											context.startActivity(intent);
										}

									}
								});
			}
		}

		return result;
	}

	/**
	 * call google translate.
	 * 
	 * @param context
	 *            app context
	 * @param text
	 *            text
	 * @param fromLang
	 *            "auto" or language
	 * @param toLang
	 *            language
	 */
	public static void callGoogleTranslateApp(final Context context,
			final String text, final String fromLang, final String toLang) {

		// When the app is missing, the user is offered the store and nothing is launched.
		if (!AndroidUtils.checkInstalled(context,
				AndroidUtils.PACKAGENAME_GOOGLE_TRANSLATE, true)) {
			return;
		}

		final Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);

		// "text_input"
		i.putExtra("key_text_input", text);
		// "text_output"
		i.putExtra("key_text_output", "");
		// "language_from"
		i.putExtra("key_language_from", fromLang);
		// "language_to"
		i.putExtra("key_language_to", toLang);
		// "suggest_translation"
		i.putExtra("key_suggest_translation", "");
		// "from_floating_window"
		i.putExtra("key_from_floating_window", false);
		// An explicit component targets the translate activity directly, which reads the "key_*"
		// extras set above.
		i.setComponent(new ComponentName(
				AndroidUtils.PACKAGENAME_GOOGLE_TRANSLATE,
				AndroidUtils.CLASSNAME_GOOGLE_TRANSLATE));

		context.startActivity(i);
	}

	/**
	 * call google translate.
	 * 
	 * @param context
	 *            app context
	 * @param text
	 *            text string
	 */
	public static void callGoogleTranslateApp(final Context context,
			final String text) {
		// "auto" leaves the source language to detection. The target is the device language code,
		// for example "en".
		AndroidUtils.callGoogleTranslateApp(context, text, "auto", Locale
				.getDefault().getLanguage());
	}

	/**
	 * SD mounted ? true : false
	 * 
	 * @return true : false
	 */
	public static boolean isSdMounted() {
		// Only MEDIA_MOUNTED counts; read-only or any other state is treated as not mounted.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * make directory.
	 * 
	 * @param context
	 *            app context
	 * @param directoryName
	 *            directory name
	 * @return file path to new directory
	 */
	public static File makeDirectory(final Context context,
			final String directoryName) {

		File dataDir = null;

		// Returns null when storage is not mounted, after showing a warning, so callers must
		// handle null.
		if (!isSdMounted()) {
			DialogUtils.showWarning(context, "SD card is not mounted.");
		} else {
			dataDir = new File(new File(Environment
					.getExternalStorageDirectory(), directoryName).getPath());
			// The mkdirs result is ignored. The File is returned whether the directory was
			// created, already existed, or could not be made.
			dataDir.mkdirs();
		}

		return dataDir;
	}

	public static void restartActivity(final Activity activity,
			final boolean showMessage) {

		// restart current activity.
		activity.finish();
		// finish() does not end the activity immediately, so the new instance starts alongside it.
		// The new intent carries none of the original extras.
		activity.startActivity(new Intent(activity, activity.getClass()));

		if (showMessage) {
			DialogUtils
					.showInfoToast(
							activity,
							activity.getString(net.galnoren.android.tweecha.R.string.info_restarting));
		}
	}

	/**
	 * Same as restartActivity with the restart toast always shown.
	 */
	public static void restertActivityWithMessage(final Activity activity) {

		AndroidUtils.restartActivity(activity, true);
	}

	/**
	 * get timestamp for twitter status. <br>
	 * less than a minute : seconds<br>
	 * less than an hour : minutes<br>
	 * less than a day : hours<br>
	 * over 24 hours : formatted date, or empty string<br>
	 * <br>
	 * 
	 * @param context
	 *            app context
	 * @param timestamp
	 *            timestamp
	 * @param showsOver24Hours
	 *            is show date over 24 hours? true : false
	 * @return time stamp
	 */
	public static String getTwitterTimeStamp(final Context context,
			final Date timestamp, final boolean showsOver24Hours) {

		// '1 minute = 60000 ms'
		final long milliSecondsPerMinute = 60000;
		// This is the divisor for the seconds branch: 1000 ms.
		final long milliSecondsOfMinute = 1000;
		final long milliSecondsOfHour = milliSecondsPerMinute * 60;
		final long milliSecondsOfDay = milliSecondsPerMinute * 60 * 24;

		final long nowMills = new Date().getTime();
		final long timestampMills = timestamp.getTime();

		final long diffMills = nowMills - timestampMills;

		String dateString = "";

		// Boundaries are exclusive, so exactly 60000 ms falls into minutes. Example: 45,500 ms
		// shows 45 seconds, 150,000 shows 2 minutes, and 7,300,000 shows 2 hours. A timestamp in
		// the future gives a negative difference and lands here as a zero or negative seconds
		// count.
		if (milliSecondsPerMinute > diffMills) {
			// less than minute.
			dateString = context.getString(
					net.galnoren.android.tweecha.R.string.label_second,
					Long.valueOf(diffMills / milliSecondsOfMinute));
		} else if (milliSecondsOfHour > diffMills) {
			// less than hour.
			dateString = context.getString(
					net.galnoren.android.tweecha.R.string.label_minute,
					Long.valueOf(diffMills / milliSecondsPerMinute));
		} else if (milliSecondsOfDay > diffMills) {
			// less than a day.
			dateString = context.getString(
					net.galnoren.android.tweecha.R.string.label_hour,
					Long.valueOf(diffMills / milliSecondsOfHour));
		} else if (showsOver24Hours) {
			// over than a day.
			dateString = DateUtils.formatDate(
					context.getString(net.galnoren.android.tweecha.R.string.format_date),
					timestamp);
		} else {
			// over than a day.
			dateString = "";
		}

		return dateString;
	}

	/**
	 * open context menu without long click.
	 * 
	 * @param activity
	 *            activity to register
	 * @param view
	 *            target view
	 */
	public static void openContextMenuWithoutLongClick(final Activity activity,
			final View view) {
		// Registering, opening, then unregistering shows the menu once, without leaving the view
		// responding to long clicks afterwards.
		activity.registerForContextMenu(view);
		activity.openContextMenu(view);
		activity.unregisterForContextMenu(view);
	}
}
