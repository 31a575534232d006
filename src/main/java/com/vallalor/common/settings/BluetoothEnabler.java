/*
 * Keeps a toggle button in step with the default Bluetooth adapter and turns the adapter on or off
 * when the user flips the toggle. The three constructors take a bare toggle, a preference's
 * toggle, or a preference plus a separate toggle, and all of them end in init. resume attaches the
 * checked listener, syncs from getState and registers for ACTION_STATE_CHANGED broadcasts, which
 * are routed to handleStateChanged; pause undoes this. mUpdateStatusOnly and the listener
 * detaching in setChecked keep state-driven checks from being taken as user requests.
 */
package com.vallalor.common.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.vallalor.common.R;
import com.vallalor.common.util.PrivateApis;
import com.vallalor.common.util.UtilFunctions;
import com.vallalor.preference.TogglePreference;

public final class BluetoothEnabler implements CompoundButton.OnCheckedChangeListener,
        Preference.OnPreferenceChangeListener, View.OnClickListener {
    private static final String TAG = "BluetoothEnabler";

    private static final String BLUETOOTH_SWITCH_SETTINGS = "bluetooth_settings";

    private final Context mContext;
    private ToggleButton mSwitch;
    private RelativeLayout mPrefContainer;
    /**
     * Null on a device without Bluetooth; each use in this class checks for null first.
     */
    BluetoothAdapter mBluetoothAdapter;

    /**
     * True from resume, when a switch exists, until pause. It decides whether setChecked and
     * setSwitch reattach this object as the checked listener.
     */
    private boolean mValidListener;
    /**
     * Raised only around the programmatic checks for STATE_ON and STATE_OFF, so onCheckedChanged
     * skips enable() and disable() for them.
     */
    private boolean mUpdateStatusOnly = false;

    private TogglePreference mSwitchPreference;

    private IntentFilter mIntentFilter;

    /**
     * Tells us if Bluetooth is on or off.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields Integer.MIN_VALUE, which falls to the default case: the
            // switch is unchecked and enabled.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            handleStateChanged(state);
        }
    };

    public BluetoothEnabler(Context context, ToggleButton toggle) {
        mContext = context;
        mSwitch = toggle;

        init();
    }

    public BluetoothEnabler(Context context, TogglePreference preference) {
        mContext = context;
        mSwitchPreference = preference;
        mSwitch = mSwitchPreference.getToggleButton();

        init();
    }

    public BluetoothEnabler(Context context, TogglePreference preference, ToggleButton togglebtn) {
        mContext = context;
        mSwitchPreference = preference;
        mSwitch = togglebtn;

        init();
    }

    private void init() {
        mValidListener = false;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Without an adapter the switch is disabled here; resume disables it again and returns
            // before registering anything.
            mSwitch.setEnabled(false);
        }

        mIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    public void resume() {
        if (mBluetoothAdapter == null) {
            mSwitch.setEnabled(false);
            return;
        }

        // With a preference, this replaces any switch installed earlier through setSwitch.
        if (mSwitchPreference != null) {
            // Re-read on every resume, replacing any toggle given to a constructor or to
            // setSwitch.
            mSwitch = mSwitchPreference.getToggleButton();
            mPrefContainer = mSwitchPreference.getPrefContainer();
            mPrefContainer.setOnClickListener(this);
        }

        if (mSwitch != null) {
            // Consume clicks on the toggle itself; state changes go through the checked listener
            mSwitch.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                }
            });
            mSwitch.setOnCheckedChangeListener(this);
            mValidListener = true;
        } else {
            mSwitchPreference.setOnPreferenceChangeListener(this);
        }

        // Syncs from the adapter before registering the receiver, so later broadcasts start from
        // the current state.
        handleStateChanged(mBluetoothAdapter.getState());

        mContext.registerReceiver(mReceiver, mIntentFilter);
    }

    public void pause() {
        // The checked listener is cleared first. The early return below matches resume, which
        // registers the receiver only when an adapter exists.
        mSwitch.setOnCheckedChangeListener(null);
        mValidListener = false;
        if (mBluetoothAdapter == null) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
    }

    public void setSwitch(ToggleButton toggle) {
        if (mSwitch == toggle) {
            return;
        }
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch = toggle;
        mSwitch.setOnCheckedChangeListener(mValidListener ? this : null);

        // Example: STATE_TURNING_ON makes isOn and isOff both false, so the new switch shows
        // unchecked and disabled. With no adapter the state is treated as off.
        int bluetoothState = BluetoothAdapter.STATE_OFF;
        if (mBluetoothAdapter != null) {
            bluetoothState = mBluetoothAdapter.getState();
        }

        boolean isOn = bluetoothState == BluetoothAdapter.STATE_ON;
        boolean isOff = bluetoothState == BluetoothAdapter.STATE_OFF;

        setChecked(isOn);
        mSwitch.setEnabled(isOn || isOff);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // In airplane mode, Bluetooth may be turned on only if the list of radios that can be
        // toggled in airplane mode includes it.
        boolean airplaneMode = Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

        boolean bluetoothAllowed = true;
        if (airplaneMode) {
            bluetoothAllowed = PrivateApis.airplaneToggableRadioModesContainsMode(mContext,
                    Settings.Global.RADIO_BLUETOOTH);
        }

        if (isChecked && !bluetoothAllowed) {
            Toast.makeText(mContext, R.string.wifi_in_airplane_mode, Toast.LENGTH_SHORT).show();

            // Reset switch to off.
            buttonView.setChecked(false);
            // If this listener is still attached to buttonView, the reset above re-enters this
            // method with false and runs the off path before this return.
            return;
        }

        if (!(mBluetoothAdapter == null)) {
            if (!mUpdateStatusOnly) {
                if (isChecked) {
                    mBluetoothAdapter.enable();
                } else {
                    mBluetoothAdapter.disable();
                }
            }
        }

        // The switch stays disabled until a final state arrives. If the adapter already reports
        // STATE_ON or STATE_OFF, the call below re-enables it; otherwise the receiver does so on a
        // later broadcast.
        mSwitch.setEnabled(false);

        if (mBluetoothAdapter != null) {
            handleStateChanged(mBluetoothAdapter.getState());
        } else {
            mSwitch.setChecked(false);
            mSwitch.setEnabled(true);
        }

    }

    /**
     * Transitional states only disable the switch. ON and OFF set the check with mUpdateStatusOnly
     * raised and then re-enable the switch; any other value unchecks and enables it without
     * raising the flag.
     */
    void handleStateChanged(int state) {
        if (mSwitch == null) {
            return;
        }
        switch (state) {
        case BluetoothAdapter.STATE_TURNING_ON:
            mSwitch.setEnabled(false);
            break;
        case BluetoothAdapter.STATE_ON:
            mUpdateStatusOnly = true;
            setChecked(true);
            mSwitch.setEnabled(true);
            mUpdateStatusOnly = false;
            break;
        case BluetoothAdapter.STATE_TURNING_OFF:
            mSwitch.setEnabled(false);
            break;
        case BluetoothAdapter.STATE_OFF:
            mUpdateStatusOnly = true;
            setChecked(false);
            mSwitch.setEnabled(true);
            mUpdateStatusOnly = false;
            break;
        default:
            setChecked(false);
            mSwitch.setEnabled(true);
        }
    }

    private void setChecked(boolean isChecked) {
        // Equal states are skipped. Otherwise the listener is detached around the change, so the
        // change is not taken as a user request to enable or disable the adapter.
        if (isChecked != mSwitch.isChecked()) {
            if (mValidListener) {
                mSwitch.setOnCheckedChangeListener(null);
            }
            mSwitch.setChecked(isChecked);
            if (mValidListener) {
                mSwitch.setOnCheckedChangeListener(this);
            }
        }
    }

    public void onPreferenceClick() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // setAction replaces ACTION_MAIN, so the intent opens the system Bluetooth settings;
        // NEW_TASK allows the start from a non-activity context.
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UtilFunctions.empStartActivty(mContext,intent);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {

        final String key = preference.getKey();
        // Only the preference keyed bluetooth_settings moves the toggle. Every change is accepted
        // by returning true.
        if (BLUETOOTH_SWITCH_SETTINGS.equals(key)) {
            setChecked((Boolean) value);
        }

        return true;
    }

    @Override
    public void onClick(View arg0) {
        onPreferenceClick();
    }

}
