package net.mirilio.katalozi;

public final class R {
    private R() {
    }

    public static final class bool {
        public static int isTablet = 2130968581;

        private bool() {
        }
    }

    public static final class color {
        public static int DrawerBackgroundColor = 2131034112;
        public static int TransparentBg = 2131034113;
        public static int action_icon = 2131034141;
        public static int background_tab_pressed = 2131034148;
        public static int colorAccent = 2131034161;
        public static int colorIcons = 2131034162;
        public static int colorIndicator = 2131034163;
        public static int colorPrimary = 2131034164;
        public static int colorPrimary1 = 2131034165;
        public static int colorPrimaryDark = 2131034166;
        public static int colorPrimaryDark1 = 2131034167;
        public static int colorToolbarDark = 2131034168;
        public static int colorTransWhite = 2131034169;
        public static int colorWhite = 2131034170;
        public static int genre = 2131034228;
        public static int ic_launcher_background = 2131034231;
        public static int kids = 2131034232;
        public static int list_divider = 2131034233;
        public static int list_row_end_color = 2131034234;
        public static int list_row_hover_end_color = 2131034235;
        public static int list_row_hover_start_color = 2131034236;
        public static int list_row_start_color = 2131034237;
        public static int movies = 2131034806;
        public static int music = 2131034862;
        public static int nav_item_state_list = 2131034863;
        public static int news = 2131034864;
        public static int science = 2131034879;
        public static int series = 2131034884;
        public static int show = 2131034885;
        public static int sport = 2131034886;
        public static int tabIndicator = 2131034893;
        public static int tab_highlight = 2131034894;
        public static int transparent = 2131034897;
        public static int year = 2131034898;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int bookmark_item_height = 2131099732;
        public static int catalog_item_height = 2131099736;
        public static int catalog_item_width = 2131099737;
        public static int design_bottom_navigation_active_text_size = 2131099750;
        public static int design_bottom_navigation_text_size = 2131099759;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int about = 2131165303;
        public static int bottom_nav_shadow = 2131165311;
        public static int circle_blue = 2131165320;
        public static int container_dropshadow = 2131165340;
        public static int disclosure = 2131165346;
        public static int drawer_shadow = 2131165347;
        public static int email = 2131165348;
        public static int exp_bg = 2131165349;
        public static int headerbg = 2131165352;
        public static int ic_bell_off = 2131165354;
        public static int ic_content_new = 2131165357;
        public static int ic_drawer = 2131165358;
        public static int ic_home_black_24dp = 2131165359;
        public static int ic_launcher = 2131165361;
        public static int ic_map_black_24dp = 2131165365;
        public static int ic_menu_close_clear_cancel = 2131165366;
        public static int ic_menu_next = 2131165367;
        public static int ic_menu_previous = 2131165368;
        public static int ic_menu_send = 2131165369;
        public static int ic_search_black_24dp = 2131165375;
        public static int ic_search_white_24dp = 2131165376;
        public static int katalozi = 2131165377;
        public static int location_vector_icon = 2131165378;
        public static int map_marker_icon = 2131165390;
        public static int navigation_refresh = 2131165439;
        public static int new_bg = 2131165440;
        public static int news_circle = 2131165441;
        public static int normal_bg = 2131165443;
        public static int radio = 2131165457;
        public static int social_share = 2131165458;
        public static int soon_bg = 2131165459;
        public static int tvguide = 2131165463;

        private drawable() {
        }
    }

