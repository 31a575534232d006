/*
 * Each getter runs a fresh query that ends at the current time. Device values come from the single
 * summary bucket of querySummaryForDevice. Package values come from adding up every bucket that
 * queryDetailsForUid returns for Process.myUid(). Mobile queries are narrowed by the subscriber id
 * read from TelephonyManager.
 */
package com.vallalor.common.settings.util.net;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;

/**
 * Backed by NetworkStatsManager (usage access needed). Device totals run from the start of the
 * records, the monthly total from the first of this month, package values are this app's. A null
 * manager or a refused query gives 0.
 */
@TargetApi(Build.VERSION_CODES.M)
public class NetworkStatsHelper implements INetworkTraffic {
	private static final String TAG = "NetworkStatsHelper";

	private final NetworkStatsManager mNetworkStatsManager;

	public NetworkStatsHelper(NetworkStatsManager networkStatsManager) {
		mNetworkStatsManager = networkStatsManager;
	}

	@Override
	public long getMonthTotalBytesMobile(Context context) {
		// Clearing the day and time fields of the current time gives local midnight on the first
		// of the month; for example, 15 March 14:30 becomes 1 March 00:00:00.000.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		NetworkStats.Bucket bucket = queryDevice(ConnectivityManager.TYPE_MOBILE,
				getSubscriberId(context), calendar.getTimeInMillis());
		// The monthly figure counts both directions, received plus sent.
		return bucket == null ? 0 : bucket.getRxBytes() + bucket.getTxBytes();
	}

	@Override
	public long getAllRxBytesMobile(Context context) {
		// A start time of 0 reaches back to the epoch, so the summary covers every recorded
		// bucket.
		NetworkStats.Bucket bucket = queryDevice(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context), 0);
		return bucket == null ? 0 : bucket.getRxBytes();
	}

	@Override
	public long getAllTxBytesMobile(Context context) {
		NetworkStats.Bucket bucket = queryDevice(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context), 0);
		return bucket == null ? 0 : bucket.getTxBytes();
	}

	@Override
	public long getAllRxBytesWifi() {
		NetworkStats.Bucket bucket = queryDevice(ConnectivityManager.TYPE_WIFI, "", 0);
		return bucket == null ? 0 : bucket.getRxBytes();
	}

	@Override
	public long getAllTxBytesWifi() {
		NetworkStats.Bucket bucket = queryDevice(ConnectivityManager.TYPE_WIFI, "", 0);
		return bucket == null ? 0 : bucket.getTxBytes();
	}

	@Override
	public long getPackageRxBytesMobile(Context context) {
		return queryPackage(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context), true);
	}

	@Override
	public long getPackageTxBytesMobile(Context context) {
		return queryPackage(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context), false);
	}

	@Override
	public long getPackageRxBytesWifi() {
		return queryPackage(ConnectivityManager.TYPE_WIFI, "", true);
	}

	@Override
	public long getPackageTxBytesWifi() {
		return queryPackage(ConnectivityManager.TYPE_WIFI, "", false);
	}

	private NetworkStats.Bucket queryDevice(int networkType, String subscriberId, long startTime) {
		if (mNetworkStatsManager == null) {
			return null;
		}
		// querySummaryForDevice can throw SecurityException or RemoteException, for example
		// without usage access; it is logged and mapped to null, which the getters report as 0.
		try {
			return mNetworkStatsManager.querySummaryForDevice(networkType, subscriberId, startTime,
					System.currentTimeMillis());
		} catch (Exception e) {
			Log.e(TAG, "querySummaryForDevice failed", e);
			return null;
		}
	}

	private long queryPackage(int networkType, String subscriberId, boolean rx) {
		if (mNetworkStatsManager == null) {
			return 0;
		}
		// If the query or the iteration throws partway, the bytes already added are still
		// returned.
		long bytes = 0;
		NetworkStats stats = null;
		try {
			stats = mNetworkStatsManager.queryDetailsForUid(networkType, subscriberId, 0,
					System.currentTimeMillis(), Process.myUid());
			// One Bucket is reused: getNextBucket overwrites it on each step instead of allocating
			// a new one.
			NetworkStats.Bucket bucket = new NetworkStats.Bucket();
			while (stats.hasNextBucket()) {
				stats.getNextBucket(bucket);
				bytes += rx ? bucket.getRxBytes() : bucket.getTxBytes();
			}
		} catch (Exception e) {
			Log.e(TAG, "queryDetailsForUid failed", e);
		} finally {
			// stats stays null when queryDetailsForUid itself threw, so only an opened result is
			// closed.
			if (stats != null) {
				stats.close();
			}
		}
		return bytes;
	}

	/**
	 * The SIM's subscriber id, null when it can not be read (then all mobile networks count).
	 */
	private String getSubscriberId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getSubscriberId throws SecurityException without phone-state permission, and a null
			// manager fails on the call; the catch turns both into null.
			return tm.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}
}
