/*
 * Caller and service share this contract through a Binder. Stub.asInterface hands back the service
 * object itself when it lives in the caller's process, or else a Proxy. For each call, the Proxy
 * writes the interface token and any argument into a Parcel, transacts, and reads the exception
 * status and then the result. The service extends Stub and implements the three methods;
 * onTransact checks the token, calls the matching method and writes the reply in the order the
 * Proxy reads it.
 */
package com.vallalor.emg.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the local emergency service: the emergency switch and the SOS start.
 * Stub and Proxy share the transaction codes, so both sides must change together.
 */
public interface EmgRemoteService extends IInterface {

    boolean getSwitch() throws RemoteException;

    void setSwitchStattus(boolean switchOn) throws RemoteException;

    void StartSOS() throws RemoteException;

    public static abstract class Stub extends Binder implements EmgRemoteService {
        /**
         * The Proxy writes this token and enforceInterface checks it. If the two strings differ,
         * the check throws a SecurityException.
         */
        private static final String DESCRIPTOR = "com.vallalor.emg.aidl.EmgRemoteService";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order; the numbers, not
         * the names, travel over the Binder.
         */
        static final int TRANSACTION_getSwitch = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setSwitchStattus = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_StartSOS = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static EmgRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            // A local match skips marshalling entirely; any other binder is wrapped in a Proxy.
            if (localInterface instanceof EmgRemoteService) {
                return (EmgRemoteService) localInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSwitch:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getSwitch();
                    reply.writeNoException();
                    // The boolean travels as 1 or 0; the Proxy reads any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case TRANSACTION_setSwitchStattus:
                    data.enforceInterface(DESCRIPTOR);
                    setSwitchStattus(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_StartSOS:
                    data.enforceInterface(DESCRIPTOR);
                    StartSOS();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements EmgRemoteService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public boolean getSwitch() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a blocking call that returns after the service has written its
                    // reply.
                    this.mRemote.transact(TRANSACTION_getSwitch, _data, _reply, 0);
                    // Rethrows an exception the service side reported. It must come before
                    // readInt, because the status was written before the result.
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    // Recycled in finally so the pooled parcels go back even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSwitchStattus(boolean switchOn) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(switchOn ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setSwitchStattus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void StartSOS() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_StartSOS, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
