/*
 * Stand-in for com.zyl.photoutils.PhotoHelper (a photo-picker library not served by Maven
 * Central): takePhoto() opens the camera (request 10001) and openAlbum() the gallery (request
 * 10002); the activity hands the result to onActivityResult, which copies the picture into the
 * app's cache folder and tells the listener the file and its Uri. The crop flag of init is kept
 * but no crop screen is opened.
 */
package com.zyl.photoutils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class PhotoHelper {
    public static final int REQUEST_CAMERA = 10001;
    public static final int REQUEST_ALBUM = 10002;

    public interface OnPhotoResultListener {
        void onPhotoResult(File outputFile, Uri outputUri);
    }

    private static final PhotoHelper INSTANCE = new PhotoHelper();
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private boolean crop;
    private OnPhotoResultListener listener;

    public static PhotoHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, boolean crop, OnPhotoResultListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.crop = crop;
        this.listener = listener;
    }

    public boolean isCrop() {
        return crop;
    }

    public void takePhoto() {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    public void openAlbum() {
        Activity activity = activityRef.get();
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = activityRef.get();
        if (activity == null || resultCode != Activity.RESULT_OK || data == null || listener == null) {
            return;
        }
        File out = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            if (requestCode == REQUEST_CAMERA) {
                Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
                if (!(thumbnail instanceof Bitmap)) {
                    return;
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            } else if (requestCode == REQUEST_ALBUM) {
                Uri picked = data.getData();
                if (picked == null) {
                    return;
                }
                try (InputStream is = activity.getContentResolver().openInputStream(picked);
                     OutputStream os = new FileOutputStream(out)) {
                    if (is == null) {
                        return;
                    }
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = is.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            } else {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        listener.onPhotoResult(out, Uri.fromFile(out));
    }
}
