/*
 * Captures the screen as a bitmap and stores it as a PNG named "captureScreen.png" in the app's
 * private files directory. TvCaptureScreen calls takeScreenShot, compresses the bitmap at quality
 * 100, writes it through LetvUtils.writeFileToDataData and returns the path built from
 * LetvUtils.getFilePath, or "" when no bitmap was produced. takeScreenShot gets a bitmap only on
 * SDK 14 to 17, through a reflective call to Surface.screenshot(int, int); on all other levels it
 * returns null.
 */
package com.pritelor.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class ScreenShot {
    public static final String TAG = ScreenShot.class.getSimpleName();

    public static String TvCaptureScreen(Context context){
        String ret = "";
        Bitmap mBip = takeScreenShot(context);
        LetvLog.d(TAG,"Device mBip = " + mBip);
        if(mBip != null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mBip.compress(Bitmap.CompressFormat.PNG,100,baos);
            byte[] picData = baos.toByteArray();
            LetvLog.d(TAG,"Device picData length = " + picData.length);
            LetvUtils.writeFileToDataData(context,"captureScreen.png",picData);
            // The bitmap is recycled once its PNG bytes exist; the path is returned even if
            // writing failed, since writeFileToDataData reports no result.
            mBip.recycle();
            ret = LetvUtils.getFilePath(context) + "/captureScreen.png";
        }
        return ret;
    }

    public static Bitmap takeScreenShot(Context context) {
        LetvLog.d(TAG, "takeScreenShot--");
        if(context==null)
            return null;
        Bitmap mScreenBitmap = null;
        Display mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        //实例化DisplayMetrics来获取默认显示器的度量。
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();

        // Real metrics give the full display size, including system decorations, and that size is
        // what gets captured.
        mDisplay.getRealMetrics(mDisplayMetrics);

        //创建需要显示的大小的屏幕。
        float[] mDimensions = { mDisplayMetrics.widthPixels,
                mDisplayMetrics.heightPixels
        };
        LetvLog.d(TAG, "Build.VERSION.SDK_INT = --"+Build.VERSION.SDK_INT);
        if(Build.VERSION.SDK_INT>=14&&Build.VERSION.SDK_INT<=17) {
            try {
                Class<?> demo = Class.forName("android.view.Surface");
                Method method =demo.getMethod("screenshot", int.class, int.class);
                if(method != null) {
                    // screenshot is static, so the receiver passed to invoke is not used; the
                    // float sizes are cast back to int.
                    mScreenBitmap = (Bitmap)method.invoke(demo,(int)mDimensions[0],(int)mDimensions[1]);
                    LetvLog.d(TAG, "ICE_CREAM_SANDWICH mScreenBitmap =" + mScreenBitmap);
                }
            }catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else if(Build.VERSION.SDK_INT>=18){
            LetvLog.d(TAG, "JELLY_BEAN_MR2 mScreenBitmap =" + mScreenBitmap);
        }
        if (mScreenBitmap == null) {
            return null;
        }
        return mScreenBitmap;
    }

}
