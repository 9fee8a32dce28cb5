/*
 * Pairs a dark and a light ButtonColor per hue so one stored scheme name serves either theme;
 * select picks the half and parse turns a stored name back into a constant.
 */
package net.galnoren.android.tweecha.core.action;

public enum ColorScheme {

    /**
     * Both halves are null, so select would return null; ThemeHelper checks for this constant
     * before calling select.
     */
    undefined(null, null),
    turquoise(
            ButtonColor.turquoise_dark,
            ButtonColor.turquoise_light),
    blue(
            ButtonColor.blue_dark,
            ButtonColor.blue_light),
    purple(
            ButtonColor.purple_dark,
            ButtonColor.purple_light),
    pink(
            ButtonColor.pink_dark,
            ButtonColor.pink_light),
    red(
            ButtonColor.red_dark,
            ButtonColor.red_light),
    orange(
            ButtonColor.orange_dark,
            ButtonColor.orange_light),
    orange_yellow(
            ButtonColor.orange_yellow_dark,
            ButtonColor.orange_yellow_light),
    yellow(
            ButtonColor.yellow_dark,
            ButtonColor.yellow_light),
    green(
            ButtonColor.green_dark,
            ButtonColor.green_light),
    ;

    public final ButtonColor lightButtonColor;
    public final ButtonColor darkButtonColor;

    /**
     * Takes dark first and light second, the reverse of the field declaration order; new constants
     * must follow this argument order.
     */
    ColorScheme(final ButtonColor darkButtonColor, final ButtonColor lightButtonColor) {
        this.darkButtonColor = darkButtonColor;
        this.lightButtonColor = lightButtonColor;
    }

    public ButtonColor select(final boolean isLightTheme) {
        return isLightTheme ? lightButtonColor : darkButtonColor;
    }

    /**
     * valueOf is case-sensitive and throws on null or unknown names, both mapped to undefined:
     * parse("blue") gives blue, while parse("Blue") or parse(null) gives undefined.
     */
    public static ColorScheme parse(final String name) {
        ColorScheme scheme;
        try {
            scheme = ColorScheme.valueOf(name);
        } catch (Exception e) {
            scheme = ColorScheme.undefined;
        }
        return scheme;
    }
}
