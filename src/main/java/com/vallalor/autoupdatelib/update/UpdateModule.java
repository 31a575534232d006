/*
 * A single shared instance runs one update at a time. startAutoCheckUpdate stores the
 * configuration and checks whether a check is due. It then reads the server configuration on a
 * worker thread and posts the result to the main-thread handler, where onConfigurationRead shows
 * the dialog. From there, confirmDownload and download lead to requestInstall. mConfiguration,
 * mDialog and mDownloading are read and written on the main thread; the worker threads only do
 * network and file work and post their results back. stopAutoCheckUpdate clears the configuration
 * so that late results are dropped.
 */
package com.vallalor.autoupdatelib.update;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.vallalor.autoupdatelib.R;
import com.vallalor.autoupdatelib.util.EmpDialogUtils;
import com.vallalor.autoupdatelib.util.NetworkUtils;
import com.vallalor.autoupdatelib.util.NewVersionDialog;
import com.vallalor.common.util.SApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Automatic update check. When a check is due (inside the check hours once the check interval has
 * passed, or at any hour once the longest interval has passed) it reads the server's configuration,
 * a JSON object {"versionCode", "versionName", "description", "apkUrl"} (apkUrl may be relative to
 * the configuration's URL). A newer versionCode than the running one shows the new version dialog;
 * "update now" asks first when not on Wi-Fi, then downloads the apk with a progress notification
 * and asks the system to install it.
 */
public class UpdateModule {
    private static final String TAG = "UpdateModule";
    private static final String PREFS_NAME = "auto_update";
    /**
     * Wall-clock milliseconds of the last successful configuration read. A missing key reads as 0,
     * so before any check sinceLast is the whole current time and a check is due at any hour.
     */
    private static final String KEY_LAST_CHECK_TIME = "last_check_time";
    private static final String CHANNEL_ID = "auto_update";
    /**
     * The download uses one notification id throughout, so the progress display and the install
     * prompt replace each other in place.
     */
    private static final int NOTIFICATION_ID = 0x7570;
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private static UpdateModule sUpdateModule;

    /**
     * Worker threads post here so that dialogs, the state fields and the final notification are
     * handled on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Identifies the current check. onConfigurationRead compares against it to drop results of a
     * check that was stopped or replaced.
     */
    private UpdateModuleConfiguration mConfiguration;
    private Dialog mDialog;
    /**
     * Set by download before its thread starts and cleared by the runnable posted back at the end;
     * while true, isCheckDue refuses new checks.
     */
    private boolean mDownloading;

    private UpdateModule() {
    }

    public static synchronized UpdateModule getInstance() {
        if (sUpdateModule == null) {
            sUpdateModule = new UpdateModule();
        }
        return sUpdateModule;
    }

    public void startAutoCheckUpdate(UpdateModuleConfiguration configuration) {
        // Must be set before isCheckDue runs, because isCheckDue reads the intervals and check
        // hours from it.
        mConfiguration = configuration;
        final Context context = configuration.context;
        if (!isCheckDue(context, System.currentTimeMillis())) {
            return;
        }
        if (NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.NO) {
            Toast.makeText(context, R.string.android_auto_update_toast_no_network,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Network failures, non-200 responses and bad JSON are only logged. The last-check time is
        // then left unwritten, so the next call tries again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject update = new JSONObject(
                            new String(read(configuration.serverConfigurationUrl, null), "UTF-8"));
                    // onConfigurationRead shows dialogs, so it has to run on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onConfigurationRead(configuration, update);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "reading " + configuration.serverConfigurationUrl, e);
                }
            }
        }).start();
    }

    /**
     * Stops the check: a configuration still being read is ignored and the dialog is closed. A
     * download already running goes on to its end.
     */
    public void stopAutoCheckUpdate() {
        // With this cleared, the identity check in onConfigurationRead rejects any read still in
        // flight.
        mConfiguration = null;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    public boolean isShowDialog() {
        return mDialog != null && mDialog.isShowing();
    }

    private boolean isCheckDue(Context context, long now) {
        if (isShowDialog() || mDownloading) {
            return false;
        }
        long sinceLast = now - getPreferences(context).getLong(KEY_LAST_CHECK_TIME, 0);
        // Past the longest interval, the check hours are ignored. For example, with a seven-day
        // maximum and a last check eight days ago, a check runs even at 3:00.
        if (sinceLast >= mConfiguration.maxCheckUpdateIntervalTime) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Minute of the day in local time, for example 14:30 gives 870.
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int start = toMinuteOfDay(mConfiguration.startCheckTime);
        int end = toMinuteOfDay(mConfiguration.endCheckTime);
        // A start after the end means the hours run past midnight.
        boolean inCheckHours = start <= end ? minute >= start && minute < end
                : minute >= start || minute < end;
        // The end minute is excluded. With start 22:00 (1320) and end 06:00 (360), 23:00 (1380) is
        // inside the hours and 07:00 (420) is not. The defaults 00:00 and 24:00 give 0 to 1440,
        // which takes in every minute.
        return inCheckHours && sinceLast >= mConfiguration.checkUpdateIntervalTime;
    }

    private static int toMinuteOfDay(String time) {
        String[] parts = time.split(":");
        // Expects "H:mm" or "HH:mm"; "24:00" gives 1440. A value without a colon or with
        // non-digits throws, on the thread that called startAutoCheckUpdate.
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void onConfigurationRead(UpdateModuleConfiguration configuration, JSONObject update) {
        // Drops the result of a check that stopAutoCheckUpdate or a newer start has superseded.
        if (configuration != mConfiguration) {
            return;
        }
        final Context context = configuration.context;
        // The check time is recorded before the version comparison, so a read that finds no newer
        // version still counts as a check.
        getPreferences(context).edit()
                .putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis()).apply();
        // optInt yields 0 for a missing or non-numeric versionCode, so such a configuration never
        // offers an update.
        if (update.optInt("versionCode") <= SApp.getApplicationBaseInfo().versionCode) {
            return;
        }
        final String apkUrl;
        try {
            // A relative apkUrl such as "app.apk" resolves against the directory of the
            // configuration URL; an absolute apkUrl replaces it entirely.
            apkUrl = new URL(new URL(configuration.serverConfigurationUrl),
                    update.getString("apkUrl")).toString();
        } catch (Exception e) {
            // Reached when apkUrl is missing (getString throws) or cannot form a URL.
            Log.e(TAG, "no apk in " + update, e);
            return;
        }
        mDialog = EmpDialogUtils.createLauncherSetupDialog(context,
                context.getString(R.string.android_auto_update_dialog_title),
                context.getString(R.string.android_auto_update_dialog_content,
                        update.optString("versionName"), update.optString("description")),
                new NewVersionDialog.OnUpdateClickListener() {
                    @Override
                    public void updateNow(NewVersionDialog dialog) {
                        confirmDownload(context, apkUrl);
                    }

                    @Override
                    public void laterOn(NewVersionDialog dialog) {
                    }
                });
        mDialog.show();
    }

    private void confirmDownload(final Context context, final String apkUrl) {
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
        // With no network, only a toast is shown and nothing is downloaded.
        if (networkType == NetworkUtils.NetworkType.NO) {
            Toast.makeText(context, R.string.android_auto_update_toast_no_network,
                    Toast.LENGTH_SHORT).show();
        } else if (networkType == NetworkUtils.NetworkType.OTHER) {
            // This tip dialog replaces mDialog, so isShowDialog and stopAutoCheckUpdate now act on
            // it. Only the positive button starts the download; the negative button has no
            // listener.
            mDialog = EmpDialogUtils.createTipsDialog(context,
                    R.string.android_auto_update_network_positive_btn,
                    R.string.android_auto_update_network_negative_btn,
                    R.string.android_auto_update_mobile_dialog_content,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The application context is passed because the worker thread and
                            // notification code keep using it after this dialog and its activity
                            // may be gone.
                            download(context.getApplicationContext(), apkUrl);
                        }
                    }, null);
            mDialog.show();
        } else {
            download(context.getApplicationContext(), apkUrl);
        }
    }

    private void download(final Context context, final String apkUrl) {
        // Set before the thread starts, so a check started in the meantime is refused.
        mDownloading = true;
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from API 26. Low importance keeps the repeated progress updates
            // silent.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.android_auto_update_notification_title),
                    NotificationManager.IMPORTANCE_LOW));
        }
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context,
                CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.android_auto_update_notification_title))
                .setContentText(context.getString(R.string.android_auto_update_notification_content))
                .setProgress(100, 0, true)
                .setOngoing(true);
        notificationManager.notify(NOTIFICATION_ID, notification.build());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The path is fixed, so each download overwrites the previous apk.
                File apk = new File(new File(context.getCacheDir(), "update"), "update.apk");
                try {
                    apk.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        read(apkUrl, new ProgressListener(out) {
                            @Override
                            void onProgress(int percent) {
                                notification.setProgress(100, percent, false).setContentText(
                                        context.getString(
                                                R.string.android_auto_update_download_progress,
                                                percent));
                                notificationManager.notify(NOTIFICATION_ID, notification.build());
                            }
                        });
                    } finally {
                        // Closing in finally releases the file even when the read fails partway.
                        out.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "downloading " + apkUrl, e);
                    // A null file tells the main-thread runnable that the download failed.
                    apk = null;
                }
                final File downloaded = apk;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on success and on failure alike, which lets later checks run.
                        mDownloading = false;
                        if (downloaded == null) {
                            // On failure, the progress notification is simply removed.
                            notificationManager.cancel(NOTIFICATION_ID);
                        } else {
                            requestInstall(context, downloaded, notificationManager, notification);
                        }
                    }
                });
            }
        }).start();
    }

    private void requestInstall(Context context, File apk, NotificationManager notificationManager,
            NotificationCompat.Builder notification) {
        // getUriForFile throws unless this authority names a FileProvider whose paths cover the
        // update directory in the cache.
        Uri uri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".autoupdate.fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, APK_MIME_TYPE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The notification becomes a tappable install prompt that clears on tap, so the install
        // can still be started if the screen opened below is left.
        notification.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentText(context.getString(
                        R.string.android_auto_update_request_installed_content))
                .setContentIntent(PendingIntent.getActivity(context, 0, install,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notificationManager.notify(NOTIFICATION_ID, notification.build());
        context.startActivity(install);
    }

    /**
     * Reads the URL into the listener's stream, or into a byte array that is returned when the
     * listener is null.
     */
    private static byte[] read(String url, ProgressListener listener) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            // The value is -1 when the server sends no length; percent then stays 0.
            int length = connection.getContentLength();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            OutputStream out = listener == null ? bytes : listener.out;
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long total = 0;
            int lastPercent = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                total += n;
                // The multiplication happens in long before the division. For example, 500,000 of
                // 2,000,000 bytes gives 25.
                int percent = length > 0 ? (int) (total * 100 / length) : 0;
                // Reporting only on a change limits updates to at most 101 per download.
                if (listener != null && percent != lastPercent) {
                    listener.onProgress(percent);
                    lastPercent = percent;
                }
            }
            // When a listener is given, bytes stays empty and an empty array is returned; download
            // ignores the return value.
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Bundles the destination stream with the progress callback. onProgress runs on the reading
     * thread.
     */
    private abstract static class ProgressListener {
        final OutputStream out;

        ProgressListener(OutputStream out) {
            this.out = out;
        }

        abstract void onProgress(int percent);
    }
}
