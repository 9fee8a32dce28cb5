/*
 * Base activity for a theme package that either answers a theme request from the main app or
 * launches that app with this theme's settings. onCreate treats an intent addressed to this
 * package as a request: its action selects icon, background or colors, the answer is written into
 * that same intent, and the activity returns it with RESULT_OK and finishes. Any other start goes
 * to startTweechaActivity, which stops if checkAccess returns true. Otherwise it picks the first
 * installed app from a fixed package list, sends it the title, image file paths and resolved
 * colors, and finishes; if none is installed it asks the user to install one. Subclasses supply
 * the title and the resource ids, and images reach the other app as PNG files written through
 * ImageUtils.
 */
package net.galnoren.android.tweecha.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.graphics.ImageUtils.BitmapType;
import net.galnoren.android.tweecha.theme.ThemeUtils.ThemeExtra;
import net.galnoren.android.tweecha.theme.ThemeUtils.ThemeRequestType;
import net.galnoren.android.util.AndroidUtils;

public abstract class TweechaThemeActivityAbstract extends Activity {

	protected String getBaset64PublicKey() {
		return null;
	}

	protected abstract String getThemeTitle();

	protected abstract int getIconResourceId();

	/**
	 * A return value of 0 means the theme has no background: setBackgroundToIntent then leaves the
	 * intent unchanged and getBackgroundPath returns null.
	 */
	protected abstract int getBackgroundResourceId();

	/**
	 * Each of the six color getters returns a color resource id, not a color value; callers turn
	 * it into an ARGB int with getResources().getColor.
	 */
	protected abstract int getLightBackgroundColor();

	protected abstract int getLightTextColor();

	protected abstract int getLightLinkColor();

	protected abstract int getDarkBackgroundColor();

	protected abstract int getDarkTextColor();

	protected abstract int getDarkLinkColor();

	/**
	 * 有料テーマ使用権チェック
	 */
	protected boolean checkAccess() {
		// Returning true makes the no-argument startTweechaActivity skip the launch entirely.
		return false;
	}

	/**
	 * Calling getIconPath and getBackgroundPath writes both image files before the launch. The
	 * background path extra is null when the theme has no background. The license flag travels as
	 * a non-empty string when true and as an empty string when false.
	 */
	protected void startTweechaActivity(String packageName, boolean isPrimeLicensed) {
		final Intent intent = new Intent(ThemeUtils.getThemeAction());
		intent.setPackage(packageName);
		intent.setType("text/plain");
		intent.putExtra("theme_prime_key", "");
		intent.putExtra("theme_prime_is_licensed", isPrimeLicensed ? "This is licensed prime theme." : "");
		intent.putExtra("theme_package_name", getPackageName());
		intent.putExtra("theme_title", getThemeTitle());
		intent.putExtra("theme_icon_path", getIconPath());
		intent.putExtra("theme_background_path", getBackgroundPath());
		intent.putExtra("theme_dark_text_color", getResources().getColor(getDarkTextColor()));
		intent.putExtra("theme_dark_link_color", getResources().getColor(getDarkLinkColor()));
		intent.putExtra("theme_light_text_color", getResources().getColor(getLightTextColor()));
		intent.putExtra("theme_light_link_color", getResources().getColor(getLightLinkColor()));
		startActivity(intent);
	}

	protected void startTweechaActivity(boolean isPrimeLicensed) {
		// Order sets priority: the first installed package in this list receives the theme, so the
		// prime and regional builds are tried before the base app.
		final String packageNames[] = new String[] {
				"net.galnoren.android.tweecha.prime.forjapan",
				"net.galnoren.android.tweecha.forjapan",
				"net.galnoren.android.tweecha.prime", "net.galnoren.android.tweecha"
		};

		for (String packageName : packageNames) {
			if (AndroidUtils.checkInstalled(this, packageName, false, null)) {
				startTweechaActivity(packageName, isPrimeLicensed);
				// Finishing after the launch keeps this activity off the back stack, and the
				// return skips the install prompt.
				finish();
				return;
			}
		}

		// Reached only when none of the four packages is installed.
		AndroidUtils.showConfirmForInstall(this, "net.galnoren.android.tweecha", getString(R.string.dialog_confirm_install_tweecha), true);
	}

