/*
 * Stand-in for a Tuya LAN gateway (a device, not rebuilt): it announces itself by UDP broadcast
 * frames to 127.0.0.1 on the port the app's monitor listens on, and serves the gateway side of the
 * TCP protocol that com.tuya.sdk.hardware.model.GwTransferModel speaks on a free port: a DP
 * command (frame command 7, {"gwId","devId","dps"}) for one of its sub-devices is applied to that
 * device's state, answered with return code 0 and the state, and the new state is reported
 * (command 8); a command for a device it does not have gets return code 1; heartbeats (9) are
 * answered. Frames: 0x000055AA, sequence, command, length, return code, payload, CRC-32, 0x0000AA55.
 */
package tuyagw;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class TuyaGatewayStub {
    public final String gwId;
    public final Map<Integer, JSONObject> subDevices = Collections.synchronizedMap(new HashMap<Integer, JSONObject>());
    public ServerSocket server;

    public TuyaGatewayStub(String gwId) {
        this.gwId = gwId;
    }

    public void start() throws Exception {
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread t = new Thread(() -> serve(client), "tuya-gw-client");
                    t.setDaemon(true);
                    t.start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "tuya-gw-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            server.close();
        } catch (Exception ignored) {
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Sends one announcement to the monitor's UDP port on this machine. */
    public void announce(int udpPort) throws Exception {
        JSONObject json = new JSONObject().put("gwId", gwId).put("ip", "127.0.0.1").put("port", port())
                .put("version", "3.3").put("productKey", "stub-gateway").put("active", true);
        byte[] frame = frame(0, 0x13, 0, json.toString().getBytes(StandardCharsets.UTF_8));
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), udpPort));
        }
    }

    void serve(Socket client) {
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                if (in.readInt() != 0x000055AA) {
                    return;
                }
                int seq = in.readInt();
                int cmd = in.readInt();
                int length = in.readInt();
                byte[] payload = new byte[length - 8];
                in.readFully(payload);
                in.readInt();
                in.readInt();
                if (cmd == 9) {
                    write(out, frame(seq, 9, 0, new byte[0]));
                } else if (cmd == 7) {
                    JSONObject command = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                    int devId = command.getInt("devId");
                    JSONObject state = subDevices.get(devId);
                    if (state == null || !gwId.equals(command.optString("gwId"))) {
                        write(out, frame(seq, 7, 1, ("no device " + devId).getBytes(StandardCharsets.UTF_8)));
                        continue;
                    }
                    JSONObject dps = command.getJSONObject("dps");
                    for (String key : dps.keySet()) {
                        state.put(key, dps.get(key));
                    }
                    byte[] report = new JSONObject().put("devId", devId).put("dps", state).toString().getBytes(StandardCharsets.UTF_8);
                    write(out, frame(seq, 7, 0, report));
                    write(out, frame(0, 8, 0, report));
                }
            }
        } catch (Exception ignored) {
        }
    }

    static synchronized void write(OutputStream out, byte[] frame) throws Exception {
        out.write(frame);
        out.flush();
    }

    static byte[] frame(int seq, int cmd, int code, byte[] payload) {
        ByteBuffer buffer = ByteBuffer.allocate(16 + 4 + payload.length + 8);
        buffer.putInt(0x000055AA).putInt(seq).putInt(cmd).putInt(4 + payload.length + 8).putInt(code).put(payload);
        CRC32 crc = new CRC32();
        crc.update(buffer.array(), 0, buffer.position());
        buffer.putInt((int) crc.getValue()).putInt(0x0000AA55);
        return buffer.array();
    }
}
