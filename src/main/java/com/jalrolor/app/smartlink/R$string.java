/*
 * Maps each of a long list of names to a fixed int, all held as public static final fields of one
 * final class that has no methods, no changing state and no order of calls to respect. Each value
 * starts with the same upper bits, 0x7f12, and each is strictly greater than the one declared
 * above it, so no two fields share a number. The numbers are not one continuous run, so code must
 * not derive one field's value from another by arithmetic unless the run between them is unbroken.
 * Each field is a compile-time constant, so javac copies its number into every class that reads
 * it.
 */
package com.jalrolor.app.smartlink;

/**
 * The fields are plain ints, so the compiler does not stop one of these identifiers from being
 * passed where some other int is expected, or the reverse. Because every value is distinct and
 * constant, any set of them can serve as case labels in one switch without a duplicate-label
 * error. Editing a number here changes only classes compiled afterwards: an already compiled
 * reader keeps the number it copied until it is rebuilt.
 */
public final class R$string {

    /**
     * The list opens at 0x7f120b14, the smallest value in the class, and climbs by exactly one per
     * field down to 0x7f120b2f. That is 28 values with no hole: 0x2f minus 0x14 is 27, plus one.
     */
    public static final int super_iCLICK_study_code_tip = 0x7f120b14;
    public static final int super_iCLICK_test_code_step1_tip = 0x7f120b15;
    public static final int super_iCLICK_test_code_step2_tip = 0x7f120b16;
    public static final int super_panel = 0x7f120b17;
    public static final int super_panel_list = 0x7f120b18;
    public static final int super_panel_new = 0x7f120b19;
    public static final int super_remote = 0x7f120b1a;
    public static final int super_repeater = 0x7f120b1b;
    /**
     * The ten numbered error fields occupy 0x7f120b1c to 0x7f120b25 in digit order, so error digit
     * d sits at 0x7f120b1c + d. For example, d = 7 gives 0x7f120b23, which is
     * super_repeater_error_07. A lookup by offset has no check of its own: d = 10 gives
     * 0x7f120b26, the _unknown field, and d = 11 gives 0x7f120b27, super_repeater_ihome.
     */
    public static final int super_repeater_error_00 = 0x7f120b1c;
    public static final int super_repeater_error_01 = 0x7f120b1d;
    public static final int super_repeater_error_02 = 0x7f120b1e;
    public static final int super_repeater_error_03 = 0x7f120b1f;
    public static final int super_repeater_error_04 = 0x7f120b20;
    public static final int super_repeater_error_05 = 0x7f120b21;
    public static final int super_repeater_error_06 = 0x7f120b22;
    public static final int super_repeater_error_07 = 0x7f120b23;
    public static final int super_repeater_error_08 = 0x7f120b24;
    public static final int super_repeater_error_09 = 0x7f120b25;
    /**
     * _unknown sits directly after error_09 at 0x7f120b26, so it is the only value just past the
     * numbered run. A range test of 0x7f120b1c to 0x7f120b25 excludes it, while a test that stops
     * at 0x7f120b26 includes it.
     */
    public static final int super_repeater_error_unknown = 0x7f120b26;
    public static final int super_repeater_ihome = 0x7f120b27;
    public static final int super_repeater_list = 0x7f120b28;
    /**
     * The three match step tips are consecutive, so step n is 0x7f120b28 + n for n from 1 to 3.
     * For example, n = 2 gives 0x7f120b2a. Here n = 0 gives 0x7f120b28, which is
     * super_repeater_list, not a step.
     */
    public static final int super_repeater_match_code_step1_tip = 0x7f120b29;
    public static final int super_repeater_match_code_step2_tip = 0x7f120b2a;
    public static final int super_repeater_match_code_step3_tip = 0x7f120b2b;
    public static final int super_repeater_new = 0x7f120b2c;
    public static final int super_repeater_rename = 0x7f120b2d;
    /**
     * The two test step tips are 0x7f120b2e and 0x7f120b2f, one apart, and they close the unbroken
     * opening run.
     */
    public static final int super_repeater_test_code_step1_tip = 0x7f120b2e;
    public static final int super_repeater_test_code_step2_tip = 0x7f120b2f;

