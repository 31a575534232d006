package com.vallalor.common.settings.util.net;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer of NetworkStatusMonitor: each change arrives as a NetAction.
 */
public abstract class NetworkStatusObserver implements Observer {

	public abstract void notify(NetAction netAction);

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof NetAction) {
			notify((NetAction) data);
		}
	}

	/**
	 * The connectivity state: whether a network is available, whether it is Wi-Fi, and the mobile
	 * sub type (TelephonyManager.NETWORK_TYPE_*).
	 */
	public static class NetAction {
		private final boolean mAvailable;
		private final boolean mWifi;
		private final int mSubType;

		public NetAction(boolean available, boolean wifi, int subType) {
			mAvailable = available;
			mWifi = wifi;
			mSubType = subType;
		}

		public boolean isAvailable() {
			return mAvailable;
		}

		public boolean isWifi() {
			return mWifi;
		}

		public int getSubType() {
			return mSubType;
		}
	}
}
