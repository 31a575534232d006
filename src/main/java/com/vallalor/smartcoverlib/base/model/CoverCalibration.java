package com.vallalor.smartcoverlib.base.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * One row of the cover app's cover_calibration table. The row with the highest id is the current
 * calibration.
 */
public class CoverCalibration {

    private int id;

    public CoverCalibration(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow(CoverCalibrationEntry.COLUMN_ID));
    }

    /**
     * Values for a new row; the id is left to the provider.
     */
    public ContentValues getContentValues() {
        return new ContentValues();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The launcher's copy of the cover app's table, which SmartcoverSyncServiceByLauncher keeps in
     * step with content://com.vallalor.smartcover.
     */
    public static final class CoverCalibrationEntry {
        public static final String TABLE_NAME = "cover_calibration";
        public static final Uri CONTENT_URI = Uri.parse("content://com.vallalor.emporialauncherrebuild/" + TABLE_NAME);

        public static final String COLUMN_ID = "id";

        private CoverCalibrationEntry() {
        }
    }
}
