/*
 * Keeps one shared notification and its id in an eagerly created singleton, set through one method
 * and read back by getters.
 */
package com.tuya.sdk.hardware.config;

import android.app.Notification;

public class TransferServiceNotification {

    private int mGetNotificationId = 2018062716;
    private Notification mNotification;

    private static final TransferServiceNotification mServiceNotication = new TransferServiceNotification();

    public static TransferServiceNotification getInstance() {
        return mServiceNotication;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public int getNotificationId() {
        return mGetNotificationId;
    }

    /**
     * Until this runs, getNotification returns null while the id keeps its preset value.
     */
    public void setNotification(int id, Notification notification) {
        mNotification = notification;
        mGetNotificationId = id;
    }
}
