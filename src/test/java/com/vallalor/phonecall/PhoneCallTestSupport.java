/*
 * Shared helpers for the phonecall tests. They grant the dialer permissions through the
 * application's shadow and provide a TelecomManager shadow that only counts the calls made to it.
 * They also register the device's contacts and call log providers and fill them with rows.
 * offerHostProviders must run before addContact or addCall, because otherwise the resolver has no
 * provider for those authorities. The telecom counters are static and are never reset here, so a
 * test must set them or compare them against their earlier values.
 */
package com.vallalor.phonecall;

import android.Manifest;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telecom.TelecomManager;

import com.android.providers.contacts.CallLogProvider;
import com.android.providers.contacts.ContactsProvider2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the phone: the dialer permissions, the telecom service (counting answers and
 * hang-ups), and the device's contacts and call log filled through their stand-in providers.
 */
public final class PhoneCallTestSupport {

    /**
     * Every permission the dialer asks for; grantDialerPermissions grants them all at once.
     */
    public static final String[] DIALER_PERMISSIONS = {
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.CAMERA, Manifest.permission.READ_CALL_LOG};

    private PhoneCallTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantDialerPermissions() {
        shadowOf(app()).grantPermissions(DIALER_PERMISSIONS);
    }

    /** Telecom that counts what it is asked to do. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecomManager extends ShadowTelecomManager {
        public static int accepted;
        public static int ended;
        public static int shown;

        @Implementation
        @Override
        protected void showInCallScreen(boolean showDialpad) {
            // Only counts the request; no screen is shown.
            shown++;
        }

        @Implementation
        @Override
        protected void acceptRingingCall() {
            accepted++;
        }

        @Implementation
        @Override
        public boolean endCall() {
            // Returns true to report success without ending any call, and the count records how
            // many hang-ups were asked for.
            ended++;
            return true;
        }
    }

    /** The device's contacts and call-log providers (the stand-ins under stubs/), empty. */
    public static void offerHostProviders() {
        Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    /** A contact with one mobile number, as the contacts app saves it; returns its id. */
    public static long addContact(String given, String family, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The raw contact has no account type or name, so it is stored as a local contact.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
        // Back-reference 0 fills RAW_CONTACT_ID with the id produced by the first operation, so
        // both data rows belong to the new raw contact.
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, given).withValue(StructuredName.FAMILY_NAME, family).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        // Result 0 is the raw contact's uri, so the id returned is the raw contact id, taken from
        // the end of the uri.
        return ContentUris.parseId(app().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
    }

    /** A finished call in the call log. */
    public static void addCall(String number, long dateMillis, long durationSeconds) {
        // Always logged as an incoming call. The date is in epoch milliseconds and the duration in
        // seconds, following the CallLog columns.
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        values.put(CallLog.Calls.DATE, dateMillis);
        values.put(CallLog.Calls.DURATION, durationSeconds);
        app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }
}
