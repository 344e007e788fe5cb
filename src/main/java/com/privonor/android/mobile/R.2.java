package com.privonor.android.mobile;

public final class R {

  public static final class anim {

    public static int slide_bottom_up = 2130772009;

    public static int slide_top_down = 2130772010;

    private anim() {}
  }

  public static final class color {

    public static int privonor_black = 2131034950;

    public static int privonor_custom_twa_background = 2131034951;

    public static int privonor_custom_twa_statusbar = 2131034952;

    public static int privonor_open_url_background = 2131034954;

    public static int privonor_payments_statusbar = 2131034955;

    public static int privonor_payments_tab = 2131034956;

    public static int privonor_white = 2131034959;

    private color() {}
  }

  public static final class drawable {

    public static int square = 2131165853;

    public static int privonor_mobile_twa_logo = 2131165947;

    public static int privonor_mobile_twa_logo_footer = 2131165948;

    public static int privonor_mobile_twa_splash = 2131165949;

    private drawable() {}
  }

  public static final class string {

    public static int privonor_custom_twa_fileprovider_authority = 2131821181;

    private string() {}
  }

  public static final class style {

    public static int FullscreenDialogStyle = 2131886367;

    private style() {}
  }

  public static final class xml {

    public static int privonor_custom_twa_filepaths = 2132017160;

    private xml() {}
  }

  private R() {}
}
