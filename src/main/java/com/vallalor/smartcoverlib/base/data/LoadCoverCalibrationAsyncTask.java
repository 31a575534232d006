/*
 * Loads the cover calibration row with the highest id on a background thread and delivers it to a
 * callback on the main thread. doInBackground runs the query with the context and packs the result
 * together with the first callback passed to execute. onPostExecute unpacks it and calls
 * onCoverCalibrationLoaded, or onFailed when no row was found. onDestroy sets a flag that
 * suppresses delivery and clears the context, so a task destroyed before it reads the context
 * skips the query as well.
 */
package com.vallalor.smartcoverlib.base.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.vallalor.smartcoverlib.base.model.CoverCalibration;

class LoadCoverCalibrationAsyncTask extends AsyncTask<CoverCalibrationInteractor.CoverCalibrationOnLoadCallback, Void, LoadCoverCalibrationAsyncTask.LoadCoverCalibrationInnerModel> {

    /**
     * The flag is checked only in onPostExecute, so setting it does not stop a query that has
     * already started.
     */
    private boolean isDestroyed = false;

    @SuppressLint("StaticFieldLeak")
    private Context context;

    LoadCoverCalibrationAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected LoadCoverCalibrationInnerModel doInBackground(CoverCalibrationInteractor.CoverCalibrationOnLoadCallback... params) {
        // Only the first callback argument is used, and execute must receive at least one, or
        // params[0] throws.
        CoverCalibrationInteractor.CoverCalibrationOnLoadCallback coverCalibrationOnLoadCallback = params[0];

        CoverCalibration coverCalibration = null;
        // context is cleared by onDestroy, so it is read once and the query is skipped if it is gone.
        Context ctx = context;
        if (ctx == null) {
            return new LoadCoverCalibrationInnerModel(null, coverCalibrationOnLoadCallback);
        }
        // Sorting by id descending puts the highest id first, and only that row is read; query
        // exceptions are not caught here.
        Cursor cursor = ctx.getContentResolver().query(
                CoverCalibration.CoverCalibrationEntry.CONTENT_URI,
                null,
                null,
                null,
                "id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            coverCalibration = new CoverCalibration(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }

        return new LoadCoverCalibrationInnerModel(coverCalibration, coverCalibrationOnLoadCallback);
    }

    @Override
    protected void onPostExecute(LoadCoverCalibrationInnerModel innerModel) {
        // A destroyed task drops the result, so the callback sees neither success nor failure.
        if (isDestroyed) {
            return;
        }

        if (innerModel.coverCalibrationOnLoadCallback != null) {
            // An empty table, a null cursor or a cleared context all produce a null calibration,
            // which is reported through onFailed with a fixed message.
            if (innerModel.coverCalibration != null) {
                innerModel.coverCalibrationOnLoadCallback.onCoverCalibrationLoaded(innerModel.coverCalibration);
            } else {
                innerModel.coverCalibrationOnLoadCallback.onFailed("Failed to load cover calibration");
            }
        }
    }

    void onDestroy() {
        isDestroyed = true;
        if (context != null) {
            context = null;
        }
    }

    /**
     * This non-static inner holder carries the result and its callback from the background thread
     * to onPostExecute.
     */
    class LoadCoverCalibrationInnerModel {

        CoverCalibration coverCalibration;
        CoverCalibrationInteractor.CoverCalibrationOnLoadCallback coverCalibrationOnLoadCallback;

        LoadCoverCalibrationInnerModel(CoverCalibration coverCalibration, CoverCalibrationInteractor.CoverCalibrationOnLoadCallback coverCalibrationOnLoadCallback) {
            this.coverCalibration = coverCalibration;
            this.coverCalibrationOnLoadCallback = coverCalibrationOnLoadCallback;
        }
    }
}
