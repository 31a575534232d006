package com.vallalor.smartcoverlib.base.events;

/**
 * Posted sticky by the in-call service: true when it starts, false when it is destroyed.
 */
public class PhonecallServiceEvent {

    private final boolean running;

    public PhonecallServiceEvent(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }
}
