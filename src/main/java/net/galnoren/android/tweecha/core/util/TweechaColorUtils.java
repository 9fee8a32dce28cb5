/*
 * Maps a user-chosen color set and the current light or dark theme to a palette of color values
 * and drawable resources, then paints views with it. Callers go through getTweechaColor, which
 * reads the main or sub color set from TweechaPreference, picks one TweechaColor for the theme,
 * and returns TweechaColor.undefined when no set is chosen. Each setter stops and returns false on
 * undefined or when its own preference switch is off, and returns true only after applying colors,
 * so the boolean tells callers whether the default look was replaced. Nothing is cached between
 * calls; every call rereads the preferences.
 */
package net.galnoren.android.tweecha.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerTabStrip;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.activity.SubActivity;
import net.galnoren.android.tweecha.theme.TweechaThemePreference;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.ViewUtils;

public class TweechaColorUtils {

    /**
     * One theme-specific palette: three color values applied directly with setBackgroundColor,
     * setTextColor or ColorDrawable, plus two drawable resource ids used as button backgrounds.
     * The undefined entry is the sentinel compared by identity throughout; the setters below
     * return before reading its fields.
     */
    public enum TweechaColor {

        undefined(0x0, 0x0, 0x0, 0, 0),
        turquoise_dark(0x55004F47, 0xFF004F47, 0xFF59FBEA, R.drawable.button_ingress_turquoise_dark, R.drawable.button_ingress_turquoise_gradient_dark),
        turquoise_light(0x33B0FFF7, 0xFFB0FFF7, 0xFF00A696, R.drawable.button_ingress_turquoise_light, R.drawable.button_ingress_turquoise_gradient_light),
        blue_dark(0x5500004F, 0xFF00004F, 0xFF5A59FB, R.drawable.button_ingress_blue_dark, R.drawable.button_ingress_blue_gradient_dark),
        blue_light(0x33B0B0FF, 0xFFB0B0FF, 0xFF0100A6, R.drawable.button_ingress_blue_light, R.drawable.button_ingress_blue_gradient_light),
        purple_dark(0x553D004F, 0xFF3D004F, 0xFFD759FB, R.drawable.button_ingress_purple_dark, R.drawable.button_ingress_purple_gradient_dark),
        purple_light(0x33EDB0FF, 0xFFEDB0FF, 0xFF8100A6, R.drawable.button_ingress_purple_light, R.drawable.button_ingress_purple_gradient_light),
        pink_dark(0x554F0028, 0xFF4F0028, 0xFFFB59AC, R.drawable.button_ingress_pink_dark, R.drawable.button_ingress_pink_gradient_dark),
        pink_light(0x33FFB0D8, 0xFFFFB0D8, 0xFFA60055, R.drawable.button_ingress_pink_light, R.drawable.button_ingress_pink_gradient_light),
        red_dark(0x554F0000, 0xFF4F0000, 0xFFFB5959, R.drawable.button_ingress_red_dark, R.drawable.button_ingress_red_gradient_dark),
        red_light(0x33FFB0B0, 0xFFFFB0B0, 0xFFA60000, R.drawable.button_ingress_red_light, R.drawable.button_ingress_red_gradient_light),
        orange_dark(0x554F2100, 0xFF4F2100, 0xFFFB9D59, R.drawable.button_ingress_orange_dark, R.drawable.button_ingress_orange_gradient_dark),
        orange_light(0x33FFD1B0, 0xFFFFD1B0, 0xFFA64600, R.drawable.button_ingress_orange_light, R.drawable.button_ingress_orange_gradient_light),
        orange_yellow_dark(0x554F3500, 0xFF4F3500, 0xFFFBC759, R.drawable.button_ingress_orange_yellow_dark, R.drawable.button_ingress_orange_yellow_gradient_dark),
        orange_yellow_light(0x33FFE5B0, 0xFFFFE5B0, 0xFFA67000, R.drawable.button_ingress_orange_yellow_light, R.drawable.button_ingress_orange_yellow_gradient_light),
        yellow_dark(0x554F4D00, 0xFF4F4D00, 0xFFFBF859, R.drawable.button_ingress_yellow_dark, R.drawable.button_ingress_yellow_gradient_dark),
        yellow_light(0x33FFFDB0, 0xFFFFFDB0, 0xFFA6A300, R.drawable.button_ingress_yellow_light, R.drawable.button_ingress_yellow_gradient_light),
        green_dark(0x55064F00, 0xFF064F00, 0xFF65FB59, R.drawable.button_ingress_green_dark, R.drawable.button_ingress_green_gradient_dark),
        green_light(0x33B6FFB0, 0xFFB6FFB0, 0xFF0CA600, R.drawable.button_ingress_green_light, R.drawable.button_ingress_green_gradient_light);

