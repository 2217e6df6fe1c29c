/*
 * Stand-in for the SuperID face-login SDK (sign-in service, not served): only the members the login SDK calls; the face screen is not available, so nothing is started and nothing is cached.
 */
package com.isnc.facesdk;

import android.app.Activity;
import android.content.Context;

public class SuperID {

    /** Callback of the SuperID sign-up with an SSO token. */
    public interface LetvSignupCallBack {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void initFaceSDK(Context context) {
    }

    /** The face screen is not available: nothing is started. */
    public static void letvFaceSignup(Activity activity) {
    }

    public static void letvSignupSsoToken(Activity activity, String topUid, LetvSignupCallBack callBack) {
    }
}
