/*
 * Keeps a started service mirroring changes of a source content provider for as long as the
 * service lives. onCreate builds a SyncContentProviderMerger whose three callbacks forward to the
 * abstract authority, URI and sync methods, then starts listening. Listening starts with
 * selfChange true, so each observed URI also gets one initial sync notification. onDestroy stops
 * the listener. Subclasses supply only the authority, the URIs and the work done per changed URI.
 */
package com.vallalor.common.util.syncprovider;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * 执行完异步通知不自动关闭
 */
public abstract class AsyncAbstractRealTimeSyncService extends Service {

    private SyncContentProviderMerger mSyncContentProviderMerger;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startRealTimeSyncListen();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRealTimeSyncListen();
    }


    private void startRealTimeSyncListen() {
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

        // Passing true makes SyncContentProvider push one notification per URI right after
        // registering its observers, so the data is synced once before any change arrives.
        mSyncContentProviderMerger.startSyncListen(true);
    }


    private void stopRealTimeSyncListen() {
        // The check covers a merger that was never created.
        if (mSyncContentProviderMerger != null) {
            mSyncContentProviderMerger.stopSyncListen();
        }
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