        /**
         * Despite the Id suffix, these three fields hold color values, not resource ids: they go
         * straight to setBackgroundColor, setTextColor and ColorDrawable without any resource
         * lookup.
         */
        public final int _ambientOverlayColorId;
        public final int _backgroundColorId;
        public final int _foregroundColorId;

        /**
         * Drawable resource ids; the plain one goes to ViewUtils for button backgrounds, the
         * gradient one is used only by setGradientButtons.
         */
        public final int _buttonBackgroundResId;
        public final int _gradientButtonBackgroundResId;

        private TweechaColor(final int ambientOverlayColorId, final int backgroundColorId, final int foregroundColorId,
                final int buttonBackgroundResId, final int gradientButtonBackgroundResId) {

            _ambientOverlayColorId = ambientOverlayColorId;
            _backgroundColorId = backgroundColorId;
            _foregroundColorId = foregroundColorId;
            _buttonBackgroundResId = buttonBackgroundResId;
            _gradientButtonBackgroundResId = gradientButtonBackgroundResId;
        }

    }

    /**
     * Pairs the dark and light palette of one hue, so a preference stores a single hue name and
     * the theme picks the variant at use time. undefined holds null for both palettes, so
     * getThemeColor on it returns null, which is why callers test for undefined first.
     */
    public enum TweechaColorSet {

        undefined(null, null),
        turquoise(TweechaColor.turquoise_dark, TweechaColor.turquoise_light),
        blue(TweechaColor.blue_dark, TweechaColor.blue_light),
        purple(TweechaColor.purple_dark, TweechaColor.purple_light),
        pink(TweechaColor.pink_dark, TweechaColor.pink_light),
        red(TweechaColor.red_dark, TweechaColor.red_light),
        orange(TweechaColor.orange_dark, TweechaColor.orange_light),
        orange_yellow(TweechaColor.orange_yellow_dark, TweechaColor.orange_yellow_light),
        yellow(TweechaColor.yellow_dark, TweechaColor.yellow_light),
        green(TweechaColor.green_dark, TweechaColor.green_light);

        public final TweechaColor _tweechaColorDark;
        public final TweechaColor _tweechaColorLight;

        private TweechaColorSet(final TweechaColor tweechaColor_dark, final TweechaColor tweechaColor_light) {
            _tweechaColorDark = tweechaColor_dark;
            _tweechaColorLight = tweechaColor_light;
        }

        /**
         * Example: red.getThemeColor(true) gives red_light, red.getThemeColor(false) gives
         * red_dark.
         */
        public TweechaColor getThemeColor(final boolean isLightTheme) {
            return isLightTheme ? _tweechaColorLight : _tweechaColorDark;
        }

        /**
         * valueOf matches the constant name exactly and case-sensitively, so "orange_yellow" gives
         * orange_yellow, while "Orange" or an unknown name throws IllegalArgumentException and a
         * null string throws NullPointerException; both are caught and mapped to undefined, so
         * callers never see an exception.
         */
        public static TweechaColorSet parse(final String str) {
            try {
                return TweechaColorSet.valueOf(str);
            }
            catch (final Exception e) {
                return TweechaColorSet.undefined;
            }
        }

    }

    /**
     * isMainColor selects which stored preference is read; false reads the sub color set, which
     * setAmbientOverlayColor picks for SubActivity instances.
     */
    public static TweechaColorSet getTweechaColorSet(final Context context, final boolean isMainColor) {

        return isMainColor ? TweechaPreference.getMainColorSet(context) : TweechaPreference.getSubColorSet(context);
    }

