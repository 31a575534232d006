/*
 * Quick-settings list item that shows and toggles silent mode through a SilentController it owns.
 * It registers itself as that controller's listener while attached to a window and redraws the
 * switch and subtitle on every mode report. A private SharedPreferences file records whether a
 * timed silent period is on, whether it is open-ended and when it ends. onResume uses these values
 * to restore normal mode once the end time has passed, or to re-arm or cancel an alarm for a
 * receiver. Turning silent on opens a separate settings activity, while turning it off sets normal
 * mode directly; both happen only after notification policy access is confirmed on Android N and
 * later.
 */
package com.vallalor.common.settings;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.vallalor.common.ConstantsVallalor;
import com.vallalor.common.R;
import com.vallalor.common.settings.util.AlarmTimerUtil;
import com.vallalor.common.util.UtilFunctions;

import java.util.Calendar;
import java.util.Date;

public class SilentSwitchWidget extends LisItemSwitchWidget implements SilentController.SilentListener {
    private SilentController mSilentController;
    private SharedPreferences mSilentPreferences;

    public SilentSwitchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mSilentController = new SilentController(mContext);
    }

    @Override
    public void updateUI() {
        setSilentResources(isOn(mContext));
    }

    @Override
    public boolean isOn(Context context) {
        return mSilentController.isEnabled();
    }

    /**
     * Nothing happens without policy access. Otherwise the switch is set to the opposite of the
     * requested value, and the state it finally shows comes from setSilentResources when
     * onAudioModeChanged reports the live ringer mode.
     */
    @Override
    public void toggleState(Context context, boolean isCheck) {
        if (checkSilentModePermission()) {
            if (isCheck) {
                onStartSilentActivity();
            } else {
                mSilentController.setAudioSilentMode(SilentController.AudioMode.NORMAL);
            }
            mSwitchButton.setChecked(!isCheck);
        }
    }

    @Override
    public void onClick(View arg0) {
        if (checkSilentModePermission()) {
            onStartSilentActivity();
        }
    }

    /**
     * The reported mode is ignored; the UI is redrawn from the live ringer check, so vibrate shows
     * as off.
     */
    @Override
    public void onAudioModeChanged(SilentController.AudioMode audioMode) {
        setSilentResources(isOn(mContext));
    }

    /**
     * This uses the same layout that setSilentResources applies for the off state.
     */
    @Override
    public void onSilentError() {
        mSubTitle.setVisibility(View.GONE);
        mSwitchButton.setChecked(false);
        setSubtitleGravityVertical(true);
    }

    /**
     * mSilentPreferences is dereferenced here, so initializeParameters must have run first.
     * Example: with silentOn true, silentTillForever false and SilentTill ten minutes ahead, any
     * alarm for the receiver is cancelled and a new RTC wake-up alarm is set for that end time. If
     * SilentTill has already passed, the ringer returns to normal instead, and an open-ended
     * period only cancels the alarm.
     */
    public void onResume() {
        if (mSilentController != null) {
            mSilentController.onResume();
            boolean silentOnSetting = mSilentPreferences.getBoolean("silentOn", false);
            boolean silentForever = mSilentPreferences.getBoolean("silentTillForever", false);
            if (silentOnSetting) {
                if (!silentForever) {
                    Calendar c = Calendar.getInstance();
                    long currentSystemTime = c.getTimeInMillis();
                    long endSilent = mSilentPreferences.getLong("SilentTill", 1398061805L);
                    if (currentSystemTime >= endSilent) {
                        mSilentController.setAudioSilentMode(SilentController.AudioMode.NORMAL);
                    } else {
                        Intent intent = new Intent();
                        intent.setClassName(mContext,
                                "com.vallalor.vallalorLauncher.Adapter.Settings.SilentModeReceiver");
                        AlarmTimerUtil.cancelAlarmTimer(mContext, intent);
                        AlarmTimerUtil.setRtcWakeUpAlarmTimer(mContext, intent, endSilent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClassName(mContext,
                            "com.vallalor.vallalorLauncher.Adapter.Settings.SilentModeReceiver");
                    AlarmTimerUtil.cancelAlarmTimer(mContext, intent);
                }
            }
        }
    }

    public void onPause() {
        if (mSilentController != null) {
            mSilentController.onPause();
        }
    }

    @Override
    protected void initializeParameters() {
        super.initializeParameters();
        // The file name matches the key used for the end time.
        mSilentPreferences = mContext.getSharedPreferences("SilentTill", Context.MODE_PRIVATE);

        mTitle.setText(R.string.quick_setting_silent);
        mTitle.setSelected(true);
    }

    /**
     * Registration is tied to window attachment, so a detached widget stops getting updates and
     * its weak reference is removed explicitly rather than waiting for collection.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSilentController != null) {
            mSilentController.addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSilentController != null) {
            mSilentController.removeListener(this);
        }
    }

    private void onStartSilentActivity() {
        empStartActivityWithName(mContext, ConstantsVallalor.LAUNCHER_PACKAGE_NAME,
                ConstantsVallalor.ACTIVITY_VALLALOR_LAUNCHER_SILENTMODESETTING);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be an Activity.
     */
    private void empStartActivityWithName(Context mContext,String pName,String aName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.setComponent(new ComponentName(pName, aName));
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UtilFunctions.empStartActivty(mContext, mainIntent);
    }

    /**
     * When off, the subtitle is hidden and setSubtitleGravityVertical receives true; when on, the
     * subtitle is shown with the end-time text and the silent icon.
     */
    private void setSilentResources(boolean isOn) {
        mSwitchButton.setChecked(isOn);
        mSubTitle.setVisibility(isOn ? View.VISIBLE : View.GONE);
        setSubtitleGravityVertical(!isOn);
        if (isOn) {
            mSubTitle.setText(getSilentTime());
            mSubTitle.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.status_settings_silent_on, 0, 0, 0);
        }
    }

    private static final String SILENT_TIME_FORMAT = "HH:mm";

    /**
     * The forever text is shown when the ringer is silent without a recorded timed period, or when
     * the period is open-ended. Otherwise the stored end time is formatted as HH:mm, with the code
     * adding its own AM or PM suffix on 12-hour devices.
     */
    private String getSilentTime() {
        String time;
        if ((!mSilentPreferences.getBoolean("silentOn", false) && isOn(
                mContext))
                || mSilentPreferences.getBoolean("silentTillForever", false)) {
            time = mContext.getString(R.string.silent_mode_on_forever);
        } else {
            long endSilent = mSilentPreferences.getLong("SilentTill", 1398061805L);
            Date endSilentTime = new Date(endSilent);
            boolean showAmPm = !DateFormat.is24HourFormat(mContext) ? true : false;
            if (showAmPm) {
                if (endSilentTime.getHours() == 24) {
                    endSilentTime.setHours(0);
                }
                // Example in 12-hour mode: an end at 15:30 becomes hour 3 and shows 03:30 PM after
                // the till text, while 12:10 keeps hour 12 and shows 12:10 PM.
                if (endSilentTime.getHours() >= 12) {
                    int hours = endSilentTime.getHours();
                    if (endSilentTime.getHours() > 12) {
                        endSilentTime.setHours(hours - 12);
                    }
                    time = mContext.getString(R.string.quick_setting_silent_till).concat(
                            DateFormat.format(" ".concat(SILENT_TIME_FORMAT),
                                    endSilentTime).toString()).concat(" PM");
                }else{
                    // Hour 0 is moved to 12, so 00:15 shows as 12:15 AM, while other morning hours
                    // print unchanged, so 9:05 shows as 09:05 AM.
                    int hours = endSilentTime.getHours();
                    if (endSilentTime.getHours() == 0) {
                        endSilentTime.setHours(hours + 12);
                    }
                    time = mContext.getString(R.string.quick_setting_silent_till).concat(
                            DateFormat.format(" ".concat(SILENT_TIME_FORMAT),
                                    endSilentTime).toString()).concat(" AM");
                }
            } else {
                time = mContext.getString(R.string.quick_setting_silent_till).concat(
                        DateFormat.format(" ".concat(SILENT_TIME_FORMAT),
                                endSilentTime).toString());
            }
        }
        return time;
    }

    /**
     * This returns true without checking on versions before N. When access is missing, it opens
     * the policy-access settings screen and returns false, so callers skip the change.
     */
    private boolean checkSilentModePermission() {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                ret = false;
                Intent enableIntent = new Intent(
                        Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                mContext.startActivity(enableIntent);
            }
        }
        return ret;
    }
}
