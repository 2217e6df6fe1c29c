/*
 * Drives the energy detector from VadDetectorFactory with synthetic speech cut into 100 ms chunks.
 * It checks where the detector reports the start and end of speech and the status between them.
 * With silence alone, the test expects a no-voice status once the record timeout passes. Each
 * chunk gets a fresh VadResult, so a list index is a chunk number.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.SpeechSamples;
import com.synenix.audio.record.RecordParam;
import com.synenix.audio.vad.VadDetecter;
import com.synenix.audio.vad.VadResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VadDetectorTest {
	private static final int CHUNK = 3200; // 100 ms, as RecordBuffer hands it on

	private List<VadResult> detect(VadDetecter detector, byte[] pcm) {
		List<VadResult> results = new ArrayList<VadResult>();
		// copyOfRange pads with zeros when offset + CHUNK passes the end, so a trailing partial
		// chunk still reaches the detector as 3200 bytes.
		for (int offset = 0; offset < pcm.length; offset += CHUNK) {
			VadResult result = new VadResult();
			assertEquals(DetectStatus.NONE, detector.detect(Arrays.copyOfRange(pcm, offset, offset + CHUNK), result));
			results.add(result);
		}
		return results;
	}

	private int first(List<VadResult> results, VadResult.SpeechStatus status) {
		for (int i = 0; i < results.size(); i++) {
			if (results.get(i).getStatus() == status) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void energyVadFindsTheBeginAndEndOfARecordedCommand() {
		// 600 ms quiet, 1.5 s speech, 1.5 s quiet
		byte[] pcm = SpeechSamples.command(600, 1500, 1500);
		VadDetecter detector = new VadDetectorFactory().createDetector(true);
		assertEquals(DetectStatus.NONE, detector.reset(new VadConfig(), new RecordParam()));

		List<VadResult> results = detect(detector, pcm);
		int begin = first(results, VadResult.SpeechStatus.VAD_SPEECH_BEGIN);
		int end = first(results, VadResult.SpeechStatus.VAD_SPEECH_END);
		// Speech starts at chunk 6 (600 ms) and stops at chunk 21 (2.1 s). The begin may come one
		// chunk early or up to three late, and the end up to 1.1 s after the speech stops.
		assertTrue("begin at chunk " + begin, begin >= 5 && begin <= 9);
		assertTrue("end at chunk " + end, end > 20 && end <= 32);
		for (int i = 0; i < begin; i++) {
			assertEquals(VadResult.SpeechStatus.VAD_SPEECH_NO_BEGIN, results.get(i).getStatus());
			assertNull(results.get(i).getAudio());
		}
		for (int i = begin + 1; i < end; i++) {
			assertEquals(VadResult.SpeechStatus.VAD_SPEECH_PROGRESS, results.get(i).getStatus());
		}
		// the begin hands on the buffered lead-in: at least its own chunk, and from before the
		// speech started
		byte[] lead = results.get(begin).getAudio();
		assertNotNull(lead);
		assertTrue(lead.length > CHUNK);
	}

	@Test
	public void energyVadReportsNoVoiceWhenNobodySpeaks() {
		VadConfig config = new VadConfig();
		config.setRecordTimeout(1000);
		VadDetecter detector = new VadDetectorFactory().createDetector(true);
		detector.reset(config, new RecordParam());

		List<VadResult> results = detect(detector, SpeechSamples.command(2000, 0, 0));
		int noVoice = first(results, VadResult.SpeechStatus.VAD_SPEECH_NO_VOICE);
		// With a 1000 ms timeout the no-voice status is expected near the tenth 100 ms chunk,
		// anywhere from chunk 9 to 12.
		assertTrue("no voice at chunk " + noVoice, noVoice >= 9 && noVoice <= 12);
		assertEquals(-1, first(results, VadResult.SpeechStatus.VAD_SPEECH_BEGIN));
	}
}
