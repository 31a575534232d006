package com.android.contacts.common;

/**
 * Resource identifiers, styleable attribute arrays and their attribute indices.
 */
public final class R {
    public static final class styleable {
        public static final int[] BottomVallalor = { 2130772149, 2130772150 };
        public static final int BottomVallalor_text_left = 0;
        public static final int BottomVallalor_text_right = 1;

        public static final int[] CheckBoxPreference = { 2130772154,
                2130772155, 2130772156 };
        public static final int CheckBoxPreference_summaryOn = 0;
        public static final int CheckBoxPreference_summaryOff = 1;
        public static final int CheckBoxPreference_disableDependentsState = 2;

        public static final int[] ContactBrowser = { 2130772160,
                2130772161, 2130772162 };
        public static final int ContactBrowser_contact_browser_list_padding_left = 0;
        public static final int ContactBrowser_contact_browser_list_padding_right = 1;
        public static final int ContactBrowser_contact_browser_background = 2;
        public static final int[] ContactListItemView = { 2130772163,
                2130772164, 2130772165,
                2130772166, 2130772167, 2130772168,
                2130772169, 2130772170, 2130772171,
                2130772172, 2130772173,
                2130772174, 2130772175,
                2130772176, 2130772177, 2130772178,
                2130772179, 2130772180, 2130772181,
                2130772182, 2130772183, 2130772184,
                2130772185, 2130772186,
                2130772187, 2130772188, 2130772189,
                2130772190 };
        public static final int ContactListItemView_list_item_height = 0;
        public static final int ContactListItemView_list_section_header_height = 1;
        public static final int ContactListItemView_activated_background = 2;
        public static final int ContactListItemView_section_header_background = 3;
        public static final int ContactListItemView_list_item_divider = 4;
        public static final int ContactListItemView_list_item_padding_top = 5;
        public static final int ContactListItemView_list_item_padding_right = 6;
        public static final int ContactListItemView_list_item_padding_bottom = 7;
        public static final int ContactListItemView_list_item_padding_left = 8;
        public static final int ContactListItemView_list_item_gap_between_image_and_text = 9;
        public static final int ContactListItemView_list_item_gap_between_label_and_data = 10;
        public static final int ContactListItemView_list_item_presence_icon_margin = 11;
        public static final int ContactListItemView_list_item_presence_icon_size = 12;
        public static final int ContactListItemView_list_item_photo_size = 13;
        public static final int ContactListItemView_list_item_profile_photo_size = 14;
        public static final int ContactListItemView_list_item_prefix_highlight_color = 15;
        public static final int ContactListItemView_list_item_header_text_indent = 16;
        public static final int ContactListItemView_list_item_header_text_color = 17;
        public static final int ContactListItemView_list_item_header_text_size = 18;
        public static final int ContactListItemView_list_item_header_height = 19;
        public static final int ContactListItemView_list_item_header_underline_height = 20;
        public static final int ContactListItemView_list_item_header_underline_color = 21;
        public static final int ContactListItemView_list_item_contacts_count_text_color = 22;
        public static final int ContactListItemView_list_item_text_indent = 23;
        public static final int ContactListItemView_list_item_contacts_count_text_size = 24;
        public static final int ContactListItemView_list_item_data_width_weight = 25;
        public static final int ContactListItemView_list_item_label_width_weight = 26;
        public static final int ContactListItemView_list_item_call_button_padding = 27;
        public static final int[] DateView = { 2130772191, 2130772192,
                2130772193, 2130772194 };
        public static final int DateView_format12Hour = 0;
        public static final int DateView_format24Hour = 1;
        public static final int DateView_timeZone = 2;
        public static final int DateView_formatDate = 3;

        public static final int[] DialogPreference = { 2130772195,
                2130772196, 2130772197,
                2130772198, 2130772199, 2130772200 };
        public static final int DialogPreference_dialogTitle = 0;
        public static final int DialogPreference_dialogMessage = 1;
        public static final int DialogPreference_dialogIcon = 2;
        public static final int DialogPreference_positiveButtonText = 3;
        public static final int DialogPreference_negativeButtonText = 4;
        public static final int DialogPreference_dialogLayout = 5;
        public static final int[] DigitalClockVallalor = { 2130772201, 2130772202 };
        public static final int DigitalClockVallalor_cm_show_ampm = 0;
        public static final int DigitalClockVallalor_cm_live = 1;
        public static final int[] EditextVallalor = { 2130772211 };
        public static final int EditextVallalor_isTextSelectionMode = 0;
        public static final int[] Favorites = { 2130772212 };
        public static final int Favorites_favorites_padding_bottom = 0;

