package com.mediatek.common.featureoption;

/**
 * Class to store some feature option status
 */
public final class FeatureOption {
    /** @hide */
    public static final boolean HAVE_VORBISENC_FEATURE  = true;

    /** @hide */
    public static final boolean HAVE_MATV_FEATURE       = false;
    /** @hide */
    public static final boolean MTK_MATV_ANALOG_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_GPS_SUPPORT         = true;
    /** @hide */
    public static final boolean MTK_IPV6_SUPPORT        = true;
    /** @hide */
    public static final boolean MTK_IPV6_TETHER_PD_MODE = false;
    /** @hide */
    public static final boolean MTK_TETHERINGIPV6_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_WAPI_SUPPORT        = true;
    /** @hide */
    public static final boolean MTK_TTY_SUPPORT         = true;
    /** @hide */
    public static final boolean MTK_WLAN_SUPPORT        = true;
    /** @hide */
    public static final boolean MTK_WIFI_HOTSPOT_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_WIFI_CALLING_RIL_SUPPORT = false;
    //World Phone support
    /** @hide */
    public static final boolean MTK_WORLD_PHONE         = false;
    /** @hide */
    public static final boolean MTK_NETWORK_TYPE_ALWAYS_ON = false;
    /** @hide */
    public static final boolean MTK_RAT_WCDMA_PREFERRED = true;

    /** @hide */
    public static final boolean MTK_CACHE_MERGE_SUPPORT = false;

    // LTE feature
    /** @hide */
    public static final boolean MTK_LTE_SUPPORT         = false;
    /** @hide */
    public static final boolean MTK_LTE_DC_SUPPORT      = false;
    /**
     * To indicate if the system support playing some MMS ringtone from an audio profile.
     * If true, a MMS notification from an audio profile will be followed by a ringtone selected in
     * the audio profile. If false, the system will play default MMS ringtone.
     *
     * Turn this feature on, will impact the selection UI of audio profile.
     * e.g, the "Select MMS Ringtone" CheckBox will be added to every audio profile.
     *
     * @hide
     */
    public static final boolean MTK_AUDIOPROFILE_SELECT_MMS_RINGTONE_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_MULTISIM_RINGTONE_SUPPORT = false;

    //VOICE UI
    /** @hide */
    public static final boolean MTK_VOICE_UI_SUPPORT        = true;
    /** @hide */
    public static final boolean MTK_VOICE_CONTACT_SEARCH_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_PRIVACY_PROTECTION_LOCK = false;
    /** @hide */
    public static final boolean MTK_ENS_SUPPORT             = false;

    //Telephony feature option
    /** @hide */
    public static final int MTK_TELEPHONY_MODE              = 0;
    /** @hide */
    public static final int MTK_TELEPHONY_BOOTUP_MODE_SLOT1 = 0;
    /** @hide */
    public static final int MTK_TELEPHONY_BOOTUP_MODE_SLOT2 = 1;

    /** @hide */
    public static final boolean MTK_ENABLE_MD1              = true;
    /** @hide */
    public static final boolean MTK_ENABLE_MD2              = false;
    /** @hide */
    public static final boolean MTK_ENABLE_MD5              = false;
    /** @hide */
    public static final boolean MTK_SIM_HOT_SWAP            = true;
    /** @hide */
    public static final boolean MTK_SIM_HOT_SWAP_COMMON_SLOT = false;
    /** @hide */
    public static final boolean MTK_SIM_RECOVERY            = true;
    /** @hide */
    public static final boolean MTK_FEMTO_CELL_SUPPORT      = false;
    //Add Power on Off Modem settings
    /** @hide */
    public static final boolean MTK_FLIGHT_MODE_POWER_OFF_MD = true;

    /** @hide */
    public static final boolean MTK_RAT_BALANCING           = false;
    /** @hide */
    public static final boolean MTK_DT_SUPPORT              = false;
    /** @hide */
    public static final boolean MTK_DEFAULT_DATA_OFF        = false;
    /** @hide */
    public static final boolean MTK_SEND_RR_SUPPORT         = true;

