/*
 * Stores the emergency contact list in the FavoriteContact.Emergency content provider table and
 * reads it back as EmgData objects. A contact-picker result Intent goes through getContactId and
 * the Contacts provider lookups to get a name and number. updateEmergencyDb then reads all rows,
 * removes any row that shares the new entry's contact id or position, and inserts the new row in
 * one batch, so after a save each contact and each position appears at most once. Single-row
 * insert, update and delete, plus a batch delete, are also exposed; the single-row ones catch any
 * exception and return false.
 */
package com.vallalor.emergency.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.emergency.entity.EmgData;

import java.util.ArrayList;
import java.util.List;

public final class DbUtils {
    private static final String TAG = "DbUtils";
    /**
     * Authority handed to applyBatch, which sends the whole operation list to that provider; each
     * operation inside the list still targets CONTENT_URI.
     */
    private static final String AUTHORITY = "com.vallalor.emporialauncherrebuild.LContentProvider";
    private static final Uri CONTENT_URI = FavoriteContact.Emergency.CONTENT_URI;

    private DbUtils() {

    }

    /**
     * Builds an EmgData from a picker result and saves it through updateEmergencyDb, returning
     * that result, or false when data is null or no positive contact id is found. Two Intent
     * shapes are handled: one with a data URI, where name and number come from the Contacts
     * provider and the position argument is used, and one without, where the values come from
     * extras.
     */
    public static boolean saveEmergencyData(Activity activity, Intent data, int position) {
        if (data != null) {
            Uri contactUri = data.getData();
            long contactId = getContactId(activity, data);
            if (contactId > 0 && data != null) {
                String name = null;
                String phoneNumber = null;
                // These defaults apply on the URI path; the extras path replaces each of them.
                boolean hasPrivate = true;
                boolean hasSendMessage = hasDTMF();
                int favoritePosition = position;
                if (contactUri == null) {
                    name = data.getStringExtra("emergency_name");
                    phoneNumber = data
                            .getStringExtra("emergency_number");
                    hasPrivate = data.getBooleanExtra("has_private", true);
                    hasSendMessage = data.getBooleanExtra("has_send_message", hasDTMF());
                    // Without a URI the position argument is ignored and the extra decides, so
                    // position 2 with no favorite_position extra saves -1.
                    favoritePosition = data.getIntExtra("favorite_position", -1);
                    // Only the name falls back to a Contacts lookup; a missing emergency_number
                    // extra stays null.
                    if (TextUtils.isEmpty(name)) {
                        name = queryContactName(activity, contactId);
                    }
                } else {
                    name = queryContactName(activity, contactId);
                    phoneNumber = queryContactNumber(activity, contactId);
                }
                Log.i(TAG, "saveEmergencyData: emergencyNumber:" + phoneNumber + ", hasPrivate:" + hasPrivate
                        + ", hasSendMessage:" + hasSendMessage + ", favoritePosition:" + favoritePosition
                        + ", contactUri:" + contactUri + ", contactId:" + contactId);
                // The long contact id is cast to int to fit EmgData.
                return updateEmergencyDb(activity, new EmgData(favoritePosition, (int) contactId, name, hasPrivate,
                        hasSendMessage, phoneNumber));
            }

        }
        return false;
    }

    /**
     * Returns the emergency_number extra when the Intent has no data URI (null if that extra is
     * absent), otherwise the first phone number of the resolved contact. Returns "" when data is
     * null or the lookup finds nothing.
     */
    public static String getPhoneNumber(Activity activity, Intent data) {
        String phoneNumber = "";
        if (data != null) {
            Uri contactUri = data.getData();
            long contactId = getContactId(activity, data);

            if (contactUri == null) {
                phoneNumber = data
                        .getStringExtra("emergency_number");
            } else {
                phoneNumber = queryContactNumber(activity, contactId);
            }
        }
        return phoneNumber;
    }

