/*
 * Drives the device flash as a torch through the legacy android.hardware.Camera API and reports
 * changes to weakly held listeners. onResume starts a background HandlerThread, but only when the
 * device reports a camera flash, and posts a query that opens the camera and reads its current
 * flash mode. setFlashlight then switches the flash between torch and off, starting a preview on a
 * SurfaceTexture to light the torch. The camera and the two state flags are shared between the
 * caller's thread and the background thread, with camera access guarded by the instance lock.
 * onPause turns the torch off, releases the camera and texture and quits the background looper;
 * the next onResume creates a new thread and texture.
 */
package com.vallalor.common.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.vallalor.common.util.Log;
import com.vallalor.common.util.SApp;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OldFlashlightController implements IFlashlightController {
    private static final String TAG = OldFlashlightController.class.getSimpleName();

    /**
     * These message codes are used both by the mMainHandler switch and by the dispatchListeners
     * switch, and each code maps to exactly one listener callback.
     */
    private static final int DISPATCH_ERROR = 0;
    private static final int DISPATCH_CHANGED = 1;
    private static final int DISPATCH_AVAILABILITY_CHANGED = 2;

    private Context mContext;
    /**
     * The camera is opened lazily under the instance lock, either by setFlashlight or by the
     * posted query. releaseCamera releases it and sets it back to null.
     */
    private Camera mCamera;
    /**
     * The background handler is created by ensureHandler. It is null before onResume, after
     * onPause, and on devices without the flash feature; onResume treats that last case as an
     * error.
     */
    private Handler mHandler;
    /**
     * The torch path gives startPreview this texture as its target. A new one is made in each
     * onResume and it is released in releaseCamera.
     */
    private SurfaceTexture mPreviewTexture;
    private boolean mTorchAvailable;
    private boolean mFlashlightEnabled;

    /**
     * Weak references let a listener that has been garbage-collected drop out on the next
     * dispatch. All access to the list synchronizes on the list itself.
     */
    private final ArrayList<WeakReference<FlashlightListener>> mListeners =
            new ArrayList<WeakReference<FlashlightListener>>(1);

    public OldFlashlightController(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * This is the delivery path used when there is no current activity. The Handler binds to the
     * looper of the thread that constructs this controller, and it unpacks the listener and
     * boolean carried in a FlashlightMessage.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            FlashlightMessage flashlightMessage = (FlashlightMessage) msg.obj;
            if (what == DISPATCH_ERROR) {
                flashlightMessage.listener.onFlashlightError();
            } else if (what == DISPATCH_CHANGED) {
                flashlightMessage.listener.onFlashlightChanged(flashlightMessage.argument);
            } else if (what == DISPATCH_AVAILABILITY_CHANGED) {
                flashlightMessage.listener.onFlashlightAvailabilityChanged(flashlightMessage.argument);
            }
        }
    };

    /**
     * The method starts from the cached availability, but if no camera is open it tries to open
     * one and that outcome decides availability. Example: with the torch off and enabled true, the
     * mode becomes torch, the preview starts and listeners get onFlashlightChanged(true). A second
     * call with true changes nothing, because the flag already matches.
     */
    @Override
    public void setFlashlight(boolean enabled) {
        boolean available = mTorchAvailable;
        synchronized (this) {
            if (mCamera == null) {
                try {
                    mCamera = Camera.open();
                    available = true;
                }catch (Exception e){
                    available = false;
                }
            }
            if (available && mFlashlightEnabled != enabled) {
                mFlashlightEnabled = enabled;
                Camera.Parameters parameters = mCamera.getParameters();
                if (enabled) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(parameters);
                    // If attaching the texture or starting the preview throws IOException, the
                    // flag is rolled back and false is dispatched, so listeners do not show a lit
                    // torch.
                    try {
                        mCamera.setPreviewTexture(mPreviewTexture);
                        mCamera.startPreview();
                    } catch (IOException ex) {
                        mFlashlightEnabled = false;
                        dispatchModeChanged(mFlashlightEnabled);
                    }
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameters);
                }

                // This check fails after a failed enable, because the flag was reset and false has
                // already been sent, so listeners get one change event rather than two.
                if (mFlashlightEnabled == enabled) {
                    dispatchModeChanged(enabled);
                }
            }
        }
        // Availability is compared outside the camera lock, and listeners hear about it only when
        // the flag actually flips.
        if (mTorchAvailable != available) {
            mTorchAvailable = available;
            dispatchAvailabilityChanged(mTorchAvailable);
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
     * With the flash feature present, the state query is queued on the background thread and a new
     * texture is made for later torch use. Without it, no handler exists, so the else branch
     * clears both flags, drops the texture reference and reports an error.
     */
    @Override
    public void onResume() {
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            ensureHandler();
        }
        if (mHandler != null) {
            queryState();
            mPreviewTexture=new SurfaceTexture(0);
        } else {
            mFlashlightEnabled = false;
            mTorchAvailable = false;
            mPreviewTexture = null;
            dispatchError();
        }
    }

    /**
     * Queued work is removed first so a query still waiting in the queue does not run. The torch
     * is then switched off while the camera is still held, and only after that are the camera and
     * looper torn down.
     */
    @Override
    public void onPause() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        setFlashlight(false);
        releaseCamera();
        quitLooperSafely();
    }

    /**
     * This runs on the background thread and treats the device's current flash mode as enabled
     * when it equals torch. Any exception, including a failed open or a null flash mode, marks the
     * torch as unavailable and disabled. In both cases availability is dispatched, even if it did
     * not change.
     */
    private void queryState() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (OldFlashlightController.this) {
                        if (mCamera == null) {
                            mCamera = Camera.open();
                        }
                        Camera.Parameters parameters = mCamera.getParameters();
                        final String flashMode = parameters.getFlashMode();
                        mFlashlightEnabled= flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH);
                        mTorchAvailable = true;
                        dispatchAvailabilityChanged(mTorchAvailable);
                    }
                } catch (Exception e) {
                    Log.e(TAG,"current camera is not available e:"+e.getMessage() );
                    mTorchAvailable = false;
                    mFlashlightEnabled = false;
                    dispatchAvailabilityChanged(mTorchAvailable);
                }
            }
        });
    }

    /**
     * The main-looper check keeps this from quitting the UI looper. Clearing mHandler lets
     * ensureHandler start a fresh thread on the next resume.
     */
    private void quitLooperSafely() {
        if (mHandler != null && mHandler.getLooper() != Looper.getMainLooper()) {
            mHandler.getLooper().quitSafely();
            mHandler = null;
        }
    }

    /**
     * The preview is stopped before release, and both references are nulled, so the next
     * setFlashlight opens the camera again.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mPreviewTexture != null) {
            mPreviewTexture.release();
            mPreviewTexture = null;
        }
    }

    /**
     * Synchronized so two callers cannot each start a thread. HandlerThread.getLooper blocks until
     * the started thread has prepared its looper.
     */
    private synchronized void ensureHandler() {
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
    }

    private void dispatchModeChanged(boolean enabled) {
        dispatchListeners(DISPATCH_CHANGED, enabled);
    }

    private void dispatchError() {
        dispatchListeners(DISPATCH_ERROR, false);
    }

    private void dispatchAvailabilityChanged(boolean available) {
        dispatchListeners(DISPATCH_AVAILABILITY_CHANGED, available);
    }


    /**
     * This runs under the list lock and posts one task per live listener instead of calling the
     * listener inline, so callbacks never run on the dispatching thread. The current activity is
     * looked up for each listener; when there is none, the message goes through mMainHandler
     * instead. Cleared references only set a flag, and pruning waits until after the loop so the
     * indexes stay valid while iterating.
     */
    private void dispatchListeners(int message, final boolean argument) {
        synchronized (mListeners) {
            final int N = mListeners.size();
            boolean cleanup = false;
            for (int i = 0; i < N; i++) {
                final FlashlightListener l = mListeners.get(i).get();
                if (l != null) {
                    // Deliver on the UI thread of the current activity, or via the main handler otherwise
                    Activity activity = SApp.getActivityLifecycleMonitor().currentActivity;
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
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
                    } else {
                        if (message == DISPATCH_ERROR) {
                            mMainHandler.sendMessage(
                                    Message.obtain(mMainHandler, message, new FlashlightMessage(l)));
                        } else if (message == DISPATCH_CHANGED) {
                            mMainHandler.sendMessage(
                                    Message.obtain(mMainHandler, message, new FlashlightMessage(l, argument)));
                        } else if (message == DISPATCH_AVAILABILITY_CHANGED) {
                            mMainHandler.sendMessage(
                                    Message.obtain(mMainHandler, message, new FlashlightMessage(l, argument)));
                        }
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
     * The loop walks backwards so that removals do not shift entries still to be visited. It
     * removes every cleared reference and every entry identical to the given listener, so passing
     * null only prunes dead entries, and calling this before add prevents duplicates.
     */
    private void cleanUpListenersLocked(FlashlightListener listener) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            FlashlightListener found = mListeners.get(i).get();
            if (found == null || found == listener) {
                mListeners.remove(i);
            }
        }
    }

    /**
     * This carries a listener and its value to mMainHandler; for error messages, built with the
     * one-argument constructor, argument stays false.
     */
    private static final class FlashlightMessage {
        public boolean argument;
        public FlashlightListener listener;

        public FlashlightMessage(FlashlightListener listener) {
            this.listener = listener;
        }

        public FlashlightMessage(FlashlightListener listener, boolean argument){
            this.listener = listener;
            this.argument = argument;
        }
    }
}
