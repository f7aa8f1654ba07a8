/*
 * Holds 395 named int constants, one per field, each a fixed number from 2131492892 to 2131493529,
 * with no methods or behaviour of its own. Other code reads them by name as static fields of the
 * class declared below. Each field is a public static final int with a literal initializer, so
 * Java treats it as a constant variable: compilers copy the number into any class that reads it,
 * and the field is never consulted at run time. Changing a value here therefore reaches callers
 * only after they are recompiled.
 */
package com.jalrolor.app.smartlink;

/**
 * The class is final and its only constructor is private, so it cannot be subclassed or
 * instantiated; the constants are its whole use. Because the fields are plain int, the type system
 * will not stop a caller from passing one of these where an unrelated int is expected, or an
 * unrelated int where one of these is expected, so mix-ups show up only at run time. Because every
 * initializer is a constant expression, each field may appear as a case label in a switch. Two
 * labels in one switch with equal values fail to compile, so a caller switching over several of
 * these depends on the values differing.
 */
public final class R$layout {
    /**
     * Its value, 2131492991, falls between aqi_level_color_test (2131492989) and
     * ble_2_4g_combination_key_layout (2131492992) further down. Declarations here are scattered,
     * so a new constant must be checked against every field in the class, not just its neighbours
     * in the text, before it takes a number.
     */
    public static final int backup_and_recovery_device_item = 2131492991;
    public static final int sr_remote_inner_device_manage_item = 2131493420;
    public static final int integrator_goods_list_item = 2131493248;
    public static final int remote_device_share = 2131493377;
    public static final int device_screen_key_edit_panel = 2131493045;
    public static final int more_status_row_item = 2131493298;
    public static final int fragment_clone_gateway_device_layout = 2131493077;
    /**
     * Its value, 2131493099, sits directly below fragment_echart_title_layout (2131493100), so the
     * two differ by exactly 1 even though they are declared far apart. Code that shifts or offsets
     * these numbers would move one onto the other.
     */
    public static final int fragment_echart_layout = 2131493099;
    public static final int offline_user_scene_control_item = 2131493358;
    public static final int uart_bridge_device_key_edit = 2131493485;
    public static final int iclick_hxd_development_kit_fragment = 2131493180;
    public static final int fragment_timer_event_add = 2131493143;
    public static final int fragment_smart_device_controller_choose = 2131493137;
    public static final int fragment_table_four_cols_item = 2131493141;
    public static final int order_sku_list_item = 2131493359;
    public static final int offline_user_iclick_remote_manage_item = 2131493357;
    public static final int iclick_remote_find = 2131493203;
    public static final int scene_time_setting = 2131493399;
    public static final int fragment_ac_controller_pannel = 2131493055;
    public static final int home_activity_center_title = 2131493150;
    public static final int device_key_more_options = 2131493040;
    public static final int fragment_devices_check_unsupport_list_item = 2131493095;
    public static final int fragment_choose_integrator_goods = 2131493075;
    public static final int fragment_echart_title_layout = 2131493100;
    public static final int ir_ac_s1_panel_view = 2131493251;
    public static final int rf2_4g_ip_address_input_dialog_fragment = 2131493381;
    public static final int iclick_remote_control_panel_layout = 2131493202;
    public static final int iclick_ir_auto_study_code_mode_panel = 2131493186;
    public static final int study_code_mode_panel_layout = 2131493424;
    public static final int super_iclick_match_code_mode = 2131493430;
    public static final int fragment_params_item = 2131493121;
    public static final int super_iclick_cloud_code_test_code_mode = 2131493429;
    public static final int iclick_factory_test_layout = 2131493177;
    public static final int iclick_studying_original_remote_dialog = 2131493238;
    public static final int fragment_uart_com_setting = 2131493145;
    public static final int super_iclick_tuya_config = 2131493433;
    public static final int room_edit_layout = 2131493388;
    public static final int semaphore_setting = 2131493404;
    public static final int buscwp_ac_config_layout = 2131492996;
    public static final int iclick_security_device_choose = 2131493234;
    public static final int super_repeater_scene_list = 2131493452;
    public static final int media_activity_template_display_config = 2131493288;
    public static final int iclick_scene_key_item = 2131493231;
    public static final int device_image_setting_gridview_item = 2131493039;
    public static final int super_repeater_uart_listen_rule_item = 2131493455;
    public static final int fragment_remoter_list_item = 2131493126;
    public static final int key_macro_config = 2131493253;
    public static final int sync_local_data_to_cloud = 2131493462;
    public static final int fragment_home_owner_change = 2131493109;
    public static final int fragment_add_wifi_device_controller_config_layout = 2131493068;
    public static final int iclick_rf_device_remote_list = 2131493219;
    public static final int iclick_scene_edit = 2131493228;
    public static final int super_repeater_cwp_config_base = 2131493441;
    public static final int fragment_hf_wifi_config_layout = 2131493106;
    public static final int home_scene_manage_item = 2131493152;
    public static final int static_ip_config_layout = 2131493423;
    public static final int media_activity_template_guild = 2131493290;
    public static final int super_repeater_cwp_device_item = 2131493442;
    public static final int iclick_device_remote_pinpai_list = 2131493175;
    public static final int fragment_settings = 2131493132;
    public static final int remote_image_find = 2131493378;
    public static final int super_repeater_match_code_mode = 2131493451;
    public static final int device_config_image_guild_layout = 2131493037;
    public static final int fragment_add_hf_ble_wifi_ip_bridge_config_layout = 2131493065;
    public static final int fragment_roll_game = 2131493128;
    public static final int iclick_mini_room_overview_item = 2131493195;
    public static final int iclick_dalei_choose_gridview_item = 2131493168;
    public static final int get_user_device_code_help_list_item = 2131493148;
    public static final int iclick_pinpai_choose_listview_head = 2131493199;
    public static final int multi_account_query_account_input_dialog_fragment = 2131493332;
    public static final int fragment_develop_mode = 2131493079;
    public static final int scene_and_device_key_choose_layout = 2131493398;
    public static final int super_repeater_uart_listen_detail = 2131493454;
    /**
     * Its value, 2131493011, is one above color_panel_picker (2131493010). A range check such as
     * id >= 2131493010 && id <= 2131493011 covers both, but only while nothing else takes either
     * number.
     */
    public static final int color_panel_picker_item = 2131493011;
    public static final int fragment_floor_list = 2131493104;
    public static final int fragment_modbus_037_controller_pannel = 2131493114;
    public static final int get_user_device_code = 2131493147;
    public static final int iclick_app_activity_home_page = 2131493162;
    public static final int user_guild_iclick_add_device_layout = 2131493498;
    /**
     * The three menu_search_view constants hold consecutive values: menu_search_view is
     * 2131493293, this dark variant is 2131493294, and menu_search_view_light is 2131493295. A
     * switch that handles all three needs three separate case labels because the values differ.
     */
    public static final int menu_search_view_dark = 2131493294;
    public static final int add_device_quick_guild_layout = 2131492976;
    public static final int iclick_add_device_finish_guild = 2131493157;
    public static final int sys_convert_fragment = 2131493464;
    public static final int super_repeater_detail_fragment_v2 = 2131493445;
    public static final int menu_search_view = 2131493293;
    public static final int iclick_room_overview_control_panel = 2131493224;
    public static final int fragment_multi_account_manager_list_item = 2131493116;
    public static final int fragment_devices_check_list_ac_host_item_title_layout = 2131493092;
    public static final int add_device_key_more_options = 2131492975;
    public static final int multi_function_key_config = 2131493334;
    /**
     * Its value, 2131492928, is among the smallest in the class. Only entries declared from about
     * onward fall below it in text order, which shows that declaration position says nothing about
     * numeric position in the block above about.
     */
    public static final int activity_main = 2131492928;
    public static final int iclick_device_config_layout = 2131493169;
    public static final int cc_node_edit = 2131493004;
    public static final int ap_wifi_device_controller_config_layout = 2131492983;
    public static final int super_repeater_manage_item = 2131493450;
    public static final int super_repeater_choose_aihub_category = 2131493438;
    public static final int iclick_scene_entry_check_view = 2131493230;
    public static final int buscwp_device_key_edit = 2131492998;
    public static final int list_item_with_delete_icon = 2131493260;
    public static final int fragment_hf_gateway_test_mode = 2131493105;
    public static final int iclick_dalei_choose = 2131493167;
    public static final int fragment_bxk_view = 2131493073;
    public static final int wifi_activity = 2131493507;
    public static final int iclick_ir_match_code_layout = 2131493187;
    public static final int super_repeater_if_then_detail = 2131493447;
    public static final int fragment_change_hf_wifi_device_controller = 2131493074;
    public static final int fragment_share_devices_list_item = 2131493134;
    public static final int add_2_4g_cec_device_quick_guild_layout = 2131492969;
    public static final int add_central_hub_2_4g_device_quick_guild_layout = 2131492974;
    public static final int activity_template_key16_key17_setting_layout = 2131492957;
    public static final int iclick_add_remote_layout = 2131493159;
    public static final int iclick_remote_manage_scanning_item = 2131493209;
    public static final int test_fitssystemwindows = 2131493465;
    public static final int fragment_timer_event_list_item = 2131493144;
    /**
     * The four iclick_pinpai_choose constants hold 2131493196 through 2131493199 in a run, in the
     * order choose, choose_gridview_item, choose_item, choose_listview_head. Three of them are
     * declared here and higher up, and the gridview item is declared much lower down.
     */
    public static final int iclick_pinpai_choose_item = 2131493198;
    public static final int iclick_scan_remote_list_item = 2131493227;
    public static final int super_iclick_test_code_mode = 2131493432;
    public static final int at_cmd = 2131492990;
    public static final int add_ip_device_quick_guild_layout = 2131492977;
    public static final int iclick_scene_list_device_check_view = 2131493233;
    public static final int super_panel_manage_item = 2131493436;
    public static final int iclick_scene_list = 2131493232;
    public static final int cc_system_architecture_dialog_layout = 2131493005;
    public static final int super_repeater_if_then_item = 2131493448;
    public static final int iclick_ir_test_code_layout = 2131493189;
    public static final int super_repeater_if_then_time_condition_edit = 2131493449;
    public static final int fragment_add_wire_gateway_device_controller_config_layout = 2131493069;
    public static final int iclick_hxd_code_convert_study_code = 2131493179;
    public static final int iclick_remote_bind_dialog = 2131493200;
    public static final int qadk_input_dialog_fragment2 = 2131493372;
    public static final int quick_config_navigation = 2131493374;
    public static final int offline_support_fragment = 2131493354;
    public static final int buscwp_device_key_more_options = 2131493000;
    public static final int cloud_command_test_fragment = 2131493009;
    public static final int luntan_account_fragment = 2131493265;
    public static final int super_repeater_detail_fragment = 2131493444;
    public static final int iclick_device_list_item = 2131493174;
    public static final int room_overview_nuantong_device_control_mini_panel = 2131493390;
    public static final int super_iclick_study_code_mode = 2131493431;
    public static final int color_panel_picker = 2131493010;
    public static final int super_panel_edit_dialog = 2131493435;
    public static final int room_choose_key_item = 2131493385;
    /**
     * Its value, 2131492993, lies between ble_2_4g_combination_key_layout (2131492992) and
     * ble_scan_device_listitem (2131492994), both declared much further down. The three together
     * form the run 2131492992 to 2131492994.
     */
    public static final int ble_device_wake_test_demo = 2131492993;
    public static final int iclick_device_key_controller_item = 2131493172;
    public static final int factory_test_listitem_device = 2131493051;
    public static final int super_repeater_config_layout_v2 = 2131493440;
    public static final int iclick_ir_ac_match_code_mode_panel = 2131493184;
    public static final int activity_test_permission = 2131492958;
    public static final int super_repeater_test_code_mode = 2131493453;
    public static final int themefavor_remote_image_scan_match_result = 2131493475;
    public static final int iclick_remoter_bind = 2131493210;
    public static final int iclick_remoter_bind_lpp_guild = 2131493214;
    public static final int super_repeater_ble_subsystem_config_layout = 2131493437;
    public static final int super_repeater_config_layout = 2131493439;
    public static final int add_rf_device_quick_guild_layout = 2131492979;
    public static final int more_status_row_category = 2131493297;
    public static final int buscwp_device_list_layout = 2131493001;
    public static final int device_key_with_study_edit_mode_panel_layout = 2131493042;
    public static final int device_room_and_name_edit_dialog = 2131493044;
    public static final int iclick_pinpai_choose = 2131493196;
    public static final int env_activity_template_curtain_device_config = 2131493049;
    public static final int room_device_category_manage = 2131493386;
    public static final int iclick_device_list = 2131493173;
    public static final int mqtt_bridge_device_config_layout = 2131493299;
    public static final int room_device_manage_item = 2131493387;
    public static final int imageview_guild = 2131493245;
    /**
     * scan_code_mode_capture (2131493393) and scan_remoter_mode_capture (2131493394) are one apart
     * even though they are declared far apart. scan_result_password follows at 2131493395.
     */
    public static final int scan_code_mode_capture = 2131493393;
    public static final int iclick_remote_config_layout = 2131493201;
    public static final int media_activity_template_audio_config = 2131493287;
    public static final int reboot2sta = 2131493375;
    public static final int super_repeater_if_then_action_item = 2131493446;
    public static final int activity_control_center_main = 2131492905;
    public static final int fragment_bxk_edit = 2131493072;
    /**
     * Its value, 2131492892, is the smallest in the class. From this declaration to the last
     * field, the values rise at each step. The fields declared above this one are in no numeric
     * order and fill numbers that fall between those below, for example 2131492991 between
     * 2131492989 and 2131492992. The whole span from 2131492892 to 2131493529 holds 638 possible
     * numbers but only 395 fields, so at least 243 numbers in it are not used by any constant
     * here. Code must not assume that every number in the range names a field.
     */
    public static final int about = 2131492892;
    public static final int achost_time_temp_config_table_row = 2131492893;
    /**
     * Its value, 2131492895, is two above achost_time_temp_config_table_row (2131492893).
     * Consecutive declarations in this ascending block can therefore differ by more than 1, and
     * stepping by 1 from one field does not reach the next.
     */
    public static final int actionbar_indeterminate_progress = 2131492895;
    public static final int activity_brand_template_key16_key17_setting_layout = 2131492898;
    public static final int activity_env_template_remote_config_layout = 2131492908;
    public static final int activity_history = 2131492919;
    public static final int activity_home_page = 2131492920;
    public static final int activity_login = 2131492926;
    /**
     * Its value is 2131492929, one above activity_main (2131492928), which is declared near the
     * top of the class. The two are distinct constants and are not interchangeable in a comparison
     * or a switch.
     */
    public static final int activity_main_20150104 = 2131492929;
    public static final int activity_movie_template_remote_config_layout = 2131492933;
    public static final int activity_privacy_mode = 2131492940;
    public static final int activity_smart_linker_fragment = 2131492948;
    public static final int activity_smartlink3_demo = 2131492949;
    public static final int activity_smartlink7_demo = 2131492950;
    public static final int activity_template_choose_category = 2131492955;
    public static final int activity_template_choose_device_layout = 2131492956;
    public static final int activity_welcome = 2131492968;
    public static final int add_2_4g_device_quick_guild_layout = 2131492970;
    public static final int add_ble_device_quick_guild_layout = 2131492971;
    public static final int add_bridge_device_quick_guild_layout = 2131492972;
    public static final int add_cc_device_quick_guild_layout = 2131492973;
    public static final int add_ir_device_quick_guild_layout = 2131492978;
    public static final int ap_wifi_gateway_device_config_layout = 2131492984;
    public static final int aqi_level_color_test = 2131492989;
    public static final int ble_2_4g_combination_key_layout = 2131492992;
    public static final int ble_scan_device_listitem = 2131492994;
    public static final int buscwp_curtain_config_layout = 2131492997;
    /**
     * The buscwp run from 2131492996 to 2131493002 has seven members: buscwp_ac_config_layout,
     * buscwp_curtain_config_layout, buscwp_device_key_edit, this debug variant,
     * buscwp_device_key_more_options, buscwp_device_list_layout and buscwp_light_config_layout.
     * Four of them are declared above the ascending block, so reading only this block shows three
     * of the seven.
     */
    public static final int buscwp_device_key_edit_debug = 2131492999;
    public static final int buscwp_light_config_layout = 2131493002;
    public static final int cloud_code_remote_find_big_image_bottomsheet = 2131493006;
    public static final int cloud_code_remote_find_item = 2131493007;
    public static final int cloud_code_remote_find_pinpai_item = 2131493008;
    public static final int combination_capture = 2131493012;
    public static final int combination_capture_test = 2131493013;
    public static final int command_test_fragment = 2131493014;
    public static final int customer_pop_menu_gridview_item = 2131493019;
    public static final int device_config_room_config_item = 2131493038;
    public static final int device_key_with_remote_control_panel_layout = 2131493041;
    public static final int device_list = 2131493043;
    public static final int device_video_guide_layout = 2131493046;
    public static final int env_activity_template_device_config_help = 2131493050;
    public static final int factory_tools_fragment = 2131493052;
    public static final int floor_choose_bottom_sheet_item = 2131493053;
    public static final int fragment_066_controller_pannel = 2131493054;
    public static final int fragment_ac_host_controller_panel = 2131493056;
    public static final int fragment_achost_temp_curve_setting = 2131493057;
    public static final int fragment_add_061_device_controller_config_layout = 2131493058;
    public static final int fragment_add_ble_device_controller_config_layout = 2131493059;
    public static final int fragment_add_ble_flow_meter_device_controller_config_layout = 2131493060;
    public static final int fragment_add_ble_wifi_network_config_stub_layout = 2131493061;
    public static final int fragment_add_cc_device_controller_config_layout = 2131493062;
    public static final int fragment_add_climaveneta_achost_device_controller_config_layout = 2131493063;
    public static final int fragment_add_hf_ble_wifi_device_controller_config_layout = 2131493064;
    public static final int fragment_add_modbus_485_device_controller_config_layout = 2131493066;
    public static final int fragment_add_rf433_device_controller_config_layout = 2131493067;
    public static final int fragment_app_about = 2131493070;
    public static final int fragment_climaveneta_ac_host_controller_panel = 2131493076;
    /**
     * Its value, 2131493078, opens the run of fragment_devices_check constants, which continues
     * from 2131493080 to 2131493096 with no number skipped. The run is interrupted only by
     * fragment_develop_mode at 2131493079. A new constant placed inside that run would collide
     * with an existing one.
     */
    public static final int fragment_devces_check_main = 2131493078;
    public static final int fragment_devices_check_004_dianbiao_list_item = 2131493080;
    public static final int fragment_devices_check_007_dianbiao_list_item = 2131493081;
    public static final int fragment_devices_check_012_list_item = 2131493082;
    public static final int fragment_devices_check_014_list_item = 2131493083;
    public static final int fragment_devices_check_026_list_item = 2131493084;
    public static final int fragment_devices_check_030_list_item = 2131493085;
    public static final int fragment_devices_check_069_list_item = 2131493086;
    public static final int fragment_devices_check_078_list_item = 2131493087;
    public static final int fragment_devices_check_079_list_item = 2131493088;
    public static final int fragment_devices_check_ac_host_list_item = 2131493089;
    public static final int fragment_devices_check_ac_list = 2131493090;
    public static final int fragment_devices_check_ac_list_item = 2131493091;
    public static final int fragment_devices_check_list_item_title_layout = 2131493093;
    public static final int fragment_devices_check_mac_device_list_item = 2131493094;
    public static final int fragment_devices_check_wifi_gateway_list_item = 2131493096;
    public static final int fragment_dianbiao_price_setting = 2131493097;
    public static final int fragment_dianbiao_report = 2131493098;
    public static final int fragment_find_ap = 2131493102;
    public static final int fragment_find_password = 2131493103;
    public static final int fragment_home_manager_list_item = 2131493108;
    public static final int fragment_integrator_order_edit = 2131493110;
    public static final int fragment_light_controller_panel = 2131493111;
    public static final int fragment_light_controller_panel_gridview_item = 2131493112;
    public static final int fragment_modbus_014_controller_pannel = 2131493113;
    public static final int fragment_modbus_069_controller_pannel = 2131493115;
    public static final int fragment_multi_account_manager_new = 2131493117;
    public static final int fragment_multi_settemp_ac_host_controller_panel = 2131493118;
    public static final int fragment_noice_echart_layout = 2131493120;
    public static final int fragment_production_env = 2131493123;
    public static final int fragment_register = 2131493124;
    public static final int fragment_remoter_empty = 2131493125;
    public static final int fragment_remotor_list = 2131493127;
    public static final int fragment_roll_game_person_item = 2131493129;
    public static final int fragment_room_list = 2131493130;
    public static final int fragment_scan_add_wifi_device_controller_config_layout = 2131493131;
    public static final int fragment_share_devices = 2131493133;
    public static final int fragment_smart_device_controller_choose_list_item = 2131493138;
    public static final int fragment_smart_device_controller_dalei_choose = 2131493139;
    public static final int fragment_smart_device_controller_dalei_choose_gridview_item = 2131493140;
    public static final int fragment_table_two_cols_item = 2131493142;
    public static final int fragment_unsupport_controller_panel = 2131493146;
    public static final int home_dianliang_statistics_item = 2131493151;
    public static final int humidity_input_dialog_fragment = 2131493153;
    public static final int iclick_ac_0_ir_test_code_mode_panel = 2131493154;
    public static final int iclick_activity_home_page = 2131493155;
    public static final int iclick_activity_welcome = 2131493156;
    public static final int iclick_add_device_start_guild = 2131493158;
    public static final int iclick_add_remote_subitem_layout = 2131493160;
    public static final int iclick_alert_dialog = 2131493161;
    public static final int iclick_choose_remoter_category = 2131493163;
    public static final int iclick_confirm_dialog = 2131493164;
    public static final int iclick_cwp_bus_curtain_device_check_view = 2131493165;
    public static final int iclick_cwp_bus_light_device_check_view = 2131493166;
    public static final int iclick_device_key_choose_gridview = 2131493170;
    public static final int iclick_device_key_choose_item = 2131493171;
    public static final int iclick_device_remote_pinpai_list_with_general = 2131493176;
    public static final int iclick_fragment_settings = 2131493178;
    public static final int iclick_hxd_study_code_test_fragment = 2131493181;
    public static final int iclick_ihome_fragment = 2131493182;
    public static final int iclick_input_dialog_fragmnet = 2131493183;
    public static final int iclick_ir_ac_test_code_mode_panel = 2131493185;
    public static final int iclick_ir_match_code_mode_panel = 2131493188;
    public static final int iclick_ir_test_code_mode_panel = 2131493190;
    public static final int iclick_key16_key17_setting_layout = 2131493191;
    public static final int iclick_key_choose_layout = 2131493192;
    public static final int iclick_key_panel_layout = 2131493193;
    public static final int iclick_light_device_check_view = 2131493194;
    public static final int iclick_pinpai_choose_gridview_item = 2131493197;
    public static final int iclick_remote_find_and_connect = 2131493204;
    public static final int iclick_remote_find_and_connect_need_rename = 2131493205;
    public static final int iclick_remote_inner_device_manage = 2131493206;
    public static final int iclick_remote_inner_device_manage_item = 2131493207;
    public static final int iclick_remote_manage_item = 2131493208;
    public static final int iclick_remoter_bind_classic_guild = 2131493211;
    public static final int iclick_remoter_bind_classic_tuya_guild = 2131493212;
    public static final int iclick_remoter_bind_hub_guild = 2131493213;
    public static final int iclick_remoter_bind_pl_guild = 2131493215;
    public static final int iclick_remoter_bind_plp_guild = 2131493216;
    public static final int iclick_remoter_bind_zs_guild = 2131493217;
    public static final int iclick_rf433_key_panel_layout = 2131493218;
    public static final int iclick_room_choose = 2131493220;
    public static final int iclick_room_choose_item = 2131493221;
    /**
     * Its value, 2131493222, directly follows iclick_room_choose_item (2131493221). The name
     * suffix and the value are unrelated: the suffix does not offset the number of the field
     * without it.
     */
    public static final int iclick_room_choose_item_2 = 2131493222;
    public static final int iclick_room_ir_ac_controller_panel = 2131493223;
    public static final int iclick_room_overview_item = 2131493225;
    public static final int iclick_room_sample_item = 2131493226;
    public static final int iclick_scene_edit_v2 = 2131493229;
    public static final int iclick_stb_channel_add_dialog = 2131493235;
    public static final int iclick_stb_channel_manage_item = 2131493236;
    public static final int iclick_study_code_layout = 2131493237;
    public static final int iclick_tab_device_manager_subitem_layout = 2131493239;
    public static final int iclick_tab_device_managert = 2131493240;
    public static final int iclick_xiaolei_choose = 2131493241;
    public static final int iclick_xiaolei_choose_cardview_style_item = 2131493242;
    public static final int iclick_xiaolei_choose_item = 2131493243;
    public static final int iclick_zuhe_compose_layout = 2131493244;
    public static final int ir_stb_channels_main = 2131493252;
    public static final int key_macro_item = 2131493254;
    public static final int light_activity_template_device_config = 2131493256;
    public static final int light_activity_template_key16_key17_setting_layout = 2131493257;
    public static final int light_activity_template_primary_light_config = 2131493258;
    public static final int list_item_checkbox = 2131493259;
    public static final int media_activity_template_example = 2131493289;
    public static final int media_activity_template_hdmi_hub_config = 2131493291;
    public static final int media_activity_template_movie_config = 2131493292;
    /**
     * Its value, 2131493295, ends the run of three menu_search_view constants, after 2131493293
     * and 2131493294 declared higher up.
     */
    public static final int menu_search_view_light = 2131493295;
    public static final int model_lib_common_brand_list_item = 2131493296;
    public static final int nuantong_device_error_guild_layout = 2131493351;
    public static final int offline_user_ai_hub_manage_item = 2131493355;
    public static final int offline_user_home = 2131493356;
    public static final int params_uart_custom_remote_simple_panel = 2131493362;
    public static final int params_uart_custom_remote_simple_panel_item = 2131493363;
    public static final int power_help_key_config = 2131493365;
    public static final int qrcode_show_dialog = 2131493373;
    public static final int rf2_4g_ir_address_input_dialog_fragment = 2131493382;
    public static final int rf2_4g_modbus_input_dialog_fragment = 2131493383;
    public static final int rf2_4g_ttl_device_key_fragment = 2131493384;
    public static final int room_overview_device_check_view_base = 2131493389;
    public static final int room_scene_and_device_choose_item = 2131493391;
    public static final int room_scene_control_item = 2131493392;
    public static final int scan_remoter_mode_capture = 2131493394;
    public static final int scan_result_password = 2131493395;
    public static final int scene_and_device_choose_key_layout = 2131493396;
    public static final int scene_and_device_key_choose_batch_return_layout = 2131493397;
    public static final int search_your_device_layout = 2131493400;
    public static final int simple_listview = 2131493407;
    public static final int simple_splash = 2131493415;
    public static final int sku_count_view = 2131493417;
    public static final int sku_list_item = 2131493418;
    public static final int static_ip_config_item = 2131493421;
    public static final int static_ip_config_item_edit = 2131493422;
    public static final int super_bridge_2_4g_com_config = 2131493425;
    public static final int super_bridge_uart_com_config = 2131493426;
    public static final int super_iclick_bridge_config = 2131493427;
    public static final int super_iclick_buscwp_config_guild = 2131493428;
    public static final int super_panel_detail_fragment = 2131493434;
    public static final int super_repeater_cwp_item = 2131493443;
    /**
     * Its value, 2131493456, lies between super_repeater_cwp_item (2131493443) and
     * sync_all_data_to_iclick_hub (2131493459). The super_repeater fields declared in the upper
     * block fill 2131493444 to 2131493455. The number order in this block holds even though this
     * name does not fall alphabetically among its neighbours.
     */
    public static final int pelriro_factory_test_layout = 2131493456;
    public static final int sync_all_data_to_iclick_hub = 2131493459;
    public static final int sync_all_data_to_super_repeater = 2131493460;
    public static final int sync_config_to_super_panel = 2131493461;
    public static final int sync_scene_to_super_repeater = 2131493463;
    public static final int test_layout = 2131493466;
    public static final int test_output_layout = 2131493467;
    public static final int test_widget = 2131493468;
    public static final int themefavor_device_library_navigation = 2131493470;
    public static final int themefavor_home_top_actions = 2131493471;
    public static final int themefavor_iclick_fragment_settings = 2131493472;
    public static final int themefavor_iclick_key16_key17_setting_layout = 2131493473;
    public static final int themefavor_my_accessories_navigation = 2131493474;
    public static final int themefavor_room_device_category_manage = 2131493476;
    public static final int themefavor_room_floor_choose = 2131493477;
    public static final int themefavor_room_overview = 2131493478;
    public static final int themefavor_room_overview_control = 2131493479;
    public static final int themefavor_study_remote_navigation = 2131493480;
    public static final int themefavor_user_quick_guild_layout = 2131493481;
    public static final int time_bucket_config_table_row = 2131493482;
    public static final int tuya_code_mode_panel_layout = 2131493483;
    public static final int tv_channels_edit_panel_layout = 2131493484;
    public static final int user_guild_entry_layout = 2131493497;
    public static final int user_quick_guild_layout = 2131493499;
    public static final int wifi_device_controller_udp_config_layout = 2131493508;
    public static final int wireless_list_item = 2131493509;
    /**
     * Its value, 2131493529, is the largest in the class. It is 15990118 below Integer.MAX_VALUE
     * (2147483647), so adding small offsets to any constant here cannot overflow int. It also sits
     * 20 above wireless_list_item (2131493509), the next largest, so the numbers between them are
     * not used by any field here.
     */
    public static final int yzk_activity_home_page = 2131493529;

    /**
     * An empty private constructor replaces the implicit public one that Java would otherwise add.
     * Together with final on the class, this leaves the static fields as the only way to use it.
     */
    private R$layout() {}
}
