/*
 * Stand-in for the host providers that serve the cover tables (cover_status, cover_type,
 * cover_calibration): the cover app's under com.vallalor.smartcover and the launcher's copy under
 * com.vallalor.emporialauncherrebuild; and for the cover app's Bluetooth button table
 * (bluetooth_base_info_table, com.vallalor.smartcover.EmpBluetoothContentProvider). All are other
 * programs; tests register this class under the authority they need, as the device would offer
 * it. A plain SQLite store, one in-memory database per instance.
 */
package com.vallalor.emporialauncherrebuild;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CoverDataProvider extends ContentProvider {

    private static final String[] TABLES = {"cover_status", "cover_type", "cover_calibration",
            "bluetooth_base_info_table"};

    private static final String[] CREATE = {
            "CREATE TABLE cover_status (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER,"
                    + " cover_on INTEGER, enabled INTEGER)",
            "CREATE TABLE cover_type (id INTEGER PRIMARY KEY, phone_model TEXT, selected INTEGER,"
                    + " bluetooth_address TEXT)",
            "CREATE TABLE cover_calibration (id INTEGER PRIMARY KEY AUTOINCREMENT)",
            "CREATE TABLE bluetooth_base_info_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                    + " name TEXT, mac TEXT)"};

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // In-memory, so each registered authority keeps its own tables.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : CREATE) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public void attachInfo(Context context, android.content.pm.ProviderInfo info) {
        super.attachInfo(context, info);
        for (int i = 0; i < TABLES.length; i++) {
            mUriMatcher.addURI(info.authority, TABLES[i], i);
            mUriMatcher.addURI(info.authority, TABLES[i] + "/#", i);
        }
    }

    private String table(Uri uri) {
        int match = mUriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        // The key column takes the NULL when no values are given, so the row gets the next id.
        long id = mHelper.getWritableDatabase().insert(table, table.startsWith("cover") ? "id" : "_id", values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
