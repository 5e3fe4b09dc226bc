/*
 * Holds 281 integer constants, one per named color entry, in a single gap-free run from 0x7f040000
 * to 0x7f040118. The fields carry no behavior and share no mutable state; other code reads a field
 * by name and gets back the integer. Each one is a static final int with a constant initializer,
 * so Java copies its value into any class that reads it at compile time, and a changed value here
 * reaches only callers that are recompiled. Every value has the same upper half, 0x7f04, and the
 * low 16 bits rise by one per field in declaration order.
 */
package com.elrazo.com.kuairutong;

/**
 * Declared final so it cannot be subclassed. The dollar sign is simply part of the class name as
 * written, so callers must spell it R$color. With no methods and no instance fields, an instance
 * made through the implicit public constructor would hold nothing.
 */
public final class R$color {
  /**
   * First constant and lowest value, with low part 0x0000, so it anchors the run. It comes ahead
   * of every lowercase name because uppercase letters have lower character codes, which is why
   * abc_background_cache_hint_selector_material_dark follows at 0x0001.
   */
  public static final int LKblue = 0x7f040000;
  /**
   * Fields are listed in the character-code order of their names, and each value is the previous
   * one plus one. A value can therefore be found from position: the nth field declared holds
   * 0x7f040000 plus n minus one.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 0x7f040001;
  public static final int abc_background_cache_hint_selector_material_light = 0x7f040002;
  public static final int abc_btn_colored_borderless_text_material = 0x7f040003;
  public static final int abc_btn_colored_text_material = 0x7f040004;
  public static final int abc_color_highlight_material = 0x7f040005;
  public static final int abc_hint_foreground_material_dark = 0x7f040006;
  public static final int abc_hint_foreground_material_light = 0x7f040007;
  public static final int abc_input_method_navigation_guard = 0x7f040008;
  public static final int abc_primary_text_disable_only_material_dark = 0x7f040009;
  public static final int abc_primary_text_disable_only_material_light = 0x7f04000a;
  public static final int abc_primary_text_material_dark = 0x7f04000b;
  public static final int abc_primary_text_material_light = 0x7f04000c;
  public static final int abc_search_url_text = 0x7f04000d;
  public static final int abc_search_url_text_normal = 0x7f04000e;
  public static final int abc_search_url_text_pressed = 0x7f04000f;
  public static final int abc_search_url_text_selected = 0x7f040010;
  public static final int abc_secondary_text_material_dark = 0x7f040011;
  public static final int abc_secondary_text_material_light = 0x7f040012;
  public static final int abc_tint_btn_checkable = 0x7f040013;
  public static final int abc_tint_default = 0x7f040014;
  public static final int abc_tint_edittext = 0x7f040015;
  public static final int abc_tint_seek_thumb = 0x7f040016;
  public static final int abc_tint_spinner = 0x7f040017;
  public static final int abc_tint_switch_track = 0x7f040018;
  /**
   * Names ending in _dark and _light sit in adjacent pairs, so the two members of a pair differ by
   * exactly one: accent_material_dark is low part 0x19 (25) and accent_material_light is 0x1a
   * (26). They are separate constants and can't be swapped even though they share a stem.
   */
  public static final int accent_material_dark = 0x7f040019;
  public static final int accent_material_light = 0x7f04001a;
  public static final int account_white_layout_bg = 0x7f04001b;
  public static final int actionMenuTextColor = 0x7f04001c;
  public static final int agree_toast_bg_color = 0x7f04001d;
  public static final int allPayer_color = 0x7f04001e;
  public static final int angel_gray = 0x7f04001f;
  public static final int angel_red = 0x7f040020;
  public static final int app_background_gray = 0x7f040021;
  public static final int app_bg = 0x7f040022;
  public static final int app_common_bg = 0x7f040023;
  public static final int app_green = 0x7f040024;
  public static final int app_green_press = 0x7f040025;
  public static final int app_orange = 0x7f040026;
  public static final int app_text_black = 0x7f040027;
  public static final int app_text_gray = 0x7f040028;
  public static final int app_text_green = 0x7f040029;
  public static final int app_whilt_bg = 0x7f04002a;
  public static final int backgroud_color = 0x7f04002b;
  public static final int background_floating_material_dark = 0x7f04002c;
  public static final int background_floating_material_light = 0x7f04002d;
  public static final int background_gray = 0x7f04002e;
  public static final int background_material_dark = 0x7f04002f;
  public static final int background_material_light = 0x7f040030;
  public static final int background_tab_pressed = 0x7f040031;
  public static final int biometric_error_color = 0x7f040032;
  /**
   * Worked position check: black is 0x7f040033, whose low part 0x33 is 51. Counting LKblue as the
   * first field, that makes black the 52nd constant declared.
   */
  public static final int black = 0x7f040033;
  public static final int black21 = 0x7f040034;
  public static final int black_text = 0x7f040035;
  public static final int blue = 0x7f040036;
  public static final int blue_500 = 0x7f040037;
  public static final int blueviolet = 0x7f040038;
  public static final int bright_foreground_disabled_material_dark = 0x7f040039;
  public static final int bright_foreground_disabled_material_light = 0x7f04003a;
  public static final int bright_foreground_inverse_material_dark = 0x7f04003b;
  public static final int bright_foreground_inverse_material_light = 0x7f04003c;
  public static final int bright_foreground_material_dark = 0x7f04003d;
  public static final int bright_foreground_material_light = 0x7f04003e;
  public static final int brown = 0x7f04003f;
  public static final int btn_blue_normal = 0x7f040040;
  public static final int btn_blue_press = 0x7f040041;
  public static final int btn_disable = 0x7f040042;
  public static final int btn_disable2 = 0x7f040043;
  public static final int btn_normal = 0x7f040044;
  public static final int btn_press_color_gray = 0x7f040045;
  public static final int btn_selected = 0x7f040046;
  public static final int buttom_green = 0x7f040047;
  public static final int button_bg = 0x7f040048;
  public static final int button_material_dark = 0x7f040049;
  public static final int button_material_light = 0x7f04004a;
  public static final int camera_toolbar = 0x7f04004b;
  public static final int card_num_color = 0x7f04004c;
  /**
   * cokorAccent1 comes before colorAccent because 'k' has a lower character code than 'l'. It is a
   * distinct constant at 0x4d, not an alias for colorAccent at 0x4e.
   */
  public static final int cokorAccent1 = 0x7f04004d;
  public static final int colorAccent = 0x7f04004e;
  public static final int colorPrimary = 0x7f04004f;
  public static final int colorPrimaryDark = 0x7f040050;
  public static final int colorText = 0x7f040051;
  public static final int colorToolBarText = 0x7f040052;
  /**
   * colorTrans and colorWindowBg sort ahead of color_line because uppercase letters have lower
   * character codes than the underscore. The same rule puts hintTextColor ahead of hint_color and
   * titleBar ahead of title_textcolor further down.
   */
  public static final int colorTrans = 0x7f040053;
  public static final int colorWindowBg = 0x7f040054;
  public static final int color_line = 0x7f040055;
  public static final int content_textcolor = 0x7f040056;
  public static final int content_title = 0x7f040057;
  public static final int creditcard_selected = 0x7f040058;
  public static final int cutline = 0x7f040059;
  public static final int darkgray = 0x7f04005a;
  public static final int deposit_fee = 0x7f04005b;
  public static final int dialog_businessopenfee = 0x7f04005c;
  public static final int dialog_check_btn_color = 0x7f04005d;
  public static final int dialogbt_bg = 0x7f04005e;
  public static final int dim_foreground_disabled_material_dark = 0x7f04005f;
  public static final int dim_foreground_disabled_material_light = 0x7f040060;
  public static final int dim_foreground_material_dark = 0x7f040061;
  public static final int dim_foreground_material_light = 0x7f040062;
  public static final int disable_textcolor = 0x7f040063;
  public static final int dividers = 0x7f040064;
  public static final int dotcolor = 0x7f040065;
  public static final int edit_hint_color = 0x7f040066;
  public static final int ensure_password = 0x7f040067;
  public static final int error_color_material_dark = 0x7f040068;
  public static final int error_color_material_light = 0x7f040069;
  public static final int flash_bg_color = 0x7f04006a;
  public static final int font_black_disable = 0x7f04006b;
  public static final int font_white_disable = 0x7f04006c;
  public static final int foreground_material_dark = 0x7f04006d;
  public static final int foreground_material_light = 0x7f04006e;
  /**
   * gray, gray1, grey and the several text-gray names each get their own value; gray is 0x6f and
   * grey is 0x74. Code that compares these IDs treats them as unrelated, whatever the names
   * suggest.
   */
  public static final int gray = 0x7f04006f;
  public static final int gray1 = 0x7f040070;
  public static final int gray_athor = 0x7f040071;
  public static final int grayline = 0x7f040072;
  public static final int green = 0x7f040073;
  public static final int grey = 0x7f040074;
  public static final int grey_text = 0x7f040075;
  public static final int grid_line_color = 0x7f040076;
  public static final int highlighted_text_material_dark = 0x7f040077;
  public static final int highlighted_text_material_light = 0x7f040078;
  public static final int hintTextColor = 0x7f040079;
  public static final int hint_color = 0x7f04007a;
  public static final int holo_blue = 0x7f04007b;
  public static final int hotGame_color = 0x7f04007c;
  public static final int image_desc_textcolor = 0x7f04007d;
  public static final int image_desc_textcolor1 = 0x7f04007e;
  public static final int insurance_accdent = 0x7f04007f;
  public static final int insurance_assets = 0x7f040080;
  public static final int insurance_health = 0x7f040081;
  public static final int insurance_notice = 0x7f040082;
  public static final int insurance_smalltitle = 0x7f040083;
  public static final int insurance_smalltitle_yellow = 0x7f040084;
  public static final int item_gray = 0x7f040085;
  public static final int jy_black = 0x7f040086;
  public static final int jy_primary = 0x7f040087;
  public static final int lic_copy_bg = 0x7f040088;
  public static final int lightBlues = 0x7f040089;
  public static final int lightgray = 0x7f04008a;
  public static final int line_bottom_color = 0x7f04008b;
  public static final int line_color = 0x7f04008c;
  /**
   * The names beginning with liveness form an unbroken run of 22 constants, 0x8d through 0xa2.
   * They share a prefix, so sorting places them together; nothing else in the code groups them.
   */
  public static final int livenessExitLeftPromptColor = 0x7f04008d;
  public static final int livenessExitRightPromptColor = 0x7f04008e;
  public static final int livenessHomeActionHatColor = 0x7f04008f;
  public static final int livenessHomeActionRemindTextColor = 0x7f040090;
  public static final int livenessHomeActionTimeTextColor = 0x7f040091;
  public static final int livenessHomeAgreementpageBottomButtonAfterClickColor = 0x7f040092;
  public static final int livenessHomeAgreementpageBottomButtonBeforeClickColor = 0x7f040093;
  public static final int livenessHomeBackgroundColor1 = 0x7f040094;
  public static final int livenessHomeBackgroundColor2 = 0x7f040095;
  public static final int livenessHomeBeforeLookMirrorRemindTextColor = 0x7f040096;
  public static final int livenessHomeContourLineColor = 0x7f040097;
  public static final int livenessHomeDeviceVerticalRemindColor = 0x7f040098;
  public static final int livenessHomeFailContourLineColor = 0x7f040099;
  public static final int livenessHomeFailedRemindTextColor = 0x7f04009a;
  public static final int livenessHomeFlashContourLineColor = 0x7f04009b;
  public static final int livenessHomeFlashProcessBarColor = 0x7f04009c;
  public static final int livenessHomeFlashRemindTextColor = 0x7f04009d;
  public static final int livenessHomeLoadingLineColor = 0x7f04009e;
  public static final int livenessHomeLoadingTextColor = 0x7f04009f;
  public static final int livenessHomeNormalContourLineColor = 0x7f0400a0;
  public static final int livenessHomeNormalRemindTextColor = 0x7f0400a1;
  public static final int livenessHomeProcessBarColor = 0x7f0400a2;
  public static final int load_bg = 0x7f0400a3;
  /**
   * Five names with the main_ prefix take 0xa4 through 0xa8 and are adjacent only because of sort
   * order.
   */
  public static final int main_background_color = 0x7f0400a4;
  public static final int main_line_color = 0x7f0400a5;
  public static final int main_not_select_text_color = 0x7f0400a6;
  public static final int main_select_text_color = 0x7f0400a7;
  public static final int main_title_bar_color = 0x7f0400a8;
  public static final int material_blue_grey_800 = 0x7f0400a9;
  public static final int material_blue_grey_900 = 0x7f0400aa;
  public static final int material_blue_grey_950 = 0x7f0400ab;
  public static final int material_deep_teal_200 = 0x7f0400ac;
  public static final int material_deep_teal_500 = 0x7f0400ad;
  public static final int material_grey_100 = 0x7f0400ae;
  public static final int material_grey_300 = 0x7f0400af;
  public static final int material_grey_50 = 0x7f0400b0;
  public static final int material_grey_600 = 0x7f0400b1;
  public static final int material_grey_800 = 0x7f0400b2;
  public static final int material_grey_850 = 0x7f0400b3;
  public static final int material_grey_900 = 0x7f0400b4;
  /**
   * The nine names sharing the prefix on this line take 0xb5 through 0xbd, directly after
   * material_grey_900 at 0xb4.
   */
  public static final int megvii_liveness_agree_normal = 0x7f0400b5;
  public static final int megvii_liveness_agree_pressed = 0x7f0400b6;
  public static final int megvii_liveness_agree_title = 0x7f0400b7;
  public static final int megvii_liveness_black = 0x7f0400b8;
  public static final int megvii_liveness_button_normal = 0x7f0400b9;
  public static final int megvii_liveness_button_pressed = 0x7f0400ba;
  public static final int megvii_liveness_guide_top_title = 0x7f0400bb;
  public static final int megvii_liveness_progress_failure = 0x7f0400bc;
  public static final int megvii_liveness_white = 0x7f0400bd;
  public static final int new_color = 0x7f0400be;
  public static final int notice_time = 0x7f0400bf;
  public static final int notice_title = 0x7f0400c0;
  public static final int notification_action_color_filter = 0x7f0400c1;
  public static final int notification_icon_bg_color = 0x7f0400c2;
  public static final int notification_material_background_media_default_color = 0x7f0400c3;
  public static final int orange = 0x7f0400c4;
  /**
   * Five order_details names run from 0xc5 to 0xc9. As with the other shared prefixes, they sit
   * together only because the list is sorted.
   */
  public static final int order_details_bg = 0x7f0400c5;
  public static final int order_details_delivery = 0x7f0400c6;
  public static final int order_details_gray_line = 0x7f0400c7;
  public static final int order_details_num = 0x7f0400c8;
  public static final int order_details_time_text = 0x7f0400c9;
  public static final int pay_list_black = 0x7f0400ca;
  public static final int pay_list_gray = 0x7f0400cb;
  public static final int possible_result_points = 0x7f0400cc;
  public static final int primary_dark_material_dark = 0x7f0400cd;
  public static final int primary_dark_material_light = 0x7f0400ce;
  public static final int primary_material_dark = 0x7f0400cf;
  public static final int primary_material_light = 0x7f0400d0;
  public static final int primary_text_default_material_dark = 0x7f0400d1;
  public static final int primary_text_default_material_light = 0x7f0400d2;
  public static final int primary_text_disabled_material_dark = 0x7f0400d3;
  public static final int primary_text_disabled_material_light = 0x7f0400d4;
  /**
   * profitType_Clicked comes before profitType_unClicked because 'C' sorts below 'u'. Their values
   * differ by one, 0xd5 and 0xd6.
   */
  public static final int profitType_Clicked = 0x7f0400d5;
  public static final int profitType_unClicked = 0x7f0400d6;
  public static final int progress = 0x7f0400d7;
  public static final int progressdrawable = 0x7f0400d8;
  public static final int project_text_black = 0x7f0400d9;
  public static final int protocol_content = 0x7f0400da;
  public static final int qpos_line_color = 0x7f0400db;
  public static final int qr_background = 0x7f0400dc;
  /**
   * Every value stays below 0x7fffffff, so each reads as a positive signed Java int. Worked
   * number: red is 0x7f0400dd, which is 2130706432 + 262144 + 221 = 2130968797 in decimal.
   */
  public static final int red = 0x7f0400dd;
  public static final int redbag = 0x7f0400de;
  public static final int regBackGround = 0x7f0400df;
  public static final int regBlue = 0x7f0400e0;
  public static final int register = 0x7f0400e1;
  public static final int reseda = 0x7f0400e2;
  public static final int result_view = 0x7f0400e3;
  public static final int ripple_material_dark = 0x7f0400e4;
  public static final int ripple_material_light = 0x7f0400e5;
  public static final int secondary_text_default_material_dark = 0x7f0400e6;
  public static final int secondary_text_default_material_light = 0x7f0400e7;
  public static final int secondary_text_disabled_material_dark = 0x7f0400e8;
  public static final int secondary_text_disabled_material_light = 0x7f0400e9;
  public static final int shoppingmain_select_text_color = 0x7f0400ea;
  public static final int spnner_item = 0x7f0400eb;
  public static final int success_color = 0x7f0400ec;
  /**
   * Three switch_thumb dark and light pairs fill 0xed through 0xf2, each dark entry one below its
   * light partner.
   */
  public static final int switch_thumb_disabled_material_dark = 0x7f0400ed;
  public static final int switch_thumb_disabled_material_light = 0x7f0400ee;
  public static final int switch_thumb_material_dark = 0x7f0400ef;
  public static final int switch_thumb_material_light = 0x7f0400f0;
  public static final int switch_thumb_normal_material_dark = 0x7f0400f1;
  public static final int switch_thumb_normal_material_light = 0x7f0400f2;
  public static final int tab_bg_color = 0x7f0400f3;
  public static final int tab_text_color = 0x7f0400f4;
  public static final int tab_text_gray = 0x7f0400f5;
  public static final int text_background = 0x7f0400f6;
  public static final int text_click = 0x7f0400f7;
  public static final int text_color = 0x7f0400f8;
  public static final int text_gray = 0x7f0400f9;
  public static final int text_net = 0x7f0400fa;
  public static final int text_title_loading_page = 0x7f0400fb;
  public static final int textblack = 0x7f0400fc;
  public static final int textgray = 0x7f0400fd;
  public static final int textwhite = 0x7f0400fe;
  public static final int timer_text = 0x7f0400ff;
  public static final int titleBar = 0x7f040100;
  public static final int title_textcolor = 0x7f040101;
  public static final int titlebar_background = 0x7f040102;
  public static final int titlebar_click_bg = 0x7f040103;
  public static final int toast_bg_color = 0x7f040104;
  public static final int toolbar_bg = 0x7f040105;
  public static final int tooltip_background_dark = 0x7f040106;
  public static final int tooltip_background_light = 0x7f040107;
  /**
   * transparent and transparent_back are separate IDs one apart, 0x108 and 0x109. The class stores
   * only identifiers, never a color value, so a name says nothing certain about the color it is
   * tied to elsewhere.
   */
  public static final int transparent = 0x7f040108;
  public static final int transparent_back = 0x7f040109;
  public static final int tv_dark = 0x7f04010a;
  public static final int tv_froget_yzm = 0x7f04010b;
  public static final int tv_light = 0x7f04010c;
  public static final int tv_mid = 0x7f04010d;
  public static final int tv_qdark = 0x7f04010e;
  /**
   * Four viewfinder names take 0x10f through 0x112, right after tv_qdark at 0x10e.
   */
  public static final int viewfinder_border = 0x7f04010f;
  public static final int viewfinder_frame = 0x7f040110;
  public static final int viewfinder_laser = 0x7f040111;
  public static final int viewfinder_mask = 0x7f040112;
  public static final int violet = 0x7f040113;
  public static final int warning_color = 0x7f040114;
  /**
   * The constants form a gap-free run, so a new field inserted with a value inside the run would
   * duplicate an existing one. Keeping values unique means either appending past 0x118 or
   * renumbering every later field. Renumbered values reach callers only after those callers are
   * recompiled.
   */
  public static final int white = 0x7f040115;
  public static final int withdraw_deposit_fail = 0x7f040116;
  public static final int withdraw_deposit_success = 0x7f040117;
  /**
   * Last and highest constant. Its low part 0x118 is 280, and with LKblue at 0 that accounts for
   * all 281 fields in the class.
   */
  public static final int yellow = 0x7f040118;
}
