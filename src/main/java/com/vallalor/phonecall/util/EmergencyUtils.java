/*
 * Tracks whether the current call is an emergency call, based on an EmgType broadcast. setEnable
 * must come first: register and unregister do nothing while disabled, and isEmergencyCall then
 * returns false. Once enabled, the registered receiver records the private flag. It marks the call
 * as emergency when the broadcast number matches the number given to setCurPhoneNumber, or when
 * the broadcast carries no number.
 */
package com.vallalor.phonecall.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

public class EmergencyUtils {
	public static final String TAG = EmergencyUtils.class.getSimpleName();
	boolean DBG = true;
	
	boolean misEnable = false;
	
	BroadcastReceiver mEmgTypeReceiver;
	private static final String ACTION_EmgType = "com.vallalor.EmgType";
	
	String mcurrentNumber;
	String memergencyNumber;
	boolean misEmergencyCall = false;
	boolean misPrivate = false;
	
	public void setEnable(boolean status) {
		misEnable = status;
	}
	
	public void register(Context context) {
		if (misEnable) {
			try {
				// The null check keeps repeated register calls from adding a second receiver.
				if (mEmgTypeReceiver == null){
					mEmgTypeReceiver = new EmgTypeBroadcastReceiver();
					context.registerReceiver(mEmgTypeReceiver, new IntentFilter(ACTION_EmgType));
				}
			} catch (Exception e) {
				Log.e(TAG, "register: ", e);
			}
		}
	}
	
	public void unregister(Context context) {
		if (misEnable) {
			try {
				if (mEmgTypeReceiver != null){
					context.unregisterReceiver(mEmgTypeReceiver);  
					// Cleared so that a later register creates and registers a new receiver.
					mEmgTypeReceiver = null;
				}
			}catch (Exception e) {
				Log.e(TAG, "unregister: ", e);
			}
		}
	}
	
	public void setCurPhoneNumber(String number) {
		mcurrentNumber = number;
	}
	
	public boolean isEmergencyCall() {
		if (misEnable) {
			return misEmergencyCall;
		}
		else {
			return false;
		}
	}
	
	private class EmgTypeBroadcastReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent) 
        {
           String action = intent.getAction(); 
           if (DBG) Log.d(TAG,"BroadcastReceiver" +action);
           if(action.equals(ACTION_EmgType))
           {
        	   String privatestring = intent.getStringExtra("IsPrivate");
        	   if (DBG) Log.d(TAG,"EmgType = " + privatestring);
	           // Only the exact string "TRUE" marks the call as private; a missing extra counts as
	           // not private.
	           if("TRUE".equals(privatestring)) {
	        	  misPrivate = true;
	           }
	           else {
	        	  misPrivate = false;
	           }
	           
	           String memergencyNumber = intent.getStringExtra("number");	           
	           if (DBG) Log.d(TAG,"Emg number = " + memergencyNumber);
	           if (DBG) Log.d(TAG,"Current number = " + mcurrentNumber);
	           
	           if (memergencyNumber != null)
	        	   memergencyNumber = memergencyNumber.trim();
	           
	           // Trims the stored field itself, so later broadcasts compare against the trimmed
	           // number.
	           if (mcurrentNumber != null)
	        	   mcurrentNumber = mcurrentNumber.trim();
	           
	           // For example, a broadcast number " 911 " matches a current number "911" after
	           // trimming. A broadcast without a number extra marks the call as emergency whatever
	           // the current number is.
	           if ((memergencyNumber != null && mcurrentNumber != null && PhoneNumberUtils.compare(memergencyNumber, mcurrentNumber))
	        		   || memergencyNumber == null) {
	        	   misEmergencyCall = true;
	           }
           }
        }
    }
}
