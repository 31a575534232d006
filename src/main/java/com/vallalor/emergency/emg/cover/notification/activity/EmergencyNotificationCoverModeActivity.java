/*
 * Cover-mode screen that shows either an emergency prompt or a timed message, chosen by the "type"
 * extra; any type other than "askDialog" or "popDialog" finishes at once. It reads its extras into
 * fields, builds the presenter with them, and the presenter drives the fragment and calls back
 * here to close, schedule closing, or turn emergency mode on. When a sticky CoverStatus event
 * reports the cover off or disabled, the current state is handed to EmergencyNotificationActivity
 * and this screen ends.
 */
package com.vallalor.emergency.emg.cover.notification.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.emergency.R;
import com.vallalor.emergency.emg.EmergencyNotificationActivity;
import com.vallalor.emergency.emg.cover.notification.fragment.EmergencyNotificationCoverModeFragment;
import com.vallalor.emergency.emg.cover.notification.fragment.EmergencyNotificationFragmentContract;
import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.utils.DbUtils;
import com.vallalor.smartcoverlib.base.activity.BaseActivity;
import com.vallalor.smartcoverlib.base.activity.BaseActivityPresenter;
import com.vallalor.smartcoverlib.base.data.CoverTypeInteractor;
import com.vallalor.smartcoverlib.base.fragment.BaseFragment;
import com.vallalor.smartcoverlib.base.model.CoverStatus;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmergencyNotificationCoverModeActivity extends BaseActivity implements EmergencyNotificationActivityContract.View {
    CoverTypeInteractor coverTypeInteractor;
    EmergencyNotificationActivityInteractor emergencyNotificationActivityInteractor;
    EmergencyNotificationCoverModeActivityPresenter emergencyNotificationCoverModeActivityPresenter;
    private String notificationType;

    /**
     * Used as the Handler delay, so 5100 ms; it applies when the launching intent has no
     * "dialog_dismiss_time" extra.
     */
    private static final int DEFAULT_DIALOG_DISMISS_TIME = 5100;
    /**
     * These fields mirror the presenter's state, and showEmergencyNumberTipsDialog updates them
     * too, so a handoff in onEvent carries the tip prompt rather than the original one.
     */
    private int notificationTextResourceId;
    private boolean showNumberTipNotification = false;
    private long dialogDismissTime = DEFAULT_DIALOG_DISMISS_TIME;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before super.onCreate so these fields are already set when any
        // base-class setup runs; a missing "resId" gives 0.
        notificationType = getIntent().getStringExtra("type");
        notificationTextResourceId = getIntent().getIntExtra("resId",0);
        showNumberTipNotification = getIntent().getBooleanExtra("number_tip_notification",false);
        dialogDismissTime = getIntent().getLongExtra("dialog_dismiss_time", DEFAULT_DIALOG_DISMISS_TIME);
        super.onCreate(savedInstanceState);

        // A null or unknown type closes the screen: "popDialog" stays, while any other string such
        // as "confirm" finishes.
        if(notificationType == null || !(notificationType.equals("askDialog")||notificationType.equals("popDialog"))) {
            finish();
        }
    }


    @Override
    public BaseActivityPresenter instantiatePresenter() {
        // The interactors are kept in fields because onDestroy has to release them along with the
        // presenter.
        coverTypeInteractor = new CoverTypeInteractor(this);
        emergencyNotificationActivityInteractor = new EmergencyNotificationActivityInteractor();
        emergencyNotificationCoverModeActivityPresenter = new EmergencyNotificationCoverModeActivityPresenter(this, emergencyNotificationActivityInteractor, coverTypeInteractor);
        // Hands the extras to the presenter, which forwards them to the fragment presenter on each
        // resume.
        emergencyNotificationCoverModeActivityPresenter.setNotificationTypeAndResource(notificationType, notificationTextResourceId, showNumberTipNotification,dialogDismissTime);
        return emergencyNotificationCoverModeActivityPresenter;
    }

    @Override
    protected Class<? extends BaseFragment> getFragmentClass() {
        return EmergencyNotificationCoverModeFragment.class;
    }

    @Override
    protected void onDestroy() {
        // Teardown runs the presenter first, then both interactors, then the base class.
        emergencyNotificationCoverModeActivityPresenter.onDestroy();
        coverTypeInteractor.onDestroy();
        emergencyNotificationActivityInteractor.onDestroy();
        super.onDestroy();
    }

    @Override
    public EmergencyNotificationFragmentContract.Presenter getNotificationFragmentPresenter() {
        // The cast relies on the cover fragment being an instance of the class returned by
        // getFragmentClass.
        EmergencyNotificationCoverModeFragment baseFragment = (EmergencyNotificationCoverModeFragment) getCoverScreenFragment();
        return (EmergencyNotificationFragmentContract.Presenter) baseFragment.getPresenter();
    }

    @Override
    public void scheduleRemoval(long delay) {
        // The no-argument Handler posts to the calling thread's looper; each call posts its own
        // finish, so repeated calls just finish again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delay);
    }


    @Override
    public void toggleEmergencySwitchAndDismissNotificationScreen() {
        List<EmgData> list = DbUtils.query(EmergencyNotificationCoverModeActivity.this);
        // On non-Vallalor devices with no stored EmgData rows, the switch stays off and the tip
        // dialog is shown in place instead.
        if (!SystemStatus.isVallalorDevice() && (list == null || list.size() <= 0)) {
            showEmergencyNumberTipsDialog();
        } else {
            setEmgSwitchStatus(true);
            dismissNotificationScreen();
        }
    }

    /**
     * Sets the same values the presenter stores, keeping this activity's handoff state in step
     * with what the fragment now shows.
     */
    private void showEmergencyNumberTipsDialog() {
        notificationTextResourceId = R.string.emergency_open_tips;
        notificationType = "askDialog";
        showNumberTipNotification = true;
        emergencyNotificationCoverModeActivityPresenter.showEmergencyNumberTipsDialog(notificationTextResourceId);
    }

    private void setEmgSwitchStatus(boolean isOpen) {
        // Stores 1 or 0 under "emergency_mode_on", then broadcasts the same value as the boolean
        // "status" extra; in this file it is only called with true.
        FavoriteContact.Global.putInt(getContentResolver(), "emergency_mode_on", isOpen ? 1 : 0);
        Intent intent = new Intent("com.vallalor.emergency.updateStatus");
        intent.putExtra("status",isOpen);
        sendBroadcast(intent);
    }

    @Override
    public void dismissNotificationScreen() {
        finish();
    }

    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CoverStatus event) {
        if(!event.isCoverOnAndEnabled()) {
            Intent intent = new Intent(EmergencyNotificationCoverModeActivity.this, EmergencyNotificationActivity.class);
            // Only type, resId and number_tip_notification are passed on to the other activity.
            intent.putExtra("type", notificationType);
            intent.putExtra("resId", notificationTextResourceId);
            intent.putExtra("number_tip_notification",showNumberTipNotification);
            startActivity(intent);
            finish();
        }
    }
}
