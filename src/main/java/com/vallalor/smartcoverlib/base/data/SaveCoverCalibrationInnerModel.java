/*
 * Holds the calibration to insert and the callback to notify; it is passed into
 * SaveCoverCalibrationAsyncTask and returned by it, with coverCalibration set to null when the
 * save fails.
 */
package com.vallalor.smartcoverlib.base.data;

import com.vallalor.smartcoverlib.base.model.CoverCalibration;

class SaveCoverCalibrationInnerModel {
    CoverCalibration coverCalibration;
    CoverCalibrationInteractor.CoverCalibrationOnSaveCallback coverCalibrationOnSaveCallback;

    public SaveCoverCalibrationInnerModel(CoverCalibration coverCalibration, CoverCalibrationInteractor.CoverCalibrationOnSaveCallback coverCalibrationOnSaveCallback) {
        this.coverCalibration = coverCalibration;
        this.coverCalibrationOnSaveCallback = coverCalibrationOnSaveCallback;
    }
}
