/*
 * Turns a stream of PCM chunks into VadResult statuses by running each chunk through a
 * VadFrameProcessor and mapping its begin, end and no-voice flags. Until speech begins, chunks are
 * kept in pcmBuffer. On the call that reports the begin, trimPendingAudio joins the buffered
 * chunks and cuts from 3200 bytes before the detected offset, so output starts shortly before the
 * speech. Once a terminal status is reached it is repeated without further analysis, and an empty
 * chunk marks the end of the data. detect relies on config and frameProcessor, which only reset
 * sets.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.record.RecordParam;
import com.synenix.audio.vad.VadDetecter;
import com.synenix.audio.vad.VadEnhancer;
import com.synenix.audio.vad.VadResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;

import java.util.ArrayList;

/**
 * 支持语音增强的挂起检测
 */
public class EnhancedVadDetector implements VadDetecter {


    // 语音检测配置
    private VadConfig config = null;
    // 语音增强器
    private VadEnhancer enhancer = null;
    // 缓存pcm数据
    private ArrayList<byte[]> pcmBuffer = new ArrayList<byte[]>();
    // 语音是否开始
    private boolean vadStart = false;
    // 上一次语音识别状态
    private VadResult.SpeechStatus lastStatus = VadResult.SpeechStatus.VAD_SPEECH_NO_BEGIN;
    // 帧检测处理器
    private VadFrameProcessor frameProcessor = null;

    // 语音开始时的偏移
    private int beginOffset = -1;

    // 是否已有待处理的音频
    private boolean hasPendingAudio() {
        // An empty chunk is accepted only if speech has started or earlier chunks are buffered.
        return isSpeechStarted() || pcmBuffer.size() != 0;
    }

    /**
     * 返回可输出的音频数据，语音刚开始时拼接缓存并裁剪
     */
    private byte[] trimPendingAudio(byte[] pcm) {
        if (isSpeechStarted()) {
            // 语音刚开始时，从开始偏移前3200字节处裁剪缓存音频
            if (lastStatus == VadResult.SpeechStatus.VAD_SPEECH_BEGIN
                    || lastStatus == VadResult.SpeechStatus.VAD_SPEECH_BEGIN_END_SYNC) {
                pcm = Utils.combineByteArrayList(pcmBuffer);
                if (null == pcm) {
                    return null;
                }

                // At 16 kHz 16-bit audio, 3200 bytes is 100 ms: a begin offset of 9600 starts
                // output at byte 6400, and one of 2000 starts it at byte 0.
                int start = (beginOffset - 3200 > 0) ? (beginOffset - 3200) : 0;
                byte[] tmp = new byte[pcm.length - start];
                System.arraycopy(pcm, start, tmp, 0, pcm.length - start);
                pcmBuffer.clear();
                pcm = tmp;
            }
        } else {
            // Before speech begins nothing is output; chunks wait in pcmBuffer.
            pcm = null;
        }
        return pcm;
    }

    private boolean isSpeechFinished() {
        // These statuses are terminal: once one is set, detect skips frame analysis.
        return lastStatus == VadResult.SpeechStatus.VAD_SPEECH_END
                || lastStatus == VadResult.SpeechStatus.VAD_SPEECH_BEGIN_END_SYNC
                || lastStatus == VadResult.SpeechStatus.VAD_SPEECH_DATA_END
                || lastStatus == VadResult.SpeechStatus.VAD_SPEECH_NO_VOICE;
    }

    private boolean isSpeechStarted() {
        return vadStart;
    }

