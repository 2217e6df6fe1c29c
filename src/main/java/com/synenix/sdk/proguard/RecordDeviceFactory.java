/*
 * Supplies the recording device: each getRecordDevice call builds a new microphone reader around
 * AudioRecord. start opens the recorder, read pulls audio from it, and stop or stopProcess closes
 * it. read gives -1 until a start has succeeded.
 */
package com.synenix.sdk.proguard;

import android.media.AudioRecord;

import com.synenix.audio.record.RecordDevice;
import com.synenix.audio.record.RecordParam;
import com.synenix.common.LeleLog;

/**
 * 录音设备工厂：默认设备为麦克风（AudioRecord）
 */
class RecordDeviceFactory {
	private static final String TAG = "RecordDeviceFactory";

	public static RecordDevice getRecordDevice() {
		return new MicRecordDevice();
	}

	/**
	 * Reads 16-bit PCM from the microphone with the source, rate, channel and encoding of the
	 * RecordParam.
	 */
	static class MicRecordDevice implements RecordDevice {
		private AudioRecord audioRecord = null;
		/**
		 * Stays at 3200 when getMinBufferSize reports an error or zero; otherwise start replaces
		 * it with the reported size.
		 */
		private int minBufferSize = 3200;

		@Override
		public synchronized int start(RecordParam conf) {
			// Releases any recorder left from an earlier start, so a second start does not leave
			// two open.
			stopProcess();
			int size = AudioRecord.getMinBufferSize(conf.getFrequence(), conf.getChannelConfig(),
					conf.getAudioEncoding());
			if (size > 0) {
				minBufferSize = size;
			}
			try {
				// The buffer is twice the minimum, e.g. 3200 bytes gives 6400.
				audioRecord = new AudioRecord(conf.getAudioSource(), conf.getFrequence(),
						conf.getChannelConfig(), conf.getAudioEncoding(), minBufferSize * 2);
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					LeleLog.e(TAG, "AudioRecord not initialized");
					stopProcess();
					return -1;
				}
				audioRecord.startRecording();
			} catch (RuntimeException e) {
				LeleLog.printException(TAG, e);
				stopProcess();
				return -1;
			}
			return 0;
		}

		@Override
		public int read(byte[] buffer, int offset, int length) {
			// read is not synchronized, so the field is read once and the same recorder is both
			// checked and used.
			AudioRecord record = audioRecord;
			if (record == null) {
				return -1;
			}
			return record.read(buffer, offset, length);
		}

		@Override
		public synchronized void stop() {
			// Only a recorder that is recording is stopped; stopProcess calls this before release.
			if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
			}
		}

		@Override
		public synchronized void stopProcess() {
			if (audioRecord != null) {
				stop();
				audioRecord.release();
				audioRecord = null;
			}
		}

		@Override
		public int getMinBufferSize() {
			return minBufferSize;
		}
	}
}
