/*
 * Callback pair that CallCenter fires when a call task starts and ends.
 */
package com.vallalor.emergency.listener;

public interface CallStatusListener {

    void startCall();

    void endCall();
}
