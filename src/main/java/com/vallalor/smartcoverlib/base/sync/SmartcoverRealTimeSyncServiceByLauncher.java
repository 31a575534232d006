/*
 * Watches three cover URIs (cover_calibration, cover_status and cover_type) under one source
 * authority and, whenever onPerformSync runs, starts SmartcoverSyncServiceByLauncher to copy them.
 * The source side comes from getObservableAuthority and getObservableUris, and the destination
 * side from getObserverAuthority and getObserverUris. Both URI arrays are rebuilt from the same
 * three paths in the same order, so entry i of one pairs with entry i of the other. onPerformSync
 * packs the authorities and URI lists into a Bundle under the keys the sync service reads back in
 * its init. On Android O and later, onCreate promotes the service to the foreground with a
 * notification.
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

import com.vallalor.common.util.syncprovider.AsyncAbstractRealTimeSyncService;
import com.vallalor.smartcoverlib.R;

import java.util.ArrayList;

public class SmartcoverRealTimeSyncServiceByLauncher extends AsyncAbstractRealTimeSyncService {
    /**
     * Both arrays start null and are reassigned on every getter call, so callers should use the
     * returned value rather than read these fields.
     */
    private Uri[] srcUris;
    private Uri[] destUris;

    private final static String SRC_AUTHORITY = "com.vallalor.smartcover";
    private final static String DEST_AUTHORITY = "com.vallalor.emporialauncherrebuild";

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
    }

    @Override
    public String getObservableAuthority() {
        return SRC_AUTHORITY;
    }

    public String getObserverAuthority() {
        return DEST_AUTHORITY;
    }

    /**
     * The array is rebuilt on each call, giving a fresh three-element array in cover_calibration,
     * cover_status, cover_type order.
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
    public void onPerformSync(boolean selfChange, String authority, Uri uri) {
        Bundle bundle = new Bundle();
        // These four key strings must match the ones SmartcoverSyncServiceByLauncher.init reads; a
        // mismatch leaves its fields null.
        bundle.putString("dest_authority", getObserverAuthority());
        bundle.putString("src_authority", getObservableAuthority());
        bundle.putParcelableArrayList("dest_uris", uriArray2ArrayList(getObserverUris()));
        bundle.putParcelableArrayList("src_uris", uriArray2ArrayList(getObservableUris()));

        // The bundle is never empty here, so the receiving service's init accepts it and a batch
        // copy runs for every call.
        SmartcoverSyncServiceByLauncher.startSmartcoverSyncServiceByLauncher(SmartcoverRealTimeSyncServiceByLauncher.this, bundle);
    }

    public static void startSmartcoverRealTimeSyncListen(Context context) {
        Intent intent = new Intent(context, SmartcoverRealTimeSyncServiceByLauncher.class);
        // This uses plain startService, unlike the sync service's starter, which uses
        // startForegroundService on O and later.
        context.startService(intent);
    }

    public static void stopSmartcoverRealTimeSyncListen(Context context) {
        Intent intent = new Intent(context, SmartcoverRealTimeSyncServiceByLauncher.class);
        context.stopService(intent);
    }

    /**
     * Copies the URIs in array order, so the pairing by index survives the trip through the
     * Bundle; an empty array gives an empty list.
     */
    private ArrayList<Uri> uriArray2ArrayList(Uri[] uriArray) {
        ArrayList<Uri> uriArrayList = new ArrayList<>();
        for (Uri uri : uriArray) {
            uriArrayList.add(uri);
        }
        return uriArrayList;
    }

    private void initSrcUris() {
        srcUris = new Uri[]{
                Uri.parse("content://" + getObservableAuthority()).buildUpon().appendPath("cover_calibration").build(),
                Uri.parse("content://" + getObservableAuthority()).buildUpon().appendPath("cover_status").build(),
                Uri.parse("content://" + getObservableAuthority()).buildUpon().appendPath("cover_type").build()};
    }

    private void initDestUris() {
        destUris = new Uri[]{
                Uri.parse("content://" + getObserverAuthority()).buildUpon().appendPath("cover_calibration").build(),
                Uri.parse("content://" + getObserverAuthority()).buildUpon().appendPath("cover_status").build(),
                Uri.parse("content://" + getObserverAuthority()).buildUpon().appendPath("cover_type").build()};
    }

    /**
     * This differs from the 2045 used by SmartcoverSyncServiceByLauncher, so the two services'
     * foreground notifications do not replace each other.
     */
    private static final int FOREGROUND_ID = 3012;

    private void startForegroundNotification() {
        // Below O, no channel or notification is made and the service is not put in the
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("SmartcoverSyncServiceChannelId",
                    "Smartcover sync service", NotificationManager.IMPORTANCE_DEFAULT));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "SmartcoverSyncServiceChannelId")
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.smartcover_sync_service))
                    .setContentText(getString(R.string.smartcover_is_syncing))
                    .setSmallIcon(R.drawable.smartcover_icon_for_notification);
            Notification notification = builder.build();
            // Clears any notification still posted under this id before it is posted again as the
            // foreground notification.
            nm.cancel(FOREGROUND_ID);
            startForeground(FOREGROUND_ID, notification);
        }
    }

}
