/*
 * onResume picks a back camera with a flash, starts a background handler thread and registers a
 * torch callback on it. That callback and setFlashlight both update mFlashlightEnabled and
 * mTorchAvailable while holding the object's lock, and they notify listeners only when a value
 * really changes. Notification takes a second lock, on mListeners, and posts one runnable per live
 * listener, so listener code never runs while either lock is held. onPause is the counterpart of
 * onResume: it turns the torch off, unregisters the callback and ends the thread.
 */
package com.vallalor.common.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.vallalor.common.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Drives the flashlight through CameraManager's torch mode (Android M and later), on the first
 * back camera with a flash. Listeners are held weakly, and callbacks always reach them on the main
 * thread.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FlashlightController implements IFlashlightController {
    private static final String TAG = FlashlightController.class.getSimpleName();

    /**
     * Codes that dispatchListeners maps to FlashlightListener methods inside its posted runnables.
     */
    private static final int DISPATCH_ERROR = 0;
    private static final int DISPATCH_CHANGED = 1;
    private static final int DISPATCH_AVAILABILITY_CHANGED = 2;

    private final CameraManager mCameraManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created by ensureHandler on resume and set to null on pause; the torch callback runs on its
     * looper.
     */
    private Handler mHandler;
    /**
     * Null while no suitable camera is known; the torch callback ignores reports for any other
     * camera id.
     */
    private String mCameraId;
    private boolean mTorchAvailable;
    private boolean mFlashlightEnabled;

    private final ArrayList<WeakReference<FlashlightListener>> mListeners =
            new ArrayList<WeakReference<FlashlightListener>>(1);

    public FlashlightController(Context context) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public void setFlashlight(boolean enabled) {
        boolean pendingError = false;
        boolean changed = false;
        synchronized (this) {
            // setFlashlight may be called before onResume, so it looks the id up itself the first
            // time.
            if (mCameraId == null) {
                mCameraId = getCameraId();
            }
            // A request that matches the current state does nothing and notifies no one.
            if (mCameraId != null && mFlashlightEnabled != enabled) {
                mFlashlightEnabled = enabled;
                changed = true;
                try {
                    mCameraManager.setTorchMode(mCameraId, enabled);
                } catch (Exception e) {
                    Log.e(TAG, "Couldn't set torch mode: " + e);
                    // On failure listeners get onFlashlightChanged(false) and then
                    // onFlashlightError, because both runnables go to the same main-thread queue
                    // in that order.
                    mFlashlightEnabled = false;
                    pendingError = true;
                }
            }
        }
        // Dispatching outside the synchronized block keeps the object lock free while the listener
        // lock is taken.
        if (changed) {
            dispatchListeners(DISPATCH_CHANGED, mFlashlightEnabled);
        }
        if (pendingError) {
            dispatchListeners(DISPATCH_ERROR, false);
        }
    }

    @Override
    public boolean isEnabled() {
        return mFlashlightEnabled;
    }

    @Override
    public boolean isAvailable() {
        return mTorchAvailable;
    }

    @Override
    public void addListener(FlashlightListener l) {
        synchronized (mListeners) {
            // Removing earlier entries for the same listener first means adding it twice still
            // gives one callback; cleared references are dropped at the same time.
            cleanUpListenersLocked(l);
            mListeners.add(new WeakReference<FlashlightListener>(l));
        }
    }

    @Override
    public void removeListener(FlashlightListener l) {
        synchronized (mListeners) {
            cleanUpListenersLocked(l);
        }
    }

    /**
     * Follows the torch state from here on; without a camera with a flash, listeners get an error.
     */
    @Override
    public void onResume() {
        // Looked up again on every resume, which replaces any id that setFlashlight cached.
        mCameraId = getCameraId();
        if (mCameraId != null) {
            ensureHandler();
            mCameraManager.registerTorchCallback(mTorchCallback, mHandler);
        } else {
            mFlashlightEnabled = false;
            mTorchAvailable = false;
            dispatchListeners(DISPATCH_ERROR, false);
        }
    }

    /**
     * Switches the torch off and stops following it.
     */
    @Override
    public void onPause() {
        setFlashlight(false);
        mCameraManager.unregisterTorchCallback(mTorchCallback);
        if (mHandler != null) {
            // quitSafely lets callbacks already queued finish; because mHandler becomes null, the
            // next onResume starts a new thread.
            mHandler.getLooper().quitSafely();
            mHandler = null;
        }
    }

    private String getCameraId() {
        try {
            for (String id : mCameraManager.getCameraIdList()) {
                CameraCharacteristics c = mCameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = c.get(CameraCharacteristics.LENS_FACING);
                // Picks the first back-facing camera with a flash, in getCameraIdList order. Both
                // values are boxed and may be null, so they are checked; any exception gives null,
                // the same as finding no camera.
                if (flashAvailable != null && flashAvailable && lensFacing != null
                        && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    return id;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Couldn't get camera id: " + e);
        }
        return null;
    }

    private synchronized void ensureHandler() {
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
    }

    private void dispatchListeners(final int message, final boolean argument) {
        synchronized (mListeners) {
            // Walking backwards lets remove(i) drop cleared references without skipping the
            // entries not yet visited.
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                final FlashlightListener l = mListeners.get(i).get();
                if (l == null) {
                    mListeners.remove(i);
                    continue;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == DISPATCH_ERROR) {
                            l.onFlashlightError();
                        } else if (message == DISPATCH_CHANGED) {
                            l.onFlashlightChanged(argument);
                        } else if (message == DISPATCH_AVAILABILITY_CHANGED) {
                            l.onFlashlightAvailabilityChanged(argument);
                        }
                    }
                });
            }
        }
    }

    /**
     * The caller must hold the mListeners lock; the name's suffix marks this.
     */
    private void cleanUpListenersLocked(FlashlightListener listener) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            FlashlightListener found = mListeners.get(i).get();
            if (found == null || found == listener) {
                mListeners.remove(i);
            }
        }
    }

    private final CameraManager.TorchCallback mTorchCallback = new CameraManager.TorchCallback() {

        @Override
        public void onTorchModeUnavailable(String cameraId) {
            if (cameraId.equals(mCameraId)) {
                setCameraAvailable(false);
            }
        }

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            if (cameraId.equals(mCameraId)) {
                // A mode report means the torch can be used again, so availability is set first
                // and listeners may get an availability change before the state change.
                setCameraAvailable(true);
                boolean changed;
                synchronized (FlashlightController.this) {
                    changed = mFlashlightEnabled != enabled;
                    mFlashlightEnabled = enabled;
                }
                if (changed) {
                    dispatchListeners(DISPATCH_CHANGED, enabled);
                }
            }
        }

        // Under the object lock only the flag is compared and stored; the dispatch happens after
        // the lock is released, as in setFlashlight.
        private void setCameraAvailable(boolean available) {
            boolean changed;
            synchronized (FlashlightController.this) {
                changed = mTorchAvailable != available;
                mTorchAvailable = available;
            }
            if (changed) {
                dispatchListeners(DISPATCH_AVAILABILITY_CHANGED, available);
            }
        }
    };
}
