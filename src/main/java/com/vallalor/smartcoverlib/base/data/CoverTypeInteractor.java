/*
 * Reads the cover type table through the content resolver, and marks one cover type as selected
 * while storing a Bluetooth address on it. Selecting first loads every row and then walks them.
 * The row with the requested id is updated to selected with the address, and every other row still
 * marked selected is updated to unselected. If every update succeeds, at most one row remains
 * selected. All work runs on the calling thread, and results come back through the nested callback
 * interfaces. After onDestroy clears the context, the callback methods report through onFailed and
 * loadSelectedCoverTypeSynchronous throws.
 */
package com.vallalor.smartcoverlib.base.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vallalor.smartcoverlib.base.model.CoverType;

import java.util.ArrayList;
import java.util.List;

public class CoverTypeInteractor {

    private Context context;

    private LoadSelectedCoverTypeAsyncTask loadSelectedCoverTypeAsyncTask;

    public CoverTypeInteractor(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context muss be provided!");
        }
        this.context = context;
    }

    /**
     * The callback is used without a null check, so it must be non-null. onStatusLoaded or
     * onFailed runs only if a row with coverId exists; otherwise the other rows are still
     * unselected and no callback fires. Exceptions thrown by these updates are caught in
     * loadCoverTypesData and arrive here as onFailed.
     */
    public void setCoverTypeSelectedAndAddBluetoothAddressForSelectedCover(final int coverId, final String bluetoothAddress, final CoverTypeSelectedLoadCallback coverTypeSelectedLoadCallback) {
        loadCoverTypesData(new CoverTypesForPhoneModelLoadCallback() {
            @Override
            public void onLoaded(List<CoverType> coverTypes) {
                for (CoverType tmpCoverType : coverTypes) {
                    Uri uri = CoverType.CoverTypeEntry.CONTENT_URI;
                    // Each row is addressed by appending its cover id to the content URI, for
                    // example id 3 gives CONTENT_URI/3, and the selection string repeats the same
                    // id.
                    uri = uri.buildUpon().appendPath(String.valueOf(tmpCoverType.getCoverId())).build();
                    // Rows are handled in cursor order, so the new row may be marked before the
                    // old one is cleared, and two rows can be selected between the two updates.
                    if (tmpCoverType.getCoverId() == coverId) {
                        tmpCoverType.setSelected(true);
                        tmpCoverType.setBluetoothAddress(bluetoothAddress);
                        ContentValues contentValues = tmpCoverType.getContentValues();
                        int affectedRowsCount = context.getContentResolver().update(
                                uri,
                                contentValues,
                                "id=" + tmpCoverType.getCoverId(),
                                null
                        );
                        // Exactly one affected row counts as success; zero rows, or more than one,
                        // reports onFailed with an empty message.
                        if (affectedRowsCount == 1) {
                            //Selection success
                            coverTypeSelectedLoadCallback.onStatusLoaded(tmpCoverType);
                        } else {
                            //Selection failed
                            coverTypeSelectedLoadCallback.onFailed("");
                        }
                    } else if (tmpCoverType.isSelected()) {
                        // The affected row count of this update is ignored, so deselecting never
                        // calls the callback.
                        tmpCoverType.setSelected(false);
                        ContentValues contentValues = tmpCoverType.getContentValues();
                        context.getContentResolver().update(
                                uri,
                                contentValues,
                                "id=" + tmpCoverType.getCoverId(),
                                null
                        );

                    }
                }
            }

            @Override
            public void onFailed(String error) {
                coverTypeSelectedLoadCallback.onFailed(error);
            }
        });
    }

    /**
     * A missing selected row is reported through onFailed, not as a null success, and any query
     * exception from CoverDataUtil is caught here.
     */
    public void loadSelectedCoverTypeData(CoverTypeSelectedLoadCallback coverTypeSelectedLoadCallback) {
        try {
            CoverType coverType = CoverDataUtil.getSelectedCoverType(context);
            if (coverType != null) {
                if (coverTypeSelectedLoadCallback != null) {
                    coverTypeSelectedLoadCallback.onStatusLoaded(coverType);
                }
            } else {
                if (coverTypeSelectedLoadCallback != null) {
                    coverTypeSelectedLoadCallback.onFailed("Failed to load cover type");
                }
            }
        } catch (Exception ex) {
            if (coverTypeSelectedLoadCallback != null) {
                coverTypeSelectedLoadCallback.onFailed(ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns null when no row is selected; nothing here catches exceptions, so query errors and a
     * cleared context reach the caller.
     */
    public CoverType loadSelectedCoverTypeSynchronous() {
        return CoverDataUtil.getSelectedCoverType(context);
    }

    /**
     * Loads every cover type row in cursor order. If the resolver returns a null cursor, neither
     * onLoaded nor onFailed runs. The callback must be non-null, and exceptions thrown inside
     * onLoaded are also caught here and passed to onFailed as ex.getMessage().
     */
    private void loadCoverTypesData(CoverTypesForPhoneModelLoadCallback coverTypesForPhoneModelLoadCallback) {
        try {
            List<CoverType> coverTypes = new ArrayList<>();
            Cursor cursor = context.getContentResolver().query(
                    CoverType.CoverTypeEntry.CONTENT_URI,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        coverTypes.add(new CoverType(cursor));
                    }
                    coverTypesForPhoneModelLoadCallback.onLoaded(coverTypes);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            coverTypesForPhoneModelLoadCallback.onFailed(ex.getMessage());
        }
    }

    /**
     * Matches rows whose phone_model contains phoneModel anywhere, by wrapping it in % wildcards
     * in a bound argument. A null phoneModel becomes the text null, and % or _ inside it also act
     * as wildcards.
     */
    public void loadCoverTypesData(CoverTypesForPhoneModelLoadCallback coverTypesForPhoneModelLoadCallback, String phoneModel) {
        try {
            List<CoverType> coverTypes = new ArrayList<>();
            Cursor cursor = context.getContentResolver().query(
                    CoverType.CoverTypeEntry.CONTENT_URI,
                    null,
                    "phone_model LIKE ?",
                    new String[]{"%" + phoneModel + "%"},
                    null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        coverTypes.add(new CoverType(cursor));
                    }
                    coverTypesForPhoneModelLoadCallback.onLoaded(coverTypes);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            coverTypesForPhoneModelLoadCallback.onFailed(ex.getMessage());
        }
    }

    public void onDestroy() {
        context = null;
    }

    /**
     * onFailed can receive an empty message when the selection update does not affect exactly one
     * row.
     */
    public interface CoverTypeSelectedLoadCallback {

        void onStatusLoaded(CoverType coverType);

        void onFailed(String error);
    }

    public interface CoverTypesForPhoneModelLoadCallback {

        void onLoaded(List<CoverType> coverTypes);

        void onFailed(String error);
    }
}
