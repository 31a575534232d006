/*
 * Tracks the device position and keeps the latest fix as a GpsInfo snapshot. start() first checks
 * whether the GPS provider is on. If it is off and global settings are usable, start() turns
 * high-accuracy mode on and runs start() again a second later; if it is on, it gets location
 * permission as needed and then calls initGps. initGps seeds the snapshot from the last known GPS
 * fix, picks a provider, subscribes a listener that overwrites the snapshot on each update, and
 * registers a receiver for location mode changes. stop() undoes all of this and writes location
 * mode off, and that receiver calls stop() itself when GPS goes off.
 */
package com.vallalor.emergency.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.vallalor.common.util.Log;
import com.vallalor.common.util.MPermission;
import com.vallalor.common.util.PermissionUtil;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.emergency.entity.GpsInfo;

public class GpsManager {

    private static final String TAG = GpsManager.class.getSimpleName();

    /**
     * Minimum time between updates in milliseconds (10 s), passed as minTime to
     * requestLocationUpdates with a minimum distance of zero.
     */
    private static final int UPDATE_GPS_INTERVAL = 10000;
    /**
     * Either permission is enough for initGps and addLocationUpdates; both are requested together
     * through MPermission.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{Manifest
            .permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Action and extras sent by setLocationState alongside the secure-setting write, with the
     * current mode always given as 0 and the new mode as requested.
     */
    private static final String MODE_CHANGING_ACTION =
            "com.android.settings.location.MODE_CHANGING";
    private static final String CURRENT_MODE_KEY = "CURRENT_MODE";
    private static final String NEW_MODE_KEY = "NEW_MODE";

    private Context mContext;
    private Handler mHandler;
    private LocationManager mLocationManager;
    /**
     * Null until a location is known; replaced in initGps and again on every onLocationChanged.
     */
    private GpsInfo mGpsInfo;
    private Location mLocation;
    /**
     * Set by getBestProvider in initGps just before addLocationUpdates passes it to
     * requestLocationUpdates.
     */
    private String mBestProvider;
    /**
     * Non-null exactly while updates are registered, so it guards against registering or removing
     * twice.
     */
    private GpsLocationListener mLocationListener;
    private BroadcastReceiver mGpsStateBroadcastReceiver;


