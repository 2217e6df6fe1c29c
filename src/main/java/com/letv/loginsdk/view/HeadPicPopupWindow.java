/*
 * Bottom-anchored popup that lets the user choose a head picture from the gallery or the camera,
 * or cancel. The constructor inflates the layout and configures the window, then initViews
 * registers this one click listener on all three text views. The listener launches the chosen
 * activity through the host Activity's startActivityForResult with request code 3 for the gallery
 * or 4 for the camera, and then dismisses the popup. The results arrive in the host Activity.
 * cropImage (request code 5) and saveBitmap are public helpers the host can use on what comes
 * back, and toggle shows or hides the window.
 */
package com.letv.loginsdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenromex.login.network.util.Logger;
import com.letv.loginsdk.R;
import com.letv.loginsdk.util.PhoneUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeadPicPopupWindow extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private Activity activity;
    private TextView imageSelectView;
    private TextView cameraSelectView;
    private TextView cancelView;

    /**
     * Directory under the external storage root that saveBitmap writes to. It is evaluated once at
     * class load, and it ends with a slash so file names can be appended directly.
     */
    public static final String SDK_DIR = Environment.getExternalStorageDirectory() + "/LetvLoginSdk/";
    /**
     * Fixed file URI handed to the camera as EXTRA_OUTPUT, so the captured photo is written to
     * this path. It is public and not final, so other code can read or replace it.
     */
    public static Uri TEMP_IMAGE_URI = Uri.parse("file:///sdcard/temp.jpg");
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    public HeadPicPopupWindow(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because a popup has no parent view; the size comes from the
        // setWidth and setHeight calls below.
        contentView = inflater.inflate(R.layout.select_head_pic_popwindow, null);
        setContentView(contentView);
        // 设置弹出窗体的宽
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体的高
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可点击
        setFocusable(true);

        // Makes touches outside the popup's bounds get reported to the popup window instead of
        // passing through.
        setOutsideTouchable(true);

        // 刷新状态
        update();

        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0000);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);

        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.popwindow_anim_style);

        // Must run after setContentView has stored contentView, because it looks the child views
        // up in it.
        initViews();

    }

    private void initViews() {
        imageSelectView = (TextView) contentView.findViewById(R.id.select_from_image_tv);
        cameraSelectView = (TextView) contentView.findViewById(R.id.select_from_camera_tv);
        cancelView = (TextView) contentView.findViewById(R.id.cancle_tv);
        imageSelectView.setOnClickListener(this);
        cameraSelectView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Writes the bitmap as head.png in SDK_DIR, replacing any earlier file, and returns that path.
     * Errors while creating or writing the file are only printed, so the same path is returned
     * whether or not the write succeeded.
     */
    public String saveBitmap(Bitmap bitmap) {
        FileOutputStream outputStream = null;
        File dir = new File(SDK_DIR);
        if (!dir.exists()) {
            // mkdir creates only the last directory level, so the external storage root must
            // already exist.
            dir.mkdir();
        }
        File f = new File(SDK_DIR + "head.png");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            Logger.log("YDD", "file read = " + f.canRead() + "file write = " + f.canWrite() + "file execute = " + f.canExecute());
            outputStream = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The close in finally releases the file handle even when compress throws;
            // outputStream is still null if opening the file failed, hence the null check.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return SDK_DIR + "head.png";
    }

    /**
     * Starts the camera only when external storage is mounted, because the photo goes to
     * TEMP_IMAGE_URI on the SD card; otherwise a long toast is shown instead.
     */
    public void openCamera() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, TEMP_IMAGE_URI);
            Logger.log("ZSM 拍照 " + intent2 + "==*==4");
            // Request code 4 tells the host's onActivityResult that this result came from the
            // camera.
            activity.startActivityForResult(intent2, 4);
        } else {
            Toast.makeText(activity, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the system crop action on the given image with a 1:1 aspect ratio and a 150x150
     * output. The return-data flag asks for the cropped bitmap inside the result Intent, which is
     * delivered under request code 5.
     */
    public void cropImage(Uri fileName) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(fileName, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, 5);
    }

    /**
     * Shows the popup at the bottom of parent's window with no offset when it is hidden, and
     * dismisses it otherwise, so a single control both opens and closes it.
     */
    public void toggle(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, since the same listener serves all three.
        if (v == imageSelectView) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 3);
            this.dismiss();
        } else if (v == cameraSelectView) {
            // Runtime permission checks exist from Android 6.0 (API 23); on earlier versions the
            // camera permission is granted at install, so the camera opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PhoneUtils.hasPermission(activity.getApplicationContext(), CAMERA_PERMISSIONS[0])) {
                    // This only requests the permission and does not open the camera. The user's
                    // answer reaches the host Activity's onRequestPermissionsResult with request
                    // code 111.
                    ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 111);
                } else {
                    if (PhoneUtils.hasPermission(activity.getApplicationContext(), Manifest.permission.CAMERA)) {
                        openCamera();
                    }
                }
            } else {
                openCamera();
            }
            // The popup is dismissed in every branch, including while the permission dialog is
            // still pending.
            this.dismiss();
        } else if (v == cancelView) {
            this.dismiss();
        }
    }
}
