/*
 * Carries one call, setting the voicemail number to a string, across a Binder: a Stub receives it
 * in the service's process and a Proxy sends it from the client's. asInterface hands back the
 * local Stub when the binder lives in the same process and otherwise wraps it in a Proxy. Proxy
 * and Stub must write and read the token and the string in the same order under the same
 * transaction code.
 */
package com.vallalor.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the phone data settings service, which writes settings the app may not
 * write itself, such as the voicemail number. Written out as the AIDL tool would generate it.
 */
public interface IPhoneDataSettingsService extends IInterface {

	void setVoiceMailNumber(String number) throws RemoteException;

	abstract class Stub extends Binder implements IPhoneDataSettingsService {
		private static final String DESCRIPTOR = "com.vallalor.services.IPhoneDataSettingsService";
		static final int TRANSACTION_setVoiceMailNumber = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPhoneDataSettingsService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Null for a binder from another process, which then gets a Proxy.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IPhoneDataSettingsService) {
				return (IPhoneDataSettingsService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_setVoiceMailNumber:
					// Throws SecurityException before the number is read when the caller's token
					// is not this descriptor.
					data.enforceInterface(DESCRIPTOR);
					setVoiceMailNumber(data.readString());
					reply.writeNoException();
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IPhoneDataSettingsService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void setVoiceMailNumber(String number) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(number);
					mRemote.transact(TRANSACTION_setVoiceMailNumber, data, reply, 0);
					// Rethrows here an exception the Stub side reported; writeNoException in
					// onTransact marks success.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