    public GpsManager(Context context) {
        this.mContext = context;
        // Handler on the constructing thread's looper; it carries the one-second retry from
        // setLocationState, and stop() clears it.
        this.mHandler = new Handler();
        this.mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        if (checkGpsState()) {
            if (checkGpsPermissions()) {
                initGps();
            } else {
                // initGps is deferred to the Runnable given to MPermission, and initGps rechecks
                // permission itself before using the location manager.
                MPermission.newInstance(mContext)
                        .permissions(LOCATION_PERMISSIONS)
                        .request(new Runnable() {
                            @Override
                            public void run() {
                                initGps();
                            }
                        });
            }
        } else {
            // GPS is off, so location mode is switched on; setLocationState then schedules start()
            // again, which rechecks GPS state.
            setLocationState(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        }
    }

    public void stop() {
        // Clearing pending messages first keeps a queued start() retry from turning tracking back
        // on after shutdown.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver();
        removeLocationUpdates();
        // Written last; if global settings are unusable this only logs an error.
        setLocationState(Settings.Secure.LOCATION_MODE_OFF);
    }

    private void setLocationState(int workMode) {
        if (SystemStatus.isUseGlobalSetting()) {
            Intent intent = new Intent(MODE_CHANGING_ACTION);
            intent.putExtra(CURRENT_MODE_KEY, 0);
            intent.putExtra(NEW_MODE_KEY, workMode);
            // Only receivers holding WRITE_SECURE_SETTINGS get this broadcast.
            mContext.sendBroadcast(intent, "android.permission.WRITE_SECURE_SETTINGS");
            Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE, workMode);
            // Only turning location on needs a follow-up: after 1000 ms start() runs again so the
            // enabled provider gets permission and updates, while the off mode written by stop()
            // schedules nothing.
            if (workMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                },1000);
            }
        } else {
            Log.e(TAG, "openGps: open gps switch failed");
        }
    }

    public boolean getGpsState() {
        return checkGpsState();
    }

    /**
     * Null before any fix arrives, or when the last known GPS location was null.
     */
    public GpsInfo getGpsInfo() {
        return mGpsInfo;
    }

    public boolean checkGpsPermissions() {
        return PermissionUtil.checkPermissions(mContext, LOCATION_PERMISSIONS);
    }

    /**
     * Registers at most one listener, so a second call while subscribed does nothing; without fine
     * or coarse permission nothing is registered.
     */
    public void addLocationUpdates() {
        if (mLocationManager != null && mLocationListener == null) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission
                    .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat
                    .checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                // The listener field is assigned inside this call, so the guard above treats
                // updates as registered from here on.
                mLocationManager.requestLocationUpdates(mBestProvider, UPDATE_GPS_INTERVAL, 0, mLocationListener = new
                        GpsLocationListener());
            }
        }
    }

    public void removeLocationUpdates() {
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationListener = null;
        }
    }

    /**
     * Looks only at the GPS provider, not network location; start() and the mode receiver both
     * rely on this answer.
     */
    private boolean checkGpsState() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Fine accuracy, low power, no cost, with speed, bearing and altitude; getBestProvider with
     * enabledOnly true returns the enabled provider that best matches.
     */
    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(true);
        criteria.setAltitudeRequired(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    private void initGps() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest
                .permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "initGps: init gps failed not permission");
        } else {
            // The seed comes from the GPS provider's cached fix and may be null, while later
            // updates come from mBestProvider, which may be a different provider.
            mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            mGpsInfo = obtainGpsInfo(mLocation);
            mBestProvider = mLocationManager.getBestProvider(getCriteria(), true);
            addLocationUpdates();
            // registerReceiver does nothing when a receiver already exists, so repeated start()
            // calls leave just one.
            registerReceiver();
        }
    }

    /**
     * Copies latitude, longitude, altitude and fix time; a null location gives null, which
     * GpsSmsCenter sends as no position.
     */
    private GpsInfo obtainGpsInfo(Location location) {
        GpsInfo gpsInfo = null;
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double altitude = location.getAltitude();
            long time = location.getTime();
            gpsInfo = new GpsInfo(latitude, longitude, altitude, time);
        }
        Log.i(TAG, "gps info:" + gpsInfo);
        return gpsInfo;
    }

    /**
     * 位置变化回调
     */
    private class GpsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG, "onLocationChanged:" + location);
            // Each update replaces the snapshot outright, with no check of accuracy or age.
            mGpsInfo = obtainGpsInfo(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Stops location tracking when a location mode change turns GPS off.
     */
    private class GpsStateBroadcastReBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any mode change triggers this, so GPS state is read again and only a disabled
            // provider leads to stop().
            boolean state = checkGpsState();
            Log.i(TAG, "on location changed gps state:" + state);
            if (!state) {
                GpsManager.this.stop();
            }
        }
    }

    private void registerReceiver() {
        try {
            if (mGpsStateBroadcastReceiver == null) {
                mGpsStateBroadcastReceiver = new GpsStateBroadcastReBroadcastReceiver();
                // Platform broadcast sent when the location mode setting changes.
                IntentFilter intentFilter = new IntentFilter("android.location.MODE_CHANGED");
                mContext.registerReceiver(mGpsStateBroadcastReceiver, intentFilter);
            }
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver: ", e);
        }
    }

    private void unregisterReceiver() {
        try {
            if (mGpsStateBroadcastReceiver != null) {
                mContext.unregisterReceiver(mGpsStateBroadcastReceiver);
                // Cleared after unregistering so the next registerReceiver builds a fresh
                // receiver.
                mGpsStateBroadcastReceiver = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "unregisterReceiver: ", e);
        }
    }

}
