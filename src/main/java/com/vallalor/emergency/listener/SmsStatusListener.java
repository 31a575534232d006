/*
 * Two no-argument callbacks, startSms and endSms, bracketing one task.
 */
package com.vallalor.emergency.listener;

public interface SmsStatusListener {

    void startSms();

    void endSms();
}
