package com.melnetro.mood.journal;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int widget_bg_dark = 0x7f050090;
    public static int widget_bg_light = 0x7f050091;
    public static int widget_text_dark = 0x7f050092;
    public static int widget_text_light = 0x7f050093;
  }

  public static final class drawable {
    private drawable() {}

    public static int emo_item_addictive = 0x7f070073;
    public static int emo_item_angry = 0x7f070074;
    public static int emo_item_default = 0x7f070075;
    public static int emo_item_gloomy = 0x7f070076;
    public static int emo_item_good = 0x7f070077;
    public static int emo_item_heartbeat = 0x7f070078;
    public static int emo_item_hum = 0x7f070079;
    public static int emo_item_moreselection = 0x7f07007a;
    public static int emo_item_nofeeling = 0x7f07007b;
    public static int emo_item_peace = 0x7f07007c;
    public static int emo_item_sluggish = 0x7f07007d;
    public static int emo_item_tired = 0x7f07007e;
    public static int emo_item_verygood = 0x7f07007f;
    public static int emo_item_worry = 0x7f070080;
    public static int launch_background = 0x7f0700a8;
    public static int widget_preview = 0x7f0700b9;
    public static int widgets_small_border_dark = 0x7f0700ba;
    public static int widgets_small_border_light = 0x7f0700bb;
    public static int widgets_small_img1_dark = 0x7f0700bc;
    public static int widgets_small_img1_light = 0x7f0700bd;
    public static int widgets_small_logo = 0x7f0700be;
  }

  public static final class id {
    private id() {}

    public static int widget_app_name = 0x7f080347;
    public static int widget_border = 0x7f080348;
    public static int widget_container = 0x7f080349;
    public static int widget_logo = 0x7f08034a;
    public static int widget_mood_emoji = 0x7f08034b;
    public static int widget_mood_text = 0x7f08034c;
    public static int widget_text_bg = 0x7f08034d;
  }

  public static final class layout {
    private layout() {}

    public static int widget_mood_small = 0x7f0b04c6;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0e001c;
    public static int widget_app_title = 0x7f0e0049;
    public static int widget_description = 0x7f0e004a;
    public static int widget_today_mood = 0x7f0e004b;
  }

  public static final class style {
    private style() {}

    public static int LaunchTheme = 0x7f0f00c3;
    public static int NormalTheme = 0x7f0f00c4;
  }

  public static final class xml {
    private xml() {}

    public static int mood_widget_info = 0x7f110003;
  }
}
