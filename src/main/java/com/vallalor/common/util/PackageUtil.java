/*
 * Wraps PackageManager queries for this app and for other packages: version fields come from
 * getPackageInfo, manifest meta-data from the application info, and an action or implicit intent
 * is resolved to the first matching component. Lookups that catch NameNotFoundException return a
 * fallback (null, 0, an empty string, false or the caller's default) instead of throwing.
 */
package com.vallalor.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

/**
 * Package, version and manifest meta-data lookups.
 */
public final class PackageUtil {
    private static final String TAG = PackageUtil.class.getSimpleName();

    private PackageUtil() {}

    /**
     * Context and name are passed on unchanged to SystemStatus, which decides the answer.
     */
    public static boolean isInstalled(Context context, String packageName) {
        return SystemStatus.isPackageExisted(context, packageName);
    }

    /**
     * Whether the app is built into this APK: a mix build bundles the ext apps, whose screens are
     * then started by class name in this package. With a null name it tells whether this is such
     * an integrated build.
     */
    public static boolean isInstalledExtApp(Context context, String packageName) {
        // The answer depends only on the build flag from SApp; neither argument is read here, so
        // every package name gives the same result.
        return SApp.isLauncherMixApp();
    }

    /** This app's package info, or null when the package manager has none. */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic PackageInfo only, which is enough for versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo", e);
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo pi = getPackageInfo(context);
        // 0 stands for an unknown version, the case where getPackageInfo logged a failure and
        // returned null.
        return pi == null ? 0 : pi.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return pi == null ? "" : pi.versionName;
    }

    public static String getAgentModel() {
        return Build.MODEL;
    }

    public static String getAgentRelease() {
        return Build.VERSION.RELEASE;
    }

    private static Bundle getMetaData(Context context) {
        try {
            // GET_META_DATA is required, since without it ApplicationInfo.metaData is null and
            // every meta-data read would fall back to the default.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A null here makes both getMetaDataValue overloads return the caller's default.
            return null;
        }
    }

    public static String getMetaDataValue(Context context, String key) {
        return getMetaDataValue(context, key, null);
    }

    public static String getMetaDataValue(Context context, String key, String defValue) {
        Bundle metaData = getMetaData(context);
        if (metaData == null || !metaData.containsKey(key)) {
            return defValue;
        }
        Object value = metaData.get(key);
        // The manifest may store a value as Integer, Float or Boolean; String.valueOf turns, for
        // example, an integer 100 into "100", so callers get text either way.
        return value == null ? defValue : String.valueOf(value);
    }

    public static boolean getMetaDataValue(Context context, String key, boolean defValue) {
        Bundle metaData = getMetaData(context);
        // Bundle.getBoolean returns defValue both for a missing key and for a value of another
        // type, such as the string "true".
        return metaData == null ? defValue : metaData.getBoolean(key, defValue);
    }

    /** Makes an implicit service intent explicit with the first service that resolves it, or null. */
    public static Intent implicitTransformExplicitService(Context context, Intent implicitIntent) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return null;
        }
        // When several services match, the first in the package manager's list wins; the copied
        // intent keeps the action, extras and other fields and only gains the component.
        ResolveInfo serviceInfo = resolveInfos.get(0);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
        return explicitIntent;
    }

    public static boolean isSystemApplication(Context context, String packageName) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
            // FLAG_UPDATED_SYSTEM_APP is included so that a preinstalled app that was later
            // updated still counts as a system app; an uninstalled package gives false.
            return (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getApplicationName(Context context) {
        PackageManager pm = context.getPackageManager();
        return String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
    }

    /** An intent for the first activity that resolves the action, or null. */
    public static Intent getFirstIntent(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return null;
        }
        ResolveInfo info = resolveInfos.get(0);
        // The returned intent is the one built above, now bound to the package and class of the
        // first matching activity.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return intent;
    }
}
