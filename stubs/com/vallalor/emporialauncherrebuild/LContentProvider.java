/*
 * Stand-in for the launcher app's provider com.vallalor.emporialauncherrebuild.LContentProvider
 * (and the cover app's copy under com.vallalor.smartcover.LContentProvider): the tables
 * favorite_contacts_table, emergency_contacts_table and global_table that FavoriteContact names.
 * Both are other programs; tests register this class under either authority as the device would
 * offer it. A plain SQLite store, one in-memory database per instance.
 */
package com.vallalor.emporialauncherrebuild;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class LContentProvider extends ContentProvider {

    private static final String[] TABLES = {
            "favorite_contacts_table", "emergency_contacts_table", "global_table"};

    private static final String[] CREATE = {
            "CREATE TABLE favorite_contacts_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " raw_caontact_id INTEGER, favorite_position INTEGER, emergency INTEGER)",
            "CREATE TABLE emergency_contacts_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " favorite_position INTEGER, raw_caontact_id INTEGER, has_private INTEGER,"
                    + " has_send_message INTEGER, emergency_name TEXT, emergency_number TEXT)",
            "CREATE TABLE global_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE,"
                    + " value TEXT)"};

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    /** The tables this provider serves, and the SQL that creates them. */
    protected String[] tables() {
        return TABLES;
    }

    protected String[] createStatements() {
        return CREATE;
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : createStatements()) {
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
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        for (int i = 0; i < tables().length; i++) {
            mUriMatcher.addURI(info.authority, tables()[i], i);
            mUriMatcher.addURI(info.authority, tables()[i] + "/#", i);
        }
    }

    private String table(Uri uri) {
        int match = mUriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return tables()[match];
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
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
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
