/*
 * Returns a new EnhancedVadDetector when the flag is true and a new SimpleVadDetector otherwise.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.vad.VadDetecter;

/**
 * 语音检测器创建工厂
 */
public class VadDetectorFactory {
    /**
     * 创建语音检测器
     * @param isEnhance 为 true 时创建完整检测器，否则创建简化检测器
     */
    public VadDetecter createDetector(boolean isEnhance) {
        if (isEnhance) {
            return new EnhancedVadDetector();
        } else {
            return new SimpleVadDetector();
        }
    }
}
