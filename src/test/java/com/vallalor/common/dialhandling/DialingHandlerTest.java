/*
 * Tests how DialingHandler separates ordinary numbers from special codes. For a plain number,
 * handleDialProcess returns false and starts an ACTION_CALL intent with a tel: URI. For the IMEI
 * code it returns true, shows an alert with the device id from TelephonyManager, and starts no
 * activity.
 */
package com.vallalor.common.dialhandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialingHandlerTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aNumberGoesOutAsACallIntent() {
        // The return value here tells whether the input was handled as a special code, so a plain
        // number yields false.
        boolean special = new DialingHandler(activity).handleDialProcess("0612345678", true);

        assertFalse(special);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled digits go into the tel: URI unchanged.
        assertEquals("tel:0612345678", call.getDataString());
    }

    @Test
    public void theImeiCodeShowsTheDeviceIdInsteadOfDialling() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission and the device id are set before dialling, so the dialog can read the id.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");

        assertTrue(new DialingHandler(activity).handleDialProcess("*#06#", true));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("IMEI: 356938035643809",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A null next started activity shows that the code was not also dialled as a call.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
