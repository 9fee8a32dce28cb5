/*
 * Maps names to fixed int identifiers for views, menu entries and layout options, as a flat set of
 * constants with no methods and no mutable state. Every value shares the high half 0x7f0f and
 * differs only in its low 16 bits, starting at 0x7f0f0000 for action_bar_activity_content. Callers
 * read the fields directly by name. Each field is a compile-time constant, so javac copies its
 * number into every class that refers to it, and changing a value here takes effect in those
 * classes only after they are recompiled too.
 */
package net.galnoren.android.tweecha.core;

/**
 * The class is final, so it cannot be subclassed, and every member is static, so no instance is
 * needed to read a value. Fields are ordered by case-sensitive string comparison of their names,
 * not by value. Uppercase names therefore come first (AdvancedSearchLayout through
 * WirittenInTextView), then lowercase ones from accountImageView1 onward. Adding a field in that
 * same order keeps lookup by eye working. Because every field is a constant expression, any of
 * them may be used as a case label in a switch; two labels with equal values in one switch fail to
 * compile.
 */
public final class ViewIds {
    /**
     * Each value fits well below Integer.MAX_VALUE (2147483647), so all values are positive ints
     * and need no sign handling. As a worked number, 0x7f0f0000 is 32527 × 65536 = 2131689472.
     * Adding 0x58 (88) gives 2131689560, which is the decimal form this field shows in logs or
     * debuggers.
     */
    public static final int AdvancedSearchLayout = 0x7f0f0058;
    public static final int ContainingImagesCheckBox = 0x7f0f0060;
    public static final int ContainingLinksCheckBox = 0x7f0f0061;
    /**
     * FrameLayout1 (0x7f0f0053) follows ContainingLinksCheckBox (0x7f0f0061) and is smaller than
     * it, because placement goes by name alone. A reader cannot assume neighbouring fields hold
     * neighbouring or rising values, and a search by value has to scan the whole list rather than
     * bisect it.
     */
    public static final int FrameLayout1 = 0x7f0f0053;
    public static final int ImageButton01 = 0x7f0f00b8;
    public static final int ImageButton02 = 0x7f0f00bf;
    /**
     * The numeric suffix in these ImageView names does not track the value. ImageView06 is
     * 0x7f0f01b4, which is below ImageView04 at 0x7f0f01b7, and ImageView07 (0x7f0f01c1) is above
     * ImageView10 (0x7f0f01bf). Do not derive one of these ids from another by adding to the
     * suffix; read the field you need.
     */
    public static final int ImageView01 = 0x7f0f0135;
    public static final int ImageView04 = 0x7f0f01b7;
    public static final int ImageView05 = 0x7f0f01b8;
    public static final int ImageView06 = 0x7f0f01b4;
    public static final int ImageView07 = 0x7f0f01c1;
    public static final int ImageView10 = 0x7f0f01bf;
    public static final int ImageView11 = 0x7f0f01c0;
    public static final int ImageView12 = 0x7f0f01bb;
    public static final int ImageView13 = 0x7f0f01d6;
    public static final int ImageView15 = 0x7f0f01da;
    public static final int ImageView16 = 0x7f0f01db;
    public static final int ImageView18 = 0x7f0f01c8;
    public static final int ImageView19 = 0x7f0f01c9;
    public static final int ImageView21 = 0x7f0f01d3;
    public static final int ImageView22 = 0x7f0f01ca;
    public static final int ImageView25 = 0x7f0f01d1;
    public static final int ImageView26 = 0x7f0f01d2;
    public static final int ImageView27 = 0x7f0f01cd;
    public static final int ImageView28 = 0x7f0f01dc;
    public static final int ImageView30 = 0x7f0f01c4;
    public static final int ImageView31 = 0x7f0f01fa;
    public static final int ImageView32 = 0x7f0f01ee;
    public static final int ImageView34 = 0x7f0f01e5;
    public static final int ImageView36 = 0x7f0f01ec;
    public static final int ImageView37 = 0x7f0f01ed;
    public static final int ImageView38 = 0x7f0f01e8;
    public static final int ImageView39 = 0x7f0f01f7;
    public static final int ImageView41 = 0x7f0f01df;
    public static final int ImageView42 = 0x7f0f01fe;
    public static final int ImageView43 = 0x7f0f01ff;
    public static final int ImageView44 = 0x7f0f0211;
    public static final int ImageView47 = 0x7f0f0210;
    public static final int ImageView48 = 0x7f0f01f1;
    public static final int ImageView49 = 0x7f0f020c;
    public static final int ImageView51 = 0x7f0f01f5;
    public static final int ImageView52 = 0x7f0f01f6;
    public static final int ImageView54 = 0x7f0f01e3;
    public static final int ImageView55 = 0x7f0f01e4;
    public static final int ImageView57 = 0x7f0f0203;
    public static final int ImageView58 = 0x7f0f0212;
    public static final int ImageView62 = 0x7f0f0207;
    public static final int ImageView63 = 0x7f0f0208;
    public static final int ImageView65 = 0x7f0f0209;
    public static final int ImageView66 = 0x7f0f0200;
    /**
     * LinearLayout02 (0x7f0f01b3) is one above LinearLayout03 (0x7f0f01b2), and LinearLayout06
     * (0x7f0f01b9) is one below LinearLayout05 (0x7f0f01ba). The suffix order and the value order
     * run in opposite directions here.
     */
    public static final int LinearLayout02 = 0x7f0f01b3;
    public static final int LinearLayout03 = 0x7f0f01b2;
    public static final int LinearLayout04 = 0x7f0f01be;
    public static final int LinearLayout05 = 0x7f0f01ba;
    public static final int LinearLayout06 = 0x7f0f01b9;
    public static final int LinearLayout07 = 0x7f0f01c7;
    public static final int LinearLayout08 = 0x7f0f01c2;
    public static final int LinearLayout09 = 0x7f0f01c3;
    /**
     * LinearLayout1 sits between LinearLayout09 and LinearLayout10 because names are compared
     * character by character. After the shared prefix, '0' sorts before '1', so the 09 name comes
     * first. LinearLayout1 is then a prefix of LinearLayout10, so the shorter name comes before
     * it. Its value, 0x7f0f004d, is far from both neighbours.
     */
    public static final int LinearLayout1 = 0x7f0f004d;
    public static final int LinearLayout10 = 0x7f0f01cb;
    public static final int LinearLayout11 = 0x7f0f01cc;
    public static final int LinearLayout12 = 0x7f0f01d0;
    public static final int LinearLayout13 = 0x7f0f01d4;
    public static final int LinearLayout14 = 0x7f0f01d5;
    public static final int LinearLayout15 = 0x7f0f01d9;
    public static final int LinearLayout16 = 0x7f0f01f8;
    public static final int LinearLayout17 = 0x7f0f01f9;
    public static final int LinearLayout18 = 0x7f0f01e2;
    public static final int LinearLayout19 = 0x7f0f0201;
    public static final int LinearLayout20 = 0x7f0f020b;
    public static final int LinearLayout21 = 0x7f0f020a;
    public static final int LinearLayout22 = 0x7f0f0206;
    public static final int LinearLayout23 = 0x7f0f0202;
    public static final int LinearLayout24 = 0x7f0f020f;
    public static final int LinearLayout25 = 0x7f0f01e6;
    public static final int LinearLayout26 = 0x7f0f01e7;
    public static final int LinearLayout27 = 0x7f0f01eb;
    public static final int LinearLayout28 = 0x7f0f01fd;
    public static final int LinearLayout29 = 0x7f0f01ef;
    public static final int LinearLayout30 = 0x7f0f01f0;
    public static final int LinearLayout31 = 0x7f0f01f4;
    public static final int LinearLayout32 = 0x7f0f01dd;
    public static final int LinearLayout33 = 0x7f0f01de;
    /**
     * NegativeCheckBox, PositiveCheckBox and QuestionCheckBox hold 0x7f0f0064, 0x7f0f0063 and
     * 0x7f0f0062, falling as the names rise. Together with ContainingImagesCheckBox (0x0060) and
     * ContainingLinksCheckBox (0x0061), these five check-box ids fill the unbroken low-half run
     * 0x0060 to 0x0064.
     */
    public static final int NegativeCheckBox = 0x7f0f0064;
    public static final int PositiveCheckBox = 0x7f0f0063;
    public static final int QuestionCheckBox = 0x7f0f0062;
    /**
     * The values from 0x7f0f0058 to 0x7f0f0065 form one consecutive run that the name ordering
     * scatters across the file. The run includes AdvancedSearchLayout (0x58), scrollView1 (0x59),
     * leywordTextView (0x5a), keywordEditText (0x5b), the WirittenIn pair (0x5c, 0x5d), this
     * Retweets pair (0x5e, 0x5f), the five check boxes (0x60 to 0x64) and searchButton (0x65).
     * Finding all ids in that run means searching by value, not reading adjacent lines.
     */
    public static final int RetweetsSpinner = 0x7f0f005f;
    public static final int RetweetsTextView = 0x7f0f005e;
    /**
     * The TextView suffixes skip around and carry no value order. TextView13 is 0x7f0f0264, which
     * places it inside the run of user-prefixed ids from 0x7f0f025c to 0x7f0f0267 rather than near
     * TextView12 at 0x7f0f01c6.
     */
    public static final int TextView01 = 0x7f0f0108;
    public static final int TextView02 = 0x7f0f01b6;
    public static final int TextView03 = 0x7f0f006d;
    public static final int TextView04 = 0x7f0f0110;
    public static final int TextView05 = 0x7f0f0102;
    public static final int TextView07 = 0x7f0f01bd;
    public static final int TextView08 = 0x7f0f010e;
    public static final int TextView09 = 0x7f0f010b;
    public static final int TextView12 = 0x7f0f01c6;
    public static final int TextView13 = 0x7f0f0264;
    public static final int TextView16 = 0x7f0f01d8;
    public static final int TextView23 = 0x7f0f01cf;
    public static final int TextView27 = 0x7f0f01e1;
    public static final int TextView29 = 0x7f0f01ea;
    public static final int TextView37 = 0x7f0f01f3;
    public static final int TextView42 = 0x7f0f01fc;
    public static final int TextView47 = 0x7f0f020e;
    public static final int TextView50 = 0x7f0f0205;
    /**
     * The View01 to View11 values fall inside the band 0x7f0f01b5 to 0x7f0f020d, interleaved with
     * the numbered ImageView, LinearLayout and TextView ids. For example, View01 (0x01b5) sits
     * between ImageView06 (0x01b4) and TextView02 (0x01b6), and View05 (0x01c5) sits between
     * ImageView30 (0x01c4) and TextView12 (0x01c6).
     */
    public static final int View01 = 0x7f0f01b5;
    public static final int View02 = 0x7f0f01bc;
    public static final int View03 = 0x7f0f01ce;
    public static final int View04 = 0x7f0f01d7;
    public static final int View05 = 0x7f0f01c5;
    public static final int View06 = 0x7f0f01e9;
    public static final int View07 = 0x7f0f020d;
    public static final int View08 = 0x7f0f01fb;
    public static final int View09 = 0x7f0f01f2;
    public static final int View10 = 0x7f0f0204;
    public static final int View11 = 0x7f0f01e0;
    public static final int WirittenInSpinner = 0x7f0f005d;
    public static final int WirittenInTextView = 0x7f0f005c;
    /**
     * Each account layout value comes directly before its five image values. accountLayoutLeft is
     * 0x7f0f00ce, and accountImageViewLeft1 to Left5 follow at 0x00cf to 0x00d3.
     * accountLayoutRight is 0x7f0f00d4, and accountImageView1 to 5 follow at 0x00d5 to 0x00d9. The
     * twelve values form the unbroken run 0x00ce to 0x00d9, even though the names split it into
     * three places in the file.
     */
    public static final int accountImageView1 = 0x7f0f00d5;
    public static final int accountImageView2 = 0x7f0f00d6;
    public static final int accountImageView3 = 0x7f0f00d7;
    public static final int accountImageView4 = 0x7f0f00d8;
    public static final int accountImageView5 = 0x7f0f00d9;
    public static final int accountImageViewLeft1 = 0x7f0f00cf;
    public static final int accountImageViewLeft2 = 0x7f0f00d0;
    public static final int accountImageViewLeft3 = 0x7f0f00d1;
    public static final int accountImageViewLeft4 = 0x7f0f00d2;
    public static final int accountImageViewLeft5 = 0x7f0f00d3;
    public static final int accountLayoutLeft = 0x7f0f00ce;
    public static final int accountLayoutRight = 0x7f0f00d4;
    public static final int accountListSpaceLayout = 0x7f0f015c;
    public static final int accountListView = 0x7f0f0051;
    /**
     * The lowest values in the file belong to short or underscore names.
     * action_bar_activity_content is 0x7f0f0000, action_bar_spinner is 0x0001, action_menu_divider
     * is 0x0002 and action_menu_presenter is 0x0003. Other action_ ids such as action_bar_root
     * (0x003a) and action_bar (0x003f) sit higher, and action_menu is far above them at 0x026b, so
     * a shared name prefix does not imply a shared value range.
     */
    public static final int action_bar = 0x7f0f003f;
    public static final int action_bar_activity_content = 0x7f0f0000;
    public static final int action_bar_container = 0x7f0f003e;
    public static final int action_bar_root = 0x7f0f003a;
    public static final int action_bar_spinner = 0x7f0f0001;
    public static final int action_bar_subtitle = 0x7f0f002d;
    public static final int action_bar_title = 0x7f0f002c;
    public static final int action_context_bar = 0x7f0f0040;
    public static final int action_menu = 0x7f0f026b;
    public static final int action_menu_divider = 0x7f0f0002;
    public static final int action_menu_presenter = 0x7f0f0003;
    public static final int action_mode_bar = 0x7f0f003c;
    public static final int action_mode_bar_stub = 0x7f0f003b;
    public static final int action_mode_close_button = 0x7f0f002e;
    public static final int action_settings = 0x7f0f0293;
    public static final int activity_chooser_view_content = 0x7f0f002f;
    public static final int ad = 0x7f0f00a7;
    public static final int addAccountButton = 0x7f0f0052;
    public static final int addButton = 0x7f0f00c7;
    public static final int addToListLayout = 0x7f0f0117;
    public static final int addToListTextView = 0x7f0f0119;
    public static final int additionLayout = 0x7f0f0185;
    public static final int additionLayout_sub = 0x7f0f0234;
    public static final int additionTextView = 0x7f0f0187;
    public static final int additionTextView_sub = 0x7f0f0236;
    public static final int adjust_height = 0x7f0f0019;
    public static final int adjust_width = 0x7f0f001a;
    public static final int adsLayout = 0x7f0f0091;
    public static final int adsLayout2 = 0x7f0f009b;
    /**
     * always, collapseActionView, ifRoom, never and withText hold the five consecutive values
     * 0x7f0f001b to 0x7f0f001f. Any code that relies on these fields holds ints that differ by
     * one, not distinct bits.
     */
    public static final int always = 0x7f0f001b;
    public static final int ambientOverlayImageView = 0x7f0f0050;
    public static final int autoCompleteHorizontalScrollView = 0x7f0f00c1;
    public static final int autoCompleteLinearLayout = 0x7f0f00c2;
    public static final int autoCompleteTextView = 0x7f0f00c3;
    public static final int backImageButton = 0x7f0f00e8;
    public static final int backgroundImageView = 0x7f0f004e;
    /**
     * beginning, end and middle are 0x7f0f0016, 0x7f0f0017 and 0x7f0f0018. The value of end
     * reappears in the OR example given at showCustom below.
     */
    public static final int beginning = 0x7f0f0016;
    public static final int bioEditText = 0x7f0f0078;
    public static final int bioTextView = 0x7f0f0077;
    public static final int both = 0x7f0f0020;
    public static final int button1 = 0x7f0f0268;
    public static final int buttonsLayout = 0x7f0f0055;
    public static final int cancelButton = 0x7f0f0057;
    public static final int cancelImageButton = 0x7f0f00a5;
    public static final int checkBox1 = 0x7f0f00a6;
    public static final int checkbox = 0x7f0f0037;
    public static final int collapseActionView = 0x7f0f001c;
    public static final int countTextView = 0x7f0f0070;
    public static final int createNewListButton = 0x7f0f0056;
    public static final int createdAtTextView = 0x7f0f0173;
    public static final int createdAtTextView_sub = 0x7f0f0225;
    public static final int decor_content_parent = 0x7f0f003d;
    public static final int defaultHeaderImageView = 0x7f0f007f;
    public static final int default_activity_button = 0x7f0f0032;
    public static final int descriptionEditText = 0x7f0f0071;
    public static final int descriptionTextView = 0x7f0f006f;
    public static final int detailAdditionLayout = 0x7f0f0131;
    public static final int detailAdditionTextView = 0x7f0f0133;
    public static final int detailCreatedAtTextView = 0x7f0f012d;
    public static final int detailFavoriteImageView = 0x7f0f012c;
    public static final int detailFavoritedImageView = 0x7f0f0139;
    public static final int detailFavoritedLayout = 0x7f0f0138;
    public static final int detailFavoritedTextView = 0x7f0f013a;
    public static final int detailIconImageView = 0x7f0f0126;
    public static final int detailLabelView = 0x7f0f012f;
    public static final int detailLayout = 0x7f0f0124;
    public static final int detailListView = 0x7f0f0089;
    public static final int detailLoadingImageView = 0x7f0f0141;
    public static final int detailLockImageView = 0x7f0f012a;
    public static final int detailMessageTextView = 0x7f0f0130;
    public static final int detailNameTextView = 0x7f0f0127;
    public static final int detailRetweetedByImageView = 0x7f0f0136;
    public static final int detailRetweetedByLayout = 0x7f0f0134;
    public static final int detailRetweetedByTextView = 0x7f0f0137;
    public static final int detailScreenNameTextView = 0x7f0f0129;
    /**
     * The detail thumbnail ids repeat in steps of three, in the order layout, image, play image.
     * detailThumbnailRelativeLayout1 is 0x7f0f0142, detailThumbnailImageView1 is 0x0143 and
     * detailThumbnailPlayImageView1 is 0x0144, and layout2 begins again at 0x0145. For N from 1 to
     * 8, detailThumbnailImageViewN equals 0x7f0f0143 + 3(N−1). For N = 8 that gives 0x0143 + 21 =
     * 0x0158, which matches the field.
     */
    public static final int detailThumbnailImageView1 = 0x7f0f0143;
    public static final int detailThumbnailImageView2 = 0x7f0f0146;
    public static final int detailThumbnailImageView3 = 0x7f0f0149;
    public static final int detailThumbnailImageView4 = 0x7f0f014c;
    public static final int detailThumbnailImageView5 = 0x7f0f014f;
    public static final int detailThumbnailImageView6 = 0x7f0f0152;
    public static final int detailThumbnailImageView7 = 0x7f0f0155;
    public static final int detailThumbnailImageView8 = 0x7f0f0158;
    public static final int detailThumbnailLayout = 0x7f0f0140;
    public static final int detailThumbnailPlayImageView1 = 0x7f0f0144;
    public static final int detailThumbnailPlayImageView2 = 0x7f0f0147;
    public static final int detailThumbnailPlayImageView3 = 0x7f0f014a;
    public static final int detailThumbnailPlayImageView4 = 0x7f0f014d;
    public static final int detailThumbnailPlayImageView5 = 0x7f0f0150;
    public static final int detailThumbnailPlayImageView6 = 0x7f0f0153;
    public static final int detailThumbnailPlayImageView7 = 0x7f0f0156;
    public static final int detailThumbnailPlayImageView8 = 0x7f0f0159;
    public static final int detailThumbnailRelativeLayout1 = 0x7f0f0142;
    public static final int detailThumbnailRelativeLayout2 = 0x7f0f0145;
    public static final int detailThumbnailRelativeLayout3 = 0x7f0f0148;
    public static final int detailThumbnailRelativeLayout4 = 0x7f0f014b;
    public static final int detailThumbnailRelativeLayout5 = 0x7f0f014e;
    public static final int detailThumbnailRelativeLayout6 = 0x7f0f0151;
    public static final int detailThumbnailRelativeLayout7 = 0x7f0f0154;
    public static final int detailThumbnailRelativeLayout8 = 0x7f0f0157;
    public static final int detailTimestampTextView = 0x7f0f012b;
    public static final int detailTweechaImageView = 0x7f0f0132;
    public static final int detailTwitterImageView = 0x7f0f012e;
    public static final int detailUserLayout = 0x7f0f0125;
    public static final int detailVerifiedImageView = 0x7f0f0128;
    /**
     * dialog, dropdown and wrap_content take the consecutive values 0x7f0f0029, 0x002a and 0x002b.
     */
    public static final int dialog = 0x7f0f0029;
    public static final int disableHome = 0x7f0f000f;
    public static final int disabled = 0x7f0f0021;
    public static final int donateEveryMonthButton = 0x7f0f0086;
    public static final int draftImageButton = 0x7f0f00ba;
    public static final int draftListView = 0x7f0f00c4;
    public static final int dropdown = 0x7f0f002a;
    public static final int editProfileButton = 0x7f0f0115;
    public static final int edit_query = 0x7f0f0041;
    public static final int enableCheckBox = 0x7f0f015a;
    public static final int end = 0x7f0f0017;
    public static final int enjoyTweechaTextView = 0x7f0f0092;
    public static final int enjoyTweechaTextView2 = 0x7f0f009c;
    public static final int expand_activities_button = 0x7f0f0030;
    public static final int expanded_menu = 0x7f0f0036;
    public static final int favoriteImageButton = 0x7f0f008d;
    public static final int favoriteImageView = 0x7f0f0174;
    /**
     * favoriteImageView2 comes before favoriteImageView2_sub by the prefix rule, and both come
     * before favoriteImageView_sub. That happens because '2' (0x32) sorts before '_' (0x5f). Each
     * _sub field is its own constant: favoriteImageView is 0x7f0f0174 while favoriteImageView_sub
     * is 0x7f0f0226, so the two cannot stand in for each other.
     */
    public static final int favoriteImageView2 = 0x7f0f0170;
    public static final int favoriteImageView2_sub = 0x7f0f0220;
    public static final int favoriteImageView_sub = 0x7f0f0226;
    public static final int favoriteNotificationImageView = 0x7f0f017c;
    public static final int favoriteNotificationImageView_sub = 0x7f0f022b;
    public static final int favoriteNotificationLayout = 0x7f0f017b;
    public static final int favoriteNotificationLayout_sub = 0x7f0f022a;
    public static final int favoriteNotificationTextView = 0x7f0f017d;
    public static final int favoriteNotificationTextView_sub = 0x7f0f022c;
    public static final int favoriteUserImageView = 0x7f0f00fd;
    public static final int favoriteUserLayout = 0x7f0f00fc;
    public static final int favoritedImageView = 0x7f0f018e;
    public static final int favoritedImageView_sub = 0x7f0f023d;
    public static final int favoritedLayout = 0x7f0f018d;
    public static final int favoritedLayout_sub = 0x7f0f023c;
    public static final int favoritedTextView = 0x7f0f018f;
    public static final int favoritedTextView_sub = 0x7f0f023e;
    public static final int favoritesCountTextView = 0x7f0f010a;
    public static final int favoritesLayout = 0x7f0f0109;
    public static final int favoritesListView = 0x7f0f00a4;
    public static final int fl_inner = 0x7f0f011e;
    public static final int flip = 0x7f0f0027;
    public static final int followAndFavoriteUserLayout = 0x7f0f00f8;
    public static final int followButton = 0x7f0f013c;
    public static final int followLayout = 0x7f0f00f9;
    public static final int followNotificationImageView = 0x7f0f017f;
    public static final int followNotificationImageView_sub = 0x7f0f022e;
    public static final int followNotificationLayout = 0x7f0f017e;
    public static final int followNotificationLayout_sub = 0x7f0f022d;
    public static final int followNotificationTextView = 0x7f0f0180;
    public static final int followNotificationTextView_sub = 0x7f0f022f;
    public static final int followTextView = 0x7f0f00fb;
    public static final int followTextView2 = 0x7f0f0105;
    public static final int followerRequestsCountText = 0x7f0f0114;
    public static final int followerRequestsLayout = 0x7f0f0112;
    public static final int followerRequestsTextView = 0x7f0f0113;
    public static final int followersCountTextView = 0x7f0f0107;
    public static final int followersLayout = 0x7f0f0106;
    public static final int followingCountTextView = 0x7f0f0104;
    public static final int followingLayout = 0x7f0f0103;
    public static final int followsYouTextView = 0x7f0f00f7;
    public static final int fragmentFrameLayout = 0x7f0f00a8;
    public static final int freeRotateImageButton = 0x7f0f00ae;
    public static final int fullscreenImageButton = 0x7f0f00aa;
    public static final int getTheTrialPeriodButton = 0x7f0f0085;
    public static final int gridview = 0x7f0f0004;
    public static final int hashtagsImageButton = 0x7f0f00bb;
    public static final int headerImageLayout = 0x7f0f007e;
    public static final int headerImageView = 0x7f0f0080;
    public static final int headerImageView2 = 0x7f0f00f2;
    public static final int hederImageTextView = 0x7f0f007d;
    public static final int home = 0x7f0f0005;
    public static final int homeAsUp = 0x7f0f0010;
    public static final int homeImageButton = 0x7f0f0093;
    public static final int icon = 0x7f0f0034;
    public static final int iconImageView = 0x7f0f0075;
    public static final int iconImageView2 = 0x7f0f01ad;
    public static final int iconImageView2_sub = 0x7f0f025b;
    /**
     * The gap between a plain id and its _sub partner is not fixed. tweetLayout is 0x7f0f0165 and
     * tweetLayout_sub is 0x0213, a difference of 0xae. iconLayout is 0x0166 and iconLayout_sub is
     * 0x0215, a difference of 0xaf. Neither value can be converted into the other by a constant
     * offset, so the partner has to be named explicitly.
     */
    public static final int iconImageView_sub = 0x7f0f0216;
    public static final int iconLayout = 0x7f0f0166;
    public static final int iconLayout2 = 0x7f0f01ac;
    public static final int iconLayout2_sub = 0x7f0f025a;
    public static final int iconLayout_sub = 0x7f0f0215;
    public static final int ifRoom = 0x7f0f001d;
    public static final int image = 0x7f0f0031;
    public static final int imageView1 = 0x7f0f00fa;
    public static final int inReplyFromUserIconImageView = 0x7f0f0167;
    public static final int inReplyFromUserIconImageView2 = 0x7f0f01ae;
    public static final int inReplyToLayout = 0x7f0f00b5;
    public static final int inReplyToUserIconImageView = 0x7f0f0168;
    public static final int inReplyToUserIconImageView2 = 0x7f0f01af;
    public static final int include = 0x7f0f0083;
    public static final int keywordEditText = 0x7f0f005b;
    public static final int keywordImageButton = 0x7f0f00de;
    public static final int keywordLayout = 0x7f0f00c5;
    public static final int keywordListView = 0x7f0f00c6;
    public static final int keywordTextView = 0x7f0f015b;
    /**
     * labelVie_sub is placed before labelView because, after the common text "labelVie", '_'
     * (0x5f) compares below 'w' (0x77). Its value, 0x7f0f0217, lies among the _sub ids rather than
     * next to labelView at 0x7f0f0169. References must use the name exactly as written here.
     */
    public static final int labelVie_sub = 0x7f0f0217;
    public static final int labelView = 0x7f0f0169;
    public static final int labelView2 = 0x7f0f01ab;
    public static final int labelView2_sub = 0x7f0f0259;
    public static final int largeIconImageView = 0x7f0f00f3;
    public static final int leywordTextView = 0x7f0f005a;
    public static final int linearLayout1 = 0x7f0f00eb;
    public static final int link_to_tweet = 0x7f0f0294;
    public static final int listImageView = 0x7f0f0118;
    /**
     * listMode, normal and tabMode are the consecutive values 0x7f0f000c, 0x000d and 0x000e.
     */
    public static final int listMode = 0x7f0f000c;
    public static final int listNotificationImageView = 0x7f0f0182;
    public static final int listNotificationImageView_sub = 0x7f0f0231;
    public static final int listNotificationLayout = 0x7f0f0181;
    public static final int listNotificationLayout_sub = 0x7f0f0230;
    public static final int listNotificationTextView = 0x7f0f0183;
    public static final int listNotificationTextView_sub = 0x7f0f0232;
    public static final int list_item = 0x7f0f0033;
    public static final int listedLayout = 0x7f0f010c;
    public static final int listsCountTextView = 0x7f0f010d;
    public static final int listsImageButton = 0x7f0f0096;
    public static final int loadingImageView = 0x7f0f006a;
    public static final int loadingLayout = 0x7f0f00ee;
    public static final int loadingProgressBar = 0x7f0f00ef;
    public static final int loadingTextView = 0x7f0f00f0;
    public static final int locationEditText = 0x7f0f007a;
    public static final int locationTextView = 0x7f0f0079;
    public static final int lockImageView = 0x7f0f00f6;
    public static final int lockImageView2 = 0x7f0f016e;
    public static final int lockImageView2_sub = 0x7f0f021e;
    public static final int lockImageView_sub = 0x7f0f0224;
    public static final int mainFrameLayout = 0x7f0f0066;
    public static final int mainListView = 0x7f0f0054;
    /**
     * manu_show_rate_limit_status sorts among the m-names by its own spelling, apart from the
     * menu_ block. Its value, 0x7f0f027e, still lies between menu_show_support_account (0x027d)
     * and menu_mute_settings (0x027f).
     */
    public static final int manu_show_rate_limit_status = 0x7f0f027e;
    public static final int manualOnly = 0x7f0f0022;
    public static final int matrixImageView = 0x7f0f00a9;
    public static final int mentionsImageButton = 0x7f0f0094;
    public static final int mentionsLayout = 0x7f0f010f;
    public static final int menuImageButton = 0x7f0f0099;
    public static final int menuListView = 0x7f0f00cd;
    public static final int menuMoreButtonBaseImage = 0x7f0f0190;
    public static final int menuMoreButtonBaseImage_sub = 0x7f0f023f;
    public static final int menuMoreButtonImage = 0x7f0f0191;
    public static final int menuMoreButtonImage_sub = 0x7f0f0240;
    public static final int menuMoreImageButton = 0x7f0f008e;
    /**
     * The menu_ ids take values from 0x7f0f026a (menu_settings) to 0x7f0f0292
     * (menu_save_as_template), but not in name order. The same band also holds action_menu
     * (0x026b) and manu_show_rate_limit_status (0x027e), so a check on the value range alone would
     * match ids beyond the menu_ names.
     */
    public static final int menu_account = 0x7f0f027b;
    public static final int menu_cancel_all_notifications = 0x7f0f0282;
    public static final int menu_direct_messages = 0x7f0f0279;
    public static final int menu_exit = 0x7f0f0287;
    public static final int menu_favorites = 0x7f0f0278;
    public static final int menu_get_replies = 0x7f0f0270;
    public static final int menu_get_system_info = 0x7f0f028f;
    public static final int menu_hide_or_show_the_ads = 0x7f0f0288;
    public static final int menu_jump_to_top = 0x7f0f0275;
    public static final int menu_launch_mushroom = 0x7f0f028a;
    public static final int menu_launch_twicca_plugin = 0x7f0f028b;
    public static final int menu_launch_twicca_plugins = 0x7f0f0283;
    public static final int menu_load_draft = 0x7f0f0290;
    public static final int menu_load_template = 0x7f0f0291;
    public static final int menu_mute_settings = 0x7f0f027f;
    public static final int menu_open_retweeted_by = 0x7f0f0271;
    public static final int menu_pro_features = 0x7f0f0276;
    public static final int menu_pro_features2 = 0x7f0f0273;
    public static final int menu_retweet_and_favorite = 0x7f0f026f;
    public static final int menu_rotate_text = 0x7f0f0289;
    public static final int menu_save_as_template = 0x7f0f0292;
    public static final int menu_search = 0x7f0f0277;
    public static final int menu_search2 = 0x7f0f0274;
    public static final int menu_see_who_favorited = 0x7f0f0272;
    public static final int menu_settings = 0x7f0f026a;
    public static final int menu_share = 0x7f0f026c;
    public static final int menu_share_text = 0x7f0f026d;
    public static final int menu_share_url = 0x7f0f026e;
    public static final int menu_show_support_account = 0x7f0f027d;
    public static final int menu_show_twitter_status = 0x7f0f0285;
    public static final int menu_show_twitter_status_japanese = 0x7f0f0286;
    public static final int menu_start_notification = 0x7f0f0280;
    public static final int menu_stop_notification = 0x7f0f0281;
    public static final int menu_streaming = 0x7f0f027a;
    public static final int menu_tweecha_information = 0x7f0f027c;
    public static final int menu_tweet_mentions_analysis = 0x7f0f028e;
    public static final int menu_tweet_now_playing = 0x7f0f028c;
    public static final int menu_tweet_timeline_analysis = 0x7f0f028d;
    public static final int menu_twicca_plugins_settings = 0x7f0f0284;
    public static final int messageTextView = 0x7f0f0184;
    public static final int messageTextView_sub = 0x7f0f0233;
    public static final int middle = 0x7f0f0018;
    public static final int moreImageButton = 0x7f0f013d;
    public static final int moreLayout = 0x7f0f015f;
    public static final int multipleSelectionCheckBox = 0x7f0f00c8;
    public static final int muteEditText = 0x7f0f00db;
    public static final int muteSettingListView = 0x7f0f00da;
    public static final int muteSettingTextView = 0x7f0f0162;
    public static final int nameEditText = 0x7f0f006e;
    public static final int nameLayout = 0x7f0f0172;
    public static final int nameLayout0 = 0x7f0f016b;
    public static final int nameLayout0_sub = 0x7f0f0219;
    public static final int nameLayout2 = 0x7f0f016c;
    public static final int nameLayout2_sub = 0x7f0f021c;
    public static final int nameLayout_sub = 0x7f0f0222;
    public static final int nameTextView = 0x7f0f006c;
    public static final int nameTextView_sub = 0x7f0f021a;
    public static final int never = 0x7f0f001e;
    public static final int none = 0x7f0f0011;
    public static final int normal = 0x7f0f000d;
    public static final int oauthMessageTextView = 0x7f0f009f;
    public static final int oauthOkButton = 0x7f0f00a2;
    public static final int oauthPinEditText = 0x7f0f00a1;
    public static final int oauthWebView = 0x7f0f009e;
    public static final int okButton = 0x7f0f00ca;
    public static final int openFavstarButton = 0x7f0f011b;
    public static final int openTwiccaPluginButton = 0x7f0f011c;
    public static final int overlayImageView = 0x7f0f004f;
    public static final int pager = 0x7f0f0067;
    public static final int pagerTabStrip = 0x7f0f0068;
    public static final int photoImageButton = 0x7f0f00b9;
    public static final int plusOneLayout = 0x7f0f00cc;
    public static final int privacySpinner = 0x7f0f0073;
    public static final int privacyTextView = 0x7f0f0072;
    /**
     * progress_circular and progress_horizontal are 0x7f0f0006 and 0x0007. Their neighbours in
     * value are home (0x0005) and scrollview (0x0008), not anything near them by name.
     */
    public static final int progress_circular = 0x7f0f0006;
    public static final int progress_horizontal = 0x7f0f0007;
    /**
     * pullDownFromTop, pullFromEnd, pullFromStart and pullUpFromBottom fill 0x7f0f0023 to 0x0026
     * in the same order as their names. They directly follow manualOnly at 0x0022.
     */
    public static final int pullDownFromTop = 0x7f0f0023;
    public static final int pullFromEnd = 0x7f0f0024;
    public static final int pullFromStart = 0x7f0f0025;
    public static final int pullUpFromBottom = 0x7f0f0026;
    /**
     * The pull_to_refresh_ ids run image 0x011f, progress 0x0120, text 0x0121 and sub_text 0x0122.
     * By name, sub_text sorts before text, so file order and value order differ for the last two.
     */
    public static final int pull_to_refresh_image = 0x7f0f011f;
    public static final int pull_to_refresh_progress = 0x7f0f0120;
    public static final int pull_to_refresh_sub_text = 0x7f0f0122;
    public static final int pull_to_refresh_text = 0x7f0f0121;
    public static final int qtImageButton = 0x7f0f008b;
    public static final int qt_with_in_reply_to = 0x7f0f0295;
    public static final int quotNotificationImageView = 0x7f0f0176;
    public static final int quotNotificationLayout = 0x7f0f0175;
    public static final int quotNotificationTextView = 0x7f0f0177;
    public static final int quoteTweetViewStub = 0x7f0f008f;
    public static final int radio = 0x7f0f0039;
    public static final int readMoreSpacerTextView = 0x7f0f0161;
    public static final int readMoreTextView = 0x7f0f0160;
    public static final int recentlyLayout = 0x7f0f0123;
    public static final int recentlyLayout_sub = 0x7f0f0214;
    public static final int refreshImageButton = 0x7f0f0098;
    public static final int refreshImageView = 0x7f0f00ea;
    public static final int relativeLayout = 0x7f0f0082;
    public static final int relativeLayoutInner = 0x7f0f0084;
    /**
     * replyImageButton, qtImageButton, retweetImageButton, favoriteImageButton and
     * menuMoreImageButton hold the consecutive values 0x7f0f008a to 0x008e in that order.
     * quoteTweetViewStub (0x008f) and rootView (0x0090) follow straight after them.
     */
    public static final int replyImageButton = 0x7f0f008a;
    public static final int retweetImageButton = 0x7f0f008c;
    public static final int retweetImageView = 0x7f0f018a;
    public static final int retweetImageView_sub = 0x7f0f0239;
    public static final int retweetNotificationImageView = 0x7f0f0179;
    public static final int retweetNotificationImageView_sub = 0x7f0f0228;
    public static final int retweetNotificationLayout = 0x7f0f0178;
    public static final int retweetNotificationLayout_sub = 0x7f0f0227;
    public static final int retweetNotificationTextView = 0x7f0f017a;
    public static final int retweetNotificationTextView_sub = 0x7f0f0229;
    public static final int retweetedByImageView = 0x7f0f018b;
    public static final int retweetedByImageView_sub = 0x7f0f023a;
    public static final int retweetedByLayout = 0x7f0f0189;
    public static final int retweetedByLayout_sub = 0x7f0f0238;
    public static final int retweetedByTextView = 0x7f0f018c;
    public static final int retweetedByTextView_sub = 0x7f0f023b;
    public static final int retweetsAndFavoritesLayout = 0x7f0f0188;
    public static final int retweetsAndFavoritesLayout_sub = 0x7f0f0237;
    public static final int retweetsCountTextView = 0x7f0f013f;
    public static final int retweetsLayout = 0x7f0f013e;
    public static final int retweetsListView = 0x7f0f00a3;
    public static final int rocateImageButton = 0x7f0f00bd;
    public static final int rootView = 0x7f0f0090;
    public static final int rotate = 0x7f0f0028;
    public static final int rotateLeftImageButton = 0x7f0f00ac;
    public static final int rotateRightImageButton = 0x7f0f00ab;
    /**
     * link_to_tweet (0x0294), qt_with_in_reply_to (0x0295), rt_with_in_reply_to (0x0296) and
     * rt_without_in_reply_to (0x0297) take the highest values in the file.
     */
    public static final int rt_with_in_reply_to = 0x7f0f0296;
    public static final int rt_without_in_reply_to = 0x7f0f0297;
    public static final int saveButton = 0x7f0f0074;
    public static final int saveChangesButton = 0x7f0f0081;
    public static final int saveImageButton = 0x7f0f00ad;
    public static final int screenNameImageButton = 0x7f0f00bc;
    public static final int screenNameTextView = 0x7f0f00f5;
    public static final int screenNameTextView2 = 0x7f0f016f;
    public static final int screenNameTextView2_sub = 0x7f0f021f;
    public static final int screenNameTextView_sub = 0x7f0f0223;
    public static final int scrollLayout = 0x7f0f00af;
    public static final int scrollView = 0x7f0f0087;
    public static final int scrollView1 = 0x7f0f0059;
    /**
     * scrollview (0x7f0f0008) and scrollView (0x7f0f0087) differ only in the case of one letter.
     * Java identifiers are case-sensitive, so these are two separate constants with unrelated
     * values, and swapping them compiles without error but yields a different id.
     */
    public static final int scrollview = 0x7f0f0008;
    public static final int searchAutoCompleteTextView = 0x7f0f00dd;
    public static final int searchButton = 0x7f0f0065;
    public static final int searchImageButton = 0x7f0f0095;
    public static final int searchLayout = 0x7f0f00dc;
    public static final int searchListView = 0x7f0f00e0;
    public static final int searchNowCheckBox = 0x7f0f00c9;
    public static final int searchUserImageButton = 0x7f0f00df;
    public static final int search_badge = 0x7f0f0043;
    public static final int search_bar = 0x7f0f0042;
    public static final int search_button = 0x7f0f0044;
    public static final int search_close_btn = 0x7f0f0049;
    public static final int search_edit_frame = 0x7f0f0045;
    public static final int search_go_btn = 0x7f0f004b;
    public static final int search_mag_icon = 0x7f0f0046;
    public static final int search_plate = 0x7f0f0047;
    public static final int search_src_text = 0x7f0f0048;
    public static final int search_voice_btn = 0x7f0f004c;
    public static final int seekBar1 = 0x7f0f009d;
    public static final int sendMessageButton = 0x7f0f011a;
    public static final int sendTweechaGiftImageView = 0x7f0f00ff;
    public static final int sendTweechaGiftLayout = 0x7f0f00fe;
    public static final int sendTweetButton = 0x7f0f0116;
    public static final int senderImageView = 0x7f0f00b3;
    public static final int shortcut = 0x7f0f0038;
    /**
     * These small values are consecutive, not single bits, so combining them with | mixes them
     * into a different id. For example, showHome | showTitle is 0x7f0f0013 | 0x7f0f0014 =
     * 0x7f0f0017, which equals the value of end. Test these fields with == against one value at a
     * time.
     */
    public static final int showCustom = 0x7f0f0012;
    public static final int showHome = 0x7f0f0013;
    public static final int showInReplyToImageButton = 0x7f0f00b4;
    public static final int showTitle = 0x7f0f0014;
    public static final int showTweetsWithImages = 0x7f0f0111;
    public static final int spacerLayout = 0x7f0f0163;
    public static final int spacerTextView = 0x7f0f011d;
    public static final int split_action_bar = 0x7f0f0009;
    public static final int streamingButton = 0x7f0f00e4;
    public static final int streamingLinearLayout = 0x7f0f00e2;
    public static final int streamingListView = 0x7f0f00e1;
    public static final int streamingTextView = 0x7f0f00e3;
    public static final int submit_area = 0x7f0f004a;
    public static final int tabMode = 0x7f0f000e;
    public static final int textView1 = 0x7f0f00a0;
    public static final int textView2 = 0x7f0f0088;
    /**
     * The thumbnail ids step by three: frame layout, image, play image. For N from 1 to 8,
     * thumbnailFrameLayoutN = 0x7f0f0193 + 3(N−1), so N = 8 gives 0x0193 + 21 = 0x01a8.
     * thumbnailFrameLayoutN_sub = 0x7f0f0242 + 3(N−1), so N = 8 gives 0x0257. The same step would
     * put thumbnailPlayImageView8_sub at 0x0259, but the field holds 0x7f0f0258. Index arithmetic
     * across these fields therefore does not hold throughout, and each id should be read by its
     * name.
     */
    public static final int thumbnailFrameLayout1 = 0x7f0f0193;
    public static final int thumbnailFrameLayout1_sub = 0x7f0f0242;
    public static final int thumbnailFrameLayout2 = 0x7f0f0196;
    public static final int thumbnailFrameLayout2_sub = 0x7f0f0245;
    public static final int thumbnailFrameLayout3 = 0x7f0f0199;
    public static final int thumbnailFrameLayout3_sub = 0x7f0f0248;
    public static final int thumbnailFrameLayout4 = 0x7f0f019c;
    public static final int thumbnailFrameLayout4_sub = 0x7f0f024b;
    public static final int thumbnailFrameLayout5 = 0x7f0f019f;
    public static final int thumbnailFrameLayout5_sub = 0x7f0f024e;
    public static final int thumbnailFrameLayout6 = 0x7f0f01a2;
    public static final int thumbnailFrameLayout6_sub = 0x7f0f0251;
    public static final int thumbnailFrameLayout7 = 0x7f0f01a5;
    public static final int thumbnailFrameLayout7_sub = 0x7f0f0254;
    public static final int thumbnailFrameLayout8 = 0x7f0f01a8;
    public static final int thumbnailFrameLayout8_sub = 0x7f0f0257;
    /**
     * thumbnailImageView01 (0x7f0f006b) and thumbnailImageView1 (0x7f0f0194) are different
     * constants. A leading zero in the suffix changes the name and gives an unrelated value. The
     * same holds for thumbnailImageView02 and 03 at 0x01b0 and 0x01b1.
     */
    public static final int thumbnailImageView01 = 0x7f0f006b;
    public static final int thumbnailImageView02 = 0x7f0f01b0;
    public static final int thumbnailImageView03 = 0x7f0f01b1;
    public static final int thumbnailImageView1 = 0x7f0f0194;
    public static final int thumbnailImageView1_sub = 0x7f0f0243;
    public static final int thumbnailImageView2 = 0x7f0f0197;
    public static final int thumbnailImageView2_sub = 0x7f0f0246;
    public static final int thumbnailImageView3 = 0x7f0f019a;
    public static final int thumbnailImageView3_sub = 0x7f0f0249;
    public static final int thumbnailImageView4 = 0x7f0f019d;
    public static final int thumbnailImageView4_sub = 0x7f0f024c;
    public static final int thumbnailImageView5 = 0x7f0f01a0;
    public static final int thumbnailImageView5_sub = 0x7f0f024f;
    public static final int thumbnailImageView6 = 0x7f0f01a3;
    public static final int thumbnailImageView6_sub = 0x7f0f0252;
    public static final int thumbnailImageView7 = 0x7f0f01a6;
    public static final int thumbnailImageView7_sub = 0x7f0f0255;
    public static final int thumbnailImageView8 = 0x7f0f01a9;
    public static final int thumbnailLayout = 0x7f0f0069;
    public static final int thumbnailPlayImageView1 = 0x7f0f0195;
    public static final int thumbnailPlayImageView1_sub = 0x7f0f0244;
    public static final int thumbnailPlayImageView2 = 0x7f0f0198;
    public static final int thumbnailPlayImageView2_sub = 0x7f0f0247;
    public static final int thumbnailPlayImageView3 = 0x7f0f019b;
    public static final int thumbnailPlayImageView3_sub = 0x7f0f024a;
    public static final int thumbnailPlayImageView4 = 0x7f0f019e;
    public static final int thumbnailPlayImageView4_sub = 0x7f0f024d;
    public static final int thumbnailPlayImageView5 = 0x7f0f01a1;
    public static final int thumbnailPlayImageView5_sub = 0x7f0f0250;
    public static final int thumbnailPlayImageView6 = 0x7f0f01a4;
    public static final int thumbnailPlayImageView6_sub = 0x7f0f0253;
    public static final int thumbnailPlayImageView7 = 0x7f0f01a7;
    public static final int thumbnailPlayImageView7_sub = 0x7f0f0256;
    public static final int thumbnailPlayImageView8 = 0x7f0f01aa;
    public static final int thumbnailPlayImageView8_sub = 0x7f0f0258;
    public static final int thumbnailRelativeLayout = 0x7f0f0192;
    public static final int thumbnailRelativeLayout_sub = 0x7f0f0241;
    public static final int timeTextView = 0x7f0f0171;
    public static final int timeTextView_sub = 0x7f0f0221;
    public static final int timestampLayout = 0x7f0f00e7;
    public static final int timestampTextView = 0x7f0f016d;
    public static final int timestampTextView_sub = 0x7f0f021d;
    public static final int title = 0x7f0f0035;
    public static final int titleTextView = 0x7f0f015d;
    public static final int toolbar = 0x7f0f0269;
    public static final int trendKeywordLostView = 0x7f0f00ed;
    public static final int trendLocationListView = 0x7f0f00ec;
    public static final int trendNameTextView = 0x7f0f00e6;
    public static final int trendsLayout = 0x7f0f00e5;
    public static final int trendsTextView = 0x7f0f0164;
    public static final int tweechaImageView = 0x7f0f0186;
    public static final int tweechaImageView_sub = 0x7f0f0235;
    public static final int tweechaListView = 0x7f0f00f1;
    public static final int tweetActivityMainLayout = 0x7f0f00b0;
    public static final int tweetButton = 0x7f0f00c0;
    public static final int tweetButton2 = 0x7f0f00b7;
    public static final int tweetButtonLayout = 0x7f0f00be;
    public static final int tweetButtonLayout2 = 0x7f0f00b6;
    public static final int tweetContentLayout = 0x7f0f016a;
    public static final int tweetContentLayout_sub = 0x7f0f0218;
    public static final int tweetEditText = 0x7f0f00b1;
    public static final int tweetImageButton = 0x7f0f0097;
    public static final int tweetLayout = 0x7f0f0165;
    public static final int tweetLayout_sub = 0x7f0f0213;
    public static final int tweetListView = 0x7f0f00cb;
    public static final int tweetRightLayout = 0x7f0f00b2;
    public static final int tweetsCountTextView = 0x7f0f0101;
    public static final int tweetsLayout = 0x7f0f0100;
    public static final int up = 0x7f0f000a;
    public static final int updatedAtTextView = 0x7f0f00e9;
    public static final int useLogo = 0x7f0f0015;
    public static final int userButtonsLayout = 0x7f0f013b;
    public static final int userCreatedAtTextView = 0x7f0f0266;
    public static final int userFavoriteImageView = 0x7f0f0265;
    /**
     * The user-prefixed ids fill 0x7f0f025c to 0x0267, from userLayout at the bottom to
     * userRemoveImageButton at the top. TextView13 (0x0264) sits inside that run, between
     * userLockImageView (0x0263) and userFavoriteImageView (0x0265).
     */
    public static final int userIconImageView = 0x7f0f025d;
    public static final int userLabelView = 0x7f0f025e;
    public static final int userLayout = 0x7f0f025c;
    public static final int userLockImageView = 0x7f0f0263;
    public static final int userNameTextView = 0x7f0f025f;
    public static final int userRemoveImageButton = 0x7f0f0267;
    public static final int userScreenNameTextView = 0x7f0f0262;
    public static final int userTimestampTextView = 0x7f0f0261;
    public static final int userVerifiedImageView = 0x7f0f0260;
    /**
     * usernameTextView (0x7f0f0076) and userNameTextView (0x7f0f025f) differ only by the case of
     * one letter. They are distinct constants, and choosing the wrong one compiles cleanly but
     * yields the other id.
     */
    public static final int usernameTextView = 0x7f0f0076;
    public static final int verifiedImageView = 0x7f0f00f4;
    public static final int verifiedImageView_sub = 0x7f0f021b;
    public static final int versionTextView = 0x7f0f009a;
    public static final int view1 = 0x7f0f015e;
    public static final int websiteEditText = 0x7f0f007c;
    public static final int websiteTextView = 0x7f0f007b;
    public static final int webview = 0x7f0f000b;
    public static final int withText = 0x7f0f001f;
    /**
     * wrap_content is 0x7f0f002b, the last of the low band of short option-like names that starts
     * at 0x7f0f000c with listMode.
     */
    public static final int wrap_content = 0x7f0f002b;
}
