/*
 * Declares the native entry points for connecting, messaging, playback and picture pushing, plus
 * two static notifiers that turn incoming strings into app broadcasts. Both notifiers read the
 * static mContext, so setContext must run first; until then they only log.
 */
package com.pritelor.source.smartlink.jni;

import android.content.Context;
import android.content.Intent;

import com.pritelor.common.utils.LetvLog;

public class Jninterface {
    private static boolean isOpen = false;

    public static final String TAG = "Jninterface";
    public static Context mContext = null;

    public native static int LeConnectRemoteDevice(String serverIp, int serverPort);

    public native static int LeSetClientInfo(String deviceId, String clientInfo);

    public native static int LeSendMessage(String deviceId, String message, boolean isForce);

    public native static int LePlayStart();

    public native static int LePlayStop(int id);

    public native static int LeGetHttpServerPort();

    public native static String LeGetMpInfo();

    public native static int LePushPicture(String device, String path, String name);

    public native static void LePlayDebug(boolean enable);

    /**
     * Sends the state with an empty udn extra and no package set, so any receiver of the action
     * gets it. The method is synchronized on the class, so concurrent notifications go out one at
     * a time.
     */
    public static synchronized void NotifyDeviceConnectState(String message) {
        LetvLog.d(TAG, "------NotifyDeviceConnectStateCallBack----- = " + message);
        Intent broadcast = new Intent("android.intent.action.CONNECT_STATUS_ACTION");
        broadcast.putExtra("udn", "");
        broadcast.putExtra("state", message);
        if (mContext != null) {
            mContext.sendBroadcast(broadcast);
        }
    }

    public static void NotifyInputValue(String message) {
        LetvLog.d(TAG, "------NotifyInputValue----- = " + message);
        Intent broadcast = new Intent("android.intent.action.MESSAGE_RECEIVE_ACTION");
        broadcast.putExtra("udn", "");
        broadcast.putExtra("message", message);
        if (mContext != null) {
            // Unlike the connect state, received input is limited to this app's own package.
            broadcast.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(broadcast);
        }

    }

    /**
     * The context is kept in a static field and shared by both notifiers.
     */
    public static void setContext(Context context) {
        mContext = context;
    }
}
