/*
 * Content provider storing Bluetooth device rows (type, name, MAC) in a single SQLite table in its
 * own database file. A static UriMatcher maps the table path to the whole table and table/# to one
 * row, and query, getType, insert, delete and update switch on that match. Each write that changes
 * rows notifies observers of the affected URI, and query cursors watch the requested URI, so
 * changes reach observers of this provider.
 */
package com.vallalor.smartcover;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.vallalor.common.util.Log;

import java.util.HashMap;

public class EmpBluetoothCoverContentProvider extends ContentProvider {

    private static final String DATABASE_NAME = "emp_ble.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, losing every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TAG = "EmpBluetoothContentProv";
    private static final String BLUETOOTH_BASE_INFO_TABLE_NAME = "bluetooth_base_info_table";


    private static final int BLUETOOTH_BASE_INFO_TABLE = 1;
    private static final int BLUETOOTH_BASE_INFO_TABLE_ID = 2;

    private static UriMatcher sUriMatcher;
    /**
     * Used with a strict query builder: only these four column names may appear in a query
     * projection, and any other makes SQLiteQueryBuilder throw.
     */
    private static HashMap<String, String> sFavoriteProjectMap;

    private EmpBluetoothDb mEmpFavoriteDb;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.vallalor.emporialauncherrebuild.EmpBluetoothContentProvider",
                BLUETOOTH_BASE_INFO_TABLE_NAME,
                BLUETOOTH_BASE_INFO_TABLE);

        sUriMatcher.addURI("com.vallalor.emporialauncherrebuild.EmpBluetoothContentProvider",
                BLUETOOTH_BASE_INFO_TABLE_NAME + "/#", BLUETOOTH_BASE_INFO_TABLE_ID);

        sFavoriteProjectMap = new HashMap<String, String>();
        sFavoriteProjectMap.put("_id", "_id");

        sFavoriteProjectMap.put("type", "type");

        sFavoriteProjectMap.put("name", "name");

        sFavoriteProjectMap.put("mac", "mac");
    }

    private class EmpBluetoothDb extends SQLiteOpenHelper {

        /**
         * AUTOINCREMENT keeps ids rising, so the id of a deleted row is not handed out again.
         */
        private static final String BLUETOOTH_V0_CREATE = "CREATE TABLE "
                + BLUETOOTH_BASE_INFO_TABLE_NAME + "("
                + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type"
                + " INTEGER,"
                + "name"
                + " TEXT,"
                + "mac"
                + " TEXT"
                + ");";
        public EmpBluetoothDb(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "onCreate SQLiteDatabase database version:" + db.getVersion());

            db.execSQL(BLUETOOTH_V0_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "on upgrade old version:" + oldVersion + ", new version:" + newVersion);
            db.execSQL("DROP TABLE IF EXISTS " + BLUETOOTH_BASE_INFO_TABLE_NAME);
            onCreate(db);
        }

    }


    @Override
    public boolean onCreate() {
        mEmpFavoriteDb = new EmpBluetoothDb(getContext(), DATABASE_NAME, null,
                DATABASE_VERSION);
        // Opening the writable database here creates the table on the provider's first start
        // rather than at first access.
        mEmpFavoriteDb.getWritableDatabase();

        return mEmpFavoriteDb != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        switch (sUriMatcher.match(uri)) {
            case BLUETOOTH_BASE_INFO_TABLE:
                qb.setTables(BLUETOOTH_BASE_INFO_TABLE_NAME);
                qb.setStrict(true);
                qb.setProjectionMap(sFavoriteProjectMap);
                // Default order, replaced below when the caller passes a non-empty sortOrder.
                orderBy = "name ASC";
                break;
            case BLUETOOTH_BASE_INFO_TABLE_ID:
                qb.setTables(BLUETOOTH_BASE_INFO_TABLE_NAME);
                qb.setStrict(true);
                qb.setProjectionMap(sFavoriteProjectMap);
                // The # pattern only matches digits, so the appended id is numeric.
                qb.appendWhere("_id="
                        + uri.getPathSegments().get(1));
            default:
                orderBy = "name ASC";
                break;
        }

        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = mEmpFavoriteDb.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, orderBy);
        // Observers of this URI are told to requery when notifyChange is called on it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (sUriMatcher.match(uri)) {
            case BLUETOOTH_BASE_INFO_TABLE:
                type = "vnd.android.cursor.dir/com.vallalor.emporialauncherrebuild.EmpBluetoothContentProvider.bluetooth_base_info_table";
                break;
            case BLUETOOTH_BASE_INFO_TABLE_ID:
                type = "vnd.android.cursor.item/com.vallalor.emporialauncherrebuild.EmpBluetoothContentProvider.bluetooth_base_info_table";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }


    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        long rowId;
        Uri rUri = null;
        switch (sUriMatcher.match(uri)) {
            case BLUETOOTH_BASE_INFO_TABLE:
                String table = BLUETOOTH_BASE_INFO_TABLE_NAME;
                if (initialValues != null) {
                    // The caller's values are copied; a null becomes an empty set, which has no
                    // column to insert, so insert returns -1 and the SQLException below is thrown.
                    values = new ContentValues(initialValues);
                } else {
                    values = new ContentValues();
                }

                SQLiteDatabase db = mEmpFavoriteDb.getWritableDatabase();
                rowId = db.insert(table, null, values);
                // insert returns -1 on failure; for example rowId 7 gives
                // .../bluetooth_base_info_table/7, and that row URI is the one notified.
                if (rowId > 0) {
                    rUri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(rUri, null);
                    return rUri;
                }

                throw new SQLException("failed to insert row into " + uri);

            default:
                // Only the table URI accepts inserts; a row URI falls here and throws.
                throw new IllegalArgumentException("UnKnown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        SQLiteDatabase db = mEmpFavoriteDb.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case BLUETOOTH_BASE_INFO_TABLE:

                // A null where deletes all rows and returns their count.
                count = db.delete(BLUETOOTH_BASE_INFO_TABLE_NAME, where,
                        whereArgs);
                break;

            case BLUETOOTH_BASE_INFO_TABLE_ID:
                String bleId = uri.getPathSegments().get(1);
                // Example: .../5 with where "type=1" deletes with "_id=5 AND (type=1)"; the
                // parentheses keep an OR in the caller's clause from escaping the id filter.
                count = db.delete(BLUETOOTH_BASE_INFO_TABLE_NAME,
                        "_id="
                                + bleId
                                + (!TextUtils.isEmpty(where) ? " AND (" + where
                                + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Log.i(TAG, "delete rowId:" + count);
        if (count > 0) {
            // Notifies the URI that was passed, not each deleted row's URI; nothing is sent when
            // no row was deleted.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        int count = 0;
        SQLiteDatabase db = mEmpFavoriteDb.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case BLUETOOTH_BASE_INFO_TABLE:
                count = db.update(BLUETOOTH_BASE_INFO_TABLE_NAME, values, where,
                        whereArgs);
                break;

            case BLUETOOTH_BASE_INFO_TABLE_ID:
                String bleId = uri.getPathSegments().get(1);
                // Builds the same id-plus-where clause as delete, so a row URI only ever updates
                // that row.
                count = db.update(BLUETOOTH_BASE_INFO_TABLE_NAME, values,
                        "_id="
                                + bleId
                                + (!TextUtils.isEmpty(where) ? " AND (" + where
                                + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