    //chip option
    /** @hide */
    public static final boolean MTK_CHIPTEST_INT            = false;
    /** @hide */
    public static final boolean MTK_EMULATOR_SUPPORT        = false;
    /** @hide */
    public static final boolean HAVE_AEE_FEATURE        = true;
    /** @hide */
    public static final boolean MTK_FM_SUPPORT          = true;
    /** @hide */
    public static final boolean MTK_MT519X_FM_SUPPORT   = false;
    /** @hide */
    public static final boolean MTK_IPO_SUPPORT         = false;
    /** @hide */
    public static final boolean MTK_IPOH_SUPPORT        = false;

    //Service FW
    /** @hide */
    public static final boolean MTK_SNS_SUPPORT         = true;

    //Bluetooth feature option
    /** @hide */
    public static final boolean MTK_BT_SUPPORT          = true;
    /** @hide */
    public static final boolean MTK_BT_21_SUPPORT       = true;
    /** @hide */
    public static final boolean MTK_BT_30_SUPPORT       = true;
    /** @hide */
    public static final boolean MTK_BT_30_HS_SUPPORT    = false;
    /** @hide */
    public static final boolean MTK_BT_40_SUPPORT       = true;

    //Bluetooth profile
    /** @hide */
    public static final boolean MTK_BT_PROFILE_A2DP     = false;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_AVRCP    = false;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_AVRCP13  = false;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_AVRCP14  = false;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_DUN      = true;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_HFP      = false;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_HIDH     = false; // disable HID HOST by default
    /** @hide */
    public static final boolean MTK_BT_PROFILE_OPP      = false;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_PAN      = false;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_PBAP     = false;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_SPP      = false;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_MAPC     = true;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_MAPS     = true;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_FTP      = true;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_BIP      = true;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_BPP      = true;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_SIMAP    = true;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_PRXM     = true;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_PRXR     = true;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_TIMEC    = false;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_TIMES    = false;
    /** @hide */
    public static final boolean MTK_BT_PROFILE_MANAGER  = true;
    /** @hide */
    public static final boolean MTK_BT_FM_OVER_BT_VIA_CONTROLLER = false;
    /** @hide */
    public static final boolean MTK_BEAM_PLUS_SUPPORT             = false;

    //Camera
    /** @hide */
    public static final boolean MTK_CAMERA_APP_3DHW_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_CAMCORDER_PROFILE_MID_MP4 = false;
    /** @hide */
    public static final boolean MTK_MOTION_TRACK_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_S3D_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_VSS_SUPPORT         = true;

    /** @hide */
    public static final boolean MTK_WB_SPEECH_SUPPORT   = true;
    /** @hide */
    public static final boolean MTK_DUAL_MIC_SUPPORT    = true;
    /** @hide */
    public static final boolean NATIVE_AUDIO_PREPROCESS_ENABLE = true;

    /** @hide */
    public static final boolean HAVE_APPC_FEATURE       = false;

    /** @hide */
    public static final boolean MTK_FD_SUPPORT          = true;
    /** @hide */
    public static final boolean MTK_FD_FORCE_REL_SUPPORT          = true;

    /** @hide */
    public static final boolean MTK_EMMC_SUPPORT        = true;
    /** @hide */
    public static final boolean MTK_EMMC_DISCARD        = false;

    /** @hide */
    public static final boolean MTK_USES_VR_DYNAMIC_QUALITY_MECHANISM = true;
    /** @hide */
    public static final boolean MTK_VT3G324M_SUPPORT    = true;
    /** @hide */
    public static final boolean MTK_PHONE_VT_MM_RINGTONE = false;
    /** @hide */
    public static final boolean MTK_PHONE_VT_VOICE_ANSWER = false;
    //Performance Service Support option
    /** @hide */
    public static final boolean MTK_PERFSERVICE_SUPPORT = true;
    //GeminiPlus Data sim usage
    /** @hide */
    public static final boolean MTK_DATAUSAGE_SUPPORT   = true;
    //OWNER SDCARD
    /** @hide */
    public static final boolean MTK_OWNER_SDCARD_ONLY_SUPPORT = false;
    // Disable USB Led: It needs to refer to USB Power Define.
    /** @hide */
    public static final boolean MTK_NO_NEED_USB_LED     = true;

