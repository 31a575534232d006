/*
 * Routes a dialed code either to an in-app action or to a dial intent. The only special code is
 * the IMEI sequence, which opens a dialog showing the device id read from TelephonyManager. Any
 * other code goes to a UtilFunctions.createDialIntent overload along with the current context.
 * Each handleDialProcess overload does nothing when handle is false and returns true only when a
 * special code was handled, so callers use isSpecialNumber to tell the paths apart.
 */
package com.vallalor.common.dialhandling;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.vallalor.common.R;
import com.vallalor.common.util.UtilFunctions;

import java.util.Arrays;
import java.util.List;

public class DialingHandler {
    private static final String SPECIALPHONECODES_IMEI = "*#06#";
    /**
     * Membership in this list picks the special path in every public method; a new code also needs
     * a branch in handleSpecialCode, or it is recognised but returns false.
     */
    private static final List<String> mSpecialPhoneCodes = Arrays.asList(SPECIALPHONECODES_IMEI);
    private Context mContext;

    public DialingHandler(Context context) {
        mContext = context;
    }

    /**
     * Later dialogs and dial intents use this context; ones already shown keep the old one.
     */
    public void setnewContext(Context context) {
        mContext = context;
    }

    private boolean showDeviceId() {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        // setCancelable(false) means only the positive button closes the dialog; the message is
        // the IMEI label followed directly by the id.
        AlertDialog alert = new AlertDialog.Builder(mContext)
                .setTitle("")
                .setMessage(mContext.getResources().getString(R.string.cm_title_IMEI) + deviceId)
                .setPositiveButton(mContext.getResources().getString(R.string.cm_popup_positive),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).create();
        alert.show();
        return true;
    }

    /**
     * Returns false for any code other than the IMEI sequence.
     */
    private boolean handleSpecialCode(String code) {
        boolean res = false;
        if (code.compareTo(SPECIALPHONECODES_IMEI) == 0) {
            res = showDeviceId();
        }
        return res;
    }

    private boolean createDialIntent(String number) {
        return UtilFunctions.createDialIntent(mContext, number);
    }

    private boolean createDialIntent(String number, List<Integer> intentFlags) {
        return UtilFunctions.createDialIntent(mContext, number, intentFlags);
    }

    private boolean createDialIntent(String number, String action, List<Integer> intentFlags,
                                     List<DialIntentExtra> extras) {
        return UtilFunctions.createDialIntent(mContext, number, action, intentFlags, extras);
    }

    public boolean handleDialProcess(String code, boolean handle) {
        boolean handled = false;
        if (mSpecialPhoneCodes.contains(code)) {
            if (true == handle) {
                handled = handleSpecialCode(code);
            }
        } else {
            // The createDialIntent result is not kept, so an ordinary number returns false whether
            // or not the intent was made.
            if (true == handle) {
                createDialIntent(code);
            }
        }
        return handled;
    }

    public boolean handleDialProcess(String code, boolean handle, List<Integer> intentFlags) {
        boolean handled = false;

        if (mSpecialPhoneCodes.contains(code)) {
            if (true == handle) {
                handled = handleSpecialCode(code);
            }
        } else {
            if (true == handle) {
                // With null intentFlags no intent is created, and the result is false either way.
                if (intentFlags != null) {
                    createDialIntent(code, intentFlags);
                } else {
                    handled = false;
                }
            }
        }
        return handled;
    }

    public boolean handleDialProcess(String code, boolean handle, String action,
                                     List<Integer> intentFlags, List<DialIntentExtra> extras) {
        boolean handled = false;

        if (mSpecialPhoneCodes.contains(code)) {
            if (true == handle) {
                handled = handleSpecialCode(code);
            }
        } else {
            if (true == handle) {
                // Action, intentFlags and extras must all be non-null; if any one is null, no
                // intent is made.
                if (action != null && intentFlags != null && extras != null) {
                    createDialIntent(code, action, intentFlags, extras);
                } else {
                    handled = false;
                }
            }
        }
        return handled;
    }

    /**
     * Same exact-match test that the handleDialProcess overloads use, with no dialog or intent.
     */
    public boolean isSpecialNumber(String number) {
        boolean res = false;
        if (mSpecialPhoneCodes.contains(number)) {
            res = true;
        }
        return res;
    }

}
