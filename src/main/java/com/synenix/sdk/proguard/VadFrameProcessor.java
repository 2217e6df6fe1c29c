/*
 * Finds where speech begins and ends in a stream of little-endian 16-bit PCM. processBytes
 * converts bytes to samples, and processSamples scans them in steps of stepFrames hop-spaced
 * frames. A step counts as speech when EnergyDetector marks more than half its frames as speech.
 * Samples too few for a whole step stay in remainderBuffer, and some already scanned samples stay
 * in overlapBuffer; concatWithBuffers puts both before the next chunk. Counters, flags and
 * byteOffset carry across calls until reset, so begin and end offsets are byte positions since
 * reset.
 */
package com.synenix.sdk.proguard;

/**
 * VAD帧处理器 1、设置相关阈值
 */
class VadFrameProcessor {
    
    private EnergyDetector energyDetector;     // 能量探测器
    
    // ==================== 状态变量 ====================
    private int leadingSilenceCount;       // 静音帧计数器
    private boolean inSpeech;             // 当前是否在语音中
    private boolean speechEnded;          // 语音是否结束
    private boolean startTimedOut;        // 启动是否超时

    // ==================== 配置参数 ====================
    private int startSilenceLimit;        // 开始静音阈值
    private int endSilenceLimit;          // 结束静音阈值
    private int windowLength;             // 窗口长度（样本数）
    private int hopLength;                // 帧移（样本数）
    private int stepFrames;               // 每次处理的帧数
    private double adaptRate;             // 噪声基底自适应率
    private double speechMargin;          // 语音检测阈值（相对于噪声基底）
    private double minEnergy;             // 最小能量阈值
    private int smoothFactor;             // 能量平滑窗口大小

    // ==================== 缓冲区处理参数 ====================
    private short[] remainderBuffer;      // 剩余数据缓冲
    private short[] overlapBuffer;        // 重叠数据缓冲
    /**
     * At 16 kHz, with a 2080-sample window and a 160-sample hop, this is 2080 + 4640 = 6720
     * samples.
     */
    private int overlapSize;              // 重叠数据大小  windowSize + hopSize * 29
    
    // ==================== 偏移量统计 ====================
    private int byteOffset;               // 当前字节偏移量

    /**
     * 帧处理构造方法
     * @param bitsPerSample              采样位数
     * @param sampleRate                 采样率
     * @param startSilenceLimit         语音开始前的静音上限（帧）
     * @param endSilenceLimit           语音开始后的静音上限（帧）
     * @param windowSize                 分析窗口长度（样本数）
     * @param hopSize                    帧移（样本数）
     * @param maxLeadingSilenceFrames   每次处理的帧数
     * @param adaptRate                 噪声基底自适应率
     * @param speechMargin              语音检测阈值（dB）
     * @param minEnergy                 最小能量阈值（dB）
     * @param smoothWindow              能量平滑系数
     */
    public VadFrameProcessor(int bitsPerSample,
            int sampleRate,
            int startSilenceLimit,
            int endSilenceLimit,
            int windowSize,
            int hopSize,
            int maxLeadingSilenceFrames,
            double adaptRate,
            double speechMargin,
            double minEnergy,
            int smoothWindow) {
        this.startSilenceLimit = startSilenceLimit;

        this.endSilenceLimit = endSilenceLimit;
        this.windowLength = windowSize;
        this.hopLength = hopSize;
        this.stepFrames = maxLeadingSilenceFrames;
        this.adaptRate = adaptRate;
        this.speechMargin = speechMargin;
        this.minEnergy = minEnergy;
        this.smoothFactor = smoothWindow;
        
        // 初始化能量探测器
        this.energyDetector = new EnergyDetector(
                windowLength, hopLength, adaptRate, speechMargin, minEnergy, smoothFactor);
        
        // 初始化状态
        this.leadingSilenceCount = 0;
        this.inSpeech = false;
        this.speechEnded = false;
        this.startTimedOut = false;
        
        // 计算重叠数据大小
        this.overlapSize = windowLength + hopLength * 29;
        // Both buffers start empty, so the first chunk is scanned from index 0.
        this.remainderBuffer = null;
        this.overlapBuffer = null;
        
        // 重置处理状态
        reset();
    }
    

    /**
     * 小端方式读取short
     * @param data PCM数据byte数组
     * @param byteOffset 字节偏移量
     * @return short值
     */
    static short readShortLittleEndian(byte[] data, int byteOffset) {
    	//data[byteOffset + 0] 为低八位
    	// data[byteOffset + 1]  为  高八位
        return (short) (data[byteOffset + 0] & 0xFF | (data[byteOffset + 1] << 8));
    }


    /**
     * 处理PCM数据字节数组
     * @param pcm PCM数据字节数组
     * @return 静音检测结果
     */
    FrameVadResult processBytes(byte[] pcm) {
        // An odd trailing byte is dropped.
        short[] samples =new short[pcm.length / 2 ];
        int index = 0;
        for(int i =0;i + 1 < pcm.length;){
            short sh = readShortLittleEndian(pcm, i);
            samples[index++] = sh;
            i += 2;
        }
        return processSamples(samples);
    }
    
    /**
     * 重置处理状态
     */
    public void reset() {
        leadingSilenceCount = 0;
        inSpeech = false;
        speechEnded = false;
        startTimedOut = false;
        energyDetector.reset();
        // reset leaves remainderBuffer and overlapBuffer as they are.
        byteOffset = 0;
    }
    
