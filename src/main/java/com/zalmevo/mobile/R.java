package com.zalmevo.mobile;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int ic_notification = 2131165298;
        public static int ic_shortcut_new = 2131165299;
        public static int ic_shortcut_recent = 2131165300;
        public static int launch_background = 2131165301;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;

        private mipmap() {
        }
    }

    public static final class string {
        public static int fgs_channel_desc = 2131558453;
        public static int fgs_channel_name = 2131558454;

        public static int shortcut_last_session = 2131558456;
        public static int shortcut_new_task = 2131558457;

        private string() {
        }
    }

    public static final class style {
        public static int LaunchTheme = 2131624097;
        public static int NormalTheme = 2131624098;

        private style() {
        }
    }

    public static final class xml {
        public static int shortcuts = 2131755009;
        public static int update_file_paths = 2131755010;

        private xml() {
        }
    }
}
