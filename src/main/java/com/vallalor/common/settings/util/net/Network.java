package com.vallalor.common.settings.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The active network, as ConnectivityManager reports it.
 */
public class Network {

	private Network() {
	}

	/**
	 * @return the active network, null when there is none.
	 */
	public static NetworkInfo getCurrentActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * @return the active network's sub type, NETWORK_TYPE_UNKNOWN when there is none.
	 */
	public static int getSubType(Context context) {
		NetworkInfo info = getCurrentActiveNetwork(context);
		return info == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : info.getSubtype();
	}
}
