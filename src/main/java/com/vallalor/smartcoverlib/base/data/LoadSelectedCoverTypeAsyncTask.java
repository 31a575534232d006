/*
 * Fetches the selected cover type through CoverDataUtil on a background thread and hands it to a
 * callback on the main thread. onDestroy sets a flag and clears the context, so a late result is
 * dropped without calling back.
 */
package com.vallalor.smartcoverlib.base.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.vallalor.smartcoverlib.base.model.CoverType;

class LoadSelectedCoverTypeAsyncTask extends AsyncTask<CoverTypeInteractor.CoverTypeSelectedLoadCallback, Void, LoadSelectedCoverTypeAsyncTask.LoadSelectedCoverTypeInnerModel> {

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private boolean isDestroyed = false;

    LoadSelectedCoverTypeAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected LoadSelectedCoverTypeInnerModel doInBackground(CoverTypeInteractor.CoverTypeSelectedLoadCallback... loadCallbacks) {
        CoverTypeInteractor.CoverTypeSelectedLoadCallback callback = loadCallbacks[0];
        // The local copy keeps the null check and the lookup on the same reference even if
        // onDestroy clears the field meanwhile.
        Context context = this.context;
        // Without a context the type stays null, which onPostExecute reports through onFailed
        // unless the task was destroyed.
        if (context == null) return new LoadSelectedCoverTypeInnerModel(null, callback);

        CoverType coverType = CoverDataUtil.getSelectedCoverType(context);

        return new LoadSelectedCoverTypeInnerModel(coverType, callback);
    }

    @Override
    protected void onPostExecute(LoadSelectedCoverTypeInnerModel loadCoverStatusInnerModel) {
        if (isDestroyed) {
            return;
        }
        // A null callback means the result is silently dropped; a non-null type goes to
        // onStatusLoaded and a null one to onFailed.
        if (loadCoverStatusInnerModel.coverTypeSelectedLoadCallback != null) {
            if (loadCoverStatusInnerModel.coverType != null) {
                loadCoverStatusInnerModel.coverTypeSelectedLoadCallback.onStatusLoaded(loadCoverStatusInnerModel.coverType);
            } else {
                loadCoverStatusInnerModel.coverTypeSelectedLoadCallback.onFailed("Failed to load cover type");
            }
        }
    }

    void onDestroy() {
        isDestroyed = true;
        if (context != null) {
            context = null;
        }
    }

    class LoadSelectedCoverTypeInnerModel {
        CoverType coverType;
        CoverTypeInteractor.CoverTypeSelectedLoadCallback coverTypeSelectedLoadCallback;

        LoadSelectedCoverTypeInnerModel(CoverType coverType, CoverTypeInteractor.CoverTypeSelectedLoadCallback coverStatusLoadCallback) {
            this.coverType = coverType;
            this.coverTypeSelectedLoadCallback = coverStatusLoadCallback;
        }
    }
}
