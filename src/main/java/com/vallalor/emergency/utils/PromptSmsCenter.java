/*
 * Sends the fixed emergency text from resources to a single number, telling an optional
 * SmsStatusListener when the send starts and when the base class ends it, whether by success or by
 * timeout.
 */
package com.vallalor.emergency.utils;

import android.content.Context;

import com.vallalor.emergency.R;
import com.vallalor.emergency.listener.SmsStatusListener;

public class PromptSmsCenter extends SmsCenter {

    private String mPhoneNumber;

    private SmsStatusListener mSmsStatusListener;

    public PromptSmsCenter(Context context) {
        super(context);
    }

    public PromptSmsCenter(Context context, String phoneNumber) {
        super(context);
        this.mPhoneNumber = phoneNumber;
    }

    /**
     * Only stores the number; send() stores it and starts at once.
     */
    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public void send(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
        startTask();
    }

    public void setSmsStatusListener(SmsStatusListener mSmsStatusListener) {
        this.mSmsStatusListener = mSmsStatusListener;
    }

    @Override
    protected String getNumber() {
        return mPhoneNumber;
    }

    @Override
    protected String getContent() {
        return mContext.getResources().getString(R.string.emergency_sms_text);
    }

    @Override
    protected void startTask() {
        if (mSmsStatusListener != null) {
            mSmsStatusListener.startSms();
        }
        super.startTask();
    }

    @Override
    protected void endTask() {
        // The receiver and timer are released before the listener hears endSms.
        super.endTask();
        if (mSmsStatusListener != null) {
            mSmsStatusListener.endSms();
        }
    }

    /**
     * Stops without notifying, because super.endTask bypasses the override and so endSms is never
     * called.
     */
    public void interrupt() {
        super.endTask();
        this.mSmsStatusListener = null;
        this.mPhoneNumber = "";
    }
}
