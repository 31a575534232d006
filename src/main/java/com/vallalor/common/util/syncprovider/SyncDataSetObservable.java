package com.vallalor.common.util.syncprovider;

import android.database.Observable;
import android.net.Uri;

/**
 * The SyncDataSetObservers of a SyncContentProviderAdapter.
 */
public class SyncDataSetObservable extends Observable<SyncDataSetObserver> {

    /**
     * Tells every registered observer, the last registered first (as DataSetObservable does).
     */
    public void notifyDataSetChanged(boolean selfChange, String srcAuthority, Uri srcUri) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyDataSetChanged(selfChange, srcAuthority, srcUri);
            }
        }
    }
}
