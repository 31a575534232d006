package com.vallalor.smartcoverlib.base.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.vallalor.smartcoverlib.base.model.CoverStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * Stores cover status rows. Loading returns the newest row by time.
 */
public class CoverDataInteractor {

    private Context context;

    private LoadCoverStatusAsyncTask loadCoverStatusAsyncTask;
    private SaveCoverStatusAsyncTask saveCoverStatusAsyncTask;

    public CoverDataInteractor(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context muss be provided!");
        }
        this.context = context;
    }

    /**
     * This shares the instance lock with loadCoverStatus and saveCoverStatus, so saves and loads
     * are serialized per instance.
     */
    public synchronized void saveCoverStatusSync(CoverStatus coverStatus, CoverStatusSaveCallback coverStatusSaveCallback) {
        saveCoverStatus(coverStatus, coverStatusSaveCallback);
    }

    /**
     * This also runs on the calling thread. It differs only in that no callback is notified.
     */
    public void saveCoverStatusAsync(CoverStatus coverStatus) {
        saveCoverStatus(coverStatus, null);
    }

    /**
     * Delivers the newest status by time, or null when there are no rows. A found status is also
     * posted as the sticky CoverStatus event.
     */
    public synchronized void loadCoverStatus(CoverStatusLoadCallback coverStatusLoadCallback) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    CoverStatus.CoverStatusEntry.CONTENT_URI,
                    null,
                    null,
                    null,
                    "time DESC");
            if (cursor != null && cursor.moveToFirst()) {
                CoverStatus coverStatus = new CoverStatus(cursor);
                // The newest status is the current one: the cover-aware screens and services follow
                // it as a sticky event.
                EventBus.getDefault().postSticky(coverStatus);
                if (coverStatusLoadCallback != null) {
                    coverStatusLoadCallback.onStatusLoaded(coverStatus);
                }
            } else {
                if (coverStatusLoadCallback != null) {
                    coverStatusLoadCallback.onStatusLoaded(null);
                }
            }

        } catch (Exception ex) {
            if (coverStatusLoadCallback != null) {
                coverStatusLoadCallback.onFailed(ex.getLocalizedMessage());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void onDestroy() {
        context = null;
    }

    /**
     * getContentValues is called outside the try, so a null coverStatus throws to the caller. Only
     * the four listed exception types reach onFailed, among them the NullPointerException of a null
     * URI or of a context cleared by onDestroy.
     */
    private synchronized void saveCoverStatus(CoverStatus coverStatus, CoverStatusSaveCallback coverStatusSaveCallback) {
        //	Prepare cover status required values
        ContentValues contentValues = coverStatus.getContentValues();

        try {
            //	Insert cover status to DB
            Uri uri = context.getContentResolver()
                    .insert(CoverStatus.CoverStatusEntry.CONTENT_URI, contentValues);
            // A non-numeric last URI segment makes parseId throw NumberFormatException, which is
            // reported through onFailed. The id is narrowed to int.
            coverStatus.setId((int) ContentUris.parseId(uri));
            if (coverStatusSaveCallback != null) {
                coverStatusSaveCallback.onStatusSaved(coverStatus);
            }
        } catch (SQLException | UnsupportedOperationException | NumberFormatException | NullPointerException ex) {
            if (coverStatusSaveCallback != null) {
                coverStatusSaveCallback.onFailed(ex.getMessage());
            }
        }

    }

    public interface CoverStatusLoadCallback {

        void onStatusLoaded(CoverStatus coverStatus);

        void onFailed(String error);
    }

    public interface CoverStatusSaveCallback {

        void onStatusSaved(CoverStatus coverStatus);

        void onFailed(String error);
    }
}
