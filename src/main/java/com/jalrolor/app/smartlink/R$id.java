/*
 * Declares a fixed table of named int constants and nothing else: a final class with a private
 * constructor holds only public static final int fields, each set from a literal. Because every
 * initializer is a literal, the Java compiler treats each field as a compile-time constant. It
 * copies the number into every class that names the field, so an edited value reaches those
 * classes only when they are recompiled. The same property lets the fields serve directly as
 * switch case labels. The first field, BUTT, is 2131296259 and the last, yesterday_value, is
 * 2131298955, and many related names, such as the numbered action and condition groups, sit on
 * runs of consecutive values.
 */
package com.jalrolor.app.smartlink;

/**
 * Declared final so no subclass can exist, and its only constructor is private, so no instance can
 * be made from outside; every member is a static field read as R$id.name. The '$' is an ordinary
 * identifier character in Java, so references spell the class name exactly as written here.
 */
public final class R$id {
	/**
	 * Private and never called from inside the class, so an expression such as new R$id() fails to
	 * compile anywhere else; an instance would carry no instance fields or methods of its own in
	 * any case.
	 */
	private R$id(){
		// Only runs Object's no-argument constructor; there is no instance state to set up.
		super();
	}
    /**
     * BUTT, like ROUND and SQUARE, keeps an upper-case name, and Java field names are
     * case-sensitive, so a reference must match that spelling exactly. Being a compile-time
     * constant, case BUTT: in a switch compiles to the literal 2131296259, which is what allows
     * these fields to be used as case labels at all.
     */
    public static final int BUTT = 2131296259;
    /**
     * Its value is 5 above BUTT (2131296264 - 2131296259), so the numbers are not packed one per
     * field; code has to name the field it wants rather than reach it by adding an offset to a
     * neighbouring constant.
     */
    public static final int GridLayout1 = 2131296264;
    /**
     * ROUND is 3 above GridLayout1, and SQUARE is 6 above ROUND. When two of these fields appear
     * as labels in one switch they must keep different values, because the Java compiler rejects a
     * switch with duplicate case constants; any edit to a literal has to preserve that.
     */
    public static final int ROUND = 2131296267;
    public static final int SQUARE = 2131296273;
    /**
     * account_info_layout (2131296311) and account_input (2131296312) differ only in their suffix
     * and sit on neighbouring values. Both are plain ints, so passing one where the other was
     * meant compiles without complaint; the type system gives no protection against picking the
     * wrong field, only the resulting number differs.
     */
    public static final int account_info_layout = 2131296311;
    public static final int account_input = 2131296312;
    /**
     * The action10 fields take four consecutive values, 2131296314 to 2131296317, in the order
     * device_icon, device_name, layout, title, and action1 continues at 2131296318. action10 comes
     * first because, at the character after 'action1', it has '0' where action1 has '_', and '0'
     * has the lower character code.
     */
    public static final int action10_device_icon = 2131296314;
    public static final int action10_device_name = 2131296315;
    public static final int action10_layout = 2131296316;
    public static final int action10_title = 2131296317;
    /**
     * The same four-suffix layout repeats for action1 through action9, each group four above the
     * one before: action1_layout is 2131296320 and action2_layout 2131296324. Nothing in the class
     * enforces this spacing; it is only a property of the literals, so it is no basis for stepping
     * from one group to the next.
     */
    public static final int action1_device_icon = 2131296318;
    public static final int action1_device_name = 2131296319;
    public static final int action1_layout = 2131296320;
    public static final int action1_title = 2131296321;
    public static final int action2_device_icon = 2131296322;
    public static final int action2_device_name = 2131296323;
    public static final int action2_layout = 2131296324;
    public static final int action2_title = 2131296325;
    public static final int action3_device_icon = 2131296326;
    public static final int action3_device_name = 2131296327;
    public static final int action3_layout = 2131296328;
    public static final int action3_title = 2131296329;
    public static final int action4_device_icon = 2131296330;
    public static final int action4_device_name = 2131296331;
    public static final int action4_layout = 2131296332;
    public static final int action4_title = 2131296333;
    public static final int action5_device_icon = 2131296334;
    public static final int action5_device_name = 2131296335;
    public static final int action5_layout = 2131296336;
    public static final int action5_title = 2131296337;
    public static final int action6_device_icon = 2131296338;
    public static final int action6_device_name = 2131296339;
    public static final int action6_layout = 2131296340;
    public static final int action6_title = 2131296341;
    public static final int action7_device_icon = 2131296342;
    public static final int action7_device_name = 2131296343;
    public static final int action7_layout = 2131296344;
    public static final int action7_title = 2131296345;
    public static final int action8_device_icon = 2131296346;
    public static final int action8_device_name = 2131296347;
    public static final int action8_layout = 2131296348;
    public static final int action8_title = 2131296349;
    /**
     * action9_title, at 2131296353, closes the numbered action groups: ten groups of four fields
     * cover exactly 40 values, 2131296314 through 2131296353 (2131296353 - 2131296314 + 1 = 40),
     * and actionOptionAppDiscoveryMode takes the very next value.
     */
    public static final int action9_device_icon = 2131296350;
    public static final int action9_device_name = 2131296351;
    public static final int action9_layout = 2131296352;
    public static final int action9_title = 2131296353;
    /**
     * Nine actionOption fields fill 2131296354 through 2131296362. actionOptions, which differs by
     * the trailing s and the missing suffix, holds 2131296363. A slip between a prefixed field and
     * the plural one still compiles and silently yields a different number.
     */
    public static final int actionOptionAppDiscoveryMode = 2131296354;
    public static final int actionOptionDefenceOnOff = 2131296355;
    public static final int actionOptionKey = 2131296356;
    public static final int actionOptionScene = 2131296357;
    public static final int actionOptionSemaphore = 2131296358;
    public static final int actionOptionSms = 2131296359;
    public static final int actionOptionTimeDelay = 2131296360;
    public static final int actionOptionUART = 2131296361;
    public static final int actionOptionWarning = 2131296362;
    public static final int actionOptions = 2131296363;
    /**
     * action_arrow_icon is 2131296364 while the next field, action_delete, is 2131296374, a step
     * of 10 rather than 1, so two fields adjacent in the listing are not necessarily adjacent in
     * value.
     */
    public static final int action_arrow_icon = 2131296364;
    public static final int action_delete = 2131296374;
    public static final int action_device_icon = 2131296375;
    public static final int action_device_name = 2131296376;
    public static final int action_guide_layout = 2131296378;
    /**
     * action_layout (2131296380), actions_layout (2131296393) and the numbered action1_layout
     * (2131296320) are three separate constants despite their near-identical spelling; each stands
     * for its own value, and choosing the wrong one gives a different id rather than an error.
     */
    public static final int action_layout = 2131296380;
    public static final int action_menu_view = 2131296383;
    public static final int action_more_layout = 2131296387;
    public static final int action_title = 2131296390;
    /**
     * actions is 2131296391, one above action_title, while find_actions, a name that contains it,
     * is a separate field at 2131297499, 1108 higher; a shared word in two names says nothing
     * about how close their values are.
     */
    public static final int actions = 2131296391;
    public static final int actions_layout = 2131296393;
    public static final int addLayout = 2131296396;
    public static final int address_input = 2131296397;
    /**
     * adsViewPager (2131296399) and the plain viewPager (2131298868) are separate fields 2469
     * apart; only the full name selects between them.
     */
    public static final int adsViewPager = 2131296399;
    public static final int all_off_list = 2131296412;
    public static final int all_on_list = 2131296413;
    public static final int anticlockwise = 2131296420;
    /**
     * appBarLayout (2131296421) and app_bar_layout (2131296425) use the same words in two naming
     * styles yet are distinct fields four apart, and app_bar (2131296424) is a third; a reference
     * must use the exact spelling of the intended one.
     */
    public static final int appBarLayout = 2131296421;
    public static final int app_bar = 2131296424;
    public static final int app_bar_layout = 2131296425;
    public static final int app_copyright_name = 2131296426;
    /**
     * app_db_version_name (2131296428), app_new_version_name (2131296433), app_version
     * (2131296435) and app_version_name (2131296436) are four version-related names with four
     * different values; only the last two are consecutive.
     */
    public static final int app_db_version_name = 2131296428;
    public static final int app_device_token = 2131296429;
    public static final int app_logo = 2131296430;
    public static final int app_new_version_name = 2131296433;
    public static final int app_version = 2131296435;
    public static final int app_version_name = 2131296436;
    public static final int apply_pre_account_container = 2131296437;
    /**
     * The four aqi fields run 2131296438 to 2131296441 without a gap. aqi_remind_status_input is
     * not the same constant as button_aqi_remind_status, which sits 197 higher at 2131296638.
     */
    public static final int aqi_level_image = 2131296438;
    public static final int aqi_level_text = 2131296439;
    public static final int aqi_level_text_desc = 2131296440;
    public static final int aqi_remind_status_input = 2131296441;
    /**
     * arrow_right (2131296465) is 24 above the last aqi field and is separate from
     * action_arrow_icon and flag_arrow; each arrow-named field has its own value.
     */
    public static final int arrow_right = 2131296465;
    public static final int audio_control = 2131296468;
    /**
     * ralviMexItemDetailViewRoot and ralviMexItemViewRoot take 2131296473 and 2131296474, between
     * audio_control (2131296468) and auto_rule_add (2131296476). Their place follows the value
     * sequence, not alphabetical order of the names, so sorting by name does not show a field's
     * numeric neighbours.
     */
    public static final int ralviMexItemDetailViewRoot = 2131296473;
    public static final int ralviMexItemViewRoot = 2131296474;
    /**
     * The five auto_rule fields take 2131296476 through 2131296480 in a row. auto_rule_delete
     * (2131296479) and command_auto_rule_delete (2131297058) share a suffix but not a value, 579
     * apart, so the prefix is part of what a caller must match.
     */
    public static final int auto_rule_add = 2131296476;
    public static final int auto_rule_change = 2131296477;
    public static final int auto_rule_choose_condition = 2131296478;
    public static final int auto_rule_delete = 2131296479;
    public static final int auto_rule_list_change = 2131296480;
    public static final int avator = 2131296481;
    public static final int average_flow_input = 2131296482;
    /**
     * back_layout, back_name, back_switch and back_value occupy 2131296484 to 2131296487. The same
     * layout, name, switch, value order on four consecutive values recurs for backlight_mode,
     * battery_indicator, ble_keep_alive, floor_indicator, power_saving_mode, trackball_direction
     * and trackball_mode.
     */
    public static final int back_layout = 2131296484;
    public static final int back_name = 2131296485;
    public static final int back_switch = 2131296486;
    public static final int back_value = 2131296487;
    public static final int backlight_mode_layout = 2131296488;
    public static final int backlight_mode_name = 2131296489;
    public static final int backlight_mode_switch = 2131296490;
    public static final int backlight_mode_value = 2131296491;
    /**
     * battery_indicator starts at 2131296500, 9 above backlight_mode_value (2131296491), yet keeps
     * the same four-suffix order internally; the gap between groups varies, so only offsets within
     * one quartet are regular.
     */
    public static final int battery_indicator_layout = 2131296500;
    public static final int battery_indicator_name = 2131296501;
    public static final int battery_indicator_switch = 2131296502;
    public static final int battery_indicator_value = 2131296503;
    /**
     * baudRateSpinner (2131296504) is separate from uart_baudrates_spinner (2131298817) and
     * uart1_baudrates_spinner (2131298813); three baud-rate names map to three unrelated values.
     */
    public static final int baudRateSpinner = 2131296504;
    public static final int beizhu = 2131296507;
    public static final int bianbi_input = 2131296508;
    public static final int bianbi_layout = 2131296509;
    public static final int biao_status = 2131296510;
    /**
     * ble_address_input, ble_address_label and ble_address_layout occupy 2131296521 to 2131296523,
     * the ble_keep_alive quartet follows, and ble_name comes last at 2131296528, so ble_name is 7
     * above ble_address_input rather than next to it.
     */
    public static final int ble_address_input = 2131296521;
    public static final int ble_address_label = 2131296522;
    public static final int ble_address_layout = 2131296523;
    public static final int ble_keep_alive_layout = 2131296524;
    public static final int ble_keep_alive_name = 2131296525;
    public static final int ble_keep_alive_switch = 2131296526;
    public static final int ble_keep_alive_value = 2131296527;
    public static final int ble_name = 2131296528;
    /**
     * botelv_TableRow (2131296546) and botelv_input (2131296547) mix case styles within one
     * prefix; the capital T is part of the name and must be kept in every reference.
     */
    public static final int botelv_TableRow = 2131296546;
    public static final int botelv_input = 2131296547;
    public static final int bottom_extra_section = 2131296550;
    public static final int brand_input = 2131296554;
    /**
     * The seven brightness fields run without a gap from brightness_3duan (2131296555) to
     * brightness_wuji (2131296561). brightness_level_1 to brightness_level_3 sit 1, 2 and 3 above
     * brightness_3duan, but nothing links the digit in a name to its value.
     */
    public static final int brightness_3duan = 2131296555;
    public static final int brightness_level_1 = 2131296556;
    public static final int brightness_level_2 = 2131296557;
    public static final int brightness_level_3 = 2131296558;
    public static final int brightness_seekbar = 2131296559;
    public static final int brightness_seekbar_value = 2131296560;
    public static final int brightness_wuji = 2131296561;
    /**
     * Eighteen buscwp fields sit on consecutive values from 2131296563 to 2131296580. Each _addr
     * field is followed at +1 by its _addr_input partner, for example
     * buscwp_config_ctl_item_power_addr at 2131296564 and its input at 2131296565.
     */
    public static final int buscwp_config_ctl_item_power = 2131296563;
    public static final int buscwp_config_ctl_item_power_addr = 2131296564;
    public static final int buscwp_config_ctl_item_power_addr_input = 2131296565;
    public static final int buscwp_config_ctl_item_temp = 2131296566;
    public static final int buscwp_config_ctl_item_temp_addr = 2131296567;
    public static final int buscwp_config_ctl_item_temp_addr_input = 2131296568;
    public static final int buscwp_config_ctl_item_temp_beishu = 2131296569;
    public static final int buscwp_config_ctl_item_temp_beishu_input = 2131296570;
    public static final int buscwp_config_ctl_item_windspeed = 2131296571;
    public static final int buscwp_config_ctl_item_windspeed_addr = 2131296572;
    public static final int buscwp_config_ctl_item_windspeed_addr_input = 2131296573;
    public static final int buscwp_config_ctl_item_workmode = 2131296574;
    public static final int buscwp_config_ctl_item_workmode_addr = 2131296575;
    public static final int buscwp_config_ctl_item_workmode_addr_input = 2131296576;
    public static final int buscwp_config_protocol_gnm = 2131296577;
    public static final int buscwp_config_protocol_gnm_input = 2131296578;
    public static final int buscwp_config_protocol_name = 2131296579;
    public static final int buscwp_config_protocol_name_input = 2131296580;
    /**
     * button1 through button7 hold 2131296581 to 2131296587, while button_1, with an underscore,
     * is a separate field at 2131296593. The digit in a name does not enter the value: button_5
     * (2131296603) is 9 above button_10 (2131296594).
     */
    public static final int button1 = 2131296581;
    public static final int button2 = 2131296582;
    public static final int button3 = 2131296583;
    public static final int button4 = 2131296584;
    public static final int button5 = 2131296585;
    public static final int button6 = 2131296586;
    public static final int button7 = 2131296587;
    /**
     * buttonGroup1 to buttonGroup3 take 2131296588 to 2131296590, and buttonGroups, the plural,
     * takes 2131296591; the one-letter difference selects a different value.
     */
    public static final int buttonGroup1 = 2131296588;
    public static final int buttonGroup2 = 2131296589;
    public static final int buttonGroup3 = 2131296590;
    public static final int buttonGroups = 2131296591;
    public static final int buttonPanel = 2131296592;
    public static final int button_1 = 2131296593;
    public static final int button_10 = 2131296594;
    public static final int button_1m = 2131296595;
    /**
     * The 2.4g button fields are consecutive: button_2_4g at 2131296596, its ch1 to ch3 fields at
     * 2131296597 to 2131296599 and button_2_4g_hub at 2131296600.
     */
    public static final int button_2_4g = 2131296596;
    public static final int button_2_4g_ch1 = 2131296597;
    public static final int button_2_4g_ch2 = 2131296598;
    public static final int button_2_4g_ch3 = 2131296599;
    public static final int button_2_4g_hub = 2131296600;
    public static final int button_2m = 2131296601;
    public static final int button_3m = 2131296602;
    public static final int button_5 = 2131296603;
    public static final int button_about = 2131296604;
    public static final int button_ac_match_code = 2131296605;
    public static final int button_ac_test_code = 2131296606;
    public static final int button_add = 2131296607;
    /**
     * button_add_1, _11, _12, _4 and _8 run 2131296608 to 2131296612 in the text order of their
     * suffixes, not numeric order, so button_add_4 (2131296611) is greater than button_add_12
     * (2131296610).
     */
    public static final int button_add_1 = 2131296608;
    public static final int button_add_11 = 2131296609;
    public static final int button_add_12 = 2131296610;
    public static final int button_add_4 = 2131296611;
    public static final int button_add_8 = 2131296612;
    /**
     * Twenty button_add fields with word suffixes, button_add_accessory through button_add_wire,
     * occupy 2131296613 to 2131296632 without a gap, directly after the numbered button_add
     * fields.
     */
    public static final int button_add_accessory = 2131296613;
    public static final int button_add_action = 2131296614;
    public static final int button_add_ai = 2131296615;
    public static final int button_add_ble = 2131296616;
    public static final int button_add_combination_key = 2131296617;
    public static final int button_add_condition = 2131296618;
    public static final int button_add_device = 2131296619;
    public static final int button_add_device_key = 2131296620;
    public static final int button_add_expand_key = 2131296621;
    public static final int button_add_f = 2131296622;
    public static final int button_add_ir = 2131296623;
    public static final int button_add_key = 2131296624;
    public static final int button_add_macro = 2131296625;
    public static final int button_add_multi_fun = 2131296626;
    public static final int button_add_online = 2131296627;
    public static final int button_add_rf = 2131296628;
    public static final int button_add_time = 2131296629;
    public static final int button_add_to_iCLICK = 2131296630;
    public static final int button_add_uart_key = 2131296631;
    public static final int button_add_wire = 2131296632;
    public static final int button_adjust_temp = 2131296633;
    public static final int button_advanced_guide = 2131296634;
    public static final int button_agree = 2131296635;
    public static final int button_ai = 2131296636;
    public static final int button_append = 2131296637;
    public static final int button_aqi_remind_status = 2131296638;
    public static final int button_back = 2131296639;
    public static final int button_backup = 2131296640;
    public static final int button_bind = 2131296641;
    public static final int button_ble = 2131296642;
    public static final int button_ble_2_2_4g = 2131296643;
    public static final int button_ble_control_sub_system = 2131296644;
    public static final int button_buy_date = 2131296645;
    public static final int button_bxk = 2131296646;
    public static final int button_call = 2131296647;
    public static final int button_cancel = 2131296648;
    /**
     * button_cancel_account is 2131296649 and button_cancel_study 2131296652, a step of 3, so even
     * fields sharing a prefix are not always consecutive.
     */
    public static final int button_cancel_account = 2131296649;
    public static final int button_cancel_study = 2131296652;
    public static final int button_capture = 2131296653;
    public static final int button_cc = 2131296654;
    public static final int button_cc_title = 2131296655;
    public static final int button_cec = 2131296656;
    public static final int button_ch = 2131296657;
    public static final int button_change_gateway_device = 2131296658;
    public static final int button_check = 2131296659;
    public static final int button_choose = 2131296660;
    public static final int button_choose_device = 2131296661;
    public static final int button_choose_other_device = 2131296662;
    public static final int button_clear = 2131296663;
    public static final int button_clear_cache = 2131296664;
    public static final int button_clear_cloud = 2131296665;
    public static final int button_clone_device_to_another_room = 2131296666;
    public static final int button_clone_iclick_device = 2131296667;
    public static final int button_close = 2131296668;
    public static final int button_collapse = 2131296669;
    public static final int button_commit = 2131296670;
    public static final int button_commit_order = 2131296671;
    public static final int button_community = 2131296672;
    public static final int button_config = 2131296673;
    public static final int button_confirm = 2131296674;
    public static final int button_connect = 2131296675;
    public static final int button_connect_send = 2131296676;
    public static final int button_connect_study = 2131296677;
    public static final int button_connect_tip = 2131296678;
    public static final int button_continue = 2131296679;
    public static final int button_copy = 2131296680;
    public static final int button_crc_16_modbus = 2131296681;
    public static final int button_create_remote = 2131296682;
    public static final int button_create_sales_ticket = 2131296683;
    public static final int button_date = 2131296684;
    public static final int button_default = 2131296685;
    public static final int button_default_uart = 2131296686;
    /**
     * button_delete (2131296687), button_delete_1, button_delete_2, button_delete_all and
     * button_delete_only run consecutively to 2131296691. menu_delete and action_delete are
     * separate fields with their own values; menu_delete is 1186 higher.
     */
    public static final int button_delete = 2131296687;
    public static final int button_delete_1 = 2131296688;
    public static final int button_delete_2 = 2131296689;
    public static final int button_delete_all = 2131296690;
    public static final int button_delete_only = 2131296691;
    public static final int button_device_library_entry = 2131296692;
    public static final int button_disconnect = 2131296693;
    public static final int button_done = 2131296694;
    public static final int button_down = 2131296695;
    public static final int button_edit = 2131296696;
    public static final int button_end = 2131296697;
    public static final int button_enter = 2131296698;
    public static final int button_enter_engineering_mode = 2131296699;
    public static final int button_exit = 2131296700;
    public static final int button_expand = 2131296701;
    public static final int button_export = 2131296702;
    public static final int button_export_db = 2131296703;
    public static final int button_faqs = 2131296704;
    public static final int button_forget_password = 2131296707;
    public static final int button_gallery = 2131296708;
    public static final int button_gen_rf315 = 2131296709;
    public static final int button_gen_rf433 = 2131296710;
    public static final int button_gen_special_rf = 2131296711;
    public static final int button_genius = 2131296712;
    public static final int button_get_match_part = 2131296713;
    public static final int button_go_qrcode = 2131296714;
    public static final int button_guild_ai_capture = 2131296715;
    public static final int button_guild_study = 2131296716;
    public static final int button_guild_test = 2131296717;
    /**
     * button_hdmi1 to button_hdmi4 take 2131296718 to 2131296721 in order, one apart.
     */
    public static final int button_hdmi1 = 2131296718;
    public static final int button_hdmi2 = 2131296719;
    public static final int button_hdmi3 = 2131296720;
    public static final int button_hdmi4 = 2131296721;
    /**
     * button_help (2131296722) and button_help_divider (2131296723) are consecutive, and
     * button_user_guide with button_user_guide_divider (2131296884, 2131296885) follow the same
     * pairing, each divider one above its button.
     */
    public static final int button_help = 2131296722;
    public static final int button_help_divider = 2131296723;
    public static final int button_home = 2131296725;
    public static final int button_host_set = 2131296726;
    public static final int button_iclick = 2131296727;
    public static final int button_iclick_add_device = 2131296728;
    public static final int button_iclick_manage = 2131296729;
    public static final int button_ifthen = 2131296730;
    public static final int button_import = 2131296731;
    public static final int button_install = 2131296732;
    public static final int button_integrator = 2131296733;
    /**
     * button_ir is 2131296736, 3 above button_integrator, and is followed by button_ir_2_2_4g,
     * button_ir_2_rf433 and button_ir_ac at 2131296737 to 2131296739; all are distinct from
     * button_try_ir (2131296877).
     */
    public static final int button_ir = 2131296736;
    public static final int button_ir_2_2_4g = 2131296737;
    public static final int button_ir_2_rf433 = 2131296738;
    public static final int button_ir_ac = 2131296739;
    public static final int button_item_delete = 2131296740;
    public static final int button_item_edit = 2131296741;
    public static final int button_left = 2131296742;
    public static final int button_list = 2131296743;
    public static final int button_login = 2131296744;
    public static final int button_login_offline = 2131296745;
    public static final int button_macro = 2131296746;
    public static final int button_manage = 2131296747;
    public static final int button_manage_device = 2131296748;
    public static final int button_manual = 2131296749;
    public static final int button_manufacturer_help = 2131296750;
    public static final int button_mcquay_uart = 2131296751;
    public static final int button_menu = 2131296752;
    public static final int button_mi = 2131296753;
    public static final int button_mi2 = 2131296754;
    public static final int button_migration = 2131296755;
    public static final int button_minus = 2131296756;
    public static final int button_model_number_help = 2131296757;
    public static final int button_modify = 2131296758;
    public static final int button_modify_2_4g_and_uart = 2131296759;
    public static final int button_more = 2131296760;
    public static final int button_mute = 2131296761;
    public static final int button_my_devices = 2131296762;
    public static final int button_neutral = 2131296764;
    public static final int button_new = 2131296765;
    public static final int button_next = 2131296766;
    public static final int button_next_2 = 2131296767;
    public static final int button_next_step = 2131296768;
    public static final int button_noresponse = 2131296769;
    public static final int button_nuantong = 2131296770;
    public static final int button_ok = 2131296771;
    public static final int button_old_entry = 2131296772;
    public static final int button_order = 2131296773;
    public static final int button_ota = 2131296774;
    public static final int button_ota_beta_test = 2131296775;
    public static final int button_pause = 2131296776;
    public static final int button_plus = 2131296777;
    /**
     * button_power (2131296779) is followed by button_power_container,
     * button_power_container_divider, button_power_off and button_power_on through 2131296783; the
     * bare button_power and the _off and _on fields are three different values.
     */
    public static final int button_power = 2131296779;
    public static final int button_power_container = 2131296780;
    public static final int button_power_container_divider = 2131296781;
    public static final int button_power_off = 2131296782;
    public static final int button_power_on = 2131296783;
    public static final int button_prev = 2131296784;
    public static final int button_print = 2131296785;
    public static final int button_privacy = 2131296786;
    public static final int button_privacy_mode = 2131296787;
    public static final int button_quick_query_menu = 2131296788;
    public static final int button_quit = 2131296789;
    public static final int button_read_temp = 2131296790;
    /**
     * button_read_uart (2131296791) and button_read_uart1 (2131296792) differ only by the trailing
     * digit, as do button_set_uart and button_set_uart1 (2131296830, 2131296831); dropping the 1
     * selects the other constant.
     */
    public static final int button_read_uart = 2131296791;
    public static final int button_read_uart1 = 2131296792;
    public static final int button_refresh = 2131296793;
    public static final int button_refresh_cwp = 2131296794;
    public static final int button_register = 2131296795;
    public static final int button_reload = 2131296796;
    public static final int button_rematch = 2131296797;
    public static final int button_remind_status_reset = 2131296798;
    public static final int button_remote = 2131296799;
    public static final int button_rename = 2131296800;
    public static final int button_replace = 2131296801;
    public static final int button_reset = 2131296802;
    public static final int button_response = 2131296803;
    public static final int button_restart = 2131296804;
    public static final int button_restore = 2131296805;
    public static final int button_retry = 2131296806;
    /**
     * button_rf is 2131296808, two above button_retry, so this stretch of button fields is not
     * gap-free either.
     */
    public static final int button_rf = 2131296808;
    public static final int button_rf433_power_set = 2131296809;
    public static final int button_right = 2131296810;
    public static final int button_room_buscwp_sync = 2131296811;
    public static final int button_rs232 = 2131296812;
    public static final int button_rs485 = 2131296813;
    public static final int button_save = 2131296814;
    public static final int button_save_printer = 2131296815;
    public static final int button_scan = 2131296816;
    public static final int button_scene = 2131296817;
    public static final int button_scene_compose = 2131296818;
    public static final int button_search = 2131296819;
    public static final int button_search_remote = 2131296820;
    public static final int button_search_title = 2131296821;
    public static final int button_select_device_host = 2131296822;
    public static final int button_select_room = 2131296823;
    public static final int button_select_ssid = 2131296824;
    public static final int button_send = 2131296825;
    public static final int button_send_cmd = 2131296826;
    public static final int button_sequencer = 2131296827;
    public static final int button_set = 2131296828;
    public static final int button_set_address = 2131296829;
    public static final int button_set_uart = 2131296830;
    public static final int button_set_uart1 = 2131296831;
    public static final int button_setting = 2131296832;
    public static final int button_setup = 2131296833;
    public static final int button_share = 2131296834;
    public static final int button_shortcut = 2131296835;
    public static final int button_skip = 2131296836;
    public static final int button_sockb = 2131296837;
    public static final int button_start = 2131296838;
    public static final int button_start_connect = 2131296839;
    /**
     * Eight button_status fields occupy 2131296840 to 2131296847 consecutively; the matching
     * status_ fields without the button_ prefix, such as status_jianxiu, are separate constants
     * far higher in the range.
     */
    public static final int button_status_diandong = 2131296840;
    public static final int button_status_energy_saving = 2131296841;
    public static final int button_status_humidification_set = 2131296842;
    public static final int button_status_jianxiu = 2131296843;
    public static final int button_status_panel_switch = 2131296844;
    public static final int button_status_panel_switch_pause = 2131296845;
    public static final int button_status_wind_speed = 2131296846;
    public static final int button_status_work_mode = 2131296847;
    /**
     * button_step1 to button_step6 hold 2131296848 to 2131296853, so each step's value is its
     * digit plus 2131296847, a regularity only of these literals.
     */
    public static final int button_step1 = 2131296848;
    public static final int button_step2 = 2131296849;
    public static final int button_step3 = 2131296850;
    public static final int button_step4 = 2131296851;
    public static final int button_step5 = 2131296852;
    public static final int button_step6 = 2131296853;
    public static final int button_stop = 2131296854;
    public static final int button_study_code = 2131296855;
    public static final int button_study_rf315 = 2131296856;
    public static final int button_study_rf433 = 2131296857;
    /**
     * button_pelriro and button_pelriro_manage (2131296858, 2131296859) sit between
     * button_study_rf433 and button_supported_devices by value even though their names do not sort
     * there.
     */
    public static final int button_pelriro = 2131296858;
    public static final int button_pelriro_manage = 2131296859;
    public static final int button_supported_devices = 2131296860;
    public static final int button_swap = 2131296861;
    public static final int button_sync = 2131296862;
    public static final int button_sync_2 = 2131296863;
    public static final int button_sync_account = 2131296864;
    public static final int button_sync_to_another = 2131296865;
    public static final int button_temp_confirm = 2131296866;
    public static final int button_temp_curve = 2131296867;
    public static final int button_test = 2131296868;
    public static final int button_test1 = 2131296869;
    public static final int button_test2 = 2131296870;
    public static final int button_test_bridge = 2131296871;
    public static final int button_test_cc_input = 2131296872;
    public static final int button_test_code = 2131296873;
    public static final int button_test_printer = 2131296874;
    public static final int button_time = 2131296875;
    public static final int button_tmall = 2131296876;
    public static final int button_try_ir = 2131296877;
    public static final int button_tuya = 2131296878;
    public static final int button_tv_bridge = 2131296879;
    public static final int button_uart = 2131296880;
    public static final int button_up = 2131296881;
    public static final int button_update = 2131296882;
    public static final int button_upload = 2131296883;
    public static final int button_user_guide = 2131296884;
    public static final int button_user_guide_divider = 2131296885;
    public static final int button_view = 2131296886;
    public static final int button_view_note = 2131296887;
    public static final int button_view_other_device = 2131296888;
    /**
     * button_vol_down (2131296889) and button_vol_up (2131296890) are consecutive, and button_wifi
     * (2131296891) is the last button_ field, after which buy_date takes 2131296892.
     */
    public static final int button_vol_down = 2131296889;
    public static final int button_vol_up = 2131296890;
    public static final int button_wifi = 2131296891;
    /**
     * buy_date (2131296892) is distinct from button_buy_date (2131296645), 247 lower; the button_
     * prefix selects a different constant.
     */
    public static final int buy_date = 2131296892;
    public static final int buy_price = 2131296893;
    /**
     * The seven bxk fields run 2131296894 to 2131296900; button_bxk (2131296646) and icon_bxk
     * (2131297614) use the same fragment but are separate values.
     */
    public static final int bxk_fapiao = 2131296894;
    public static final int bxk_fault_usage = 2131296895;
    public static final int bxk_install = 2131296896;
    public static final int bxk_label = 2131296897;
    public static final int bxk_no = 2131296898;
    public static final int bxk_quick_guild = 2131296899;
    public static final int bxk_usage = 2131296900;
    /**
     * category_2_4g_com at 2131296908 is 8 above bxk_usage, and its _name and _value fields follow
     * at +1 and +2.
     */
    public static final int category_2_4g_com = 2131296908;
    public static final int category_2_4g_com_name = 2131296909;
    public static final int category_2_4g_com_value = 2131296910;
    public static final int category_content = 2131296911;
    public static final int category_ip_com_param = 2131296912;
    public static final int category_temp_and_hum_param = 2131296913;
    public static final int category_title_ai = 2131296914;
    public static final int category_uart1_com_param = 2131296915;
    public static final int category_uart_com_param = 2131296916;
    public static final int cc_config_content = 2131296917;
    public static final int cc_guild_1 = 2131296918;
    public static final int cc_guild_2 = 2131296919;
    /**
     * The cc level input fields form three consecutive runs: level2 inputs 1 to 4 at 2131296920 to
     * 2131296923, level3 inputs 1 to 6 at 2131296924 to 2131296929, level4 inputs 1 to 6 at
     * 2131296930 to 2131296935.
     */
    public static final int cc_level2_input1 = 2131296920;
    public static final int cc_level2_input2 = 2131296921;
    public static final int cc_level2_input3 = 2131296922;
    public static final int cc_level2_input4 = 2131296923;
    public static final int cc_level3_input1 = 2131296924;
    public static final int cc_level3_input2 = 2131296925;
    public static final int cc_level3_input3 = 2131296926;
    public static final int cc_level3_input4 = 2131296927;
    public static final int cc_level3_input5 = 2131296928;
    public static final int cc_level3_input6 = 2131296929;
    public static final int cc_level4_input1 = 2131296930;
    public static final int cc_level4_input2 = 2131296931;
    public static final int cc_level4_input3 = 2131296932;
    public static final int cc_level4_input4 = 2131296933;
    public static final int cc_level4_input5 = 2131296934;
    public static final int cc_level4_input6 = 2131296935;
    /**
     * cc_level_2, with an underscore before the digit, is 2131296936 and is a different field from
     * the cc_level2_input fields, 16 above cc_level2_input1.
     */
    public static final int cc_level_2 = 2131296936;
    public static final int cc_level_2_1_line = 2131296937;
    public static final int cc_level_2_2_line = 2131296938;
    public static final int cc_level_2_3_line = 2131296939;
    public static final int cc_level_2_4_line = 2131296940;
    public static final int cc_level_2_h_line = 2131296941;
    public static final int cc_level_2_v_line = 2131296942;
    public static final int cc_level_3 = 2131296943;
    public static final int cc_level_3_1_line = 2131296944;
    public static final int cc_level_3_1_v_line = 2131296945;
    public static final int cc_level_3_2_line = 2131296946;
    public static final int cc_level_3_2_v_line = 2131296947;
    public static final int cc_level_3_3_line = 2131296948;
    public static final int cc_level_3_3_v_line = 2131296949;
    public static final int cc_level_3_4_line = 2131296950;
    public static final int cc_level_3_4_v_line = 2131296951;
    public static final int cc_level_3_5_line = 2131296952;
    public static final int cc_level_3_6_line = 2131296953;
    public static final int cc_level_3_h_line = 2131296954;
    public static final int cc_level_3_v_line = 2131296955;
    /**
     * cc_level_4 and its fourteen line fields fill 2131296956 to 2131296970, fifteen consecutive
     * values.
     */
    public static final int cc_level_4 = 2131296956;
    public static final int cc_level_4_1_line = 2131296957;
    public static final int cc_level_4_1_v_line = 2131296958;
    public static final int cc_level_4_2_line = 2131296959;
    public static final int cc_level_4_2_v_line = 2131296960;
    public static final int cc_level_4_3_line = 2131296961;
    public static final int cc_level_4_3_v_line = 2131296962;
    public static final int cc_level_4_4_line = 2131296963;
    public static final int cc_level_4_4_v_line = 2131296964;
    public static final int cc_level_4_5_line = 2131296965;
    public static final int cc_level_4_5_v_line = 2131296966;
    public static final int cc_level_4_6_line = 2131296967;
    public static final int cc_level_4_6_v_line = 2131296968;
    public static final int cc_level_4_h_line = 2131296969;
    public static final int cc_level_4_v_line = 2131296970;
    public static final int cc_output = 2131296971;
    public static final int cc_support_divider_layout = 2131296972;
    public static final int cc_support_layout = 2131296973;
    public static final int center_title = 2131296978;
    public static final int change_day_free_label = 2131296982;
    public static final int checkAllRoom = 2131296983;
    public static final int checkAllRoomShutDown = 2131296984;
    /**
     * checkBox (2131296985) and checkbox (2131296998) differ only in the case of one letter and
     * are 13 apart; Java treats them as unrelated names.
     */
    public static final int checkBox = 2131296985;
    public static final int checkBox1 = 2131296986;
    public static final int checkBox2 = 2131296987;
    /**
     * checkBoxCentralCom1 (2131296988) precedes checkBoxCom1 to checkBoxCom5 (2131296989 to
     * 2131296993), and checkBoxComLivingHub follows at 2131296994.
     */
    public static final int checkBoxCentralCom1 = 2131296988;
    public static final int checkBoxCom1 = 2131296989;
    public static final int checkBoxCom2 = 2131296990;
    public static final int checkBoxCom3 = 2131296991;
    public static final int checkBoxCom4 = 2131296992;
    public static final int checkBoxCom5 = 2131296993;
    public static final int checkBoxComLivingHub = 2131296994;
    public static final int checkBoxDefault = 2131296995;
    public static final int checkBoxOther = 2131296996;
    public static final int checkBoxPortDefault = 2131296997;
    public static final int checkbox = 2131296998;
    public static final int checked = 2131296999;
    public static final int child_content = 2131297001;
    public static final int chooseContact = 2131297002;
    public static final int circleStepProgressBar = 2131297004;
    public static final int clean_water_quality_tab = 2131297012;
    public static final int clean_water_quality_tabContent = 2131297013;
    public static final int climaveneta_compressor_quantity_spinner = 2131297018;
    public static final int climaveneta_loop_number_spinner = 2131297019;
    public static final int climaveneta_series_spinner = 2131297020;
    public static final int climaveneta_type_spinner = 2131297021;
    /**
     * clockwise (2131297024) and anticlockwise (2131296420) are 604 apart; opposite names carry no
     * paired values.
     */
    public static final int clockwise = 2131297024;
    public static final int cloud_host = 2131297025;
    public static final int cloud_host_input = 2131297026;
    public static final int cmd_input = 2131297027;
    public static final int co2_indicator = 2131297036;
    public static final int co2_level = 2131297037;
    public static final int co2_value = 2131297038;
    /**
     * code, codeIndex, codeIndexTestBtn, codeIndexTestRadioGroup, codeValue, codeValueTestBtn and
     * code_label run 2131297039 to 2131297045; code_label comes last because upper-case letters
     * have lower character codes than '_'.
     */
    public static final int code = 2131297039;
    public static final int codeIndex = 2131297040;
    public static final int codeIndexTestBtn = 2131297041;
    public static final int codeIndexTestRadioGroup = 2131297042;
    public static final int codeValue = 2131297043;
    public static final int codeValueTestBtn = 2131297044;
    public static final int code_label = 2131297045;
    /**
     * The eight color fields run without a gap from colorBar (2131297047) to colorWhite
     * (2131297054).
     */
    public static final int colorBar = 2131297047;
    public static final int colorBlack = 2131297048;
    public static final int colorBlue = 2131297049;
    public static final int colorFlag = 2131297050;
    public static final int colorGreen = 2131297051;
    public static final int colorOrange = 2131297052;
    public static final int colorRed = 2131297053;
    public static final int colorWhite = 2131297054;
    public static final int com2_4gTip = 2131297055;
    public static final int com_2_4g_input = 2131297056;
    /**
     * command_WHAT_SEND_DATA_PREPARE keeps its upper-case letters, which place it before
     * command_auto_rule_delete (2131297058) in both listing and value.
     */
    public static final int command_WHAT_SEND_DATA_PREPARE = 2131297057;
    public static final int command_auto_rule_delete = 2131297058;
    public static final int command_auto_rule_enable = 2131297059;
    public static final int command_bt_smart_match = 2131297062;
    public static final int command_bus_listen_delete = 2131297063;
    public static final int command_clear = 2131297064;
    public static final int command_clear_sync_test_data = 2131297065;
    public static final int command_config_home_defence_status = 2131297066;
    public static final int command_fault_reset = 2131297067;
    public static final int command_guest_status_query = 2131297068;
    public static final int command_guest_status_set = 2131297069;
    /**
     * command_id_clear (2131297070) is separate from command_clear (2131297064); the twenty-three
     * command_id fields occupy 2131297070 to 2131297092 consecutively.
     */
    public static final int command_id_clear = 2131297070;
    public static final int command_id_delete_iclick_inner_device = 2131297071;
    public static final int command_id_find_iclick = 2131297072;
    public static final int command_id_get_device_info = 2131297073;
    public static final int command_id_match_code = 2131297074;
    public static final int command_id_match_code_iclick = 2131297075;
    public static final int command_id_network_config = 2131297076;
    public static final int command_id_query_iclick_inner_device = 2131297077;
    public static final int command_id_query_iclick_inner_index_source_device = 2131297078;
    public static final int command_id_rename_iclick_inner_device = 2131297079;
    public static final int command_id_set_iclick_inner_device = 2131297080;
    public static final int command_id_set_iclick_inner_index_source_device = 2131297081;
    public static final int command_id_set_iclick_special_inner_device_1 = 2131297082;
    public static final int command_id_set_quick_query_menu = 2131297083;
    public static final int command_id_study_code = 2131297084;
    public static final int command_id_study_code_get_iclick = 2131297085;
    public static final int command_id_study_code_iclick = 2131297086;
    public static final int command_id_swap_iclick_inner_device = 2131297087;
    public static final int command_id_sync_test_code_iclick = 2131297088;
    public static final int command_id_test = 2131297089;
    public static final int command_id_test_code = 2131297090;
    public static final int command_id_test_code_iclick = 2131297091;
    public static final int command_id_transmission_iclick = 2131297092;
    public static final int command_light_brightness = 2131297093;
    public static final int command_light_brightness_progress = 2131297094;
    public static final int command_light_color = 2131297095;
    public static final int command_light_switch_off = 2131297096;
    public static final int command_light_switch_on = 2131297097;
    public static final int command_onekey_smart_match = 2131297098;
    /**
     * The command_query fields embed short codes and protocol numbers in their names, but those
     * characters play no part in the values, which simply run from 2131297099 to 2131297118; a
     * value cannot be derived from a name.
     */
    public static final int command_query_0000h_status_for_protocol_035 = 2131297099;
    public static final int command_query_0164h_status_for_protocol_036 = 2131297100;
    public static final int command_query_01h_status = 2131297101;
    public static final int command_query_01h_status_for_protocol_002 = 2131297102;
    public static final int command_query_02h_status = 2131297103;
    public static final int command_query_04h_status = 2131297104;
    public static final int command_query_04h_status_for_protocol_002 = 2131297105;
    public static final int command_query_04h_status_for_protocol_032 = 2131297106;
    public static final int command_query_1001_register_for_protocol_076 = 2131297107;
    public static final int command_query_3000_register_for_protocol_076 = 2131297108;
    public static final int command_query_32001_input_register_for_protocol_005 = 2131297109;
    public static final int command_query_35000_input_register_for_protocol_005 = 2131297110;
    public static final int command_query_auto = 2131297111;
    public static final int command_query_auto_2 = 2131297112;
    public static final int command_query_auto_replace = 2131297113;
    public static final int command_query_device_info = 2131297114;
    public static final int command_query_part_b_for_protocol_036 = 2131297115;
    public static final int command_query_part_b_for_protocol_039 = 2131297116;
    public static final int command_query_part_b_for_protocol_062 = 2131297117;
    public static final int command_query_part_c_for_protocol_019 = 2131297118;
    public static final int command_read_params = 2131297119;
    public static final int command_recovery_data = 2131297120;
    public static final int command_reset = 2131297121;
    public static final int command_reset_remind = 2131297122;
    public static final int command_scene_delete = 2131297123;
    public static final int command_send_ir_or_rf433_to_gateway = 2131297124;
    public static final int command_send_scene_to_gateway = 2131297125;
    public static final int command_set_angle = 2131297126;
    public static final int command_set_frequency = 2131297127;
    public static final int command_set_humidification = 2131297128;
    public static final int command_set_params = 2131297129;
    public static final int command_set_rf433_value = 2131297130;
    public static final int command_set_screen_lock = 2131297131;
    /**
     * command_set_temp, _2 and _3 hold 2131297132, 2131297133 and 2131297134, and
     * command_set_temp_angle follows at 2131297135.
     */
    public static final int command_set_temp = 2131297132;
    public static final int command_set_temp_2 = 2131297133;
    public static final int command_set_temp_3 = 2131297134;
    public static final int command_set_temp_angle = 2131297135;
    public static final int command_switch = 2131297136;
    public static final int command_switch_2 = 2131297137;
    public static final int command_sync_auto_rule = 2131297138;
    public static final int command_sync_bus_cwp = 2131297139;
    public static final int command_sync_bus_cwp_devices = 2131297140;
    public static final int command_sync_bus_listen_rule = 2131297141;
    public static final int command_sync_data = 2131297142;
    public static final int command_sync_device_info = 2131297143;
    public static final int command_sync_dpf_data = 2131297144;
    public static final int command_sync_home_scene = 2131297145;
    public static final int command_sync_home_scene_package = 2131297146;
    public static final int command_sync_rs232_device = 2131297147;
    public static final int command_system_mode = 2131297148;
    public static final int command_test_params = 2131297149;
    /**
     * command_type_ac_timer_event (2131297150) and command_type_check_devices (2131297152) are 2
     * apart, as are command_type_shutdown_devices and command_wind_speed (2131297167, 2131297169).
     */
    public static final int command_type_ac_timer_event = 2131297150;
    public static final int command_type_check_devices = 2131297152;
    public static final int command_type_default = 2131297153;
    public static final int command_type_device_host_frequency_link = 2131297154;
    public static final int command_type_device_host_link = 2131297155;
    public static final int command_type_device_host_set_temp_link = 2131297156;
    public static final int command_type_device_host_temp_curve = 2131297157;
    public static final int command_type_device_indoor_unit_set_temp_link = 2131297158;
    public static final int command_type_device_request_system_ready = 2131297159;
    public static final int command_type_group_control = 2131297160;
    public static final int command_type_ir_or_rf433_to_center = 2131297161;
    public static final int command_type_ir_or_rf433_to_gateway = 2131297162;
    public static final int command_type_recheck_devices = 2131297163;
    public static final int command_type_send_to_super_panel = 2131297164;
    public static final int command_type_set_device = 2131297165;
    public static final int command_type_set_rf433_power = 2131297166;
    public static final int command_type_shutdown_devices = 2131297167;
    public static final int command_wind_speed = 2131297169;
    public static final int command_work_mode = 2131297170;
    public static final int company_url = 2131297172;
    /**
     * The condition10 fields take six consecutive values, 2131297175 to 2131297180: arrow_icon,
     * delete, device_icon, device_name, layout, title.
     */
    public static final int condition10_arrow_icon = 2131297175;
    public static final int condition10_delete = 2131297176;
    public static final int condition10_device_icon = 2131297177;
    public static final int condition10_device_name = 2131297178;
    public static final int condition10_layout = 2131297179;
    public static final int condition10_title = 2131297180;
    /**
     * condition1 starts at 2131297181, right after condition10_title, and each later numbered
     * condition group starts six higher.
     */
    public static final int condition1_arrow_icon = 2131297181;
    public static final int condition1_delete = 2131297182;
    public static final int condition1_device_icon = 2131297183;
    public static final int condition1_device_name = 2131297184;
    public static final int condition1_layout = 2131297185;
    public static final int condition1_title = 2131297186;
    public static final int condition2_arrow_icon = 2131297187;
    public static final int condition2_delete = 2131297188;
    public static final int condition2_device_icon = 2131297189;
    public static final int condition2_device_name = 2131297190;
    public static final int condition2_layout = 2131297191;
    public static final int condition2_title = 2131297192;
    public static final int condition3_arrow_icon = 2131297193;
    public static final int condition3_delete = 2131297194;
    public static final int condition3_device_icon = 2131297195;
    public static final int condition3_device_name = 2131297196;
    public static final int condition3_layout = 2131297197;
    public static final int condition3_title = 2131297198;
    public static final int condition4_arrow_icon = 2131297199;
    public static final int condition4_delete = 2131297200;
    public static final int condition4_device_icon = 2131297201;
    public static final int condition4_device_name = 2131297202;
    public static final int condition4_layout = 2131297203;
    public static final int condition4_title = 2131297204;
    public static final int condition5_arrow_icon = 2131297205;
    public static final int condition5_delete = 2131297206;
    public static final int condition5_device_icon = 2131297207;
    public static final int condition5_device_name = 2131297208;
    public static final int condition5_layout = 2131297209;
    public static final int condition5_title = 2131297210;
    public static final int condition6_arrow_icon = 2131297211;
    public static final int condition6_delete = 2131297212;
    public static final int condition6_device_icon = 2131297213;
    public static final int condition6_device_name = 2131297214;
    public static final int condition6_layout = 2131297215;
    public static final int condition6_title = 2131297216;
    public static final int condition7_arrow_icon = 2131297217;
    public static final int condition7_delete = 2131297218;
    public static final int condition7_device_icon = 2131297219;
    public static final int condition7_device_name = 2131297220;
    public static final int condition7_layout = 2131297221;
    public static final int condition7_title = 2131297222;
    public static final int condition8_arrow_icon = 2131297223;
    public static final int condition8_delete = 2131297224;
    public static final int condition8_device_icon = 2131297225;
    public static final int condition8_device_name = 2131297226;
    public static final int condition8_layout = 2131297227;
    public static final int condition8_title = 2131297228;
    /**
     * condition9_title (2131297234) closes the numbered condition groups: ten groups of six cover
     * 60 values, 2131297175 through 2131297234.
     */
    public static final int condition9_arrow_icon = 2131297229;
    public static final int condition9_delete = 2131297230;
    public static final int condition9_device_icon = 2131297231;
    public static final int condition9_device_name = 2131297232;
    public static final int condition9_layout = 2131297233;
    public static final int condition9_title = 2131297234;
    /**
     * Seven conditionOption fields run 2131297235 to 2131297241; the plural conditionOptions and
     * conditions_layout follow at 2131297242 and 2131297243.
     */
    public static final int conditionOption2_4GSign = 2131297235;
    public static final int conditionOptionDeviceSign = 2131297236;
    public static final int conditionOptionIRSign = 2131297237;
    public static final int conditionOptionMijiaSign = 2131297238;
    public static final int conditionOptionModbus485Sign = 2131297239;
    public static final int conditionOptionRf433Sign = 2131297240;
    public static final int conditionOptionTiming = 2131297241;
    public static final int conditionOptions = 2131297242;
    public static final int conditions_layout = 2131297243;
    public static final int configLayout = 2131297244;
    public static final int confirmLayout = 2131297245;
    /**
     * connect_cloud_allow (2131297247) and setting_connect_cloud_allow_switchCompat (2131298439)
     * are 1192 apart; the lan and uart pairs follow the same naming and are likewise separate
     * values.
     */
    public static final int connect_cloud_allow = 2131297247;
    public static final int connect_lan_allow = 2131297248;
    public static final int connect_uart_allow = 2131297249;
    public static final int contact_info = 2131297250;
    public static final int contact_name = 2131297251;
    public static final int contact_phone = 2131297252;
    public static final int content = 2131297254;
    public static final int contentPanel = 2131297255;
    public static final int content_frame = 2131297256;
    public static final int content_layout = 2131297257;
    public static final int coordinatorLayout = 2131297263;
    public static final int copyright = 2131297264;
    public static final int countContainer = 2131297266;
    public static final int count_input = 2131297267;
    public static final int count_view = 2131297268;
    public static final int crc_485 = 2131297271;
    public static final int crc_55ff = 2131297272;
    public static final int crc_55ff_46 = 2131297273;
    public static final int crc_55ff_54 = 2131297274;
    /**
     * create_time_input (2131297275) and createtime_input (2131297276) differ only by an
     * underscore; each spelling selects its own value.
     */
    public static final int create_time_input = 2131297275;
    public static final int createtime_input = 2131297276;
    public static final int createtime_label = 2131297277;
    public static final int creator = 2131297278;
    public static final int curtain_input = 2131297281;
    public static final int custom_input = 2131297284;
    public static final int custom_scene = 2131297285;
    public static final int custom_scene_checkBox = 2131297286;
    public static final int customer_choose = 2131297287;
    public static final int customer_input = 2131297288;
    public static final int customer_label = 2131297289;
    public static final int dashboard_bg = 2131297295;
    public static final int date_input = 2131297297;
    public static final int dealer = 2131297300;
    public static final int debugModeLayout = 2131297301;
    public static final int default_modbus_item = 2131297313;
    public static final int default_modbus_item_summery = 2131297314;
    public static final int detail_content = 2131297330;
    /**
     * Nine develop_mode fields occupy 2131297332 to 2131297340 in a row.
     */
    public static final int develop_mode = 2131297332;
    public static final int develop_mode_controller_cloud_test = 2131297333;
    public static final int develop_mode_controller_test = 2131297334;
    public static final int develop_mode_crash = 2131297335;
    /**
     * develop_mode_enable (2131297336) is followed by develop_mode_enable_switchCompat at +1;
     * env_enable and env_enable_switchCompat (2131297448, 2131297449) repeat that pairing.
     */
    public static final int develop_mode_enable = 2131297336;
    public static final int develop_mode_enable_switchCompat = 2131297337;
    public static final int develop_mode_items = 2131297338;
    public static final int develop_mode_log_service = 2131297339;
    public static final int develop_mode_uart_test = 2131297340;
    public static final int device_address = 2131297341;
    public static final int device_desc = 2131297342;
    public static final int device_host_linkage = 2131297343;
    public static final int device_host_linkage_layout = 2131297344;
    public static final int device_icon = 2131297345;
    public static final int device_id = 2131297346;
    public static final int device_id_input = 2131297347;
    public static final int device_importPicture = 2131297348;
    public static final int device_importPicture_upload = 2131297349;
    public static final int device_info = 2131297350;
    public static final int device_ip = 2131297351;
    public static final int device_key_config_container = 2131297352;
    /**
     * device_mac, device_mac_input and device_mac_layout run 2131297353 to 2131297355; mac_input
     * (2131297816) is a different field, 462 above device_mac_input.
     */
    public static final int device_mac = 2131297353;
    public static final int device_mac_input = 2131297354;
    public static final int device_mac_layout = 2131297355;
    public static final int device_model_input = 2131297356;
    public static final int device_model_name = 2131297357;
    public static final int device_name = 2131297358;
    public static final int device_name_input = 2131297359;
    public static final int device_note = 2131297360;
    public static final int device_screen = 2131297361;
    public static final int device_sn = 2131297362;
    public static final int device_status = 2131297363;
    public static final int device_status_changed = 2131297364;
    public static final int device_type_view = 2131297365;
    public static final int dialog_title = 2131297367;
    public static final int dianliang_input = 2131297368;
    public static final int dianliang_tab = 2131297369;
    public static final int dianliang_tabContent = 2131297370;
    public static final int dianliu_input = 2131297371;
    public static final int dianya_input = 2131297372;
    /**
     * divider sits 11 above dianya_input, and divider1 and divider2 follow at 2131297384 and
     * 2131297385.
     */
    public static final int divider = 2131297383;
    public static final int divider1 = 2131297384;
    public static final int divider2 = 2131297385;
    public static final int drawer_layout = 2131297404;
    public static final int duration_forever = 2131297411;
    public static final int duration_time = 2131297412;
    public static final int duration_time_set_layout = 2131297413;
    /**
     * editText1 to editText3 hold 2131297419 to 2131297421, one apart.
     */
    public static final int editText1 = 2131297419;
    public static final int editText2 = 2131297420;
    public static final int editText3 = 2131297421;
    public static final int edit_place_detail = 2131297427;
    public static final int enableSwitch = 2131297434;
    public static final int enter_water_quality_tab = 2131297444;
    public static final int enter_water_quality_tabContent = 2131297445;
    public static final int entering_water_input = 2131297446;
    public static final int env_config = 2131297447;
    public static final int env_enable = 2131297448;
    public static final int env_enable_switchCompat = 2131297449;
    public static final int env_scene = 2131297450;
    public static final int env_scene_checkBox = 2131297451;
    public static final int env_status = 2131297452;
    public static final int errorCode_deal = 2131297454;
    public static final int errorCode_desc = 2131297455;
    public static final int errorCode_plan = 2131297456;
    /**
     * event_post_command (2131297463) is followed, after a gap of 5, by six event_show fields at
     * 2131297468 to 2131297473.
     */
    public static final int event_post_command = 2131297463;
    public static final int event_show_ac_full_controller_panel = 2131297468;
    public static final int event_show_ac_host_full_controller_panel = 2131297469;
    public static final int event_show_ac_timer_event_panel = 2131297470;
    public static final int event_show_dianbiao_full_controller_panel = 2131297471;
    public static final int event_show_home_ac_host_section = 2131297472;
    public static final int event_show_home_camera_section = 2131297473;
    /**
     * event_type_wind, its image and text fields take 2131297474 to 2131297476, and the workmode
     * trio repeats the same order at 2131297477 to 2131297479, three higher.
     */
    public static final int event_type_wind = 2131297474;
    public static final int event_type_wind_image = 2131297475;
    public static final int event_type_wind_text = 2131297476;
    public static final int event_type_workmode = 2131297477;
    public static final int event_type_workmode_image = 2131297478;
    public static final int event_type_workmode_text = 2131297479;
    public static final int fab = 2131297485;
    public static final int factory_phone = 2131297486;
    /**
     * factory_test_clear, done, query_wenshidu and save run 2131297487 to 2131297490, and
     * factory_tools follows at 2131297491.
     */
    public static final int factory_test_clear = 2131297487;
    public static final int factory_test_done = 2131297488;
    public static final int factory_test_query_wenshidu = 2131297489;
    public static final int factory_test_save = 2131297490;
    public static final int factory_tools = 2131297491;
    public static final int find_actions = 2131297499;
    public static final int flag = 2131297509;
    public static final int flag_arrow = 2131297510;
    public static final int floorInput = 2131297513;
    public static final int floor_indicator_layout = 2131297515;
    public static final int floor_indicator_name = 2131297516;
    public static final int floor_indicator_switch = 2131297517;
    public static final int floor_indicator_value = 2131297518;
    public static final int format_1_view = 2131297521;
    public static final int format_2_view = 2131297522;
    public static final int frameLayout_01 = 2131297525;
    public static final int fromView = 2131297528;
    public static final int gateway_category_label = 2131297530;
    public static final int gateway_layout = 2131297531;
    public static final int gen_special_rf_title = 2131297532;
    public static final int geshiSpinner = 2131297535;
    /**
     * getCode and the four get_*_study_code fields run 2131297536 to 2131297540; studyCode
     * (2131298579) is a separate field 1039 above get_study_code.
     */
    public static final int getCode = 2131297536;
    public static final int get_ir_study_code = 2131297537;
    public static final int get_rf315_study_code = 2131297538;
    public static final int get_rf433_study_code = 2131297539;
    public static final int get_study_code = 2131297540;
    public static final int goods_list = 2131297544;
    public static final int gridview = 2131297548;
    public static final int group_id_for_activity_menu = 2131297550;
    public static final int group_id_for_fragment_menu = 2131297551;
    public static final int guide_content = 2131297555;
    public static final int guide_layout = 2131297556;
    public static final int guild_frame = 2131297557;
    public static final int guild_image = 2131297558;
    public static final int guild_image_container = 2131297559;
    public static final int guild_image_layout = 2131297560;
    public static final int guild_root = 2131297561;
    public static final int head_container = 2131297562;
    public static final int heatpump_numbers = 2131297564;
    /**
     * The eight heatpump fields (2131297564 to 2131297571) have the same suffix order as the eight
     * recovery fields (2131298220 to 2131298227); each recovery field is exactly 656 above its
     * heatpump counterpart.
     */
    public static final int heatpump_setTemp_input = 2131297565;
    public static final int heatpump_set_temp_layout = 2131297566;
    public static final int heatpump_status_setTem_number_high = 2131297567;
    public static final int heatpump_status_setTem_number_low = 2131297568;
    public static final int heatpump_temp_minus = 2131297569;
    public static final int heatpump_temp_plus = 2131297570;
    public static final int heatpump_temp_unit = 2131297571;
    public static final int hex_input = 2131297572;
    public static final int horizontal = 2131297582;
    public static final int host_central_hub_layout = 2131297583;
    public static final int huifeng_humidity_input = 2131297586;
    public static final int huifeng_humidity_label = 2131297587;
    public static final int huifeng_temp_input = 2131297588;
    public static final int huifeng_temp_label = 2131297589;
    public static final int humidification_set_text = 2131297590;
    public static final int humidity_adjust_input = 2131297591;
    public static final int humidity_input = 2131297592;
    public static final int hxd_code_convert_study_code = 2131297593;
    public static final int ic_ir_study_guild = 2131297594;
    public static final int ic_rf_study_guild = 2131297596;
    public static final int ic_search_device = 2131297597;
    /**
     * The iclick checkBox pairs are not all adjacent: iclick_classic and iclick_hub each have
     * their checkBox at +1, then iclick_item_actions and iclick_list (2131297602, 2131297603) come
     * before iclick_pl.
     */
    public static final int iclick_classic = 2131297598;
    public static final int iclick_classic_checkBox = 2131297599;
    public static final int iclick_hub = 2131297600;
    public static final int iclick_hub_checkBox = 2131297601;
    public static final int iclick_item_actions = 2131297602;
    public static final int iclick_list = 2131297603;
    public static final int iclick_pl = 2131297604;
    public static final int iclick_pl_checkBox = 2131297605;
    public static final int iclick_zs = 2131297606;
    public static final int iclick_zs_checkBox = 2131297607;
    /**
     * icon, icon12, icon3 and icon4 run 2131297608 to 2131297611 in text order, so icon12 is below
     * icon3.
     */
    public static final int icon = 2131297608;
    public static final int icon12 = 2131297609;
    public static final int icon3 = 2131297610;
    public static final int icon4 = 2131297611;
    public static final int icon_bxk = 2131297614;
    public static final int icon_change = 2131297615;
    public static final int icon_logo_background = 2131297617;
    public static final int icon_remoter = 2131297618;
    public static final int id_input = 2131297620;
    public static final int ihome_camera_zhuapai_tab = 2131297624;
    public static final int ihome_camera_zhuapai_tabContent = 2131297625;
    public static final int ihome_defense_switch = 2131297626;
    public static final int ihome_security_tab = 2131297627;
    public static final int ihome_security_tabContent = 2131297628;
    public static final int imageView1 = 2131297630;
    public static final int index = 2131297634;
    public static final int indicatorView = 2131297636;
    public static final int indicatorViewContainer = 2131297637;
    public static final int indoor_humidity_input = 2131297640;
    public static final int indoor_humidity_label = 2131297641;
    public static final int indoor_moisture_content_input = 2131297643;
    public static final int indoor_moisture_content_label = 2131297644;
    public static final int indoor_pm_2_5_indicator = 2131297645;
    public static final int indoor_pm_2_5_level = 2131297646;
    public static final int indoor_pm_2_5_value = 2131297647;
    public static final int indoor_temp_input = 2131297648;
    public static final int indoor_temp_label = 2131297649;
    public static final int indoor_temp_numbers = 2131297650;
    public static final int input = 2131297652;
    public static final int input2 = 2131297653;
    public static final int inputView = 2131297654;
    public static final int instant_flow_input = 2131297655;
    public static final int invite_code = 2131297657;
    public static final int ipBridge = 2131297659;
    public static final int ipOutputContainer = 2131297660;
    public static final int ip_com_text = 2131297661;
    public static final int ip_input = 2131297662;
    public static final int irOutputContainer = 2131297663;
    public static final int ir_study_tip_layout = 2131297664;
    public static final int ir_version_layout = 2131297665;
    public static final int ir_version_value = 2131297666;
    /**
     * item0 to item5 hold 2131297670 to 2131297675; itemRoot (2131297677) and item_root
     * (2131297680) are separate fields 3 apart.
     */
    public static final int item0 = 2131297670;
    public static final int item1 = 2131297671;
    public static final int item2 = 2131297672;
    public static final int item3 = 2131297673;
    public static final int item4 = 2131297674;
    public static final int item5 = 2131297675;
    public static final int itemClickView = 2131297676;
    public static final int itemRoot = 2131297677;
    public static final int item_root = 2131297680;
    public static final int jiaquan_indicator = 2131297687;
    public static final int jiaquan_level = 2131297688;
    public static final int jiaquan_value = 2131297689;
    /**
     * The key fields follow text order, not numeric order: key1 is 2131297692, key10 to key18
     * follow, key1Tip is 2131297702, and key2 is 2131297703, 11 above key1. key44 and key88 sit
     * between key4 and key4Tip, and key8 and key9.
     */
    public static final int key1 = 2131297692;
    public static final int key10 = 2131297693;
    public static final int key11 = 2131297694;
    public static final int key12 = 2131297695;
    public static final int key13 = 2131297696;
    public static final int key14 = 2131297697;
    public static final int key15 = 2131297698;
    public static final int key16 = 2131297699;
    public static final int key17 = 2131297700;
    public static final int key18 = 2131297701;
    public static final int key1Tip = 2131297702;
    public static final int key2 = 2131297703;
    public static final int key2Tip = 2131297704;
    public static final int key3 = 2131297705;
    public static final int key3Tip = 2131297706;
    public static final int key4 = 2131297707;
    public static final int key44 = 2131297708;
    public static final int key4Tip = 2131297709;
    public static final int key5 = 2131297710;
    public static final int key6 = 2131297711;
    public static final int key7 = 2131297712;
    public static final int key8 = 2131297713;
    public static final int key88 = 2131297714;
    public static final int key9 = 2131297715;
    public static final int keyNameLayout = 2131297716;
    public static final int keyPowerOn = 2131297717;
    public static final int key_extra_info = 2131297718;
    public static final int key_list = 2131297719;
    public static final int key_list_layout = 2131297720;
    /**
     * key_long and its 16, 16_container, 17 and 17_container fields take 2131297721 to 2131297725;
     * the key_short set repeats that order 9 higher, at 2131297730 to 2131297734.
     */
    public static final int key_long = 2131297721;
    public static final int key_long_16 = 2131297722;
    public static final int key_long_16_container = 2131297723;
    public static final int key_long_17 = 2131297724;
    public static final int key_long_17_container = 2131297725;
    public static final int key_name = 2131297726;
    public static final int key_name_input = 2131297727;
    public static final int key_one_run_layout = 2131297728;
    public static final int key_panel_actions_layout = 2131297729;
    public static final int key_short = 2131297730;
    public static final int key_short_16 = 2131297731;
    public static final int key_short_16_container = 2131297732;
    public static final int key_short_17 = 2131297733;
    public static final int key_short_17_container = 2131297734;
    public static final int key_summery = 2131297735;
    public static final int key_value_input = 2131297736;
    public static final int label = 2131297737;
    public static final int label1 = 2131297738;
    public static final int label2 = 2131297739;
    public static final int label_input = 2131297740;
    public static final int label_spinner = 2131297741;
    public static final int language_layout = 2131297743;
    public static final int language_value = 2131297744;
    public static final int last_time = 2131297745;
    public static final int leaving_water_input = 2131297749;
    public static final int letterSideBar = 2131297756;
    public static final int lightSensorContentInput = 2131297758;
    public static final int lightSensorContentLayout = 2131297759;
    public static final int light_color_layout = 2131297760;
    public static final int light_color_panel = 2131297761;
    public static final int light_controller_mode_input = 2131297762;
    public static final int light_controller_mode_layout = 2131297763;
    public static final int light_icon = 2131297764;
    public static final int light_input = 2131297765;
    public static final int light_scene = 2131297766;
    public static final int light_scene_checkBox = 2131297767;
    public static final int line = 2131297769;
    public static final int linearLayout11 = 2131297773;
    public static final int linearLayout12 = 2131297774;
    public static final int linearLayout13 = 2131297775;
    /**
     * list (2131297776), listView (2131297778), listView1 and listview (2131297784) are four
     * separate fields; listView and listview differ only in one letter's case and are 6 apart.
     */
    public static final int list = 2131297776;
    public static final int listView = 2131297778;
    public static final int listView1 = 2131297779;
    public static final int list_header_parant = 2131297781;
    public static final int list_header_text = 2131297782;
    public static final int listview = 2131297784;
    public static final int load_fa_1 = 2131297787;
    public static final int load_fa_1_label = 2131297788;
    public static final int load_fa_2 = 2131297789;
    public static final int load_fa_2_label = 2131297790;
    /**
     * local_host and local_host_input (2131297795, 2131297796) pair up like cloud_host and
     * cloud_host_input, exactly 770 lower.
     */
    public static final int local_host = 2131297795;
    public static final int local_host_input = 2131297796;
    public static final int lock_screen_time_layout = 2131297802;
    public static final int lock_screen_time_name = 2131297803;
    public static final int lock_screen_time_value = 2131297804;
    public static final int log = 2131297805;
    public static final int loginLayout = 2131297807;
    public static final int login_help = 2131297808;
    public static final int logo = 2131297810;
    public static final int luntan_account_input = 2131297812;
    public static final int mac_input = 2131297816;
    public static final int mac_layout = 2131297817;
    public static final int mac_layout_tip = 2131297818;
    public static final int main_layout = 2131297819;
    public static final int manufacturer_help_tooltips = 2131297820;
    public static final int manufacturer_input = 2131297821;
    public static final int matchKeyContainer = 2131297834;
    /**
     * The three match_fail buttons take 2131297835 to 2131297837 and the two match_ok buttons
     * 2131297838 and 2131297839.
     */
    public static final int match_fail_button_quit = 2131297835;
    public static final int match_fail_button_rematch = 2131297836;
    public static final int match_fail_button_save = 2131297837;
    public static final int match_ok_button_cancel = 2131297838;
    public static final int match_ok_button_rename = 2131297839;
    public static final int media_activity_source_type_name = 2131297864;
    public static final int media_control = 2131297865;
    public static final int media_icon = 2131297866;
    /**
     * The menu fields run from menu_ble_search (2131297869) with steps of 2 before menu_scan and
     * before menu_wifi_config, so menu names are not evenly spaced.
     */
    public static final int menu_ble_search = 2131297869;
    public static final int menu_bus_device_add = 2131297870;
    public static final int menu_community = 2131297871;
    public static final int menu_copy = 2131297872;
    public static final int menu_delete = 2131297873;
    public static final int menu_dont_remind_agian = 2131297874;
    public static final int menu_edit = 2131297875;
    public static final int menu_scan = 2131297877;
    public static final int menu_search_brand_filter = 2131297878;
    public static final int menu_search_more_keys = 2131297879;
    public static final int menu_setting = 2131297880;
    public static final int menu_setting_2_4g_ch_point = 2131297881;
    public static final int menu_share_app = 2131297882;
    public static final int menu_wifi_config = 2131297884;
    public static final int minute_options = 2131297892;
    public static final int modbus485_066_module_1 = 2131297894;
    public static final int modbus485_066_module_2 = 2131297895;
    public static final int modbus485_066_module_2_content = 2131297896;
    public static final int modbus485_066_module_3 = 2131297897;
    public static final int modbus485_066_module_3_content = 2131297898;
    public static final int modbus485_066_module_4 = 2131297899;
    public static final int modbus485_066_module_4_content = 2131297900;
    public static final int modbus_address = 2131297901;
    public static final int modbus_address_input = 2131297902;
    public static final int modbus_address_label = 2131297903;
    public static final int modbus_address_layout = 2131297904;
    public static final int modbus_container = 2131297905;
    public static final int modbus_hostno_input = 2131297906;
    public static final int modbus_hostno_label = 2131297907;
    public static final int modbus_hostno_layout = 2131297908;
    public static final int modbus_machineno = 2131297909;
    public static final int mode_input = 2131297910;
    public static final int model = 2131297911;
    /**
     * The model fields span 2131297912 to 2131297974 with one step of 2 before model_recovery;
     * moreKeysLayout follows at 2131297984.
     */
    public static final int model_add_bus_cwp = 2131297912;
    public static final int model_add_device_controller = 2131297913;
    public static final int model_add_iclick_remote = 2131297914;
    public static final int model_add_iclick_scene = 2131297915;
    public static final int model_ble_2_4g_device = 2131297916;
    public static final int model_ble_2_4g_device_key = 2131297917;
    public static final int model_ble_device = 2131297918;
    public static final int model_choose_device_controller = 2131297920;
    public static final int model_choose_iclick_device_key = 2131297921;
    public static final int model_choose_iclick_multi_checked_keys = 2131297922;
    public static final int model_choose_iclick_scene_key = 2131297923;
    public static final int model_choose_time = 2131297924;
    public static final int model_choose_tv_channel = 2131297925;
    public static final int model_delete_bus_cwp = 2131297926;
    public static final int model_delete_default_device_controller = 2131297927;
    public static final int model_delete_device_controller = 2131297928;
    public static final int model_delete_iclick_remote = 2131297929;
    public static final int model_delete_iclick_scene = 2131297930;
    public static final int model_device_screen_key = 2131297931;
    public static final int model_devices_manager = 2131297932;
    public static final int model_feedback = 2131297933;
    public static final int model_get_control_from_qrcode_scan = 2131297934;
    public static final int model_home = 2131297935;
    public static final int model_home_timer_event_list = 2131297936;
    public static final int model_input = 2131297937;
    public static final int model_ir_study_code = 2131297938;
    public static final int model_key_macro = 2131297939;
    public static final int model_match_code_mode = 2131297940;
    public static final int model_number_help_tooltips = 2131297941;
    public static final int model_order = 2131297942;
    public static final int model_recovery = 2131297944;
    public static final int model_refresh_device_check_status = 2131297945;
    public static final int model_refresh_device_lan_config = 2131297946;
    public static final int model_refresh_iclick_all_rooms_scenes_list = 2131297947;
    public static final int model_refresh_iclick_ihome_scene_list = 2131297948;
    public static final int model_refresh_iclick_room_scene_list = 2131297949;
    public static final int model_refresh_iclick_scene_list = 2131297950;
    public static final int model_remoter_timer_event_list = 2131297951;
    public static final int model_replace_gateway_device_controller = 2131297952;
    public static final int model_report_location = 2131297953;
    public static final int model_rf_study_code = 2131297954;
    public static final int model_scene = 2131297955;
    public static final int model_semaphore_change_event = 2131297956;
    public static final int model_settings = 2131297957;
    public static final int model_share_home_devices = 2131297958;
    public static final int model_share_remoter_device = 2131297959;
    public static final int model_share_room = 2131297960;
    public static final int model_study_code_mode = 2131297961;
    public static final int model_switch_device_controller = 2131297962;
    public static final int model_synced_device_controller = 2131297963;
    public static final int model_timer_event_delete = 2131297964;
    public static final int model_timer_event_edit = 2131297965;
    public static final int model_umessage = 2131297966;
    public static final int model_update_bus_cwp = 2131297967;
    public static final int model_update_device_controller = 2131297968;
    public static final int model_update_device_controller_device_image = 2131297969;
    public static final int model_update_device_controller_name = 2131297970;
    public static final int model_update_device_controller_temp_curve = 2131297971;
    public static final int model_update_iclick_device_key = 2131297972;
    public static final int model_update_iclick_remote = 2131297973;
    public static final int model_update_iclick_scene = 2131297974;
    /**
     * more_button_back, next, ok and prev run 2131297985 to 2131297988 and are separate from
     * button_back, button_next, button_ok and button_prev.
     */
    public static final int moreKeysLayout = 2131297984;
    public static final int more_button_back = 2131297985;
    public static final int more_button_next = 2131297986;
    public static final int more_button_ok = 2131297987;
    public static final int more_button_prev = 2131297988;
    public static final int more_guild_layout = 2131297989;
    public static final int mosquitto_pub_input = 2131297990;
    public static final int mosquitto_sub_input = 2131297991;
    public static final int mouse_speed_layout = 2131297993;
    public static final int mouse_speed_name = 2131297994;
    public static final int mouse_speed_value = 2131297995;
    public static final int movie_scene = 2131297996;
    public static final int movie_scene_checkBox = 2131297997;
    /**
     * name, nameInput, name_change_event and name_input run 2131298022 to 2131298025; nameInput
     * and name_input are two fields 2 apart.
     */
    public static final int name = 2131298022;
    public static final int nameInput = 2131298023;
    public static final int name_change_event = 2131298024;
    public static final int name_input = 2131298025;
    public static final int navigation_drawer_left = 2131298032;
    public static final int navigation_drawer_right = 2131298033;
    public static final int need_ota_text_view = 2131298036;
    public static final int network_layout = 2131298038;
    public static final int no_find = 2131298043;
    public static final int node_id_input = 2131298044;
    public static final int noiseAqi = 2131298050;
    public static final int normal_price = 2131298054;
    public static final int not_found = 2131298055;
    public static final int note = 2131298056;
    public static final int note2 = 2131298057;
    public static final int note_input = 2131298058;
    public static final int note_title = 2131298061;
    /**
     * number1 to number7 hold 2131298066 to 2131298072, then numberInput, number_input and numbers
     * follow at +1, +2 and +3.
     */
    public static final int number1 = 2131298066;
    public static final int number2 = 2131298067;
    public static final int number3 = 2131298068;
    public static final int number4 = 2131298069;
    public static final int number5 = 2131298070;
    public static final int number6 = 2131298071;
    public static final int number7 = 2131298072;
    public static final int numberInput = 2131298073;
    public static final int number_input = 2131298074;
    public static final int numbers = 2131298075;
    public static final int offline_support = 2131298078;
    public static final int operation_next_step = 2131298083;
    public static final int order_express_input = 2131298084;
    public static final int order_no_input = 2131298085;
    public static final int order_subject_input = 2131298086;
    public static final int order_type_input = 2131298087;
    public static final int ota_checking_status = 2131298088;
    public static final int outdoor_moisture_content_input = 2131298092;
    public static final int outdoor_moisture_content_label = 2131298093;
    public static final int outdoor_pm_2_5_indicator = 2131298094;
    public static final int outdoor_pm_2_5_level = 2131298095;
    public static final int outdoor_pm_2_5_value = 2131298096;
    public static final int outdoor_temp_input = 2131298097;
    public static final int outdoor_temp_label = 2131298098;
    public static final int outputRadioGroup = 2131298100;
    public static final int panel_frame = 2131298106;
    public static final int param_key = 2131298113;
    public static final int param_value = 2131298114;
    public static final int params_config_list = 2131298115;
    public static final int partner_scene = 2131298120;
    public static final int partner_scene_checkBox = 2131298121;
    public static final int partner_scene_container = 2131298122;
    public static final int peak_time_price = 2131298127;
    public static final int pinpai = 2131298134;
    public static final int pinpai_title = 2131298135;
    public static final int placeholder_content_frame = 2131298136;
    public static final int pm_10_value = 2131298137;
    public static final int pm_1_0_label = 2131298138;
    public static final int pm_1_0_value = 2131298139;
    public static final int pm_2_5_indicator = 2131298140;
    public static final int pm_2_5_level = 2131298141;
    public static final int pm_2_5_value = 2131298142;
    /**
     * point (2131298143) is followed directly by point1 to point6 at 2131298144 to 2131298149.
     */
    public static final int point = 2131298143;
    public static final int point1 = 2131298144;
    public static final int point2 = 2131298145;
    public static final int point3 = 2131298146;
    public static final int point4 = 2131298147;
    public static final int point5 = 2131298148;
    public static final int point6 = 2131298149;
    public static final int popupMenu = 2131298155;
    public static final int portRadioGroup1 = 2131298156;
    public static final int portRadioGroup2 = 2131298157;
    public static final int port_input = 2131298158;
    public static final int power = 2131298161;
    public static final int power_input = 2131298162;
    public static final int power_saving_mode_layout = 2131298163;
    public static final int power_saving_mode_name = 2131298164;
    public static final int power_saving_mode_switch = 2131298165;
    public static final int power_saving_mode_value = 2131298166;
    public static final int preview_view = 2131298170;
    public static final int price = 2131298171;
    public static final int printTitleSwitch = 2131298172;
    public static final int privacy_policy = 2131298173;
    public static final int privacy_policy_go = 2131298174;
    public static final int producer = 2131298176;
    public static final int producing_area = 2131298177;
    public static final int product_image = 2131298178;
    public static final int product_info = 2131298179;
    public static final int product_machine_coding = 2131298180;
    public static final int production_env_layout = 2131298181;
    /**
     * progressBar (2131298183) and progressbar (2131298192) are 9 apart, and progressLayout
     * (2131298185) and progress_layout (2131298190) are 5 apart; both pairs differ only in letter
     * case or an underscore.
     */
    public static final int progress = 2131298182;
    public static final int progressBar = 2131298183;
    public static final int progressBar2 = 2131298184;
    public static final int progressLayout = 2131298185;
    public static final int progressStatus = 2131298186;
    public static final int progressText = 2131298187;
    public static final int progress_layout = 2131298190;
    public static final int progress_pop_tip = 2131298191;
    public static final int progressbar = 2131298192;
    public static final int pwd = 2131298194;
    public static final int pwd_input = 2131298195;
    public static final int qrImage = 2131298196;
    public static final int qrcode_mac = 2131298197;
    public static final int quick_entry = 2131298198;
    /**
     * radioButton, radioButton1 to radioButton3 and radioGroup run 2131298209 to 2131298213.
     */
    public static final int radioButton = 2131298209;
    public static final int radioButton1 = 2131298210;
    public static final int radioButton2 = 2131298211;
    public static final int radioButton3 = 2131298212;
    public static final int radioGroup = 2131298213;
    public static final int real_time = 2131298216;
    public static final int receiverRadioGroup = 2131298217;
    public static final int recommendContainer = 2131298218;
    public static final int recommendRecyclerView = 2131298219;
    /**
     * recovery_numbers opens the recovery set 656 above heatpump_numbers, with the same eight
     * suffixes in the same order.
     */
    public static final int recovery_numbers = 2131298220;
    public static final int recovery_setTemp_input = 2131298221;
    public static final int recovery_set_temp_layout = 2131298222;
    public static final int recovery_status_setTem_number_high = 2131298223;
    public static final int recovery_status_setTem_number_low = 2131298224;
    public static final int recovery_temp_minus = 2131298225;
    public static final int recovery_temp_plus = 2131298226;
    public static final int recovery_temp_unit = 2131298227;
    /**
     * recyclerView (2131298229) and recyclerView2 (2131298230) are consecutive;
     * recommendRecyclerView (2131298219) is 10 below them.
     */
    public static final int recyclerView = 2131298229;
    public static final int recyclerView2 = 2131298230;
    public static final int register_layout = 2131298232;
    public static final int relativeLayout1 = 2131298233;
    public static final int relativeLayout2 = 2131298234;
    public static final int remind_status_reset_image = 2131298243;
    public static final int remote = 2131298244;
    public static final int remoteTabContent = 2131298245;
    public static final int remote_color_container = 2131298246;
    public static final int remotes_title = 2131298247;
    /**
     * The four rename fields take 2131298249 to 2131298252, distinct from button_rename and
     * match_ok_button_rename.
     */
    public static final int rename_button_cancel = 2131298249;
    public static final int rename_button_confirm = 2131298250;
    public static final int rename_input = 2131298251;
    public static final int rename_layout = 2131298252;
    public static final int reopen_guild_tip = 2131298253;
    public static final int repeat_input = 2131298254;
    public static final int repeat_layout = 2131298255;
    public static final int request_remote_test_code = 2131298257;
    public static final int request_test_code = 2131298258;
    public static final int result = 2131298261;
    public static final int result_view = 2131298263;
    public static final int result_view_scrollView = 2131298264;
    /**
     * The twelve rf433 fields run without a gap from rf433_address_input (2131298268) to
     * rf433_times_value (2131298279).
     */
    public static final int rf433_address_input = 2131298268;
    public static final int rf433_address_layout = 2131298269;
    public static final int rf433_button_send = 2131298270;
    public static final int rf433_custom_input = 2131298271;
    public static final int rf433_item = 2131298272;
    public static final int rf433_item_category = 2131298273;
    public static final int rf433_item_summery = 2131298274;
    public static final int rf433_item_switchCompat = 2131298275;
    public static final int rf433_study_tip_layout = 2131298276;
    public static final int rf433_times_layout = 2131298277;
    public static final int rf433_times_name = 2131298278;
    public static final int rf433_times_value = 2131298279;
    public static final int rf_2_4g_ch_layout = 2131298280;
    public static final int rf_2_4g_ch_name = 2131298281;
    public static final int rf_2_4g_ch_value = 2131298282;
    public static final int rollPanel = 2131298291;
    public static final int roomCheckView = 2131298292;
    public static final int row5 = 2131298301;
    public static final int rule_list = 2131298303;
    public static final int sales_area = 2131298304;
    public static final int saveToAlbum = 2131298307;
    /**
     * The scene groups sit back to back: scene1 fields 2131298313 to 2131298319, scene2 2131298320
     * to 2131298326, scene3 to 2131298330, scene4 to 2131298332, scene5 to 2131298337, scene6 to
     * 2131298343; group sizes differ, 7, 7, 4, 2, 5 and 6.
     */
    public static final int scene1 = 2131298313;
    public static final int scene1_actions = 2131298314;
    public static final int scene1_button_quit = 2131298315;
    public static final int scene1_button_retry = 2131298316;
    public static final int scene1_content = 2131298317;
    public static final int scene1_progressBar = 2131298318;
    public static final int scene1_status = 2131298319;
    public static final int scene2 = 2131298320;
    public static final int scene2_button_next = 2131298321;
    public static final int scene2_button_rematch = 2131298322;
    public static final int scene2_content = 2131298323;
    public static final int scene2_message = 2131298324;
    public static final int scene2_progressBar = 2131298325;
    public static final int scene2_status = 2131298326;
    public static final int scene3 = 2131298327;
    public static final int scene3_actions = 2131298328;
    public static final int scene3_button_quit = 2131298329;
    public static final int scene3_study_code_mode = 2131298330;
    public static final int scene4 = 2131298331;
    public static final int scene4_save_tip = 2131298332;
    public static final int scene5 = 2131298333;
    public static final int scene5_button_go = 2131298334;
    public static final int scene5_button_quit = 2131298335;
    public static final int scene5_button_retry = 2131298336;
    public static final int scene5_count = 2131298337;
    public static final int scene6 = 2131298338;
    public static final int scene6_actions = 2131298339;
    public static final int scene6_button_quit = 2131298340;
    public static final int scene6_button_retry = 2131298341;
    public static final int scene6_progressBar = 2131298342;
    public static final int scene6_status = 2131298343;
    /**
     * sceneRoot (2131298344) and scene_root (2131298349) are two fields 5 apart, with
     * sceneRoot_replace at 2131298345.
     */
    public static final int sceneRoot = 2131298344;
    public static final int sceneRoot_replace = 2131298345;
    public static final int sceneView = 2131298346;
    public static final int scene_ac = 2131298347;
    public static final int scene_not_ac = 2131298348;
    public static final int scene_root = 2131298349;
    public static final int screens_trackball = 2131298351;
    public static final int screens_trackball_container = 2131298352;
    public static final int screens_trackball_desc = 2131298353;
    /**
     * scrollView (2131298357) and scrollview (2131298360) differ only in one letter's case and are
     * 3 apart.
     */
    public static final int scrollView = 2131298357;
    public static final int scrollview = 2131298360;
    public static final int searchProgress = 2131298363;
    public static final int searchResult = 2131298364;
    public static final int searchView = 2131298365;
    public static final int search_input = 2131298374;
    public static final int section_ai_hub = 2131298396;
    public static final int section_remote = 2131298397;
    public static final int section_scene = 2131298398;
    public static final int seekbar = 2131298399;
    public static final int seller_avator = 2131298403;
    public static final int seller_mobile = 2131298404;
    public static final int sendIp = 2131298405;
    public static final int setDefault = 2131298410;
    /**
     * setTemp2 and setTemp3 each have seven fields in the same order, layout, minus, name_input,
     * number_high, number_low, numbers, plus; every setTemp3 field is 7 above its setTemp2
     * counterpart.
     */
    public static final int setTemp2_layout = 2131298412;
    public static final int setTemp2_minus = 2131298413;
    public static final int setTemp2_name_input = 2131298414;
    public static final int setTemp2_number_high = 2131298415;
    public static final int setTemp2_number_low = 2131298416;
    public static final int setTemp2_numbers = 2131298417;
    public static final int setTemp2_plus = 2131298418;
    public static final int setTemp3_layout = 2131298419;
    public static final int setTemp3_minus = 2131298420;
    public static final int setTemp3_name_input = 2131298421;
    public static final int setTemp3_number_high = 2131298422;
    public static final int setTemp3_number_low = 2131298423;
    public static final int setTemp3_numbers = 2131298424;
    public static final int setTemp3_plus = 2131298425;
    /**
     * setTemp_layout (2131298427) and set_temp_layout (2131298433) are separate fields 6 apart.
     */
    public static final int setTemp_input = 2131298426;
    public static final int setTemp_layout = 2131298427;
    public static final int setTemp_name_input = 2131298428;
    public static final int set_2_4g_address = 2131298429;
    public static final int set_name_input = 2131298430;
    public static final int set_name_layout = 2131298431;
    public static final int set_room_layout = 2131298432;
    public static final int set_temp_layout = 2131298433;
    public static final int setted_temp_label = 2131298434;
    public static final int setting_account_manager = 2131298435;
    public static final int setting_add_controller = 2131298436;
    public static final int setting_add_nuantong_device = 2131298437;
    public static final int setting_address_manager = 2131298438;
    /**
     * The three setting_connect switchCompat fields take 2131298439 to 2131298441; setting_push
     * and setting_vibrate also have a switchCompat field at +1.
     */
    public static final int setting_connect_cloud_allow_switchCompat = 2131298439;
    public static final int setting_connect_lan_allow_switchCompat = 2131298440;
    public static final int setting_connect_uart_allow_switchCompat = 2131298441;
    public static final int setting_dianjia = 2131298442;
    public static final int setting_integrator_shop = 2131298443;
    public static final int setting_luntan_account = 2131298444;
    public static final int setting_multi_language = 2131298445;
    public static final int setting_permission_manager = 2131298446;
    public static final int setting_push = 2131298447;
    public static final int setting_push_switchCompat = 2131298448;
    public static final int setting_remote_package = 2131298449;
    public static final int setting_room_manage = 2131298450;
    public static final int setting_share_devices_manager = 2131298451;
    public static final int setting_uart_com = 2131298452;
    public static final int setting_user_manager = 2131298453;
    public static final int setting_user_name = 2131298454;
    public static final int setting_vibrate = 2131298455;
    public static final int setting_vibrate_switchCompat = 2131298456;
    public static final int setting_wallpaper = 2131298457;
    public static final int setting_wifi_password = 2131298458;
    public static final int settingsPanel = 2131298459;
    public static final int shidu_input = 2131298461;
    public static final int shortcut1_container = 2131298463;
    public static final int shortcut2_container = 2131298464;
    public static final int shortcut_container = 2131298465;
    public static final int shutdown_all_lights = 2131298470;
    public static final int skip = 2131298474;
    public static final int slider = 2131298477;
    public static final int sliderContainer = 2131298478;
    public static final int snackBarContainer = 2131298479;
    public static final int sockb_input = 2131298484;
    public static final int spacer = 2131298487;
    public static final int special_match_code_tip = 2131298490;
    public static final int splash = 2131298496;
    public static final int splash_app_version = 2131298497;
    public static final int splash_button_go = 2131298498;
    public static final int statusScreen = 2131298517;
    public static final int statusText2 = 2131298518;
    public static final int status_TableLayout = 2131298519;
    public static final int status_connect = 2131298521;
    public static final int status_connection = 2131298522;
    public static final int status_connection_offline = 2131298523;
    public static final int status_diandong = 2131298524;
    public static final int status_diandong_text = 2131298525;
    public static final int status_energy_saving = 2131298526;
    public static final int status_energy_saving_text = 2131298527;
    public static final int status_humidification_set = 2131298528;
    /**
     * status_indoorTem_number_fen, _high and _low take 2131298529 to 2131298531;
     * status_setTem_number fields repeat the order at 2131298538 to 2131298540, 9 higher.
     */
    public static final int status_indoorTem_number_fen = 2131298529;
    public static final int status_indoorTem_number_high = 2131298530;
    public static final int status_indoorTem_number_low = 2131298531;
    public static final int status_indoorTem_title = 2131298532;
    public static final int status_input = 2131298533;
    public static final int status_jianxiu = 2131298534;
    public static final int status_jianxiu_text = 2131298535;
    public static final int status_panel_switch = 2131298536;
    public static final int status_screen_lock = 2131298537;
    public static final int status_setTem_number_fen = 2131298538;
    public static final int status_setTem_number_high = 2131298539;
    public static final int status_setTem_number_low = 2131298540;
    public static final int status_set_temp_arcProgressBar = 2131298541;
    public static final int status_text = 2131298542;
    public static final int status_text_view = 2131298543;
    /**
     * In the wind speed fields each _input sits at +1 from its base: status_wind_speed_auto is
     * 2131298549 and status_wind_speed_auto_input is 2131298550, and high, low and middle follow
     * the same pairing.
     */
    public static final int status_wind_direction_auto = 2131298546;
    public static final int status_wind_direction_manual = 2131298547;
    public static final int status_wind_speed = 2131298548;
    public static final int status_wind_speed_auto = 2131298549;
    public static final int status_wind_speed_auto_input = 2131298550;
    public static final int status_wind_speed_high = 2131298551;
    public static final int status_wind_speed_high_input = 2131298552;
    public static final int status_wind_speed_low = 2131298553;
    public static final int status_wind_speed_low_input = 2131298554;
    public static final int status_wind_speed_middle = 2131298555;
    public static final int status_wind_speed_middle_input = 2131298556;
    public static final int status_wind_speed_text = 2131298557;
    /**
     * The work mode pairs are split by text order: status_work_mode_cold is 2131298562 but
     * status_work_mode_cold_input is 2131298565, 3 higher, because the cold_earth_cold pair sorts
     * between them.
     */
    public static final int status_work_mode = 2131298558;
    public static final int status_work_mode_auto = 2131298559;
    public static final int status_work_mode_chushi = 2131298560;
    public static final int status_work_mode_chushi_input = 2131298561;
    public static final int status_work_mode_cold = 2131298562;
    public static final int status_work_mode_cold_earth_cold = 2131298563;
    public static final int status_work_mode_cold_earth_cold_input = 2131298564;
    public static final int status_work_mode_cold_input = 2131298565;
    public static final int status_work_mode_earth_hot = 2131298566;
    public static final int status_work_mode_earth_hot_input = 2131298567;
    public static final int status_work_mode_fengji_earth_hot = 2131298568;
    public static final int status_work_mode_fengji_earth_hot_input = 2131298569;
    public static final int status_work_mode_hot = 2131298570;
    public static final int status_work_mode_hot_input = 2131298571;
    public static final int status_work_mode_text = 2131298572;
    public static final int status_work_mode_wind = 2131298573;
    public static final int status_work_mode_wind_input = 2131298574;
    public static final int step_media_activity_source_type_device = 2131298575;
    /**
     * studyCode, studyCode1 and studyCode2 take 2131298579 to 2131298581.
     */
    public static final int studyCode = 2131298579;
    public static final int studyCode1 = 2131298580;
    public static final int studyCode2 = 2131298581;
    public static final int studyDevicePopupMenu = 2131298582;
    public static final int studyDevice_PelriRo = 2131298583;
    public static final int studyDevice_iCLICK = 2131298584;
    public static final int studyIp = 2131298585;
    public static final int studyView = 2131298586;
    public static final int studyViewLayout = 2131298587;
    public static final int study_code_mode = 2131298588;
    public static final int study_ir_tips = 2131298589;
    public static final int subject_input = 2131298590;
    public static final int subject_label = 2131298591;
    /**
     * summery and summery0 to summery5 run 2131298594 to 2131298600.
     */
    public static final int summery = 2131298594;
    public static final int summery0 = 2131298595;
    public static final int summery1 = 2131298596;
    public static final int summery2 = 2131298597;
    public static final int summery3 = 2131298598;
    public static final int summery4 = 2131298599;
    public static final int summery5 = 2131298600;
    /**
     * pelriro_item_actions (2131298602) is 2 above summery5 and one below support_2_4g_trigger.
     */
    public static final int pelriro_item_actions = 2131298602;
    public static final int support_2_4g_trigger = 2131298603;
    public static final int swipe_refresh_layout = 2131298604;
    /**
     * switchCompat0 to switchCompat5 hold 2131298606 to 2131298611, one apart.
     */
    public static final int switchCompat0 = 2131298606;
    public static final int switchCompat1 = 2131298607;
    public static final int switchCompat2 = 2131298608;
    public static final int switchCompat3 = 2131298609;
    public static final int switchCompat4 = 2131298610;
    public static final int switchCompat5 = 2131298611;
    /**
     * switch_off, switch_on and switch_pause each have an _input field at +1, covering 2131298615
     * to 2131298620.
     */
    public static final int switch_off = 2131298615;
    public static final int switch_off_input = 2131298616;
    public static final int switch_on = 2131298617;
    public static final int switch_on_input = 2131298618;
    public static final int switch_pause = 2131298619;
    public static final int switch_pause_input = 2131298620;
    public static final int sync_layout = 2131298622;
    public static final int sys_convert = 2131298623;
    public static final int system_running_status_text = 2131298624;
    public static final int tabContent = 2131298625;
    public static final int tabLayout = 2131298627;
    /**
     * Ten tab fields, tab_device through tab_room, run 2131298630 to 2131298639.
     */
    public static final int tab_device = 2131298630;
    public static final int tab_help = 2131298631;
    public static final int tab_ihome = 2131298632;
    public static final int tab_inspect = 2131298633;
    public static final int tab_me = 2131298634;
    public static final int tab_online_service = 2131298635;
    public static final int tab_play = 2131298636;
    public static final int tab_remoter = 2131298637;
    public static final int tab_report = 2131298638;
    public static final int tab_room = 2131298639;
    public static final int tableLayout = 2131298641;
    public static final int tableRow1 = 2131298642;
    public static final int tableRow2 = 2131298643;
    public static final int targetHost2_4g = 2131298658;
    public static final int targetHostModbusTcp = 2131298659;
    public static final int targetSource = 2131298660;
    public static final int tel = 2131298661;
    public static final int tel_input = 2131298662;
    /**
     * tempMinus and tempPlus (2131298663, 2131298664) are separate from temp_minus and temp_plus
     * (2131298668, 2131298669), exactly 5 higher.
     */
    public static final int tempMinus = 2131298663;
    public static final int tempPlus = 2131298664;
    public static final int temp_adjust_input = 2131298665;
    public static final int temp_bg = 2131298666;
    public static final int temp_input = 2131298667;
    public static final int temp_minus = 2131298668;
    public static final int temp_plus = 2131298669;
    public static final int temp_unit = 2131298670;
    public static final int temp_unit_space = 2131298671;
    public static final int ten_input = 2131298672;
    public static final int test1 = 2131298673;
    public static final int test2 = 2131298674;
    public static final int test3 = 2131298675;
    public static final int test4 = 2131298676;
    public static final int testImage = 2131298677;
    public static final int testPoint = 2131298678;
    public static final int test_code_key_index = 2131298679;
    public static final int test_more_key_index = 2131298680;
    /**
     * text1 to text6 hold 2131298682 to 2131298687. The textView fields follow text order:
     * textView11 (2131298695) and textView12 (2131298696) come before textView2 (2131298697).
     */
    public static final int text1 = 2131298682;
    public static final int text2 = 2131298683;
    public static final int text3 = 2131298684;
    public static final int text4 = 2131298685;
    public static final int text5 = 2131298686;
    public static final int text6 = 2131298687;
    public static final int textView = 2131298693;
    public static final int textView1 = 2131298694;
    public static final int textView11 = 2131298695;
    public static final int textView12 = 2131298696;
    public static final int textView2 = 2131298697;
    public static final int textView3 = 2131298698;
    public static final int textView4 = 2131298699;
    public static final int textView_version = 2131298700;
    public static final int text_place_detail = 2131298705;
    /**
     * The five time_end fields (2131298724 to 2131298728) and the five time_start fields
     * (2131298731 to 2131298735) share one suffix order; each start field is 7 above its end
     * counterpart.
     */
    public static final int time_end_day_input = 2131298724;
    public static final int time_end_hour_input = 2131298725;
    public static final int time_end_input = 2131298726;
    public static final int time_end_label = 2131298727;
    public static final int time_end_layout = 2131298728;
    public static final int time_input = 2131298729;
    public static final int time_layout = 2131298730;
    public static final int time_start_day_input = 2131298731;
    public static final int time_start_hour_input = 2131298732;
    public static final int time_start_input = 2131298733;
    public static final int time_start_label = 2131298734;
    public static final int time_start_layout = 2131298735;
    public static final int time_value = 2131298736;
    public static final int time_year_input = 2131298737;
    public static final int timer_event = 2131298738;
    public static final int tip1 = 2131298740;
    /**
     * title, then title0 to title4 run 2131298741 to 2131298746, and title7 takes the next value,
     * 2131298747, so the digit in a name does not fix its offset.
     */
    public static final int title = 2131298741;
    public static final int title0 = 2131298742;
    public static final int title1 = 2131298743;
    public static final int title2 = 2131298744;
    public static final int title3 = 2131298745;
    public static final int title4 = 2131298746;
    public static final int title7 = 2131298747;
    public static final int titleInput = 2131298749;
    public static final int title_layout = 2131298752;
    public static final int title_status_text = 2131298753;
    public static final int toView = 2131298755;
    /**
     * today_item, today_title and today_value take 2131298759 to 2131298761; the yesterday trio
     * repeats the order 194 higher.
     */
    public static final int today_item = 2131298759;
    public static final int today_title = 2131298760;
    public static final int today_value = 2131298761;
    /**
     * toolBar (2131298765) and toolbar (2131298768) differ only in one letter's case and are 3
     * apart; toolBarTitle sits between them at 2131298766.
     */
    public static final int toggleButton = 2131298763;
    public static final int toggleButton1 = 2131298764;
    public static final int toolBar = 2131298765;
    public static final int toolBarTitle = 2131298766;
    public static final int toolbar = 2131298768;
    public static final int topViewStub = 2131298772;
    public static final int totalCount = 2131298775;
    public static final int totalPrice = 2131298776;
    public static final int total_cold_flow_input = 2131298777;
    public static final int total_flow_input = 2131298778;
    public static final int total_hot_flow_input = 2131298779;
    public static final int trackball_direction_layout = 2131298782;
    public static final int trackball_direction_name = 2131298783;
    public static final int trackball_direction_switch = 2131298784;
    public static final int trackball_direction_value = 2131298785;
    public static final int trackball_mode_layout = 2131298786;
    public static final int trackball_mode_name = 2131298787;
    public static final int trackball_mode_switch = 2131298788;
    public static final int trackball_mode_value = 2131298789;
    public static final int tv_show = 2131298806;
    public static final int tvoc_indicator = 2131298808;
    public static final int tvoc_level = 2131298809;
    public static final int tvoc_value = 2131298810;
    /**
     * The uart1 address, baud rate and geshi fields (2131298812 to 2131298814) are each 4 below
     * their uart_ counterparts (2131298816 to 2131298818), with uartComContainer at 2131298815 in
     * between.
     */
    public static final int uart1_address = 2131298812;
    public static final int uart1_baudrates_spinner = 2131298813;
    public static final int uart1_geshi_spinner = 2131298814;
    public static final int uartComContainer = 2131298815;
    public static final int uart_address = 2131298816;
    public static final int uart_baudrates_spinner = 2131298817;
    public static final int uart_geshi_spinner = 2131298818;
    public static final int uart_id_spinner = 2131298819;
    public static final int uart_input = 2131298820;
    public static final int unsupportTextView = 2131298828;
    public static final int user_address = 2131298850;
    public static final int user_device_code_help_list = 2131298851;
    public static final int user_fapiao = 2131298852;
    public static final int user_guild_iclick = 2131298853;
    public static final int user_guild_pelriro = 2131298854;
    public static final int usr_id = 2131298858;
    public static final int usr_name_input = 2131298859;
    public static final int usr_pwd_input = 2131298860;
    public static final int valley_time_price = 2131298861;
    public static final int value = 2131298862;
    public static final int value1 = 2131298863;
    public static final int value2 = 2131298864;
    public static final int value_input = 2131298865;
    public static final int vertical = 2131298867;
    public static final int viewPager = 2131298868;
    public static final int viewStub = 2131298869;
    public static final int viewfinder_view = 2131298876;
    /**
     * The four wakeup_home fields take 2131298882 to 2131298885 and the five wakeup_sensitivity
     * fields continue to 2131298890.
     */
    public static final int wakeup_home_choose = 2131298882;
    public static final int wakeup_home_layout = 2131298883;
    public static final int wakeup_home_name = 2131298884;
    public static final int wakeup_home_value = 2131298885;
    public static final int wakeup_sensitivity_desc = 2131298886;
    public static final int wakeup_sensitivity_layout = 2131298887;
    public static final int wakeup_sensitivity_name = 2131298888;
    public static final int wakeup_sensitivity_seekBar = 2131298889;
    public static final int wakeup_sensitivity_value = 2131298890;
    public static final int waterAualityAqi = 2131298899;
    public static final int waterQualityCOD = 2131298900;
    public static final int waterQualityTDS = 2131298901;
    public static final int waterQualityTemp = 2131298902;
    public static final int waterQualityToc = 2131298903;
    /**
     * The eight weather fields run without a gap from weather_city (2131298904) to
     * weather_temp_unit (2131298911).
     */
    public static final int weather_city = 2131298904;
    public static final int weather_icon = 2131298905;
    public static final int weather_layout = 2131298906;
    public static final int weather_pm_2_5 = 2131298907;
    public static final int weather_pm_2_5_label = 2131298908;
    public static final int weather_quality = 2131298909;
    public static final int weather_temp = 2131298910;
    public static final int weather_temp_unit = 2131298911;
    public static final int webView = 2131298912;
    public static final int webViewContainer = 2131298913;
    public static final int welcome_layout = 2131298916;
    public static final int wendu_input = 2131298917;
    /**
     * The nine wifi fields run 2131298926 to 2131298934; wifi_mac_input is 1114 above mac_input
     * and wifi_pwd_input 738 above pwd_input.
     */
    public static final int wifi_address_input = 2131298926;
    public static final int wifi_config_result = 2131298927;
    public static final int wifi_gateway_name_input = 2131298928;
    public static final int wifi_gateway_spinner = 2131298929;
    public static final int wifi_mac_input = 2131298930;
    public static final int wifi_mac_spinner = 2131298931;
    public static final int wifi_password_layout = 2131298932;
    public static final int wifi_pwd_input = 2131298933;
    public static final int wifi_ssid_input = 2131298934;
    /**
     * windSpeed (2131298935) and wind_speed_flag (2131298940) are 5 apart; workMode and
     * work_mode_flag (2131298944, 2131298945) are 1 apart.
     */
    public static final int windSpeed = 2131298935;
    public static final int wind_direction_flag = 2131298936;
    public static final int wind_directory_auto_input = 2131298937;
    public static final int wind_directory_manual_input = 2131298938;
    public static final int wind_input = 2131298939;
    public static final int wind_speed_flag = 2131298940;
    public static final int workMode = 2131298944;
    public static final int work_mode_flag = 2131298945;
    public static final int work_mode_hint = 2131298946;
    public static final int yesterday_item = 2131298953;
    public static final int yesterday_title = 2131298954;
    /**
     * yesterday_value, 2131298955, is 2696 above BUTT and 16184692 below Integer.MAX_VALUE
     * (2147483647), so it fits in an int with room to spare.
     */
    public static final int yesterday_value = 2131298955;
}
