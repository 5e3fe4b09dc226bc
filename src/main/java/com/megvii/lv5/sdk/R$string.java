/*
 * Holds integer handles for string resources, so Java code can ask the Android resource system for
 * text through a constant checked at compile time rather than a name looked up at run time.
 * Callers pass a field's value to a lookup such as Resources.getString, and the framework returns
 * the text for the current configuration. No state or call order is involved, because the class
 * has no instances and no behaviour beyond a private constructor. The numbers must match the
 * resource table packaged with the app, since a stale value either resolves to a different entry
 * or fails the lookup.
 */
package com.megvii.lv5.sdk;

public final class R$string {
    /**
     * Each field is a primitive constant initialised with a literal, so the Java compiler copies
     * its value into every class that reads it. If a number here is edited without recompiling
     * those readers, they keep the old value.
     */
    public static final int abc_action_bar_home_description = 2131492864;
    public static final int abc_action_bar_up_description = 2131492865;
    public static final int abc_action_menu_overflow_description = 2131492866;
    public static final int abc_action_mode_done = 2131492867;
    public static final int abc_activity_chooser_view_see_all = 2131492868;
    public static final int abc_activitychooserview_choose_application = 2131492869;
    public static final int abc_capital_off = 2131492870;
    public static final int abc_capital_on = 2131492871;
    public static final int abc_font_family_body_1_material = 2131492872;
    public static final int abc_font_family_body_2_material = 2131492873;
    public static final int abc_font_family_button_material = 2131492874;
    public static final int abc_font_family_caption_material = 2131492875;
    public static final int abc_font_family_display_1_material = 2131492876;
    public static final int abc_font_family_display_2_material = 2131492877;
    public static final int abc_font_family_display_3_material = 2131492878;
    public static final int abc_font_family_display_4_material = 2131492879;
    public static final int abc_font_family_headline_material = 2131492880;
    public static final int abc_font_family_menu_material = 2131492881;
    public static final int abc_font_family_subhead_material = 2131492882;
    public static final int abc_font_family_title_material = 2131492883;
    public static final int abc_menu_alt_shortcut_label = 2131492884;
    public static final int abc_menu_ctrl_shortcut_label = 2131492885;
    public static final int abc_menu_delete_shortcut_label = 2131492886;
    public static final int abc_menu_enter_shortcut_label = 2131492887;
    public static final int abc_menu_function_shortcut_label = 2131492888;
    public static final int abc_menu_meta_shortcut_label = 2131492889;
    public static final int abc_menu_shift_shortcut_label = 2131492890;
    public static final int abc_menu_space_shortcut_label = 2131492891;
    public static final int abc_menu_sym_shortcut_label = 2131492892;
    public static final int abc_prepend_shortcut_label = 2131492893;
    public static final int abc_search_hint = 2131492894;
    public static final int abc_searchview_description_clear = 2131492895;
    public static final int abc_searchview_description_query = 2131492896;
    public static final int abc_searchview_description_search = 2131492897;
    public static final int abc_searchview_description_submit = 2131492898;
    public static final int abc_searchview_description_voice = 2131492899;
    public static final int abc_shareactionprovider_share_with = 2131492900;
    public static final int abc_shareactionprovider_share_with_application = 2131492901;
    public static final int abc_toolbar_collapse_description = 2131492902;
    /**
     * The numbering jumps from 2131492902 on the line above to 2131492904 here. The values are
     * therefore not a dense range, and no code may derive one ID from another by adding an offset.
     */
    public static final int agree_link_text = 2131492904;
    public static final int agree_text = 2131492905;
    public static final int agree_toast_text = 2131492906;
    public static final int agreement_title = 2131492907;
    public static final int back = 2131492909;
    public static final int face_screen_tips = 2131492912;
    /**
     * The two dialog button entries sit at 2131493031 and 2131493032, far above back (2131492909)
     * and face_screen_tips (2131492912) declared just before them, so position in this file says
     * nothing about numeric order.
     */
    public static final int megvii_dialog_cancel = 2131493031;
    public static final int megvii_dialog_confirm = 2131493032;
    public static final int search_menu_title = 2131493033;
    public static final int start_detect = 2131493035;
    public static final int status_bar_notification_info_overflow = 2131493036;
    /**
     * title_source jumps to 2131493061, and the two verification entries follow at 2131493064 and
     * 2131493065, so adjacent fields can differ by dozens.
     */
    public static final int title_source = 2131493061;
    public static final int verification_failed = 2131493064;
    public static final int verification_timeout = 2131493065;
    /**
     * From here on, declaration order is unrelated to value order. key_meglive_yaw_m4a is
     * 2131492998, yet it is declared before key_meglive_pitch_down_m4a at 2131492996, so any
     * search or range check over these fields must sort by value first.
     */
    public static final int key_meglive_yaw_m4a = 2131492998;
    public static final int key_meglive_pitch_down_m4a = 2131492996;
    public static final int key_livenessHomePromptVerticalText = 2131492926;
    public static final int key_liveness_home_promptFrontalFaceInBoundingBox_text = 2131492978;
    public static final int key_liveness_home_promptNoEyesOcclusion_text = 2131492982;
    public static final int key_liveness_home_promptNoMouthOcclusion_text = 2131492983;
    /**
     * Despite suffixes such as _m4a, _icon, _color or _size, every key_ field is still an ID in
     * this string table. Passing one to getString yields text, not a colour, dimension or sound,
     * and what that text says lives in the packaged resources.
     */
    public static final int key_liveness_too_bright_text = 2131492993;
    public static final int key_liveness_action_shake_tips_icon = 2131492928;
    public static final int key_eye_open = 2131492924;
    public static final int key_shakehead_left = 2131493003;
    public static final int key_shakehead_right = 2131493004;
    public static final int key_livenessHomePromptMultiplayerText = 2131492925;
    public static final int key_meglive_well_done_m4a = 2131492997;
    public static final int key_liveness_home_loading_text_color = 2131492968;
    public static final int key_liveness_home_loading_text_size = 2131492969;
    public static final int key_liveness_home_promptCloser_text = 2131492975;
    public static final int key_liveness_home_promptFurther_text = 2131492980;
    public static final int key_liveness_home_promptWait_text = 2131492989;
    public static final int key_liveness_home_promptBlink_text = 2131492973;
    public static final int key_liveness_home_promptBrighter_text = 2131492974;
    public static final int key_liveness_home_promptNoBacklighting_text = 2131492981;
    public static final int key_liveness_home_promptDarker_text = 2131492976;
    public static final int key_liveness_home_promptFaceErea_text = 2131492977;
    public static final int key_liveness_home_promptFrontalFace_text = 2131492979;
    public static final int key_liveness_home_promptNod_text = 2131492984;
    public static final int key_liveness_home_promptOpenMouth_text = 2131492985;
    public static final int key_liveness_home_promptRightPose_text = 2131492986;
    public static final int key_liveness_home_promptShakeHead_text = 2131492987;
    public static final int key_liveness_home_promptStayStill_text = 2131492988;
    /**
     * Worked example: getString(key_liveness_home_remind_size) passes 2131492990 to the resource
     * table and returns whichever string entry carries that ID in the current configuration.
     */
    public static final int key_liveness_home_remind_size = 2131492990;
    public static final int key_liveness_home_vertical_remind = 2131492991;
    public static final int key_liveness_home_normal_remind_text_color = 2131492971;
    public static final int key_liveness_home_flash_remind_text_color = 2131492966;
    public static final int key_liveness_home_failed_remind_text_color = 2131492963;
    public static final int key_liveness_home_before_lookmirror_remindtext_color = 2131492956;
    public static final int key_liveness_home_flash_contour_line_color = 2131492964;
    public static final int key_liveness_home_contour_line_color = 2131492959;
    public static final int key_liveness_home_loading_line_color = 2131492967;
    public static final int key_liveness_home_fail_contour_line_color = 2131492962;
    public static final int key_liveness_home_normal_contour_line_color = 2131492970;
    public static final int key_liveness_home_progressbar_color = 2131492972;
    public static final int key_liveness_home_flash_progressbar_color = 2131492965;
    public static final int key_liveness_home_background_color1 = 2131492954;
    public static final int key_liveness_home_background_color2 = 2131492955;
    public static final int key_liveness_home_device_vertical_remind_size = 2131492961;
    public static final int key_liveness_home_device_vertical_remind_color = 2131492960;
    public static final int key_liveness_home_action_remind_size = 2131492940;
    public static final int key_liveness_home_action_remind_text_color = 2131492941;
    public static final int key_liveness_home_action_hat_color = 2131492939;
    public static final int key_liveness_home_action_time_text_size = 2131492943;
    public static final int key_liveness_home_action_time_text_color = 2131492942;
    public static final int key_liveness_exit_leftPrompt_color = 2131492933;
    public static final int key_liveness_exit_rightPrompt_color = 2131492934;
    public static final int key_liveness_exit_titlePrompt_size = 2131492935;
    public static final int key_liveness_exit_titlePrompt_text = 2131492937;
    /**
     * The exit-prompt entries occupy 2131492933 through 2131492938 with no gaps, but they are
     * declared out of order: titlePrompt_size0 (2131492936) comes after titlePrompt_text
     * (2131492937).
     */
    public static final int key_liveness_exit_titlePrompt_size0 = 2131492936;
    public static final int key_liveness_exit_titlePrompt_text0 = 2131492938;
    /**
     * The agreement-page entries span 2131492945 to 2131492951, with bottom_title_text_size
     * (2131492949) declared before bottom_title_text (2131492948). The two back entries just below
     * are swapped the same way.
     */
    public static final int key_liveness_home_agreementpage_bottom_button_after_click_color = 2131492945;
    public static final int key_liveness_home_agreementpage_bottom_button_before_click_color = 2131492946;
    public static final int key_liveness_home_agreementpage_bottom_button_title_text = 2131492947;
    public static final int key_liveness_home_agreementpage_bottom_title_text_size = 2131492949;
    public static final int key_liveness_home_agreementpage_bottom_title_text = 2131492948;
    public static final int key_liveness_home_agreementpage_title_text_size = 2131492950;
    public static final int key_liveness_home_agreementpage_top_title_text = 2131492951;
    public static final int key_liveness_home_back_normal = 2131492953;
    public static final int key_liveness_home_back_highlight = 2131492952;
    public static final int key_liveness_action_nod_tips_icon = 2131492927;
    public static final int key_liveness_agreement_close_normal = 2131492929;
    public static final int key_liveness_agreement_close_pressed = 2131492930;
    public static final int key_liveness_agreement_noselected = 2131492931;
    public static final int key_liveness_agreement_selected = 2131492932;
    public static final int key_liveness_home_agreement_text = 2131492944;
    public static final int key_liveness_home_close = 2131492957;
    public static final int key_liveness_home_close_white = 2131492958;
    public static final int key_liveness_logo_icon = 2131492992;
    /**
     * The open and blink entries differ by one (2131492995 and 2131492994). A mistyped field name
     * between them still compiles and quietly selects the neighbouring text instead of failing.
     */
    public static final int key_meglive_mouth_open_m4a = 2131492995;
    public static final int key_meglive_eye_blink_m4a = 2131492994;
    public static final int key_mouth_close = 2131492999;
    public static final int key_eye_close = 2131492923;
    /**
     * key_agreement_image_center (2131492922) and key_action_normal (2131492921) appear near the
     * end, yet key_action_normal holds the smallest key_ value in the file. The largest is
     * key_shakehead_right at 2131493004, declared near the top.
     */
    public static final int key_agreement_image_center = 2131492922;
    public static final int key_action_normal = 2131492921;
    public static final int key_mouth_open = 2131493000;
    public static final int key_nod_down = 2131493001;
    public static final int key_nod_up = 2131493002;

    /**
     * Being private, the constructor stops code outside the class from creating an instance.
     * Together with the final modifier and all-static fields, this leaves the class usable only as
     * a namespace of constants.
     */
    private R$string() {
    }
}
