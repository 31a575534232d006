package com.vallalor.phonecall;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs a callback on the main thread every interval until cancelled. The first run comes one
 * interval after start; start again restarts the period, and the callback may cancel the timer
 * from inside itself.
 */
public class CallTimer extends Handler {
    private final Runnable mCallback;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                mCallback.run();
                if (mRunning) {
                    scheduleNext();
                }
            }
        }
    };

    private long mInterval;
    private long mNextTime;
    private boolean mRunning;

    public CallTimer(Runnable callback) {
        super(Looper.getMainLooper());
        mCallback = callback;
    }

    public boolean start(long interval) {
        if (interval <= 0) {
            return false;
        }
        cancel();
        mInterval = interval;
        mNextTime = SystemClock.uptimeMillis();
        mRunning = true;
        scheduleNext();
        return true;
    }

    public void cancel() {
        removeCallbacks(mTick);
        mRunning = false;
    }

    private void scheduleNext() {
        removeCallbacks(mTick);
        mNextTime += mInterval;
        // After a stall the missed ticks are skipped instead of fired in a burst.
        final long now = SystemClock.uptimeMillis();
        if (mNextTime <= now) {
            mNextTime = now + mInterval;
        }
        postAtTime(mTick, mNextTime);
    }
}
