/*
 * Lists integer view ids as static final constants in one flat class with no methods. Most are
 * initialized on their own line. Those are compile-time constants that Java inlines into each
 * class using them, so callers keep the old value until they are recompiled. Eight are blank
 * finals given values in the static block. These are read from this class at run time after class
 * initialization and cannot be used as switch case labels or annotation values. The names are
 * sorted in ASCII order, and the values rise with that order.
 */
package app.resources;

public final class ViewIds {
    /**
     * The values are not contiguous. Neighbours such as italic at 2131296489 and left at
     * 2131296673 differ by 184, so no id can be worked out from the one before it.
     */
    public final static int action0 = 2131296306;
    public final static int action_bar = 2131296307;
    public final static int action_bar_activity_content = 2131296308;
    public final static int action_bar_container = 2131296309;
    public final static int action_bar_root = 2131296310;
    public final static int action_bar_spinner = 2131296311;
    public final static int action_bar_subtitle = 2131296312;
    public final static int action_bar_title = 2131296313;
    public final static int action_container = 2131296314;
    public final static int action_context_bar = 2131296315;
    public final static int action_divider = 2131296316;
    public final static int action_image = 2131296317;
    public final static int action_menu_divider = 2131296318;
    public final static int action_menu_presenter = 2131296319;
    public final static int action_mode_bar = 2131296320;
    public final static int action_mode_bar_stub = 2131296321;
    public final static int action_mode_close_button = 2131296322;
    public final static int action_text = 2131296323;
    public final static int actions = 2131296324;
    public final static int activity_chooser_view_content = 2131296325;
    public final static int add = 2131296327;
    public final static int alertTitle = 2131296330;
    /**
     * A blank final: it has no value here and gets one in the static block, which must assign it
     * exactly once.
     */
    public final static int app_download_banner;
    public final static int async = 2131296338;
    public final static int blocking = 2131296348;
    public final static int bottom = 2131296349;
    public final static int browser_actions_header_text = 2131296352;
    public final static int browser_actions_menu_item_icon = 2131296353;
    public final static int browser_actions_menu_item_text = 2131296354;
    public final static int browser_actions_menu_items = 2131296355;
    public final static int browser_actions_menu_view = 2131296356;
    public final static int buttonPanel = 2131296360;
    public final static int cancel_action = 2131296361;
    public final static int checkbox = 2131296368;
    public final static int chronometer = 2131296375;
    public final static int content = 2131296396;
    public final static int contentPanel = 2131296397;
    public final static int custom = 2131296401;
    public final static int customPanel = 2131296402;
    public final static int decor_content_parent = 2131296409;
    public final static int default_activity_button = 2131296410;
    public final static int edit_query = 2131296435;
    public final static int end = 2131296436;
    public final static int end_padder = 2131296437;
    public final static int expand_activities_button = 2131296447;
    public final static int expanded_menu = 2131296448;
    public final static int forever = 2131296460;
    public final static int group_divider = 2131296467;
    public final static int home = 2131296474;
    public final static int icon = 2131296478;
    public final static int icon_group = 2131296479;
    public final static int image = 2131296484;
    public final static int info = 2131296486;
    public final static int italic = 2131296489;
    public final static int left = 2131296673;
    /**
     * line1 and line3 have adjacent values, 2131296675 and 2131296676, and there is no line2 entry
     * between them.
     */
    public final static int line1 = 2131296675;
    public final static int line3 = 2131296676;
    public final static int listMode = 2131296678;
    public final static int list_item = 2131296679;
    public final static int media_actions = 2131296733;
    public final static int message = 2131296734;
    public final static int multiply = 2131296766;
    public final static int none = 2131296778;
    public final static int normal = 2131296779;
    public final static int notification_background = 2131296780;
    public final static int notification_main_column = 2131296781;
    public final static int notification_main_column_container = 2131296782;
    /**
     * A blank final like app_download_banner. With package_list between it and package_name, the
     * three values still rise by one each: 2131296788, 2131296789 and 2131296790.
     */
    public final static int package_icon;
    public final static int package_list = 2131296789;
    public final static int package_name;
    public final static int parentPanel = 2131296795;
    /**
     * A blank final set in the static block to 2131296826, which keeps it below progress_circular
     * at 2131296828 in the sorted order.
     */
    public final static int progressBar;
    public final static int progress_circular = 2131296828;
    public final static int progress_horizontal = 2131296829;
    public final static int radio = 2131296830;
    public final static int right = 2131296834;
    public final static int right_icon = 2131296835;
    public final static int right_side = 2131296836;
    /**
     * After right_side the values jump from 2131296836 to 2131297113, and the remaining entries
     * continue from that higher range.
     */
    public final static int screen = 2131297113;
    public final static int scrollIndicatorDown = 2131297115;
    public final static int scrollIndicatorUp = 2131297116;
    public final static int scrollView = 2131297117;
    public final static int search_badge = 2131297119;
    public final static int search_bar = 2131297120;
    public final static int search_button = 2131297121;
    public final static int search_close_btn = 2131297122;
    public final static int search_edit_frame = 2131297123;
    public final static int search_go_btn = 2131297124;
    public final static int search_mag_icon = 2131297125;
    public final static int search_plate = 2131297126;
    public final static int search_src_text = 2131297127;
    public final static int search_voice_btn = 2131297128;
    public final static int select_dialog_listview = 2131297129;
    public final static int shortcut = 2131297134;
    public final static int spacer = 2131297149;
    public final static int split_action_bar = 2131297152;
    public final static int src_atop = 2131297156;
    public final static int src_in = 2131297157;
    public final static int src_over = 2131297158;
    public final static int start = 2131297161;
    public final static int status_bar_latest_event_content = 2131297166;
    public final static int submenuarrow = 2131297195;
    public final static int submit_area = 2131297196;
    public final static int tabMode = 2131297198;
    public final static int tag_transition_group = 2131297205;
    public final static int tag_unhandled_key_event_manager = 2131297206;
    public final static int tag_unhandled_key_listeners = 2131297207;
    public final static int text = 2131297213;
    public final static int text2 = 2131297214;
    public final static int textSpacerNoButtons = 2131297216;
    public final static int textSpacerNoTitle = 2131297217;
    public final static int time = 2131297228;
    public final static int title = 2131297229;
    public final static int titleDividerNoCustom = 2131297230;
    public final static int title_template = 2131297231;
    public final static int top = 2131297234;
    public final static int topPanel = 2131297235;
    public final static int uniform = 2131297463;
    public final static int up = 2131297466;
    /**
     * These are the last four blank finals. Their static values, 2131297477, 2131297479,
     * 2131297480 and 2131297483, fall between up and wrap_content in the same order as the names.
     */
    public final static int webView;
    public final static int webviewEndKey;
    public final static int webviewNaviBar;
    public final static int wholeView;
    public final static int wrap_content = 2131297489;

    static {
        // This static initializer runs once, on first use of the class, and assigns all eight
        // blank finals. The assignments run in a different order from the declarations, which is
        // allowed because none of them reads another field.
        progressBar = 2131296826;
        webviewNaviBar = 2131297480;
        webviewEndKey = 2131297479;
        wholeView = 2131297483;
        package_name = 2131296790;
        app_download_banner = 2131296336;
        webView = 2131297477;
        package_icon = 2131296788;
    }
}
