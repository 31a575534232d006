/*
 * Robolectric tests for the Bluetooth SOS button, run against an enabled shadow adapter after
 * setUp clears the four Bluetooth singletons and prepares the SIM, permissions and launcher
 * provider. The main test follows one path. It opens the BLE server, binds BleService and feeds
 * one scan result to the pairing screen. It then taps that result and plays GATT connection
 * changes into the callback captured by the shadow GATT. Along the way it checks that the button
 * is stored, that the screen closes and that only a later reconnection starts
 * EmergencyCenterService. The other tests cover the list footer and the classic helper's name
 * filter and connect.
 */
package com.vallalor.emergency.bluetooth;

import static com.vallalor.emergency.EmergencyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;

import com.vallalor.emergency.bluetooth.ble.BleHelper;
import com.vallalor.emergency.bluetooth.ble.BleManager;
import com.vallalor.emergency.bluetooth.ble.BleService;
import com.vallalor.emergency.bluetooth.spp.BtManager;
import com.vallalor.emergency.emg.EmergencyCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothControlActivityTest {

    /**
     * The same address is used to get the shadow device and to check the stored entity, so the two
     * must match.
     */
    private static final String MAC = "00:11:22:33:44:55";

    /** What the button advertises: its complete local name. */
    private static final byte[] ADVERTISEMENT = {16, 0x09, 'V', 'a', 'l', 'l', 'a', 'l', 'o', 'r', ' ',
            'b', 'u', 't', 't', 'o', 'n', 0};

    private BluetoothAdapter mAdapter;

    @Before
    public void setUp() {
        // The Bluetooth singletons hold the context of the test that made them.
        ReflectionHelpers.setStaticField(BleHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BleManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BluetoothEventManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BtManager.class, "sInstance", null);
        offerLauncherProvider();
        readySim();
        grantSosPermissions();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled before every test so the code under test finds Bluetooth switched on.
        shadowOf(mAdapter).setEnabled(true);
    }

    /**
     * Robolectric's shadow GATT keeps the callback passed to connectGatt, so the test can play
     * connection state changes as if they came from the button.
     */
    private static BluetoothGattCallback gattCallbackOf(BluetoothGatt gatt) {
        return shadowOf(gatt).getGattCallback();
    }

    @Test
    public void pairedButtonIsStoredAndItsPressStartsSos() throws Exception {
        setEmergencySwitch(true);
        addContact(0, 11, "Anna", "+4311111", true);
        offerLocalEmergencyService();
        ServiceController<BleService> bleService = Robolectric.buildService(BleService.class);
        ComponentName bleComponent = new ComponentName(app(), BleService.class);
        // A bindService for this intent is answered with the binder of bleService, so BleManager
        // ends up bound to the same instance whose mBleGatt is read later.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app(), BleService.class), bleComponent, bleService.get().onBind(null));

        // A phone that supports the cover opens the BLE server; the system creates the bound service.
        ShadowBuild.setModel("SM-G930F");
        BleManager.openBleServer(app());
        bleService.create();
        // Runs the posted service connection callback; without it isBleServiceConnect would still
        // be false.
        idle();
        assertNotNull("SM-G930F must be in support_cover_device_list", BleManager.getInstance(app()));
        assertTrue(BleManager.getInstance(app()).isBleServiceConnect());

        // The pairing screen scans and lists the button it finds.
        BluetoothControlActivity activity = Robolectric.buildActivity(BluetoothControlActivity.class).setup().get();
        BluetoothDevice button = mAdapter.getRemoteDevice(MAC);
        shadowOf(button).setName("Vallalor button");
        // getSingleLeScanCallback fails unless exactly one LE scan callback is registered, so this
        // also checks that the screen started one scan; -40 is the RSSI.
        shadowOf(mAdapter).getSingleLeScanCallback().onLeScan(button, -40, ADVERTISEMENT);
        idle();
        assertEquals(1, activity.getListView().getAdapter().getCount());

        // Tapping it connects; the connected button is stored and the screen closes.
        shadowOf(activity.getListView()).performItemClick(0);
        // mBleGatt is private to BleService and only exists once the tap has made it connect.
        BluetoothGatt gatt = ReflectionHelpers.getField(bleService.get(), "mBleGatt");
        gattCallbackOf(gatt).onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        List<BluetoothEntity> stored = BluetoothDataUtils.queryBluetoothBaseInfoList(app());
        assertEquals(1, stored.size());
        assertEquals(MAC, stored.get(0).getMac());
        assertTrue(activity.isFinishing());
        // The pairing connection itself must not start SOS.
        assertNull(nextStartedService(EmergencyCenterService.class));

        // A press wakes the button, which connects again: that starts SOS.
        gattCallbackOf(gatt).onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        gattCallbackOf(gatt).onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertNotNull(nextStartedService(EmergencyCenterService.class));
    }

    @Test
    public void tappingTheFooterBelowTheListDoesNothing() {
        BluetoothControlActivity activity = Robolectric.buildActivity(BluetoothControlActivity.class).setup().get();
        // Calls the activity's scan callbacks directly instead of going through the adapter.
        activity.onBluetoothFound(mAdapter.getRemoteDevice(MAC), -40, ADVERTISEMENT);
        activity.onBluetoothDiscoveryFinished(null);
        assertEquals(1, activity.getListView().getFooterViewsCount());

        // With one device at position 0, position 1 is the footer.
        shadowOf(activity.getListView()).performItemClick(1);
        // A connect status still 0 shows the click reached no list entry.
        assertEquals(0, ((BluetoothEntity) activity.getListView().getItemAtPosition(0)).getConnectStatus());
    }

    @Test
    public void theClassicHelperConnectsOverRfcomm() {
        BtManager manager = BtManager.getInstance(app());
        BluetoothDevice button = mAdapter.getRemoteDevice(MAC);
        // Upper case is used to check that the filter accepts the name in that form.
        shadowOf(button).setName("VALLALOR BUTTON");
        assertTrue(manager.getBluetoothHelper().isMetFilterRules(button));
        assertTrue(manager.getBluetoothHelper().connect(new BluetoothEntity(true, "Vallalor button", MAC)));
    }
}
