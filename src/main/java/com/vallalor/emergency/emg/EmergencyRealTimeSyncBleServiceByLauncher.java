/*
 * Watches one Bluetooth info table in a source content provider and, on each change, starts
 * EmergencySyncServiceByLauncher to copy it to the same table path in a destination provider. The
 * source side is given by getObservableAuthority and getObservableUris, overridden from the base
 * class; onPerformSync packs both sides into a bundle under the keys that the sync service's init
 * reads. Static helpers start and stop this listener as a plain service.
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

import com.vallalor.common.util.syncprovider.AsyncAbstractRealTimeSyncService;
import com.vallalor.emergency.R;

import java.util.ArrayList;

/**
 * 监听 smartcover 蓝牙信息表的变化，并通过 EmergencySyncServiceByLauncher 同步到 Launcher
 */
public class EmergencyRealTimeSyncBleServiceByLauncher extends AsyncAbstractRealTimeSyncService {
    /**
     * Destination authority that receives the copied rows.
     */
    private static final String DEST_AUTHORITY = "com.vallalor.emporialauncherrebuild.EmpBluetoothContentProvider"; //目标LLauncher
    private Uri[] destUris;

    /**
     * Source authority whose table is watched and read.
     */
    private static final String SRC_AUTHORITY = "com.vallalor.smartcover.EmpBluetoothContentProvider";
    private Uri[] srcUris;

    private static final int FOREGROUND_ID = 0x2001;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public String getObservableAuthority() {
        return SRC_AUTHORITY;
    }

    public String getObserverAuthority() {
        return DEST_AUTHORITY;
    }

    /**
     * The URI array is rebuilt on every call, so it always matches the current authority.
     */
    public Uri[] getObserverUris() {
        initDestUris();
        return destUris;
    }

    @Override
    public Uri[] getObservableUris() {
        initSrcUris();
        return srcUris;
    }

    @Override
    public void onPerformSync(boolean selfChange, String srcAuthority, Uri uri) {
        Bundle bundle = new Bundle();
        bundle.putString("dest_authority", getObserverAuthority());
        bundle.putString("src_authority", getObservableAuthority());
        bundle.putParcelableArrayList("dest_uris", uriArray2ArrayList(getObserverUris()));
        bundle.putParcelableArrayList("src_uris", uriArray2ArrayList(getObservableUris()));
        // The bundle keys must match those read in EmergencySyncServiceByLauncher.init, or that
        // service gets null lists.
        EmergencySyncServiceByLauncher.startEmergencySyncServiceByLauncher(this, bundle);
    }

    public static void startEmergencyRealTimeSyncListen(Context context) {
        Intent intent = new Intent(context, EmergencyRealTimeSyncBleServiceByLauncher.class);
        context.startService(intent);
    }

    public static void stopEmergencyRealTimeSyncListen(Context context) {
        Intent intent = new Intent(context, EmergencyRealTimeSyncBleServiceByLauncher.class);
        context.stopService(intent);
    }

    /**
     * Bundle stores a list rather than an array of Parcelables, so the URIs are copied into an
     * ArrayList in the same order.
     */
    private ArrayList<Uri> uriArray2ArrayList(Uri[] uris) {
        ArrayList<Uri> urisList = new ArrayList<>();
        for (Uri item : uris) {
            urisList.add(item);
        }
        return urisList;
    }

    private void initSrcUris() {
        srcUris = new Uri[]{
                Uri.parse("content://" + getObservableAuthority()).buildUpon()
                        .appendPath("bluetooth_base_info_table").build()
        };
    }

    private void initDestUris() {
        // The same table path under the destination authority, so source and destination line up
        // at index 0.
        destUris = new Uri[]{
                Uri.parse("content://" + getObserverAuthority()).buildUpon()
                        .appendPath("bluetooth_base_info_table").build()
        };
    }

    /**
     * On Android O and later, creates the channel, builds an ongoing notification and cancels any
     * prior notification with this id before startForeground; below O it does nothing.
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
