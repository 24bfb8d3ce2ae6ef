package com.zennovel.trail;

public final class R {
	private R() {}

	public static final class attr {
		public static final int ambientEnabled = 0x7f03002f;
		public static final int buttonSize = 0x7f030084;
		public static final int cameraBearing = 0x7f03008a;
		public static final int cameraMaxZoomPreference = 0x7f03008b;
		public static final int cameraMinZoomPreference = 0x7f03008c;
		public static final int cameraTargetLat = 0x7f03008d;
		public static final int cameraTargetLng = 0x7f03008e;
		public static final int cameraTilt = 0x7f03008f;
		public static final int cameraZoom = 0x7f030090;
		public static final int circleCrop = 0x7f0300c9;
		public static final int colorScheme = 0x7f03010f;
		public static final int font = 0x7f0301eb;
		public static final int fontProviderAuthority = 0x7f0301ed;
		public static final int fontProviderCerts = 0x7f0301ee;
		public static final int fontProviderFetchStrategy = 0x7f0301ef;
		public static final int fontProviderFetchTimeout = 0x7f0301f0;
		public static final int fontProviderPackage = 0x7f0301f1;
		public static final int fontProviderQuery = 0x7f0301f2;
		public static final int fontStyle = 0x7f0301f4;
		public static final int fontWeight = 0x7f0301f6;
		public static final int imageAspectRatio = 0x7f03021e;
		public static final int imageAspectRatioAdjust = 0x7f03021f;
		public static final int latLngBoundsNorthEastLatitude = 0x7f030258;
		public static final int latLngBoundsNorthEastLongitude = 0x7f030259;
		public static final int latLngBoundsSouthWestLatitude = 0x7f03025a;
		public static final int latLngBoundsSouthWestLongitude = 0x7f03025b;
		public static final int liteMode = 0x7f0302c5;
		public static final int mapType = 0x7f0302cb;
		public static final int routePrimaryColor = 0x7f03039e;
		public static final int routeSecondaryColor = 0x7f03039f;
		public static final int routeShadowColor = 0x7f0303a0;
		public static final int scopeUris = 0x7f0303a5;
		public static final int uiCompass = 0x7f0304b2;
		public static final int uiMapToolbar = 0x7f0304b3;
		public static final int uiRotateGestures = 0x7f0304b4;
		public static final int uiScrollGestures = 0x7f0304b5;
		public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f0304b6;
		public static final int uiTiltGestures = 0x7f0304b7;
		public static final int uiZoomControls = 0x7f0304b8;
		public static final int uiZoomGestures = 0x7f0304b9;
		public static final int useViewLifecycle = 0x7f0304bd;
		public static final int zOrderOnTop = 0x7f0304dd;

		private attr() {}
	}

	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 0x7f040000;

