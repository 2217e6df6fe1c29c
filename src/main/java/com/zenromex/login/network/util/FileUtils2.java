/*
 * Reads and writes UTF-8 text files named by key under the app's files directory, in a
 * "volley-files" subfolder. Both methods resolve the same path through file(), so a key written by
 * writeFile is read back by readFile with the same key. Errors are printed and turned into a null
 * result or a skipped write.
 */
package com.zenromex.login.network.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 以key为文件名, 在应用的files目录下读写文本
 */
public class FileUtils2 {

    private static File file(Context context, String key) {
        return new File(new File(context.getFilesDir(), "volley-files"), key);
    }

    public static String readFile(Context context, String key) {
        // A null context, an empty key, a missing file or an IOException each yields null, so null
        // does not tell these cases apart.
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        File f = file(context, key);
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            // The buffer is sized from the file length, which assumes the file fits in an int and
            // in memory.
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            // read may return fewer bytes than asked, so it loops until the buffer is full; if the
            // file shrinks, the loop stops at end of stream and only the off bytes read are
            // decoded.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeFile(Context context, String key, String content) {
        // A null content is ignored, but an empty string writes an empty file.
        if (context == null || TextUtils.isEmpty(key) || content == null) {
            return;
        }
        File f = file(context, key);
        // Creates the "volley-files" folder on first write; an existing file is overwritten, not
        // appended to.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
