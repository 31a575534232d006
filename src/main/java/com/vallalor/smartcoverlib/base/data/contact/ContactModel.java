/*
 * Represents one contact of the Android contacts provider by its id, keeps that id current through
 * a lookup key, and loads the contact's photo. loadBasicDetails resolves the id, from a raw
 * contact id when none is set or through the lookup key after a first load, then reads the contact
 * row and stores its lookup key. Static helpers map raw contact ids to contact ids and keep five
 * emergency-number slots in SharedPreferences.
 */
package com.vallalor.smartcoverlib.base.data.contact;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/*
 * Contact database helper
 */
public class ContactModel implements Serializable {

    /**
     * Contact id as a decimal string, null when the constructor got a negative id.
     */
    private String mContactId;
    private String mLookupKey;
    private String mRawContactId;

    private static final String TAG = ContactModel.class.getSimpleName();

    private static final String NAME_RAW_CONTACT_ID = "name_raw_contact_id";

    /**
     * Negative ids map to null: for example, -1 gives null and 42 gives "42".
     */
    private static String longIdToString(final long contactId) {
        if (contactId < 0L) {
            return null;
        }
        return String.valueOf(contactId);
    }

    public ContactModel(final long contactId) {
        mContactId = longIdToString(contactId);
    }

    /**
     * Returns true only when a Contacts row with the resolved id exists; any exception is logged
     * and gives false, and the cursor is closed in every case.
     */
    boolean loadBasicDetails(final Context mContext) {

        boolean out = false;
        Cursor userCursor = null;

        try {
            if (mContactId == null) {
                // A raw contact that is not found yields -1 here, so mContactId becomes "-1" and
                // the query below finds no row.
                mContactId = "" + getContactIdFromRaw(mContext,
                        Long.valueOf(this.mRawContactId));
            } else if (mLookupKey != null) {
                // Once a lookup key is known, the id is refreshed through the lookup URI, which
                // lets the provider locate the contact even if its id has changed.
                mContactId = reloadContactId(mContext);
            }

            userCursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.LOOKUP_KEY, NAME_RAW_CONTACT_ID,
                            Contacts.DISPLAY_NAME, Contacts.STARRED}, ContactsContract.Contacts._ID + "=?",
                    new String[]{String.valueOf(this.mContactId)}, null);

