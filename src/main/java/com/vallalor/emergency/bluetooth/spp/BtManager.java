/*
 * Holds the process-wide Bluetooth objects together: the BtHelper singleton, a
 * BluetoothEventManager built from the application context, and the activity currently in the
 * foreground. The first getInstance call creates everything, and later calls return the same
 * object whatever context they pass.
 */
package com.vallalor.emergency.bluetooth.spp;

import android.content.Context;
import android.util.Log;

import com.vallalor.emergency.bluetooth.BluetoothEventManager;

public final class BtManager {
    private static final String TAG = "BtManager";

    private static BtManager sInstance;

    private final Context mContext;
    private final BtHelper mBtHelper;
    private final BluetoothEventManager mBtEventManager;

    /**
     * The foreground activity context reference.
     */
    private Context mForegroundActivity;

    /**
     * Returns null and creates nothing when BtHelper has no adapter, so callers must check for
     * null before use.
     */
    public static BtManager getInstance(Context context) {
        BtHelper btHelper;
        BluetoothEventManager btEventManager;

        if (sInstance == null) {
            btHelper = BtHelper.getInstance();
            if (btHelper == null) {
                return null;
            }

            // Keeping only the application context stops the long-lived singleton from holding the
            // caller's activity.
            context = context.getApplicationContext();
            btEventManager = BluetoothEventManager.newInstance(context, false);
            sInstance = new BtManager(context, btHelper, btEventManager);
        }

        return (sInstance);
    }

    public BtHelper getBluetoothHelper() {
        return (mBtHelper);
    }

    public BluetoothEventManager getBluetoothEventManager() {
        return (mBtEventManager);
    }

    public Context getContext() {
        return mContext;
    }

    public Context getForegroundActivity() {
        return mForegroundActivity;
    }

    public boolean isForegroundActivity() {
        return (mForegroundActivity != null);
    }

    /**
     * A non-null context always replaces the stored one, while null clears the stored activity and
     * logs only when one was set.
     */
    public synchronized void setForegroundActivity(final Context context) {
        if (context != null) {
            Log.d(TAG, "setting foreground activity to non-null context");
            mForegroundActivity = context;
        } else if (mForegroundActivity != null) {
            Log.d(TAG, "setting foreground activity to null");
            mForegroundActivity = null;
        }
    }

    /**
     * Constructor
     */
    private BtManager(Context context, BtHelper bth, BluetoothEventManager btEventManager) {
        mContext = context;
        mBtHelper = bth;
        mBtEventManager = btEventManager;
    }
}
