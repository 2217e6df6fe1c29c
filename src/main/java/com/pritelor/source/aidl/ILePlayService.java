/*
 * Carries client requests to the TV service over Binder. The service subclasses Stub, whose
 * onTransact checks the interface token, reads the arguments for one of twenty transaction codes,
 * calls the matching method and writes "no exception" followed by the result. Clients get a Proxy
 * from asInterface, which writes the same arguments in the same order, sends the call
 * synchronously and reads the reply. Nullable Parcelables travel behind an int flag written by
 * writeTyped and read by readTyped on both sides. A DeviceCallback binder passed at registration
 * lets the service call back into the client.
 */
package com.pritelor.source.aidl;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * The interface of LePlayService (written out as the aidl tool would generate it from
 * ILePlayService.aidl): find TVs, connect to one and drive it.
 */
public interface ILePlayService extends IInterface {

    void LeScanDevices(int deviceType) throws RemoteException;

    List<DeviceInfo> LeGetDeviceList(int deviceType) throws RemoteException;

    DeviceInfo LeGetDeviceInfo(String deviceId) throws RemoteException;

    DeviceInfo LeGetLastUsedDevice(String packageName) throws RemoteException;

    int LeConnectDevice(String deviceId, String clientId) throws RemoteException;

    String LeSetRemoteIp(String ip) throws RemoteException;

    String LeGetServerIpAndPort(String deviceId) throws RemoteException;

    Bundle LeGetCurrentMediaState(String deviceId) throws RemoteException;

    int LeSendControlAction(String deviceId, String action, Bundle bundle) throws RemoteException;

    int LeSendInputText(String deviceId, String inputText) throws RemoteException;

    int LeSendMessage(String deviceId, String message, int forceBroadcast) throws RemoteException;

    int LeSendBroadcast(String deviceId, Intent intent) throws RemoteException;

    int LeStartActivity(String deviceId, Intent intent) throws RemoteException;

    int LePushMedia(String deviceId, Uri imageUri, String uriType) throws RemoteException;

    int LeStartMirror(String deviceId) throws RemoteException;

    int LeStopMirror(String deviceId) throws RemoteException;

    int LeStartRvc(String deviceId) throws RemoteException;

    int LeStopRvc(String deviceId) throws RemoteException;

    int LeRegisterDeviceCallback(DeviceCallback deviceCallback, int deviceType) throws RemoteException;

    int LeUnregisterDeviceCallback(String packageName, DeviceCallback deviceCallback) throws RemoteException;

