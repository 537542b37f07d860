package com.drarivik.pluginslive;

public final class R {
    public static final class string {
        public static final int plugin_reboot_notification_msg = 0x7f060013;
        public static final int plugin_update_failed = 0x7f060014;
        public static final int plugin_update_failed_msg = 0x7f060015;
        public static final int plugin_update_progress_dlg_title = 0x7f060016;
        public static final int plugin_update_success_dlg_msg = 0x7f060017;
        public static final int plugin_update_success_dlg_msg_reboot = 0x7f060018;
        public static final int plugin_update_success_dlg_title = 0x7f060019;
        public static final int plugin_update_title = 0x7f06001a;
        public static final int plugin_update_ver_latest_msg = 0x7f06001b;
        public static final int plugin_update_ver_latest_title = 0x7f06001c;
    }

    public static final class style {
        public static final int Theme_Transparent = 0x7f0800ea;
    }
}
