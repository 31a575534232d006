/*
 * Defines the contract for a content provider at the cover authority: table URIs, MIME types,
 * column names and sort orders for favorite contacts, emergency contacts and a global key/value
 * table. Global adds typed accessors that store each value as a string row keyed by name. They
 * rely on NameValueTable's query-then-update-or-insert helper and its first-row lookup. The class
 * keeps no state beyond constants, and callers pass their own ContentResolver to each accessor.
 */
package com.vallalor.common.contract;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public final class CoverFavoriteContact {

    public static final String AUTHORITY = "com.vallalor.smartcover.LContentProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY);

    private static final String TAG = "FavoriteContact";

    public static class NameValueTable implements BaseColumns {

        public static final String NAME = "name";

        public static final String VALUE = "value";

        /**
         * Upserts by name: a query with NAME=? decides between update and insert, so a later put
         * for an existing key updates its row instead of inserting another. Only an SQLException
         * yields false; other exceptions propagate to the caller. true is returned without
         * checking how many rows the update or insert touched.
         */
        protected static boolean putString(ContentResolver resolver, Uri uri,
                String name, String value) {
            Cursor c = null;
            try {
                ContentValues values = new ContentValues();
                values.put(NAME, name);
                values.put(VALUE, value);
                final String where = NAME + "=?";
                final String[] whereArgs = new String[] {
                    name
                };
                c = resolver.query(uri, null, where, whereArgs, null);
                // A null cursor is treated like no match, so the value is inserted.
                if (c != null && c.getCount() > 0) {
                    resolver.update(uri, values, where, whereArgs);
                } else {
                    resolver.insert(uri, values);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e(TAG, "Can't set key " + name + " in " + uri, e);
                return false;
            } finally {
                // Runs on every path, including the early false return, so the cursor is always
                // released.
                if (c != null) {
                    c.close();
                }
            }
            return true;
        }

        /**
         * Returns VALUE from the first row matching name. It returns null when the cursor is null,
         * when no row matches, or when any exception is thrown. A stored null value also reads
         * back as null, so callers cannot tell it from a missing key.
         */
        protected static String getString(ContentResolver resolver, Uri uri,
                String name) {
            Cursor c = null;
            try {
                String[] projection = new String[] {
                    VALUE
                };
                final String where = NAME + "=?";
                final String[] whereArgs = new String[] {
                    name
                };
                c = resolver.query(uri, projection, where, whereArgs, null);
                if (c == null) {
                    Log.w(TAG, "Can't get key " + name + " from " + uri);
                    return null;
                }
                return c.moveToNext() ? c.getString(0) : null;
            } catch (Exception e) {
                Log.w(TAG, "Can't get key " + name + " from " + uri, e);
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Appends name as one path segment; for example, the global_table URI plus
         * "emergency_mode_on" gives a URI ending in /global_table/emergency_mode_on.
         */
        protected static Uri getUriFor(Uri uri, String name) {
            return Uri.withAppendedPath(uri, name);
        }
    }

    public static class Favorite implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + CoverFavoriteContact.AUTHORITY + "/"
                + "favorite_contacts_table");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + CoverFavoriteContact.AUTHORITY
                + ".favorite_contacts_table";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + CoverFavoriteContact.AUTHORITY
                + ".favorite_contacts_table";

        /**
         * Sorts by the same column string as CONTACT_ID. These column names must be used exactly
         * as spelled for the provider to match them.
         */
        public static final String DEFAULT_SORT_ORDER = "raw_caontact_id ASC";

        public static final String CONTACT_ID = "raw_caontact_id";

        public static final String POSITION = "favorite_position";
        
        public static final String EMERGENCY = "emergency";

        /**
         * Same value as BaseColumns._ID, which this constant hides inside Favorite.
         */
        public static final String _ID = "_id";

    }

    /**
     * Unlike Favorite, this table's contract does not implement BaseColumns, and its default order
     * is by favorite_position rather than by contact id.
     */
    public static class Emergency {

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + CoverFavoriteContact.AUTHORITY + "/"
                + "emergency_contacts_table");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + CoverFavoriteContact.AUTHORITY
                + ".emergency_contacts_table";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + CoverFavoriteContact.AUTHORITY
                + ".emergency_contacts_table";

        public static final String DEFAULT_SORT_ORDER = "favorite_position ASC";

        public static final String CONTACT_NAME = "emergency_name";

        public static final String CONTACT_NUMBER = "emergency_number";

        public static final String CONTACT_ID = "raw_caontact_id";

        public static final String POSITION = "favorite_position";
        
        public static final String HAS_PRIVATE = "has_private";
        
        public static final String HAS_SEND_MESSAGE = "has_send_message";

    }

    /**
     * Typed key/value access to global_table. Each public method fixes the URI to
     * Global.CONTENT_URI and delegates to the inherited helpers.
     */
    public static class Global extends NameValueTable {
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + CoverFavoriteContact.AUTHORITY + "/"
                + "global_table");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + CoverFavoriteContact.AUTHORITY
                + ".global_table";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + CoverFavoriteContact.AUTHORITY
                + ".global_table";

        public static final String EMERGENCY_MODE_ON = "emergency_mode_on";

        public static final String DEFAULT_SORT_ORDER = "name ASC";

        /**
         * Stores the int as its decimal text, so 1 becomes "1" and getInt can parse it back.
         */
        public static boolean putInt(ContentResolver cr, String name, int value) {
            return putString(cr, CONTENT_URI, name, Integer.toString(value));
        }

        /**
         * A missing key gives null from getString, which Integer.parseInt rejects. Any parse
         * failure is rethrown with the key as its message; for example, a stored "on" under
         * emergency_mode_on throws NumberFormatException("emergency_mode_on").
         */
        public static int getInt(ContentResolver cr, String name)
                throws NumberFormatException {
            String v = getString(cr, CONTENT_URI, name);
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new NumberFormatException(name);
            }
        }

        public static boolean putString(ContentResolver cr, String name,
                String value) {
            return putString(cr, CONTENT_URI, name, value);
        }

        public static String getString(ContentResolver cr, String name) {
            return getString(cr, CONTENT_URI, name);
        }
    }

}
