package com.vallalor.smartcoverlib.base.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * One row of the cover app's cover_status table: whether the cover is closed over the screen and
 * whether the cover feature is enabled, with the time the row was written. The newest row is the
 * current status. The same object is the sticky EventBus event the cover-aware screens follow.
 */
public class CoverStatus {

    private int id;
    private long time;
    private boolean coverOn;
    private boolean enabled;

    public CoverStatus(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow(CoverStatusEntry.COLUMN_ID));
        time = cursor.getLong(cursor.getColumnIndexOrThrow(CoverStatusEntry.COLUMN_TIME));
        coverOn = cursor.getInt(cursor.getColumnIndexOrThrow(CoverStatusEntry.COLUMN_COVER_ON)) == 1;
        enabled = cursor.getInt(cursor.getColumnIndexOrThrow(CoverStatusEntry.COLUMN_ENABLED)) == 1;
    }

    /**
     * Values for a new row; the id is left to the provider.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(CoverStatusEntry.COLUMN_TIME, time);
        values.put(CoverStatusEntry.COLUMN_COVER_ON, coverOn ? 1 : 0);
        values.put(CoverStatusEntry.COLUMN_ENABLED, enabled ? 1 : 0);
        return values;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCoverOnAndEnabled() {
        return coverOn && enabled;
    }

    /**
     * The launcher's copy of the cover app's table, which SmartcoverSyncServiceByLauncher keeps in
     * step with content://com.vallalor.smartcover.
     */
    public static final class CoverStatusEntry {
        public static final String TABLE_NAME = "cover_status";
        public static final Uri CONTENT_URI = Uri.parse("content://com.vallalor.emporialauncherrebuild/" + TABLE_NAME);

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_COVER_ON = "cover_on";
        public static final String COLUMN_ENABLED = "enabled";

        private CoverStatusEntry() {
        }
    }
}
