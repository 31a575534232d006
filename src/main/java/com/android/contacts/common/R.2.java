package com.android.contacts.common;

public final class R {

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
}
