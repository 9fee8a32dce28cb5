/*
 * Stores a theme's settings in PreferenceStore and serves them back. applyThemeFromIntent copies
 * every theme extra of an intent into storage, and the color getters return the stored ints.
 * getIcon and getBackgroundImage decode an image file once and keep the result in static caches
 * shared by the whole process. The path setters empty their cache so the next getter call decodes
 * the new file; a path stored by any other means stays unseen while a cached image exists.
 */
package net.galnoren.android.tweecha.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import net.galnoren.android.media.ImageUtils;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.text.NumberUtils;

public final class ThemePrefs {
	
	public static void setPrimeLicensed(Context context, String value) {
		PreferenceStore.putString(context, "theme_prime_is_licensed", value);
	}
	
	public static String getPrimeLicensed(Context context) {
		return PreferenceStore.getString(context, "theme_prime_is_licensed", null);
	}
	
	public static void setPackageName(Context context, String value) {
		PreferenceStore.putString(context, "theme_package_name", value);
	}
	
	public static String getPackageName(Context context) {
		return PreferenceStore.getString(context, "theme_package_name", null);
	}
	
	public static void setTitle(Context context, String value) {
		PreferenceStore.putString(context, "theme_title", value);
	}
	
	public static void setIconPath(Context context, String value) {
		PreferenceStore.putString(context, "theme_icon_path", value);
		iconCache = null;
	}
	
	public static void setBackgroundPath(Context context, String value) {
		PreferenceStore.putString(context, "theme_background_path", value);
		backgroundCache = null;
	}
	
	public static void setDarkTextColor(Context context, int value) {
		// Colors are kept as longs; an int with its top bit set, such as an opaque ARGB color,
		// widens to a negative long with the same value.
		PreferenceStore.putLong(context, "theme_dark_text_color", value);
	}
	
	public static int getDarkTextColor(Context context) {
		long l = PreferenceStore.getLong(context, "theme_dark_text_color", 0L);
		return NumberUtils.toInt(l);
	}
	
	public static void setDarkLinkColor(Context context, int value) {
		PreferenceStore.putLong(context, "theme_dark_link_color", value);
	}
	
	public static int getDarkLinkColor(Context context) {
		long l = PreferenceStore.getLong(context, "theme_dark_link_color", 0L);
		return NumberUtils.toInt(l);
	}
	
	public static void setLightTextColor(Context context, int value) {
		PreferenceStore.putLong(context, "theme_light_text_color", value);
	}
	
	public static int getLightTextColor(Context context) {
		long l = PreferenceStore.getLong(context, "theme_light_text_color", 0L);
		return NumberUtils.toInt(l);
	}
	
	public static void setLightLinkColor(Context context, int value) {
		PreferenceStore.putLong(context, "theme_light_link_color", value);
	}
	
	public static int getLightLinkColor(Context context) {
		long l = PreferenceStore.getLong(context, "theme_light_link_color", 0L);
		return NumberUtils.toInt(l);
	}
	
	/**
	 * Filled on the first getIcon call and cleared only by setIconPath.
	 */
	private static Drawable iconCache = null;
	public static Drawable getIcon(Context context, int defResId) {
		if(iconCache != null) {
			return iconCache;
		}
		
		String path = PreferenceStore.getString(context, "theme_icon_path", null);
		// With no stored path, the caller's default resource is cached, so a later call with a
		// different defResId still gets the first icon.
		if(path == null) {
			iconCache = ImageUtils.getDrawable2(context, defResId);
		} else {
			iconCache = Drawable.createFromPath(path);
			iconCache = ImageUtils.wrapDrawable(context, iconCache);
		}
		
		return iconCache;
	}
	
	private static Drawable backgroundCache = null;
	public static Drawable getBackgroundImage(Context context) {
		if(backgroundCache != null) {
			return backgroundCache;
		}

		String path = PreferenceStore.getString(context, "theme_background_path", null);
		// The absence of a background is not cached, so each call reads the preference again until
		// a path exists.
		if(path == null) {
			return null;
		}
		
		backgroundCache = Drawable.createFromPath(path);
		backgroundCache = ImageUtils.wrapDrawable(context, backgroundCache);
		return backgroundCache;
	}
	
	public static void applyThemeFromIntent(Context context, Intent intent) {
		// A null intent is treated as one with no extras, so every theme setting is overwritten
		// with null or 0, which clears the theme and both image caches.
		if(intent == null) {
			intent = new Intent();
		}
		
		ThemePrefs.setPrimeLicensed(context, intent.getStringExtra("theme_prime_is_licensed"));
		ThemePrefs.setPackageName(context, intent.getStringExtra("theme_package_name"));
		ThemePrefs.setTitle(context, intent.getStringExtra("theme_title"));
		ThemePrefs.setIconPath(context, intent.getStringExtra("theme_icon_path"));
		ThemePrefs.setBackgroundPath(context, intent.getStringExtra("theme_background_path"));
		
		ThemePrefs.setDarkTextColor(context, intent.getIntExtra("theme_dark_text_color", 0));
		ThemePrefs.setDarkLinkColor(context, intent.getIntExtra("theme_dark_link_color", 0));
		ThemePrefs.setLightTextColor(context, intent.getIntExtra("theme_light_text_color", 0));
		ThemePrefs.setLightLinkColor(context, intent.getIntExtra("theme_light_link_color", 0));
	}
}
