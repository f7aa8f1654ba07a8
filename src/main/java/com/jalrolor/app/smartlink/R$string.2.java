/*
 * Holds integer resource identifiers for the app's user-interface strings as public static final
 * int constants in one class that cannot be instantiated, so other code can name a string by field
 * instead of by raw number. Nothing runs or changes at run time. Each field is a compile-time
 * constant, and the Java compiler copies its value into every class that reads it, so a changed
 * value reaches callers only when they are recompiled. In this listing the names run in character
 * order and the values rise strictly with them, so every value is distinct. The class holds
 * identifiers only, never the string text they select.
 */
package com.jalrolor.app.smartlink;

/**
 * Resource identifiers for UI strings.
 */
public final class R$string {

    /**
     * The private constructor and the final class modifier together mean no instance or subclass
     * can exist, so the constants are reached only as static fields, for example R$string.yes.
     */
    private R$string() {}

    /**
     * Every field below is a constant variable, an int literal in a static final field, so it can
     * serve as a case label in a switch statement. Because the values strictly increase down the
     * list, no two labels taken from here can collide. This first entry, 2131889292, is the
     * smallest value in the class.
     */
    public static final int timer_task_set_time = 2131889292;
    /**
     * Names beginning tip1_ and tip2_ sit ahead of those beginning tip_ because the listing
     * follows character codes: '1' is 49 and '2' is 50, both below '_' at 95. An entry added in
     * its sorted place keeps names and rising values paired.
     */
    public static final int tip1_add_cc_device = 2131889293;
    public static final int tip2_add_cc_device = 2131889294;
    public static final int tip_2_4g_device_please_sync_iclick = 2131889295;
    /**
     * Values need not be consecutive: this entry is 2131889297 while the one above is 2131889295,
     * a step of 2, so no identifier can be derived from another by adding a fixed offset.
     */
    public static final int tip_add_gateway_by_ble_network_config = 2131889297;
    public static final int tip_add_wifi_device_which_is_online = 2131889298;
    public static final int tip_add_wire_gateway = 2131889299;
    public static final int tip_apply_pre_allocated = 2131889300;
    public static final int tip_ble_device_please_sync_iclick = 2131889304;
    /**
     * The two tip_buscwp_ names part at the character after tip_buscwp_, where 'a' (97) sorts
     * below 'c' (99), so tip_buscwp_ac_config_temp_beishu comes first and holds the smaller value,
     * 2131889305 against 2131889306.
     */
    public static final int tip_buscwp_ac_config_temp_beishu = 2131889305;
    public static final int tip_buscwp_config = 2131889306;
    public static final int tip_cancel_device_code_optimize_reason = 2131889309;
    public static final int tip_cc_device_scan_hdmi_devices = 2131889311;
    public static final int tip_central_gateway_2_4g_default_address = 2131889312;
    public static final int tip_change_home_owner = 2131889313;
    public static final int tip_change_home_owner_detail = 2131889314;
    public static final int tip_device_2_4g_address_input = 2131889315;
    public static final int tip_device_remote_is_ble_when_has_voice = 2131889316;
    public static final int tip_device_remote_is_ir_or_ble = 2131889317;
    public static final int tip_device_remote_is_ir_when_cover = 2131889318;
    public static final int tip_factory_test_check_device = 2131889319;
    public static final int tip_factory_test_connect_device = 2131889320;
    /**
     * Among the tip_how_to_modify_ entries, key_info sorts below key_name because 'i' (105) is
     * below 'n' (110). A name such as tip_how_to_modify_device_key_info precedes its longer forms
     * ending _for_ac and _with_study because a name always sorts before any longer name it begins.
     */
    public static final int tip_how_to_modify_channel_numbers_key_info_with_study = 2131889321;
    public static final int tip_how_to_modify_device_key_info = 2131889322;
    public static final int tip_how_to_modify_device_key_info_for_ac = 2131889323;
    public static final int tip_how_to_modify_device_key_info_with_study = 2131889324;
    public static final int tip_how_to_modify_device_key_name = 2131889325;
    public static final int tip_how_to_start_study_key = 2131889326;
    public static final int tip_how_to_swap_auto_rule = 2131889327;
    public static final int tip_how_to_swap_device_key = 2131889328;
    public static final int tip_how_to_use_rf433_generator = 2131889329;
    public static final int tip_hxd_ac_test_more_keys = 2131889330;
    public static final int tip_lan_device_search = 2131889332;
    public static final int tip_lan_device_search_guide_1 = 2131889333;
    public static final int tip_lan_device_search_guide_2 = 2131889334;
    public static final int tip_lan_device_search_guide_3 = 2131889335;
    public static final int tip_living_room_gateway_2_4g_default_address = 2131889336;
    public static final int tip_not_accessory_qrcode_click_here = 2131889339;
    public static final int tip_not_find_brand_click_here = 2131889340;
    public static final int tip_not_find_remote_click_here = 2131889341;
    public static final int tip_not_original_remote_click_here = 2131889342;
    public static final int tip_not_support_config_network_by_blelink = 2131889343;
    public static final int tip_preferences_setting_delete_auth = 2131889344;
    public static final int tip_privacy_mode_register = 2131889346;
    public static final int tip_remote_device_share = 2131889347;
    public static final int tip_scan_remoter_mode = 2131889348;
    public static final int tip_search_device = 2131889349;
    public static final int tip_semaphore_setting = 2131889350;
    public static final int tip_set_2_4g_address = 2131889351;
    public static final int tip_support_network_com_if_set_gateway = 2131889352;
    public static final int tip_ttl_module_key_custom = 2131889353;
    /**
     * Every tips_ entry follows every tip_ entry because the fourth character decides, '_' (95)
     * below 's' (115). Their values, 2131889354 through 2131889368, continue upward from
     * 2131889353 on the last tip_ entry.
     */
    public static final int tips_ac_device_set_temp_title = 2131889354;
    public static final int tips_add_macro = 2131889355;
    public static final int tips_add_power_help_key = 2131889356;
    public static final int tips_change_wifi_gateway = 2131889357;
    public static final int tips_change_wifi_gateway_mac_address = 2131889358;
    public static final int tips_dpf_device_set_angle_note = 2131889359;
    public static final int tips_dpf_device_set_angle_title = 2131889360;
    public static final int tips_dpf_fan_device_set_frequency_title = 2131889361;
    /**
     * tips_enter_cmd_mode_failed precedes tips_enter_cmd_mode_failed_due_to_no_local_connect
     * because it is a prefix of that name. Both precede the _in_progress and _success entries
     * since 'f' sorts below 'i' and 's'. Here the values run consecutively, 2131889362 to
     * 2131889365.
     */
    public static final int tips_enter_cmd_mode_failed = 2131889362;
    public static final int tips_enter_cmd_mode_failed_due_to_no_local_connect = 2131889363;
    public static final int tips_enter_cmd_mode_in_progress = 2131889364;
    public static final int tips_enter_cmd_mode_success = 2131889365;
    public static final int tips_luntan_account_usage = 2131889366;
    public static final int tips_more_key_for_device_add = 2131889367;
    public static final int tips_printer_settings = 2131889368;
    /**
     * The title_ entries span 2131889374 to 2131889554. Within this block, title_achost names
     * precede title_activity names since 'h' (104) sorts below 't' (116). title_ap_config precedes
     * title_app_choose since '_' (95) sorts below 'p' (112).
     */
    public static final int title_achost_device_image_setting = 2131889374;
    public static final int title_achost_time_temp_config = 2131889375;
    public static final int title_activity_template_audio_device_config = 2131889384;
    public static final int title_activity_template_choose = 2131889385;
    public static final int title_activity_template_config = 2131889386;
    public static final int title_activity_template_custom_scene = 2131889387;
    public static final int title_activity_template_display_device_config = 2131889388;
    public static final int title_activity_template_env_scene = 2131889389;
    public static final int title_activity_template_light_scene = 2131889390;
    public static final int title_activity_template_media_scene = 2131889391;
    public static final int title_activity_template_partner_scene = 2131889392;
    public static final int title_activity_template_shortcut_config = 2131889393;
    public static final int title_activity_template_use_example = 2131889394;
    public static final int title_activity_template_use_guild = 2131889395;
    public static final int title_add_device = 2131889397;
    public static final int title_ap_config = 2131889398;
    public static final int title_app_choose = 2131889399;
    public static final int title_ble_client_config = 2131889401;
    public static final int title_bus_control_protocol = 2131889404;
    public static final int title_buscwp_choose_cwp = 2131889405;
    public static final int title_buscwp_choose_device_type = 2131889406;
    public static final int title_bxk_detail = 2131889407;
    public static final int title_camera_choose_dialog = 2131889408;
    public static final int title_cancel_reason = 2131889409;
    public static final int title_cc_system_config = 2131889410;
    public static final int title_change_wifi_gateway = 2131889411;
    public static final int title_choose_ble_device = 2131889412;
    public static final int title_choose_bus_super_repeater = 2131889413;
    public static final int title_choose_category = 2131889414;
    public static final int title_choose_device = 2131889415;
    public static final int title_choose_dianqi = 2131889416;
    public static final int title_choose_factory_test_device = 2131889417;
    public static final int title_choose_goods = 2131889419;
    public static final int title_choose_iclick_category = 2131889420;
    public static final int title_choose_iclick_key = 2131889421;
    public static final int title_choose_method_contact_3rd_smart_home = 2131889422;
    public static final int title_choose_restore_data_room = 2131889423;
    public static final int title_choose_room_scene_and_device_key = 2131889424;
    public static final int title_choose_tv_or_stb_device = 2131889425;
    public static final int title_click_room_to_manage_device = 2131889426;
    public static final int title_cloud_code_remote_image_match_result = 2131889427;
    public static final int title_default_iclick_choose_dialog = 2131889428;
    public static final int title_device_2_4g_ch_point = 2131889429;
    public static final int title_device_bind = 2131889430;
    public static final int title_device_choose = 2131889431;
    public static final int title_device_code_need_optimize = 2131889432;
    public static final int title_device_combination_key = 2131889433;
    public static final int title_device_id_not_auth = 2131889434;
    public static final int title_device_info = 2131889435;
    public static final int title_device_manage = 2131889436;
    public static final int title_device_room_choose = 2131889437;
    public static final int title_device_room_edit = 2131889438;
    public static final int title_dianbiao_price_parameter_config = 2131889440;
    public static final int title_dpf_ac_device_choose = 2131889442;
    public static final int title_dpf_device_choose = 2131889443;
    public static final int title_dpf_fan_device_choose = 2131889444;
    /**
     * title_gen_rf315 and title_gen_rf433 compare digit by digit, '3' (51) below '4' (52), so they
     * hold 2131889447 and 2131889448 in that order. The title_study_type_rf315 and
     * title_study_type_rf433 pair follows the same rule.
     */
    public static final int title_gen_rf315 = 2131889447;
    public static final int title_gen_rf433 = 2131889448;
    public static final int title_group_control = 2131889449;
    public static final int title_home_manage_edit_homelabel = 2131889450;
    public static final int title_home_timer_event_list = 2131889451;
    public static final int title_humidity_set = 2131889452;
    public static final int title_iclick = 2131889453;
    public static final int title_iclick_add_scene = 2131889454;
    public static final int title_iclick_choose_dialog = 2131889455;
    public static final int title_iclick_connect_dialog = 2131889456;
    public static final int title_iclick_hub = 2131889457;
    public static final int title_iclick_hub_choose_dialog = 2131889458;
    public static final int title_iclick_params_config = 2131889459;
    public static final int title_iclick_scene_choose_device = 2131889460;
    public static final int title_iclick_scene_choose_device_key = 2131889461;
    public static final int title_iclick_scene_list = 2131889462;
    public static final int title_iclick_screen_edit = 2131889463;
    public static final int title_iclick_wakeup_home_config = 2131889464;
    public static final int title_if_then = 2131889465;
    public static final int title_ip_bridge_setup = 2131889466;
    public static final int title_ip_host_config = 2131889467;
    public static final int title_ip_host_type = 2131889468;
    public static final int title_key_macro_config = 2131889469;
    public static final int title_login = 2131889471;
    public static final int title_luntan_account_info = 2131889472;
    public static final int title_media_activity_template_game = 2131889475;
    public static final int title_media_activity_template_movie = 2131889476;
    public static final int title_media_activity_template_music = 2131889477;
    public static final int title_media_activity_template_tv = 2131889478;
    public static final int title_modbus_485_config = 2131889479;
    public static final int title_mqtt_broker_config = 2131889480;
    public static final int title_mqtt_broker_config_pub = 2131889481;
    public static final int title_mqtt_broker_config_sub = 2131889482;
    public static final int title_mqtt_broker_config_subject = 2131889483;
    public static final int title_mqtt_broker_config_user = 2131889484;
    public static final int title_my_aihub = 2131889485;
    public static final int title_need_choose_remoter_type = 2131889487;
    public static final int title_new_ota_beta_test = 2131889488;
    public static final int title_new_user_register = 2131889489;
    public static final int title_noise_instant_flow = 2131889490;
    public static final int title_numbers_study = 2131889491;
    public static final int title_one_key_optimize_for_add_device = 2131889492;
    public static final int title_order_info = 2131889494;
    public static final int title_pinpai_choose = 2131889497;
    public static final int title_press_and_hold_time_setting = 2131889498;
    public static final int title_printer_settings = 2131889499;
    public static final int title_privacy_mode = 2131889501;
    public static final int title_query_share_device_info = 2131889503;
    public static final int title_remoter_type_choose = 2131889504;
    public static final int title_reset_password = 2131889505;
    public static final int title_rf433_client_config = 2131889506;
    public static final int title_rf433_gateway_config = 2131889507;
    public static final int title_rf433_power_set_options = 2131889508;
    public static final int title_roll_person_name_edit = 2131889509;
    public static final int title_rs485_device_remote = 2131889510;
    public static final int title_scan_wifi_config = 2131889512;
    public static final int title_scene = 2131889513;
    public static final int title_scene_choose_super_repeater_dialog = 2131889514;
    public static final int title_scene_time_setting = 2131889515;
    public static final int title_scene_to_key_options = 2131889516;
    public static final int title_select = 2131889517;
    public static final int title_select_device = 2131889518;
    public static final int title_select_device_name = 2131889519;
    public static final int title_select_device_room = 2131889520;
    public static final int title_select_room_floor = 2131889521;
    public static final int title_semaphore_setting = 2131889522;
    public static final int title_set_params = 2131889524;
    public static final int title_shortcut = 2131889527;
    public static final int title_smartlinker_config = 2131889528;
    /**
     * Mixed-case names still fit the character order. title_status_errorCode and
     * title_status_jianxiu_password first differ at 'e' versus 'j', before any capital letter is
     * reached, so errorCode takes the lower value, 2131889529.
     */
    public static final int title_status_errorCode = 2131889529;
    public static final int title_status_jianxiu_password = 2131889530;
    public static final int title_study_type_ir = 2131889532;
    public static final int title_study_type_rf315 = 2131889533;
    public static final int title_study_type_rf433 = 2131889534;
    public static final int title_super_remote_accessories = 2131889535;
    public static final int title_super_repeater = 2131889536;
    public static final int title_super_repeater_choose_dialog = 2131889537;
    public static final int title_sync_local_data_to_cloud = 2131889538;
    public static final int title_timer_event_list = 2131889539;
    public static final int title_timer_event_setting = 2131889540;
    public static final int title_tips = 2131889541;
    public static final int title_tuya_zigbee_gen_control_key = 2131889542;
    public static final int title_uart_listen_rule = 2131889543;
    public static final int title_usage_guild = 2131889546;
    public static final int title_user_client = 2131889547;
    public static final int title_user_quick_guild = 2131889548;
    public static final int title_wifi_com_device_choose_dialog = 2131889549;
    public static final int title_wifi_gateway_config = 2131889550;
    public static final int title_wifi_gateway_test_mode = 2131889551;
    public static final int title_wire_config = 2131889552;
    public static final int title_wire_gateway_config = 2131889553;
    public static final int title_work_mode_choose = 2131889554;
    /**
     * tmall_ follows the whole title_ block because the second character decides, 'i' (105) below
     * 'm' (109). The values keep rising across the boundary: 2131889556 here against 2131889554 on
     * title_work_mode_choose.
     */
    public static final int tmall_bridge_request_network_config_wait = 2131889556;
    public static final int tooltips_search_device_manufacturer = 2131889557;
    /**
     * The three tooltips_search_device_model_number_ entries hold 2131889558, 2131889559 and
     * 2131889560, consecutive values in suffix order. Callers should still name each field
     * directly, since the numbering elsewhere has gaps and adjacency is not a rule of the list.
     */
    public static final int tooltips_search_device_model_number_1 = 2131889558;
    public static final int tooltips_search_device_model_number_2 = 2131889559;
    public static final int tooltips_search_device_model_number_3 = 2131889560;
    public static final int tooltips_search_device_not_found = 2131889561;
    /**
     * try_connect is a prefix of the four names after it, so it sorts first. Its suffixed forms
     * then follow in character order: cmd_error, failed, success, timeout, holding 2131889563
     * through 2131889566.
     */
    public static final int try_connect = 2131889562;
    public static final int try_connect_cmd_error = 2131889563;
    public static final int try_connect_failed = 2131889564;
    public static final int try_connect_success = 2131889565;
    public static final int try_connect_timeout = 2131889566;
    public static final int tuijian_usr_tel = 2131889569;
    public static final int tuya_config_desc = 2131889570;
    public static final int tuya_default_device_name = 2131889571;
    public static final int tuya_default_device_setname = 2131889572;
    public static final int tuya_zigbee_enter_network_config_fail = 2131889573;
    public static final int tuya_zigbee_network_config = 2131889574;
    public static final int tuya_zigbee_request_network_config = 2131889575;
    public static final int tuya_zigbee_request_network_config_wait = 2131889576;
    public static final int uart_listen_rule_condition_desc = 2131889579;
    public static final int uart_listen_rule_condition_help = 2131889580;
    /**
     * umeng_AppKey and umeng_Message_Secret each hold only an int identifier, 2131889587 and
     * 2131889588, not the text that identifier selects, so code needing the text must resolve it
     * by that number. Their order is set by uppercase 'A' (65) below 'M' (77).
     */
    public static final int umeng_AppKey = 2131889587;
    public static final int umeng_Message_Secret = 2131889588;
    public static final int undefined_floor_name = 2131889589;
    public static final int undefined_room_name = 2131889590;
    /**
     * unknown heads unknown_error and unknown_response because it is a prefix of both. The values
     * jump from 2131889590 on undefined_room_name to 2131889596 here, a step of 6.
     */
    public static final int unknown = 2131889596;
    public static final int unknown_error = 2131889597;
    public static final int unknown_response = 2131889598;
    public static final int unsupport_device_ble_tv = 2131889599;
    public static final int unsupport_device_check_view = 2131889600;
    public static final int upload_data_error_1 = 2131889607;
    /**
     * url_privacy_policy holds the int 2131889608 rather than any text; code that needs the string
     * it selects must resolve it through this number.
     */
    public static final int url_privacy_policy = 2131889608;
    public static final int usb_bridge_device_name = 2131889609;
    public static final int user_device_code_help_find_model_list = 2131889610;
    public static final int user_device_code_help_list = 2131889611;
    public static final int user_device_code_help_optimization_list = 2131889612;
    public static final int user_guide_advanced_guide = 2131889613;
    public static final int user_guide_chat_online = 2131889614;
    public static final int user_guide_community = 2131889615;
    /**
     * The user_guide_ entries come before the user_guild_ entries because, after the shared
     * user_gui, 'd' (100) sorts below 'l' (108). The usr_ entries further down follow both groups
     * since 'e' (101) sorts below 'r' (114) at the third character.
     */
    public static final int user_guide_electronic_instruction = 2131889616;
    public static final int user_guide_faqs = 2131889617;
    public static final int user_guide_manual = 2131889618;
    public static final int user_guide_supported_devices = 2131889619;
    public static final int user_guild_gen_rf433_device_for_if_then = 2131889620;
    public static final int user_guild_iclick_add_device_by_ai_capture = 2131889621;
    public static final int user_guild_iclick_add_device_by_ai_capture_tip1 = 2131889622;
    public static final int user_guild_iclick_add_device_by_study = 2131889623;
    public static final int user_guild_iclick_add_device_by_study_tip1 = 2131889624;
    public static final int user_guild_iclick_add_device_by_test = 2131889625;
    public static final int user_guild_iclick_add_device_by_test_tip1 = 2131889626;
    public static final int user_guild_iclick_tip1 = 2131889627;
    public static final int user_guild_iclick_tip2 = 2131889628;
    public static final int user_guild_pelriro_tip1 = 2131889629;
    public static final int user_guild_pelriro_tip2 = 2131889630;
    public static final int usr_name = 2131889632;
    public static final int usr_pwd = 2131889633;
    public static final int usr_repwd = 2131889634;
    public static final int usr_tel = 2131889636;
    public static final int usr_validate = 2131889637;
    public static final int valley_time_price = 2131889638;
    public static final int version = 2131889639;
    public static final int view_device_alarm = 2131889640;
    public static final int view_device_fault = 2131889641;
    /**
     * waitting, further down, comes after every wait_ name because at the fifth character '_' (95)
     * is below 't' (116). An entry added under the wait_ prefix therefore belongs above waitting
     * to keep names and values in step.
     */
    public static final int wait_delete_synced_data = 2131889646;
    public static final int wait_delete_synced_scene = 2131889647;
    public static final int wait_for_active_hdmi_device = 2131889648;
    public static final int wait_for_get_hdmi_info = 2131889649;
    public static final int wait_for_init_device = 2131889650;
    public static final int wait_for_scan_hdmi_device = 2131889651;
    public static final int wait_for_set_hdmi_resource_list = 2131889652;
    public static final int wait_for_setup_network = 2131889653;
    public static final int wait_iclick_match_code_finish = 2131889654;
    public static final int wait_room_default_create = 2131889656;
    public static final int wait_system_ready = 2131889657;
    public static final int wait_system_ready_failed = 2131889658;
    public static final int wait_upload_data = 2131889659;
    public static final int wait_upload_data_has_in_progress = 2131889660;
    public static final int waitting = 2131889662;
    public static final int warning = 2131889663;
    public static final int watch_security_device = 2131889664;
    public static final int water_panel_title_1 = 2131889665;
    public static final int water_panel_title_3 = 2131889666;
    public static final int water_panel_title_4 = 2131889667;
    public static final int web = 2131889668;
    public static final int wep_password_invalid = 2131889671;
    public static final int when_delete_room_and_delete_all_devices_in_it = 2131889677;
    /**
     * wifi, with no suffix, heads the wifi_ block because a name that is a prefix of another sorts
     * first. For the same reason wifi_secured precedes wifi_secured_with_status, which in turn
     * precedes wifi_security since 'e' (101) sorts below 'i' (105) after wifi_secur.
     */
    public static final int wifi = 2131889678;
    public static final int wifi_connectivity = 2131889685;
    public static final int wifi_default_gateway = 2131889687;
    public static final int wifi_default_ip_address = 2131889688;
    public static final int wifi_default_netmask = 2131889689;
    public static final int wifi_disabled = 2131889690;
    public static final int wifi_disconnected = 2131889691;
    public static final int wifi_dns1 = 2131889692;
    public static final int wifi_dns2 = 2131889693;
    public static final int wifi_error = 2131889694;
    public static final int wifi_fail_to_scan = 2131889695;
    public static final int wifi_gateway = 2131889696;
    public static final int wifi_gateway_device_mac = 2131889697;
    public static final int wifi_gateway_name = 2131889698;
    public static final int wifi_in_airplane_mode = 2131889699;
    public static final int wifi_ip_address = 2131889700;
    public static final int wifi_ip_settings_invalid_ip = 2131889701;
    public static final int wifi_ip_settings_titlebar = 2131889702;
    public static final int wifi_mac = 2131889703;
    public static final int wifi_mudole_params = 2131889705;
    public static final int wifi_netmask = 2131889706;
    public static final int wifi_not_in_range = 2131889707;
    public static final int wifi_pwd = 2131889708;
    public static final int wifi_remembered = 2131889709;
    public static final int wifi_secured = 2131889710;
    public static final int wifi_secured_with_status = 2131889711;
    public static final int wifi_security = 2131889712;
    public static final int wifi_security_level_wpa_wpa2 = 2131889713;
    public static final int wifi_sigal_level_low = 2131889714;
    public static final int wifi_ssid = 2131889715;
    public static final int wifi_starting = 2131889718;
    public static final int wifi_stopping = 2131889720;
    public static final int wifi_use_static_ip = 2131889723;
    public static final int wind_speed_direction_auto = 2131889724;
    public static final int wind_speed_direction_manual = 2131889725;
    public static final int work_mode_cold_doing = 2131889726;
    public static final int work_mode_hot_doing = 2131889727;
    public static final int work_mode_idle_doing = 2131889728;
    /**
     * The values jump from 2131889728 on work_mode_idle_doing to 2131889761 here, a step of 33,
     * the widest in this list. Only order, not contiguity, links neighbouring values.
     */
    public static final int xinfengji_status_work_mode_shengdian = 2131889761;
    public static final int xinfengji_status_work_mode_shushi = 2131889762;
    public static final int xinfengji_status_work_mode_zhineng = 2131889763;
    public static final int yes = 2131889764;
    /**
     * Digits inside names order as characters, so zhuji_1_ entries come before zhuji_2_ entries.
     * Each group lists alarm, diefa_off_fault, then diefa_on_fault, because 'a' precedes 'd', and
     * after diefa_o 'f' (102) precedes 'n' (110).
     */
    public static final int zhuji_1_alarm = 2131889765;
    public static final int zhuji_1_diefa_off_fault = 2131889766;
    public static final int zhuji_1_diefa_on_fault = 2131889767;
    public static final int zhuji_2_alarm = 2131889768;
    public static final int zhuji_2_diefa_off_fault = 2131889769;
    public static final int zhuji_2_diefa_on_fault = 2131889770;
    public static final int zhuji_chushui = 2131889771;
    public static final int zhuji_huishui = 2131889772;
    /**
     * This last entry holds 2131889773, the largest value in the class, which is 15593874 below
     * Integer.MAX_VALUE (2147483647). So every identifier here is a positive value within int
     * range, and one added after it in sorted order must stay at or below that limit.
     */
    public static final int zuhe_tip_one_key_optimize_for_add_device = 2131889773;
}
