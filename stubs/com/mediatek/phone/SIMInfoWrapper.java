/*
 * Stand-in for MediaTek's com.mediatek.phone.SIMInfoWrapper (platform telephony framework, not
 * served by any registry): SIM names by slot, read from the SubscriptionManager.
 */
package com.mediatek.phone;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.mediatek.contacts.GlobalEnv;

public class SIMInfoWrapper {
    private static SIMInfoWrapper sInstance;

    public static synchronized SIMInfoWrapper getDefault() {
        if (sInstance == null) {
            sInstance = new SIMInfoWrapper();
        }
        return sInstance;
    }

    /**
     * The display name of the SIM in the slot, or null when none is known.
     */
    public String getSimDisplayNameBySlotId(int slotId) {
        Context context = GlobalEnv.getApplicationContext();
        if (context == null) {
            return null;
        }
        try {
            SubscriptionManager manager = (SubscriptionManager) context
                    .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            SubscriptionInfo info = manager.getActiveSubscriptionInfoForSimSlotIndex(slotId);
            return info == null || info.getDisplayName() == null ? null : info.getDisplayName().toString();
        } catch (SecurityException e) {
            return null;
        }
    }
}
