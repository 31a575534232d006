/*
 * Exposes contacts provider URIs and a phone-number formatter that behave alike across releases.
 * On Lollipop and later it uses the platform constants and the three-argument formatter. On
 * earlier releases it builds equal URIs by appending path segments to base content URIs, and calls
 * the formatter through PrivateApis. If that call throws, it falls back to the single-argument
 * formatter.
 */
package com.vallalor.common.util;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public abstract class CompatibleApis {
    @SuppressLint("NewApi")
    public static class ContactsContractExposed{
        // fixme 怎么让lint忽略本地变量
        @SuppressWarnings("deprecation")
		public static abstract class Contacts {
            /**
             * Computed once, when the class initializes, from the running SDK level.
             */
            public static final Uri CONTENT_FREQUENT_URI = GET_CONTENT_FREQUENT_URI();
            public static final Uri CONTENT_MULTI_VCARD_URI = GET_CONTENT_MULTI_VCARD_URI();

            @SuppressLint("NewApi")
            private static Uri GET_CONTENT_FREQUENT_URI() {
                // Before Lollipop the URI is ContactsContract.Contacts.CONTENT_URI with "frequent"
                // appended.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.provider.ContactsContract.Contacts.CONTENT_FREQUENT_URI
                        : Uri.withAppendedPath(android.provider.ContactsContract.Contacts.CONTENT_URI, "frequent");
            }

            @SuppressLint("NewApi")
            private static Uri GET_CONTENT_MULTI_VCARD_URI() {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.provider.ContactsContract.Contacts.CONTENT_MULTI_VCARD_URI
                        : Uri.withAppendedPath(android.provider.ContactsContract.Contacts.CONTENT_URI, "as_multi_vcard");
            }
        }

        public static class CommonDataKinds{
            @SuppressWarnings("deprecation")
			public static class Callable {
                /**
                 * Must stay declared above CONTENT_FILTER_URI. Static fields initialize in order,
                 * and the pre-Lollipop filter URI is built from this one.
                 */
                public static final Uri CONTENT_URI = GET_CONTENT_URI();
                public static final Uri CONTENT_FILTER_URI = GET_CONTENT_FILTER_URI();
                
                @SuppressLint("NewApi")
                private static Uri GET_CONTENT_URI(){
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.provider.ContactsContract.CommonDataKinds.Callable.CONTENT_URI
                            : Uri.withAppendedPath(android.provider.ContactsContract.Data.CONTENT_URI, "callables");
                }

                @SuppressLint("NewApi")
                private static Uri GET_CONTENT_FILTER_URI(){
                    // Before Lollipop this appends "filter" to the callables URI already built
                    // above.
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.provider.ContactsContract.CommonDataKinds.Callable.CONTENT_FILTER_URI
                            : Uri.withAppendedPath(Callable.CONTENT_URI, "filter");
                }
            };
        }
    }

    @SuppressLint("NewApi")
    public static class PhoneNumberUtilsExposed {
        @SuppressWarnings("deprecation")
        public static String formatNumber(String phoneNumber, String phoneNumberE164, String defaultCountryIso){
            // Returned unchanged only if no branch below assigns it.
            String formatedPhoneNum = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                formatedPhoneNum = PhoneNumberUtils.formatNumber(phoneNumber, phoneNumberE164, defaultCountryIso);
            } else {
                try {
                    formatedPhoneNum = (String) PrivateApis.callMethodUnsafe(PhoneNumberUtils.class,
                            "formatNumber", new Class[]{String.class, String.class, String.class},
                            new Object[]{phoneNumber, phoneNumberE164, defaultCountryIso});
                } catch (Exception pae) {
                    formatedPhoneNum = PhoneNumberUtils.formatNumber(phoneNumber);
                }
            }
            return formatedPhoneNum;
        }
    }
}
