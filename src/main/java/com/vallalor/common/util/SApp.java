/*
 * Application base class that, in onCreate, takes debug mode and host path from subclass hooks,
 * builds the shared ApplicationBaseInfo, registers an ActivityLifecycleMonitor and exposes them
 * through static getters. getResources is overridden to remap the system font scale to a smaller
 * set of values once per configuration. mNewConfig and mInit remember what has been applied, and
 * onConfigurationChanged clears them so the remap runs again. The instance, base info and monitor
 * getters return null until onCreate has assigned them.
 */
package com.vallalor.common.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

public abstract class SApp extends Application {
    
    /**
     * Assigned near the end of onCreate; getApplication and getAutoStartPermission read it, so
     * they depend on onCreate having run.
     */
    private static SApp sSApp;
    /**
     * 当前应用编译信息
     */
    private static ApplicationBaseInfo sApplicationBaseInfo;
    /**
     * Application栈监控
     */
    private static ActivityLifecycleMonitor sActivityLifecycleMonitor;
    
    private static boolean sDebugMode = false;
    /**
     * Parts of the server and APK URLs. onCreate replaces sPath with hostPath() and switches
     * sDomain in debug mode before the base info reads them.
     */
    private static String sDomain = "http://www.vendor.example/";
    private static String sCgi = "cgi-bin/";
    private static String sPath = "launcher";
    /**
     * Configuration last pushed into the resources by getResources. It is null until onCreate and
     * is replaced with a fresh Configuration on each configuration change, so the font-scale remap
     * runs again.
     */
    private Configuration mNewConfig;
    /**
     * When true, the branch of getResources that does not follow the system font applies its fixed
     * scale once and clears the flag; onCreate and onConfigurationChanged set it.
     */
    private boolean mInit;

    private AutoStartPermission mAutoStartPermission;
    public static AutoStartPermission getAutoStartPermission() {
        // Reads through the instance stored in onCreate.
        return sSApp.mAutoStartPermission;
    }
    
    /**
     * control full screen
     * @return
     */
    public boolean coverMode() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These must be set before the ApplicationBaseInfo is built below, because its Builder
        // reads sDebugMode and the URL parts.
        sDebugMode = isDebugMode();
        sPath = hostPath();
        Log.setDebug(sDebugMode);
        
        sActivityLifecycleMonitor = new ActivityLifecycleMonitor();
        registerActivityLifecycleCallbacks(sActivityLifecycleMonitor);
        
        // The domain switch also has to come before the base info is built, so serverUrl and
        // apkUrl use the debug domain.
        if(sDebugMode) {
            sDomain = "http://www.vendor-debug.example/";
        }
        sApplicationBaseInfo = new ApplicationBaseInfo.Builder().build(this);
        
        mAutoStartPermission = AutoStartPermission.newInstance(this);
        
        mNewConfig = new android.content.res.Configuration();
        mInit = true;
        sSApp = this;

