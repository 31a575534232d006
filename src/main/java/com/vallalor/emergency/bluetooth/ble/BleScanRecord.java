package com.vallalor.emergency.bluetooth.ble;

import java.nio.charset.Charset;

/**
 * The advertising data of a BLE scan: a run of length-type-value structures, of which the
 * device's local name is kept.
 */
public class BleScanRecord {
    private static final int DATA_TYPE_LOCAL_NAME_SHORT = 0x08;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;

    private final String mDeviceName;

    private BleScanRecord(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Returns null for null or malformed data. A zero length ends the structures (the rest is
     * padding).
     */
    public static BleScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        String localName = null;
        int currentPos = 0;
        try {
            while (currentPos < scanRecord.length) {
                int length = scanRecord[currentPos++] & 0xFF;
                if (length == 0) {
                    break;
                }
                int dataLength = length - 1;
                int fieldType = scanRecord[currentPos++] & 0xFF;
                if (currentPos + dataLength > scanRecord.length) {
                    return null;
                }
                if (fieldType == DATA_TYPE_LOCAL_NAME_COMPLETE
                        || (fieldType == DATA_TYPE_LOCAL_NAME_SHORT && localName == null)) {
                    localName = new String(scanRecord, currentPos, dataLength, Charset.forName("UTF-8"));
                }
                currentPos += dataLength;
            }
            return new BleScanRecord(localName);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }
}
