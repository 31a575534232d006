/*
 * Tracks signal level, call state and service state for up to two SIM cards and passes them on to
 * registered OnSignalStrengthsChangedListener objects. getInstance builds one shared handler. Its
 * constructor looks up active slot ids, attaches a PhoneStateListener for each slot found and
 * registers a receiver for SIM state broadcasts. The per-slot listeners store levels in
 * SimSignalInfo and call notifyChange, onCallStateChanged or onServiceStateChanged, which loop
 * over the listener list. On a SIM broadcast the receiver re-reads slots, rebinds or detaches
 * listeners and calls notifyStateChange; destroyInstance detaches everything.
 */
package com.vallalor.common.dualsim;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vallalor.common.util.SystemStatus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SignalStrengthsHandler {

    public static final String TAG = "SignalStrengthsManager";
    public static final int SIM1_SLOT_ID = 0;

    /**
     * Created lazily and cleared by destroyInstance; both creation and teardown lock on mLock, a
     * zero-length array used only as a monitor.
     */
    private static SignalStrengthsHandler mInstance = null;
    private static byte[] mLock = new byte[0];
    private final TelephonyManager mTelephonyManager;
    /**
     * -1 means no active card in that role; querySlotId overwrites these values but never sets
     * them back to -1.
     */
    private int mSim1SlotId = -1;
    private int mSim2SlotId = -1;

    private Sim1SignalStrengthsListener mSim1SignalStrengthsListener;
    private Sim2SignalStrengthsListener mSim2SignalStrengthsListener;

    private Context mContext;
    /**
     * These objects live as long as the handler, and getSimSignalInfos hands out the same
     * instances, so holders of them see later updates.
     */
    private SimSignalInfo mSim1SignalInfo = new SimSignalInfo();
    private SimSignalInfo mSim2SignalInfo = new SimSignalInfo();
    /**
     * Stays null until the first registration; destroyInstance sets it back to null.
     */
    private ArrayList<OnSignalStrengthsChangedListener> mOnSignalStrengthsChangedListeners = null;
    private final SimStateReceive mSimStateReceiver;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SignalStrengthsHandler(Context context) {
        // mTelephonyManager must be set before initListeners, because listenSimSignalStrengths
        // calls listen on it.
        mContext = context;
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        initListeners();
        mSimStateReceiver = new SimStateReceive();
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        // The stored context is also the one destroyInstance unregisters from, so it must outlive
        // the handler.
        mContext.registerReceiver(mSimStateReceiver, ifilter);
    }

    /**
     * The context from the first call is kept; later calls ignore their argument and return the
     * existing handler.
     */
    public static SignalStrengthsHandler getInstance(Context context) {
        if (null == mInstance) {
            synchronized (mLock) {
                if (null == mInstance) {
                    mInstance = new SignalStrengthsHandler(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Releases the listener list, the phone state listeners and the SIM receiver. The next
     * getInstance builds a new handler.
     */
    public void destroyInstance() {
        if (null != mInstance) {
            synchronized (mLock) {
                if (null != mInstance) {
                    if (null != mOnSignalStrengthsChangedListeners) {
                        mOnSignalStrengthsChangedListeners.clear();
                        mOnSignalStrengthsChangedListeners = null;
                    }
                    // Each unlisten also marks that card inactive with level 0; the listener
                    // objects stay in their fields.
                    unListenSimSignalStrengths(SimCard.SIM_CARD_1);
                    unListenSimSignalStrengths(SimCard.SIM_CARD_2);
                    mContext.unregisterReceiver(mSimStateReceiver);
                    mInstance = null;
                }
            }
        }
    }

    /**
     * @return the slot id of the given card, -1 if there is none
     */
    public int getSim2SlotId(SimCard simCard) {
        // Any other value, including null, yields -1.
        return simCard == SimCard.SIM_CARD_1 ? mSim1SlotId
                : simCard == SimCard.SIM_CARD_2 ? mSim2SlotId : -1;
    }

    /**
     * Example: only slot 0 active gives mSim1SlotId 0 and mSim2SlotId -1, so only the SIM 1
     * listener is attached.
     */
    private void initListeners() {
        querySlotId();
        if (mSim1SlotId != -1) {
            listenSimSignalStrengths(SimCard.SIM_CARD_1);
        }
        if (mSim2SlotId != -1) {
            listenSimSignalStrengths(SimCard.SIM_CARD_2);
        }
    }

    /**
     * get slot id.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void querySlotId() {
        // An id goes to SIM 1 when SimUtils.isSim1 accepts it and to SIM 2 otherwise, so if
        // several ids fall in one role, the last one wins. A null list leaves both ids unchanged.
        List<Integer> slotIds = SimUtils.getAllActiveSlotId(mContext);
        if (slotIds != null) {
            for (Integer id : slotIds) {
                if (SimUtils.isSim1(id)) {
                    mSim1SlotId = id;
                } else {
                    mSim2SlotId = id;
                }
            }
        }
        Log.i(TAG, "initSlot: " + mSim1SlotId + ", " + mSim2SlotId);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void listenSimSignalStrengths(SimCard simCard) {
        if (simCard == SimCard.SIM_CARD_1) {
            // Each listener is reused while its subscription id stays the same. A negative
            // subscription id leaves it null.
            if (0 <= mSim1SlotId) {
                int subId = SimUtils.getSimSubId(mContext, mSim1SlotId);
                // Example: a listener bound to subscription 3 while SimUtils now returns 5 is
                // detached with LISTEN_NONE, and a new one is built for 5. If SimUtils returns -1,
                // the old one is detached and none replaces it.
                if (null != mSim1SignalStrengthsListener && mSim1SignalStrengthsListener.mBoundSubId != subId) {
                    mTelephonyManager.listen(mSim1SignalStrengthsListener, PhoneStateListener.LISTEN_NONE);
                    mSim1SignalStrengthsListener = null;
                }
                if (null == mSim1SignalStrengthsListener && -1 < subId) {
                    mSim1SignalStrengthsListener = new Sim1SignalStrengthsListener(subId);
                }
            }
            // Runs whenever a listener object exists, so a reused listener is registered again
            // with the same event mask.
            if (null != mSim1SignalStrengthsListener) {
                mTelephonyManager.listen(mSim1SignalStrengthsListener,
                        PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                                | PhoneStateListener.LISTEN_CALL_STATE);
            }
        } else if (simCard == SimCard.SIM_CARD_2) {
            if (0 <= mSim2SlotId) {
                int subId = SimUtils.getSimSubId(mContext, mSim2SlotId);
                if (null != mSim2SignalStrengthsListener && mSim2SignalStrengthsListener.mBoundSubId != subId) {
                    mTelephonyManager.listen(mSim2SignalStrengthsListener, PhoneStateListener.LISTEN_NONE);
                    mSim2SignalStrengthsListener = null;
                }
                if (null == mSim2SignalStrengthsListener && -1 < subId) {
                    mSim2SignalStrengthsListener = new Sim2SignalStrengthsListener(subId);
                }
            }
            if (null != mSim2SignalStrengthsListener) {
                mTelephonyManager.listen(mSim2SignalStrengthsListener,
                        PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                                | PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * Clears the card's info and detaches its listener, but keeps the object so a later listen
     * with an unchanged subscription id reuses it.
     */
    private void unListenSimSignalStrengths(SimCard simCard) {
        if (simCard == SimCard.SIM_CARD_1) {
            mSim1SignalInfo.mIsActive = false;
            mSim1SignalInfo.mLevel = 0;
            if (null != mSim1SignalStrengthsListener) {
                mTelephonyManager.listen(mSim1SignalStrengthsListener, PhoneStateListener.LISTEN_NONE);
            }
        } else if (simCard == SimCard.SIM_CARD_2) {
            mSim2SignalInfo.mIsActive = false;
            mSim2SignalInfo.mLevel = 0;
            if (null != mSim2SignalStrengthsListener) {
                mTelephonyManager.listen(mSim2SignalStrengthsListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * The list is created on first use; null and already-present listeners, found by equals, are
     * ignored.
     */
    public void registerOnSignalStrengthsChangedListener(OnSignalStrengthsChangedListener listener) {
        if (null == mOnSignalStrengthsChangedListeners) {
            mOnSignalStrengthsChangedListeners = new ArrayList<SignalStrengthsHandler.OnSignalStrengthsChangedListener>();
        }
        if (!mOnSignalStrengthsChangedListeners.contains(listener) && null != listener) {
            mOnSignalStrengthsChangedListeners.add(listener);
        }
    }

    /**
     * Does nothing when the list is null, the listener is null or it is not registered.
     */
    public void unregisterOnSignalStrengthsChangedListener(OnSignalStrengthsChangedListener listener) {
        if (null != mOnSignalStrengthsChangedListeners && null != listener
                && mOnSignalStrengthsChangedListeners.contains(listener)) {
            mOnSignalStrengthsChangedListeners.remove(listener);
        }
    }

    /**
     * This method and the three dispatchers below share one pattern: nothing happens when the list
     * is null or empty, listeners are called in registration order and null entries are skipped.
     */
    public void notifyStateChange(boolean isSim1Exist, boolean isSim2Exist) {
        if (null != mOnSignalStrengthsChangedListeners && !mOnSignalStrengthsChangedListeners.isEmpty()) {
            for (int i = 0; i < mOnSignalStrengthsChangedListeners.size(); i++) {
                OnSignalStrengthsChangedListener listener = mOnSignalStrengthsChangedListeners.get(i);
                if (null != listener) {
                    listener.onSimStateChanged(isSim1Exist, isSim2Exist);
                }
            }
        }
    }

    public void notifyChange(SimCard simCard, int strength, int slotId) {
        if (null != mOnSignalStrengthsChangedListeners && !mOnSignalStrengthsChangedListeners.isEmpty()) {
            for (int i = 0; i < mOnSignalStrengthsChangedListeners.size(); i++) {
                OnSignalStrengthsChangedListener listener = mOnSignalStrengthsChangedListeners.get(i);
                if (null != listener) {
                    listener.onSignalStrengthsChanged(simCard, strength, slotId);
                }
            }
        }
    }

    public void onCallStateChanged(SimCard simCard, int state, int slotId) {
        if (null != mOnSignalStrengthsChangedListeners && !mOnSignalStrengthsChangedListeners.isEmpty()) {
            for (int i = 0; i < mOnSignalStrengthsChangedListeners.size(); i++) {
                OnSignalStrengthsChangedListener listener = mOnSignalStrengthsChangedListeners.get(i);
                if (null != listener) {
                    listener.onCallStateChanged(simCard, state, slotId);
                }
            }
        }
    }

    public void onServiceStateChanged(SimCard simCard, ServiceState serviceState, int slotId) {
        if (null != mOnSignalStrengthsChangedListeners && !mOnSignalStrengthsChangedListeners.isEmpty()) {
            for (int i = 0; i < mOnSignalStrengthsChangedListeners.size(); i++) {
                OnSignalStrengthsChangedListener listener = mOnSignalStrengthsChangedListeners.get(i);
                if (null != listener) {
                    listener.onServiceStateChanged(simCard, serviceState, slotId);
                }
            }
        }
    }

    /**
     * The array is new on each call, but its elements are the live info objects: index 0 is SIM 1
     * and index 1 is SIM 2.
     */
    public SimSignalInfo[] getSimSignalInfos() {
        SimSignalInfo[] infos = new SimSignalInfo[2];
        infos[0] = mSim1SignalInfo;
        infos[1] = mSim2SignalInfo;
        return infos;
    }

    /**
     * Calls getLevel through reflection and returns -1, after logging, on any exception, so -1 can
     * reach mLevel and the listeners.
     */
    private int getSignalStrengthsLevel(SignalStrength signalStrength) {
        int level = -1;
        try {
            Method levelMethod = SignalStrength.class.getDeclaredMethod("getLevel");
            level = (Integer) levelMethod.invoke(signalStrength);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return level;
    }

    /**
     * slotId here is the raw id from querySlotId, not the one-based number that
     * CustomPhoneStateListener reports.
     */
    public interface OnSignalStrengthsChangedListener {

        public void onSignalStrengthsChanged(SimCard simCard, int level, int slotId);

        public void onSimStateChanged(boolean isSim1Exist, boolean isSim2Exist);

        void onCallStateChanged(SimCard simCard, int state, int slotId);

        void onServiceStateChanged(SimCard simCard, ServiceState serviceState, int slotId);

    }

    /**
     * Inner class whose public fields the handler writes directly: mIsActive on SIM broadcasts and
     * unlisten, mLevel on each signal callback.
     */
    public class SimSignalInfo {

        public boolean mIsActive;
        public int mLevel;

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class SimStateReceive extends BroadcastReceiver {

        private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("SimStateReceive", "sim state changed " + intent + "");
            if (intent.getAction().equals(ACTION_SIM_STATE_CHANGED)) {
                querySlotId();
                // A card counts as active only when SimUtils reports it present and its
                // subscription id is not negative.
                mSim1SignalInfo.mIsActive = SimUtils.isSimCardExist(mContext, mSim1SlotId)
                        && -1 < SimUtils.getSimSubId(mContext, mSim1SlotId);
                mSim2SignalInfo.mIsActive = SimUtils.isSimCardExist(mContext, mSim2SlotId)
                        && -1 < SimUtils.getSimSubId(mContext, mSim2SlotId);
                if (SystemStatus.isHuaWeiMobile()) {
                }
                // Levels return to 0 before relistening, so the next values come from fresh signal
                // callbacks.
                mSim1SignalInfo.mLevel = 0;
                mSim2SignalInfo.mLevel = 0;

                // Active cards are listened to (reused or rebound to a new subscription); inactive
                // ones are detached.
                if (mSim1SignalInfo.mIsActive) {
                    listenSimSignalStrengths(SimCard.SIM_CARD_1);
                } else {
                    unListenSimSignalStrengths(SimCard.SIM_CARD_1);
                }
                if (mSim2SignalInfo.mIsActive) {
                    listenSimSignalStrengths(SimCard.SIM_CARD_2);
                } else {
                    unListenSimSignalStrengths(SimCard.SIM_CARD_2);
                }
                // Runs after listeners are updated, so observers reacting here see the new
                // binding.
                notifyStateChange(mSim1SignalInfo.mIsActive, mSim2SignalInfo.mIsActive);
            }

        }

    }

    /**
     * Names the two card roles; the slot ids behind them come from querySlotId.
     */
    public enum SimCard {
        SIM_CARD_1, SIM_CARD_2;
    }

    private class Sim1SignalStrengthsListener extends PhoneStateListener {

        /**
         * The subscription this listener was built for; listenSimSignalStrengths compares it with
         * the current id to decide whether to rebuild.
         */
        final int mBoundSubId;

        public Sim1SignalStrengthsListener(int subId) {
            mBoundSubId = subId;
            // Binds the listener to subId by writing the PhoneStateListener field named mSubId
            // through ReflectUtil.
            ReflectUtil.setFieldValue(this, "mSubId", subId);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            int level = getSignalStrengthsLevel(signalStrength);
            // Unlike CustomPhoneStateListener, every reading is stored and sent on, even when
            // unchanged.
            mSim1SignalInfo.mLevel = level;
            notifyChange(SimCard.SIM_CARD_1, mSim1SignalInfo.mLevel, mSim1SlotId);
            Log.d(TAG, "sim 1 signal strengths level = " + mSim1SignalInfo.mLevel);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Uses mSim1SlotId as read at callback time, so it follows the latest querySlotId
            // result.
            SignalStrengthsHandler.this.onCallStateChanged(SimCard.SIM_CARD_1, state, mSim1SlotId);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            SignalStrengthsHandler.this.onServiceStateChanged(SimCard.SIM_CARD_1, serviceState, mSim1SlotId);
        }

    }

    /**
     * Mirrors the SIM 1 listener for the second card, writing mSim2SignalInfo and reporting
     * mSim2SlotId.
     */
    private class Sim2SignalStrengthsListener extends PhoneStateListener {

        final int mBoundSubId;

        public Sim2SignalStrengthsListener(int subId) {
            mBoundSubId = subId;
            ReflectUtil.setFieldValue(this, "mSubId", subId);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int level = getSignalStrengthsLevel(signalStrength);
            mSim2SignalInfo.mLevel = level;
            notifyChange(SimCard.SIM_CARD_2, mSim2SignalInfo.mLevel, mSim2SlotId);
            Log.d(TAG, "，，，，，，，sim 2 signal strengths level = " + mSim2SignalInfo.mLevel);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            SignalStrengthsHandler.this.onCallStateChanged(SimCard.SIM_CARD_2, state, mSim2SlotId);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            SignalStrengthsHandler.this.onServiceStateChanged(SimCard.SIM_CARD_2, serviceState, mSim2SlotId);
        }

    }

}
