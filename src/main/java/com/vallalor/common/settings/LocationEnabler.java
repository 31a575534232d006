/*
 * Keeps a toggle button and a toggle preference in step with the system location mode, and sends
 * the user to the system location screen when they tap it. resume registers a receiver for
 * mode-change broadcasts, takes the button and row container from the preference and draws the
 * current mode. pause unregisters the receiver. Each broadcast or refresh reads
 * Settings.Secure.LOCATION_MODE and passes it through handleLocationState, which sets enabled and
 * checked states. Where SystemStatus reports the global setting is in use, toggling writes the
 * mode directly. Otherwise taps open the settings screen and start a timer task that polls whether
 * location is on.
 */
package com.vallalor.common.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.vallalor.common.ConstantsVallalor;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.common.util.TimerTaskUtils;
import com.vallalor.common.util.UtilFunctions;
import com.vallalor.preference.TogglePreference;

/**
 * Serves as the listener for the button's checked changes, the preference's value changes and
 * clicks on the preference's row container.
 */
public class LocationEnabler implements CompoundButton.OnCheckedChangeListener,
        Preference.OnPreferenceChangeListener, View.OnClickListener {
    private RelativeLayout mPrefContainer;
    private Context mContext;

    private static final String MODE_CHANGING_ACTION = "com.android.settings.location.MODE_CHANGING";
    private static final String CURRENT_MODE_KEY = "CURRENT_MODE";
    private static final String NEW_MODE_KEY = "NEW_MODE";
    private static final String LOCATION_SWITCH_SETTINGS = "location_settings";
    private ToggleButton mSwitch;
    private TogglePreference mSwitchPreference;
    /**
     * True only after resume has attached this object as the button's checked listener, so
     * setSwitchChecked knows whether it has a listener to detach and restore.
     */
    private boolean mValidListener = false;
    /**
     * True between resume and pause; refreshLocationState and the restricted branch of
     * setLocationState only touch the UI while it is set.
     */
    private boolean mActive = false;
    private int mCurrentMode;
    private IntentFilter mIntentFilter;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // used for location setting item
            if (LocationManager.MODE_CHANGED_ACTION.equals(action)) {
                // A missing setting reads as LOCATION_MODE_OFF, so the UI then shows location as
                // off.
                int mode = Settings.Secure.getInt(mContext.getContentResolver(),
                        Settings.Secure.LOCATION_MODE,
                        Settings.Secure.LOCATION_MODE_OFF);
                // Restriction is read again on every broadcast rather than cached, so a change in
                // restriction shows at the next mode change.
                handleLocationState(mode, isRestricted());
            }
        }
    };

    /**
     * Each constructor only stores its arguments and builds the intent filter; resume reads
     * mSwitchPreference, so a preference must be supplied before resume is called.
     */
    public LocationEnabler(Context context, ToggleButton button) {
        mContext = context;
        mSwitch = button;
        init();
    }

    public LocationEnabler(Context context, TogglePreference preference) {
        mContext = context;
        mSwitchPreference = preference;
        init();
    }

    public LocationEnabler(Context context, TogglePreference preference,
            ToggleButton button) {
        mContext = context;
        mSwitchPreference = preference;
        mSwitch = button;
        init();
    }

    private void init() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
    }

    public void resume() {
        mActive = true;
        mContext.registerReceiver(mReceiver, mIntentFilter);

        // Replaces any button given to the constructor with the preference's own button, so later
        // calls work on the button inside the preference row.
        mSwitch = mSwitchPreference.getToggleButton();
        mPrefContainer = mSwitchPreference.getPrefContainer();
        mPrefContainer.setOnClickListener(this);

        if (mSwitch != null) {
            // The button is hidden, so taps land on the row container, whose click listener opens
            // the location settings screen.
            mSwitch.setVisibility(View.GONE);
            mSwitch.setOnCheckedChangeListener(this);
            mSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            mValidListener = true;
        } else {
            // Without a button, value changes arrive through onPreferenceChange instead of
            // onCheckedChanged.
            mSwitchPreference.setOnPreferenceChangeListener(this);
        }
        refreshLocationState(isRestricted());
    }

    public void pause() {
        // Must follow resume: Context.unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        mContext.unregisterReceiver(mReceiver);
        mActive = false;
    }

    private void handleLocationState(int mode, boolean restricted) {
        // mode is one of the Settings.Secure.LOCATION_MODE_* values

        boolean enabled = (mode != Settings.Secure.LOCATION_MODE_OFF);
        mSwitch.setEnabled(!restricted);

        // Enabled only when location is on and not restricted: mode OFF gives false whatever the
        // restriction; a non-off mode with restricted true also gives false.
        mSwitchPreference.setEnabled(!enabled ? false : (!restricted ? true
                : false));

        // Skips the write when the button already matches, so no checked-change event is produced
        // for an unchanged state.
        if (enabled != mSwitch.isChecked()) {
            setSwitchChecked(enabled);
        }
    }

    private void setSwitchChecked(boolean checked) {
        if (checked != mSwitch.isChecked()) {
            if (mValidListener) {
                // Detaching first keeps a programmatic setChecked from reaching onCheckedChanged,
                // which would otherwise write a mode or open the settings screen.
                mSwitch.setOnCheckedChangeListener(null);
            }
            mSwitch.setChecked(checked);
            if (mValidListener) {
                mSwitch.setOnCheckedChangeListener(this);
            }
        }
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals(LOCATION_SWITCH_SETTINGS)) {
            // Expects a Boolean value for the location_settings key; returning true lets the
            // preference store the new value.
            setSwitchChecked((Boolean) newValue);
        }
        return true;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mSwitch.setChecked(!isChecked);

        // Global path: checked maps to LOCATION_MODE_HIGH_ACCURACY and unchecked to
        // LOCATION_MODE_OFF, so any other mode is replaced by one of these two.
        if (SystemStatus.isUseGlobalSetting()) {

            if (isChecked) {
                setLocationState(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            } else {
                setLocationState(Settings.Secure.LOCATION_MODE_OFF);
            }

            // setLocationState has already scheduled doenableSwitch 2000 ms ahead through
            // refreshLocationState, so the button stays disabled for about two seconds after a
            // change.
            mSwitch.setEnabled(false);
        } else {

            if (mContext != null) {
                if (PackageUtil.isInstalledExtApp(mContext,
                        ConstantsVallalor.ACTIVITY_VALLALOR_LAUNCHER_ALL_APP_ACTIVITY)) {
                    this.onPreferenceClick();
                } else {
                    this.onPreferenceClick();
                }
            }
        }
    }

    private void doenableSwitch() {
        boolean restricted = isRestricted();
        mSwitch.setEnabled(!restricted);
        mSwitchPreference.setEnabled(!restricted);
    }

    private void enableSwitch(int mode, boolean force) {
        // force true re-enables at once; otherwise the re-enable waits 2000 ms.
        if (true == force) {
            doenableSwitch();
        } else {
            // new Handler() binds to the calling thread's looper, so this branch must run on a
            // thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    doenableSwitch();
                }
            }, 2000);
        }
    }

    public void onPreferenceClick() {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The action given to the constructor is replaced here, so the intent targets the location
        // source settings screen.
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        UtilFunctions.empStartActivty(mContext, intent);

        // Passes the on-state from before the user acts; the timer task reports the later state
        // through isGranted.
        startListener(mContext, isLocationOn());
    }

    @Override
    public void onClick(View v) {

        if (mContext != null) {
            if (PackageUtil.isInstalledExtApp(mContext,
                    ConstantsVallalor.ACTIVITY_VALLALOR_LAUNCHER_ALL_APP_ACTIVITY)) {
                this.onPreferenceClick();
            } else {
                this.onPreferenceClick();
            }
        }
    }

    private boolean isLocflag = false;

    private void Locationshare(boolean mIslocfllag) {
        // Stores true under key isLocflag in a private preferences file of the same name; commit
        // writes synchronously before returning.
        SharedPreferences sp = mContext.getSharedPreferences("isLocflag",
                Context.MODE_PRIVATE);// get the object of "SharedPreferences"
                                      // and set mode is Private only this
                                      // application can use it.
        sp.edit().putBoolean("isLocflag", true)
                .commit();/* put data and save it */

    }

    private boolean getLocation() {
        SharedPreferences lsp = mContext.getSharedPreferences("isLocflag",
                Context.MODE_PRIVATE);
        // Reads false until Locationshare has written the flag.
        isLocflag = lsp.getBoolean("isLocflag", false);
        return isLocflag;
    }

    private boolean isRestricted() {
        return UtilFunctions.isRestricted(mContext);
    }

    private void refreshLocationState(boolean restricted) {
        if (true == mActive) {
            int mode = Settings.Secure.getInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);

            // Draws the current mode first, then re-enables the controls with the 2000 ms delay.
            handleLocationState(mode, restricted);
            enableSwitch(mode, false);
        }
    }

    private void setLocationState(int mode) {
        if (isRestricted()) {
            // if the user is currently restricted, he can't toggle the location
            // state.  But let's request the current state from settings, in case
            // it has changed in the meantime.
            int curState = Settings.Secure.getInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            // A restricted user writes nothing; the UI is only redrawn from the stored mode, and
            // only while resumed.
            if (mActive) {
                handleLocationState(curState, isRestricted());
            }
        } else {
            mCurrentMode = Settings.Secure.getInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            // Receivers learn the old and new mode before the write, and only those holding
            // WRITE_SECURE_SETTINGS get the broadcast.
            Intent intent = new Intent(MODE_CHANGING_ACTION);
            intent.putExtra(CURRENT_MODE_KEY, mCurrentMode);
            intent.putExtra(NEW_MODE_KEY, mode);
            mContext.sendBroadcast(intent, android.Manifest.permission.WRITE_SECURE_SETTINGS);
            Settings.Secure.putInt(mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, mode);
            // Passes false without asking again, since this branch is reached only when
            // isRestricted returned false.
            refreshLocationState(false);
        }

    }

    private boolean isLocationOn() {
        int mode = Settings.Secure.getInt(mContext.getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        // Any mode other than OFF counts as on, including battery-saving and device-only modes.
        return (mode != Settings.Secure.LOCATION_MODE_OFF);
    }

    private void startListener(Context context, boolean curState) {
        // The task's isGranted check reads the live location mode each time it is called.
        TimerTaskUtils.MyTimerTask task = new TimerTaskUtils.MyTimerTask(context, curState) {
            @Override
            public boolean isGranted() {
                return isLocationOn();
            }
        };
        TimerTaskUtils.startListener(task);
    }
}
