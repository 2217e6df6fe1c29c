/*
 * Keeps one TCP connection for device status messages, each a single UTF-8 line. reconnect runs
 * startTask on the pool, and connect opens the socket with a 15 s timeout, sends the listener's
 * initAuth message, and then starts a daemon reader thread that hands each received line to
 * listener.readMsg on the main looper. heartbeatRunnable runs on the main handler and reschedules
 * itself. Its write goes to the pool, and a failed write calls reconnect, which closes the socket
 * and connects again. Setting destroyed blocks further connects and makes the next heartbeat close
 * the socket.
 */
package app.device.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.http.ApiUrls;
import app.util.ExecutorHolder;

import com.jd.smartcloudmobilesdk.utils.JLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The device-status connection: one JSON message a line over TCP to ApiUrls.SOCKET_HOST and
 * SOCKET_PORT. startTask connects and sends the listener's auth message, then reads lines to the
 * listener on the main thread. heartbeatRunnable sends a heartbeat every heartbeatInterval, or
 * closes the connection once destroyed is set.
 */
public class SocketClient {
    public static final String TAG = "SocketClient";

    public interface SocketListener {
        String connectionMsg(String targetFeedId, String code);

        String initAuth();

        void readMsg(String onMessage);
    }

    public final Context context;
    public final SocketListener listener;
    /**
     * Main-looper handler: heartbeats are scheduled on it and every received line is posted
     * through it, so readMsg runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long heartbeatInterval = 30 * 1000L;
    public long lastHeartbeat;
    /**
     * volatile because the main thread, pool threads and the reader thread all touch these; close
     * can null them mid-send, which is why send copies output first.
     */
    public volatile boolean destroyed;
    public volatile Socket socket;
    public volatile OutputStream output;

    public SocketClient(Context context, SocketListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final Runnable startTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    public final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy first keeps a single heartbeat chain even if this runnable
            // was posted more than once.
            handler.removeCallbacks(this);
            if (destroyed) {
                close();
                return;
            }
            final String heartbeat = listener.connectionMsg("", "heartbeat");
            // Socket writes block, so the write moves off the main thread; only the message text
            // is built here.
            ExecutorHolder.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!send(heartbeat)) {
                        reconnect();
                    }
                }
            });
            // Rescheduled without waiting for the write, so heartbeats keep firing across a
            // reconnect; with the default interval, every 30 s.
            handler.postDelayed(this, heartbeatInterval);
        }
    };

    public final void connect() {
        if (destroyed) {
            return;
        }
        try {
            Socket s = new Socket();
            // The connect timeout is 15000 ms. A failure is only logged; while heartbeats run, the
            // next one finds output null and calls reconnect.
            s.connect(new InetSocketAddress(ApiUrls.SOCKET_HOST, ApiUrls.SOCKET_PORT), 15000);
            socket = s;
            output = s.getOutputStream();
            lastHeartbeat = 0;
            // Written before the reader starts, so on each new connection the auth message is the
            // first line sent.
            send(listener.initAuth());
            final BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Thread readThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String line;
                        // readLine gives null when the server closes the stream and throws once
                        // close() shuts the socket; either way the reader thread ends.
                        while ((line = reader.readLine()) != null) {
                            final String message = line;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.readMsg(message);
                                }
                            });
                        }
                    } catch (Exception e) {
                        JLog.d(TAG, "read ended " + e);
                    }
                }
            }, "jd-device-status");
            // Daemon, so a blocked reader does not keep the process alive.
            readThread.setDaemon(true);
            readThread.start();
        } catch (Exception e) {
            JLog.d(TAG, "connect failed " + e);
        }
    }

    /**
     * Sends one message; false when there is no connection or the write fails.
     */
    public synchronized boolean send(String message) {
        // Copied once so that a close on another thread cannot null it between the check and the
        // write; synchronized so two messages never interleave their bytes.
        OutputStream out = output;
        if (out == null || message == null) {
            return false;
        }
        try {
            out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (Exception e) {
            JLog.d(TAG, "send failed " + e);
            return false;
        }
    }

    public void reconnect() {
        close();
        ExecutorHolder.executor.execute(startTask);
    }

    public final void close() {
        // Clearing the fields before closing makes concurrent sends return false rather than write
        // to a closing socket.
        Socket s = socket;
        socket = null;
        output = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }
}
