/*
 * Holds int identifiers for string resources, one public constant per resource name. Some
 * constants get their value in the declaration and are compile-time constants, which the compiler
 * copies into calling code. The rest are blank finals filled in by the static initializer, so
 * callers read them at run time and they cannot serve as case labels in a switch. Both groups are
 * read the same way from outside, as ResourceIds.name.
 */
package net.galnoren.android;

public final class ResourceIds {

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

    /**
     * Declared without a value, so Java requires the static block below to assign this blank final
     * exactly once; the class will not compile if it is missed or assigned twice.
     */
    public static final int confirm_install_app;

    public static final int dialog_confirm_install_theme = 2131165244;

    public static final int dialog_confirm_install_tweecha = 2131165246;

    public static final int dialog_title_alert;

    public static final int dialog_title_confirm;

    public static final int dialog_title_error;

    public static final int dialog_title_information;

    public static final int dialog_title_progress;

    public static final int error_file_not_found;

    public static final int error_out_of_memory;

    public static final int info_not_implemented;

    public static final int label_cancel;

    public static final int label_no;

    public static final int label_ok;

    public static final int label_yes;

    public static final int twitter_official_app = 2131165881;

    static {
        // Runs once when the class is initialized, before any outside code can read these fields,
        // so callers never see the default zero.
        confirm_install_app = 2131165699;
        dialog_title_alert = 2131165265;
        dialog_title_confirm = 2131165266;
        dialog_title_error = 2131165267;
        dialog_title_information = 2131165268;
        dialog_title_progress = 2131165269;
        error_file_not_found = 2131165276;
        error_out_of_memory = 2131165904;
        info_not_implemented = 2131165308;
        label_cancel = 2131165370;
        label_no = 2131165501;
        label_ok = 2131165508;
        label_yes = 2131165624;
    }
}
