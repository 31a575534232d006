package com.vallalor.smartcoverlib.base.events;

/**
 * Posted when a call ends; true unless the call only rang.
 */
public class PhoneCallEndEvent {

    private final boolean callConnected;

    public PhoneCallEndEvent(boolean callConnected) {
        this.callConnected = callConnected;
    }

    public boolean isCallConnected() {
        return callConnected;
    }
}
