/*
 * Applies the user's chosen colour scheme to views. Each method resolves a ButtonColor from
 * AppSettings: the main or sub colour set, then the light or dark half by current theme. Unless
 * the result is ButtonColor.undefined, it pushes one of its colours or drawables onto the given
 * views. The boolean results tell the caller whether anything was applied. Several methods also
 * require an AppSettings ambient switch before applying anything.
 */
package net.galnoren.android.tweecha.core.action;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerTabStrip;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import net.galnoren.android.tweecha.core.activity.SubActivity;
import net.galnoren.android.tweecha.theme.ThemePrefs;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.ViewUtils;

public class ThemeHelper {

    // カラーセットの取得

    public static ColorScheme getScheme(Context context, boolean isMainActivityStyle) {
        // true picks the main colour set, false the sub colour set.
        return isMainActivityStyle ?
                AppSettings.getMainColorSet(context) : AppSettings.getSubColorSet(context);
    }

    /**
     * Example: scheme blue under a light theme gives blue_light. An undefined scheme gives
     * ButtonColor.undefined instead of calling select, which would return null because undefined's
     * halves are null.
     */
    public static ButtonColor getButtonColor(Context context, boolean isMainActivityStyle) {
        ColorScheme scheme = getScheme(context, isMainActivityStyle);
        return ColorScheme.undefined != scheme ?
                scheme.select(AppUtils.isLightTheme(context)) :
                ButtonColor.undefined;
    }

    /**
     * Main colour set, resolved for the current theme.
     */
    public static ButtonColor getDefaultButtonColor(Context context) {
        return getButtonColor(context, true);
    }

    // ビューへの色の設定

    public static boolean applyToViewIds(
            final Context context,
            final boolean r4p,
            final boolean ingress,
            final boolean invokeInvalidate, final View view,
            final int... viewIds) {

        // r4p selects the main (true) or sub (false) colour set; ingress is only forwarded to
        // ViewUtils.
        final ButtonColor buttonColor = getButtonColor(context, r4p);

        final boolean result;
        if (ButtonColor.undefined == buttonColor) {
            result = false;
        } else {
            ViewUtils.applyColorsToViews(
                    buttonColor.buttonDrawable,
                    buttonColor.textColor,
                    ingress, invokeInvalidate, view, viewIds);
            result = true;
        }

        return result;
    }

    /**
     * Same as applyToViewIds with the main colour set.
     */
    public static boolean applyToViewIdsDefault(
            final Context context, final boolean ingress, final boolean invokeInvalidate,
            final View view, final int... viewIds) {
        return applyToViewIds(context, true, ingress, invokeInvalidate, view, viewIds);
    }

    /**
     * Looks viewIds up under the activity's content view, with the main colour set.
     */
    public static boolean applyToActivityIds(
            final Context context,
            final boolean ingress,
            final boolean invokeInvalidate, final Activity activity, final int... viewIds) {
        return applyToViewIds(context, true, ingress, invokeInvalidate, ViewUtils.getContentView(activity), viewIds);
    }

    // PagerTabStrip

    /**
     * カラムタイトルの色設定を ButtonColor から PagerTabStrip に適用する。
     */
    public static boolean applyToTabStrip(
            Context context, PagerTabStrip tabStrip, boolean isMainActivityStyle) {

        // Stays false when the ambient column title setting is off, even if a scheme is chosen.
        boolean result = false;

        final boolean isAmbientColumnTitleColor = AppSettings.isAmbientColumnTitleColor(context);
        final ButtonColor buttonColor;

        if (isAmbientColumnTitleColor)
            buttonColor = getButtonColor(context, isMainActivityStyle);
        else
            buttonColor = ButtonColor.undefined;

        if (ButtonColor.undefined != buttonColor) {
            ViewUtils.setPagerTabStripColors(tabStrip,
                    buttonColor.stripColor, buttonColor.textColor);
            result = true;
        }

        return result;
    }

