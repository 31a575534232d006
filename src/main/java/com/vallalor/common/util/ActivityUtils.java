/*
 * Starts activities only after the package manager resolves the intent, and returns whether a
 * start happened. startLauncher checks one fixed explicit component. The setup and
 * legal-information entries share a private helper: it starts a single match directly, and when
 * several activities match it pins the intent to the one in the calling app's own package.
 */
package com.vallalor.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.vallalor.common.ConstantsVallalor;

import java.util.List;

public final class ActivityUtils {
	
	public static boolean startLauncher(Context context) {
		Intent intent = new Intent();
		intent.setClassName(ConstantsVallalor.LAUNCHER_PACKAGE_NAME,
				ConstantsVallalor.ACTIVITY_VALLALOR_LAUNCHER_MAIN);
		List<ResolveInfo> resolveInfoList = context.getPackageManager()
				.queryIntentActivities(
						intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		// Resolving first means an intent with no matching activity returns false, rather than
		// startActivity throwing ActivityNotFoundException.
		if (resolveInfoList != null && resolveInfoList.size() > 0) {
			context.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	public static boolean startLauncherSetup(Context context) {
		Intent intent = new Intent("vallalor.intent.emporiasetup.action");
		return startActivity(context, intent);
	}

	public static boolean startLauncherLegalInformation(Context context, Intent intent) {
		return startActivity(context, intent);
	}
	private static boolean startActivity(Context context, Intent intent) {
		
		List<ResolveInfo> resolveInfoList = context.getPackageManager()
				.queryIntentActivities(
						intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfoList != null && resolveInfoList.size() > 0) {
			// With exactly one match the intent is started unchanged, so the system resolves it to
			// that activity.
			if (resolveInfoList.size() == 1) {
				context.startActivity(intent);
				return true;
			} else {
				ResolveInfo ri = null;
				// With several matches, the first one whose application package equals this app's
				// package wins. If none does, no chooser is shown and the method falls through to
				// false.
				for (ResolveInfo resolveInfoTmp : resolveInfoList) {
					if (resolveInfoTmp != null
							&& resolveInfoTmp.activityInfo != null
							&& resolveInfoTmp.activityInfo.applicationInfo != null
							&& context
									.getApplicationContext()
									.getPackageName()
									.equals(resolveInfoTmp.activityInfo.applicationInfo.packageName)) {
						ri = resolveInfoTmp;
						break;
					}
				}
				if (ri != null) {
					ActivityInfo activity = ri.activityInfo;
					ComponentName component = new ComponentName(
							activity.applicationInfo.packageName, activity.name);
					// This mutates the caller's intent, which keeps the explicit component after
					// the call returns.
					intent.setComponent(component);
					context.startActivity(intent);
					return true;
				}
			}
		}
		return false;
	}
}
