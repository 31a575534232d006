/*
 * Drives a mobile-data row in a quick-settings list, drawing switch state and a monthly traffic
 * label and routing taps to a system settings screen. An observer on NetworkStatusMonitor is added
 * while the view is attached and calls updateUI on each network notification; onResume asks the
 * monitor to notify. updateUI reads data state through UtilFunctions and traffic through
 * NetworkStatsUtils, whose stats manager arrives by callback. A tap passes an airplane-mode check
 * and a SIM-ready check, then tries candidate settings activities in a fixed order, resolving each
 * through PackageManager and launching the first that resolves for a result.
 */
package com.vallalor.common.settings;

import android.app.Activity;
import android.app.usage.NetworkStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.vallalor.common.ConstantsVallalor;
import com.vallalor.common.R;
import com.vallalor.common.settings.util.net.INetworkTraffic;
import com.vallalor.common.settings.util.net.NetworkStatsUtils;
import com.vallalor.common.settings.util.net.NetworkStatusMonitor;
import com.vallalor.common.settings.util.net.NetworkStatusObserver;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.common.util.SharedPreferecesUtil;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.common.util.UtilFunctions;

import java.util.List;
import java.util.Observer;

/**
 * Quick-settings row for mobile data. Its switch turns data on or off through TelephonyManager;
 * a tap on the row routes to a system settings screen.
 */
public class MobileDataSwitchWidget extends LisItemSwitchWidget {

    private static final String TAG = MobileDataSwitchWidget.class.getSimpleName();

    private boolean isMobflag1 = false;
    private boolean isMobflag2 = false;

    private NetworkStatusMonitor mNetworkStatusMonitor;
    private NetworkStatsUtils mNetworkStatsUtils;

    /**
     * Request code used when launching a settings screen for a result, so the host activity's
     * onActivityResult can tell this launch apart.
     */
    public static final int REQ_DATA_CODE = 300;

