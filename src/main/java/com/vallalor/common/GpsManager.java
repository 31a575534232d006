package com.vallalor.common;

import android.content.Context;
import android.os.Handler;

import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.entity.GpsInfo;
import com.vallalor.emergency.utils.GpsSmsCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Location follow of the emergency call service: tracks the location (emergency.utils.GpsManager)
 * and, once the follow timer runs, sends it by SMS (GpsSmsCenter) to the numbers given, again at
 * every interval until stopGps.
 */
public class GpsManager {

    /**
     * Time between two location messages in the follow.
     */
    private static final long FOLLOW_INTERVAL_TIME = 5 * 60 * 1000;

    private final Handler mHandler = new Handler();
    private final com.vallalor.emergency.utils.GpsManager mLocationTracker;
    private final GpsSmsCenter mGpsSmsCenter;
    private List<EmgData> mReceivers = new ArrayList<EmgData>();

    private final Runnable mFollowRunnable = new Runnable() {
        @Override
        public void run() {
            GpsInfo gpsInfo = mLocationTracker.getGpsInfo();
            if (!mReceivers.isEmpty()) {
                mGpsSmsCenter.send(mReceivers, gpsInfo);
            }
            mHandler.postDelayed(this, FOLLOW_INTERVAL_TIME);
        }
    };

    public GpsManager(Context context) {
        mLocationTracker = new com.vallalor.emergency.utils.GpsManager(context);
        mGpsSmsCenter = new GpsSmsCenter(context);
    }

    public void setPhoneNumberList(ArrayList<String> phoneNumberList) {
        List<EmgData> receivers = new ArrayList<EmgData>();
        if (phoneNumberList != null) {
            for (int i = 0; i < phoneNumberList.size(); i++) {
                receivers.add(new EmgData(i, 0, null, true, true, phoneNumberList.get(i)));
            }
        }
        mReceivers = receivers;
    }

    public void startGpsListener() {
        mLocationTracker.start();
    }

    /**
     * Sends a location message every FOLLOW_INTERVAL_TIME, the first one after the first interval
     * so the tracker has time for a fix.
     */
    public void startTimerFellow() {
        mHandler.removeCallbacks(mFollowRunnable);
        mHandler.postDelayed(mFollowRunnable, FOLLOW_INTERVAL_TIME);
    }

    public void stopGps() {
        mHandler.removeCallbacks(mFollowRunnable);
        mGpsSmsCenter.interrupt();
        mLocationTracker.stop();
    }
}
