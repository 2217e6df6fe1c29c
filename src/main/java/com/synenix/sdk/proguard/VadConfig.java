/*
 * Serializable detector settings with defaults of a 10000 ms record timeout, an 800 ms silence
 * timeout, energy threshold 10, VAD on and enhancement off. Each numeric setter ignores values
 * outside its range without error.
 */
package com.synenix.sdk.proguard;

import java.io.Serializable;

/**
 * 语音检测配置
 */
public class VadConfig implements Serializable{

    // 录音超时时间 ms
    private int recordTimeout = 10000;
    // 静音超时时间 ms
    private int silenceTimeout = 800;
    //语音能量最小阈值
    private int energyThreshold = 10;
    // 是否开启VAD检测
    private boolean vadEnabled = true;
    // 是否开启语音增强
    private boolean enhanceEnabled = false;

    /**
     * 获取录音超时时间
     */
    public int getRecordTimeout() {
        return recordTimeout;
    }

    /**
     * 设置录音超时时间
     * 
     * @param recordTimeout
     *            ms
     */
    public void setRecordTimeout(int recordTimeout) {
        // Accepted range is 200 to 60000 ms; EnhancedVadDetector turns it into 10 ms frames of
        // leading silence.
        if (recordTimeout <= 60000 && recordTimeout >= 200) {
            this.recordTimeout = recordTimeout;
        }
    }

    /**
     * 设置VAD检测开关
     */
    public void setVadEnabled(boolean vadEnabled) {
        this.vadEnabled = vadEnabled;
    }

    /**
     * 是否开启VAD
     */
    public boolean isVadEnabled() {
        return this.vadEnabled;
    }

    /**
     * 获取静音超时时间
     */
    public int getSilenceTimeout() {
        return silenceTimeout;
    }

    /**
     * 设置静音超时时间
     * 
     * @param silenceTimeout
     *            ms
     */
    public void setSilenceTimeout(int silenceTimeout) {
        // Accepted range is 200 to 30000 ms; it becomes the 10 ms frames of trailing silence that
        // end speech.
        if (silenceTimeout <= 30000 && silenceTimeout >= 200) {
            this.silenceTimeout = silenceTimeout;
        }
    }

    /**
     * 设置是否开启语音增强
     */
    public void setEnhanceEnabled(boolean enhanceEnabled) {
        this.enhanceEnabled = enhanceEnabled;
    }

    /**
     * 是否开启语音增强
     */
    public boolean isEnhanceEnabled() {
        return enhanceEnabled;
    }

    /**
     * 获取能量检测阈值
     */
    public int getEnergyThreshold() {
        return this.energyThreshold;
    }

    public void setEnergyThreshold(int energyThreshold) {
        // Accepted range is 0 to 100; EnhancedVadDetector uses it as the dB margin over the noise
        // floor.
        if (energyThreshold <= 100 && energyThreshold >= 0) {
            this.energyThreshold = energyThreshold;
        }
    }
 }
