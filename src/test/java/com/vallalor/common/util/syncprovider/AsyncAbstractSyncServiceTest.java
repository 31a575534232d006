/*
 * Tests settings sync between two LContentProvider instances, one under the favourites authority
 * and one under a second cover authority. Rows are written to the cover instance's global table.
 * AsyncAbstractSyncServiceLauncherImpl.onHandleIntent is then called directly with the source
 * authority as an extra. The launcher instance's global table is read back sorted by name. A last
 * test counts how many EmergencySyncServiceByLauncher starts
 * EmergencyRealTimeSyncServiceByLauncher makes while running and after it is destroyed.
 */
package com.vallalor.common.util.syncprovider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.emergency.emg.EmergencyRealTimeSyncServiceByLauncher;
import com.vallalor.emergency.emg.EmergencySyncServiceByLauncher;
import com.vallalor.emporialauncherrebuild.LContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncAbstractSyncServiceTest {

    private static final String COVER_AUTHORITY = "com.vallalor.smartcover.LContentProvider";

    private ContentResolver resolver;
    private Uri coverGlobal;

    @Before
    public void bothProviders() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each registration creates a separate provider instance, so rows copied from one
        // authority to the other can be told apart.
        Robolectric.setupContentProvider(LContentProvider.class, FavoriteContact.AUTHORITY);
        Robolectric.setupContentProvider(LContentProvider.class, COVER_AUTHORITY);
        // The cover URI is the favourites global URI with only the authority swapped, so both
        // sides address the same table layout.
        coverGlobal = Uri.parse(FavoriteContact.Global.CONTENT_URI.toString()
                .replace(FavoriteContact.AUTHORITY, COVER_AUTHORITY));
    }

    private void putCoverSetting(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        resolver.insert(coverGlobal, values);
    }

    /**
     * Reads name=value pairs sorted by name, so the assertions do not depend on insertion order.
     */
    private List<String> launcherSettings() {
        List<String> rows = new ArrayList<>();
        Cursor cursor = resolver.query(FavoriteContact.Global.CONTENT_URI, new String[]{"name", "value"},
                null, null, "name");
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + "=" + cursor.getString(1));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void launcherSyncCopiesTheSourceRowsIntoTheLauncherProvider() {
        putCoverSetting("emergency_mode_on", "1");
        putCoverSetting("wallPaper", "file:///w.png");

        AsyncAbstractSyncServiceLauncherImpl service =
                Robolectric.buildService(AsyncAbstractSyncServiceLauncherImpl.class).create().get();
        service.onHandleIntent(new Intent(AsyncAbstractSyncServiceLauncherImpl.SYNC_INTENT_FILTER_ACTION)
                .putExtra(AsyncAbstractSyncServiceLauncherImpl.EXTRA_SRC_AUTHORITY, COVER_AUTHORITY));
        // Both source rows arrive unchanged in the launcher table.
        assertEquals("[emergency_mode_on=1, wallPaper=file:///w.png]", launcherSettings().toString());

        // A second run with a changed value updates the row instead of adding one.
        ContentValues changed = new ContentValues();
        changed.put("value", "0");
        resolver.update(coverGlobal, changed, "name=?", new String[]{"emergency_mode_on"});
        // This intent has no action at all; the source authority extra alone drives the copy.
        service.onHandleIntent(new Intent()
                .putExtra(AsyncAbstractSyncServiceLauncherImpl.EXTRA_SRC_AUTHORITY, COVER_AUTHORITY));
        // There are still two rows: the changed row updates its existing copy instead of being
        // added again.
        assertEquals("[emergency_mode_on=0, wallPaper=file:///w.png]", launcherSettings().toString());
    }

    @Test
    public void aChangedRowIsUpdatedAfterAnEarlierSourceRowIsRemoved() {
        // Two source rows, so that deleting the first one moves the other to the front.
        putCoverSetting("silent", "1");
        putCoverSetting("emergency_mode_on", "1");
        AsyncAbstractSyncServiceLauncherImpl service =
                Robolectric.buildService(AsyncAbstractSyncServiceLauncherImpl.class).create().get();
        Intent sync = new Intent().putExtra(AsyncAbstractSyncServiceLauncherImpl.EXTRA_SRC_AUTHORITY, COVER_AUTHORITY);
        service.onHandleIntent(sync);

        // The changed row is now the first source row, but still the second launcher row.
        resolver.delete(coverGlobal, "name=?", new String[]{"silent"});
        // After this update the copy must still find the existing emergency_mode_on row. The
        // expected result also shows that the silent row, deleted at the source, stays in the
        // launcher table.
        ContentValues changed = new ContentValues();
        changed.put("value", "0");
        resolver.update(coverGlobal, changed, "name=?", new String[]{"emergency_mode_on"});
        service.onHandleIntent(sync);
        assertEquals("[emergency_mode_on=0, silent=1]", launcherSettings().toString());
    }

    /** Copies started since the last look (the app's own start starts other services too). */
    private static int syncsStarted() {
        // Drains the whole queue of started services and counts only
        // EmergencySyncServiceByLauncher, so each call sees just the starts made since the
        // previous call.
        int count = 0;
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (EmergencySyncServiceByLauncher.class.getName().equals(started.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void realTimeSyncStartsACopyOnEachChangeWhileRunning() {
        org.robolectric.android.controller.ServiceController<EmergencyRealTimeSyncServiceByLauncher> controller =
                Robolectric.buildService(EmergencyRealTimeSyncServiceByLauncher.class).create();
        // Idling lets any work posted during creation finish before the count.
        ShadowLooper.idleMainLooper();
        // Started: one pass over each of the two observed tables.
        assertEquals(2, syncsStarted());

        // One row inserted into the cover table while the service runs must start exactly one
        // copy.
        putCoverSetting("silent", "1");
        ShadowLooper.idleMainLooper();
        assertEquals(1, syncsStarted());

        // After destroy an insert must start no copy, so nothing still observes the tables on the
        // service's behalf.
        controller.destroy();
        putCoverSetting("silent2", "1");
        ShadowLooper.idleMainLooper();
        assertEquals(0, syncsStarted());
    }
}
