/*
 * Small screen and network helpers: one classifies a touch point against a round control, one
 * reports whether the Wi-Fi network is connected, and one reads the default display's width in
 * pixels.
 */
package com.talrirex.smarthome.remotecontrol.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

/**
 * 获取屏幕尺寸的类
 */
public class DisplayUtil {

    /**
     * 返回当前手指的触摸区域
     *
     * @param x 当手指的坐标轴x
     * @param y 当手指的坐标轴y
     * @param r 触摸区域的半径
     */

    public static int getTouchZone(float x, float y, float r) {
        // x and y are relative to the top-left of the circle's bounding square, so (r, r) is the
        // centre and dis is the squared distance from it; comparing squares avoids a square root.
        // Example r=100, (150, 40): dis=6100 is inside r²=10000 but outside the inner circle
        // (radius 40, squared 1600), x>y and x+y=190<200, so zone 1.
        final double dis = Math.pow(x - r, 2) + Math.pow(y - r, 2);
        final double zoneCenter = ((double) r) / 2.5;

        if (dis > (r * r)) {
            return 0;
        } else if (dis < (zoneCenter * zoneCenter)) {
            return 5;
        }
        if (x > y) {
            return ((x + y) < (2.0f * r)) ? 1 : 2;
        }
        return ((x + y) < (2.0f * r)) ? 3 : 4;
    }

    /**
     * 本方法用于判断Wifi是否处于已连接状态
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getWidth();
    }
}
