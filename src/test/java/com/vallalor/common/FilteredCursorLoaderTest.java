/*
 * Checks the name filtering of FilteredCursorLoader against a fake contacts provider. Contacts is
 * registered under the contacts authority, so the loader's query of the contacts content URI
 * reaches its fixed three-row table. names() runs the loader synchronously and collects column 1,
 * the display name, of each row it keeps. The test expects case-insensitive substring matching,
 * and expects a null filter to keep every row.
 */
package com.vallalor.common;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilteredCursorLoaderTest {

    /** The device's contacts, as a plain table. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort order are ignored, and the same three id and name
            // rows always come back, so any filtering the test sees is done by the loader.
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{1, "Anna Berg"});
            cursor.addRow(new Object[]{2, "Bert Jansen"});
            cursor.addRow(new Object[]{3, "Johanna"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static List<String> names(String filter) {
        // loadInBackground runs the query and the filtering synchronously on the test thread, with
        // no LoaderManager involved.
        Cursor cursor = new FilteredCursorLoader(RuntimeEnvironment.getApplication(),
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null, filter, 1).loadInBackground();
        List<String> names = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // Column 1 is DISPLAY_NAME, following the order of the provider's MatrixCursor
            // columns.
            names.add(cursor.getString(1));
        }
        return names;
    }

    @Test
    public void keepsOnlyContactsWhoseNameHoldsTheFilter() {
        // The provider is registered before any query, so the contacts authority resolves to the
        // fake table.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        // ANNA matches both Anna Berg and Johanna despite the case difference, giving two names in
        // provider order; zz matches none; null applies no filter and keeps all three.
        assertEquals("[Anna Berg, Johanna]", names("ANNA").toString());
        assertEquals("[]", names("zz").toString());
        assertEquals(3, names(null).size());
    }
}
