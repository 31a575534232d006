/*
 * Reads and writes cover calibration rows through the content resolver on the calling thread, and
 * reports results through the two nested callback interfaces. Loading queries the calibration URI
 * and hands the first row, or null, to the load callback. Saving inserts a row and writes the new
 * id back into the passed object. Both methods catch every exception and pass its localized
 * message to onFailed; once onDestroy clears the context, later calls with a non-null callback end
 * in onFailed.
 */
package com.vallalor.smartcoverlib.base.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vallalor.smartcoverlib.base.model.CoverCalibration;

public class CoverCalibrationInteractor {

    private Context context;

    private LoadCoverCalibrationAsyncTask loadCoverCalibrationAsyncTask;
    private SaveCoverCalibrationAsyncTask saveCoverCalibrationAsyncTask;

    /**
     * A null context is rejected here, since every query and insert goes through it.
     */
    public CoverCalibrationInteractor(Context context) {
        //	Check passed arguments
        if (context == null) {
            throw new IllegalArgumentException("Context muss be provided!");
        }

        this.context = context;
    }

    public void loadCoverCalibration(CoverCalibrationOnLoadCallback coverCalibrationOnLoadCallback) {
        CoverCalibration coverCalibration = null;
        Cursor cursor = null;
        try {
            // Sorting by id descending puts the row with the highest id first, and only that row
            // is read.
            cursor = context.getContentResolver().query(
                    CoverCalibration.CoverCalibrationEntry.CONTENT_URI,
                    null,
                    null,
                    null,
                    "id DESC");
            // An empty table or a null cursor leaves coverCalibration null, which is still
            // delivered as a successful load, not as onFailed.
            if (cursor != null && cursor.moveToFirst()) {
                coverCalibration = new CoverCalibration(cursor);
            }

            if (coverCalibrationOnLoadCallback != null) {
                coverCalibrationOnLoadCallback.onCoverCalibrationLoaded(coverCalibration);
            }
        } catch (Exception ex) {
            // This catch also receives exceptions thrown by onCoverCalibrationLoaded itself, so
            // the same callback can see both methods.
            if (coverCalibrationOnLoadCallback != null) {
                coverCalibrationOnLoadCallback.onFailed(ex.getLocalizedMessage());
            }
        } finally {
            // The cursor is closed in finally, so it is released even when the CoverCalibration
            // constructor or the callback throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void saveCoverCalibration(CoverCalibration coverCalibration, CoverCalibrationOnSaveCallback coverCalibrationOnSaveCallback) {
        try {
            // A null coverCalibration throws inside the try, so it ends in onFailed and does not
            // reach the caller.
            ContentValues contentValues = coverCalibration.getContentValues();
            Uri uri = context.getContentResolver().insert(CoverCalibration.CoverCalibrationEntry.CONTENT_URI, contentValues);
            // ContentUris.parseId reads the last path segment of the returned URI, and a null URI
            // throws into the catch; the long id is cast to int.
            coverCalibration.setId((int) ContentUris.parseId(uri));
            // Only a positive id counts as saved; for example, an id of 0 or -1 reaches onFailed
            // with the fixed message.
            if (coverCalibration.getId() > 0) {
                if (coverCalibrationOnSaveCallback != null) {
                    coverCalibrationOnSaveCallback.onCoverCalibrationSaved(coverCalibration);
                }
            } else {
                if (coverCalibrationOnSaveCallback != null) {
                    coverCalibrationOnSaveCallback.onFailed("Failed to save cover calibration");
                }
            }
        } catch (Exception ex) {
            if (coverCalibrationOnSaveCallback != null) {
                coverCalibrationOnSaveCallback.onFailed(ex.getLocalizedMessage());
            }
        }

    }

    public void onDestroy() {
        context = null;
    }

    public interface CoverCalibrationOnSaveCallback {

        void onCoverCalibrationSaved(CoverCalibration coverCalibration);

        void onFailed(String error);
    }

    public interface CoverCalibrationOnLoadCallback {

        /**
         * coverCalibration is null when the table has no rows.
         */
        void onCoverCalibrationLoaded(CoverCalibration coverCalibration);

        void onFailed(String error);
    }
}
