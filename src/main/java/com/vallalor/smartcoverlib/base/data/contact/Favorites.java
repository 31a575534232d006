/*
 * Collects favorite contacts into a SparseArray keyed by position. It reads raw contact ids and
 * positions from a caller-given content URI and turns each into a ContactModel whose basic details
 * must load.
 */
package com.vallalor.smartcoverlib.base.data.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.vallalor.common.util.Log;

public class Favorites {

    private static final String TAG = Favorites.class.getSimpleName();

    public static SparseArray<ContactModel> loadFavorites(final Context mContext, final Uri contentUri, final String[] projection) {
        // The public form selects only rows whose emergency column is 0; projection[0] must name
        // the raw contact id column and projection[1] the position column.
        return Favorites.loadFavorites(mContext, contentUri, projection, "emergency =? ", new String[]{"0"});
    }

    private static SparseArray<ContactModel> loadFavorites(final Context mContext, final Uri contentUri, final String[] projection, String selection, String[] selectionArgs) {

        final SparseArray<ContactModel> lResult = new SparseArray<>();
        Cursor mCursor = null;
        try {
            mCursor = mContext.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (mCursor == null) return lResult;
            for (int lIt = 0; lIt < mCursor.getCount(); lIt++) {
                mCursor.moveToPosition(lIt);

                long rawContactId = mCursor.getLong(mCursor.getColumnIndex(projection[0]));
                int pos = mCursor.getInt(mCursor.getColumnIndex(projection[1]));
                Log.d(TAG, "favorite pos:" + pos + ", rawContactId:" + rawContactId);

                // Negative positions are skipped and a filled position is never replaced: for rows
                // (pos 1, raw 10) and (pos 1, raw 11), raw 11 is tried only if raw 10's contact
                // failed to load.
                if (pos > -1 && lResult.get(pos) == null) {

                    final long contactId = ContactModel.getContactIdFromRaw(mContext, rawContactId);
                    if (contactId > -1) {
                        Log.d(TAG, "contactId:" + contactId);
                        final ContactModel mContact = new ContactModel(contactId);
                        if (mContact.loadBasicDetails(mContext)) {
                            lResult.put(pos, mContact);
                        }
                    }
                }
            }
        }
        catch (final Exception e) {
            Log.d(TAG, "Exception loading favorites", e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        Log.d(TAG, lResult.toString());
        return lResult;
    }
}