    // For dialer app to forward CSD call to Gemini+ telephony
    /** @hide */
    public static final boolean MTK_CSD_DIALER_SUPPORT  = false;
    // For dialer app to support contact search
    /** @hide */
    public static final boolean MTK_DIALER_SEARCH_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_SEARCH_DB_SUPPORT   = true;
    /** @hide */
    public static final boolean MTK_IMEI_LOCK = false;

    //For OMACP
    /** @hide */
    public static final boolean MTK_OMACP_SUPPORT        = true;

    // For FOTA
    /** @hide */
    public static final boolean MTK_FOTA_ENTRY           = false;

    /** @hide */
    public static final boolean MTK_AUDIO_PROFILES       = true;
    /** Used to enable CMMB or not @hide */
    public static final boolean HAVE_CMMB_FEATURE        = false;
    /** @hide */
    public static final boolean MTK_AUDENH_SUPPORT       = true;
    /** @hide */
    public static final boolean MTK_AUDIO_APE_SUPPORT    = true;

    // For Video Feature
    /** @hide */
    public static final boolean MTK_VIDEO_HEVC_SUPPORT       = false;
    /** @hide */
    public static final boolean MTK_VIDEO_4KH264_SUPPORT     = false;
    /** @hide */
    public static final boolean MTK_VIDEO_THUMBNAIL_PLAY_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_AVI_PLAYBACK_SUPPORT     = true;
    /** @hide */
    public static final boolean MTK_FLV_PLAYBACK_SUPPORT     = true;
    /** @hide */
    public static final boolean MTK_WMV_PLAYBACK_SUPPORT     = true;
    /** @hide */
    public static final boolean MTK_OGM_PLAYBACK_SUPPORT     = false;
    /** @hide */
    public static final boolean MTK_MAV_PLAYBACK_SUPPORT     = true;
    /** @hide */
    public static final boolean MTK_MTKPS_PLAYBACK_SUPPORT   = false;
    /** @hide */
    public static final boolean MTK_SUBTITLE_SUPPORT         = false;
    /** @hide */
    public static final boolean MTK_CLEARMOTION_SUPPORT      = false;
    /** @hide */
    public static final boolean MTK_ENABLE_VIDEO_EDITOR      = false;

    /** @hide */
    public static final boolean MTK_BESLOUDNESS_SUPPORT = false;

    //DM
    /** @hide */
    public static final boolean MTK_DM_AGENT_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_SCOMO_ENTRY  = false;
    /** @hide */
    public static final boolean MTK_MDM_LAWMO = false;
    /** @hide */
    public static final boolean MTK_MDM_FUMO  = false;
    /** @hide */
    public static final boolean MTK_MDM_SCOMO = false;
    /** @hide */
    public static final boolean MTK_DM_APP = false;
    /** @hide */
    public static final boolean MTK_DEVREG_APP = false;
    /** @hide */
    public static final boolean MTK_SMSREG_APP = false;
    /** @hide */
    public static final boolean MTK_THEMEMANAGER_APP = false;

    /**
     * Like every flag in this class, this is a compile-time constant. Its value is copied into
     * each class that reads it when that class is compiled, so a change here takes effect only
     * after those readers are rebuilt too.
     */
    public static final boolean MTK_SCREEN_OFF_WIFI_OFF  = false;

    /** @hide */
    public static final boolean MTK_YGPS_APP = true;

    /** @hide */
    public static final boolean MTK_STREAMING_VIDEO_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_VLW_APP = true;

    /** @hide */
    public static final boolean MTK_VOICE_UNLOCK_SUPPORT = true;

    /** @hide */
    public static final boolean MTK_VIDEOORB_APP = false;

    /** @hide */
    public static final boolean MTK_3DWORLD_APP = false;

    /** @hide */
    public static final boolean MTK_OOBE_APP = true;

    /** @hide */
    public static final boolean MTK_DRM_APP = true;

    /** @hide */
    public static final boolean MTK_DRM_KEY_MNG_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_AGPS_APP = true;

