package com.vallalor.common.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Notch detection through the vendors' own classes (Huawei, Vivo), for Android versions before
 * the platform's DisplayCutout. Everywhere else these report no notch.
 */
public class NotchScreenSupportUtil {
    private static final String TAG = "NotchScreenSupportUtil";

    private static final String HUAWEI_NOTCH_CLASS = "com.huawei.android.util.HwNotchSizeUtil";
    private static final String VIVO_FEATURE_CLASS = "android.util.FtFeature";
    /** Vivo's feature flag for a notch. */
    private static final int VIVO_NOTCH_IN_SCREEN = 0x00000020;

    private NotchScreenSupportUtil() {
    }

    public static boolean hasHuaWeiNotchInScreen(Context context) {
        try {
            Class<?> cls = context.getClassLoader().loadClass(HUAWEI_NOTCH_CLASS);
            Method method = cls.getMethod("hasNotchInScreen");
            return (Boolean) method.invoke(cls);
        } catch (Exception e) {
            Log.w(TAG, "hasHuaWeiNotchInScreen: " + e);
            return false;
        }
    }

    /**
     * @return {width, height} of the notch in pixels, {0, 0} when unknown.
     */
    public static int[] getHuaWeiNotchSize(Context context) {
        int[] size = new int[]{0, 0};
        try {
            Class<?> cls = context.getClassLoader().loadClass(HUAWEI_NOTCH_CLASS);
            Method method = cls.getMethod("getNotchSize");
            size = (int[]) method.invoke(cls);
        } catch (Exception e) {
            Log.w(TAG, "getHuaWeiNotchSize: " + e);
        }
        return size;
    }

    public static boolean hasNotchInScreenAtVoio(Context context) {
        try {
            Class<?> cls = context.getClassLoader().loadClass(VIVO_FEATURE_CLASS);
            Method method = cls.getMethod("isFeatureSupport", int.class);
            return (Boolean) method.invoke(cls, VIVO_NOTCH_IN_SCREEN);
        } catch (Exception e) {
            Log.w(TAG, "hasNotchInScreenAtVoio: " + e);
            return false;
        }
    }
}
