// Stand-in for MediaTek's framework interface com.mediatek.common.sms.IWapPushFwkExt, the
// WAP push plug-in contract that only MediaTek firmware has.
package com.mediatek.common.sms;

public interface IWapPushFwkExt {

    /** Whether a received WAP push may be dispatched to the apps. */
    boolean allowDispatchWapPush();

    /** Whether the WAP push PDU carries an MMS notification. */
    boolean isMmsWapPush(byte[] pdu);
}
