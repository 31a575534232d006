/*
 * Stand-in for the device's call log provider (authority call_log), which the host (Robolectric)
 * does not serve: the calls table in an in-memory SQLite database, with calls, calls/# and
 * calls/filter/* (numbers that PhoneNumberUtils.compare takes for the given one). Tests register
 * it the way the device offers it: Robolectric.setupContentProvider(CallLogProvider.class, "call_log").
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CallLogProvider extends ContentProvider {
    private static final int CALLS = 1;
    private static final int CALLS_ID = 2;
    private static final int CALLS_FILTER = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALLS_ID);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/filter/*", CALLS_FILTER);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so calls last only as long as this provider
        // instance, unlike the platform's call log provider, which keeps them in a database file.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                        + " presentation INTEGER NOT NULL DEFAULT 1, date INTEGER, duration INTEGER,"
                        + " data_usage INTEGER, type INTEGER, features INTEGER NOT NULL DEFAULT 0,"
                        + " subscription_component_name TEXT, subscription_id TEXT, phone_account_address TEXT,"
                        + " new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT,"
                        + " voicemail_uri TEXT, is_read INTEGER, geocoded_location TEXT, lookup_uri TEXT,"
                        + " matched_number TEXT, normalized_number TEXT, photo_id INTEGER NOT NULL DEFAULT 0,"
                        + " formatted_number TEXT, transcription TEXT, last_modified INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("calls");
        appendUriWhere(builder, uri);
        // Query parameters such as Calls.LIMIT_PARAM_KEY are not read in this stub, unlike the
        // platform's provider, which applies them to the query.
        Cursor cursor = builder.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null,
                TextUtils.isEmpty(sortOrder) ? Calls.DEFAULT_SORT_ORDER : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), Calls.CONTENT_URI);
        return cursor;
    }

    private void appendUriWhere(SQLiteQueryBuilder builder, Uri uri) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                break;
            case CALLS_ID:
                builder.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case CALLS_FILTER:
                builder.appendWhere("_id IN (" + TextUtils.join(",", idsOfNumber(uri.getLastPathSegment())) + ")");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private List<Long> idsOfNumber(String number) {
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = mHelper.getReadableDatabase().query("calls", new String[] { "_id", "number" }, null, null, null,
                null, null);
        try {
            while (cursor.moveToNext()) {
                String candidate = cursor.getString(1);
                if (candidate != null && PhoneNumberUtils.compare(number, candidate)) {
                    ids.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CALLS:
            case CALLS_FILTER:
                return Calls.CONTENT_TYPE;
            case CALLS_ID:
                return Calls.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = mHelper.getWritableDatabase().insertOrThrow("calls", null, values);
        notifyChange();
        return ContentUris.withAppendedId(Calls.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update("calls", values, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete("calls", where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private String where(Uri uri, String selection) {
        String uriWhere;
        switch (MATCHER.match(uri)) {
            case CALLS:
                return selection;
            case CALLS_ID:
                uriWhere = "_id = " + ContentUris.parseId(uri);
                break;
            case CALLS_FILTER:
                uriWhere = "_id IN (" + TextUtils.join(",", idsOfNumber(uri.getLastPathSegment())) + ")";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TextUtils.isEmpty(selection) ? uriWhere : uriWhere + " AND (" + selection + ")";
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
    }
}
