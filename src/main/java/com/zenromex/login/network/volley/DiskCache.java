/*
 * Stores string values on disk under a byte limit. Each key gets up to valueCount files named
 * key.index in a volley-<appVersion> folder. open rebuilds the key table from the names and
 * lengths of existing files. An Editor collects values, and commit hands them to completeEdit,
 * which rewrites the key's files, records their total length and then evicts keys from the front
 * of the access-ordered map until the total fits. get returns open streams for whichever index
 * files exist. get, edit and completeEdit lock the cache, so the size counter and the map change
 * together.
 */
package com.zenromex.login.network.volley;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 有大小上限的磁盘缓存: 每个key的每个值存为一个文件(key.index), 超过上限时删除最久未用的key
 */
public final class DiskCache {

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private long size;
    /** key -> 该key所有文件的总大小, 按访问顺序 */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);

    private DiskCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) {
        File dir = new File(directory, "volley-" + appVersion);
        dir.mkdirs();
        DiskCache cache = new DiskCache(dir, valueCount, maxSize);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                // dot > 0 skips names with no dot or with a leading dot. lastIndexOf splits at the
                // last dot, so "a.b.0" and "a.b.1" both add their lengths to key "a.b".
                if (dot > 0) {
                    String key = name.substring(0, dot);
                    Long old = cache.entries.get(key);
                    cache.entries.put(key, (old == null ? 0 : old) + f.length());
                    cache.size += f.length();
                }
            }
        }
        return cache;
    }

    private File file(String key, int index) {
        return new File(directory, key + "." + index);
    }

    public synchronized Snapshot get(String key) throws IOException {
        if (!entries.containsKey(key)) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        for (int i = 0; i < valueCount; i++) {
            File f = file(key, i);
            // A missing index file leaves null in that slot, so getInputStream can return null and
            // the caller must check it.
            ins[i] = f.exists() ? new FileInputStream(f) : null;
        }
        return new Snapshot(ins);
    }

    public synchronized Editor edit(String key) {
        return new Editor(key);
    }

    private synchronized void completeEdit(String key, String[] values) throws IOException {
        // The old total is removed first so that a rewrite replaces its size instead of adding to
        // it; the re-put then moves the key to the newest end of the order.
        Long old = entries.remove(key);
        if (old != null) {
            size -= old;
        }
        long total = 0;
        for (int i = 0; i < valueCount; i++) {
            // Indexes left unset in the Editor are not written and add nothing to the key's total.
            if (values[i] == null) {
                continue;
            }
            File f = file(key, i);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(values[i].getBytes(StandardCharsets.UTF_8));
            }
            // The recorded size is the file length after writing, that is the UTF-8 byte count of
            // the value.
            total += f.length();
        }
        entries.put(key, total);
        size += total;
        trimToSize();
    }

    private void trimToSize() {
        // With accessOrder true, the first entry is the key least recently put or read with
        // entries.get; containsKey in get does not change the order. For example, with maxSize
        // 100, a=60 and b=50 give size 110, a is deleted and size drops to 50. The isEmpty check
        // ends the loop even when one value alone exceeds the limit, in which case that key is
        // evicted too.
        while (size > maxSize && !entries.isEmpty()) {
            Map.Entry<String, Long> eldest = entries.entrySet().iterator().next();
            for (int i = 0; i < valueCount; i++) {
                file(eldest.getKey(), i).delete();
            }
            size -= eldest.getValue();
            entries.remove(eldest.getKey());
        }
    }

    /** 读取某个key的值 */
    public static final class Snapshot {
        private final InputStream[] ins;

        Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }
    }

    /** 写入某个key的值, commit后生效 */
    public final class Editor {
        private final String key;
        /**
         * Sized by the outer cache's valueCount, so set with an index outside 0..valueCount-1
         * throws ArrayIndexOutOfBoundsException.
         */
        private final String[] values = new String[valueCount];

        Editor(String key) {
            this.key = key;
        }

        public void set(int index, String value) {
            values[index] = value;
        }

        public void commit() throws IOException {
            // Each commit writes the current values again, so an Editor can be committed more than
            // once.
            completeEdit(key, values);
        }
    }
}
