/*
 * Sends a location SMS to each eligible contact in turn, one at a time, reusing SmsCenter's
 * send-and-wait cycle. sendGpsMessage walks mEmgDataList from mCurrentPosition. It skips null
 * entries, contacts not flagged for messages and empty numbers, then builds the text and calls
 * startTask, which advances the position before the base class sends. When a send finishes,
 * endTask either moves to the next contact or, once the list is used up, releases the base-class
 * resources and tells the listener endGpsSms.
 */
package com.vallalor.emergency.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallalor.emergency.R;
import com.vallalor.emergency.entity.EmgData;
import com.vallalor.emergency.entity.GpsInfo;
import com.vallalor.emergency.listener.GpsSmsStatusListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GpsSmsCenter extends SmsCenter {

    private static final String TAG = "GpsSmsCenter";
    /**
     * Fixes older than five minutes (300000 ms) are sent with the last-position wording instead of
     * the current-position wording.
     */
    private static final long RECENT_GPS_INTERVAL_TIME = 5 * 60 * 1000;

    private GpsInfo mGpsInfo;
    private List<EmgData> mEmgDataList;
    private GpsSmsStatusListener mGpsSmsStatusListener;
    /**
     * Only the time of day goes into the text; the date is left out.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("HH:mm:ss");
    /**
     * Index of the next contact to consider; because startTask advances it past the contact being
     * sent, endTask finding it at the list size means every contact was handled.
     */
    private int mCurrentPosition = 0;
    private String mCurrentPhoneNumber;
    private String mMsgContent;

    public GpsSmsCenter(Context context) {
        super(context);
    }

    /**
     * Sending begins inside the constructor, before any listener can be set, so startGpsSms is not
     * reported for the first contact.
     */
    public GpsSmsCenter(Context context, List<EmgData> emgDataList, GpsInfo gpsInfo) {
        super(context);
        this.mEmgDataList = emgDataList;
        this.mGpsInfo = gpsInfo;
        this.mCurrentPosition = 0;
        sendGpsMessage();
    }

    @Override
    protected String getNumber() {
        return mCurrentPhoneNumber;
    }

    @Override
    protected String getContent() {
        return mMsgContent;
    }

    public void send(List<EmgData> emgDataList, GpsInfo gpsInfo) {
        this.mEmgDataList = emgDataList;
        this.mGpsInfo = gpsInfo;
        this.mCurrentPosition = 0;
        // A null or empty list throws before anything is sent, after the fields above have already
        // been overwritten.
        if (mEmgDataList == null || mEmgDataList.size() == 0) {
            throw new NullPointerException("emg data list cant not is null");
        }
        sendGpsMessage();
    }

    public void setGpsSmsStatusListener(GpsSmsStatusListener gpsSmsStatusListener) {
        this.mGpsSmsStatusListener = gpsSmsStatusListener;
    }

    /**
     * The listener is dropped and super.endTask skips this class's override, so no next contact is
     * tried and endGpsSms is not called.
     */
    public void interrupt() {
        this.mGpsSmsStatusListener = null;
        this.mCurrentPosition = 0;
        this.mGpsInfo = null;
        this.mCurrentPhoneNumber = "";
        this.mMsgContent = "";
        super.endTask();
    }

    private void sendGpsMessage() {
        if (mCurrentPosition < mEmgDataList.size()) {
            EmgData emgData = mEmgDataList.get(mCurrentPosition);
            // Each skipped entry recurses to the next index, using one stack frame per skipped
            // contact.
            if (emgData == null || !emgData.isHasSendMessage() || TextUtils.isEmpty(emgData.getPhoneNumber())) {
                ++this.mCurrentPosition;
                sendGpsMessage();
            } else {
                if (mGpsSmsStatusListener != null) {
                    mGpsSmsStatusListener.startGpsSms();
                }
                this.mCurrentPhoneNumber = emgData.getPhoneNumber();
                String sendTime = mContext.getResources().getString(R.string.sendTime);
                String currentTime = mFormatter.format(new Date());
                String msgContent;
                if (mGpsInfo == null) {
                    msgContent = mContext.getResources().getString(R.string.noPosition);
                } else if (System.currentTimeMillis() - mGpsInfo.getTime() > RECENT_GPS_INTERVAL_TIME) {
                    msgContent = mContext.getResources().getString(R.string.getLastPosition) +
                            " http://maps.google.com/maps?q=" + mGpsInfo.getLatitude() + "+" + mGpsInfo.getLongitude() +
                            " " + sendTime + currentTime;
                } else {
                    msgContent = mContext.getResources().getString(R.string.getPosition) +
                            " http://maps.google.com/maps?q=" + mGpsInfo.getLatitude() + "+" + mGpsInfo.getLongitude() +
                            " " + sendTime + currentTime;
                }
                // Kept in fields because the base class reads number and text back through
                // getNumber and getContent, including for the timeout resend.
                this.mMsgContent = msgContent;
                startTask();
            }
            Log.i(TAG, "sendGpsMessage: number:" + mCurrentPhoneNumber + ", content:" + mMsgContent + ", gps:" + mGpsInfo);
        } else {
            // Nothing left to send: endTask finds the index at the list size and finishes.
            endTask();
        }
    }

    @Override
    protected void startTask() {
        // Advancing before the send means a status or timeout for this contact already leaves the
        // index on the next one.
        ++mCurrentPosition;
        super.startTask();
    }

    @Override
    protected void endTask() {
        // Example: with three contacts and the third just sent, mCurrentPosition is 3, so the
        // cycle ends; otherwise the next eligible contact is looked up.
        if (mCurrentPosition >= mEmgDataList.size()) {
            super.endTask();
            if (mGpsSmsStatusListener != null) {
                mGpsSmsStatusListener.endGpsSms();
            }
        } else {
            sendGpsMessage();
        }
    }
}