    /**
     * Reads every row of the emergency table into EmgData objects in cursor order; a null cursor
     * gives an empty list, never null. The integer flags map 1 to true and any other value to
     * false, matching the 1/0 that insert and update write.
     */
    public static List<EmgData> query(Context context) {
        List<EmgData> emgDataList = new ArrayList<EmgData>();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                return emgDataList;
            }

            // Rows are visited by absolute position from 0 to getCount()-1, so every
            // moveToPosition call lands on an existing row.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                int position = cursor
                        .getInt(cursor
                                .getColumnIndex("favorite_position"));
                int contactId = cursor
                        .getInt(cursor
                                .getColumnIndex("raw_caontact_id"));
                int emgPrivate = cursor.getInt(cursor
                        .getColumnIndex("has_private"));
                int sendMessage = cursor
                        .getInt(cursor
                                .getColumnIndex("has_send_message"));
                String emgName = cursor.getString(cursor
                        .getColumnIndex("emergency_name"));
                String emgNumber = cursor.getString(cursor
                        .getColumnIndex("emergency_number"));
                Log.i(TAG, "query: position:" + position + ", contact id：" + contactId
                        + ", contact name:" + emgName);
                emgDataList.add(new EmgData(position, contactId, emgName,
                        emgPrivate == 1 ? true : false, sendMessage == 1 ? true : false, emgNumber));
            }
        } finally {
            // Runs even when a getter throws, so the cursor is released on every path that opened
            // it.
            if (cursor != null) {
                cursor.close();
            }
        }
        return emgDataList;
    }

    /**
     * Writes every column of emgData into the rows chosen by the caller's where and selectionArgs.
     * Returns true only when at least one row changed; a null emgData or any exception gives
     * false.
     */
    public static boolean update(Context context, EmgData emgData, String where,
                                  String[] selectionArgs) {
        if (emgData != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put("favorite_position",
                        emgData.getPosition());
                contentValues.put("raw_caontact_id",
                        emgData.getContactId());
                // Booleans are stored as 1 or 0, the form query reads back.
                contentValues.put("has_private", emgData.isHasPrivate() ? 1 : 0);
                contentValues.put("has_send_message", emgData.isHasSendMessage() ? 1 : 0);
                contentValues.put("emergency_name",
                        emgData.getName());
                contentValues.put("emergency_number",
                        emgData.getPhoneNumber());
                Log.i(TAG, "update: emg data:" + emgData);
                int update = contentResolver.update(CONTENT_URI,
                        contentValues, where, selectionArgs);
                return update > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Adds one row without checking for rows with the same contact or position; updateEmergencyDb
     * calls it only when there are none. Returns true when the provider hands back a row URI, and
     * false for null emgData or any exception.
     */
    public static boolean insert(Context context,
                                 EmgData emgData) {
        if (emgData != null) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(
                        "favorite_position",
                        emgData.getPosition());
                contentValues.put("raw_caontact_id",
                        emgData.getContactId());
                contentValues.put("has_private", emgData.isHasPrivate() ? 1 : 0);
                contentValues.put("has_send_message", emgData.isHasSendMessage() ? 1 : 0);
                contentValues.put("emergency_name",
                        emgData.getName());
                contentValues.put(
                        "emergency_number",
                        emgData.getPhoneNumber());
                Log.i(TAG, "insert: emg data:" + emgData);

                Uri insert = contentResolver.insert(CONTENT_URI, contentValues);
                return insert != null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Deletes the rows whose contact id and position both equal emgData's, so the same contact at
     * another position is kept. Returns true when at least one row was removed.
     */
    public static boolean delete(Context context,
                                 EmgData emgData) {
        if (emgData != null) {
            try {
                String[] selectionArgs = new String[]{
                        String.valueOf(emgData.getContactId()),
                        String.valueOf(emgData.getPosition())};
                ContentResolver contentResolver = context.getContentResolver();
                Log.i(TAG, "delete: emg data:" + emgData);
                int delete = contentResolver
                        .delete(CONTENT_URI,
                                "raw_caontact_id"
                                        + " =? AND "
                                        + "favorite_position"
                                        + " =? ", selectionArgs);
                return delete > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Deletes each non-null entry by contact id and position in one applyBatch call. Returns false
     * for a null or empty list, a list holding only nulls, or a RemoteException or
     * OperationApplicationException. True means the batch ran, not that any row matched.
     */
    public static boolean applyBatchDelete(Context context, List<EmgData> emgDataList) {
        if (emgDataList != null && emgDataList.size() > 0) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            EmgData oldEmgData = null;
            for (int i = 0; i < emgDataList.size(); i++) {
                oldEmgData = emgDataList.get(i);
                if (oldEmgData != null) {
                    newDelete(operations, oldEmgData);
                }
            }
            if (!operations.isEmpty()) {
                try {
                    context.getContentResolver().applyBatch(AUTHORITY, operations);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Saves emgData so that it replaces every stored row sharing its contact id or its position.
     * Example: rows (position 0, contact 5) and (position 1, contact 7), then saving contact 7 at
     * position 0 matches both rows, so both are deleted and (0, 7) is inserted, leaving one row.
     * An empty table or no match leads to a plain insert.
     */
    private static boolean updateEmergencyDb(Context context, EmgData emgData) {
        boolean result = false;
        if (emgData != null) {
            List<EmgData> emgDataList = null;
            Cursor cursor = null;
            try {
                //1、 get emgDataList
                emgDataList = query(context);
                if (emgDataList == null || emgDataList.size() == 0) {
                    return insert(context, emgData);
                }
                //2、query old data exist
                List<EmgData> oldEmgDataList = null;
                oldEmgDataList = getExistEmgDataList(emgDataList, emgData);
                if (oldEmgDataList == null || oldEmgDataList.size() == 0) {
                    return insert(context, emgData);
                }
                // The deletes and the insert are sent to the provider as one applyBatch call.
                result = applyBatchEmgDbData(context, oldEmgDataList, emgData);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Queues a delete for each non-null old entry, then one insert for the new entry, and applies
     * the list in that order. Any exception, including one from applyBatch, is caught and gives
     * false; the log line is reached only after the batch succeeds.
     */
    private static boolean applyBatchEmgDbData(Context context, List<EmgData> oldEmgDataList, EmgData newEmgData) {
        boolean result = false;
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            EmgData oldEmgData = null;
            for (int i = 0; i < oldEmgDataList.size(); i++) {
                oldEmgData = oldEmgDataList.get(i);
                if (oldEmgData != null) {
                    newDelete(operations, oldEmgData);
                }
            }
            // The insert must come after the deletes: if it came first, an old row with the same
            // contact id and position would have its delete remove the new row as well.
            newInsert(newEmgData, operations);
            context.getContentResolver().applyBatch(AUTHORITY, operations);
            Log.i(TAG, "applyBatchEmgDbData: oldEmgDataList:" + oldEmgDataList + ", newEmgData:" + newEmgData);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private static void newInsert(EmgData newEmgData, ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation op;
        ContentValues contentValues = new ContentValues();
        contentValues.put(
                "favorite_position",
                newEmgData.getPosition());
        contentValues.put("raw_caontact_id",
                newEmgData.getContactId());
        contentValues.put("has_private", newEmgData.isHasPrivate() ? 1 : 0);
        contentValues.put("has_send_message", newEmgData.isHasSendMessage() ? 1 : 0);
        contentValues.put("emergency_name",
                newEmgData.getName());
        contentValues.put(
                "emergency_number",
                newEmgData.getPhoneNumber());

        // withYieldAllowed lets the provider yield its transaction between operations of a long
        // batch.
        op = ContentProviderOperation.newInsert(CONTENT_URI)
                .withValues(contentValues)
                .withYieldAllowed(true)
                .build();
        operations.add(op);
    }

    /**
     * Queues a delete that matches both the contact id and the position of oldEmgData, the same
     * selection that delete uses.
     */
    private static void newDelete(ArrayList<ContentProviderOperation> operations, EmgData oldEmgData) {
        ContentProviderOperation op;
        String deleteWhere = "raw_caontact_id"
                + " =? AND "
                + "favorite_position"
                + " =? ";
        String[] deleteArgs = new String[]{
                String.valueOf(oldEmgData.getContactId()),
                String.valueOf(oldEmgData.getPosition())};
        op = ContentProviderOperation.newDelete(CONTENT_URI)
                .withSelection(deleteWhere, deleteArgs)
                .withYieldAllowed(true)
                .build();
        operations.add(op);
    }

    /**
     * Returns the stored entries that conflict with emgData, in list order and skipping null
     * entries. The result is empty, not null, when nothing matches, and emgData must not be null.
     */
    private static List<EmgData> getExistEmgDataList(List<EmgData> emgDataList, EmgData emgData) {
        List<EmgData> dataList = new ArrayList<EmgData>();
        EmgData dbEmgData = null;
        for (int i = 0; i < emgDataList.size(); i++) {
            dbEmgData = emgDataList.get(i);
            // an entry is replaced when either its contact or its position matches
            if (dbEmgData != null && (dbEmgData.getContactId() == emgData.getContactId()
                    || dbEmgData.getPosition() == emgData.getPosition())) {
                dataList.add(dbEmgData);
            }
        }

        return dataList;
    }

    /**
     * Looks up the display name of the contact with the given _ID. Returns "" when READ_CONTACTS
     * is not granted or no row matches.
     */
    private static String queryContactName(Context context, long contactId) {
        Cursor cursor = null;
        String contactName = "";
        try {
            boolean hasPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                String[] projection = {ContactsContract.Contacts._ID,
                        Build.VERSION.SDK_INT >= 11 ? ContactsContract.Contacts.DISPLAY_NAME
                                : ContactsContract.Contacts.DISPLAY_NAME};
                // projection[0] builds the selection and projection[1] is the column read below.
                String where = projection[0] + " =? ";

                cursor = context.getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI, projection, where,
                        new String[]{String.valueOf(contactId)}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    contactName = cursor.getString(cursor
                            .getColumnIndex(projection[1]));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactName;
    }

    /**
     * Returns the number from the contact's first phone data row in the provider's default order.
     * Returns "" when READ_CONTACTS is not granted or the contact has no phone row.
     */
    private static String queryContactNumber(Context context, long contactId) {
        Cursor cursor = null;
        String contactNumber = "";
        try {
            boolean hasPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                // Phone data rows are filtered by their aggregate CONTACT_ID column, the same _ID
                // that getContactId resolves.
                cursor = context
                        .getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                RawContacts.CONTACT_ID + " = " + contactId, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    //TODO may have more than one number
                    cursor.moveToFirst();
                    contactNumber = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactNumber;
    }

    /**
     * Resolves the aggregate contact _ID from a picker result. With no data URI it uses the
     * contact_id extra; otherwise it uses the URI's last path segment, and if that is not
     * positive, the _ID column of the row the URI points to. Returns 0 when data is null or the
     * extra is absent, and keeps the non-positive parsed value when the lookup finds no row;
     * saveEmergencyData treats any value of 0 or less as no contact.
     */
    private static long getContactId(Activity activity, Intent data) {
        long contactId = 0;
        if (data != null) {
            Uri contactUri = data.getData();
            if (contactUri == null) {
                contactId = data.getLongExtra("contact_id", 0);
            } else {
                contactId = ContentUris.parseId(contactUri);
                if (contactId <= 0) {
                    // the URI carries no id, so look the _id up from it
                    Cursor cursor = null;
                    try {
                        String[] cols = new String[]{Contacts._ID};
                        cursor = activity.getContentResolver().query(contactUri, cols,
                                null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            contactId = cursor.getLong(cursor
                                    .getColumnIndex(Contacts._ID));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return contactId;
    }

    /**
     * Returns the SystemStatus device check; saveEmergencyData uses it as the default
     * has_send_message value on both Intent paths.
     */
    public static boolean hasDTMF() {
        return SystemStatus.isVallalorDevice();
    }

}
