/*
 * Activity interactor for the emergency notification screen; it holds no state and its onDestroy
 * does nothing.
 */
package com.vallalor.emergency.emg.cover.notification.activity;

import com.vallalor.smartcoverlib.base.activity.BaseActivityContract;
import com.vallalor.smartcoverlib.base.activity.BaseActivityInteractor;

public class EmergencyNotificationActivityInteractor extends BaseActivityInteractor implements BaseActivityContract.Interactor {

    @Override
    public void onDestroy() {
        ;
    }
}
