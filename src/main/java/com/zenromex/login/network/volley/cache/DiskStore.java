/*
 * Caches response strings on disk for requests. Each read or write first resolves a key, from the
 * custom key or else the request URL, and then goes through the DiskCache taken from
 * VolleyManager. When there is no cache, no editor or no snapshot, it falls back to a plain file
 * named by the key via FileUtils2. The key field is overwritten by resolveKey, so one instance
 * keeps that resolved key for later requests. Both string methods are synchronized on the
 * instance, which guards that shared key.
 */
package com.zenromex.login.network.volley.cache;

import android.content.Context;
import android.text.TextUtils;

import com.zenromex.login.network.util.FileUtils2;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.util.Md5Utils;
import com.zenromex.login.network.volley.DiskCache;
import com.zenromex.login.network.volley.VolleyManager;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.callback.Store;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * <p>描述：基于Android本地存储实现数据存储</p>
 */
public class DiskStore implements Store {

    private Context context;

    private String key;

    private DiskCache diskCache;


    // ==========================Construction 构造函数=============================

    /**
     * 无参构造
     */
    public DiskStore() {
        // A null key makes the first resolveKey call build the key from the request URL.
        this(null);
    }

    /**
     * 带缓存key值得构造方法
     *
     * @param key key值
     */
    public DiskStore(String key) {
        this.context = GlobalConfig.application;
        this.key = key;
        // The cache is fetched once here; if it is null, every write is skipped and every read
        // goes to the file fallback.
        this.diskCache = VolleyManager.getInstance().getCache();
    }


    // ====================================工具方法===================================

    /**
     * 生成缓存使用的key（md5）
     *
     * @param request 网络请求实体{@link VolleyRequest}
     */
    private void resolveKey(VolleyRequest<?> request) {
        // key为空时，用请求的url生成key
        String keyResource;
        // An empty key takes the request URL; if the URL is empty too, the key stays empty and
        // writeString does nothing.
        if (TextUtils.isEmpty(key)) {
            if (TextUtils.isEmpty(request.getUrl())) return;
            keyResource = request.getUrl();
        } else {
            // A custom key without a slash is used as it is, so "home" stays "home" while "a/b" is
            // replaced by its MD5 digest.
            if (!key.contains("/")) {// 自定义的key含有"/"时才转成md5
                return;
            }
            keyResource = key;
        }
        // After this the key is non-empty, so later calls on this instance take the custom-key
        // branch instead of reading a new URL.
        key = Md5Utils.md5(keyResource);
    }

    // =============================接口==============================

    @Override
    public Object read(VolleyRequest request) {
        return readString(request);
    }

    @Override
    public void write(VolleyRequest request, Object data) {
        // The cast expects a String; any other data type throws ClassCastException here.
        writeString(request, (String) data);
    }


    /**
     * 将String写到Store
     *
     * @param request 网络请求实体{@link VolleyRequest}
     * @param string 要写入的内容
     */
    public synchronized void writeString(VolleyRequest<?> request, String string) {
        resolveKey(request);
        // Empty strings are not stored, and with no disk cache nothing is written at all, not even
        // to the file fallback.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(string) || diskCache == null) return;

        try {
            // A null editor sends the string to the plain file named by the key instead.
            DiskCache.Editor editor = diskCache.edit(key);
            if (editor != null) {
                // Slot 0 is the only value slot used, matching getInputStream(0) in readString.
                editor.set(0, string);
                editor.commit();
            } else {
                FileUtils2.writeFile(context, key, string);
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers get no sign that the write failed.
            e.printStackTrace();
        }
    }

    /**
     * 从Store读取String
     *
     * @param request 网络请求实体{@link VolleyRequest}
     * @return 读取到的内容，失败时为null
     */
    public synchronized String readString(VolleyRequest<?> request) {
        resolveKey(request);
        // With no key or no cache, the file fallback is tried, even when the key is empty.
        if (TextUtils.isEmpty(key) || diskCache == null) return FileUtils2.readFile(context, key);

        DiskCache.Snapshot snapshot = null;
        try {
            // An IOException leaves the snapshot null, which then falls through to the file
            // fallback.
            snapshot = diskCache.get(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (snapshot == null)
            return FileUtils2.readFile(context, key);

        FileInputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            is = (FileInputStream) snapshot.getInputStream(0);
            if (is == null) {
                return FileUtils2.readFile(context, key);
            }
            baos = new ByteArrayOutputStream();
            int len;
            byte[] buffer = new byte[1024];
            // Reads 1024-byte chunks until read returns -1, so 2500 bytes take three reads of
            // 1024, 1024 and 452.
            while (-1 != (len = is.read(buffer))) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();
            // The bytes are decoded with the platform default charset.
            return (null == data) ? null : new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // These closes run on every exit, including the returns made inside the try block.
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only reached after an IOException while reading the stream; no file fallback is tried
        // then.
        return null;
    }

}
