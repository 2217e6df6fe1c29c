/*
 * Loads bitmaps by url on a two-thread pool and delivers each to its callback on the main thread.
 * load checks a disk cache first, a file in the app's cache directory named by the MD5 of the url,
 * then downloads over HttpURLConnection and writes the raw bytes to that file before decoding. The
 * callback gets null when the image cannot be read or fetched.
 */
package com.zenromex.login.network.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载图片并缓存到files目录, 结果在主线程回调
 */
public class ImageLoader {

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private static ImageLoader instance;

    /**
     * Fixed at two threads, so at most two images load at once and the rest queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper so callbacks run on the UI thread whatever thread called loadImage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Returns null before GlobalConfig.application is set, which turns caching off but still lets
     * downloads run.
     */
    private static File cacheFile(String url) {
        if (GlobalConfig.application == null) {
            return null;
        }
        return new File(new File(GlobalConfig.application.getCacheDir(), "loginsdk-images"), Md5Utils.md5(url));
    }

    /**
     * Removes the cached copy so the next loadImage for this url downloads again.
     */
    public static void deleteCachedFile(String url) {
        File f = TextUtils.isEmpty(url) ? null : cacheFile(url);
        if (f != null && f.exists()) {
            f.delete();
        }
    }

    public void loadImage(final String url, final BitmapCallback callback) {
        // An empty url or a null callback schedules nothing, so no callback is ever made.
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoaded(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        File f = cacheFile(url);
        // A cached file that fails to decode falls through to a fresh download, which overwrites
        // it.
        if (f != null && f.exists()) {
            Bitmap cached = BitmapFactory.decodeFile(f.getAbsolutePath());
            if (cached != null) {
                return cached;
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Anything but 200 returns null and leaves the cache as it was.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            // The bytes are cached before decoding, so data that is not an image is also written,
            // and later loads download it again.
            if (f != null) {
                f.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(data);
                fos.close();
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            Logger.log("ImageLoader", "load failed " + url + " " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
