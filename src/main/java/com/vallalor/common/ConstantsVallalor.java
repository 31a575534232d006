/*
 * Holds the string and int constants that separate apps share: broadcast actions, intent extra
 * keys and values, package names, activity class names and request codes. A sender and its
 * receiver only meet when both use the same text, so each string matters by its exact contents,
 * not by its field name. Most fields are compile-time constants. The package and activity names
 * are plain static fields, and two of them are chosen during class initialization from SApp's
 * application info, so SApp must be ready before the class is first initialized.
 */
package com.vallalor.common;

import com.vallalor.common.util.PackageUtil;
import com.vallalor.common.util.SApp;

/**
 * Shared intent actions, extra keys, package and activity names and request codes used by the
 * Vallalor apps. Receivers and senders match these strings exactly, so a value can change only
 * together with every side that uses it.
 */
public class ConstantsVallalor {

    public static final String EXTRA_BDEVENTS_FIXDONE = "EXTRA_BDEVENTS_FIXDONE";
    public static final String EXTRA_BDEVENTS_NEEDFIX = "EXTRA_BDEVENTS_NEEDFIX";

    public static final String COVER_KEYBOARD_TYPE_CHANGED = "com.vallalor.latin.COVER_KEYBOARD_TYPE_CHANGED";

    /**
     * Not final, so the compiler does not inline it; every read sees whatever value was last
     * assigned at run time, and the first read initializes the class.
     */
    public static int KEY_EVENT_ATTACH = 0;

    /**
     * The field names say EMPSETUP while the action values say EMPORIASETUP; receivers register on
     * the values, not on the names.
     */
    public static final String EMPKEYGUARD_EMERGENCY_DETECTED = "com.vallalor.broadcast.EMPKEYGUARD_EMERGENCY_DETECTED";
    public static final String EMPSETUP_START_NOTIFY = "com.vallalor.broadcast.EMPORIASETUP_START";
    public static final String EMPSETUP_LEAVE_NOTIFY = "com.vallalor.broadcast.EMPORIASETUP_LEAVE";

    /**
     * A bare name string, unlike the package-qualified broadcast action that follows it.
     */
    public static final String EMPORIACONTACTS_BDEVENTS_FIXJOB = "VallalorContacts_BDEvents_FixJob";
    public static final String ACTION_EMPCONTACTS_BDEVENTS_FIXJOB = "com.vallalor.broadcast.EMPCONTACTS_BDEVENTS_FIXJOB";

    @Deprecated
    public static final String ACTION_COVER_STATUS = "com.vallalor.broadcast.ACTION_COVER_STATUS";

    public static final String ACTION_COVER = "com.vallalor.broadcast.ACTION_COVER";

    public static final String ACTION_EMERGENCY_CENTER_SERVICE = "com.vallalor.emporialauncherrebuild.emergencycallservice.Emergencycallservice.bringup";
    public static final String EMP_BACK_TYPE = "back_type";
    public static final int EMP_BACK_DEFAULT = 0;
    public static final String EMP_CONTACTS_CHANGE_ICON = "com.vallalor.contacts.changeIcon";
    public static final String WALLPAPER_CHANGE = "com.vallalor.changeWallpaper";
    public static final String WALLPAPER_CHANGE_SMARTCOVER = "com.vallalor.changeWallpaperSmartcover";
    public static final String LAUNCHER_SETTINGS = "com.vallalor.Launcher.setting";
    public static final String EMP_LAUNCHER_SILENT_MODE = "com.vallalor.vallalorLauncher.Adapter.Settings.SilentModeReceiver";
    public static final String LAUNCHER_SILENT_TIME_OUT = "";

    public static final String EMP_LAUNCHER_SETUP_PERMISSION_ACTION = "vallalor.intent.emporiasetup.action";

    public static final String EMP_LAUNCHER_SETUP_LEGAL_INFORMATION_ACTION = "vallalor.intent.emporiasetup.legal_information.action";
    public static final String EMERGENCY_CALL_ACTION = "vallalor.intent.emergency.action";
    public static final String EMERGENCY_CALL_RESUME = "vallalor.intent.emergency.call_resume.cation";

    /**
     * Exact values for a notification type string; code that compares against them depends on the
     * spelling.
     */
    public static final String EMP_EMERGENCYNOTIFICATION_TYPE_POPUP = "popDialog";
    public static final String EMP_EMERGENCYNOTIFICATION_TYPE_POPUP_WITHOUTDISMISS = "popDialogWithoutDismiss";
    public static final String EMP_EMERGENCYNOTIFICATION_TYPE_DIALOG = "askDialog";

