package com.synenix.audio;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A spoken command as the microphone would give it (16 kHz, 16-bit mono PCM): a quiet room, a
 * voiced utterance (a 140 Hz voice with harmonics and syllable-rate loudness changes) and quiet
 * again. After the samples the microphone keeps giving room noise.
 */
public final class SpeechSamples {
	public static final int RATE = 16000;

	private SpeechSamples() {
	}

	public static byte[] command(int silenceBeforeMs, int speechMs, int silenceAfterMs) {
		int before = RATE * silenceBeforeMs / 1000;
		int speech = RATE * speechMs / 1000;
		int after = RATE * silenceAfterMs / 1000;
		byte[] pcm = new byte[(before + speech + after) * 2];
		java.util.Random noise = new java.util.Random(7);
		for (int i = 0; i < before + speech + after; i++) {
			double value = noise.nextGaussian() * 20;
			if (i >= before && i < before + speech) {
				double t = (i - before) / (double) RATE;
				double envelope = 0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * t);
				double voice = 0;
				for (int h = 1; h <= 5; h++) {
					voice += Math.sin(2 * Math.PI * 140 * h * t) / h;
				}
				value += 6000 * envelope * voice;
			}
			short sample = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
			pcm[2 * i] = (byte) (sample & 0xff);
			pcm[2 * i + 1] = (byte) ((sample >> 8) & 0xff);
		}
		return pcm;
	}

	/** Robolectric's AudioRecord reads these samples, then room noise. */
	public static void feedMicrophone(final byte[] pcm) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int position = 0;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				synchronized (this) {
					for (int i = 0; i < sizeInBytes; i++) {
						audioData[offsetInBytes + i] = position < pcm.length ? pcm[position++] : (byte) ((i % 2 == 0) ? 3 : 0);
					}
				}
				try {
					// a microphone delivers in real time
					Thread.sleep(sizeInBytes * 1000L / (RATE * 2));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return sizeInBytes;
			}
		});
	}
}
