package com.vallalor.utils;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.vallalor.common.contacts.EmpTTS;
import com.vallalor.common.dialhandling.DialingHandler;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.UtilFunctions;

import java.util.ArrayList;
import java.util.Locale;

/**
 * State and helpers shared by the contacts screens: the cover flag, the add-call flags, dialling,
 * and the call-log work (deletes, missed calls).
 */
public class MmsUtils {
    private static final String TAG = "MmsUtils";
    public static final String ACTION_COVER = "com.vallalor.broadcast.ACTION_COVER";

    /** True while the screen shows the small cover window. */
    public static boolean isCover = false;
    /** Set when the dialer opened the contacts to add a call (at create or by a new intent). */
    public static boolean isDialerAddCallCreate = false;
    public static boolean isDialerAddCallNewIntent = false;
    public static boolean isDeletting = false;
    public static boolean finishActivity = false;
    public static boolean isAccessRecentCall = false;
    /** Key vibration time in milliseconds. */
    public static long mShakeTime = 40;
    public static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;

    public static boolean isAddingCall() {
        return isDialerAddCallCreate || isDialerAddCallNewIntent;
    }

    public static void makePhone(String number, Context context) {
        new DialingHandler(context).handleDialProcess(number, true);
    }

    /**
     * Takes the cover state from a cover broadcast.
     */
    public static void isSmallScreen(Intent intent) {
        isCover = intent.getBooleanExtra("cover", false);
    }

    /**
     * Registers the receiver for the cover broadcasts (the caller unregisters it) and takes the
     * state from the last sticky one.
     */
    public static void changeScreenSize(Context context, BroadcastReceiver receiver) {
        Intent intent = context.registerReceiver(receiver, new IntentFilter(ACTION_COVER));
        if (intent != null) {
            isSmallScreen(intent);
        }
    }

    /**
     * Takes the cover state from the last sticky cover broadcast; nothing is registered.
     */
    public static void getCoverStatus(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(ACTION_COVER));
        if (intent != null) {
            isSmallScreen(intent);
        }
    }

    public static boolean isMOrBefore() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }

    /**
     * True when this code runs as the contacts app itself.
     */
    public static boolean isContactsApp(Context context) {
        return "com.vallalor.contacts".equals(context.getPackageName());
    }

    /**
     * The calling code of the SIM's country without "+", e.g. "43"; "" when unknown.
     */
    public static String GetCountryZipCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager == null ? null : manager.getSimCountryIso();
        if (iso == null || iso.length() == 0) {
            return "";
        }
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.US));
        return code == 0 ? "" : String.valueOf(code);
    }

    /**
     * Adds a delete of every call-log row of the number to the batch.
     */
    public static void addDeleteCallLogOperation(Context context, ArrayList<ContentProviderOperation> ops,
            String number) {
        ops.add(ContentProviderOperation.newDelete(CallLog.Calls.CONTENT_URI)
                .withSelection(CallLog.Calls.NUMBER + "=?", new String[] { number }).build());
    }

    /**
     * Deletes every call-log row of the given numbers.
     */
    public static void deleteCallHistory(Context context, ArrayList<String> numbers) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (String number : numbers) {
            addDeleteCallLogOperation(context, ops, number);
        }
        UtilFunctions.executeOperations(context.getContentResolver(), ops, CallLog.AUTHORITY);
    }

    /**
     * The number of missed calls from the number that are still new.
     */
    public static int countNewMissedCalls(Context context, String number) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] { CallLog.Calls._ID },
                    CallLog.Calls.NUMBER + "=? AND " + CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                    new String[] { number, String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            Log.e(TAG, "countNewMissedCalls: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Marks every new missed call as seen.
     */
    public static void makeAllMissedCallsRead(Context context) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NEW, 0);
        try {
            context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values,
                    CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                    new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" });
        } catch (Exception e) {
            Log.e(TAG, "makeAllMissedCallsRead: " + e);
        }
    }

    /**
     * Removes the system's missed-call notification; needs a permission only system apps get.
     */
    public static void cancelMissedCallsNotification(Context context) {
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                telecomManager.cancelMissedCallsNotification();
            }
        } catch (SecurityException e) {
            Log.w(TAG, "cancelMissedCallsNotification: " + e);
        }
    }

    public static TextToSpeech initTextSpeech(Context context) {
        return EmpTTS.initTextSpeech(context);
    }
}
