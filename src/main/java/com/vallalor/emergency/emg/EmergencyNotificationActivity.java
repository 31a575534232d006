/*
 * Shows an emergency notification as a dialog, picked by intent extras: the number-tip flag first,
 * then the "type" string chooses an ask dialog, a popup that closes itself, or a popup that stays.
 * On creation it registers for sticky CoverStatus events, and when a cover is on and enabled it
 * forwards the same three extras to the cover-mode activity and finishes. While its window is
 * attached it listens for a close-dialog broadcast and for the Home-key reason of
 * ACTION_CLOSE_SYSTEM_DIALOGS, and both tear the alert down. mAlertDialog is the shared state:
 * every close path destroys its window, nulls it and then finishes, so a later path finds null and
 * does nothing. Confirming the ask dialog writes emergency_mode_on to global settings and
 * broadcasts the new status.
 */
package com.vallalor.emergency.emg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.vallalor.common.ActivityWithoutStatusAndNavigationBar;
import com.vallalor.common.EmpAlertDialog;
import com.vallalor.common.EmpDialog;
import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.emergency.EmergencyActivity;
import com.vallalor.emergency.R;
import com.vallalor.emergency.emg.cover.notification.activity.EmergencyNotificationCoverModeActivity;
import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.utils.DbUtils;
import com.vallalor.smartcoverlib.base.model.CoverStatus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmergencyNotificationActivity extends ActivityWithoutStatusAndNavigationBar {
    private EmpDialog mEmergencyNumberTipDialog;
    /**
     * The current alert window, set by the create methods and nulled after destoryWindow so each
     * close path acts at most once.
     */
    private EmpAlertDialog mAlertDialog = null;
    /**
     * Handler and runnable of the 2100 ms auto-dismiss; onFinish removes the runnable so it cannot
     * fire after another close path.
     */
    private Handler mHandler = null;
    private Runnable mRunnable = null;
    /**
     * type and resId come from the launch intent and are passed on unchanged when switching to
     * cover mode.
     */
    private String type;
    private int resId;
    private CoverStatus coverStatus;
    private boolean showNumberTipNotification = false;
    private static final int FLAG_HOME_KEY_DISPATCHED = 0x80000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        resId = intent.getIntExtra("resId", 0);
        showNumberTipNotification = intent.getBooleanExtra("number_tip_notification", false);
        // Registering before any dialog is built lets a sticky CoverStatus that was already posted
        // arrive straight away on the main thread, which may redirect to cover mode.
        EventBus.getDefault().register(this);
        setWindowFlag();
        overridePendingTransition(0, 0);
        // The tip flag is checked first, so when it is true type is ignored; otherwise type
        // selects one of three dialogs, each given resId.
        if (showNumberTipNotification) {
            showEmergencyNumberTipsDialog(this);
        } else if (type.equals("askDialog")) {
            createAskDialog(resId);
        } else if (type.equals("popDialog")) {
            createPopupDialog(resId);
        } else if (type.equals("popDialogWithoutDismiss")) {
            createPopupDialogWithoutDismiss(resId);
        }
    }

    /**
     * Sticky delivery hands over the last posted cover state even if it was posted before this
     * activity registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CoverStatus event) {
        this.coverStatus = event;
        if (isCoverMode()) {
            // The cover-mode activity gets the same type, resId and tip flag, and this activity
            // finishes.
            startNotificationScreenInCoverMode();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so the receiver is live only while
        // the window is attached.
        registerBroadcast();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver(emergencyBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Teardown: stop EventBus delivery, dismiss the tip dialog if showing, then destroy any
        // alert window still held and schedule finish.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (mEmergencyNumberTipDialog != null && mEmergencyNumberTipDialog.isShowing()) {
            mEmergencyNumberTipDialog.dismiss();
        }
        if (mAlertDialog != null) {
            mAlertDialog.destoryWindow();
            mAlertDialog = null;
            onFinish();
        }
    }

    private void startNotificationScreenInCoverMode() {
        Intent startCoverModeActivity = new Intent(this, EmergencyNotificationCoverModeActivity.class);
        startCoverModeActivity.putExtra("type", type);
        startCoverModeActivity.putExtra("resId", resId);
        startCoverModeActivity.putExtra("number_tip_notification", showNumberTipNotification);
        startActivity(startCoverModeActivity);
        finish();
    }

    public boolean isCoverMode() {
        return coverStatus != null && coverStatus.isCoverOnAndEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts a runnable 2100 ms ahead that destroys the alert and finishes, but only if no other
     * path has already nulled mAlertDialog.
     */
    public void setAutoDismiss() {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mAlertDialog != null) {
                    mAlertDialog.destoryWindow();
                    mAlertDialog = null;
                    finish();
                }
            }
        };
        mHandler.postDelayed(mRunnable, 2100L);
    }

    /**
     * Finishes 50 ms later on a fresh Handler; mHandler is null unless an auto-dismiss popup was
     * shown, hence the check before removing its runnable.
     */
    public void onFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null)
                    mHandler.removeCallbacks(mRunnable);
                finish();
            }
        }, 50);
    }

    /**
     * Starts the notification through an implicit action; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it. The tip flag is not set, so onCreate reads it as false.
     */
    public static void showEmergencyNotification(Context context, int resId,
                                                 String type) {
        Intent intent = new Intent();
        intent.setAction("com.vallalor.emergncyactivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        intent.putExtra("resId", resId);
        context.startActivity(intent);
    }

    /**
     * Left button confirms and right button only closes; the second argument of showDialogView is
     * 0 here.
     */
    private void createAskDialog(int resId) {
        mAlertDialog = new EmpAlertDialog(this, false);
        mAlertDialog.showDialogView(resId, 0);
        mAlertDialog
                .setLeftButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<EmgData> emgDataList = DbUtils.query(v.getContext());
                        // On non-Vallalor devices with no stored emergency data (null or empty
                        // list), the mode is not switched on and the tip dialog is shown instead.
                        if (!SystemStatus.isVallalorDevice() && (emgDataList == null || emgDataList.size() <= 0)) {
                            showEmergencyNumberTipsDialog(v.getContext());
                        } else {
                            // Otherwise the mode is switched on (stored as 1) and the activity
                            // closes.
                            setEmgSwitchStatus(true);
                            onFinish();
                        }
                    }
                });
        mAlertDialog
                .setRightButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFinish();
                    }
                });
    }

    /**
     * The tip dialog is built once and reused; a later call just shows it again, and its listeners
     * keep the context passed on first creation.
     */
    private void showEmergencyNumberTipsDialog(final Context context) {
        if (mEmergencyNumberTipDialog == null) {
            mEmergencyNumberTipDialog = new EmpDialog(context);
            mEmergencyNumberTipDialog.setInfo(R.string.emergency_open_tips);
            mEmergencyNumberTipDialog.setOkButtonText(getResources()
                    .getString(android.R.string.ok));
            mEmergencyNumberTipDialog.setNoButtonText(null);
            mEmergencyNumberTipDialog.setCancelable(false);
            mEmergencyNumberTipDialog.setOKListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK opens EmergencyActivity with that context before scheduling this
                    // activity's finish.
                    EmergencyActivity.startActivity(context);
                    onFinish();
                    mEmergencyNumberTipDialog.dismiss();
                }
            });
            mEmergencyNumberTipDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish();
                    mEmergencyNumberTipDialog.dismiss();
                }
            });
            mEmergencyNumberTipDialog.show();
        } else {
            mEmergencyNumberTipDialog.show();
        }
    }

    private void createPopupBaseDialog() {
        mAlertDialog = new EmpAlertDialog(this, false);
    }

    /**
     * Popup that closes itself after 2100 ms through setAutoDismiss.
     */
    private void createPopupDialog(int resId) {
        createPopupBaseDialog();
        mAlertDialog.showPopupView(resId);
        setAutoDismiss();
    }

    /**
     * Popup with no timer; it stays until the close broadcast, the Home key or onDestroy removes
     * it.
     */
    private void createPopupDialogWithoutDismiss(int resId) {
        createPopupBaseDialog();
        mAlertDialog.showPopupViewWithoutDismiss(resId);
    }


    /**
     * Writes 1 or 0 under emergency_mode_on, then broadcasts the boolean; for true the setting
     * becomes 1 and the extra "status" is true.
     */
    private void setEmgSwitchStatus(boolean isChecked) {
        FavoriteContact.Global.putInt(getContentResolver(), "emergency_mode_on", isChecked ? 1
                : 0);
        Intent intent = new Intent("com.vallalor.emergency.updateStatus");
        intent.putExtra("status", isChecked);
        sendBroadcast(intent);
    }

    // 接收 closeDialog 广播的 BroadcastReceiver
    BroadcastReceiver emergencyBroadcastReceiver = new BroadcastReceiver() {
        // 按下键的键值
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        // Home键值
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both branches run the same teardown, which does nothing once mAlertDialog is null.
            if ("com.vallalor.broadcast.closeDialog".equals(action)) {
                if (mAlertDialog != null) {
                    mAlertDialog.destoryWindow();
                    mAlertDialog = null;
                    onFinish();
                }
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // 获取intent中携带的键值
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Only the Home-key reason closes the dialog; any other reason, or no reason,
                // leaves it open.
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    if (mAlertDialog != null) {
                        mAlertDialog.destoryWindow();
                        mAlertDialog = null;
                        onFinish();
                    }
                }
            }
        }
    };

    private void registerBroadcast() {
        IntentFilter mFilter = new IntentFilter();
        // 消息关闭dialog
        mFilter.addAction("com.vallalor.broadcast.closeDialog");
        // 关闭系统dialog事件
        mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(emergencyBroadcastReceiver, mFilter);
    }

    /**
     * ORs a fixed mask plus FLAG_DISMISS_KEYGUARD into the window's current flags, so flags
     * already set are kept, and reapplies the attributes.
     */
    private void setWindowFlag() {
        int setTransparentFlags = -2144829440;
        setTransparentFlags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        WindowManager.LayoutParams winPara = getWindow().getAttributes();
        winPara.flags |= setTransparentFlags;
        getWindow().setAttributes(winPara);
    }
}
