/*
 * Loads five emergency contact slots in the background. Every slot starts as a placeholder with
 * contact id -1 and a localized empty label, and rows from DbUtils.query then overwrite the slot
 * at their position. Starting the loader redelivers the cached list and registers a content
 * observer on the emergency URI, whose change notifications trigger a reload through
 * onContentChanged. The cached list lives until reset, which also unregisters the observer and
 * clears the in-progress flag.
 */
package com.vallalor.emergency.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.os.OperationCanceledException;
import android.util.Log;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.emergency.R;
import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncEmgDataLoader extends AsyncTaskLoader<List<EmgData>> {
    private static final String TAG = "AsyncEmgDataLoader";
    private static final int EMERGENCY_CONTACT_MAX_NUMBER = 5;
    private EmgDataContentObserver emgDataContentObserver;
    private ContentResolver contentResolver;
    /**
     * Last delivered list; onStartLoading redelivers it without querying, and onReset drops it.
     */
    private List<EmgData> emgDataList;
    /**
     * Set while a load runs; a concurrent loadInBackground sees it and returns null without
     * querying. It is cleared after a load, on cancel and on reset.
     */
    private AtomicBoolean mLoadInBackgroundFlag = new AtomicBoolean(false);

    public AsyncEmgDataLoader(Context context) {
        super(context);
        this.contentResolver = context.getContentResolver();
    }

    @Override
    public void onCanceled(List<EmgData> data) {
        super.onCanceled(data);
        onReleaseResources(data);
    }

    @Override
    protected List<EmgData> onLoadInBackground() {
        return super.onLoadInBackground();
    }

    @Override
    public void deliverResult(List<EmgData> data) {
        if (isReset()) {
            if (data != null) {
                onReleaseResources(data);
            }
        }
        // The cache is swapped before delivery and the previous list released after, so the
        // release hook is not handed the list now held.
        List<EmgData> oldDataList = emgDataList;
        this.emgDataList = data;
        // Results arriving while stopped are only cached, and they are delivered on the next
        // start.
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (oldDataList != null) {
            onReleaseResources(oldDataList);
        }
    }

    @Override
    protected void onStartLoading() {
        if (emgDataList != null) {
            super.deliverResult(emgDataList);
        }
        // Registered once and kept while stopped, so changes during a stop are remembered and
        // picked up by takeContentChanged on restart.
        if (emgDataContentObserver == null) {
            emgDataContentObserver = new EmgDataContentObserver(this);
            contentResolver.registerContentObserver(FavoriteContact.Emergency.CONTENT_URI, true, emgDataContentObserver);
        }
        if (takeContentChanged() || emgDataList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Only the running load is canceled; the observer and the cache stay until onReset.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        stopLoading();
        if (emgDataList != null) {
            onReleaseResources(emgDataList);
            emgDataList = null;
        }
        if (emgDataContentObserver != null) {
            contentResolver.unregisterContentObserver(emgDataContentObserver);
            emgDataContentObserver = null;
        }
        mLoadInBackgroundFlag.set(false);
    }

    /**
     * Empty hook for freeing a discarded list; EmgData holds no resources here.
     */
    protected void onReleaseResources(List<EmgData> oldDataList) {
    }

    @Override
    public List<EmgData> loadInBackground() {
        Log.i(TAG, "loadInBackground i ");
        synchronized (this) {
            // Fails fast if cancelled before work started; AsyncTaskLoader treats
            // OperationCanceledException as a cancellation rather than an error.
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
        }

        if (!mLoadInBackgroundFlag.get()) {
            mLoadInBackgroundFlag.set(true);
            List<EmgData> dataList = null;
            Cursor emgCursor = null;
            Cursor contactCursor = null;
            try {
                dataList = new ArrayList<>(EMERGENCY_CONTACT_MAX_NUMBER);
                initEmptyEmergencyContacts(dataList);
                List<EmgData> emgExtraDataList = DbUtils.query(getContext());
                if (emgExtraDataList != null && emgExtraDataList.size() > 0) {
                    for (int i = 0; i < emgExtraDataList.size(); i++) {
                        EmgData data = emgExtraDataList.get(i);
                        if (data != null) {
                            final int position = data.getPosition();
                            final int contactId = data.getContactId();
                            // Rows outside the slot range are skipped. For example, position 2
                            // with contact id 17 replaces slot 2, shown as "3.name", while
                            // position 5 or contact id -1 is dropped; with duplicate positions the
                            // later row wins.
                            if (position >= 0 && position < EMERGENCY_CONTACT_MAX_NUMBER
                                    && contactId >= 0) {
                                dataList.set(position, data);
                            }
                        }
                    }
                }
            } finally {
                if (emgCursor != null) {
                    emgCursor.close();
                }
                if (contactCursor != null) {
                    contactCursor.close();
                }
            }
            mLoadInBackgroundFlag.set(false);
            return dataList;
        }
        // Returned when another load already holds the flag.
        return null;
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        mLoadInBackgroundFlag.set(false);
    }



    //初始化空数据
    private void initEmptyEmergencyContacts(List<EmgData> emgDataList) {
        for (int i = 0; i < EMERGENCY_CONTACT_MAX_NUMBER; i++) {
            // Placeholders use contact id -1 so that EmgData.isEmpty is true for them, and each
            // one's position equals its index.
            emgDataList.add(new EmgData(i, -1, getContext().getResources().getString(R.string.cm_popup_empty)));
        }
    }

    static class EmgDataContentObserver extends ContentObserver {
        private AsyncEmgDataLoader emgDataLoader;

        public EmgDataContentObserver(AsyncEmgDataLoader emgDataLoader) {
            // Handler() binds to the looper of the creating thread, so onChange runs on that
            // thread.
            super(new Handler());
            this.emgDataLoader = emgDataLoader;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i(TAG, "EmgDataContentObserver: selfChange:" + selfChange);
            // onContentChanged reloads at once if the loader is started, and otherwise marks the
            // change for takeContentChanged.
            if (emgDataLoader != null) emgDataLoader.onContentChanged();
        }
    }
}
