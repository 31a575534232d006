/*
 * Keeps a Wi-Fi toggle (a ToggleButton, a TogglePreference, or both) in step with the system Wi-Fi
 * radio, and shows the connected network name as the preference summary. resume registers
 * mReceiver for Wi-Fi state, supplicant state, network state and airplane-mode broadcasts and
 * wires the listeners; pause must follow to unregister it. User toggles go through
 * onCheckedChanged, which checks airplane mode and asks WifiManager to change the radio.
 * Broadcasts come back through handleWifiStateChanged and handleStateChanged to update the switch
 * and summary. mStateMachineEvent marks switch changes made by code so onCheckedChanged ignores
 * them, and mConnected stops supplicant broadcasts from touching the summary while connected.
 */
package com.vallalor.common.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.vallalor.common.R;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.common.util.PrivateApis;
import com.vallalor.common.util.UtilFunctions;
import com.vallalor.preference.TogglePreference;

import java.util.concurrent.atomic.AtomicBoolean;

public class WifiEnabler
    implements
        CompoundButton.OnCheckedChangeListener,
        Preference.OnPreferenceChangeListener,
        View.OnClickListener {
    private static final String TAG = "WifiEnabler";
    /**
     * Key that onPreferenceChange compares against; changes from preferences with any other key
     * are accepted but leave the switch alone.
     */
    private static final String WIFI_SWITCH_SETTINGS = "wifi_settings";

    private Context mContext;

    private WifiManager mWifiManager;
    private ToggleButton mSwitch;
    private RelativeLayout mPrefContainer;
    /**
     * Summary the preference had at construction, restored in place of the network name while
     * airplane mode is on.
     */
    private CharSequence mOriginalSummary;

    private TogglePreference mSwitchPreference;

    /**
     * True only while setSwitchChecked changes the button itself, so the onCheckedChanged callback
     * that change triggers returns early instead of requesting the radio change a second time.
     */
    private boolean mStateMachineEvent;

    private IntentFilter mIntentFilter;

    /**
     * Set from each network-state broadcast; while it is true, supplicant-state broadcasts leave
     * the summary as it is.
     */
    private AtomicBoolean mConnected = new AtomicBoolean(false);

    /**
     * Preference-only form; mSwitch stays null until resume takes the preference's own button, and
     * cp must be non-null because its summary is read here.
     */
    public WifiEnabler(Context context, TogglePreference cp) {
        mContext = context;
        mSwitchPreference = cp;
        mOriginalSummary = mSwitchPreference.getSummary();
        init(context);
    }

    /**
     * Button-only form; with no preference, mOriginalSummary stays null and the summary updates in
     * enableWifiButton and handleStateChanged are skipped.
     */
    public WifiEnabler(Context context, ToggleButton Swithc) {
        mContext = context;
        mSwitch = Swithc;
        init(context);
    }

    public WifiEnabler(Context context, TogglePreference cp, ToggleButton Swithc) {
        mContext = context;
        mSwitchPreference = cp;
        mSwitch = Swithc;
        mOriginalSummary = mSwitchPreference.getSummary();
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // The manager comes from the application context; the filter holds the four actions that
        // mReceiver dispatches on.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(
            Context.WIFI_SERVICE);
        mIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    }

    /**
     * Requires mSwitchPreference. With check false the summary is cleared. Otherwise the SSID is
     * cleaned up and shown, or replaced by the status_bar_wifi_availiable string when no usable
     * name or address exists.
     */
    private void setSummary(boolean check) {
        if (true == check) {
            String ssid = mWifiManager.getConnectionInfo()
                                      .getSSID();
            int ipaddress = mWifiManager.getConnectionInfo()
                                        .getIpAddress();
            if (ssid != null) {
                Log.d(TAG, "ssid=(" + ssid + ")");
                // Surrounding quotes are removed, e.g. "\"Office\"" (length 8) becomes
                // substring(1, 7), which is Office.
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                // A zero IP address, or an SSID of at most three characters starting with 0x (such
                // as "0x"), shows the generic string instead of a name; with a non-zero address
                // only the "<unknown ssid>" placeholder is replaced.
                if (ipaddress == 0 || (ssid.startsWith("0x") && ssid.length() <= 3)) {
                    ssid = mContext.getResources()
                                   .getString(R.string.status_bar_wifi_availiable);
                } else {
                    if (ssid.equals("<unknown ssid>")) {
                        ssid = mContext.getResources()
                                       .getString(R.string.status_bar_wifi_availiable);
                    }
                }
                mSwitchPreference.setSummary(ssid);
            } else {
                mSwitchPreference.setSummary(R.string.status_bar_wifi_availiable);
            }
        } else {
            mSwitchPreference.setSummary(null);
        }
    }

    public void resume() {
        // Registration happens on every resume, so each resume needs a matching pause.
        mContext.registerReceiver(mReceiver, mIntentFilter);
        // When there is a preference, the button is taken from it on every resume and replaces
        // any button passed to the constructor.
        if (mSwitchPreference != null) {
            mSwitch = mSwitchPreference.getToggleButton();
        }
        WifiManager wifimanager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // The initial checked state comes from the radio's current enabled flag, read before the
        // change listener is attached, so this does not trigger onCheckedChanged.
        mSwitch.setChecked(wifimanager.isWifiEnabled());

        mSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        if (mSwitchPreference != null) {
            // Clicks on the preference row go to onClick, which opens the Wi-Fi settings screen.
            mPrefContainer = mSwitchPreference.getPrefContainer();
            mPrefContainer.setOnClickListener(this);
        }

        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(this);
        } else {
            // The preference change listener is used only when no button exists.
            mSwitchPreference.setOnPreferenceChangeListener(this);
        }
        // Refreshes the summary first, then applies airplane mode, which may uncheck and disable
        // the switch.
        enableWifiButton(true);
        enableWifiCheckBox();
    }

    public void pause() {
        // Must follow a resume; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mContext.unregisterReceiver(mReceiver);
        mSwitch.setOnCheckedChangeListener(null);
    }


    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Do nothing if called as a result of a state machine event
        if (mStateMachineEvent) {
            return;
        }

        setPreferenceChecked(isChecked);

        // The global setting is read with a default of 0, so a missing value counts as airplane
        // mode off.
        boolean airplaneMode =
                        Settings.Global.getInt(mContext.getContentResolver(),
                            Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

        boolean radioAllowed = true;
        if (airplaneMode) {
            // In airplane mode Wi-Fi may still be switched on only when this check reports "wifi"
            // among the radios it allows.
            radioAllowed =
                            PrivateApis.airplaneToggableRadioModesContainsMode(mContext, "wifi");
        }

        if (isChecked && !radioAllowed) {
            // Show toast message if Wi-Fi is not allowed in airplane mode
            Toast.makeText(mContext, R.string.wifi_in_airplane_mode, Toast.LENGTH_SHORT)
                 .show();
            // Reset switch to off.
            buttonView.setChecked(false);
            setPreferenceChecked(false);
            return;
        }


        if (isChecked) {
            PrivateApis.disableWifiApState(mContext);
        }

        enableWifiButton(false);
        // No request is sent when the radio already matches, such as when resume checks the button
        // to the current state.
        if (mWifiManager.isWifiEnabled() == isChecked) {
            return;
        }
        try {
            // A false result reverts the switch through setSwitchChecked, so there is no re-entry,
            // and opens Wi-Fi settings; an exception is only logged before settings open, and the
            // switch keeps the user's choice.
            if (!mWifiManager.setWifiEnabled(isChecked)) {
                // Error
                setSwitchChecked(!isChecked);
                enableWifiButton(true);
                onPreferenceClick();
            }
        } catch (Exception e) {
            Log.e(TAG, "onCheckedChanged: ", e);
            onPreferenceClick();
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                handleWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN));
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                // Supplicant state only updates the summary while not connected
                if (!mConnected.get()) {
                    handleStateChanged(WifiInfo.getDetailedStateOf((SupplicantState) intent
                                               .getParcelableExtra(WifiManager.EXTRA_NEW_STATE)));
                }
            }

            else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = (NetworkInfo) intent
                                                       .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // mConnected is updated before the summary refresh so that later supplicant
                // broadcasts see it.
                mConnected.set(info.isConnected());
                handleStateChanged(info.getDetailedState());
            }

            else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                enableWifiCheckBox();
            }
        }
    };

    private void handleWifiStateChanged(int state) {
        // While airplane mode is on, radio-state broadcasts are ignored and the switch keeps the
        // state enableWifiCheckBox gave it.
        if (Settings.Global.getInt(mContext.getContentResolver(),
            Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            return;
        }

        // Transitional states only refresh the summary. ENABLED checks the switch, while DISABLED
        // and any unknown state uncheck it.
        switch (state) {
            case WifiManager.WIFI_STATE_ENABLING:
                enableWifiButton(false);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                setSwitchChecked(true);
                enableWifiButton(true);
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                enableWifiButton(false);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                setSwitchChecked(false);
                enableWifiButton(true);
                break;
            default:
                setSwitchChecked(false);
                enableWifiButton(true);
                break;
        }
    }

    /**
     * Writes only when the state differs, and needs a non-null mSwitch; the flag stops the
     * resulting callback from sending a radio request.
     */
    private void setSwitchChecked(boolean checked) {
        if (checked != mSwitch.isChecked()) {
            mStateMachineEvent = true;
            mSwitch.setChecked(checked);
            mStateMachineEvent = false;
        }
    }

    /**
     * With airplane mode on, the switch is unchecked and disabled; the original summary is
     * restored only in the preference-only case.
     */
    private void enableWifiCheckBox() {
        boolean isAirplaneMode =
                        Settings.Global.getInt(mContext.getContentResolver(),
                            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        if (!isAirplaneMode) {

            setSwitchEnabled(true);
        } else {
            if (mSwitch == null) {
                mSwitchPreference.setSummary(mOriginalSummary);
            }
            setSwitchChecked(false);
            enableWifiButton(false);
            setSwitchEnabled(false);
        }
    }

    /**
     * When a button exists it takes precedence over the preference for the enabled state.
     */
    private void setSwitchEnabled(boolean enabled) {
        if (mSwitch != null) {
            mSwitch.setEnabled(enabled);
        } else {
            mSwitchPreference.setEnabled(enabled);
        }
    }

    private void setPreferenceChecked(boolean checked) {
        if (mSwitchPreference == null) {
            return;
        }
        mSwitchPreference.setChecked(checked);
    }

    /**
     * Refreshes the summary from the button's checked state, and only when both a button and a
     * preference exist.
     */
    private void enableWifiButton(boolean enable) {
        if (mSwitch != null && mSwitchPreference != null) {
            setSummary(mSwitch.isChecked());
        }
    }

    /**
     * Always returns true so the preference keeps the new value; value must be a Boolean for the
     * cast to succeed.
     */
    public boolean onPreferenceChange(Preference preference, Object value) {
        String key = preference.getKey();
        if (key.equals(WIFI_SWITCH_SETTINGS)) {
            setSwitchChecked((Boolean) value);
        }

        return true;
    }

    private void handleStateChanged(NetworkInfo.DetailedState state) {
        // The detailed state itself is not examined: the summary depends only on airplane mode and
        // the button's checked state.
        if (mSwitchPreference == null) {
            return;
        }
        boolean isAirplaneMode =
                        Settings.Global.getInt(mContext.getContentResolver(),
                            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        if (isAirplaneMode) {
            mSwitchPreference.setSummary(mOriginalSummary);
        } else {
            setSummary(mSwitch.isChecked());
        }
    }

    public void onPreferenceClick() {
        // The target is the first intent PackageUtil finds for the system Wi-Fi settings action.
        Intent intent = PackageUtil.getFirstIntent(mContext, Settings.ACTION_WIFI_SETTINGS);
        UtilFunctions.empStartActivty(mContext, intent);
    }

    @Override
    public void onClick(View v) {
        onPreferenceClick();

    }
}
