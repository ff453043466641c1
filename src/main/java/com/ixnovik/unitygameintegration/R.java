package com.ixnovik.unitygameintegration;

public final class R {
    private R() {}

    public static final class attr {
        public static final int buttonSize = 0x7f030001;
        public static final int circleCrop = 0x7f030002;
        public static final int colorScheme = 0x7f030003;
        public static final int font = 0x7f030004;
        public static final int fontProviderAuthority = 0x7f030005;
        public static final int fontProviderCerts = 0x7f030006;
        public static final int fontProviderFetchStrategy = 0x7f030007;
        public static final int fontProviderFetchTimeout = 0x7f030008;
        public static final int fontProviderPackage = 0x7f030009;
        public static final int fontProviderQuery = 0x7f03000a;
        public static final int fontStyle = 0x7f03000c;
        public static final int fontWeight = 0x7f03000e;
        public static final int imageAspectRatio = 0x7f03000f;
        public static final int imageAspectRatioAdjust = 0x7f030010;
        public static final int scopeUris = 0x7f030014;

        private attr() {}
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f040002;
        public static final int common_google_signin_btn_text_dark_default = 0x7f040003;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f040004;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f040005;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f040006;
        public static final int common_google_signin_btn_text_light = 0x7f040007;
        public static final int common_google_signin_btn_text_light_default = 0x7f040008;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f040009;
        public static final int common_google_signin_btn_text_light_focused = 0x7f04000a;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f04000b;
        public static final int common_google_signin_btn_tint = 0x7f04000c;
        public static final int notification_action_color_filter = 0x7f04000d;
        public static final int notification_icon_bg_color = 0x7f04000e;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f050000;
        public static final int compat_button_inset_vertical_material = 0x7f050001;
        public static final int compat_button_padding_horizontal_material = 0x7f050002;
        public static final int compat_button_padding_vertical_material = 0x7f050003;
        public static final int compat_control_corner_material = 0x7f050004;
        public static final int fab_margin = 0x7f050007;
        public static final int notification_action_icon_size = 0x7f050008;
        public static final int notification_action_text_size = 0x7f050009;
        public static final int notification_big_circle_margin = 0x7f05000a;
        public static final int notification_content_margin_start = 0x7f05000b;
        public static final int notification_large_icon_height = 0x7f05000c;
        public static final int notification_large_icon_width = 0x7f05000d;
        public static final int notification_main_column_padding_top = 0x7f05000e;
        public static final int notification_media_narrow_margin = 0x7f05000f;
        public static final int notification_right_icon_size = 0x7f050010;
        public static final int notification_right_side_padding_top = 0x7f050011;
        public static final int notification_small_icon_background_padding = 0x7f050012;
        public static final int notification_small_icon_size_as_large = 0x7f050013;
        public static final int notification_subtext_size = 0x7f050014;
        public static final int notification_top_pad = 0x7f050015;
        public static final int notification_top_pad_large_text = 0x7f050016;

        private dimen() {}
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f060001;
        public static final int common_google_signin_btn_icon_dark = 0x7f060002;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f060003;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f060004;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f060005;
        public static final int common_google_signin_btn_icon_disabled = 0x7f060006;
        public static final int common_google_signin_btn_icon_light = 0x7f060007;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f060008;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f060009;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f06000a;
        public static final int common_google_signin_btn_text_dark = 0x7f06000b;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f06000c;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f06000d;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f06000e;
        public static final int common_google_signin_btn_text_disabled = 0x7f06000f;
        public static final int common_google_signin_btn_text_light = 0x7f060010;
        public static final int common_google_signin_btn_text_light_focused = 0x7f060011;
        public static final int common_google_signin_btn_text_light_normal = 0x7f060012;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f060013;
        public static final int googleg_disabled_color_18 = 0x7f060014;
        public static final int googleg_standard_color_18 = 0x7f060015;
        public static final int notification_action_background = 0x7f060016;
        public static final int notification_bg = 0x7f060017;
        public static final int notification_bg_low = 0x7f060018;
        public static final int notification_bg_low_normal = 0x7f060019;
        public static final int notification_bg_low_pressed = 0x7f06001a;
        public static final int notification_bg_normal = 0x7f06001b;
        public static final int notification_bg_normal_pressed = 0x7f06001c;
        public static final int notification_icon_background = 0x7f06001d;
        public static final int notification_template_icon_bg = 0x7f06001e;
        public static final int notification_template_icon_low_bg = 0x7f06001f;
        public static final int notification_tile_bg = 0x7f060020;
        public static final int notify_panel_notification_icon_bg = 0x7f060021;

