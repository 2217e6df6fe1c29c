/*
 * Receives text bytes from LocalParser's native parse call; getText converts them with
 * Utils.getUtf8StringFromGbkArray.
 */
package com.synenix.text.semantic;

import com.synenix.common.Utils;

public class ParseResult {
    private byte[] data;

    public String getText() {
        return Utils.getUtf8StringFromGbkArray(data);
    }
}
