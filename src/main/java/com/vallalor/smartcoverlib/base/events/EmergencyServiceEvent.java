package com.vallalor.smartcoverlib.base.events;

/**
 * Posted sticky by the emergency centre service: true when it starts, false when it is destroyed.
 */
public class EmergencyServiceEvent {

    private final boolean running;

    public EmergencyServiceEvent(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }
}