            if (userCursor != null && userCursor.moveToFirst() && userCursor.getCount() > 0) {
                mLookupKey = userCursor.getString(userCursor.getColumnIndex(Contacts.LOOKUP_KEY));
                out = true;
            }
        } catch (final Exception e){
            Log.d(TAG, "exception loadSmallDetails", e);
        } finally {

            if (userCursor != null) {
                userCursor.close();
            }
        }

        return out;
    }

    private String reloadContactId(final Context mContext) {

        final String mLatestId;
        final Uri fullLookupKey = lookupUri();
        if (fullLookupKey != null) {
            // If the lookup finds no row, mContactId becomes null; the query in loadBasicDetails
            // then passes the text "null" as the id, matches nothing, and returns false.
            mLatestId = loadContactId(mContext, fullLookupKey);
            mContactId = mLatestId;
        } else {
            mLatestId = mContactId;
        }
        return mLatestId;
    }

    private static String loadContactId(final Context mContext, final Uri lookup) {

        String lContactId = null;
        Cursor lCursor = mContext.getContentResolver().query(lookup, new String[]{ContactsContract.Contacts._ID}, null,
                null, null);
        if (lCursor != null) {

            if (lCursor.moveToFirst()) {
                lContactId = lCursor.getString(lCursor.getColumnIndex(ContactsContract.Contacts._ID));
            }
            lCursor.close();
        }

        return lContactId;
    }

    private Uri lookupUri() {

        Uri fullLookupKey = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, mLookupKey);
        fullLookupKey = Uri.withAppendedPath(fullLookupKey, mContactId);
        return fullLookupKey;
    }


    public String getId() {

        return mContactId;
    }

    private Uri contactUri() {

        return contactUri(mContactId);
    }

    private static Uri contactUri(final String contactId) {

        // The id string must parse as a long, or Long.valueOf throws NumberFormatException.
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.valueOf(contactId));
    }


    /**
     * Opens the full-size display photo of either a raw contact or a contact; a missing descriptor
     * or an IOException, which includes a missing photo file, gives null.
     */
    private static InputStream openDisplayPhoto(final Context mContext, final long itemId, final boolean isRawContact) {

        FileInputStream lResult = null;
        final Uri contactUri;

        if (isRawContact) {

            final Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, itemId);
            contactUri = Uri.withAppendedPath(rawContactUri, Contacts.Photo.DISPLAY_PHOTO);
        } else {

            final Uri rawContactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, itemId);
            contactUri = Uri.withAppendedPath(rawContactUri, Contacts.Photo.DISPLAY_PHOTO);
        }
        Log.d(TAG, "openDisplayPhoto:" + itemId + " contactUri:" + contactUri);

        try {
            AssetFileDescriptor fd =
                    mContext.getContentResolver().openAssetFileDescriptor(contactUri, "r");
            if (fd != null) {

                lResult = fd.createInputStream();
            }
        } catch (IOException e) {
        }
        return lResult;
    }

    public Bitmap loadPhotoBitmap(final Context mContext) {

        Bitmap lResult = null;

        if (mContactId == null) {
            return lResult;
        }
        // The display photo is tried first, and openContactPhotoInputStream on the contact URI is
        // the fallback when it is unavailable; decodeStream may still return null for unreadable
        // data.
        InputStream lIS = openDisplayPhoto(mContext, Long.valueOf(mContactId), false);
        if (lIS == null) {
            lIS = Contacts.openContactPhotoInputStream(mContext.getContentResolver(), contactUri());
        }
        if (lIS != null) {

            lResult = BitmapFactory.decodeStream(lIS);
            try {
                lIS.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return lResult;
    }

    /**
     * Maps a raw contact id to its aggregate contact id, returning -1 when the cursor is null or
     * empty.
     */
    static long getContactIdFromRaw(final Context mContext, final long rawContactId) {

        Log.d(TAG, "getContactIdFromRaw:" + rawContactId);

        Cursor data = mContext.getContentResolver().query(
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
                new String[]{RawContacts.CONTACT_ID},
                null, null, null);
        long out = -1L;
        if (data != null) {
            if (data.getCount() > 0 && data.moveToFirst()) {
                out = data.getLong(data.getColumnIndex(RawContacts.CONTACT_ID));
            }
            data.close();
        }
        return out;
    }

    @SuppressLint("CommitPrefEdits")
    private static void saveEmergencyNumber(Context mContext, SharedPreferences mSharedPreferences, long id, String number, boolean bPrivate, boolean bSendMessage, int position) {

        // Each slot has four keys suffixed by its position; for example, position 2 uses
        // EmgContactId_2, EmgPrivate_2, EmgSendMessage_2 and EmgNumber_2.
        String mEmgContactId = "EmgContactId_" + position;
        String mPrivate = "EmgPrivate_" + position;
        String mSendMessage = "EmgSendMessage_" + position;
        String mEmgNumber = "EmgNumber_" + position;

        // Clearing runs before the write, so if the duplicate sits in this same slot it is cleared
        // and then overwritten. The clearing call passes id 0, which makes
        // checkEmergencyNumberSaved return at once and ends the mutual recursion.
        checkEmergencyNumberSaved(mContext, mSharedPreferences, id, number);
        SharedPreferences.Editor lEditor = mSharedPreferences.edit();
        lEditor.putLong(mEmgContactId, id);
        lEditor.putBoolean(mPrivate, bPrivate);
        lEditor.putBoolean(mSendMessage, bSendMessage);
        lEditor.putString(mEmgNumber, number);
        lEditor.commit();
    }

    private static void checkEmergencyNumberSaved(final Context mContext, SharedPreferences mSharedPreferences, long id, final String number) {

        // Id 0 marks an empty slot and stops the recursion from the clearing call.
        if (id == 0) return;
        for (int lIndex = 0; lIndex < 5; lIndex++) {

            String lContactIdString = "EmgContactId_" + lIndex;
            long lContactId = mSharedPreferences.getLong(lContactIdString, 0L);
            // The long difference is compared against 0.1, which for whole numbers means the
            // stored id equals id exactly. Only slots 0 to 4 are scanned, and only the first slot
            // matching both id and number is cleared.
            if (Math.abs(lContactId - id) < 0.1) {

                String mEmgNumber = "EmgNumber_" + lIndex;
                String mStoredNumber = mSharedPreferences.getString(mEmgNumber, null);
                if (mStoredNumber != null && mStoredNumber.equals(number)) {
                    saveEmergencyNumber(mContext, mSharedPreferences, 0L, null, true, true, lIndex);
                    return;
                }
            }
        }
    }
}
