/*
 * Fragment presenter that turns notification state into view calls: it hides the keys for a tip
 * prompt or a "popDialog", then always sets the text.
 */
package com.vallalor.emergency.emg.cover.notification.fragment;

import com.vallalor.smartcoverlib.base.fragment.BaseFragmentContract;
import com.vallalor.smartcoverlib.base.fragment.BaseFragmentInteractor;
import com.vallalor.smartcoverlib.base.fragment.BaseFragmentPresenter;

public class EmergencyNotificationCoverModeFragmentPresenter extends BaseFragmentPresenter implements EmergencyNotificationFragmentContract.Presenter {
    EmergencyNotificationCoverModeFragmentPresenter(BaseFragmentContract.View view, BaseFragmentInteractor interactor) {
        super(view, interactor);
    }

    @Override
    public void setNotificationTypeAndNotificationTextResource(String notificationType, int emergencyNotificationTextResId, boolean showNumberTipNotification) {
        // Example: ("askDialog", id, false) keeps the keys, while ("askDialog", id, true) and
        // ("popDialog", id, false) both hide them; the text is set in every case.
        if(showNumberTipNotification || (notificationType != null && notificationType.equals("popDialog")) ) {
            ((EmergencyNotificationFragmentContract.View) mView).hideKeysContainer();
        }
        ((EmergencyNotificationFragmentContract.View) mView).setEmergencyNotificationText(emergencyNotificationTextResId);
    }

}
