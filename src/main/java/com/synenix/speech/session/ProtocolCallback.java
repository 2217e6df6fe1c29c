/*
 * Receives recognizer events and sends each one out twice: first as a ProtocolMessage on the relay
 * socket, then through the ListenerHandler to the app's StatusFormatter. Either target may be
 * unset and is then skipped, so the callback works with no socket or no listener. The socket type
 * codes (0-8) are separate from the handler codes. For example, a record start goes out as socket
 * type 0 but as handler code 6, and a speech end as type 8 but code 5.
 */
package com.synenix.speech.session;

import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.a.TalkReport;
import com.synenix.sdk.speech.RecognizerListener;
import com.synenix.sdk.speech.UnderstanderResult;

import org.json.JSONException;
import org.json.JSONObject;

class ProtocolCallback extends RecognizerListener {
	private ListenerHandler listener = null;
	private SocketClient socketClient = null;

	private void sendToSocket(ProtocolMessage message) {
		if (socketClient != null) {
			socketClient.sendMessage(message);
		}
	}

	/**
	 * Serialises a result as an object with the keys final, text and actions, where actions holds
	 * the normalized text. On a JSON failure it returns null, and the relayed message text is then
	 * null.
	 */
	private String toJson(UnderstanderResult result) {
		JSONObject json = new JSONObject();
		try {
			json.put("final", result.isFinished());
			json.put("text", result.getText());
			json.put("actions", result.getNormalizedText());
		} catch (JSONException e) {
			return null;
		}
		return json.toString();
	}

	public void setListener(ListenerHandler listener) {
		this.listener = listener;
	}

	public void setSocketClient(SocketClient socketClient) {
		this.socketClient = socketClient;
	}

	@Override
	public void onError(ErrorCode error) {
		ProtocolMessage message = new ProtocolMessage();
		message.setType(7);
		// The error goes out as its enum position, so an ErrorCode at position 3 is sent as "3".
		// Reordering ErrorCode changes what the server receives.
		message.setMessage(Integer.toString(error.ordinal()));
		sendToSocket(message);
		if (listener != null) {
			listener.sendError(error);
		}
	}

	/**
	 * Recognizer reports are neither relayed nor passed to the listener.
	 */
	@Override
	public void onEvent(TalkReport report) {
	}

	@Override
	public void onResult(UnderstanderResult result) {
		ProtocolMessage message = new ProtocolMessage();
		message.setType(3);
		message.setMessage(toJson(result));
		sendToSocket(message);
		if (listener != null) {
			listener.sendResult(result);
		}
	}

	@Override
	public void onAudioChunk(byte[] data, int length) {
		ProtocolMessage message = new ProtocolMessage();
		message.setType(4);
		// Only the byte count crosses the socket; the samples themselves go only to the listener.
		message.setMessage(Integer.toString(length));
		sendToSocket(message);
		if (listener != null) {
			listener.sendAudio(data, length);
		}
	}

	@Override
	public void onRecordStart() {
		ProtocolMessage message = new ProtocolMessage();
		message.setType(0);
		sendToSocket(message);

		if (listener != null) {
			listener.sendResume();
		}
	}

	@Override
	public void onRecordStop() {
		ProtocolMessage message = new ProtocolMessage();
		message.setType(2);
		sendToSocket(message);
		if (listener != null) {
			listener.sendReady();
		}
	}

	@Override
	public void onStart() {
		ProtocolMessage message = new ProtocolMessage();
		message.setType(5);
		sendToSocket(message);
		if (listener != null) {
			listener.sendStart();
		}
	}

	@Override
	public void onStop() {
		ProtocolMessage message = new ProtocolMessage();
		message.setType(6);
		sendToSocket(message);
		if (listener != null) {
			listener.sendStop();
		}
	}

	@Override
	public void onCancel() {
		ProtocolMessage message = new ProtocolMessage();
		message.setType(1);
		sendToSocket(message);
		if (listener != null) {
			listener.sendCancel();
		}
	}

	@Override
	public void onSpeechEnd() {
		ProtocolMessage message = new ProtocolMessage();
		message.setType(8);
		sendToSocket(message);
		if (listener != null) {
			listener.sendPause();
		}
	}
}
