package com.syvitia.android.ageofalliance.resources;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int app_icon = 0x7f060055;
        public static final int app_icon_round = 0x7f060058;
        public static final int ic_launcher_background = 0x7f06009f;
        public static final int ic_launcher_foreground = 0x7f0600a0;
    }
    public static final class string {
        private string() {}
        public static final int app_games_id = 0x7f0b00ec;
        public static final int facebook_app_id = 0x7f0b011f;
        public static final int install_error_string = 0x7f0b012f;
    }
}
