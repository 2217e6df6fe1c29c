// Stand-in for the native library libleplay (not in the repo): the work behind the native
// methods of com.pritelor.source.smartlink.jni.Jninterface. It opens the control connection to a
// TV and sends it the JSON messages (one a line), and runs the phone's HTTP server from which the
// TV fetches pushed media (LeGetHttpServerPort). Under Robolectric a shadow of Jninterface hands
// the native calls on to it.
package standin.leplay;

import com.pritelor.source.smartlink.jni.Jninterface;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LeplayNative {
    private static final Map<Integer, Socket> sockets = new HashMap<Integer, Socket>();
    private static final Map<String, Integer> deviceSockets = new HashMap<String, Integer>();
    private static int nextHandle = 1;
    private static int lastConnected = -1;
    private static HttpServer httpServer;

    /** Returns a handle > 0 for the connection, -1 when the TV can't be reached. */
    public static synchronized int connectRemoteDevice(String serverIp, int serverPort) {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(serverIp, serverPort), 3000);
            int handle = nextHandle++;
            sockets.put(handle, s);
            lastConnected = handle;
            listen(s);
            Jninterface.NotifyDeviceConnectState("connected");
            return handle;
        } catch (IOException e) {
            return -1;
        }
    }

    /** What the TV sends back (one JSON message a line) goes to the Java side as the library's callback does. */
    private static void listen(final Socket s) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        Jninterface.NotifyInputValue(line);
                    }
                } catch (IOException e) {
                    // connection closed
                }
            }
        }, "leplay-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Ties the last opened connection to deviceId and introduces the phone to the TV. */
    public static synchronized int setClientInfo(String deviceId, String clientInfo) {
        if (lastConnected < 0) {
            return -1;
        }
        deviceSockets.put(deviceId, lastConnected);
        return write(lastConnected, "{\"Action\":\"ClientInfo\",\"Value\":" + org.json.JSONObject.quote(clientInfo) + "}");
    }

    public static synchronized int sendMessage(String deviceId, String message, boolean isForce) {
        Integer handle = deviceSockets.get(deviceId);
        if (handle == null) {
            return -1;
        }
        return write(handle, message);
    }

    private static int write(int handle, String line) {
        Socket s = sockets.get(handle);
        if (s == null) {
            return -1;
        }
        try {
            Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            w.write(line.replace('\n', ' ') + "\n");
            w.flush();
            return 0;
        } catch (IOException e) {
            sockets.remove(handle);
            Jninterface.NotifyDeviceConnectState("disconnected");
            return -1;
        }
    }

    /** Starts the phone's HTTP server, which serves local files by their path. */
    public static synchronized int start() {
        if (httpServer != null) {
            return 0;
        }
        try {
            httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            httpServer.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    File f = new File(URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8"));
                    if (!f.isFile()) {
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                    }
                    exchange.sendResponseHeaders(200, f.length());
                    OutputStream os = exchange.getResponseBody();
                    FileInputStream in = new FileInputStream(f);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                    in.close();
                    os.close();
                }
            });
            httpServer.start();
            return 0;
        } catch (IOException e) {
            httpServer = null;
            return -1;
        }
    }

    public static synchronized int stop(int id) {
        for (Socket s : sockets.values()) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        sockets.clear();
        deviceSockets.clear();
        lastConnected = -1;
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
        return 0;
    }

    public static synchronized int httpServerPort() {
        return httpServer == null ? -1 : httpServer.getAddress().getPort();
    }
}
