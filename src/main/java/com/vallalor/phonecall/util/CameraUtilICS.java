/*
 * isFlashAvailable and turnOnFlash open the camera when needed and hold it until release. mFlashOn
 * makes a repeated on or off call do nothing. After release the next call opens the camera again.
 */
package com.vallalor.phonecall.util;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Torch through the old android.hardware.Camera API: the flash is lit in torch mode while a
 * preview runs into an off-screen texture. The camera is opened on first use and freed by release.
 */
@SuppressWarnings("deprecation")
public class CameraUtilICS implements CameraFlashUtility {
    private static final String TAG = CameraUtilICS.class.getSimpleName();

    private Camera mCamera;
    private SurfaceTexture mPreviewTexture;
    private boolean mFlashOn = false;

    public CameraUtilICS() {
    }

    private boolean openCamera() {
        if (mCamera == null) {
            try {
                // Camera.open returns null when there is no back-facing camera, and throws when
                // the camera is busy; either way the method reports false.
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                Log.w(TAG, "camera not available", e);
                mCamera = null;
            }
        }
        return mCamera != null;
    }

    @Override
    public boolean isFlashAvailable() {
        if (!openCamera()) {
            return false;
        }
        List<String> modes = mCamera.getParameters().getSupportedFlashModes();
        // Devices without a flash can return null here, and torch mode is the only mode accepted.
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public boolean isFlashOn() {
        return mFlashOn;
    }

    @Override
    public void turnOnFlash() {
        if (mFlashOn || !openCamera()) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
            if (mPreviewTexture == null) {
                // startPreview needs a target; this texture gives it one that is never shown.
                mPreviewTexture = new SurfaceTexture(0);
            }
            mCamera.setPreviewTexture(mPreviewTexture);
            mCamera.startPreview();
            // Set only after the preview started, so a failure leaves it false and a later call
            // tries again.
            mFlashOn = true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "turnOnFlash failed", e);
        }
    }

    @Override
    public void turnOffFlash() {
        if (!mFlashOn || mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            Log.w(TAG, "turnOffFlash failed", e);
        }
        // Cleared even if stopping failed, so a later turnOnFlash is not skipped.
        mFlashOn = false;
    }

    @Override
    public void release() {
        if (mCamera != null) {
            // Frees the camera for other users; the next call reopens it.
            mCamera.release();
            mCamera = null;
        }
        if (mPreviewTexture != null) {
            mPreviewTexture.release();
            mPreviewTexture = null;
        }
        mFlashOn = false;
    }
}
