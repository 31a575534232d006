/*
 * Implements INetworkTraffic from the device-wide TrafficStats counters, ignoring the Context
 * argument. Wi-Fi figures are derived as total minus mobile, and the package methods return the
 * same device-wide values as their All counterparts.
 */
package com.vallalor.common.settings.util.net;

import android.content.Context;
import android.net.TrafficStats;

public class TrafficStatsHelper implements INetworkTraffic {

	@Override
	public long getMonthTotalBytesMobile(Context context) {
		
		// Returns the sum of received and sent
		// mobile bytes.
		return getAllRxBytesMobile(context) + getAllTxBytesMobile(context);
	}

	@Override
	public long getAllRxBytesMobile(Context context) {
		return TrafficStats.getMobileRxBytes();
	}

	@Override
	public long getAllTxBytesMobile(Context context) {
		return TrafficStats.getMobileTxBytes();
	}

	@Override
	public long getAllRxBytesWifi() {
		// Example: 1000 bytes received in total with 300 on mobile yields 700 attributed to Wi-Fi,
		// which here covers every non-mobile interface.
		return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
	}

	@Override
	public long getAllTxBytesWifi() {
		return TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes();
	}

	@Override
	public long getPackageRxBytesMobile(Context context) {
		return TrafficStats.getMobileRxBytes();
	}

	@Override
	public long getPackageTxBytesMobile(Context context) {
		return TrafficStats.getMobileTxBytes();
	}

	@Override
	public long getPackageRxBytesWifi() {
		// Computed from byte counts, like the other package methods here.
		return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
	}

	@Override
	public long getPackageTxBytesWifi() {
		return TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes();
	}
}