    //进行检测
    @Override
    public DetectStatus detect(byte[] pcm, VadResult result) {
        if (!Utils.IsValidPcm(pcm) || null == result) {
            return DetectStatus.PARAM_INVALID;
        }

        if (!hasPendingAudio() && (null == pcm || pcm.length == 0)) {
            return DetectStatus.PARAM_INVALID;
        }

        // 默认状态
        result.setStatus(VadResult.SpeechStatus.VAD_SPEECH_NO_BEGIN);

        // vad检测
        VadResult.SpeechStatus curStatus = VadResult.SpeechStatus.VAD_SPEECH_NO_BEGIN;

        // With VAD off, detection still runs until speech starts; after that, chunks pass straight
        // through.
        if (this.config.isVadEnabled() == false && isSpeechStarted()) {//关闭挂起检测，不检测挂起
            /*
             * vad关闭且语音已开始时，直接回调 VAD_SPEECH_PROGRESS，空数据回调 VAD_SPEECH_DATA_END
             */
            result.setStatus(VadResult.SpeechStatus.VAD_SPEECH_PROGRESS);
            result.setAudio(pcm);
            if (pcm == null || pcm.length == 0) {
                result.setStatus(VadResult.SpeechStatus.VAD_SPEECH_DATA_END);
            }
            return DetectStatus.NONE;
        }

        if (isSpeechStarted()) {
            curStatus = VadResult.SpeechStatus.VAD_SPEECH_PROGRESS;
        } else {
            pcmBuffer.add(pcm);
        }

        // 空数据表示输入结束
        if (pcm == null || pcm.length == 0) {// 结束
            // An empty chunk makes the status terminal, so frameProcessor never sees it.
            lastStatus = VadResult.SpeechStatus.VAD_SPEECH_DATA_END;
        }

        // Once finished, the status repeats (a sync end repeats as end) and no more frames are
        // analysed.
        if (isSpeechFinished()) {//已结束，不再检测
            curStatus = (lastStatus == VadResult.SpeechStatus.VAD_SPEECH_BEGIN_END_SYNC)
                    ? VadResult.SpeechStatus.VAD_SPEECH_END : lastStatus;
        } else {
            //进行挂起检测
            FrameVadResult vadResult = frameProcessor.processBytes(pcm);

            // 语音开始
            if (vadResult.isSpeechBegin() && !this.vadStart) {

                this.vadStart = true;

                beginOffset = vadResult.getBeginOffset();

                curStatus = VadResult.SpeechStatus.VAD_SPEECH_BEGIN;
                // 开启语音增强器
                if (config.isEnhanceEnabled()) {
                    LeleLog.i("VadDetecterImpl", "vad detect find begin and new vadEnhancer");
                    enhancer = new VadEnhancer();
                }
            }

            // 语音结束，与开始同时发生时为同步结束
            if (vadResult.isSpeechEnd()) {
                // Begin and end in the same chunk become BEGIN_END_SYNC, which trimPendingAudio
                // still treats as a begin.
                if (VadResult.SpeechStatus.VAD_SPEECH_BEGIN == curStatus) {
                    curStatus = VadResult.SpeechStatus.VAD_SPEECH_BEGIN_END_SYNC;
                } else {
                    curStatus = VadResult.SpeechStatus.VAD_SPEECH_END;
                }
            }

            // 无语音
            if (vadResult.isNoVoice()) {
                // No-voice overrides any begin or end reported in the same call.
                curStatus = VadResult.SpeechStatus.VAD_SPEECH_NO_VOICE;
            }
        }
        // Stored before the audio is trimmed, because trimPendingAudio splices the buffer only
        // when lastStatus is BEGIN or BEGIN_END_SYNC.
        this.lastStatus = curStatus;

        // 语音增强
        if (config.isEnhanceEnabled() && null != enhancer) {//enhancer 语音增强
            // The enhancer fills result from the trimmed audio; on this path curStatus is not
            // written to result.
            enhancer.process(trimPendingAudio(pcm), config, result);
        } else {
            // 无语音增强，当语音有效时，直接把语音数据回掉
            result.setStatus(curStatus);
            result.setAudio(trimPendingAudio(pcm));
        }

        return DetectStatus.NONE;
    }

    @Override
    public DetectStatus reset(VadConfig config, RecordParam recordParam) {
        if (null == config) {
            return DetectStatus.PARAM_INVALID;
        }

        this.config = config;

        int bitsPerSample = 0;
        int sampleRate = 0;
        // 音频采样率，只支持16k 和 8k sample rate
        if (recordParam.getAudioEncoding() == 2) {
            bitsPerSample = 16;
            sampleRate = 16000;
        } else if (recordParam.getAudioEncoding() == 3) {
            bitsPerSample = 16;
            sampleRate = 8000;
        }

        // Milliseconds are rounded up to 10 ms hop frames: 800 gives 80, and 805 gives 81.
        int endSilenceLimit = (config.getSilenceTimeout() + 9) / 10;
        int startSilenceLimit = (config.getRecordTimeout() + 9) / 10;

        // 帧检测处理器
        if (null != frameProcessor) {
            frameProcessor = null;
            // At 16 kHz the processor gets a 2080-sample (130 ms) window, a 160-sample (10 ms) hop
            // and 13 frames per step. It also gets adapt rate 0.0025, the configured energy
            // threshold as its dB margin, a 0 dB minimum and smoothing weight 8. Both branches
            // build the same processor.
            frameProcessor = new VadFrameProcessor(bitsPerSample, sampleRate, startSilenceLimit, endSilenceLimit,
                    (int) (0.13 * sampleRate), (int) (sampleRate * 0.01), 13, 0.00250, config.getEnergyThreshold(),
                    0.0, 8);
        } else {
            frameProcessor = new VadFrameProcessor(bitsPerSample, sampleRate, startSilenceLimit, endSilenceLimit,
                    (int) (0.13 * sampleRate), (int) (sampleRate * 0.01), 13, 0.00250, config.getEnergyThreshold(),
                    0.0, 8);
        }
        // reset vad
        vadStart = false;
        lastStatus = VadResult.SpeechStatus.VAD_SPEECH_NO_BEGIN;

        // reset buffer
        beginOffset = -1;
        pcmBuffer.clear();

        // A new enhancer is made only when the next speech begins.
        enhancer = null;
        return DetectStatus.NONE;
    }
}
