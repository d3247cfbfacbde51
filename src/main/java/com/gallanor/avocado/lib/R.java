package com.gallanor.avocado.lib;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int background = 2130837507;
    }

    public static final class color {
        private color() {}

        public static final int primary_text_default_material_dark = 2130903083;
        public static final int ripple_material_light = 2130903088;
        public static final int secondary_text_default_material_dark = 2130903089;
        public static final int secondary_text_default_material_light = 2130903090;
    }

    public static final class dimen {
        private dimen() {}

        public static final int notification_large_icon_height = 2130968595;
        public static final int notification_large_icon_width = 2130968596;
        public static final int notification_subtext_size = 2130968603;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_template_icon_bg = 2131034292;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 2131099650;
        public static final int action_divider = 2131099652;
        public static final int cancel_action = 2131099688;
        public static final int chronometer = 2131099693;
        public static final int end = 2131099696;
        public static final int end_padder = 2131099697;
        public static final int icon = 2131099754;
        public static final int info = 2131099756;
        public static final int line1 = 2131099911;
        public static final int line3 = 2131099912;
        public static final int media_actions = 2131099943;
        public static final int none = 2131099945;
        public static final int normal = 2131099946;
        public static final int status_bar_latest_event_content = 2131100007;
        public static final int text = 2131100011;
        public static final int text2 = 2131100012;
        public static final int time = 2131100013;
        public static final int title = 2131100014;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 2131165184;
        public static final int status_bar_notification_info_maxnum = 2131165185;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_media_action = 2131230749;
        public static final int notification_media_cancel_action = 2131230750;
        public static final int notification_template_big_media = 2131230751;
        public static final int notification_template_big_media_narrow = 2131230753;
        public static final int notification_template_media = 2131230758;
        public static final int notification_template_part_chronometer = 2131230760;
        public static final int notification_template_part_time = 2131230761;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131296256;
        public static final int status_bar_notification_info_overflow = 2131296398;
    }
}
