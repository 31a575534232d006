/*
 * Uses the bluetooth button table through EmpBluetoothBaseInfo.CONTENT_URI: insert, list all,
 * query one row by its id URI, and delete. The second test fills a second provider's table and has
 * the sync service copy its rows into this table. Rows are built with button and read back as
 * names with namesIn.
 */
package com.vallalor.smartcover;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.vallalor.common.contract.EmpBluetoothContract.EmpBluetoothBaseInfo;
import com.vallalor.emporialauncherrebuild.CoverDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmpBluetoothCoverContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds one button row with type 1 and the given name and MAC address.
     */
    private static ContentValues button(String name, String mac) {
        ContentValues values = new ContentValues();
        values.put(EmpBluetoothBaseInfo.TYPE, 1);
        values.put(EmpBluetoothBaseInfo.NAME, name);
        values.put(EmpBluetoothBaseInfo.MAC, mac);
        return values;
    }

    /**
     * Joins the NAME column of every row at the URI, each name followed by ';', so two rows give
     * "A;B;" and no rows give "".
     */
    private String namesIn(Uri uri) {
        StringBuilder names = new StringBuilder();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        while (cursor.moveToNext()) {
            names.append(cursor.getString(cursor.getColumnIndex(EmpBluetoothBaseInfo.NAME))).append(';');
        }
        cursor.close();
        return names.toString();
    }

    @Test
    public void storesReadsAndRemovesTheButtons() {
        // The button inserted first gets id 1.
        Uri second = resolver.insert(EmpBluetoothBaseInfo.CONTENT_URI, button("Vallalor button B", "00:00:00:00:00:02"));
        resolver.insert(EmpBluetoothBaseInfo.CONTENT_URI, button("Vallalor button A", "00:00:00:00:00:01"));

        assertEquals(1, ContentUris.parseId(second));
        // The listing gives A before B, so the order of the list does not follow the order of
        // insertion.
        assertEquals("Vallalor button A;Vallalor button B;", namesIn(EmpBluetoothBaseInfo.CONTENT_URI));
        // The id URI limits the query to that one row.
        assertEquals("Vallalor button B;", namesIn(second));
        assertEquals(1, resolver.delete(second, null, null));
        assertEquals("Vallalor button A;", namesIn(EmpBluetoothBaseInfo.CONTENT_URI));
    }

    @Test
    public void aSyncRequestCopiesTheCoverAppsButtonsIn() {
        String coverApp = "com.vallalor.smartcover.EmpBluetoothContentProvider";
        // Binds CoverDataProvider to the cover app's authority, so the sync has a source table to
        // read from.
        Robolectric.setupContentProvider(CoverDataProvider.class, coverApp);
        resolver.insert(Uri.parse("content://" + coverApp + "/bluetooth_base_info_table"),
                button("Vallalor button", "00:00:00:00:00:07"));

        Intent request = new Intent(AsyncAbstractSyncServiceCoverEmergencyImpl.SYNC_INTENT_FILTER_ACTION)
                .putExtra(AsyncAbstractSyncServiceCoverEmergencyImpl.EXTRA_SRC_AUTHORITY, coverApp);
        // onHandleIntent is called directly on the test thread, so the copy is done when it
        // returns and the check below needs no waiting.
        Robolectric.buildService(AsyncAbstractSyncServiceCoverEmergencyImpl.class, request).create().get()
                .onHandleIntent(request);

        assertEquals("Vallalor button;", namesIn(EmpBluetoothBaseInfo.CONTENT_URI));
    }
}
