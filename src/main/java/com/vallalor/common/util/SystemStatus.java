/*
 * Static helpers that identify the device from Build fields and read or change Bluetooth,
 * location, airplane and mobile-data state. Device checks are case-insensitive substring or prefix
 * tests on Build.MODEL, Build.BRAND and Build.MANUFACTURER. Reads go straight to the Settings
 * tables or to ConnectivityManager. Airplane and mobile-data changes are not written here. They
 * are sent as "com.vallalor.settings.SET" broadcasts to the settings package, whose presence
 * isSettingsSupported checks and whose process isPackageRunning looks for. The class holds only
 * constants, so calls need no particular order.
 */
package com.vallalor.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.List;

public class SystemStatus {
	private static final String TAG = "SystemStatus";
	
	/**
	 * The package name and the process name are the same string: the first is passed to
	 * isPackageExisted, the second is compared against running process names.
	 */
	private static final String PACKAGE_SETTINGS = "com.vallalor.settings";
	
	private static final String PROCESS_SETTINGS = "com.vallalor.settings";
    /**
     * Extra keys and action for the broadcast that setLocationMode sends before it writes the new
     * mode; the receiver gets both the old and the new value.
     */
    private static final String CURRENT_MODE_KEY = "CURRENT_MODE";
    private static final String NEW_MODE_KEY = "NEW_MODE";
    private static final String MODE_CHANGING_ACTION = 
                        "com.android.settings.location.MODE_CHANGING";

	public static boolean isSettingsSupported(Context context){
		return isPackageExisted(context,PACKAGE_SETTINGS);
	}
	
	public static boolean isVallalorS1Device(){
	    // This check uses a space, while the S2 and S3 checks use an underscore, so a model
	    // reported as "Vallalor S1 Pro" matches here but "vallalor_s1" does not.
	    return Build.MODEL.toLowerCase().contains("vallalor s1");
	}
	
	public static boolean isVallalorS3Device(){
	    // Matches either a model containing "vallalor_s3" or any Vallalor device whose Build.DEVICE
	    // contains "s3".
	    return Build.MODEL.toLowerCase().contains("vallalor_s3") || (isVallalorDevice() && Build.DEVICE.toLowerCase().contains("s3"));
	}
	public static boolean isVallalorS2Device(){
	    return Build.MODEL.toLowerCase().contains("vallalor_s2");
	}
	public static boolean isVallalorDevice(){
        // Either field is enough, so a device with a matching BRAND counts even when its MODEL
        // string does not contain the name.
        if(Build.MODEL.toLowerCase().contains("vallalor") || (Build.BRAND.toLowerCase().contains("vallalor"))) {
            return true;
        }
        return false;
    }

	public static boolean isUseGlobalSetting(){
	    // API levels below 17 and every device isVallalorDevice() accepts use the global-settings
	    // path.
	    return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || isVallalorDevice();
	}
	
	
	public static boolean isSamsungS9orS9Plus(){
	    String modelName = Build.MODEL.toUpperCase();
	    // A prefix test, so any suffix after either prefix (a region or carrier code) still
	    // matches.
	    if (modelName.startsWith("SM-G960") || modelName.startsWith("SM-G965")) {
        return true;
	    }
	    return false;
	}
	
	public static boolean isSamsungMobile(){
	    // MODEL is tested first and MANUFACTURER second. Both are plain substring tests, so any
	    // model string containing the letters matches.
	    if (Build.MODEL.toLowerCase().contains("samsung")) {
            return true;
	    }
	    String manu = android.os.Build.MANUFACTURER.toLowerCase(); // 获取手机OEM厂商
	    return manu != null && manu.contains("samsung");
	}
	
	public static boolean isGSMobile(){
	    if (Build.MODEL.toLowerCase().contains("gs195")) {
            return true;
	    }
	    String manu = android.os.Build.MANUFACTURER.toLowerCase(); // 获取手机OEM厂商
	    return manu != null && manu.contains("gigaset");
	}
	
