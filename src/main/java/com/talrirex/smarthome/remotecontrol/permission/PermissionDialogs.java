/*
 * Entry points for a dialog about permissions the user refused for good. When given an activity
 * and a non-empty list, the method only sets PermissionUtil's dialog-showing flag. That flag makes
 * PermissionUtil.requestPermissions return early until it is cleared.
 */
package com.talrirex.smarthome.remotecontrol.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PermissionInfo;
import android.view.WindowManager;

import com.talrirex.smarthome.common.utils.LogUtil;

import java.util.List;

public class PermissionDialogs {

    public static void showNeverAskDialog(Activity context, List<PermissionInfo> permissionInfos) {
        // Delegates with no dismiss listener.
        PermissionDialogs.showNeverAskDialogWithListener(context, permissionInfos, null);

    }

    public static void showNeverAskDialogWithListener(final Activity context, List<PermissionInfo> permissionInfos, DialogInterface.OnDismissListener dismissListener) {
        LogUtil.debug("ota_PermissionsDialog", "ShowLeNeverPermissionRequestDialog");

        // Returns without touching the flag on a null activity, or on a null or empty list.
        if (context == null || permissionInfos == null || permissionInfos.size() == 0) {
            return;
        }
        try {
            PermissionUtil.setDialogShowing(true);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
