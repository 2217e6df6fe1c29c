/*
 * Runs one speech recognition session on its own thread. It starts the recorder, feeds each
 * recorded chunk through a voice-activity detector, and passes detected speech to a Recognizer
 * that it creates on the first speech event. setTask must be called before start, since run relies
 * on the task, detector and event sink that it creates. Recorder, detector and recognizer events
 * all go outward through the sink, and per-request timing records are flushed as one TalkReport
 * when the session finishes.
 */
package com.synenix.sdk.proguard;

import android.util.SparseArray;

import com.synenix.audio.recog.RecogListener;
import com.synenix.audio.recog.RecogParam;
import com.synenix.audio.recog.Recognizer;
import com.synenix.audio.record.RecordParam;
import com.synenix.audio.spect.SpectResult;
import com.synenix.audio.vad.VadDetecter;
import com.synenix.audio.vad.VadResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.a.PickRecord;
import com.synenix.sdk.a.TalkReport;
import com.synenix.sdk.speech.BundleParam;
import com.synenix.sdk.speech.RecognizerListener;
import com.synenix.sdk.speech.UnderstanderResult;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

/**
 * 语音任务执行器 .
 */
public class SpeechWorker extends Thread implements RecogListener {
	/**
	 * Written by cancel or markStop on a caller thread and polled by run, hence volatile, so the
	 * worker sees the change without locking.
	 */
	private volatile boolean cancelled = false;
	private volatile boolean stopRequested = false;

	private VadDetecter vadDetector = null;
	private Recognizer recognizer = null;
	private BundleParam task = null;
	private UnderstanderListenerHandler sink = null;
	private RecordBuffer audioRecorder = RecordBuffer.getInstance();
	/**
	 * Timing records keyed by request id: onReportRequestData and onReportResponseData fill them,
	 * and flushReports empties them.
	 */
	private SparseArray<PickRecord> pendingReports = new SparseArray<>();
	
	private ErrorCode lastError = ErrorCode.NONE;
	/**
	 * Ids whose request was reported but whose response has not arrived; any left at flush time
	 * mark a lost packet.
	 */
	private Set<Integer> pendingIds = new HashSet<>();
	private long uid;
	private long startTime = 0;
	private long stopTime = 0;
	
	/**
	 * Only the exact value recog_continous selects continuous mode; a missing key defaults to
	 * recog_discontinous.
	 */
	private boolean isContinuous() {
		String recogType = task.getString("recog_type",
				"recog_discontinous");
		return recogType.equals("recog_continous");
	}

	private boolean isVadEnabled() {
		return task.getBoolean("vad_enable", "true");
	}

	/**
	 * In continuous mode the detector is reset for the next utterance and true keeps the run loop
	 * going; otherwise false ends the loop after this utterance.
	 */
	private boolean resetVad() {
		if (isContinuous()) {
			vadDetector.reset(
					(VadConfig) task.getSerializable("VAD_PARAM"),
					(RecordParam) task.getSerializable("RECORD_PARAM"));
			return true;
		}	
		return false;
	}
	
	/**
	 * Example: requests 1, 2 and 3 are reported, responses arrive only for 1 and 3, and there is
	 * no prior error, so pendingIds holds 2 and the report carries LOST_MIDDLE_PACKAGE with
	 * queryNum 3. A recorded error such as RECORD_VOICE_NOT_ENOUGH takes precedence.
	 */
	private void flushReports() {
		int size = pendingReports.size();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < size; i++) {
			builder.append(pendingReports.valueAt(i).toString());
			if(i != size - 1) {
				builder.append("|");
			}
		}
		pendingReports.clear();
		
