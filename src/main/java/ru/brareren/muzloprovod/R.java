package ru.brareren.muzloprovod;

public final class R {

    public static final class color {
        public static int black = 2130903042;
        public static int purple_200 = 2130903049;
        public static int purple_500 = 2130903050;
        public static int purple_700 = 2130903051;
        public static int teal_200 = 2130903053;
        public static int teal_700 = 2130903054;
        public static int white = 2130903057;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_app_logo = 2131034113;
        public static int ic_launcher_background = 2131034120;
        public static int ic_launcher_foreground = 2131034121;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_round = 2131296257;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static int track_count = 2131361792;

        private plurals() {
        }
    }

    public static final class string {
        public static int add_favorite = 2131427328;
        public static int add_to_playlist = 2131427329;
        public static int add_to_queue = 2131427330;
        public static int added_next = 2131427331;
        public static int added_to_playlist = 2131427332;
        public static int added_to_queue = 2131427333;
        public static int album = 2131427334;
        public static int album_count = 2131427335;
        public static int album_duration_hours_minutes = 2131427336;
        public static int album_duration_minutes = 2131427337;
        public static int album_duration_seconds = 2131427338;
        public static int album_track_count_few = 2131427339;
        public static int album_track_count_many = 2131427340;
        public static int album_track_count_one = 2131427341;
        public static int albums = 2131427342;
        public static int albums_not_found = 2131427343;
        public static int all_genres = 2131427344;
        public static int app_name = 2131427348;
        public static int artist = 2131427349;
        public static int artist_queue_loading = 2131427350;
        public static int artists = 2131427351;
        public static int artists_not_found = 2131427352;
        public static int back = 2131427353;
        public static int cancel = 2131427361;
        public static int checking = 2131427362;
        public static int choose_music_folder = 2131427363;
        public static int choose_playlist = 2131427364;
        public static int choose_source = 2131427365;
        public static int clear_queue = 2131427366;
        public static int clear_search = 2131427367;
        public static int collapse_player = 2131427370;
        public static int collection_favorites = 2131427371;
        public static int collection_favorites_subtitle = 2131427372;
        public static int collection_forgotten = 2131427373;
        public static int collection_forgotten_subtitle = 2131427374;
        public static int collection_recent = 2131427375;
        public static int collection_recent_subtitle = 2131427376;
        public static int collections = 2131427377;
        public static int connect = 2131427378;
        public static int connect_device_library = 2131427379;
        public static int connect_navidrome = 2131427380;
        public static int connect_selected_folder = 2131427381;
        public static int cover_art = 2131427382;
        public static int create = 2131427383;
        public static int create_playlist = 2131427384;
        public static int default_server_name = 2131427388;
        public static int delete = 2131427389;
        public static int delete_playlist = 2131427390;
        public static int delete_playlist_hint = 2131427391;
        public static int delete_source = 2131427392;
        public static int delete_source_hint = 2131427393;
        public static int device_source = 2131427394;
        public static int edit_server = 2131427396;
        public static int error_connection_generic = 2131427397;
        public static int error_connection_refused = 2131427398;
        public static int error_ssl = 2131427416;
        public static int error_timeout = 2131427417;
        public static int error_unknown_host = 2131427418;
        public static int favorite = 2131427428;
        public static int favorite_failed = 2131427429;
        public static int favorites_empty = 2131427430;
        public static int favorites_empty_hint = 2131427431;
        public static int favorites_refresh_failed = 2131427432;
        public static int folder = 2131427433;
        public static int folder_source = 2131427434;
        public static int folders = 2131427435;
        public static int folders_empty = 2131427436;
        public static int genre = 2131427437;
        public static int genres = 2131427438;
        public static int genres_not_found = 2131427439;
        public static int greeting = 2131427440;
        public static int hide_password = 2131427441;
        public static int home_connect = 2131427442;
        public static int home_continue = 2131427443;
        public static int home_forgotten = 2131427444;
        public static int home_forgotten_hint = 2131427445;
        public static int home_mix_all_hint = 2131427446;
        public static int home_mix_discovery_hint = 2131427447;
        public static int home_mix_eyebrow = 2131427448;
        public static int home_mix_favorite_hint = 2131427449;
        public static int home_mix_play = 2131427450;
        public static int home_mix_title = 2131427451;
        public static int home_refresh_failed = 2131427452;
        public static int in_queue = 2131427454;
        public static int library_empty = 2131427456;
        public static int listen = 2131427457;
        public static int loading_music = 2131427458;
        public static int local_permission_needed = 2131427459;
        public static int local_source = 2131427460;
        public static int local_source_help = 2131427461;
        public static int local_source_subtitle = 2131427462;
        public static int local_track_unavailable = 2131427463;
        public static int login = 2131427464;
        public static int lyrics = 2131427465;
        public static int lyrics_empty = 2131427466;
        public static int lyrics_retry = 2131427467;
        public static int meta_add_navidrome = 2131427540;
        public static int meta_address_help = 2131427541;
        public static int meta_album_rating = 2131427542;
        public static int meta_album_rating_help = 2131427543;
        public static int meta_artist_apply = 2131427544;
        public static int meta_artist_confirm = 2131427545;
        public static int meta_artist_load_error = 2131427546;
        public static int meta_artist_loading = 2131427547;
        public static int meta_artist_rating = 2131427548;
        public static int meta_artist_rating_help = 2131427549;
        public static int meta_check = 2131427550;
        public static int meta_children_availability = 2131427551;
        public static int meta_choose_navidrome = 2131427552;
        public static int meta_close = 2131427553;
        public static int meta_connect = 2131427554;
        public static int meta_connected = 2131427555;
        public static int meta_disconnect = 2131427556;
        public static int meta_edit = 2131427557;
        public static int meta_explicit = 2131427558;
        public static int meta_help = 2131427559;
        public static int meta_load_error = 2131427560;
        public static int meta_loading = 2131427561;
        public static int meta_mark_explicit = 2131427562;
        public static int meta_mark_explicit_help = 2131427563;
        public static int meta_mark_safe = 2131427564;
        public static int meta_mark_safe_help = 2131427565;
        public static int meta_not_loaded = 2131427566;
        public static int meta_rating_dialog = 2131427567;
        public static int meta_register_connect_first = 2131427568;
        public static int meta_register_help = 2131427569;
        public static int meta_register_navidrome = 2131427570;
        public static int meta_register_new = 2131427571;
        public static int meta_register_required = 2131427572;
        public static int meta_register_save_first = 2131427573;
        public static int meta_registry_refresh = 2131427574;
        public static int meta_reset = 2131427575;
        public static int meta_reset_help = 2131427576;
        public static int meta_retry = 2131427577;
        public static int meta_safe = 2131427578;
        public static int meta_save_error = 2131427579;
        public static int meta_save_error_help = 2131427580;
        public static int meta_save_or_load_error = 2131427581;
        public static int meta_saving = 2131427582;
        public static int meta_service_name = 2131427583;
        public static int meta_settings_subtitle = 2131427584;
        public static int meta_stale = 2131427585;
        public static int meta_title = 2131427586;
        public static int meta_token = 2131427587;
        public static int meta_token_keep = 2131427588;
        public static int meta_unknown = 2131427589;
        public static int meta_url = 2131427590;
        public static int mix_all = 2131427591;
        public static int mix_discoveries = 2131427592;
        public static int more = 2131427593;
        public static int name = 2131427594;
        public static int name_hint = 2131427595;
        public static int nav_favorites = 2131427596;
        public static int nav_home = 2131427597;
        public static int nav_library = 2131427598;
        public static int nav_queue = 2131427599;
        public static int nav_settings = 2131427600;
        public static int nav_sources = 2131427601;
        public static int new_server = 2131427603;
        public static int next = 2131427604;
        public static int no_discoveries = 2131427605;
        public static int open_album = 2131427607;
        public static int open_artist = 2131427608;
        public static int open_lyrics = 2131427609;
        public static int open_settings = 2131427610;
        public static int password = 2131427611;
        public static int pause = 2131427612;
        public static int play = 2131427613;
        public static int play_artist_all = 2131427614;
        public static int play_next = 2131427615;
        public static int playback_failed = 2131427616;
        public static int playback_settings = 2131427617;
        public static int playback_settings_subtitle = 2131427618;
        public static int playlist = 2131427619;
        public static int playlist_deleted = 2131427620;
        public static int playlist_name = 2131427621;
        public static int playlist_picker_empty = 2131427622;
        public static int playlist_renamed = 2131427623;
        public static int playlist_save_failed = 2131427624;
        public static int playlist_saved = 2131427625;
        public static int playlist_update_failed = 2131427626;
        public static int playlists = 2131427627;
        public static int playlists_empty = 2131427628;
        public static int playlists_load_failed = 2131427629;
        public static int previous = 2131427630;
        public static int public_share_change_lifetime = 2131427631;
        public static int public_share_expired = 2131427632;
        public static int public_share_expires = 2131427633;
        public static int public_share_extended = 2131427634;
        public static int public_share_no_expiration = 2131427635;
        public static int public_share_revoke = 2131427636;
        public static int public_share_revoke_hint = 2131427637;
        public static int public_share_revoked = 2131427638;
        public static int public_share_track = 2131427639;
        public static int public_share_untitled = 2131427640;
        public static int public_share_update_failed = 2131427641;
        public static int public_shares = 2131427642;
        public static int public_shares_empty = 2131427643;
        public static int public_shares_load_failed = 2131427644;
        public static int queue_cleared = 2131427645;
        public static int queue_count = 2131427646;
        public static int queue_end_radio = 2131427647;
        public static int queue_end_radio_hint = 2131427648;
        public static int queue_end_stop = 2131427649;
        public static int queue_end_stop_hint = 2131427650;
        public static int queue_end_title = 2131427651;
        public static int queue_finished = 2131427652;
        public static int queue_radio_unavailable = 2131427653;
        public static int radio_empty = 2131427654;
        public static int radio_failed = 2131427655;
        public static int radio_loading = 2131427656;
        public static int radio_started = 2131427657;
        public static int reconnecting = 2131427660;
        public static int refresh_library = 2131427661;
        public static int release_compilation = 2131427662;
        public static int release_ep = 2131427663;
        public static int release_live = 2131427664;
        public static int release_remix = 2131427665;
        public static int release_single = 2131427666;
        public static int release_soundtrack = 2131427667;
        public static int remove_favorite = 2131427668;
        public static int remove_from_playlist = 2131427669;
        public static int remove_from_queue = 2131427670;
        public static int remove_music_folder = 2131427671;
        public static int removed_from_queue = 2131427672;
        public static int rename_playlist = 2131427673;
        public static int repeat = 2131427674;
        public static int repeat_all = 2131427675;
        public static int repeat_off = 2131427676;
        public static int repeat_one = 2131427677;
        public static int replay_gain = 2131427678;
        public static int replay_gain_album = 2131427679;
        public static int replay_gain_apply = 2131427680;
        public static int replay_gain_clipping = 2131427681;
        public static int replay_gain_clipping_hint = 2131427682;
        public static int replay_gain_hint = 2131427683;
        public static int replay_gain_off = 2131427684;
        public static int replay_gain_preamp = 2131427685;
        public static int replay_gain_track = 2131427686;
        public static int resume_position = 2131427687;
        public static int retry = 2131427688;
        public static int safe_content_check_failed = 2131427689;
        public static int safe_content_checking = 2131427690;
        public static int safe_content_filter = 2131427691;
        public static int safe_content_filter_help = 2131427692;
        public static int safe_content_help = 2131427693;
        public static int safe_content_none = 2131427694;
        public static int safe_content_retry = 2131427695;
        public static int safe_content_skip_checking = 2131427696;
        public static int safe_content_skip_error = 2131427697;
        public static int safe_content_skip_explicit = 2131427698;
        public static int safe_content_skip_unknown = 2131427699;
        public static int safe_content_title = 2131427700;
        public static int safe_content_track_blocked = 2131427701;
        public static int save = 2131427702;
        public static int save_as_playlist = 2131427703;
        public static int save_device_library = 2131427704;
        public static int save_selected_folder = 2131427705;
        public static int search_favorites = 2131427706;
        public static int search_music = 2131427707;
        public static int selected_music_folder = 2131427709;
        public static int server_address = 2131427710;
        public static int server_address_help = 2131427711;
        public static int server_address_hint = 2131427712;
        public static int server_source = 2131427713;
        public static int server_subtitle = 2131427714;
        public static int server_unavailable = 2131427715;
        public static int server_user = 2131427716;
        public static int server_username = 2131427717;
        public static int settings_save_failed = 2131427718;
        public static int settings_subtitle = 2131427719;
        public static int share_day = 2131427720;
        public static int share_failed = 2131427721;
        public static int share_file_failed = 2131427722;
        public static int share_hour = 2131427723;
        public static int share_lifetime = 2131427724;
        public static int share_lifetime_from_now = 2131427725;
        public static int share_message_album = 2131427726;
        public static int share_message_artist = 2131427727;
        public static int share_message_collection = 2131427728;
        public static int share_message_expires = 2131427729;
        public static int share_message_intro = 2131427730;
        public static int share_message_playlist = 2131427731;
        public static int share_message_track = 2131427732;
        public static int share_month = 2131427733;
        public static int share_track = 2131427734;
        public static int share_week = 2131427735;
        public static int share_year = 2131427736;
        public static int show_password = 2131427737;
        public static int shuffle = 2131427738;
        public static int source_actions = 2131427740;
        public static int source_delete_failed = 2131427741;
        public static int sources_subtitle = 2131427742;
        public static int sources_title = 2131427743;
        public static int start_radio = 2131427744;
        public static int syncing_library = 2131427750;
        public static int track_actions = 2131427755;
        public static int track_count = 2131427756;
        public static int tracks = 2131427757;
        public static int tracks_not_found = 2131427758;
        public static int undo = 2131427759;
        public static int unknown_album = 2131427760;
        public static int unknown_artist = 2131427761;
        public static int unknown_folder = 2131427762;
        public static int unknown_title = 2131427763;
        public static int volume = 2131427764;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Muzloprovod = 2131492878;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131623936;
        public static int data_extraction_rules = 2131623937;

        private xml() {
        }
    }

    private R() {
    }
}
