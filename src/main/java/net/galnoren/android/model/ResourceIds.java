/*
 * Maps names to fixed int identifiers as public constants. The class has no other members, so
 * other code only reads these values by name.
 */
package net.galnoren.android.model;

public final class ResourceIds {
    /**
     * Each field is a static final int set from a literal, which makes it a compile-time constant.
     * Java copies the number into every class that reads it, so a changed value reaches a caller
     * only when that caller is recompiled too. Two names with the same number could not be told
     * apart by code that compares them, and the values here are all distinct.
     */
    public static final int abc_action_bar_home_description = 2131165184;
    public static final int abc_action_bar_home_description_format = 2131165185;
    public static final int abc_action_bar_home_subtitle_description_format = 2131165186;
    public static final int abc_action_bar_up_description = 2131165187;
    public static final int abc_action_menu_overflow_description = 2131165188;
    public static final int abc_action_mode_done = 2131165189;
    public static final int abc_activity_chooser_view_see_all = 2131165190;
    public static final int abc_activitychooserview_choose_application = 2131165191;
    public static final int abc_searchview_description_clear = 2131165192;
    public static final int abc_searchview_description_query = 2131165193;
    public static final int abc_searchview_description_search = 2131165194;
    public static final int abc_searchview_description_submit = 2131165195;
    public static final int abc_searchview_description_voice = 2131165196;
    public static final int abc_shareactionprovider_share_with = 2131165197;
    public static final int abc_shareactionprovider_share_with_application = 2131165198;
    public static final int abc_toolbar_collapse_description = 2131165199;
    public static final int app_name = 2131165233;
    public static final int confirm_install_app = 2131165699;
    public static final int dialog_confirm_install_theme = 2131165244;
    public static final int dialog_confirm_install_tweecha = 2131165246;
    public static final int dialog_title_alert = 2131165265;
    public static final int dialog_title_confirm = 2131165266;
    public static final int dialog_title_error = 2131165267;
    public static final int dialog_title_information = 2131165268;
    public static final int dialog_title_progress = 2131165269;
    public static final int error_file_not_found = 2131165276;
    public static final int error_out_of_memory = 2131165904;
    public static final int info_not_implemented = 2131165308;
    public static final int label_cancel = 2131165370;
    public static final int label_no = 2131165501;
    public static final int label_ok = 2131165508;
    public static final int label_yes = 2131165624;
    public static final int twitter_official_app = 2131165881;
}
