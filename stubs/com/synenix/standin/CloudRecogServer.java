package com.synenix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud recogniser that a voice session's CloudRecogTask uploads its audio to
 * (ServiceUrl + "/lele.service.sc.recog"); the real service can't be had here. It listens on
 * 127.0.0.1 on a free port (SpeechSessionFactory.setServiceUrl, in the app the setting
 * BaseApplication.voiceServiceUrl, points at it).
 *
 * Recognising speech is not rebuilt: what is said in a house is set with sayToDevice or sayScene,
 * and it is answered only for a session whose audio has speech in it. Each post is one packet of a
 * session (its uid): packid counts up and is negative on the last packet, euiot_info names the
 * house, and audio holds the frames of the encoder stand-in (stubs/bvfixed/bvfixed.c: a sample
 * count, then mu-law samples), base64. The frames are decoded, and a session has speech once enough
 * of them are loud. Answers, in the form the SDK parses: errnum 0 with the text while the session
 * has speech, and on the last packet also the action (euiot_result) in actions; errnum -117 (empty
 * result) while it has none or nothing is said in the house.
 */
public class CloudRecogServer {
	/** A frame (5 ms) is loud from this root-mean-square level on; speech takes 50 ms of them. */
	private static final double LOUD_RMS = 1000;
	private static final int SPEECH_FRAMES = 10;

	private final HttpServer server;
	/** house id -> what is said there: text and euiot_result. */
	private final Map<String, JSONObject> utterances = new HashMap<String, JSONObject>();
	/** session uid -> loud frames heard so far. */
	private final Map<Long, Integer> loudFrames = new HashMap<Long, Integer>();

	public CloudRecogServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/lele.service.sc.recog", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** What is said next in the house: the text, and the command for the device (name to value). */
	public void sayToDevice(String houseId, String text, String elinkId, Map<String, String> command) throws JSONException {
		JSONArray action = new JSONArray();
		for (Map.Entry<String, String> entry : command.entrySet()) {
			action.put(new JSONObject().put("name", entry.getKey()).put("value", entry.getValue()));
		}
		say(houseId, text, new JSONArray().put(new JSONObject().put("elinkId", elinkId)), action, "");
	}

	/** What is said next in the house: the text, and the scene it runs. */
	public void sayScene(String houseId, String text, String sceneId) throws JSONException {
		say(houseId, text, new JSONArray(), new JSONArray(), sceneId);
	}

	private synchronized void say(String houseId, String text, JSONArray elinkIds, JSONArray action, String sceneId) throws JSONException {
		JSONObject result = new JSONObject().put("elinkId", elinkIds).put("eiot_action", action)
				.put("houseId", houseId).put("sceneId", sceneId);
		utterances.put(houseId, new JSONObject().put("text", text).put("euiot_result", result));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		try (InputStream in = exchange.getRequestBody()) {
			reply = answer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException | IllegalArgumentException e) {
			reply = ("{\"errnum\":-1,\"error\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private synchronized JSONObject answer(JSONObject post) throws JSONException {
		long uid = post.getLong("uid");
		int packet = post.getInt("packid");
		int loud = loudFrames.getOrDefault(uid, 0) + countLoudFrames(Base64.getDecoder().decode(post.getString("audio")));
		loudFrames.put(uid, loud);
		String houseId = new JSONObject(post.getString("euiot_info")).optString("houseId");
		JSONObject said = utterances.get(houseId);
		JSONObject reply = new JSONObject().put("nodeid", 1);
		if (loud < SPEECH_FRAMES || said == null) {
			return reply.put("errnum", -117);
		}
		String actions = "";
		if (packet < 0) {
			JSONObject action = new JSONObject().put("scene_name", "<euiot_control>").put("score", 1.0)
					.put("euiot_result", said.getJSONObject("euiot_result"));
			actions = new JSONArray().put(action).toString();
		}
		return reply.put("errnum", 0).put("text", said.getString("text"))
				.put("words_sequence", said.getString("text")).put("actions", actions);
	}

	/** Decodes the frames (a sample count, then that many mu-law bytes) and counts the loud ones. */
	private static int countLoudFrames(byte[] frames) {
		int loud = 0;
		int at = 0;
		while (at < frames.length) {
			int count = frames[at++] & 0xff;
			if (count == 0 || at + count > frames.length) {
				throw new IllegalArgumentException("broken frame at byte " + (at - 1));
			}
			double energy = 0;
			for (int i = 0; i < count; i++) {
				double sample = mulawToLinear(frames[at++]);
				energy += sample * sample;
			}
			if (Math.sqrt(energy / count) >= LOUD_RMS) {
				loud++;
			}
		}
		return loud;
	}

	/** G.711 mu-law to a 16-bit sample. */
	private static int mulawToLinear(byte coded) {
		int u = ~coded & 0xff;
		int magnitude = (((u & 0x0f) << 3) + 0x84 << ((u >> 4) & 7)) - 0x84;
		return (u & 0x80) != 0 ? -magnitude : magnitude;
	}
}
