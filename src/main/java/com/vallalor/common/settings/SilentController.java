/*
 * Tracks the ringer mode through AudioManager, maps it to the AudioMode enum, and lets callers in
 * the package set it. onResume starts a background HandlerThread, registers a receiver for
 * ringer-mode, time, timezone and custom silent-mode broadcasts, and posts a read of the ringer
 * mode. Each matching broadcast posts another read. Every read stores the mode in mAudioMode and
 * notifies weakly held listeners, either on the current activity's UI thread or through
 * mMainHandler when there is no activity. onPause unregisters the receiver and quits the looper,
 * so it has to follow an onResume.
 */
package com.vallalor.common.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.vallalor.common.util.Log;
import com.vallalor.common.util.SApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SilentController {
    private static final String TAG = SilentController.class.getSimpleName();
    /**
     * Adding this custom action to the same filter lets a broadcast sent with it force a fresh
     * read of the ringer mode.
     */
    private static final String ACTION_SILENT_MODE = "com.vallalor.settings.silentmode";

    private static final int DISPATCH_ERROR = 0;
    private static final int DISPATCH_AUDIO_CHANGED = 1;

    private Context mContext;
    private AudioManager mAudioManager;
    private Handler mHandler;
    /**
     * This holds the last mode read by getAudioSilentMode. It starts as NORMAL and is also the
     * value that error dispatches carry.
     */
    private AudioMode mAudioMode = AudioMode.NORMAL;

    private final ArrayList<WeakReference<SilentListener>> mListeners =
            new ArrayList<WeakReference<SilentListener>>(1);

    public enum AudioMode {
        SILENT,
        VIBRATE,
        NORMAL
    }

    public interface SilentListener {
        void onAudioModeChanged(AudioMode audioMode);

        void onSilentError();
    }

    /**
     * If the lookup throws, mAudioManager stays null and an error is dispatched to the listeners
     * registered at that moment.
     */
    public SilentController(Context context) {
        this.mContext = context;
        try {
            mAudioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            Log.e(TAG, "get audio manager failed:" + e.getMessage());
            dispatchError();
        }
    }

    /**
     * This reads the ringer mode live instead of using mAudioMode, so only RINGER_MODE_SILENT
     * counts and vibrate reports false.
     */
    public boolean isEnabled() {
        return (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT );
    }

    /**
     * The first read is posted rather than run inline, so it happens on the background thread
     * after the receiver has been registered.
     */
    public void onResume() {
        ensureHandler();
        registerReceiver();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getAudioSilentMode();
            }
        });
    }

    public void onPause() {
        mContext.unregisterReceiver(mBroadcastReceiver);
        quitLooperSafely();
    }

    public void addListener(SilentListener l) {
        synchronized (mListeners) {
            cleanUpListenersLocked(l);
            mListeners.add(new WeakReference<SilentListener>(l));
        }
    }

    public void removeListener(SilentListener l) {
        synchronized (mListeners) {
            cleanUpListenersLocked(l);
        }
    }

    /**
     * The receiver only filters the action and hands the actual read to the background handler, so
     * mHandler must still exist while the receiver is registered.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION) || action.equals(ACTION_SILENT_MODE)
                || action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(Intent.ACTION_TIME_CHANGED)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getAudioSilentMode();
                    }
                });
            }
        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        intentFilter.addAction(ACTION_SILENT_MODE);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Synchronized so two callers cannot each start a thread; getLooper waits until the new
     * thread's looper is ready.
     */
    private synchronized void ensureHandler() {
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
    }

    private void quitLooperSafely() {
        if (mHandler != null && mHandler.getLooper() != Looper.getMainLooper()) {
            mHandler.getLooper().quitSafely();
            mHandler = null;
        }
    }

    /**
     * The live isEnabled result is passed as the boolean, but the listener callbacks use only the
     * mode.
     */
    private void dispatchAudioChanged(AudioMode audioMode) {
        dispatchListeners(DISPATCH_AUDIO_CHANGED, isEnabled(), audioMode);
    }

    private void dispatchError() {
        dispatchListeners(DISPATCH_ERROR, false);
    }

    /**
     * An error has no mode of its own, so this overload attaches the last stored mAudioMode.
     */
    private void dispatchListeners(int message, final boolean argument) {
        dispatchListeners(message, argument, mAudioMode);
    }

    /**
     * This runs under the list lock and queues one task per live listener, on the current
     * activity's UI thread or through mMainHandler when there is no activity, so listeners are
     * never called on the background thread. Dead references only set a flag, and pruning waits
     * until after the loop so the indexes stay valid.
     */
    private void dispatchListeners(int message, final boolean argument, final AudioMode audioMode) {
        synchronized (mListeners) {
            final int N = mListeners.size();
            boolean cleanup = false;
            for (int i = 0; i < N; i++) {
                final SilentListener l = mListeners.get(i).get();
                if (l != null) {
                    // Deliver on the UI thread of the current activity, or via the main handler otherwise
                    Activity activity = SApp.getActivityLifecycleMonitor().currentActivity;
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (message == DISPATCH_ERROR) {
                                    l.onSilentError();
                                } else if (message == DISPATCH_AUDIO_CHANGED) {
                                    l.onAudioModeChanged(audioMode);
                                }
                            }
                        });
                    } else {
                        if (message == DISPATCH_ERROR) {
                            mMainHandler.sendMessage(Message.obtain(mMainHandler, message,
                                    new SilentMessage(l)));
                        } else if (message == DISPATCH_AUDIO_CHANGED) {
                            mMainHandler.sendMessage(Message.obtain(mMainHandler, message,
                                    new SilentMessage(l, audioMode)));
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
     * The loop walks backwards so that removals do not skip entries. It drops cleared references
     * and any entry identical to the given listener; passing null prunes only dead entries, and
     * calling this before add prevents duplicates.
     */
    private void cleanUpListenersLocked(SilentListener listener) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            SilentListener found = mListeners.get(i).get();
            if (found == null || found == listener) {
                mListeners.remove(i);
            }
        }
    }

    /**
     * This fallback delivery path is bound to the looper of the thread that constructs this
     * controller, and it unpacks the listener and mode from a SilentMessage.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            SilentMessage silentMessage = (SilentMessage) msg.obj;
            if (what == DISPATCH_ERROR) {
                silentMessage.silentListener.onSilentError();
            } else if (what == DISPATCH_AUDIO_CHANGED) {
                silentMessage.silentListener.onAudioModeChanged(silentMessage.audioMode);
            }
        }
    };

    /**
     * Every read dispatches, even when the mode is unchanged, and any ringer value outside the
     * three known constants falls back to NORMAL. Example: after a switch to vibrate, the
     * broadcast leads to mAudioMode = VIBRATE and one onAudioModeChanged(VIBRATE) task for each
     * live listener.
     */
    private void getAudioSilentMode() {
        int ringerMode = mAudioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_VIBRATE:
                mAudioMode = AudioMode.VIBRATE;
                dispatchAudioChanged(mAudioMode);
                break;

            case AudioManager.RINGER_MODE_SILENT:
                mAudioMode = AudioMode.SILENT;
                dispatchAudioChanged(mAudioMode);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                mAudioMode = AudioMode.NORMAL;
                dispatchAudioChanged(mAudioMode);
                break;

            default:
                mAudioMode = AudioMode.NORMAL;
                dispatchAudioChanged(mAudioMode);
                break;
        }
    }

    /**
     * This only writes the ringer mode. Listeners learn about the change when the resulting
     * ringer-mode broadcast triggers a read. It is protected so that SilentSwitchWidget, in the
     * same package, can call it.
     */
    protected void setAudioSilentMode(AudioMode audioMode) {
        switch (audioMode) {
            case SILENT:
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                break;
            case VIBRATE:
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
            case NORMAL:
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
            default:
                mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
        }
    }

    /**
     * This is the message payload for mMainHandler; audioMode is left null when the one-argument
     * constructor builds an error message.
     */
    private static final class SilentMessage {
        public AudioMode audioMode;
        public SilentListener silentListener;

        public SilentMessage(SilentListener silentListener) {
            this.silentListener = silentListener;
        }

        public SilentMessage(SilentListener silentListener, AudioMode audioMode) {
            this.silentListener = silentListener;
            this.audioMode = audioMode;
        }
    }
}