    public static final class id {
        public static int actionView = 2131230772;
        public static int action_all_bookmarks = 2131230773;
        public static int action_back = 2131230774;
        public static int action_bookmark = 2131230782;
        public static int action_bookmark_info = 2131230783;
        public static int action_close = 2131230784;
        public static int action_company_more = 2131230785;
        public static int action_forward = 2131230789;
        public static int action_fullscreen = 2131230790;
        public static int action_map = 2131230792;
        public static int action_next = 2131230798;
        public static int action_open = 2131230799;
        public static int action_previous = 2131230800;
        public static int action_read = 2131230801;
        public static int action_search = 2131230802;
        public static int action_textPages = 2131230804;
        public static int action_view = 2131230805;
        public static int actionbar_notifcation_textview = 2131230806;
        public static int adView = 2131230809;
        public static int ad_card_view = 2131230810;
        public static int addButton = 2131230812;
        public static int addSubs = 2131230813;
        public static int add_rem_sub = 2131230814;
        public static int app_bar = 2131230828;
        public static int bottom_nav_pager = 2131230844;
        public static int build = 2131230849;
        public static int card_view = 2131230855;
        public static int catalogs_recycler_view = 2131230857;
        public static int circle = 2131230869;
        public static int cities_spinner = 2131230871;
        public static int city_spinner = 2131230872;
        public static int content_frame = 2131230886;
        public static int description = 2131230905;
        public static int detailsText = 2131230911;
        public static int details_title = 2131230912;
        public static int direction = 2131230916;
        public static int disclosure = 2131230921;
        public static int drawer = 2131230931;
        public static int emailBody = 2131230940;
        public static int error_msg = 2131230947;
        public static int floating_search_button = 2131230965;
        public static int fragment_container = 2131230967;
        public static int grid_view = 2131230976;
        public static int icon = 2131230988;
        public static int image = 2131230994;
        public static int img_cat = 2131230995;
        public static int infoButton = 2131231000;
        public static int infoImg = 2131231001;
        public static int infoText = 2131231002;
        public static int left_drawer = 2131231014;
        public static int linearLayout1 = 2131231020;
        public static int linlaHeaderProgress = 2131231021;
        public static int listCats = 2131231022;
        public static int loadingProgress = 2131231025;
        public static int map = 2131231028;
        public static int mapp = 2131231029;
        public static int menu_clear = 2131231056;
        public static int menu_send = 2131231057;
        public static int more_bb = 2131231067;
        public static int more_info_fragment = 2131231068;
        public static int msg = 2131231070;
        public static int name = 2131231095;
        public static int navigation = 2131231096;
        public static int navigation_home = 2131231104;
        public static int navigation_map = 2131231105;
        public static int navigation_search = 2131231106;
        public static int new_fragment = 2131231110;
        public static int next = 2131231111;
        public static int pager = 2131231127;
        public static int previous = 2131231143;
        public static int progress_spinner = 2131231146;
        public static int reader = 2131231150;
        public static int recycler_view = 2131231152;
        public static int relativeLayout = 2131231153;
        public static int relative_container = 2131231154;
        public static int reload_cat_bb = 2131231155;
        public static int saved = 2131231167;
        public static int scroll_view_content = 2131231175;
        public static int sectionText = 2131231201;
        public static int selection = 2131231204;
        public static int simple_fragment = 2131231212;
        public static int site = 2131231214;
        public static int sliding_layout = 2131231218;
        public static int snackbarPosition = 2131231219;
        public static int snippet = 2131231224;
        public static int spinner_card = 2131231228;
        public static int status = 2131231245;
        public static int stores_bb = 2131231248;
        public static int subject = 2131231250;
        public static int subs = 2131231253;
        public static int tabs = 2131231256;
        public static int term = 2131231270;
        public static int term2 = 2131231271;
        public static int text = 2131231273;
        public static int text2 = 2131231274;
        public static int text3 = 2131231275;
        public static int textPages = 2131231277;
        public static int title = 2131231292;
        public static int toolbar = 2131231296;
        public static int version = 2131231313;
        public static int view_pager = 2131231316;
        public static int viewer = 2131231322;
        public static int web_page = 2131231325;
        public static int web_search_page = 2131231326;
        public static int web_view = 2131231327;

        private id() {
        }
    }

    public static final class integer {
        public static int span_per_row = 2131296323;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_bookmarks = 2131427356;
        public static int activity_category = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_maps = 2131427359;
        public static int activity_reader = 2131427360;
        public static int activity_web = 2131427361;
        public static int banner_ad_container = 2131427366;
        public static int bookmark_grid_item = 2131427367;
        public static int cat_row = 2131427368;
        public static int catalog_grid_item = 2131427369;
        public static int company = 2131427370;
        public static int company_grid_item = 2131427371;
        public static int drawer_list_item = 2131427388;
        public static int drawer_row = 2131427389;
        public static int edit_subs_activity = 2131427390;
        public static int fragment_categories = 2131427391;
        public static int fragment_category = 2131427392;
        public static int fragment_drawer = 2131427393;
        public static int fragment_home = 2131427394;
        public static int fragment_map = 2131427395;
        public static int fragment_pager = 2131427396;
        public static int fragment_pager_list = 2131427397;
        public static int fragment_sliding_catalogs = 2131427398;
        public static int fragment_stack = 2131427399;
        public static int fragment_web_page = 2131427400;
        public static int fragment_web_search = 2131427401;
        public static int google_map_info_window = 2131427402;
        public static int grid_section = 2131427403;
        public static int labeled_text_edit = 2131427404;
        public static int list_item_icon_text = 2131427405;
        public static int list_item_with_disclosure = 2131427406;
        public static int mail_activity = 2131427412;
        public static int main_fragment = 2131427414;
        public static int map_info_window = 2131427415;
        public static int news = 2131427462;
        public static int news_badge_menu = 2131427463;
        public static int reader = 2131427480;
        public static int reader_page = 2131427481;
        public static int settings = 2131427485;
        public static int sliding_fragment_layout = 2131427486;
        public static int sliding_list_view_item = 2131427487;
        public static int spinner_style = 2131427488;
        public static int spinner_style_2 = 2131427489;
        public static int subs_fragment = 2131427490;

