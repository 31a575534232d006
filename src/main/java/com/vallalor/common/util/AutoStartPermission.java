/*
 * Watches a background service in another package, named by package, class and optional process.
 * It tries to get that service running and records the outcome in one shared
 * AutoState.hasPermission flag, which checkAutoStartPermission reads. newInstance returns a
 * process-wide singleton holding an application context. startListener must run before
 * checkAutoStartPermission or killNotificationProcess, because both read the AutoState it creates.
 * Probes read the running-service list, the component's enabled state and the
 * notification-listener secure setting; toggleComponent enables the component and starts the
 * service. Two dialogs ask for notification access or auto start, and the user's answers are kept
 * in mAuthorize and mAutoStart.
 */
package com.vallalor.common.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.vallalor.common.R;

import java.util.List;

public final class AutoStartPermission {

    /**
     * Non-static inner class, so each AutoState holds a reference to the singleton that created
     * it.
     */
    private class AutoState {
        /**
         * Starts false for each new AutoState. It is set true when the names are empty, when the
         * package fails the install checks, when the component is found running or enabled, when
         * the enable permission checks out in toggleComponent, and when notification settings open
         * or the auto-start package context cannot be created.
         */
        public boolean hasPermission = false;
        public String packageName;
        public String className;
        public String processName;
        
        public AutoState(String packageName, String className, String processName) {
            this.packageName = packageName;
            this.className = className;
            this.processName = processName;
        }
        public AutoState(String packageName, String className) {
            this(packageName, className, null);
        }
        /**
         * True when either name is empty; processName is not checked, so null is allowed.
         */
        public boolean isEmpty(){
            return TextUtils.isEmpty(packageName) | TextUtils.isEmpty(className);
        }
    }

    private static final String TAG = AutoStartPermission.class.getSimpleName();

    /**
     * volatile so the double-checked locking in newInstance cannot publish a partly built instance
     * to another thread.
     */
    private static volatile AutoStartPermission sAutoStartPermission;
    private AutoState mAutoState;
    private AlertDialog mUpdateDialog;
    private AlertDialog mAuthorizeTipDialog;
    private Context mContext;

    /**
     * Set true once the user answers the auto-start dialog; while it is true,
     * killNotificationProcess enables and starts the component instead of asking again.
     */
    private boolean mAutoStart = false;
    /**
     * While false, killNotificationProcess shows the notification-access dialog whenever access is
     * missing; the dialog buttons and setAuthorizeFlag change it.
     */
    private boolean mAuthorize = false;

    private AutoStartPermission() {
    }

    public static AutoStartPermission newInstance(Context context) {
        if (sAutoStartPermission == null) {
            synchronized (AutoStartPermission.class) {
                if (sAutoStartPermission == null) {
                    sAutoStartPermission = new AutoStartPermission();
                }
            }
        }
        // Reassigned on every call, so the last caller's application context is used. The
        // application context is stored rather than an activity, so no activity is held by the
        // singleton.
        sAutoStartPermission.mContext = context.getApplicationContext();
        return sAutoStartPermission;
    }
    /**
     * 注意：外部调用请在权限允许的前提下调用
     * 
     * @param packageName
     *            背景服务的包名
     * @param className
     *            背景服务的类名
     */
    public void startListener(boolean hasNeedNotificationAuthorize, String packageName, String className) {
        startListener(hasNeedNotificationAuthorize, packageName, className, null);
    }

    /**
     * 注意：外部调用请在权限允许的前提下调用
     * 
     * @param packageName
     *            背景服务的包名
     * @param className
     *            背景服务的类名
     */
    public void startListener(boolean hasNeedNotificationAuthorize, String packageName, String className, String processName) {
        // Each call replaces the previous state, which resets hasPermission to false before the
        // checks below.
        mAutoState = new AutoState(packageName, className, processName);
        // With no service to watch there is nothing to enforce, so the state counts as permitted
        // straight away.
        if (mAutoState.isEmpty()){
            mAutoState.hasPermission = true;
        }else{
            // Both install checks must pass; otherwise the else branch marks the state permitted
            // without probing the service.
            if (PackageUtil.isInstalledExtApp(mContext, mAutoState.packageName)&&PackageUtil.isInstalled(mContext, mAutoState.packageName)) {
                if (hasNeedNotificationAuthorize) {
                    // When notification access is missing, mAuthorize is cleared so the next
                    // killNotificationProcess shows the authorize dialog again.
                    if (!isNotificationListenerEnabled()) {
                        mAuthorize = false;
                    } else {
                        if (!isCompontentRunning() && isNotificationListenerEnabled()) {
                            // toggleComponent sets hasPermission from its permission check, so
                            // this path can end with the flag true or false.
                            toggleComponent(mContext);
                            mAutoStart = false;
                        } else if (isCompontentRunning() && isNotificationListenerEnabled()) {
                            mAutoState.hasPermission = true;
                        }
                    }
                } else {
                    if (!isCompontentRunning()) {
                        toggleComponent(mContext);
                    } else if (isCompontentRunning()) {
                        mAutoState.hasPermission = true;
                    }
                }
                // Each probe here queries the system again, so the logged values can differ from
                // those the branches above used.
                Log.i(TAG, "hasNeedNotificationAuthorize:" + hasNeedNotificationAuthorize + ", isNotificationListenerEnabled:"
                        + isNotificationListenerEnabled() + ", isCompontentRunning:" + isCompontentRunning() + ", hasPermission:"
                        + mAutoState.hasPermission);
            } else {
                mAutoState.hasPermission = true;
            }
        }
    }

