/*
 * Provides one shared ContentObserver on the contacts table, built on the main looper. The
 * observer registers itself in its constructor, and onChange only defers to the base class, so a
 * change triggers no further work here.
 */
package com.vallalor.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

public class ContactContentObserver extends ContentObserver {
    private Context mContext;
    public static final String ACTION_REFRESH_DATA = "com.vallalor.contacts.REFRESH_DATA";

    private static ContactContentObserver mContactContentObserver;
    private static Object INSTANCE_LOCK = new Object();

    /**
     * The handler argument is not used; the observer is built with the main looper's handler.
     */
    public static ContactContentObserver getContactContentObserver(Context context, Handler handler) {
        synchronized (INSTANCE_LOCK) {
            if (mContactContentObserver == null) {
                // The context from the first call is the only one kept; contexts passed in later
                // calls are ignored.
                mContactContentObserver = new ContactContentObserver(context);
            }
            return mContactContentObserver;
        }
    }

    public ContactContentObserver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        mContext = context;
        // Passing true also delivers changes under any child URI of Contacts.CONTENT_URI. Each
        // construction registers one more observer, so only the static getter limits this to a
        // single registration.
        context.getApplicationContext().getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }
}
