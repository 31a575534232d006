/*
 * Defines the view/presenter pair for the cover-mode emergency notification screen. The presenter
 * keeps the notification state and pushes it to the fragment presenter that the view exposes. The
 * view closes the screen, closes it after a delay, or turns emergency mode on.
 */
package com.vallalor.emergency.emg.cover.notification.activity;

import com.vallalor.emergency.emg.cover.notification.fragment.EmergencyNotificationFragmentContract;
import com.vallalor.smartcoverlib.base.activity.BaseActivityContract;

interface EmergencyNotificationActivityContract extends BaseActivityContract {
    interface View extends BaseActivityContract.View {

        EmergencyNotificationFragmentContract.Presenter getNotificationFragmentPresenter();

        /**
         * The cover-mode activity passes delay to Handler.postDelayed, so it is in milliseconds.
         */
        void scheduleRemoval(long delay);

        void toggleEmergencySwitchAndDismissNotificationScreen();

        void dismissNotificationScreen();
    }

    interface Presenter extends BaseActivityContract.Presenter {
        void setNotificationTypeAndResource(String notificationType, int emergencyNotificationTextResId, boolean showNumberTipNotification, long dialogDismissTime);

        void showEmergencyNumberTipsDialog(int emergencyOpenTips);
    }
}
