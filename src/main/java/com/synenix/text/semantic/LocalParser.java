package com.synenix.text.semantic;

import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.b.ValueHolder;

/**
 * Entry point to the native semantic parser; calls are refused until the engine has been marked
 * initialized.
 */
public class LocalParser {
    private static boolean initialized;
    private static boolean loaded = Utils.LoadJniLibraryCatchException("semantic");

    private static native int parseTextJni(byte[] inputText, EngineConfig Config, ParseResult out);

    /**
     * Synchronized, so native parse calls never overlap. outText is only written when the native
     * call returns 0.
     */
    public static synchronized ErrorCode parseText(byte[] inputText, EngineConfig Config, ValueHolder outText) {
        if (!initialized) {
            return ErrorCode.LOCAL_ENGINE_UNINITIALIZED;
        }
        ParseResult parseResult = new ParseResult();
        if (parseTextJni(inputText, Config, parseResult) == 0) {
            outText.setValue(parseResult.getText());
        }
        return ErrorCode.NONE;
    }
}
