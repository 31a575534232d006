/*
 * Mirrors the global airplane-mode setting onto a toggle preference and its hidden toggle button.
 * resume reads the setting into both views, then registers a service-state listener and a settings
 * observer, and each of them re-reads the setting the same way; pause removes those registrations,
 * so the two calls go in pairs. A preference change writes the setting directly when
 * SystemStatus.isUseGlobalSetting is true. Otherwise the change, like a row tap, opens a system
 * settings screen and hands TimerTaskUtils a task built with the state read at launch.
 */
package com.vallalor.common.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.preference.Preference;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.vallalor.common.ConstantsVallalor;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.common.util.PrivateApis;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.common.util.TimerTaskUtils;
import com.vallalor.common.util.UtilFunctions;
import com.vallalor.preference.TogglePreference;

public class AirplaneModeEnabler implements Preference.OnPreferenceChangeListener, View.OnClickListener {
    private final Context mContext;
    private final TogglePreference mCheckBoxPref;
    /**
     * Compared exactly with Build.MODEL, and only on API 26, to open the main settings screen
     * instead of the airplane-mode one.
     */
    private final String HTC_10_BUILD_MODEL = "HTC 10";
    private boolean isAirflag = false;
    private ToggleButton mSwitch;
    private RelativeLayout mPrefContainer;
    private TelephonyManager mTelephonyManager;

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        // Service state changes are used to pick up airplane mode state changes.
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            onAirplaneModeChanged();
        }
    };

    /**
     * new Handler() binds to the Looper of the thread running the constructor, so the enabler must
     * be built on a Looper thread, and onChange runs there.
     */
    private final ContentObserver mAirplaneModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            onAirplaneModeChanged();
        }
    };

    public AirplaneModeEnabler(Context context, TogglePreference airplaneModeCheckBoxPreference) {
        mContext = context;
        mCheckBoxPref = airplaneModeCheckBoxPreference;
        mSwitch = mCheckBoxPref.getToggleButton();
        mSwitch.setVisibility(View.GONE);
        mPrefContainer = mCheckBoxPref.getPrefContainer();
        mCheckBoxPref.setEnabled(true);
        mSwitch.setEnabled(true);
        // Not persisted: the checked value is read from Settings.Global on each resume and
        // callback, not from a stored preference value.
        airplaneModeCheckBoxPreference.setPersistent(false);

        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Syncs both views before registering callbacks, so they show the current state even if no
     * change event arrives.
     */
    public void resume() {
        boolean isChecked = isAirplaneModeOn(mContext);
        mCheckBoxPref.setChecked(isChecked);
        mSwitch.setChecked(isChecked);

        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        mCheckBoxPref.setOnPreferenceChangeListener(this);
        // On the Vallalor S2 the row gets no click listener.
        if (!SystemStatus.isVallalorS2Device()) {
            mPrefContainer.setOnClickListener(this);
        }

        // Register for changes in Airplane Mode on/off content settings.
        mContext.getContentResolver()
                .registerContentObserver(Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON),
                        true, mAirplaneModeObserver);
    }

    public void pause() {
        mCheckBoxPref.setOnPreferenceChangeListener(null);

        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        mContext.getContentResolver().unregisterContentObserver(mAirplaneModeObserver);
    }

    /**
     * A missing key reads as 0, meaning off; any non-zero value, such as 1, counts as on.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Writes the airplane mode setting, updates the UI and broadcasts the change.
     */
    private void setAirplaneModeOn(boolean enabling) {
        // Change the system setting
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON,
                enabling ? 1 : 0);
        // Update the UI to reflect system setting
        mCheckBoxPref.setChecked(enabling);
        mSwitch.setChecked(enabling);

        // Post the intent
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The "state" extra carries the new value, for example true after enabling, to receivers
        // of ACTION_AIRPLANE_MODE_CHANGED.
        intent.putExtra("state", enabling);
        mContext.sendBroadcast(intent);
    }

    /**
     * Both callbacks end here and ignore their arguments, re-reading the setting so that the
     * preference and the toggle match the stored value.
     */
    private void onAirplaneModeChanged() {
        boolean isChecked = isAirplaneModeOn(mContext);
        mCheckBoxPref.setChecked(isChecked);
        mSwitch.setChecked(isChecked);
    }

    /**
     * Called when someone clicks on the checkbox preference.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Boolean.parseBoolean is true only for "true", in any letter case, so an unset or other
        // property value takes the normal path below.
        if (Boolean.parseBoolean(PrivateApis.SystemPropertiesExposed.get("ril.cdma.inecmmode"))) {
            // In ECM mode, do not update database at this point
        } else {
            // With global settings in use the value is written directly. Otherwise both branches
            // below call onPreferenceClick, so the installed-app check does not change the
            // outcome.
            if (SystemStatus.isUseGlobalSetting()) {
                setAirplaneModeOn((Boolean) newValue);
            } else {
                if (mContext != null) {
                    if (mContext != null) {
                        if (PackageUtil.isInstalledExtApp(mContext,
                                ConstantsVallalor.ACTIVITY_VALLALOR_LAUNCHER_ALL_APP_ACTIVITY)) {
                            onPreferenceClick();

                        } else {
                            // Open airplane mode option in native setting
                            onPreferenceClick();

                        }
                    }

                }
            }
        }

        // Returning true lets the preference take the new checked value even when nothing was
        // written; the callbacks reset it from the setting on the next change event.
        return true;
    }

    /**
     * Opens the general settings screen on an HTC 10 running API 26, and the airplane-mode screen
     * otherwise, in a new cleared task because the context need not be an activity. It then starts
     * the timer listener with the current setting. An ActivityNotFoundException from the start is
     * logged, and no listener is started.
     */
    public void onPreferenceClick() {
        try {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && Build.MODEL.equals(HTC_10_BUILD_MODEL)) {

				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				UtilFunctions.empStartActivty(mContext,intent);
			} else {
	            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				UtilFunctions.empStartActivty(mContext,intent);
			}
				
            // Read right after the launch, so the task receives the state from before the user
            // acts on the opened screen.
            boolean airplaneModeCur = isAirplaneModeOn(mContext);
            startListener(mContext, airplaneModeCur);
        } catch (ActivityNotFoundException e) {
            Log.e("AirplaneModeEnabler", "Setting screen not found due to: " + e.fillInStackTrace());
        }
    }

    @Override
    public void onClick(View arg0) {
        // Both branches call onPreferenceClick, so a row tap with a non-null context opens the
        // settings screen.
        if (mContext != null) {
            if (PackageUtil.isInstalledExtApp(mContext,
                    ConstantsVallalor.ACTIVITY_VALLALOR_LAUNCHER_ALL_APP_ACTIVITY)) {
                onPreferenceClick();
            } else {
                onPreferenceClick();

            }
        }
    }

    /**
     * Wraps the launch-time state in a MyTimerTask whose isGranted re-reads the live setting each
     * time it is called.
     */
    private void startListener(final Context ctx, final boolean curState) {
        TimerTaskUtils.startListener(new TimerTaskUtils.MyTimerTask(ctx, curState) {

            @Override
            public boolean isGranted() {
                return AirplaneModeEnabler.isAirplaneModeOn(ctx);
            }

        });
    }
}