	public static boolean isLGMobile(){
        if (Build.MODEL.toLowerCase().contains("lg")) {
            return true;
        }
        String manu = android.os.Build.MANUFACTURER.toLowerCase(); // 获取手机OEM厂商
        return manu != null && manu.contains("lg");
    }
	
	public static boolean isNokiaMobile(){
	    if (Build.MODEL.toLowerCase().contains("nokia")) {
            return true;
	    }
	    String manu = android.os.Build.MANUFACTURER.toLowerCase(); // 获取手机OEM厂商
	    return manu != null && manu.contains("nokia");
	}
	
	public static boolean isHuaWeiMobile(){
	    if (Build.MODEL.toLowerCase().contains("huawei")) {
            return true;
	    }

        String manu = android.os.Build.MANUFACTURER.toLowerCase(); // 获取手机OEM厂商
        return manu != null && manu.contains("huawei");
	}
	
	public static boolean isSonyMobile(){
	    // This check and isXiaoMi test BRAND before MANUFACTURER, where the other vendor checks
	    // test MODEL.
	    if (Build.BRAND.toLowerCase().contains("sony")) {
            return true;
	    }

        String manu = android.os.Build.MANUFACTURER.toLowerCase(); // 获取手机OEM厂商
        return manu != null && manu.contains("sony");
	}
	
	public static boolean isXiaoMi(){
        if (Build.BRAND.toLowerCase().contains("xiaomi")) {
            return true;
        }

        String manu = android.os.Build.MANUFACTURER.toLowerCase(); // 获取手机OEM厂商
        return manu != null && manu.contains("xiaomi");
    }
	
    public static boolean isBluetoothOn(Context context){
    	// A missing setting falls back to 0 and is reported as off. Any non-zero value counts as
    	// on.
    	boolean isBluetooth = (Settings.System.getInt(context.getContentResolver(),
				(Settings.System.BLUETOOTH_ON), 
				0) == 0) ? false : true;
		Log.d(TAG, "isBluetooth :"+isBluetooth);
		return isBluetooth;	
    }
    
    /**
     * Writes the bluetooth system setting: 0 if curState is set, otherwise 1.
     * @param context
     */
    public static void setBluetooth(final Context context, boolean curState){
        // The value is written with no broadcast. Called with curState true, it stores 0, which
        // isBluetoothOn then reports as off.
        Settings.System.putInt(context.getContentResolver(),
				Settings.System.BLUETOOTH_ON, curState?0:1);
    }
    
    public static void setLocationMode(final Context context, boolean curLocationState){
        int newMode;
        // The current mode is read with OFF as the default, so a device with no stored value
        // reports CURRENT_MODE as off in the broadcast.
        int mode = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        Log.d(TAG, "setLocationMode  mode" + mode);
        Intent intent = new Intent(MODE_CHANGING_ACTION);
              // Only two target modes are ever written: high accuracy when curLocationState is
              // true, off otherwise.
              newMode = curLocationState? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY :
                  Settings.Secure.LOCATION_MODE_OFF;
        intent.putExtra(CURRENT_MODE_KEY, mode);
        intent.putExtra(NEW_MODE_KEY, newMode);
        // The broadcast goes out before the setting changes, so receivers see the old and new
        // modes while the old one is still stored. Only receivers holding WRITE_SECURE_SETTINGS
        // get it.
        context.sendBroadcast(intent, android.Manifest.permission.WRITE_SECURE_SETTINGS);
        // Writing to the Secure table needs WRITE_SECURE_SETTINGS on the calling app.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, newMode);
    }
    
