/*
 * Torch control through the camera2 CameraManager on API 23 and later. The constructor starts with
 * camera id "0" and, if that camera reports no flash, switches to the first listed camera that
 * does. It then opens that camera if CAMERA permission is granted. turnOnFlash and turnOffFlash
 * call setTorchMode on the chosen id and record the outcome in torchModeOn, which isFlashOn
 * returns.
 */
package com.vallalor.phonecall.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public class CameraUtilMarshMallow implements CameraFlashUtility {

    private CameraManager mCameraManager;
    private CameraDevice mCameraDevice;

    String mCameraId;
    private CaptureRequest.Builder mBuilder;
    private CameraCaptureSession mSession;
    private Context mContext;
    /**
     * Reflects only calls made through this object, and is updated only after setTorchMode returns
     * without throwing.
     */
    private boolean torchModeOn = false;

    public CameraUtilMarshMallow(Context context) {
        mCameraId = "0";
        mContext = context;
        // Any exception during lookup or opening is printed and swallowed, so the object is still
        // built using the id chosen so far.
        try {
            mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (!isFlashAvailable()) {
                for (String camID : mCameraManager.getCameraIdList()) {
                    CameraCharacteristics cameraCharacteristics =
                            mCameraManager.getCameraCharacteristics(camID);

                    if (cameraCharacteristics.get(
                            CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        mCameraId = camID;
                        break;
                    }
                }
            }
            openCamera(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCamera(Context context) throws CameraAccessException {
        // Without CAMERA permission no device is opened; the torch calls below go through
        // CameraManager, not through an opened device.
        if (context.checkSelfPermission(Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            mCameraManager.openCamera(mCameraId, (CameraDevice.StateCallback) null, null);
        }
    }

    @Override
    public boolean isFlashAvailable() throws CameraAccessException {
        CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(mCameraId);
        return cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
    }

    @Override
    public boolean isFlashOn() {
        return torchModeOn;
    }

    @Override
    public void turnOnFlash() {
        try {
            // If setTorchMode throws, the flag keeps its previous value.
            mCameraManager.setTorchMode(mCameraId, true);
            torchModeOn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void turnOffFlash() {
        try {
            mCameraManager.setTorchMode(mCameraId, false);
            torchModeOn = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {

    }

    /**
     * Session callback that stores the configured session and starts a repeating request built
     * from mBuilder.
     */
    class MyCameraCaptureSessionStateCallback extends CameraCaptureSession.StateCallback {

        @Override
        public void onConfigured(CameraCaptureSession session) {
            mSession = session;
            try {
                mSession.setRepeatingRequest(mBuilder.build(), null, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
        }
    }

}
