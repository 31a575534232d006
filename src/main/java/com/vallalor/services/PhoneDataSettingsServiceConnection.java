package com.vallalor.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vallalor.common.util.Log;
import com.vallalor.common.util.PackageUtil;

/**
 * Connection to the phone data settings service. getService is usable while getConnectStatus is
 * true, that is between onServiceConnected and onServiceDisconnected or disconnectService.
 */
public class PhoneDataSettingsServiceConnection implements ServiceConnection {
	private static final String TAG = "PhoneDataSettingsServiceConnection";

	public static final String ACTION_PHONE_DATA_SETTINGS_SERVICE = "com.vallalor.services.PhoneDataSettingsService";

	private IPhoneDataSettingsService mService;
	private boolean mConnected = false;
	private boolean mBound = false;

	public PhoneDataSettingsServiceConnection() {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IPhoneDataSettingsService.Stub.asInterface(service);
		mConnected = mService != null;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mConnected = false;
		mService = null;
	}

	public boolean getConnectStatus() {
		return mConnected;
	}

	public IPhoneDataSettingsService getService() {
		return mService;
	}

	/**
	 * Binds the service; onServiceConnected follows once it is up. Does nothing when no service
	 * answers the action.
	 */
	public void connectToService(Context context) {
		if (mBound) {
			return;
		}
		Intent intent = PackageUtil.implicitTransformExplicitService(context,
				new Intent(ACTION_PHONE_DATA_SETTINGS_SERVICE));
		if (intent == null) {
			Log.d(TAG, "no phone data settings service");
			return;
		}
		mBound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	public void disconnectService(Context context) {
		if (mBound) {
			context.unbindService(this);
			mBound = false;
		}
		mConnected = false;
		mService = null;
	}
}
