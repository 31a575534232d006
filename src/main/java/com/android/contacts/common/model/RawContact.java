package com.android.contacts.common.model;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * One raw contact row as read from the contacts provider: its id and the account it belongs to.
 */
public class RawContact {
    private final ContentValues mValues;

    public RawContact(ContentValues values) {
        mValues = values;
    }

    public Long getId() {
        return mValues.getAsLong(RawContacts._ID);
    }

    public String getAccountTypeString() {
        return mValues.getAsString(RawContacts.ACCOUNT_TYPE);
    }

    public String getAccountName() {
        return mValues.getAsString(RawContacts.ACCOUNT_NAME);
    }

    /**
     * Orders raw contacts by account type, account name and id, so the rows of one raw contact
     * stay together; a missing raw contact comes last.
     */
    public static int compare(RawContact one, RawContact two, Context context) {
        if (one == null || two == null) {
            return one == two ? 0 : (one == null ? 1 : -1);
        }
        int out = compareStrings(one.getAccountTypeString(), two.getAccountTypeString());
        if (out == 0) {
            out = compareStrings(one.getAccountName(), two.getAccountName());
        }
        if (out == 0) {
            Long idOne = one.getId();
            Long idTwo = two.getId();
            out = (idOne == null || idTwo == null) ? 0 : idOne.compareTo(idTwo);
        }
        return out;
    }

    private static int compareStrings(String one, String two) {
        if (one == null || two == null) {
            return one == two ? 0 : (one == null ? -1 : 1);
        }
        return one.compareTo(two);
    }

    @Override
    public String toString() {
        return "id:" + getId() + " account:" + getAccountTypeString() + "/" + getAccountName();
    }
}
