package com.bririrex.app.sdk.videodemo;

public final class R {
  private R() {}

  public static final class dimen {
    public static final int activity_horizontal_margin = 2131165265;
    public static final int activity_vertical_margin = 2131165266;
    private dimen() {}
  }

  public static final class drawable {
    public static final int ic_launcher = 2131232347;
    private drawable() {}
  }

  public static final class id {
    public static final int action_settings = 2131361881;
    public static final int wait_progress = 2131365163;
    private id() {}
  }

  public static final class layout {
    public static final int activity_main = 2131558452;
    private layout() {}
  }

  public static final class menu {
    public static final int main = 2131623944;
    private menu() {}
  }

  public static final class string {
    public static final int action_settings = 2131820621;
    public static final int app_name = 2131820710;
    public static final int hello_world = 2131821442;
    private string() {}
  }

  public static final class style {
    public static final int AppBaseTheme = 2131886101;
    public static final int AppTheme = 2131886102;
    private style() {}
  }
}
