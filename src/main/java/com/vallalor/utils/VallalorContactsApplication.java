/*
 * Application entry point that, on creation, stores itself as the static instance and gives the
 * application context to GlobalEnv. It then sets up Glide, starts the emergency and smartcover
 * sync listener services, posts the stored cover status and opens the Bluetooth LE server. The
 * static init repeats only the GlobalEnv and Glide steps, for callers that have just a Context.
 * getInstance returns whatever instance is stored, and creates one if none is.
 */
package com.vallalor.utils;

import android.content.Context;

import com.vallalor.common.util.Log;
import com.vallalor.common.util.SApp;
import com.vallalor.common.util.UtilFunctions;
import com.vallalor.emergency.bluetooth.ble.BleManager;
import com.vallalor.emergency.emg.EmergencyRealTimeSyncBleServiceByLauncher;
import com.vallalor.emergency.emg.EmergencyRealTimeSyncServiceByLauncher;
import com.vallalor.smartcoverlib.base.data.CoverDataInteractor;
import com.vallalor.smartcoverlib.base.sync.SmartcoverRealTimeSyncServiceByLauncher;
import com.mediatek.contacts.GlobalEnv;

public class VallalorContactsApplication extends SApp {
    private static final String TAG = VallalorContactsApplication.class.getSimpleName();

    private static VallalorContactsApplication instance;

    public void onCreate() {
        super.onCreate();
        instance = this;
        GlobalEnv.setApplicationContext(getApplicationContext());
        Log.d(TAG, "setupGlide");
        UtilFunctions.setupGlide(this, 8, 20);
        // The provider sync listeners and, on cover phones, the Bluetooth SOS button server.
        EmergencyRealTimeSyncServiceByLauncher.startEmergencyRealTimeSyncListen(this);
        EmergencyRealTimeSyncBleServiceByLauncher.startEmergencyRealTimeSyncListen(this);
        SmartcoverRealTimeSyncServiceByLauncher.startSmartcoverRealTimeSyncListen(this);
        // Posts the stored cover status for the cover-aware screens and services.
        new CoverDataInteractor(this).loadCoverStatus(null);
        BleManager.openBleServer(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the instance is already set for code that
        // runs between the two steps.
        instance = this;
    }

    @Override
    protected boolean isDebugMode() {

        // Always reports debug mode to the base class.
        return true;
    }

    @Override
    protected String hostPath() {
        return "contacts";
    }

    public static void init(Context c) {
        // The context is reduced to its application context first, so an activity context passed
        // here is not kept by GlobalEnv or Glide.
        Context appContext = c.getApplicationContext();
        GlobalEnv.setApplicationContext(appContext);
        Log.d(TAG, "setupGlide");
        UtilFunctions.setupGlide(appContext, 8, 20);
    }

    public static VallalorContactsApplication getInstance() {
        // Only used when attachBaseContext has not run yet; attachBaseContext later overwrites this field.
        if (instance == null) {
            instance = new VallalorContactsApplication();
        }
        return instance;
    }
}
