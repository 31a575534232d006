/*
 * Drives the call app's overlay-permission step for an external app loader. verifyPermissions
 * stores the completion callback and opens the overlay or write-settings screen when drawing over
 * other apps is not allowed. It also checks dialer permissions before running an end-call support
 * probe. Completion is reported later by a Timer that polls the overlay state every 100 ms; once
 * the permission is granted, the Timer notifies the callback and starts the launcher setup. The
 * Timer and its counter are static, so all instances share one poll, which onDestroy cancels.
 */
package com.vallalor.phonecall.easysupport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.vallalor.common.util.ActivityUtils;
import com.vallalor.common.util.CoverUtil;
import com.vallalor.common.util.MPermission;
import com.vallalor.common.util.PermissionUtil;
import com.vallalor.common.util.SApp;
import com.vallalor.loadextapp.PermissionCallbackListener;
import com.vallalor.loadextapp.permission.ExtLoadAppPermission;
import com.vallalor.phonecall.R;
import com.vallalor.phonecall.services.DialerAccessibilityservice;
import com.vallalor.phonecall.services.IncallService;
import com.vallalor.phonecall.util.PrivateApis;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneCallAppMeta extends ExtLoadAppPermission {


    private static Timer mTimer;
    boolean isAccessServiceChecked = false;
    private PermissionCallbackListener mPermissionCallbackListener;
    private static int count = 1;
    Runnable mCheckReusltRunnable;
    Context mContext;
    Handler mHandler;


    @Override
    public String getPackageName() {
        return "com.vallalor.phonecall";
    }

    @Override
    public void init(Context context) {


    }

    @Override
    public void defaultAction(Context context) {

    }


    @Override
    public Drawable loadIcon(Context context) {
        return null;
    }

    @Override
    public int getIconId() {
        return 0;
    }


    @Override
    public boolean verifyPermissions(Context context, PermissionCallbackListener complete) {
        // The callback is kept in a field so the polling timer or the accessibility result
        // listener can complete it later. The method itself returns true without waiting.
        mPermissionCallbackListener = complete;
        if (!isDrawPermissionGranted(context)) {
            launchDrawPermission(context);
        }
        // API 26 and above checks the DIALER_PERMISSIONS set and older releases check the below-O
        // set. The probe runs only when checkPermissions accepts the chosen set.
        if (Build.VERSION.SDK_INT >= 26) {
            if (PermissionUtil.checkPermissions(context, IncallService.DIALER_PERMISSIONS)) {
                PrivateApis.checkSupportEndCall(context,"PhoneCallAppMeta");
            }
        } else {
            if (PermissionUtil.checkPermissions(context, IncallService.DIALER_BELOW_O_PERMISSIONS)) {
                PrivateApis.checkSupportEndCall(context,"PhoneCallAppMeta");
            }
        }
        return true;
    }

    /**
     * Reports granted unless, on API 23 and above, both the platform overlay check and the
     * PrivateApis check say no. Below API 23 the result is true.
     */
    private boolean isDrawPermissionGranted(Context context) {
        boolean isPermissionGrant = true;
        if (isSupportedModel()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // stays granted if either check throws
                    if (!Settings.canDrawOverlays(context) && !PrivateApis.getWindoOverLayAddedOrNot2(context)) {
                        isPermissionGrant = false;
                    }
                } catch (NoSuchMethodError error) {
                    error.printStackTrace();
                }
            }
        }
        return isPermissionGrant;
    }

    private void launchDrawPermission(Context context) {
        mContext = context;
        Intent intent = null;
        // A device whose model or manufacturer matches the checked substring is sent to the
        // write-settings screen instead of the overlay screen. Both intents carry a package: URI
        // naming this app.
        if (isMeiZuMobile()) {
            intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
        }
        startActivity(context, intent, 1233);
        // Polling starts even if no settings screen could be opened, so completion depends only on
        // the overlay state.
        startListener(context);
    }

    private void checkAccessService(final Context context) {
        // A null context, or an accessibility service that is already on, completes verification
        // at once without opening settings.
        if (context != null && !DialerAccessibilityservice.isSettingsOn(context)) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            MPermission.newInstance().setOnAskActivityResultListener(new MPermission.AskActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == 7788) {
                        if (mPermissionCallbackListener != null) {
                            mPermissionCallbackListener.completeVerifyPermissions();
                        }
                    }

                }
            });
            startActivity(context, intent, 7788);
            isAccessServiceChecked = true;
        } else {
            if (mPermissionCallbackListener != null) {
                mPermissionCallbackListener.completeVerifyPermissions();
            }
        }
    }

    /**
     * Only an Activity context can launch the intent. Any other context logs a warning and nothing
     * opens, and a missing settings screen is logged rather than thrown.
     */
    private void startActivity(Context context, Intent intent, int requestCode) {
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivity(intent);
            } else {
                Log.w("PhoneCallAppMeta", "context is not instanceof Activity or FragmentActivity");
            }
        } catch (ActivityNotFoundException tag) {
            Log.w("PhoneCallAppMeta", "didn't find: " + intent.getAction() + " n:" + tag.getCause());
        }
    }

    private static boolean isMeiZuMobile() {
        // Starts true and is cleared only when neither the lowercased model nor the lowercased
        // manufacturer contains the checked substring.
        boolean c = true;
        String model = Build.MODEL.toLowerCase();
        System.out.println("phone model:"+model);
        if (!model.contains("meizu")) {
            String product = Build.MANUFACTURER.toLowerCase();
            System.out.println("phone product:"+product);
            if (product == null || !product.contains("meizu")) {
                c = false;
            }
        }
        return c;
    }


    public static boolean isSupportedModel() {
        return true;
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        return isDrawPermissionGranted(context);
    }

    @Override
    public String permissionTitle(Context context) {
        return "Call service:";
    }

    @Override
    public String permissionDescribe(Context context) {
        String appname = "vallalor";
        // The app name defaults to a literal and is replaced by a resource string when SApp or
        // CoverUtil report their variant. The name is then formatted into the permission message.
        if (SApp.isLauncherMixApp()) {
            appname = context.getString(R.string.vallalor_app_name);
        } else if (CoverUtil.isCoverApp()) {
            appname = context.getString(R.string.app_name_smart_cover);
        }

        return context.getString(R.string.permission_call_server, appname);
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        // Cancelling here stops the shared poll, so it cannot fire the callback or the launcher
        // setup after teardown.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void startListener(final Context context) {
        // Any earlier poll is cancelled first so only one timer checks at a time, and count
        // restarts at 1.
        if (mTimer != null) {
            mTimer.cancel();
        }
        count = 1;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The poll gives up after 3000 failed checks, about 300 seconds at 100 ms each.
                // cancel here stops this task but leaves mTimer set until onDestroy or the next
                // start.
                if (count > 3000) {
                    cancel();
                } else if (isDrawPermissionGranted(context)) {
                    // This runs on the Timer's own thread, not the main thread.
                    if (mPermissionCallbackListener != null) {
                        mPermissionCallbackListener.completeVerifyPermissions();
                    }
                    ActivityUtils.startLauncherSetup(context);
                    cancel();
                } else {
                    count++;
                }
            }
        }, 100, 100);
    }


}
