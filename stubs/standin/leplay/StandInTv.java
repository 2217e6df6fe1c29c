// Stand-in for a leplay TV on the network (the real one is a device and isn't rebuilt here).
// It advertises itself over mDNS as _leplay._tcp (JmDNS), answers GetDeviceInfo over HTTP, takes
// the control connection that the phone's leplay library opens (one JSON message a line), fetches
// the media URLs pushed to it, takes the files sent to it, serves a remote view of
// its screen, and keeps what it got for whoever runs it (tests, the start command).
package standin.leplay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.ServiceInfoImpl;

public class StandInTv {
    public static final String SERVICE_TYPE = "_leplay._tcp.local.";

    public final String name;
    public final String deviceId;
    private final InetAddress address;
    private final int wantedHttpPort;
    private final int wantedControlPort;
    private ServerSocket control;
    private HttpServer http;
    private JmDNS jmdns;
    /** Every control message as received (JSON text). */
    public final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
    /** The files the phone sent (file transfer, port 13400 in the code), by name. */
    public final Map<String, byte[]> receivedFiles = new HashMap<String, byte[]>();
    private ServerSocket files;
    /** The bodies fetched from pushed media URLs, by URL. */
    public final Map<String, byte[]> fetchedMedia = new HashMap<String, byte[]>();

    /**
     * Ports 0 take free ones; the phone's code reaches a TV added by IP on HTTP 8520 and control
     * port 25430.
     */
    public StandInTv(String name, String deviceId, int httpPort, int controlPort) throws IOException {
        this.name = name;
        this.deviceId = deviceId;
        this.address = InetAddress.getByName("127.0.0.1");
        this.wantedHttpPort = httpPort;
        this.wantedControlPort = controlPort;
    }

