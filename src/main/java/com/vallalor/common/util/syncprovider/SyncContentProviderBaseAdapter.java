/*
 * Implements the observer half of SyncContentProviderAdapter by delegating register, unregister
 * and notify calls to one SyncDataSetObservable. The authority, the URIs and onChange are left to
 * subclasses.
 */
package com.vallalor.common.util.syncprovider;

import android.net.Uri;

public abstract class SyncContentProviderBaseAdapter implements SyncContentProviderAdapter {

    /**
     * Created with the adapter and never replaced.
     */
    private final SyncDataSetObservable mSyncDataSetObservable = new SyncDataSetObservable();

    @Override
    public void registerSyncDataSetObserver(SyncDataSetObserver observer) {
        this.mSyncDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterSyncDataSetObserver(SyncDataSetObserver observer) {
        this.mSyncDataSetObservable.unregisterObserver(observer);
    }


    @Override
    public void notifyDataSetChanged(boolean selfChange, String observableAuthority, Uri observableUri) {
        this.mSyncDataSetObservable.notifyDataSetChanged(selfChange, observableAuthority, observableUri);
    }
}
