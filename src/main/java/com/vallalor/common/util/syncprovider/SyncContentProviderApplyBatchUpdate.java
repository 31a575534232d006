/*
 * Copies rows from source provider URIs into destination URIs, pairing the i-th source with the
 * i-th destination. Builder validates and collects the two authorities and URI arrays. For each
 * pair, syncApplyBatchUpdate reads the existing destination rows and builds
 * ContentProviderOperations. Source rows the destination lacks become inserts, and rows whose
 * first-column id matches but whose values differ become updates; each pair's operations are
 * applied as one batch against the destination authority. Rows present only in the destination are
 * left untouched, and every column value is carried as a string.
 */
package com.vallalor.common.util.syncprovider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SyncContentProviderApplyBatchUpdate {
    private static final String TAG = "SyncContentProviderAppl";

    private Context mContext;

    private String mSrcAuthority;
    private Uri[] mSrcUris;

    private String mDestAuthority;
    private Uri[] mDestUris;


    private SyncContentProviderApplyBatchUpdate(Context context, String srcAuthority, Uri[] srcUris, String destAuthority, Uri[] destUris) {
        this.mContext = context;
        this.mSrcAuthority = srcAuthority;
        this.mSrcUris = srcUris;
        this.mDestAuthority = destAuthority;
        this.mDestUris = destUris;
    }


    public boolean syncApplyBatchUpdate() {
        // The length check sits outside the try block, so a mismatch throws
        // IllegalArgumentException to the caller instead of returning false.
        if (mSrcUris.length != mDestUris.length) {
            throw new IllegalArgumentException("srcUris length must equals destUris length");
        }

        boolean result = false;
        try {
            ContentResolver contentResolver = mContext.getContentResolver();

            int N = mSrcUris.length;
            // Each pair gets its own operation list and applyBatch call, so a failure on pair i
            // leaves the batches of earlier pairs applied.
            for (int i = 0; i < N; i++) {

                ArrayList<ContentProviderOperation> destOps = new ArrayList<>();

                Uri srcUri = mSrcUris[i];
                Uri destUri = mDestUris[i];

                List<DataValues> destValues = obtainDestValues(contentResolver, destUri);
                // Null (no rows or a failed read) and an empty list both fall back to plain
                // inserts of every source row.
                if (destValues != null && destValues.size() > 0) {
                    newInsertOrUpdate(destOps, contentResolver, srcUri, destUri, destValues);
                } else {
                    newInsert(destOps, contentResolver, srcUri, destUri);
                }

                contentResolver.applyBatch(mDestAuthority, destOps);
            }

            result = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }


    /**
     * 删除不存在的
     *
     * @param destOps         ArrayList<ContentProviderOperation>
     * @param contentResolver ContentResolver
     * @param destUri         需要删除的Uri
     */
    private void newDelete(ArrayList<ContentProviderOperation> destOps, ContentResolver contentResolver, Uri destUri) {
        // Adds a single delete operation for the whole destUri, with no selection, and only when a
        // query shows at least one row there.
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(destUri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                destOps.add(ContentProviderOperation.newDelete(destUri)
                        .withYieldAllowed(true)
                        .build());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 获取DestValuesList
     *
     * @param contentResolver ContentResolver
     * @param destUri         destUri
     * @return List<DataValues>
     */
    private List<DataValues> obtainDestValues(ContentResolver contentResolver, Uri destUri) {
        // Builds one DataValues per destination row, reading every column with getString under its
        // column name and using the first column's value as the id. Returns null for a null or
        // empty cursor and for any exception. With rows but zero columns, it returns an empty
        // list.
        List<DataValues> existDestValuesList = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(destUri, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                existDestValuesList = new ArrayList<>(cursor.getCount());

                int columnCount = cursor.getColumnCount();
                if (columnCount > 0) {
                    for (int j = 0; j < cursor.getCount(); j++) {
                        // Rows are read by absolute position, so the loop does not depend on where
                        // the cursor starts.
                        cursor.moveToPosition(j);
                        ContentValues destValues = new ContentValues();
                        for (int k = 0; k < columnCount; k++) {
                            String columnNameKey = cursor.getColumnName(k);
                            String columnNameValue = cursor.getString(cursor.getColumnIndex(columnNameKey));
                            destValues.put(columnNameKey, columnNameValue);
                        }
                        // The id is the first column's value as text; for example, a row whose
                        // first column holds 7 gets id "7".
                        existDestValuesList.add(new DataValues(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0))), destValues));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "obtain data for " + destUri + " failed! ", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return existDestValuesList;
    }


    /**
     * 新增或者更新数据 srcUri -> destUri
     *
     * @param destOps         ArrayList<ContentProviderOperation>
     * @param contentResolver ContentResolver
     * @param srcUri          srcUri
     * @param destUri         destUri
     * @param destValuesList  已经存在的DestValues
     */
    private void newInsertOrUpdate(ArrayList<ContentProviderOperation> destOps, ContentResolver contentResolver,
                                   Uri srcUri, Uri destUri, List<DataValues> destValuesList) {

        // For each source row, builds its values and id the same way obtainDestValues does. The
        // row is skipped when any destination row has identical values, updates the destination
        // row sharing its id, and is otherwise inserted. Example: source {id 3, name B} against
        // destination {id 3, name A} yields an update selecting id 3. A source id 5 absent from
        // the destination yields an insert, and a row equal to some destination row yields
        // nothing.
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(srcUri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int columnCount = cursor.getColumnCount();
                for (int j = 0; j < cursor.getCount(); j++) {
                    cursor.moveToPosition(j);

                    ContentValues srcValues = new ContentValues();

                    for (int k = 0; k < columnCount; k++) {
                        String columnNameKey = cursor.getColumnName(k);
                        String columnNameValue = cursor.getString(cursor.getColumnIndex(columnNameKey));
                        srcValues.put(columnNameKey, columnNameValue);
                    }

                    DataValues srcDataValues = new DataValues(cursor.getString(cursor.getColumnIndex(cursor.getColumnName(0))), srcValues);

                    // 按id查找对应的目标行, 没有时为null
                    DataValues destValues = null;
                    // Linear scan, so with n source rows and m destination rows matching takes up
                    // to n times m comparisons.
                    for (DataValues candidate : destValuesList) {
                        if (candidate != null && candidate.id != null && candidate.id.equals(srcDataValues.id)) {
                            destValues = candidate;
                            break;
                        }
                    }
                    // 不存在相同的key-value
                    if (!isExistValues(destValuesList, srcDataValues)) {
                        // id是否相同
                        boolean isUpdate = false;
                        // isUpdate ends up true only when a destination row with the same non-null
                        // id was found above.
                        if (destValues != null && destValues.id != null && srcDataValues.id != null) {
                            isUpdate = destValues.id.equals(srcDataValues.id);
                        }

                        if (isUpdate) {
                            // 更新
                            String where = cursor.getColumnName(0) + " =? ";
                            // The selection uses the source's first column name; if that column is
                            // named id, the selection is "id =? " with the id as argument. The
                            // destination must therefore name that column the same way.
                            String[] selectionArgs = new String[]{destValues.id};
                            try {
                                // withValues carries every source column, the id included, so the
                                // update sets all columns the source row has.
                                destOps.add(ContentProviderOperation.newUpdate(destUri)
                                        .withValues(srcValues)
                                        .withSelection(where, selectionArgs)
                                        .withYieldAllowed(true)
                                        .build());
                            } catch (Exception e) {
                                // A failing build drops only this row's operation; the other rows
                                // still go into the batch.
                                Log.e(TAG, "Update for " + destUri + " failed! ", e);
                            }
                        } else {
                            // 新增
                            try {
                                destOps.add(ContentProviderOperation.newInsert(destUri)
                                        .withValues(srcValues)
                                        .withYieldAllowed(true)
                                        .build());
                            } catch (Exception e) {
                                Log.e(TAG, "Insert for " + destUri + " failed! ", e);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A query or cursor error is logged, and the operations added so far stay in the list
            // for the caller's batch.
            Log.e(TAG, "newInsertOrUpdate: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Returns true when any destination row's values have the same string form as the source
     * row's, whatever its id. A null or empty list, or a null row, gives false.
     */
    private boolean isExistValues(List<DataValues> destValuesList, DataValues dataValues) {
        if (destValuesList != null && destValuesList.size() > 0 && dataValues != null) {
            Iterator<DataValues> iterator = destValuesList.iterator();
            while (iterator.hasNext()) {
                DataValues values = iterator.next();
                if(values != null) {
                    // Both sides were read with getString, so comparing the string forms compares
                    // text values column by column as ContentValues prints them.
                    if(values.values.toString().equals(dataValues.values.toString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 新增数据 srcUri -> destUri
     *
     * @param destOps         ArrayList<ContentProviderOperation>
     * @param contentResolver ContentResolver
     * @param srcUri          srcUri
     * @param destUri         destUri
     */
    private void newInsert(ArrayList<ContentProviderOperation> destOps, ContentResolver contentResolver,
                           Uri srcUri, Uri destUri) {

        // Adds one insert per source row with all its columns; used when the destination had no
        // rows or could not be read.
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(srcUri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int columnCount = cursor.getColumnCount();
                for (int j = 0; j < cursor.getCount(); j++) {
                    cursor.moveToPosition(j);

                    ContentValues srcValues = new ContentValues();

                    for (int k = 0; k < columnCount; k++) {
                        String columnNameKey = cursor.getColumnName(k);
                        String columnNameValue = cursor.getString(cursor.getColumnIndex(columnNameKey));
                        srcValues.put(columnNameKey, columnNameValue);
                    }

                    // 新增
                    try {
                        // withYieldAllowed lets the provider yield its transaction between
                        // operations in a long batch.
                        destOps.add(ContentProviderOperation.newInsert(destUri)
                                .withValues(srcValues)
                                .withYieldAllowed(true)
                                .build());

                    } catch (Exception e) {
                        Log.e(TAG, "Insert for " + destUri + " failed! ", e);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged; the caller still applies whatever operations were collected.
            Log.e(TAG, "newInsert: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Pairs a row's first-column value, used as its key, with all its column values read as
     * strings.
     */
    private static class DataValues {
        public String id;
        public ContentValues values;

        public DataValues(String id, ContentValues values) {
            this.id = id;
            this.values = values;
        }


        @Override
        public String toString() {
            return "[" +
                    "id:" + id +
                    ", values:" + values.toString() +
                    ']';
        }
    }


    /**
     * Each setter rejects empty input with NullPointerException, but build checks nothing, so all
     * four setters should be called before build. Equal lengths of the two URI arrays are checked
     * only in syncApplyBatchUpdate.
     */
    public static class Builder {
        private Context context;
        private String srcAuthority;
        private Uri[] srcUris;
        private String destAuthority;
        private Uri[] destUris;

        public Builder(Context context) {
            this.context = context;
        }


        /**
         * 源ContentProvider的Authority
         *
         * @param srcAuthority 源ContentProvider的Authority
         * @return Builder
         */
        public Builder srcAuthority(String srcAuthority) {
            if(TextUtils.isEmpty(srcAuthority)) {
                throw new NullPointerException("srcAuthority can't empty");
            }
            this.srcAuthority = srcAuthority;
            return this;
        }


        /**
         * 需要同步的源ContentProvider的Uri
         * <br/>
         * <br/>
         * <b>srcUris length must equals destUris length</b>
         *
         * @param srcUris 需要同步的源ContentProvider的Uri
         * @return Builder
         */
        public Builder srcUris(Uri... srcUris) {
            // As varargs, this takes a single Uri, as the launcher passes, or a whole array; a
            // zero-length array throws.
            if (srcUris == null || srcUris.length == 0) {
                throw new NullPointerException("srcUris is null or srcUris length is 0");
            }
            this.srcUris = srcUris;
            return this;
        }


        /**
         * 目标接受ContentProvider的Authority
         *
         * @param destAuthority 目标接受ContentProvider的Authority
         * @return Builder
         */
        public Builder destAuthority(String destAuthority) {
            if(TextUtils.isEmpty(destAuthority)) {
                throw new NullPointerException("destAuthority can't empty");
            }
            this.destAuthority = destAuthority;
            return this;
        }


        /**
         * 目标接受ContentProvider的Uri
         * <br/>
         * <br/>
         * <b>destUris length must equals srcUris length</b>
         *
         * @param destUris 目标接受ContentProvider的Uri
         * @return Builder
         */
        public Builder destUris(Uri... destUris) {
            if (destUris == null || destUris.length == 0) {
                throw new NullPointerException("destUris is null or destUris length is 0");
            }
            this.destUris = destUris;
            return this;
        }


        /**
         * 新建同步任务
         *
         * @return SyncContentProviderApplyBatchUpdate
         */
        public SyncContentProviderApplyBatchUpdate build() {
            return new SyncContentProviderApplyBatchUpdate(context, srcAuthority, srcUris, destAuthority, destUris);
        }
    }
}
