/*
 * Shows and toggles the alarm as a switch list item, taking its state from an AlarmController
 * created with the widget. While the widget is attached to a window it is the controller's
 * listener, and the controller's callbacks redraw the switch and the time subtitle. onResume and
 * onPause only forward to the controller, for the host to call. Flipping the switch either
 * broadcasts an enable or disable request to the Vallalor alarm or opens the system alarm list;
 * tapping the row opens an alarm settings screen.
 */
package com.vallalor.common.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.vallalor.common.ConstantsVallalor;
import com.vallalor.common.R;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.common.util.UtilFunctions;

/**
 * Control Alarm with a switch list item.
 *
 */
public class AlarmSwitchWidget extends LisItemSwitchWidget implements AlarmController.AlarmListener {
  private static final String TAG = AlarmSwitchWidget.class.getSimpleName();
  private AlarmController mAlarmController;
  
  /**
   * One action serves both directions; the boolean "isEnable" extra says which one.
   */
  private static final String ALARM_DISABLE = "com.vallalor.deskclock.DISABLE_ALARM";

  public AlarmSwitchWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    // mContext is read after super(...) has returned; the controller is assigned only here.
    mAlarmController = new AlarmController(mContext);
  }

  @Override
  public void updateUI() {
    boolean enable = isOn(mContext);
    setAlarmResources(enable);
  }

  /**
   * With the Vallalor alarm, the subtitle shows when a time is known, querying once if it is empty.
   * Otherwise it shows only while the alarm is on.
   */
  private void setAlarmResources(boolean enable) {
    mSwitchButton.setChecked(enable);
    if (AlarmController.isInstalledVallalorAlarm(mContext)) {
      mSubTitle.setVisibility(View.VISIBLE);
      // Example: with the Vallalor alarm installed and no cached time, one query runs. If the time
      // is still empty the subtitle is hidden; otherwise it stays visible.
      if (TextUtils.isEmpty(mAlarmController.getAlarmTime())) {
        mAlarmController.queryVallalorAlarm();
        if (TextUtils.isEmpty(mAlarmController.getAlarmTime())) {
          mSubTitle.setVisibility(View.GONE);
        }
      }
    } else {
      mSubTitle.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    // The text is set even while the subtitle is hidden, so it is current whenever the subtitle is
    // shown again.
    mSubTitle.setText(mAlarmController.getAlarmTime());
    setAudioResources(mAlarmController.getAudioMode());
    setSubtitleGravityVertical(!enable);
  }

  /**
   * audioMode is not consulted: the subtitle gets the alarm-on icon on its left for every mode.
   */
  private void setAudioResources(AlarmController.AudioMode audioMode) {

    mSubTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_settings_alarm_on, 0, 0, 0);
  }

  @Override
  protected void initializeParameters() {
    super.initializeParameters();
    mTitle.setText(R.string.quick_setting_alarm);
    // Selection is what lets a TextView ellipsized as a marquee scroll its text.
    mTitle.setSelected(true);
  }

  @Override
  protected void onAttachedToWindow() {
    // Registering here and removing in onDetachedFromWindow keeps the controller from calling a
    // detached widget.
    if (mAlarmController != null) {
      mAlarmController.addListener(this);
    }
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    if (mAlarmController != null) {
      mAlarmController.removeListener(this);
    }
    super.onDetachedFromWindow();
  }

  @Override
  public boolean isOn(Context context) {
    return mAlarmController.isEnabled();
  }

  @Override
  public void toggleState(Context context, boolean isChecked) {
    // Sends the request, then sets the switch back to !isChecked, so the visible state changes
    // only when the controller reports it. For example, switching on sends isEnable true and
    // leaves the switch unchecked until onAlarmChanged(true) or updateUI runs.
    handleSwitchEvent(isChecked);
    mSwitchButton.setChecked(!isChecked);

  }

  @Override
  public void onClick(View arg0) {
    handleClickEvent();
  }

  /**
   * Vallalor alarms are toggled by broadcast; any other alarm app is opened instead.
   */
  private void handleSwitchEvent(boolean isChecked) {
    Log.i("AlarmController", ", is empria:" + mAlarmController.isVallalorAlarm());
    if (mAlarmController.isVallalorAlarm()) {
      sendVallalorAlarmBroadcast(isChecked);
    } else {
      showAlarmApplication();
    }
  }

  private void handleClickEvent() {
    if (mAlarmController.isVallalorAlarm()) {
      // When PackageUtil reports the alarm package as installed, the launcher-package branch of
      // startEmporiAlarmSetting resolves the settings activity in this app. Otherwise the activity
      // is addressed inside the alarm package.
      if (PackageUtil.isInstalledExtApp(mContext, ConstantsVallalor.PACKAGE_VALLALOR_ALARM)) {
        startEmporiAlarmSetting(mContext, ConstantsVallalor.LAUNCHER_PACKAGE_NAME,
            ConstantsVallalor.ACTIVITY_VALLALOR_ALARM_SETTING);
      } else {
        startEmporiAlarmSetting(mContext, ConstantsVallalor.PACKAGE_VALLALOR_ALARM,
            ConstantsVallalor.ACTIVITY_VALLALOR_ALARM_SETTING);
      }
    } else {
      showAlarmApplication();
    }
  }

  public void startEmporiAlarmSetting(Context context, String pkg, String cls) {
    Intent intent = new Intent();

    // For the launcher package cls is ignored and the activity is resolved against mContext's own
    // package; any other pkg is paired with cls as given.
    if (pkg.equals(ConstantsVallalor.LAUNCHER_PACKAGE_NAME)) {
      intent.setClassName(mContext, ConstantsVallalor.ACTIVITY_VALLALOR_ALARM_SETTING);
    } else {
      ComponentName cn = new ComponentName(pkg, cls);
      intent.setComponent(cn);
    }
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    // setFlags replaces all flags with FLAG_ACTIVITY_NEW_TASK, which a start from a non-activity
    // context requires.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("TAG", true);

    UtilFunctions.empStartActivty(context, intent);
  }

  private void sendVallalorAlarmBroadcast(final boolean enable) {

    try {
      // The two branches differ only in the isEnable value.
      if (enable) {
        Intent intent = new Intent(ALARM_DISABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("isEnable", true);
        
        // From Android 8.0, implicit broadcasts no longer reach manifest receivers, so the
        // receiver is named explicitly, in the package that holds the alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // 实例化 ComponentName
          ComponentName componentNme = getAlarmReceiver();
          intent.setComponent(componentNme);
      }
        mContext.sendBroadcast(intent);
      } else {
        Intent intent = new Intent(ALARM_DISABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("isEnable", false);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // 实例化 ComponentName
          ComponentName componentNme = getAlarmReceiver();
          intent.setComponent(componentNme);
      }
        mContext.sendBroadcast(intent);
      }

    } catch (Exception ex) {
      // Any failure, including one in getAlarmReceiver or the send, disables the switch, and
      // nothing in this class enables it again.
      Log.e(TAG, "send vallalor alarm broad cast failed:" + ex.getMessage());
      mSwitchButton.setEnabled(false);
      ex.printStackTrace();
    }
  }

  /**
   * The alarm's receiver: in this package when the alarm is built in, as for its settings screen.
   */
  private ComponentName getAlarmReceiver() {
    String receiver = "com.vallalor.deskclock.AlarmReceiver";
    if (PackageUtil.isInstalledExtApp(mContext, ConstantsVallalor.PACKAGE_VALLALOR_ALARM)) {
      // ComponentName(Context, String) takes its package from mContext, so the receiver is
      // addressed in this app.
      return new ComponentName(mContext, receiver);
    }
    return new ComponentName(ConstantsVallalor.PACKAGE_VALLALOR_ALARM, receiver);
  }

  private void showAlarmApplication() {
    Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    UtilFunctions.empStartActivty(mContext, intent);
  }

  @Override
  public void onAlarmChanged(boolean enabled) {
    setAlarmResources(enabled);
  }

  @Override
  public void onAlarmError() {
    // An error hides the time, unchecks the switch and passes true for the subtitle layout, the
    // same value used when the alarm is off.
    mSubTitle.setVisibility(View.GONE);
    mSwitchButton.setChecked(false);
    setSubtitleGravityVertical(true);
  }

  @Override
  public void onAudioModeChanged(AlarmController.AudioMode audioMode) {
    setAudioResources(audioMode);
  }

  /**
   * These are not tied to attach or detach; the host calls onResume and onPause itself.
   */
  public void onResume() {
    if (mAlarmController != null) {
      mAlarmController.onResume();
    }
  }

  public void onPause() {
    if (mAlarmController != null) {
      mAlarmController.onPause();
    }
  }


}
