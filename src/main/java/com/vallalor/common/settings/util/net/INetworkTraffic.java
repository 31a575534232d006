/*
 * Reads byte counters split by direction (Rx, Tx), by mobile or Wi-Fi, and device-wide or per
 * package; only the mobile readers take a Context.
 */
package com.vallalor.common.settings.util.net;

import android.content.Context;

public interface INetworkTraffic {
	long getMonthTotalBytesMobile(Context context);
	long getAllRxBytesMobile(Context context);
	long getAllTxBytesMobile(Context context);
	
	long getAllRxBytesWifi();
	long getAllTxBytesWifi();
	
	long getPackageRxBytesMobile(Context context);
	long getPackageTxBytesMobile(Context context);
	
	long getPackageRxBytesWifi();
	long getPackageTxBytesWifi();
}
