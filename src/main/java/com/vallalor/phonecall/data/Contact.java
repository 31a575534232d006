/*
 * Looks up device contacts through the platform contacts provider and wraps the first matching row
 * in a ContactRecord. getRecordbyId queries the contacts table by row ID. The static
 * getRecordbyNumber goes through the phone-lookup filter URI and also resolves the number's type
 * label. Both return null when the query gives no cursor or no row.
 */
package com.vallalor.phonecall.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class Contact {

    String[] projection = {ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.HAS_PHONE_NUMBER};
    /**
     * Column order matters here: getRecordbyId reads index 0 as the ID and index 1 as the display
     * name.
     */
    String[] projection1 = {ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.PHOTO_ID};
    String[] projection2 = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,};

    public Contact() {

    }

    /**
     * Returns null when the cursor is null, has no rows, or the query throws
     * IllegalArgumentException. The phone number in the result is a fixed literal because no
     * number column is queried.
     */
    public ContactRecord getRecordbyId(long thisid, Context context) {
        Cursor cursor = null;
        ContactRecord record;
        try {

            // The ID is bound as a selection argument string, so 42 becomes "42" and is matched
            // against _ID.
            cursor = context.getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI, projection1,
                            ContactsContract.Contacts._ID + " = ?", new String[]{thisid + ""}, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(1);
                    long ID = cursor.getLong(0);

                    String persistphone = "123";

                    record = new ContactRecord(name, persistphone, ID, null);
                    cursor.close();
					return record;
                }
                cursor.close();
            }
        } catch(IllegalArgumentException e) {
            if (cursor != null)
                cursor.close();
        }
        return null;

    }

    /**
     * Find the contact on the device based on the phone number.
     *
     * @param num
     * @param context
     * @return ContactRecord
     */
    public static ContactRecord getRecordbyNumber(String num, Context context) {
        if (num == null || num.isEmpty())
            return null;
        ContactRecord record;
        final String typeColumn = ContactsContract.PhoneLookup.TYPE;
        final String labelColumn = ContactsContract.PhoneLookup.LABEL;

        String idColumn = ContactsContract.CommonDataKinds.Phone._ID;

        // Uri.encode escapes the number for use as a path segment, so "+1 555" becomes
        // "%2B1%20555".
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(num));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, typeColumn, labelColumn, idColumn}, null, null, null);
        // The record starts with the queried number, an empty name and ID -1. These defaults stay
        // in the result when the matching columns are absent from the row.
        record = new ContactRecord("", num, -1, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nameIdx = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                int typeIdx = cursor.getColumnIndex(typeColumn);
                int labelIdx = cursor.getColumnIndex(labelColumn);
                int idIdx = cursor.getColumnIndex(idColumn);
                // Type label and ID are read only when the name column exists; otherwise the
                // default record is returned unchanged.
                if (nameIdx != -1) {
                    String name = cursor.getString(nameIdx);
                    record.mDisplayName = name;
                    if (typeIdx != -1) {
                        int type = cursor.getInt(typeIdx);
                        String label = "";
                        if (labelIdx != -1)
                            label = cursor.getString(labelIdx);
                        // getTypeLabel returns the stored label when the type is the custom type,
                        // otherwise a localized standard label such as Mobile.
                        record.mLable = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, label).toString();
                    }

                    if (idIdx != -1) {
                        record.mId = cursor.getLong(idIdx);
                    }
                }
            } else {
                // A lookup with no matching contact gives null rather than the default record.
                record = null;
            }
        } else {
            record = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return record;
    }


}
