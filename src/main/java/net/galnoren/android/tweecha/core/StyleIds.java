/*
 * Named int constants read by other code through their names; the class holds only static fields
 * and no methods. Most fields are constant variables with literal initializers, which javac
 * inlines into every class that reads them, so changing one of those values needs the readers
 * recompiled too. Theme_Dark and Theme_Light are instead blank finals set in the static block, so
 * readers fetch them at run time, which triggers this class's initialization.
 */
package net.galnoren.android.tweecha.core;

/**
 * No constructor is declared, so the implicit public one exists, but an instance has no state of
 * its own.
 */
public final class StyleIds {
    /**
     * Declarations are sorted by name in character-code order, not by value. For example,
     * Base_V21_ names come before Base_V7_ names, and Base_TextAppearance_AppCompat_Button
     * (2131361818) sits between Body2 (2131361837) and Caption (2131361838). A field's position in
     * this list says nothing about its numeric order.
     */
    public static final int Animation_AppCompat_DropDownUp = 2131361900;
    public static final int AppBaseTheme = 2131361901;
    public static final int AppTheme = 2131361902;
    public static final int Base_Animation_AppCompat_DropDownUp = 2131361903;
    /**
     * Base_ and plain names that otherwise match hold different values, so the two can't be
     * swapped. For example, Base_TextAppearance_AppCompat is 2131361835 while
     * TextAppearance_AppCompat is 2131361928.
     */
    public static final int Base_TextAppearance_AppCompat = 2131361835;
    public static final int Base_TextAppearance_AppCompat_Body1 = 2131361836;
    public static final int Base_TextAppearance_AppCompat_Body2 = 2131361837;
    public static final int Base_TextAppearance_AppCompat_Button = 2131361818;
    public static final int Base_TextAppearance_AppCompat_Caption = 2131361838;
    public static final int Base_TextAppearance_AppCompat_Display1 = 2131361839;
    public static final int Base_TextAppearance_AppCompat_Display2 = 2131361840;
    public static final int Base_TextAppearance_AppCompat_Display3 = 2131361841;
    public static final int Base_TextAppearance_AppCompat_Display4 = 2131361842;
    public static final int Base_TextAppearance_AppCompat_Headline = 2131361843;
    public static final int Base_TextAppearance_AppCompat_Inverse = 2131361795;
    public static final int Base_TextAppearance_AppCompat_Large = 2131361844;
    public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131361796;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131361845;
    public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131361846;
    public static final int Base_TextAppearance_AppCompat_Medium = 2131361847;
    public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131361797;
    public static final int Base_TextAppearance_AppCompat_Menu = 2131361848;
    public static final int Base_TextAppearance_AppCompat_SearchResult = 2131361904;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131361849;
    public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131361850;
    public static final int Base_TextAppearance_AppCompat_Small = 2131361851;
    public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131361798;
    public static final int Base_TextAppearance_AppCompat_Subhead = 2131361852;
    public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131361799;
    public static final int Base_TextAppearance_AppCompat_Title = 2131361853;
    public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131361800;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131361854;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131361855;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131361856;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131361857;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131361858;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131361859;
    public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131361860;
    public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131361905;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131361861;
    public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131361862;
    public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131361863;
    public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131361864;
    public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131361906;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131361865;
    public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131361866;
    public static final int Base_ThemeOverlay_AppCompat = 2131361867;
    public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131361868;
    public static final int Base_ThemeOverlay_AppCompat_Dark = 2131361869;
    public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131361870;
    public static final int Base_ThemeOverlay_AppCompat_Light = 2131361871;
    public static final int Base_Theme_AppCompat = 2131361801;
    public static final int Base_Theme_AppCompat_CompactMenu = 2131361907;
    public static final int Base_Theme_AppCompat_Dialog = 2131361802;
    public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131361793;
    public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131361908;
    public static final int Base_Theme_AppCompat_Light = 2131361803;
    public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131361909;
    public static final int Base_Theme_AppCompat_Light_Dialog = 2131361804;
    public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131361794;
    public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131361910;
    public static final int Base_V11_Theme_AppCompat = 2131361805;
    public static final int Base_V11_Theme_AppCompat_Dialog = 2131361806;
    public static final int Base_V11_Theme_AppCompat_Light = 2131361807;
    public static final int Base_V11_Theme_AppCompat_Light_Dialog = 2131361808;
    public static final int Base_V14_Theme_AppCompat = 2131361819;
    public static final int Base_V14_Theme_AppCompat_Dialog = 2131361820;
    public static final int Base_V14_Theme_AppCompat_Light = 2131361821;
    public static final int Base_V14_Theme_AppCompat_Light_Dialog = 2131361822;
    public static final int Base_V21_Theme_AppCompat = 2131361872;
    public static final int Base_V21_Theme_AppCompat_Dialog = 2131361873;
    public static final int Base_V21_Theme_AppCompat_Light = 2131361874;
    public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131361875;
    public static final int Base_V7_Theme_AppCompat = 2131361911;
    public static final int Base_V7_Theme_AppCompat_Dialog = 2131361912;
    public static final int Base_V7_Theme_AppCompat_Light = 2131361913;
    public static final int Base_Widget_AppCompat_ActionBar = 2131361914;
    public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131361915;
    public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131361916;
    public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131361876;
    public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131361877;
    public static final int Base_Widget_AppCompat_ActionButton = 2131361878;
    public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131361879;
    public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131361880;
    public static final int Base_Widget_AppCompat_ActionMode = 2131361917;
    public static final int Base_Widget_AppCompat_ActivityChooserView = 2131361918;
    public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131361881;
    public static final int Base_Widget_AppCompat_Button = 2131361882;
    public static final int Base_Widget_AppCompat_Button_Small = 2131361883;
    public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131361919;
    /**
     * This is the smallest value in the class, 2131361792; the largest is
     * Widget_AppCompat_Toolbar_Button_Navigation at 2131362045.
     */
    public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131361792;
    public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131361920;
    public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131361884;
    public static final int Base_Widget_AppCompat_EditText = 2131361921;
    public static final int Base_Widget_AppCompat_Light_ActionBar = 2131361922;
    public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131361923;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131361924;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131361885;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131361886;
    public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131361887;
    public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131361888;
    public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131361889;
    public static final int Base_Widget_AppCompat_ListPopupWindow = 2131361890;
    public static final int Base_Widget_AppCompat_ListView_DropDown = 2131361891;
    public static final int Base_Widget_AppCompat_ListView_Menu = 2131361892;
    public static final int Base_Widget_AppCompat_PopupMenu = 2131361893;
    public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131361894;
    public static final int Base_Widget_AppCompat_PopupWindow = 2131361925;
    public static final int Base_Widget_AppCompat_ProgressBar = 2131361809;
    public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131361810;
    public static final int Base_Widget_AppCompat_RatingBar = 2131361895;
    public static final int Base_Widget_AppCompat_SearchView = 2131361926;
    public static final int Base_Widget_AppCompat_Spinner = 2131361811;
    public static final int Base_Widget_AppCompat_Spinner_DropDown_ActionBar = 2131361896;
    public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131361897;
    public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131361898;
    public static final int Base_Widget_AppCompat_Toolbar = 2131361927;
    public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131361899;
    public static final int Platform_AppCompat = 2131361812;
    public static final int Platform_AppCompat_Dialog = 2131361813;
    public static final int Platform_AppCompat_Light = 2131361814;
    public static final int Platform_AppCompat_Light_Dialog = 2131361815;
    public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131361823;
    public static final int RtlOverlay_Widget_AppCompat_ActionButton_CloseMode = 2131361824;
    public static final int RtlOverlay_Widget_AppCompat_ActionButton_Overflow = 2131361825;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131361826;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131361827;
    public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131361828;
    public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131361834;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131361829;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131361830;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131361831;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131361832;
    public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131361833;
    public static final int TextAppearance_AppCompat = 2131361928;
    public static final int TextAppearance_AppCompat_Body1 = 2131361929;
    public static final int TextAppearance_AppCompat_Body2 = 2131361930;
    public static final int TextAppearance_AppCompat_Button = 2131361931;
    public static final int TextAppearance_AppCompat_Caption = 2131361932;
    public static final int TextAppearance_AppCompat_Display1 = 2131361933;
    public static final int TextAppearance_AppCompat_Display2 = 2131361934;
    public static final int TextAppearance_AppCompat_Display3 = 2131361935;
    public static final int TextAppearance_AppCompat_Display4 = 2131361936;
    public static final int TextAppearance_AppCompat_Headline = 2131361937;
    public static final int TextAppearance_AppCompat_Inverse = 2131361938;
    public static final int TextAppearance_AppCompat_Large = 2131361939;
    public static final int TextAppearance_AppCompat_Large_Inverse = 2131361940;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131361941;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131361942;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131361943;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131361944;
    public static final int TextAppearance_AppCompat_Medium = 2131361945;
    public static final int TextAppearance_AppCompat_Medium_Inverse = 2131361946;
    public static final int TextAppearance_AppCompat_Menu = 2131361947;
    public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131361948;
    public static final int TextAppearance_AppCompat_SearchResult_Title = 2131361949;
    public static final int TextAppearance_AppCompat_Small = 2131361950;
    public static final int TextAppearance_AppCompat_Small_Inverse = 2131361951;
    public static final int TextAppearance_AppCompat_Subhead = 2131361952;
    public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131361953;
    public static final int TextAppearance_AppCompat_Title = 2131361954;
    public static final int TextAppearance_AppCompat_Title_Inverse = 2131361955;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131361956;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131361957;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131361958;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131361959;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131361960;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131361961;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131361962;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131361963;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131361964;
    public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131361965;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131361966;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131361967;
    public static final int TextAppearance_AppCompat_Widget_Switch = 2131361968;
    public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131361969;
    public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131361970;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131361971;
    public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131361972;
    public static final int ThemeOverlay_AppCompat = 2131361985;
    public static final int ThemeOverlay_AppCompat_ActionBar = 2131361986;
    public static final int ThemeOverlay_AppCompat_Dark = 2131361987;
    public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131361988;
    public static final int ThemeOverlay_AppCompat_Light = 2131361989;
    public static final int Theme_AppCompat = 2131361973;
    public static final int Theme_AppCompat_CompactMenu = 2131361974;
    public static final int Theme_AppCompat_Dialog = 2131361975;
    public static final int Theme_AppCompat_DialogWhenLarge = 2131361976;
    public static final int Theme_AppCompat_Light = 2131361977;
    public static final int Theme_AppCompat_Light_DarkActionBar = 2131361978;
    public static final int Theme_AppCompat_Light_Dialog = 2131361979;
    public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131361980;
    public static final int Theme_AppCompat_Light_NoActionBar = 2131361981;
    public static final int Theme_AppCompat_NoActionBar = 2131361982;
    /**
     * Blank final with no initializer, so the static block must assign it exactly once or the
     * class does not compile.
     */
    public static final int Theme_Dark;
    public static final int Theme_IAPTheme = 2131361983;
    /**
     * Assigned together with Theme_Dark in the static block below.
     */
    public static final int Theme_Light;
    public static final int Theme_Transparent = 2131361984;
    public static final int Widget_AppCompat_ActionBar = 2131361990;
    public static final int Widget_AppCompat_ActionBar_Solid = 2131361991;
    public static final int Widget_AppCompat_ActionBar_TabBar = 2131361992;
    public static final int Widget_AppCompat_ActionBar_TabText = 2131361993;
    public static final int Widget_AppCompat_ActionBar_TabView = 2131361994;
    public static final int Widget_AppCompat_ActionButton = 2131361995;
    public static final int Widget_AppCompat_ActionButton_CloseMode = 2131361996;
    public static final int Widget_AppCompat_ActionButton_Overflow = 2131361997;
    public static final int Widget_AppCompat_ActionMode = 2131361998;
    public static final int Widget_AppCompat_ActivityChooserView = 2131361999;
    public static final int Widget_AppCompat_AutoCompleteTextView = 2131362000;
    public static final int Widget_AppCompat_Button = 2131362001;
    public static final int Widget_AppCompat_Button_Small = 2131362002;
    public static final int Widget_AppCompat_CompoundButton_Switch = 2131362003;
    public static final int Widget_AppCompat_DrawerArrowToggle = 2131362004;
    public static final int Widget_AppCompat_DropDownItem_Spinner = 2131362005;
    public static final int Widget_AppCompat_EditText = 2131362006;
    public static final int Widget_AppCompat_Light_ActionBar = 2131362007;
    public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131362008;
    public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131362009;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131362010;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131362011;
    public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131362012;
    public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131362013;
    public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131362014;
    public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131362015;
    public static final int Widget_AppCompat_Light_ActionButton = 2131362016;
    public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131362017;
    public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131362018;
    public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131362019;
    public static final int Widget_AppCompat_Light_ActivityChooserView = 2131362020;
    public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131362021;
    public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131362022;
    public static final int Widget_AppCompat_Light_ListPopupWindow = 2131362023;
    public static final int Widget_AppCompat_Light_ListView_DropDown = 2131362024;
    public static final int Widget_AppCompat_Light_PopupMenu = 2131362025;
    public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131362026;
    public static final int Widget_AppCompat_Light_SearchView = 2131362027;
    public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131362028;
    public static final int Widget_AppCompat_ListPopupWindow = 2131362029;
    public static final int Widget_AppCompat_ListView_DropDown = 2131362030;
    public static final int Widget_AppCompat_ListView_Menu = 2131362031;
    public static final int Widget_AppCompat_PopupMenu = 2131362032;
    public static final int Widget_AppCompat_PopupMenu_Overflow = 2131362033;
    public static final int Widget_AppCompat_PopupWindow = 2131362034;
    public static final int Widget_AppCompat_ProgressBar = 2131362035;
    public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131362036;
    public static final int Widget_AppCompat_RatingBar = 2131362037;
    public static final int Widget_AppCompat_SearchView = 2131362038;
    public static final int Widget_AppCompat_Spinner = 2131362039;
    public static final int Widget_AppCompat_Spinner_DropDown = 2131362040;
    public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131362041;
    public static final int Widget_AppCompat_Spinner_Underlined = 2131362042;
    public static final int Widget_AppCompat_TextView_SpinnerItem = 2131362043;
    public static final int Widget_AppCompat_Toolbar = 2131362044;
    public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131362045;

    static {
        // Theme_Dark gets 2131361816 and Theme_Light gets 2131361817, right after
        // Platform_AppCompat_Light_Dialog's 2131361815. The next value up, 2131361818, belongs to
        // Base_TextAppearance_AppCompat_Button.
        Theme_Dark = 2131361816;
        Theme_Light = 2131361817;
    }
}
