/*
 * Tests SIM lookups, dual-SIM detection, SMS manager choice and SIM-specific calls against
 * Robolectric's subscription and telecom shadows. Each test first calls insertSims, which makes
 * one active subscription per given slot and registers a matching call-capable phone account for
 * each. The tests then read the slot-to-subscription mapping back through SimUtils. setUp grants
 * READ_PHONE_STATE, and two tests withdraw it to check that counts and lookups come back empty.
 */
package com.vallalor.common.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class SimUtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // The activity runs through its whole setup lifecycle. The phone-state grant is made on
        // its application, which is where the later denyPermissions calls also act.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private void insertSims(int... slots) {
        SubscriptionInfo[] infos = new SubscriptionInfo[slots.length];
        for (int i = 0; i < slots.length; i++) {
            // The subscription id is the slot plus 10, so slot 0 gets 10 and slot 1 gets 11. The
            // assertions below that expect 11 for slot 1 depend on this.
            int subId = 10 + slots[i];
            infos[i] = SubscriptionInfoBuilder.newBuilder().setId(subId).setSimSlotIndex(slots[i])
                    .setIccId("8931" + subId).setDisplayName("SIM " + (slots[i] + 1))
                    .setCarrierName("Carrier").buildSubscriptionInfo();
            TelecomManager telecom = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
            PhoneAccountHandle handle = new PhoneAccountHandle(
                    new ComponentName("com.android.phone", "Telephony"), String.valueOf(subId));
            telecom.registerPhoneAccount(PhoneAccount.builder(handle, "SIM")
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        }
        // The whole array is set once, after the loop, so that all the inserted SIMs count as
        // active together.
        shadowOf((SubscriptionManager) activity.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(infos);
    }

    @Test
    public void twoSimsAreBothActiveAndMapSlotsToSubscriptions() {
        insertSims(0, 1);

        assertTrue(SimUtils.isDoubleActiveSim(activity));
        assertEquals(2, SimUtils.getActiveSimInfo(activity).size());
        assertEquals(11, SimUtils.getSimSubId(activity, 1));
        assertEquals(1, SimUtils.getSimSlotId(activity, 11));
        // Slot 2 has no inserted SIM, so the lookup reports -1.
        assertEquals(-1, SimUtils.getSimSubId(activity, 2));
        assertEquals(11, SimUtils.getSmsManager(activity, 1).getSubscriptionId());
    }

    @Test
    public void aCallOnTheSecondSimCarriesItsPhoneAccount() {
        insertSims(0, 1);

        SimUtils.call(activity, 1, "0612345678");

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0612345678", call.getDataString());
        PhoneAccountHandle handle = call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE);
        assertEquals("11", handle.getId());
        // Besides the phone account handle, the intent also carries the slot number 1 in a plain
        // int extra.
        assertEquals(1, call.getIntExtra("simSlot", -1));
    }

    @Test
    public void oneSimIsNotDualAndWithoutPermissionNoSimCounts() {
        insertSims(0);
        assertFalse(SimUtils.isDoubleActiveSim(activity));
        assertEquals(1, SimUtils.getActiveSimCount(activity));

        // The subscription list stays as it was. Only the permission changes, and that alone takes
        // the count from 1 to 0.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(0, SimUtils.getActiveSimCount(activity));
    }

    @Test
    public void withoutPhonePermissionSlotLookupsFindNothing() {
        insertSims(0, 1);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission is withheld at two levels, on the application and on the subscription
        // manager's shadow. Both slot lookups then give -1 even though two SIMs are set.
        shadowOf((SubscriptionManager) activity.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setReadPhoneStatePermission(false);

        assertEquals(-1, SimUtils.getSimSlotId(activity, 11));
        assertEquals(-1, SimUtils.getSimSubId(activity, 1));
    }
}
