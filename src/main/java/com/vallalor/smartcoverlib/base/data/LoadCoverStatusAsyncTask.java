/*
 * Reads the newest cover status row from the content provider on a background thread and reports
 * it to a caller's callback on the main thread. The callback rides through doInBackground inside a
 * LoadCoverStatusInnerModel so that onPostExecute can reach it. Calling onDestroy sets a flag and
 * drops the context, so a result that arrives later is discarded, and a task that has not yet
 * queried skips the query.
 */
package com.vallalor.smartcoverlib.base.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.vallalor.smartcoverlib.base.model.CoverStatus;

class LoadCoverStatusAsyncTask extends AsyncTask<CoverDataInteractor.CoverStatusLoadCallback, Void, LoadCoverStatusAsyncTask.LoadCoverStatusInnerModel> {

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private boolean isDestroyed = false;

    LoadCoverStatusAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected LoadCoverStatusInnerModel doInBackground(CoverDataInteractor.CoverStatusLoadCallback... loadCallbacks) {
        // Only the first callback passed to execute is used.
        CoverDataInteractor.CoverStatusLoadCallback callback = loadCallbacks[0];

        CoverStatus coverStatus = null;
        // Read once into a local so that onDestroy clearing the field on the main thread cannot
        // change it between the null check and the query.
        Context context = this.context;
        if (context == null) return new LoadCoverStatusInnerModel(null, callback);

        Cursor cursor = context.getContentResolver().query(
                CoverStatus.CoverStatusEntry.CONTENT_URI,
                null,
                null,
                null,
                "time DESC"
        );

        // Rows are sorted newest first by time, so only the first row becomes a CoverStatus; an
        // empty table or a null cursor leaves the status null, which is later reported through
        // onFailed.
        if (cursor != null && cursor.moveToFirst()) {
            coverStatus = new CoverStatus(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }

        return new LoadCoverStatusInnerModel(coverStatus, callback);
    }

    @Override
    protected void onPostExecute(LoadCoverStatusInnerModel loadCoverStatusInnerModel) {
        if (isDestroyed) {
            return;
        }
        if (loadCoverStatusInnerModel.coverStatusLoadCallback != null) {
            if (loadCoverStatusInnerModel.coverStatus != null) {
                loadCoverStatusInnerModel.coverStatusLoadCallback.onStatusLoaded(loadCoverStatusInnerModel.coverStatus);
            } else {
                loadCoverStatusInnerModel.coverStatusLoadCallback.onFailed("Failed to load cover status");
            }
        }
    }

    void onDestroy() {
        isDestroyed = true;
        if (context != null) {
            context = null;
        }
    }

    class LoadCoverStatusInnerModel {
        CoverStatus coverStatus;
        CoverDataInteractor.CoverStatusLoadCallback coverStatusLoadCallback;

        LoadCoverStatusInnerModel(CoverStatus coverStatus, CoverDataInteractor.CoverStatusLoadCallback coverStatusLoadCallback) {
            this.coverStatus = coverStatus;
            this.coverStatusLoadCallback = coverStatusLoadCallback;
        }
    }
}
