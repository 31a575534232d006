package com.vallalor.phonecall.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wrappers around hidden platform methods reached by reflection. Each one reports failure through
 * its return value instead of throwing.
 */
public class PrivateApis {


    /* These functions wrap private Android APIs */

	/**
	 * Uses reflection on android.provider.Settings to check whether the calling package
	 * is allowed to draw overlays.
	 */
	public static boolean getWindoOverLayAddedOrNot2(Context mContext)
    {
        // Stays false on a null context, when the class or method is absent, or when the call
        // throws.
        boolean isAllowed = false;
        String packageName = "android.provider.Settings";
        if(mContext != null){
            try
            {
                Class<?> classToInvestigate = Class.forName(packageName);

                Method methodCheckOp = null;
                methodCheckOp =  classToInvestigate
                        .getDeclaredMethod("isCallingPackageAllowedToDrawOverlays", Context.class, int.class, String.class, boolean.class);
                // The method is static, so the receiver is null. The arguments follow the declared
                // order: Context, uid, package name, boolean.
                Object result = methodCheckOp.invoke(null, mContext, android.os.Process.myUid(), mContext.getPackageName(), false);
                if(result != null)
                    Log.i("Tag", result.toString());
                isAllowed = (Boolean)result;

            }
            catch (ClassNotFoundException e1){}
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return isAllowed;
    }


    /**
     * The endCall probe really ends any active call, so running it doubles as a capability check.
     */
    private static int killCall_subroutine(final Context mContext,final String tag) {
        // 1: no exception; 0: other exception; -1: doesn't support end call
        int result = 1;
        try {
            // Get the boring old TelephonyManager
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
            // Get the getITelephony() method
            Class<?> classTelephony = Class.forName(telephonyManager.getClass().getName());
            Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");
            // Disable access check
            methodGetITelephony.setAccessible(true);
            // Invoke getITelephony() to get the ITelephony interface
            Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);
            // Get the endCall method from ITelephony
            Class<?> telephonyInterfaceClass =  Class.forName(telephonyInterface.getClass().getName());
            Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");
            // Invoke endCall()
            methodEndCall.setAccessible(true);
            if(methodEndCall != null && methodEndCall.isAccessible()){
                methodEndCall.invoke(telephonyInterface);
            }

        }catch (InvocationTargetException e) {
            // getITelephony or endCall threw, and the exception arrives wrapped. Callers read -1
            // as the device not supporting end call.
            Log.d(tag,"killCall InvocationTargetException" + e.toString());
            result = -1;
        }catch (Exception e) {
            Log.d(tag,"killCall"+ e.toString());
            result = 0;
        }

        return result;
    }

    // Android P ends the call through TelecomManager instead of reflection
    @TargetApi(Build.VERSION_CODES.P)
    private static boolean endCallUsingNativeP(final Context mContext) {
        TelecomManager tm = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
        boolean processedKillCall = false;

        // The return value only says that a TelecomManager was found. The result of endCall is not
        // checked.
        if (tm != null){
            processedKillCall = true;
            tm.endCall();
        }
        return processedKillCall;
    }

    @TargetApi(23)
    public static boolean killCall(final Context mContext, final String tag) {

        boolean processedKillCall = true;

        // From API 28 on, the public TelecomManager path is used. Older releases go through
        // reflection.
        if (Build.VERSION.SDK_INT >= 28 ){
            processedKillCall = endCallUsingNativeP(mContext);  // true if a TelecomManager was available
        }
        else{
            int killCallReturn = killCall_subroutine(mContext, tag);
            // Only result 1 counts as handled. Both 0 and -1 give false.
            processedKillCall = (killCallReturn == 1) ? true:false;
        }

        return processedKillCall;
    }

    public static boolean checkSupportEndCall(final Context mContext, final String tag){

        boolean acceptEndCallButton = false;
        // Only API 27 is probed. The outcome is cached in Preferences: -1 means not yet checked
        // and 0 means unsupported.
        if (Build.VERSION.SDK_INT == 27 ) {  // same as Build.VERSION_CODES.O_MR1
            int supportEndCallstatus = Preferences.getsupportEndCallStatus(mContext);
            if (supportEndCallstatus == -1) {
                // The probe calls endCall for real, so it has to run while no call is active.
                int killCallReturn = killCall_subroutine(mContext, tag);
                Log.d(tag, "checkSupportEndCall:result" + killCallReturn);
                // not support CS_SUPPORT_ENDCALL_NO 0
                if (killCallReturn == -1) {
                    Preferences.setSupportEndCall(mContext, false);
                    return acceptEndCallButton;
                }
                // any other result is treated as the phone supporting the endCall API
                else {
                    Preferences.setSupportEndCall(mContext, true);
                }
            }
            else if (supportEndCallstatus == 0) {
                // not support CS_SUPPORT_ENDCALL_NO 0
                return acceptEndCallButton;
            }
        }
        // Reached on every other API level, for a cached supported status, and after a probe that
        // did not return -1.
        acceptEndCallButton = true;
        // return true directly if Build.VERSION.SDK_INT is not 27
        return acceptEndCallButton;
    }

    public static boolean checkSupportEndCallDuringCall(final Context mContext, final String tag)
    {
        boolean acceptEndCallButton = false;
        // This variant never probes, because probing here would hang up the current call.
        if (Build.VERSION.SDK_INT == 27 ) {
            int supportEndCallstatus = Preferences.getsupportEndCallStatus(mContext);
            if (supportEndCallstatus == -1) {
                // end call support has not been checked yet
                Log.d(tag, "checkSupportEndCallDuringCall, something wrong, there is a call before end call support checking");
                return acceptEndCallButton;
            }
            else if (supportEndCallstatus == 0) {
                // not support CS_SUPPORT_ENDCALL_NO 0
                return acceptEndCallButton;
            }
        }

        acceptEndCallButton = true;
        // return true directly if Build.VERSION.SDK_INT is not 27
        return acceptEndCallButton;
    }
}
