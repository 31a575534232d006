/*
 * Checks that WapPushFwkExt lets every WAP push through and treats any PDU as an MMS push, a null
 * PDU included.
 */
package com.mediatek.op.sms;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WapPushFwkExtTest {

    @Test
    public void allowsEveryPushAndTakesEveryPduForMms() {
        WapPushFwkExt ext = new WapPushFwkExt(RuntimeEnvironment.getApplication(), 0);
        assertTrue(ext.allowDispatchWapPush());
        assertTrue(ext.isMmsWapPush(new byte[] {0x01, 0x06}));
        assertTrue(ext.isMmsWapPush(null));
    }
}