    /**
     * The first hole comes here. The field above holds 0x7f120b2f and this one holds 0x7f120b31,
     * so no field in this class holds 0x7f120b30, and stepping up by one from the previous field
     * finds nothing.
     */
    public static final int switch_auto_rule_op_to_user = 0x7f120b31;
    public static final int switch_dpf_auto_rule_op_to_user = 0x7f120b32;
    /**
     * The value jumps again, from 0x7f120b32 to 0x7f120b35, so 0x7f120b33 and 0x7f120b34 belong to
     * no field. switch_off and switch_on are two apart, 0x7f120b35 and 0x7f120b37, with
     * switch_off_dianbiao between them. That means switch_on is not switch_off + 1.
     */
    public static final int switch_off = 0x7f120b35;
    public static final int switch_off_dianbiao = 0x7f120b36;
    public static final int switch_on = 0x7f120b37;
    public static final int switch_on_dianbiao = 0x7f120b38;
    /**
     * switch_text_off and switch_text_on are adjacent, 0x7f120b3b and 0x7f120b3c, with off below
     * on. They come after a hole of two numbers following 0x7f120b38.
     */
    public static final int switch_text_off = 0x7f120b3b;
    public static final int switch_text_on = 0x7f120b3c;
    public static final int sys_convert = 0x7f120b3d;
    /**
     * Three numbers are skipped after sys_convert, from 0x7f120b3d to 0x7f120b41. From here the
     * values run unbroken through tel at 0x7f120b6e, 46 fields in all: 0x6e minus 0x41 is 45, plus
     * one.
     */
    public static final int system_new_version_update = 0x7f120b41;
    public static final int system_new_version_update_error = 0x7f120b42;
    public static final int system_running_auth_bind = 0x7f120b43;
    public static final int system_running_auth_login = 0x7f120b44;
    public static final int system_running_core_service_run = 0x7f120b45;
    public static final int system_running_core_service_stop = 0x7f120b46;
    public static final int system_running_device_app_launch_check_alarm = 0x7f120b47;
    public static final int system_running_device_reboot = 0x7f120b48;
    public static final int system_running_device_shutdown = 0x7f120b49;
    public static final int system_running_enter_system = 0x7f120b4a;
    public static final int system_running_error = 0x7f120b4b;
    public static final int system_running_host_link_plan_close = 0x7f120b4c;
    public static final int system_running_host_link_plan_frequency = 0x7f120b4d;
    public static final int system_running_host_link_plan_open = 0x7f120b4e;
    public static final int system_running_host_link_plan_temp = 0x7f120b4f;
    /**
     * connected and disconnected are adjacent, 0x7f120b50 and 0x7f120b51. A choice between the two
     * reads more safely through the field names than through a computed offset, since the names
     * keep working if the numbers change.
     */
    public static final int system_running_status_connected = 0x7f120b50;
    public static final int system_running_status_disconnected = 0x7f120b51;
    public static final int system_running_sync_account = 0x7f120b52;
    /**
     * The three sync-by-user fields sit in three different spots in the list, 0x7f120b53 and
     * 0x7f120b54 here and others nearby. They do not form a group that can be walked by offset.
     */
    public static final int system_running_sync_account_by_user = 0x7f120b53;
    public static final int system_running_sync_by_user = 0x7f120b54;
    public static final int system_running_sync_device_add = 0x7f120b55;
    public static final int system_running_sync_device_delete = 0x7f120b56;
    public static final int system_running_sync_device_lan_config_change = 0x7f120b57;
    public static final int system_running_sync_device_temp_curve_update = 0x7f120b58;
    public static final int system_running_sync_device_update = 0x7f120b59;
    public static final int system_running_sync_dian_price = 0x7f120b5a;
    public static final int system_running_sync_download = 0x7f120b5b;
    public static final int system_running_sync_home = 0x7f120b5c;
    public static final int system_running_sync_lan_config = 0x7f120b5d;
    public static final int system_running_sync_service_run = 0x7f120b5e;
    public static final int system_running_sync_service_stop = 0x7f120b5f;
    public static final int system_running_sync_time_event = 0x7f120b60;
    public static final int system_running_sync_time_event_for_device = 0x7f120b61;
    public static final int system_running_sync_upload = 0x7f120b62;
    /**
     * DESK_STATUS, in upper case, is placed before failed and holds the lower number, 0x7f120b63
     * against 0x7f120b64, so the order of upload-related values follows their placement here.
     */
    public static final int system_running_sync_upload_DESK_STATUS = 0x7f120b63;
    public static final int system_running_sync_upload_failed = 0x7f120b64;
    public static final int tab_choose_iclick_device = 0x7f120b65;
    public static final int tab_choose_iclick_scene = 0x7f120b66;
    public static final int tab_device = 0x7f120b67;
    public static final int tab_inspect = 0x7f120b68;
    public static final int tab_me = 0x7f120b69;
    public static final int tab_online_service = 0x7f120b6a;
    public static final int tab_remoter = 0x7f120b6b;
    public static final int tab_report = 0x7f120b6c;
    public static final int tcp_udp_settings = 0x7f120b6d;
    public static final int tel = 0x7f120b6e;
    /**
     * One number, 0x7f120b6f, has no field between tel and this line. From here the run is
     * unbroken through 0x7f120b83, 20 values: 0x83 minus 0x70 is 19, plus one.
     */
    public static final int temp_curve_time_hint = 0x7f120b70;
    public static final int temp_curve_unit_hint = 0x7f120b71;
    public static final int test_code_fail_save_tip = 0x7f120b72;
    public static final int test_code_fail_step1_tip = 0x7f120b73;
    public static final int test_code_get_progress_tip = 0x7f120b74;
    public static final int test_code_get_response = 0x7f120b75;
    public static final int test_code_no_get_response = 0x7f120b76;
    public static final int test_code_prev_key = 0x7f120b77;
    /**
     * The four scene2 step tips run from 0x7f120b78 to 0x7f120b7b, so scene2 step n is 0x7f120b77
     * + n for n from 1 to 4. n = 0 gives 0x7f120b77, which is test_code_prev_key.
     */
    public static final int test_code_scene2_step1_tip = 0x7f120b78;
    public static final int test_code_scene2_step2_tip = 0x7f120b79;
    public static final int test_code_scene2_step3_tip = 0x7f120b7a;
    public static final int test_code_scene2_step4_tip = 0x7f120b7b;
    /**
     * Plain step n is 0x7f120b7b + n for n from 1 to 4, for example n = 3 gives 0x7f120b7e. n = 0
     * lands on 0x7f120b7b, which is scene2 step 4, so the two step groups touch with no separator.
     */
    public static final int test_code_step1_tip = 0x7f120b7c;
    public static final int test_code_step2_tip = 0x7f120b7d;
    public static final int test_code_step3_tip = 0x7f120b7e;
    public static final int test_code_step4_tip = 0x7f120b7f;
    /**
     * The two success step tips, 0x7f120b80 and 0x7f120b81, follow plain step 4 at 0x7f120b7f
     * directly.
     */
    public static final int test_code_success_step1_tip = 0x7f120b80;
    public static final int test_code_success_step2_tip = 0x7f120b81;
    public static final int text_ac_indoor_unit_device = 0x7f120b82;
    public static final int text_ac_ir_device = 0x7f120b83;
    /**
     * The largest hole comes here. After 0x7f120b83 the next value is 0x7f120b8a, so the six
     * numbers 0x7f120b84 to 0x7f120b89 belong to no field. From here the values run unbroken to
     * 0x7f120bf1, 104 fields.
     */
    public static final int text_achost_device = 0x7f120b8a;
    public static final int text_achost_linkage = 0x7f120b8b;
    public static final int text_achost_temp_linkage = 0x7f120b8c;
    /**
     * The template key fields, from back through vol_up, fill 0x7f120b8d to 0x7f120ba5, 25
     * consecutive values. They are ordered by name, not by any key layout, so neighbouring numbers
     * are not neighbouring keys.
     */
    public static final int text_activity_template_device_key_back = 0x7f120b8d;
    public static final int text_activity_template_device_key_curtain_close = 0x7f120b8e;
    public static final int text_activity_template_device_key_curtain_open = 0x7f120b8f;
    public static final int text_activity_template_device_key_curtain_pause = 0x7f120b90;
    public static final int text_activity_template_device_key_down = 0x7f120b91;
    public static final int text_activity_template_device_key_game = 0x7f120b92;
    public static final int text_activity_template_device_key_game_hdmi = 0x7f120b93;
    public static final int text_activity_template_device_key_home = 0x7f120b94;
    public static final int text_activity_template_device_key_left = 0x7f120b95;
    public static final int text_activity_template_device_key_menu = 0x7f120b96;
    public static final int text_activity_template_device_key_movie = 0x7f120b97;
    public static final int text_activity_template_device_key_movie_hdmi = 0x7f120b98;
    public static final int text_activity_template_device_key_music = 0x7f120b99;
    public static final int text_activity_template_device_key_music_hdmi = 0x7f120b9a;
    public static final int text_activity_template_device_key_mute = 0x7f120b9b;
    public static final int text_activity_template_device_key_ok = 0x7f120b9c;
    public static final int text_activity_template_device_key_power = 0x7f120b9d;
    public static final int text_activity_template_device_key_power_off = 0x7f120b9e;
    public static final int text_activity_template_device_key_power_on = 0x7f120b9f;
    public static final int text_activity_template_device_key_right = 0x7f120ba0;
    public static final int text_activity_template_device_key_tv = 0x7f120ba1;
    public static final int text_activity_template_device_key_tv_hdmi = 0x7f120ba2;
    public static final int text_activity_template_device_key_up = 0x7f120ba3;
    public static final int text_activity_template_device_key_vol_down = 0x7f120ba4;
    public static final int text_activity_template_device_key_vol_up = 0x7f120ba5;
    public static final int text_administration_account = 0x7f120ba6;
    public static final int text_ai_hub_remote_test_code = 0x7f120ba7;
    public static final int text_alarm_device = 0x7f120ba8;
    public static final int text_app_account_pwd_hint = 0x7f120ba9;
    public static final int text_aqi_indoor_change_day_free = 0x7f120baa;
    /**
     * Each of co2, humidity, jiaquan and temp has four fields: base, _2, _2_with_unit and _label.
     * In each case _label is the base + 3. For example, co2 at 0x7f120bab has its _label at
     * 0x7f120bae.
     */
    public static final int text_aqi_indoor_co2 = 0x7f120bab;
    public static final int text_aqi_indoor_co2_2 = 0x7f120bac;
    public static final int text_aqi_indoor_co2_2_with_unit = 0x7f120bad;
    public static final int text_aqi_indoor_co2_label = 0x7f120bae;
    public static final int text_aqi_indoor_humidity = 0x7f120baf;
    public static final int text_aqi_indoor_humidity_2 = 0x7f120bb0;
    public static final int text_aqi_indoor_humidity_2_with_unit = 0x7f120bb1;
    public static final int text_aqi_indoor_humidity_label = 0x7f120bb2;
    public static final int text_aqi_indoor_jiaquan = 0x7f120bb3;
    public static final int text_aqi_indoor_jiaquan_2 = 0x7f120bb4;
    public static final int text_aqi_indoor_jiaquan_2_with_unit = 0x7f120bb5;
    public static final int text_aqi_indoor_jiaquan_label = 0x7f120bb6;
    public static final int text_aqi_indoor_outdoor_pm_2_5 = 0x7f120bb7;
    public static final int text_aqi_indoor_pm_10_label = 0x7f120bb8;
    public static final int text_aqi_indoor_pm_1_0_label = 0x7f120bb9;
    public static final int text_aqi_indoor_pm_2_5 = 0x7f120bba;
    public static final int text_aqi_indoor_pm_2_5_label = 0x7f120bbb;
    public static final int text_aqi_indoor_temp = 0x7f120bbc;
    public static final int text_aqi_indoor_temp_2 = 0x7f120bbd;
    public static final int text_aqi_indoor_temp_2_with_unit = 0x7f120bbe;
    public static final int text_aqi_indoor_temp_label = 0x7f120bbf;
    /**
     * tvoc breaks the pattern above with an extra _3_with_unit, so its _label is the base + 4:
     * 0x7f120bc0 + 4 = 0x7f120bc4. The unit fields that follow shift every later value. A base + 3
     * rule here would return 0x7f120bc3, the _3_with_unit field.
     */
    public static final int text_aqi_indoor_tvoc = 0x7f120bc0;
    public static final int text_aqi_indoor_tvoc_2 = 0x7f120bc1;
    public static final int text_aqi_indoor_tvoc_2_with_unit = 0x7f120bc2;
    public static final int text_aqi_indoor_tvoc_3_with_unit = 0x7f120bc3;
    public static final int text_aqi_indoor_tvoc_label = 0x7f120bc4;
    public static final int text_aqi_indoor_tvoc_level_unit = 0x7f120bc5;
    public static final int text_aqi_indoor_tvoc_mg_unit = 0x7f120bc6;
    public static final int text_aqi_level = 0x7f120bc7;
    public static final int text_aqi_level_label = 0x7f120bc8;
    public static final int text_aqi_level_label_en = 0x7f120bc9;
    public static final int text_aqi_outdoor_humidity = 0x7f120bca;
    public static final int text_aqi_outdoor_humidity_label = 0x7f120bcb;
    public static final int text_aqi_outdoor_moisture_content = 0x7f120bcc;
    public static final int text_aqi_outdoor_moisture_content_label = 0x7f120bcd;
    public static final int text_aqi_outdoor_pm_2_5 = 0x7f120bce;
    public static final int text_aqi_outdoor_pm_2_5_label = 0x7f120bcf;
    public static final int text_aqi_outdoor_temp = 0x7f120bd0;
    public static final int text_aqi_outdoor_temp_label = 0x7f120bd1;
    public static final int text_aqi_pm_10_with_unit = 0x7f120bd2;
    public static final int text_aqi_pm_2_5 = 0x7f120bd3;
    public static final int text_aqi_pm_2_5_label = 0x7f120bd4;
    public static final int text_aqi_pm_2_5_with_unit = 0x7f120bd5;
    public static final int text_aqi_remind_status = 0x7f120bd6;
    /**
     * The two bit fields are adjacent, so bit n is 0x7f120bd7 + n for n of 0 or 1. n = 2 gives
     * 0x7f120bd9, which is text_aqi_remind_status_label, not a third bit.
     */
    public static final int text_aqi_remind_status_bit0 = 0x7f120bd7;
    public static final int text_aqi_remind_status_bit1 = 0x7f120bd8;
    public static final int text_aqi_remind_status_label = 0x7f120bd9;
    public static final int text_aqi_xinfeng_huifeng_humidity = 0x7f120bda;
    public static final int text_aqi_xinfeng_huifeng_humidity_label = 0x7f120bdb;
    public static final int text_aqi_xinfeng_huifeng_moisture_content_label = 0x7f120bdc;
    public static final int text_aqi_xinfeng_huifeng_temp = 0x7f120bdd;
    public static final int text_aqi_xinfeng_huifeng_temp_label = 0x7f120bde;
    public static final int text_aqi_xinfeng_indoor_humidity_label = 0x7f120bdf;
    public static final int text_aqi_xinfeng_indoor_moisture_content = 0x7f120be0;
    public static final int text_aqi_xinfeng_indoor_moisture_content_label = 0x7f120be1;
    public static final int text_aqi_xinfeng_indoor_temp = 0x7f120be2;
    public static final int text_aqi_xinfeng_indoor_temp_label = 0x7f120be3;
    public static final int text_aqi_xinfeng_pm_2_5 = 0x7f120be4;
    public static final int text_auto_mode = 0x7f120be5;
    public static final int text_bianbi = 0x7f120be6;
    public static final int text_ble_control_sub_system = 0x7f120be7;
    public static final int text_ble_flag = 0x7f120be8;
    public static final int text_ble_mac = 0x7f120be9;
    public static final int text_bxk_room_name = 0x7f120bea;
    public static final int text_central_hub = 0x7f120beb;
    public static final int text_central_hub_or_other = 0x7f120bec;
    public static final int text_collect_device_status = 0x7f120bed;
    public static final int text_com_address = 0x7f120bee;
    public static final int text_command_code_hint = 0x7f120bef;
    public static final int text_common_models = 0x7f120bf0;
    public static final int text_common_pinpai = 0x7f120bf1;
    /**
     * One number, 0x7f120bf2, has no field between text_common_pinpai and this line. From here the
     * run is unbroken to 0x7f120c3c, 74 fields: 0xc3c minus 0xbf3 is 0x49, or 73, plus one.
     */
    public static final int text_date = 0x7f120bf3;
    public static final int text_decimal_format = 0x7f120bf4;
    public static final int text_default = 0x7f120bf5;
    public static final int text_default_env_activity_template_name = 0x7f120bf6;
    public static final int text_default_light_activity_template_name = 0x7f120bf7;
    public static final int text_default_media_activity_template_name = 0x7f120bf8;
    public static final int text_default_uart = 0x7f120bf9;
    public static final int text_device_address = 0x7f120bfa;
    public static final int text_device_multi_fun_key_name = 0x7f120bfb;
    public static final int text_device_setname = 0x7f120bfc;
    public static final int text_device_system_enter_water_temp = 0x7f120bfd;
    public static final int text_device_system_hot_water_temp = 0x7f120bfe;
    public static final int text_device_system_leave_water_temp = 0x7f120bff;
    public static final int text_device_system_outdoor_env_temp = 0x7f120c00;
    public static final int text_device_system_outdoor_exhaust_temp = 0x7f120c01;
    public static final int text_device_system_outdoor_pipe_temp = 0x7f120c02;
    public static final int text_device_system_return_air_temp = 0x7f120c03;
    public static final int text_device_system_return_water_temp = 0x7f120c04;
    public static final int text_device_system_running_dianliu = 0x7f120c05;
    public static final int text_device_system_running_frequency = 0x7f120c06;
    public static final int text_device_system_running_mode = 0x7f120c07;
    /**
     * text_device_system_status_off and _on are adjacent, 0x7f120c08 then 0x7f120c09, off first.
     * Unlike switch_off and switch_on, these can be told apart by adding one.
     */
    public static final int text_device_system_status_off = 0x7f120c08;
    public static final int text_device_system_status_on = 0x7f120c09;
    public static final int text_device_system_switch_status = 0x7f120c0a;
    public static final int text_device_system_water_supply_temp = 0x7f120c0b;
    public static final int text_dpf_device = 0x7f120c0c;
    public static final int text_dpf_fan_device = 0x7f120c0d;
    public static final int text_dpf_gateway = 0x7f120c0e;
    public static final int text_dpf_modbus_allInOne_gateway = 0x7f120c0f;
    public static final int text_dpf_modbus_gateway = 0x7f120c10;
    public static final int text_dpf_rf433_gateway = 0x7f120c11;
    public static final int text_expander_or_living_hub = 0x7f120c12;
    public static final int text_fan_dpf_rule_exist = 0x7f120c13;
    public static final int text_fan_dpf_rule_link_path_exist = 0x7f120c14;
    public static final int text_fan_frequency = 0x7f120c15;
    public static final int text_fan_max_frequency = 0x7f120c16;
    public static final int text_fan_min_frequency = 0x7f120c17;
    public static final int text_flow_diameter = 0x7f120c18;
    public static final int text_flow_k = 0x7f120c19;
    public static final int text_flow_q = 0x7f120c1a;
    public static final int text_flow_v = 0x7f120c1b;
    public static final int text_gen_rf_device = 0x7f120c1c;
    public static final int text_gen_special_rf_device = 0x7f120c1d;
    public static final int text_goods_detail = 0x7f120c1e;
    public static final int text_hid_modifier_key = 0x7f120c1f;
    public static final int text_hid_normal_key = 0x7f120c20;
    public static final int text_integrator_shop = 0x7f120c21;
    public static final int text_ip_bridge = 0x7f120c22;
    public static final int text_ip_device = 0x7f120c23;
    public static final int text_ip_host_type_modbus_tcp = 0x7f120c24;
    /**
     * IR output n is 0x7f120c24 + n for n from 1 to 3. n = 0 gives 0x7f120c24,
     * text_ip_host_type_modbus_tcp, and n = 4 gives 0x7f120c28, text_ir_port_output_aihub.
     */
    public static final int text_ir_output1 = 0x7f120c25;
    public static final int text_ir_output2 = 0x7f120c26;
    public static final int text_ir_output3 = 0x7f120c27;
    public static final int text_ir_port_output_aihub = 0x7f120c28;
    public static final int text_jf_add = 0x7f120c29;
    /**
     * The six key type fields fill 0x7f120c2a to 0x7f120c2f in name order. Their numbers carry no
     * ordering meaning beyond that.
     */
    public static final int text_key_type_2_4g = 0x7f120c2a;
    public static final int text_key_type_ble = 0x7f120c2b;
    public static final int text_key_type_ir = 0x7f120c2c;
    public static final int text_key_type_learned_ir = 0x7f120c2d;
    public static final int text_key_type_rf315 = 0x7f120c2e;
    public static final int text_key_type_rf433 = 0x7f120c2f;
    public static final int text_living_room_hub = 0x7f120c30;
    public static final int text_living_room_hub_or_mc = 0x7f120c31;
    public static final int text_luntan_account_name_hint = 0x7f120c32;
    public static final int text_luntan_account_pwd_hint = 0x7f120c33;
    public static final int text_manual_mode = 0x7f120c34;
    public static final int text_maquay_uart = 0x7f120c35;
    public static final int text_mc_hub = 0x7f120c36;
    public static final int text_mijia_aihub = 0x7f120c37;
    public static final int text_modbus = 0x7f120c38;
    public static final int text_modbus_hostno = 0x7f120c39;
    public static final int text_my_customer_list = 0x7f120c3a;
    public static final int text_my_order_list = 0x7f120c3b;
    public static final int text_not_ac_ir_device = 0x7f120c3c;
    /**
     * Holes come close together here. Two numbers are skipped before 0x7f120c3f, one before
     * 0x7f120c42 and one before 0x7f120c45. From there the run is unbroken to 0x7f120c69, 37
     * fields.
     */
    public static final int text_other = 0x7f120c3f;
    public static final int text_print_production = 0x7f120c40;
    public static final int text_production_environment = 0x7f120c42;
    public static final int text_project_name = 0x7f120c43;
    public static final int text_record_date = 0x7f120c45;
    public static final int text_relay_out_number = 0x7f120c46;
    public static final int text_rfaddress = 0x7f120c47;
    public static final int text_security_device = 0x7f120c48;
    public static final int text_set_activity_template_name = 0x7f120c49;
    public static final int text_set_date = 0x7f120c4a;
    public static final int text_set_repeat_day = 0x7f120c4b;
    public static final int text_set_time = 0x7f120c4c;
    public static final int text_sockb = 0x7f120c4d;
    public static final int text_status_errorCode = 0x7f120c4e;
    public static final int text_status_system_switch = 0x7f120c4f;
    public static final int text_status_temp = 0x7f120c50;
    public static final int text_status_wind_speed = 0x7f120c51;
    public static final int text_status_work_mode = 0x7f120c52;
    public static final int text_store_desk_no = 0x7f120c53;
    public static final int text_study_rf_device = 0x7f120c54;
    public static final int text_system_running_status = 0x7f120c55;
    public static final int text_system_running_status_label = 0x7f120c56;
    public static final int text_tcp_gateway_ip = 0x7f120c57;
    public static final int text_tcp_gateway_port = 0x7f120c58;
    public static final int text_test_connect = 0x7f120c59;
    public static final int text_time_delay = 0x7f120c5a;
    public static final int text_time_duration = 0x7f120c5b;
    public static final int text_tv_channel = 0x7f120c5c;
    public static final int text_uart = 0x7f120c5d;
    public static final int text_uart_listen_rule_action_name = 0x7f120c5e;
    public static final int text_uart_listen_rule_condition = 0x7f120c5f;
    public static final int text_uart_port = 0x7f120c60;
    public static final int text_uart_port1_output_aihub = 0x7f120c61;
    public static final int text_uart_port_output_all = 0x7f120c62;
    public static final int text_uart_port_output_expander = 0x7f120c63;
    /**
     * Expander com n is 0x7f120c63 + n for n from 1 to 5. For example, n = 5 gives 0x7f120c68. n =
     * 0 gives the unnumbered text_uart_port_output_expander at 0x7f120c63, and n = 6 gives
     * 0x7f120c69, text_ubbind_device_and_restore_jf.
     */
    public static final int text_uart_port_output_expander_com1 = 0x7f120c64;
    public static final int text_uart_port_output_expander_com2 = 0x7f120c65;
    public static final int text_uart_port_output_expander_com3 = 0x7f120c66;
    public static final int text_uart_port_output_expander_com4 = 0x7f120c67;
    public static final int text_uart_port_output_expander_com5 = 0x7f120c68;
    public static final int text_ubbind_device_and_restore_jf = 0x7f120c69;
    /**
     * Three numbers, 0x7f120c6a to 0x7f120c6c, have no field. The volume fields run 0x7f120c6d to
     * 0x7f120c6f in name order: down, mute, up.
     */
    public static final int text_volume_down = 0x7f120c6d;
    public static final int text_volume_mute = 0x7f120c6e;
    public static final int text_volume_up = 0x7f120c6f;
    public static final int text_vrf_address = 0x7f120c70;
    public static final int text_wifi_gateway_test_mode_advanced_setup = 0x7f120c71;
    public static final int text_wifi_gateway_test_mode_advanced_setup_step1 = 0x7f120c72;
    public static final int text_wifi_gateway_test_mode_advanced_setup_step2 = 0x7f120c73;
    public static final int text_wifi_gateway_test_mode_quick_uart_setup = 0x7f120c74;
    public static final int text_wifi_mac = 0x7f120c75;
    public static final int text_xinfeng_device = 0x7f120c76;
    /**
     * One number is skipped before this field's 0x7f120c78. Then five more, 0x7f120c79 to
     * 0x7f120c7d, come before time_end, so this stretch cannot be walked by adding one.
     */
    public static final int the_other_platform_device = 0x7f120c78;
    /**
     * time_end holds the lower number, 0x7f120c7e, and time_start the higher, 0x7f120c7f, because
     * the values follow name order, not start-then-end order.
     */
    public static final int time_end = 0x7f120c7e;
    public static final int time_start = 0x7f120c7f;
    /**
     * After one skipped number, 0x7f120c80, the closing run from here to the last field is
     * unbroken: 11 values from 0x7f120c81 to 0x7f120c8b.
     */
    public static final int timer_event_checkbox = 0x7f120c81;
    public static final int timer_event_end_time_more_than_start_time_condition = 0x7f120c82;
    public static final int timer_event_repeat = 0x7f120c83;
    public static final int timer_event_set_temp = 0x7f120c84;
    public static final int timer_event_start_time_less_than_now = 0x7f120c85;
    public static final int timer_event_start_time_more_than_end_time = 0x7f120c86;
    public static final int timer_event_start_time_now_same_day = 0x7f120c87;
    public static final int timer_event_time_end = 0x7f120c88;
    public static final int timer_event_time_start = 0x7f120c89;
    public static final int timer_event_type = 0x7f120c8a;
    /**
     * This is the largest value in the class. From 0x7f120b14 to 0x7f120c8b the span covers 376
     * numbers, 0x177 plus one, but only 346 fields are declared. That leaves 30 numbers held by no
     * field, which is why a range check over the whole span does not prove a value names a field
     * here.
     */
    public static final int timer_task_set_action = 0x7f120c8b;
}
