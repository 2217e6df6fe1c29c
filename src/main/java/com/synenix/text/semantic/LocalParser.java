package com.synenix.text.semantic;

import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.b.ValueHolder;

/**
 * Entry point to the native semantic parser; calls are refused when its native library did not
 * load.
 */
public class LocalParser {
    private static boolean loaded = Utils.LoadJniLibraryCatchException("semantic");
    private static boolean initialized = loaded;

    private static native int parseTextJni(byte[] inputText, EngineConfig Config, ParseResult out);

    /**
     * Synchronized, so native parse calls never overlap. outText is only written when the native
     * call returns 0; any other result is LOCAL_ENGINE_FAILED.
     */
    public static synchronized ErrorCode parseText(byte[] inputText, EngineConfig Config, ValueHolder outText) {
        if (!initialized) {
            return ErrorCode.LOCAL_ENGINE_UNINITIALIZED;
        }
        ParseResult parseResult = new ParseResult();
        if (parseTextJni(inputText, Config, parseResult) == 0) {
            outText.setValue(parseResult.getText());
        } else {
            return ErrorCode.LOCAL_ENGINE_FAILED;
        }
        return ErrorCode.NONE;
    }
}
