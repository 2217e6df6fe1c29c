/*
 * encode and read mirror each other for the same return-code choice: encode writes a code only
 * when one is given, and read expects one only when withCode is true. Both compute the CRC-32 over
 * the header and body and cast it to int, which keeps its low 32 bits. read consumes exactly one
 * frame from the stream.
 */
package com.tuya.sdk.hardware.model;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * A frame of the gateway LAN protocol: prefix 0x000055AA, sequence, command, length (of what
 * follows: return code when the gateway sends, payload, CRC-32, suffix), payload, CRC-32 of all
 * bytes before it, suffix 0x0000AA55.
 */
public class GwFrame {
    public static final int PREFIX = 0x000055AA;
    public static final int SUFFIX = 0x0000AA55;
    public static final int CMD_UDP = 0x13;
    public static final int CMD_CONTROL = 7;
    public static final int CMD_STATUS = 8;
    public static final int CMD_HEART_BEAT = 9;

    public int sequence;
    public int command;
    public int code;
    public boolean hasCode;
    public byte[] payload = new byte[0];

    public static byte[] encode(int sequence, int command, Integer code, byte[] payload) {
        byte[] data = payload == null ? new byte[0] : payload;
        int codeSize = code == null ? 0 : 4;
        // The capacity is 16 header bytes, 4 for a code if there is one, the payload, and 8 for
        // the CRC and suffix. A 10-byte payload without a code gives a length field of 18 and a
        // 34-byte frame.
        ByteBuffer buffer = ByteBuffer.allocate(16 + codeSize + data.length + 8);
        buffer.putInt(PREFIX).putInt(sequence).putInt(command).putInt(codeSize + data.length + 8);
        if (code != null) {
            buffer.putInt(code);
        }
        buffer.put(data);
        CRC32 crc = new CRC32();
        // buffer.position() counts every byte written so far, so the CRC includes the header.
        crc.update(buffer.array(), 0, buffer.position());
        buffer.putInt((int) crc.getValue()).putInt(SUFFIX);
        return buffer.array();
    }

    /**
     * Reads one frame; withCode tells whether a return code precedes the payload. Throws on a
     * broken prefix, suffix or CRC.
     */
    public static GwFrame read(InputStream in, boolean withCode) throws IOException {
        DataInputStream data = new DataInputStream(in);
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        int prefix = data.readInt();
        if (prefix != PREFIX) {
            throw new IOException("bad prefix " + Integer.toHexString(prefix));
        }
        GwFrame frame = new GwFrame();
        frame.sequence = data.readInt();
        frame.command = data.readInt();
        int length = data.readInt();
        // The length must hold at least the CRC and suffix, plus the code when withCode is set. It
        // may be at most 1 << 20 (1,048,576), which bounds the body array allocated below.
        if (length < 8 + (withCode ? 4 : 0) || length > 1 << 20) {
            throw new IOException("bad length " + length);
        }
        // The header is rebuilt from the parsed fields because the stream cannot be reread; its
        // bytes equal those received.
        ByteBuffer header = ByteBuffer.allocate(16).putInt(prefix).putInt(frame.sequence).putInt(frame.command).putInt(length);
        seen.write(header.array());
        byte[] body = new byte[length - 8];
        data.readFully(body);
        seen.write(body);
        int crc = data.readInt();
        int suffix = data.readInt();
        CRC32 check = new CRC32();
        check.update(seen.toByteArray());
        if (suffix != SUFFIX || crc != (int) check.getValue()) {
            throw new IOException("bad frame end");
        }
        ByteBuffer content = ByteBuffer.wrap(body);
        // The body holds the code and the payload. With a length of 12 and withCode set, the
        // payload comes out empty.
        if (withCode) {
            frame.hasCode = true;
            frame.code = content.getInt();
        }
        frame.payload = new byte[content.remaining()];
        content.get(frame.payload);
        return frame;
    }
}
