/*
 * Enumerates the button colour sets: each constant bundles three ARGB colour ints and two drawable
 * resource ids that ThemeHelper uses to tint action bars, tab strips, text and buttons. The
 * eighteen coloured constants come in dark and light pairs, which ColorScheme groups per hue and
 * picks between by theme. undefined carries zeros everywhere and is the sentinel that ThemeHelper
 * compares against by identity to skip theming.
 */
package net.galnoren.android.tweecha.core.action;

import net.galnoren.android.tweecha.core.DrawableResourceIds;

public enum ButtonColor {
    /**
     * All-zero sentinel; its values are never applied because each apply method in ThemeHelper
     * returns false when it resolves this constant.
     */
    undefined(0, 0, 0, 0, 0),
    /**
     * Argument order is background, strip, text, button drawable, gradient drawable; the
     * background alpha byte is 0x55 on dark and 0x33 on light constants, while strip and text
     * colours are opaque (0xff).
     */
    turquoise_dark(0x55004f47, 0xff004f47, 0xff59fbea, DrawableResourceIds.button_ingress_turquoise_dark, DrawableResourceIds.button_ingress_turquoise_gradient_dark),
    turquoise_light(0x33b0fff7, 0xffb0fff7, 0xff00a696, DrawableResourceIds.button_ingress_turquoise_light, DrawableResourceIds.button_ingress_turquoise_gradient_light),
    blue_dark(0x5500004f, 0xff00004f, 0xff5a59fb, DrawableResourceIds.button_ingress_blue_dark, DrawableResourceIds.button_ingress_blue_gradient_dark),
    blue_light(0x33b0b0ff, 0xffb0b0ff, 0xff0100a6, DrawableResourceIds.button_ingress_blue_light, DrawableResourceIds.button_ingress_blue_gradient_light),
    purple_dark(0x553d004f, 0xff3d004f, 0xffd759fb, DrawableResourceIds.button_ingress_purple_dark, DrawableResourceIds.button_ingress_purple_gradient_dark),
    purple_light(0x33edb0ff, 0xffedb0ff, 0xff8100a6, DrawableResourceIds.button_ingress_purple_light, DrawableResourceIds.button_ingress_purple_gradient_light),
    pink_dark(0x554f0028, 0xff4f0028, 0xfffb59ac, DrawableResourceIds.button_ingress_pink_dark, DrawableResourceIds.button_ingress_pink_gradient_dark),
    pink_light(0x33ffb0d8, 0xffffb0d8, 0xffa60055, DrawableResourceIds.button_ingress_pink_light, DrawableResourceIds.button_ingress_pink_gradient_light),
    red_dark(0x554f0000, 0xff4f0000, 0xfffb5959, DrawableResourceIds.button_ingress_red_dark, DrawableResourceIds.button_ingress_red_gradient_dark),
    red_light(0x33ffb0b0, 0xffffb0b0, 0xffa60000, DrawableResourceIds.button_ingress_red_light, DrawableResourceIds.button_ingress_red_gradient_light),
    orange_dark(0x554f2100, 0xff4f2100, 0xfffb9d59, DrawableResourceIds.button_ingress_orange_dark, DrawableResourceIds.button_ingress_orange_gradient_dark),
    orange_light(0x33ffd1b0, 0xffffd1b0, 0xffa64600, DrawableResourceIds.button_ingress_orange_light, DrawableResourceIds.button_ingress_orange_gradient_light),
    orange_yellow_dark(0x554f3500, 0xff4f3500, 0xfffbc759, DrawableResourceIds.button_ingress_orange_yellow_dark, DrawableResourceIds.button_ingress_orange_yellow_gradient_dark),
    orange_yellow_light(0x33ffe5b0, 0xffffe5b0, 0xffa67000, DrawableResourceIds.button_ingress_orange_yellow_light, DrawableResourceIds.button_ingress_orange_yellow_gradient_light),
    yellow_dark(0x554f4d00, 0xff4f4d00, 0xfffbf859, DrawableResourceIds.button_ingress_yellow_dark, DrawableResourceIds.button_ingress_yellow_gradient_dark),
    yellow_light(0x33fffdb0, 0xfffffdb0, 0xffa6a300, DrawableResourceIds.button_ingress_yellow_light, DrawableResourceIds.button_ingress_yellow_gradient_light),
    green_dark(0x55064f00, 0xff064f00, 0xff65fb59, DrawableResourceIds.button_ingress_green_dark, DrawableResourceIds.button_ingress_green_gradient_dark),
    green_light(0x33b6ffb0, 0xffb6ffb0, 0xff0ca600, DrawableResourceIds.button_ingress_green_light, DrawableResourceIds.button_ingress_green_gradient_light),
    ;

    /**
     * Used as the action bar background by ThemeHelper.applyToActionBar.
     */
    public final int backgroundColor;
    /**
     * Passed with textColor to ViewUtils.setPagerTabStripColors for column titles.
     */
    public final int stripColor;
    /**
     * Used for text, and also as the plain background in ThemeHelper.applyBackground and as the
     * value returned by getPrimaryColor.
     */
    public final int textColor;
    /**
     * Drawable resource id handed to ViewUtils when tinting views by id or by reference.
     */
    public final int buttonDrawable;
    /**
     * Drawable resource set as background on Button and ImageButton children in
     * ThemeHelper.applyButtonStyle.
     */
    public final int buttonGradientDrawable;

    ButtonColor(final int backgroundColor, final int stripColor, final int textColor,
            final int buttonDrawable, final int buttonGradientDrawable) {
        this.backgroundColor = backgroundColor;
        this.stripColor = stripColor;
        this.textColor = textColor;
        this.buttonDrawable = buttonDrawable;
        this.buttonGradientDrawable = buttonGradientDrawable;
    }
}
