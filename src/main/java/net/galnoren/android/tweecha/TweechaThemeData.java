/*
 * Keeps one shared set of theme state: icon, background drawable, three colors and a prime flag.
 * When no drawable is cached and a theme package is stored, the icon and background methods start
 * a theme activity for result. The URI-taking overloads then load an image from a URI, and
 * setColors and setPrime read result intents. clear drops both drawables so the next check fetches
 * them again.
 */
package net.galnoren.android.tweecha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import net.galnoren.android.graphics.ImageUtils;

public class TweechaThemeData implements Parcelable {
	public boolean _isPrime = false;
	public Drawable _icon = null;
	public Drawable _background = null;
	public int _backgroundColor = 0;
	public int _textColor = 0;
	public int _linkColor = 0;

	public final static String KEY_THEME_NAME = "theme_name";

	/**
	 * Process-wide singleton; with the constructor private, this is the only instance the class
	 * creates.
	 */
	public static TweechaThemeData s_instance = new TweechaThemeData();
	private TweechaThemeData() {

	}

	public void clear() {
		_icon = null;
		_background = null;
	}

	public String getCurrentThemePackageName(Context context) {
		return ThemeUtils.getCurrentThemePackageName(context);
	}

	public void setCurrentThemePackageName(Context context, String value) {
		ThemeUtils.setCurrentThemePackageName(context, value);
	}

	public String getCurrentThemePackageTitle(Context context) {
		return ThemeUtils.getCurrentThemePackageTitle(context);
	}

	public void setCurrentThemePackageTitle(Context context, String value) {
		ThemeUtils.setCurrentThemePackageTitle(context, value);
	}

	/**
	 * True only when no icon is cached, a theme package name is stored and the icon activity
	 * started; otherwise a missing icon gets the fallback resource so the caller can continue at
	 * once.
	 */
	public boolean needsToWaitIconResult(Activity context, int nullDrawableResId) {
		boolean waitResult = false;
		if (_icon == null) {
			if (getCurrentThemePackageName(context) == null) {
				_icon = ImageUtils.toDrawable(context, nullDrawableResId);
			}
			else if (!ThemeUtils.startThemeIconActivityForResult(context, this)) {
				_icon = ImageUtils.toDrawable(context, nullDrawableResId);
			}
			else {
				waitResult = true;
			}
		}
		return waitResult;
	}

	public void setPrime(Intent data) {
		String primeKey = data.getStringExtra(Intent.EXTRA_TEXT);
		// Calling equals on the constant tolerates a missing extra; any other value clears the
		// flag.
		_isPrime = ("tweecha_prime_key_ARIGATOU".equals(primeKey));
	}

	public void setIcon(Context context, Uri imageUri) {
		String filepath = ImageUtils.getRealpathFromUri(context, imageUri);
		_icon = ImageUtils.adjustDrawable(context, Drawable.createFromPath(filepath));
	}

	// Returns false while a background result from the theme activity is awaited.
	public boolean setBackground(Activity activity) {
		// True when a background is cached or no theme package is set, or when starting the
		// background activity fails; unlike the icon path, no fallback drawable is assigned.
		return !((_background == null) && (getCurrentThemePackageName(activity) != null))
		|| !ThemeUtils.startThemeBackgroundActivityForResult(activity, this);
	}

	public void setBackground(Context context, Uri imageUri) {
		String filepath = ImageUtils.getRealpathFromUri(context, imageUri);
		_background = ImageUtils.adjustDrawable(context, Drawable.createFromPath(filepath));
	}

	public void setColors(Intent data) {
		// A missing extra leaves that color at 0.
		_backgroundColor = data.getIntExtra(ThemeUtils.ThemeExtra.BackgroundColor._name, 0);
		_textColor       = data.getIntExtra(ThemeUtils.ThemeExtra.TextColor._name, 0);
		_linkColor       = data.getIntExtra(ThemeUtils.ThemeExtra.LinkColor._name, 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public String replaceAppTitle(String originTitle) {
		// replaceAll takes a regex, and this one has no metacharacters, so "tweecha home" becomes
		// "tweechaPrime home".
		return (_isPrime ? originTitle.replaceAll("tweecha", "tweechaPrime") : originTitle);
	}

	public void setAppTitle(Activity activity, String title) {
		activity.setTitle(replaceAppTitle(title));
	}

	public void setAppTitle(Activity activity, int titleResId) {
		String title = activity.getResources().getString(titleResId);
		setAppTitle(activity, title);
	}

	public void setAppTitle(Activity activity) {
		String title = activity.getTitle().toString();
		setAppTitle(activity, title);
	}
}
