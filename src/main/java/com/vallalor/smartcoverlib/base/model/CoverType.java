package com.vallalor.smartcoverlib.base.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * One row of the cover app's cover_type table: a cover model (its id picks the keypad layout), the
 * phone models it fits, whether it is the selected cover and the Bluetooth address paired with it.
 */
public class CoverType {

    private int coverId;
    private String phoneModel;
    private boolean selected;
    private String bluetoothAddress;

    public CoverType(Cursor cursor) {
        coverId = cursor.getInt(cursor.getColumnIndexOrThrow(CoverTypeEntry.COLUMN_ID));
        phoneModel = cursor.getString(cursor.getColumnIndexOrThrow(CoverTypeEntry.COLUMN_PHONE_MODEL));
        selected = cursor.getInt(cursor.getColumnIndexOrThrow(CoverTypeEntry.COLUMN_SELECTED)) == 1;
        bluetoothAddress = cursor.getString(cursor.getColumnIndexOrThrow(CoverTypeEntry.COLUMN_BLUETOOTH_ADDRESS));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(CoverTypeEntry.COLUMN_PHONE_MODEL, phoneModel);
        values.put(CoverTypeEntry.COLUMN_SELECTED, selected ? 1 : 0);
        values.put(CoverTypeEntry.COLUMN_BLUETOOTH_ADDRESS, bluetoothAddress);
        return values;
    }

    public int getCoverId() {
        return coverId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    /**
     * The launcher's copy of the cover app's table, which SmartcoverSyncServiceByLauncher keeps in
     * step with content://com.vallalor.smartcover.
     */
    public static final class CoverTypeEntry {
        public static final String TABLE_NAME = "cover_type";
        public static final Uri CONTENT_URI = Uri.parse("content://com.vallalor.emporialauncherrebuild/" + TABLE_NAME);

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_PHONE_MODEL = "phone_model";
        public static final String COLUMN_SELECTED = "selected";
        public static final String COLUMN_BLUETOOTH_ADDRESS = "bluetooth_address";

        private CoverTypeEntry() {
        }
    }
}
