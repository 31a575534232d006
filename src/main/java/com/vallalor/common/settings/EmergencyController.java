/*
 * Tracks whether emergency mode is on and lets callers switch it or start an SOS through a bound
 * remote service. State arrives by three routes: the service's own switch value when it connects,
 * a content observer on the "emergency_mode_on" flag in FavoriteContact.Global, and an update
 * broadcast. Each route feeds dispatchChanged, which notifies weakly held listeners. onResume
 * registers the receiver and observer, binds the service and pushes the current flag, and onPause
 * undoes all three, so the two calls are meant to be paired. Commands to the service are dropped
 * silently until the binding has succeeded and the binder has arrived.
 */
package com.vallalor.common.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.vallalor.common.contract.FavoriteContact;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.emg.aidl.EmgRemoteService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EmergencyController {
    private static final String TAG = "EmergencyController";

    private static final String START_LOCAL_EMERGENCY_ACTION = "com.vallalor.emporialauncherrebuild.startLocalEmgService";
    /**
     * toggleSwitch sends this broadcast just before it tells the remote service to switch off.
     */
    protected static final String STOP_EMERGENCY_ACTION = "com.vallalor.STOPSOS";

    private static final String UPDATE_EMERGENCY_STATUS = "com.vallalor.emergency.updateStatus";

    /**
     * Message codes passed to dispatchListeners to choose which listener callback fires.
     */
    private static final int DISPATCH_ERROR = 0;
    private static final int DISPATCH_CHANGED = 1;

    /**
     * References are weak, so a listener dropped without removeListener can still be garbage
     * collected. Cleared references are pruned on add, remove and dispatch, and every access
     * synchronizes on this list.
     */
    private final ArrayList<WeakReference<EmergencyListener>> mListeners = new ArrayList<WeakReference<EmergencyListener>>(1);

    protected Context mContext;

    protected ContentResolver mEmergencyResolver;

    protected EmgRemoteService mEmgRemoteService;

    /**
     * Becomes true as soon as bindService returns true, before onServiceConnected delivers the
     * binder, so callers also check mEmgRemoteService for null. It is volatile so that writes from
     * the callbacks are visible to other threads.
     */
    protected volatile boolean mEmergencyConnected = false;

    /**
     * Last known value of the flag. The content observer compares against it so that it dispatches
     * only real changes.
     */
    protected volatile boolean mEmergencyEnabled = false;

    private ServiceConnection mEmergencyServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mEmgRemoteService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                IBinder bindler) {
            mEmergencyConnected = true;
            mEmgRemoteService = EmgRemoteService.Stub.asInterface(bindler);

            try {
                // Reads the service's own switch state on connect so listeners match the service
                // and not only the settings flag. A RemoteException is only logged, and listeners
                // keep their last value.
                boolean isChecked = mEmgRemoteService.getSwitch();
                dispatchChanged(isChecked);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * new Handler() binds to the looper of the thread that builds the controller, so onChange runs
     * on that thread.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // Any value above zero counts as enabled: 1 gives true, and 0 or a negative value
                // gives false.
                int emergencyFlag = FavoriteContact.Global.getInt(mContext.getContentResolver(), "emergency_mode_on");
                boolean isEnabled = emergencyFlag > 0 ? true : false;
                // The observer fires for any change under CONTENT_URI, including other keys, so
                // this check stops repeated dispatches of an unchanged state.
                if (mEmergencyEnabled != isEnabled) {
                    mEmergencyEnabled = isEnabled;
                    dispatchChanged(mEmergencyEnabled);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UPDATE_EMERGENCY_STATUS)) {
                // A missing "status" extra is read as off. Unlike the observer, this path
                // dispatches even when nothing changed, and it does not update mEmergencyEnabled.
                boolean isChecked = intent.getBooleanExtra("status", false);
                dispatchChanged(isChecked);
            }
        }
    };

    /**
     * If getContentResolver throws, the resolver stays null and onResume later does nothing. The
     * error dispatch reaches no one, because no listener can have been added while the constructor
     * is still running.
     */
    public EmergencyController(Context context) {
        mContext = context;
        mContext = context;
        try {
            mEmergencyResolver = mContext.getContentResolver();
        } catch (Exception e) {
            mEmergencyEnabled = false;
            dispatchError(); // Dispatch error so listener know there is
            // something wrong
        }
    }

    /**
     * Re-reads the flag on each call and caches it. On a NumberFormatException it returns the
     * previously cached value.
     */
    public boolean getEnabled() {
        try {
            mEmergencyEnabled = FavoriteContact.Global.getInt(mEmergencyResolver, "emergency_mode_on") > 0;
        } catch (NumberFormatException e) {
            return mEmergencyEnabled;
        }
        return mEmergencyEnabled;
    }

    /**
     * Does nothing unless the service is bound and its binder has arrived. Turning off sends
     * STOP_EMERGENCY_ACTION before calling setSwitchStattus(false), while turning on only calls
     * the service. This method dispatches nothing itself; listener updates come from the observer,
     * the broadcast or a new connection.
     */
    public void toggleSwitch(boolean isChecked) {
        if (mEmergencyConnected && mEmgRemoteService != null){
            if (!isChecked){
                Intent intent = new Intent(STOP_EMERGENCY_ACTION);
                mContext.sendBroadcast(intent);
            }
            try {
                mEmgRemoteService.setSwitchStattus(isChecked);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same guard as toggleSwitch: the call is skipped when the service is not bound, and
     * a RemoteException is only logged.
     */
    public void startEmergencyService() {
        Log.i(TAG, "startEmergencyService: mEmergencyConnected:" + mEmergencyConnected);
        if (mEmergencyConnected && mEmgRemoteService != null){
            try {
                mEmgRemoteService.StartSOS();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the constructor failed to get a resolver. Registration and binding happen
     * first, then the flag is read and dispatched so listeners see the current state at once. If
     * reading the flag fails, the state becomes disabled and an error is dispatched, while the
     * registrations already made stay in place.
     */
    public void onResume() {
        if (mEmergencyResolver != null) {
            try {
                registerReceiver();
                registerContentObserver();
                bindRemoteEmergencyService();

                int emergencyFlag = FavoriteContact.Global.getInt(mEmergencyResolver, "emergency_mode_on");
                boolean isEnabled = emergencyFlag > 0 ? true : false;
                mEmergencyEnabled = isEnabled;
                dispatchChanged(isEnabled);

            } catch (NumberFormatException e) {
                mEmergencyEnabled = false;
                dispatchError();
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects a prior onResume, because Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered.
     */
    public void onPause() {

        unregisterReceiver();
        unregisterContentObserver();
        unbindRemoteEmergencyService();
    }

    /**
     * Any existing entry for the same listener is removed first, so adding a listener twice still
     * leaves one entry.
     */
    public void addListener(EmergencyListener l) {
        synchronized (mListeners) {
            cleanUpListenersLocked(l);
            mListeners.add(new WeakReference<EmergencyListener>(l));
        }
    }

    /**
     * Also prunes any cleared weak references while it holds the lock.
     */
    public void removeListener(EmergencyListener l) {
        synchronized (mListeners) {
            cleanUpListenersLocked(l);
        }
    }

    /**
     * Skipped while already connected. From Lollipop on, implicit service intents are rejected, so
     * PackageUtil converts the intent. If the conversion yields null, nothing is bound and
     * mEmergencyConnected stays false.
     */
    public void bindRemoteEmergencyService() {
        if (!mEmergencyConnected) {
            Intent intent = new Intent(START_LOCAL_EMERGENCY_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = PackageUtil
                        .implicitTransformExplicitService(mContext, intent);
            }

            if (intent != null) {
                mEmergencyConnected = mContext.bindService(intent,
                        mEmergencyServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Acts only while connected. It clears both fields so the next bindRemoteEmergencyService
     * starts fresh.
     */
    public void unbindRemoteEmergencyService() {
        if (mEmergencyServiceConnection != null) {
            if (mEmergencyConnected) {
                mContext.unbindService(mEmergencyServiceConnection);
                mEmergencyConnected = false;
                mEmgRemoteService = null;
            }
        }
    }

    protected void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_EMERGENCY_STATUS);
        mContext.registerReceiver(mUpdateReceiver, intentFilter);
    }

    protected void unregisterReceiver() {
        if (mUpdateReceiver != null) {
            mContext.unregisterReceiver(mUpdateReceiver);
        }
    }

    /**
     * notifyForDescendants is true, so a change to any child URI of CONTENT_URI triggers onChange.
     */
    protected void registerContentObserver() {
        mEmergencyResolver.registerContentObserver(FavoriteContact.Global.CONTENT_URI,
                true, mContentObserver);
    }

    protected void unregisterContentObserver() {
        if (mContentObserver != null) {
            mEmergencyResolver.unregisterContentObserver(mContentObserver);
        }
    }

    protected void dispatchChanged(boolean enabled) {
        dispatchListeners(DISPATCH_CHANGED, enabled);
    }

    protected void dispatchError() {
        dispatchListeners(DISPATCH_ERROR, false);
    }

    /**
     * The caller must hold the lock on mListeners. The loop walks backwards so that removing index
     * i never shifts entries it has not visited yet. With null it removes only cleared references.
     */
    private void cleanUpListenersLocked(EmergencyListener listener) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            EmergencyListener found = mListeners.get(i).get();
            if (found == null || found == listener) {
                mListeners.remove(i);
            }
        }
    }

    /**
     * Cleared entries are skipped during the loop and pruned once afterwards, so indices stay
     * valid while iterating. For DISPATCH_ERROR the boolean argument is ignored.
     */
    private void dispatchListeners(int message, boolean argument) {
        synchronized (mListeners) {
            final int N = mListeners.size();
            boolean cleanup = false;
            for (int i = 0; i < N; i++) {
                EmergencyListener l = mListeners.get(i).get();
                if (l != null) {
                    if (message == DISPATCH_ERROR) {
                        l.onEmergencyError();
                    } else if (message == DISPATCH_CHANGED) {
                        l.onEmergencyStatusChanged(argument);
                    }
                } else {
                    cleanup = true;
                }
            }
            if (cleanup) {
                cleanUpListenersLocked(null);
            }
        }
    }

    /**
     * onEmergencyStatusChanged receives the enabled state. onEmergencyError fires after a failed
     * resolver lookup or a failed flag read.
     */
    public interface EmergencyListener {
        public void onEmergencyStatusChanged(boolean isEnabled);
        public void onEmergencyError();
    }
}
