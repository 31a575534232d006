/*
 * Copies a control app's name, app id and record id from a ControlAppRegistry.ControlAppInfo and
 * derives a key suffix from the record id.
 */
package com.mediatek.mom;

class ReceiverRecorder {

    private String mName;

    private int appId;

    private int recordId;

    public ReceiverRecorder(ControlAppRegistry.ControlAppInfo appInfo) {
        mName = null;
        appId = -1;
        recordId = 0;

        this.mName = appInfo.getName();
        this.appId = appInfo.getAppId();
        this.recordId = appInfo.getRecordId();
    }

    public int getRecordId() {
        return recordId;
    }

    /**
     * Record id 3 yields "_3", and a negative id keeps its sign, as in "_-1".
     */
    public String getKeySuffix() {
        return "_" + Integer.toString(recordId);
    }

    @Override
    public String toString() {
        return "ReceiverRecorder {" + mName + ", " + appId + ", " + recordId + "}";
    }
}
