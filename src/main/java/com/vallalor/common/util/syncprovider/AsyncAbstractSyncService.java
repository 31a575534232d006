/*
 * Runs a one-shot sync on the IntentService worker thread each time the service receives an
 * intent. onHandleIntent builds a fresh SyncContentProviderMerger whose callbacks forward to the
 * abstract authority, URI and sync methods, then calls merge. merge pushes one notification per
 * observable URI without registering content observers, so nothing keeps listening after the
 * intent is handled.
 */
package com.vallalor.common.util.syncprovider;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

public abstract class AsyncAbstractSyncService extends IntentService {

    private SyncContentProviderMerger mSyncContentProviderMerger;


    public AsyncAbstractSyncService() {
        // The string names the IntentService worker thread that runs onHandleIntent.
        super(":AsyncAbstractSyncService-Thread");
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        mSyncContentProviderMerger = new SyncContentProviderMerger(this) {

            @Override
            public String srcAuthority() {
                return getObservableAuthority();
            }

            @Override
            public Uri[] srcUris() {
                return getObservableUris();
            }

            @Override
            public void onSyncChange(boolean selfChange, String authority, Uri uri) {
                onPerformSync(selfChange, authority, uri);
            }
        };

        // merge validates the authority and URIs first and throws NullPointerException if either
        // is empty.
        mSyncContentProviderMerger.merge();
    }


    /**
     * 需要观察的Authority
     *
     * @return Authority
     */
    public abstract String getObservableAuthority();

    /**
     * 需要观察的URIs
     *
     * @return URIs
     */
    public abstract Uri[] getObservableUris();


    /**
     * 异步同步数据
     *
     * @param selfChange selfChange
     * @param srcAuthority 当前ContentProvider的Authority
     * @param srcUri    当前ContentProvider的Uri
     */
    public abstract void onPerformSync(boolean selfChange, String srcAuthority, Uri srcUri);

}
