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


    public static final class string{

        public static final int account_phone = 2131230737;

        public static final int account_phone_only = 2131230955;

        public static final int account_sim_only = 2131231702;

        public static final int account_uim_only = 2131231703;

        public static final int account_usim_only = 2131231704;

        public static final int caching_vcard_message = 2131230739;

        public static final int caching_vcard_title = 2131230740;

        public static final int callFailed_simError = 2131230978;

        public static final int call_assistant = 2131230741;

        public static final int call_callback = 2131230742;

        public static final int call_car = 2131230743;

        public static final int call_company_main = 2131230744;

        public static final int call_custom = 2131230745;

        public static final int call_fax_home = 2131230746;

        public static final int call_fax_work = 2131230747;

        public static final int call_home = 2131230748;

        public static final int call_isdn = 2131230749;

        public static final int call_main = 2131230750;

        public static final int call_mms = 2131230751;

        public static final int call_mobile = 2131230752;

        public static final int call_other = 2131230753;

        public static final int call_other_fax = 2131230754;

        public static final int call_pager = 2131230755;

        public static final int call_radio = 2131230756;

        public static final int call_telex = 2131230757;

        public static final int call_tty_tdd = 2131230758;

        public static final int call_work = 2131230759;

        public static final int call_work_mobile = 2131230760;

        public static final int call_work_pager = 2131230761;

        public static final int cancel_export_confirmation_message = 2131230762;

        public static final int cancel_import_confirmation_message = 2131230763;

        public static final int cancel_vcard_import_or_export_failed = 2131230764;

        public static final int chat = 2131230765;

        public static final int chat_aim = 2131230766;

        public static final int chat_gtalk = 2131230767;

        public static final int chat_icq = 2131230768;

        public static final int chat_jabber = 2131230769;

        public static final int chat_msn = 2131230770;

        public static final int chat_qq = 2131230771;

        public static final int chat_skype = 2131230772;

        public static final int chat_yahoo = 2131230773;

        public static final int clearFrequentsConfirmation = 2131230774;

        public static final int clearFrequentsConfirmation_title = 2131230775;

        public static final int clearFrequentsProgress_title = 2131230776;

        public static final int composer_failed_to_get_database_infomation = 2131230777;

        public static final int composer_has_no_exportable_contact = 2131230778;

        public static final int composer_not_initialized = 2131230779;

        public static final int config_export_extensions_to_consider = 2131231729;

        public static final int config_export_file_extension = 2131231730;

        public static final int config_export_file_prefix = 2131231731;

        public static final int config_export_file_suffix = 2131231732;

        public static final int config_export_vcard_type = 2131231733;

        public static final int confirm_export_message = 2131230780;

        public static final int confirm_export_title = 2131230781;

        public static final int contactsList = 2131230785;

        public static final int contact_status_update_attribution = 2131230782;

        public static final int contact_status_update_attribution_with_date = 2131230783;

        public static final int description_quick_contact_for = 2131230789;

        public static final int dialog_import = 2131230792;

        public static final int dialog_import_export = 2131230793;

        public static final int dialog_new_contact_account = 2131230794;

        public static final int dialog_sync_add = 2131230795;

        public static final int directory_search_label = 2131230796;

        public static final int display_all_contacts = 2131230797;

        public static final int display_more_groups = 2131230798;

        public static final int display_ungrouped = 2131230799;

        public static final int display_warn_remove_ungrouped = 2131230800;

        public static final int dlg_simstorage_content = 2131231027;

        public static final int emailLabelsGroup = 2131230802;

        public static final int email = 2131230801;

        public static final int email_custom = 2131230803;

        public static final int email_home = 2131230804;

        public static final int email_mobile = 2131230805;

        public static final int email_other = 2131230806;

        public static final int email_work = 2131230807;

        public static final int eventLabelsGroup = 2131230808;

        public static final int exporting_contact_failed_message = 2131230811;

        public static final int exporting_contact_failed_title = 2131230812;

        public static final int exporting_contact_list_message = 2131230813;

        public static final int exporting_contact_list_title = 2131230814;

        public static final int exporting_vcard_canceled_title = 2131230815;

        public static final int exporting_vcard_finished_title = 2131230816;

        public static final int export_to_sdcard = 2131230810;

        public static final int fail_reason_could_not_initialize_exporter = 2131230817;

        public static final int fail_reason_could_not_open_file = 2131230818;

        public static final int fail_reason_error_occurred_during_export = 2131230819;

        public static final int fail_reason_io_error = 2131230822;

        public static final int fail_reason_low_memory_during_import = 2131230823;

        public static final int fail_reason_no_exportable_contact = 2131230824;

        public static final int fail_reason_not_supported = 2131230825;

        public static final int fail_reason_too_long_filename = 2131230826;

        public static final int fail_reason_too_many_vcard = 2131230827;

        public static final int fail_reason_unknown = 2131230828;

        public static final int favoritesFrequentCalled = 2131230830;

        public static final int favoritesFrequentContacted = 2131230831;

        public static final int file_already_on_sd_card = 2131231037;

        public static final int full_name = 2131230833;

        public static final int generic_failure = 2131231040;

        public static final int ghostData_company = 2131230834;

        public static final int ghostData_title = 2131230835;

        public static final int groupsLabel = 2131230836;

        public static final int imLabelsGroup = 2131230838;

        public static final int import_all_vcard_string = 2131230839;

        public static final int import_failure_no_vcard_file = 2131230840;

        public static final int import_from_sdcard = 2131230841;

        public static final int import_from_sim = 2131230842;

        public static final int import_multiple_vcard_string = 2131230843;

        public static final int import_no_vcard_dialog_text = 2131231049;

        public static final int import_one_vcard_string = 2131230844;

        public static final int importing_vcard_canceled_title = 2131230845;

        public static final int importing_vcard_description = 2131230846;

        public static final int importing_vcard_finished_title = 2131230847;

        public static final int label_notes = 2131230848;

        public static final int label_sip_address = 2131230849;

        public static final int listAllContactsInAccount = 2131230850;

        public static final int listCustomView = 2131230851;

        public static final int listSingleContact = 2131230853;

        public static final int list_filter_all_accounts = 2131230858;

        public static final int list_filter_all_starred = 2131230859;

        public static final int list_filter_customize = 2131230860;

        public static final int list_filter_phones = 2131230861;

        public static final int list_filter_single = 2131230862;

        public static final int local_invisible_directory = 2131230863;

        public static final int local_phone_account = 2131231558;

        public static final int local_search_label = 2131230864;

        public static final int map_custom = 2131230865;

        public static final int map_home = 2131230866;

        public static final int map_other = 2131230867;

        public static final int map_work = 2131230868;

        public static final int menu_sync_remove = 2131230876;

        public static final int missing_name = 2131230877;

        public static final int mms_string_select_all = 2131231599;

        public static final int mms_string_unselect_all = 2131231604;

        public static final int nameLabelsGroup = 2131230878;

        public static final int name_family = 2131230879;

        public static final int name_given = 2131230880;

        public static final int send_file_sms_error = 2131231165;

        public static final int send_groupemail_no_number_1 = 2131231166;

        public static final int send_groupemail_no_number_2 = 2131231167;

        public static final int send_groupemail_no_number_more = 2131231168;

        public static final int send_groupsms_no_number_1 = 2131231169;

        public static final int send_groupsms_no_number_2 = 2131231170;

        public static final int send_groupsms_no_number_more = 2131231171;

        public static final int send_message = 2131231172;

        public static final int setwallpaper_changephoto = 2131231628;

        public static final int share_contacts_limit = 2131231173;

        public static final int share_error = 2131230913;

        public static final int share_too_large = 2131231174;

        public static final int share_visible_contacts = 2131230914;

        public static final int silent_mode_on_forever = 2131231284;

        public static final int sim1 = 2131231655;

        public static final int sim2 = 2131231656;

        public static final int sim3 = 2131231751;

        public static final int sim4 = 2131231752;

        public static final int sim_invalid = 2131231175;

        public static final int sim_invalid_fix_number = 2131231176;

        public static final int sim_invalid_number = 2131231177;

        public static final int sim_manage_call_via = 2131231178;

        public static final int smart_cover_a6_package_name = 2131231753;

        public static final int smart_cover_package_name = 2131231754;

        public static final int smart_cover_wallpaper_change_receiver_class = 2131231755;

        public static final int sms = 2131230915;

        public static final int sms_assistant = 2131230916;

        public static final int sms_callback = 2131230917;

        public static final int sms_car = 2131230918;

        public static final int sms_company_main = 2131230919;

        public static final int sms_custom = 2131230920;

        public static final int sms_fax_home = 2131230921;

        public static final int sms_fax_work = 2131230922;

        public static final int sms_home = 2131230923;

        public static final int sms_isdn = 2131230924;

        public static final int sms_main = 2131230925;

        public static final int sms_mms = 2131230926;

        public static final int sms_mobile = 2131230927;

        public static final int sms_other = 2131230928;

        public static final int sms_other_fax = 2131230929;

        public static final int sms_pager = 2131230930;

        public static final int sms_radio = 2131230931;

        public static final int sms_telex = 2131230932;

        public static final int sms_tty_tdd = 2131230933;

        public static final int sms_work = 2131230934;

        public static final int sms_work_mobile = 2131230935;

        public static final int sms_work_pager = 2131230936;

        public static final int speed_dial_added = 2131231179;

        public static final int speed_dial_added2 = 2131231180;

        public static final int status_available = 2131230937;

        public static final int status_away = 2131230938;

        public static final int status_bar_battery_info_calls = 2131231629;

        public static final int status_bar_battery_info_hours = 2131231630;

        public static final int status_bar_battery_info_standby = 2131231631;

        public static final int status_bar_battery_info_time_left = 2131231632;

        public static final int status_bar_battery_info_title = 2131231633;

        public static final int status_bar_network_name_separator = 2131231286;

        public static final int status_bar_notification_info_overflow = 2131230939;

        public static final int status_bar_operator_emergency = 2131231287;

        public static final int status_bar_operator_no_signal = 2131231634;

        public static final int status_bar_operator_no_sim = 2131231680;

        public static final int status_bar_signal_airplane = 2131231635;

        public static final int status_bar_signal_info_title = 2131231636;

        public static final int status_bar_signal_no_signal = 2131231637;

        public static final int status_bar_signal_not_roaming = 2131231638;

        public static final int status_bar_signal_roaming = 2131231639;

        public static final int status_bar_signal_state_airplane = 2131231288;

        public static final int status_bar_signal_state_no_signal = 2131231289;

        public static final int status_bar_wifi_availiable = 2131231640;

        public static final int status_busy = 2131230940;

        public static final int storage_full = 2131231181;

        public static final int store_contact_to = 2131231182;

        public static final int sum_search_networks = 2131231183;

        public static final int tips_source = 2131231184;

        public static final int tips_target = 2131231185;

        public static final int titleJoinContactDataWith = 2131231186;

        public static final int title_activity_gudie_permission_location = 2131231681;

        public static final int title_activity_gudie_permission_usage = 2131231682;

        public static final int title_activity_guide_permission = 2131231683;

        public static final int title_phone = 2131231641;

        public static final int toast_text_copied = 2131230941;
        public static final int turn_on_3g_service_message = 2131231187;

        public static final int tvAmPm_textSizePercent = 2131231661;

        public static final int tvTime_textSizePercent = 2131231662;

        public static final int tvWeather_textSizePercent = 2131231663;

        public static final int type_ip_outgoing = 2131231188;

        public static final int unassociated = 2131231189;

        public static final int usage_guide = 2131231642;

        public static final int user_profile_cannot_sd_card = 2131231190;

        public static final int user_profile_contacts_list_header = 2131230942;

        public static final int usim_group_count_exceed_limit = 2131231191;

        public static final int usim_group_name_exceed_limit = 2131231192;

        public static final int vcard_export_request_rejected_message = 2131230943;

        public static final int vcard_export_will_start_message = 2131230944;

        public static final int vcard_import_failed = 2131230945;

        public static final int vcard_import_failed_v2 = 2131231193;

        public static final int vcard_import_request_rejected_message = 2131230946;

        public static final int vcard_import_will_start_message = 2131230947;

        public static final int vcard_import_will_start_message_with_default_name = 2131230948;

        public static final int vcard_unknown_filename = 2131230949;

        public static final int vcs_menu_voice_contacts_search = 2131231194;

        public static final int vcs_msg_no_voice_contacts = 2131231195;

        public static final int view_updates_from_group = 2131230950;

        public static final int wallpaper_add_failed = 2131231684;

        public static final int wallpaper_operation_cancle = 2131231685;

        public static final int wallpaper_pick_photo = 2131231686;

        public static final int wallpaper_take_photo = 2131231687;

        public static final int warning_detail = 2131231196;

        public static final int websiteLabelsGroup = 2131230951;

        public static final int wifi_error = 2131231290;

        public static final int wifi_in_airplane_mode = 2131231291;

        public static final int wifi_tether_enabled_subtext = 2131231292;

        public static final int wifi_tether_starting = 2131231293;

        public static final int wifi_tether_stopping = 2131231294;

        public static final int wifi_tethering_title = 2131231295;

        public static final int xport_error_one_account = 2131231197;

        public static final int xport_error_one_account_ct = 2131231198;

        public static int name_middle, name_phonetic, name_phonetic_family, name_phonetic_given, name_phonetic_middle, name_prefix, name_suffix, nfc_vcard_file_name, nicknameLabelsGroup, no_sdcard_message, no_sdcard_title, notifier_multichoice_process_report, organizationLabelsGroup, percentage, phoneLabelsGroup, please_wait, postalLabelsGroup, postal_address, postal_city, postal_country, postal_neighborhood, postal_pobox, postal_postcode, postal_region, postal_street, progress_notifier_message, quickcontact_missing_app, reading_vcard_failed_title, relationLabelsGroup, savingDisplayGroups, scanning_sdcard_failed_message, searching_vcard_message, select_vcard_title;

        static {
            name_middle = 2131230881;
            name_phonetic = 2131230882;
            name_phonetic_family = 2131230883;
            name_phonetic_given = 2131230884;
            name_phonetic_middle = 2131230885;
            name_prefix = 2131230886;
            name_suffix = 2131230887;
            nfc_vcard_file_name = 2131230888;
            nicknameLabelsGroup = 2131230889;
            no_sdcard_message = 2131230890;
            no_sdcard_title = 2131231115;
            notifier_multichoice_process_report = 2131231135;
            organizationLabelsGroup = 2131230891;
            percentage = 2131230892;
            phoneLabelsGroup = 2131230893;
            please_wait = 2131231147;
            postalLabelsGroup = 2131230894;
            postal_address = 2131230895;
            postal_city = 2131230896;
            postal_country = 2131230897;
            postal_neighborhood = 2131230898;
            postal_pobox = 2131230899;
            postal_postcode = 2131230900;
            postal_region = 2131230901;
            postal_street = 2131230902;
            progress_notifier_message = 2131230903;
            quickcontact_missing_app = 2131231149;
            reading_vcard_failed_title = 2131230905;
            relationLabelsGroup = 2131230906;
            savingDisplayGroups = 2131230907;
            scanning_sdcard_failed_message = 2131230908;
            searching_vcard_message = 2131230911;
            select_vcard_title = 2131230912;
        }
    }

    public static final class plurals {

        public static final int abbrev_num_days = 2131165186;

        public static final int abbrev_num_hours = 2131165187;

        public static final int abbrev_num_minutes = 2131165188;

        public static final int abbrev_num_seconds = 2131165189;

        public static final int searchFoundCalllogs = 2131165185;

        public static final int searchFoundContacts = 2131165184;
    }

    public static final class mipmap {
        public static final int ic_launcher_contacts = 2130903040;
    }

    public static final class menu {

        public static final int edittext_selection_menu = 2131755008;
    }

    public static final class layout {
        public static final int account_filter_header = 2130968602;
        public static final int account_selector_list_item = 2130968603;
        public static final int activity_guide_permission = 2130968604;
        public static final int add_image = 2130968608;
        public static final int add_phone_number = 2130968609;
        public static final int app_row = 2130968613;
        public static final int breadcrumbs_in_fragment = 2130968621;
        public static final int cm_checkbox_preference = 2130968635;
        public static final int cm_covermode_popup = 2130968636;
        public static final int cm_cust_alertdialog_progress = 2130968637;
        public static final int cm_custom_fragmentdialog = 2130968638;
        public static final int cm_dialog = 2130968639;
        public static final int cm_digital_clock = 2130968640;
        public static final int cm_head_search_emp357 = 2130968641;
        public static final int cm_header_1line = 2130968642;
        public static final int cm_header_1line_button = 2130968643;
        public static final int cm_header_1line_wrapped_button = 2130968644;
        public static final int cm_header_2buttons = 2130968645;
        public static final int cm_header_2line = 2130968646;
        public static final int cm_header_landscape_2buttons = 2130968647;
        public static final int cm_header_light_backbtn_right = 2130968648;
        public static final int cm_header_search = 2130968649;
        public static final int cm_info_dialog = 2130968650;
        public static final int cm_input_time = 2130968651;
        public static final int cm_keypad_numbers = 2130968652;
        public static final int cm_list_dialog_item = 2130968653;
        public static final int cm_list_expandable = 2130968654;
        public static final int cm_list_item_with_switch = 2130968655;
        public static final int cm_listitem_1line = 2130968657;
        public static final int cm_listitem_1line_closed = 2130968658;
        public static final int cm_listitem_2line = 2130968659;
        public static final int cm_listitem_divider = 2130968660;
        public static final int cm_listitem_divider_closed = 2130968661;
        public static final int cm_listitem_icon_chkbox = 2130968662;
        public static final int cm_listitem_icon_chkbox_closed = 2130968663;
        public static final int cm_listitem_left_1linetext_rightbox = 2130968664;
        public static final int cm_listitem_left_2linetext_rightbox = 2130968665;
        public static final int cm_listitem_left_2linetext_rightbox_large = 2130968666;
        public static final int cm_listitem_leftbox = 2130968667;
        public static final int cm_listitem_leftbox_closed = 2130968668;
        public static final int cm_listitem_lefttext_rightbox_checkbox = 2130968669;
        public static final int cm_listitem_lefttext_rightbox_checkbox_large = 2130968670;
        public static final int cm_listitem_lefttext_rightbox_common_text = 2130968671;
        public static final int cm_listitem_onoff = 2130968672;
        public static final int cm_listitem_remoteview = 2130968673;
        public static final int cm_listitem_rightbox = 2130968674;
        public static final int cm_listitem_rightbox_closed = 2130968675;
        public static final int cm_listitem_righticonsmall = 2130968676;
        public static final int cm_listitem_righttextsmall = 2130968677;
        public static final int cm_no_internet_dialog = 2130968678;
        public static final int cm_normal_dialog = 2130968679;
        public static final int cm_option_singleselect = 2130968680;
        public static final int cm_popup_delete = 2130968681;
        public static final int cm_popup_delete_ex = 2130968682;
        public static final int cm_popup_option = 2130968683;
        public static final int cm_popup_option_item = 2130968684;
        public static final int cm_popupitem_leftbox = 2130968685;
        public static final int cm_preference_category = 2130968686;
        public static final int cm_preference_child = 2130968687;
        public static final int cm_search_box_emp357 = 2130968688;
        public static final int cm_select_dialog = 2130968689;
        public static final int cm_titlesearchheader = 2130968690;
        public static final int cm_toggle_preference = 2130968691;
        public static final int cm_wallpaper_settings = 2130968692;
        public static final int contact_detail_list_padding = 2130968694;
        public static final int contact_list_content = 2130968695;
        public static final int contact_list_filter = 2130968696;
        public static final int contact_list_filter_custom = 2130968697;
        public static final int contact_list_filter_item = 2130968698;
        public static final int contact_tile_frequent = 2130968700;
        public static final int contact_tile_frequent_phone = 2130968701;
        public static final int contact_tile_phone_starred = 2130968702;
        public static final int contact_tile_starred = 2130968703;
        public static final int contact_tile_starred_quick_contact = 2130968704;
        public static final int cover_listview_item_lefttext_right_image = 2130968716;
        public static final int covermode_foot_layout = 2130968720;
        public static final int covermode_popup_tips = 2130968721;
        public static final int custom_account_information_item = 2130968723;
        public static final int custom_account_selector_list_item = 2130968724;
        public static final int custom_contact_list_filter_account = 2130968725;
        public static final int custom_contact_list_filter_group = 2130968726;
        public static final int custom_select_dialog_item = 2130968727;
        public static final int directory_header = 2130968729;
        public static final int drop_down_list_footer = 2130968730;
        public static final int drop_down_list_header = 2130968731;
        public static final int emp_preference_list_content = 2130968741;
        public static final int emp_preference_list_fragment = 2130968742;
        public static final int float_window_battery_info = 2130968749;
        public static final int float_window_notification_bar = 2130968750;
        public static final int float_window_quick_setting = 2130968751;
        public static final int float_window_signal_info = 2130968752;
        public static final int float_window_status_bar = 2130968753;
        public static final int footerbar_btn_text = 2130968755;
        public static final int fragments_container = 2130968758;
        public static final int header_view = 2130968762;
        public static final int key_num_input_bar = 2130968771;
        public static final int key_number_bar = 2130968772;
        public static final int launcher_setup_view = 2130968777;
        public static final int list_separator = 2130968780;
        public static final int mtk_action_bar_rcs_icon = 2130968784;
        public static final int mtk_contact_group_list_activity = 2130968785;
        public static final int mtk_contact_import_export_activity = 2130968786;
        public static final int mtk_contact_import_export_item = 2130968787;
        public static final int mtk_contact_import_export_list_item = 2130968788;
        public static final int mtk_contact_recent_list_activity = 2130968789;
        public static final int mtk_contact_recent_list_item_seperator = 2130968790;
        public static final int mtk_import_export_bridge_layout = 2130968791;
        public static final int mtk_international_country_select_list = 2130968792;
        public static final int mtk_international_country_select_list_item = 2130968793;
        public static final int mtk_international_number_prefix_text_button_text_edit_text_text = 2130968794;
        public static final int mtk_international_number_prefix_text_edit_text_single_single = 2130968795;
        public static final int mtk_international_number_prefix_text_single_single = 2130968796;
        public static final int mtk_international_number_prefix_text_text_single_choice_item = 2130968797;
        public static final int mtk_list_sub_separator = 2130968798;
        public static final int mtk_number_list_item = 2130968799;
        public static final int mtk_phone_favorite_account_filter_header = 2130968800;
        public static final int mtk_recent_menu_item = 2130968801;
        public static final int mtk_selectaccountactivity = 2130968802;
        public static final int mtk_sim_picker_item = 2130968803;
        public static final int mtk_sim_picker_item_internet = 2130968804;
        public static final int mtk_sim_picker_item_text = 2130968805;
        public static final int mtk_simple_list_item_single_choice = 2130968806;
        public static final int mtk_status_bar_ongoing_event_progress_bar = 2130968807;
        public static final int mtk_wait_cursor = 2130968808;
        public static final int notch_view = 2130968812;
        public static final int notification_action = 2130968813;
        public static final int notification_action_tombstone = 2130968814;
        public static final int notification_media_action = 2130968815;
        public static final int notification_media_cancel_action = 2130968816;
        public static final int notification_template_big_media = 2130968817;
        public static final int notification_template_big_media_custom = 2130968818;
        public static final int notification_template_big_media_narrow = 2130968819;
        public static final int notification_template_big_media_narrow_custom = 2130968820;
        public static final int notification_template_custom_big = 2130968821;
        public static final int notification_template_icon_group = 2130968822;
        public static final int notification_template_lines_media = 2130968823;
        public static final int notification_template_media = 2130968824;
        public static final int notification_template_media_custom = 2130968825;
        public static final int notification_template_part_chronometer = 2130968826;
        public static final int notification_template_part_time = 2130968827;
        public static final int page_indicator = 2130968829;
        public static final int popup_option_covermode_item = 2130968833;
        public static final int popup_option_covermode_layout = 2130968834;
        public static final int preference = 2130968835;
        public static final int preference_dialog_edittext = 2130968836;
        public static final int preference_header_item = 2130968837;
        public static final int preference_list_content_single = 2130968838;
        public static final int preference_widget_seekbar = 2130968839;
        public static final int preference_widget_switch = 2130968840;
        public static final int refreshable_list_header = 2130968843;
        public static final int seekbar_dialog = 2130968845;
        public static final int select_dialog_item = 2130968846;
        public static final int sim_default_call = 2130968850;
        public static final int subtitle_and_describe = 2130968861;
        public static final int view_ask_bottom = 2130968865;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131492869;
        public static final int config_export_file_max_index = 2131492870;
        public static final int config_export_file_min_index = 2131492871;
        public static final int contact_tile_column_count = 2131492866;
        public static final int contact_tile_column_count_in_favorites = 2131492864;
        public static final int contact_tile_column_count_in_favorites_new = 2131492873;
        public static final int dialpad_layout_weight_additional_buttons = 2131492874;
        public static final int dialpad_layout_weight_dialpad = 2131492875;
        public static final int dialpad_layout_weight_digits = 2131492876;
        public static final int dialpad_list_weight = 2131492877;
        public static final int snippet_length_before_tokenize = 2131492865;
        public static final int status_bar_notification_info_maxnum = 2131492879;
    }

    public static final class drawable {
        public static final int badge_action_call=0x7f020053;
        public static final int badge_action_sms=0x7f020054;
        public static final int badge_action_sms_am=0x7f020055;
        public static final int bage_circle=0x7f020056;
        public static final int border=0x7f02005a;
        public static final int btn_next_bg=0x7f02005d;
        public static final int checkbox_select=0x7f020081;
        public static final int close_mode_hightlight=0x7f020084;
        public static final int close_mode_search_bg=0x7f020085;
        public static final int cm_airplane_mode=0x7f020086;
        public static final int cm_backround=0x7f020252;
        public static final int cm_backround_darker=0x7f020253;
        public static final int cm_battery_anim_1=0x7f020087;
        public static final int cm_battery_anim_2=0x7f020088;
        public static final int cm_battery_anim_3=0x7f020089;
        public static final int cm_battery_popup_anim_1=0x7f02008a;
        public static final int cm_battery_popup_anim_2=0x7f02008b;
        public static final int cm_battery_popup_anim_3=0x7f02008c;
        public static final int cm_btn_back_bg=0x7f02008d;
        public static final int cm_btn_camera=0x7f02008e;
        public static final int cm_btn_check_off_focused=0x7f02008f;
        public static final int cm_btn_check_on_focused=0x7f020090;
        public static final int cm_btn_delete_bg=0x7f020091;
        public static final int cm_btn_green_bg=0x7f020092;
        public static final int cm_btn_head_back_bg=0x7f020093;
        public static final int cm_btn_image_background=0x7f020094;
        public static final int cm_btn_main=0x7f020095;
        public static final int cm_btn_onoff=0x7f020096;
        public static final int cm_btn_red_bg=0x7f020097;
        public static final int cm_btn_resend_bg=0x7f020098;
        public static final int cm_btn_switch_off_focused=0x7f020099;
        public static final int cm_btn_switch_on_focused=0x7f02009a;
        public static final int cm_btn_white_bg=0x7f02009b;
        public static final int cm_btn_white_for_lv_selected_bg=0x7f02009c;
        public static final int cm_checkbox=0x7f02009d;
        public static final int cm_checkbox_cross=0x7f02009e;
        public static final int cm_checkbox_cross_1=0x7f02009f;
        public static final int cm_checkbox_mark=0x7f0200a0;
        public static final int cm_edittext_pressed=0x7f0200a1;
        public static final int cm_head_back_background=0x7f020254;
        public static final int cm_header_line=0x7f0200a2;
        public static final int cm_input_digtal_cursor=0x7f0200a3;
        public static final int cm_input_edittext_bg=0x7f0200a4;
        public static final int cm_input_time_bg=0x7f0200a5;
        public static final int cm_input_time_field=0x7f0200a6;
        public static final int cm_input_time_field_active=0x7f0200a7;
        public static final int cm_key_num_bg=0x7f0200a8;
        public static final int cm_li_1line_bg=0x7f0200a9;
        public static final int cm_li_1line_contact_bg=0x7f0200aa;
        public static final int cm_li_1line_detail_bg=0x7f0200ab;
        public static final int cm_li_contact_bg=0x7f0200ac;
        public static final int cm_location_mode=0x7f0200ad;
        public static final int cm_mobile_date=0x7f0200ae;
        public static final int cm_page_indicator=0x7f0200af;
        public static final int cm_progress_horizontal_vallalor=0x7f0200b0;
        public static final int cm_right_photo_bg=0x7f0200b1;
        public static final int cm_search=0x7f0200b2;
        public static final int cm_search_bar=0x7f0200b3;
        public static final int cm_shape_cursor=0x7f0200b4;
        public static final int cm_shape_cursor_dial=0x7f0200b5;
        public static final int cm_shape_nocursor=0x7f0200b6;
        public static final int cm_shape_progressbar_progress=0x7f0200b7;
        public static final int cm_status_quicksettings=0x7f0200b8;
        public static final int cm_switch_bg=0x7f0200b9;
        public static final int cm_switch_bg_default=0x7f0200ba;
        public static final int cm_switch_bg_disabled=0x7f0200bb;
        public static final int cm_switch_bg_focused=0x7f0200bc;
        public static final int cm_switch_off_drawable=0x7f020255;
        public static final int cm_switch_on_drawable=0x7f020256;
        public static final int cm_switch_thumb=0x7f0200bd;
        public static final int cm_switch_thumb_activated=0x7f0200be;
        public static final int cm_switch_thumb_default=0x7f0200bf;
        public static final int cm_switch_thumb_disabled=0x7f0200c0;
        public static final int cm_switch_thumb_pressed=0x7f0200c1;
        public static final int cm_togglebutton_drw=0x7f0200c2;
        public static final int cm_usage_mode=0x7f0200c3;
        public static final int cm_zoom_in=0x7f0200c4;
        public static final int cm_zoom_out=0x7f0200c5;
        public static final int default_wallpaper=0x7f0200ca;
        public static final int drop_down_list_arrow=0x7f0200cb;
        public static final int duoqu_black_sim1=0x7f0200cc;
        public static final int duoqu_black_sim2=0x7f0200cd;
        public static final int general_bg=0x7f0200cf;
        public static final int general_bg_dimmer=0x7f0200d0;
        public static final int general_btn_delete=0x7f0200d2;
        public static final int general_btn_header=0x7f0200d3;
        public static final int general_btn_header_delete=0x7f0200d4;
        public static final int general_btn_header_save=0x7f0200d5;
        public static final int general_btn_highlight=0x7f0200d6;
        public static final int general_btn_main=0x7f0200d7;
        public static final int general_btn_main_inactive=0x7f0200d9;
        public static final int general_btn_main_transparent=0x7f0200da;
        public static final int general_btn_notification=0x7f0200db;
        public static final int general_btn_outline=0x7f0200dc;
        public static final int general_btn_outline_filled=0x7f0200dd;
        public static final int general_btn_outline_margin_removed=0x7f0200de;
        public static final int general_btn_outline_margin_removedex=0x7f0200df;
        public static final int general_btn_popup=0x7f0200e0;
        public static final int general_btn_save=0x7f0200e1;
        public static final int general_footer_bg_357=0x7f0200e2;
        public static final int general_footer_bg_dimmed=0x7f0200e3;
        public static final int general_head_backround=0x7f02025a;
        public static final int general_head_backround_transpare=0x7f02025b;
        public static final int general_header_bg=0x7f0200e4;
        public static final int general_header_bg_dimmed=0x7f0200e5;
        public static final int general_header_search_field=0x7f0200e7;
        public static final int general_header_search_field_357=0x7f0200e8;
        public static final int general_input=0x7f0200e9;
        public static final int general_input_active=0x7f0200ea;
        public static final int general_photo_frame=0x7f0200eb;
        public static final int general_photo_highlight=0x7f0200ec;
        public static final int general_photo_shadow=0x7f0200ed;
        public static final int general_pulldown_name=0x7f0200ee;
        public static final int general_pulldown_number=0x7f0200ef;
        public static final int general_scrollbar=0x7f0200f0;
        public static final int general_settings_area=0x7f0200f1;
        public static final int general_settings_off=0x7f0200f2;
        public static final int general_slider_bar=0x7f0200f3;
        public static final int general_slider_bar_off=0x7f0200f4;
        public static final int general_slider_bar_on=0x7f0200f5;
        public static final int home_2_btn_quicksettings=0x7f0200f8;
        public static final int home_2_btn_quicksettings_inactive=0x7f0200f9;
        public static final int home_2_btn_quicksettings_notch=0x7f0200fa;
        public static final int home_2_quicksettings_pulldown=0x7f0200fb;
        public static final int home_newsticker_bg=0x7f0200fc;
        public static final int home_pageindicator=0x7f0200fd;
        public static final int home_pageindicator_active=0x7f0200fe;
        public static final int hotspot_icon=0x7f0200ff;
        public static final int ic_add_contact_holo_dark=0x7f020101;
        public static final int ic_add_contact_holo_dark_am=0x7f020102;
        public static final int ic_add_person_dk=0x7f020103;
        public static final int ic_contact_picture_180_holo_dark=0x7f02010c;
        public static final int ic_contact_picture_180_holo_light=0x7f02010d;
        public static final int ic_contact_picture_holo_dark=0x7f02010e;
        public static final int ic_contact_picture_holo_light=0x7f02010f;
        public static final int ic_contacts_holo_dark=0x7f020110;
        public static final int ic_divider_dashed_holo_dark=0x7f020111;
        public static final int ic_favorite_off_lt=0x7f020116;
        public static final int ic_favorite_on_lt=0x7f020117;
        public static final int ic_launcher=0x7f020121;
        public static final int ic_menu_back=0x7f020124;
        public static final int ic_menu_group_dk=0x7f020125;
        public static final int ic_menu_group_lt=0x7f020126;
        public static final int ic_menu_person_dk=0x7f020127;
        public static final int ic_menu_person_lt=0x7f020128;
        public static final int ic_menu_remove_field_holo_light=0x7f020129;
        public static final int ic_menu_settings_holo_light=0x7f02012a;
        public static final int ic_menu_settings_holo_light_am=0x7f02012b;
        public static final int ic_menu_star_dk=0x7f02012c;
        public static final int ic_menu_star_holo_light=0x7f02012d;
        public static final int ic_menu_star_lt=0x7f02012e;
        public static final int ic_overflow_menu=0x7f02012f;
        public static final int ic_search_dk=0x7f020131;
        public static final int ic_tab_all=0x7f020133;
        public static final int ic_tab_groups=0x7f020134;
        public static final int ic_tab_starred=0x7f020135;
        public static final int ic_text_holo_dark=0x7f020136;
        public static final int ic_text_holo_light=0x7f020137;
        public static final int ic_text_holo_light_am=0x7f020138;
        public static final int input_date_day_field=0x7f02013d;
        public static final int list_activated_holo=0x7f020144;
        public static final int list_background_holo=0x7f020145;
        public static final int list_birthday=0x7f020146;
        public static final int list_btn=0x7f020147;
        public static final int list_btn_hl=0x7f020148;
        public static final int list_checkbox=0x7f020149;
        public static final int list_checkbox_cross=0x7f02014a;
        public static final int list_checkbox_mark=0x7f02014b;
        public static final int list_checkmark=0x7f02014c;
        public static final int list_contact_btn=0x7f02014d;
        public static final int list_contact_btn_hl=0x7f02014e;
        public static final int list_contact_btn_select=0x7f02014f;
        public static final int list_contact_photo_frame=0x7f020150;
        public static final int list_contact_placeholder=0x7f020151;
        public static final int list_contacts_photo_placeholder=0x7f020152;
        public static final int list_cross=0x7f020153;
        public static final int list_divider_bg=0x7f020154;
        public static final int list_divider_bg_closed=0x7f020155;
        public static final int list_email=0x7f020156;
        public static final int list_favorite=0x7f020157;
        public static final int list_find_357=0x7f020158;
        public static final int list_focused_holo=0x7f020159;
        public static final int list_item_activated_background=0x7f02015f;
        public static final int list_longpressed_holo_light=0x7f020160;
        public static final int list_marker_missed=0x7f020161;
        public static final int list_marker_new=0x7f020162;
        public static final int list_marker_new_alt=0x7f020163;
        public static final int list_number_home=0x7f020164;
        public static final int list_number_mobile=0x7f020165;
        public static final int list_pressed_holo_light=0x7f020167;
        public static final int list_section_divider_holo_custom=0x7f020168;
        public static final int list_select_checkbox=0x7f020169;
        public static final int list_select_checkbox_bg=0x7f02016a;
        public static final int list_selector_background_transition_holo_light=0x7f02016b;
        public static final int list_settings_btn_off=0x7f02016c;
        public static final int list_settings_btn_on=0x7f02016d;
        public static final int list_title_holo=0x7f02016e;
        public static final int list_zoom_in_dark=0x7f02016f;
        public static final int list_zoom_in_light=0x7f020170;
        public static final int list_zoom_out_dark=0x7f020171;
        public static final int list_zoom_out_light=0x7f020172;
        public static final int menu_list_call=0x7f020177;
        public static final int menu_list_details=0x7f02017a;
        public static final int menu_list_placeholder=0x7f020180;
        public static final int menu_list_sendmessage=0x7f020181;
        public static final int mtk_action_bar_divider=0x7f0201a4;
        public static final int mtk_action_bar_tab_ext=0x7f0201a5;
        public static final int mtk_contact_account_phone=0x7f0201a6;
        public static final int mtk_contact_phone_storage=0x7f0201a7;
        public static final int mtk_contact_sd_card_icon=0x7f0201a8;
        public static final int mtk_dropdown_normal_holo_dark=0x7f0201a9;
        public static final int mtk_ic_contact_account_phone=0x7f0201aa;
        public static final int mtk_ic_contact_account_sim=0x7f0201ab;
        public static final int mtk_ic_contact_account_sim1=0x7f0201ac;
        public static final int mtk_ic_contact_account_sim2=0x7f0201ad;
        public static final int mtk_ic_contact_account_sim_blue=0x7f0201ae;
        public static final int mtk_ic_contact_account_sim_green=0x7f0201af;
        public static final int mtk_ic_contact_account_sim_lock=0x7f0201b0;
        public static final int mtk_ic_contact_account_sim_minitab=0x7f0201b1;
        public static final int mtk_ic_contact_account_sim_orange=0x7f0201b2;
        public static final int mtk_ic_contact_account_sim_purple=0x7f0201b3;
        public static final int mtk_ic_contact_account_usim=0x7f0201b4;
        public static final int mtk_ic_contact_picture_holo_light=0x7f0201b5;
        public static final int mtk_ic_contact_picture_sdn_contact=0x7f0201b6;
        public static final int mtk_ic_contact_picture_sdn_contact_blue=0x7f0201b7;
        public static final int mtk_ic_contact_picture_sdn_contact_green=0x7f0201b8;
        public static final int mtk_ic_contact_picture_sdn_contact_orange=0x7f0201b9;
        public static final int mtk_ic_contact_picture_sdn_contact_purple=0x7f0201ba;
        public static final int mtk_ic_contact_picture_sdn_holo_dark=0x7f0201bb;
        public static final int mtk_ic_contact_picture_sdn_holo_dark_blue=0x7f0201bc;
        public static final int mtk_ic_contact_picture_sdn_holo_dark_green=0x7f0201bd;
        public static final int mtk_ic_contact_picture_sdn_holo_dark_orange=0x7f0201be;
        public static final int mtk_ic_contact_picture_sdn_holo_dark_purple=0x7f0201bf;
        public static final int mtk_ic_contact_picture_sim1_contact=0x7f0201c0;
        public static final int mtk_ic_contact_picture_sim1_holo_dark=0x7f0201c1;
        public static final int mtk_ic_contact_picture_sim2_contact=0x7f0201c2;
        public static final int mtk_ic_contact_picture_sim2_holo_dark=0x7f0201c3;
        public static final int mtk_ic_contact_picture_sim_contact=0x7f0201c4;
        public static final int mtk_ic_contact_picture_sim_contact_blue=0x7f0201c5;
        public static final int mtk_ic_contact_picture_sim_contact_green=0x7f0201c6;
        public static final int mtk_ic_contact_picture_sim_contact_orange=0x7f0201c7;
        public static final int mtk_ic_contact_picture_sim_contact_purple=0x7f0201c8;
        public static final int mtk_ic_contact_picture_sim_holo_dark=0x7f0201c9;
        public static final int mtk_ic_contact_picture_sim_holo_dark_blue=0x7f0201ca;
        public static final int mtk_ic_contact_picture_sim_holo_dark_green=0x7f0201cb;
        public static final int mtk_ic_contact_picture_sim_holo_dark_orange=0x7f0201cc;
        public static final int mtk_ic_contact_picture_sim_holo_dark_purple=0x7f0201cd;
        public static final int mtk_ic_menu_star_holo_light=0x7f0201ce;
        public static final int mtk_sim_suggested=0x7f0201cf;
        public static final int mtk_stat_sys_upload_done=0x7f0201d0;
        public static final int mtk_tab_selected_focused_holo=0x7f0201d1;
        public static final int mtk_tab_selected_holo=0x7f0201d2;
        public static final int mtk_tab_selected_pressed_holo=0x7f0201d3;
        public static final int mtk_tab_unselected_focused_holo=0x7f0201d4;
        public static final int mtk_tab_unselected_holo=0x7f0201d5;
        public static final int mtk_tab_unselected_pressed_holo=0x7f0201d6;
        public static final int mtk_unknown_source=0x7f0201d7;
        public static final int no_border=0x7f0201d8;
        public static final int note_header_message=0x7f0201d9;
        public static final int note_header_notification=0x7f0201da;
        public static final int note_indicator_call_357=0x7f0201db;
        public static final int note_indicator_message_357=0x7f0201dc;
        public static final int note_indicator_notification_357=0x7f0201dd;
        public static final int note_popup_alarm=0x7f0201de;
        public static final int note_popup_alarm_357=0x7f0201df;
        public static final int note_popup_check=0x7f0201e0;
        public static final int note_popup_exclamation=0x7f0201e1;
        public static final int note_popup_question=0x7f0201e2;
        public static final int note_unlock_1=0x7f0201e3;
        public static final int note_unlock_1_small=0x7f0201e4;
        public static final int note_unlock_2=0x7f0201e5;
        public static final int note_unread_notification_bg=0x7f0201e6;
        public static final int notification_action_background=0x7f0201e7;
        public static final int notification_bg=0x7f0201e8;
        public static final int notification_bg_low=0x7f0201e9;
        public static final int notification_bg_low_normal=0x7f0201ea;
        public static final int notification_bg_low_pressed=0x7f0201eb;
        public static final int notification_bg_normal=0x7f0201ec;
        public static final int notification_bg_normal_pressed=0x7f0201ed;
        public static final int notification_icon_background=0x7f0201ee;
        public static final int notification_template_icon_bg=0x7f02025c;
        public static final int notification_template_icon_low_bg=0x7f02025d;
        public static final int notification_tile_bg=0x7f0201ef;
        public static final int notify_panel_notification_icon_bg=0x7f0201f0;
        public static final int open_mode_search_bg=0x7f0201f1;
        public static final int page_background=0x7f0201f2;
        public static final int popup_4_mid=0x7f0201f7;
        public static final int popup_activecall_bg=0x7f0201f8;
        public static final int popup_bottom_bg=0x7f0201f9;
        public static final int popup_note_bg=0x7f0201fb;
        public static final int popup_top_bg=0x7f0201fc;
        public static final int quick_setting_left_part_background=0x7f02025e;
        public static final int quickcontact_badge_overlay_dark=0x7f0201fe;
        public static final int quickcontact_badge_overlay_focused_dark=0x7f0201ff;
        public static final int quickcontact_badge_overlay_focused_dark_am=0x7f020200;
        public static final int quickcontact_badge_overlay_normal_dark=0x7f020201;
        public static final int quickcontact_badge_overlay_normal_dark_am=0x7f020202;
        public static final int quickcontact_badge_overlay_pressed_dark=0x7f020203;
        public static final int quickcontact_badge_overlay_pressed_dark_am=0x7f020204;
        public static final int refreshable_listview_arrow=0x7f020205;
        public static final int rightbox_icon_bg=0x7f020206;
        public static final int scrollbararea=0x7f020207;
        public static final int setup_check=0x7f020209;
        public static final int status_airplane=0x7f02020b;
        public static final int status_airplane_popup=0x7f02020c;
        public static final int status_alarm_off=0x7f02020d;
        public static final int status_alarm_on=0x7f02020e;
        public static final int status_battery_0=0x7f02020f;
        public static final int status_battery_1=0x7f020210;
        public static final int status_battery_2=0x7f020211;
        public static final int status_battery_3=0x7f020212;
        public static final int status_battery_4=0x7f020213;
        public static final int status_battery_popup_0=0x7f020214;
        public static final int status_battery_popup_1=0x7f020215;
        public static final int status_battery_popup_2=0x7f020216;
        public static final int status_battery_popup_3=0x7f020217;
        public static final int status_battery_popup_4=0x7f020218;
        public static final int status_bluetooth_paired_popup=0x7f020219;
        public static final int status_bluetooth_unpaired_popup=0x7f02021a;
        public static final int status_call_forward_popup=0x7f02021b;
        public static final int status_gps_fix_popup=0x7f02021c;
        public static final int status_gps_withoutfix_popup=0x7f02021d;
        public static final int status_headset_popup=0x7f02021e;
        public static final int status_quicksettings=0x7f02021f;
        public static final int status_quicksettings_notch=0x7f020220;
        public static final int status_roaming_popup=0x7f020221;
        public static final int status_settings_alarm_off=0x7f020222;
        public static final int status_settings_alarm_on=0x7f020223;
        public static final int status_settings_silent_on=0x7f020224;
        public static final int status_signal_0=0x7f020225;
        public static final int status_signal_1=0x7f020226;
        public static final int status_signal_2=0x7f020227;
        public static final int status_signal_3=0x7f020228;
        public static final int status_signal_4=0x7f020229;
        public static final int status_signal_popup_0=0x7f02022a;
        public static final int status_signal_popup_1=0x7f02022b;
        public static final int status_signal_popup_2=0x7f02022c;
        public static final int status_signal_popup_3=0x7f02022d;
        public static final int status_signal_popup_4=0x7f02022e;
        public static final int status_signal_popup_small_0=0x7f02022f;
        public static final int status_signal_popup_small_1=0x7f020230;
        public static final int status_signal_popup_small_2=0x7f020231;
        public static final int status_signal_popup_small_3=0x7f020232;
        public static final int status_signal_popup_small_4=0x7f020233;
        public static final int status_signal_small_0=0x7f020234;
        public static final int status_signal_small_1=0x7f020235;
        public static final int status_signal_small_2=0x7f020236;
        public static final int status_signal_small_3=0x7f020237;
        public static final int status_signal_small_4=0x7f020238;
        public static final int status_silent_off=0x7f020239;
        public static final int status_silent_on=0x7f02023a;
        public static final int status_wlan_0=0x7f02023b;
        public static final int status_wlan_1=0x7f02023c;
        public static final int status_wlan_2=0x7f02023d;
        public static final int status_wlan_3=0x7f02023e;
        public static final int status_wlan_popup_0=0x7f02023f;
        public static final int status_wlan_popup_1=0x7f020240;
        public static final int status_wlan_popup_2=0x7f020241;
        public static final int status_wlan_popup_3=0x7f020242;
        public static final int toolbar_mobile_disable=0x7f020245;
        public static final int toolbar_mobile_enable=0x7f020246;
        public static final int toolbar_mobile_off=0x7f020247;
        public static final int unknown_source=0x7f02024b;
        public static final int zoom_in=0x7f02024c;
        public static final int zoom_in_effect=0x7f02024d;
        public static final int zoom_in_light=0x7f02024e;
        public static final int zoom_out=0x7f02024f;
        public static final int zoom_out_effect=0x7f020250;
        public static final int zoom_out_light=0x7f020251;

    }

    public static final class dimen {
        public static final int contact_filter_icon_size=0x7f0a014f;

        public static final int contact_import_export_icon_size=0x7f0a0153;
        public static final int contact_tile_shadowbox_height=0x7f0a0159;
        public static final int contact_import_export_item_min_height=0x7f0a0154;
        
        public static final int contact_filter_item_min_height = 0x7f0a0150;
        public static final int contact_filter_left_margin= 0x7f0a0151;
        public static final int contact_filter_right_margin=0x7f0a0152;
        public static final int contact_browser_list_top_margin=0x7f0a0025;
        public static final int contact_browser_list_header_left_margin=0x7f0a0023;
        public static final int contact_browser_list_header_right_margin=0x7f0a0024;
        public static final int contact_tile_list_padding_top=0x7f0a0158;
        public static final int contact_tile_divider_padding=0x7f0a0157;
        public static final int contact_browser_list_item_photo_size=0x7f0a014d;
        public static final int contact_browser_list_item_text_indent=0x7f0a014e;
        public static final int button_grid_layout_button_height=0x7f0a0002;
        public static final int button_grid_layout_button_width=0x7f0a0003;
        public static final int contact_phone_list_empty_description_size = 0x7f0a0156;
        public static final int contact_phone_list_empty_description_padding=0x7f0a0155;
        public static final int cover_mode_phone_padding_left=0x7f0a0162;
        public static final int cover_screen_side_padding=0x7f0a0165;
        public static final int cover_screen_top_padding=0x7f0a0166;
        public static final int close_mode_padding_left=0x7f0a00cf;
        public static final int close_mode_padding_top=0x7f0a00d0;
        public static final int close_mode_margin_right=0x7f0a00cc;
        public static final int close_mode_padding_bottom=0x7f0a00ce;
        public static final int close_mode_margin_left=0x7f0a00cb;
        public static final int close_mode_header_text_margin_left=0x7f0a00c9;
        public static final int close_mode_header_button1_width=0x7f0a00c4;
        public static final int close_mode_header_2buttons_diver=0x7f0a00bf;
        public static final int close_mode_search_edit_height=0x7f0a00d6;
        public static final int close_mode_header_search_left_width=0x7f0a00c6;
        public static final int close_mode_margin_bottom=0x7f0a00ca;
        public static final int close_mode_margin_top=0x7f0a00cd;
        public static final int close_mode_header_height=0x7f0a00c5;
        public static final int close_mode_bottom_button_height=0x7f0a00bb;
        public static final int closed_mode_listitem_1line_checkbox_height=0x7f0a00e6;
        public static final int closed_mode_listitem_1line_checkbox_width=0x7f0a00eb;
        public static final int closed_mode_listitem_1line_checkbox_margin_bottom=0x7f0a00e7;
        public static final int closed_mode_listitem_1line_checkbox_margin_top=0x7f0a00ea;
        public static final int closed_mode_listitem_1line_checkbox_margin_right=0x7f0a00e9;
        public static final int closed_mode_listitem_1line_icon_left_margin_bottom=0x7f0a00ef;
        public static final int closed_mode_listitem_1line_icon_left_margin_top=0x7f0a00f1;
        public static final int closed_mode_listitem_1line_icon_left_margin_left=0x7f0a00f0;
        public static final int closed_mode_listitem_1line_icon_left_width=0x7f0a00f2;
        public static final int closed_mode_listitem_1line_icon_left_height=0x7f0a00ed;
        public static final int closed_mode_listitem_1line_icon_left_height_large=0x7f0a00ee;
        public static final int closed_mode_listitem_1line_height=0x7f0a00ec;
        public static final int closed_mode_listitem_1line_checkbox_margin_left=0x7f0a00e8;
        public static final int closed_mode_listitem_1line_margin_left=0x7f0a00f3;
        public static final int closed_mode_listitem_1line_margin_right=0x7f0a00f4;
        public static final int closed_mode_listitem_icon_right_margin_bottom=0x7f0a00f8;
        public static final int closed_mode_listitem_icon_right_margin_top=0x7f0a00f9;
        public static final int closed_mode_listitem_icon_right_height=0x7f0a00f7;
        public static final int closed_mode_listitem_icon_right_width=0x7f0a00fa;
        public static final int closed_mode_listitem_icon_right_frame_height=0x7f0a00f5;
        public static final int closed_mode_listitem_icon_right_frame_width=0x7f0a00f6;
        public static final int closed_mode_listitem_onoff_width=0x7f0a00fb;
        public static final int closed_mode_listitem_right_frame_margin_left=0x7f0a00fc;
        public static final int closed_mode_listitem_seperator_marginLeft=0x7f0a00fd;
        public static final int close_mode_search_icon_height=0x7f0a00d8;
        public static final int close_mode_search_icon_width=0x7f0a00d9;
        public static final int close_mode_search_height=0x7f0a00d7;
        public static final int close_mode_recent_calls_list_height=0x7f0a00d1;

        public static final int close_mode_status_bar_layout_height_minus_shadow=0x7f0a00dd;
        public static final int close_mode_status_bar_layout_height=0x7f0a00dc;
        public static final int close_mode_status_bar_operator_padding=0x7f0a00e1;
        public static final int close_mode_status_bar_icons_margin_top=0x7f0a00db;
        public static final int close_mode_status_bar_operator_margin_top=0x7f0a00de;
        public static final int close_mode_status_bar_operator_marging_right=0x7f0a00e0;
        public static final int close_mode_status_bar_operator_marging_left=0x7f0a00df;
        public static final int close_mode_status_bar_icons_margin_bottom=0x7f0a00da;
        public static final int close_mode_screen_dialer_padding_plus_height_difference=0x7f0a00d2;
        public static final int close_mode_body_height=0x7f0a00ba;
        public static final int close_mode_title_width=0x7f0a00e5;
        public static final int close_mode_title_height=0x7f0a00e4;
        public static final int close_mode_header_1line_height=0x7f0a00be;
        public static final int close_mode_header_2line_height=0x7f0a00c3;
        public static final int close_mode_header_2line2_height=0x7f0a00c1;
        public static final int close_mode_header_1line_font_size=0x7f0a00bd;
        public static final int close_mode_header_2line_font_size=0x7f0a00c2;
        public static final int close_mode_header_2line2_font_size=0x7f0a00c0;
        public static final int close_mode_subtitle_font_size=0x7f0a00e2;
        public static final int close_mode_font_size=0x7f0a00bc;
        public static final int close_mode_alertdialog_font_size=0x7f0a00b9;
        public static final int close_mode_subtitle_margin_left=0x7f0a00e3;
        public static final int close_mode_header_search_padding_right = 0x7f0a00c8;
        public static final int close_mode_header_search_padding_left=0x7f0a00c7;
        public static final int close_mode_screen_height=0x7f0a00d3;
        public static final int close_mode_screen_height_extended=0x7f0a00d4;
        public static final int close_mode_screen_height_extended_normal_difference=0x7f0a00d5;
        public static final int cover_mode_height=0x7f0a015d;
        public static final int cover_mode_option_list_height=0x7f0a0161;
        public static final int cover_mode_softkey_height=0x7f0a0163;
        public static final int cover_mode_body_height=0x7f0a015a;
        public static final int cover_mode_notify_padding_bottom=0x7f0a015f;
        public static final int cover_mode_notify_marging_bottom=0x7f0a015e;
        public static final int cover_mode_date_time_margin_bottom=0x7f0a015b;
        public static final int cover_mode_notify_padding_right=0x7f0a0160;

        public static final int cm_bbar_dimen_10px = 0x7f0a0100;
        public static final int cm_bbar_dimen_100px = 0x7f0a00ff;
        public static final int cm_bbar_dimen_0px = 0x7f0a00fe;
        public static final int cm_bbar_dimen_7px = 0x7f0a0101;
        public static final int cm_footer_container_height = 0x7f0a0124;
        public static final int cv_footer_bottom_margin = 0x7f0a0173;
        public static final int cm_title_dimen_10px = 0x7f0a0144;
        public static final int cm_title_dimen_120px = 0x7f0a0145;
        public static final int cm_title_dimen_16px = 0x7f0a0146;
        public static final int cm_title_dimen_84px = 0x7f0a0147;
        public static final int cm_custpopup_dimen40px = 0x7f0a0105;
        public static final int cm_custpopup_dimen20px = 0x7f0a0104;
        public static final int cm_custpopup_dimen10px = 0x7f0a0102;
        public static final int cm_custpopup_dimen16px = 0x7f0a0103;
        public static final int cm_dimen_0px = 0x7f0a0106;
        public static final int cm_dimen_100px = 0x7f0a0107;
        public static final int cm_dimen_10px = 0x7f0a0108;
        public static final int cm_dimen_120px = 0x7f0a0039;
        public static final int cm_dimen_12px = 0x7f0a0109;
        public static final int cm_dimen_14px = 0x7f0a010a;
        public static final int cm_dimen_15px = 0x7f0a010b;
        public static final int cm_dimen_16px = 0x7f0a010c;
        public static final int cm_dimen_170px = 0x7f0a010d;
        public static final int cm_dimen_176px = 0x7f0a010e;
        public static final int cm_dimen_180px = 0x7f0a010f;
        public static final int cm_dimen_20px = 0x7f0a0110;
        public static final int cm_dimen_255px = 0x7f0a0111;
        public static final int cm_dimen_27px = 0x7f0a0112;
        public static final int cm_dimen_28px = 0x7f0a0113;
        public static final int cm_dimen_2px = 0x7f0a0114;
        public static final int cm_dimen_32px = 0x7f0a0115;
        public static final int cm_dimen_34px = 0x7f0a0116;
        public static final int cm_dimen_3px = 0x7f0a0117;
        public static final int cm_dimen_4px = 0x7f0a0118;
        public static final int cm_dimen_52px = 0x7f0a0119;
        public static final int cm_dimen_60px = 0x7f0a011a;
        public static final int cm_dimen_6px = 0x7f0a011b;
        public static final int cm_dimen_75dp = 0x7f0a011c;
        public static final int cm_dimen_7dp = 0x7f0a011d;
        public static final int cm_dimen_7px = 0x7f0a011e;
        public static final int cm_dimen_88px = 0x7f0a0120;
        public static final int cm_dimen_9px = 0x7f0a0121;
        public static final int cm_download_button_heigh = 0x7f0a0122;
        public static final int cm_download_text_margin_left = 0x7f0a0123;
        public static final int cm_ibox_dimen_0px = 0x7f0a0125;
        public static final int cm_ibox_dimen_10px = 0x7f0a0126;
        public static final int cm_ibox_dimen_16px = 0x7f0a0127;
        public static final int cm_ibox_dimen_34px = 0x7f0a0128;
        public static final int cm_input_time_current_padding_bottom = 0x7f0a0129;
        public static final int cm_input_time_current_padding_left = 0x7f0a012a;
        public static final int cm_input_time_input_margin = 0x7f0a012b;
        public static final int cm_input_time_keypad_margin_bottom = 0x7f0a012c;
        public static final int cm_input_time_keypad_margin_top = 0x7f0a012d;
        public static final int cm_input_time_padding = 0x7f0a012e;
        public static final int cm_input_time_padding_left = 0x7f0a012f;
        public static final int cm_input_time_padding_top = 0x7f0a0130;
        public static final int cm_input_time_pm_margin_top = 0x7f0a0131;
        public static final int cm_key_height_1_5px = 0x7f0a0133;
        public static final int cm_key_height_120px = 0x7f0a0132;
        public static final int cm_key_height_240px = 0x7f0a0134;
        public static final int cm_key_padding_0px = 0x7f0a0135;
        public static final int cm_key_width_0 = 0x7f0a0136;
        public static final int cm_key_width_5 = 0x7f0a0137;
        public static final int cm_keypad_action_button_height = 0x7f0a003a;
        public static final int cm_keypad_action_button_width = 0x7f0a003b;
        public static final int cm_keypad_button_height = 0x7f0a0138;
        public static final int cm_keypad_button_width = 0x7f0a0139;
        public static final int cm_keypad_padding = 0x7f0a013a;
        public static final int cm_keypad_sep_height = 0x7f0a013b;
        public static final int cm_keypad_sep_width = 0x7f0a013c;
        public static final int cm_setup_dimen_12px = 0x7f0a013d;
        public static final int cm_setup_dimen_13px = 0x7f0a013e;
        public static final int cm_setup_dimen_140px = 0x7f0a013f;
        public static final int cm_setup_dimen_14px = 0x7f0a0140;
        public static final int cm_setup_dimen_200px = 0x7f0a0141;
        public static final int cm_setup_dimen_20px = 0x7f0a0142;
        public static final int cm_setup_dimen_40px = 0x7f0a0143;

        public static final int calllog_search_image_icon_height=0x7f0a00b4;
        public static final int cm_me50_textsize=0x7f0a0004;
        public static final int cm_me90_textsize=0x7f0a0005;
        public static final int cm_re90_textsize=0x7f0a0006;
        public static final int call_detail_without_voicemail_sim_name_max_width=0x7f0a008a;

        public static final int activity_horizontal_margin = 0x7f0a0029;

        public static final int activity_vertical_margin = 0x7f0a007a;

        public static final int calllog_list_item_simname_text_size = 0x7f0a001c;

        public static final int calllog_list_padding_top = 0x7f0a001d;

        public static final int association_sim_leftright_padding = 0x7f0a007c;

        public static final int cv_footer_bottom_setup_margin =0x7f0a0174;
        public static final int cv_float_status_bar_layout_height =0x7f0a016c;
        public static final int cv_float_status_bar_layout_height_sg_s9=0x7f0a016d;
        public static final int cv_float_status_bar_icon_layout_height=0x7f0a0000;
        public static final int cv_call_screen_bottom_margin =0x7f0a0168;
        public static final int cv_camera_footer_bottom_padding =0x7f0a0169;
        public static final int cv_call_footer_bottom_margin = 0x7f0a0167;
        public static final int cv_float_status_bar_slide_drawer_layout_width = 0x7f0a0170;
        public static final int cv_float_status_bar_slide_drawer_layout_height = 0x7f0a016f;
        public static final int cv_float_status_bar_top_margin =0x7f0a0171;
        public static final int cv_float_status_bar_top_margin_sg_s9 =0x7f0a0172;
        public static final int cv_float_status_bar_battery_icon_width =0x7f0a016a;
        public static final int cv_float_status_bar_signal_icon_width =0x7f0a016e;
        public static final int cv_keypad_footer_bottom_margin =0x7f0a0178;
        public static final int cv_float_status_bar_icon_w_h =0x7f0a016b;
        public static final int calllog_list_item_simname_height=0x7f0a0028;
        public static final int cv_header_button_height=0x7f0a0176;
        public static final int cv_header_top_margin=0x7f0a0177;
        public static final int cv_header2_top_margin=0x7f0a0175;
        public static final int compat_button_inset_horizontal_material= 0x7f0a0148;
        public static final int compat_button_inset_vertical_material= 0x7f0a0149;
        public static final int compat_button_padding_horizontal_material= 0x7f0a014a;
        public static final int compat_button_padding_vertical_material= 0x7f0a014b;
        public static final int compat_control_corner_material= 0x7f0a014c;
        public static final int cv_listview_bottom_margin=0x7f0a0179;
        public static final int checkbox_width=0x7f0a00b8;
        public static final int calllog_multi_select_list_item_checkbox_width=0x7f0a00ac;

        public static final int calllog_multi_select_list_item_checkbox_height=0x7f0a00ab;
        public static final int calllog_list_item_calltype_simname_padding = 0x7f0a009c;
        public static final int calllog_list_item_label_simname_padding = 0x7f0a009d;
        public static final int calllog_list_item_quick_contact_padding_top = 0x7f0a00a1;
        public static final int calllog_list_item_quick_contact_padding_bottom = 0x7f0a00a0;
        public static final int calllog_list_item_simname_top_padding = 0x7f0a00a8;
        public static final int call_detail_simname_text_size = 0x7f0a001b;
        public static final int calllog_list_item_simname_max_length = 0x7f0a00a4;
        public static final int calllog_list_item_simname_bottom_margin = 0x7f0a00a2;
        public static final int calllog_list_item_simname_font_size = 0x7f0a00a3;
        public static final int calllog_list_item_simname_max_length1 = 0x7f0a00a5;
        public static final int calllog_list_item_simname_max_length2 = 0x7f0a00a6;
        public static final int calllog_list_item_simname_max_length3 = 0x7f0a00a7;
        public static final int calllog_list_item_name_max_length = 0x7f0a009e;
        public static final int calllog_list_item_number_max_length = 0x7f0a009f;
        public static final int call_log_call_action_height = 0x7f0a008c;
        public static final int calllog_list_margin_left = 0x7f0a00a9;
        public static final int calllog_list_margin_right = 0x7f0a00aa;
        public static final int calllog_auto_rejected_cluster_height = 0x7f0a009b;
        public static final int calllog_search_button_height = 0x7f0a00b3;
        public static final int calllog_search_button_all_width = 0x7f0a0031;
        public static final int calllog_search_button_incoming_width = 0x7f0a0033;
        public static final int calllog_search_button_outgoing_width = 0x7f0a0037;
        public static final int calllog_search_button_missed_width = 0x7f0a0035;
        public static final int calllog_search_button_all_tab_text_width = 0x7f0a00af;
        public static final int calllog_search_button_all_tab_text_height = 0x7f0a00ad;
        public static final int calllog_search_button_all_tab_text_margin_left = 0x7f0a0030;
        public static final int calllog_search_button_all_tab_text_size = 0x7f0a00ae;
        public static final int calllog_search_button_missed_margin_left = 0x7f0a0034;
        public static final int calllog_search_button_outgoing_margin_left = 0x7f0a0036;
        public static final int calllog_search_button_incoming_margin_left = 0x7f0a0032;
        public static final int calllog_search_button_divider_width = 0x7f0a00b2;
        public static final int calllog_search_button_divider_height = 0x7f0a00b0;
        public static final int calllog_search_button_divider_margin_left = 0x7f0a00b1;
        public static final int calllog_search_image_icon_width = 0x7f0a00b6;
        public static final int calllog_search_image_icon_margin_left = 0x7f0a0038;
        public static final int calllog_search_image_icon_margin_top = 0x7f0a00b5;
        public static final int cam_func_btn_width = 0x7f0a00b7;
    }
}
