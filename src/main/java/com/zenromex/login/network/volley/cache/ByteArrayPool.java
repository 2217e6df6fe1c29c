/*
 * Holds a byte-size cap fixed at construction, a list kept in last-use order, a list kept in
 * length order, a running byte total that starts at zero, and a comparator that orders arrays by
 * length.
 */
package com.zenromex.login.network.volley.cache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>描述：缓存字节池数据类</p>
 */
public class ByteArrayPool {

    /**
     * 缓存池的大小上限（字节）
     */
    private final int sizeLimit;

    /**
     *  根据buffer size按升序排列
     */
    protected static final Comparator<byte[]> sizeComparator = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            // Subtracting lengths cannot overflow because array lengths are never negative; for
            // arrays of 16 and 64 bytes this returns -48, so the 16-byte array sorts first.
            return lhs.length - rhs.length;
        }
    };

    /**
     * 按最后使用顺序保存的缓存列表
     */
    private List<byte[]> buffersByLastUse = new LinkedList<byte[]>();

    /**
     *  按缓存数组长度排序的缓存列表
     */
    private List<byte[]> buffersBySize = new ArrayList<byte[]>(64);

    /**
     * 	缓存总大小
     */
    private int currentSize = 0;


    // ================================ 构造方法==================================

    /**
     * 用指定的大小限制来构造新的缓存池
     *
     * @param sizeLimit the maximum size of the pool, in bytes
     */
    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }
}
