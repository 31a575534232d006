/*
 * Declares the fragment-level view/presenter pair: the presenter takes the notification type, text
 * resource and tip flag, and makes the view hide its keys and show the text.
 */
package com.vallalor.emergency.emg.cover.notification.fragment;

import com.vallalor.smartcoverlib.base.fragment.BaseFragmentContract;

public interface EmergencyNotificationFragmentContract extends BaseFragmentContract {
    interface View extends BaseFragmentContract.View {
        void hideKeysContainer();

        void setEmergencyNotificationText(int emergencyNotificationTextResourceId);
    }

    interface Presenter extends BaseFragmentContract.Presenter {

        void setNotificationTypeAndNotificationTextResource(String notificationType, int emergencyNotificationTextResId, boolean showNumberTipNotification);

    }
}
