/*
 * Tests the copy from the cover app's tables into the launcher's. A real-time sync service watches
 * the cover app's provider and starts EmergencySyncServiceByLauncher, once on creation and again
 * when a watched table changes. The test replays that start intent, and the sync service copies
 * contacts, the emergency mode setting or Bluetooth buttons into the launcher's storage. Both
 * tests poll in real time for up to 20 s, because the copy does not finish on the main looper.
 */
package com.vallalor.emergency.emg;

import static com.vallalor.emergency.EmergencyTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.emergency.bluetooth.BluetoothDataUtils;
import com.vallalor.emergency.bluetooth.BluetoothEntity;
import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.utils.DbUtils;
import com.vallalor.emporialauncherrebuild.EmpBluetoothContentProvider;
import com.vallalor.emporialauncherrebuild.LContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmergencySyncServiceByLauncherTest {

    /**
     * The cover app's authorities. They are served by the launcher's own provider classes, so both
     * sides have the same tables.
     */
    private static final String COVER_APP_PROVIDER = "com.vallalor.smartcover.LContentProvider";
    private static final String COVER_APP_BLUETOOTH = "com.vallalor.smartcover.EmpBluetoothContentProvider";

    @Test
    public void changesInTheCoverAppsTablesAreCopiedToTheLauncher() throws InterruptedException {
        offerLauncherProvider();
        Robolectric.setupContentProvider(LContentProvider.class, COVER_APP_PROVIDER);
        Robolectric.buildService(EmergencyRealTimeSyncServiceByLauncher.class).create();
        idle();
        // Drops the sync started on creation, so the next start intent can only come from the
        // inserts below.
        nextStartedService(EmergencySyncServiceByLauncher.class); // the first look at the tables

        ContentValues contact = new ContentValues();
        contact.put("favorite_position", 0);
        contact.put("raw_caontact_id", 11);
        contact.put("has_private", 1);
        contact.put("has_send_message", 1);
        contact.put("emergency_name", "Anna");
        contact.put("emergency_number", "+4311111");
        app().getContentResolver().insert(Uri.parse("content://" + COVER_APP_PROVIDER + "/emergency_contacts_table"), contact);
        ContentValues mode = new ContentValues();
        mode.put("name", "emergency_mode_on");
        // The value is stored as the string "1"; getInt below reads it back as the number 1.
        mode.put("value", "1");
        app().getContentResolver().insert(Uri.parse("content://" + COVER_APP_PROVIDER + "/global_table"), mode);
        idle();

        // Robolectric only records the start, so the test runs the sync service from the recorded
        // intent.
        Intent sync = nextStartedService(EmergencySyncServiceByLauncher.class);
        Robolectric.buildService(EmergencySyncServiceByLauncher.class, sync).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 20000;
        // Waits until both the contact and the mode setting have arrived, because they may be
        // copied at different moments.
        while ((DbUtils.query(app()).isEmpty()
                || FavoriteContact.Global.getString(app().getContentResolver(), "emergency_mode_on") == null)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        List<EmgData> copied = DbUtils.query(app());
        assertEquals(1, copied.size());
        assertEquals("+4311111", copied.get(0).getPhoneNumber());
        assertEquals(1, FavoriteContact.Global.getInt(app().getContentResolver(), "emergency_mode_on"));
    }

    @Test
    public void theCoverAppsBluetoothButtonIsCopiedToTheLauncher() throws InterruptedException {
        Robolectric.setupContentProvider(EmpBluetoothContentProvider.class, COVER_APP_BLUETOOTH);
        Robolectric.buildService(EmergencyRealTimeSyncBleServiceByLauncher.class).create();
        idle();
        // As in the first test, drops the start made on creation so that only the insert's start
        // is run.
        nextStartedService(EmergencySyncServiceByLauncher.class);

        ContentValues button = new ContentValues();
        button.put("type", 2);
        button.put("name", "Vallalor button");
        button.put("mac", "00:11:22:33:44:55");
        app().getContentResolver().insert(Uri.parse("content://" + COVER_APP_BLUETOOTH + "/bluetooth_base_info_table"), button);
        idle();

        Intent sync = nextStartedService(EmergencySyncServiceByLauncher.class);
        Robolectric.buildService(EmergencySyncServiceByLauncher.class, sync).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 20000;
        // Waits for the Bluetooth copy, then checks that exactly one button arrived with the same
        // MAC address.
        while (BluetoothDataUtils.queryBluetoothBaseInfoList(app()).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        List<BluetoothEntity> copied = BluetoothDataUtils.queryBluetoothBaseInfoList(app());
        assertEquals(1, copied.size());
        assertEquals("00:11:22:33:44:55", copied.get(0).getMac());
    }
}
