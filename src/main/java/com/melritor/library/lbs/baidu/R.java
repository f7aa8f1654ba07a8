package com.melritor.library.lbs.baidu;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165270;
        public static final int activity_vertical_margin = 2131165272;
        public static final int custom_profile_image = 2131165287;
        public static final int custom_profile_padding = 2131165288;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bg_edittext = 2131230933;
        public static final int bg_edittext_focused = 2131230934;
        public static final int bg_edittext_normal = 2131230935;
        public static final int bottom_tab_bg = 2131230996;
        public static final int button_down = 2131231015;
        public static final int button_on = 2131231020;
        public static final int button_style = 2131231022;
        public static final int edit_cursor = 2131231117;
        public static final int glass = 2131231124;
        public static final int gran = 2131231125;
        public static final int ground_overlay = 2131231131;
        public static final int ic_launcher = 2131231270;
        public static final int ic_location_me = 2131231275;
        public static final int ic_location_popup = 2131231276;
        public static final int ic_poi_phone = 2131231302;
        public static final int icon_en = 2131231474;
        public static final int icon_gcoding = 2131231475;
        public static final int icon_geo = 2131231476;
        public static final int icon_marka = 2131231479;
        public static final int icon_markb = 2131231480;
        public static final int icon_markc = 2131231481;
        public static final int icon_markd = 2131231482;
        public static final int icon_marke = 2131231483;
        public static final int icon_markf = 2131231484;
        public static final int icon_markg = 2131231485;
        public static final int icon_markh = 2131231486;
        public static final int icon_marki = 2131231487;
        public static final int icon_markj = 2131231488;
        public static final int icon_st = 2131231489;
        public static final int john = 2131231493;
        public static final int mechanic = 2131231537;
        public static final int next_ = 2131231595;
        public static final int next_down_ = 2131231596;
        public static final int popup = 2131231634;
        public static final int popup_down = 2131231635;
        public static final int popup_left = 2131231636;
        public static final int popup_middle = 2131231637;
        public static final int popup_right = 2131231638;
        public static final int popup_side = 2131231639;
        public static final int pre_ = 2131231640;
        public static final int pre_down_ = 2131231641;
        public static final int ruth = 2131231662;
        public static final int stefan = 2131231706;
        public static final int teacher = 2131231728;
        public static final int turtle = 2131231741;
        public static final int walter = 2131231781;
        public static final int yeats = 2131232138;

        private drawable() {
        }
    }

    public static final class id {
        public static final int RadioGroup = 2131296268;
        public static final int add = 2131296395;
        public static final int addrshare = 2131296398;
        public static final int allGesture = 2131296411;
        public static final int allcitylist = 2131296414;
        public static final int alphaBar = 2131296415;
        public static final int animation = 2131296419;
        public static final int baiduHeatMap = 2131296492;
        public static final int bike = 2131296511;
        public static final int bmapView;
        public static final int boundsSearch = 2131296553;
        public static final int bus = 2131296562;
        public static final int button1 = 2131296581;
        public static final int button2 = 2131296582;
        public static final int car = 2131296905;
        public static final int city = 2131297006;
        public static final int city_list = 2131297007;
        public static final int cityid = 2131297009;
        public static final int citylist_layout = 2131297010;
        public static final int clButton = 2131297011;
        public static final int clear = 2131297014;
        public static final int clearInfoButton = 2131297015;
        public static final int clearResultButton = 2131297016;
        public static final int compass = 2131297173;
        public static final int content = 2131297254;
        public static final int customicon = 2131297290;
        public static final int cycle = 2131297292;
        public static final int defaulticon = 2131297315;
        public static final int del = 2131297317;
        public static final int deleteall = 2131297319;
        public static final int deleteone = 2131297320;
        public static final int des = 2131297322;
        public static final int desc = 2131297323;
        public static final int detailsSearch = 2131297331;
        public static final int dis = 2131297375;
        public static final int districSearch = 2131297380;
        public static final int district = 2131297381;
        public static final int dottedline = 2131297390;
        public static final int drive = 2131297409;
        public static final int edit = 2131297418;
        public static final int editpt = 2131297431;
        public static final int end = 2131297438;
        public static final int fengexian1 = 2131297493;
        public static final int fengexian2 = 2131297494;
        public static final int foot = 2131297519;
        public static final int geocode = 2131297533;
        public static final int geocodekey = 2131297534;
        public static final int hide_poiinfo = 2131297574;
        public static final int hotcitylist = 2131297584;
        public static final int ic_location_me;
        public static final int id = 2131297619;
        public static final int indoorSearch = 2131297638;
        public static final int isIndoor = 2131297667;
        public static final int lat = 2131297746;
        public static final int lightNum = 2131297757;
        public static final int listView = 2131297778;
        public static final int listView_openBaiduMap = 2131297780;
        public static final int localButton = 2131297794;
        public static final int localmap_layout = 2131297800;
        public static final int localmaplist = 2131297801;
        public static final int lon = 2131297811;
        public static final int mTexturemap = 2131297814;
        public static final int mTexturemap2 = 2131297815;
        public static final int map = 2131297822;
        public static final int map1 = 2131297823;
        public static final int map2 = 2131297824;
        public static final int map3 = 2131297825;
        public static final int map4 = 2131297826;
        public static final int map_next_data = 2131297827;
        public static final int mappoi = 2131297828;
        public static final int mapview = 2131297829;
        public static final int mapviewRoot = 2131297830;
        public static final int mapviewTopLayout = 2131297831;
        public static final int modifyedittext = 2131297975;
        public static final int name;
        public static final int nearbySearch = 2131298035;
        public static final int next = 2131298040;
        public static final int nextline = 2131298041;
        public static final int normal = 2131298052;
        public static final int offline = 2131298077;
        public static final int online = 2131298080;
        public static final int online_url = 2131298081;
        public static final int open_Info = 2131298082;
        public static final int overlook = 2131298102;
        public static final int overlookangle = 2131298103;
        public static final int overlookbutton = 2131298104;
        public static final int panorama = 2131298111;
        public static final int phone;
        public static final int poishore = 2131298150;
        public static final int popdown = 2131298151;
        public static final int popinfo = 2131298152;
        public static final int popleft = 2131298153;
        public static final int popright = 2131298154;
        public static final int pre = 2131298167;
        public static final int progressbar;
        public static final int pt = 2131298193;
        public static final int radarListPage = 2131298200;
        public static final int radarMapPage = 2131298201;
        public static final int radar_list = 2131298202;
        public static final int radarlistnext = 2131298203;
        public static final int radarlistpre = 2131298204;
        public static final int radarmapnext = 2131298205;
        public static final int radarmappre = 2131298206;
        public static final int radarpage = 2131298207;
        public static final int radioGroup = 2131298213;
        public static final int ratio = 2131298214;
        public static final int regionSearch = 2131298231;
        public static final int remove = 2131298248;
        public static final int resert = 2131298259;
        public static final int reversegeocode = 2131298267;
        public static final int rotate = 2131298295;
        public static final int rotateangle = 2131298296;
        public static final int rotatebutton = 2131298297;
        public static final int routeMode = 2131298299;
        public static final int routeShare = 2131298300;
        public static final int save = 2131298306;
        public static final int savescreen = 2131298310;
        public static final int scroll = 2131298354;
        public static final int search = 2131298361;
        public static final int searchNearByButton = 2131298362;
        public static final int search_count = 2131298371;
        public static final int searchall = 2131298392;
        public static final int searchkey = 2131298393;
        public static final int searchone = 2131298394;
        public static final int setPadding = 2131298411;
        public static final int start = 2131298509;
        public static final int state = 2131298513;
        public static final int statellite = 2131298514;
        public static final int stop = 2131298576;
        public static final int stopupload = 2131298577;
        public static final int switchButton = 2131298605;
        public static final int tabGet = 2131298626;
        public static final int tabUpload = 2131298629;
        public static final int tabhost = 2131298640;
        public static final int text;
        public static final int textView1 = 2131298694;
        public static final int textView2 = 2131298697;
        public static final int text_Info = 2131298701;
        public static final int textcache = 2131298706;
        public static final int textdesc = 2131298707;
        public static final int textname = 2131298714;
        public static final int textpt = 2131298715;
        public static final int texturehint = 2131298716;
        public static final int tilemapview = 2131298722;
        public static final int title = 2131298741;
        public static final int traffice = 2131298790;
        public static final int transit = 2131298791;
        public static final int transitList = 2131298792;
        public static final int transitName = 2131298793;
        public static final int update = 2131298831;
        public static final int uploadcontinue = 2131298837;
        public static final int uploadonece = 2131298838;
        public static final int userdes = 2131298856;
        public static final int userid = 2131298857;
        public static final int viewStub = 2131298869;
        public static final int viewpager = 2131298877;
        public static final int walk = 2131298891;
        public static final int zoom = 2131298956;
        public static final int zoombutton = 2131298957;
        public static final int zoomlevel = 2131298959;

        static {
            bmapView = 2131296531;
            ic_location_me = 2131297595;
            name = 2131298022;
            phone = 2131298132;
            progressbar = 2131298192;
            text = 2131298681;
        }

        private id() {
        }
    }

    public static final class layout {
        public static final int acticity_panorama_demo_main = 2131492894;
        public static final int activity_busline = 2131492901;
        public static final int activity_cloud_search_demo = 2131492903;
        public static final int activity_clustering_demo = 2131492904;
        public static final int activity_district_search_demo = 2131492906;
        public static final int activity_favorite = 2131492909;
        public static final int activity_favorite_alert = 2131492910;
        public static final int activity_favorite_infowindow = 2131492911;
        public static final int activity_fragment = 2131492912;
        public static final int activity_geocoder = 2131492913;
        public static final int activity_geometry = 2131492914;
        public static final int activity_heatmap = 2131492915;
        public static final int activity_indoor = 2131492921;
        public static final int activity_indoor_search = 2131492922;
        public static final int activity_layers = 2131492923;
        public static final int activity_lbssearch = 2131492924;
        public static final int activity_location = 2131492925;
        public static final int activity_main = 2131492928;
        public static final int activity_mapcontrol = 2131492930;
        public static final int activity_marker_cluster_demo = 2131492931;
        public static final int activity_multimap = 2131492934;
        public static final int activity_offline = 2131492935;
        public static final int activity_open_baidumap = 2131492936;
        public static final int activity_opengl = 2131492937;
        public static final int activity_overlay = 2131492938;
        public static final int activity_poisearch = 2131492939;
        public static final int activity_radarlist = 2131492941;
        public static final int activity_radarmap = 2131492942;
        public static final int activity_radartablayout = 2131492943;
        public static final int activity_routeplan = 2131492944;
        public static final int activity_share_demo = 2131492945;
        public static final int activity_share_demo_activity = 2131492946;
        public static final int activity_texture_map_view_demo = 2131492959;
        public static final int activity_tile_demo = 2131492960;
        public static final int activity_tile_overlay_demo = 2131492961;
        public static final int activity_transit_dialog = 2131492963;
        public static final int activity_transit_item = 2131492964;
        public static final int activity_uisetting = 2131492965;
        public static final int custom_text_view = 2131493017;
        public static final int demo_info_item = 2131493021;
        public static final int fragment_baidu_mapview;
        public static final int main = 2131493271;
        public static final int offline_localmap_list = 2131493353;
        public static final int poidetailresult_pop_general;
        public static final int text_bubble;

        static {
            fragment_baidu_mapview = 2131493071;
            poidetailresult_pop_general = 2131493364;
            text_bubble = 2131493469;
        }

        private layout() {
        }
    }

    public static final class raw {
        public static final int locations = 2131820546;

        private raw() {
        }
    }

    public static final class string {
        public static final int action_settings = 2131886142;
        public static final int app_name;
        public static final int baidu_lbsapi_AppKey_release = 2131886277;
        public static final int cloud_search_tips = 2131886685;
        public static final int demo_desc_basemap = 2131886782;
        public static final int demo_desc_bus = 2131886783;
        public static final int demo_desc_cloud = 2131886784;
        public static final int demo_desc_cluster = 2131886785;
        public static final int demo_desc_control = 2131886786;
        public static final int demo_desc_districsearch = 2131886787;
        public static final int demo_desc_favorite = 2131886788;
        public static final int demo_desc_geocode = 2131886789;
        public static final int demo_desc_geometry = 2131886790;
        public static final int demo_desc_heatmap = 2131886791;
        public static final int demo_desc_indoor = 2131886792;
        public static final int demo_desc_indoorsearch = 2131886793;
        public static final int demo_desc_layers = 2131886794;
        public static final int demo_desc_location = 2131886795;
        public static final int demo_desc_map_fragment = 2131886796;
        public static final int demo_desc_multimap = 2131886797;
        public static final int demo_desc_offline = 2131886798;
        public static final int demo_desc_open_baidumap = 2131886799;
        public static final int demo_desc_opengl = 2131886800;
        public static final int demo_desc_overlay = 2131886801;
        public static final int demo_desc_poi = 2131886802;
        public static final int demo_desc_poinearbysearch = 2131886803;
        public static final int demo_desc_radar = 2131886804;
        public static final int demo_desc_route = 2131886805;
        public static final int demo_desc_share = 2131886806;
        public static final int demo_desc_texturemapview = 2131886807;
        public static final int demo_desc_tileoverlay = 2131886808;
        public static final int demo_desc_ui = 2131886809;
        public static final int demo_name_basemap = 2131886810;
        public static final int demo_name_bus = 2131886811;
        public static final int demo_name_cloud = 2131886812;
        public static final int demo_name_control = 2131886813;
        public static final int demo_name_districsearch = 2131886814;
        public static final int demo_name_favorite = 2131886815;
        public static final int demo_name_geocode = 2131886816;
        public static final int demo_name_geometry = 2131886817;
        public static final int demo_name_heatmap = 2131886818;
        public static final int demo_name_indoor = 2131886819;
        public static final int demo_name_indoorsearch = 2131886820;
        public static final int demo_name_layers = 2131886821;
        public static final int demo_name_location = 2131886822;
        public static final int demo_name_map_fragment = 2131886823;
        public static final int demo_name_multimap = 2131886824;
        public static final int demo_name_offline = 2131886825;
        public static final int demo_name_open_baidumap = 2131886826;
        public static final int demo_name_opengl = 2131886827;
        public static final int demo_name_overlay = 2131886828;
        public static final int demo_name_poi = 2131886829;
        public static final int demo_name_radar = 2131886830;
        public static final int demo_name_route = 2131886831;
        public static final int demo_name_share = 2131886832;
        public static final int demo_name_tileoverlay = 2131886833;
        public static final int demo_name_ui = 2131886834;
        public static final int demo_title_basemap = 2131886835;
        public static final int demo_title_bus = 2131886836;
        public static final int demo_title_cloud = 2131886837;
        public static final int demo_title_cluster = 2131886838;
        public static final int demo_title_control = 2131886839;
        public static final int demo_title_districsearch = 2131886840;
        public static final int demo_title_favorite = 2131886841;
        public static final int demo_title_geocode = 2131886842;
        public static final int demo_title_geometry = 2131886843;
        public static final int demo_title_heatmap = 2131886844;
        public static final int demo_title_indoor = 2131886845;
        public static final int demo_title_indoorsearch = 2131886846;
        public static final int demo_title_layers = 2131886847;
        public static final int demo_title_location = 2131886848;
        public static final int demo_title_map_fragment = 2131886849;
        public static final int demo_title_multimap = 2131886850;
        public static final int demo_title_offline = 2131886851;
        public static final int demo_title_open_baidumap = 2131886852;
        public static final int demo_title_opengl = 2131886853;
        public static final int demo_title_overlay = 2131886854;
        public static final int demo_title_poi = 2131886855;
        public static final int demo_title_poinearby = 2131886856;
        public static final int demo_title_radar = 2131886857;
        public static final int demo_title_route = 2131886858;
        public static final int demo_title_share = 2131886859;
        public static final int demo_title_tileoverlay = 2131886860;
        public static final int demo_title_ui = 2131886861;
        public static final int format_accuracy;
        public static final int format_location_error = 2131887199;
        public static final int format_location_error_no_admin_code = 2131887200;
        public static final int format_location_error_overtime = 2131887201;
        public static final int format_msg_wait_request_search = 2131887204;
        public static final int hello_world = 2131887294;
        public static final int hide_poiinfo = 2131887309;
        public static final int instruction = 2131887634;
        public static final int key_error = 2131887645;
        public static final int menu_list_view = 2131887915;
        public static final int menu_map_view = 2131887919;
        public static final int menu_option_call = 2131887924;
        public static final int menu_streetscape_view = 2131887955;
        public static final int msg_location_failed = 2131888218;
        public static final int msg_no_phone_for_maintenance_point = 2131888248;
        public static final int msg_no_streetscape_for_maintenance_point = 2131888250;
        public static final int msg_wait_request_location = 2131888377;
        public static final int navi_tip = 2131888456;
        public static final int no_baidu_map_app = 2131888477;
        public static final int panorama_geo_tips = 2131888513;
        public static final int panorama_poi_tips = 2131888514;
        public static final int panorama_tips = 2131888515;
        public static final int pull_to_refresh_locationing_label;
        public static final int s_msg_intent_failed;
        public static final int set_startplace = 2131888724;
        public static final int share_tip = 2131888762;
        public static final int texturemap_hint = 2131889271;
        public static final int tileoverlay_offline = 2131889275;
        public static final int tileoverlay_online = 2131889276;
        public static final int tileoverlay_online_urlhint = 2131889277;
        public static final int title_activity_cloud_search_demo = 2131889376;
        public static final int title_activity_clustering_demo = 2131889377;
        public static final int title_activity_marker_cluster_demo = 2131889378;
        public static final int title_activity_panorama_activity_main = 2131889379;
        public static final int title_activity_panorama_demo = 2131889380;
        public static final int title_activity_panorama_geo_selector = 2131889381;
        public static final int title_activity_panorama_poi_selector = 2131889382;
        public static final int title_activity_poi_near_by_search_demo = 2131889383;
        public static final int title_activity_texture_map_view_demo = 2131889396;
        public static final int title_map = 2131889473;
        public static final int title_markercluster_desc = 2131889474;
        public static final int title_navigation = 2131889486;
        public static final int title_street_scape = 2131889531;

        static {
            app_name = 2131886206;
            format_accuracy = 2131887131;
            pull_to_refresh_locationing_label = 2131888606;
            s_msg_intent_failed = 2131888683;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int Bubble_TextAppearance_Dark;
        public static final int Bubble_TextAppearance_Light;
        public static final int ClusterIcon_TextAppearance;

        static {
            Bubble_TextAppearance_Dark = 2131951985;
            Bubble_TextAppearance_Light = 2131951986;
            ClusterIcon_TextAppearance = 2131951993;
        }

        private style() {
        }
    }
}
