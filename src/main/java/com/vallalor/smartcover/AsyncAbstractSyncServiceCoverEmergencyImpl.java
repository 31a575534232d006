/*
 * Keeps a destination content provider in step with a source provider whose authority arrives in
 * the starting intent. onHandleIntent stores that authority, rewrites the contract's base-info URI
 * to use it, and only then hands control to the parent service, which observes what
 * getObservableAuthority and getObservableUris return. For each reported change, onPerformSync
 * builds a batch-update helper that copies from the changed source URI to the destination URI at
 * the same index, then runs it. The source authority and URIs are static, so every instance of
 * this service shares them.
 */
package com.vallalor.smartcover;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vallalor.common.contract.EmpBluetoothContract;
import com.vallalor.common.util.syncprovider.AsyncAbstractSyncService;
import com.vallalor.common.util.syncprovider.SyncContentProviderApplyBatchUpdate;

public class AsyncAbstractSyncServiceCoverEmergencyImpl extends AsyncAbstractSyncService {

    private static final String DEST_AUTHORITY = "com.vallalor.emporialauncherrebuild.EmpBluetoothContentProvider";
    /**
     * Parallel to the array built in initSrcUris: entry i here is the destination for source entry
     * i, so both arrays must keep the same length and order.
     */
    private static final Uri[] DEST_URIS = new Uri[]{EmpBluetoothContract.EmpBluetoothBaseInfo.CONTENT_URI};

    private static Uri[] sSrcUris;
    private static String sSrcAuthority;

    public static final String SYNC_INTENT_FILTER_ACTION = DEST_AUTHORITY + ".sync" + ".contentprovider";
    public static final String EXTRA_SRC_AUTHORITY = "SRC_AUTHORITY";

    private SyncContentProviderApplyBatchUpdate mSyncContentProviderApplyBatchUpdate;

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // An intent without the extra sets the authority to null, so the check below skips the
            // sync; a null intent keeps the authority from an earlier call.
            sSrcAuthority = intent.getStringExtra(EXTRA_SRC_AUTHORITY);
        }

        if (!TextUtils.isEmpty(sSrcAuthority)) {
            // The URIs are rewritten before the parent runs, since the parent reads them through
            // getObservableUris.
            initSrcUris();
            super.onHandleIntent(intent);
        }
    }

    @Override
    public String getObservableAuthority() {
        return sSrcAuthority;
    }

    @Override
    public Uri[] getObservableUris() {
        return sSrcUris;
    }

    @Override
    public void onPerformSync(boolean selfChange, String srcAuthority, Uri srcUri) {
        mSyncContentProviderApplyBatchUpdate = new SyncContentProviderApplyBatchUpdate.Builder(getBaseContext())
                .srcAuthority(srcAuthority)
                .srcUris(srcUri)
                .destAuthority(DEST_AUTHORITY)
                .destUris(getDestUri(srcUri))
                .build();

        mSyncContentProviderApplyBatchUpdate.syncApplyBatchUpdate();
    }

    /**
     * 根据源URI，找到目标URI.
     */
    private Uri getDestUri(Uri srcUri) {
        Uri[] srcUris = getObservableUris();
        for (int i = 0; i < srcUris.length; i++) {
            Uri uri = srcUris[i];
            if (uri.equals(srcUri)) {
                return DEST_URIS[i];
            }
        }
        // Reached when the changed URI is not one of the observed ones; the builder then gets a
        // null destination.
        return null;
    }

    private void initSrcUris() {
        Uri[] uris = new Uri[]{EmpBluetoothContract.EmpBluetoothBaseInfo.CONTENT_URI};
        sSrcUris = uris;
        // 替换成传入的SRC_AUTHORITY
        for (int i = 0; i < uris.length; i++) {
            uris[i] = Uri.parse(uris[i].toString().replaceAll(uris[i].getAuthority(), sSrcAuthority));
        }
    }
}
