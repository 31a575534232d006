/*
 * Runs one batch copy of cover data from a source content provider to a destination provider, as
 * described by the Bundle it is started with. onHandleIntent first calls init, which unpacks the
 * authorities and URI lists into fields, and only then hands the intent to the base class. The
 * four getters return those fields unchanged, so they are null until an intent has been accepted.
 * onPerformSync builds a SyncContentProviderApplyBatchUpdate from the paired source and
 * destination URIs, applies it, and then reloads the cover status.
 */
package com.vallalor.smartcoverlib.base.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.vallalor.common.util.syncprovider.AsyncAbstractSyncService;
import com.vallalor.common.util.syncprovider.SyncContentProviderApplyBatchUpdate;
import com.vallalor.smartcoverlib.R;
import com.vallalor.smartcoverlib.base.data.CoverDataInteractor;

import java.util.ArrayList;

public class SmartcoverSyncServiceByLauncher extends AsyncAbstractSyncService {

    private String mSrcAuthority;
    private String mDestAuthority;
    private Uri[] mSrcUris;
    private Uri[] mDestUris;

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // If the intent is null or init rejects its extras, the base handling is skipped and
        // nothing is synced.
        if (intent != null && init(intent)) {
            super.onHandleIntent(intent);
        }
    }

    private boolean init(Intent intent) {
        boolean result = false;
        Bundle bundle = intent.getExtras();
        // An empty bundle, such as the one the one-argument starter sends, leaves result false. A
        // non-empty bundle must carry both URI lists, because a missing list is returned as null
        // and the size call on it would throw.
        if (!bundle.isEmpty()) {
            result = true;
            mDestAuthority = bundle.getString("dest_authority");
            mSrcAuthority = bundle.getString("src_authority");
            ArrayList<Uri> destArrayList = bundle.getParcelableArrayList("dest_uris");
            // The sized toArray keeps the list order, so mSrcUris[i] still pairs with
            // mDestUris[i].
            mDestUris = destArrayList.toArray(new Uri[destArrayList.size()]);
            ArrayList<Uri> srcArrayList = bundle.getParcelableArrayList("src_uris");
            mSrcUris = srcArrayList.toArray(new Uri[srcArrayList.size()]);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getObservableAuthority() {
        return mSrcAuthority;
    }

    public String getObserverAuthority() {
        return mDestAuthority;
    }

    public Uri[] getObserverUris() {
        return mDestUris;
    }

    @Override
    public Uri[] getObservableUris() {
        return mSrcUris;
    }

    @Override
    public void onPerformSync(boolean selfChange, String authority, Uri uri) {

        // The source and destination arrays are passed as a pair, so the same index on each side
        // names the same cover path.
        SyncContentProviderApplyBatchUpdate applyBatchUpdate = new SyncContentProviderApplyBatchUpdate.Builder(getBaseContext())
                .srcAuthority(getObservableAuthority())
                .srcUris(getObservableUris())
                .destAuthority(getObserverAuthority())
                .destUris(getObserverUris())
                .build();

        applyBatchUpdate.syncApplyBatchUpdate();
        // Posts the copied cover status, so a cover closed or opened reaches the screens.
        new CoverDataInteractor(this).loadCoverStatus(null);
    }

    /**
     * The empty bundle still starts the service and its foreground notification, but init returns
     * false, so no copy is made.
     */
    public static void startSmartcoverSyncServiceByLauncher(Context context) {
        startSmartcoverSyncServiceByLauncher(context, new Bundle());
    }

    public static void startSmartcoverSyncServiceByLauncher(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SmartcoverSyncServiceByLauncher.class);
        intent.putExtras(bundle);
        // On O and later, startForegroundService requires the service to call startForeground soon
        // after, which onCreate does through startForegroundNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private static final int FOREGROUND_ID = 2045;

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // This channel id is separate from the one used by the real-time listener service.
            nm.createNotificationChannel(new NotificationChannel("Smartcoverchannelid",
                    "Smartcover sync service", NotificationManager.IMPORTANCE_DEFAULT));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Smartcoverchannelid")
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.smartcover_sync_service))
                    .setContentText(getString(R.string.smartcover_is_syncing))
                    .setSmallIcon(R.drawable.smartcover_icon_for_notification);
            Notification notification = builder.build();
            nm.cancel(FOREGROUND_ID);
            startForeground(FOREGROUND_ID, notification);
        }
    }
}
