/*
 * Stand-in for com.king.zxing.CaptureActivity of the ZXingLite QR-scan library (not served by Maven
 * Central), with the shortened member names the app's CustomCaptureActivity overrides and calls:
 * f() the layout, e() the hook once the layout is set, k() whether the torch is on, l() whether
 * the activity sets f() as its content, d() the capture helper (beep and vibrate switches), c()
 * the camera manager. A camera is a device: this stand-in opens no camera preview and decodes no
 * frames; c() hands out android.hardware.Camera only when one can be opened.
 */
package com.king.zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    private final CaptureHelper captureHelper = new CaptureHelper();
    private final CameraManager cameraManager = new CameraManager();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (l() && f() != 0) {
            setContentView(f());
        }
        e();
    }

    @Override
    protected void onDestroy() {
        cameraManager.close();
        super.onDestroy();
    }

    /** The layout id; 0 when the subclass sets none. */
    public int f() {
        return 0;
    }

    /** Called once the layout is set, for the subclass to set up its views. */
    public void e() {
    }

    /** Whether the torch is on. */
    public boolean k() {
        return false;
    }

    /** Whether f() is set as the content view. */
    public boolean l() {
        return true;
    }

    public CaptureHelper d() {
        return captureHelper;
    }

    public CameraManager c() {
        return cameraManager;
    }

    /** Beep (b) and vibrate (a) on a decoded code. */
    public static class CaptureHelper {
        private boolean playBeep;
        private boolean vibrate;

        public CaptureHelper b(boolean playBeep) {
            this.playBeep = playBeep;
            return this;
        }

        public CaptureHelper a(boolean vibrate) {
            this.vibrate = vibrate;
            return this;
        }

        public boolean isPlayBeep() {
            return playBeep;
        }

        public boolean isVibrate() {
            return vibrate;
        }
    }

    /** The camera manager; b() is the opened camera, a() on it the android.hardware.Camera. */
    public static class CameraManager {
        private OpenCamera openCamera;

        public OpenCamera b() {
            if (openCamera == null) {
                openCamera = new OpenCamera(Camera.open());
            }
            return openCamera;
        }

        void close() {
            if (openCamera != null && openCamera.a() != null) {
                openCamera.a().release();
            }
            openCamera = null;
        }
    }

    public static class OpenCamera {
        private final Camera camera;

        OpenCamera(Camera camera) {
            this.camera = camera;
        }

        public Camera a() {
            return camera;
        }
    }
}
