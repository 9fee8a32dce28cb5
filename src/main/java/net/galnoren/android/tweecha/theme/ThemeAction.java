/*
 * Returns the fixed action string naming the theme intent action.
 */
package net.galnoren.android.tweecha.theme;

public final class ThemeAction {
	
	public static String getThemeAction() {
		return "net.galnoren.android.tweecha.action.THEME";
	}
}