    abstract class Stub extends Binder implements ILePlayService {
        /**
         * This is the interface token: the Proxy writes it before every call, and onTransact
         * rejects parcels whose token differs.
         */
        private static final String DESCRIPTOR = "com.pritelor.source.aidl.ILePlayService";
        /**
         * Twenty consecutive codes starting at FIRST_CALL_TRANSACTION. The range check in
         * onTransact assumes LeScanDevices is the lowest and LeUnregisterDeviceCallback the
         * highest, so a new method belongs at the end and both sides must use the same numbering.
         */
        static final int TRANSACTION_LeScanDevices = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_LeGetDeviceList = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_LeGetDeviceInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_LeGetLastUsedDevice = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_LeConnectDevice = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_LeSetRemoteIp = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_LeGetServerIpAndPort = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_LeGetCurrentMediaState = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_LeSendControlAction = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_LeSendInputText = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_LeSendMessage = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_LeSendBroadcast = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_LeStartActivity = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_LePushMedia = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_LeStartMirror = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_LeStopMirror = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_LeStartRvc = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_LeStopRvc = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_LeRegisterDeviceCallback = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_LeUnregisterDeviceCallback = IBinder.FIRST_CALL_TRANSACTION + 19;

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface finds it within the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when the binder lives in this process, so calls run directly
         * without parcels; a remote binder gets a Proxy, and a null binder gives null.
         */
        public static ILePlayService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILePlayService) {
                return (ILePlayService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the flag that writeTyped put first. With 0 the result is null and nothing more is
         * read; with 1 the creator reads the fields that follow.
         */
        private static <T extends Parcelable> T readTyped(Parcel p, Parcelable.Creator<T> creator) {
            return p.readInt() != 0 ? creator.createFromParcel(p) : null;
        }

        /**
         * Writes 1 followed by the object, or just 0 for null, so the reader can tell that the
         * object is absent.
         */
        private static void writeTyped(Parcel p, Parcelable value) {
            if (value != null) {
                p.writeInt(1);
                value.writeToParcel(p, 0);
            } else {
                p.writeInt(0);
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the block skip enforceInterface and go to Binder's default handling.
            if (code < TRANSACTION_LeScanDevices || code > TRANSACTION_LeUnregisterDeviceCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token in the parcel doesn't match DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_LeScanDevices:
                    LeScanDevices(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_LeGetDeviceList: {
                    List<DeviceInfo> list = LeGetDeviceList(data.readInt());
                    reply.writeNoException();
                    // writeTypedList writes the size, or -1 for a null list, and then each item;
                    // the Proxy reads it with createTypedArrayList.
                    reply.writeTypedList(list);
                    return true;
                }
                case TRANSACTION_LeGetDeviceInfo: {
                    DeviceInfo info = LeGetDeviceInfo(data.readString());
                    reply.writeNoException();
                    // A null DeviceInfo goes out as a single 0 flag.
                    writeTyped(reply, info);
                    return true;
                }
                case TRANSACTION_LeGetLastUsedDevice: {
                    // Answers the same way as LeGetDeviceInfo, with a flagged DeviceInfo, but
                    // takes a package name.
                    DeviceInfo info = LeGetLastUsedDevice(data.readString());
                    reply.writeNoException();
                    writeTyped(reply, info);
                    return true;
                }
                case TRANSACTION_LeConnectDevice: {
                    String deviceId = data.readString();
                    // The two strings are taken in the order the Proxy writes them: deviceId, then
                    // clientId.
                    int r = LeConnectDevice(deviceId, data.readString());
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                case TRANSACTION_LeSetRemoteIp: {
                    // The returned string may be null, which writeString carries.
                    String r = LeSetRemoteIp(data.readString());
                    reply.writeNoException();
                    reply.writeString(r);
                    return true;
                }
                case TRANSACTION_LeGetServerIpAndPort: {
                    String r = LeGetServerIpAndPort(data.readString());
                    reply.writeNoException();
                    reply.writeString(r);
                    return true;
                }
                case TRANSACTION_LeGetCurrentMediaState: {
                    Bundle r = LeGetCurrentMediaState(data.readString());
                    reply.writeNoException();
                    // A null Bundle is sent as the 0 flag; the Proxy rebuilds the Bundle with
                    // Bundle.CREATOR.
                    writeTyped(reply, r);
                    return true;
                }
                case TRANSACTION_LeSendControlAction: {
                    String deviceId = data.readString();
                    String action = data.readString();
                    // The Bundle comes last, behind its flag.
                    int r = LeSendControlAction(deviceId, action, readTyped(data, Bundle.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                case TRANSACTION_LeSendInputText: {
                    String deviceId = data.readString();
                    int r = LeSendInputText(deviceId, data.readString());
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                case TRANSACTION_LeSendMessage: {
                    String deviceId = data.readString();
                    String message = data.readString();
                    // forceBroadcast is an int that follows the two strings; the Proxy sends it as
                    // a boxed Integer.
                    int r = LeSendMessage(deviceId, message, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                // Both codes share one layout, deviceId followed by a flagged Intent, and code
                // picks which method receives them.
                case TRANSACTION_LeSendBroadcast:
                case TRANSACTION_LeStartActivity: {
                    String deviceId = data.readString();
                    Intent intent = readTyped(data, Intent.CREATOR);
                    int r = code == TRANSACTION_LeSendBroadcast ? LeSendBroadcast(deviceId, intent)
                            : LeStartActivity(deviceId, intent);
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                case TRANSACTION_LePushMedia: {
                    String deviceId = data.readString();
                    // The Uri is read before uriType, which matches callIntWithParcelable: it
                    // writes a trailing string only for this code.
                    Uri uri = readTyped(data, Uri.CREATOR);
                    int r = LePushMedia(deviceId, uri, data.readString());
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                // These four take only a deviceId and return an int, so one case reads the id and
                // dispatches on code.
                case TRANSACTION_LeStartMirror:
                case TRANSACTION_LeStopMirror:
                case TRANSACTION_LeStartRvc:
                case TRANSACTION_LeStopRvc: {
                    String deviceId = data.readString();
                    int r;
                    if (code == TRANSACTION_LeStartMirror) r = LeStartMirror(deviceId);
                    else if (code == TRANSACTION_LeStopMirror) r = LeStopMirror(deviceId);
                    else if (code == TRANSACTION_LeStartRvc) r = LeStartRvc(deviceId);
                    else r = LeStopRvc(deviceId);
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                case TRANSACTION_LeRegisterDeviceCallback: {
                    // readStrongBinder gives the caller's binder. asInterface turns it into a
                    // Proxy, into the local callback when both are in the same process, or into
                    // null when none was sent.
                    DeviceCallback cb = DeviceCallback.Stub.asInterface(data.readStrongBinder());
                    int r = LeRegisterDeviceCallback(cb, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                case TRANSACTION_LeUnregisterDeviceCallback: {
                    String packageName = data.readString();
                    // Here the package name comes before the binder, the reverse of the
                    // registration layout.
                    DeviceCallback cb = DeviceCallback.Stub.asInterface(data.readStrongBinder());
                    int r = LeUnregisterDeviceCallback(packageName, cb);
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILePlayService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Writes the arguments (String, Integer, Parcelable, IInterface or null), calls, and returns the reply. */
            private Parcel call(int code, Parcel reply, Object... args) throws RemoteException {
                // The caller owns the reply and recycles it after reading; only data is recycled
                // here.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object a : args) {
                        // Integer is checked first, so boxed ints go out with writeInt. A null
                        // argument matches none of the checks and is written as a null String, not
                        // as a 0 flag.
                        if (a instanceof Integer) {
                            data.writeInt((Integer) a);
                        } else if (a instanceof Parcelable) {
                            writeTyped(data, (Parcelable) a);
                        } else if (a instanceof IInterface) {
                            // An IInterface goes as its binder; it is tested after Parcelable, so
                            // an object that is both is parceled, not sent as a binder.
                            data.writeStrongBinder(((IInterface) a).asBinder());
                        } else {
                            data.writeString((String) a);
                        }
                    }
                    // Flag 0 makes the call synchronous, so the thread waits for the service's
                    // reply.
                    remote.transact(code, data, reply, 0);
                    // Rethrows any exception the Stub recorded, before a result is read.
                    reply.readException();
                    // Returns the same reply so that the caller reads its result from it.
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Reads the int result after call; the reply is recycled even when transact or
             * readException throws.
             */
            private int callInt(int code, Object... args) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    return call(code, reply, args).readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Works like callInt but reads a String, which may be null.
             */
            private String callString(int code, Object... args) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    return call(code, reply, args).readString();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Reads a flagged Parcelable, which is null when the Stub wrote the 0 flag.
             */
            private <T extends Parcelable> T callTyped(int code, Parcelable.Creator<T> creator, Object... args)
                    throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    return readTyped(call(code, reply, args), creator);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void LeScanDevices(int deviceType) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // The reply carries no result, but call still runs readException, so a remote
                    // failure surfaces here.
                    call(TRANSACTION_LeScanDevices, reply, deviceType);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<DeviceInfo> LeGetDeviceList(int deviceType) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // createTypedArrayList gives null when the service sent a null list, and
                    // otherwise a new list of DeviceInfo.
                    return call(TRANSACTION_LeGetDeviceList, reply, deviceType).createTypedArrayList(DeviceInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public DeviceInfo LeGetDeviceInfo(String deviceId) throws RemoteException {
                return callTyped(TRANSACTION_LeGetDeviceInfo, DeviceInfo.CREATOR, deviceId);
            }

            @Override
            public DeviceInfo LeGetLastUsedDevice(String packageName) throws RemoteException {
                return callTyped(TRANSACTION_LeGetLastUsedDevice, DeviceInfo.CREATOR, packageName);
            }

            @Override
            public int LeConnectDevice(String deviceId, String clientId) throws RemoteException {
                // Sends deviceId and then clientId, matching the two reads in the Stub.
                return callInt(TRANSACTION_LeConnectDevice, deviceId, clientId);
            }

            @Override
            public String LeSetRemoteIp(String ip) throws RemoteException {
                return callString(TRANSACTION_LeSetRemoteIp, ip);
            }

            @Override
            public String LeGetServerIpAndPort(String deviceId) throws RemoteException {
                return callString(TRANSACTION_LeGetServerIpAndPort, deviceId);
            }

            @Override
            public Bundle LeGetCurrentMediaState(String deviceId) throws RemoteException {
                return callTyped(TRANSACTION_LeGetCurrentMediaState, Bundle.CREATOR, deviceId);
            }

            @Override
            public int LeSendControlAction(String deviceId, String action, Bundle bundle) throws RemoteException {
                // Written by hand because a null Bundle sent through call would go out as a String
                // instead of the 0 flag that readTyped expects.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(action);
                    writeTyped(data, bundle);
                    remote.transact(TRANSACTION_LeSendControlAction, data, reply, 0);
                    reply.readException();
                    // The int result follows the exception header.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int LeSendInputText(String deviceId, String inputText) throws RemoteException {
                return callInt(TRANSACTION_LeSendInputText, deviceId, inputText);
            }

            @Override
            public int LeSendMessage(String deviceId, String message, int forceBroadcast) throws RemoteException {
                // forceBroadcast is autoboxed to Integer, so call writes it with writeInt.
                return callInt(TRANSACTION_LeSendMessage, deviceId, message, forceBroadcast);
            }

            @Override
            public int LeSendBroadcast(String deviceId, Intent intent) throws RemoteException {
                // Goes through callIntWithParcelable so that a null Intent is still sent as its 0
                // flag.
                return callIntWithParcelable(TRANSACTION_LeSendBroadcast, deviceId, intent, null);
            }

            @Override
            public int LeStartActivity(String deviceId, Intent intent) throws RemoteException {
                return callIntWithParcelable(TRANSACTION_LeStartActivity, deviceId, intent, null);
            }

            @Override
            public int LePushMedia(String deviceId, Uri imageUri, String uriType) throws RemoteException {
                // For this code, uriType is written after the Uri.
                return callIntWithParcelable(TRANSACTION_LePushMedia, deviceId, imageUri, uriType);
            }

            /** deviceId, then a possibly null Parcelable, then an optional String. */
            private int callIntWithParcelable(int code, String deviceId, Parcelable value, String tail)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    writeTyped(data, value);
                    // Only LePushMedia's layout has a trailing string. For the two Intent calls,
                    // tail is ignored and the Stub reads nothing after the Intent.
                    if (code == TRANSACTION_LePushMedia) {
                        data.writeString(tail);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int LeStartMirror(String deviceId) throws RemoteException {
                // The mirror and rvc calls send only the deviceId and read back an int.
                return callInt(TRANSACTION_LeStartMirror, deviceId);
            }

            @Override
            public int LeStopMirror(String deviceId) throws RemoteException {
                return callInt(TRANSACTION_LeStopMirror, deviceId);
            }

            @Override
            public int LeStartRvc(String deviceId) throws RemoteException {
                return callInt(TRANSACTION_LeStartRvc, deviceId);
            }

            @Override
            public int LeStopRvc(String deviceId) throws RemoteException {
                return callInt(TRANSACTION_LeStopRvc, deviceId);
            }

            @Override
            public int LeRegisterDeviceCallback(DeviceCallback deviceCallback, int deviceType) throws RemoteException {
                // Written by hand because call would send a null callback as a null String rather
                // than a null binder.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback goes out as a null binder, which the Stub's asInterface
                    // turns back into null.
                    data.writeStrongBinder(deviceCallback != null ? deviceCallback.asBinder() : null);
                    // deviceType follows the binder, the order in which the Stub reads them.
                    data.writeInt(deviceType);
                    remote.transact(TRANSACTION_LeRegisterDeviceCallback, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int LeUnregisterDeviceCallback(String packageName, DeviceCallback deviceCallback)
                    throws RemoteException {
                // Written by hand, as for registration, so that the callback always travels as a
                // binder and a null one as a null binder.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(deviceCallback != null ? deviceCallback.asBinder() : null);
                    remote.transact(TRANSACTION_LeUnregisterDeviceCallback, data, reply, 0);
                    reply.readException();
                    // The int result follows the exception header.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
