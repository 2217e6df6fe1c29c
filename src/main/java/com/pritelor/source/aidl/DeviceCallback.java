/*
 * Carries device events from the service process to a client over Binder. The client subclasses
 * Stub, whose onTransact unpacks each call and runs the matching method. The service holds a Proxy
 * from asInterface, which packs the arguments under the same transaction code and interface token.
 * Both sides must agree on the codes and on the order of the values in each parcel, so a change on
 * one side must be mirrored on the other.
 */
package com.pritelor.source.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface of ILePlayService (written out as the aidl tool would generate it from
 * DeviceCallback.aidl): the service reports found, removed, connected and disconnected TVs and
 * messages from them.
 */
public interface DeviceCallback extends IInterface {

    void onDeviceAdded(String udn, DeviceInfo deviceInfo) throws RemoteException;

    void onDeviceRemoved(String udn) throws RemoteException;

    void onDeviceConnected(String udn) throws RemoteException;

    void onDeviceDisconnected(String udn) throws RemoteException;

    void onMessage(String udn, String message) throws RemoteException;

    abstract class Stub extends Binder implements DeviceCallback {
        /**
         * The Proxy writes this first in every call and onTransact checks it with
         * enforceInterface, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.pritelor.source.aidl.DeviceCallback";
        /**
         * The codes form a consecutive block from onDeviceAdded to onMessage; the range check in
         * onTransact relies on those two being its ends.
         */
        static final int TRANSACTION_onDeviceAdded = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onDeviceRemoved = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDeviceConnected = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onDeviceDisconnected = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Within the same process queryLocalInterface returns the Stub itself, so calls go
         * straight to it without parceling; otherwise a Proxy wraps the remote binder, and a null
         * binder gives null.
         */
        public static DeviceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DeviceCallback) {
                return (DeviceCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only the five known codes have their token checked; any other code falls through to
            // Binder's default handling at the end.
            if (code >= TRANSACTION_onDeviceAdded && code <= TRANSACTION_onMessage) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_onDeviceAdded: {
                    String udn = data.readString();
                    // An int flag of 0 marks a null DeviceInfo, which matches what the Proxy
                    // writes for null.
                    DeviceInfo info = data.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(data) : null;
                    onDeviceAdded(udn, info);
                    // Writing "no exception" first lets the caller's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeviceRemoved:
                    onDeviceRemoved(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDeviceConnected:
                    onDeviceConnected(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDeviceDisconnected:
                    onDeviceDisconnected(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onMessage: {
                    // The udn is read before the message, in the order the Proxy writes them.
                    String udn = data.readString();
                    onMessage(udn, data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements DeviceCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Shared sender for the calls that take a udn and optionally a DeviceInfo. withInfo
             * adds the presence flag and the info, and a message is written only when it is
             * non-null.
             */
            private void call(int code, String udn, String message, DeviceInfo info, boolean withInfo)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(udn);
                    if (withInfo) {
                        if (info != null) {
                            data.writeInt(1);
                            info.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    }
                    if (message != null) {
                        data.writeString(message);
                    }
                    // Flag 0 makes the call synchronous, so it waits for the Stub's reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows any exception the Stub wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceAdded(String udn, DeviceInfo deviceInfo) throws RemoteException {
                call(TRANSACTION_onDeviceAdded, udn, null, deviceInfo, true);
            }

            @Override
            public void onDeviceRemoved(String udn) throws RemoteException {
                call(TRANSACTION_onDeviceRemoved, udn, null, null, false);
            }

            @Override
            public void onDeviceConnected(String udn) throws RemoteException {
                call(TRANSACTION_onDeviceConnected, udn, null, null, false);
            }

            @Override
            public void onDeviceDisconnected(String udn) throws RemoteException {
                call(TRANSACTION_onDeviceDisconnected, udn, null, null, false);
            }

            @Override
            public void onMessage(String udn, String message) throws RemoteException {
                // Packs its own parcel because call skips a null message, while the Stub always
                // reads a second string; here the message is written even when it is null.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(udn);
                    data.writeString(message);
                    remote.transact(TRANSACTION_onMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
