/*
 * Defines a Binder interface for controlling a BLE connection from another process, together with
 * the Stub and Proxy that carry its six calls across Binder. A client passes the IBinder it
 * receives to Stub.asInterface, which returns the service object directly when it lives in the
 * same process and otherwise wraps it in a Proxy. Each Proxy method writes the interface token and
 * arguments into a Parcel and sends them under a fixed transaction code. The service side's
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the real
 * method. It writes a no-exception header followed by any return value, which the Proxy reads back
 * in that order.
 */
package com.vallalor.emergency.bluetooth.ble.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException when the call has to cross a process and the Binder
 * transaction fails.
 */
public interface IBleServiceAidl extends IInterface {

    boolean initialize() throws RemoteException;

    boolean connect(String address) throws RemoteException;

    /**
     * The Proxy writes the address before the timeout, and onTransact reads them in that order, so
     * the two sides must change together.
     */
    boolean autoConnect(String address, long autoConnectTimeout) throws RemoteException;

    void disconnect() throws RemoteException;

    void close() throws RemoteException;

    int getConnectStatus() throws RemoteException;

    /**
     * Subclassed on the service side, where the abstract interface methods hold the real work and
     * onTransact turns incoming transactions into calls on them.
     */
    public static abstract class Stub extends Binder implements IBleServiceAidl {
        /**
         * Written as the token by every Proxy call and checked by onTransact, so both processes
         * must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.vallalor.emergency.bluetooth.ble.aidl.IBleServiceAidl";
        /**
         * The Proxy sends the literals 1 to 6 rather than these constants, so renumbering a call
         * means editing both places.
         */
        static final int TRANSACTION_initialize = 1;
        static final int TRANSACTION_connect = 2;
        static final int TRANSACTION_autoConnect = 3;
        static final int TRANSACTION_disconnect = 4;
        static final int TRANSACTION_close = 5;
        static final int TRANSACTION_getConnectStatus = 6;

        public Stub() {
            // Registering the object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local match is returned as is, so calls are direct Java
         * calls; anything else is wrapped in a Proxy that marshals each call.
         */
        public static IBleServiceAidl asInterface(IBinder obj) {
            IBleServiceAidl aidl;
            if (obj == null) {
                aidl = null;
            } else {
                IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
                if (localInterface == null || !(localInterface instanceof IBleServiceAidl)) {
                    aidl = new Proxy(obj);
                } else {
                    aidl = (IBleServiceAidl) localInterface;
                }
            }
            return aidl;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code checks the token, then follows the layout the Proxy expects: the
         * no-exception header, then an int for boolean or status results, where a boolean becomes
         * 1 or 0.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_initialize:
                    // Parcel.enforceInterface throws SecurityException when the caller's token
                    // differs from DESCRIPTOR, so a mismatched caller never reaches the method.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = initialize();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case TRANSACTION_connect:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result1 = connect(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result1 ? 1 : 0);
                    return true;
                case TRANSACTION_autoConnect:
                    data.enforceInterface(DESCRIPTOR);
                    // The argument reads must match the Proxy's write order: the string first,
                    // then the long.
                    boolean result2 = autoConnect(data.readString(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result2 ? 1 : 0);
                    return true;
                case TRANSACTION_disconnect:
                    data.enforceInterface(DESCRIPTOR);
                    disconnect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_close:
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getConnectStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int status = getConnectStatus();
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                // This code skips the token check and the no-exception header and writes only the
                // descriptor string into the reply.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, which reports them as not
                    // handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBleServiceAidl {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.vallalor.emergency.bluetooth.ble.aidl.IBleServiceAidl
            public boolean initialize() throws RemoteException {
                boolean z = false;
                // Both parcels come from Android's pool and go back in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes a blocking call that waits for the reply, so the result can be
                    // read right after it returns.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // A service-side exception comes back as a header that readException rethrows
                    // here, before any result is read.
                    _reply.readException();
                    // Any nonzero int counts as true, which matches the 1 or 0 that onTransact
                    // writes.
                    if (_reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.vallalor.emergency.bluetooth.ble.aidl.IBleServiceAidl
            public boolean connect(String address) throws RemoteException {
                boolean z = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(address);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.vallalor.emergency.bluetooth.ble.aidl.IBleServiceAidl
            public boolean autoConnect(String address, long timeout) throws RemoteException {
                boolean z = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(address);
                    _data.writeLong(timeout);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.vallalor.emergency.bluetooth.ble.aidl.IBleServiceAidl
            public void disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.vallalor.emergency.bluetooth.ble.aidl.IBleServiceAidl
            public void close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.vallalor.emergency.bluetooth.ble.aidl.IBleServiceAidl
            public int getConnectStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // The status int comes back exactly as the service returned it, with no
                    // mapping.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