        private layout() {
        }
    }

    public static final class menu {
        public static int company = 2131558400;
        public static int edit_subs = 2131558401;
        public static int mail = 2131558402;
        public static int main = 2131558403;
        public static int menu_bookmarks = 2131558404;
        public static int menu_company_sliding_fragment = 2131558405;
        public static int menu_main = 2131558406;
        public static int menu_map = 2131558407;
        public static int menu_reader = 2131558408;
        public static int menu_web = 2131558409;
        public static int navigation = 2131558410;
        public static int reader = 2131558411;
        public static int settings = 2131558412;
        public static int subs = 2131558413;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int cities = 2131755028;
        public static int db_create = 2131755029;
        public static int from_1_to_2 = 2131755030;
        public static int initial_data = 2131755031;

        private raw() {
        }
    }

    public static final class string {
        public static int action_websearch = 2131820571;
        public static int ad_app_id = 2131820572;
        public static int add_bookmark = 2131820573;
        public static int app_name = 2131820575;
        public static int app_not_available = 2131820576;
        public static int banner_ad_unit_id = 2131820578;
        public static int bb_add_sub = 2131820579;
        public static int bb_company_more = 2131820580;
        public static int bb_company_site = 2131820581;
        public static int bb_company_stores = 2131820582;
        public static int bb_map_directions = 2131820583;
        public static int bb_remove_sub = 2131820584;
        public static int bookmark_about_title = 2131820585;
        public static int bookmark_info = 2131820586;
        public static int bookmark_note = 2131820587;
        public static int bookmark_title = 2131820588;
        public static int category_construction = 2131820595;
        public static int category_cosmetics = 2131820596;
        public static int category_electronics = 2131820597;
        public static int category_food_home = 2131820598;
        public static int category_furniture = 2131820599;
        public static int category_mobile = 2131820600;
        public static int category_other = 2131820601;
        public static int drawer_close = 2131820624;
        public static int drawer_open = 2131820625;
        public static int drawer_other_apps = 2131820626;
        public static int error_no_internet_connection = 2131820629;
        public static int error_no_server_connection = 2131820630;
        public static int error_no_subs = 2131820631;
        public static int fill_width = 2131820635;
        public static int google_maps_key = 2131820636;
        public static int label_more_info = 2131820640;
        public static int loading_msg = 2131820641;
        public static int loading_new_cats_msg = 2131820642;
        public static int no_bookmark_text = 2131820742;
        public static int page_label = 2131820743;
        public static int page_title_cats = 2131820744;
        public static int page_title_companies = 2131820745;
        public static int page_title_latest = 2131820746;
        public static int page_title_subs = 2131820747;
        public static int pref_fullscreen_reader_title = 2131820753;
        public static int pref_fullscreen_summ = 2131820754;
        public static int pref_old_reader_title = 2131820755;
        public static int pref_search_reader_title = 2131820756;
        public static int pref_search_summ = 2131820757;
        public static int pref_subs_summ = 2131820758;
        public static int pref_subs_title = 2131820759;
        public static int prefs_about_title = 2131820760;
        public static int reload_cat_bb = 2131820761;
        public static int reload_list_bb = 2131820762;
        public static int search_no_internet_msg = 2131820764;
        public static int select_subs_title = 2131820768;
        public static int show_less_info = 2131820769;
        public static int show_more_info = 2131820770;
        public static int title_activity_bookmarks = 2131820774;
        public static int title_activity_maps = 2131820775;
        public static int title_add_subs = 2131820776;
        public static int title_bookmarks_info_button = 2131820777;
        public static int title_home = 2131820778;
        public static int title_map = 2131820779;
        public static int title_map_tab = 2131820780;
        public static int title_reload = 2131820781;
        public static int title_search = 2131820782;
        public static int title_settings = 2131820783;
        public static int title_slide_catalogs = 2131820784;
        public static int toast_add_sub = 2131820785;
        public static int toast_remove_sub = 2131820786;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886089;
        public static int AppTheme_Base = 2131886090;
        public static int BottomNavigation_ActiveItemTextAppearance = 2131886363;
        public static int CustomToolbarTheme = 2131886367;

        private style() {
        }
    }

    public static final class xml {
        public static int preferences = 2132017152;

        private xml() {
        }
    }
}
