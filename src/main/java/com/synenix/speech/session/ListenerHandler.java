/*
 * Turns speech and connection events into android.os.Message objects, each tagged with an integer
 * code, and passes them to the inherited dispatchMessage. onMessage maps each code back to one
 * StatusFormatter method on the inherited delegate. The send methods and the switch must agree on
 * codes: 0-8 cover recognition and recording, 100-102 the relay connection, and any other code is
 * dropped. The delegate arrives as a Toggle but is cast to StatusFormatter in every case, so it
 * must implement both.
 */
package com.synenix.speech.session;

import android.os.Message;

import com.synenix.handler.MessageDispatcher;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.Toggle;
import com.synenix.sdk.speech.UnderstanderResult;

class ListenerHandler extends MessageDispatcher {
	/**
	 * Carries one audio buffer inside a message. The constructor copies the whole array, not just
	 * the first length bytes, so later writes to the caller's buffer don't reach the delegate. A
	 * null or empty array leaves data null, while length is still kept.
	 */
	class AudioChunk {
		public byte[] data = null;
		public int length = 0;

		public AudioChunk(byte[] data, int length) {
			if (data != null && data.length > 0) {
				this.data = new byte[data.length];
				System.arraycopy(data, 0, this.data, 0, data.length);
			}

			this.length = length;
		}
	}

	public ListenerHandler(Toggle delegate) {
		super(delegate);
		// The delegate is enabled before any message can be sent.
		delegate.setEnabled(true);
	}

	public void sendStart() {
		Message msg = new Message();
		msg.what = 0;
		dispatchMessage(msg);
	}

	public void sendError(ErrorCode error) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = error;
		dispatchMessage(msg);
	}

	public void sendResult(UnderstanderResult result) {
		Message msg = new Message();
		msg.what = 4;
		msg.obj = result;
		dispatchMessage(msg);
	}

	public void sendAudio(byte[] data, int length) {
		Message msg = new Message();
		msg.what = 7;
		msg.obj = new AudioChunk(data, length);
		dispatchMessage(msg);
	}

	public void sendStop() {
		Message msg = new Message();
		msg.what = 1;
		dispatchMessage(msg);
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 0:
			((StatusFormatter) delegate).onVoiceBegin();
			return;
		case 1:
			((StatusFormatter) delegate).onVoiceEnd();
			return;
		case 2:
			((StatusFormatter) delegate).onVoiceNoFound();
			return;
		case 3:
			((StatusFormatter) delegate).onError((ErrorCode) msg.obj);
			return;
		case 4:
			((StatusFormatter) delegate).onResult((UnderstanderResult) msg.obj);
			return;
		case 5:
			((StatusFormatter) delegate).onFinish();
			return;
		case 6:
			((StatusFormatter) delegate).onRecordStart();
			return;
		case 7:
			AudioChunk chunk = (AudioChunk) msg.obj;
			((StatusFormatter) delegate).onRecording(chunk.data, chunk.length);
			return;
		case 8:
			((StatusFormatter) delegate).onRecordEnd();
			return;
		case 100:
			((StatusFormatter) delegate).onConnect();
			return;
		case 101:
			((StatusFormatter) delegate).onConnectFailed();
			return;
		case 102:
			((StatusFormatter) delegate).onDisconnect();
			return;
		}
	}

	/**
	 * The send methods from here on reach onVoiceNoFound (2), onFinish (5), onRecordStart (6),
	 * onRecordEnd (8), onConnect (100), onConnectFailed (101) and onDisconnect (102), in that
	 * order.
	 */
	public void sendCancel() {
		Message msg = new Message();
		msg.what = 2;
		dispatchMessage(msg);
	}

	public void sendPause() {
		Message msg = new Message();
		msg.what = 5;
		dispatchMessage(msg);
	}

	public void sendResume() {
		Message msg = new Message();
		msg.what = 6;
		dispatchMessage(msg);
	}

	public void sendReady() {
		Message msg = new Message();
		msg.what = 8;
		dispatchMessage(msg);
	}

	public void sendEnd() {
		Message msg = new Message();
		msg.what = 100;
		dispatchMessage(msg);
	}

	public void sendWakeUp() {
		Message msg = new Message();
		msg.what = 101;
		dispatchMessage(msg);
	}

	public void sendVadEnd() {
		Message msg = new Message();
		msg.what = 102;
		dispatchMessage(msg);
	}
}