    /** @hide */
    public static final boolean MTK_FSCK_MSDOS_MTK = false;

    /** @hide */
    public static final boolean MTK_FAT_ON_NAND = false;

    /** @hide */
    public static final boolean MTK_LOG2SERVER_APP = false;
    /** @hide */
    public static final boolean MTK_LOG2SERVER_INTERNAL = false;
    /** @hide */
    public static final boolean MTK_BRAZIL_CUSTOMIZATION = false;
    /** @hide */
    public static final boolean MTK_BRAZIL_CUSTOMIZATION_CLARO = false;
    /** @hide */
    public static final boolean MTK_BRAZIL_CUSTOMIZATION_VIVO = false;
    /** @hide */
    public static final boolean MTK_CTPPPOE_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_ONLY_OWNER_SIM_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_AUDIO_HD_REC_SUPPORT   = true;
    // Share Modem Project
    /** @hide */
    public static final int MTK_SHARE_MODEM_CURRENT = 1;
    /** @hide */
    public static final int MTK_SHARE_MODEM_SUPPORT = 2;

    /** @hide */
    public static final boolean MTK_SHOW_MSENSOR_TOAST_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_UMTS_TDD128_MODE = false;
    /** @hide */
    public static final boolean MTK_AUTOIP_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_PHONE_NUMBER_GEODESCRIPTION = true;
    /** @hide */
    public static final boolean MTK_ACMT_DEBUG = false;

    /** @hide */
    public static final boolean MTK_CAMERA_OT_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_BIP_SCWS = false;
    /** @hide */
    public static final boolean MTK_FM_RX_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_FM_TX_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_FM_RECORDING_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_FM_50KHZ_SUPPORT = false;
    //RF desence
    /** @hide */
    public static final boolean MTK_FM_SHORT_ANTENNA_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_MOBILE_MANAGEMENT = true;

    //Multi paritition storage support
    /** @hide */
    public static final boolean MTK_MULTI_STORAGE_SUPPORT = true;

    //Multi paritition storage handler support
    /** @hide */
    public static final boolean MTK_MULTI_PARTITION_MOUNT_ONLY_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_SHARED_SDCARD = true;

    /** @hide */
    public static final boolean MTK_2SDCARD_SWAP = false;

    /** @hide */
    public static final boolean MTK_CTA_SUPPORT   = false;

    // For CTA requirement
    /** @hide */
    public static final boolean MTK_CTA_SET   = true;

    /** @hide */
    public static final boolean EVDO_DT_SUPPORT  = false;

    /** @hide */
    public static final boolean EVDO_DT_VIA_SUPPORT  = false;

    /** @hide */
    public static final boolean EVDO_IR_SUPPORT  = false;

    /** @hide */
    public static final boolean PURE_AP_USE_EXTERNAL_MODEM = false;

    /** @hide */
    public static final boolean MTK_CTSC_MTBF_INTERNAL_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_BSP_PACKAGE = false;

    /** @hide */
    public static final boolean MTK_USER_ROOT_SWITCH = false;

    // for Wifi single-mode support for IOT

    /** @hide */
    public static final boolean MTK_WPA2PSK_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_SINGLE_IMEI = false;

    /** @hide */
    public static final boolean MTK_GEMINI_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_GEMINI_4SIM_SUPPORT = false;

    //for mtk tabletplugindevice build identifycation
    /** @hide */
    public static final boolean MTK_TABLET_PLUGIN_BUILD = false;

    /** @hide */
    public static final boolean MTK_TB_APP_CALL_FORCE_SPEAKER_ON = false;

    /** @hide */
    public static final boolean MTK_TB_APP_LANDSCAPE_SUPPORT = false;

    //for mtk autok chip identifycation
    /** @hide */
    public static final boolean MTK_SDIOAUTOK_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_PHONE_VOICE_RECORDING   = true;

    /** @hide */
    public static final boolean MTK_GEMINI_3G_SWITCH        = false;
    //LCA optimization
    /** @hide */
    public static final boolean MTK_LCA_RAM_OPTIMIZE        = false;
    /** @hide */
    public static final boolean MTK_LCA_ROM_OPTIMIZE        = false;
    //For supporting new G+G modem structure.
    /** @hide */
    public static final boolean MTK_GEMINI_ENHANCEMENT      = false;