    public static final String EMP_NOTIFCATION_PRESSED = "com.vallalor.notificationcenter.appPressed";
    public static final String EMP_NOTIFICATION_TYPENAME_SYS_COUNT = "com.vallalor.notificationcenter.EMPO_SYS_NOTIFICATION_COUNT";
    public static final String EMP_NOTIFICATION_TYPENAME_SYS = "com.vallalor.notificationcenter.EMPO_SYS_NOTIFICATION";
    public static final String EMP_NOTIFICATION_NAME = "com.vallalor.notificationcenter.EMPO_NOTIFICATION_NAME";
    public static final String EMP_APP_USED_COUNT_CHANGED = "com.vallalor.APP_USED_COUNT_CHANGED";

    /**
     * Short keys and values, unlike the package-qualified actions above, so they only need to be
     * unique among the extras of one intent.
     */
    public static final String EMP_NOTIFICATION_COUNT = "EMPO_NOTIFICATION_TOTAL";
    public static final String EMP_NOTIFICATION_STR_CMD = "command";
    public static final String EMP_NOTIFICATION_STR_COMMAND_LS = "ls";

    public static final String EMP_NOTIFICATION_STR_COMMAND_FWD_COUNT = "fwd_count";
    public static final String EMP_NOTIFICATION_STR_NAME = "notificationName";
    public static final String EMP_NOTIFICATION_STR_COUNT = "notificationCount";
    public static final String EMP_NOTIFICATION_STR_COMMAND_FWD_COUNT_FILTERED = "com.vallalor.notrificationcenter.EMPO_NOTIFICATION_COUNT_FILTERED";

    //SIM Cards Present
    public static final String EMP_SIM_COUNT = "simCount";
    public static final String EMP_SIM_STATE_CHANGE = "com.vallalor.SIM_STATE_CHANGE";

    /**
     * Literal copy of the platform's connectivity-change action string.
     */
    public static final String INTERNET_CONNECTIVITY_LISTENER = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Literal copies of platform telephony action names; a filter on them matches only while the
     * text stays identical to the platform's.
     */
    public static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";
    public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    public static final String ACTION_CALL_EMERGENCY = "android.intent.action.CALL_EMERGENCY";
    public static final String ACTION_CLEAR_MISS_CALL = "com.vallalor.contacts.action.miss.call";

    public static final String ALARM_ALERT = "com.vallalor.deskclock.ALARM_ALERT";
    public static final String ALARM_DISABLE = "com.vallalor.deskclock.DISABLE_ALARM";
    public static final String ALARM_ALERT_SNOOZE = "com.vallalor.deskclock.ALARM_ALERT.snooze";
    /**
     * A class name rather than an action string.
     */
    public static final String ALARM_CLASS_NAME = "com.vallalor.deskclock.AlarmReceiver";

    /**
     * From here on, the package and activity names are public static but not final, so any code
     * may reassign them. Reading any of them initializes the class, which runs the SApp lookups
     * below.
     */
    public static String PACKAGE_ANDROID = "android";

    public static String PACKAGE_COM_VALLALOR_MMS = "com.vallalor.mms";
    public static String PACKAGE_COM_ANDROID_MMS = "com.android.mms";
    public static String PACKAGE_COM_ANDROID_PHONE = "com.android.phone";
    public static String PACKAGE_COM_ANDROID_DIALER = "com.android.dialer";

    public static String PACKAGE_COM_VALLALOR_COVERSERVICE = "com.vallalor.coverservice";

    public static String PACKAGE_COM_ANDROID_SYSTEM_UI = "com.android.systemui";

    public static String PACKAGE_VALLALOR_ALARM = "com.vallalor.deskclock";

    /**
     * Computed once during class initialization. When mixVersion is set, it takes the packageName
     * that PackageUtil.getPackageInfo returns for the application's base context; otherwise it
     * uses the fixed launcher package. A later change to mixVersion is not picked up.
     */
    public static String LAUNCHER_PACKAGE_NAME = SApp.getApplicationBaseInfo().mixVersion ?
            PackageUtil.getPackageInfo(SApp.getApplication().getBaseContext()).packageName : "com.vallalor.emporialauncherrebuild";
    /**
     * Holds the same text as PACKAGE_COM_ANDROID_DIALER but is a separate field, so reassigning
     * one leaves the other unchanged.
     */
    public static String PHONE_CALL_PACKAGE_NAME = "com.android.dialer";
    public static String NOTIFICATION_CENTER_PACKAGE_NAME = "com.vallalor.notificationcenter";
    public static String VALLALOR_SETUP_PACKAGE_NAME = "com.vallalor.setup";
    public static String VALLALOR_FACTORY_TEST = "com.android.factorytest";

