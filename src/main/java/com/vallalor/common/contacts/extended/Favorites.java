/*
 * Reads and writes a contact favorites table, reached through
 * ContactsProvider.FAVORITE_CONTENT_URI or FavoriteContact.Favorite.CONTENT_URI, whose rows pair a
 * raw_caontact_id with a favorite_position and may carry an emergency flag. Changes are mirrored
 * onto the platform Contacts STARRED flag. The loaders return SparseArrays keyed either by a dense
 * index or by the stored position. Favoriting builds one ContentProviderOperation batch that
 * deletes the contact's old position and the target position, then inserts one row per raw contact
 * before starring the contact; unfavoriting deletes the rows per raw contact and then clears
 * STARRED. After a favorites-table change a REFRESH_DATA broadcast is sent, and most methods catch
 * exceptions and report failure as false, empty or null.
 */
package com.vallalor.common.contacts.extended;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.util.SparseArray;

import com.android.contacts.common.model.RawContact;
import com.vallalor.common.contacts.ContactsProvider;
import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Favorites {
    
    private static final String TAG = Favorites.class.getSimpleName();
    
    /**
     * Bundles the authority passed to applyBatch, the table URI and the names of the
     * raw-contact-id and position columns, so favoriteContact and deleteFavoriteOperation can
     * write to any table of the same shape; the fields are public and are not checked for null.
     */
    public static class FavoriteCommonDataKinds {
        public String authority;
        public Uri    contentUri;
        public String rawContactId;
        public String favoritePosition;
        public FavoriteCommonDataKinds() {}
        public FavoriteCommonDataKinds(String authority, Uri contentUri,
                String rawContactId, String favoritePosition) {
            this.authority = authority;
            this.contentUri = contentUri;
            this.rawContactId = rawContactId;
            this.favoritePosition = favoritePosition;
        }
    }
    
    /**
     * Order matters: the private loadFavorites reads projection[0] as the raw contact id and
     * projection[1] as the position.
     */
    private static final String[] PROJECTION = new String[] {
        "raw_caontact_id",
        "favorite_position"
    };
    
    /**
     * Queries Contacts for rows with STARRED = 1 and builds a ContactModel per row, keeping it
     * only if loadBasicDetails returns true. Keys are dense in cursor order: rows A, B, C where B
     * fails to load give {0: A, 1: C}. An exception is printed and whatever was collected so far
     * is returned.
     */
    public static SparseArray<ContactModel> loadStarred(Context context) {
        SparseArray<ContactModel> contacts = new SparseArray<ContactModel>();
        try {
            Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.STARRED},
                Contacts.STARRED + " = 1 ",
                null, null);
            if (cursor != null) {
                long contactId;
                if( true == cursor.moveToFirst() ) {
                    // index only advances for contacts whose details could be loaded
                    for( int index=0; true; ) {
                        contactId = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
                        ContactModel cmodel = new ContactModel(contactId);
                        if (cmodel.loadBasicDetails(context)) {
                            contacts.put(index++, cmodel);
                        }
                        if( false == cursor.moveToNext() ) break;
                    }
                }
                cursor.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Loads every row, keyed by its stored favorite position (the favorites table has no
     * emergency column).
     */
    public static SparseArray<ContactModel> loadFavorites(Context context, Uri contentUri, String[] projection) {
        return loadFavorites(context, contentUri, projection, null, null);
    }

    /**
     * Selects rows whose emergency column is 1 and reads a contact id from projection[0] of each
     * row. Ids below 0 are skipped, and contacts whose basic details fail to load are dropped. The
     * result is null, not an empty list, when no row matches or the query throws before the list
     * is created.
     */
    public static List<ContactModel> loadEmergencys(Context context, Uri contentUri, String[] projection) {
        List<ContactModel> contacts = null;
        Cursor cursor = null;
        try {
            int N;
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(contentUri, projection, "emergency =? ", new String[]{"1"}, null);
            N = cursor.getCount();
            if( cursor != null && N > 0 ) {
                cursor.moveToFirst();
                contacts = new ArrayList<ContactModel>(N);
                for( int i=0; i<N; ++i ) {
                    long contactId =  cursor.getLong(cursor.getColumnIndex(projection[0]));
                    Log.i(TAG, "emergency contactId:" + contactId);

                    if( contactId > -1 ) {
                        ContactModel cmodel = new ContactModel(contactId);
                        if( cmodel.loadBasicDetails(context) ) contacts.add(cmodel);
                    }
                    cursor.moveToNext();
                }
            }
        } catch(Exception e) {
            Log.i(TAG, "load emergency coantcts failed:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Uses the default favorites URI and PROJECTION, so the result is keyed by each row's stored
     * favorite_position.
     */
    public static SparseArray<ContactModel> loadFavorites(Context context) {
        return loadFavorites(context, ContactsProvider.FAVORITE_CONTENT_URI, PROJECTION);
    }
    
    /**
     * Queries Contacts by _ID equal to the contact's id and returns true only if a row with that
     * id has STARRED equal to 1. If several rows come back, the last matching one decides. No row
     * or an exception gives false.
     */
    public static boolean checkIsStarred(Context context, ContactModel contact) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.STARRED},
                Contacts._ID + "=?", new String[]{contact.getContactId()}, null);
            if (cursor != null) {
                String idStr;
                if( true == cursor.moveToFirst() ) {
                    do {
                        idStr = cursor.getString(cursor.getColumnIndex(Contacts._ID));
                        if( 0 == idStr.compareTo(contact.getContactId()) ) {
                            int starred = cursor.getInt(cursor.getColumnIndex(Contacts.STARRED));
                            if( 1 == starred) result = true;
                            else result = false;
                        }
                    } while( false != cursor.moveToNext() );
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns false when the raw contacts can't be loaded. Otherwise it queries the favorites
     * table once per raw contact id and stops at the first raw contact that has any row. An
     * exception for one raw contact is logged and the loop moves on to the next.
     */
    public static boolean checkIsFavorite(Context context, ContactModel contact) {
        boolean result = false;
        if (contact.loadRawContacts(context) == null) return result;
        for (RawContact rawModel : contact.getRawContacts().values()) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                    ContactsProvider.FAVORITE_CONTENT_URI,
                    new String[]{"raw_caontact_id"}, "raw_caontact_id=?",
                    new String[]{rawModel.getId() + ""}, null);
                if (cursor.getCount() > 0) {
                    result = true;
                } else {
                    result = false;
                }
                cursor.close();
                if (result) break;
            } catch (Exception e) {
                Log.e(TAG, "Exception checkIsFavorite", e);
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Upserts one row in FavoriteContact.Favorite.CONTENT_URI keyed by the value of getContactId,
     * stored under raw_caontact_id, with favorite_position fixed at 5 and emergency set to 1. It
     * updates if a row with that key already exists and inserts otherwise. It returns true unless
     * a query or write throws.
     */
    public static boolean modifyEmergency(Context context, ContactModel model) {
        boolean ret = false;
        model.loadBasicDetails(context);
        String contactId = model.getContactId();

        Log.i(TAG, "modify emergency contact id:" + contactId);

        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            c = cr.query(FavoriteContact.Favorite.CONTENT_URI, null, "raw_caontact_id=?", new String[]{contactId}, null);
            ContentValues values = new ContentValues();
            values.put("raw_caontact_id", contactId);
            values.put("favorite_position", 5);
            values.put("emergency", 1);
            if (c != null && c.getCount() != 0) {

                Log.i(TAG, "update emergency contact id:" + contactId);

                cr.update(FavoriteContact.Favorite.CONTENT_URI, values, "raw_caontact_id=?", new String[]{contactId});
            } else {

                Log.i(TAG, "insert emergency contact id:" + contactId);

                cr.insert(FavoriteContact.Favorite.CONTENT_URI, values);
            }

            ret = true;

        } catch (Exception e) {
            Log.e(TAG, "modify emergency data failed:" + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * Deletes every row at uri whose emergency column is 1 and returns the number of rows
     * ContentResolver.delete reports.
     */
    public static int delEmergency(Context context, Uri uri) {
        return context.getContentResolver().delete(uri, "emergency =? ", new String[]{"1"});
    }
    
    /**
     * Only sets STARRED = 1 on the Contacts row; it writes nothing to the favorites table. The
     * refresh broadcast goes out before the update runs.
     */
    public static boolean favoriteContact(Context context, ContactModel contact) {
        boolean result = false;
        sendObservingBroadcast(context);
        try {
            ContentValues values = new ContentValues();
            String arg[] = new String[] {contact.getContactId()};
            values.put(Contacts.STARRED, 1);
            context.getContentResolver().update(Contacts.CONTENT_URI, values,
                Contacts._ID + "= ?", arg);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Computes isFavoritedContact from the favorites table, so a contact already placed elsewhere
     * has its old position removed.
     */
    public static boolean favoriteContact(Context context, int position, ContactModel contact) {
        return favoriteContact(context, position, contact, true == checkIsFavorite(context, contact));
    }
    
    /**
     * 
     * @param context
     * @param position to favorite
     * @param contact
     * @param isFavoritedContact whether the contact is already a favorite at another position
     * @param favoriteCommonDataKinds where and under which columns favorites are stored
     * @return true if the favorite was stored and the contact starred
     */
    public static boolean favoriteContact(Context context, int position,
            ContactModel contact, boolean isFavoritedContact,
            FavoriteCommonDataKinds favoriteCommonDataKinds) {
        boolean result = false;
        // A missing column/URI description returns false before any operation is built.
        if (favoriteCommonDataKinds == null) {
            return result;
        }
        Log.d(TAG, "favoriteContact:" + position);
        ArrayList<ContentProviderOperation> operations =
            new ArrayList<ContentProviderOperation>();
        if (isFavoritedContact) {
            // Reloads all favorites and looks for this contact; -1 means no stored position was
            // found.
            int existingPosition = getExistingPosition(context, contact, favoriteCommonDataKinds);
            if( -1 < existingPosition ) {
                // Removes every row at the old position, including rows that belong to the
                // contact's other raw contacts.
                operations.add(deleteFavoriteOperation(existingPosition, favoriteCommonDataKinds));
            }
        }
        // Delete any existing row at the new position
        operations.add(deleteFavoriteOperation(position, favoriteCommonDataKinds));
        // Raw contacts are loaded only after the delete operations are queued; if they can't be
        // loaded, false is returned and nothing is applied.
        if (contact.loadRawContacts(context) == null) return result;
        // One insert per raw contact, all at the same position: a contact with two raw contacts
        // favorited at position 3 yields two rows with position 3.
        for (RawContact rawModel : contact.getRawContacts().values()) {
            operations.add(ContentProviderOperation
                .newInsert(favoriteCommonDataKinds.contentUri)
                .withValue(favoriteCommonDataKinds.favoritePosition, position)
                .withValue(favoriteCommonDataKinds.rawContactId, rawModel.getId() + "")
                .build());
        }

        try {
            // applyBatch runs the operations in list order, so the deletes at the target position
            // come before the inserts; reversed, the position delete would remove the new rows.
            context.getContentResolver().applyBatch(favoriteCommonDataKinds.authority, operations);
            sendObservingBroadcast(context);
            
            ContentValues values = new ContentValues();
            String arg[] = new String[] {contact.getContactId()};
            values.put(Contacts.STARRED, 1);
            // Starring happens only after the batch succeeds: if applyBatch throws, STARRED is
            // unchanged and false is returned. If this update throws instead, the new favorites
            // rows stay and false is still returned.
            context.getContentResolver().update(Contacts.CONTENT_URI, values,
                Contacts._ID + "= ?", arg);
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "failed favoriting", e);
        }
        return result;
    }

    /**
     * Fills in the ContactsProvider authority, the favorites URI and the raw_caontact_id and
     * favorite_position column names.
     */
    public static boolean favoriteContact(Context context, int position,
            ContactModel contact, boolean isFavoritedContact) {
        return favoriteContact(context, position, contact, isFavoritedContact,
                new FavoriteCommonDataKinds("com.vallalor.contacts.ContactsProvider",
                        ContactsProvider.FAVORITE_CONTENT_URI, "raw_caontact_id",
                        "favorite_position"));
    }

    /**
     * Refreshes the contact id before loading raw contacts, returns false if they can't be loaded,
     * and uses lookupUri as the Contacts row to unstar.
     */
    public static boolean unfavoriteContact(Context context, ContactModel contact) {
        Log.d(TAG, "unfavoriteContact:" + contact.getContactId());
        contact.reloadContactId(context);
        if (contact.loadRawContacts(context) == null) return false;

        return unfavoriteContact(context, contact.getRawContacts().values(),
            contact.lookupUri());
    }
    
    /**
     * The && short-circuits: if the favorites batch fails, STARRED in Contacts is left unchanged.
     */
    public static boolean unfavoriteContact(Context context,
            Collection<RawContact> rawContacts, Uri contactUri) {
        return unfavoriteRawContactsInFavoritesDatabase(context, rawContacts, true)
            && unfavoriteContactInContactsDatabase(context, contactUri);
    }
    
    public static boolean unfavoriteRawContactsInFavoritesDatabase(Context context,
            Collection<RawContact> rawContacts, boolean sendObservingBroadcast) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        unfavoriteRawContactsOperationsInFavoritesDatabase(context, operations, rawContacts);
        return applyOperationBatchInFavoritesDatabase(context, operations, sendObservingBroadcast);
    }
    
    public static boolean unfavoriteContactInContactsDatabase(Context context, Uri contactUri) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        unfavoriteContactOperationInContactDatabase(context, operations, contactUri);
        return applyOperationBatchInContactsDatabase(context, operations);
    }
    
    /**
     * Applies the batch to the fixed ContactsProvider authority. The broadcast is sent only on
     * success and only when requested. Any exception yields false.
     */
    public static boolean applyOperationBatchInFavoritesDatabase(Context context,
            ArrayList<ContentProviderOperation> operations, boolean sendObservingBroadcast) {
        boolean result = false;
        try {
            context.getContentResolver().applyBatch("com.vallalor.contacts.ContactsProvider", operations);
            if (sendObservingBroadcast) {
                sendObservingBroadcast(context);
            }
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "failed unfavoriting", e);
        }
        return result;
    }
    
    public static boolean applyOperationBatchInContactsDatabase(Context context,
            ArrayList<ContentProviderOperation> operations) {
        return ContactModel.executeOperationsInContactsDatabase(context, operations);
    }
    
    public static void unfavoriteRawContactsOperationsInFavoritesDatabase(Context context,
            ArrayList<ContentProviderOperation> operations, Collection<RawContact> rawContacts) {
        unfavoriteRawContactsOperationsInFavoritesDatabase(context, operations,
                rawContacts, ContactsProvider.FAVORITE_CONTENT_URI, "raw_caontact_id");
    }
    
    /**
     * Only appends operations, one delete per raw contact; nothing runs until the caller applies
     * the list.
     */
    public static void unfavoriteRawContactsOperationsInFavoritesDatabase(Context context,
            ArrayList<ContentProviderOperation> operations, Collection<RawContact> rawContacts,
            Uri rawContactUri, String rawCoantactIdName) {
        for (RawContact rawModel : rawContacts) {
            unfavoriteRawContactOperationsInFavoritesDatabase(context, operations,
                    rawModel, rawContactUri, rawCoantactIdName);
        }
    }
    
    public static void unfavoriteRawContactOperationsInFavoritesDatabase(Context context,
            ArrayList<ContentProviderOperation> operations, RawContact rawModel,
            Uri rawContactUri, String rawCoantactIdName) {
        operations
            .add(ContentProviderOperation
                .newDelete(rawContactUri)
                .withSelection(rawCoantactIdName + "=?",  new String[]{rawModel.getId() + ""})
                .build());
    }
    
    /**
     * Appends an update that sets STARRED to false on contactUri with no selection, so it affects
     * whatever rows that URI addresses.
     */
    public static void unfavoriteContactOperationInContactDatabase(Context context,
            ArrayList<ContentProviderOperation> operations, Uri contactUri) {
        operations
            .add(ContentProviderOperation
                .newUpdate(contactUri)
                .withValue(Contacts.STARRED, false)
                .build());
    }
    
    /**
     * Deletes every row whose position column equals position, passed as a string argument, e.g.
     * "4".
     */
    public static ContentProviderOperation deleteFavoriteOperation(int position,
            FavoriteCommonDataKinds favoriteCommonDataKinds) {
        return ContentProviderOperation
            .newDelete(favoriteCommonDataKinds.contentUri)
            .withSelection(favoriteCommonDataKinds.favoritePosition + "=?",
                new String[]{position + ""})
            .build();
    }
    
    /**
     * Sent after favorites changes so listeners for this action can reload; the intent carries no
     * extras.
     */
    public static void sendObservingBroadcast(Context context) {
        Intent intent = new Intent("com.vallalor.contacts.REFRESH_DATA");
        context.sendBroadcast(intent);
    }
    
    /**
     * sortOrder and sortArgs are passed to query as the selection and its arguments; the public
     * overload passes null for both, so every row is read. Rows with a negative position are
     * skipped, and the first row seen for a position wins: if two raw contacts are stored at
     * position 2, only the first row's contact is kept. Raw contact ids are mapped to contact ids
     * via getContactIdFromRaw, and ids below 0 or contacts whose details fail to load are skipped.
     * An exception ends the loop and returns what was collected.
     */
    private static SparseArray<ContactModel> loadFavorites(Context context,
            Uri contentUri, String[] projection, String sortOrder, String[] sortArgs) {
        SparseArray<ContactModel> contacts = new SparseArray<ContactModel>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, projection, sortOrder, sortArgs, null);
            if (cursor == null) {
                return contacts;
            }
            for (int i=0; i<cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                long rawContactId = cursor.getLong(cursor.getColumnIndex(projection[0]));
                int position = cursor.getInt(cursor.getColumnIndex(projection[1]));
                Log.d(TAG, "favorite pos:" + position + ", rawContactId:" + rawContactId);
                if (position > -1 && contacts.get(position) == null) {
                    long contactId = ContactModel.getContactIdFromRaw(context, rawContactId);
                    if (contactId > -1) {
                        Log.d(TAG, "contactId:" + contactId);
                        ContactModel contact = new ContactModel(contactId);
                        if (contact.loadBasicDetails(context)) {
                            contacts.put(position, contact);
                        }
                    }
                }
                
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception loading favorites", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, contacts.toString());
        return contacts;
    }
    
    /**
     * Reloads favorites through the public loadFavorites.
     * Returns the position whose contact id equals this contact's, or -1.
     */
    private static int getExistingPosition(Context context, ContactModel contact,
            FavoriteCommonDataKinds favoriteCommonDataKinds) {
        int result = -1;
        SparseArray<ContactModel> favourites = loadFavorites(context, favoriteCommonDataKinds.contentUri,
                new String[]{favoriteCommonDataKinds.rawContactId,
                    favoriteCommonDataKinds.favoritePosition});
        
        result = getExistingPosition(contact, result, favourites);

        return result;
    }
    
    /**
     * Walks the keys in ascending SparseArray order and returns the first position whose contact
     * id string equals the contact's, otherwise the passed-in result (-1 from the caller). A
     * contact stored at positions 1 and 4 therefore returns 1.
     */
    private static int getExistingPosition(ContactModel contact,
            int result, SparseArray<ContactModel> favourites) {
        for (int i=0;i<favourites.size(); ++i) {
            int position = favourites.keyAt(i);
            ContactModel cmodel = favourites.get(position);
            if (cmodel != null) {
                if (0 == cmodel.getContactId().compareTo(contact.getContactId())) {
                    result = position;
                    break;
                }
            }
        }

        return result;
    }
    
}