        private drawable() {}
    }

    public static final class id {
        public static final int action_container = 0x7f070021;
        public static final int action_divider = 0x7f070022;
        public static final int action_image = 0x7f070023;
        public static final int action_text = 0x7f070024;
        public static final int actions = 0x7f070025;
        public static final int adjust_height = 0x7f070026;
        public static final int adjust_width = 0x7f070027;
        public static final int async = 0x7f070029;
        public static final int auto = 0x7f07002a;
        public static final int blocking = 0x7f07002b;
        public static final int chronometer = 0x7f07002c;
        public static final int dark = 0x7f07002d;
        public static final int forever = 0x7f070030;
        public static final int icon = 0x7f070032;
        public static final int icon_group = 0x7f070033;
        public static final int icon_only = 0x7f070034;
        public static final int info = 0x7f070035;
        public static final int italic = 0x7f070036;
        public static final int light = 0x7f070037;
        public static final int line1 = 0x7f070038;
        public static final int line3 = 0x7f070039;
        public static final int none = 0x7f07003a;
        public static final int normal = 0x7f07003b;
        public static final int notification_background = 0x7f07003d;
        public static final int notification_main_column = 0x7f07003e;
        public static final int notification_main_column_container = 0x7f07003f;
        public static final int right_icon = 0x7f070043;
        public static final int right_side = 0x7f070044;
        public static final int standard = 0x7f070047;
        public static final int text = 0x7f070056;
        public static final int text2 = 0x7f070057;
        public static final int time = 0x7f070058;
        public static final int title = 0x7f07005a;
        public static final int wide = 0x7f070060;

        private id() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f080000;
        public static final int status_bar_notification_info_maxnum = 0x7f080001;

        private integer() {}
    }

    public static final class layout {
        public static final int activity_adaptor = 0x7f090000;
        public static final int content_adaptor = 0x7f090001;
        public static final int notification_action = 0x7f090003;
        public static final int notification_action_tombstone = 0x7f090004;
        public static final int notification_template_custom_big = 0x7f090005;
        public static final int notification_template_icon_group = 0x7f090006;
        public static final int notification_template_part_chronometer = 0x7f090007;
        public static final int notification_template_part_time = 0x7f090008;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0c0001;
        public static final int common_google_play_services_enable_button = 0x7f0c0004;
        public static final int common_google_play_services_enable_text = 0x7f0c0005;
        public static final int common_google_play_services_enable_title = 0x7f0c0006;
        public static final int common_google_play_services_install_button = 0x7f0c0007;
        public static final int common_google_play_services_install_text = 0x7f0c0008;
        public static final int common_google_play_services_install_title = 0x7f0c0009;
        public static final int common_google_play_services_notification_channel_name = 0x7f0c000a;
        public static final int common_google_play_services_notification_ticker = 0x7f0c000b;
        public static final int common_google_play_services_unknown_issue = 0x7f0c000c;
        public static final int common_google_play_services_unsupported_text = 0x7f0c000d;
        public static final int common_google_play_services_update_button = 0x7f0c000e;
        public static final int common_google_play_services_update_text = 0x7f0c000f;
        public static final int common_google_play_services_update_title = 0x7f0c0010;
        public static final int common_google_play_services_updating_text = 0x7f0c0011;
        public static final int common_google_play_services_wear_update_text = 0x7f0c0012;
        public static final int common_open_on_phone = 0x7f0c0013;
        public static final int common_signin_button_text = 0x7f0c0014;
        public static final int common_signin_button_text_long = 0x7f0c0015;
        public static final int status_bar_notification_info_overflow = 0x7f0c0034;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0d0006;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0d0007;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0d0008;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0d0009;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0d000a;
        public static final int Theme_Transparent = 0x7f0d000b;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0d000e;
        public static final int Widget_Compat_NotificationActionText = 0x7f0d000f;

        private style() {}
    }

    public static final class styleable {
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
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] FontFamily = {2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903044, 2130903052, 2130903053, 2130903054, 2130903062};
        public static final int[] LoadingImageView = {2130903042, 2130903055, 2130903056};
        public static final int[] SignInButton = {2130903041, 2130903043, 2130903060};

        private styleable() {}
    }

}
