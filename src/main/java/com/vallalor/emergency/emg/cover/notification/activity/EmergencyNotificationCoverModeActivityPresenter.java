/*
 * Presenter for the cover-mode notification activity. It keeps the type, text resource, tip flag
 * and dismiss delay given by setNotificationTypeAndResource. On each resume it forwards them to
 * the fragment presenter and, for "popDialog", asks the view to close after the delay. Enter and
 * deny act only for "askDialog": enter asks the view to turn emergency mode on, and deny closes
 * the screen. showEmergencyNumberTipsDialog rewrites the state to the tip prompt and pushes it at
 * once; the other key and lifecycle callbacks do nothing.
 */
package com.vallalor.emergency.emg.cover.notification.activity;

import com.vallalor.emergency.emg.cover.notification.fragment.EmergencyNotificationFragmentContract;
import com.vallalor.smartcoverlib.base.activity.BaseActivityContract;
import com.vallalor.smartcoverlib.base.activity.BaseActivityInteractor;
import com.vallalor.smartcoverlib.base.activity.BaseActivityPresenter;
import com.vallalor.smartcoverlib.base.data.CoverTypeInteractor;

class EmergencyNotificationCoverModeActivityPresenter extends BaseActivityPresenter implements EmergencyNotificationActivityContract.Presenter {
    /**
     * May be null; the checks in onResume, onEnterPressed and onDenyPressed all test for null
     * before comparing.
     */
    private String notificationType;
    private boolean showNumberTipNotification = false;
    private int notificationResourceId;
    private long dialogDismissTime;

    EmergencyNotificationCoverModeActivityPresenter(BaseActivityContract.View view, BaseActivityInteractor interactor, CoverTypeInteractor coverTypeInteractor) {
        super(view, interactor, coverTypeInteractor);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the fragment is refreshed each time the screen returns; the
        // fragment presenter must already exist at that point.
        EmergencyNotificationFragmentContract.Presenter basePresenter = ((EmergencyNotificationActivityContract.View) mView).getNotificationFragmentPresenter();
        basePresenter.setNotificationTypeAndNotificationTextResource(notificationType,notificationResourceId,showNumberTipNotification);
        // Only the timed message closes itself, and each resume posts another removal; an
        // "askDialog" stays until a key is pressed.
        if (notificationType != null && notificationType.equals("popDialog")) {
            ((EmergencyNotificationActivityContract.View) mView).scheduleRemoval(dialogDismissTime);
        }
    }

    @Override
    public void onPause() {
        ;
    }

    @Override
    public void onFavoriteContactOnePressed() {
        ;
    }

    @Override
    public void onFavoriteContactTwoPressed() {
        ;
    }

    @Override
    public void onFavoriteContactThreePressed() {
        ;
    }

    @Override
    public void onEnterPressed() {
        // After the tip prompt the type is "askDialog" again, so enter runs the stored-data check
        // in the view once more.
        if (notificationType != null &&notificationType.equals("askDialog")) {
            ((EmergencyNotificationActivityContract.View) mView).toggleEmergencySwitchAndDismissNotificationScreen();
        }
    }

    @Override
    public void onDenyPressed() {
        // In "popDialog" mode deny is ignored, and the screen closes only through the scheduled
        // removal or a cover change.
        if (notificationType != null &&  notificationType.equals("askDialog")) {
            ((EmergencyNotificationActivityContract.View) mView).dismissNotificationScreen();
        }
    }

    @Override
    public void onUpPressed() {
        ;
    }

    @Override
    public void onDownPressed() {
        ;
    }

    @Override
    public void onCameraClicked() {
        ;
    }

    @Override
    public void onCameraLongPress() {
        ;
    }

    @Override
    public void onCameraLongPressReleased() {
        ;
    }

    @Override
    public void onTorchPressed() {
        ;
    }


    @Override
    public void setNotificationTypeAndResource(String notificationType, int notificationResourceId, boolean showNumberTipNotification, long dialogDismissTime) {
        this.notificationType = notificationType;
        this.notificationResourceId = notificationResourceId;
        this.showNumberTipNotification = showNumberTipNotification;
        this.dialogDismissTime = dialogDismissTime;
    }

    @Override
    public void showEmergencyNumberTipsDialog(int emergencyOpenTips) {
        // Example: with R.string.emergency_open_tips the state becomes ("askDialog", that id,
        // true), so the fragment presenter hides the keys and shows the tip text.
        this.notificationResourceId = emergencyOpenTips;
        this.notificationType = "askDialog";
        this.showNumberTipNotification = true;
        EmergencyNotificationFragmentContract.Presenter basePresenter = ((EmergencyNotificationActivityContract.View) mView).getNotificationFragmentPresenter();
        basePresenter.setNotificationTypeAndNotificationTextResource(notificationType,notificationResourceId,showNumberTipNotification);

    }
}
