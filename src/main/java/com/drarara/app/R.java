package com.drarara.app;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int business_offer_bakery = 0x7f08005e;

    public static int business_offer_iced_coffee = 0x7f08005f;

    public static int business_offer_morning = 0x7f080060;

    public static int business_profile_cover = 0x7f080061;

    public static int ic_launcher_background = 0x7f0800d0;

    public static int ic_launcher_brand = 0x7f0800d1;

    public static int ic_launcher_foreground = 0x7f0800d2;
  }

  public static final class font {
    private font() {}

    public static int gambarino_regular = 0x7f090000;

    public static int switzer_bold = 0x7f090002;

    public static int switzer_light = 0x7f090003;

    public static int switzer_regular = 0x7f090004;

    public static int switzer_semibold = 0x7f090005;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001e;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f110029;

    public static int com_google_firebase_crashlytics_version_control_info = 0x7f11002a;

    public static int default_web_client_id = 0x7f110042;

    public static int gcm_defaultSenderId = 0x7f110082;

    public static int google_api_key = 0x7f110086;

    public static int google_app_id = 0x7f110087;

    public static int google_crash_reporting_api_key = 0x7f110088;

    public static int google_storage_bucket = 0x7f110089;

    public static int project_id = 0x7f1100c7;
  }

  public static final class style {
    private style() {}

    public static int Theme_DraraRa = 0x7f12012f;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140000;

    public static int data_extraction_rules = 0x7f140001;

    public static int file_paths = 0x7f140002;
  }
}
