/*
 * Writing takes one of three paths. From API 22 with carrier privileges, TelephonyManager is
 * written directly. Otherwise, with useOriginal set, the number goes to the phone data settings
 * service; without it, into shared preferences keyed per SIM. A service write that cannot proceed
 * parks the number in mnewVoiceNumber and connects. The connection callback then replays
 * setVoiceMailNumber, which clears the pending value, broadcasts and disconnects on success.
 * Reading falls back to the SIM's number and caches it under the same key.
 */
package com.vallalor.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.vallalor.common.util.Log;
import com.vallalor.services.PhoneDataSettingsServiceConnection;

/**
 * Reads and writes the voicemail number, either through TelephonyManager or through the phone data
 * settings service. Changes are announced with the "com.vallalor.changeVoiceMail" broadcast.
 */
public class VallalorVoiceMail {
	public static final int MODE_WORLD_READABLE = 1;
	
	private Context mContext;
	private final String VALLALOR_SHAREPREFERENCES = "vallalorSharePreferences";
	private final String VOICE_MAIL_NUMBER = "voiceMailNumber";
	private SharedPreferences mSharePF;
	/**
	 * SIM serial read once in the Context constructor and appended to "voiceMailNumber" to form
	 * the key; a null serial yields "voiceMailNumbernull".
	 */
	private String mSeriNumberString = null;

	private PhoneDataSettingsServiceConnection mConnection;
	private boolean useOriginal =true;
	/**
	 * Number awaiting a connection; "" marks a pending delete and null means nothing is pending.
	 */
	private String mnewVoiceNumber = null;
	
	/**
	 * Sets up only the connection; mContext and mSharePF stay null, so methods using the context
	 * need the other constructor.
	 */
	public VallalorVoiceMail() {
				
		mConnection = new PhoneDataSettingsServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				super.onServiceConnected(name, service);
				
				// Replays a write that could not reach the service before it was connected.
				if (mnewVoiceNumber != null) {
					setVoiceMailNumber(mnewVoiceNumber);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				super.onServiceDisconnected(name);
			}
		};
	}
	
	public VallalorVoiceMail(Context context) {
		mConnection = new PhoneDataSettingsServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				super.onServiceConnected(name, service);
			
				if (mnewVoiceNumber != null) {
					setVoiceMailNumber(mnewVoiceNumber);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				super.onServiceDisconnected(name);
			}
		};
		mContext = context;
		TelephonyManager tm = (TelephonyManager)mContext. getSystemService(Context.TELEPHONY_SERVICE);
		mSeriNumberString = tm.getSimSerialNumber();
		
		try {
			// Opens another package's shared preferences; any failure is swallowed and leaves
			// mSharePF null, which the read and delete paths check.
			mSharePF = mContext.createPackageContext("com.vallalor.contacts", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences(VALLALOR_SHAREPREFERENCES, Context.MODE_MULTI_PROCESS);
		} catch (Exception e) {
		}
	}
	
	private String getVoiceMailFromSim() {
		TelephonyManager tm = (TelephonyManager)mContext. getSystemService(Context.TELEPHONY_SERVICE);	
		String voiceMailNumber = null;
		if (tm != null && tm.getVoiceMailNumber() != null) {
			voiceMailNumber = tm.getVoiceMailNumber();
		}
		Log.e("tag","voiceMailNumber:"+voiceMailNumber);
		return voiceMailNumber;
	}
	private String getVoiceMailFromShare() {
		String voiceMailString = null;	
		String keyString = VOICE_MAIL_NUMBER +mSeriNumberString;
		// With useOriginal set, nothing stored is read, so the SIM number is fetched and then
		// cached.
		if (!useOriginal && mSharePF != null) voiceMailString = mSharePF.getString(keyString, null);
		if (voiceMailString == null) {
			voiceMailString = getVoiceMailFromSim();
			if (voiceMailString != null && mSharePF != null) {
				SharedPreferences.Editor editor = mSharePF.edit();
				editor.putString(keyString, voiceMailString);
				editor.commit();
			}
		} 
		
		return voiceMailString;
	}
	public void setVoiceMailNumber(String voiceNumber) {   
		TelephonyManager tm = (TelephonyManager)mContext. getSystemService(Context.TELEPHONY_SERVICE);
		// This direct path keeps the current alpha tag and sends no broadcast.
		if (isNew() && tm.hasCarrierPrivileges()) {
			tm.setVoiceMailNumber(tm.getVoiceMailAlphaTag(), voiceNumber);
		} else {
			if (useOriginal) {
				if (mConnection.getConnectStatus()) {			
					boolean state = true;
					try {
						mConnection.getService().setVoiceMailNumber(voiceNumber);						
					} catch(RemoteException e) {
						state = false;
						e.printStackTrace();
						mnewVoiceNumber = voiceNumber;
						mConnection.connectToService(mContext);						
					} 
					if (state) {
						mnewVoiceNumber = null;
						Intent intent = new Intent();
				        intent.setAction("com.vallalor.changeVoiceMail");
				        mContext.sendBroadcast(intent);
				        // Each successful write ends by disconnecting, so the next write connects
				        // again.
				        mConnection.disconnectService(mContext);
					}
				} else {
					mnewVoiceNumber = voiceNumber;
					mConnection.connectToService(mContext);	
          }
			} else {
				String keyString = VOICE_MAIL_NUMBER + mSeriNumberString;
				SharedPreferences.Editor editor = mSharePF.edit();
				editor.putString(keyString, voiceNumber);
				editor.commit();
				
				Intent intent = new Intent();
				intent.setAction("com.vallalor.changeVoiceMail");
				mContext.sendBroadcast(intent);
				
				Log.e("Robin","Robin test save the number");
			}
		}
	}
	private boolean isNew(){
		// True on API 22 (LOLLIPOP_MR1) and later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
	}
	public void deleteVoiceMailNumber() {
		if (mSharePF != null) {
			String keyString = VOICE_MAIL_NUMBER +mSeriNumberString;
			SharedPreferences.Editor editor = mSharePF.edit();
			editor.remove(keyString);
			editor.commit();
		}
		
		// Broadcast before the service write, so listeners hear of it even while the clear is
		// still pending.
		Intent intent = new Intent();
        intent.setAction("com.vallalor.changeVoiceMail");
        mContext.sendBroadcast(intent);
		if (useOriginal) {
			if (mConnection.getConnectStatus()) {			
				
				boolean state = true;
				try {
					String voiceNumber = "";
					mConnection.getService().setVoiceMailNumber(voiceNumber);						
				} catch(RemoteException e) {
					state = false;
					e.printStackTrace();
					// On reconnect the callback replays "" through setVoiceMailNumber, which
					// broadcasts again.
					mnewVoiceNumber = "";
					mConnection.connectToService(mContext);						
				} 
				if (state) {
					mnewVoiceNumber = null;
					mConnection.disconnectService(mContext);
				}
			} else {
				mnewVoiceNumber = "";
				mConnection.connectToService(mContext);	
			}
		}
	}
	public String getVoiceMailNumber() {
		return getVoiceMailFromShare();
	}
}
