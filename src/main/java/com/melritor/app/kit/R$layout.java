/*
 * Maps layout resource names to int resource ids, for inflating views by id. The values rise with
 * the names in character-code order. Fields set in the static block are read when this class is
 * initialised. The others are constants the compiler copies into each caller, so changing one of
 * those means recompiling the code that uses it.
 */
package com.melritor.app.kit;

public final class R$layout {
    public static final int activity_about_app;
    public static final int activity_base_drawer_layout = 2131492897;
    public static final int activity_browser;
    public static final int activity_browser_toolbar;
    public static final int activity_center_title_base;
    public static final int activity_download;
    public static final int activity_update;
    public static final int activity_welcome;
    public static final int address_grid_item;
    public static final int address_wheel_picker_panel;
    public static final int ads;
    /**
     * The two app_material_toolbar_layout ids, 2131492986 and 2131492987, differ by one but name
     * two separate layouts.
     */
    public static final int app_material_toolbar_layout = 2131492986;
    public static final int app_material_toolbar_layout_with_recyclerview = 2131492987;
    public static final int app_simple_spinner_item = 2131492988;
    public static final int content_frame;
    public static final int customer_pop_menu_gridview;
    public static final int demo_home_manager_list_item = 2131493020;
    public static final int dialog_activity_panel = 2131493047;
    public static final int fragment_app_about;
    public static final int fragment_empty_layout = 2131493101;
    /**
     * fragment_home_manager_list_item is a static-block value (2131493108), while
     * demo_home_manager_list_item is inline (2131493020); they are different layouts.
     */
    public static final int fragment_home_manager_list_item;
    public static final int fragment_new_or_update_home;
    public static final int fragment_placeholder = 2131493122;
    public static final int fragment_settings = 2131493132;
    /**
     * ios_style_bottom_dialog and ios_style_bottom_dialog_item take the consecutive ids 2131493249
     * and 2131493250, both assigned in the static block.
     */
    public static final int ios_style_bottom_dialog;
    public static final int ios_style_bottom_dialog_item;
    public static final int language_item;
    public static final int logfile_item;
    public static final int logservice_activity_main;
    public static final int material_calendar_popupwindow = 2131493272;
    public static final int multi_channel_ota_layout;
    public static final int multi_language_setting;
    public static final int ota_layout;
    public static final int privacy_agreement_popwindow;
    public static final int progress_dialog_fragment;
    public static final int progress_modify_dialog_fragment = 2131493369;
    public static final int provice_city_dis_view;
    public static final int qadk_input_dialog_fragment;
    public static final int recycler_view_staggered_adapter_item;
    /**
     * The simple_ layouts run from 2131493405 to 2131493416. simple_progress_dialog_fragment and
     * the two swipe_refresh_layout variants (2131493411, 2131493412) are assigned in the static
     * block; the rest are inline.
     */
    public static final int simple_grid_view = 2131493405;
    public static final int simple_list_item = 2131493406;
    public static final int simple_progress_dialog_fragment;
    public static final int simple_qadk_recyclerview = 2131493409;
    public static final int simple_recycler_view = 2131493410;
    public static final int simple_recycler_view_swipe_refresh_layout;
    public static final int simple_recycler_view_swipe_refresh_layout_with_fab_and_search;
    public static final int simple_recycler_view_with_fab = 2131493413;
    public static final int simple_recycler_view_with_fab_with_search = 2131493414;
    public static final int simple_staggered_layout = 2131493416;
    public static final int widget_common_datepicker = 2131493506;
    public static final int ymeng_gategory_list_item = 2131493527;
    /**
     * ymeng_list_item, at 2131493528, is the highest layout id in this class.
     */
    public static final int ymeng_list_item = 2131493528;

    static {
        // None of these lines reads another field, so their order does not matter. Leaving a
        // declared blank field unassigned here would fail to compile, because every blank static
        // final must be set once.
        activity_about_app = 2131492896;
        activity_browser = 2131492899;
        activity_browser_toolbar = 2131492900;
        activity_center_title_base = 2131492902;
        activity_download = 2131492907;
        activity_update = 2131492966;
        activity_welcome = 2131492968;
        address_grid_item = 2131492980;
        address_wheel_picker_panel = 2131492981;
        ads = 2131492982;
        content_frame = 2131493015;
        customer_pop_menu_gridview = 2131493018;
        fragment_app_about = 2131493070;
        fragment_home_manager_list_item = 2131493108;
        fragment_new_or_update_home = 2131493119;
        ios_style_bottom_dialog = 2131493249;
        ios_style_bottom_dialog_item = 2131493250;
        language_item = 2131493255;
        logfile_item = 2131493263;
        logservice_activity_main = 2131493264;
        multi_channel_ota_layout = 2131493333;
        multi_language_setting = 2131493335;
        ota_layout = 2131493360;
        privacy_agreement_popwindow = 2131493367;
        progress_dialog_fragment = 2131493368;
        provice_city_dis_view = 2131493370;
        qadk_input_dialog_fragment = 2131493371;
        recycler_view_staggered_adapter_item = 2131493376;
        simple_progress_dialog_fragment = 2131493408;
        simple_recycler_view_swipe_refresh_layout = 2131493411;
        simple_recycler_view_swipe_refresh_layout_with_fab_and_search = 2131493412;
    }

    /**
     * Private so that no instance is made from other classes.
     */
    private R$layout() {}
}
