package com.example;

public final class R {
    private R() {}

    public static final class color {
        public static int background_dark = 0x7f020002;
        public static int background_light = 0x7f020003;
        public static int black = 0x7f020004;
        public static int ic_launcher_background = 0x7f020012;
        public static int purple_200 = 0x7f020017;
        public static int purple_500 = 0x7f020018;
        public static int purple_700 = 0x7f020019;
        public static int teal_200 = 0x7f02001b;
        public static int teal_700 = 0x7f02001c;
        public static int white = 0x7f02001f;

        private color() {}
    }

    public static final class drawable {
        public static int ic_empty_artwork = 0x7f04001c;
        public static int ic_launcher_background = 0x7f04001d;
        public static int ic_launcher_foreground = 0x7f04001e;
        public static int ic_radio_logo = 0x7f04001f;
        public static int ic_radio_logo_1791204049115 = 0x7f040020;
        public static int ic_radiowave_logo = 0x7f040021;
        public static int ic_radiowave_logo_1791280038581 = 0x7f040022;
        public static int ic_tv_banner = 0x7f040023;
        public static int ic_zonq_full_logo = 0x7f040024;
        public static int ic_zonq_full_wordmark_1791357505904 = 0x7f040025;
        public static int ic_zonq_logo = 0x7f040026;
        public static int ic_zonq_logo_1791312855264 = 0x7f040027;
        public static int ic_zonq_q_logo = 0x7f040028;
        public static int ic_zonq_symbol = 0x7f040029;
        public static int splash_background = 0x7f040083;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {}
    }