    /**
     * Also closes a tip dialog that is still on screen, so an outside decision replaces the user's
     * pending answer.
     */
    public void setAuthorizeFlag(boolean authorize) {
        mAuthorize = authorize;
        if (mAuthorizeTipDialog != null && mAuthorizeTipDialog.isShowing()) {
            mAuthorizeTipDialog.dismiss();
        }
    }

    /**
     * mAutoState stays null until startListener has run, so this must not be called first.
     */
    public boolean checkAutoStartPermission() {
        return mAutoState.hasPermission;
    }

    /**
     * A live watched process is killed by pid, by signal and by package name. With no live
     * process, this tries to start the service or asks for auto-start or notification access.
     */
    public void killNotificationProcess(Context context) {
        // A positive pid means a running process whose name matches processName; 0 means none was
        // found.
        int pid = getNotificationPidByPackage(context);
        if (pid > 0) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            android.os.Process.killProcess(pid);
            android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
            am.killBackgroundProcesses(mAutoState.packageName);
        } else {
            Log.i(TAG, "killNotificationProcess: toggleComponent");
            if (isNotificationListenerEnabled()) {
                if (!isCompontentRunning()) {
                    // The auto-start dialog is used only when the manufacturer string contains
                    // "xiaomi" and the user has not answered it yet. Other devices go straight to
                    // toggleComponent.
                    if (mAutoStart || !isNeedAutoStartPhone()) {
                        toggleComponent(context);
                    } else {
                        showNoAutoStartPermissionDialog(context);
                    }
                } else {
                    mAutoState.hasPermission = true;
                }
            } else {
                if (!mAuthorize) {
                    showAuthorizeDialog(context);
                }
            }
        }
    }

    /**
     * The dialog is rebuilt with the context passed in unless it is already showing.
     * It cannot be cancelled, and both buttons set mAuthorize.
     */
    private void showAuthorizeDialog(final Context context) {
        // A null context cannot build the dialog, so no dialog is shown.
        if (context == null) {
            return;
        }
        if (mAuthorizeTipDialog == null || !mAuthorizeTipDialog.isShowing()) {
            mAuthorizeTipDialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.auto_start_notification_authorize_title))
                    .setMessage(context.getString(R.string.auto_start_notification_authorize_content))
                    .setNegativeButton(R.string.auto_start_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAuthorize = true;
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.auto_start_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            accessAuthorizeService(context);
                            mAuthorize = true;
                            dialog.dismiss();
                        }
                    }).create();
        }
        // Applied on every call, including when an existing dialog is shown again.
        mAuthorizeTipDialog.setCancelable(false);
        mAuthorizeTipDialog.setCanceledOnTouchOutside(false);
        mAuthorizeTipDialog.show();
    }

    private void showNoAutoStartPermissionDialog(final Context context) {
        Context contextSub = null;
        try {
            // Needs a context of the watched package to read its label; if the package cannot be
            // found, the state is marked permitted and no dialog is shown.
            contextSub = context.createPackageContext(mAutoState.packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException :" + e.getMessage());
        }
        
        if (contextSub == null) {
            mAutoState.hasPermission = true;
        } else {
            // The dialog is built and shown only on the first call. Afterwards the field stays
            // non-null, so later calls show nothing.
            if (mUpdateDialog == null) {
                final Context cont = context;
                String applicationName = PackageUtil.getApplicationName(contextSub);
                String title = context.getResources().getString(R.string.auto_start_title, applicationName);
                String content = context.getResources().getString(R.string.auto_start_content, applicationName, applicationName, applicationName);
                mUpdateDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(content).setNegativeButton(R.string.auto_start_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel also sets mAutoStart, so the next killNotificationProcess calls
                        // toggleComponent instead of asking again.
                        mAutoStart = true;
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.auto_start_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On a manufacturer without "xiaomi" the confirm button only dismisses and
                        // leaves mAutoStart unchanged.
                        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
                            Intent xiaomiIntent = new Intent();
                            xiaomiIntent.setAction("miui.intent.action.OP_AUTO_START");
                            xiaomiIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            xiaomiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            cont.startActivity(xiaomiIntent);
                            mAutoStart = true;
                        }
                        dialog.dismiss();
                    }
                }).create();
                mUpdateDialog.setCancelable(false);
                mUpdateDialog.setCanceledOnTouchOutside(false);
                mUpdateDialog.show();
            }
        }
    }
    
    private boolean isNeedAutoStartPhone(){
        return (Build.MANUFACTURER.toLowerCase().contains("xiaomi"));
    }

    /**
     * Scans every running process; if several match, the last one's pid is returned. A null
     * processName matches nothing through equalsIgnoreCase, so the result is 0.
     */
    private int getNotificationPidByPackage(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        int processId = 0;
        for (int i = 0; i < pids.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = pids.get(i);
            if (info.processName.equalsIgnoreCase(mAutoState.processName)) {
                processId = info.pid;
            }
        }
        return processId;
    }

    /**
     * hasPermission takes the result of the CHANGE_COMPONENT_ENABLED_STATE check, and the
     * component is enabled only when that check passes, using DONT_KILL_APP. The service start is
     * tried regardless, through the package context if one was made. Failures are logged and not
     * thrown. If the package is not found, hasPermission keeps its earlier value.
     */
    private void toggleComponent(final Context context) {
        Context contextSub = null;
        try {
            contextSub = context.createPackageContext(mAutoState.packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            int permission = contextSub.checkCallingOrSelfPermission("android.permission.CHANGE_COMPONENT_ENABLED_STATE");// 检查权限
            mAutoState.hasPermission = permission == PackageManager.PERMISSION_GRANTED;// 是否有权限
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException :" + e.getMessage());
        }
        if (mAutoState.hasPermission && contextSub != null) {
            contextSub.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(mAutoState.packageName, mAutoState.className), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }

        try {
            Intent intent_enable = new Intent();
            intent_enable.setComponent(new ComponentName(mAutoState.packageName, mAutoState.className));
            if (contextSub != null) {
                contextSub.startService(intent_enable);
            } else {
                context.startService(intent_enable);
            }
        } catch (Exception e) {
            Log.e(TAG, "not start service:" + e.getMessage());
        }

        Log.i(TAG, "has permission:" + mAutoState.hasPermission);
    }

    /**
     * True only when the permission check passes and the state is exactly
     * COMPONENT_ENABLED_STATE_ENABLED. The DEFAULT state counts as not enabled, even if the
     * manifest enables the component.
     */
    private boolean hasCompontentEnabled() {
        Context contextSub = null;
        int permission = 0;
        boolean hasPermission = false;
        try {
            contextSub = mContext.createPackageContext(mAutoState.packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            permission = contextSub.checkCallingOrSelfPermission("android.permission.CHANGE_COMPONENT_ENABLED_STATE");// 检查权限
            hasPermission = permission == PackageManager.PERMISSION_GRANTED;// 是否有权限
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException :" + e.getMessage());
            return false;
        }
        if (hasPermission) {
            int state = contextSub.getPackageManager().getComponentEnabledSetting(new ComponentName(mAutoState.packageName, mAutoState.className));
            if (state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean isCompontentRunning() {
        // Either signal counts, so a component that is merely enabled but not running is treated
        // as running.
        return isServiceRunning() || hasCompontentEnabled();
    }

    private boolean isServiceRunning() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. Matching is by class name alone, so a
        // same-named class in another package also counts.
        List<ActivityManager.RunningServiceInfo> rsList = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : rsList) {
            if (mAutoState.className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static final String ACTION_NOTIFICATION_LISTENER_SERVICE = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * The secure setting lists flattened component names separated by colons, and only the package
     * is compared. For example, with "pkg.one/.Listener:pkg.two/.Other" and packageName "pkg.two",
     * the second entry matches and the result is true.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = mAutoState.packageName;
        final String flat = Settings.Secure.getString(mContext.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opening the settings screen already marks the state permitted, before the user acts there.
     * If no activity handles the action, the flag is left as it was.
     */
    private void accessAuthorizeService(Context context) {
        Intent intent = new Intent(ACTION_NOTIFICATION_LISTENER_SERVICE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            mAutoState.hasPermission = true;
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "activity not found: " + intent.getAction() + "\n" + e.getCause());
        }

    }

}
