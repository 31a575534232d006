/*
 * A list-item widget that shows whether Wi-Fi is on, an icon and the connected network name, and
 * lets the user toggle the radio. initializeParameters obtains WifiManager and sets the title.
 * initializeListeners registers mIntentReceiver for Wi-Fi state, network state, RSSI and
 * airplane-mode broadcasts, and unregisterReceiver must be called later to release it. Each state,
 * network or airplane broadcast re-runs updateUI, which reads the current state back from
 * WifiManager. toggleState sends enable or disable requests off the calling thread, and a click
 * opens the Wi-Fi settings screen.
 */
package com.vallalor.common.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.vallalor.common.R;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.common.util.UtilFunctions;

public class WifiSwitchWidget extends LisItemSwitchWidget {
    private static final String TAG = WifiSwitchWidget.class.getSimpleName();
    protected WifiManager wifiManager;
    /**
     * Cleared on each Wi-Fi state broadcast.
     */
    private boolean wifiPending;

    public WifiSwitchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "Creation");
    }

    @Override
    protected void initializeParameters() {
        super.initializeParameters();
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mTitle.setText(R.string.quick_setting_wifi);
        mTitle.setSelected(true);
    }

    @Override
    protected void initializeListeners() {
        super.initializeListeners();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentfilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentfilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

        intentfilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // Registered on getContext(); it stays registered until unregisterReceiver is called.
        getContext().registerReceiver(mIntentReceiver, intentfilter);

        Log.d(TAG, "initializeListeners mIntentReceiver:" + mIntentReceiver);
    }

    @Override
    public void updateUI() {
        int state = wifiManager.getWifiState();
        Log.d(TAG, "getWifiState: " + state);

        // The switch uses isOn, which counts ENABLING, DISABLING and unknown as on, while the icon
        // and subtitle change only for ENABLED.
        mSwitchButton.setChecked(isOn(mContext));

        int res = R.drawable.status_wlan_0;
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            res = R.drawable.status_wlan_3;

            String ssid = wifiManager.getConnectionInfo()
                                     .getSSID();
            int ipaddress = wifiManager.getConnectionInfo()
                                       .getIpAddress();
            if (ssid != null) {
                Log.d(TAG, "ssid=(" + ssid + ")");
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                if (ipaddress == 0 || (ssid.startsWith("0x") && ssid.length() <= 3)) {
                    ssid = getResources().getString(R.string.status_bar_wifi_availiable);
                } else {
                    if (ssid.equals("<unknown ssid>")) {
                        ssid = mContext.getResources()
                                       .getString(R.string.status_bar_wifi_availiable);
                    }
                }

                mSubTitle.setText(ssid);
            } else {
                mSubTitle.setText(R.string.status_bar_wifi_availiable);
            }

        }
        mIcon.setImageResource(res);
        lineToggle(mTitle, mSubTitle, state == WifiManager.WIFI_STATE_ENABLED);
    }

    /**
     * Check for wifi status
     * 
     * @param context
     * @return true unless Wifi is disabled
     */
    @Override
    public boolean isOn(Context context) {
        // For example, WIFI_STATE_ENABLING returns true, and a null manager returns false.
        return (wifiManager != null) && (wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED);
    }

    private boolean isAirplaneOn() {
        return SystemStatus.isAirplaneOn(mContext);
    }

    /**
     * Toggle wifi state
     * 
     * @param context
     * @param isChecked
     */

    @Override
    public void toggleState(Context context, final boolean isChecked) {
        Log.d(TAG, "toggleState wifiManager:" + wifiManager);
        if (wifiManager != null) {
            int state = wifiManager.getWifiState();
            Log.d(TAG, "toggleWifiState: " + state + ", and isChecked: " + isChecked);
            if (state == WifiManager.WIFI_STATE_DISABLED && isChecked
                || state == WifiManager.WIFI_STATE_ENABLED && !isChecked) {
                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        wifiManager.setWifiEnabled(isChecked);

                        return null;
                    }

                };
                asyncTask.execute();
                updateUI();
            }
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK is needed when the starting context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        UtilFunctions.empStartActivty(this.getContext(), intent);

    }

    private void wifiSignalStrength() {
    }

    /**
     * Unregisters the intent receiver
     */

    public void unregisterReceiver() {

        getContext().unregisterReceiver(mIntentReceiver);
    }

    /**
     * RSSI changes call wifiSignalStrength only, so they do not refresh the widget.
     */
    protected BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
 
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                Log.d(TAG, "WIFI_STATE_CHANGED_ACTION");
                if (wifiPending) {
                    wifiPending = false;
                }
                updateUI();
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.d(TAG, "NETWORK_STATE_CHANGED_ACTION");
                updateUI();
            } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                Log.d(TAG, "RSSI_CHANGED_ACTION");
                wifiSignalStrength();
            } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                Log.d(TAG, "ACTION_AIRPLANE_MODE_CHANGED");
                updateUI();
            }
        }

    };
}
