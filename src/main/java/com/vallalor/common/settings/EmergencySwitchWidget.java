/*
 * Settings row whose switch mirrors emergency mode through an EmergencyController. Attaching to a
 * window registers the row as a listener and resumes the controller, and detaching reverses both.
 * Every controller callback, whether status or error, re-reads the stored flag through updateUI.
 * Taps and switch changes are forwarded to toggleSwitch.
 */
package com.vallalor.common.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vallalor.common.R;

public class EmergencySwitchWidget extends LisItemSwitchWidget implements EmergencyController.EmergencyListener {

    protected EmergencyController mEmergencyController;

    public EmergencySwitchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEmergencyController();
    }

    protected void initEmergencyController() {
        mEmergencyController = new EmergencyController(mContext);
    }

    @Override
    protected void onAttachedToWindow() {
        if (mEmergencyController != null) {
            // The listener is added before onResume so the dispatch at the end of onResume already
            // reaches this widget.
            mEmergencyController.addListener(this);
            mEmergencyController.onResume();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mEmergencyController != null) {
            mEmergencyController.removeListener(this);
            mEmergencyController.onPause();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void initializeParameters() {
        super.initializeParameters();
        mSubTitle.setVisibility(View.GONE);
        mTitle.setText(R.string.cm_emergency_button);
        mTitle.setSelected(true);
        setSubtitleGravityVertical(true);
    }

    @Override
    public void updateUI() {
        // Reads the flag fresh instead of using a callback argument, so status and error callbacks
        // both end by showing the stored flag.
        setEmergencyResources(isOn(getContext()));
    }

    @Override
    public boolean isOn(Context context) {
        return mEmergencyController.getEnabled();
    }

    @Override
    public void toggleState(Context context, boolean isChecked) {
        // Forwards the switch's new state. When the service is not bound, the request is dropped.
        mEmergencyController.toggleSwitch(isChecked);
    }

    @Override
    public void onClick(View view) {
        // Requests the opposite of the stored flag rather than the switch's displayed state.
        mEmergencyController.toggleSwitch(!isOn(getContext()));
    }

    @Override
    public void onEmergencyStatusChanged(boolean isEnabled) {
        updateUI();
    }

    @Override
    public void onEmergencyError() {
        updateUI();
    }

    protected void setEmergencyResources(boolean isEnabled) {
        mSwitchButton.setChecked(isEnabled);
    }
}
