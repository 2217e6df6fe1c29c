/*
 * Runs whole speech sessions under Robolectric with the shadow microphone fed a synthetic command
 * and a local SpeechHostServer receiving the session's events. The listener logs callback names
 * into events in call order and keeps recorded audio, so tests check order with indexOf.
 * Main-looper work is queued, so runMainLooperUntil idles it until an event appears or 15 s pass.
 * The service URL points at a closed port, so the cloud request is expected to fail to connect.
 * Another test checks that stopping a busy SocketClient returns.
 */
package com.synenix.speech.session;

import android.os.Looper;

import com.synenix.audio.SpeechSamples;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.speech.UnderstanderResult;
import com.synenix.standin.SpeechHostServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeechSessionTest {
	private final List<String> events = new ArrayList<String>();
	/**
	 * Gathers the bytes of each non-null onRecording buffer to compare them with the samples fed
	 * to the microphone.
	 */
	private final ByteArrayOutputStream recorded = new ByteArrayOutputStream();
	private SpeechHostServer host;
	private byte[] command;

	private final StatusFormatter listener = new StatusFormatter() {
		@Override public void onError(ErrorCode errorCode) { events.add("onError:" + errorCode); }
		@Override public void onResult(UnderstanderResult result) { events.add("onResult:" + result.getText()); }
		@Override public void onRecording(byte[] data, int size) {
			events.add("onRecording");
			if (data != null) {
				recorded.write(data, 0, data.length);
			}
		}
		@Override public void onConnect() { events.add("onConnect"); }
		@Override public void onConnectFailed() { events.add("onConnectFailed"); }
		@Override public void onDisconnect() { events.add("onDisconnect"); }
		@Override public void onRecordStart() { events.add("onRecordStart"); }
		@Override public void onRecordEnd() { events.add("onRecordEnd"); }
		@Override public void onVoiceBegin() { events.add("onVoiceBegin"); }
		@Override public void onVoiceEnd() { events.add("onVoiceEnd"); }
		@Override public void onVoiceNoFound() { events.add("onVoiceNoFound"); }
		@Override public void onFinish() { events.add("onFinish"); }
	};

	@Before
	public void setUp() throws Exception {
		// 200 ms quiet, 1.2 s speech and 600 ms quiet; the samples are registered before the
		// session exists.
		command = SpeechSamples.command(200, 1200, 600);
		SpeechSamples.feedMicrophone(command);
		host = new SpeechHostServer();
	}

	@After
	public void tearDown() {
		host.stop();
		ShadowAudioRecord.clearSource();
	}

	private void runMainLooperUntil(String event) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!events.contains(event) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("no " + event + " in " + events, events.contains(event));
	}

	/** A port on this machine where nothing listens. */
	private static int closedPort() throws Exception {
		// Port 0 lets the system pick a free port. After close nothing listens there, and the
		// socket still reports the port it was bound to.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		return closed.getLocalPort();
	}

	private SpeechController openSession(String address, int port) throws Exception {
		return new SpeechSessionFactory(RuntimeEnvironment.getApplication())
				.setListener(listener)
				.setServerAddress(address, port)
				.setServiceUrl("http://127.0.0.1:" + closedPort())
				.createSession("app-1", "token-1", "house-1", false);
	}

	@Test
	public void recordedCommandRunsThroughTheSessionAndIsRelayedToTheHost() throws Exception {
		SpeechController session = openSession(host.getHost(), host.getPort());
		session.start();
		session.connect();
		// connect is expected to report onConnect synchronously, before any looper idle, so it is
		// the first event.
		assertEquals("onConnect", events.get(0));

		runMainLooperUntil("onFinish");
		// microphone → recognizer → cloud task, whose upload finds no recogniser: the session ends
		// with the connection error.
		int begin = events.indexOf("onVoiceBegin");
		assertTrue(events.indexOf("onRecordStart") < events.indexOf("onRecording"));
		assertTrue(begin > 0);
		assertTrue(events.indexOf("onError:" + ErrorCode.CLOUD_REQUEST_CONNECT_FAILED) > begin);
		assertFalse(events.contains("onConnectFailed"));
		byte[] heard = recorded.toByteArray();
		assertTrue(heard.length >= 3200);
		// The first 3200 bytes heard must equal the fed samples, so audio reaches the listener
		// from the start, unchanged.
		assertArrayEquals(Arrays.copyOf(command, 3200), Arrays.copyOf(heard, 3200));

		// every event also went to the host, one JSON line each
		assertNotNull(host.awaitMessage(0, 5000)); // record start
		assertNotNull(host.awaitMessage(4, 5000)); // audio
		assertNotNull(host.awaitMessage(5, 5000)); // voice begin
		JSONObject error = host.awaitMessage(7, 5000);
		// The error message carries the ErrorCode's ordinal as text, not its name.
		assertEquals(Integer.toString(ErrorCode.CLOUD_REQUEST_CONNECT_FAILED.ordinal()), error.getString("msg"));
		assertNotNull(host.awaitMessage(8, 5000)); // speech end
		assertNotNull(host.awaitMessage(110, 5000)); // heartbeat
		assertTrue(error.getString("version").startsWith("version_code:"));

		session.stop();
		assertNotNull(host.awaitMessage(10, 5000)); // stop reported
		session.release();
		assertTrue(events.contains("onDisconnect"));
		assertTrue(host.awaitClosed(1, 5000));
	}

	@Test
	public void stopReturnsWhenTheHeartbeatFallsDueWhileTheClientIsBusy() throws Exception {
		final SocketClient client = new SocketClient();
		client.connect(host.getHost(), host.getPort());
		assertNotNull(host.awaitMessage(110, 5000)); // first heartbeat, the next one about 3 s on

		Thread user = new Thread(new Runnable() {
			@Override
			public void run() {
				// another call holds the client while the next heartbeat falls due, then stops it
				synchronized (client) {
					// Holding the client's monitor for 3.5 s spans the next heartbeat before stop
					// runs. The 10 s join turns stop and the heartbeat blocking each other into a
					// failed assertion instead of a hung test.
					Utils.SleepCatchException(3500);
					client.stop();
				}
			}
		});
		user.start();
		user.join(10000);
		assertFalse("stop and the heartbeat wait for each other", user.isAlive());
		assertTrue(host.awaitClosed(1, 5000));
	}

	@Test
	public void unreachableHostEndsInOnConnectFailed() throws Exception {
		SpeechController session = openSession("127.0.0.1", closedPort());
		session.start();
		session.connect();
		// A refused connection is expected to give onConnectFailed at once and never onConnect.
		assertEquals("onConnectFailed", events.get(0));
		assertFalse(events.contains("onConnect"));

		runMainLooperUntil("onFinish");
		session.release();
		// The session never connected, so release is expected not to report a disconnect.
		assertFalse(events.contains("onDisconnect"));
	}
}
