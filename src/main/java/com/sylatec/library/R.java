package com.sylatec.library;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int buttonSize = 0x7F020043;
        public static final int circleCrop = 0x7F02004A;
        public static final int colorScheme = 0x7F020059;
        public static final int font = 0x7F020079;
        public static final int fontProviderAuthority = 0x7F02007B;
        public static final int fontProviderCerts = 0x7F02007C;
        public static final int fontProviderFetchStrategy = 0x7F02007D;
        public static final int fontProviderFetchTimeout = 0x7F02007E;
        public static final int fontProviderPackage = 0x7F02007F;
        public static final int fontProviderQuery = 0x7F020080;
        public static final int fontStyle = 0x7F020081;
        public static final int fontWeight = 0x7F020083;
        public static final int imageAspectRatio = 0x7F02008E;
        public static final int imageAspectRatioAdjust = 0x7F02008F;
        public static final int scopeUris = 0x7F0200C7;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 0x7F030000;
        public static final int o_isTablet = 0x7F030003;
    }

    public static final class color {
        private color() {
        }

        public static final int app_update_accent_color = 0x7F04001A;
        public static final int common_google_signin_btn_text_dark = 0x7F04002B;
        public static final int common_google_signin_btn_text_dark_default = 0x7F04002C;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7F04002D;
        public static final int common_google_signin_btn_text_dark_focused = 0x7F04002E;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7F04002F;
        public static final int common_google_signin_btn_text_light = 0x7F040030;
        public static final int common_google_signin_btn_text_light_default = 0x7F040031;
        public static final int common_google_signin_btn_text_light_disabled = 0x7F040032;
        public static final int common_google_signin_btn_text_light_focused = 0x7F040033;
        public static final int common_google_signin_btn_text_light_pressed = 0x7F040034;
        public static final int common_google_signin_btn_tint = 0x7F040035;
        public static final int notificationBackground = 0x7F040061;
        public static final int notificationTextColor = 0x7F040062;
        public static final int notification_action_color_filter = 0x7F040063;
        public static final int notification_icon_bg_color = 0x7F040064;
        public static final int notification_material_background_media_default_color = 0x7F040065;
        public static final int primary_text_default_material_dark = 0x7F04006A;
        public static final int ripple_material_light = 0x7F04006F;
        public static final int secondary_text_default_material_dark = 0x7F040070;
        public static final int secondary_text_default_material_light = 0x7F040071;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 0x7F05004D;
        public static final int compat_button_inset_vertical_material = 0x7F05004E;
        public static final int compat_button_padding_horizontal_material = 0x7F05004F;
        public static final int compat_button_padding_vertical_material = 0x7F050050;
        public static final int compat_control_corner_material = 0x7F050051;
        public static final int notification_action_icon_size = 0x7F050068;
        public static final int notification_action_text_size = 0x7F050069;
        public static final int notification_big_circle_margin = 0x7F05006A;
        public static final int notification_content_margin_start = 0x7F05006B;
        public static final int notification_large_icon_height = 0x7F05006C;
        public static final int notification_large_icon_width = 0x7F05006D;
        public static final int notification_main_column_padding_top = 0x7F05006E;
        public static final int notification_media_narrow_margin = 0x7F05006F;
        public static final int notification_right_icon_size = 0x7F050070;
        public static final int notification_right_side_padding_top = 0x7F050071;
        public static final int notification_small_icon_background_padding = 0x7F050072;
        public static final int notification_small_icon_size_as_large = 0x7F050073;
        public static final int notification_subtext_size = 0x7F050074;
        public static final int notification_top_pad = 0x7F050075;
        public static final int notification_top_pad_large_text = 0x7F050076;
        public static final int nox_guide_ok_text_margin_horizon = 0x7F050077;
        public static final int nox_guide_ok_text_margin_vertical = 0x7F050078;
        public static final int nox_guide_summary_size = 0x7F050079;
        public static final int nox_guide_text_content_margin_horizon = 0x7F05007A;
        public static final int nox_guide_text_content_margin_vertical = 0x7F05007B;
        public static final int nox_guide_text_content_size = 0x7F05007C;
        public static final int nox_guide_title_size = 0x7F05007D;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int common_full_open_on_phone = 0x7F060054;
        public static final int common_google_signin_btn_icon_dark = 0x7F060055;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7F060056;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7F060057;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7F060058;
        public static final int common_google_signin_btn_icon_disabled = 0x7F060059;
        public static final int common_google_signin_btn_icon_light = 0x7F06005A;
        public static final int common_google_signin_btn_icon_light_focused = 0x7F06005B;
        public static final int common_google_signin_btn_icon_light_normal = 0x7F06005C;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7F06005D;
        public static final int common_google_signin_btn_text_dark = 0x7F06005E;
        public static final int common_google_signin_btn_text_dark_focused = 0x7F06005F;
        public static final int common_google_signin_btn_text_dark_normal = 0x7F060060;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7F060061;
        public static final int common_google_signin_btn_text_disabled = 0x7F060062;
        public static final int common_google_signin_btn_text_light = 0x7F060063;
        public static final int common_google_signin_btn_text_light_focused = 0x7F060064;
        public static final int common_google_signin_btn_text_light_normal = 0x7F060065;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7F060066;
        public static final int googleg_disabled_color_18 = 0x7F060067;
        public static final int googleg_standard_color_18 = 0x7F060068;
        public static final int notification_action_background = 0x7F060093;
        public static final int notification_bg = 0x7F060094;
        public static final int notification_bg_low = 0x7F060095;
        public static final int notification_bg_low_normal = 0x7F060096;
        public static final int notification_bg_low_pressed = 0x7F060097;
        public static final int notification_bg_normal = 0x7F060098;
        public static final int notification_bg_normal_pressed = 0x7F060099;
        public static final int notification_icon_background = 0x7F06009A;
        public static final int notification_template_icon_bg = 0x7F06009B;
        public static final int notification_template_icon_low_bg = 0x7F06009C;
        public static final int notification_tile_bg = 0x7F06009D;
        public static final int notify_panel_notification_icon_bg = 0x7F06009E;
        public static final int nox_az_toast = 0x7F06009F;
        public static final int nox_dialog_bg = 0x7F0600A0;
        public static final int nox_guide_banner = 0x7F0600A1;
        public static final int nox_notification_bg = 0x7F0600A2;
        public static final int nox_small_icon = 0x7F0600A3;
        public static final int privacy_setting = 0x7F0600A4;
        public static final int stat_sys_download_anim = 0x7F0600A5;
        public static final int stat_sys_warning = 0x7F0600A6;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 0x7F070006;
        public static final int action_container = 0x7F07000E;
        public static final int action_divider = 0x7F070010;
        public static final int action_image = 0x7F070011;
        public static final int action_text = 0x7F070017;
        public static final int actions = 0x7F070018;
        public static final int adjust_height = 0x7F07001B;
        public static final int adjust_width = 0x7F07001C;
        public static final int app_update_guide_ok = 0x7F070020;
        public static final int app_update_notification_content = 0x7F070021;
        public static final int app_update_notification_icon = 0x7F070022;
        public static final int app_update_notification_large_image = 0x7F070023;
        public static final int app_update_notification_title = 0x7F070024;
        public static final int async = 0x7F070025;
        public static final int auto = 0x7F070026;
        public static final int blocking = 0x7F070028;
        public static final int cancel_action = 0x7F070030;
        public static final int chronometer = 0x7F070035;
        public static final int common_dialog_button_container = 0x7F070039;
        public static final int dark = 0x7F07003E;
        public static final int end_padder = 0x7F070044;
        public static final int forever = 0x7F07004A;
        public static final int icon = 0x7F07004E;
        public static final int icon_group = 0x7F07004F;
        public static final int icon_only = 0x7F070050;
        public static final int img_icon = 0x7F070053;
        public static final int img_icon_hide = 0x7F070054;
        public static final int info = 0x7F070055;
        public static final int italic = 0x7F070056;
        public static final int light = 0x7F070058;
        public static final int line1 = 0x7F070059;
        public static final int line3 = 0x7F07005A;
        public static final int media_actions = 0x7F07005E;
        public static final int none = 0x7F070090;
        public static final int normal = 0x7F070091;
        public static final int notification_background = 0x7F070092;
        public static final int notification_main_column = 0x7F070093;
        public static final int notification_main_column_container = 0x7F070094;
        public static final int nox_az_toast_content = 0x7F070095;
        public static final int nox_az_toast_title = 0x7F070096;
        public static final int nox_dialog_content = 0x7F070097;
        public static final int nox_dialog_img = 0x7F070098;
        public static final int nox_dialog_neg_button = 0x7F070099;
        public static final int nox_dialog_pos_button = 0x7F07009A;
        public static final int nox_dialog_title = 0x7F07009B;
        public static final int nox_guide_banner = 0x7F07009C;
        public static final int nox_guide_dialog_content = 0x7F07009D;
        public static final int right_icon = 0x7F0700A5;
        public static final int right_side = 0x7F0700A6;
        public static final int standard = 0x7F0700BF;
        public static final int status_bar_latest_event_content = 0x7F0700C1;
        public static final int text = 0x7F0700C8;
        public static final int text2 = 0x7F0700C9;
        public static final int time = 0x7F0700CD;
        public static final int title = 0x7F0700CE;
        public static final int tv_content = 0x7F0700D3;
        public static final int tv_content_normal = 0x7F0700D4;
        public static final int tv_settings = 0x7F0700D5;
        public static final int tv_title = 0x7F0700D6;
        public static final int tv_title_normal = 0x7F0700D7;
        public static final int wide = 0x7F0700DB;
    }

    public static final class integer {
        private integer() {
        }

        public static final int _test_ = 0x7F080000;
        public static final int cancel_button_image_alpha = 0x7F080003;
        public static final int google_play_services_version = 0x7F080005;
        public static final int status_bar_notification_info_maxnum = 0x7F080006;
    }

    public static final class layout {
        private layout() {
        }

        public static final int layout_privacy = 0x7F09001E;
        public static final int layout_privacy_big = 0x7F09001F;
        public static final int notification_action = 0x7F09002C;
        public static final int notification_action_tombstone = 0x7F09002D;
        public static final int notification_media_action = 0x7F09002E;
        public static final int notification_media_cancel_action = 0x7F09002F;
        public static final int notification_template_big_media = 0x7F090030;
        public static final int notification_template_big_media_custom = 0x7F090031;
        public static final int notification_template_big_media_narrow = 0x7F090032;
        public static final int notification_template_big_media_narrow_custom = 0x7F090033;
        public static final int notification_template_custom_big = 0x7F090034;
        public static final int notification_template_icon_group = 0x7F090035;
        public static final int notification_template_lines_media = 0x7F090036;
        public static final int notification_template_media = 0x7F090037;
        public static final int notification_template_media_custom = 0x7F090038;
        public static final int notification_template_part_chronometer = 0x7F090039;
        public static final int notification_template_part_time = 0x7F09003A;
        public static final int nox_az_toast = 0x7F09003B;
        public static final int nox_dialog = 0x7F09003C;
        public static final int nox_notification = 0x7F09003D;
        public static final int nox_notification_big_picture = 0x7F09003E;
        public static final int nox_unknown_source_guide = 0x7F09003F;
    }

    public static final class string {
        private string() {
        }

        public static final int app_dialog_reminder_later = 0x7F0A0027;
        public static final int app_update_guide_switch_summary = 0x7F0A0029;
        public static final int app_update_guide_switch_title = 0x7F0A002A;
        public static final int app_update_manual_check_fail_toast = 0x7F0A002B;
        public static final int app_update_manual_check_no_update_toast = 0x7F0A002C;
        public static final int app_update_normal_install_content = 0x7F0A002D;
        public static final int app_update_normal_install_title = 0x7F0A002E;
        public static final int common_google_play_services_enable_button = 0x7F0A002F;
        public static final int common_google_play_services_enable_text = 0x7F0A0030;
        public static final int common_google_play_services_enable_title = 0x7F0A0031;
        public static final int common_google_play_services_install_button = 0x7F0A0032;
        public static final int common_google_play_services_install_text = 0x7F0A0033;
        public static final int common_google_play_services_install_title = 0x7F0A0034;
        public static final int common_google_play_services_notification_channel_name = 0x7F0A0035;
        public static final int common_google_play_services_notification_ticker = 0x7F0A0036;
        public static final int common_google_play_services_unknown_issue = 0x7F0A0037;
        public static final int common_google_play_services_unsupported_text = 0x7F0A0038;
        public static final int common_google_play_services_update_button = 0x7F0A0039;
        public static final int common_google_play_services_update_text = 0x7F0A003A;
        public static final int common_google_play_services_update_title = 0x7F0A003B;
        public static final int common_google_play_services_updating_text = 0x7F0A003C;
        public static final int common_google_play_services_wear_update_text = 0x7F0A003D;
        public static final int common_open_on_phone = 0x7F0A003E;
        public static final int common_signin_button_text = 0x7F0A003F;
        public static final int common_signin_button_text_long = 0x7F0A0040;
        public static final int custom_content_big = 0x7F0A0041;
        public static final int custom_content_big_update = 0x7F0A0042;
        public static final int custom_content_normal_update = 0x7F0A0043;
        public static final int download_no_application_title = 0x7F0A0044;
        public static final int download_percent = 0x7F0A0045;
        public static final int download_unknown_title = 0x7F0A0046;
        public static final int gcm_fallback_notification_channel_label = 0x7F0A0047;
        public static final int interlakentest = 0x7F0A0048;
        public static final int no_write_external_storage_permission = 0x7F0A004F;
        public static final int notification_channel_title = 0x7F0A0050;
        public static final int notification_download_complete = 0x7F0A0051;
        public static final int notification_download_failed = 0x7F0A0052;
        public static final int notification_need_wifi_for_size = 0x7F0A0053;
        public static final int nox_download_failed_toast = 0x7F0A0054;
        public static final int nox_guide_ok = 0x7F0A0055;
        public static final int nox_guide_text_content = 0x7F0A0056;
        public static final int nox_manual_check_sj_toast = 0x7F0A0057;
        public static final int nox_silent_az_toast = 0x7F0A0058;
        public static final int nox_start_download_toast = 0x7F0A0059;
        public static final int privacy_setting = 0x7F0A005A;
        public static final int product_logo = 0x7F0A005B;
        public static final int settings_button = 0x7F0A0064;
        public static final int status_bar_notification_info_overflow = 0x7F0A0065;
        public static final int update_notification_title = 0x7F0A0066;
        public static final int update_tips = 0x7F0A0067;
        public static final int welcome_to_product = 0x7F0A0068;
    }

    public static final class style {
        private style() {
        }

        public static final int GuideActivity = 0x7F0B00A0;
        public static final int ManualApkUpdateDialogActivity = 0x7F0B00A1;
        public static final int TextAppearance_Compat_Notification = 0x7F0B00ED;
        public static final int TextAppearance_Compat_Notification_Info = 0x7F0B00EE;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7F0B00EF;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7F0B00F0;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7F0B00F1;
        public static final int TextAppearance_Compat_Notification_Media = 0x7F0B00F2;
        public static final int TextAppearance_Compat_Notification_Time = 0x7F0B00F3;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7F0B00F4;
        public static final int TextAppearance_Compat_Notification_Title = 0x7F0B00F5;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7F0B00F6;
        public static final int Widget_Compat_NotificationActionContainer = 0x7F0B015F;
        public static final int Widget_Compat_NotificationActionText = 0x7F0B0160;
        public static final int permissionTheme = 0x7F0B0164;
    }

    public static final class xml {
        private xml() {
        }

        public static final int authenticator = 0x7F0D0000;
        public static final int ind_file_paths = 0x7F0D0002;
        public static final int sync_adapter = 0x7F0D0004;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {
                0x7F02007B, 0x7F02007C, 0x7F02007D, 0x7F02007E, 0x7F02007F,
                0x7F020080
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7F020079,
                0x7F020081, 0x7F020082, 0x7F020083, 0x7F02010C
        };
        public static final int[] LoadingImageView = {
                0x7F02004A, 0x7F02008E, 0x7F02008F
        };
        public static final int[] SignInButton = {
                0x7F020043, 0x7F020059, 0x7F0200C7
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