        // Runs last, so the subclass hook sees the instance, base info and monitor already in
        // place.
        crashCollect();
    }
    
    public static SApp getApplication() {
        return sSApp;
    }
    
    protected abstract boolean isDebugMode();
    /**
     * The result becomes sPath, which appears twice in the APK URL: for a path p, getApkUrl gives
     * sDomain + cgi-bin/ + p + separator + p + .apk.
     */
    protected abstract String hostPath();
    
    /**
     * Empty hook for subclasses, called at the end of onCreate.
     */
    protected void crashCollect() {}
    /**
     * Whether the font scale follows the system setting; true on non-vallalor devices.
     */
    protected boolean isScaleLargeFont() {
        return !SystemStatus.isVallalorDevice();
    }

    
    /**
     * 动态调整Density
     */
    private int adjustDensityDpi(Resources r) {
        float density = 0f;
        DisplayMetrics displayMetrics =getDisplayMetrics(r);
        
        density = displayMetrics.density;
        // Moves the density 0.1 toward its nearest integer, then raises it to at least 2. Example:
        // 2.625 rounds to 3, becomes 2.9, and gives 160 * 2.9 = 464 dpi; 1.5 becomes 1.9, is
        // raised to 2 and gives 320.
        float temp = Math.round(density);
        if(density > temp) {
            density = temp + 0.1f;
        }else if(density < temp) {
            density = temp - 0.1f;
        }
        if(density <= 2) {
            density = 2;
        }
        
        return (int)(DisplayMetrics.DENSITY_DEFAULT * density);
    }
    
    /**
     * Returns a new DisplayMetrics filled from the default display, so callers can change
     * scaledDensity without touching the resources' own metrics.
     */
    private DisplayMetrics getDisplayMetrics(Resources r) {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
	
	@Override
    public Resources getResources() {
		
        Resources r = super.getResources();
        // The test JVM makes a new SApp per test while the static base info stays from the last
        // one; mNewConfig is null until onCreate.
        if(sApplicationBaseInfo != null && mNewConfig != null) {
            // The remap follows the system font on mix or smart-cover builds, or when
            // isScaleLargeFont allows it; otherwise the fixed branch below applies.
            boolean scaleLargeFont = false;
            if(!sApplicationBaseInfo.mixVersion && !sApplicationBaseInfo.smartCoverVersion) {
                if(isScaleLargeFont()) {
                    scaleLargeFont = true;
                }
            } else {
                scaleLargeFont = true;
            }

            if (scaleLargeFont) {
                float fontScale = r.getConfiguration().fontScale;
                int densityDpi = r.getConfiguration().densityDpi;
                if(mNewConfig.densityDpi != densityDpi) {
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    }
                }
                // Runs only when the system scale differs from the one last applied.
                // updateConfiguration writes the chosen scale into mNewConfig and into r, so later
                // calls compare equal and skip.
                if (mNewConfig.fontScale != fontScale) {
                    // This must come before the nested getResources() call on the next lines. That
                    // call then finds the font scale unchanged and returns without running this
                    // block again. A copy, so a later system change is seen as a difference.
                    mNewConfig = new Configuration(r.getConfiguration());
                    // Looks up the platform's list of font size choices; when it is missing, id is
                    // 0 and the fallback thresholds below are used.
                    int id = r.getIdentifier("entryvalues_font_size", "array", "android");
                    String[] srcFontsizes = null;
                    if (id > 0) {
                        srcFontsizes = getResources().getStringArray(id);
                    }
                    // Index of the entry equal to 1, or -1 when none matches or the array is
                    // absent.
                    int index = getStandardIndex(srcFontsizes);

                    // Maps the system scale one step below, to, or one step above the standard
                    // entry. Example with entries 0.85, 1, 1.15, 1.3: a scale of 1 gives 0.85,
                    // 1.15 gives 1, and 1.3 gives 1.15, because only values up to the
                    // second-to-last entry count as larger.
                    if(index != -1) {
                        if(fontScale <= Float.parseFloat(srcFontsizes[index])) {
                            //standard or smaller: one step below standard
                            updateConfiguration(r, mNewConfig, Float.parseFloat(srcFontsizes[index - 1]));
                        } else if(fontScale > Float.parseFloat(srcFontsizes[index]) && fontScale <= Float.parseFloat(srcFontsizes[srcFontsizes.length - 2])) {
                            //larger: standard
                            updateConfiguration(r, mNewConfig, Float.parseFloat(srcFontsizes[index]));
                        } else {
                            //largest: one step above standard
                            updateConfiguration(r, mNewConfig, Float.parseFloat(srcFontsizes[index + 1]));
                        }
                    } else {
                        // Without the platform array, a scale up to 1 gives 0.9, above 1 up to 1.2
                        // gives 1, and anything higher gives 1.1; for example 1.15 becomes 1.
                        if (fontScale <= 1) {
                            updateConfiguration(r, mNewConfig, (float) 0.9);
                        } else if (fontScale > 1 && fontScale <= 1.2) {
                            updateConfiguration(r, mNewConfig, (float) 1);
                        } else {
                            updateConfiguration(r, mNewConfig, (float) 1.1);
                        }
                    }
                }
            } else {
                // Applies 0.8 for a system scale up to 1 and 0.9 above it, once per configuration;
                // for example 1.3 gives 0.9.
                if (mInit) {
                    float fontScale = r.getConfiguration().fontScale;
                    mNewConfig = new Configuration(r.getConfiguration());
                    if (fontScale <= 1) {
                        updateConfiguration(r, mNewConfig, (float) 0.8);
                    } else {
                        updateConfiguration(r, mNewConfig, (float) 0.9);
                    }
                    mInit = false;
                }
            }
        }
        return r;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Clearing both makes the next getResources call reapply the font scale for the new
        // configuration.
        mInit = true;
        mNewConfig = new android.content.res.Configuration();
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Sets densityDpi on the configuration and pushes it into res together with the display's
     * current metrics.
     */
    private void updateConfigurationScreenZoom(Resources res, Configuration c, int densityDpi) {
        DisplayMetrics metrics = getDisplayMetrics(res);
        c.densityDpi = densityDpi;
        res.updateConfiguration(c, metrics);
    }
    
    /**
     * Scaled density follows the chosen font scale, so sp text sizes change with it. For example,
     * scale 0.9 on density 3 gives 2.7.
     */
    private void updateConfiguration(Resources res, Configuration configuration, float fontScale) {
        configuration.fontScale = fontScale;
        DisplayMetrics metrics = getDisplayMetrics(res);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        res.updateConfiguration(configuration, metrics);
    }
    
    /**
     * Linear scan that returns the first entry whose parsed value equals 1, or -1 for a null
     * array; an entry that is not a number makes parseFloat throw NumberFormatException.
     */
    private int getStandardIndex(String[] srcFontSize) {
        if(srcFontSize != null) {
            for (int i = 0; i < srcFontSize.length; i++) {
                if (1 == Float.parseFloat(srcFontSize[i])) {
                    return i;
                }
            }
        }
        
        return -1;
    }

    /**
     * Returns false until onCreate has built the base info.
     */
    public static boolean isLauncherMixApp() {
        if(sApplicationBaseInfo != null) {
            return sApplicationBaseInfo.mixVersion;
        }
        return false;
    }
    
    public static ApplicationBaseInfo getApplicationBaseInfo() {
        return sApplicationBaseInfo;
    }
    
    public static ActivityLifecycleMonitor getActivityLifecycleMonitor() {
        return sActivityLifecycleMonitor;
    }
    
    /**
     * For path p the result is sDomain + cgi-bin/ + p.
     */
    private static String getServerUrl() {
        return sDomain + sCgi + sPath;
    }
    
    private static String getApkUrl() {
        return sDomain + sCgi + sPath + File.separator + sPath + ".apk";
    }
    
    /**
     * Snapshot of build, device and URL details taken once in onCreate; its fields are public and
     * copied from the Builder.
     */
    public static final class ApplicationBaseInfo {
        public int versionCode;
        public String versionName;
        public String agentModel;
        public String agentRelease;
        public String channel;
        public String firstPublic;
        public String serverUrl;
        public String apkUrl;
        public String updateConfigurationUrl;
        public boolean isDebugMode;
        public String cacheDir; 

        
        public boolean mixVersion;
        public boolean fullVersion;
        public boolean smartCoverVersion;
        
        private ApplicationBaseInfo(Builder builder) {
            this.versionCode = builder.versionCode;
            this.versionName = builder.versionName;
            this.agentModel = builder.agentModel;
            this.agentRelease = builder.agentRelease;
            this.channel = builder.channel;
            this.firstPublic = builder.firstPublic;
            this.serverUrl = builder.serverUrl;
            this.apkUrl = builder.apkUrl;
            this.updateConfigurationUrl = builder.updateConfigurationUrl;
            this.isDebugMode = builder.isDebugMode;
            this.cacheDir = builder.cacheDir;
            this.mixVersion = builder.mixVersion;
            this.fullVersion = builder.fullVersion;
            this.smartCoverVersion = builder.smartCoverVersion;
        }


        /**
         * Private, so only SApp can create one. build fills every field from the context and from
         * the static debug and URL state.
         */
        private static class Builder {
            private int versionCode;
            private String versionName;
            private String agentModel;
            private String agentRelease;
            private String channel;
            private String firstPublic;
            private String serverUrl;
            private String apkUrl;
            private String updateConfigurationUrl;
            private boolean isDebugMode;
            private String cacheDir;
            private boolean mixVersion;
            private boolean fullVersion;
            private boolean smartCoverVersion;

            public ApplicationBaseInfo build(Context context) {
                return new ApplicationBaseInfo(init(context));
            }
            
            /**
             * Falls back to separate PackageUtil lookups when no PackageInfo is returned.
             */
            private Builder init(Context context) {
                PackageInfo pi = PackageUtil.getPackageInfo(context);
                if(pi == null) {
                    this.versionCode = PackageUtil.getVersionCode(context);
                    this.versionName = PackageUtil.getVersionName(context);
                } else {
                    this.versionCode = pi.versionCode;
                    this.versionName = pi.versionName;
                }
                
                this.agentModel = PackageUtil.getAgentModel();
                this.agentRelease = PackageUtil.getAgentRelease();
                // If the channel meta-data entry is absent, the fixed default given here is used.
                this.channel = PackageUtil.getMetaDataValue(context, "channel", "google");
                this.firstPublic = PackageUtil.getMetaDataValue(context, "first_public");
                this.serverUrl = getServerUrl();
                this.apkUrl = getApkUrl();
                this.updateConfigurationUrl = PackageUtil.getMetaDataValue(context, "update_configuration_url");
                this.isDebugMode = sDebugMode;
                this.mixVersion = PackageUtil.getMetaDataValue(context, "vallalor_mix", false);
                this.fullVersion = PackageUtil.getMetaDataValue(context, "full_version", false);
                this.smartCoverVersion = PackageUtil.getMetaDataValue(context, "smart_cover", false);
                // cacheDir stays null when no cache directory is returned.
                File cacheDir = StorageUtils.getCacheDirectory(context);
                if(cacheDir != null) {
                    this.cacheDir = cacheDir.getAbsolutePath();
                }
                return this;
            }
            
        }
        
        @Override
        public String toString() {
            return this.getClass().getName() + "\n" + 
                    "[versionCode:" + versionCode + ", versionName:" + versionName + ", " +
                    "agentModel:" + agentModel + ", agentRelease:" + agentRelease + ", " +
                    "firstPublic:" + firstPublic + ", channel:" + channel + ", " +
                    "serverUrl:" + serverUrl + ", apkUrl:" + apkUrl + ", " +
                    "isDebug:" + isDebugMode +
                    "]";
        }
    }
}
