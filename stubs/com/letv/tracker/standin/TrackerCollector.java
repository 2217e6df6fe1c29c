package com.letv.tracker.standin;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.letv.tracker.msg.proto.AppRequestProto;
import com.letv.tracker.msg.proto.BatchRequestProto;
import com.letv.tracker.msg.proto.EnvironmentRequestProto;
import com.letv.tracker.msg.proto.EventRequestProto;
import com.letv.tracker.msg.proto.MusicPlayRequestProto;
import com.letv.tracker.msg.proto.PlayRequestProto;
import com.letv.tracker.msg.proto.WidgetRequestProto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics collector that com.letv.tracker.msg.sender.Server writes to over TCP
 * (the real one can't be had). It listens on 127.0.0.1 on a free port and reads each connection as
 * the senders frame it: type byte, hardware index byte, flag byte, 4-byte big-endian length, then
 * the protobuf body. It decodes the body with the generated classes by type, keeps it, and answers
 * one status byte: 0 when decoded and accepted, 1 when the body can't be decoded or when told to
 * reject the next requests.
 */
public final class TrackerCollector {

	/** One decoded request, as received. */
	public static final class Received {
		public final int type;
		public final int hwIndex;
		public final int flag;
		public final Message message;
		public final boolean accepted;

		Received(int type, int hwIndex, int flag, Message message, boolean accepted) {
			this.type = type;
			this.hwIndex = hwIndex;
			this.flag = flag;
			this.message = message;
			this.accepted = accepted;
		}
	}

	private final List<Received> received = new ArrayList<Received>();
	private ServerSocket serverSocket;
	private int rejectCount;

	public synchronized void start() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "tracker-collector");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Answers the next n requests with a failed status (they are still decoded and kept). */
	public synchronized void rejectNext(int n) {
		rejectCount = n;
	}

	/** Every request received so far, rejected ones included, in arrival order. */
	public synchronized List<Received> getReceived() {
		return new ArrayList<Received>(received);
	}

	public synchronized void clear() {
		received.clear();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				try {
					handle(socket);
				} finally {
					socket.close();
				}
			} catch (IOException e) {
				// a broken connection ends only that request
			}
		}
	}

	private void handle(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		int type = in.readUnsignedByte();
		int hwIndex = in.readUnsignedByte();
		int flag = in.readUnsignedByte();
		int length = in.readInt();
		byte[] body = new byte[length];
		in.readFully(body);
		Message message = null;
		try {
			message = decode(type, body);
		} catch (InvalidProtocolBufferException e) {
			message = null;
		}
		boolean accepted;
		synchronized (this) {
			accepted = message != null && rejectCount == 0;
			if (message != null && rejectCount > 0) {
				rejectCount--;
			}
			received.add(new Received(type, hwIndex, flag, message, accepted));
			notifyAll();
		}
		OutputStream out = socket.getOutputStream();
		out.write(accepted ? 0 : 1);
		out.flush();
	}

	/** Types as in Server.Type: 3 Env, 4 App, 5 Event, 6 Play, 7 MusicPlay, 8 Widget, 9 Batch. */
	private static Message decode(int type, byte[] body) throws InvalidProtocolBufferException {
		switch (type) {
			case 3: return EnvironmentRequestProto.EnvironmentRequest.parseFrom(body);
			case 4: return AppRequestProto.AppRequest.parseFrom(body);
			case 5: return EventRequestProto.EventRequest.parseFrom(body);
			case 6: return PlayRequestProto.PlayRequest.parseFrom(body);
			case 7: return MusicPlayRequestProto.MusicPlayRequest.parseFrom(body);
			case 8: return WidgetRequestProto.WidgetRequest.parseFrom(body);
			case 9: return BatchRequestProto.BatchRequest.parseFrom(body);
			default: return null;
		}
	}
}
