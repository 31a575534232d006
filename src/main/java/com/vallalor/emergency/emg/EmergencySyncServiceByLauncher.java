/*
 * Copies rows from source content provider URIs into destination URIs, one sync for each start
 * intent. init reads both authorities and both URI lists from the intent extras into fields; the
 * getters return these fields, and onPerformSync builds a SyncContentProviderApplyBatchUpdate from
 * them and applies it. onCreate puts the service in the foreground on Android O and later, which
 * matches the startForegroundService call in the static starter. Callers describe what to copy
 * only through the bundle keys dest_authority, src_authority, dest_uris and src_uris.
 */
package com.vallalor.emergency.emg;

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
import com.vallalor.emergency.R;

import java.util.ArrayList;

/**
 * 向紧急联系人通讯录数据库同步数据  目标为LLaunher
 */
public class EmergencySyncServiceByLauncher extends AsyncAbstractSyncService {
    private String mDestAuthority;

    private String mSrcAuthority;

    private Uri[] mDestUris;

    private Uri[] mSrcUris;

    private static final int FOREGROUND_ID = 0x2001;

    @Override
    public void onCreate() {
        super.onCreate();
        // Needed on O and later because startForegroundService obliges the service to call
        // startForeground soon after starting.
        startForegroundNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no sync description, so nothing is done.
        if (intent == null) {
            return;
        }

        // Missing or empty extras stop here before the base handling; the fields are not reset and
        // keep the values from any earlier intent.
        if (!init(intent)) {
            return;
        }

        super.onHandleIntent(intent);
    }

    /**
     * Returns false only for absent or empty extras; a non-empty bundle is accepted even if single
     * keys are missing.
     */
    private boolean init(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (null == bundle || bundle.isEmpty()) {
            return false;
        }

        mDestAuthority = bundle.getString("dest_authority");

        mSrcAuthority = bundle.getString("src_authority");

        mDestUris = getDestUriArray(bundle);

        mSrcUris = getSrcUriArray(bundle);

        return true;
    }

    /**
     * Turns the dest_uris list into an array of exactly its size, keeping its order.
     */
    private Uri[] getDestUriArray(Bundle bundle) {
        ArrayList<Uri> uriArrayList = bundle.getParcelableArrayList("dest_uris");
        return uriArrayList.toArray(new Uri[uriArrayList.size()]);
    }

    private Uri[] getSrcUriArray(Bundle bundle) {
        // Same conversion for src_uris; order matters because it must line up with the destination
        // list.
        ArrayList<Uri> urisArrayList = bundle.getParcelableArrayList("src_uris");
        return urisArrayList.toArray(new Uri[urisArrayList.size()]);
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
        SyncContentProviderApplyBatchUpdate mSyncContentProviderApplyBatchUpdate
                = new SyncContentProviderApplyBatchUpdate.Builder(this.getBaseContext())
                .srcAuthority(getObservableAuthority())
                .srcUris(getObservableUris())
                .destAuthority(getObserverAuthority())
                .destUris(getObserverUris())
                .build();

        mSyncContentProviderApplyBatchUpdate.syncApplyBatchUpdate();
    }

    /**
     * Sends an empty bundle, so init returns false and no copy happens, though the service still
     * starts and goes to the foreground.
     */
    public static void startEmergencySyncServiceByLauncher(Context context) {
        Bundle bundle = new Bundle();
        startEmergencySyncServiceByLauncher(context, bundle);
    }

    public static void startEmergencySyncServiceByLauncher(Context context, Bundle bundle) {
        Intent intent = new Intent(context, EmergencySyncServiceByLauncher.class);
        intent.putExtras(bundle);

        // O and later need startForegroundService to start a service from the background; older
        // versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * On O and later, registers the channel, builds an ongoing notification, cancels any prior one
     * with this id and calls startForeground; below O it does nothing.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);

            String channelId = "EmergencySyncServiceChannelId";
            String channelName = "Emergency contacts sync service";
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(this,
                    channelId)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.cm_emergency_settings))
                    .setContentText(getString(R.string.emergency_contacts_syncing))
                    .setSmallIcon(R.drawable.ic_launcher_emergency)
                    .build();

            notificationManager.cancel(FOREGROUND_ID);
            startForeground(FOREGROUND_ID, notification);
        }
    }
}