    public static String COVER_IME_PACKAGE_NAME = "com.vallalor.inputmethod.latin";

    public static String PACKAGE_VALLALOR_CAMERA = "com.vallalor.advcamera";
    public static String PACKAGE_VALLALOR_GALLERY = "com.vallalor.gallery";
    public static String PACKAGE_VALLALOR_CONTACT = "com.vallalor.contacts";
    public static String PACKAGE_VALLALOR_WEATHER = "com.vallalor.weather";
    /**
     * Same value as VALLALOR_SETUP_PACKAGE_NAME.
     */
    public static String PACKAGE_VALLALOR_REGISTER = "com.vallalor.setup";
    public static String PACKAGE_VALLALOR_PHONECALL = "com.vallalor.phonecall";
    /**
     * Same value as PACKAGE_VALLALOR_CONTACT.
     */
    public static String PACKAGE_VALLALOR_CONTACTS = "com.vallalor.contacts";
    public static String ACTIVITY_VALLALOR_ALARM_RINGING = "com.vallalor.deskclock.AlarmAlert";
    public static String ACTIVITY_VALLALOR_ALARM_SETTING = "com.vallalor.deskclock.SettingAlramActivity";
    public static String ACTIVITY_VALLALOR_CONTACTS_CALLS = "com.vallalor.contacts.ContactActivity";
    public static String ACTIVITY_VALLALOR_CONTACTS_PHONE_BOOK = "com.vallalor.contacts.ContactsPeopleDetailsActivity";
    public static String ACTIVITY_VALLALOR_CONTACTS_DETAIL = "com.vallalor.contacts.VallalorSingleDetails";
    public static String ACTIVITY_VALLALOR_CONTACTS_LIST = "com.vallalor.contacts.gui.ContactListActivity";
    /**
     * A full class name whose prefix is com.android.camera rather than one of the com.vallalor
     * packages above.
     */
    public static String ACTIVITY_VALLALOR_CAMERA_MAIN = "com.android.camera.CameraLauncher";
    public static String ACTIVITY_VALLALOR_LAUNCHER_SILENTMODESETTING = "com.vallalor.vallalorLauncher.Adapter.Settings.SilentModeSetting";
    public static String ACTIVITY_VALLALOR_LAUNCHER_ALL_APP_ACTIVITY = "com.vallalor.emporialauncherrebuild.AllAppListActivity";

    /**
     * Chosen during class initialization by the same mixVersion flag as LAUNCHER_PACKAGE_NAME, so
     * the launcher package and launcher class are picked together.
     */
    public static String ACTIVITY_VALLALOR_LAUNCHER_MAIN = SApp.getApplicationBaseInfo().mixVersion ?
            "com.vallalor.easylauncher.EasyLauncher" : "com.vallalor.emporialauncherrebuild.Launcher";
    public static String ACTIVITY_VALLALOR_REGISTER_MAIN = "com.vallalor.setup.register.RegisterWorkActivity";
    public static String ACTIVITY_VALLALOR_EMPTY_ACTIVITY = "com.vallalor.emporialauncherrebuild.EmptyActivity";

    public static String ACTIVITY_VALLALOR_EMERGENCY_MAIN = "com.vallalor.emergency.EmergencyActivity";
    public static String ACTIVITY_VALLALOR_MMS_MAIN = "com.vallalor.mms.ui.MainActivity";

    public static String PACKAGE_VALLALOR_EMAIL = "com.vallalor.email";

    /**
     * Request codes 3 to 9 here are distinct from one another; they are not listed in numeric
     * order.
     */
    public static final int ADD_NUMBER_TO_EXISTING_CONTACT = 7;
    public static final int MARK_CONTACT_FAVORITE = 8;
    public static final int RETURN_DATA_TO_EMERGENCY = 6;
    public static final int ADD_NEW_CALL = 5;
    public static final int RETURN_CONTACT_DETAIL = 4;
    public static final int RETURN_DATA = 3;
    public static final int RETURN_MULTIP_DATA = 9;
    /**
     * FROM_MESSAGE and FROM_CONTACTS hold 1 and 2, the same values as EMP_CONTACTS_CALLS and
     * EMP_CONTACTS_PHONE_BOOK below.
     */
    public static final int FROM_MESSAGE = 1;
    public static final int FROM_CONTACTS = 2;
    /**
     * These three reuse 1, 2 and 3, which FROM_MESSAGE, FROM_CONTACTS and RETURN_DATA also hold,
     * so a code's meaning depends on which group the reading code expects.
     */
    public static final int EMP_CONTACTS_CALLS = 1;
    public static final int EMP_CONTACTS_PHONE_BOOK = 2;
    public static final int EMP_CONTACTS_DETAIL = 3;
}
