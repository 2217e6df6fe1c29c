package com.synenix.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the speech host that a voice session (com.synenix.speech.session.SocketClient)
 * relays its events to over TCP; the real host can't be had here. It listens on 127.0.0.1 on a
 * free port, reads the client's messages (one JSON object a line: type, msg, version) and answers
 * each with an acknowledgement line built from it: {"ack":type,"seq":n,"msg":msg,"version":...}.
 * Malformed lines are answered with {"ack":-1,"seq":n,"error":"..."}. Every message read is kept
 * in order, and closed connections are counted.
 */
public class SpeechHostServer {
	private final ServerSocket serverSocket;
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<Socket> clients = new ArrayList<Socket>();
	private int closedConnections = 0;
	private volatile boolean running = true;

	public SpeechHostServer() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
		Thread acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "speech-host-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public String getHost() {
		return "127.0.0.1";
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	private void acceptLoop() {
		while (running) {
			try {
				final Socket socket = serverSocket.accept();
				synchronized (this) {
					clients.add(socket);
				}
				Thread reader = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, "speech-host-client");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			String line;
			while ((line = in.readLine()) != null) {
				out.println(answer(line));
			}
		} catch (IOException e) {
			// connection reset: counted as closed below
		} finally {
			synchronized (this) {
				closedConnections++;
				notifyAll();
			}
		}
	}

	private synchronized String answer(String line) {
		int seq = messages.size() + 1;
		JSONObject reply = new JSONObject();
		try {
			JSONObject message = new JSONObject(line);
			messages.add(message);
			notifyAll();
			reply.put("ack", message.optInt("type", -1));
			reply.put("seq", seq);
			reply.put("msg", message.optString("msg", ""));
			reply.put("version", message.optString("version", ""));
		} catch (JSONException e) {
			try {
				reply.put("ack", -1);
				reply.put("seq", seq);
				reply.put("error", e.getMessage());
			} catch (JSONException ignored) {
			}
		}
		return reply.toString();
	}

	/** The messages read so far, in order. */
	public synchronized List<JSONObject> getMessages() {
		return new ArrayList<JSONObject>(messages);
	}

	/** Waits up to timeoutMs for a message of the given type; returns it or null. */
	public synchronized JSONObject awaitMessage(int type, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (JSONObject message : messages) {
				if (message.optInt("type", -1) == type) {
					return message;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	/** Waits up to timeoutMs until at least count connections have been closed by the client. */
	public synchronized boolean awaitClosed(int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (closedConnections < count) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException ignored) {
		}
		synchronized (this) {
			for (Socket socket : clients) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
