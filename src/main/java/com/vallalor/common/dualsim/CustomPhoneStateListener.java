/*
 * Reports one subscription's signal level and its ringing or off-hook events to an
 * UpdateCallStateChanged callback. Each report is tagged with a one-based slot number and the
 * carrier name taken from the SubscriptionInfo. The signal callback fires only when the level
 * differs from the last one seen.
 */
package com.vallalor.common.dualsim;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class CustomPhoneStateListener extends PhoneStateListener {
    /**
     * Starts at 0, so a first reading of 0 is not reported.
     */
    private int mLevel;
    private int slotId = -1;
    private String mCarrierName;
    private UpdateCallStateChanged mUpdateCallStateChanged;

    public CustomPhoneStateListener(Context mContext, SubscriptionInfo info,
            UpdateCallStateChanged updateCallStateChanged) {
        // Writes the subscription id into the PhoneStateListener field named mSubId through
        // ReflectUtil.
        ReflectUtil.setFieldValue(this, "mSubId", info.getSubscriptionId());

        // Slot index 0 becomes 1, and index 1 becomes 2.
        slotId = info.getSimSlotIndex() + 1;
        mCarrierName = (String) info.getCarrierName();
        mUpdateCallStateChanged = updateCallStateChanged;

    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        int level = getSignalStrengthsLevel(signalStrength);
        // Example: readings 2, 2, 3 give callbacks for 2 and 3 only; super is also called only on
        // those changes.
        if (mLevel != level) {
            mLevel = level;
            mUpdateCallStateChanged.updateSignalIcon(mCarrierName, slotId, mLevel);
            super.onSignalStrengthsChanged(signalStrength);
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Ringing and off-hook share one update; idle and any other state only reach super.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                mUpdateCallStateChanged.updateSlotidIcon(slotId, mCarrierName);
                break;
            default:
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }

    /**
     * Calls getLevel through reflection and returns -1 if the lookup or call throws, which counts
     * as a change.
     */
    private int getSignalStrengthsLevel(SignalStrength signalStrength) {
        int level = -1;
        try {
            Method levelMethod = SignalStrength.class.getDeclaredMethod("getLevel");
            level = (Integer) levelMethod.invoke(signalStrength);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level;
    }

    public interface UpdateCallStateChanged {

        public void updateSignalIcon(String carrierName, int slotId, int level);

        public void updateSlotidIcon(int slotId, String carrierName);

    }

}
