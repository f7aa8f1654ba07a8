/*
 * Holds the int ids of id resources, one final field per name, so views and other tagged elements
 * can be found by number. Every value here is distinct, and the values rise with the names in
 * character-code order: digits, then capitals, then the underscore, then lower case. Fields given
 * a value in their declaration are compile-time constants copied into callers. Fields assigned in
 * the static block are read from this class when it is initialised.
 */
package com.melritor.app.kit;

/**
 * Final, with a private constructor, so the ids can be reached only through the static fields.
 */
public final class R$id {
    /**
     * Both DIRECTION_ names start with capitals, so they take the two lowest values, 2131296261
     * and 2131296262, ahead of account_info_layout at 2131296311.
     */
    public static final int DIRECTION_BTT = 2131296261;
    public static final int DIRECTION_TTB = 2131296262;
    public static final int account_info_layout = 2131296311;
    /**
     * Declared without a value and assigned in the static block. Java requires each such blank
     * final to be set exactly once before the class finishes initialising, and it cannot be used
     * as a switch case label or an annotation value.
     */
    public static final int action_menu_view;
    public static final int actions_container = 2131296392;
    public static final int actions_layout = 2131296393;
    public static final int address_input;
    public static final int adsViewPager;
    public static final int ads_image = 2131296400;
    public static final int aidc_clear = 2131296401;
    public static final int aidc_commit = 2131296402;
    public static final int aidc_input = 2131296403;
    public static final int aidc_layout = 2131296404;
    /**
     * appBarLayout, appLogEnableLabel, appLogEnableSwitch and then app_bar run from 2131296421 to
     * 2131296424, because a capital letter sorts before the underscore. app_bar and app_bar_layout
     * are two different ids.
     */
    public static final int appBarLayout = 2131296421;
    public static final int appLogEnableLabel = 2131296422;
    public static final int appLogEnableSwitch;
    public static final int app_bar;
    public static final int app_bar_layout;
    public static final int app_copyright_name;
    public static final int app_db_new_version_update_event = 2131296427;
    public static final int app_db_version_name;
    public static final int app_device_token;
    public static final int app_name;
    public static final int app_new_version_download_finish_event = 2131296432;
    public static final int app_new_version_name;
    public static final int app_new_version_update_event;
    public static final int app_version_name;
    public static final int area_wheel;
    public static final int avator = 2131296481;
    /**
     * button1, button2 and button3 hold consecutive ids 2131296581 to 2131296583. buttonPanel, at
     * 2131296592, comes before every button_ name.
     */
    public static final int button1;
    public static final int button2;
    public static final int button3;
    public static final int buttonPanel = 2131296592;
    public static final int button_about = 2131296604;
    /**
     * The button_ fields mix static-block and inline values. button_back is set later to
     * 2131296639, and the rest follow in name order up to button_update at 2131296882.
     */
    public static final int button_back;
    public static final int button_cancel;
    public static final int button_cancel_check;
    public static final int button_cancel_install;
    public static final int button_clear_cache = 2131296664;
    public static final int button_close;
    public static final int button_confirm;
    public static final int button_delete = 2131296687;
    public static final int button_exit = 2131296700;
    public static final int button_export_db = 2131296703;
    public static final int button_feedback;
    public static final int button_finish;
    public static final int button_help;
    public static final int button_home;
    public static final int button_install;
    public static final int button_introduce;
    public static final int button_minus = 2131296756;
    public static final int button_negative;
    public static final int button_neutral;
    public static final int button_ok = 2131296771;
    public static final int button_plus = 2131296777;
    public static final int button_positive;
    public static final int button_retry_check;
    public static final int button_save;
    public static final int button_update;
    public static final int calendarView = 2131296901;
    public static final int catchProgress;
    public static final int catchProgressText;
    public static final int center_title;
    /**
     * checkBox (2131296985) and checkbox (2131296998) are separate ids that differ only in letter
     * case, so each must be used exactly as spelled.
     */
    public static final int checkBox;
    public static final int checkbox = 2131296998;
    public static final int checking_layout;
    public static final int city_wheel;
    /**
     * The two command_bt_ ids are set in the static block to 2131297060 and 2131297061, while
     * command_type_bt and command_type_wifi carry inline values.
     */
    public static final int command_bt_onCharacteristicChanged;
    public static final int command_bt_onCharacteristicReaded;
    public static final int command_type_bt = 2131297151;
    public static final int command_type_wifi = 2131297168;
    public static final int contact_info = 2131297250;
    /**
     * content and content_frame are distinct ids, 2131297254 and 2131297256; only content_frame is
     * assigned in the static block.
     */
    public static final int content = 2131297254;
    public static final int content_frame;
    public static final int copyright = 2131297264;
    public static final int count_view;
    public static final int current_version;
    public static final int date;
    public static final int debug_version_checkBox;
    public static final int debug_version_container;
    public static final int debug_version_note;
    public static final int delete;
    public static final int desc_update;
    public static final int divider = 2131297383;
    public static final int drawer_layout = 2131297404;
    public static final int edit_city;
    public static final int edit_district;
    public static final int edit_place_detail;
    public static final int edit_province;
    public static final int enabled_layout;
    public static final int end;
    /**
     * The eleven event_ ids run from 2131297457 to 2131297480 in name order. event_home_add,
     * event_home_changed and event_home_info_changed are set in the static block; the other eight
     * are inline.
     */
    public static final int event_collect_data_home_changed = 2131297457;
    public static final int event_floor_changed = 2131297458;
    public static final int event_home_add;
    public static final int event_home_changed;
    public static final int event_home_delete = 2131297461;
    public static final int event_home_info_changed;
    public static final int event_room_add = 2131297464;
    public static final int event_room_changed = 2131297465;
    public static final int event_room_choose = 2131297466;
    public static final int event_room_delete = 2131297467;
    public static final int event_uart_params = 2131297480;
    public static final int extendedFab;
    public static final int fab;
    public static final int find_actions;
    public static final int find_new_version_current_version;
    public static final int find_new_version_layout;
    public static final int gridview;
    public static final int icon;
    public static final int input;
    public static final int is_latest_layout;
    public static final int item_list_icon = 2131297679;
    /**
     * item_staggered_icon and item_staggered_name are static-block values, 2131297681 and
     * 2131297683, on either side of the inline item_staggered_layout at 2131297682.
     */
    public static final int item_staggered_icon;
    public static final int item_staggered_layout = 2131297682;
    public static final int item_staggered_name;
    public static final int items_container;
    public static final int label_input = 2131297740;
    public static final int listView = 2131297778;
    public static final int local_version_checkBox;
    public static final int local_version_container;
    public static final int local_version_note;
    public static final int logFilePath;
    public static final int loginLayout = 2131297807;
    public static final int login_sync_histories = 2131297809;
    public static final int main_layout = 2131297819;
    /**
     * The menu_ ids span 2131297867 to 2131297883. menu_delete, menu_edit, menu_refresh and
     * menu_share_app are the static-block ones.
     */
    public static final int menu_add = 2131297867;
    public static final int menu_all = 2131297868;
    public static final int menu_delete;
    public static final int menu_edit;
    public static final int menu_refresh;
    public static final int menu_scan = 2131297877;
    public static final int menu_share_app;
    public static final int menu_stop = 2131297883;
    public static final int message = 2131297885;
    public static final int messageText;
    /**
     * The model_ ids rise from 2131297919 to 2131297966; only model_umessage is assigned in the
     * static block.
     */
    public static final int model_bxk_edit = 2131297919;
    public static final int model_feedback = 2131297933;
    public static final int model_home = 2131297935;
    public static final int model_order = 2131297942;
    public static final int model_ota_status_event = 2131297943;
    public static final int model_report_location = 2131297953;
    public static final int model_settings = 2131297957;
    public static final int model_umessage;
    public static final int name;
    public static final int navigation_drawer_left = 2131298032;
    public static final int navigation_drawer_right = 2131298033;
    public static final int nestedScrollView = 2131298037;
    public static final int note;
    public static final int note_input = 2131298058;
    public static final int note_label = 2131298059;
    public static final int note_layout = 2131298060;
    public static final int notice = 2131298062;
    public static final int ota_checking_status;
    public static final int placeholder_content_frame = 2131298136;
    public static final int point1 = 2131298144;
    public static final int pro_wheel;
    /**
     * progressBar (2131298183) and progressbar (2131298192) differ only in case and are different
     * ids. progress_layout falls between them because the underscore sorts after capitals and
     * before lower case.
     */
    public static final int progressBar;
    public static final int progress_layout;
    public static final int progressbar;
    public static final int qrImage;
    /**
     * recyclerView (2131298229) is a static-block value. Unlike the inline listView and
     * nestedScrollView, it is not a constant expression and cannot be a case label.
     */
    public static final int recyclerView;
    public static final int release_version_checkBox;
    public static final int release_version_container;
    public static final int release_version_note;
    /**
     * releasenote, at 2131298239, follows the three release_version_ ids (2131298236 to
     * 2131298238) because the underscore sorts before the letter n.
     */
    public static final int releasenote;
    public static final int root_view = 2131298294;
    public static final int searchView;
    public static final int setDefault;
    public static final int size;
    public static final int spacer = 2131298487;
    public static final int splash;
    public static final int splash_app_version;
    public static final int splash_button_go;
    public static final int start;
    public static final int status_view;
    public static final int swipe_refresh_layout = 2131298604;
    public static final int tel_input;
    public static final int text_place_detail;
    /**
     * text_place_detail (2131298705) sorts ahead of textview (2131298717) because the underscore
     * comes before the letter v.
     */
    public static final int textview;
    public static final int time = 2131298723;
    public static final int tip;
    public static final int title;
    public static final int title_download_page;
    /**
     * Of toolBar, toolBarTitle and tool_bar_viewStub, only toolBar has an inline value. The other
     * two hold the next ids, 2131298766 and 2131298767.
     */
    public static final int toolBar = 2131298765;
    public static final int toolBarTitle;
    public static final int tool_bar_viewStub;
    /**
     * upload, uploadFilePath, uploadProgress, uploadProgressText and upload_layout hold the five
     * consecutive ids 2131298832 to 2131298836, all set in the static block.
     */
    public static final int upload;
    public static final int uploadFilePath;
    public static final int uploadProgress;
    public static final int uploadProgressText;
    public static final int upload_layout;
    public static final int usr_name_input;
    public static final int versions_list = 2131298866;
    public static final int webView;
    public static final int webViewContainer;
    public static final int welcome_layout = 2131298916;
    /**
     * wheel_date_picker, at 2131298918, is the highest id in the table.
     */
    public static final int wheel_date_picker = 2131298918;

