/*
 * Connects content observers on a set of provider URIs to an adapter, and relays each change as a
 * notification that ends in the adapter's onChange. setAdapter must be called first, since every
 * other method reads the adapter. loadSync only registers the relay observer and pushes one
 * notification per URI. startSyncListen also registers one ContentObserver per URI on the main
 * looper, and stopSyncListen unregisters them. mSyncDataSetObserver, registered through the
 * adapter, turns any notification it receives into a call to adapter.onChange.
 */
package com.vallalor.common.util.syncprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 同步ContentProvider数据改变，只实现改，增，不实现删
 */
public class SyncContentProvider {

    private Context mContext;
    private SyncContentProviderAdapter mSyncContentProviderAdapter;
    private ContentResolver mContentResolver;
    /**
     * Holds one ContentObserver per URI in registration order; stopSyncListen relies on index i
     * matching the i-th URI.
     */
    private List<ContentObserver> mDataSetContentObserverList = new LinkedList<>();
    private SyncDataSetObserver mSyncDataSetObserver = new SyncDataSetObserver() {

        @Override
        public void notifyDataSetChanged(boolean selfChange, String destAuthority, Uri destUri) {
            super.notifyDataSetChanged(selfChange, destAuthority, destUri);
            mSyncContentProviderAdapter.onChange(selfChange, destAuthority, destUri);
        }
    };

    public SyncContentProvider(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }


    public void setAdapter(SyncContentProviderAdapter syncContentProviderAdapter) {
        if(syncContentProviderAdapter == null) {
            throw new NullPointerException("syncContentProviderAdapter is null");
        }
        this.mSyncContentProviderAdapter = syncContentProviderAdapter;
    }


    /**
     * 同步ContentProvider只同步一次数据
     */
    public void loadSync() {
        String destAuthority = mSyncContentProviderAdapter.getObservableAuthority();
        Uri[] destUris = mSyncContentProviderAdapter.getObservableUris();

        // An empty authority or an empty URI array throws NullPointerException instead of syncing
        // nothing.
        if(TextUtils.isEmpty(destAuthority)) {
            throw new NullPointerException("observableAuthority can't empty");
        }
        if(destUris == null || destUris.length <= 0) {
            throw new NullPointerException("observableUris can't empty");
        }

        // Registering first lets the notifications below reach mSyncDataSetObserver.
        mSyncContentProviderAdapter.registerSyncDataSetObserver(mSyncDataSetObserver);
        for (Uri uri : destUris) {
            mSyncContentProviderAdapter.notifyDataSetChanged(true, destAuthority, uri);
        }
    }

    public void startSyncListen(boolean selfChange) {
        String destAuthority = mSyncContentProviderAdapter.getObservableAuthority();
        Uri[] destUris = mSyncContentProviderAdapter.getObservableUris();

        if(TextUtils.isEmpty(destAuthority)) {
            throw new NullPointerException("observableAuthority can't empty");
        }
        if(destUris == null || destUris.length <= 0) {
            throw new NullPointerException("observableUris can't empty");
        }

        for (Uri uri : destUris) {
            // Each observer gets a main-looper Handler, so onChange and the whole relay chain
            // after it run on the main thread.
            DataSetContentObserver dataSetContentObserver = new DataSetContentObserver(new Handler(mContext.getMainLooper()));
            mDataSetContentObserverList.add(dataSetContentObserver);
            // notifyForDescendants is true, so changes to rows or paths beneath each URI are
            // reported as well.
            mContentResolver.registerContentObserver(uri, true, dataSetContentObserver);
        }

        mSyncContentProviderAdapter.registerSyncDataSetObserver(mSyncDataSetObserver);

        // With selfChange true, one notification per URI is pushed immediately, the same initial
        // pass that loadSync makes.
        if (selfChange) {
            for (Uri uri : destUris) {
                mSyncContentProviderAdapter.notifyDataSetChanged(true, destAuthority, uri);
            }
        }
    }


    public void stopSyncListen() {
        if (mContentResolver != null) {
            // Reads the URI array again to count how many stored observers to unregister.
            Uri[] destUris = mSyncContentProviderAdapter.getObservableUris();
            for (int i = 0; i < destUris.length; i++) {
                ContentObserver contentObserver = mDataSetContentObserverList.get(i);
                mContentResolver.unregisterContentObserver(contentObserver);
            }

            mSyncContentProviderAdapter.unregisterSyncDataSetObserver(mSyncDataSetObserver);
        }
    }


    private class DataSetContentObserver extends ContentObserver {

        public DataSetContentObserver(Handler handler) {
            super(handler);
        }


        @Override
        public void onChange(boolean selfChange, Uri destUri) {
            super.onChange(selfChange, destUri);
            // Re-reads the authority from the adapter on each change and passes the changed URI as
            // reported, which may be a descendant of the registered one.
            mSyncContentProviderAdapter.notifyDataSetChanged(selfChange,
                    mSyncContentProviderAdapter.getObservableAuthority(), destUri);
        }
    }
}
