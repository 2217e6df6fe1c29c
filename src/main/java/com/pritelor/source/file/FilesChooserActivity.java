/*
 * Lets the user pick one local file and hands it to the FilesTransServer service, which sends it
 * to a peer whose address arrives in the launch intent. A TV desk launch shows a single button
 * that opens LocalFileChooser; any other launch opens the system GET_CONTENT chooser at once.
 * Either chooser answers through onActivityResult, which resolves a path and calls
 * startFileTransService. A cancelled pick instead broadcasts a stop request and closes. The static
 * instance field points at the running activity from onCreate until onDestroy or a successful
 * service start.
 */
package com.pritelor.source.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pritelor.common.utils.FileUtils;
import com.pritelor.common.utils.LetvLog;

public class FilesChooserActivity extends Activity {
    private static String TAG = "FilesChooser";
    
    /**
     * Set in onCreate and cleared in onDestroy or after the service starts; startFileTransService
     * finishes the activity through it.
     */
    public static FilesChooserActivity instance = null;
    /**
     * Request codes that tell onActivityResult which chooser answered: 1 for the system chooser, 2
     * for LocalFileChooser.
     */
    private static final int FILE_SELECT_REQUEST = 1;
    private static final int FILE_SELECT_REQUEST2 = 2;
    /**
     * Created by LinearView's constructor, so it stays null until the TV desk layout is built.
     */
    private Button selectBtn = null;
    /**
     * Peer address from the hostAddr extra, possibly with a trailing ":port" that
     * startFileTransService strips.
     */
    private String mPeerAddr = null;
    private LinearView fileView = null;
    
    /**
     * Stays false in this class, so the TV desk button always opens LocalFileChooser rather than
     * the system chooser.
     */
    private static boolean useSysChooser = false;
    public static final String IsTVDesk = "com.pritelor.file.IsTVDesk";
    public static final String hostAddr = "com.pritelor.file.hostAddr";

    public void log(String str) {
        LetvLog.v(TAG, str);
    }
    