	public void startTweechaActivity() {
		if (false == checkAccess()) {
			startTweechaActivity(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only an intent explicitly addressed to this package counts as a theme request. An intent
		// with no package set, such as one from the launcher, fails this test and falls through to
		// the launch below.
		if (this.getPackageName().equals(this.getIntent().getPackage())) {
			final Intent intent = this.getIntent();
			final String action = intent.getAction();
			// An EXTRA_TEXT of exactly "light" selects the light palette; any other value,
			// including a missing extra, selects the dark one.
			final boolean isLightTheme = "light".equals(intent.getStringExtra(Intent.EXTRA_TEXT));

			if (action.equals(ThemeRequestType.Icon._action)) {
				setIconToIntent(this, intent);
				// The request intent is returned as the result, so the caller reads the new extras
				// from the same object it sent.
				setResult(RESULT_OK, intent);
				finish();
				return;

			} else if (action.equals(ThemeRequestType.Background._action)) {
				setBackgroundToIntent(this, intent);
				setResult(RESULT_OK, intent);
				finish();
				return;

			} else if (action.equals(ThemeRequestType.Colors._action)) {
				// 背景色インテントをセット
				intent.putExtra(ThemeExtra.BackgroundColor._name, getResources().getColor(isLightTheme ? getLightBackgroundColor() : getDarkBackgroundColor()));
				// The text and link colors follow the same light or dark choice as the background
				// color above.
				intent.putExtra(ThemeExtra.TextColor._name, getResources().getColor(isLightTheme ? getLightTextColor() : getDarkTextColor()));
				intent.putExtra(ThemeExtra.LinkColor._name, getResources().getColor(isLightTheme ? getLightLinkColor() : getDarkLinkColor()));
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
		}

		// テーマアクティビティ起動
		startTweechaActivity();
	}

	/**
	 * Decodes the drawable, saves it as a PNG named filename in the "tweecha_theme" folder, and
	 * attaches the saved file's Uri as EXTRA_STREAM with the PNG MIME type.
	 */
	public void setResourceIntent(Context context, Intent intent, int resourceId, String filename) {
		final Bitmap bmp = BitmapFactory.decodeResource(getResources(), resourceId);

		// Uriを取得
		final Uri uri = ImageUtils.saveBitmapToSd(context, BitmapType.PNG, bmp, "tweecha_theme", filename, 0, false);

		// インテントに情報をセット
		intent.setType(BitmapType.PNG._mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
	}

	public void setIconToIntent(Context context, Intent intent) {
		// 画像ファイルを取得
		setResourceIntent(context, intent, getIconResourceId(), "appicon.png");
	}

	public void setBackgroundToIntent(Context context, Intent intent) {
		final int backgroundResourceId = getBackgroundResourceId();
		// With no background the intent gets no stream or type, yet onCreate still returns it with
		// RESULT_OK.
		if (backgroundResourceId == 0) {
			return;
		}

		// 画像ファイルを取得
		setResourceIntent(context, intent, backgroundResourceId, "background.png");
	}

	/**
	 * Uses the same decode-and-save step as the intent variant, with this activity as the context,
	 * and returns the Uri; the path getters below use it.
	 */
	public Uri setResourceIntent(int resourceId, String filename) {
		final Bitmap bmp = BitmapFactory.decodeResource(getResources(), resourceId);

		// Uriを取得
		final Uri uri = ImageUtils.saveBitmapToSd(this, BitmapType.PNG, bmp, "tweecha_theme", filename, 0, false);

		return uri;
	}

	public String getIconPath() {
		// 画像ファイルを取得
		final Uri iconUri = setResourceIntent(getIconResourceId(), "appicon.png");

		// Turns the saved file's Uri into a filesystem path so it can travel as a plain string
		// extra.
		return ImageUtils.getRealpathFromUri(this, iconUri);
	}

	public String getBackgroundPath() {
		final int backgroundResourceId = getBackgroundResourceId();
		if (backgroundResourceId == 0) {
			return null;
		}

		// 画像ファイルを取得
		final Uri backgroundUri = setResourceIntent(backgroundResourceId, "background.png");

		return ImageUtils.getRealpathFromUri(this, backgroundUri);
	}
}
