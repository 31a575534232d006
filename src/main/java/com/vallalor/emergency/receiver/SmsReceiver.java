/*
 * Turns SMS sent and delivery result broadcasts into four overridable hooks, keyed by the number
 * extra. Both actions follow the same rule: RESULT_OK means success, and any other result code
 * means failure.
 */
package com.vallalor.emergency.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Description: 短信广播接受器
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Actions are matched as plain strings, so the sender must use exactly these action names
        // and put the number under the number extra.
        if ("SMS_SENT_ACTION".equals(action)) {
            final String phoneNumber = intent.getStringExtra("number");
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // 短信发送成功
                    sendSuccess(phoneNumber);
                    break;
                default:
                    // 发送失败
                    sendFailed(phoneNumber);
                    break;
            }
        } else if ("SMS_DELIVERED_ACTION".equals(action)) {
            final String phoneNumber = intent.getStringExtra("number");
            switch (getResultCode()) {
                case Activity.RESULT_OK: // 已收到短信
                    deliverySuccess(phoneNumber);
                    break;
                default:
                    // 未收到短信
                    deliveryFailed(phoneNumber);
                    break;
            }
        }
    }

    /**
     * The four hooks do nothing here; subclasses override them to react.
     */
    protected void sendSuccess(String phoneNumber) {
    }

    protected void sendFailed(String phoneNumber) {
    }

    protected void deliverySuccess(String phoneNumber) {
    }

    protected void deliveryFailed(String phoneNumber) {
    }
}
