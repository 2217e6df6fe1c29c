/*
 * A Robolectric shadow that replaces Jninterface's native methods with static calls on
 * LeplayNative, passing the arguments on and returning its results unchanged. TvLinkTest installs
 * it through @Config. Three methods do not delegate: LeGetMpInfo returns null, LePushPicture
 * returns -1, and LePlayDebug does nothing.
 */
package com.pritelor.source.smartlink.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.leplay.LeplayNative;

/**
 * Under Robolectric the native methods of Jninterface are handed on to the stand-in of libleplay
 * (stubs/standin/leplay/LeplayNative), as the library is not in the repo.
 */
@Implements(Jninterface.class)
public class ShadowJninterface {
    @Implementation
    protected static int LeConnectRemoteDevice(String serverIp, int serverPort) {
        return LeplayNative.connectRemoteDevice(serverIp, serverPort);
    }

    @Implementation
    protected static int LeSetClientInfo(String deviceId, String clientInfo) {
        return LeplayNative.setClientInfo(deviceId, clientInfo);
    }

    @Implementation
    protected static int LeSendMessage(String deviceId, String message, boolean isForce) {
        return LeplayNative.sendMessage(deviceId, message, isForce);
    }

    @Implementation
    protected static int LePlayStart() {
        return LeplayNative.start();
    }

    @Implementation
    protected static int LePlayStop(int id) {
        return LeplayNative.stop(id);
    }

    @Implementation
    protected static int LeGetHttpServerPort() {
        // TvLinkTest polls this until it is above 0 to know the phone's HTTP server is up.
        return LeplayNative.httpServerPort();
    }

    @Implementation
    protected static String LeGetMpInfo() {
        return null;
    }

    @Implementation
    protected static int LePushPicture(String device, String path, String name) {
        return -1;
    }

    @Implementation
    protected static void LePlayDebug(boolean enable) {
    }
}
