// Stand-in for the grantor permission library (com.github.dfqin:grantor, served only by JitPack, not
// by Maven Central): checks permissions through Context.checkSelfPermission. There is no screen to
// ask the user from here: a request for held permissions reports them granted at once, any other
// request stays unanswered, as if the user had not answered the dialog yet.
package com.github.dfqin.grantor;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionsUtil {
    private PermissionsUtil() {}

    public static boolean hasPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestPermission(Context context, PermissionListener listener, String[] permissions) {
        if (hasPermission(context, permissions)) listener.permissionGranted(permissions);
    }
}
