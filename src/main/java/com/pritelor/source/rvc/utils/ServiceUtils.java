/*
 * Static helpers around screen capture and device state: they pick a storage root, build a
 * timestamped screenshot path, grab the screen through a reflectively found screenshot(int, int)
 * method, and write the bitmap out as JPEG. saveTofile gets its path from getScreenShotsName,
 * which gets its directory from getScreenShots, which builds on getAppPath. Other helpers read the
 * first IPv4 address, list or look up running services, validate IPv4 text and decode asset
 * images. Caught failures are logged through the shared TAG and turn into a null or a plain return
 * rather than an exception.
 */
package com.pritelor.source.rvc.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pritelor.common.utils.LetvLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ServiceUtils {
    public static final boolean IsDebug = true;
    private static String TAG = "ServiceUtils";

    public static String getAppPath(Context context) {
        File filesDir = null;
        // Uses the external storage root when it is mounted, else the app's internal files
        // directory; the returned path has no trailing separator, which is why getScreenShots adds
        // one.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filesDir = Environment.getExternalStorageDirectory();
        }else {
            filesDir = context.getFilesDir();
        }
        return filesDir.toString();
    }

    /**
     * Returns null when the asset cannot be opened; decodeStream also gives null if the bytes are
     * not a decodable image.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        AssetManager mAssetManager = context.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream inputStream = mAssetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            logE(new StringBuilder().append("wq->[getImageFromAssetsFile] Error:").append(e.toString()).toString());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the text of the first
     * non-loopback IPv4 address, so an interface listed earlier wins; IPv6 addresses are skipped,
     * and null comes back when none qualifies or listing fails.
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = ((NetworkInterface) networkInterfaces
                        .nextElement()).getInetAddresses();

                while (inetAddresses.hasMoreElements()) {
                    InetAddress address = (InetAddress) inetAddresses.nextElement();
                    if (!address.isLoopbackAddress()) {
                        if (!address.isLoopbackAddress()) {
                            if (address instanceof Inet4Address) {
                                return address.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            logE(new StringBuilder().append("wq->[getIpAddress] Error:").append(e.toString()).toString());
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public static String getRunningServicesInfo(Context context) {
        // Asks for at most 100 services; "activity" is the value of Context.ACTIVITY_SERVICE.
        List<RunningServiceInfo> serviceList  = ((ActivityManager) context
                .getSystemService("activity")).getRunningServices(100);
        StringBuffer buffer = new StringBuffer();
        Iterator<RunningServiceInfo> mIterator = serviceList.iterator();

        while (mIterator.hasNext()) {
            RunningServiceInfo serviceInfo = (RunningServiceInfo) mIterator.next();
            // Each service becomes five labelled lines plus a blank line; an empty list yields an
            // empty string.
            buffer.append("pid: ").append(serviceInfo.pid).append( "\nprocess: ").append(serviceInfo.process).append("\nservice: ").append(serviceInfo.service).append("\ncrashCount: ").append(serviceInfo.crashCount).append("\nclientCount: ").append(serviceInfo.clientCount).append("\n\n");
        }

        return buffer.toString();
    }

    public static String getScreenShots(Context context) {
        // Produces <appPath>/ScreenCapture/Screenshots/ with a trailing separator, so callers can
        // append a file name directly.
        String subDir = new StringBuilder()
                .append("ScreenCapture").append(File.separator)
                .append("Screenshots").append(File.separator).toString();
        StringBuffer buffer = new StringBuffer(getAppPath(context));
        buffer.append(File.separator).append(subDir);

        File dir = new File(buffer.toString());
        // Creates missing parent directories too; the result of mkdirs is not checked, so a
        // failure only shows up when the file is written.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return buffer.toString();
    }

    public static String getScreenShotsName(Context context) {
        /** 这里设置截图保存的文件格式 */
        String time = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss", Locale.getDefault())
                .format(new Date());

        // hh is the 12-hour hour with no AM/PM marker, so a capture at 14:05:09 ends in
        // -02-05-09.jpeg, the same as one at 02:05:09; calling getScreenShots here also creates
        // the directory.
        return new StringBuffer(getScreenShots(context)).append("Wq").append("_").append(time).append(".jpeg").toString();
    }

    public static boolean isIpv4(String ip) {
        // Each loop drops one space and then trims, so after one pass all leading (or trailing)
        // whitespace is gone; a null ip throws.
        while(ip.startsWith(" ")){
            ip = ip.substring(1, ip.length()).trim();
        }
        while(ip.endsWith(" ")){
            ip = ip.substring(0, ip.length()-1).trim();
        }
        // Needs four dot-separated groups of one to three digits; leading zeros pass, so "010"
        // counts as 10.
        if(ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")){
            String[] parts = ip.split("\\.");
            if(Integer.parseInt(parts[0])<255)
                if(Integer.parseInt(parts[1])<255)
                    if(Integer.parseInt(parts[2])<255)
                        if(Integer.parseInt(parts[3])<255)
                            return true;
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String className) {
        // Compares against the fully qualified class name of each of up to 100 running services;
        // matching is exact and case-sensitive.
        List<RunningServiceInfo> serviceList = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).
                getRunningServices(100);
        for (RunningServiceInfo serviceInfo : serviceList) {
            if (className.equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * These four wrappers send to LetvLog under the shared TAG at verbose, error, info and warning
     * level.
     */
    public static void log(String msg) {
        LetvLog.v(TAG, msg);
    }

    public static void logE(String msg) {
        LetvLog.e(TAG, msg);
    }

    public static void logI(String msg) {
        LetvLog.i(TAG, msg);
    }

    public static void logW(String msg) {
        LetvLog.w(TAG, msg);
    }

    /**
     * Writes to the external storage root rather than the screenshot folder, as Wq_<time>.jpeg at
     * JPEG quality 85, and sends no media scan; errors are logged and swallowed.
     */
    public static void save2file(Bitmap bitmap) {
        try {
            String time = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss", Locale.getDefault())
            .format(new Date());
            StringBuffer fileName = new StringBuffer("Wq").append("_").append(time).append(
                    ".jpeg");
            File file = new File(Environment.getExternalStorageDirectory(),
                    fileName.toString());

            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            logE("wq->[save2file] Error: FileNotFoundException!");
        } catch (Exception e) {
            logE("wq->[save2file] Error: Save to local file Exception!");
            e.printStackTrace();
        }
    }

    public static void saveTofile(Context context, Bitmap bitmap) {
        try {
            // getScreenShotsName also creates the screenshot directory, so the file can be created
            // inside it.
            String path = getScreenShotsName(context);
            File file = new File(path);
            if(!file.exists()){
                file.createNewFile();
            }
            FileOutputStream fileos = new FileOutputStream(file);
            // Same JPEG quality 85 as save2file; the stream is flushed and closed before the scan
            // broadcast so the scanner sees the complete file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileos);
            fileos.flush();
            fileos.close();
            // let the media scanner pick up the new screenshot
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (FileNotFoundException e) {
            logE("wq->[saveTofile] Error: FileNotFoundException!");
        } catch (Exception e) {
            logE("wq->[saveTofile] Error: Save to local file Exception!");
            e.printStackTrace();
        }
    }

    public static Bitmap takeScreenShot(Context context, int width, int height, boolean isRotation) {
        // dims holds the capture size as floats so Matrix.mapPoints can rotate it in place; with
        // isRotation false the requested width and height pass through unchanged.
        Bitmap screenBitmap = null;
        float[] dims = new float[]{(float)width, (float)height};
        if(isRotation) {
            WindowManager wm = (WindowManager)context.getSystemService("window");
            Display mDisplay = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            Matrix mDisplayMatrix = new Matrix();
            mDisplay.getRealMetrics(metrics);
            // Orients the requested size to match the current real display: a landscape display
            // gets the larger side as width, a portrait or square one the smaller side.
            if(metrics.widthPixels > metrics.heightPixels) {
                dims[0] = width > height ? (float)width: (float)height;
                dims[1] = width >= height ? (float)height: (float)width;
            } else {
                dims[0] = width < height ? (float)width: (float)height;
                dims[1] = width <= height ? (float)height: (float)width;
            }

            // getRotation returns 0 to 3 quarter turns, giving 0, 90, 180 or 270 degrees.
            float degrees = (float) (90 * mDisplay.getRotation());
            log(new StringBuilder().append("wq->[takeScreenShot] degrees=").append(degrees).append(", w=").append(dims[0]).append(", h").append(dims[1]).toString());
            // Rotating by -degrees about the origin maps (x, y) to (y, -x) for 90, so after the
            // abs step the sides are swapped for 90 and 270 and unchanged for 180; e.g. landscape
            // 1920x1080 at 90 degrees becomes 1080x1920.
            if(degrees > 0.0F) {
                mDisplayMatrix.reset();
                mDisplayMatrix.preRotate(-degrees);
                mDisplayMatrix.mapPoints(dims);
                dims[0] = Math.abs(dims[0]);
                dims[1] = Math.abs(dims[1]);
            }

            log(new StringBuilder().append("wq->[takeScreenShot] final=> w=").append(dims[0]).append(", h=").append(dims[1]).toString());
        }

        // API 14 to 17 look up screenshot(int, int) on android.view.Surface, API 18 and up on
        // android.view.SurfaceControl; below 14 neither runs and the method ends with null. Sizes
        // are truncated to int, e.g. 1080.0 becomes 1080.
        if(Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT <= 17) {
            try {
                Class<?> serviceManager = Class.forName("android.view.Surface");
                Method screenShot = serviceManager.getMethod("screenshot", new Class[]{Integer.TYPE, Integer.TYPE});
                if(screenShot != null) {
                    screenBitmap = (Bitmap)screenShot.invoke(serviceManager, new Object[]{Integer.valueOf((int)dims[0]), Integer.valueOf((int)dims[1])});
                    log(new StringBuilder().append("wq->[takeScreenShot]  SDK_Version <= 17. mScreenBitmap=").append(screenBitmap).toString());
                }
            } catch (Exception e) {
                // Any reflection or invocation failure, such as a missing class or method, returns
                // null at once.
                logE("wq->[takeScreenShot] Error: take Exception!");
                e.printStackTrace();
                return null;
            }
        } else if(Build.VERSION.SDK_INT >= 18) {
            try {
                Class<?> serviceManager = Class.forName("android.view.SurfaceControl");
                Method screenShot = serviceManager.getMethod("screenshot", new Class[]{Integer.TYPE, Integer.TYPE});
                if(screenShot != null) {
                    screenBitmap = (Bitmap)screenShot.invoke((Object)null, new Object[]{Integer.valueOf((int)dims[0]), Integer.valueOf((int)dims[1])});
                    log(new StringBuilder().append("wq->[takeScreenShot] JELLY_BEAN_MR2 mScreenBitmap=").append(screenBitmap).toString());
                }
            } catch (Exception e) {
                logE("wq->[takeScreenShot] Error: JELLY_BEAN_MR2 take Exception!");
                e.printStackTrace();
                return null;
            }
        }

        // A null capture is logged and returned; otherwise the bitmap is marked opaque and
        // prepareToDraw is called before returning it.
        if(screenBitmap == null) {
            logE("wq->[takeScreenShot] Error: mScreenBitmap is null!");
            return screenBitmap;
        } else {
            screenBitmap.setHasAlpha(false);
            screenBitmap.prepareToDraw();
            return screenBitmap;
        }
    }
}
