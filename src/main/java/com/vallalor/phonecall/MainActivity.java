/*
 * Walks the user through the dialer's setup. It requests runtime permissions, sends the user to
 * the accessibility, notification-listener and overlay settings screens, and probes end-call
 * support through PrivateApis. Permission results arrive in onRequestPermissionsResult and are
 * forwarded to MPermission, whose listener callbacks here set bPermissionsGranted; the code reads
 * the flag right after that forward. On resume it starts the update module's automatic check once,
 * then polls every second until no update dialog is showing and finishes. The flash helper is
 * static and shared, and is released on pause, stop and destroy.
 */
package com.vallalor.phonecall;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.vallalor.autoupdatelib.update.UpdateModule;
import com.vallalor.autoupdatelib.update.UpdateModuleConfiguration;
import com.vallalor.common.util.MPermission;
import com.vallalor.common.util.SApp;
import com.vallalor.phonecall.services.DialerAccessibilityservice;
import com.vallalor.phonecall.services.NotificationReceiverService;
import com.vallalor.phonecall.util.CameraFlashUtility;
import com.vallalor.phonecall.util.CameraUtilICS;
import com.vallalor.phonecall.util.PrivateApis;

public class MainActivity extends Activity implements
        MPermission.AskPermissionListener, SensorEventListener {

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code of the dialer permission request; onRequestPermissionsResult and both
     * permission callbacks compare against it.
     */
    public static final int PERMISSIONS_KEY_CHECK_MULTIPLY = 1;
    /**
     * Holds whether the dialer permission set is granted. It is set in onCreate and updated by the
     * permission callbacks, and it gates the settings prompts, the end-call probe and the update
     * checks.
     */
    private boolean bPermissionsGranted;
    private boolean mhasFlash;
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private SensorManager mSensorManager;
    private Sensor mProximity;
    private static CameraFlashUtility mCameraUtil;
    private UpdateModuleConfiguration mUpdateModuleConfiguration;
    /**
     * Makes startAutoCheckUpdate run only on the first resume of this instance; later resumes poll
     * the update dialog instead.
     */
    private boolean misStarted = false;
    /**
     * Carries checkUpdateState's one-second retries. onDestroy clears it, so no retry runs after
     * the activity is gone.
     */
    private Handler mHandler = new Handler();
    //initPermissions
    private String[] DIALER_PERMISSIONS = null;

    /**
     * Fills DIALER_PERMISSIONS and must run before the request in onCreate, since the array is
     * null until then. On O and later the list adds ANSWER_PHONE_CALLS, which is not a runtime
     * permission on earlier levels, giving seven entries instead of six.
     */
    private void initPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DIALER_PERMISSIONS = new String[]{
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.CAMERA};
        } else {
            DIALER_PERMISSIONS = new String[]{
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA};
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        initPermissions();

        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Runtime permissions exist only from M. Below that they are granted at install time, so
        // the flag is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Takes the value request() returns for the whole set at this moment; the callbacks
            // may change it later.
            bPermissionsGranted = MPermission.newInstance(this)
                    .addRequestCode(PERMISSIONS_KEY_CHECK_MULTIPLY).permissions(DIALER_PERMISSIONS)
                    .request();
            // Registers this activity so that results for this code set bPermissionsGranted through
            // onPermissionGranted and onPermissionDenied.
            MPermission.newInstance().setOnAskPermissionListener(this);
        } else {
            bPermissionsGranted = true;
        }

        // With permissions held, the user is sent to each setup screen in turn. Accessibility
        // settings open only when the service is off, notification-listener settings open every
        // time, and the overlay screen opens when drawing over other apps is not yet allowed.
        if (bPermissionsGranted) {
            if (!DialerAccessibilityservice.isSettingsOn(this)) {
                DialerAccessibilityservice.gotoSetting(this);
            }

            // Both branches open the same action. The string literal avoids the Settings constant,
            // which the SDK provides only from LOLLIPOP_MR1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            } else {
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }

            checkDrawPermission();
        }
        // Flash
        mhasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Proximity sensor
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a proximity sensor, so mProximity may
        // be null.
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // check version
        mUpdateModuleConfiguration = new UpdateModuleConfiguration.Builder(this)
                .setServerConfigurationUrl(SApp.getApplicationBaseInfo().updateConfigurationUrl)// 配置用于检查版本的url
                .setCheckUpdateIntervalTime(86400000L)// 间隔检测时间(毫秒)
                .setMaxCheckUpdateIntervalTime(1296000000L)// 最长间隔检测时间(毫秒)
                .setStartCheckTime("22:00")// 检查开始的时刻(24小时制)
                .setEndCheckTime("23:00")// 检查结束的时刻(24小时制)
                .build();
        // The end-call probe runs here only when permissions were already held. Otherwise
        // onRequestPermissionsResult runs it once the grant arrives.
        if (bPermissionsGranted) {
            PrivateApis.checkSupportEndCall(this, TAG);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Update checks wait for permissions. On the first resume the module's automatic check
        // starts with the configuration built in onCreate. Each later resume calls
        // checkUpdateState instead, which ends the activity once no update dialog is showing.
        if (bPermissionsGranted) {
            if (!misStarted) {
                UpdateModule.getInstance().startAutoCheckUpdate(
                        mUpdateModuleConfiguration);
                misStarted = true;
            } else {
                checkUpdateState();
            }
        }
    }

    @Override
    protected void onStop() {
        // releaseFlash also runs in onPause and onDestroy. It does nothing while the static helper
        // has never been created.
        releaseFlash();
        super.onStop();
    }

    @Override
    protected void onPause() {
        releaseFlash();
        super.onPause();
    }

    /**
     * Shows msg in a cancelable dialog titled with the app name. The OK button has no listener, so
     * tapping it only dismisses the dialog.
     */
    private void testShowAlertDialog(String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.app_name);
        builder.setMessage(msg);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(android.R.string.ok, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSIONS_KEY_CHECK_MULTIPLY) {
            MPermission.newInstance().onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
        } else {
            MPermission.newInstance().onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
        }
        // When the grant has arrived, this runs the same setup steps as onCreate plus the end-call
        // probe; onCreate skipped them while the request was pending.
        if (bPermissionsGranted) {
            if (!DialerAccessibilityservice.isSettingsOn(this)) {
                DialerAccessibilityservice.gotoSetting(this);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            } else {
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }

            checkDrawPermission();
            PrivateApis.checkSupportEndCall(this, TAG);
        }
        // The activity closes after every permission result, granted or not, so a denial leaves
        // setup undone until the activity is launched again.
        finish();

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the overlay-permission screen only on M and later, and only when both
     * Settings.canDrawOverlays and PrivateApis report no overlay access. A NoSuchMethodError from
     * either call is caught and ignored, so the prompt is skipped instead of ending onCreate with
     * an error.
     */
    private void checkDrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if ((!Settings.canDrawOverlays(this)) && !PrivateApis.getWindoOverLayAddedOrNot2(MainActivity.this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 123);
                }
            } catch (NoSuchMethodError e) {
            }
        }
    }

    /**
     * Opens this app's system details page in a new task, with request code 456, where the user
     * can grant permissions by hand.
     */
    private void checkCallPermission() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri
                .parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, 456);
    }

    @Override
    public void onPermissionGranted(int requestCode, String[] permissions,
                                    int[] grantResults) {
        // Only the dialer request code changes the flag; results for other codes are ignored.
        if (requestCode == PERMISSIONS_KEY_CHECK_MULTIPLY) {
            bPermissionsGranted = true;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, String[] permissions,
                                   int[] grantResults) {
        // A denial for the dialer code clears the flag, so onRequestPermissionsResult skips the
        // setup steps.
        if (requestCode == PERMISSIONS_KEY_CHECK_MULTIPLY) {
            bPermissionsGranted = false;
        }
    }

    @SuppressWarnings("deprecation")
    private void getCamera() {
        // Creates the helper lazily. Because mCameraUtil is static and never reset to null here,
        // one CameraUtilICS instance serves every MainActivity.
        if (mCameraUtil == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCameraUtil = new CameraUtilICS();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mCameraUtil = new CameraUtilICS();
            } else {
                mCameraUtil = new CameraUtilICS();
            }
        }
    }

    private void turnOnFlash() {
        // turnOnFlash creates the helper on demand, while turnOffFlash and releaseFlash do nothing
        // if it was never created.
        getCamera();
        if (mCameraUtil != null) {
            mCameraUtil.turnOnFlash();
        }
    }

    private void turnOffFlash() {
        if (mCameraUtil != null) {
            mCameraUtil.turnOffFlash();
        }
    }

    /**
     * Turns the flash off and then releases the camera through the helper. The null check makes it
     * a no-op until getCamera has run.
     */
    private void releaseFlash() {
        if (mCameraUtil != null) {
            mCameraUtil.turnOffFlash();
            mCameraUtil.release();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the update module's automatic check and drops pending checkUpdateState retries, so
        // no retry finishes the activity after it is destroyed.
        UpdateModule.getInstance().stopAutoCheckUpdate();
        mHandler.removeCallbacksAndMessages(null);
        releaseFlash();
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading within 0.01 of zero counts as near. For example, 0.0 shows "near" and 5.0
            // shows "far".
            if ((event.values[0] >= -0.01) && (event.values[0] <= 0.01)) {
                Toast.makeText(getApplicationContext(), "near", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(), "far", Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * Scans every running service, with Integer.MAX_VALUE lifting the count limit, and returns
     * true when one's class name equals NotificationReceiverService's.
     */
    private boolean isNLServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (NotificationReceiverService.class.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls once a second while the update module shows its dialog, and finishes the activity as
     * soon as no dialog is showing. Clearing the handler before each post keeps at most one retry
     * pending, even when onResume calls this again.
     */
    private void checkUpdateState() {
        if (!UpdateModule.getInstance().isShowDialog()) {
            finish();
        } else {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkUpdateState();
                }
            }, 1000);
        }
    }
}