		TalkReport report = new TalkReport();
		String errorCode;
		if (!pendingIds.isEmpty() && lastError == ErrorCode.NONE) 
			errorCode = ErrorCode.LOST_MIDDLE_PACKAGE.name();
		else 
			errorCode = lastError.name();
		report.setErrorCode(errorCode);
		// The records are joined with | and URL-encoded, so their = and & separators survive
		// inside the TalkReport text.
		report.setVoiceData(URLEncoder.encode(builder.toString()));
		report.setStartTalkTime(startTime);
		report.setStopTalkTime(stopTime);
		report.setUid(uid);
		RecogParam recogParam = (RecogParam) task
				.getSerializable("RECOG_PARAM");
		report.setMode(recogParam.getSpeechMode());
		report.setQueryNum(size);
		sink.postEvent(report);
		pendingIds.clear();
	}
	
	/**
	 * Returns PARAM_INVALID without touching state if either argument is null; the detector type
	 * depends on vad_enable, which defaults to true.
	 */
	public ErrorCode setTask(BundleParam inTask, RecognizerListener listener) {
		if (inTask == null || listener == null) {
			LeleLog.e("UnderstanderWorker", "setTask error:"+ErrorCode.PARAM_INVALID);
			return ErrorCode.PARAM_INVALID;
		}
		this.task = inTask;
		this.vadDetector = new VadDetectorFactory()
				.createDetector(isVadEnabled());
		sink = new UnderstanderListenerHandler(listener);
		return ErrorCode.NONE;
	}

	/**
	 * Polls every 50 ms until the recognizer reports termination or the task is cancelled. With no
	 * recognizer it falls straight through, and finishTask then reports RECORD_VOICE_NOT_ENOUGH.
	 */
	protected void waitUntilDone() {
		while (hasRecognizer() && !isTaskTerminated() && !this.isCancelled())
			Utils.SleepCatchException(50);
		finishTask();
	}

	protected void appendVoice(byte[] voice, SpectResult spect) {
		if (hasRecognizer())
			recognizer.appendVoice(voice, spect, false, true);
	}

	/**
	 * Each handler's return value decides whether run keeps looping: false after a finished
	 * utterance in discontinuous mode, after data end, or for an unknown status.
	 */
	protected boolean handleVadResult(VadResult vadResult) {
		switch (vadResult.getStatus()) {
		case VAD_SPEECH_NO_BEGIN:
			return handleVadNoBegin();
		case VAD_SPEECH_BEGIN:
			return handleVoiceBegin(vadResult.getAudio(), vadResult.getSpect());
		case VAD_SPEECH_PROGRESS:
			return handleVoiceProgress(vadResult.getAudio(), vadResult.getSpect());
		case VAD_SPEECH_END:
			return handleVoiceEnd(vadResult.getAudio(), vadResult.getSpect());
		case VAD_SPEECH_BEGIN_END_SYNC:
			return handleBeginEndSync(vadResult.getAudio(), vadResult.getSpect());
		case VAD_SPEECH_NO_VOICE:
			return this.handleNoVoice();
		case VAD_SPEECH_DATA_END:
			return handleDataEnd();
		default:
			LeleLog.printNecessityLog("UnderstanderWorker",
					"handleResult speech unknown");
			return false;
		}
	}

	/**
	 * Blocks the caller until run has exited, because it joins the worker thread; the flag is set
	 * first so the loop sees it on its next pass.
	 */
	public void cancel() {
		LeleLog.printNecessityLog("UnderstanderWorker", "cancel");
		this.cancelled = true;
		this.audioRecorder.cancelRecord();
		try {
			if (this.isAlive())
				this.join();
		} catch (InterruptedException e) {
			LeleLog.printException("UnderstanderWorker", e);
		}
	}

	/**
	 * Speech began and ended within one chunk. With VAD on, the listener gets start and stop
	 * together, and in these calls the third appendVoice flag marks a begin and the fourth an end.
	 */
	public boolean handleBeginEndSync(byte[] voice, SpectResult spect) {
		LeleLog.i("UnderstanderWorker", "onVoiceBeginEndSync");
		if (isVadEnabled()) {
			sink.postStart();
			sink.postStop();
		}
		if (!hasRecognizer()) {
			LeleLog.i("UnderstanderWorker", "onVoiceBeginEndSync recoginizer start");
			recognizer = new Recognizer(task, this);
		}
		recognizer.appendVoice(voice, spect, true, true);
		return resetVad();
	}	

	/**
	 * Only records the request. run sees the flag after its next detectVad call, forwards that
	 * last chunk to the recognizer and leaves the loop.
	 */
	public synchronized void markStop() {
		LeleLog.printNecessityLog("UnderstanderWorker", "stopToRecog");
		stopTime = System.currentTimeMillis();
		this.stopRequested = true;
	}

	/**
	 * Relies on a recognizer already created by an earlier begin event.
	 */
	public boolean handleVoiceEnd(byte[] voice, SpectResult spect) {
		LeleLog.i("UnderstanderWorker", "onVoiceEnd");
		if (isVadEnabled()) {
			sink.postStop();
		}
		recognizer.appendVoice(voice, spect, false, true);
		return resetVad();
	}

	public boolean handleNoVoice() {
		LeleLog.i("UnderstanderWorker", "onNoVoiceFound");
		if (isVadEnabled()) {
			sink.postCancel();
		}
		return resetVad();
	}

	/**
	 * Middle chunks pass with both flags false and always keep the loop running.
	 */
	public boolean handleVoiceProgress(byte[] voice, SpectResult spect) {
		LeleLog.i("UnderstanderWorker", "onVoiceProgress");
		recognizer.appendVoice(voice, spect, false, false);
		return true;
	}

	public boolean handleDataEnd() {
		LeleLog.i("UnderstanderWorker", "onRecordDataEnd");
		return false;
	}

	/**
	 * Creates the recognizer on the first speech start and reuses it for later utterances in
	 * continuous mode.
	 */
	public boolean handleVoiceBegin(byte[] voice, SpectResult spect) {
		sink.postStart();
		if (!hasRecognizer()) {
			LeleLog.i("UnderstanderWorker", "onVoiceBegin");
			recognizer = new Recognizer(task, this);
		}
		recognizer.appendVoice(voice, spect, true, false);
		return true;
	}

	public boolean handleVadNoBegin() {
		LeleLog.i("UnderstanderWorker", "onVadVoiceNoBegin");
		return true;
	}

	/**
	 * If the recorder fails to start, the listener gets RECORDER_DEVICE_START_FAILED and the
	 * method returns false. On success the detector is reset with the task's VAD and record
	 * parameters before any chunk is read.
	 */
	protected synchronized boolean startRecording() {
		LeleLog.printNecessityLog("UnderstanderWorker", "prepare audioRecord start");
		StartState startState = this.audioRecorder.startRecord(this.sink,
				(RecordParam) task.getSerializable("RECORD_PARAM"));
		if (startState != StartState.NONE) {
			sink.postError(ErrorCode.RECORDER_DEVICE_START_FAILED);
			LeleLog.e("UnderstanderWorker", "prepare recorder start error " + startState);
			return false;
		}
		LeleLog.d("UnderstanderWorker", "onRecordStart ");
		sink.postRecordStart();
		LeleLog.printNecessityLog("UnderstanderWorker", "prepare detecter start");
		vadDetector.reset((VadConfig) task.getSerializable("VAD_PARAM"), (RecordParam) task.getSerializable("RECORD_PARAM"));
		return true;
	}

	protected void stopRecorder() {
		if (!this.audioRecorder.isStopped())
			this.audioRecorder.stopRecord();
	}

	protected boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Stops the recorder and lets the recognizer finish, or reports that no speech reached it. It
	 * then always posts speech end and the session report, in that order.
	 */
	protected void finishTask() {
		stopRecorder();
		if (hasRecognizer()) {
			this.recognizer.finish();
			recognizer = null;
		} else {
			LeleLog.e("UnderstanderWorker", "finish error:" + ErrorCode.RECORD_VOICE_NOT_ENOUGH);
			lastError = ErrorCode.RECORD_VOICE_NOT_ENOUGH;
			this.sink.postError(ErrorCode.RECORD_VOICE_NOT_ENOUGH);
		}
		sink.postSpeechEnd();
		LeleLog.printNecessityLog("UnderstanderWorker", "finish over");
		flushReports();
	}

	/**
	 * Dereferences the recognizer, so callers check hasRecognizer first, as run and waitUntilDone
	 * do.
	 */
	protected boolean isTaskTerminated() {
		return this.recognizer.isCurrentTaskTermination();
	}

	protected boolean hasRecognizer() {
		return this.recognizer != null;
	}

	protected boolean isUserStopped() {
		return this.stopRequested;
	}

	/**
	 * Each non-null chunk is posted to the listener with its volume before detection; the detector
	 * still runs when readData returns null.
	 */
	protected VadResult detectVad() {
		byte[] originData = this.audioRecorder.readData();
		if (originData != null) {
			int sound = Utils.GetWavVolume(originData);
			sink.postAudioChunk(originData, sound);
		}
		if (stopRequested) {
			LeleLog.printNecessityLog("UnderstanderWorker",
					"vadDetectFromRecord userStop onRecordEnd");
			sink.postRecordStop();
		}
		VadResult vadResult = new VadResult();
		this.vadDetector.detect(originData, vadResult);
		return vadResult;
	}

	@Override
	public void onError(ErrorCode error) {
		this.lastError = error;
		sink.postError(error);
	}

	/**
	 * Each request creates a record and marks its id pending; the device id from the latest
	 * request becomes the report uid.
	 */
	@Override
	public void onReportRequestData(int id, long deveiceId, long requestTime) {
		PickRecord report = new PickRecord();
		report.setPickId(id);
		report.setRequestTime(requestTime);
		pendingReports.put(id, report);
		this.uid = deveiceId;
		pendingIds.add(id);
	}
	
	/**
	 * A response for an unknown id only clears that id from pendingIds.
	 */
	@Override
	public void onReportResponseData(int id, long responseTime, int errNum) {
		pendingIds.remove(id);
		PickRecord report = pendingReports.get(id);
		if(report != null) {
			report.setErrNum(errNum);
			report.setResponseTime(responseTime);
		}
	}
	
	@Override
	public void onResult(UnderstanderResult result) {
		sink.postResult(result);
	}

	@Override
	public void onVadRecording(byte[] data, boolean vadRecent,
			boolean vadEndFrame, long audioDuration) {
		sink.postTimedAudioChunk(data, vadRecent, vadEndFrame, audioDuration);
	}
	
	/**
	 * A startup failure posts only speech end and skips finishTask, so no report is flushed.
	 * Inside the loop, a cancel, or recognizer termination in discontinuous mode, ends the session
	 * at once. Otherwise each chunk is either sent as the last voice after a user stop or
	 * dispatched by VAD status.
	 */
	@Override
	public void run() {
		startTime = System.currentTimeMillis();
		if (!startRecording()) {
			sink.postSpeechEnd();
			return;
		}
		boolean bloop = true;
		while (bloop) {
			if (isCancelled()) {
				LeleLog.printNecessityLog("UnderstanderWorker", "run loop user cancel");
				finishTask();
				return;
			}
			// Continuous mode skips this check, so only a cancel, a user stop or a handler
			// returning false ends its loop.
			if (!isContinuous() && hasRecognizer()) {
				if (isTaskTerminated()) {
					LeleLog.printNecessityLog("UnderstanderWorker", "run loop isTaskTermination");
					finishTask();
					return;
				}
			}
			VadResult vadResult = detectVad();
			if (isUserStopped()) {
				LeleLog.printNecessityLog("UnderstanderWorker", "run loop isUserStop");
				LeleLog.printNecessityLog("UnderstanderWorker",
						"run loop send last voice after stopRecord with time "
								+ (System.currentTimeMillis() - stopTime)
								+ " ms");
				appendVoice(vadResult.getAudio(),
						vadResult.getSpect());
				break;
			}
			bloop = handleVadResult(vadResult);
		}
		LeleLog.i("UnderstanderWorker", "onVadVoiceNoBegin while Stop--------------");
		// The recorder is stopped before waiting, so recording ends while the recognizer
		// completes.
		stopRecorder();
		waitUntilDone();
	}
}
