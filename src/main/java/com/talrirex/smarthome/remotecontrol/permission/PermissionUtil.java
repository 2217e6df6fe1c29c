/*
 * Checks and requests the five runtime permissions in REQUIRED_PERMISSIONS. Below API 23, checks
 * report granted and nothing is requested. The static dialogShowing flag keeps requests from
 * stacking. requestPermissions sets it after asking, and someone must call setDialogShowing(false)
 * once the result arrives, or later requests are silently skipped. allGranted reads the
 * grant-results array passed back to the activity.
 */
package com.talrirex.smarthome.remotecontrol.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.talrirex.smarthome.application.BaseApplication;
import com.talrirex.smarthome.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE};

    public static boolean dialogShowing = false;

    /**
     * Returns null, not an empty list, in three cases: before API 23, when nothing is denied, and
     * when a lookup throws. For example, getPermissionInfo throws NameNotFoundException for an
     * unknown name. Callers must check for null.
     */
    public static List<PermissionInfo> getDeniedPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        List<PermissionInfo> deniedInfos = null;
        try {
            deniedInfos = new ArrayList<>();
            PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
            for (int i = 0; i < REQUIRED_PERMISSIONS.length; i++) {
                if (!PermissionUtil.checkPermission(BaseApplication.getInstance().getApplicationContext(), REQUIRED_PERMISSIONS[i])) {
                    deniedInfos.add(packageManager.getPermissionInfo(REQUIRED_PERMISSIONS[i], 0));
                }
            }
            if (deniedInfos.size() == 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return deniedInfos;
    }

    public static void requestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (isDialogShowing()) {
            return;
        }
        if (activity == null) {
            return;
        }
        // Two passes: the first counts the denied permissions so the array is sized exactly, and
        // the second fills it in REQUIRED_PERMISSIONS order. For example, with only RECORD_AUDIO
        // and READ_PHONE_STATE denied, count is 2 and the array is {RECORD_AUDIO,
        // READ_PHONE_STATE}.
        int count = 0;
        for (int i = 0; i < REQUIRED_PERMISSIONS.length; i++) {
            if (!PermissionUtil.checkPermission(activity, REQUIRED_PERMISSIONS[i])) {
                count++;
            }
        }
        if (count == 0) {
            return;
        }

        String[] toReqPermissions = new String[count];
        int k = 0;
        for (int j = 0; j < REQUIRED_PERMISSIONS.length; j++) {
            if (!PermissionUtil.checkPermission(activity, REQUIRED_PERMISSIONS[j])) {
                toReqPermissions[k] = REQUIRED_PERMISSIONS[j];
                k++;
            }

        }

        // The result arrives later, in the activity's onRequestPermissionsResult, with request
        // code 17, so the handler must match that code.
        ActivityCompat.requestPermissions(activity, toReqPermissions, 17);
        // The request is asynchronous, so the flag stays set until it is cleared explicitly.
        setDialogShowing(true);
    }

    public static void setDialogShowing(boolean flag) {
        PermissionUtil.dialogShowing = flag;
    }

    public static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // A null context or permission counts as denied on API 23 and above.
        if (context != null && permission != null) {
            int result = ActivityCompat.checkSelfPermission(context, permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                LogUtil.debug("OTA_PermissionsUtil", "CheckSelfPermission:" + permission + ": true");
                return true;

            } else {
                LogUtil.debug("OTA_PermissionsUtil", "CheckSelfPermission:" + permission + ": false");

            }
        }
        return false;
    }

    public static boolean allGranted(int[] results) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Android delivers empty results when a request is cancelled, so an empty array is treated
        // as not granted.
        if (results.length == 0) {
            return false;
        }
        for (int i : results) {
            // 0 is PackageManager.PERMISSION_GRANTED; any other value, such as -1 for denied,
            // fails the check.
            if (i != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDialogShowing() {
        return dialogShowing;
    }
}
