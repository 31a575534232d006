/*
 * Abstract CursorAdapter base that only passes the context and cursor up to the platform's
 * two-argument constructor.
 */
package com.vallalor.common;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

public abstract class CursorAdapterVallalor extends CursorAdapter {
    @Deprecated
    public CursorAdapterVallalor(Context context, Cursor c) {
        super(context, c);
    }
}
