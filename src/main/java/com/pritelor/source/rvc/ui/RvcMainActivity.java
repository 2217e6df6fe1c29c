/*
 * Full-screen, title-less Activity that creates an RvcMainProcess view and hands it the host from
 * the intent through initializeRvcCanvas, with a Runnable that scrolls the view to its absolute
 * position. Touches go to the view with the current button state, and every key except Back goes
 * there as well. An ACTION_STOP_CTRL broadcast finishes the screen. onDestroy unregisters that
 * receiver, then closes the connection and the view.
 */
package com.pritelor.source.rvc.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.source.rvc.protocol.RvcMainProcess;

/**
 * Remote view and control of the TV's screen: shows the frames RvcMainProcess receives from the
 * TV named by the HOST extra and sends it the touches and keys. STOP_CTRL closes it.
 */
public class RvcMainActivity extends Activity {
    private static final String TAG = "RvcMainActivity";
    public static final String EXTRA_HOST = "com.pritelor.source.rvc.ui.HOST";
    public static final String ACTION_STOP_CTRL = "com.pritelor.source.rvc.ui.STOP_CTRL";

    private RvcMainProcess canvas;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. Moves and other actions keep the
     * last value, so a drag is sent as pressed.
     */
    private boolean mouseDown = false;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LetvLog.i(TAG, "stop remote control");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String host = getIntent().getStringExtra(EXTRA_HOST);
        LetvLog.i(TAG, "remote control of " + host);
        canvas = new RvcMainProcess(this);
        setContentView(canvas);
        registerReceiver(stopReceiver, new IntentFilter(ACTION_STOP_CTRL));
        canvas.initializeRvcCanvas(new Runnable() {
            @Override
            public void run() {
                canvas.scrollToAbsolute();
            }
        }, host);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the view has frame data, touches get default handling and the button state is not
        // updated.
        if (canvas == null || canvas.bitmapData == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mouseDown = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mouseDown = false;
        }
        // The event is first converted by changeTouchCoordinatesToFullFrame, then sent together
        // with the pressed state.
        return canvas.processPointerEvent(canvas.changeTouchCoordinatesToFullFrame(event), mouseDown);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back keeps the default Activity handling, as does any key while there is no view. Every
        // other key goes to the view on both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK || canvas == null) {
            return super.onKeyDown(keyCode, event);
        }
        return canvas.processLocalKeyEvent(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || canvas == null) {
            return super.onKeyUp(keyCode, event);
        }
        return canvas.processLocalKeyEvent(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed before the view is torn down, so a late
        // stop broadcast cannot reach it.
        unregisterReceiver(stopReceiver);
        if (canvas != null) {
            canvas.closeConnection();
            canvas.close();
            canvas.onDestroy();
        }
        super.onDestroy();
    }
}
