package com.synenix.sdk.proguard;

/**
 * 帧处理VAD结果类
 */
class FrameVadResult {

    // ==================== 语音状态标记 ====================
    private boolean speechBegin;       // 语音是否开始
    private boolean speechEnd;         // 语音是否结束
    /**
     * Set when the silence limit before speech is exceeded.
     */
    private boolean noVoice;           // 是否为无语音（静音超时）
    /**
     * False by default, and processSamples sets it true on every result it returns.
     */
    private boolean valid;             // 结果是否有效

    // ==================== 边界偏移量 ====================
    private int beginOffset;            // 语音开始的字节偏移量
    /**
     * Set only on the step where speech ended, and −1 otherwise.
     */
    private int endOffset;              // 语音结束的字节偏移量
    
    // ==================== 构造函数 ====================
    /**
     * 默认构造函数
     */
    public FrameVadResult() {
        setValid(false);
        speechBegin = false;
        setSpeechEnd(false);
        this.noVoice = false;
        // −1 means no begin was found in the call that produced this result. The offset is set
        // only on the step where speech starts.
        this.beginOffset = -1;
        this.endOffset = -1;
    }
    
    // ==================== Setter方法 ====================
    
    /**
     * 设置语音开始偏移量
     * @param offset 字节偏移量
     */
    public void setBeginOffset(int offset) {
        this.beginOffset = offset;
    }

    /**
     * 设置语音开始标记
     * @param speechBegin 语音是否开始
     */
    public void setSpeechBegin(boolean speechBegin) {
        this.speechBegin = speechBegin;
    }

    /**
     * 获取语音开始标记
     * @return 语音是否开始
     */
    public boolean isSpeechBegin() {
        // True from the first begin until reset, not only on the call where speech began.
        return speechBegin;
    }
    
    /**
     * 设置语音结束偏移量
     * @param offset 字节偏移量
     */
    public void setEndOffset(int offset) {
        this.endOffset = offset;
    }
    
    /**
     * 设置无语音标记
     * @param noVoice 是否为无语音
     */
    public void setNoVoice(boolean noVoice) {
        this.noVoice = noVoice;
    }

    /**
     * 获取无语音标记
     * @return 是否为无语音静音
     */
    public boolean isNoVoice() {
        return noVoice;
    }
    
    /**
     * 获取语音开始偏移量
     * @return 语音开始字节偏移量
     */
    public int getBeginOffset() {
        return beginOffset;
    }

    /**
     * 设置结果是否有效
     * @param valid 有效标记
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * 设置语音是否结束
     * @param speechEnd 语音结束标记
     */
    public void setSpeechEnd(boolean speechEnd) {
        this.speechEnd = speechEnd;
    }

    /**
     * 获取语音是否结束
     * @return 语音结束标记
     */
    public boolean isSpeechEnd() {
        return speechEnd;
    }
}
