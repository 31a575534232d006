/*
 * Fragment interactor for the notification screen; its constructor takes a Context but keeps
 * nothing and does no work.
 */
package com.vallalor.emergency.emg.cover.notification.fragment;

import android.content.Context;

import com.vallalor.smartcoverlib.base.fragment.BaseFragmentContract;
import com.vallalor.smartcoverlib.base.fragment.BaseFragmentInteractor;

class EmergencyNotificationFragmentInteractor extends BaseFragmentInteractor implements BaseFragmentContract.Interactor {
    EmergencyNotificationFragmentInteractor(Context context) {
        ;
    }
}