    public static final class string {
        public static int action_cancel = 0x7f0a0000;
        public static int action_clear_search = 0x7f0a0001;
        public static int action_delete = 0x7f0a0002;
        public static int action_pause = 0x7f0a0003;
        public static int action_play = 0x7f0a0004;
        public static int action_save = 0x7f0a0005;
        public static int action_search = 0x7f0a0006;
        public static int action_shuffle = 0x7f0a0007;
        public static int action_stop = 0x7f0a0008;
        public static int add_custom_station = 0x7f0a0009;
        public static int app_name = 0x7f0a000b;
        public static int auto_cat_all = 0x7f0a000c;
        public static int auto_cat_czech = 0x7f0a000d;
        public static int auto_cat_favorites = 0x7f0a000e;
        public static int auto_cat_hungarian = 0x7f0a000f;
        public static int auto_cat_international = 0x7f0a0010;
        public static int auto_cat_slovak = 0x7f0a0011;
        public static int btn_load_more_stations = 0x7f0a0012;
        public static int buffering = 0x7f0a0013;
        public static int close = 0x7f0a001b;
        public static int connecting = 0x7f0a0030;
        public static int country_austria = 0x7f0a0031;
        public static int country_czechia = 0x7f0a0032;
        public static int country_france = 0x7f0a0033;
        public static int country_germany = 0x7f0a0034;
        public static int country_hungary = 0x7f0a0035;
        public static int country_italy = 0x7f0a0036;
        public static int country_slovakia = 0x7f0a0037;
        public static int country_spain = 0x7f0a0038;
        public static int country_switzerland = 0x7f0a0039;
        public static int country_uk = 0x7f0a003a;
        public static int country_usa = 0x7f0a003b;
        public static int custom_badge = 0x7f0a003c;
        public static int dialog_add_station_title = 0x7f0a0040;
        public static int done = 0x7f0a0041;
        public static int empty_search = 0x7f0a0043;
        public static int eq_preset_acoustic = 0x7f0a0044;
        public static int eq_preset_bass_boost = 0x7f0a0045;
        public static int eq_preset_classical = 0x7f0a0046;
        public static int eq_preset_custom = 0x7f0a0047;
        public static int eq_preset_electronic = 0x7f0a0048;
        public static int eq_preset_flat = 0x7f0a0049;
        public static int eq_preset_jazz = 0x7f0a004a;
        public static int eq_preset_pop = 0x7f0a004b;
        public static int eq_preset_rock = 0x7f0a004c;
        public static int eq_preset_speech_news = 0x7f0a004d;
        public static int eq_preset_treble_boost = 0x7f0a004e;
        public static int eq_preset_vocal = 0x7f0a004f;
        public static int favorite = 0x7f0a006a;
        public static int filter_all = 0x7f0a006b;
        public static int filter_hungarian = 0x7f0a006c;
        public static int filter_top_voted = 0x7f0a006d;
        public static int filter_trending = 0x7f0a006e;
        public static int genre_chillout = 0x7f0a006f;
        public static int genre_classical = 0x7f0a0070;
        public static int genre_country = 0x7f0a0071;
        public static int genre_dance_electro = 0x7f0a0072;
        public static int genre_hiphop = 0x7f0a0073;
        public static int genre_jazz = 0x7f0a0074;
        public static int genre_news = 0x7f0a0075;
        public static int genre_pop = 0x7f0a0076;
        public static int genre_retro = 0x7f0a0077;
        public static int genre_rock = 0x7f0a0078;
        public static int lang_czech = 0x7f0a007b;
        public static int lang_english = 0x7f0a007c;
        public static int lang_french = 0x7f0a007d;
        public static int lang_german = 0x7f0a007e;
        public static int lang_hungarian = 0x7f0a007f;
        public static int lang_italian = 0x7f0a0080;
        public static int lang_slovak = 0x7f0a0081;
        public static int lang_spanish = 0x7f0a0082;
        public static int lang_system_default = 0x7f0a0083;
        public static int live = 0x7f0a0084;
        public static int live_online_radio = 0x7f0a0085;
        public static int live_stream_default = 0x7f0a0086;
        public static int manage_favorites = 0x7f0a00c0;
        public static int manage_favorites_subtitle = 0x7f0a00c1;
        public static int metadata_waiting = 0x7f0a00c8;
        public static int move_down = 0x7f0a00c9;
        public static int move_up = 0x7f0a00ca;
        public static int music = 0x7f0a00cb;
        public static int next_station = 0x7f0a00cd;
        public static int no_favorites = 0x7f0a00ce;
        public static int norm_profile_balanced = 0x7f0a00cf;
        public static int norm_profile_dynamic = 0x7f0a00d0;
        public static int norm_profile_loud = 0x7f0a00d1;
        public static int notification_channel_desc = 0x7f0a00d3;
        public static int notification_channel_name = 0x7f0a00d4;
        public static int now_playing = 0x7f0a00d5;
        public static int now_playing_title = 0x7f0a00d6;
        public static int pref_audio_normalization = 0x7f0a00d7;
        public static int pref_audio_normalization_desc = 0x7f0a00d8;
        public static int pref_audio_quality = 0x7f0a00d9;
        public static int pref_audio_quality_auto = 0x7f0a00da;
        public static int pref_audio_quality_high = 0x7f0a00db;
        public static int pref_audio_quality_saver = 0x7f0a00dc;
        public static int pref_audio_quality_standard = 0x7f0a00dd;
        public static int pref_auto_play = 0x7f0a00de;
        public static int pref_auto_play_desc = 0x7f0a00df;
        public static int pref_buffer_large = 0x7f0a00e0;
        public static int pref_buffer_normal = 0x7f0a00e1;
        public static int pref_buffer_short = 0x7f0a00e2;
        public static int pref_buffer_time = 0x7f0a00e3;
        public static int pref_default_screen = 0x7f0a00e4;
        public static int pref_default_screen_all = 0x7f0a00e5;
        public static int pref_default_screen_favs = 0x7f0a00e6;
        public static int pref_equalizer = 0x7f0a00e7;
        public static int pref_equalizer_custom_bands = 0x7f0a00e8;
        public static int pref_equalizer_desc = 0x7f0a00e9;
        public static int pref_equalizer_enabled = 0x7f0a00ea;
        public static int pref_equalizer_not_supported = 0x7f0a00eb;
        public static int pref_equalizer_preset = 0x7f0a00ec;
        public static int pref_language = 0x7f0a00ed;
        public static int pref_normalization_profile = 0x7f0a00ee;
        public static int pref_theme = 0x7f0a00ef;
        public static int pref_theme_dark = 0x7f0a00f0;
        public static int pref_theme_light = 0x7f0a00f1;
        public static int pref_theme_system = 0x7f0a00f2;
        public static int pref_tv_keep_screen_on = 0x7f0a00f3;
        public static int pref_tv_keep_screen_on_desc = 0x7f0a00f4;
        public static int prev_station = 0x7f0a00f5;
        public static int search_hint = 0x7f0a00f8;
        public static int search_results_header = 0x7f0a00f9;
        public static int searching_stations = 0x7f0a00fa;
        public static int settings_title = 0x7f0a00fc;
        public static int station_country = 0x7f0a0100;
        public static int station_genre = 0x7f0a0101;
        public static int station_icon_url = 0x7f0a0102;
        public static int station_language = 0x7f0a0103;
        public static int station_name = 0x7f0a0104;
        public static int status_connecting = 0x7f0a0106;
        public static int status_error = 0x7f0a0107;
        public static int status_idle = 0x7f0a0108;
        public static int status_live_broadcast = 0x7f0a0109;
        public static int status_paused = 0x7f0a010a;
        public static int stream_error_retry = 0x7f0a010b;
        public static int stream_url = 0x7f0a010c;
        public static int tab_categories = 0x7f0a010f;
        public static int tab_countries = 0x7f0a0110;
        public static int tab_favorites = 0x7f0a0111;
        public static int tab_genres = 0x7f0a0112;
        public static int tab_languages = 0x7f0a0113;
        public static int tab_stations = 0x7f0a0114;
        public static int tv_back_to_stations = 0x7f0a0118;
        public static int tv_expand_fullscreen = 0x7f0a0119;
        public static int tv_live_stream_label = 0x7f0a011a;
        public static int tv_normalizer_active = 0x7f0a011b;
        public static int tv_player_title = 0x7f0a011c;
        public static int tv_volume_label = 0x7f0a011d;
        public static int unknown_artist = 0x7f0a011e;
        public static int unknown_title = 0x7f0a011f;
        public static int url_error_valid_stream = 0x7f0a0120;
        public static int vol_down = 0x7f0a0121;
        public static int vol_up = 0x7f0a0122;

        private string() {}
    }

    public static final class style {
        public static int Theme_MyApplication = 0x7f0b000f;

        private style() {}
    }

    public static final class xml {
        public static int automotive_app_desc = 0x7f0d0000;
        public static int backup_rules = 0x7f0d0001;
        public static int data_extraction_rules = 0x7f0d0002;
        public static int network_security_config = 0x7f0d0003;

        private xml() {}
    }
}
