package com.privonor.android.mobile;

public final class R {
    private R() {}

    public static final class anim {
        public static int slide_bottom_up = 2130772025;
        public static int slide_top_down = 2130772026;
        private anim() {}
    }

    public static final class color {
        public static int privonor_black = 2131100666;
        public static int privonor_custom_twa_background = 2131100667;
        public static int privonor_custom_twa_statusbar = 2131100668;
        public static int privonor_open_url_background = 2131100670;
        public static int privonor_payments_statusbar = 2131100671;
        public static int privonor_payments_tab = 2131100672;
        public static int privonor_white = 2131100675;
        private color() {}
    }

    public static final class drawable {
        public static int square = 2131231484;
        public static int privonor_mobile_twa_logo = 2131231577;
        public static int privonor_mobile_twa_logo_footer = 2131231578;
        public static int privonor_mobile_twa_splash = 2131231579;
        private drawable() {}
    }

    public static final class string {
        public static int privonor_custom_twa_fileprovider_authority = 2132017819;
        private string() {}
    }

    public static final class style {
        public static int FullscreenDialogStyle = 2132082995;
        private style() {}
    }

    public static final class xml {
        public static int privonor_custom_twa_filepaths = 2132213763;
        private xml() {}
    }
}
