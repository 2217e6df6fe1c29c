/*
 * Hosts the progress dialogs for an outgoing and an incoming file transfer, and can ask
 * FilesTransServer to start receiving. getInstance exposes the running activity so a caller can
 * open one dialog and then feed it percentages through setProgressBar or updateProgressBar. Those
 * methods post onto a main-looper Handler, and a value of exactly 100 dismisses the dialog and
 * finishes the activity. The activity sets no content view. Pressing Back twice within two seconds
 * also closes it, and so does the dialog's button.
 */
package com.pritelor.source.file;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pritelor.common.utils.LetvLog;

public class FilesTransActivity extends Activity {
    private static String TAG = "FilesTransActivity";
    
    public static final String hostIP = "com.pritelor.sink.file.hostIP";
    public static final String hostPort = "com.pritelor.sink.file.hostPort";

    private Handler mHandler = null;
    private ProgressDialog progressDialog = null;
    private ProgressDialog recvProgressDialog = null;
    /**
     * Time of the last Back press that showed the exit toast; it is 0 until the first press.
     */
    private long mExitTime = 0;
    /**
     * Set in onCreate. It is volatile so that a read from another thread sees the latest
     * assignment.
     */
    private static volatile FilesTransActivity instance = null;
    
    public static FilesTransActivity getInstance() {
        return instance;
    }
    
    /**
     * Clears the static reference before finishing, so getInstance returns null from here on.
     */
    public void exit() {
        LetvLog.v(TAG, "xy->[exit] finish previous activity.");
        instance = null;
        finish();
        LetvLog.v(TAG, "xy->[exit] finish ok.");
    }
    
    public void finish() {
        LetvLog.i(TAG, "xy->[finish].");
        
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        instance = this;
        // Bound to the main looper, so runnables posted by setProgressBar and updateProgressBar
        // touch the dialogs on the UI thread whatever thread calls them.
        mHandler = new Handler(getMainLooper());
        LetvLog.i(TAG, "xy->[Oncreate] End.");
    }
    
