/*
 * Each post method wraps one recognizer event in a Message with a fixed what code from 0 to 10 and
 * hands it to dispatchMessage. onMessage switches on the same code, calls the matching
 * RecognizerListener method and casts obj back to the type its post method stored. Audio travels
 * in an AudioChunk, so its bytes and flags stay together as one object.
 */
package com.synenix.sdk.proguard;

import android.os.Message;

import com.synenix.handler.MessageDispatcher;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.a.TalkReport;
import com.synenix.sdk.speech.RecognizerListener;
import com.synenix.sdk.speech.UnderstanderResult;

/**
 * Turns each worker event into a Message for the recognizer listener, so the listener hears it on
 * the thread that created this handler. The post* codes and the onMessage cases stay paired.
 */
class UnderstanderListenerHandler extends MessageDispatcher {
	/**
	 * Holds one audio event: code 8 fills volume, while code 9 fills the begin/end flags and the
	 * timestamp.
	 */
	static class AudioChunk {
		byte[] data;
		int volume;
		boolean isBeginning;
		boolean isEnd;
		long timestamp;

		AudioChunk(byte[] data) {
			// The bytes are copied, so the caller may reuse its buffer after posting; null data
			// stays null.
			if (data != null) {
				this.data = new byte[data.length];
				System.arraycopy(data, 0, this.data, 0, data.length);
			}
		}
	}

	public UnderstanderListenerHandler(RecognizerListener listener) {
		super(listener);
	}

	private void post(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		dispatchMessage(msg);
	}

	public void postRecordStart() {
		post(0, null);
	}

	public void postRecordStop() {
		post(1, null);
	}

	public void postStart() {
		post(2, null);
	}

	public void postStop() {
		post(3, null);
	}

	public void postCancel() {
		post(4, null);
	}

	public void postSpeechEnd() {
		post(5, null);
	}

	public void postError(ErrorCode error) {
		post(6, error);
	}

	public void postResult(UnderstanderResult result) {
		post(7, result);
	}

	public void postAudioChunk(byte[] data, int volume) {
		AudioChunk chunk = new AudioChunk(data);
		chunk.volume = volume;
		post(8, chunk);
	}

	public void postTimedAudioChunk(byte[] data, boolean isBeginning, boolean isEnd, long timestamp) {
		AudioChunk chunk = new AudioChunk(data);
		chunk.isBeginning = isBeginning;
		chunk.isEnd = isEnd;
		chunk.timestamp = timestamp;
		post(9, chunk);
	}

	public void postEvent(TalkReport report) {
		post(10, report);
	}

	@Override
	public void onMessage(Message msg) {
		// The cast assumes delegate holds the RecognizerListener that the constructor passed to
		// super; a what outside 0 to 10 matches no case and is ignored.
		RecognizerListener listener = (RecognizerListener) delegate;
		switch (msg.what) {
		case 0:
			listener.onRecordStart();
			return;
		case 1:
			listener.onRecordStop();
			return;
		case 2:
			listener.onStart();
			return;
		case 3:
			listener.onStop();
			return;
		case 4:
			listener.onCancel();
			return;
		case 5:
			listener.onSpeechEnd();
			return;
		case 6:
			listener.onError((ErrorCode) msg.obj);
			return;
		case 7:
			listener.onResult((UnderstanderResult) msg.obj);
			return;
		// The braces give each audio case its own chunk variable.
		case 8: {
			AudioChunk chunk = (AudioChunk) msg.obj;
			listener.onAudioChunk(chunk.data, chunk.volume);
			return;
		}
		case 9: {
			AudioChunk chunk = (AudioChunk) msg.obj;
			listener.onVadRecording(chunk.data, chunk.isBeginning, chunk.isEnd, chunk.timestamp);
			return;
		}
		case 10:
			listener.onEvent((TalkReport) msg.obj);
			return;
		}
	}
}
