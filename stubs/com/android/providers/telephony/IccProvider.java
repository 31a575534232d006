/*
 * Stand-in for the device's SIM phone book provider (authority icc), which the host (Robolectric)
 * does not serve: the ADN entries of each SIM in an in-memory SQLite database. Served:
 * adn (the default subscription) and adn/subId/# with the columns name, number, emails and _id;
 * insert takes tag, number and emails as on the device. Tests register it the way the device
 * offers it: Robolectric.setupContentProvider(IccProvider.class, "icc").
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.telephony.SubscriptionManager;

public class IccProvider extends ContentProvider {
    private static final int ADN = 1;
    private static final int ADN_SUB = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("icc", "adn", ADN);
        MATCHER.addURI("icc", "adn/subId/#", ADN_SUB);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, sub_id INTEGER NOT NULL,"
                        + " name TEXT, number TEXT, emails TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static long subId(Uri uri) {
        switch (MATCHER.match(uri)) {
            case ADN:
                return SubscriptionManager.getDefaultSubscriptionId();
            case ADN_SUB:
                return ContentUris.parseId(uri);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query("adn", new String[] { "name", "number", "emails", "_id" },
                "sub_id = " + subId(uri), null, null, null, "_id");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        row.put("sub_id", subId(uri));
        row.put("name", values.getAsString("tag"));
        row.put("number", values.getAsString("number"));
        row.put("emails", values.getAsString("emails"));
        long id = mHelper.getWritableDatabase().insertOrThrow("adn", null, row);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/sim-contact";
    }
}
