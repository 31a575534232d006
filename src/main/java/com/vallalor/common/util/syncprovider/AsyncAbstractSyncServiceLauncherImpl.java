/*
 * Copies the favorite, emergency and global tables from a source provider into this launcher's own
 * provider, with the source authority arriving as an intent extra. onHandleIntent stores that
 * authority in a static field, rebuilds the source URIs under it, then lets the parent run a
 * one-shot merge. Each notified source URI is mapped by index to its destination URI and synced
 * through SyncContentProviderApplyBatchUpdate.
 */
package com.vallalor.common.util.syncprovider;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vallalor.common.contract.FavoriteContact;

public class AsyncAbstractSyncServiceLauncherImpl extends AsyncAbstractSyncService {

    /**
     * 同步ContentProvider的ActionID
     */
    public static final String SYNC_INTENT_FILTER_ACTION = "com.vallalor.emporialauncherrebuild.LContentProvider.sync.contentprovider";

    /**
     * 同步源ContentProvider的Authority
     */
    public static final String EXTRA_SRC_AUTHORITY = "SRC_AUTHORITY";

    /**
     * 目标ContentProvider的Anthority
     */
    private static final String DEST_AUTHORITY = "com.vallalor.emporialauncherrebuild.LContentProvider";


    /**
     * 需要同步的SrcUris
     */
    private static Uri[] sSrcUris;

    /**
     * 需要同步的SrcAuthority
     */
    private static String sSrcAuthority;

    /**
     * 需要同步的DestUris
     */
    private static final Uri[] DEST_URIS = {
            FavoriteContact.Favorite.CONTENT_URI,
            FavoriteContact.Emergency.CONTENT_URI,
            FavoriteContact.Global.CONTENT_URI,
    };

    private SyncContentProviderApplyBatchUpdate mSyncContentProviderApplyBatchUpdate;

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent leaves the static authority from an earlier intent in place, so that
        // earlier source is synced again.
        if (intent != null) {
            sSrcAuthority = intent.getStringExtra(EXTRA_SRC_AUTHORITY);
        }

        // Without an authority no URIs are built and no sync runs.
        if (!TextUtils.isEmpty(sSrcAuthority)) {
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
     * Maps by position: srcUris[i] pairs with DEST_URIS[i], so both arrays must list the tables in
     * the same order. Returns null when srcUri matches none of them.
     */
    private Uri getDestUri(Uri srcUri) {
        Uri destUri = null;
        Uri[] srcUris = getObservableUris();
        for (int i = 0; i < srcUris.length; i++) {
            Uri uri = srcUris[i];
            if(uri.equals(srcUri)) {
                destUri = DEST_URIS[i];
                break;
            }
        }
        return destUri;
    }


    private void initSrcUris() {
        Uri[] srcUri = {
                FavoriteContact.Favorite.CONTENT_URI,
                FavoriteContact.Emergency.CONTENT_URI,
                FavoriteContact.Global.CONTENT_URI,
        };
        // sSrcUris and srcUri are the same new array, so the loop rewrites it in place; each slot
        // is read before it is overwritten.
        sSrcUris = srcUri;
        for (int i = 0; i < srcUri.length; i++) {
            Uri uri = srcUri[i];
            // Each source URI keeps the path of its FavoriteContact URI but carries the source
            // authority. For example, a Favorite URI under this app's authority becomes the same
            // path under the authority taken from the intent.
            sSrcUris[i] = Uri.parse(uri.toString().replaceAll(uri.getAuthority(), sSrcAuthority));
        }
    }
}
