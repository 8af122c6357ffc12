package com.seldador.necr.chainphysics;

public final class R {

    /** Цвета */
    public static final class color {
        public static int ic_launcher_background = 0x7f050013;
        private color() {}
    }

    /** Иконки (mipmap). */
    public static final class mipmap {
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_foreground = 0x7f0b0001;
        public static int ic_launcher_round = 0x7f0b0002;
        private mipmap() {}
    }

    /** Строковые ресурсы. */
    public static final class string {
        public static int app_name = 0x7f0d0001;
        public static int game_services_project_id = 0x7f0d001f;
        public static int gcm_defaultSenderId = 0x7f0d0020;
        public static int google_api_key = 0x7f0d0021;
        public static int google_app_id = 0x7f0d0022;
        public static int google_crash_reporting_api_key = 0x7f0d0023;
        public static int google_storage_bucket = 0x7f0d0024;
        public static int leaderboard_id = 0x7f0d0025;
        public static int project_id = 0x7f0d0035;
        private string() {}
    }

    /** Стили. */
    public static final class style {
        public static int GdxTheme = 0x7f0e0000;
        private style() {}
    }

    /** XML-ресурсы. */
    public static final class xml {
        public static int data_extraction_rules = 0x7f100000;
        private xml() {}
    }

    private R() {}
}
