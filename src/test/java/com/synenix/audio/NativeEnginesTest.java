/*
 * These tests run the audio SDK with its native libraries unable to load. Each init call, for the
 * wake-word, isolated-word and local recognisers and for the local synthesiser, must report
 * JNILIB_LOAD_FAILED. A later start or synthText call must then report LOCAL_ENGINE_UNINITIALIZED.
 * Codes from both the init callbacks and the job listeners go into one list, which is cleared
 * between the two phases so each assertion sees only that phase's codes. Every assertion follows
 * its call with no waiting, so the errors are delivered before the call returns.
 */
package com.synenix.audio;

import com.synenix.audio.recog.HeyLocalTask;
import com.synenix.audio.recog.IsolatedWordTask;
import com.synenix.audio.recog.LocalRecogTask;
import com.synenix.audio.recog.RecogListener;
import com.synenix.audio.recog.RecogParam;
import com.synenix.audio.synth.LocalSynth;
import com.synenix.audio.synth.TtsParam;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.helper.ErrorCallback;
import com.synenix.sdk.helper.HeyInitHelper;
import com.synenix.sdk.helper.IsolatedInitHelper;
import com.synenix.sdk.helper.VoySwiftInitHelper;
import com.synenix.sdk.proguard.TtsCallback;
import com.synenix.sdk.speech.BundleParam;
import com.synenix.sdk.speech.UnderstanderResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The native engines are not in the repository (the cloud upload's BroadVoice32 encoder has a
 * stand-in): each job runs up to its native call and takes the code's own path for a library that
 * did not load.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeEnginesTest {
	/**
	 * JUnit builds a new test instance per method, so the list starts empty in each test.
	 */
	private final List<ErrorCode> errors = new ArrayList<ErrorCode>();
	private final ErrorCallback initCallback = new ErrorCallback() {
		@Override
		public void onError(ErrorCode error) {
			errors.add(error);
		}
	};
	/**
	 * Only onError is recorded, so a recogniser that reached recognition would be caught only by a
	 * missing error code.
	 */
	private final RecogListener recogListener = new RecogListener() {
		@Override public void onResult(UnderstanderResult result) { }
		@Override public void onError(ErrorCode error) { errors.add(error); }
		@Override public void onReportRequestData(int type, long reportTime, long dataSize) { }
		@Override public void onReportResponseData(int type, long reportTime, int firstTime) { }
		@Override public void onVadRecording(byte[] audio, boolean isBeginning, boolean isEnd, long duration) { }
	};

	@Test
	public void wakeWordAndLocalRecognisersStayUninitialised() {
		// No model data is handed to any engine, so init gets no further than loading its library.
		List<byte[]> noResources = Collections.emptyList();
		HeyLocalTask.init(noResources, new HeyInitHelper(), initCallback);
		IsolatedWordTask.init(noResources, new IsolatedInitHelper(), initCallback);
		LocalRecogTask.init(noResources, new VoySwiftInitHelper(), initCallback);
		// nCopies(3, …) requires exactly three reports, one per init call, with no other code
		// among them.
		assertEquals(Collections.nCopies(3, ErrorCode.JNILIB_LOAD_FAILED), errors);

		BundleParam task = new BundleParam();
		// Each start takes its recognition settings from this bundle under "RECOG_PARAM", here a
		// default RecogParam.
		task.putSerializable("RECOG_PARAM", new RecogParam());
		errors.clear();
		// start both returns -1 and reports through the listener; the listener reports are counted
		// below.
		assertEquals(-1, HeyLocalTask.getInstance().start(task, recogListener));
		assertEquals(-1, IsolatedWordTask.getInstance().start(task, recogListener));
		// The local recogniser is built directly, while the other two come from getInstance.
		assertEquals(-1, new LocalRecogTask().start(task, recogListener));
		assertEquals(Collections.nCopies(3, ErrorCode.LOCAL_ENGINE_UNINITIALIZED), errors);
	}

	@Test
	public void speakingAReplyReportsTheUninitialisedSynthesizer() {
		TtsParam param = new TtsParam();
		LocalSynth.init(Collections.<byte[]>emptyList(), param, initCallback);
		// The synthesiser's init reports the same load failure as the recognisers.
		assertEquals(Collections.singletonList(ErrorCode.JNILIB_LOAD_FAILED), errors);

		errors.clear();
		new LocalSynth(param).synthText("客厅灯已打开", new TtsCallback() {
			@Override
			public boolean onAudioData(int err, int progress, byte[] audio, int length) {
				return false;
			}

			@Override
			public void onError(ErrorCode error) {
				errors.add(error);
			}
		});
		// One report is expected, and it is already in the list when synthText returns.
		assertEquals(Collections.singletonList(ErrorCode.LOCAL_ENGINE_UNINITIALIZED), errors);
	}
}
