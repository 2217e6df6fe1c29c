/*
 * Parses a DNS-SD TXT record once, in the constructor, into a map keyed by lower-cased key, and
 * keeps its own copy of the bytes. Every lookup lower-cases its argument, so it matches the keys
 * as stored. A missing key and a key without '=' both give a null value, and contains tells them
 * apart.
 */
package com.pritelor.dnssd;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The TXT record of a service: key=value strings, each preceded by its length byte (RFC 6763).
 */
public class TXTRecord {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final byte[] rawBytes;
    private final Map<String, byte[]> values = new LinkedHashMap<String, byte[]>();

    public TXTRecord(byte[] rawBytes) {
        // Cloned so later writes to the caller's array leave the record unchanged; null reads as
        // an empty record.
        this.rawBytes = rawBytes == null ? new byte[0] : rawBytes.clone();
        int i = 0;
        while (i < this.rawBytes.length) {
            int len = this.rawBytes[i] & 0xff;
            int start = i + 1;
            // A length byte that runs past the end is cut to the bytes that are left.
            int end = Math.min(start + len, this.rawBytes.length);
            int eq = start;
            while (eq < end && this.rawBytes[eq] != '=') {
                eq++;
            }
            String key = new String(this.rawBytes, start, eq - start, UTF8);
            // Empty keys are skipped, and for a key repeated in any case the first entry wins.
            if (key.length() > 0 && !values.containsKey(key.toLowerCase())) {
                byte[] value = null;
                if (eq < end) {
                    // For the entry 3,'a','=','b': start is 1, end 4 and eq 2, so the value is
                    // 4-2-1 = 1 byte, "b"; an entry "a=" gives an empty array.
                    value = new byte[end - eq - 1];
                    System.arraycopy(this.rawBytes, eq + 1, value, 0, value.length);
                }
                values.put(key.toLowerCase(), value);
            }
            // A zero-length entry has end = i+1, so the loop still moves on.
            i = end;
        }
    }

    /** Keys are matched without regard to case, as DNS-SD says. */
    public boolean contains(String key) {
        return values.containsKey(key.toLowerCase());
    }

    public byte[] getValue(String key) {
        return values.get(key.toLowerCase());
    }

    /** The value as a UTF-8 string; null when the key is missing or has no value. */
    public String getValueAsString(String key) {
        byte[] value = getValue(key);
        return value == null ? null : new String(value, UTF8);
    }

    public int size() {
        return values.size();
    }

    public byte[] getRawBytes() {
        return rawBytes.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, byte[]> e : values.entrySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(e.getKey());
            if (e.getValue() != null) {
                sb.append('=').append(new String(e.getValue(), UTF8));
            }
        }
        return sb.append('}').toString();
    }
}