    public static TweechaColor getTweechaColor(final Context context, final boolean isMainColor) {

        final TweechaColorSet tcs = getTweechaColorSet(context, isMainColor);
        // Must return here: undefined has null palettes, so getThemeColor would yield null instead
        // of the undefined sentinel the callers compare against.
        if (TweechaColorSet.undefined == tcs) {
            return TweechaColor.undefined;
        }

        // Example: main set blue while the context's theme is light resolves to blue_light.
        final boolean isLightTheme = AndroidUtils.isLightTheme(context);
        return tcs.getThemeColor(isLightTheme);
    }

    /**
     * Shorthand for the main color set.
     */
    public static TweechaColor getTweechaColor(final Context context) {
        return getTweechaColor(context, true);
    }

    /**
     * Set background color and text color to ViewGroups(Button or TextView
     * etc.) DESTRUCTIVE
     * 
     * @param context required
     * @param isMainColor required
     * @param isRoot required
     * @param pParent not null (root view of the Activity/Dialog/etc etc.)
     * @param viewIds required
     * @return isColorChanged
     */
    public static boolean setBackgroundAndTextColorByIds(final Context context, final boolean isMainColor,
            final boolean isRoot, final boolean isAutoFindButtons, final View pParent, final int... viewIds) {

        final TweechaColor tcs = getTweechaColor(context, isMainColor);
        if (TweechaColor.undefined == tcs) {
            return false;
        }

        // Passes the palette's button drawable and foreground color to ViewUtils; isRoot,
        // isAutoFindButtons, the parent and the ids go through unchanged. DESTRUCTIVE in the
        // javadoc means existing backgrounds and text colors are overwritten.
        ViewUtils.setBackgroundAndTextColorByIds(tcs._buttonBackgroundResId, tcs._foregroundColorId, isRoot,
                isAutoFindButtons,
                pParent,
                viewIds);

        return true;
    }

    /**
     * Set background color and text color to ViewGroups(Button or TextView
     * etc.) DESTRUCTIVE
     * 
     * @param context required
     * @param isRoot required
     * @param pParent not null(root view of the Activity/Dialog/etc etc.)
     * @param viewIds required
     * @return isColorChanged
     */
    public static boolean setBackgroundAndTextColorByIds(final Context context, final boolean isRoot,
            final boolean isAutoFindButtons, final View pParent, final int... viewIds) {

        // Defaults to the main color set.
        return setBackgroundAndTextColorByIds(context, true, isRoot, isAutoFindButtons, pParent, viewIds);
    }

    /**
     * Set background color and text color to ViewGroups(Button or TextView
     * etc.) DESTRUCTIVE
     * 
     * @param context required
     * @param isRoot required
     * @param activity not null
     * @param viewIds required
     * @return isColorChanged
     */
    public static boolean setBackgroundAndTextColorByIds(final Context context, final boolean isMainColor,
            final boolean isRoot, final boolean isAutoFindButtons, final Activity activity, final int... viewIds) {

        // Resolves the activity's root view and delegates to the View overload, keeping the
        // caller's choice of main or sub set.
        return setBackgroundAndTextColorByIds(context, isMainColor, isRoot, isAutoFindButtons,
                ViewUtils.getRootView(activity),
                viewIds);
    }

    /**
     * Set background color and text color to ViewGroups(Button or TextView
     * etc.) DESTRUCTIVE
     * 
     * @param context required
     * @param isRoot required
     * @param activity not null
     * @param viewIds required
     * @return isColorChanged
     */
    public static boolean setBackgroundAndTextColorByIds(final Context context, final boolean isRoot,
            final boolean isAutoFindButtons, final Activity activity, final int... viewIds) {

        // Same as above with the main color set.
        return setBackgroundAndTextColorByIds(context, true, isRoot, isAutoFindButtons,
                ViewUtils.getRootView(activity),
                viewIds);
    }

    /**
     * @param pagerTabStrip not null
     * @return isColorChanged
     */
    public static boolean setPagerTabStripColor(final Context context, final PagerTabStrip pagerTabStrip,
            final boolean isMainColor) {

        // The ambient column title preference gates this before any color lookup, so turning it
        // off leaves the strip untouched.
        if (TweechaPreference.isAmbientColumnTitleColorEnabled(context) == false) {
            return false;
        }

        final TweechaColor tcs = getTweechaColor(context, isMainColor);
        if (TweechaColor.undefined == tcs) {
            return false;
        }

        // Unlike the button setters, the strip gets the plain background color rather than a
        // drawable, plus the foreground color.
        ViewUtils.setPagerTabStripColor(pagerTabStrip, tcs._backgroundColorId, tcs._foregroundColorId);

        return true;
    }

