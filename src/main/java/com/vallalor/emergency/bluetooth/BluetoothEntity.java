/*
 * Holds one Bluetooth device: its name and MAC, plus either a type (as stored in the provider) or
 * a paired flag and connection status, depending on the constructor used. Fields a constructor
 * does not set keep their Java defaults, false or 0. Identity is the MAC alone: equals and
 * hashCode both use it. Two entities with the same MAC but different names are therefore equal,
 * and List.contains in BluetoothDataUtils relies on that.
 */
package com.vallalor.emergency.bluetooth;

import android.text.TextUtils;

public class BluetoothEntity {
    private boolean isPaired;
    private String name;
    private String mac;
    private int type;
    private int connectStatus;

    public BluetoothEntity(int connectStatus, boolean isPaired, String name, String mac) {
        super();
        this.connectStatus = connectStatus;
        this.isPaired = isPaired;
        this.name = name;
        this.mac = mac;
    }

    public BluetoothEntity(boolean isPaired, String name, String mac) {
        super();
        this.isPaired = isPaired;
        this.name = name;
        this.mac = mac;
    }

    public BluetoothEntity(int type, String name, String mac) {
        super();
        this.type = type;
        this.name = name;
        this.mac = mac;
    }

    public int getType() {
        return type;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public boolean isPaired() {
        return isPaired;
    }

    public void setPaired(boolean paired) {
        isPaired = paired;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    /**
     * TextUtils.equals compares the MACs safely when either is null, so two entities with null
     * MACs count as equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEq = false;
        if (o != null) {
            if (o == this) {
                return true;
            } else if (o instanceof BluetoothEntity) {
                BluetoothEntity other = (BluetoothEntity) o;
                if (TextUtils.equals(mac, other.getMac())) {
                    isEq = true;
                }
            }
        }
        return isEq;
    }

    @Override
    public int hashCode() {
        // A null MAC hashes to 0, which agrees with equals treating two null MACs as equal.
        if (mac == null) {
            return 0;
        } else {
            return this.mac.hashCode();
        }
    }

    @Override
    public String toString() {
        // Leaves out type and connectStatus.
        return "BluetoothEntity{" +
                "isPaired=" + isPaired +
                ", name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
