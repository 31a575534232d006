/*
 * Acts as the binder entry point that routes a manager app's calls, and system components'
 * queries, to a set of per-feature controllers kept in one map keyed by small integer ids. The
 * constructor builds these controllers, registers for package and user events, and runs those
 * events on one handler thread. Calls are gated in one of three ways: a license check, an
 * attachment check through the permission controller, or a raw calling-uid check. Package and user
 * events first reach every controller that implements the matching interface. After systemReady
 * has run, they are also sent out as broadcasts.
 */
package com.mediatek.mom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.UserInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IUserManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import com.android.internal.content.PackageMonitor;
import com.mediatek.common.mom.IMobileConnectionCallback;
import com.mediatek.common.mom.IMobileManagerService;
import com.mediatek.common.mom.IPackageInstallCallback;
import com.mediatek.common.mom.IRequestedPermissionCallback;
import com.mediatek.common.mom.NotificationCacheRecord;
import com.mediatek.common.mom.Permission;
import com.mediatek.common.mom.PermissionRecord;
import com.mediatek.common.mom.ReceiverRecord;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileManagerService extends IMobileManagerService.Stub {

    private static final String TAG = "MobileManagerService";

    /**
     * Set to true only at the end of systemReady. Every broadcast helper tests it, so events that
     * come earlier still reach the controllers but send no broadcast.
     */
    private boolean isReady = false;

    private Context mContext = null;

    /**
     * Started in the constructor. Its looper serves the package monitor, the user-change receiver
     * and the handler given to ListenerDispatcher and BootReceiverController.
     */
    private HandlerThread mHandlerThread = new HandlerThread("MoMS.HandlerThread");

    private ServiceHandler handler = null;

    /**
     * Maps ids to controllers: 0 permission, 1 package, 2 boot receiver, 3 notification, 4
     * firewall, 5 process, 6 settings, 7 license checker, 8 interception. The same ids reach
     * getController from registerManagerApListener and the trigger methods.
     */
    private Map<Integer,ControllerBase> controllers = new HashMap<Integer, ControllerBase>();

    /**
     * Each typed field below caches the cast entry from the map, so later calls skip the lookup
     * and the cast.
     */
    private PermissionController permissionPolicy = null;

    private PackageController packageController = null;

    private BootReceiverController bootReceiverController = null;



    private NotificationController notificationController = null;

    private FirewallController firewallController = null;

    LicenseChecker licenseChecker = null;

    private InterceptionController interceptionController = null;
    
    private SettingsController settingsController = null;
    
    private ProcessController processController = null;

    /**
     * Holds a bitmask of the dump types that were asked for. isTypeSet is true when any bit of the
     * given mask is set. For example, after setType(4), isTypeSet(4) is true and isTypeSet(1) is
     * false.
     */
    static class FlagSet {
        private int mTypes;
        public boolean isTypeSet(int type) {
            return (mTypes & type) != 0;
        }
        public void setType(int type) {
            mTypes |= type;
        }
    }


    /**
     * Built in the field initializer but only registered in the constructor, once the handler
     * thread has started.
     */
    private final PackageMonitor packageMonitor = new PackageChangeMonitor(this);

    /**
     * Any failure while building the controllers is logged and rethrown wrapped in a new
     * Exception, so the service is never left half-built.
     */
    public MobileManagerService(Context context) throws Exception {
        try {
            mContext = context;
            // The thread must start before getLooper is called. Without it no looper exists for
            // the handler, the package monitor or the receiver.
            mHandlerThread.start();
            handler = new ServiceHandler(mHandlerThread.getLooper());
            // The dispatcher gets the handler before any controller exists, so it can already post
            // work when a listener is first triggered.
            ListenerDispatcher.setHandler(handler);
                       
            ControlAppRegistry.init(mContext);
           
            // The package controller is created first because PermissionController.getInstance
            // takes it as an argument.
            controllers.put(1, PackageController.getInstance());
            packageController = (PackageController)getController(1);

            controllers.put(0, PermissionController.getInstance(packageController));
            permissionPolicy = (PermissionController)getController(0);

            controllers.put(2, BootReceiverController.getInstance(mContext, handler));
            bootReceiverController = (BootReceiverController) getController(2);



            controllers.put(3, NotificationController.getInstance());
            notificationController = (NotificationController)getController(3);

            controllers.put(4, FirewallController.getInstance());
            firewallController = (FirewallController)getController(4);

            controllers.put(7, LicenseChecker.getInstance());
            licenseChecker = (LicenseChecker) getController(7);

            controllers.put(8, InterceptionController.getInstance());
            interceptionController = (InterceptionController) getController(8);
            
            controllers.put(6, SettingsController.getInstance());
            settingsController = (SettingsController) getController(6);
            
            controllers.put(5, ProcessController.getInstance());
            processController = (ProcessController) getController(5);

            // Package events for every user are delivered on the handler thread. The final true
            // also asks for external-storage package events.
            packageMonitor.register(mContext, mHandlerThread.getLooper(), UserHandle.ALL, true);

            // User add, remove and switch events are only listened for on devices with multiple
            // users. The handler argument runs onReceive on the service's own thread.
            if (MobileManagerService.isMultiUserSupported()) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_USER_SWITCHED);
                intentFilter.addAction(Intent.ACTION_USER_REMOVED);
                intentFilter.addAction(Intent.ACTION_USER_ADDED);
                mContext.registerReceiver(new UserChangeReceiver(), intentFilter, null, handler);
            }
        } catch (Exception e){
            Log.e(TAG, "MobileManagerService() failed", e);
            throw new Exception(e);
        }
    }

    /**
     * Returns null for an id with no controller. Callers such as registerManagerApListener log and
     * skip in that case.
     */
    private ControllerBase getController(int controllerId) {
        return controllers.get(controllerId);
    }

    private static boolean isMultiUserSupported() {
        return UserManager.supportsMultipleUsers();
    }

    @Override
    public void systemReady() {
        Log.d(TAG, "systemReady()");
        // Tells every controller that the system is ready, each with the service context. Only
        // after all of them have returned is isReady set.
        for (Map.Entry<Integer, ControllerBase>entry : controllers.entrySet()) {
            ControllerBase controller = entry.getValue();
            controller.systemReady(mContext);
        }
        isReady = true;
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // Callers without the DUMP permission get a denial line that names their pid and uid, and
        // nothing else is printed.
        if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.DUMP) != PackageManager.PERMISSION_GRANTED) {
            pw.println("Permission Denial: can't dump MobileManager from from pid="
                    + Binder.getCallingPid()
                    + ", uid=" + Binder.getCallingUid()
                    + " without permission "
                    + android.Manifest.permission.DUMP);
            return;
        }

        // Leading arguments that start with '-' are read as options. The first null, empty or
        // non-dash argument ends this loop and is taken as a controller name. For example, {"-a",
        // "permission"} moves opti to 1 and then stops at "permission".
        int opti = 0;
        while (opti < args.length) {
            String opt = args[opti];
            if (opt == null || opt.length() <= 0 || opt.charAt(0) != '-') {
                break;
            }
            opti++;
            if ("-a".equals(opt)) {
                // nothing
            } else if ("-h".equals(opt)) {
                pw.println("Mobile manager dump options:");
                pw.println("  [-h] [-c] [controller] ...");
                pw.println("    -c: print the specific controller");
                pw.println("    -h: print this help");
                pw.println("  controller may be one of:");
                pw.println("    permission: list permission configuration");
                pw.println("    package: ");
                pw.println("    receiver: list packages that cannot receive BOOT_COMPLETED");
                pw.println("    notification: ");
                pw.println("    firewall: ");
                return;
            } else if ("-c".equals(opt)) {
                // nothing
            } else {
                // An unknown option is reported, and parsing then goes on with the next argument.
                pw.println("Unknown argument: " + opt + "; use -h for help");
            }
        }

        // Is the caller requesting to dump a specific type?
        FlagSet flags = new FlagSet();
        // Only one controller name is read. It maps to a bit: permission 1, package 2, receiver 4,
        // notification 8, firewall 16. An unknown name sets no bit.
        if (opti < args.length) {
            String type = args[opti];
            opti++;
            if ("permission".equals(type)) {
                flags.setType(1);
            } else if ("package".equals(type)) {
                flags.setType(2);
            } else if ("receiver".equals(type)) {
                flags.setType(4);
            } else if ("notification".equals(type)) {
                flags.setType(8);
            } else if ("firewall".equals(type)) {
                flags.setType(16);
            }
        }

        // This test is true only when the firewall bit is the one set, for example for the
        // arguments {"firewall"}.
        if (!(flags.isTypeSet(1))
                && !(flags.isTypeSet(4))
                && !(flags.isTypeSet(2))
                && !(flags.isTypeSet(8))
                && (flags.isTypeSet(16))) {
            return;
        }
    }

    /**
     * Rejects the caller with a SecurityException that names the function, uid and pid, unless
     * isLicensed accepts the caller's uid.
     */
    private void checkLicense(String function) {
        if (!isLicensed(Binder.getCallingUid())) {
            throw new SecurityException("Use MoMS API without valid license: " + function + " uid: " + Binder.getCallingUid() + " pid: " + Binder.getCallingPid());
        }
    }

    /**
     * Requires the permission controller to report the calling uid as attached. detach and the
     * permission-record setters use this check.
     */
    private void checkAttached(String function) {
        if (!permissionPolicy.checkAttachment2(Binder.getCallingUid())) {
            throw new SecurityException("Use MoMS API without attachment: " + function + " uid: " + Binder.getCallingUid() + " pid: " + Binder.getCallingPid());
        }
    }

    /**
     * Only callers whose raw calling uid is below 10000 pass. Any app uid fails, and so does any
     * uid in a secondary user, because getUid adds userId times 100000. For example, uid 1001000
     * for user 10 is rejected.
     */
    private void checkUid(String function) {
        int uid = Binder.getCallingUid();
        if (uid >= 10000) {
            throw new SecurityException("Use MoMS API without valid uid: " + function + " uid: " + uid + " pid: " + Binder.getCallingPid());
        }
    }

    /* Interface */

    @Override
    public String getVersionName() {
        // Needs a license even though it only returns a fixed string.
        checkLicense("getVersionName()");
        return "MoMS.2.1.2";
    }

    /**
     * Synchronized, so two attach calls never run at the same time. Other entry points do not take
     * this lock.
     */
    @Override
    public synchronized boolean attach(IMobileConnectionCallback callback) {
        checkLicense("attach()");
        int uid = Binder.getCallingUid();
        // Two identities are logged: the one LicenseChecker computes from the uid, and the one the
        // permission controller holds for it. Both are handed to permissionPolicy.attach to
        // decide.
        int checkIdentity = LicenseChecker.checkIdentity(uid);
        int identity = permissionPolicy.getIdentity(uid);
        Log.d(TAG, "attach() currentIdentity: " + identity + " checkIdentity: " + checkIdentity + " with uid: " + uid);
        
        boolean ret = false;
        // A null callback returns false without asking the permission controller.
        if (callback == null) {
            Log.e(TAG, "attach with null callback");
        } else {
            ret = permissionPolicy.attach(callback, uid, identity, checkIdentity);

            if (ret) {
                Log.d(TAG, "attach() with uid: " + uid + " identity: " + checkIdentity + " successfully");
            } else {

                Log.d(TAG, "attach() with uid: " + uid + " identity: " + checkIdentity + " failed");
                
            }
        }
        return ret;
    }

    @Override
    public void detach() {
        // Only an attached caller can detach, and it always detaches itself: the calling uid is
        // passed on.
        checkAttached("detach()");
        detachUid(Binder.getCallingUid());
    }

    /**
     * Receives a uid in the controllerId parameter and hands it to the permission controller's
     * detach.
     */
    private void detachUid(int controllerId) {
        permissionPolicy.detach(controllerId);
    }

    /**
     * An identity of 0 from checkIdentity means unlicensed, and verify is not called. Any other
     * identity is checked by the license controller against the uid.
     */
    private boolean isLicensed(int uid) {
        int id = LicenseChecker.checkIdentity(uid);
        if (id == 0)
            return false;
        return licenseChecker.verify(uid, id);
    }

    /* Settings */
    @Override
    public void clearAllSettings() {
        checkLicense("clearAllSettings()");
        clearAllControllerSettings();
    }

    /**
     * Clears settings only in controllers that implement IPackageBasedController. It is also
     * called without a license check when a control app's package changes, in
     * onPackageStatusChange.
     */
    private void clearAllControllerSettings() {
        Log.d(TAG, "clearAllSettings()");
        for (Map.Entry<Integer, ControllerBase> entry : controllers.entrySet()) {
            ControllerBase controller = entry.getValue();
            if (controller instanceof IPackageBasedController) {
                ((IPackageBasedController)controller).clearAllSettings();
            }
        }
    }

    @Override
    public void clearPackageSettings(String packageName) {
        checkLicense("clearPackageSettings()");
        Log.d(TAG, "clearPackageSettings(" + packageName + ")");
        // Each package-based controller drops its settings for this one package name. Other
        // controllers are skipped.
        for (Map.Entry<Integer, ControllerBase> entry : controllers.entrySet()) {
            ControllerBase controller = entry.getValue();
            if (controller instanceof IPackageBasedController) {
                ((IPackageBasedController)controller).clearPackageSettings(packageName);
            }
        }
    }

    @Override
    public List<PackageInfo> getInstalledPackages() {
        checkLicense("getInstalledPackages()");
        // The calling user id comes from the caller's uid divided by 100000. For example, uid
        // 1010123 lists packages for user 10.
        return PackageController.getInstalledPackages(UserHandle.getCallingUserId());
    }

    /**
     * Asks the "user" system service over binder for all users. Returns null if that service is
     * not found or the call throws RemoteException.
     */
    private List<UserInfo> getUsers2() {
        List<UserInfo> users = null;
        try {
            IUserManager userManager =
                IUserManager.Stub.asInterface(ServiceManager.getService("user"));
            if (userManager != null) {
                users = userManager.getUsers(false);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getUsers() failed!", e);
        }

        return users;
    }

    /**
     * Available packages are reported as status 3 and unavailable ones as status 4. Controllers
     * hear about each package once per user, and then a single list broadcast is sent.
     */
    private void handlePackageAvailability(boolean avaliable, String[] packages) {
        int type = avaliable ? 3 : 4;
        for (int i = 0; i < packages.length; i++) {
            PackageInfo info = PackageController.getPackageInfo(packages[i]);
            // appId stays 0 when no package info is found, so such a package gets no per-user
            // status change. It is still refreshed.
            int appId = 0;
            if (info != null && info.applicationInfo != null) {
                appId = info.applicationInfo.uid;
            }
            Log.d(TAG, "handlePackageAvaliable() package: " + packages[i] + " appId: " + appId);

            // Only app uids (10000 and up) are expanded per user. For example, appId 10123 for
            // user 10 gives uid 1010123, which is passed to onPackageStatusChange.
            if (appId >= 10000) {
                List<UserInfo> users = getUsers2();
                for (UserInfo user : users) {
                    int uid = UserHandle.getUid(user.id, appId);
                    onPackageStatusChange(uid, packages[i], type);
                }
            }

            PackageController.refreshPackage(packages[i]);
        }

        // Boot receivers are refreshed once, after all packages are processed, against a fresh
        // user list.
        bootReceiverController.refreshBootReceivers(getUsers2());

        broadcastPackageListChange(packages, type);
    }

    /**
     * A userId of -10000, which the code treats as no user, goes to sendBroadcast. Any other
     * userId is sent only to that user.
     */
    final void broadcastPackageChange(String packageName, int status, int userId) {
        if (isReady) {
            Intent intent = new Intent("mom.action.PACKAGE_CHANGE");
            intent.putExtra("mom.action.extra.status", status);
            intent.putExtra("mom.action.extra.package", packageName);
            intent.putExtra("mom.action.extra.user", userId);

            if (userId != -10000) {
                mContext.sendBroadcastAsUser(intent, new UserHandle(userId));
            } else {
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * The whole package array goes out in one intent, addressed to all users, under the list extra
     * instead of the single-package extra.
     */
    private void broadcastPackageListChange(String[] packages, int status) {
        if (isReady) {
            Intent intent = new Intent("mom.action.PACKAGE_CHANGE");
            intent.putExtra("mom.action.extra.status", status);
            intent.putExtra("mom.action.extra.package.list", packages);
            intent.putExtra("mom.action.extra.user", UserHandle.USER_ALL);

            mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        }
    }

    /**
     * Statuses come from UserChangeReceiver: 0 added, 1 removed, 2 switched.
     */
    private void broadcastUserChange(int status, int userId) {
        if (isReady) {
            Intent intent = new Intent("mom.action.USER_CHANGE");
            intent.putExtra("mom.action.extra.status", status);
            intent.putExtra("mom.action.extra.user", userId);

            mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        }
    }

    /**
     * A controller that implements IPackageBasedController is notified through that interface
     * only. Only controllers without it are checked for IPermissionController.
     */
    final void onPackageStatusChange(int uid, String packageName, int status) {
        // notify all controller there is package status change
        for (Map.Entry<Integer, ControllerBase> entry : controllers.entrySet()) {
            ControllerBase controller = entry.getValue();
            if (controller instanceof IPackageBasedController) {
                ((IPackageBasedController)controller).onPackageStatusChange(uid, packageName, status);
            } else if (controller instanceof IPermissionController) {
                ((IPermissionController)controller).onPackageStatusChange(uid, packageName, status);
            }
        }

        // Status 1 for a registered control app clears every controller's settings. Status 0 lets
        // the permission controller start a control app for that appId if needed. The package name
        // is first turned into an appId by LicenseChecker.
        if (status == 1) {
            int appId = LicenseChecker.getAppId(packageName);
            if (ControlAppRegistry.isControlApp(appId))
            {
                clearAllControllerSettings();
            }
        } else if(status == 0) {
            int appId = LicenseChecker.getAppId(packageName);
            permissionPolicy.startControlAppIfNeeded(appId);
        }
    }

    /**
     * The value named uid here is the user handle from the broadcast. It is passed unchanged to
     * each controller's onUserStatusChange.
     */
    private void notifyUserStatusChanged(int uid, int status) {
        Log.d(TAG, "User Status Changed, userId: " + uid + " status: " + status);

        for (Map.Entry<Integer, ControllerBase> entry : controllers.entrySet()) {
            ControllerBase controller = entry.getValue();
            if (controller instanceof IPackageBasedController) {
                ((IPackageBasedController)controller).onUserStatusChange(uid, status);
            } else if (controller instanceof IPermissionController) {
                ((IPermissionController)controller).onUserStatusChange(uid, status);
            }
        }
    }

    @Override
    public void registerManagerApListener(int controllerId, IBinder listener) {
        // The permission controller's listener (id 0) needs an attached caller. Every other id
        // needs a license.
        if (controllerId == 0) {
            checkAttached("registerManagerApListener()");
        } else {
            checkLicense("registerManagerApListener()");
        }

        ControllerBase controller = getController(controllerId);
        Log.d(TAG, "registerManagerApListener() controllerID: " + controllerId + " listener: " + listener);
        // Registering again for the same controller is left to the controller. An unknown id only
        // logs an error.
        if (controller != null) {
            controller.registerManagerApListener(listener);
        } else {
            Log.e(TAG, "registerManagerApListener() failed!");
        }
    }

    @Override
    public int triggerManagerApListener(int controllerId, Bundle arg, int policy) {
        // Only callers with a uid below 10000 may trigger. The return value is 0 when the
        // controller or its listener is missing. Otherwise it is whatever ListenerDispatcher
        // returns for the given default policy.
        checkUid("triggerManagerApListener");

        int ret = 0;
        ControllerBase controller = getController(controllerId);
        Log.d(TAG, "triggerManagerApListener() controllerID: " + controllerId + " defaultResult: " + policy);
        if (controller != null) {
            IBinder listener = controller.getManagerApListener();
            if (listener != null) {
                ret = ListenerDispatcher.dispatch(controllerId, listener, arg, policy);
            } else {
                Log.e(TAG, "Trigger null listener!");
            }
        } else {
            Log.e(TAG, "triggerManagerApListener() failed!");
        }

        return ret;
    }

    @Override
    public void triggerManagerApListenerAsync(int controllerId, Bundle arg, int policy, IBinder callback) {
        checkUid("triggerManagerApListenerAsync");
        // With a null callback nothing is dispatched, because the result would have nowhere to go.
        if (callback == null) {
            Log.e(TAG, "triggerManagerApListenerAsync() with null callback");
        } else {
            ControllerBase controller = getController(controllerId);
            Log.d(TAG, "triggerManagerApListenerAsync() controllerID: " + controllerId + " defaultResult: " + policy);
            if (controller != null) {
                IBinder listener = controller.getManagerApListener();
                if (listener != null) {
                    // The result is delivered later through callback instead of being returned.
                    // Any threading is left to ListenerDispatcher.
                    ListenerDispatcher.dispatchAsync(controllerId, listener, arg, policy, callback);
                } else {
                    Log.e(TAG, "Trigger null listener!");
                }
            } else {
                Log.e(TAG, "triggerManagerApListener() failed!");
            }
        }
    }

    @Override
    public void enablePermissionController(boolean enable) {
        checkAttached("enablePermissionController()");
        Log.d(TAG, "enablePermissionController() enable: " + enable);
        // Only attached callers reach this line, because checkAttached throws first.
        permissionPolicy.enableController(enable);
    }
    @Override
    public List<Permission> getPackageGrantedPermissions(String packageName) {
        checkLicense("getPackageGrantedPermissions()");
        // Looks up permissions for the package under the calling user's id, not the raw uid.
        return permissionPolicy.getPermissions(UserHandle.getCallingUserId(), packageName);
    }

    @Override
    public void setPermissionRecord(PermissionRecord record) {
        checkAttached("setPermissionRecord()");
        permissionPolicy.setPermissionRecord2(UserHandle.getCallingUserId(), record);
    }

    @Override
    public void setPermissionRecords(List<PermissionRecord> records) {
        checkAttached("setPermissionRecords()");
        // Adds or replaces records in the caller's user cache without clearing it first.
        // setPermissionCache below clears first.
        permissionPolicy.setPermissionCache2(UserHandle.getCallingUserId(), records);
    }

    @Override
    public void setPermissionCache(List<PermissionRecord> records) {
        checkAttached("setPermissionCache()");
        // Clearing must come before setting. The other order would wipe the records that were just
        // set.
        permissionPolicy.clearUserCache(UserHandle.getCallingUserId());
        permissionPolicy.setPermissionCache2(UserHandle.getCallingUserId(), records);
    }

    @Override
    public String getParentPermission(String child) {
        return permissionPolicy.getParentPermission(child);
    }

    @Override
    public int checkPermission(String permission, int appId) {
        checkUid("checkPermission()");
        // Passes null data. checkPermissionWithData is the same call with a Bundle.
        return permissionPolicy.checkPermission(permission, appId, null);
    }

    @Override
    public void checkPermissionAsync(String permission, int appId, IRequestedPermissionCallback callback) {
        checkUid("checkPermissionAsync()");
        // The decision comes back through callback instead of being returned.
        permissionPolicy.checkPermissionAsync(permission, appId, null, callback);
    }

    @Override
    public int checkPermissionWithData(String permission, int appId, Bundle data) {
        checkUid("checkPermissionWithData()");
        return permissionPolicy.checkPermission(permission, appId, data);
    }

    @Override
    public void checkPermissionAsyncWithData(String permission, int appId, Bundle data,
            IRequestedPermissionCallback callback) {
        checkUid("checkPermissionAsyncWithData()");
        permissionPolicy.checkPermissionAsync(permission, appId, data, callback);
    }

    @Override
    public long getUserConfirmTime(int controllerId, long timeBound) {
        checkUid("getUserConfirmTime");
        long timeStamp = 0;
        // The controllerId argument is treated as a user id here. -10000 returns 0 without asking
        // the permission controller.
        if (controllerId == -10000) {
            Log.w(TAG, "getUserConfirmTime() skipped because of null user id");
        } else {
            timeStamp = permissionPolicy.getUserConfirmTime(controllerId, timeBound);
            Log.d(TAG, "getUserConfirmTime() at User(" + controllerId + ") timeBound: " + timeBound + " totalTime: " + timeStamp);
        }
        return timeStamp;
    }

    @Override
    public List<ReceiverRecord> getBootReceiverList() {
        checkLicense("getBootReceiverList()");
        // The boot-receiver calls pass the raw calling uid, not a user id, and leave its meaning
        // to the controller.
        int callingUid = Binder.getCallingUid();
        return bootReceiverController.getBootReceiverList(callingUid);
    }

    @Override
    public void setBootReceiverEnabledSetting(String packageName, boolean enabled) {
        checkLicense("setBootReceiverEnabledSetting()");
        int callingUid = Binder.getCallingUid();
        bootReceiverController.setEnabledSetting(callingUid, packageName, enabled);
    }

    @Override
    public void setBootReceiverEnabledSettings(List<ReceiverRecord> enabledSettings) {
        checkLicense("setBootReceiverEnabledSettings()");
        int callingUid = Binder.getCallingUid();
        bootReceiverController.setEnabledSettings(callingUid,enabledSettings);
    }

    @Override
    public boolean getBootReceiverEnabledSetting(String packageName) {
        checkLicense("getBootReceiverEnabledSetting()");
        int callingUid = Binder.getCallingUid();
        return bootReceiverController.getEnabledSetting(callingUid, packageName);
    }

    @Override
    public void filterReceiver(Intent intent, List<ResolveInfo> list, int userId) {
        checkUid("filterReceiver()");
        // just forward to the controller
        bootReceiverController.filterReceiver(intent.getAction(), list, userId);
    }

    @Override
    public void startMonitorBootReceiver(String packageName) {
        // The package name is included in the SecurityException message if the uid check fails.
        checkUid("startMonitorBootReceiver(" + packageName + ")");
        bootReceiverController.startMonitor(packageName);
    }

    @Override
    public void stopMonitorBootReceiver(String packageName) {
        checkUid("stopMonitorBootReceiver(" + packageName + ")");
        bootReceiverController.stopMonitor(packageName);
    }

    @Override
    public void forceStopPackage(String packageName) {
        checkLicense("forceStopPackage()");
        // The service's own identity is used while the package controller works, and the caller's
        // identity is put back afterwards. The license was already checked against the caller.
        long currentId = Binder.clearCallingIdentity();
        packageController.forceStopPackage(packageName);
        Binder.restoreCallingIdentity(currentId);
    }

    @Override
    public void installPackage(Uri packageUri, IPackageInstallCallback callback) {
        checkLicense("installPackage()");
        // As with forceStopPackage, the install runs under the service's identity. Its outcome is
        // reported through callback.
        long currentId = Binder.clearCallingIdentity();
        packageController.installPackage(packageUri, callback);
        Binder.restoreCallingIdentity(currentId);
    }

    @Override
    public void deletePackage(String packageName) {
        checkLicense("deletePackage()");
        // The delete also runs under the service's own identity. The caller's identity is put back
        // once packageController.deletePackage returns.
        long currentId = Binder.clearCallingIdentity();
        packageController.deletePackage(packageName);
        Binder.restoreCallingIdentity(currentId);
    }


    @Override
    public void setFirewallPolicy(int uid, int familyOrType, boolean enableIt)
    {
        checkLicense("setFirewallPolicy()");
        // Passes the target uid and the family-or-type value unchanged to the firewall controller.
        firewallController.setFirewallPolicy(uid, familyOrType, enableIt);
    }

    @Override
    public void cancelNotification(String pkg)
    {
        checkLicense("cancelNotification()");
        notificationController.cancelNotification(pkg);
    }

    @Override
    public void setNotificationEnabledSetting(String target, boolean enabledOrDisabled)
    {
        checkLicense("setNotificationEnabledSetting()");
        notificationController.setNotificationEnabledSetting(target, enabledOrDisabled);
    }

    @Override
    public boolean getNotificationEnabledSetting(String target) {
        // Reading a notification setting needs a uid below 10000, while changing one needs a
        // license.
        checkUid("getNotificationEnabledSetting()");
        return notificationController.getNotificationEnabledSetting(target);
    }

    @Override
    public void setNotificationCache(List<NotificationCacheRecord> records) {
        checkLicense("setNotificationCache()");

        // The cache records are handed as given to the notification controller.
        notificationController.setNotificationCache(records);
    }

    @Override
    public void enableInterceptionController(boolean enable) {
        checkLicense("enableInterceptionController()");
        Log.d(TAG, "enableInterceptionController() enable: " + enable);
        // Only licensed callers can turn interception on or off. Reading the state needs a uid
        // below 10000.
        interceptionController.enableController(enable);
    }

    @Override
    public boolean getInterceptionEnabledSetting() {
        checkUid("getInterceptionEnabledSetting()");
        return interceptionController.isControllerEnabled();
    }

    /**
     * Runs on the handler thread. For each event, controllers are notified before the broadcast
     * goes out. A missing EXTRA_USER_HANDLE gives -10000.
     */
    private class UserChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_SWITCHED.equals(intent.getAction())) {
                int uid = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -10000);
                // A switch is reported as status 2 to the controllers and in the USER_CHANGE
                // broadcast.
                notifyUserStatusChanged(uid, 2);
                broadcastUserChange(2, uid);
            } else if (Intent.ACTION_USER_REMOVED.equals(intent.getAction())) {
                int uid = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -10000);
                // A removal is reported as status 1 to the controllers and in the broadcast.
                notifyUserStatusChanged(uid, 1);
                broadcastUserChange(1, uid);
            } else if (Intent.ACTION_USER_ADDED.equals(intent.getAction())) {
                int uid = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -10000);
                // An addition is reported as status 0 to the controllers and in the broadcast.
                notifyUserStatusChanged(uid, 0);
                broadcastUserChange(0, uid);
            }
        }
    }

}
