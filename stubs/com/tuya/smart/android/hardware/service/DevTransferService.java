/*
 * Stand-in for the Tuya SDK's LAN transfer service (com.tuya.smart.android.hardware.service.DevTransferService),
 * not served by Maven Central: the Android Service a client binds to reach the gateway transfer;
 * its binder is the in-tree DevTranfserServiceBinder.
 */
package com.tuya.smart.android.hardware.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tuya.sdk.hardware.service.DevTranfserServiceBinder;

public class DevTransferService extends Service {
    private final DevTranfserServiceBinder binder = new DevTranfserServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
