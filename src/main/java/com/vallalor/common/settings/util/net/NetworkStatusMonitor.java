/*
 * Turns connectivity broadcasts and changes under Settings.Global into a
 * NetworkStatusObserver.NetAction pushed to observers through a NetworkStatusSubject. onReceive
 * and the settings observer both end in notifyNetState, which reads the active network once per
 * event. The monitor is itself the registered receiver, so the same instance is passed to register
 * and unregister.
 */
package com.vallalor.common.settings.util.net;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

/**
 * Registers itself as a receiver, and its content observer, while it has at least one observer:
 * the first addObserver registers both and the deleteObserver that removes the last one
 * unregisters them.
 */
public class NetworkStatusMonitor extends BroadcastReceiver {
	private static final String TAG = "NetworkStatusMonitor";
	private static final String ACTION_DATA_STATE_CHANGED = "android.intent.action.ANY_DATA_STATE";

	private Context mContext;
	private Observable mObservable;
	/**
	 * Built with new Handler(), so callbacks run on the looper of the thread that constructed the
	 * monitor. Any change under Settings.Global triggers a notify; the mobile_data value is only
	 * logged.
	 */
	private ContentObserver mNetworkStatsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				int value = Settings.Global.getInt(mContext.getContentResolver(), "mobile_data", 0);
				boolean mobileDataEnable = value != 0;
				Log.i(TAG, "mobile data enable:" + mobileDataEnable);
				notifyNetState(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public NetworkStatusMonitor(Context context) {
		mContext = context;
		mObservable = new NetworkStatusSubject(mContext);
	}

	public void addObserver(Observer observer) {
		// Checking before adding registers only on the 0 to 1 transition; java.util.Observable
		// ignores a duplicate observer, so adding the same one twice registers nothing extra.
		if (mObservable.countObservers() == 0) {
			registerBroadcast();
			registerObserver();
		}
		mObservable.addObserver(observer);
	}

	public void deleteObserver(Observer observer) {
		int before = mObservable.countObservers();
		mObservable.deleteObserver(observer);
		// Unregisters only on a 1 to 0 transition: deleting an unknown observer leaves the count
		// unchanged, and an already empty set gives before 0, so the receiver is not unregistered
		// again.
		if (before > 0 && mObservable.countObservers() == 0) {
			unregisterBroadcast();
			unregisterObserver();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		notifyNetState(context);
	}

	/**
	 * notify observers net state.
	 */
	public void notifyNetState(Context context) {
		try {
			NetworkInfo mActiveNetworkInfo = Network.getCurrentActiveNetwork(context);
			// The first flag is false when there is no active network or it is unavailable; the
			// second is true only for Wi-Fi. Any exception is printed and no notification is sent.
			if (mActiveNetworkInfo != null) {
				if (!mActiveNetworkInfo.isAvailable()) {
					mObservable.notifyObservers(new NetworkStatusObserver.NetAction(false, false, Network.getSubType(context)));
				} else if (mActiveNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					mObservable.notifyObservers(new NetworkStatusObserver.NetAction(true, true, Network.getSubType(context)));
				} else {
					mObservable.notifyObservers(new NetworkStatusObserver.NetAction(true, false, Network.getSubType(context)));
				}
			} else {
				mObservable.notifyObservers(new NetworkStatusObserver.NetAction(false, false, Network.getSubType(context)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerBroadcast() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(ACTION_DATA_STATE_CHANGED);
		intentFilter.setPriority(1000);
		mContext.registerReceiver(this, intentFilter);
	}

	private void unregisterBroadcast() {
		mContext.unregisterReceiver(this);
	}

	private void registerObserver() {
		ContentResolver cr = mContext.getContentResolver();
		cr.registerContentObserver(Settings.Global.CONTENT_URI, true, mNetworkStatsObserver);
	}

	private void unregisterObserver() {
		ContentResolver cr = mContext.getContentResolver();
		cr.unregisterContentObserver(mNetworkStatsObserver);
	}
}
