/*
 * Keeps one TCP connection to the relay server and writes each ProtocolMessage to it as one JSON
 * line. connect closes any earlier connection and opens a new one with three-second timeouts. It
 * then reports the outcome to the SocketListener and, on success, starts a heartbeat thread that
 * sends type 110 until a send fails or it is shut down. connect, stop, sendMessage and
 * notifyConnectError share the instance monitor, and the heartbeat uses the same monitor to signal
 * that it has ended.
 */
package com.synenix.speech.session;

import com.synenix.common.LeleLog;
import com.synenix.common.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

class SocketClient {
	public class HeartbeatThread extends Thread {
		private boolean running;
		private boolean finished;

		public HeartbeatThread() {
			running = true;
		}

		/**
		 * Clears the loop flag, then blocks until run's finally block sets finished. This matters
		 * because stop and connect call shutdown while holding the SocketClient monitor, and the
		 * heartbeat needs that monitor to send and to finish; wait releases it.
		 */
		public void shutdown() {
			running = false;
			synchronized (SocketClient.this) {
				try {
					while (!finished) {
						SocketClient.this.wait();
					}
				} catch (InterruptedException e) {
					LeleLog.printException(TAG, e);
				}
			}
		}

		@Override
		public void run() {
			try {
				while (running) {
					LeleLog.d(TAG, "run loop tcp heartbeat");
					ProtocolMessage msg = new ProtocolMessage();
					msg.setMessage("");
					msg.setType(110);
					// A failed send ends the heartbeat and is reported as onConnectFailed, the
					// same callback a failed connect uses.
					if (!sendMessage(msg)) {
						running = false;
						notifyConnectError();
						break;
					}
					// wait about three seconds before the next heartbeat
					for (int i = 0; i < 30 && running; ++i) {
						// Sleeping in 100 ms steps means a shutdown is noticed within about one
						// step rather than after the full three seconds.
						Utils.SleepCatchException(100);
					}
				}
			} catch (Exception e) {
				LeleLog.printException(TAG, e);
			} finally {
				synchronized (SocketClient.this) {
					finished = true;
					SocketClient.this.notifyAll();
				}
			}
		}
	}

	private final static String TAG = "MobileSocket";

	private String host;
	private int port;
	private Socket socket = null;
	private PrintWriter writer = null;
	private SocketListener listener = null;
	private HeartbeatThread heartbeat = null;
	private BufferedReader reader = null;

	private boolean open() {
		try {
			socket = new Socket();
			InetSocketAddress addr = new InetSocketAddress(host, port);
			socket.setKeepAlive(true);
			socket.setSoTimeout(3 * 1000);
			socket.connect(addr, 3 * 1000);
			// Autoflush makes each println reach the socket at once.
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			return true;
		} catch (IOException e) {
			LeleLog.printException(TAG, e);
			return false;
		}
	}

	private void close() {
		if (isConnected()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;

			if (listener != null) {
				listener.onDisconnected();
			}
			writer.close();
			writer = null;
		}
	}

	private synchronized void notifyConnectError() {
		LeleLog.e(TAG, "connectError occur");
		if (listener != null) {
			listener.onConnectFailed();
		}
	}

	public synchronized void stop() {
		if (heartbeat != null) {
			heartbeat.shutdown();
			heartbeat = null;
		}

		close();
	}

	public void setListener(SocketListener listener) {
		this.listener = listener;
	}

	public synchronized void connect(String host, int port) {
		// 打开新的socket连接
		this.host = host;
		this.port = port;

		// 此处关闭旧连接
		stop();
		boolean res = open();

		if (res) {
			if (listener != null) {
				listener.onConnected();
			}
		} else {
			if (listener != null) {
				listener.onConnectFailed();
			}
		}

		if (heartbeat != null) {
			heartbeat.shutdown();
			heartbeat = null;
		}

		if (res) {
			heartbeat = new HeartbeatThread();
			heartbeat.start();
		}
	}

	public synchronized boolean sendMessage(ProtocolMessage message) {
		// Returns false when no connection is open, when its input is shut down, or when an
		// earlier write failed. PrintWriter swallows IOExceptions, and checkError runs before this
		// write, so a failed write shows up only at the next call, usually the next heartbeat.
		if (!isConnected() || socket.isInputShutdown()) {
			LeleLog.e(TAG, "sendMessage connect shut down");
			return false;
		}

		if (writer.checkError()) {
			LeleLog.e(TAG, "sendMessage error");
			return false;
		}

		try {
			message.setVersion("version_code:19072417|version_name:2.0.0");
			LeleLog.i(TAG, message.toString());
			writer.println(message.toString());
		} catch (Exception e) {
			LeleLog.printException(TAG, e);
			return false;
		}

		return true;
	}

	public boolean isConnected() {
		// Socket.isConnected stays true after close, so isClosed is checked as well.
		return socket != null && !socket.isClosed() && socket.isConnected();
	}
}
