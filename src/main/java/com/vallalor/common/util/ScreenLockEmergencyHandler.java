package com.vallalor.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * ScreenLockEmergencyHandler used to handle:
 * detect and handle key guard emergency event, 
 * through intent broadcast event "EMPKEYGUARD_EMERGENCY_DETECTED"
 * 
 */
public class ScreenLockEmergencyHandler {
	
	//callback list 
	private ArrayList<ScreenLockEmergencyHandlerCallback> mListeners = new ArrayList<ScreenLockEmergencyHandlerCallback>();
	
	//detect flag
	private boolean mDetectedFlag = false;
	
	//context
	private Context mContext = null;
	
	/**
	 * constructor 
	 */
	public ScreenLockEmergencyHandler(Context conext){
		mContext = conext;
	}
	
	/**
	 * initialize the ScreenLockEmergencyHandler, 
	 * finally to listen for intent: "EMPKEYGUARD_EMERGENCY_DETECTED"
	 * 
	 */
	public void initialize(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.vallalor.broadcast.EMPKEYGUARD_EMERGENCY_DETECTED");
		mContext.registerReceiver(mKeyguardReceiver, filter);
	}
	
	/**
	 * close the ScreenLockEmergencyHandler and unregister the broadcast. 
	 * 
	 */
	public void close(){
		// Unregistering a receiver that is not registered throws, so calling close twice or before
		// initialize only logs.
		try{
			mContext.unregisterReceiver(mKeyguardReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * register a listener for notifying
	 * @param client
	 */
	public void registerNotifyListener(ScreenLockEmergencyHandlerCallback client) {
		boolean bExists = false;
		if(client != null) {
			for(ScreenLockEmergencyHandlerCallback l: mListeners) {
				if(l.equals(client)) {
					bExists = true;
				}
			}	
			
			if(!bExists) {
				mListeners.add(client);
			}
		}
	}

	/**
	 * unregister a listener 
	 * @param client
	 * 
	 */
	public void unregisterNotifyListener(ScreenLockEmergencyHandlerCallback client){
		int i = 0;
		if(client != null) {
			// The loop stops right after removing, because going on with this for-each would throw
			// ConcurrentModificationException.
			for(ScreenLockEmergencyHandlerCallback l: mListeners) {
				if(l.equals(client)) {
					mListeners.remove(i);
					break;
				}
				i++;
			}			
		}
	}
	
	/**
	 * notify all the listeners 
	 * 
	 */
	private void notifyListeners(){
		for(ScreenLockEmergencyHandlerCallback l: new ArrayList<ScreenLockEmergencyHandlerCallback>(mListeners)) {
			l.onScreenLockedEmergency();
		}	
	}
	
	/**
	 * BroadcastReceiver, to listen for intent: "EMPKEYGUARD_EMERGENCY_DETECTED"
	 * 
	 */
	private BroadcastReceiver mKeyguardReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context cxt, Intent intent) {
			if(intent.getAction().compareTo("com.vallalor.broadcast.EMPKEYGUARD_EMERGENCY_DETECTED") == 0) {
				// The flag is set before the try, so it stays true even if removal or a listener
				// fails.
				mDetectedFlag = true;			
				try{
					// Removing the sticky broadcast stops receivers registered later from getting
					// this event again.
					mContext.removeStickyBroadcast(intent);
					// Listener exceptions are caught here, and they stop the remaining listeners
					// from being notified.
					notifyListeners();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * set detected flag
	 * 
	 */
	public void setDetectedFlag(final boolean flag){
		mDetectedFlag = flag;
	}
	
	/**
	 * get detected flag
	 * 
	 */
	public boolean getDetectedFlag(){
		return mDetectedFlag;
	}
	
	//share perfrence  
	private SharedPreferences mSharePF = null;

	/**
	 * store the detected flag 
	 * 
	 */
	public void storeDetectedFlag(final String packageName, final String shareperfrenceName){
		mSharePF = null;
		try {
			// If this lookup fails, mSharePF stays null and nothing is written.
			mSharePF = mContext.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences(shareperfrenceName,
                                Context.MODE_MULTI_PROCESS);
		} catch (Exception e) {
			//ignore
		}
		
		if (mSharePF == null) {
			return;
		}
		SharedPreferences.Editor editor = mSharePF.edit();
		editor.putBoolean("detectedFlag", mDetectedFlag);
		editor.commit();
	}
	
	/**
	 * get detected flag
	 * 
	 */
	public boolean getDetectedFlag(final String packageName, final String shareperfrenceName){
		// Returns false on any failure, including an unknown package.
		boolean flag = false;
		try {
			mSharePF = mContext.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences(shareperfrenceName,
				Context.MODE_MULTI_PROCESS);
			flag = mSharePF.getBoolean("detectedFlag", false);
		} catch (Exception e) {
			//ignore
		}
		return flag;
	}

}
