/*
 * Holds integer string resource ids as static constants. Most are initialized where they are
 * declared, which makes them compile-time constants. Java copies those values into every class
 * that uses them, so a changed value reaches callers only once they are recompiled. The rest are
 * blank finals set in the static block. They are read from this class at run time and cannot serve
 * as case labels in a switch statement.
 */
package app.resources;

public final class StringIds {
    /**
     * In this listing the names run in ASCII order and the values rise with them, with gaps
     * between some neighbours.
     */
    public final static int abc_action_bar_home_description = 2131820544;
    public final static int abc_action_bar_up_description = 2131820545;
    public final static int abc_action_menu_overflow_description = 2131820546;
    public final static int abc_action_mode_done = 2131820547;
    public final static int abc_activity_chooser_view_see_all = 2131820548;
    public final static int abc_activitychooserview_choose_application = 2131820549;
    public final static int abc_capital_off = 2131820550;
    public final static int abc_capital_on = 2131820551;
    public final static int abc_menu_alt_shortcut_label = 2131820552;
    public final static int abc_menu_ctrl_shortcut_label = 2131820553;
    public final static int abc_menu_delete_shortcut_label = 2131820554;
    public final static int abc_menu_enter_shortcut_label = 2131820555;
    public final static int abc_menu_function_shortcut_label = 2131820556;
    public final static int abc_menu_meta_shortcut_label = 2131820557;
    public final static int abc_menu_shift_shortcut_label = 2131820558;
    public final static int abc_menu_space_shortcut_label = 2131820559;
    public final static int abc_menu_sym_shortcut_label = 2131820560;
    public final static int abc_prepend_shortcut_label = 2131820561;
    public final static int abc_search_hint = 2131820562;
    public final static int abc_searchview_description_clear = 2131820563;
    public final static int abc_searchview_description_query = 2131820564;
    public final static int abc_searchview_description_search = 2131820565;
    public final static int abc_searchview_description_submit = 2131820566;
    public final static int abc_searchview_description_voice = 2131820567;
    public final static int abc_shareactionprovider_share_with = 2131820568;
    public final static int abc_shareactionprovider_share_with_application = 2131820569;
    public final static int abc_toolbar_collapse_description = 2131820570;
    public final static int app_name = 2131820746;
    /**
     * Assigned in the static block below. Java requires each such blank final to get its value
     * there exactly once, or the class does not compile.
     */
    public final static int naveroauthlogin_string_browser_app_issue;
    public final static int naveroauthlogin_string_getting_token;
    public final static int naveroauthlogin_string_group_id_not_available = 2131820958;
    public final static int naveroauthlogin_string_msg_naverapp_download_desc;
    public final static int naveroauthlogin_string_msg_naverapp_download_link;
    public final static int naveroauthlogin_string_network_state_not_available;
    public final static int naveroauthlogin_string_token_invalid = 2131820962;
    public final static int naveroauthlogin_string_update_naverapp = 2131820963;
    /**
     * Also a blank final, so it is not a compile-time constant even though its value is fixed in
     * the static block.
     */
    public final static int retry;
    public final static int search_menu_title = 2131820993;
    public final static int status_bar_notification_info_overflow = 2131821010;
    public final static int use_application;

    static {
        // Runs once when the class is initialized, before any of these fields can be read from
        // outside the class.
        naveroauthlogin_string_browser_app_issue = 2131820956;
        naveroauthlogin_string_getting_token = 2131820957;
        naveroauthlogin_string_msg_naverapp_download_desc = 2131820959;
        naveroauthlogin_string_msg_naverapp_download_link = 2131820960;
        naveroauthlogin_string_network_state_not_available = 2131820961;
        retry = 2131820992;
        use_application = 2131821014;
    }
}
