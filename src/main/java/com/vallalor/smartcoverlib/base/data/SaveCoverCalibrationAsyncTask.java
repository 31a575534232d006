/*
 * Inserts a cover calibration through the content provider on a background thread, writes the new
 * row id back into the calibration, and reports success or failure to the callback on the main
 * thread. Failure is signalled by setting the model's coverCalibration to null before returning
 * it, and onDestroy suppresses the callback.
 */
package com.vallalor.smartcoverlib.base.data;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.vallalor.smartcoverlib.base.model.CoverCalibration;

class SaveCoverCalibrationAsyncTask extends AsyncTask<SaveCoverCalibrationInnerModel, Void, SaveCoverCalibrationInnerModel> {

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private boolean isDestroyed = false;

    SaveCoverCalibrationAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected SaveCoverCalibrationInnerModel doInBackground(SaveCoverCalibrationInnerModel... innerCallbacks) {
        SaveCoverCalibrationInnerModel innerModel = innerCallbacks[0];

        CoverCalibration coverCalibration = innerModel.coverCalibration;

        ContentValues values = coverCalibration.getContentValues();

        Context context = this.context;
        // With no context nothing is inserted and the result counts as a failure.
        if (context == null) {
            innerModel.coverCalibration = null;
            return innerModel;
        }
        Uri newUri = context.getContentResolver().insert(CoverCalibration.CoverCalibrationEntry.CONTENT_URI, values);
        if (newUri == null) {
            innerModel.coverCalibration = null;
            return innerModel;
        }

        // parseId reads the last path segment of the returned row URI, so a URI ending in /42
        // gives id 42; the long is then narrowed to int.
        coverCalibration.setId((int) (ContentUris.parseId(newUri)));

        // Only a positive id counts as saved; otherwise the callback gets onFailed even though
        // setId has already changed the object.
        if (coverCalibration.getId() > 0) {
            innerModel.coverCalibration = coverCalibration;
        } else {
            innerModel.coverCalibration = null;
        }

        return innerModel;
    }

    @Override
    protected void onPostExecute(SaveCoverCalibrationInnerModel innerModel) {
        if (isDestroyed) {
            return;
        }
        if (innerModel.coverCalibrationOnSaveCallback != null) {
            if (innerModel.coverCalibration != null) {
                innerModel.coverCalibrationOnSaveCallback.onCoverCalibrationSaved(innerModel.coverCalibration);
            } else {
                innerModel.coverCalibrationOnSaveCallback.onFailed("Failed to save cover calibration");
            }
        }
    }

    void onDestroy() {
        isDestroyed = true;
        if (context != null) {
            context = null;
        }
    }
}
