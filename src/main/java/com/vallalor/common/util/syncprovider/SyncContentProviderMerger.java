/*
 * Wraps a SyncContentProvider behind three abstract callbacks: the source authority, the source
 * URIs and the handler for each change. merge runs a one-shot pass, and startSyncListen keeps
 * content observers registered. stopSyncListen unregisters those observers and drops the provider.
 * Both entry points create the provider lazily, with an adapter that forwards to the abstract
 * methods.
 */
package com.vallalor.common.util.syncprovider;

import android.content.Context;
import android.net.Uri;

public abstract class SyncContentProviderMerger {
    private Context mContext;
    private SyncContentProvider mSyncContentProvider;

    public SyncContentProviderMerger(Context context) {
        this.mContext = context;
    }

    public void merge() {
        initSyncContentProvider();
        mSyncContentProvider.loadSync();
    }


    public void startSyncListen(boolean selfChange) {
        initSyncContentProvider();
        mSyncContentProvider.startSyncListen(selfChange);
    }


    public void stopSyncListen() {
        if(mSyncContentProvider != null) {
            mSyncContentProvider.stopSyncListen();
            // Clearing the field makes the next merge or startSyncListen build a fresh provider
            // and adapter.
            mSyncContentProvider = null;
        }
    }


    private void initSyncContentProvider() {
        // A second call before stop reuses this provider, and startSyncListen on it then registers
        // another observer per URI.
        if(mSyncContentProvider == null) {
            mSyncContentProvider = new SyncContentProvider(mContext);
            mSyncContentProvider.setAdapter(new SyncContentProviderBaseAdapter() {
                @Override
                public String getObservableAuthority() {
                    // The adapter calls srcAuthority and srcUris on every read, so values a
                    // subclass changes are seen on the next call.
                    return srcAuthority();
                }

                @Override
                public Uri[] getObservableUris() {
                    return srcUris();
                }

                @Override
                public void onChange(boolean selfChange, String srcAuthority, Uri srcUri) {
                    onSyncChange(selfChange, srcAuthority, srcUri);
                }
            });
        }
    }


    /**
     * 源ContentProvider的Authority
     *
     * @return 源ContentProvider的Authority
     */
    public abstract String srcAuthority();


    /**
     * 源ContentProvider的Uri
     *
     * @return 源ContentProvider的Uri
     */
    public abstract  Uri[] srcUris();


    /**
     * 同步数据
     *
     * @param selfChange 是否是本地进行了更改
     * @param srcAuthority 源ContentProvider的Authority
     * @param srcUri    源ContentProvider的Uri
     */
    public abstract void onSyncChange(boolean selfChange, String srcAuthority, Uri srcUri);
}
