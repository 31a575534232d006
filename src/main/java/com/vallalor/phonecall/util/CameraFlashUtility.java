/*
 * Contract for checking for and switching a camera torch, with a release hook for implementations
 * to free resources.
 */
package com.vallalor.phonecall.util;

import android.hardware.camera2.CameraAccessException;

/*
Camera flash interface
*/
public interface CameraFlashUtility {

    boolean isFlashAvailable() throws CameraAccessException;

    boolean isFlashOn();

    void turnOnFlash();

    void turnOffFlash();

    void release();

}