    public static boolean isLocationOn(Context context){
        int mode = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE,Settings.Secure.LOCATION_MODE_OFF);
        Log.d(TAG, "Location mode"+mode);
        // Any mode other than OFF counts as on, including battery-saving and sensors-only.
        return mode != Settings.Secure.LOCATION_MODE_OFF;
        
    }
    
    public static boolean isAirplaneOn(Context context){
    	// Read from the Global table with 0 as the default, so a missing value means off.
    	boolean isAirplaneMode = (Settings.Global.getInt(
				context.getContentResolver(), 
				Settings.Global.AIRPLANE_MODE_ON,
				0) != 0);
    	Log.d(TAG, "isAirplaneOn:"+isAirplaneMode);
		return isAirplaneMode;
    }
    
    /**
     * @param curState
     */
    public static void setAirplane(Context context, boolean curState) {

        // Airplane mode is not written here; the com.vallalor.settings package is asked to change
        // it through a broadcast.
        Intent intent = new Intent("com.vallalor.settings.SET");
        // Lets the broadcast reach the settings package even while that package is in the stopped
        // state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("cmd", "airplane");
        // The mode is inverted against curState: true sends 0 and false sends 1.
        intent.putExtra("mode", curState ? 0 : 1);
        Log.d(TAG, "send cmd: airplane, mode: " + (curState ? 0 : 1));
        // If an equal broadcast is still waiting to be delivered, this one replaces it, so rapid
        // toggles deliver only the latest request.
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        context.sendBroadcast(intent);

    }
    /**
     * @return wether Mobile data is on
     */
    public static boolean isMobileOn(final Context context){
    	
    	boolean mobileDataEnabled = false; // Assume mobile data is off
		ConnectivityManager cm = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			// Looks up getMobileDataEnabled by reflection on the runtime class of cm.
			// getDeclaredMethod finds only methods declared on that exact class, and any failure
			// on the way leaves the result false.
			Class<?> cmClass = Class.forName(cm.getClass().getName());
		    Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
		    method.setAccessible(true); // Make the method callable
		    // Get the setting for "mobile data"
		    mobileDataEnabled = (Boolean)method.invoke(cm); 
		} catch (Exception e) {
		    // Some problem accessible private API
		}
		Log.d(TAG, "isMobileOn:"+mobileDataEnabled);
		return mobileDataEnabled;
    }
    
    /**
     * @param curState
     */
    public static void setMobile(Context context, boolean curState) {
        Intent intent = new Intent("com.vallalor.settings.SET");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("cmd", "mobile");
        // Unlike setAirplane, the state is sent as a boolean under "state" and is not inverted.
        intent.putExtra("state", curState);
        Log.d(TAG, "send cmd: mobile, state: " + curState);
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        context.sendBroadcast(intent);
    }
    


    /**
     * @param curState
     */
    public static void setSilent(Context context, boolean curState) {

        // Only logs the requested state. No setting is changed.
        Log.d(TAG, "setSilent: state==>"+(curState?"Mute":"Unmute"));

    }
	
	
	/**
	 * this method is to check if target apk is exist
	 * @param context
	 * @param targetPackage
	 * @return
	 */
	public static boolean isPackageExisted(Context context,String targetPackage){
		PackageManager pm = context.getPackageManager();
		try{
			// Only the lookup's success matters. NameNotFoundException means the package is not
			// installed.
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);			
		}catch (PackageManager.NameNotFoundException e){
			return false;
		}
		return true;
	}

	/**
	 * this method is to check if the settings process is running.
	 * targetPackage is not used; only the settings process name
	 * is compared.
	 * 
	 * @param context
	 * @param targetPackage
	 * @return
	 */
	public static boolean isPackageRunning(Context context,String targetPackage){
		ActivityManager manager =(ActivityManager) context.
				getSystemService(Context.ACTIVITY_SERVICE);
		 List<ActivityManager.RunningAppProcessInfo> procInfos=
				 manager.getRunningAppProcesses();
		 // A linear scan that stops at the first process whose name matches exactly.
		 for (int i = 0; i < procInfos.size(); i++) {
			 if(procInfos.get(i).processName.equals(PROCESS_SETTINGS)){
			 	return true;
			 }
		 }
		 return false;
	}

	
	public static boolean phoneIsInUse() {
        // Delegates unchanged to UtilFunctions.
        return UtilFunctions.phoneIsInUse();
    }
	
	//check if a network connection is available
    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which reads here as
        // unavailable.
        return info != null && info.isConnected();
    }

}