    /**
     * 连接缓冲区 将重叠数据缓冲区和剩余数据缓冲区与新数据拼接
     * @param newData 新数据
     * @return 拼接后的数据
     */
    short[] concatWithBuffers(short[] newData) {
        // 1. 计算总长度
        int totalLength = 0;
        if (overlapBuffer != null) {
            totalLength += overlapBuffer.length;
        }
        if (remainderBuffer != null) {
            totalLength +=  remainderBuffer.length;
        }
        totalLength = totalLength + newData.length;

        // 2. 创建新数组
        short[] concatenated = new short[totalLength];

        // first append overlapping
        int position = 0;
        if (overlapBuffer != null) {
            System.arraycopy(overlapBuffer, 0, concatenated, position, overlapBuffer.length);
            position += overlapBuffer.length;
        }
        // second: append remainder
        if (remainderBuffer != null) {
            System.arraycopy(remainderBuffer, 0, concatenated, position, remainderBuffer.length);
            position += remainderBuffer.length;
        }
        // third: append new samples
        System.arraycopy(newData, 0, concatenated, position, newData.length);
        return concatenated;
    }

    /**
     * 检测样本数据中的语音，并拼接上次保留的重叠与剩余数据
     */
    FrameVadResult processSamples(short[] sample) {
        FrameVadResult result = new FrameVadResult();
        result.setValid(true);

        result.setSpeechEnd(false);//是否语音结束
        
        // 连接缓冲区
        short[] samples = concatWithBuffers(sample);
        
        // 计算起始位置，跳过重叠数据
        int startPos = (overlapBuffer == null) ? 0 : overlapBuffer.length;
        // Counts whole steps, not frames, and keeps room for the last window. At 16 kHz with no
        // overlap, a first chunk of 1600 samples gives (1600 − 1920) / 160 = −2, then / 13 = 0.
        // The next call has 3200 samples and gives 8 / 13 = 0. The third, with 4800 samples, gives
        // 18 / 13 = 1.
        int numFrames = (samples.length - startPos - windowLength + hopLength) / hopLength / stepFrames;

        for (int i = 0; i < numFrames; i++) {
            // 更新字节偏移量
            byteOffset += stepFrames * hopLength * 2;
            // 超过半数帧为语音时，认为当前块含有语音
            boolean hasSpeech = (energyDetector.countSpeechFrames(samples, startPos, samples.length, stepFrames)   * 2) > stepFrames;
            if (hasSpeech) {
                leadingSilenceCount = 0;
                if (!inSpeech) {// 记录语音开始偏移
                    inSpeech = true;
                    result.setBeginOffset(byteOffset - stepFrames * hopLength * 2);
                }
            } else {
                // Checked before this step's silence is added. With a limit of 1000 the count
                // reaches 1001 after 77 silent steps, and the 78th step sets the timeout.
                if (!inSpeech && leadingSilenceCount > startSilenceLimit) {// 语音开始前静音超时
                    startTimedOut = true;
                    break;
                }
                // 非speech数据累计进行累加
                leadingSilenceCount += stepFrames;
                // 处理录音完毕
                if (inSpeech && leadingSilenceCount > endSilenceLimit) {
                    // With a limit of 80, the count reaches 91 on the 7th silent step (78 after
                    // six is not enough). The end offset points endSilenceLimit hops back from the
                    // current byte offset.
                    speechEnded = true;
                    result.setEndOffset(byteOffset - endSilenceLimit * hopLength * 2);
                    break;
                }
            }
            startPos += stepFrames * hopLength;
        }

        // 每次结束的时候，保存余数
        remainderBuffer = null;
        // 计算未处理的剩余数据长度
        int remainingSize = (overlapBuffer == null) 
            ? samples.length 
            : samples.length - overlapBuffer.length;
        // Subtracts all numFrames steps, even when the loop broke early. In the third-chunk
        // example above, 4800 − 2080 = 2720 samples are kept.
        remainingSize = remainingSize - stepFrames * hopLength * numFrames;
        // 每次结束，剩余缓存不为0，保存在余数
        if (remainingSize > 0) {
            int from = samples.length - remainingSize;
            remainderBuffer = new short[remainingSize];  // 余数
            System.arraycopy(samples, from, remainderBuffer, 0, remainingSize);
        }

        // 重叠处理
        overlapBuffer = null;
        if (numFrames > 0) {
            // overlapStart indexes the concatenated array, including the overlap. Four steps give
            // 8320 − 6720 = 1600, so samples 1600 to 8319 are kept. One step gives a negative
            // start, and the first 2080 samples are kept instead.
            int overlapStart = hopLength * stepFrames * numFrames - overlapSize;
            if (overlapStart > 0) {// 保留 overlapSize 个样本
                overlapBuffer = new short[overlapSize];   // 上次重叠数据
                System.arraycopy(samples, overlapStart, overlapBuffer, 0, overlapSize);
            } else {// 数据不足时保留全部已处理样本
                overlapBuffer = new short[hopLength * stepFrames * numFrames];
                System.arraycopy(samples, 0, overlapBuffer, 0, hopLength * stepFrames * numFrames);
            }
        }
        // The flags are cumulative: speechBegin stays true on every call after speech starts. The
        // begin offset is set only on the call where speech starts and is −1 otherwise.
        result.setSpeechBegin(inSpeech);
        result.setSpeechEnd(speechEnded);
        result.setNoVoice(startTimedOut);
        return result;
    }

}
