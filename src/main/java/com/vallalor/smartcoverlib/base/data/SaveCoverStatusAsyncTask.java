/*
 * Inserts a cover status through the content provider off the main thread, stores the new row id
 * in it, and reports to the callback on the main thread. A null coverStatus in the returned model
 * marks failure, and onDestroy suppresses the callback.
 */
package com.vallalor.smartcoverlib.base.data;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.vallalor.smartcoverlib.base.model.CoverStatus;

class SaveCoverStatusAsyncTask extends AsyncTask<SaveCoverStatusInnerModel, Void, SaveCoverStatusInnerModel> {

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private boolean isDestroyed = false;

    SaveCoverStatusAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected SaveCoverStatusInnerModel doInBackground(SaveCoverStatusInnerModel... innerCallbacks) {
        SaveCoverStatusInnerModel innerModel = innerCallbacks[0];

        CoverStatus coverStatus = innerModel.coverStatus;

        ContentValues values = coverStatus.getContentValues();

        Context localContext = context;
        // A missing context is folded into the same path as a failed insert: both give a null URI
        // and a failure report.
        Uri newUri = localContext == null ? null
                : localContext.getContentResolver().insert(CoverStatus.CoverStatusEntry.CONTENT_URI, values);
        if (newUri == null) {
            innerModel.coverStatus = null;
            return innerModel;
        }

        // The id comes from the last path segment of the inserted row's URI, narrowed to int; only
        // a positive value counts as saved.
        coverStatus.setId((int) (ContentUris.parseId(newUri)));

        if (coverStatus.getId() > 0) {
            innerModel.coverStatus = coverStatus;
        } else {
            innerModel.coverStatus = null;
        }


        return innerModel;
    }

    @Override
    protected void onPostExecute(SaveCoverStatusInnerModel innerModel) {
        if (isDestroyed) {
            return;
        }
        // Without a callback the outcome is dropped.
        if (innerModel.coverStatusSaveCallback != null) {
            if (innerModel.coverStatus != null) {
                innerModel.coverStatusSaveCallback.onStatusSaved(innerModel.coverStatus);
            } else {
                innerModel.coverStatusSaveCallback.onFailed("Failed to save cover status");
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
