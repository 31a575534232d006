/*
 * Holds a location fix that is set in the constructor and has no setters. Altitude is stored and
 * printed but has no getter.
 */
package com.vallalor.emergency.entity;

/**
 * One location fix: latitude, longitude, altitude and the fix time in milliseconds since the epoch.
 */
public class GpsInfo {
    private double latitude;
    private double longitude;
    private double altitude;
    private long time;

    public GpsInfo(double latitude, double longitude, double altitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Example output: GpsInfo{latitude=1.5, longitude=2.0, altitude=0.0, time=1000}.
        return "GpsInfo{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", time=" + time +
                '}';
    }
}
