/*
 * Answers questions about the smart cover app and the launcher app by comparing package names from
 * string resources with Build.MODEL, the installed packages and the services that the package
 * manager reports. The SApp checks for the running application are combined with these
 * installation checks, so that a cover build can tell whether a launcher is present and a launcher
 * build can tell whether a cover app is present. The A6 cover package is tied to model SM-A600FN,
 * and each installation check looks for it before the generic cover package.
 */
package com.vallalor.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.vallalor.common.ConstantsVallalor;
import com.vallalor.common.R;
import com.vallalor.common.contract.FavoriteContact;

import java.util.ArrayList;
import java.util.List;

public class CoverUtil {
	private CoverUtil() {
		// prevent instantiating
	}

	/**
	 * The A6 cover package counts only when Build.MODEL is exactly SM-A600FN, and the generic
	 * cover package counts on any model; a null or any other name gives false.
	 */
	public static boolean checkIsCoverAppByPackageName(String packageName, Context context) {
		boolean isCover = false;
		if (packageName != null) {
			if (packageName.equals(context.getString(R.string.smart_cover_a6_package_name))) {
				if (Build.MODEL.equals(DeviceModelUtil.SAMSUNG_SM_A600FN)) {
					isCover = true;
				} else {
					isCover = false;
				}
			} else if (packageName.equals(context.getString(R.string.smart_cover_package_name))) {
				isCover = true;
			} else {
				isCover = false;
			}
		}
		return isCover;
	}

	public static boolean checkIsLauncherAppByPackageName(String packageName, Context context) {
		boolean isLauncher = false;
		if (packageName != null) {
			if (packageName.equals(context.getString(R.string.vallalor_easy_launcher_free))
					|| packageName.equals(context.getString(R.string.vallalor_easy_launcher_pay))) {
				if (Build.MODEL.equals(DeviceModelUtil.SAMSUNG_SM_A600FN)) {
					isLauncher = true;
				} else {
					isLauncher = false;
				}
			} else if (packageName.equals(context.getString(R.string.vallalor_easy_launcher_free))
					|| packageName.equals(context.getString(R.string.vallalor_easy_launcher_pay))) {
				isLauncher = true;
			}
		}
		return isLauncher;
	}

	/**
	 * The && order runs the package-manager service query only after the mix-app flag is false and
	 * a free or paid launcher package is installed.
	 */
	public static boolean isCoverAppWithInstalledLauncher(Context context) {
        return !SApp.isLauncherMixApp() && isInstalledLauncherApp(context)
                && isLauncherFullVersionApp(context);
	}

	public static boolean isLauncherAppWithInstalledCover(Context context) {
		return SApp.isLauncherMixApp() && isInstalledCoverApp(context);
	}

	/**
	 * Check this device is support smart cover or not
	 *
	 * @param context
	 * @return true if this device supports the smart cover feature, otherwise false
	 */
	public static boolean isSupportCoverDevice(Context context) {
		boolean ret = false;
		// The match against each model in the resource array is exact and case-sensitive, and the
		// loop stops at the first hit.
		String[] coverSupportPhoneModelList = context.getResources().getStringArray(R.array.support_cover_device_list);
		if (coverSupportPhoneModelList != null) {
			for (int i = 0; i < coverSupportPhoneModelList.length; i++) {
				if (Build.MODEL.equals(coverSupportPhoneModelList[i])) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	public static boolean isCoverApp() {
		// The null checks run in order, so a missing application or base info gives false instead
		// of throwing.
		return SApp.getApplication() != null && SApp.getApplication().getApplicationBaseInfo() != null && SApp.getApplication().getApplicationBaseInfo().smartCoverVersion;
	}

	public static boolean isCoverAuthority() {
        return "com.vallalor.emporialauncherrebuild.LContentProvider".contains("com.vallalor.smartcover");
	}

	public static boolean isInstalledCoverApp(Context context) {
		// This starts as true but is overwritten when the A6 cover is absent, so the result is
		// true if either cover package is installed, and the second lookup is skipped when the A6
		// package is present.
		boolean isInstalledCover=true;
		boolean isInstalledA6Cover = PackageUtil.isInstalled(context, context.getString(R.string.smart_cover_a6_package_name));
		if (!isInstalledA6Cover) {
			isInstalledCover = PackageUtil.isInstalled(context, context.getString(R.string.smart_cover_package_name));
		}
		return isInstalledCover;
	}

	public static boolean isInstalledLauncherApp(Context context) {
        boolean isInstalledPaidLauncher = PackageUtil.isInstalled(context, context.getString(R.string.vallalor_easy_launcher_pay));
        boolean isInstalledFreeLauncher = PackageUtil.isInstalled(context, context.getString(R.string.vallalor_easy_launcher_free));
			return isInstalledFreeLauncher || isInstalledPaidLauncher;
	}

	public static boolean isLauncherFullVersionApp(Context context) {
		boolean result = false;

		try {
			/*
			 * get the services that handle the bringup action
			 */
			Intent bringupIntent = new Intent(ConstantsVallalor.ACTION_EMERGENCY_CENTER_SERVICE);
			// The list starts empty so that the size check below still works when the context or
			// the package manager is null.
			List<ResolveInfo> serviceList = new ArrayList<ResolveInfo>();

			if (context != null && bringupIntent != null) {
				PackageManager pm = context.getPackageManager();
				if (pm != null) {
					serviceList = pm.queryIntentServices(bringupIntent, 0);
				}
			}

			// Only a service from the paid or the free launcher package counts, and the first
			// match ends the loop; any Throwable in this block, such as a missing serviceInfo,
			// leaves the result false.
			if (serviceList.size() > 0) {
				for (ResolveInfo info : serviceList) {
					String packageName = info.serviceInfo.packageName;
					/*
					 * check whether the service belongs to the paid or the free launcher
					 */
					if (packageName.equals(context.getString(R.string.vallalor_easy_launcher_pay)) ||
							packageName.equals(context.getString(R.string.vallalor_easy_launcher_free))) {
						result = true;
						break;
					}
				}
			}
		} catch (Throwable th) {
		}

		return result;
	}

	public static String getInstalledCoverAppPkg(Context context) {
		// The A6 package is preferred; when neither cover package is installed, the result is an
		// empty string, not null.
		String installedCoverApp = context.getString(R.string.smart_cover_a6_package_name);
		boolean isInstalledA6Cover = PackageUtil.isInstalled(context, installedCoverApp);
		if (!isInstalledA6Cover) {
			installedCoverApp =  context.getString(R.string.smart_cover_package_name);
			boolean isInstalledCover = PackageUtil.isInstalled(context, installedCoverApp);
			if (!isInstalledCover) {
				installedCoverApp = "";
			}
		}
		return installedCoverApp;
	}

    public static boolean isEmergencyOn(Context context) {
        boolean isEmergencyOn = false;
        try {
            // Any value above zero means emergency mode is on, and a NumberFormatException from
            // the lookup is reported as off.
            isEmergencyOn = (FavoriteContact.Global.getInt(context.getContentResolver(), "emergency_mode_on") > 0);
        } catch (NumberFormatException ex) {
            isEmergencyOn = false;
        }
        return isEmergencyOn;
    }
}
