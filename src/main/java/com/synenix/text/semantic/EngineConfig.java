/*
 * Settings passed to the native semantic parser; the mode defaults to CLOUD.
 */
package com.synenix.text.semantic;

import com.synenix.sdk.EngineMode;

public class EngineConfig {
    private EngineMode mode = EngineMode.CLOUD;
}
