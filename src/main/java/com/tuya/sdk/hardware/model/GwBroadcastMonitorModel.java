/*
 * A single daemon thread blocks on a bound UDP socket and parses each datagram as a GwFrame whose
 * payload is JSON. It builds an HgwBean and hands it to dataReceived, which posts it to every
 * registered listener on the main thread. The socket field serves as both the running flag and the
 * handle that stopService closes to end the thread. startMonitor and stopService are synchronized,
 * so they do not race over that field.
 */
package com.tuya.sdk.hardware.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tuya.sdk.hardware.api.IDevFindListener;
import com.tuya.sdk.hardware.config.HardwareConfig;
import com.tuya.sdk.hardware.service.IBroadcastMonitor;
import com.tuya.smart.android.hardware.bean.HgwBean;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Listens for the gateways' UDP broadcasts (HardwareConfig.UDP_PORT, or the system property
 * tuya.udp.port) and tells the find listeners of each gateway, on the main thread. A broadcast is
 * a frame whose payload is JSON: gwId, ip, version, productKey, active and optionally port.
 */
public class GwBroadcastMonitorModel implements IBroadcastMonitor {
    private static final String TAG = "GwBroadcastMonitor";

    private final List<IDevFindListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile DatagramSocket socket;

    public void registerDevFindListener(IDevFindListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterDevFindListener(IDevFindListener listener) {
        listeners.remove(listener);
    }

    public synchronized void startMonitor(Context context) {
        // A second start while the socket is open does nothing, so an open socket has only one
        // receiving thread.
        if (socket != null) {
            return;
        }
        try {
            // The socket is created unbound because address reuse must be switched on before bind.
            DatagramSocket s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(Integer.getInteger("tuya.udp.port", HardwareConfig.UDP_PORT)));
            socket = s;
        } catch (Exception e) {
            Log.w(TAG, "cannot listen for gateways: " + e);
            return;
        }
        // The thread keeps its own reference, so it goes on looping over this socket after the
        // field is cleared.
        final DatagramSocket s = socket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer is reused for every datagram. A datagram longer than 2048 bytes is
                // cut to the buffer size and then fails to parse as a frame.
                byte[] buffer = new byte[2048];
                while (!s.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        s.receive(packet);
                        // Broadcast frames must carry a return code before the payload, and only
                        // the received length is parsed.
                        GwFrame frame = GwFrame.read(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()), true);
                        JSONObject json = new JSONObject(new String(frame.payload, StandardCharsets.UTF_8));
                        HgwBean bean = new HgwBean();
                        // gwId is required: without it getString throws and the broadcast is
                        // dropped. The other keys fall back to defaults, with ip taken from the
                        // sender's address.
                        bean.gwId = json.getString("gwId");
                        bean.ip = json.optString("ip", packet.getAddress().getHostAddress());
                        bean.port = json.optInt("port", HardwareConfig.TCP_PORT);
                        bean.version = json.optString("version");
                        bean.productKey = json.optString("productKey");
                        bean.active = json.optBoolean("active", true);
                        dataReceived(bean);
                    } catch (Exception e) {
                        // After stopService closes the socket, receive throws; the closed check
                        // keeps this expected exit out of the log, and the loop then ends.
                        if (!s.isClosed()) {
                            Log.w(TAG, "broadcast dropped: " + e);
                        }
                    }
                }
            }
        }, "tuya-gw-monitor");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void dataReceived(final HgwBean bean) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IDevFindListener listener : listeners) {
                    listener.onDevFind(bean);
                }
            }
        });
    }

    public synchronized void stopService(Context context) {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