    /** @hide */
    public static final boolean MTK_NFC_SUPPORT             = false;
    /** @hide */
    public static final boolean MTK_NFC_APP_SUPPORT         = false;
    /** @hide */
    public static final boolean MTK_NFC_ADDON_SUPPORT       = false;
    /** @hide */
    public static final boolean MTK_NFC_MT6605              = false;
    /** @hide */
    public static final boolean MTK_NFC_MSR3110             = false;
    /** @hide */
    public static final boolean MTK_NFC_OMAAC_SUPPORT       = false;
    /** @hide */
    public static final boolean MTK_NFC_OMAAC_CMCC          = false;
    /** @hide */
    public static final int MTK_NFC_SE_NUM                  = 7;
    /** @hide */
    public static final boolean MTK_WIFIWPSP2P_NFC_SUPPORT  = false;
    /** @hide */
    public static final boolean MTK_LAUNCHER_UNREAD_SUPPORT = true;

    /** @hide */
    public static final boolean MTK_OVERLAY_ENGINE_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_PERSIST_PARTITION_SUPPORT = false;

    /** @hide */
    public static final boolean ENCRY_PARTITION_SUPPORT = false;

    /** @hide */
    public static final boolean HAVE_ADPCMENCODE_FEATURE = true;
    /** @hide */
    public static final boolean HAVE_AACENCODE_FEATURE   = true;
    /** @hide */
    public static final boolean HAVE_AWBENCODE_FEATURE   = true;

    /** @hide */
    public static final boolean MTK_WFD_SUPPORT          = true;
    /** @hide */
    public static final boolean MTK_SLOW_MOTION_VIDEO_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_SMARTBOOK_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_WFD_HDCP_TX_SUPPORT          = false;
    /** @hide */
    public static final boolean MTK_HDMI_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_MT8193_HDMI_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_SINGLE_3DSHOT_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_INTERNAL_HDMI_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_INTERNAL_MHL_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_RILD_READ_IMSI = false;
    /** @hide */
    public static final boolean MTK_HDMI_HDCP_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_MT8193_HDCP_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_DX_HDCP_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_PLAYREADY_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_SAFEMEDIA_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_SEC_VIDEO_PATH_SUPPORT = false;
    /** @hide */
    public static final boolean MTK_SEC_WFD_VIDEO_PATH_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_TVOUT_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_SMS_FILTER_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_WAPPUSH_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_WML_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_WEB_NOTIFICATION_SUPPORT = true;

    /** @hide */
    public static final boolean MTK_DM_ENTRY_DISPLAY = false;

    /** @hide */
    public static final boolean MTK_CAM_GESTURE_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_MTKLOGGER_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_MDLOGGER_SUPPORT = true;
    /** @hide */
    public static final boolean MTK_HOTKNOT_SUPPORT = false;

    /** support 3GDongle
    * @hide
    */
    public static final boolean MTK_3GDONGLE_SUPPORT = false;

    /** support dedicated APN
    * @hide
    */
    public static final boolean MTK_DEDICATEDAPN_SUPPORT = false;
    
    /** SD Card support
    * @hide
    */
    public static final boolean MTK_SD_SUPPORT = true;

    // HuiYou APP
    /**
     * @hide
     */
    public static final boolean MTK_HUIYOU_GAMEHALL_APP = true;

    /**
     * @hide
     */
    public static final boolean MTK_HUIYOU_SYJT_APP = true;

    /**
     * @hide
     */
    public static final boolean MTK_HUIYOU_LOVEFISHING_APP = true;

    /**
     * @hide
     */
    public static final boolean MTK_HUIYOU_WABAOJINGYING_APP = true;

    /** Support Media Engine CDS function
    * @hide
    */
    public static final boolean MTK_CDS_EM_SUPPORT = true;

    /** Support Tethering EEM
    * @hide
    */
    public static final boolean MTK_TETHERING_EEM_SUPPORT = false;

