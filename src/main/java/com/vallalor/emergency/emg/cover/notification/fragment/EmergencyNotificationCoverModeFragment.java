/*
 * Cover-mode fragment that shows the notification text, a bottom key area and a status bar view
 * set to cover mode. It creates its own presenter with a fragment interactor and binds its three
 * views from the layout. The presenter then sets the text or hides the keys, and resume and pause
 * are passed on to the status bar view.
 */
package com.vallalor.emergency.emg.cover.notification.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalor.common.statusbar.FloatWindowStatusBarView;
import com.vallalor.emergency.R;
import com.vallalor.smartcoverlib.base.fragment.BaseFragment;

public class EmergencyNotificationCoverModeFragment extends BaseFragment implements EmergencyNotificationFragmentContract.View {

    private TextView emergencyNotificationTextView;
    private RelativeLayout keysContainer;
    private FloatWindowStatusBarView floatWindowStatusBarView;

    @Override
    public void showEnableNfcScreen() {
    }

    @Override
    public void hideKeysContainer() {
        if(keysContainer != null) {
            // Set to GONE, and nothing here makes the area visible again, so once hidden it stays
            // hidden for this fragment.
            keysContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEmergencyNotificationText(int emergencyNotificationTextResourceId) {
        // The null checks let this and hideKeysContainer be called before bindView; such a call is
        // ignored.
        if(emergencyNotificationTextView != null) {
            emergencyNotificationTextView.setText(getString(emergencyNotificationTextResourceId));
        }
    }

    @Override
    public void setupPresenter() {
        mPresenter = new EmergencyNotificationCoverModeFragmentPresenter(this, new EmergencyNotificationFragmentInteractor(getContext()));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.emergency_notification_cover_mode;
    }

    @Override
    public void bindView(View view) {
        emergencyNotificationTextView = (TextView)view.findViewById(R.id.tv_emergency_notification_text);
        keysContainer = (RelativeLayout)view.findViewById(R.id.rl_bottom_container);
        floatWindowStatusBarView = (FloatWindowStatusBarView) view.findViewById(R.id.fwsbv_emergency_notification_status_bar);
        // Cover mode is set as soon as the view is bound, before any resume reaches it.
        floatWindowStatusBarView.setCoverMode(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(floatWindowStatusBarView != null) {
            floatWindowStatusBarView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(floatWindowStatusBarView != null) {
            floatWindowStatusBarView.onPause();
        }
    }
}
