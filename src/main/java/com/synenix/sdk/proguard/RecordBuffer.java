/*
 * Singleton that records from a RecordDevice on a pool thread and hands the audio to a consumer in
 * blocks. recordLoop calls readFromDevice until stopped, and appendBuffer adds the bytes to an
 * okio Buffer and wakes a reader once a block is there. readData waits for a block (3200 bytes, or
 * what is left of a local test file), a stop or a cancel, and then drains everything. The Buffer
 * object is the monitor for both buffer and bufferedSize. startRecord starts the thread;
 * stopRecord ends the loop and wakes waiting readers.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.record.LocalAudioDevice;
import com.synenix.audio.record.RecordDevice;
import com.synenix.audio.record.RecordParam;
import com.synenix.common.LeleLog;
import com.synenix.common.ThreadPoolAssistant;
import com.synenix.common.Utils;
import com.synenix.common.VoiceTestUtils;
import com.synenix.sdk.ErrorCode;

import java.util.Arrays;

import okio.Buffer;

/**
 * 录音数据缓存区
 */
public class RecordBuffer {
    private RecordDevice recordDevice = null;
    private int minBufferSize = 0;
    /**
     * Volatile because the record thread reads it while other threads set it.
     */
    private volatile boolean stopped = false;
    // 是否取消录音
    private volatile boolean cancelled = false;

    //录音缓存区，包含缓存数据大小
    private Buffer buffer = new Buffer();
    private int bufferedSize = 0;
    //异常计数
    private int errorCount = 0;

    // listener
    private UnderstanderListenerHandler listener;
    RecordParam recordParam = new RecordParam();


    static class SingletonHolder {
        private static final RecordBuffer INSTANCE = new RecordBuffer();
    }

    public synchronized static RecordBuffer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RecordBuffer() {
        this.recordDevice = VoiceTestUtils.isTestEnabled() ? LocalAudioDevice.getInstance() : RecordDeviceFactory.getRecordDevice();
    }

    /**
     * 将录音数据写入缓冲
     */
    private void appendBuffer(byte[] data) {
        synchronized (this.buffer) {
            this.buffer.write(data);
            this.bufferedSize += data.length;
            // Readers are woken only once a whole block has collected, and notify wakes a single
            // waiter.
            if (this.bufferedSize >= getBlockSize()) {
                this.buffer.notify();
            }
        }
    }

    private void resetFlags() {
        stopped = false;
        cancelled = false;
    }

    private void readFromDevice() {
        if (!stopped) {
            byte[] data = new byte[minBufferSize];
            int ret = recordDevice.read(data, 0, data.length);
            if (ret > 0) {
                // A short read is copied to its exact length so no zero padding enters the buffer.
                appendBuffer(ret < data.length ? Arrays.copyOf(data, ret) : data);
                errorCount = 0;
            } else {
                LeleLog.e("RecordBuffer", "AudioRecord read ret:" + ret + "audioRecordErrorCount:" + errorCount);
                // For a local test device a failed read returns at once, without sleeping or
                // counting.
                if (recordDevice instanceof LocalAudioDevice) {
                    //本地测试文件
                    return;
                }
                //出错睡眠50ms，继续循环
                Utils.SleepCatchException(50);
                errorCount += 1;
                // After six failures in a row, every further failure posts an error; one good read
                // sets the count back to 0.
                if (errorCount > 5 && listener != null) {
                    listener.postError(ErrorCode.AUDIO_DEVICE_ERROR);
                }
            }
        }
    }

    private void recordLoop() {
        while (!stopped) {
            readFromDevice();
        }
        errorCount = 0;
    }

    /**
     * 返回每次读取的数据块大小
     */
    private int getBlockSize() {
        if (recordDevice instanceof LocalAudioDevice) {
            //由于本地录音文件数据可能比较小，满足条件直接返回。
            int limitedSize = 3200;
            int restSize = ((LocalAudioDevice) (recordDevice)).getRestSize();
            // With 1000 bytes left the block is 1000; with 0 left it is back to 3200.
            return restSize < limitedSize && restSize != 0 ? restSize : limitedSize;
        }
        return 3200;
    }

    /**
     * 开启录音线程
     */
    public synchronized StartState startRecord(UnderstanderListenerHandler listenerHandler, RecordParam recordParam) {
        if (recordParam.getRecordDevice() != null) {
            recordDevice = recordParam.getRecordDevice();
        }
        this.listener = listenerHandler;
        recordDevice.stop();
        resetFlags();
        // What the last recording's read thread appended after its stop is not this recording's.
        synchronized (this.buffer) {
            this.buffer.clear();
            this.bufferedSize = 0;
        }
        this.recordParam = recordParam;
        int ret = recordDevice.start(recordParam);
        if (ret != 0) {
            LeleLog.e("RecordBuffer", "record start failed");
            return StartState.STATE_FAILED;
        }
        // Queried only after a successful start; it sizes each device read.
        minBufferSize = recordDevice.getMinBufferSize();
        errorCount = 0;
        ThreadPoolAssistant.execute(new Runnable() {
            @Override
            public void run() {
                recordLoop();
            }
        });
        return StartState.NONE;
    }

    /**
     * 从录音Buffer中读取数据
     */
    public byte[] readData() {
        synchronized (this.buffer) {
            // The loop rechecks its condition after each wakeup. cancelRecord sets its flag
            // without notifying, so a waiting reader sees it only at its next wakeup.
            while (bufferedSize < getBlockSize() && !stopped && !cancelled) {
                try {
                    this.buffer.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Everything buffered is returned. That can be more than a block, or less, even empty,
            // after a stop or cancel.
            byte[] data = this.buffer.readByteArray();
            this.buffer.clear();
            this.bufferedSize = 0;
            return data;
        }
    }

    public synchronized void stopRecord() {
        stopped = true;
        LeleLog.printNecessityLog("RecordBuffer", "stop status   :" + stopped);
        synchronized (this.buffer) {
            // Wakes all waiting readers so they return what is left.
            this.buffer.notifyAll();
        }
        recordDevice.stop();
    }

    public boolean isStopped() {
        return stopped;
    }

    // 取消录音
    public void cancelRecord() {
        cancelled = true;
        LeleLog.printNecessityLog("RecordBuffer", "cancelRecord status   :" + cancelled);
    }
}
