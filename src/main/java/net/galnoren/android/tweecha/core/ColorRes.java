/*
 * Defines a fixed table of 134 named int constants and nothing else: there are no methods, no
 * state beyond the constants, and no logic here that reads them. Each value is one greater than
 * the one declared before it, running from 2131623936 at the first field to 2131624069 at the
 * last, so every name maps to a distinct number. Because the fields are static final primitives
 * with constant initializers, the compiler copies their values into any class that names them, so
 * callers see a changed value only after they are recompiled too.
 */
package net.galnoren.android.tweecha.core;

/**
 * Marked final so it cannot be subclassed. With no declared constructor it still gets the implicit
 * public no-argument one, but an instance carries nothing; the static fields are reached through
 * the class name, e.g. ColorRes.black.
 */
public final class ColorRes {
    /**
     * Start of the numbering at 2131623936. Any field's value minus this gives its position
     * counted from zero: back_blue is 2131623942, six past the start, which matches its seventh
     * place in the list.
     */
    public static final int abc_input_method_navigation_guard = 2131623936;
    public static final int abc_search_url_text_normal = 2131623937;
    public static final int abc_search_url_text_pressed = 2131623938;
    public static final int abc_search_url_text_selected = 2131623939;
    public static final int accent_material_dark = 2131623940;
    public static final int accent_material_light = 2131623941;
    /**
     * The back_ names come in groups of three (base, _2 and _3) with consecutive values; for
     * back_blue the group spans 2131623942 to 2131623944.
     */
    public static final int back_blue = 2131623942;
    public static final int back_blue_2 = 2131623943;
    public static final int back_blue_3 = 2131623944;
    public static final int back_default = 2131623945;
    public static final int back_default_light = 2131623946;
    public static final int back_gray = 2131623947;
    public static final int back_gray_2 = 2131623948;
    public static final int back_gray_3 = 2131623949;
    public static final int back_green = 2131623950;
    public static final int back_green_2 = 2131623951;
    public static final int back_green_3 = 2131623952;
    public static final int back_light_green = 2131623953;
    public static final int back_light_green_2 = 2131623954;
    public static final int back_light_green_3 = 2131623955;
    public static final int back_none = 2131623956;
    public static final int back_orange = 2131623957;
    public static final int back_orange_2 = 2131623958;
    public static final int back_orange_3 = 2131623959;
    public static final int back_pink = 2131623960;
    public static final int back_pink_2 = 2131623961;
    public static final int back_pink_3 = 2131623962;
    public static final int back_purple = 2131623963;
    public static final int back_purple_2 = 2131623964;
    public static final int back_purple_3 = 2131623965;
    public static final int back_red = 2131623966;
    public static final int back_red_2 = 2131623967;
    public static final int back_red_3 = 2131623968;
    public static final int back_sky_blue = 2131623969;
    public static final int back_sky_blue_2 = 2131623970;
    public static final int back_sky_blue_3 = 2131623971;
    public static final int back_yellow = 2131623972;
    public static final int back_yellow_2 = 2131623973;
    public static final int back_yellow_3 = 2131623974;
    /**
     * Many names come in _dark and _light pairs. Where a pair sits side by side, the _light value
     * is one above its _dark partner, as here with 2131623975 and 2131623976.
     */
    public static final int background_floating_material_dark = 2131623975;
    public static final int background_floating_material_light = 2131623976;
    public static final int background_material_dark = 2131623977;
    public static final int background_material_light = 2131623978;
    public static final int black = 2131623979;
    public static final int blue = 2131623980;
    public static final int bright_foreground_disabled_material_dark = 2131623981;
    public static final int bright_foreground_disabled_material_light = 2131623982;
    public static final int bright_foreground_inverse_material_dark = 2131623983;
    public static final int bright_foreground_inverse_material_light = 2131623984;
    public static final int bright_foreground_material_dark = 2131623985;
    public static final int bright_foreground_material_light = 2131623986;
    public static final int button_material_dark = 2131623987;
    public static final int button_material_light = 2131623988;
    public static final int common_action_bar_splitter = 2131623989;
    /**
     * The dark and light text variants each list the same four states (default, disabled, focused,
     * pressed) in that order. default_background at 2131623994 sits between the two groups.
     */
    public static final int common_signin_btn_dark_text_default = 2131623990;
    public static final int common_signin_btn_dark_text_disabled = 2131623991;
    public static final int common_signin_btn_dark_text_focused = 2131623992;
    public static final int common_signin_btn_dark_text_pressed = 2131623993;
    public static final int common_signin_btn_default_background = 2131623994;
    public static final int common_signin_btn_light_text_default = 2131623995;
    public static final int common_signin_btn_light_text_disabled = 2131623996;
    public static final int common_signin_btn_light_text_focused = 2131623997;
    public static final int common_signin_btn_light_text_pressed = 2131623998;
    public static final int dim_foreground_disabled_material_dark = 2131623999;
    public static final int dim_foreground_disabled_material_light = 2131624000;
    public static final int dim_foreground_material_dark = 2131624001;
    public static final int dim_foreground_material_light = 2131624002;
    public static final int fore_default = 2131624003;
    public static final int fore_default_light = 2131624004;
    public static final int glay = 2131624005;
    public static final int green = 2131624006;
    public static final int highlighted_text_material_dark = 2131624007;
    public static final int highlighted_text_material_light = 2131624008;
    public static final int hint_foreground_material_dark = 2131624009;
    public static final int hint_foreground_material_light = 2131624010;
    public static final int light_green = 2131624011;
    public static final int link = 2131624012;
    public static final int link_light = 2131624013;
    public static final int link_pink = 2131624014;
    public static final int link_text_material_dark = 2131624015;
    public static final int link_text_material_light = 2131624016;
    /**
     * The numeric suffixes in the material_ names (800, 900, 950, 200, 500) are only part of each
     * name; the values still count up by one from 2131624017.
     */
    public static final int material_blue_grey_800 = 2131624017;
    public static final int material_blue_grey_900 = 2131624018;
    public static final int material_blue_grey_950 = 2131624019;
    public static final int material_deep_teal_200 = 2131624020;
    public static final int material_deep_teal_500 = 2131624021;
    /**
     * none (2131624022) and back_none (2131623956) are separate names with different values, so an
     * equality test against one never matches the other.
     */
    public static final int none = 2131624022;
    public static final int orange = 2131624023;
    public static final int orange2 = 2131624024;
    public static final int overlay_dark = 2131624025;
    public static final int overlay_light = 2131624026;
    public static final int pink = 2131624027;
    public static final int primary_dark_material_dark = 2131624028;
    public static final int primary_dark_material_light = 2131624029;
    public static final int primary_material_dark = 2131624030;
    public static final int primary_material_light = 2131624031;
    public static final int primary_text_dark = 2131624032;
    public static final int primary_text_default_material_dark = 2131624033;
    public static final int primary_text_default_material_light = 2131624034;
    public static final int primary_text_disabled_material_dark = 2131624035;
    public static final int primary_text_disabled_material_light = 2131624036;
    public static final int primary_text_light = 2131624037;
    public static final int purple = 2131624038;
    public static final int red = 2131624039;
    public static final int ripple_material_dark = 2131624040;
    public static final int ripple_material_light = 2131624041;
    public static final int secondary_text_dark = 2131624042;
    public static final int secondary_text_default_material_dark = 2131624043;
    public static final int secondary_text_default_material_light = 2131624044;
    public static final int secondary_text_disabled_material_dark = 2131624045;
    public static final int secondary_text_disabled_material_light = 2131624046;
    public static final int secondary_text_light = 2131624047;
    public static final int shadow = 2131624048;
    public static final int shadow_light = 2131624049;
    public static final int sky_blue = 2131624050;
    public static final int start_color_dark = 2131624051;
    public static final int start_color_light = 2131624052;
    public static final int switch_thumb_normal_material_dark = 2131624053;
    public static final int switch_thumb_normal_material_light = 2131624054;
    public static final int transparent = 2131624055;
    public static final int white = 2131624056;
    /**
     * yellow, at 2131624057, ends the first name-ordered run. The values keep rising by one into
     * the next field even though the names start again from abc_.
     */
    public static final int yellow = 2131624057;
    /**
     * A second name-ordered run begins here at 2131624058 and continues to the end. A field added
     * to either run must take a value not already in use; otherwise two names would compare equal,
     * and a switch using both as case labels would fail to compile.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131624058;
    public static final int abc_background_cache_hint_selector_material_light = 2131624059;
    public static final int abc_primary_text_disable_only_material_dark = 2131624060;
    public static final int abc_primary_text_disable_only_material_light = 2131624061;
    public static final int abc_primary_text_material_dark = 2131624062;
    public static final int abc_primary_text_material_light = 2131624063;
    public static final int abc_search_url_text = 2131624064;
    public static final int abc_secondary_text_material_dark = 2131624065;
    public static final int abc_secondary_text_material_light = 2131624066;
    public static final int common_signin_btn_text_dark = 2131624067;
    public static final int common_signin_btn_text_light = 2131624068;
    /**
     * list_item closes the table at 2131624069, which is 133 past the first value, matching 134
     * fields.
     */
    public static final int list_item = 2131624069;
}
