/*
 * Settings row that toggles the camera flashlight through an IFlashlightController, which is
 * FlashlightController from Android M on and OldFlashlightController before it. From M on,
 * attaching and detaching subscribe to and resume or pause the controller; below M, only the
 * public onResume and onPause do so. A STOP_CAMERA_TORCH broadcast pauses the controller and sets
 * mReset, so the next public onResume resumes it even from M on. Controller callbacks set the
 * switch directly, and isOn reports off on devices without a camera flash.
 */
package com.vallalor.common.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.vallalor.common.R;

public class FlashLightSwitchWidget extends LisItemSwitchWidget implements FlashlightListener {

    public static final String STOP_CAMERA_TORCH = "com.vallalor.stop.cameratorch";

    /**
     * Set by the stop broadcast and cleared by the public onResume once it has been used.
     */
    private boolean mReset = false;
    private IFlashlightController mFlashlightController;
    private BroadcastReceiver mStopCameraTorch = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(STOP_CAMERA_TORCH)) {
                // Pauses and unsubscribes whatever the API level.
                onPause(true);
                mReset = true;
            }
        }
    };

    public FlashLightSwitchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFlashlightController = new FlashlightController(mContext);
        } else {
            mFlashlightController = new OldFlashlightController(mContext);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // forceResume acts only from M on, while the stop receiver is registered on every level.
        forceResume();
        registerStopCameraTorchReceiver(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        forcePause();
        unregisterStopCameraTorchReceiver(getContext());
    }

    @Override
    protected void initializeParameters() {
        super.initializeParameters();
        mSubTitle.setVisibility(View.GONE);
        mTitle.setText(R.string.quick_setting_flash_light);
        mTitle.setSelected(true);
        setSubtitleGravityVertical(true);
    }

    @Override
    public void updateUI() {
        mSwitchButton.setChecked(isOn(mContext));
    }

    @Override
    public boolean isOn(Context context) {
        return isSafeFlashlightOn();
    }

    @Override
    public void toggleState(Context context, boolean isChecked) {
        // Ignores isChecked and flips whatever the current state is.
        safeSwitchFlashLight();
    }

    @Override
    public void onClick(View view) {
        safeSwitchFlashLight();
    }

    public boolean isSupportFlashLight() {
        return mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The parameter is the current state, not the target: true (on) calls setFlashlight(false),
     * and false calls setFlashlight(true).
     */
    public void switchFlashLight(boolean checked) {
        if (checked) {
            mFlashlightController.setFlashlight(false);
        } else {
            mFlashlightController.setFlashlight(true);
        }
    }

    @Override
    public void onFlashlightChanged(boolean enabled) {
        // The switch follows the controller's report, not the tap that caused it.
        mSwitchButton.setChecked(enabled);
    }

    @Override
    public void onFlashlightError() {
        mSwitchButton.setChecked(false);
    }

    @Override
    public void onFlashlightAvailabilityChanged(boolean available) {
    }

    public void forceResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            onResume(true);
        }
    }

    public void forcePause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            onPause(true);
        }
    }

    public void onResume() {
        // Below M it always resumes. From M on it resumes only after a stop broadcast: the
        // broadcast sets mReset to true, onResume(true) runs, and mReset returns to false.
        onResume(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mReset);
        mReset = false;
    }

    public void onPause() {
        // Acts only below M; from M on, pausing is left to detach and the stop broadcast.
        onPause(Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
    }

    private void registerStopCameraTorchReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(STOP_CAMERA_TORCH);
        context.registerReceiver(mStopCameraTorch, intentFilter);
    }

    private void unregisterStopCameraTorchReceiver(Context context) {
        context.unregisterReceiver(mStopCameraTorch);
    }

    /**
     * When isPerform is false, or there is no controller, nothing is subscribed or resumed.
     */
    private void onResume(boolean isPerform) {
        if (mFlashlightController != null && isPerform) {
            mFlashlightController.addListener(this);
            mFlashlightController.onResume();
        }
    }

    private void onPause(boolean isPerform) {
        if (mFlashlightController != null && isPerform) {
            mFlashlightController.onPause();
            mFlashlightController.removeListener(this);
        }
    }

    private void safeSwitchFlashLight() {
        switchFlashLight(isOn(mContext));
    }

    /**
     * Without the camera-flash feature it reports off and never queries the controller.
     */
    private boolean isSafeFlashlightOn() {
        return isSupportFlashLight() ? isFlashlightOn() : false;
    }

    private boolean isFlashlightOn() {
        return mFlashlightController.isEnabled();
    }
}
