package com.vallalor.common.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.SignalStrength;

/**
 * Calls of framework members that the SDK hides but the platform has.
 */
public final class SafePrivateApis {

    private SafePrivateApis() {}

    public static final class PhoneNumberUtilsExposed {
        /** Turns the pause and wait characters typed on a dial pad into the dialer's ones. */
        public static String convertPreDial(String number) {
            return PhoneNumberUtils.convertPreDial(number);
        }
    }

    public static final class ContextExposed {
        public static int getThemeResIdHack(Context context) {
            return context.getThemeResId();
        }
    }

    public static final class SignalStrengthExposed {
        public static int getGsmLevel(SignalStrength signalStrength) {
            return signalStrength.getGsmLevel();
        }
    }
}
