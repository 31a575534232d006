package com.vallalor.common.util.syncprovider;

import android.net.Uri;

public interface SyncContentProviderAdapter {

    /**
     * 注册SyncDataSetObserver
     *
     * @param observer SyncDataSetObserver
     */
    void registerSyncDataSetObserver(SyncDataSetObserver observer);


    /**
     * 不注册SyncDataSetObserver
     *
     * @param observer SyncDataSetObserver
     */
    void unregisterSyncDataSetObserver(SyncDataSetObserver observer);


    /**
     * 需要观察的Authority
     *
     * @return Authority
     */
    String getObservableAuthority();


    /**
     * 需要观察的URIs
     *
     * @return URIs
     */
    Uri[] getObservableUris();


    /**
     * 通知数据发生了改变
     *
     * @param selfChange selfChange
     * @param srcAuthority 源ContentProvider的Authority
     * @param srcUri       源ContentProvider的Uri
     */
    void notifyDataSetChanged(boolean selfChange, String srcAuthority, Uri srcUri);


    /**
     * 观察到ContentProvider数据改变
     *
     * @param selfChange selfChange
     * @param destAuthority 当前ContentProvider的Authority
     * @param destUri    当前ContentProvider的Uri
     */
    void onChange(boolean selfChange, String destAuthority, Uri destUri);
}
