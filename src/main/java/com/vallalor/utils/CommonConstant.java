/*
 * Holds only constants: the SIM shared-preferences file name, its three key names, and two
 * distinct int codes, 1 and 2, for call-list and phone-book copying.
 */
package com.vallalor.utils;

public final class CommonConstant {
    public final static class SimInformation{
        private SimInformation() {}

        public static final String SIM_SHARED_NAME = "vallalorSIMSharePreferences";
        public static final int CALL_LIST = 1;
        public static final int PHONE_BOOK = 2;

        public interface SimSharedKey{
            String SIM_SERIAL_NUM = "sim_serial_number_dual";
            String SIM_COPY_TYPE  = "copy_type";
            String SIM_HAVED_COPY = "sim_contacts_copyed";
        }
    }
}