    /** Support EAP-SIM/EAP-AKA of wifi using SIM card
    * @hide
    */
    public static final boolean MTK_EAP_SIM_AKA = false;

    /** Support DHCPV6C
    * @hide
    */

    public static final boolean MTK_DHCPV6C_WIFI = true;

    /** Support SYSTEM UPDATE
    * @hide
    */

    public static final boolean MTK_SYSTEM_UPDATE_SUPPORT = true;

    /** Support Passpoint R1
    * @hide
    */

    public static final boolean MTK_PASSPOINT_R1_SUPPORT = true;


    /** Support Transparent Status Bar
    * @hide
    */

    public static final boolean MTK_TRANSPARENT_BAR_SUPPORT = false;

    /**
     * Every flag from here through MTK_HW_KEY_REMAPPING is false. A branch written as if
     * (FeatureOption.X) on one of them is a constant condition, so the Java compiler may leave its
     * body out of callers built against this value.
     */
    public static final boolean MTK_BENCHMARK_BOOST_TP = false;
    /**
     * MTK_NO_TRAN_ANIM and MTK_LOW_BAND_TRAN_ANIM are separate flags, and nothing in this class
     * relates them. Setting both true is not prevented here, and any precedence between them is
     * settled by the code that reads them.
     */
    public static final boolean MTK_NO_TRAN_ANIM = false;
    public static final boolean MTK_LOW_BAND_TRAN_ANIM = false;
    public static final boolean MTK_LAUNCH_TIME_OPTIMIZE = false;
    public static final boolean MTK_DOLBY_DAP_SUPPORT = false;
    /**
     * This is a separate constant from MTK_FLIGHT_MODE_POWER_OFF_MD, which is true above. The two
     * may hold different values, and nothing here keeps them in step.
     */
    public static final boolean MTK_RADIOOFF_POWER_OFF_MD = false;

    /**
     * MTK_DFO_RESOLUTION_SUPPORT and MTK_DISPLAY_HIGH_RESOLUTION are independent booleans. This
     * class does not require either one to be on for the other.
     */
    public static final boolean MTK_DFO_RESOLUTION_SUPPORT = false;
    public static final boolean MTK_DISPLAY_HIGH_RESOLUTION = false;
    public static final boolean MTK_AAL_SUPPORT = false;
    public static final boolean MTK_HW_KEY_REMAPPING = false;

    /** @hide */
    public static final boolean SIM_REFRESH_RESET_BY_MODEM = false;

    /** @hide */
    public static final boolean OP01_CTS_COMPATIBLE = false;

    // for GEMINI 3SIM
    public static final boolean MTK_GEMINI_3SIM_SUPPORT = false;

    /**
     * WIFI_WPS_PIN_FROM_AP and WIFI_WEP_KEY_ID_SET do not carry the MTK_ prefix that most flags
     * here use, so a search for MTK_ names will not find them.
     */
    public static final boolean WIFI_WPS_PIN_FROM_AP = false;
    public static final boolean WIFI_WEP_KEY_ID_SET = false;

    /**
     * These fields are final, so no code can switch memory compression or touch boost on at run
     * time. The only way to change them is to edit this file and rebuild every class that reads
     * them.
     */
    public static final boolean MTK_MEMORY_COMPRESSION_SUPPORT  = false;
    public static final boolean MTK_TOUCH_BOOST                 = false;

     // SMART_BATTERY_SUPPORT
     /** @hide */
    public static final boolean  MTK_BG_POWER_SAVING_SUPPORT = false;
    /**
     * This UI flag and the next one sit under the battery heading with
     * MTK_BG_POWER_SAVING_SUPPORT, but no check here ties them to it. A UI flag set true while the
     * base flag stays false is not rejected by this class.
     */
    public static final boolean  MTK_BG_POWER_SAVING_UI_SUPPORT = false;
    public static final boolean  MTK_POWER_SAVING_SWITCH_UI_SUPPORT = false;

    public static final boolean  MTK_AUDIO_CHANGE_SUPPORT = false;

    /** @hide */
    public static final boolean MTK_LIVE_PHOTO_SUPPORT = true;
}
