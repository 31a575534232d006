/*
 * Runs the auto-update module end to end against a local UpdateServer that serves files from a
 * temporary folder. Each test publishes an update description as JSON at the path of the
 * configured update URL and sets the network through the shadow ConnectivityManager. It then
 * starts a check, either by launching the dialer's main screen or by calling startAutoCheckUpdate
 * with a configuration. waitFor polls while idling the main looper. Results are read from the
 * dialog flag, shadow dialogs and toasts, the server's request log, the started intents and the
 * "last_check_time" preference.
 */
package com.vallalor.autoupdatelib.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.vallalor.autoupdatelib.R;
import com.vallalor.common.util.SApp;
import com.vallalor.phonecall.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateModuleTest {
    /**
     * One day in milliseconds, 86,400,000. Because it is a long, 2 * DAY and 15 * DAY below are
     * also computed as longs.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private UpdateServer server;
    /**
     * The bytes the install intent must finally point at. They are served as app.apk, which is the
     * apkUrl named in the published JSON.
     */
    private final byte[] apk = "apk bytes of version 2".getBytes();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The replacement server listens where the manifest's update_configuration_url points.
        URL url = new URL(SApp.getApplicationBaseInfo().updateConfigurationUrl);
        // Only the port comes from the URL. Files are served from the temporary folder, so publish
        // must write at the URL's path.
        server = new UpdateServer(url.getPort(), folder.getRoot());
        write("app.apk", apk);
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.CAMERA);
        network(ConnectivityManager.TYPE_WIFI, true);
    }

    @After
    public void tearDown() {
        // UpdateModule is one shared instance across tests, so its automatic checks are stopped
        // before the server goes away.
        UpdateModule.getInstance().stopAutoCheckUpdate();
        server.stop();
    }

    @Test
    public void newerVersionOffMobileDataDownloadsAfterConfirmingAndAsksToInstall() throws Exception {
        publish(2);
        // On mobile data, pressing update_now below opens a second, confirming dialog before
        // anything is downloaded.
        network(ConnectivityManager.TYPE_MOBILE, true);
        // started as the launcher starts the dialer's entry
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo entry = null;
        // Finds the launcher entry that resolves to MainActivity, so the screen starts with the
        // label and class name the launcher would use.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launch, 0)) {
            if (info.activityInfo.name.equals(MainActivity.class.getName())) {
                entry = info.activityInfo;
            }
        }
        assertEquals("Dialer", entry.loadLabel(app.getPackageManager()).toString());
        Robolectric.buildActivity(MainActivity.class, launch.setClassName(app, entry.name)).setup();
        // Only starting MainActivity triggers the check here. The dialog flag turns true once the
        // newer version 2 is found.
        waitFor(dialogShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text is the format string filled with the versionName "2.0" and the description
        // "Fixes" from the published JSON.
        assertEquals(app.getString(R.string.android_auto_update_dialog_content, "2.0", "Fixes"),
                ((TextView) dialog.findViewById(R.id.mt_decrip)).getText().toString());
        // The queue is drained so that the next started activity seen is the installer intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the settings screens MainActivity opened
        }

        dialog.findViewById(R.id.update_now).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The first dialog is gone, yet isShowDialog is still true while the confirmation dialog
        // is up.
        assertFalse(dialog.isShowing());
        assertTrue(UpdateModule.getInstance().isShowDialog());
        confirm.findViewById(com.vallalor.common.R.id.cm_popup_btn_yes).performClick();

        // Confirming starts the download. Polling waits until an activity start, the installer,
        // has been queued.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data URI is read through the content resolver, so the bytes the installer
        // would receive are compared with the served apk.
        InputStream in = app.getContentResolver().openInputStream(install.getData());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            read.write(b);
        }
        assertArrayEquals(apk, read.toByteArray());
    }

    @Test
    public void laterClosesTheDialogWithoutDownloading() throws Exception {
        publish(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A window from an hour ago to an hour ahead puts the current time inside the check hours.
        UpdateModule.getInstance().startAutoCheckUpdate(configuration(activity, -60, 60));
        waitFor(dialogShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.later_on).performClick();

        assertFalse(UpdateModule.getInstance().isShowDialog());
        // Idling after the click lets any work it posted run, so a download it started would
        // appear on the server.
        shadowOf(Looper.getMainLooper()).idle();
        // There is one request, the configuration fetch, and no apk download follows later_on.
        assertEquals(1, server.getRequests().size());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        publish(SApp.getApplicationBaseInfo().versionCode);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateModule.getInstance().startAutoCheckUpdate(configuration(activity, -60, 60));
        // last_check_time turns non-zero once the check has finished. It reads 0 while it was
        // never stored.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastCheckTime() != 0;
            }
        });
        assertFalse(UpdateModule.getInstance().isShowDialog());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checksOnlyInsideTheHoursOnceTheIntervalHasPassed() throws Exception {
        publish(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        setLastCheckTime(System.currentTimeMillis() - 2 * DAY);
        // outside the hours, the longest interval not yet passed
        UpdateModule.getInstance().startAutoCheckUpdate(configuration(activity, 60, 120));
        // inside the hours, the interval not yet passed
        setLastCheckTime(System.currentTimeMillis() - DAY / 2);
        // Half a day ago is less than the one-day interval, so nothing is fetched even inside the
        // hours.
        UpdateModule.getInstance().startAutoCheckUpdate(configuration(activity, -60, 60));
        // Neither call may reach the server. 200 ms gives any check that started anyway time to
        // show in the request log.
        Thread.sleep(200);
        assertTrue(server.getRequests().isEmpty());

        // Two days since the last check, with the current time inside the hours: now the check
        // runs and finds version 2.
        setLastCheckTime(System.currentTimeMillis() - 2 * DAY);
        UpdateModule.getInstance().startAutoCheckUpdate(configuration(activity, -60, 60));
        waitFor(dialogShowing());
    }

    @Test
    public void noNetworkGivesTheNoNetworkMessage() throws Exception {
        publish(2);
        network(ConnectivityManager.TYPE_WIFI, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The toast is asserted straight after this call with no wait, and no request reaches the
        // server.
        UpdateModule.getInstance().startAutoCheckUpdate(configuration(activity, -60, 60));

        assertEquals(app.getString(R.string.android_auto_update_toast_no_network),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.getRequests().isEmpty());
    }

    /** Check hours from now + startMinutes to now + endMinutes, a day's interval, 15 days at most. */
    private UpdateModuleConfiguration configuration(Context context, int startMinutes,
            int endMinutes) {
        // Times are formatted as HH:mm in the default time zone. For example, at 10:00, (-60, 60)
        // gives 09:00 to 11:00, while (60, 120) gives 11:00 to 12:00, so the current time lies
        // outside the second window.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis();
        return new UpdateModuleConfiguration.Builder(context)
                .setServerConfigurationUrl(SApp.getApplicationBaseInfo().updateConfigurationUrl)
                .setCheckUpdateIntervalTime(DAY)
                .setMaxCheckUpdateIntervalTime(15 * DAY)
                .setStartCheckTime(format.format(new Date(now + startMinutes * 60000L)))
                .setEndCheckTime(format.format(new Date(now + endMinutes * 60000L)))
                .build();
    }

    private void publish(int versionCode) throws Exception {
        // The JSON goes to the URL's path under the folder. File(parent, child) joins the two, so
        // a leading slash still lands under the root. apkUrl is relative and names the app.apk
        // written in setUp.
        String path = new URL(SApp.getApplicationBaseInfo().updateConfigurationUrl).getPath();
        write(path, ("{\"versionCode\": " + versionCode + ", \"versionName\": \"2.0\","
                + " \"description\": \"Fixes\", \"apkUrl\": \"app.apk\"}").getBytes("UTF-8"));
    }

    private void write(String name, byte[] content) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name));
        out.write(content);
        out.close();
    }

    private void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // When connected, the active network is a CONNECTED NetworkInfo of the given type.
        // Otherwise there is no active network at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private long lastCheckTime() {
        return app.getSharedPreferences("auto_update", Context.MODE_PRIVATE)
                .getLong("last_check_time", 0);
    }

    private void setLastCheckTime(long time) {
        // commit writes synchronously, so the module sees the new time as soon as
        // startAutoCheckUpdate runs.
        app.getSharedPreferences("auto_update", Context.MODE_PRIVATE).edit()
                .putLong("last_check_time", time).commit();
    }

    private static Callable<Boolean> dialogShowing() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UpdateModule.getInstance().isShowDialog();
            }
        };
    }

    /** Runs the main looper until the condition holds; the module reads the network elsewhere. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of 20 ms, about 20 seconds. Each round idles the main looper so that
        // work posted there runs.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that never held fails the test instead of passing
        // silently.
        assertTrue(condition.call());
    }
}