    /**
     * Always reads the main color set; the caller supplies isLightTheme instead of it being read
     * from the context, so the result can differ from the theme choice getTweechaColor would make.
     */
    public static int getLinkColor(final Context context, final boolean isLightTheme) {

        final TweechaColorSet tcs = getTweechaColorSet(context, true);
        if (TweechaColorSet.undefined == tcs) {
            // With no set chosen, falls back to the link color stored in the theme preferences for
            // that theme.
            return isLightTheme ? TweechaThemePreference.getLightLinkColor(context)
                    : TweechaThemePreference.getDarkLinkColor(context);
        }

        // Example: main set green with isLightTheme false returns green_dark's foreground color.
        return isLightTheme ? tcs._tweechaColorLight._foregroundColorId : tcs._tweechaColorDark._foregroundColorId;
    }

    /**
     * Set background color and text color to Views(Button or TextView
     * etc.) DESTRUCTIVE
     * 
     * @param context required
     * @param isMainColor required
     * @param isRoot required
     * @param pView required
     * @return isColorChanged
     */
    public static boolean setBackgroundAndTextColor(final Context context, final boolean isMainColor,
            final boolean isRoot, final View... pView) {

        // Same painting as the id-based variant, but on views the caller already holds.
        final TweechaColor tcs = getTweechaColor(context, isMainColor);
        if (TweechaColor.undefined == tcs) {
            return false;
        }

        ViewUtils.setBackgroundAndTextColor(tcs._buttonBackgroundResId, tcs._foregroundColorId, isRoot,
                pView);

        return true;
    }

    /**
     * @param actionBarActivity not null
     * @param pView not null
     * @return isColorChanged
     */
    public static boolean setAmbientOverlayColor(final ActionBarActivity actionBarActivity, final View pView) {

        // Checked first, so a disabled ambient background skips even the color lookup.
        if (TweechaPreference.isAmbientBackgroundColorEnabled(actionBarActivity) == false) {
            return false;
        }

        // A SubActivity is painted with the sub color set, every other activity with the main set.
        final TweechaColor tcs = getTweechaColor(actionBarActivity, !(actionBarActivity instanceof SubActivity));
        if (TweechaColor.undefined == tcs) {
            return false;
        }

        final ActionBar actionBar = actionBarActivity.getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar; pView is still
        // painted in that case.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(tcs._ambientOverlayColorId));
        }

        // The same overlay color goes to both the action bar and pView so they match.
        pView.setBackgroundColor(tcs._ambientOverlayColorId);

        return true;
    }

    public static boolean setUnreadLabelColor(final Context context, final boolean isMainColor, final View pUnreadLabel) {

        final TweechaColor tcs = getTweechaColor(context, isMainColor);
        if (TweechaColor.undefined == tcs) {
            return false;
        }

        // The label's background, not its text, takes the foreground color.
        pUnreadLabel.setBackgroundColor(tcs._foregroundColorId);

        return true;
    }

    public static boolean setTextColor(final Context context, final TextView textView) {

        // Always uses the main color set.
        final TweechaColor tcs = getTweechaColor(context);
        if (TweechaColor.undefined == tcs) {
            return false;
        }

        textView.setTextColor(tcs._foregroundColorId);

        return true;
    }

    public static boolean setGradientButtons(final Context context, final boolean isMainColor, final ViewGroup parentView) {

        // Gated by the bottom gradient preference; when it is off, buttons keep their existing
        // backgrounds.
        if (TweechaPreference.isAmbientBottomGradient(context) == false) {
            return false;
        }

        final TweechaColor tcs = getTweechaColor(context, isMainColor);
        if (TweechaColor.undefined == tcs) {
            return false;
        }

        // Only direct children are visited; buttons nested in inner layouts are not reached, and
        // other view types are skipped.
        for (int i = 0; i < parentView.getChildCount(); i++) {

            final View view = parentView.getChildAt(i);
            if (view instanceof Button) {
                view.setBackgroundResource(tcs._gradientButtonBackgroundResId);
            }
            else if (view instanceof ImageButton) {
                view.setBackgroundResource(tcs._gradientButtonBackgroundResId);
            }
        }

        // Returns true even when parentView has no buttons at all.
        return true;
    }

}