        public static final int[] FontFamily = {
                2130772213,
                2130772214,
                2130772215,
                2130772216,
                2130772217,
                2130772218
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;

        public static final int[] FontFamilyFont = {
                16844082,
                16844083,
                16844095,
                2130772219,
                2130772220,
                2130772221
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;

        public static final int[] HeaderVallalor = { 2130772222, 2130772223,
                2130772224, 2130772225,
                2130772226, 2130772227,
                2130772228, 2130772229, 2130772230 };
        public static final int HeaderVallalor_text = 0;
        public static final int HeaderVallalor_text_sub = 1;
        public static final int HeaderVallalor_cm_2buttons_button1Text = 2;
        public static final int HeaderVallalor_cm_2buttons_button2Text = 3;
        public static final int HeaderVallalor_cm_2buttons_button1Visibility = 4;
        public static final int HeaderVallalor_cm_2buttons_button1Background = 5;
        public static final int HeaderVallalor_cm_text_wrapped = 6;
        public static final int HeaderVallalor_cm_bg_alpha = 7;
        public static final int HeaderVallalor_text_cover_mode = 8;
        public static final int[] InputTimeVallalor = { 2130772231 };
        public static final int InputTimeVallalor_cm_time = 0;

        public static final int[] ItemVallalor = { 2130772232, 2130772233,
                2130772234, 2130772235, 2130772236,
                2130772237 };
        public static final int ItemVallalor_cm_text = 0;
        public static final int ItemVallalor_cm_text2 = 1;
        public static final int ItemVallalor_cm_left_icon = 2;
        public static final int ItemVallalor_cm_right_icon = 3;
        public static final int ItemVallalor_cm_right_icon_small = 4;
        public static final int ItemVallalor_cm_default = 5;

        public static final int[] LayoutVallalor = { 2130772238,
                2130772239 };
        public static final int LayoutVallalor_cm_listitem_bgnd_base = 0;
        public static final int LayoutVallalor_cm_listitem_bgnd_leftcontainer = 1;

        public static final int[] LetterSpacingTextView = { 2130772240 };
        public static final int LetterSpacingTextView_letterSpacing = 0;

        public static final int[] ListPreference = { 2130771972, 2130771973 };
        public static final int ListPreference_entries = 0;
        public static final int ListPreference_entryValues = 1;
        public static final int[] MultiSelectListPreference = { 2130771972,
                2130771973 };
        public static final int MultiSelectListPreference_entries = 0;
        public static final int MultiSelectListPreference_entryValues = 1;

        public static final int[] PercentLayout_Layout = {
                2130772256,
                2130772257,
                2130772258,
                2130772259,
                2130772260,
                2130772261,
                2130772262,
                2130772263,
                2130772264,
                2130772265,
                2130772266,
                2130772267,
                2130772268,
                2130772269,
                2130772270,
                2130772271,
                2130772272,
                2130772273,
                2130772274
        };
        public static final int PercentLayout_Layout_layout_widthPercent = 0;
        public static final int PercentLayout_Layout_layout_heightPercent = 1;
        public static final int PercentLayout_Layout_layout_marginPercent = 2;
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
        public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
        public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
        public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
        public static final int PercentLayout_Layout_layout_marginEndPercent = 8;
        public static final int PercentLayout_Layout_layout_textSizePercent = 9;
        public static final int PercentLayout_Layout_layout_maxWidthPercent = 10;
        public static final int PercentLayout_Layout_layout_maxHeightPercent = 11;
        public static final int PercentLayout_Layout_layout_minWidthPercent = 12;
        public static final int PercentLayout_Layout_layout_minHeightPercent = 13;
        public static final int PercentLayout_Layout_layout_paddingPercent = 14;
        public static final int PercentLayout_Layout_layout_paddingTopPercent = 15;
        public static final int PercentLayout_Layout_layout_paddingBottomPercent = 16;
        public static final int PercentLayout_Layout_layout_paddingLeftPercent = 17;
        public static final int PercentLayout_Layout_layout_paddingRightPercent = 18;
        public static final int[] Preference = { 2130771968, 2130771969,
                2130771974, 2130771982, 2130771983,
                2130772277, 2130772278, 2130772279,
                2130772280, 2130772281, 2130772282, 2130772283,
                2130772284, 2130772285, 2130772286 };
        public static final int Preference_cm_icon = 0;
        public static final int Preference_defaultValue = 1;
        public static final int Preference_fragment = 2;
        public static final int Preference_summary = 3;
        public static final int Preference_title = 4;
        public static final int Preference_wsxzxc = 5;
        public static final int Preference_key = 6;
        public static final int Preference_order = 7;
        public static final int Preference_cm_layout = 8;
        public static final int Preference_widgetLayout = 9;
        public static final int Preference_enabled = 10;
        public static final int Preference_selectable = 11;
        public static final int Preference_dependency = 12;
        public static final int Preference_persistent = 13;
        public static final int Preference_shouldDisableView = 14;
        public static final int[] PreferenceFrameLayout = { 2130772287,
                2130772288, 2130772289,
                2130772290};
        public static final int PreferenceFrameLayout_borderTop = 0;
        public static final int PreferenceFrameLayout_borderBottom = 1;
        public static final int PreferenceFrameLayout_borderLeft = 2;
        public static final int PreferenceFrameLayout_borderRight = 3;
        public static final int[] PreferenceFrameLayout_Layout= { 2130772291 };
        public static final int PreferenceFrameLayout_Layout_layout_removeBorders = 0;
        public static final int[] PreferenceGroup= { 2130772292 };
        public static final int PreferenceGroup_orderingFromXml = 0;
        public static final int[] PreferenceHeader = { 2130771968, 2130771974,
                2130771982, 2130771983,
                2130772293, 2130772294, 2130772295 };
        public static final int PreferenceHeader_cm_icon = 0;
        public static final int PreferenceHeader_fragment = 1;
        public static final int PreferenceHeader_summary = 2;
        public static final int PreferenceHeader_title = 3;
        public static final int PreferenceHeader_id = 4;
        public static final int PreferenceHeader_breadCrumbTitle = 5;
        public static final int PreferenceHeader_breadCrumbShortTitle = 6;
        public static final int[] ProgressBar = { 2130771977, 2130771978,
                2130771979, 2130771980, 2130772296,
                2130772297, 2130772298, 2130772299,
                2130772300, 2130772301,
                2130772302, 2130772303,
                2130772304, 2130772305,
                2130772306, 2130772307 };
        public static final int ProgressBar_maxHeight = 0;
        public static final int ProgressBar_maxWidth = 1;
        public static final int ProgressBar_minHeight = 2;
        public static final int ProgressBar_minWidth = 3;
        public static final int ProgressBar_max = 4;
        public static final int ProgressBar_progress = 5;
        public static final int ProgressBar_secondaryProgress = 6;
        public static final int ProgressBar_indeterminate = 7;
        public static final int ProgressBar_indeterminateOnly = 8;
        public static final int ProgressBar_indeterminateDrawable = 9;
        public static final int ProgressBar_progressDrawable = 10;
        public static final int ProgressBar_indeterminateDuration = 11;
        public static final int ProgressBar_indeterminateBehavior = 12;
        public static final int ProgressBar_interpolator = 13;
        public static final int ProgressBar_animationResolution = 14;
        public static final int ProgressBar_mirrorForRtl = 15;
        public static final int[] ProportionalLayout = { 2130772308, 2130772309 };
        public static final int ProportionalLayout_ratio = 1;
        public static final int ProportionalLayout_strdirection = 0;
        public static final int[] RingtonePreference = { 2130772312,
                2130772313, 2130772314 };
        public static final int RingtonePreference_ringtoneType = 0;
        public static final int RingtonePreference_showDefault = 1;
        public static final int RingtonePreference_showSilent = 2;
        public static final int[] SlidingDrawerVallalor = { 2130771970, 2130772328, 2130772329,
                2130772330, 2130772331, 2130772332, 2130772333 };
        public static final int SlidingDrawerVallalor_direction = 0;
        public static final int SlidingDrawerVallalor_handle = 1;
        public static final int SlidingDrawerVallalor_content = 2;
        public static final int SlidingDrawerVallalor_bottomOffset = 3;
        public static final int SlidingDrawerVallalor_topOffset = 4;
        public static final int SlidingDrawerVallalor_allowSingleTap = 5;
        public static final int SlidingDrawerVallalor_animateOnClick = 6;
        public static final int[] StatusBar = { 2130772334,
                2130772335, 2130772336,
                2130772337 };
        public static final int StatusBar_cm_show_operator = 0;
        public static final int StatusBar_cm_can_popup = 1;
        public static final int StatusBar_cm_relinquish_popup_control = 2;
        public static final int StatusBar_cm_in_covermode = 3;
        public static final int[] SwitchPreference = { 2130772154,
                2130772155, 2130772156,
                2130772349, 2130772350 };
        public static final int SwitchPreference_summaryOn = 0;
        public static final int SwitchPreference_summaryOff = 1;
        public static final int SwitchPreference_disableDependentsState = 2;
        public static final int SwitchPreference_switchTextOn = 3;
        public static final int SwitchPreference_switchTextOff = 4;
        public static final int[] Theme = { 2130772351};
        public static final int Theme_checkBoxPreferenceStyle = 0;
        public static final int[] ViewVallalor = { 2130772376 };
        public static final int ViewVallalor_layout_height_cover_mode = 0;
        public static final int[] ViewPager3D = { 2130772377,
                2130772378, 2130772379,
                2130772380, 2130772381,
                2130772382 };
        public static final int ViewPager3D_overscroll_rotation = 0;
        public static final int ViewPager3D_overscroll_translation = 1;
        public static final int ViewPager3D_swipe_rotation = 2;
        public static final int ViewPager3D_swipe_translation = 3;
        public static final int ViewPager3D_overscroll_animation_duration = 4;
        public static final int ViewPager3D_animate_alpha = 5;
        public static final int[] VolumePreference = { 2130772383 };
        public static final int VolumePreference_streamType = 0;
        public static final int[] drop_down_list_attr = { 2130772384,
                2130772385, 2130772386 };
        public static final int drop_down_list_attr_isDropDownStyle = 0;
        public static final int drop_down_list_attr_isOnBottomStyle = 1;
        public static final int drop_down_list_attr_isAutoLoadOnBottom = 2;
    }

    public static final class xml {
        public static final int file_paths = 2131099649;
    }
}
