package com.vallalor.common.contacts;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/**
 * This interface defines constants for the Cursor and CursorLoader, based on constants defined in
 * the {@link android.provider.ContactsContract.Contacts} class.
 */
public interface ContactsQuery {

    // An identifier for the loader
    final static int QUERY_ID = 1;
    /**
     * Must differ from QUERY_ID when both loaders share one LoaderManager.
     */
    final static int QUERY_MULTI_ID = 2;

    // A content URI for the Contacts table
    final static Uri CONTENT_URI = Contacts.CONTENT_URI;


    // The search/filter query Uri
    @SuppressLint("InlinedApi")
	final static Uri FILTER_URI = Contacts.CONTENT_FILTER_URI;


    // The selection clause for the CursorLoader query. It restricts results to contacts
    // that have a non empty display name.
    @SuppressLint("InlinedApi")
	final static String SELECTION =
            Contacts.DISPLAY_NAME + "<>''"
                   ;

    // Restricts the selection above to contacts whose display name matches the search string
    final static String SELECTION_FILTERED=
            SELECTION +
                    // and only for contacts with display names that contain the search string
                    " AND " +
                    (Contacts.DISPLAY_NAME)
                    +" LIKE ? "
                    ;

    // The desired sort order for the returned Cursor. In Android 3.0 and later, the primary
    // sort key allows for localization.
    @SuppressLint("InlinedApi")
	final static String SORT_ORDER =
            // Sort by primary sort key if this is a new device
            Utils.hasHoneycomb() ? Contacts.SORT_KEY_PRIMARY
                    // Otherwise, sort by display name
                    : Contacts.DISPLAY_NAME;

	/**
	 * Used as a literal column name at index 6 of PROJECTION.
	 */
	final static String NAME_RAW_CONTACT_ID="name_raw_contact_id";
    /**
     * Index 5 holds whichever column SORT_ORDER picked, so the cursor carries the same key the
     * rows are sorted by.
     */
    @SuppressLint("InlinedApi")
    final static String[] PROJECTION = {
            Contacts._ID,                             // 0
            Contacts.LOOKUP_KEY,                      // 1
            Contacts.DISPLAY_NAME,                    // 2
            // If there's no PHOTO_THUMBNAIL_URI column available (pre-Honeycomb), then falls back
            // to a column that purposefully will not reference anything. Then, we can use a smaller
            // set of columns which is efficient.
            Utils.hasHoneycomb() ? Contacts.PHOTO_THUMBNAIL_URI : Contacts._ID, // 3
            Contacts.PHOTO_URI,                                                      // 4
            SORT_ORDER,                                                              // 5
            NAME_RAW_CONTACT_ID,//6
    };
    // The query column numbers which map to each value in the projection
    final static int ID = 0;
    final static int LOOKUP_KEY = 1;
    final static int DISPLAY_NAME = 2;
    /**
     * Before Honeycomb, index 3 holds the contact _ID instead of a thumbnail URI, so it must not
     * be read as a URI there.
     */
    final static int PHOTO_THUMBNAIL_DATA = 3;
    final static int SORT_KEY = 5;
    
    
    
    
    /**
     * A phone data URI returns one row per phone number, so a contact with two numbers appears
     * twice.
     */
    final static Uri CONTACTS_URI = Uri.parse("content://com.android.contacts/data/phones");

    /**
     * Columns for CONTACTS_URI; they mix Phone, Data and RawContacts names that this data view
     * exposes.
     */
    final static String[] projection = {
			Phone._ID, Phone.DISPLAY_NAME, // 则是联系人的名字
			Phone.NUMBER, Phone.RAW_CONTACT_ID, Phone.PHOTO_ID, Phone.HAS_PHONE_NUMBER,Phone.IN_VISIBLE_GROUP,
			Data.SEND_TO_VOICEMAIL, RawContacts.ACCOUNT_TYPE,
			Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID ,Data.MIMETYPE ,Phone.PHOTO_THUMBNAIL_URI
			};
}