    public void logE(String str) {
        LetvLog.e(TAG, str);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILE_SELECT_REQUEST:
                if (resultCode == RESULT_OK) {
                    // A result with no data Uri leaves the activity open and nothing is sent.
                    Uri selectedFileUri = data.getData();
                    if (null == selectedFileUri) {
                        log("xy->[FilesChooserActivity] Error: Uri is null ! Return!");
                        return;
                    }
                    // FileUtils resolves the content Uri to a path string, which is passed on as
                    // the file to send.
                    String filePath = FileUtils.getPath(this, selectedFileUri);
                    startFileTransService(filePath);
                } else {
                    // Any result other than OK, such as a cancel, asks for the file service to
                    // stop through a broadcast and closes this screen.
                    stopFileService();
                    FilesChooserActivity.this.finish();
                }
                break;
            case FILE_SELECT_REQUEST2:
                if (resultCode == RESULT_OK) {
                    // LocalFileChooser returns the chosen entry's display name and full path in
                    // these extras.
                    String fileName = data.getStringExtra("FileName");
                    String PathName = data.getStringExtra("FilePath");
                    String type = "";
                    // The type is everything after the first dot, and only when that dot is not
                    // the first character: "a.tar.gz" gives "tar.gz", while ".profile" or "notes"
                    // leave it empty. It is only logged.
                    if (fileName.indexOf(".") > 0) {
                        type = fileName.substring(fileName.indexOf(".") + 1, fileName.length());
                    }
                    LetvLog.v(TAG, "xy->[SendFile] path=" + PathName + ", fileName: " + fileName + ", Type: " + type);
                    startFileTransService(PathName);
                } else {
                    stopFileService();
                    FilesChooserActivity.this.finish();
                }
                break;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * TV desk layout: a wrapper row with 200 px side margins, centred vertically, holding the
     * select button. Its constructor assigns the outer selectBtn, which onCreate styles right
     * after building this view.
     */
    class LinearView extends LinearLayout{
        LinearView(Context context) {
            super(context);
            
            LinearLayout fileLayout = new LinearLayout(context);
            LayoutParams paParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 16.0f);
            paParams.leftMargin = 200;
            paParams.rightMargin = 200;
            // Direction 0 is left-to-right.
            paParams.setLayoutDirection(0);
            paParams.gravity = Gravity.CENTER_VERTICAL;
            addView(fileLayout, paParams);
            
            log("layoutDirection=" + paParams.getLayoutDirection());
            
            selectBtn = new Button(context);
            selectBtn.setGravity(Gravity.CENTER);
            selectBtn.setTextColor(Color.GREEN);
            selectBtn.setText("\u8BF7\u9009\u62E9\u6587\u4EF6");
            // The same params object is reused for the button, so the button gets the 200 px
            // margins and the weight too.
            fileLayout.addView(selectBtn, paParams);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        mPeerAddr = intent.getStringExtra(hostAddr);
        boolean isTvDesk = intent.getBooleanExtra(IsTVDesk, false);
        log("xy->[onCreate] mPeerAddr=" + mPeerAddr + ", TVDesk=" + isTvDesk);
        instance = this;
        
        // LinearView must be built before selectBtn is touched, because its constructor is what
        // creates the button.
        if (isTvDesk == true) {
            fileView = new LinearView(this);
            fileView.setBackgroundColor(0xFFA6FFD2);
            selectBtn.setTextSize(30);
            selectBtn.setHint("点击选择");
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(0xFFCC66CC);
            gradientDrawable.setCornerRadius(50f);
            selectBtn.setBackgroundDrawable(gradientDrawable);
            setContentView(fileView);
            selectBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (useSysChooser) {
                        showFileChooser();
                    } else {
                        showFileChooser2();
                    }
                }
            });
        } else {
            // Without TV desk no content view is set; the system chooser opens straight away and
            // its result drives everything after.
            showFileChooser();
        }
    }

    private GradientDrawable gradientDrawable = null;
    
    @Override
    protected void onDestroy() {
        log("xy->[FilesChooserActivity] onDestroy.");
        // Clears the static instance and the view references so nothing keeps this destroyed
        // activity reachable.
        gradientDrawable = null;
        fileView = null;
        instance = null;
        selectBtn = null;
        super.onDestroy();
    }

    public void showFileChooser() {
        log("xy->[FilesChooserActivity] showFileChooser.");
        
        // Asks any app that can supply openable content of any MIME type. createChooser always
        // shows a picker, even when a default handler exists. With no handler at all, a toast is
        // shown and the activity stays open.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_SELECT_REQUEST);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(FilesChooserActivity.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }
    
    void showFileChooser2() {
        // Opens the in-app browser without a Type extra; the chosen name and path come back under
        // request code 2.
        Intent intent2 = new Intent(this, LocalFileChooser.class);
        startActivityForResult(intent2, FILE_SELECT_REQUEST2);
    }
    
    void startFileTransService(String filePath) {
        String peerHost = null;
        try {
            // With no peer address nothing is started and the activity stays open.
            if (mPeerAddr == null || mPeerAddr.isEmpty()) {
                logE("xy->[FilesChooserActivity] Error: mPeerAddr is null!");
                return;
            }
            
            // Strip the port part of the peer address, if any
            int pos = mPeerAddr.lastIndexOf(":");
            if (pos != -1) {
                peerHost = mPeerAddr.substring(0, pos);
            } else {
                peerHost = mPeerAddr;
            }
            
            Intent intent = new Intent(FilesChooserActivity.this, FilesTransServer.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setAction("startFileTransService");
            // The extras tell FilesTransServer to send filePath to peerHost on the fixed port
            // 13400; any port given in mPeerAddr is dropped.
            intent.putExtra("com.pritelor.sink.file.setSendFlag", true);
            intent.putExtra("com.pritelor.sink.file.filePath", filePath);
            intent.putExtra("com.pritelor.sink.file.peerHost", peerHost);
            intent.putExtra("com.pritelor.sink.file.peerPort", 13400);
            log("xy->[startFileTransService] filePath=" + filePath + ", Target=" + peerHost + ":13400");
            startService(intent);
            log("xy->[startFileTransService] start FileTransService success.");
            // Closes the chooser as soon as startService returns.
            instance.finish();
            instance = null;
        } catch (Exception e) {
            logE("xy->[startFileTransService] Error: startFileTransService Exception!");
            e.printStackTrace();
        }
    }
    
    void stopFileService() {
        // Implicit broadcast: whatever receiver registers for this action handles the stop.
        Intent stpIntent = new Intent("com.pritelor.file.stopFileService");
        sendBroadcast(stpIntent);
    }
}
