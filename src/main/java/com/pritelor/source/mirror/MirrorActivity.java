/*
 * Short-lived Activity that gets the user's screen-capture consent and then starts MediaServer
 * with the granted result and a target address. onCreate reads the address from the HOST extra
 * into static mServerAddr. It then either leaves because MediaServer is already running, or on
 * Lollipop and later asks for capture permission. The system returns the consent in
 * onActivityResult under REQUEST_MEDIA_PROJECTION, which packs the grant and address into
 * mMediaIntent and starts the service. Static fields share this state beyond the activity
 * instance.
 */
package com.pritelor.source.mirror;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.source.rvc.utils.ServiceUtils;

public class MirrorActivity extends Activity {
    public static final int REQUEST_MEDIA_PROJECTION = 18;
    public static final String HOST = "com.pritelor.source.mirror.HOST";
    public static final String TAG = "MirrorActivity";
    /**
     * Kept statically so a later grant can stop the service started by the previous one before
     * starting a new one.
     */
    public static Intent mMediaIntent;
    public static volatile MediaProjection mMediaProjection;
    public static String mServerAddr;
    public static MirrorActivity instance = null;

    public void log(String msg) {
         LetvLog.v(TAG,msg);
    }
    public void logE(String msg) {
        LetvLog.e(TAG,msg);
    }
    public void logW(String msg) {
        LetvLog.w(TAG,msg);
    }
    public void logI(String msg) {
        LetvLog.i(TAG,msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_MEDIA_PROJECTION: {
                // On denial the user sees a long toast and the activity closes, so no service is
                // started.
                if (resultCode != Activity.RESULT_OK) {
                    logE("[onActivityResult] Error: User denied screen sharing permission!!");
                    showTextOnScreen("请求截取屏幕授权失败!", true);
                    finish();
                    return;
                }
                // Unlike the denial path, this return leaves the activity open.
                if (data == null) {
                    logE("[onActivityResult] Error: intent data is null!");
                    return;
                }
                log("[onActivityResult] resultCode== RESULT_OK,  data=" + data);

                // Stopping the earlier MediaServer first keeps two capture sessions from being
                // started by this activity.
                if (mMediaIntent != null) {
                    logW("wq->[onActivityResult] Warning: mMediaIntent != null. Stop it!");
                    stopService(mMediaIntent);
                    mMediaIntent = null;
                }

                mMediaIntent = new Intent();
                mMediaIntent.setClass(this, MediaServer.class);
                mMediaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                mMediaIntent.setAction("startMediaService");
                // The service receives the consent result under the idata key and the target
                // address under the serverAddr key; mServerAddr may be null if the launching
                // intent had no HOST extra.
                mMediaIntent.putExtra("com.pritelor.source.mirror.idata", data);
                mMediaIntent.putExtra("com.pritelor.source.mirror.serverAddr", mServerAddr);
                try {
                    startService(mMediaIntent);
                    log("wq->[onActivityResult] " + "Media Server Started!");
                } catch (Exception e) {
                    logE("wq->[onActivityResult] " + "Error: Media Server Start Failed!");
                    e.printStackTrace();
                }
                break;
            }
            default: {
                logE("[onActivityResult] Error: Unknown Request Code: " + requestCode);
                break;
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getStringExtra gives null when the launcher omits HOST, and that null is passed on to
        // MediaServer.
        mServerAddr = intent.getStringExtra(HOST);
        log("wq->[onCreate] Got connecting to Addr=[" + mServerAddr + "]");

        instance = this;
        int ornt = getWindowManager().getDefaultDisplay().getRotation();
        log("wq->[onCreate] rotation = " + ornt);

        // Checks by MediaServer's class name, so a session already running is left alone and no
        // new permission request is made.
        if (ServiceUtils.isServiceRunning(this, MediaServer.class.getName())) {
            logI("wq->[onCreate]] mirror service is running!");
            showTextOnScreen("mirror service is running!", false);
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
            }
            this.finish();
            return;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                log("wq->[onCreate] requestCapturePermission.");
                requestCapturePermission();
            } else {
                logW("wq->[onCreate] Warning: SDK version is too low ! requestCapturePermission Failed!");
                // On older SDKs a toast is shown but the activity is not finished.
                showTextOnScreen("SDK Version is too low! Exit!", true);
            }
        }
        logI("wq->[onCreate] End.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("wq->[onDestroy] IN! ++++++");
    }

    /**
     * Returns an empty string when the package cannot be found.
     */
    public String packageVersion() {
        String versionName = "";
        String packageName = getPackageName();
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            String msg = "onOptionsItemSelected: " + e.getMessage();
            log(msg);
        }
        return versionName;
    }

    public void requestCapturePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String msg = "[requestCapturePermission] Error: SDK Version too Low ! Not supported!";
            log(msg);
            showTextOnScreen(msg, true);
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The intent opens the system consent dialog; its answer comes back to onActivityResult
        // tagged with REQUEST_MEDIA_PROJECTION, which is 18.
        Intent intent = manager.createScreenCaptureIntent();
        startActivityForResult(intent, REQUEST_MEDIA_PROJECTION);
    }

    public void showTextOnScreen(final String msg, final boolean isLongTime) {
        // Posting to the UI thread lets this be called from any thread; the application context
        // keeps the toast independent of this activity finishing.
        this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                if (isLongTime) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                }
            });

    }

}