    public int controlPort() {
        return control.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public String host() {
        return address.getHostAddress();
    }

    /** Starts the HTTP and control servers; advertise() then announces them over mDNS. */
    public StandInTv start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, wantedHttpPort), 0);
        http.createContext("/GetDeviceInfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject info = new JSONObject();
                try {
                    info.put("device_id", deviceId);
                    info.put("device_name", name);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                byte[] body = info.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        http.start();
        control = new ServerSocket();
        control.setReuseAddress(true);
        control.bind(new InetSocketAddress(address, wantedControlPort), 4);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!control.isClosed()) {
                    try {
                        final Socket s = control.accept();
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                readControl(s);
                            }
                        }, "StandInTv-control");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "StandInTv-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    /**
     * Takes files sent by the phone on port (the code sends to 13400): the name (writeUTF), the
     * number of 1448-byte packets (writeLong), then the bytes up to the end of the connection.
     */
    public StandInTv receiveFiles(int port) throws IOException {
        files = new ServerSocket();
        files.setReuseAddress(true);
        files.bind(new InetSocketAddress(address, port), 4);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!files.isClosed()) {
                    try {
                        Socket s = files.accept();
                        java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
                        String fileName = in.readUTF();
                        long packets = in.readLong();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            body.write(buf, 0, n);
                        }
                        s.close();
                        System.out.println("StandInTv " + name + " received file " + fileName + " (" + body.size()
                                + " bytes, " + packets + " packets announced)");
                        synchronized (receivedFiles) {
                            receivedFiles.put(fileName, body.toByteArray());
                        }
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "StandInTv-files");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    /** Pointer and key events of the remote view (UDP text messages such as "5;1;x;y"). */
    public final BlockingQueue<String> remoteViewEvents = new LinkedBlockingQueue<String>();
    private ServerSocket remoteView;
    /** The phone's remote view connections, held open as the TV's screen stays shared until stop(). */
    private final java.util.List<Socket> remoteViewClients = new java.util.ArrayList<Socket>();
    private java.net.DatagramSocket remoteViewEventsSocket;

    /**
     * Serves the remote view of its screen on port (the code connects to 7777): after the phone's
     * hello (local port, cast mode, video flag) it sends its screen and image sizes, the UDP port
     * that takes the phone's events, the capture mode, then one frame of rgb (a PNG of w x h).
     */
    public StandInTv serveRemoteView(int port, final int rgb, final int w, final int h) throws IOException {
        // the phone reads this port as a signed short: take a free one below 32768
        java.util.Random random = new java.util.Random();
        while (remoteViewEventsSocket == null) {
            try {
                remoteViewEventsSocket = new java.net.DatagramSocket(new InetSocketAddress(address, 20000 + random.nextInt(12000)));
            } catch (java.net.SocketException inUse) {
                // try another
            }
        }
        remoteView = new ServerSocket();
        remoteView.setReuseAddress(true);
        remoteView.bind(new InetSocketAddress(address, port), 4);
        Thread events = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                while (!remoteViewEventsSocket.isClosed()) {
                    try {
                        java.net.DatagramPacket p = new java.net.DatagramPacket(buf, buf.length);
                        remoteViewEventsSocket.receive(p);
                        String event = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                        System.out.println("StandInTv " + name + " remote view event: " + event);
                        remoteViewEvents.add(event);
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "StandInTv-rvc-events");
        events.setDaemon(true);
        events.start();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!remoteView.isClosed()) {
                    try {
                        Socket s = remoteView.accept();
                        synchronized (remoteViewClients) {
                            remoteViewClients.add(s);
                        }
                        java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
                        java.io.DataOutputStream out = new java.io.DataOutputStream(s.getOutputStream());
                        int phonePort = in.readShort();
                        int castMode = in.readByte();
                        boolean video = in.readBoolean();
                        System.out.println("StandInTv " + name + " remote view from port " + phonePort + ", cast mode "
                                + castMode + ", video " + video);
                        out.writeShort(w);
                        out.writeShort(h);
                        out.writeShort(w);
                        out.writeShort(h);
                        out.writeShort(remoteViewEventsSocket.getLocalPort());
                        out.writeShort(0);
                        out.writeShort(0);
                        out.writeByte(0);
                        byte[] frame = png(rgb, w, h);
                        out.writeByte(1); // a picture rectangle
                        out.writeLong(1);
                        out.writeShort(0);
                        out.writeShort(0);
                        out.writeShort(w);
                        out.writeShort(h);
                        out.writeInt(frame.length);
                        out.write(frame);
                        out.flush();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "StandInTv-rvc");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    private static byte[] png(int rgb, int w, int h) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Announces the TV over mDNS under a host name of its own (TVs of other tests and processes share
     * the multicast group) and returns once the service is announced: JmDNS answers the phone's
     * queries only from then on.
     */
    public StandInTv advertise() throws IOException {
        jmdns = JmDNS.create(address, "standin-tv-" + java.util.UUID.randomUUID());
        Map<String, String> txt = new HashMap<String, String>();
        txt.put("deviceId", deviceId);
        txt.put("deviceHttpPort", String.valueOf(httpPort()));
        txt.put("deviceVersion", "1.0");
        txt.put("appVersion", "1.0");
        txt.put("productBoard", "standin");
        ServiceInfo service = ServiceInfo.create(SERVICE_TYPE, name, controlPort(), 0, 0, txt);
        jmdns.registerService(service);
        if (!((ServiceInfoImpl) service).waitForAnnounced(20000)) {
            throw new IOException("StandInTv " + name + " was not announced over mDNS");
        }
        return this;
    }

    private void readControl(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("StandInTv " + name + " got: " + line);
                onMessage(s, line);
                messages.add(line);
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    /**
     * A PushMedia message names a URL on the phone: fetch it, as the TV's player would. startRvc is
     * answered with rvc_state.
     */
    private void onMessage(Socket s, String line) {
        try {
            JSONObject msg = new JSONObject(line);
            if ("startRvc".equals(msg.optString("Action"))) {
                // the TV opens its screen for remote view and tells the phone so
                JSONObject reply = new JSONObject();
                reply.put("rvc_state", true);
                reply.put("device_id", deviceId);
                OutputStream os = s.getOutputStream();
                os.write((reply.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
            if ("PushMedia".equals(msg.optString("Action"))) {
                String url = new JSONObject(msg.getString("Value")).getString("Url");
                synchronized (fetchedMedia) {
                    fetchedMedia.put(url, fetch(url));
                }
            }
        } catch (Exception e) {
            System.out.println("StandInTv " + name + ": " + e);
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        if (conn.getResponseCode() != 200) {
            return null;
        }
        InputStream is = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        is.close();
        return out.toByteArray();
    }

    /** The next control message whose Action is action, waiting up to timeoutMs; null if none. */
    public JSONObject awaitAction(String action, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        long left;
        while ((left = end - System.currentTimeMillis()) > 0) {
            String line = messages.poll(left, TimeUnit.MILLISECONDS);
            if (line == null) {
                return null;
            }
            try {
                JSONObject msg = new JSONObject(line);
                if (action.equals(msg.optString("Action"))) {
                    return msg;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public void stop() {
        if (jmdns != null) {
            try {
                jmdns.unregisterAllServices();
                jmdns.close();
            } catch (IOException ignored) {
            }
        }
        if (http != null) {
            http.stop(0);
        }
        if (remoteViewEventsSocket != null) {
            remoteViewEventsSocket.close();
        }
        synchronized (remoteViewClients) {
            for (Socket client : remoteViewClients) {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
        }
        for (ServerSocket server : new ServerSocket[]{control, files, remoteView}) {
            if (server != null) {
                try {
                    server.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
