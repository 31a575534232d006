package com.vallalor.common.util.syncprovider;

import android.net.Uri;

public abstract class SyncDataSetObserver {
    /**
     * 开始同步
     *
     * @param selfChange selfChange
     * @param srcAuthority 源ContentProvider的Authority
     * @param srcUri    源ContentProvider的Uri
     */
    public void notifyDataSetChanged(boolean selfChange, String srcAuthority, Uri srcUri) {}
}
