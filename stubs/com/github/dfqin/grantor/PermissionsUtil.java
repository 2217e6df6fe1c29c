// Stand-in for the grantor permission library (com.github.dfqin:grantor, served only by JitPack, not
// by Maven Central): checks permissions through Context.checkSelfPermission. A request for held
// permissions is granted at once. Any other request is answered, as the library's permission screen
// does once the user has answered the system dialog, when an activity of the app next comes to the
// front: from the permissions' state then, granted or denied.
package com.github.dfqin.grantor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class PermissionsUtil {
    private PermissionsUtil() {}

    public static boolean hasPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestPermission(Context context, PermissionListener listener, String[] permissions) {
        if (hasPermission(context, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        final Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                app.unregisterActivityLifecycleCallbacks(this);
                if (hasPermission(app, permissions)) {
                    listener.permissionGranted(permissions);
                } else {
                    listener.permissionDenied(permissions);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }
}
