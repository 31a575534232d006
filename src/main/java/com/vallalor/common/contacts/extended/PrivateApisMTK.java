/*
 * Collects string keys, numeric codes and two delegating calls that let the rest of the program
 * address extra contacts columns, settings keys, a broadcast action, system properties and status
 * bar methods by name. Nested classes group the constants by the platform area they sit beside,
 * and none of them holds mutable state. Only two members do work: PhoneConstantsExposed reads a
 * system property once during class initialization, and StatusBarManagerExposed forwards calls
 * through PrivateApis by class name, method name, parameter types and arguments.
 */
package com.vallalor.common.contacts.extended;

import android.content.ComponentName;

import com.vallalor.common.util.PrivateApis;

public class PrivateApisMTK {
    public static class ContactsContractExposed {

        public static class Contacts
        {
            /**
             * Same string as RawContacts.INDICATE_PHONE_SIM, so either constant names the same
             * column; IS_SDN_CONTACT and INDEX_IN_SIM are likewise shared with RawContacts.
             */
            public static final String INDICATE_PHONE_SIM = "indicate_phone_or_sim_contact";

            public static final String IS_SDN_CONTACT = "is_sdn_contact";

            public static final String INDEX_IN_SIM = "index_in_sim";

            public static final String SEND_TO_VOICEMAIL_VT = "send_to_voicemail_vt";
        }

        public static class Data
        {

            public static final String SIM_ASSOCIATION_ID = "sim_id";

            public static final String IS_ADDITIONAL_NUMBER = "is_additional_number";

        }

        public static class Groups {
            public static final String ACCOUNT_TYPE_AND_DATA_SET = "account_type_and_data_set";


        }

        public static class RawContacts
        {
            /**
             * A combination of account type and data set.
             */
            public static final String ACCOUNT_TYPE_AND_DATA_SET = "account_type_and_data_set";

            public static final String INDEX_IN_SIM = "index_in_sim";

            public static final String NAME_VERIFIED = "name_verified";

            public static final String IS_SDN_CONTACT = "is_sdn_contact";

            public static final String INDICATE_PHONE_SIM = "indicate_phone_or_sim_contact";
        }

        public static class Intents
        {
            public static class Insert
            {
                /**
                 * SIP address to insert.
                 */
                public static final String SIP_ADDRESS = "sip_address";
            }
        }

    }

    public static class ContextExposed
    {
        public static final String TELEPHONY_SERVICEEX = "phoneEx";
    }

    public static class IntentExposed
    {
        /**
         * Broadcast intent action indicating that the voice call default SIM has
         * changed.
         */
        public static final String ACTION_VOICE_CALL_DEFAULT_SIM_CHANGED = "android.intent.action.VOICE_CALL_DEFAULT_SIM";
    }

    public static class SettingsExposed
    {
        public static class System
        {
            /**
             * Dual sim mode setting: dual sim mode
             */
            public static final String DUAL_SIM_MODE_SETTING = "dual_sim_mode_setting";

            /**
             * Dual sim mode setting: VoiceCall:Sim setting
             */
            public static final String VOICE_CALL_SIM_SETTING = "voice_call_sim_setting";

            /**
             * The hex literal is an int, so the cast sign-extends it and the constant equals -5L
             * rather than a large positive long.
             */
            public static final long DEFAULT_SIM_NOT_SET = (long)0xfffffffb;
        }
    }

    public static class UsimPhoneBookManagerExposed
    {
        /**
         * Evaluated in int arithmetic: 0xFFFFFFFF is -1, so the value is -1 - 10 + 1 = -10.
         */
        public static final int USIM_ERROR_NAME_LEN = ((0xFFFFFFFF) - 10 + 1);

        /**
         * By the same int arithmetic, -1 - 20 + 1 = -20.
         */
        public static final int USIM_ERROR_GROUP_COUNT = ((0xFFFFFFFF) - 20 + 1);
    }

    public static class StatusBarManagerExposed
    {
        /**
         * Resolves the class by its fully qualified name through PrivateApis on every call;
         * nothing is cached in this class.
         */
        private static Class<?> getExposedClass()
        {
            return PrivateApis.callClass("android.app.StatusBarManager");
        }

        /**
         * statusManager is the receiver for the call. The Class array must list parameter types in
         * the same order as the argument array, here ComponentName then String, or the named
         * method will not line up with its arguments.
         */
        public static void showSimIndicator(Object statusManager, ComponentName comp, String iconId)
        {
            PrivateApis.callMethod(getExposedClass(), statusManager, "showSimIndicator", new Class<?>[] { ComponentName.class, String.class }, new Object[] { comp, iconId });
        }

        public static void hideSimIndicator(Object statusManager, ComponentName comp)
        {
            PrivateApis.callMethod(getExposedClass(), statusManager, "hideSimIndicator", new Class<?>[] { ComponentName.class }, new Object[] { comp });
        }

    }

    /**
     * CDMA_PHONE has the same value, 2, as PhoneConstantsExposed.PHONE_TYPE_CDMA, so the two
     * constants compare equal.
     */
    public static interface RILConstantsExposed
    {
        public static final int CDMA_PHONE = 2;
    }

    public static class PhoneConstantsExposed
    {
        public static final int PHONE_TYPE_CDMA = 2;

        /**
         * Slot indices are zero-based: the first slot is 0 and the second is 1.
         */
        public static final int GEMINI_SIM_1 = 0;

        public static final int GEMINI_SIM_2 = 1;

        public static final String GEMINI_SIM_NUM_PROP = "persist.gemini.sim_num";

        /**
         * Evaluated once, when PhoneConstantsExposed is first initialized, with 2 passed as the
         * fallback; later changes to the property are not seen through this constant.
         */
        public static final int GEMINI_SIM_NUM = PrivateApis.SystemPropertiesExposed.getInt(GEMINI_SIM_NUM_PROP, 2);
    }

    public static class TelephonyPropertiesExposed
    {
        public static final String PROPERTY_SIM_INFO_READY = "gsm.siminfo.ready";
    }

    public static class IccProviderExposed
    {
        /**
         * The ICC provider codes are negative and distinct, running -1 to -6 and then -10 to -13,
         * so each failure can be told apart by value.
         */
        public static final int ERROR_ICC_PROVIDER_NUMBER_TOO_LONG = -1;

        public static final int ERROR_ICC_PROVIDER_TEXT_TOO_LONG = -2;

        public static final int ERROR_ICC_PROVIDER_STORAGE_FULL = -3;

        public static final int ERROR_ICC_PROVIDER_NOT_READY = -4;

        public static final int ERROR_ICC_PROVIDER_PASSWORD_ERROR = -5;

        public static final int ERROR_ICC_PROVIDER_ANR_TOO_LONG = -6;

        public static final int ERROR_ICC_PROVIDER_GENERIC_FAILURE = -10;

        public static final int ERROR_ICC_PROVIDER_ADN_LIST_NOT_EXIST = -11;

        public static final int ERROR_ICC_PROVIDER_EMAIL_FULL = -12;

        public static final int ERROR_ICC_PROVIDER_EMAIL_TOOLONG = -13;
    }
}