    public MobileDataSwitchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNetworkStatusMonitor = new NetworkStatusMonitor(context);
        mNetworkStatsUtils = new NetworkStatsUtils(context);
    }

    @Override
    protected void onAttachedToWindow() {
        if (mNetworkStatusMonitor != null) {
            // Added before super and removed on detach, so the monitor only holds the observer
            // while the view is on screen.
            mNetworkStatusMonitor.addObserver(this.mNetObserver);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mNetworkStatusMonitor != null) {
            mNetworkStatusMonitor.deleteObserver(this.mNetObserver);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void initializeParameters() {
        super.initializeParameters();
        // setSelected(true) lets a title using marquee ellipsizing scroll.
        mTitle.setText(R.string.quick_setting_mobile);
        mTitle.setSelected(true);
    }

    @Override
    protected void initializeListeners() {
        super.initializeListeners();
        // Each new NetworkStatsManager becomes the traffic source that getMobileDataTraffic reads
        // at the next redraw.
        mNetworkStatsUtils.setNetworkStatsManagerListener(
                new NetworkStatsUtils.NetworkStatsManagerChange() {
                    @Override
                    public void networkStatsManagerChange(NetworkStatsManager networkStatsManager) {
                        mNetworkStatsUtils.setNetworkTraffic(networkStatsManager);
                    }
                });
    }

    @Override
    public void updateUI() {
        setMobileResource(isOn(mContext));
    }

    @Override
    public boolean isOn(Context context) {
        // Reads through the widget's own context rather than the argument.
        return UtilFunctions.isMobileDataEnabled(mContext);
    }

    @Override
    public void toggleState(Context context, boolean isOn) {
        // The result of the change is not checked; updateUI then redraws from the real data state,
        // so a change that did not apply shows as unchanged.
        setMobileDataEnabled(context, isOn);
        updateUI();
    }

    @Override
    public void onClick(View v) {
        // In airplane mode the switch is redrawn from the actual state and the user gets a toast;
        // no settings screen opens.
        if(AirplaneModeEnabler.isAirplaneModeOn(mContext)){
            updateUI();
            Toast.makeText(mContext, com.vallalor.common.R.string.airplane_modes_needs_off, Toast.LENGTH_SHORT).show();
        }else{
            // isSimNotReady() returns false for a ready SIM. So settings open only when the SIM is
            // ready, and other SIM states just get a toast.
            if (!isSimNotReady()) {
                if (mContext != null) {
                    if (PackageUtil
                            .isInstalledExtApp(
                                    mContext,
                                    ConstantsVallalor.ACTIVITY_VALLALOR_LAUNCHER_ALL_APP_ACTIVITY)) {
                        startNetworkOperatorSettings();
                    } else {
                        startNetworkOperatorSettings();
                    }
                }
            }
        }

    }

    public void onResume() {
        // Pushes the current network state to observers, which runs updateUI once on resume.
        mNetworkStatusMonitor.notifyNetState(mContext);
    }

    /**
     * Sets the switch, subtitle and icon; the subtitle and icon are hidden, but kept correct in
     * case they are shown. The subtitle is centred vertically only when data is off.
     */
    private void setMobileResource(boolean on) {

        mSwitchButton.setChecked(on);
        mSubTitle.setVisibility(View.GONE);
        mSubTitle.setText(this.getMobileDataTraffic());

        mIcon.setImageResource(on ? R.drawable.toolbar_mobile_enable
                : R.drawable.toolbar_mobile_disable);
        mIcon.setVisibility(View.GONE);
        setSubtitleGravityVertical(!on);
    }

    private String getMobileDataTraffic() {

        // Without traffic data the label stays an empty string.
        INetworkTraffic traffic = mNetworkStatsUtils.getNetworkTraffic();
        String mobileData = "";

        if (traffic != null) {
            double totalMobile = traffic.getMonthTotalBytesMobile(mContext);
            String mobileUsed = mContext.getResources().getString(
                    R.string.MobileDataUsed);
            // The used-data caption is followed directly by the formatted size, with no separator
            // added here.
            mobileData = mobileUsed + convertDataUsage(totalMobile);
        }

        return mobileData;
    }

    /**
     * Repeatedly divides by 1024 to reach a unit: 1536 gives idx 1 and n 1.5, so "1.50KB"; exactly
     * 1024 stays "1024.00B" because the test is strictly greater. Values of 1024 or less,
     * including zero and negatives, stay in bytes.
     */
    public String convertDataUsage(double number) {
        String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "**"};
        int LAST_IDX = UNITS.length - 1;

        int idx = 0;
        double n = number;
        while (n > 1024) {
            idx++;
            n = n / 1024;
        }

        // Caps the index at the last unit entry so very large values cannot read past the end of
        // the array.
        if (idx >= LAST_IDX) {
            idx = LAST_IDX;
        }
        // String.format without a Locale uses the default locale, so the decimal separator follows
        // the device setting.
        return String.format("%1$.2f%2$s", n, UNITS[idx]);
    }

    // Returns true when the SIM is not ready, after informing the user.
    private boolean isSimNotReady() {
        int simSate = getSimSate();
        boolean ret = true;

        if (simSate == TelephonyManager.SIM_STATE_READY) {
            ret = false;
        } else {
            // Redraws the switch from the real state before informing the user, so the row does
            // not show a change that was not made.
            this.updateUI();

            if (simSate == TelephonyManager.SIM_STATE_ABSENT) {
                Toast.makeText(mContext, R.string.noSIMcard, Toast.LENGTH_SHORT).show();
            } else if (simSate == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
                // PIN and PUK states share the same message; other non-ready states produce no
                // toast.
                Toast.makeText(mContext, R.string.confirm_pin_title, Toast.LENGTH_SHORT).show();
            } else if (simSate == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
                Toast.makeText(mContext, R.string.confirm_pin_title, Toast.LENGTH_SHORT).show();
            }

            ret = true;
        }
        return ret;
    }

    private int getSimSate() {
        TelephonyManager telMgr = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        return telMgr.getSimState();
    }

    private void startNetworkSettings() {
        // Casts the context to Activity, so it throws ClassCastException unless the widget was
        // inflated with an activity context.
        Activity mActivity2 = (Activity) mContext;
        Intent mainIntent;
        try {
            mainIntent = new Intent()
                    .setClassName("com.android.settings",
                            "com.android.settings.Settings$DataUsageSummaryActivity");

            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity2.startActivityForResult(mainIntent, REQ_DATA_CODE);
            mActivity2.overridePendingTransition(R.anim.zoomin, R.anim.zoomkeep);

        } catch (ActivityNotFoundException e) {
            try {
                Log.e(TAG, "Activity not found");
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                UtilFunctions.empStartActivty(mContext, intent);
            } catch (Exception ea) {
                Log.e(TAG, ea.toString());
            }
        }
    }

    private void startNetworkOperatorSettings() {
        // Requires an Activity context, since the result launch and transition override are
        // Activity methods.
        Activity mActivity = (Activity) mContext;
        Intent intent = null;
        // On these manufacturers the data usage screen, then roaming settings, are tried first;
        // every other device starts at the phone app's network settings.
        if (SystemStatus
                .isSamsungMobile() || SystemStatus.isSonyMobile() || SystemStatus.isLGMobile()) {
            Intent dataIntent = new Intent().setClassName("com.android.settings",
                    "com.android.settings.Settings$DataUsageSummaryActivity");

            intent = searchIntent(dataIntent);
            if (intent == null) {
                dataIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                intent = searchIntent(dataIntent);
            }
        }

        // Each later candidate is tried only while nothing has resolved yet, so the first one
        // found wins and the wireless settings action is the last one tried.
        if (intent == null) {
            Intent intent1 = new Intent("android.intent.action.MAIN");
            ComponentName cn1 = new ComponentName("com.android.phone",
                    "com.android.phone.MobileNetworkSettings");
            intent1.setComponent(cn1);
            intent = searchIntent(intent1);
        }

        if (intent == null) {
            Intent intent2 = new Intent("android.intent.action.MAIN");
            ComponentName cn2 = new ComponentName("com.android.phone",
                    "com.android.phone.settings.MobileNetworkSettings");
            intent2.setComponent(cn2);
            intent = searchIntent(intent2);
        }

        if (intent == null) {
            Intent intent3 = new Intent("android.intent.action.MAIN");
            ComponentName cn3 = new ComponentName("com.android.phone",
                    "com.android.phone.NetWorkSetting");
            intent3.setComponent(cn3);
            intent = searchIntent(intent3);
        }

        if (intent == null) {
            Intent intent4 = new Intent("android.intent.action.MAIN");
            ComponentName cn4 = new ComponentName("com.android.phone",
                    "com.android.phone.settings.NetWorkSetting");
            intent4.setComponent(cn4);
            intent = searchIntent(intent4);
        }

        if (intent == null) {
            Intent intent5 = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
            intent = searchIntent(intent5);
        }

        if (intent == null) {
            Intent intent6 = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

            intent = searchIntent(intent6);
        }

        if (intent != null) {
            // setFlags drops any flags already on the resolved intent before NEW_TASK and
            // CLEAR_TOP are set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivityForResult(intent, REQ_DATA_CODE);
            mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomkeep);

        }

    }

    /**
     * Takes the first resolved activity, pins its component onto the passed intent itself and
     * returns that intent; returns null when nothing resolves.
     */
    private Intent searchIntent(Intent intent) {
        Intent rsIntent = null;
        PackageManager manager = mContext.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        if (infos != null && infos.size() > 0) {
            ResolveInfo info = infos.get(0);
            String packageName = info.activityInfo.packageName;
            String name = info.activityInfo.name;

            ComponentName cn = new ComponentName(packageName, name);
            intent.setComponent(cn);

            rsIntent = intent;
        }

        return rsIntent;
    }

    private boolean setMobileDataEnabled(Context context, boolean isOn) {
        return UtilFunctions.setMobileDataEnabled(context, isOn);
    }

    /**
     * Every notification redraws the whole row, whatever the action.
     */
    private Observer mNetObserver = new NetworkStatusObserver() {
        @Override
        public void notify(NetworkStatusObserver.NetAction netAction) {
            updateUI();
        }
    };

    private void showNoNetworkStatsPermissionDialog(Context context) {

        mNetworkStatsUtils.requestPermissions();
    }

    /**
     * Stores a boolean under file mobile_data_traffic and key
     * mobile_data_traffic_permission_request; it reads false until set.
     */
    private boolean hasRequestApply() {
        return SharedPreferecesUtil.getBoolean(mContext, "mobile_data_traffic",
                "mobile_data_traffic_permission_request", false);
    }

    private void setRequestApply(boolean apply) {
        SharedPreferecesUtil.setBoolean(mContext, "mobile_data_traffic",
                "mobile_data_traffic_permission_request", apply);
    }
}
