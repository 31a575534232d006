/*
 * Runs the CursorLoader query on the loader's background thread and wraps the returned cursor in a
 * FilterCursorWrapper, together with the stored filter text and column index, so callers only ever
 * receive the wrapped cursor.
 */
package com.vallalor.common;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

public class FilteredCursorLoader extends CursorLoader {

    private String mFilter;
    private int mColumn;

    public FilteredCursorLoader(Context context) {
        super(context);
    }

    public FilteredCursorLoader(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder,
            String filter, int column) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mFilter = filter;
        mColumn = column;
    }

    @Override
    public Cursor loadInBackground() {
        return new FilterCursorWrapper(super.loadInBackground(), mFilter, mColumn);
    }

}
