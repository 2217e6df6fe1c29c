package com.synenix.sdk.proguard;

/**
 * 语音检测结果状态
 */
public enum DetectStatus {
    // 正常
    NONE,
    // 参数非法
    PARAM_INVALID
}
