/*
 * Decides frame by frame whether 16-bit samples hold speech. It compares an exponentially smoothed
 * dB energy with a noise floor that drops at once to quieter frames and rises slowly toward louder
 * ones. analyzeFrame takes the result of computeEnergy, updates smoothedEnergy and noiseFloor,
 * sets isSpeech and feeds updateStats. isSpeechFrame and countSpeechFrames only wrap analyzeFrame;
 * countSpeechFrames moves the start by hopSize for each frame. All of this state carries over
 * between calls until reset.
 */
package com.synenix.sdk.proguard;

/**
 * 基于能量的语音活动检测器
 * 使用自适应噪声基底判断每帧是否为语音
 */
class EnergyDetector {
    
    // ==================== 配置参数 ====================
    private int windowSize;        // 分析窗口大小（样本数）
    private double minEnergy;         // 最小能量阈值（dB）
    private double smoothFactor;      // 能量平滑系数

    // 静音统计
    private int silenceCount ;
    private int speechCount ;
    private double speechEnergySum ;
    private double silenceEnergySum ;
    // ==================== 能量估计 ====================
    
    private double smoothedEnergy;    // 平滑后的能量
    private double noiseFloor;        // 噪声基底（dB）
    private boolean initialized;      // 是否已初始化
    
    // ==================== 分帧处理 ====================

    private boolean isSpeech;          // 当前帧是否为语音
    private int hopSize;               // 帧移（跳跃）
    private double adaptRate;     // 噪声基底自适应率
    private double speechMargin;  // 语音检测阈值（相对于噪声基底）
    /**
     *
     * @param windowSize    分析窗口长度（样本数）
     * @param hopSize       帧移（样本数）
     * @param adaptRate     噪声基底自适应率
     * @param speechMargin  语音检测阈值（相对于噪声基底，dB）
     * @param minEnergy     参与检测的最小能量（dB）
     * @param smoothWindow  能量平滑系数
     */
    public EnergyDetector(int windowSize, int hopSize, double adaptRate, double speechMargin, double minEnergy, double smoothWindow) {

        this.windowSize = windowSize;
        this.hopSize = hopSize;
        this.adaptRate = adaptRate;
        this.speechMargin = speechMargin;
        this.minEnergy = minEnergy;
        this.smoothFactor = smoothWindow;
        reset();
    }
    
    /**
     * 重置处理状态
     */
    public void reset() {
        smoothedEnergy = 0.0;
        // 300 dB is above anything computeEnergy can return for 16-bit samples (at most about 90.3
        // dB, from 32768 squared), so the first frame over minEnergy pulls the floor straight down
        // to its own energy.
        noiseFloor = 300.0;  // 噪声基底初始值
        initialized = false;
        isSpeech = false;
        resetStats();
    }
    
    // ==================== 核心检测方法 ====================

    /**
     * 更新能量统计 哪些是静音，哪些是语音
     */
     protected void updateStats(boolean isSpeech) {//更新统计
         if (isSpeech) {
             speechEnergySum += smoothedEnergy;
             speechCount++;
         } else {
             // Silent frames add the current noise floor, not their own energy.
             silenceEnergySum += noiseFloor;
             silenceCount++;
         }
    }


    /**
     * 检测语音
     * @param records  语音数据
     * @param start   开始位置
     * @param end    结束位置
     * @return        当前帧是否为语音
     */
    protected boolean isSpeechFrame(short[] records, int start, int end) {

        analyzeFrame(records, start, end);
        return isSpeech;
    }

    /**
     * 从位置 i 开始按帧移推进，统计 frames 帧中语音帧的数量
     */
    public int countSpeechFrames(short[] shorts,int i,int nLength, int frames) {
        int speechFrameCount = 0;
        for (int j = 0; j < frames; j++) {
            if (isSpeechFrame(shorts, i, nLength)) {
                speechFrameCount++;
            }
            // Only the start moves while the end stays nLength. computeEnergy reads at most
            // windowSize samples from the start, so one frame's window may reach past its hop.
            i = i + hopSize;
        }
        return speechFrameCount;
    }

    protected void resetStats() {
         silenceCount = 1;
         speechCount = 1;
         speechEnergySum = 0.0;
         silenceEnergySum = 0.0;
     }

    // ==================== 辅助方法 ====================
    
    /**
     * 分析单帧的语音特性
     */
    protected void analyzeFrame(short[] frame, int start, int end) {
        // 计算帧的能量（dB）音量
        double currentEnergy = computeEnergy(frame, start, end);
        // Frames at or below minEnergy count as silence and leave the smoothing and the floor
        // untouched.
        isSpeech = false;

        if (currentEnergy > minEnergy) { // 大于最小能量阈值
            // 初始化或更新平滑能量
            if (!initialized) { // 第一次执行
                smoothedEnergy = currentEnergy;
            } else {
                // Weighted mean with weight smoothFactor on the old value: with 8, an old 40 dB
                // and a new 58 dB give (320 + 58) / 9 = 42 dB.
                smoothedEnergy = (smoothedEnergy * smoothFactor + currentEnergy) / (smoothFactor + 1);
            }
            
            // 更新噪声基底
            if (currentEnergy < noiseFloor) {
                // 快速下降
                noiseFloor = currentEnergy;
            } else if (currentEnergy > noiseFloor) {
                // 缓慢上升
                noiseFloor = noiseFloor + (currentEnergy - noiseFloor) * adaptRate;
            }
            
            // 确保平滑能量不低于噪声基底
            if (smoothedEnergy < noiseFloor) {
                smoothedEnergy = noiseFloor;
            }
            
            // 语音检测
            isSpeech = (smoothedEnergy - noiseFloor) > speechMargin;
        }

        // Set even after a quiet frame, so a first loud frame that follows quiet ones is blended
        // with the reset value 0: 60 dB gives 60 / 9 ≈ 6.7 dB, which the clamp above then lifts to
        // the new floor of 60.
        initialized = true;
        updateStats(isSpeech);
    }
    
    /**
     * 计算帧的归一化能量（dB）
     */
    protected double computeEnergy(short[] frame, int start, int end) {
        double sum = 0.0;
        for (int i = start; i < end && i - start < windowSize; i++) {
            sum += frame[i] * frame[i];
        }
        
        // 平均能量
        double average = sum / windowSize;
        
        // 转换为dB
        if (average > 1.0) {
            // The mean divides by windowSize even when fewer samples were read, so a short tail
            // reads lower: 1040 samples of amplitude 1000 in a 2080 window give 5e5, about 57 dB
            // instead of 60.
            return 10.0 * Math.log10(average);
        }
        // Means at or below 1 map to 0 dB, so the result is never negative.
        return 10.0 * Math.log10(1.0);
    }


}
