/*
 * Reads a resource file as bytes. The requested name is looked up in the config's extras map to
 * get the stored file name, which is then read from external storage, assets or raw resources
 * according to the ResPath mode. Failures return null and are logged, except when the config
 * itself is null.
 */
package com.synenix.common;

import android.content.Context;

import com.synenix.sdk.helper.ResConfig;
import com.synenix.sdk.helper.ResPath;

import java.util.Map;

public class ResLoader {
    // 从本地加载配置文件;返回空代表加载失败
    public static byte[] getResFromLocal(Context context, ResConfig rc, String fileName) {
        if (rc == null) {
            return null;
        }

        String err = null;
        Map<String, String> fileList = rc.getExtras();
        // The do/while(false) lets each failed check break to the shared error log after the loop;
        // successful reads return from inside it.
        do {
            if (fileList.size() == 0) {
                err = "resFileList size 0";
                break;
            }

            ResPath rp = rc.getResPath();

            if (!fileList.containsKey(fileName)) {
                err = "getResFromLocal res(" + fileName + ") not exist";
                break;
            }

            String fName = fileList.get(fileName);

            String rPath = rp.getPath();
            if (rp.getPath().length() > 0) {
                rPath += "/";
            }

            if (rp.getMode() == ResPath.ResPathMode.SDCARD) {
                LeleLog.d("ResLoader", "getResFromLocal sdcard:" + rPath + fName);
                return Utils.getFromSD(context, rPath + fName);
            } else if (rp.getMode() == ResPath.ResPathMode.ASSETS) {
                LeleLog.d("ResLoader", "getResFromLocal assets:" + rPath + fName);
                return Utils.getFromAssets(context, rPath + fName);
            } else if (rp.getMode() == ResPath.ResPathMode.RESOURCES) {
                LeleLog.d("ResLoader", "getResFromLocal resource:" + fName);
                // Raw resources are looked up by the mapped name alone; the ResPath directory is
                // not used.
                return Utils.getFromResRaw(context, fName);
            } else {
                err = "getResFromLocal ResPathMode:" + rp.getMode();
                break;
            }
        } while (false);

        LeleLog.e("ResLoader", err);
        return null;
    }
}
