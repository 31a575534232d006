/*
 * Default WAP push policy: all pushes are dispatched and treated as MMS, users are never notified,
 * and the auto-push hooks do nothing.
 */
package com.mediatek.op.sms;

import android.content.Context;

import com.mediatek.common.sms.IWapPushFwkExt;
import com.mediatek.xlog.Xlog;

class WapPushFwkExt implements IWapPushFwkExt {
    private static String TAG = "WapPushFwkExt";

    protected Context mContext = null;
    protected int mPhoneId = -1;

    /**
     * A null context leaves mContext null and mPhoneId at -1.
     */
    public WapPushFwkExt(Context context, int phoneId) {
        if (context == null) {
            Xlog.d(TAG, "FAIL! context is null");
        } else {
            mContext = context;
            mPhoneId = phoneId;

            Xlog.d(TAG, "call WapPushFwkExt constructor");
        }
    }

    @Override
    public boolean allowDispatchWapPush() {
        return true;
    }

    @Override
    public boolean isMmsWapPush(byte[] pdu) {
        // The pdu is never read, so null or empty input also yields true.
        return true;
    }

    protected boolean shouldNotifyUser() {
        return false;
    }

    protected void notifyForAutoPushSetting() {
    }

    protected void cancelAutoPushNotification() {
    }

    /**
     * Returns only a fixed legend of setting codes, not any current state.
     */
    protected String printWapPushSettingInfo() {
        StringBuilder builder = new StringBuilder(100);
        builder.append("unset/enabled/disabled - -1/1/0");

        return builder.toString();
    }
}
