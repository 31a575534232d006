package com.vallalor.emergency;

import static com.vallalor.emergency.EmergencyTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.common.SwitchVallalor;
import com.vallalor.common.contract.EmpBluetoothContract;
import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.emergency.bluetooth.BluetoothControlActivity;
import com.vallalor.emergency.emg.EmergencyCenterService;
import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.utils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmergencyActivityTest {

    private EmergencyActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() {
        offerLauncherProvider();
        grantSosPermissions();
        offerLocalEmergencyService();
    }

    private void start() {
        mActivity = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        mList = (ListView) mActivity.findViewById(R.id.emergency_contacts_list);
        waitForSlot(0, "1.");
    }

    /** The slots load in the background (AsyncEmgDataLoader). */
    private void waitForSlot(int position, String text) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!slotText(position).startsWith(text) && System.currentTimeMillis() < deadline) {
            idle();
            Thread.yield();
        }
        assertTrue(slotText(position), slotText(position).startsWith(text));
    }

    private String slotText(int position) {
        if (mList.getAdapter().getCount() <= position) {
            return "";
        }
        View row = mList.getAdapter().getView(position, null, mList);
        return ((TextView) row.findViewById(R.id.emergency_contact_text)).getText().toString();
    }

    @Test
    public void savesShowsAndDeletesTheEmergencyContacts() {
        start();
        assertEquals(5, mList.getAdapter().getCount());
        String empty = mActivity.getString(R.string.cm_popup_empty);
        assertEquals("2." + empty, slotText(1));

        // Slot 2: the contacts list in emergency mode picks Ben.
        shadowOf(mList).performItemClick(1);
        ShadowActivity.IntentForResult pick = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals("com.android.contacts.action.LIST_STARRED", pick.intent.getAction());
        assertEquals(207, pick.intent.getIntExtra("access_code", 0));
        assertEquals(1, pick.intent.getIntExtra("position", -1));
        Intent picked = new Intent().putExtra("contact_id", 12L).putExtra("emergency_name", "Ben")
                .putExtra("emergency_number", "+4322222").putExtra("has_private", true)
                .putExtra("has_send_message", true).putExtra("favorite_position", 1);
        shadowOf(mActivity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        waitForSlot(1, "2.Ben");
        List<EmgData> stored = DbUtils.query(mActivity);
        assertEquals(1, stored.size());
        assertEquals("+4322222", stored.get(0).getPhoneNumber());

        // A long press on Ben asks, and yes removes him.
        mList.getOnItemLongClickListener().onItemLongClick(mList, null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.vallalor.common.R.id.cm_popup_btn_yes).performClick();
        waitForSlot(1, "2." + empty);
        assertTrue(DbUtils.query(mActivity).isEmpty());
    }

    @Test
    public void theRowsShowTheirStateAndAct() {
        addContact(0, 11, "Anna", "+4311111", true);
        setEmergencySwitch(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        start();

        // The emergency switch: off, and switching it on stores the mode.
        SwitchVallalor emergencySwitch = (SwitchVallalor) mActivity.findViewById(R.id.emergency_switch)
                .findViewById(com.vallalor.common.R.id.switch_button);
        assertFalse(emergencySwitch.isChecked());
        emergencySwitch.performClick();
        idle();
        assertEquals(1, FavoriteContact.Global.getInt(mActivity.getContentResolver(), "emergency_mode_on"));
        assertTrue(emergencySwitch.isChecked());

        // No button paired: the Bluetooth row is off and opens the pairing screen.
        View bluetoothRow = mActivity.findViewById(R.id.emergency_bluetooth_switch);
        SwitchVallalor bluetoothSwitch = (SwitchVallalor) bluetoothRow.findViewById(com.vallalor.common.R.id.switch_button);
        assertFalse(bluetoothSwitch.isChecked());
        bluetoothRow.findViewById(com.vallalor.common.R.id.left_button).performClick();
        assertEquals(BluetoothControlActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        // The remove button shows only while a button is stored.
        View remove = mActivity.findViewById(R.id.emergency_bluetooth_remove);
        assertEquals(View.GONE, remove.getVisibility());
        ContentValues button = new ContentValues();
        button.put("type", 2);
        button.put("name", "Vallalor button");
        button.put("mac", "00:11:22:33:44:55");
        mActivity.getContentResolver().insert(EmpBluetoothContract.EmpBluetoothBaseInfo.CONTENT_URI, button);
        idle();
        assertEquals(View.VISIBLE, remove.getVisibility());

        // The SOS button starts the emergency centre and closes the screen.
        mActivity.findViewById(R.id.emergency_start).performClick();
        assertEquals(EmergencyCenterService.class.getName(),
                nextStartedService(EmergencyCenterService.class).getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }
}
