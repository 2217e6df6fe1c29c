/*
 * Reads text-to-speech settings from the BundleParam map, falling back to a default voice and to
 * stream type 5.
 */
package com.synenix.audio.synth;

import com.synenix.sdk.speech.BundleParam;

public class TtsParam extends BundleParam {

	public static final String TTS_DEFAULT_VOICE = "xiaokun";
	private int streamType = 5;

	/**
	 * Builds "speaker=tts.cloud.<voice>" followed by ",key=value" for every map entry, so
	 * voice_name appears twice when it is set, e.g. "speaker=tts.cloud.a,voice_name=a".
	 */
	public String getCloudConfig() {
		StringBuilder cloudConfig = new StringBuilder("speaker=tts.cloud."
				+ getString("voice_name", TTS_DEFAULT_VOICE));

		for (String key : getMap().keySet()) {
			cloudConfig.append("," + key + "=" + getString(key, ""));
		}

		return cloudConfig.toString();
	}

	public String getSpeaker() {
		return getString("voice_name", TTS_DEFAULT_VOICE);
	}

	public int getStreamType() {
		streamType = getInt("tts_stream_type", 5);
		return streamType;
	}
}