		private bool() {}
	}

	public static final class color {
		public static final int common_google_signin_btn_text_dark = 0x7f05003d;
		public static final int common_google_signin_btn_text_dark_default = 0x7f05003e;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f05003f;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f050040;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f050041;
		public static final int common_google_signin_btn_text_light = 0x7f050042;
		public static final int common_google_signin_btn_text_light_default = 0x7f050043;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f050044;
		public static final int common_google_signin_btn_text_light_focused = 0x7f050045;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f050046;
		public static final int common_google_signin_btn_tint = 0x7f050047;
		public static final int notification_action_color_filter = 0x7f05027b;
		public static final int notification_icon_bg_color = 0x7f05027c;
		public static final int notification_material_background_media_default_color = 0x7f05027d;
		public static final int primary_text_default_material_dark = 0x7f05029c;
		public static final int ripple_material_light = 0x7f0503f9;
		public static final int routePrimaryColor = 0x7f0503fa;
		public static final int routeSecondaryColor = 0x7f0503fb;
		public static final int routeShadowColor = 0x7f0503fc;
		public static final int secondary_text_default_material_dark = 0x7f0503fd;
		public static final int secondary_text_default_material_light = 0x7f0503fe;

		private color() {}
	}

	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 0x7f060058;
		public static final int compat_button_inset_vertical_material = 0x7f060059;
		public static final int compat_button_padding_horizontal_material = 0x7f06005a;
		public static final int compat_button_padding_vertical_material = 0x7f06005b;
		public static final int compat_control_corner_material = 0x7f06005c;
		public static final int notification_action_icon_size = 0x7f06026c;
		public static final int notification_action_text_size = 0x7f06026d;
		public static final int notification_big_circle_margin = 0x7f06026e;
		public static final int notification_content_margin_start = 0x7f06026f;
		public static final int notification_large_icon_height = 0x7f060270;
		public static final int notification_large_icon_width = 0x7f060271;
		public static final int notification_main_column_padding_top = 0x7f060272;
		public static final int notification_media_narrow_margin = 0x7f060273;
		public static final int notification_right_icon_size = 0x7f060274;
		public static final int notification_right_side_padding_top = 0x7f060275;
		public static final int notification_small_icon_background_padding = 0x7f060276;
		public static final int notification_small_icon_size_as_large = 0x7f060277;
		public static final int notification_subtext_size = 0x7f060278;
		public static final int notification_top_pad = 0x7f060279;
		public static final int notification_top_pad_large_text = 0x7f06027a;

		private dimen() {}
	}

	public static final class drawable {
		public static final int common_full_open_on_phone = 0x7f0700b2;
		public static final int common_google_signin_btn_icon_dark = 0x7f0700b3;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f0700b4;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f0700b5;
		public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0700b6;
		public static final int common_google_signin_btn_icon_disabled = 0x7f0700b7;
		public static final int common_google_signin_btn_icon_light = 0x7f0700b8;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f0700b9;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f0700ba;
		public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0700bb;
		public static final int common_google_signin_btn_text_dark = 0x7f0700bc;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f0700bd;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f0700be;
		public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0700bf;
		public static final int common_google_signin_btn_text_disabled = 0x7f0700c0;
		public static final int common_google_signin_btn_text_light = 0x7f0700c1;
		public static final int common_google_signin_btn_text_light_focused = 0x7f0700c2;
		public static final int common_google_signin_btn_text_light_normal = 0x7f0700c3;
		public static final int common_google_signin_btn_text_light_normal_background = 0x7f0700c4;
		public static final int googleg_disabled_color_18 = 0x7f0700d9;
		public static final int googleg_standard_color_18 = 0x7f0700da;
		public static final int notification_action_background = 0x7f07015c;
		public static final int notification_bg = 0x7f07015d;
		public static final int notification_bg_low = 0x7f07015e;
		public static final int notification_bg_low_normal = 0x7f07015f;
		public static final int notification_bg_low_pressed = 0x7f070160;
		public static final int notification_bg_normal = 0x7f070161;
		public static final int notification_bg_normal_pressed = 0x7f070162;
		public static final int notification_icon_background = 0x7f070163;
		public static final int notification_template_icon_bg = 0x7f070164;
		public static final int notification_template_icon_low_bg = 0x7f070165;
		public static final int notification_tile_bg = 0x7f070166;
		public static final int notify_panel_notification_icon_bg = 0x7f070167;

		private drawable() {}
	}

	public static final class id {
		public static final int action0 = 0x7f080033;
		public static final int action_container = 0x7f08003e;
		public static final int action_divider = 0x7f080040;
		public static final int action_image = 0x7f080041;
		public static final int action_text = 0x7f080047;
		public static final int actions = 0x7f080048;
		public static final int adjust_height = 0x7f080054;
		public static final int adjust_width = 0x7f080055;
		public static final int async = 0x7f08006d;
		public static final int auto = 0x7f080070;
		public static final int blocking = 0x7f080085;
		public static final int cancel_action = 0x7f0800ba;
		public static final int chronometer = 0x7f0800e8;
		public static final int dark = 0x7f08011f;
		public static final int end_padder = 0x7f08017c;
		public static final int forever = 0x7f0801a8;
		public static final int hybrid = 0x7f0801cc;
		public static final int icon = 0x7f0801cd;
		public static final int icon_group = 0x7f0801ce;
		public static final int icon_only = 0x7f0801cf;
		public static final int info = 0x7f0801f1;
		public static final int italic = 0x7f080211;
		public static final int light = 0x7f08022f;
		public static final int line1 = 0x7f080231;
		public static final int line3 = 0x7f080232;
		public static final int media_actions = 0x7f08026b;
		public static final int none = 0x7f0802b3;
		public static final int normal = 0x7f0802b4;
		public static final int notification_background = 0x7f0802b9;
		public static final int notification_main_column = 0x7f0802ba;
		public static final int notification_main_column_container = 0x7f0802bb;
		public static final int right_icon = 0x7f080365;
		public static final int right_side = 0x7f080366;
		public static final int satellite = 0x7f08036e;
		public static final int standard = 0x7f0803b2;
		public static final int status_bar_latest_event_content = 0x7f0803bf;
		public static final int terrain = 0x7f0803db;
		public static final int text = 0x7f0803dc;
		public static final int text2 = 0x7f0803dd;
		public static final int time = 0x7f0803f4;
		public static final int title = 0x7f0803fc;
		public static final int wide = 0x7f0804a7;

		private id() {}
	}

	public static final class integer {
		public static final int cancel_button_image_alpha = 0x7f090004;
		public static final int google_play_services_version = 0x7f090008;
		public static final int status_bar_notification_info_maxnum = 0x7f09004c;

		private integer() {}
	}

	public static final class layout {
		public static final int notification_action = 0x7f0b00c7;
		public static final int notification_action_tombstone = 0x7f0b00c8;
		public static final int notification_media_action = 0x7f0b00ca;
		public static final int notification_media_cancel_action = 0x7f0b00cb;
		public static final int notification_template_big_media = 0x7f0b00cc;
		public static final int notification_template_big_media_custom = 0x7f0b00cd;
		public static final int notification_template_big_media_narrow = 0x7f0b00ce;
		public static final int notification_template_big_media_narrow_custom = 0x7f0b00cf;
		public static final int notification_template_custom_big = 0x7f0b00d0;
		public static final int notification_template_icon_group = 0x7f0b00d1;
		public static final int notification_template_lines_media = 0x7f0b00d2;
		public static final int notification_template_media = 0x7f0b00d3;
		public static final int notification_template_media_custom = 0x7f0b00d4;
		public static final int notification_template_part_chronometer = 0x7f0b00d5;
		public static final int notification_template_part_time = 0x7f0b00d6;

		private layout() {}
	}

	public static final class string {
		public static final int app_name = 0x7f110026;
		public static final int common_google_play_services_enable_button = 0x7f11004d;
		public static final int common_google_play_services_enable_text = 0x7f11004e;
		public static final int common_google_play_services_enable_title = 0x7f11004f;
		public static final int common_google_play_services_install_button = 0x7f110050;
		public static final int common_google_play_services_install_text = 0x7f110051;
		public static final int common_google_play_services_install_title = 0x7f110052;
		public static final int common_google_play_services_notification_channel_name = 0x7f110053;
		public static final int common_google_play_services_notification_ticker = 0x7f110054;
		public static final int common_google_play_services_unknown_issue = 0x7f110055;
		public static final int common_google_play_services_unsupported_text = 0x7f110056;
		public static final int common_google_play_services_update_button = 0x7f110057;
		public static final int common_google_play_services_update_text = 0x7f110058;
		public static final int common_google_play_services_update_title = 0x7f110059;
		public static final int common_google_play_services_updating_text = 0x7f11005a;
		public static final int common_google_play_services_wear_update_text = 0x7f11005b;
		public static final int common_open_on_phone = 0x7f11005c;
		public static final int common_signin_button_text = 0x7f11005d;
		public static final int common_signin_button_text_long = 0x7f11005e;
		public static final int status_bar_notification_info_overflow = 0x7f1101ad;

		private string() {}
	}

	public static final class style {
		public static final int TextAppearance_Compat_Notification = 0x7f1201bd;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f1201be;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f1201bf;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f1201c0;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f1201c1;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f1201c2;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f1201c3;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f1201c4;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f1201c5;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f1201c6;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f120325;
		public static final int Widget_Compat_NotificationActionText = 0x7f120326;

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
		public static final int MapAttrs_ambientEnabled = 0;
		public static final int MapAttrs_backgroundColor = 1;
		public static final int MapAttrs_cameraBearing = 2;
		public static final int MapAttrs_cameraMaxZoomPreference = 3;
		public static final int MapAttrs_cameraMinZoomPreference = 4;
		public static final int MapAttrs_cameraTargetLat = 5;
		public static final int MapAttrs_cameraTargetLng = 6;
		public static final int MapAttrs_cameraTilt = 7;
		public static final int MapAttrs_cameraZoom = 8;
		public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
		public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
		public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
		public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
		public static final int MapAttrs_liteMode = 13;
		public static final int MapAttrs_mapId = 14;
		public static final int MapAttrs_mapType = 15;
		public static final int MapAttrs_uiCompass = 16;
		public static final int MapAttrs_uiMapToolbar = 17;
		public static final int MapAttrs_uiRotateGestures = 18;
		public static final int MapAttrs_uiScrollGestures = 19;
		public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
		public static final int MapAttrs_uiTiltGestures = 21;
		public static final int MapAttrs_uiZoomControls = 22;
		public static final int MapAttrs_uiZoomGestures = 23;
		public static final int MapAttrs_useViewLifecycle = 24;
		public static final int MapAttrs_zOrderOnTop = 25;
		public static final int RouteOverlayView_routePrimaryColor = 0;
		public static final int RouteOverlayView_routeSecondaryColor = 1;
		public static final int RouteOverlayView_routeShadowColor = 2;
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_button_style = 1;
		public static final int SignInButton_colorScheme = 2;
		public static final int SignInButton_scopeUris = 3;
		public static final int SignInButton_text = 4;
		public static final int[] FontFamily = {
			0x7f0301ed, 0x7f0301ee, 0x7f0301ef, 0x7f0301f0,
			0x7f0301f1, 0x7f0301f2, 0x7f0301f3
		};
		public static final int[] FontFamilyFont = {
			0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
			0x01010570, 0x7f0301eb, 0x7f0301f4, 0x7f0301f5,
			0x7f0301f6, 0x7f0304b1
		};
		public static final int[] LoadingImageView = {
			0x7f0300c9, 0x7f03021e, 0x7f03021f
		};
		public static final int[] MapAttrs = {
			0x7f03002f, 0x7f030042, 0x7f03008a, 0x7f03008b,
			0x7f03008c, 0x7f03008d, 0x7f03008e, 0x7f03008f,
			0x7f030090, 0x7f030258, 0x7f030259, 0x7f03025a,
			0x7f03025b, 0x7f0302c5, 0x7f0302ca, 0x7f0302cb,
			0x7f0304b2, 0x7f0304b3, 0x7f0304b4, 0x7f0304b5,
			0x7f0304b6, 0x7f0304b7, 0x7f0304b8, 0x7f0304b9,
			0x7f0304bd, 0x7f0304dd
		};
		public static final int[] RouteOverlayView = {
			0x7f03039e, 0x7f03039f, 0x7f0303a0
		};
		public static final int[] SignInButton = {
			0x7f030084, 0x7f030089, 0x7f03010f, 0x7f0303a5,
			0x7f030428
		};

		private styleable() {}
	}
}
