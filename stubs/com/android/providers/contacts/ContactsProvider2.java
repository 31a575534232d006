/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which the host
 * (Robolectric) does not serve: raw contacts, data rows and the contacts built from them, kept in
 * an in-memory SQLite database. Each raw contact forms a contact with its own id, until an
 * aggregation exception KEEP_TOGETHER puts it under the other's contact (KEEP_SEPARATE parts them);
 * a contact shows its first raw contact's display name, which comes from its structured name, else
 * its first number or e-mail. A batch runs in one transaction. Tests register it the way
 * the device offers it: Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts").
 * Served: contacts (/#, /filter/*, /lookup/*, /#/photo, /#/display_photo), raw_contacts (/#,
 * /#/display_photo), data (/#, /phones, /phones/#, /phones/filter/*, /emails), phone_lookup/* and
 * aggregation_exceptions (update).
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsProvider2 extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    private static final int CONTACTS_FILTER = 3;
    private static final int CONTACTS_LOOKUP = 4;
    private static final int CONTACTS_LOOKUP_ID = 5;
    private static final int CONTACTS_PHOTO = 6;
    private static final int CONTACTS_DISPLAY_PHOTO = 7;
    private static final int RAW_CONTACTS = 10;
    private static final int RAW_CONTACTS_ID = 11;
    private static final int RAW_CONTACTS_DISPLAY_PHOTO = 12;
    private static final int DATA = 20;
    private static final int DATA_ID = 21;
    private static final int PHONES = 22;
    private static final int PHONES_ID = 23;
    private static final int PHONES_FILTER = 24;
    private static final int EMAILS = 25;
    private static final int PHONE_LOOKUP = 30;
    private static final int AGGREGATION_EXCEPTIONS = 40;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(a, "contacts/filter", CONTACTS_FILTER);
        MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(a, "contacts/lookup/*", CONTACTS_LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(a, "contacts/#/photo", CONTACTS_PHOTO);
        MATCHER.addURI(a, "contacts/#/display_photo", CONTACTS_DISPLAY_PHOTO);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(a, "raw_contacts/#/display_photo", RAW_CONTACTS_DISPLAY_PHOTO);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/phones/#", PHONES_ID);
        MATCHER.addURI(a, "data/phones/filter", PHONES_FILTER);
        MATCHER.addURI(a, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "aggregation_exceptions", AGGREGATION_EXCEPTIONS);
    }

    private static final String RAW_IDS_OF_R = "(SELECT x._id FROM raw_contacts x WHERE x.contact_id = r.contact_id AND x.deleted = 0)";
    private static final String PHOTO_ID_OF_R = "(SELECT d._id FROM data d WHERE d.raw_contact_id IN " + RAW_IDS_OF_R
            + " AND d.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "' AND d.data15 IS NOT NULL LIMIT 1)";
    private static final String CONTACT_URI_OF_R = "'content://" + ContactsContract.AUTHORITY + "/contacts/' || r.contact_id";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so contacts last only as long as this provider
        // instance, unlike the platform's contacts provider, which keeps them in a database file.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder dataColumns = new StringBuilder();
                for (int i = 1; i <= 14; i++) {
                    dataColumns.append(", data").append(i).append(" TEXT");
                }
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT,"
                        + " deleted INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0,"
                        + " version INTEGER NOT NULL DEFAULT 1, starred INTEGER NOT NULL DEFAULT 0,"
                        + " aggregation_mode INTEGER NOT NULL DEFAULT 0, send_to_voicemail INTEGER NOT NULL DEFAULT 0,"
                        + " custom_ringtone TEXT, times_contacted INTEGER NOT NULL DEFAULT 0, last_time_contacted INTEGER,"
                        + " display_name TEXT, display_name_alt TEXT, display_name_source INTEGER NOT NULL DEFAULT 0,"
                        + " sort_key TEXT, sort_key_alt TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
                        + " is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0"
                        + dataColumns + ", data15 BLOB)");
                // A contact takes its name from its lowest-id raw contact, whereas the platform's
                // provider takes the best-ranked name among them. The lookup key is built from the
                // contact id alone, so it cannot find a contact again after its id changes, as the
                // platform's lookup keys are meant to. in_visible_group, in_default_directory,
                // pinned and is_user_profile are fixed values here.
                db.execSQL("CREATE VIEW view_contacts AS SELECT r.contact_id AS _id, r._id AS name_raw_contact_id,"
                        + " '0r' || r.contact_id AS lookup, r.display_name AS display_name, r.display_name_alt AS display_name_alt,"
                        + " r.display_name_source AS display_name_source, r.sort_key AS sort_key, r.sort_key_alt AS sort_key_alt,"
                        + " r.starred AS starred, r.send_to_voicemail AS send_to_voicemail, r.custom_ringtone AS custom_ringtone,"
                        + " r.times_contacted AS times_contacted, r.last_time_contacted AS last_time_contacted,"
                        + " 1 AS in_visible_group, 1 AS in_default_directory, 0 AS pinned, 0 AS is_user_profile,"
                        + " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id IN " + RAW_IDS_OF_R + " AND d.mimetype = '"
                        + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
                        + " " + PHOTO_ID_OF_R + " AS photo_id,"
                        + " CASE WHEN " + PHOTO_ID_OF_R + " IS NULL THEN NULL ELSE " + CONTACT_URI_OF_R
                        + " || '/display_photo' END AS photo_uri,"
                        + " CASE WHEN " + PHOTO_ID_OF_R + " IS NULL THEN NULL ELSE " + CONTACT_URI_OF_R
                        + " || '/photo' END AS photo_thumb_uri"
                        + " FROM raw_contacts r WHERE r._id = (SELECT MIN(x._id) FROM raw_contacts x"
                        + " WHERE x.contact_id = r.contact_id AND x.deleted = 0)");
                StringBuilder dataView = new StringBuilder("CREATE VIEW view_data AS SELECT d._id AS _id,"
                        + " d.raw_contact_id AS raw_contact_id, d.mimetype AS mimetype, d.is_primary AS is_primary,"
                        + " d.is_super_primary AS is_super_primary, d.data_version AS data_version");
                for (int i = 1; i <= 15; i++) {
                    dataView.append(", d.data").append(i).append(" AS data").append(i);
                }
                dataView.append(", r.contact_id AS contact_id, r.account_name AS account_name, r.account_type AS account_type,"
                        + " r.data_set AS data_set, r.sourceid AS sourceid, r.version AS version, r.dirty AS dirty,"
                        + " c.name_raw_contact_id AS name_raw_contact_id, c.lookup AS lookup, c.display_name AS display_name,"
                        + " c.display_name_alt AS display_name_alt, c.display_name_source AS display_name_source,"
                        + " c.sort_key AS sort_key, c.sort_key_alt AS sort_key_alt, c.starred AS starred,"
                        + " c.send_to_voicemail AS send_to_voicemail, c.custom_ringtone AS custom_ringtone,"
                        + " c.times_contacted AS times_contacted, c.last_time_contacted AS last_time_contacted,"
                        + " c.in_visible_group AS in_visible_group, c.has_phone_number AS has_phone_number,"
                        + " c.photo_id AS photo_id, c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri"
                        + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                        + " JOIN view_contacts c ON c._id = r.contact_id");
                db.execSQL(dataView.toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ingestWrittenPhotos();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String defaultSort = null;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                builder.setTables("view_contacts");
                defaultSort = Contacts.SORT_KEY_PRIMARY;
                break;
            case CONTACTS_ID:
                builder.setTables("view_contacts");
                builder.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case CONTACTS_FILTER: {
                builder.setTables("view_contacts");
                defaultSort = Contacts.SORT_KEY_PRIMARY;
                // Only display names and phone numbers are searched in this stub, unlike the
                // platform's provider, whose filter also matches e-mail addresses.
                String term = uri.getPathSegments().size() > 2 ? uri.getLastPathSegment() : "";
                if (!TextUtils.isEmpty(term)) {
                    String quoted = escapeLike(term);
                    builder.appendWhere("(display_name LIKE " + quote(quoted + "%") + " ESCAPE '\\' OR display_name LIKE "
                            + quote("% " + quoted + "%") + " ESCAPE '\\' OR _id IN (SELECT contact_id FROM view_data WHERE mimetype = '"
                            + Phone.CONTENT_ITEM_TYPE + "' AND data1 LIKE " + quote("%" + quoted + "%") + " ESCAPE '\\'))");
                }
                break;
            }
            case CONTACTS_LOOKUP:
                builder.setTables("view_contacts");
                builder.appendWhere("lookup = " + quote(uri.getPathSegments().get(2)));
                break;
            case CONTACTS_LOOKUP_ID:
                builder.setTables("view_contacts");
                // The lookup key segment is ignored and only the id is used, unlike the platform's
                // provider, which falls back to the key when the id no longer fits it.
                builder.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case CONTACTS_PHOTO:
                builder.setTables("view_data");
                builder.appendWhere("_id = photo_id AND contact_id = " + uri.getPathSegments().get(1));
                break;
            case RAW_CONTACTS:
                builder.setTables("raw_contacts");
                break;
            case RAW_CONTACTS_ID:
                builder.setTables("raw_contacts");
                builder.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case DATA:
                builder.setTables("view_data");
                break;
            case DATA_ID:
                builder.setTables("view_data");
                builder.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case PHONES:
                builder.setTables("view_data");
                builder.appendWhere("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
                break;
            case PHONES_ID:
                builder.setTables("view_data");
                builder.appendWhere("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' AND _id = " + ContentUris.parseId(uri));
                break;
            case PHONES_FILTER: {
                builder.setTables("view_data");
                builder.appendWhere("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
                String term = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : "";
                if (!TextUtils.isEmpty(term)) {
                    String quoted = escapeLike(term);
                    builder.appendWhere(" AND (display_name LIKE " + quote("%" + quoted + "%") + " ESCAPE '\\' OR data1 LIKE "
                            + quote("%" + quoted + "%") + " ESCAPE '\\')");
                }
                break;
            }
            case EMAILS:
                builder.setTables("view_data");
                builder.appendWhere("mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
                break;
            case PHONE_LOOKUP:
                return phoneLookup(uri.getLastPathSegment(), projection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = builder.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null,
                TextUtils.isEmpty(sortOrder) ? defaultSort : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    /**
     * The contacts having a number that PhoneNumberUtils.compare takes for the given one, one row
     * per matching number, with the contact's _id.
     */
    private Cursor phoneLookup(String number, String[] projection) {
        String[] columns = projection != null ? projection : new String[] { "_id", "display_name", "number", "type",
                "label", "lookup", "photo_id", "photo_uri", "photo_thumb_uri", "starred", "has_phone_number",
                "in_visible_group", "normalized_number", "contact_id" };
        MatrixCursor result = new MatrixCursor(columns);
        Cursor phones = mHelper.getReadableDatabase().query("view_data", null, "mimetype = ?",
                new String[] { Phone.CONTENT_ITEM_TYPE }, null, null, "contact_id");
        try {
            while (phones.moveToNext()) {
                String candidate = phones.getString(phones.getColumnIndex("data1"));
                if (number == null || candidate == null || !PhoneNumberUtils.compare(number, candidate)) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    String source = columns[i];
                    if ("_id".equals(source)) {
                        source = "contact_id";
                    } else if ("number".equals(source)) {
                        source = "data1";
                    } else if ("type".equals(source)) {
                        source = "data2";
                    } else if ("label".equals(source)) {
                        source = "data3";
                    } else if ("normalized_number".equals(source)) {
                        source = "data4";
                    }
                    int index = phones.getColumnIndex(source);
                    if (index < 0) {
                        throw new IllegalArgumentException("Invalid column " + columns[i]);
                    }
                    row[i] = phones.getString(index);
                }
                result.addRow(row);
            }
        } finally {
            phones.close();
        }
        result.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return result;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACTS_FILTER:
                return Contacts.CONTENT_TYPE;
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
                return Contacts.CONTENT_ITEM_TYPE;
            case RAW_CONTACTS:
                return RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID:
                return RawContacts.CONTENT_ITEM_TYPE;
            case PHONES:
            case PHONES_FILTER:
                return Phone.CONTENT_TYPE;
            case PHONES_ID:
                return Phone.CONTENT_ITEM_TYPE;
            case DATA:
                return Data.CONTENT_TYPE;
            // A single data row (data/#) gives null in this stub, unlike the platform's provider,
            // which returns that row's MIME type.
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Uri result;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                ContentValues row = new ContentValues(values);
                row.remove(RawContacts.CONTACT_ID);
                // The new raw contact always gets a contact of its own, with its own id as contact
                // id, unlike the platform's provider, which may join it to an existing contact
                // with a matching name or number.
                long id = db.insertOrThrow("raw_contacts", RawContacts.ACCOUNT_NAME, row);
                ContentValues contact = new ContentValues();
                contact.put(RawContacts.CONTACT_ID, id);
                db.update("raw_contacts", contact, "_id = " + id, null);
                result = ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
                break;
            }
            case DATA:
            case PHONES:
            case EMAILS: {
                ContentValues row = new ContentValues(values);
                if (MATCHER.match(uri) == PHONES) {
                    row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                } else if (MATCHER.match(uri) == EMAILS) {
                    row.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                }
                Long rawId = row.getAsLong(Data.RAW_CONTACT_ID);
                if (rawId == null || row.getAsString(Data.MIMETYPE) == null) {
                    throw new IllegalArgumentException("raw_contact_id and mimetype are required");
                }
                // A structured name is only built from its parts here; a display name given
                // without parts is not split into given and family names, and a phone row's
                // normalized number (data4) is not computed, as the platform's provider does for
                // both.
                fillStructuredName(row);
                long id = db.insertOrThrow("data", null, row);
                updateDisplayName(db, rawId);
                result = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        notifyChange();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID: {
                // Only the columns a contact takes from its raw contacts can be written here.
                ContentValues row = new ContentValues(values);
                List<String> writable = java.util.Arrays.asList(Contacts.STARRED, Contacts.SEND_TO_VOICEMAIL,
                        Contacts.CUSTOM_RINGTONE, Contacts.TIMES_CONTACTED, Contacts.LAST_TIME_CONTACTED);
                for (String key : values.keySet()) {
                    if (!writable.contains(key)) {
                        row.remove(key);
                    }
                }
                List<Long> ids = ids(db, "view_contacts", uri, selection, selectionArgs);
                count = row.size() == 0 ? ids.size() : db.update("raw_contacts", row, inIds("contact_id", ids), null);
                break;
            }
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID: {
                List<Long> ids = ids(db, "raw_contacts", uri, selection, selectionArgs);
                ContentValues row = new ContentValues(values);
                row.remove(RawContacts.CONTACT_ID);
                // Updates in this stub leave dirty and version as they are, here and for data rows
                // below, unlike the platform's provider, which marks a raw contact dirty and
                // raises its version on changes not made by a sync adapter.
                count = db.update("raw_contacts", row, inIds("_id", ids), null);
                break;
            }
            case DATA:
            case DATA_ID:
            case PHONES:
            case PHONES_ID:
            case EMAILS: {
                List<Long> ids = ids(db, "view_data", uri, selection, selectionArgs);
                Set<Long> rawIds = rawIdsOfData(db, ids);
                ContentValues row = new ContentValues(values);
                count = db.update("data", row, inIds("_id", ids), null);
                for (long id : ids) {
                    refillStructuredName(db, id);
                }
                for (long rawId : rawIds) {
                    updateDisplayName(db, rawId);
                }
                break;
            }
            case AGGREGATION_EXCEPTIONS: {
                Long[] pair = { values.getAsLong(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1),
                        values.getAsLong(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2) };
                // No exception row is stored, so aggregation_exceptions cannot be queried here.
                // Every type other than TYPE_KEEP_TOGETHER, TYPE_AUTOMATIC included, splits the
                // pair. The platform's provider records the exception and treats TYPE_AUTOMATIC as
                // a return to automatic joining.
                if (values.getAsInteger(ContactsContract.AggregationExceptions.TYPE)
                        == ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER) {
                    // The first raw contact's whole contact moves under the second's.
                    db.execSQL("UPDATE raw_contacts SET contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)"
                            + " WHERE contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                            new Object[] { pair[1], pair[0] });
                } else {
                    // If both are in one contact, the one whose id is not the contact id gets a contact of its own.
                    db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id IN (?, ?) AND contact_id <> _id"
                            + " AND (SELECT COUNT(DISTINCT contact_id) FROM raw_contacts WHERE _id IN (?, ?)) = 1",
                            new Object[] { pair[0], pair[1], pair[0], pair[1] });
                }
                count = 1;
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot update " + uri);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        boolean syncAdapter = "true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
                count = deleteRawContacts(db, ids(db, "raw_contacts", RawContacts.CONTENT_URI,
                        inIds("contact_id", ids(db, "view_contacts", uri, selection, selectionArgs)), null), syncAdapter);
                break;
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID:
                count = deleteRawContacts(db, ids(db, "raw_contacts", uri, selection, selectionArgs), syncAdapter);
                break;
            case DATA:
            case DATA_ID:
            case PHONES:
            case PHONES_ID:
            case EMAILS: {
                List<Long> ids = ids(db, "view_data", uri, selection, selectionArgs);
                Set<Long> rawIds = rawIdsOfData(db, ids);
                count = db.delete("data", inIds("_id", ids), null);
                for (long rawId : rawIds) {
                    updateDisplayName(db, rawId);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot delete " + uri);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Local raw contacts (no account) and deletes by a sync adapter go at once; raw contacts of an
     * account are only marked deleted, for their sync adapter to remove.
     */
    private int deleteRawContacts(SQLiteDatabase db, List<Long> ids, boolean syncAdapter) {
        int count = 0;
        for (long id : ids) {
            Cursor cursor = db.query("raw_contacts", new String[] { RawContacts.ACCOUNT_TYPE }, "_id = " + id, null, null,
                    null, null);
            boolean local;
            try {
                local = cursor.moveToFirst() && cursor.isNull(0);
            } finally {
                cursor.close();
            }
            if (syncAdapter || local) {
                db.delete("data", "raw_contact_id = " + id, null);
                count += db.delete("raw_contacts", "_id = " + id, null);
            } else {
                ContentValues row = new ContentValues();
                row.put(RawContacts.DELETED, 1);
                row.put(RawContacts.DIRTY, 1);
                count += db.update("raw_contacts", row, "_id = " + id, null);
            }
        }
        return count;
    }

    /**
     * Photos: reading serves the photo row's bytes; writing a raw contact's display_photo stores
     * what was written as its photo row the next time the provider is used.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        // Written bytes become the photo as they are, only when a later query or openFile picks
        // them up, without the scaling into a display photo and a thumbnail that the platform's
        // provider does.
        if (match == RAW_CONTACTS_DISPLAY_PHOTO && mode.contains("w")) {
            File file = pendingPhotoFile(Long.parseLong(uri.getPathSegments().get(1)));
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE);
        }
        ingestWrittenPhotos();
        String where;
        if (match == CONTACTS_PHOTO || match == CONTACTS_DISPLAY_PHOTO) {
            where = "contact_id = " + Long.parseLong(uri.getPathSegments().get(1));
        } else if (match == RAW_CONTACTS_DISPLAY_PHOTO) {
            where = "raw_contact_id = " + Long.parseLong(uri.getPathSegments().get(1));
        } else {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor cursor = mHelper.getReadableDatabase().query("view_data", new String[] { Photo.PHOTO },
                where + " AND mimetype = ? AND data15 IS NOT NULL", new String[] { Photo.CONTENT_ITEM_TYPE }, null, null, null);
        byte[] photo;
        try {
            photo = cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
        if (photo == null) {
            throw new FileNotFoundException("No photo for " + uri);
        }
        try {
            File file = File.createTempFile("photo", ".bin", getContext().getCacheDir());
            java.io.FileOutputStream out = new java.io.FileOutputStream(file);
            try {
                out.write(photo);
            } finally {
                out.close();
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    private File pendingPhotoFile(long rawId) {
        return new File(new File(getContext().getCacheDir(), "contacts_written_photos"), String.valueOf(rawId));
    }

    private void ingestWrittenPhotos() {
        File[] files = new File(getContext().getCacheDir(), "contacts_written_photos").listFiles();
        if (files == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        for (File file : files) {
            if (file.length() == 0) {
                continue;
            }
            byte[] photo = new byte[(int) file.length()];
            try {
                FileInputStream in = new FileInputStream(file);
                try {
                    int read = 0;
                    while (read < photo.length) {
                        int n = in.read(photo, read, photo.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                continue;
            }
            file.delete();
            long rawId = Long.parseLong(file.getName());
            db.delete("data", "raw_contact_id = " + rawId + " AND mimetype = ?", new String[] { Photo.CONTENT_ITEM_TYPE });
            ContentValues row = new ContentValues();
            row.put(Data.RAW_CONTACT_ID, rawId);
            row.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            row.put(Photo.PHOTO, photo);
            db.insert("data", null, row);
            notifyChange();
        }
    }

    /** The ids of the rows of the table or view that the uri and selection pick. */
    private List<Long> ids(SQLiteDatabase db, String table, Uri uri, String selection, String[] selectionArgs) {
        String where = selection;
        int match = MATCHER.match(uri);
        String idWhere = null;
        if (match == CONTACTS_ID || match == RAW_CONTACTS_ID || match == DATA_ID || match == PHONES_ID
                || match == CONTACTS_LOOKUP_ID) {
            idWhere = "_id = " + ContentUris.parseId(uri);
        } else if (match == CONTACTS_LOOKUP) {
            idWhere = "lookup = " + quote(uri.getPathSegments().get(2));
        } else if (match == PHONES) {
            idWhere = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
        } else if (match == EMAILS) {
            idWhere = "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'";
        }
        if (idWhere != null) {
            where = TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
        }
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = db.query(table, new String[] { "_id" }, where, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private static Set<Long> rawIdsOfData(SQLiteDatabase db, List<Long> dataIds) {
        Set<Long> rawIds = new HashSet<Long>();
        Cursor cursor = db.query("data", new String[] { Data.RAW_CONTACT_ID }, inIds("_id", dataIds), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                rawIds.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return rawIds;
    }

    private static String inIds(String column, List<Long> ids) {
        return column + " IN (" + TextUtils.join(",", ids) + ")";
    }

    /** A structured name given in parts gets its display name (data1) from them. */
    private static void fillStructuredName(ContentValues row) {
        if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE))
                && TextUtils.isEmpty(row.getAsString(StructuredName.DISPLAY_NAME))) {
            String name = joinName(row.getAsString(StructuredName.PREFIX), row.getAsString(StructuredName.GIVEN_NAME),
                    row.getAsString(StructuredName.MIDDLE_NAME), row.getAsString(StructuredName.FAMILY_NAME),
                    row.getAsString(StructuredName.SUFFIX));
            if (name.length() > 0) {
                row.put(StructuredName.DISPLAY_NAME, name);
            }
        }
    }

    /** After an update of the name parts the display name follows them. */
    private static void refillStructuredName(SQLiteDatabase db, long dataId) {
        Cursor cursor = db.query("data", new String[] { "data4", "data2", "data5", "data3", "data6" },
                "_id = " + dataId + " AND mimetype = ?", new String[] { StructuredName.CONTENT_ITEM_TYPE }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                String name = joinName(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4));
                if (name.length() > 0) {
                    ContentValues row = new ContentValues();
                    row.put(StructuredName.DISPLAY_NAME, name);
                    db.update("data", row, "_id = " + dataId, null);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private static String joinName(String... parts) {
        StringBuilder name = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(part);
            }
        }
        return name.toString();
    }

    /** The raw contact's display name: its structured name, else its first number or e-mail. */
    private static void updateDisplayName(SQLiteDatabase db, long rawId) {
        String name = null;
        int source = 0;
        // Only structured names, numbers and e-mail addresses are considered, with the values
        // DisplayNameSources gives them (40, 20, 10), while the platform's provider also takes
        // nicknames, organizations and phonetic names. The alternative name and both sort keys
        // copy the primary name here, whereas the platform's provider gives a family-name-first
        // form and locale-based sort keys.
        String[][] sources = { { StructuredName.CONTENT_ITEM_TYPE, "40" }, { Phone.CONTENT_ITEM_TYPE, "20" },
                { Email.CONTENT_ITEM_TYPE, "10" } };
        for (String[] kind : sources) {
            Cursor cursor = db.query("data", new String[] { "data1" },
                    "raw_contact_id = " + rawId + " AND mimetype = ? AND data1 IS NOT NULL AND data1 <> ''",
                    new String[] { kind[0] }, null, null, "_id", "1");
            try {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                    source = Integer.parseInt(kind[1]);
                }
            } finally {
                cursor.close();
            }
            if (name != null) {
                break;
            }
        }
        ContentValues row = new ContentValues();
        row.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
        row.put(RawContacts.DISPLAY_NAME_ALTERNATIVE, name);
        row.put(RawContacts.DISPLAY_NAME_SOURCE, source);
        row.put(RawContacts.SORT_KEY_PRIMARY, name);
        row.put(RawContacts.SORT_KEY_ALTERNATIVE, name);
        db.update("raw_contacts", row, "_id = " + rawId, null);
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(RawContacts.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(Data.CONTENT_URI, null);
    }

    private static String escapeLike(String term) {
        return term.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private static String quote(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }
}
