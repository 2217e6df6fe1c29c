/*
 * Static Android helpers for device facts, network identity, file writing and native library
 * loading; no state is kept between calls. getIpAddress tries the Wi-Fi address first and falls
 * back to scanning network interfaces filtered by checkIpAddress. getMac uses the Wi-Fi MAC when
 * the active network is Wi-Fi, otherwise the eth0 kernel file, and then strips the colons. File
 * helpers write either to the app's private files directory, whose path getFilePath returns, or to
 * the external storage root. Many failures are printed and turned into an empty string, null,
 * false or a default value instead of being thrown.
 */
package com.pritelor.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LetvUtils {
    private final static String TAG = LetvUtils.class.getSimpleName();
    // check ip address
    private static boolean checkIpAddress(String strIpAddr){
        boolean blnResult=false;
        String regex="[1-9](\\d{1,2})?\\.(0|([1-9](\\d{1,2})?))\\.(0|([1-9](\\d{1,2})?))\\.(0|([1-9](\\d{1,2})?))";
        blnResult= Pattern.matches(regex, strIpAddr);
        return blnResult;
    }
    // Copies a native library from the bundled assets into a temp file and loads it
    public static void LoadLibrary(String Name,String LibName){
        InputStream is = null;
        String libPath =null;
        try{
            // Picks the asset subfolder from CpuInfo.getArchType; for example Name "foo" and
            // LibName "libbar.so" give "/assets/lib/foo/arm64-v8a/libbar.so" or
            // "/assets/lib/foo/armeabi/libbar.so".
            if(CpuInfo.getArchType() == "64"){
                libPath = "/assets/lib/"+Name+"/arm64-v8a/"+LibName;
            }else{
                libPath = "/assets/lib/"+Name+"/armeabi/"+LibName;
            }
            LetvLog.d(TAG, "load library libPath ="+libPath);
            // The path is looked up as a class-loader resource, where the leading slash means the
            // classpath root; when nothing is found, is stays null and the else branch only logs.
            if(LetvUtils.class.getResource(libPath)!=null) {
                is= LetvUtils.class.getResource(libPath).openStream();
            }
            if (is!=null) {
                // System.load needs a real file, so the resource is copied to a temp file named
                // with LibName as prefix, random digits and ".so"; File.createTempFile rejects a
                // prefix shorter than three characters with IllegalArgumentException, which the
                // IOException handler does not catch.
                File fileOutput = File.createTempFile(LibName, ".so");
                FileOutputStream out = new FileOutputStream(fileOutput);
                byte buf[] = new byte[1024];
                int len;
                while((len = is.read(buf)) != -1)
                    out.write(buf, 0, len);
                is.close();out.close();
                // Loading comes after both streams are closed, so the copy is complete;
                // deleteOnExit removes the temp file only when the VM exits normally.
                System.load(fileOutput.getAbsolutePath());
                fileOutput.deleteOnExit();
                LetvLog.d(TAG, "load library success!,lib ="+LibName);
            }else{
                LetvLog.d(TAG, "is = null,load library failed,ib ="+LibName);
            }
        }catch (IOException e) {
            // Only IOException is handled here; in that case the trace is printed and no library
            // is loaded.
            e.printStackTrace();
        }
    }
    /**
     * Returns the ConnectivityManager type constant of the active network, such as TYPE_WIFI or
     * TYPE_ETHERNET, or -1 when no network is active.
     */
    public static int getNetWorkType(Context context){
        int  mNetWorkType =-1;
        ConnectivityManager manager =(ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if(networkInfo !=null) {
            mNetWorkType = networkInfo.getType();
        }
        return mNetWorkType;
    }

    // 获得系统参数
    public static String getSystemVersion() {
        // Passes the property key together with "6.0" as the fallback value to
        // SystemPropertiesInvoke.
        return SystemPropertiesInvoke.get("ro.letv.release.version",
                "6.0");
    }

    /**getProductInfo(app)*/
    public static String getProductBoard() {
        return SystemPropertiesInvoke.get("ro.product.board",
                "");
    }
    public static String getProductName() {
        String dlna = SystemPropertiesInvoke.get("net.hostname","");
        // True when the hostname is null or empty; only then is the DLNA name property read, with
        // "Letv" as its fallback.
        if(dlna == null || dlna != null && dlna.length() == 0){
            dlna = SystemPropertiesInvoke.get("persist.sys.dlna.name","Letv");
        }
        LetvLog.d("device","getProductName=" + dlna);
        return dlna;
    }
    /**
     * Returns this app's own versionName; "1.1" is returned for a null context and is kept when
     * the package lookup throws.
     */
    public static String getPackageVersion(Context context) {
        String version = "1.1";
        try {
            if(context == null){
                return version ;
            }
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Builds a JSON text {"deviceId":..., "deviceName":...}; for example MAC "aa:bb:cc:dd:ee:ff",
     * brand "google" and model "Pixel" give deviceId "aabbccddeeff" and deviceName "google-Pixel".
     * If JSON building throws, "" is returned.
     */
    public static String getPhoneInfo(Context context) {


        LetvLog.d(TAG, "getPhoneInfo");
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        String mac = wifiInfo.getMacAddress();
        // The fallback id is kept whenever the MAC does not split into exactly six colon-separated
        // parts.
        String deviceId = "ffffffffffff";
        if(mac != null && mac != ""){
            String[] macdata = mac.split(":");
            if(macdata.length == 6){
                deviceId = macdata[0] + macdata[1] + macdata[2] + macdata[3] + macdata[4] + macdata[5];
            }
        }
        String deviceName = Build.MODEL;
        String brand = Build.BRAND;
        String deviceNameStr = brand + "-" + deviceName;

        String deviceInfo = "";
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("deviceId", deviceId);
            jobj.put("deviceName", deviceNameStr);
            deviceInfo = jobj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LetvLog.d(TAG, "Phone info = " + deviceInfo);

        return deviceInfo;
    }

    /**
     * Returns the MAC from getMacAddress with its colons removed, or "" when there is none or it
     * does not split into six parts.
     */
    public static String getMac(Context context){

        String mac = getMacAddress(context);
        if(mac == null || mac == ""){
            return "";
        }
        String[] macdata = mac.split(":");
        if(macdata.length == 6){
            mac = macdata[0] + macdata[1] + macdata[2] + macdata[3] + macdata[4] + macdata[5];
            return mac;
        }
        return "";
    }

    //与网络无关的mac地址的获取
    private static String getEthernetMacaddr(){
        String macSerial = getEthernetMacAddressFromFile();
        return macSerial;
    }

    /**
     * Reads the whole file in 1024-character chunks; a missing file or read error propagates as
     * IOException to the caller.
     */
    private static String loadFileAsString(String fileName) throws IOException{
        StringBuffer stringBuffer = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        char[] buf = new char[1024];
        int numRead = 0;

        while((numRead = reader.read(buf)) != -1){
            String readData = String.valueOf(buf,0,numRead);
            stringBuffer.append(readData);
        }
        reader.close();
        return stringBuffer.toString();
    }

    /**
     * get mac string form kernel
     */
    private static String getEthernetMacAddressFromFile(){
        String macSerial;
        try {
            // Uppercases and keeps the first 17 characters, the length of "AA:BB:CC:DD:EE:FF",
            // which drops the trailing newline of the sysfs file; a missing or shorter file throws
            // and is turned into null.
            macSerial = loadFileAsString("/sys/class/net/eth0/address").toUpperCase(Locale.getDefault()).substring(0, 17);
            return macSerial;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 检测服务是否工作
     * @param ctx
     * @param serviceName 服务的类名
     * @return
     */
    public static boolean isServiceWork(Context ctx, String serviceName) {
        // Checks at most 100 running services and compares each component's class name with
        // serviceName exactly, so the fully qualified class name is required.
        ActivityManager myManager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(100);
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the bytes into the app's private files directory with MODE_PRIVATE, replacing any
     * existing file of that name; a null context does nothing, and every exception is printed
     * rather than thrown.
     */
    public static void writeFileToDataData(Context ctx,String fileName,byte[] fileData) {
        if (ctx == null)
            return;
        FileOutputStream fos = null;
        try {
            // The stream is assigned before writing so that the finally block can close it even
            // when write throws.
            fos = ctx.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            fos.write(fileData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将文件写入TF卡
     *
     * @param fileName  文件名
     * @param input     文件内容
     * @param writeMode 写入模式 (Context.MODE_APPEND appends, any other value overwrites)
     * @return
     */
    public static boolean writeFileToSd(String fileName, InputStream input,
                                        int writeMode) {
        // Returns true after copying the whole stream, false on any exception; input is closed by
        // this method only on the success path.
        try {
            // getSDPath is this path's only source, the external storage root, so fileName is
            // relative to that root.
            String filePath = getSDPath()+"/"+fileName;
            LetvLog.d(TAG, "writeFile begin file path = " + filePath);
            File file = new File(filePath);
            FileOutputStream fos = new FileOutputStream(file, writeMode == Context.MODE_APPEND);
            byte[] b = new byte[1024];
            int temp = 0;
            while ((temp = input.read(b)) != -1) {
                fos.write(b, 0, temp);
            }
            fos.close();
            input.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isNetConnected(Context context){
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        // True only when an active network exists and it reports a connection.
        return (networkInfo != null && networkInfo.isConnected());

    }

    /**
     * Returns the same private directory that openFileOutput writes to, so getFilePath(ctx) + "/"
     * + name locates a file saved by writeFileToDataData; "" for a null context.
     */
    public static String getFilePath(Context context) {
        String path = "";
        if (context != null) {
            path = context.getFilesDir().getPath();
        }
        return path;
    }

    /**
     * Decodes an image from the app's assets; returns null when the asset cannot be opened or
     * BitmapFactory cannot decode it.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName)
    {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            LetvLog.e(TAG, "[getImageFromAssetsFile] Error:" + e.toString());
            e.printStackTrace();
        }

        return image;
    }
    // This function are used to get the real ip address
    private static String getLocalWifiIpAddress(Context ctx) {
        String ipStr="";
        WifiManager wifimanager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);// 获取wifi服务
        WifiInfo wifiinfo = wifimanager.getConnectionInfo();
        if(wifiinfo == null){
            return "";
        }
        int ip = wifiinfo.getIpAddress();
        // A zero address means Wi-Fi has no IP, and "" then makes getIpAddress fall back to the
        // interface scan.
        if (ip == 0)
            return ipStr;
        ipStr = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
                + "." + ((ip >> 24) & 0xFF);
        return ipStr;
    }

    /**
     * Returns the Wi-Fi address, otherwise the first non-loopback interface address accepted by
     * checkIpAddress, otherwise "".
     */
    public static String getIpAddress(Context ctx) {
        String ipStr=LetvUtils.getLocalWifiIpAddress(ctx);
        if(ipStr.length()<1)
            ipStr=LetvUtils.getLocalIpAddress();
        return ipStr;
    }

    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Loopback addresses are skipped, and checkIpAddress rejects IPv6 text, so the
                    // first IPv4-looking address in enumeration order is returned.
                    if (!inetAddress.isLoopbackAddress()) {
                        String tmp = inetAddress.getHostAddress().toString();
                        boolean rc = checkIpAddress(tmp);
                        if(!rc){
                            continue;
                        }else{
                            LetvLog.d("TAG", inetAddress.getHostAddress().toString());
                            return tmp;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
            LetvLog.d("TAG", ex.toString());
        }
        return "";
    }

    /**
     * Returns null when no network is active; when the active network's type name is "WIFI" (any
     * case), returns the Wi-Fi MAC, otherwise the eth0 file value, which is itself null if reading
     * fails.
     */
    private static String getMacAddress(Context context){
        String macAddr = null;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo conectionInfo = wifi.getConnectionInfo();
        ConnectivityManager oConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = oConnectivity.getActiveNetworkInfo();
        if (network == null)
        {
            return null;
        }
        else
        {
            if(network.getTypeName().equalsIgnoreCase("WIFI")) {
                LetvLog.d(TAG,"use  wifi mac addr");
                macAddr = conectionInfo.getMacAddress();
            } else {
                LetvLog.d(TAG,"use  ethernet mac addr");
                macAddr = getEthernetMacaddr();
            }
        }
        return macAddr;
    }
    /**
     * 获取SD path
     *
     * @return
     */
    private static String getSDPath() {
        // Returns the external storage root as text; the mounted check decides whether that root
        // is looked up at all.
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState() // 判断sd卡是否存在
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取SD根目录
        }
        return sdDir.toString();
    }
}
