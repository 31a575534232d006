/*
 * Decides whether an app uid may use a permission from cached per-user permission states, and lets
 * control clients attach per user to answer user-confirm requests. User and package status
 * callbacks build, purge or drop each user's PermissionCache entries. Records set before their
 * package is cached wait in pendingSettings until a later package event replays them.
 * checkPermission or checkPermissionAsync hands off to checkPermissionInternal, which picks a
 * package, and checkPermissionForPackage maps its cached status to a result, calling the manager
 * listener through ListenerDispatcher for deny and user-confirm states. Attached clients live as
 * ManagerControlTokens per user under the attachedTokens lock, and attach compares identities to
 * choose which ones are enabled. broadcastStatus and the control-app starts use mContext, so
 * systemReady must run before them.
 */
package com.mediatek.mom;

import android.app.IActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.UserInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IUserManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.mediatek.common.mom.IMobileConnectionCallback;
import com.mediatek.common.mom.IRequestedPermissionCallback;
import com.mediatek.common.mom.Permission;
import com.mediatek.common.mom.PermissionRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PermissionController extends MultiUserControllerBase implements
        IPermissionController {

    private static final String TAG = "PermissionController";

    // Check results
    private static final int PERMISSION_GRANTED = 0;
    private static final int PERMISSION_DENIED = -1;
    /**
     * Returned for a stored deny status and for a user-confirm check that is already in progress.
     * It is also passed to ListenerDispatcher.dispatch in both manager calls.
     */
    private static final int PERMISSION_DENIED_BY_REQUEST = -2;

    // Permission status
    private static final int PERM_STATUS_GRANT = 0;
    private static final int PERM_STATUS_DENY = 1;
    /**
     * CHECKING is forced onto any permission whose flag carries the user-confirm bit at check
     * time, whatever status is stored.
     */
    private static final int PERM_STATUS_CHECKING = 2;

    // Manager change broadcast status
    private static final int CONTROLLER_ATTACHED = 0;
    /**
     * Sent as the mom.action.extra.status extra of the mom.action.PERM_MGR_CHANGE broadcast.
     */
    private static final int CONTROLLER_DETACHED = 1;

    /**
     * Static and set by enableController, so enabling the controller also turns on the per-check
     * logs printed by debugLog.
     */
    private static boolean DEBUG = false;

    /**
     * Created once by getInstance. Later calls return the same instance and ignore the helper they
     * pass.
     */
    private static ControllerBase sController = null;

    private IActivityManager activityManager = null;
    private IPackageManager packageManager = null;
    private IUserManager userManager = null;
    private Context mContext = null;

    private PermissionCache permissionCache = null;
    private UserConfirmStore confirmStore = null;
    private ControlAppRegistry controlAppRegistry = null;

    /**
     * Holds the boolean from the most recent initUserCache call, and every initCache call
     * overwrites it. While it is false, checks grant everything and handleInitCache2 caches
     * nothing.
     */
    private boolean ready = false;
    private boolean systemReady = false;

    private PackageController packageHelper = null;

    /**
     * Only the IPO preboot action is added, in systemReady, before the PreBootReceiver is
     * registered with this filter.
     */
    IntentFilter receiverFilter = new IntentFilter();

    // control tokens by user id
    private Map<Integer, List<ManagerControlToken>> attachedTokens = new HashMap<Integer, List<ManagerControlToken>>();

    /**
     * The service handles are fetched before initCacheForAllUsers because that call reads
     * userManager right away. Building the singleton therefore also builds the cache for every
     * user.
     */
    private PermissionController(PackageController helper) {
        permissionCache = PermissionCache.getInstance();
        confirmStore = UserConfirmStore.getInstance();
        controlAppRegistry = ControlAppRegistry.getInstance();

        packageManager = getPackageManagerService();
        activityManager = getActivityManagerService();
        userManager = getUserManagerService();

        packageHelper = helper;

        initCacheForAllUsers();
    }

    /**
     * If getUsers throws RemoteException, no user is cached and ready keeps its earlier value.
     */
    private void initCacheForAllUsers() {
        try {
            // all full users, dying ones included (excludePartial, excludeDying, excludePreCreated)
            List<UserInfo> users = userManager.getUsers(true, false, true);

            for (UserInfo user : users) {
                initCache(user.id, PackageController
                        .getInstalledPackages(user.id));
                Log.d(TAG, "initCacheForAllUser() for User(" + user.id + ")");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "getUsers() failed! ", e);
        }
    }

    public static final ControllerBase getInstance(PackageController helper) {
        if (sController == null) {
            sController = new PermissionController(helper);
            Log.d(TAG, "Create MobileManagerController: PermissionController");
        }

        return sController;
    }

    @Override
    public void systemReady(Context context) {
        mContext = context;

        startControlAppsForAllUsers();

        // need care IPO bootup
        receiverFilter.addAction("android.intent.action.ACTION_PREBOOT_IPO");
        // The receiver starts the control apps again when the IPO preboot action arrives.
        context.registerReceiver(new PreBootReceiver(), receiverFilter);

        systemReady = true;
    }

    /**
     * Elements of getUserIds are cast to Integer, so the registry must hold user ids as Integer
     * values.
     */
    private void startControlAppsForAllUsers() {
        Iterator iterator = controlAppRegistry.getUserIds().iterator();

        while (iterator.hasNext()) {
            startControlAppForUser((Integer) iterator.next());
        }
    }

    /**
     * Unlike the all-users loop, this asks the static hasControlApp first and skips users without
     * a registered control app.
     */
    public void startControlAppIfNeeded(int userId) {
        if (ControlAppRegistry.hasControlApp(userId)) {
            startControlAppForUser(userId);
        }
    }

    /**
     * A start is attempted only when the registered package is found and a service class name is
     * registered. The intent names that class explicitly and carries the boolean extra
     * start_service_by_moms set to true.
     */
    private void startControlAppForUser(int userId) {
        if (mContext != null) {
            String name = controlAppRegistry.getPackageName(userId);
            String service = controlAppRegistry.getServiceName(userId);

            if (PackageController.findPackage(name) != null
                    && service != null) {
                Intent intent = new Intent();
                intent.setClassName(name, service);
                intent.putExtra("start_service_by_moms", true);

                mContext.startService(intent);
                Log.d(TAG, "initPermControlAp(" + name + ")");
            } else {
                Log.w(TAG, "initPermControlAp(" + name + ") skipped!");
            }
        } else {
            Log.e(TAG, "initPermControlAp() failed due to null context");
        }
    }

    @Override
    public void onUserStatusChange(int userId, int status) {
        switch (status) {
            case 0 :
                if (!isValidUserId(userId)) {
                    break;
                }

                Log.d(TAG, "Init cache for User(" + userId + ")");

                // initCache also replaces ready with this user's result.
                initCache(userId, PackageController.getInstalledPackages(userId));
                break;

            case 1 :
                if (!isValidUserId(userId)) {
                    break;
                }

                Log.d(TAG, "Remove cache for User(" + userId + ")");
                permissionCache.removeUser(userId);
                // Tokens are dropped without calling their callbacks or sending a detach
                // broadcast.
                clearTokens(userId);
                break;

            case 2 :
                if (!isValidUserId(userId)) {
                    break;
                }

                Log.d(TAG, "Purn cache for User(" + userId + ")");
                purgeCache(userId, PackageController.getInstalledPackages(userId));
                break;

            default :
                break;
        }
    }

    @Override
    public void onPackageStatusChange(int uid, String packageName, int status) {
        // The user id comes from the uid, so the same package name is handled separately in each
        // user.
        int userId = UserHandle.getUserId(uid);

        Log.d(TAG, "onPackageStatusChange() status: " + status + " packageName: " + packageName
                + " at User(" + userId + ")");

        if (!isValidUserId(userId)) {
            return;
        }

        switch (status) {
            // Status 0 and status 2 both cache the package again through handleInitCache2.
            case 0 :
            case 2 :
                handleInitCache2(packageName, userId);
                break;

            case 1 :
                permissionCache.removePackage(userId, packageName);
                Log.d(TAG, "Remove cache for " + packageName + " at User(" + userId + ")");

                // Only the user's enabled token is checked. If the package registered for its
                // identity is the one removed, detach is called with the uid passed in here, which
                // removes a token only when that uid holds one that is enabled.
                ManagerControlToken t = getEnabledToken(userId);
                if (t != null
                        && packageName.equals(controlAppRegistry
                                .getPackageName(t.getIdentity()))) {
                    Log.d(TAG, "Uninstall Permission Control App: " + packageName + " at User("
                            + userId + ")");
                    detach(uid);
                }

                break;

            case 3 :
                // Status 3 acts only when the package has no cached permissions yet. In that case
                // it caches the package and then replays any records queued for that package name.
                if (null == permissionCache.getPermissions(userId, packageName)) {
                    handleInitCache2(packageName, userId);

                    // set pending settings
                    synchronized (pendingSettings) {
                        if (pendingSettings.containsKey(packageName)) {
                            Log.d(TAG, "Set pending settings for package: " + packageName);
                            List<PermissionRecord> records = pendingSettings.remove(packageName);
                            for (PermissionRecord record : records) {
                                setPermissionRecord2(userId, record);
                            }
                        }
                    }
                }

                break;

            case 4 :
                break;

            default :
                Log.e(TAG, "Unkown package status!");
                break;
        }
    }

    /**
     * Nothing is cached for system apps or while ready is false. A package left uncached has no
     * Permission entry, and checkPermissionForPackage treats that as unmonitored and grants.
     */
    private void handleInitCache2(String packageName, int userId) {
        Log.d(TAG, "handleInitCache(" + packageName + ") at User(" + userId + ")");

        if (isValidUserId(userId)) {
            if (ready) {
                PackageInfo info = PackageController.getPackageInfo(userId, packageName);

                if (info != null) {
                    if (!PackageController.isSystemApp(info.applicationInfo)) {
                        permissionCache.cachePackage(userId, info);
                    } else {
                        Log.d(TAG, "Ignore system application");
                    }
                } else {
                    Log.e(TAG, "null pkgInfo when package added / removed");
                }
            } else {
                Log.d(TAG, "handleInitCache() not ready!");
            }
        }
    }

    @Override
    public synchronized void enableController(boolean enable) {
        super.enableController(enable);
        Log.d(TAG, Binder.getCallingUid() + " enableController() enable: "
                + enable + " at User(" + UserHandle.getCallingUserId() + ")");

        if (null == getManagerApListener() && enable) {
            throw new IllegalArgumentException("Enable permission controller "
                    + "without register listener!");
        }

        DEBUG = enable;
    }

    public long getUserConfirmTime(int userId, long timeout) {
        return confirmStore.getConfirmTime(userId, timeout);
    }

    /**
     * currentIdentity comes from the caller and is compared with the client's identity. A higher
     * identity takes over the user, an equal one reconnects, and a lower one is parked as a
     * disabled token with false returned.
     */
    public boolean attach(IMobileConnectionCallback callback, int clientUid,
            int currentIdentity, int identity) {
        int appId = UserHandle.getAppId(clientUid);
        int userId = UserHandle.getUserId(clientUid);

        // Only identities with a registered control app may attach. Otherwise false is returned
        // and no token changes.
        if (controlAppRegistry.hasControlApp(identity)) {
            synchronized (attachedTokens) {
                // An enabled token for this exact uid means the client is already active, so true
                // is returned before any identity comparison.
                ManagerControlToken token = findToken(clientUid, true);

                if (token != null) {
                    Log.d(TAG, "Already attached from uid: " + clientUid);
                    return true;
                }

                // The per-user list is created before branching because every branch may add a
                // token to it.
                List<ManagerControlToken> tokens = attachedTokens.get(userId);
                if (tokens == null) {
                    tokens = new ArrayList<ManagerControlToken>();
                    attachedTokens.put(userId, tokens);
                }

                // Example: currentIdentity 1 and identity 2 take this branch.
                // disconnectOtherTokens disables and ends every other enabled token of the user,
                // then broadcasts this uid as attached.
                if (identity > currentIdentity) {
                    // Newer version connect to older version

                    // end all the active connections
                    disconnectOtherTokens(clientUid, true);

                    // attach the control token
                    token = findToken(clientUid, false);

                    // A disabled token left for this uid by an earlier lower-identity attach is
                    // reused with the new callback instead of adding a duplicate. It keeps its
                    // stored identity.
                    if (token != null) {
                        Log.d(TAG,
                                "Attach an exist manager control token from uid: "
                                        + clientUid + " with identity: "
                                        + identity);

                        token.setCallback(callback);
                    } else {
                        Log
                                .d(
                                        TAG,
                                        "Attach a new manager control token from uid: "
                                                + clientUid
                                                + " with identity: "
                                                + identity);

                        token = new ManagerControlToken(clientUid, identity,
                                callback);
                        tokens.add(token);
                    }

                    // The token is enabled only after the others are disabled, so getEnabledToken,
                    // which returns the first enabled token in list order, finds this one.
                    token.setEnabled(true);

                    return true;
                } else if (identity == currentIdentity) {
                    // the same version reconnect
                    token = findToken(clientUid, false);

                    // With an equal identity, this uid's token is reused or added and enabled
                    // without disabling others or broadcasting. Two tokens of one user can then be
                    // enabled, and getEnabledToken returns the earlier one in the list.
                    if (token != null) {
                        token.setCallback(callback);
                    } else {
                        Log.d(TAG, "Attach new uid " + clientUid
                                + " with existing identity: " + identity);
                        token = new ManagerControlToken(clientUid, identity,
                                callback);
                        tokens.add(token);
                    }

                    token.setEnabled(true);

                    return true;
                } else {
                    // Old version connect to newer version
                    Log.w(TAG, "Attach failed due to minor identity: "
                            + identity);

                    // create a disabled token for older version connection
                    token = findToken(clientUid, false);

                    // With a lower identity, the token is kept or stored disabled with the new
                    // callback, so a later detach of the enabled client reaches it through
                    // resumeOtherTokens. The constructor already leaves a new token disabled.
                    if (token != null) {
                        token.setCallback(callback);
                        token.setEnabled(false);
                    } else {
                        tokens.add(new ManagerControlToken(clientUid,
                                identity, callback));
                    }

                    return false;
                }
            }
        } else {
            Log.e(TAG, "Attach failed with invalid uid: " + clientUid
                    + " identity: " + identity);
        }

        return false;
    }

    /**
     * Only an enabled token for this exact uid is removed. A disabled token or an unknown uid
     * changes nothing. No remaining token is re-enabled here, because resumeOtherTokens only
     * notifies and broadcasts.
     */
    public void detach(int uid) {
        int userId = UserHandle.getUserId(uid);

        synchronized (attachedTokens) {
            ManagerControlToken token = findToken(uid, true);

            if (token != null) {
                Log.d(TAG, "detach control token from uid: " + uid
                        + " with identity: " + token.getIdentity());
                List<ManagerControlToken> tokens = attachedTokens.get(userId);
                tokens.remove(token);

                // resume older version
                resumeOtherTokens(uid);

                // An emptied list is removed so that lookups see no entry for the user at all.
                if (tokens.size() == 0) {
                    attachedTokens.remove(userId);
                }
            }
        }
    }

    /**
     * Returns true only when this uid holds an enabled token. A parked disabled token from a lower
     * identity fails.
     */
    public boolean checkAttachment2(int uid) {
        boolean pass = true;

        synchronized (attachedTokens) {
            ManagerControlToken token = findToken(uid, true);

            if (token == null) {
                Log.d(TAG, "checkAttachment() failed with uid: " + uid);
                pass = false;
            }
        }

        return pass;
    }

    /**
     * Matches the full uid, not the app id, together with the requested enabled state, and returns
     * the first match in list order. The lock is reentrant for callers that already hold it.
     */
    private ManagerControlToken findToken(int uid, boolean enableStatus) {
        synchronized (attachedTokens) {
            int userId = UserHandle.getUserId(uid);
            int appId = UserHandle.getAppId(uid);
            List<ManagerControlToken> tokens = attachedTokens.get(userId);

            if (tokens != null) {
                for (ManagerControlToken token : tokens) {
                    if (token.getUid() == uid && token.isEnabled() == enableStatus) {
                        return token;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Returns the identity of the user's enabled token for any uid in that user, or 0 when no
     * token is enabled.
     */
    public int getIdentity(int uid) {
        int userId = UserHandle.getUserId(uid);
        ManagerControlToken token = getEnabledToken(userId);

        return (token != null) ? token.getIdentity() : 0;
    }

    public ManagerControlToken getEnabledToken(int userId) {
        synchronized (attachedTokens) {
            List<ManagerControlToken> tokens = attachedTokens.get(userId);

            if (tokens != null && tokens.size() > 0) {
                for (ManagerControlToken token : tokens) {
                    if (token.isEnabled()) {
                        return token;
                    }
                }
            }

            return null;
        }
    }

    /**
     * With terminate true, each token disabled here gets onConnectionEnded. Its boolean result is
     * ignored, so a dead callback does not stop the loop. The ATTACHED broadcast for uid is sent
     * after the lock is released, even when the user had no other token.
     */
    private void disconnectOtherTokens(int uid, boolean terminate) {
        int userId = UserHandle.getUserId(uid);

        synchronized (attachedTokens) {
            List<ManagerControlToken> tokens = attachedTokens.get(userId);

            if (tokens != null) {
                for (ManagerControlToken token : tokens) {
                    if (token.getUid() != uid && token.isEnabled()) {
                        token.setEnabled(false);

                        if (terminate) {
                            Log.d(TAG, "[MoMS >> MoMA] onConnectionEnded() start "
                                    + "with uid: " + token.getUid()
                                    + " identity: " + token.getIdentity());

                            token.notifyConnectionEnded();

                            Log.d(TAG, "[MoMS << MoMA] onConnectionEnded() end "
                                    + "with uid: " + token.getUid()
                                    + " identity: " + token.getIdentity());
                        }

                        Log.d(TAG, "Broadcast DETACHED a permission manager("
                                + token.getUid() + ") at User(" + userId + ")");
                        broadcastStatus(CONTROLLER_DETACHED, token.getUid(), userId);
                    }
                }
            }
        }

        Log.d(TAG, "Broadcast ATTACHED a permission manager(" + uid
                + ") at User(" + userId + ")");
        broadcastStatus(CONTROLLER_ATTACHED, uid, userId);
    }

    /**
     * The DETACHED broadcast for the departing uid is sent before the lock is taken. Every
     * disabled token of the user is then told to resume, but nothing here enables it; only attach
     * sets a token enabled.
     */
    private void resumeOtherTokens(int detached) {
        int userId = UserHandle.getUserId(detached);

        Log.d(TAG, "Broadcast DETACHED a permission manager(" + detached
                + ") at User(" + userId + ")");
        broadcastStatus(CONTROLLER_DETACHED, detached, userId);

        synchronized (attachedTokens) {
            List<ManagerControlToken> tokens = attachedTokens.get(userId);

            if (tokens != null) {
                for (ManagerControlToken token : tokens) {
                    if (token.getUid() != detached && !token.isEnabled()) {
                        Log.d(TAG, "[MoMS >> MoMA] onConnectionResume() start "
                                + "with uid: " + token.getUid() + " identity: "
                                + token.getIdentity());

                        token.notifyConnectionResume();

                        Log.d(TAG, "[MoMS << MoMA] onConnectionResume() end "
                                + "with uid: " + token.getUid() + " identity: "
                                + token.getIdentity());
                    }
                }
            }
        }
    }

    private void clearTokens(int userId) {
        synchronized (attachedTokens) {
            if (attachedTokens.containsKey(userId)) {
                Log.d(TAG, "Clear control token(s) for User(" + userId + ")");
                attachedTokens.remove(userId);
            }
        }
    }

    /**
     * Registered in systemReady to start the control apps again for every registered user.
     */
    private class PreBootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.ACTION_PREBOOT_IPO".equals(intent.getAction())) {
                startControlAppsForAllUsers();
            }
        }
    }

    /**
     * Sent as the given user with the status and the uid as extras. It dereferences mContext, so
     * it needs systemReady to have run.
     */
    private void broadcastStatus(int status, int uid, int userId) {
        Intent intent = new Intent("mom.action.PERM_MGR_CHANGE");
        intent.putExtra("mom.action.extra.status", status);
        intent.putExtra("mom.action.extra.uid", uid);

        mContext.sendBroadcastAsUser(intent, new UserHandle(userId));
    }

    private void purgeCache(int userId, List<PackageInfo> packages) {
        permissionCache.purgeUserCache(userId, packages);
    }

    /**
     * ready takes the boolean that initUserCache returns for this user and replaces any earlier
     * value, including one set for another user.
     */
    private void initCache(int userId, List<PackageInfo> packages) {
        ready = permissionCache.initUserCache(userId, packages);
    }

    /**
     * A null or empty package name returns null without touching the cache. Otherwise the cache's
     * answer is returned, which may be null for an uncached package.
     */
    public List<Permission> getPermissions(int userId, String packageName) {
        List<Permission> perms = null;

        if (null != packageName && packageName.length() > 0) {
            perms = permissionCache.getPermissions(userId, packageName);
        } else {
            Log.d(TAG, "Invalid packageName: " + packageName);
        }

        return perms;
    }

    /**
     * Holds records for packages not yet cached. It is keyed by package name only, not by user, so
     * package status 3 replays them for whichever user the package then appears in.
     */
    private Map<String, List<PermissionRecord>> pendingSettings = new HashMap<String, List<PermissionRecord>>();

    /**
     * A cached permission takes the record's status unless its user-confirm bit is set. An
     * uncached one is queued only when packageHelper reports a permission package; anything else
     * is logged and dropped. An invalid user id takes the same path as a null record.
     */
    public void setPermissionRecord2(int userId, PermissionRecord record) {
        if (null != record && isValidUserId(userId)) {
            Permission p = permissionCache.getPermission(userId,
                    record.mPackageName, record.mPermissionName);

            // Example: flag 5 gives 5 & 4 = 4, so the record is ignored. Flag 3 gives 3 & 4 = 0,
            // so the status is applied.
            if (p != null) {
                // 4: user-confirm flag
                if ((p.getFlag() & 4) == 0) {
                    // update perm status
                    p.setStatus(record.getStatus());
                    Log.d(TAG, Binder.getCallingUid() + " Set User(" + userId + ") "
                            + record.toString());
                } else {
                    Log.w(TAG, "Ignore setting user-confirm permission record:" + record.toString());
                }
            } else {
                if (packageHelper.isPermissionPackage(record.mPackageName)) {
                    Log.d(TAG, Binder.getCallingUid() + "Set pending " + record.toString());

                    synchronized (pendingSettings) {
                        // The record is appended to an existing queue, so several records for one
                        // package wait together and replay in arrival order.
                        if (pendingSettings.containsKey(record.mPackageName)) {
                            pendingSettings.get(record.mPackageName).add(
                                    record);
                        } else {
                            List<PermissionRecord> records = new ArrayList<PermissionRecord>();
                            records.add(record);
                            pendingSettings.put(record.mPackageName, records);
                        }
                    }
                } else {
                    Log
                            .e(TAG, "Unknown permission setting: "
                                    + record.toString());
                }
            }
        } else {
            Log.w(TAG, Binder.getCallingUid()
                    + "setPermissionRecord() with null record!");
        }
    }

    /**
     * Applies each record through setPermissionRecord2, which logs and skips a null entry.
     */
    public void setPermissionCache2(int userId, List<PermissionRecord> settings) {
        if (settings != null) {
            for (PermissionRecord record : settings) {
                setPermissionRecord2(userId, record);
            }
        } else {
            Log.w(TAG, "setPermissionCache() with null setting!");
        }
    }

    public void clearUserCache(int userId) {
        if (isValidUserId(userId)) {
            permissionCache.clearUser(userId);
        }
    }

    /**
     * Looks the name up with getPermissionByName and returns that Permission's mPermissionName, or
     * null when nothing is found.
     */
    public String getParentPermission(String name) {
        Permission p = permissionCache.getPermissionByName(name);

        if (null != p) {
            return p.mPermissionName;
        } else {
            return null;
        }
    }

    /**
     * Returns 0, which is granted, whenever the controller is disabled or ready is false. App ids
     * up to Process.SYSTEM_UID (1000) are granted directly. For example, uid 1010123 in user 10
     * has app id 10123 and goes on to the full check.
     */
    public int checkPermission(String permission, int uid, Bundle data) {
        if (isControllerEnabled() && ready) {
            logCheck(uid, permission, "checkPermission START");

            int appId = UserHandle.getAppId(uid);

            // check if system uid
            if (appId <= Process.SYSTEM_UID) {
                logCheck(uid, permission, "checkPermision GRANTED with system uid");
                return 0;
            }

            return checkPermissionInternal(permission, uid, data, null);
        }

        return 0;
    }

    /**
     * Uses the same gates as checkPermission, but every outcome is reported through the callback.
     * A null callback throws before any gate is tested.
     */
    public void checkPermissionAsync(String permission, int uid, Bundle data,
            IRequestedPermissionCallback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("Async check with null callback");
        }

        if (isControllerEnabled() && ready) {
            logCheck(uid, permission, "checkPermissionAsync START");
            int appId = UserHandle.getAppId(uid);

            // check if system uid
            if (appId <= Process.SYSTEM_UID) {
                logCheck(uid, permission, "checkPermisionAsync GRANTED with system uid");
                notifyResult(callback, permission, uid, PERMISSION_GRANTED);
                return;
            }

            checkPermissionInternal(permission, uid, data, callback);
        } else {
            notifyResult(callback, permission, uid, PERMISSION_GRANTED);
        }
    }

    /**
     * Everything is granted when there is no manager listener. The packages of the uid's app id
     * are looked up. None means unmonitored, one package is checked directly, and several are
     * narrowed with findRecord to the package that has a record for this permission. A
     * RemoteException from the package manager also grants.
     */
    private int checkPermissionInternal(String permission, int uid, Bundle data,
            IRequestedPermissionCallback callback) {
        try {
            if (getManagerApListener() == null) {
                logCheck(uid, permission,
                        "checkPermission GRANTED because listener from MOMA is null");
                notifyResult(callback, permission, uid, PERMISSION_GRANTED);
                return PERMISSION_GRANTED;
            }

            int appId = UserHandle.getAppId(uid);
            String[] packages = packageManager.getPackagesForUid(appId);

            if (packages == null) {
                logCheck(uid, permission, "checkPermission UNMONITORED");
                notifyResult(callback, permission, uid, PERMISSION_GRANTED);
                return PERMISSION_GRANTED;
            } else if (packages.length == 1) {
                return checkPermissionForPackage(packages[0], uid, permission, data, callback);
            } else {
                int userId = UserHandle.getUserId(uid);
                PermissionRecord r = permissionCache.findRecord(userId, permission, packages);

                if (null != r) {
                    return checkPermissionForPackage(r.mPackageName, uid, permission, data,
                            callback);
                } else {
                    logCheck(uid, permission,
                            "checkPermission UNMONITORED");
                    notifyResult(callback, permission, uid, PERMISSION_GRANTED);
                    return PERMISSION_GRANTED;
                }
            }
        } catch (RemoteException e) {
            logCheck(uid, permission, "getPackagesForUid() faild!");
            notifyResult(callback, permission, uid, PERMISSION_GRANTED);
            return PERMISSION_GRANTED;
        }
    }

    /**
     * Maps the cached status to a result. GRANT returns granted. DENY asks the manager
     * synchronously but returns DENIED_BY_REQUEST whatever the manager answers. CHECKING starts a
     * user-confirm request unless confirmStore already shows one pending.
     */
    private int checkPermissionForPackage(String packageName, int uid,
            String permission, Bundle data,
            IRequestedPermissionCallback callback) {

        int userId = UserHandle.getUserId(uid);
        Permission p = permissionCache
                .getPermission(userId, packageName, permission);
        // The record starts with status 0 and gets the effective status before it is handed to the
        // manager.
        PermissionRecord r = new PermissionRecord(packageName, permission, 0);

        if (p != null) {
            int status = p.getStatus();

            // The stored status is overwritten with CHECKING. Because setPermissionRecord2 ignores
            // user-confirm records, such a permission always goes down the confirm path.
            if (PermissionCache.hasUserConfirmFlag(p.getFlag())) {
                // override status as CHECKING for user confirm permission
                status = PERM_STATUS_CHECKING;
                p.setStatus(status);
            }

            r.setStatus(status);
            logCheck(uid, permission,
                    "checkPermission " + mapStatusToString(status) + " with packageName: " + packageName);

            int result = PERMISSION_GRANTED;

            switch (status) {
                case PERM_STATUS_GRANT : // grant
                    notifyResult(callback, permission, uid, result);
                    return result;

                case PERM_STATUS_DENY : // deny
                    result = PERMISSION_DENIED_BY_REQUEST;
                    // This branch discards the manager's return value.
                    callManagerSync(packageName, r, p.getFlag(), uid, data);
                    notifyResult(callback, permission, uid, result);
                    return result;

                case PERM_STATUS_CHECKING : // user-confirm
                    result = PERMISSION_DENIED_BY_REQUEST;

                    userId = UserHandle.getUserId(uid);
                    r.setStatus(PERM_STATUS_CHECKING); // change to CHECKING

                    // A pending confirmation for the same user, package and permission makes
                    // repeat checks deny at once instead of asking the manager again.
                    boolean isChecking = confirmStore.isChecking(userId, packageName, permission);

                    if (isChecking) {
                        // checking is still ongoing
                        logCheck(uid, permission, "checkPermission DENIED because checking is still ongoing");
                        notifyResult(callback, permission, uid, result);
                        return result;
                    }

                    // The request is marked as checking before the manager is called, so checks
                    // made while the call is underway see it as pending.
                    confirmStore.setStatus(userId, packageName, permission, status);

                    // The async path returns granted at once and hands the callback binder to the
                    // dispatcher, without calling notifyResult here. The sync path returns
                    // whatever ListenerDispatcher.dispatch returns.
                    if (null != callback) {
                        callManagerAsync(packageName, r, p.getFlag(), uid, data,
                                callback.asBinder());
                        result = PERMISSION_GRANTED;
                    } else {
                        result = callManagerSync(packageName, r, p.getFlag(), uid, data);
                    }

                    return result;

                // An unknown status falls through to the final granted return without notifying an
                // async callback.
                default :
                    Log.e(TAG, "Unknown permission status: " + p.toString());
                    break;
            }
        } else {
            logCheck(uid, permission, "checkPermission UNMONITORED");
            notifyResult(callback, permission, uid, PERMISSION_GRANTED);
        }

        return PERMISSION_GRANTED;
    }

    /**
     * Does nothing for a null callback, which lets the sync paths share the same calls. The
     * calling identity is cleared around the remote call and restored in finally, even when the
     * call throws.
     */
    private void notifyResult(IRequestedPermissionCallback callback, String permission, int uid, int result) {
        if (null != callback) {
            logCheck(uid, permission, "checkPermission MoMS >> Caller with result:" + result);

            final long ident = Binder.clearCallingIdentity();
            try {
                callback.onPermissionCheckResult(permission, uid, result);
            } catch (RemoteException e) {
                Log.e(TAG, "onPermissionCheckResult() failed", e);
            } finally {
                Binder.restoreCallingIdentity(ident);
            }

            logCheck(uid, permission, "checkPermission MoMS << Caller");
        }
    }

    /**
     * ListenerDispatcher.prepare runs before every dispatch. Both manager calls pass 0 as the
     * first argument, along with the current listener and the Bundle from buildParams.
     */
    private int callManagerSync(String packageName, PermissionRecord permissionRecord,
            int flag, int uid, Bundle data) {
        // call mobile manager permission control sync
        // get listener from mobile manager service
        Bundle params = buildParams(packageName, permissionRecord, flag, uid, data);

        ListenerDispatcher.prepare();
        return ListenerDispatcher.dispatch(0,
                getManagerApListener(), params, PERMISSION_DENIED_BY_REQUEST);
    }

    private void callManagerAsync(String packageName, PermissionRecord permissionRecord,
            int flag, int uid, Bundle data, IBinder binder) {
        // call mobile manager permission control async
        // get listener from mobile manager service
        Bundle params = buildParams(packageName, permissionRecord, flag, uid, data);

        ListenerDispatcher.prepare();
        ListenerDispatcher.dispatch(0,
                getManagerApListener(), params, PERMISSION_DENIED_BY_REQUEST, binder);
    }

    /**
     * Packs the check context under fixed string keys. The caller's data Bundle is nested as
     * given, even when it is null.
     */
    private Bundle buildParams(String packageName, PermissionRecord permissionRecord,
            int flag, int uid, Bundle data) {
        Bundle params = new Bundle();
        params.putString("param_package", packageName);
        params.putParcelable("param_permission_record", permissionRecord);
        params.putInt("param_flag", flag);
        params.putInt("param_uid", uid);
        params.putBundle("param_data", data);

        return params;
    }

    /**
     * Adds the calling pid taken from Binder. Output appears only while DEBUG is true.
     */
    public static void logCheck(int uid, String permission, String msg) {
        debugLog(uid, Binder.getCallingPid(), permission, msg);
    }

    /**
     * Example: pid 1234, uid 10123 and permission p produce "[1234-10123-p] " followed by msg.
     */
    public static void debugLog(int uid, int pid, String permission, String msg) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("[").append(pid).append("-").append(uid).append("-")
                    .append(permission).append("] ").append(msg);
            Log.d(TAG, sb.toString());
        }
    }

    /**
     * An unknown code logs an error and returns UNKNOWN.
     */
    public static String mapResultToString(int result) {
        String s = "UNKNOWN";

        switch (result) {
            case PERMISSION_GRANTED :
                s = "GRANTED";
                break;

            case PERMISSION_DENIED :
                s = "DENIED";
                break;

            case PERMISSION_DENIED_BY_REQUEST :
                s = "USER-DENIED";
                break;

            default :
                Log.e(TAG,
                        "mapResult2String() with unknown result code: " + result);
        }

        return s;
    }

    /**
     * Uses the status codes rather than the result codes. An unknown value logs an error and
     * returns UNKNOWN.
     */
    public static String mapStatusToString(int status) {
        String s = "UNKNOWN";

        switch (status) {
            case PERM_STATUS_GRANT :
                s = "GRANTED";
                break;

            case PERM_STATUS_DENY :
                s = "DENIED";
                break;

            case PERM_STATUS_CHECKING :
                s = "CHECKING";
                break;

            default :
                Log.e(TAG,
                        "mapResult2String() with unknown status code: " + status);
        }

        return s;
    }

}