    /**
     * The scheme always comes from the main colour set and the flag picks the half. true uses the
     * light half's text colour, or ThemePrefs' light link colour when the scheme is undefined;
     * false uses the dark half, or the dark link colour.
     */
    public static int getPrimaryColor(Context context, boolean isMainActivityStyle) {
        ColorScheme scheme = getScheme(context, true);
        int defaultColor = ColorScheme.undefined == scheme ?
                isMainActivityStyle ?
                        ThemePrefs.getLightLinkColor(context) :
                        ThemePrefs.getDarkLinkColor(context) :
                isMainActivityStyle ?
                        scheme.lightButtonColor.textColor :
                        scheme.darkButtonColor.textColor;
        return defaultColor;
    }

    // ボタンなどの前景の色を AppSettings の設定からセットする

    public static boolean applyToViews(
            Context context, boolean ingress, boolean invokeInvalidate, View... views) {

        // Here ingress chooses the main or sub colour set, unlike applyToViewIds where it is
        // forwarded to ViewUtils.
        final ButtonColor buttonColor = getButtonColor(context, ingress);

        final boolean result;

        if (ButtonColor.undefined == buttonColor) {
            result = false;
        } else {
            ViewUtils.applyColors(
                    buttonColor.buttonDrawable, buttonColor.textColor, invokeInvalidate, views);
            result = true;
        }

        return result;
    }

    /**
     * Applied only when the ambient background setting is on; SubActivity instances get the sub
     * colour set, all other activities the main one.
     */
    public static boolean applyToActionBar(android.support.v7.app.AppCompatActivity activity, View actionBarView) {

        boolean result;

        final boolean isAmbientBackgroundColor = AppSettings.isAmbientBackgroundColor(activity);

        final ButtonColor buttonColor;

        if (isAmbientBackgroundColor)
            buttonColor = getButtonColor(
                    activity,
                    !(activity instanceof SubActivity));
        else
            buttonColor = ButtonColor.undefined;

        if (ButtonColor.undefined != buttonColor) {
            android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
            // The support action bar may be absent, but actionBarView is coloured either way.
            if (null != actionBar)
                actionBar.setBackgroundDrawable(new ColorDrawable(buttonColor.backgroundColor));
            actionBarView.setBackgroundColor(buttonColor.backgroundColor);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * ingress picks the main or sub colour set; the view gets the scheme's text colour as
     * background, not backgroundColor.
     */
    public static boolean applyBackground(
            Context context, boolean ingress, View view) {
        boolean result;
        final ButtonColor buttonColor = getButtonColor(context, ingress);
        if (ButtonColor.undefined == buttonColor) {
            result = false;
        } else {
            view.setBackgroundColor(buttonColor.textColor);
            result = true;
        }
        return result;
    }

    /**
     * Always the main colour set via getDefaultButtonColor.
     */
    public static boolean applyTextColor(Context context, TextView tv) {

        final ButtonColor buttonColor = getDefaultButtonColor(context);

        final boolean result;

        if (ButtonColor.undefined == buttonColor) {
            result = false;
        } else {
            tv.setTextColor(buttonColor.textColor);
            result = true;
        }

        return result;
    }

    /**
     * Needs the ambient bottom gradient setting on; ingress picks the main or sub colour set.
     */
    public static boolean applyButtonStyle(
            final Context context,
            final boolean ingress,
            final ViewGroup viewGroup) {
        boolean result = false;
        if (AppSettings.isAmbientBottomGradient(context)) {
            final ButtonColor buttonColor = getButtonColor(
                    context, ingress);
            if (ButtonColor.undefined != buttonColor) {
                // Only direct children are styled; buttons nested inside child layouts keep their
                // background.
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View view = viewGroup.getChildAt(i);
                    // Button subclasses match here; ImageButton derives from ImageView rather than
                    // Button, so it is tested separately, and other views are left untouched.
                    if (view instanceof Button) {
                        view.setBackgroundResource(buttonColor.buttonGradientDrawable);
                    } else if (view instanceof ImageButton) {
                        view.setBackgroundResource(buttonColor.buttonGradientDrawable);
                    }
                }
                // True once the scheme is defined, even when the group has no button children.
                result = true;
            }
        }
        return result;
    }
}
