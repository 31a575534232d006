/*
 * Carries the status to insert and the save callback into SaveCoverStatusAsyncTask and back; a
 * null coverStatus on return means the insert failed.
 */
package com.vallalor.smartcoverlib.base.data;

import com.vallalor.smartcoverlib.base.model.CoverStatus;

class SaveCoverStatusInnerModel {
    CoverStatus coverStatus;
    CoverDataInteractor.CoverStatusSaveCallback coverStatusSaveCallback;

    SaveCoverStatusInnerModel(CoverStatus coverStatus, CoverDataInteractor.CoverStatusSaveCallback coverStatusSaveCallback) {
        this.coverStatus = coverStatus;
        this.coverStatusSaveCallback = coverStatusSaveCallback;
    }
}