    @Override
    protected void onDestroy() {
        LetvLog.i(TAG, "xy->[FilesTransActivity] onDestroy.");
        
        if (mHandler != null) {
            // Drops queued progress updates so none of them runs against a destroyed activity's
            // dialogs.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        
        if (recvProgressDialog != null) {
            recvProgressDialog.dismiss();
            recvProgressDialog = null;
        }
        
        // Only clears the static reference while it still points at this activity, so a newer
        // instance registered later is left alone.
        if (instance == this) {
            instance.finish();
            instance = null;
        }
        
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back must be pressed twice within two seconds to leave
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first press always shows the toast and records the
            // time. A second press within 2000 ms finishes the activity, and a later one starts
            // over. Back is consumed either way.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(FilesTransActivity.this, "再按一次退出传送界面", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Converts a count to a percent on the UI thread: current 512 of max 2048 gives 25. When
     * current equals max the dialog is hidden but kept, whereas setProgressBar dismisses it.
     */
    void onProgressChange(final long current, final long max) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A max of 0 makes the double division infinite or NaN, and the int cast turns
                // these into Integer.MAX_VALUE or 0.
                progressDialog.setProgress((int) ((double) current / max * 100.0));
                progressDialog.setMax(100);
                progressDialog.show();
                if (current == max){
                    progressDialog.hide();
                }
            }
        });
    }
    
    @Override
    public void onStart() {
        LetvLog.i(TAG, "xy->[onStart].");
        super.onStart();
    }

    @Override
    public void onStop() {
        LetvLog.i(TAG, "xy->[onStart].");
        super.onStop();
    }

    public void setActivityTransparent() {
        LetvLog.v(TAG, "xy->[setActivityTransparent] .");
        // Lets whatever is behind the window show through around the dialogs.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }
    
    /**
     * Takes the send progress as a percent. It may be called from any thread because the work is
     * posted to mHandler. Calls made after onDestroy are dropped, since mHandler is then null.
     */
    void setProgressBar(final int progress) {
        if (mHandler == null) {
            LetvLog.v(TAG, "xy->[setProgressBar] mHandler is null !");
            return;
        }
        mHandler.post(new Runnable( ) {
            public void run() {
                // The send dialog may not exist yet or may already be dismissed; a late update
                // then does nothing.
                if (progressDialog != null ) {
                    synchronized (progressDialog) {
                        progressDialog.setProgress(progress);
                        // Exactly 100 ends the send: the dialog is dismissed and the activity
                        // finished. Other values only move the bar.
                        if (progress == 100){
                            LetvLog.v(TAG, "xy->[setProgressBar] Send File Fininsed.");
                            progressDialog.dismiss();
                            progressDialog = null;
                            if (instance != null) {
                                instance.finish();
                                instance = null;
                            }
                        }
                    }
                }
            }
        });
    }
    
    protected void showProgressDialog() {
        // Uses the static instance as its context, so onCreate must have run first.
        progressDialog = new ProgressDialog(FilesTransActivity.instance);
        progressDialog.setTitle("正在发送...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // The button always finishes the activity. If progress is still 0 at that moment, it is
        // logged as a failed send and the dialog is dismissed first.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                int progress = progressDialog.getProgress();
                LetvLog.v(TAG, "xy->[SenderProgressBar] progress=" + progress);
                if (progress == 0) {
                    LetvLog.e(TAG, "xy->[SenderProgressBar] Error: Send File Failed!");
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                instance.finish();
                instance = null;
            }
        });
        // No dialog is shown while the activity is finishing, but the field is still set, so later
        // progress updates still reach it.
        if (isFinishing() == false) {
            progressDialog.show();
        }
    }
    
    /**
     * Same shape as the send dialog, but titled with the incoming fileName, using this activity as
     * its context and driven by updateProgressBar.
     */
    public void showRecvProgressDialog(String fileName) {
        recvProgressDialog = new ProgressDialog(this);
        recvProgressDialog.setTitle("正在接收   " + fileName + "...");
        recvProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        recvProgressDialog.setMax(100);
        recvProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                int progress = recvProgressDialog.getProgress();
                LetvLog.v(TAG, "xy->[ReceiverProgressBar] progress=" + progress);
                if (progress == 0) {
                    LetvLog.e(TAG, "xy->[ReceiverProgressBar] Error: Receive File Failed!");
                    recvProgressDialog.dismiss();
                    recvProgressDialog = null;
                }
                instance.finish();
                instance = null;
            }
        });
        if (FilesTransActivity.this.isFinishing() == false) {
            recvProgressDialog.show();
        }
    }
    
    /**
     * Receive counterpart of setProgressBar: it posts to the main looper, ignores updates when
     * there is no dialog, and at exactly 100 dismisses the dialog and finishes the activity.
     */
    void updateProgressBar(final int progress) {
        if (mHandler == null) {
            LetvLog.v(TAG, "xy->[setProgressBar] mHandler is null !");
            return;
        }
        mHandler.post(new Runnable() {
            public void run() {
                if (recvProgressDialog != null) {
                    synchronized (recvProgressDialog) {
                        recvProgressDialog.setProgress(progress);
                        if (progress == 100) {
                            LetvLog.v(TAG, "xy->[updateProgressBar]  Recevice File Fininsed.");
                            recvProgressDialog.dismiss();
                            recvProgressDialog = null;
                            if (instance != null) {
                                instance.finish();
                                instance = null;
                            }
                        }
                    }
                }
            }
        });
    }
    
    public void startFileRecvService() {
        // Starts FilesTransServer with the receive action and no extras; a failure to start is
        // logged and otherwise ignored.
        Intent intent = new Intent(FilesTransActivity.this, FilesTransServer.class);
        intent.setAction("startFileRecvService");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            startService(intent);
            LetvLog.i(TAG, "xy->[startFileRecvService] start success.");
        } catch (Exception e) {
            LetvLog.e(TAG, "xy->[startFileRecvService] Error: start Exception!");
            e.printStackTrace();
        }
    }
    
}