    static {
        // None of these assignments reads another field, so their order here does not matter. The
        // numbers still climb with the field names, like the inline ones.
        action_menu_view = 2131296383;
        address_input = 2131296397;
        adsViewPager = 2131296399;
        appLogEnableSwitch = 2131296423;
        app_bar = 2131296424;
        app_bar_layout = 2131296425;
        app_copyright_name = 2131296426;
        app_db_version_name = 2131296428;
        app_device_token = 2131296429;
        app_name = 2131296431;
        app_new_version_name = 2131296433;
        app_new_version_update_event = 2131296434;
        app_version_name = 2131296436;
        area_wheel = 2131296463;
        button1 = 2131296581;
        button2 = 2131296582;
        button3 = 2131296583;
        button_back = 2131296639;
        button_cancel = 2131296648;
        button_cancel_check = 2131296650;
        button_cancel_install = 2131296651;
        button_close = 2131296668;
        button_confirm = 2131296674;
        button_feedback = 2131296705;
        button_finish = 2131296706;
        button_help = 2131296722;
        button_home = 2131296725;
        button_install = 2131296732;
        button_introduce = 2131296735;
        button_negative = 2131296763;
        button_neutral = 2131296764;
        button_positive = 2131296778;
        button_retry_check = 2131296807;
        button_save = 2131296814;
        button_update = 2131296882;
        catchProgress = 2131296906;
        catchProgressText = 2131296907;
        center_title = 2131296978;
        checkBox = 2131296985;
        checking_layout = 2131297000;
        city_wheel = 2131297008;
        command_bt_onCharacteristicChanged = 2131297060;
        command_bt_onCharacteristicReaded = 2131297061;
        content_frame = 2131297256;
        count_view = 2131297268;
        current_version = 2131297279;
        date = 2131297296;
        debug_version_checkBox = 2131297302;
        debug_version_container = 2131297303;
        debug_version_note = 2131297304;
        delete = 2131297318;
        desc_update = 2131297324;
        edit_city = 2131297425;
        edit_district = 2131297426;
        edit_place_detail = 2131297427;
        edit_province = 2131297428;
        enabled_layout = 2131297435;
        end = 2131297438;
        event_home_add = 2131297459;
        event_home_changed = 2131297460;
        event_home_info_changed = 2131297462;
        extendedFab = 2131297484;
        fab = 2131297485;
        find_actions = 2131297499;
        find_new_version_current_version = 2131297500;
        find_new_version_layout = 2131297501;
        gridview = 2131297548;
        icon = 2131297608;
        input = 2131297652;
        is_latest_layout = 2131297668;
        item_staggered_icon = 2131297681;
        item_staggered_name = 2131297683;
        items_container = 2131297686;
        local_version_checkBox = 2131297797;
        local_version_container = 2131297798;
        local_version_note = 2131297799;
        logFilePath = 2131297806;
        menu_delete = 2131297873;
        menu_edit = 2131297875;
        menu_refresh = 2131297876;
        menu_share_app = 2131297882;
        messageText = 2131297886;
        model_umessage = 2131297966;
        name = 2131298022;
        note = 2131298056;
        ota_checking_status = 2131298088;
        pro_wheel = 2131298175;
        progressBar = 2131298183;
        progress_layout = 2131298190;
        progressbar = 2131298192;
        qrImage = 2131298196;
        recyclerView = 2131298229;
        release_version_checkBox = 2131298236;
        release_version_container = 2131298237;
        release_version_note = 2131298238;
        releasenote = 2131298239;
        searchView = 2131298365;
        setDefault = 2131298410;
        size = 2131298473;
        // splash, splash_app_version and splash_button_go take the consecutive ids 2131298496 to
        // 2131298498.
        splash = 2131298496;
        splash_app_version = 2131298497;
        splash_button_go = 2131298498;
        start = 2131298509;
        status_view = 2131298544;
        tel_input = 2131298662;
        text_place_detail = 2131298705;
        textview = 2131298717;
        tip = 2131298739;
        title = 2131298741;
        title_download_page = 2131298751;
        toolBarTitle = 2131298766;
        tool_bar_viewStub = 2131298767;
        upload = 2131298832;
        uploadFilePath = 2131298833;
        uploadProgress = 2131298834;
        uploadProgressText = 2131298835;
        upload_layout = 2131298836;
        usr_name_input = 2131298859;
        // webView and webViewContainer, 2131298912 and 2131298913, are the highest values set in
        // this block. The inline welcome_layout and wheel_date_picker lie above them.
        webView = 2131298912;
        webViewContainer = 2131298913;
    }

    /**
     * No instance can be made from other classes; the ids are read only through the static fields.
     */
    private R$id() {}
}
