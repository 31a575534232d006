package com.vallalor.common.settings.util.net;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.vallalor.common.util.MPermission;
import com.vallalor.common.util.PermissionUtil;

import java.util.List;

/**
 * get network stats traffic tool
 * 
 */
public final class NetworkStatsUtils {

	private Context mContext;
	private INetworkTraffic mNetworkTraffic;
	private NetworkStatsManagerChange mNetworkStatsManagerChange;
	private AppOpsManager.OnOpChangedListener mOpChangedListener;

	public NetworkStatsUtils(Context context) {
		mContext = context;
		// Below M, TrafficStats is always used. From M, NetworkStatsManager is used only when
		// usage access and READ_PHONE_STATE are both held.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			mNetworkTraffic = new TrafficStatsHelper();
		} else if (hasPermissions()) {
			mNetworkTraffic = new NetworkStatsHelper(getNetworkStatsManager());
		} else {
			mNetworkTraffic = new TrafficStatsHelper();
		}
	}

	/**
	 * This replaces the helper without checking permissions. The argument may be null.
	 */
	public void setNetworkTraffic(NetworkStatsManager networkStatsManager) {
		mNetworkTraffic = new NetworkStatsHelper(networkStatsManager);
	}
	
	public INetworkTraffic getNetworkTraffic(){
		return mNetworkTraffic;
	}

	/**
	 * return has permissions to read network history
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean hasPermissionToReadNetworkHistory() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			// Get the app op service
			final AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
					mContext.getPackageName());
			// Granted access also pushes a fresh manager to the listener, so this check has that
			// side effect.
			if (mode == AppOpsManager.MODE_ALLOWED) {
				if (mNetworkStatsManagerChange != null) {
					mNetworkStatsManagerChange.networkStatsManagerChange(getNetworkStatsManager());
				}
				return true;
			} else if (mode == AppOpsManager.MODE_DEFAULT
					&& mContext.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED) {
				if (mNetworkStatsManagerChange != null) {
					mNetworkStatsManagerChange.networkStatsManagerChange(getNetworkStatsManager());
				}
				return true;
			} else {
				// The first call that reaches this branch registers a single watcher, kept for the
				// life of this object. The listener receives null when access is lost, and a manager
				// when it is granted.
				if (mOpChangedListener == null) {
				appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, mContext.getPackageName(),
						mOpChangedListener = new AppOpsManager.OnOpChangedListener() {

							@TargetApi(Build.VERSION_CODES.M)
							@Override
							public void onOpChanged(String op, String packageName) {
								int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
										mContext.getPackageName());
								if (mode != AppOpsManager.MODE_ALLOWED) {
									if (mNetworkStatsManagerChange != null) {
										mNetworkStatsManagerChange.networkStatsManagerChange(null);
									}
								} else {
									if (mNetworkStatsManagerChange != null) {
										mNetworkStatsManagerChange.networkStatsManagerChange(getNetworkStatsManager());
									}
								}

							}
						});
				}
				return false;
			}
		}
	}

	/**
	 * request permission to read network history stats
	 */
	public void requestReadNetworkHistoryAccess() {
		final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		mContext.startActivity(intent);
	}

	/**
	 * request permission to read network history stats
	 */
	public void requestPermissions() {
		// Only one request is made per call. Phone state is asked for only once usage access is
		// already granted.
		if (!hasPermissionToReadNetworkHistory()) {
			requestReadNetworkHistoryAccess();
		} else if (!hasPermissionToReadPhoneStats()) {
			requestPhoneStateStats();
		}

	}

	/**
	 * has permission to read network history stats
	 * 
	 * @return
	 */
	public boolean hasPermissions() {
		return hasPermissionToReadNetworkHistory() && hasPermissionToReadPhoneStats();
	}

	/**
	 * return has Usage Stats is open
	 * 
	 * @return
	 */
	public boolean hasUsageStatsOpen() {
		// True only when a usage-access settings screen resolves and the usage query returns data.
		return isNoOption() && isNoSwitch();
	}

	/**
	 * CallBack change usage stats permission.
	 * 
	 * @param networkStatsManagerChange
	 */
	public void setNetworkStatsManagerListener(NetworkStatsManagerChange networkStatsManagerChange) {
		mNetworkStatsManagerChange = networkStatsManagerChange;
	}

	/**
	 * is has an Activity Option
	 * 
	 * @return
	 */
	private boolean isNoOption() {
		final PackageManager packageManager = mContext.getPackageManager();
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * is there a Switch because there no way to get a list Switch,so use query
	 * last using time, if null then no switch
	 * 
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean isNoSwitch() {
		long ts = System.currentTimeMillis();
		try {
			UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
			// The query covers everything from the epoch up to now. An empty list or a failure is
			// taken to mean that access is off.
			List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);
			if (queryUsageStats == null || queryUsageStats.isEmpty()) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private NetworkStatsManager getNetworkStatsManager() {
		// Returns null if the service lookup throws.
		NetworkStatsManager networkStatsManager = null;
		try {
			networkStatsManager = (NetworkStatsManager) (mContext.getSystemService(Context.NETWORK_STATS_SERVICE));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return networkStatsManager;
	}

	/**
	 * request permission to read phone state stats
	 */
	private boolean requestPhoneStateStats() {
		final MPermission permission = MPermission.newInstance(mContext);
		// The result is ignored by requestPermissions, and nothing runs once the permission is
		// granted.
		return PermissionUtil.PhoneOperation.obtainReadPhoneState(permission, new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * has permission to read phone state stats
	 * 
	 * @return
	 */
	private boolean hasPermissionToReadPhoneStats() {
		// checkSelfPermission returns only GRANTED or DENIED, so this check is true exactly when
		// the permission is granted.
		return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED;
	}

	/**
	 * Observable listener
	 * 
	 * 
	 */
	public interface NetworkStatsManagerChange {
		public void networkStatsManagerChange(NetworkStatsManager networkStatsManager);

	}
}
