package app.sdk.core.util;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Byte framing of the BLE configuration protocol. A message is cut into frames of at most
 * FRAME_SIZE bytes: a 4-byte header (frame count, frame index, sequence, data length) then the
 * data.
 */
public class BleCodec {
    public static final int FRAME_SIZE = 20;
    public static final int HEADER_SIZE = 4;

    public static byte[] concatBytes(byte[] left, byte[] right) {
        byte[] a = left == null ? new byte[0] : left;
        byte[] b = right == null ? new byte[0] : right;
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * The low size bytes of value in the given order: (0x1234, 2, LITTLE_ENDIAN) gives 34 12.
     */
    public static byte[] intToBytes(int value, int size, ByteOrder order) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            int shift = order == ByteOrder.LITTLE_ENDIAN ? 8 * i : 8 * (size - 1 - i);
            out[i] = (byte) ((value >> shift) & 0xff);
        }
        return out;
    }

    public static int bytesToInt(byte[] bytes, ByteOrder order) {
        int value = 0;
        if (bytes == null) {
            return 0;
        }
        for (int i = 0; i < bytes.length && i < 4; i++) {
            int shift = order == ByteOrder.LITTLE_ENDIAN ? 8 * i : 8 * (bytes.length - 1 - i);
            value |= (bytes[i] & 0xff) << shift;
        }
        return value;
    }

    public static List<byte[]> packFrame(int seq, byte[] value) {
        byte[] data = value == null ? new byte[0] : value;
        int chunk = FRAME_SIZE - HEADER_SIZE;
        int count = Math.max(1, (data.length + chunk - 1) / chunk);
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] part = Arrays.copyOfRange(data, i * chunk, Math.min(data.length, (i + 1) * chunk));
            byte[] header = new byte[]{(byte) count, (byte) i, (byte) seq, (byte) part.length};
            frames.add(concatBytes(header, part));
        }
        return frames;
    }

    /**
     * A copy of the bytes, as they go into a TLV value.
     */
    public static byte[] toBytes(byte[] value) {
        return value == null ? new byte[0] : Arrays.copyOf(value, value.length);
    }

    public static String toHex(byte[] value) {
        StringBuilder sb = new StringBuilder();
        if (value != null) {
            for (byte b : value) {
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
