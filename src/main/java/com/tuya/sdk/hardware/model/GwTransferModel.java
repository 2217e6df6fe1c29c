/*
 * Work runs on three kinds of thread: connect and control use the cached pool, each link's reader
 * occupies one pool thread for its lifetime, and the heartbeat runs on a daemon Timer. Every
 * listener call is posted to the main looper. gateways holds whatever addGw registered, connected
 * or not, while links holds only the open sockets. A command is tracked by its sequence in both
 * pending (callback) and pendingLinks (socket), so an answer, a failed write or a dropped link can
 * complete it. Gateways added before startService connect when it runs; those added after it
 * connect at once.
 */
package com.tuya.sdk.hardware.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tuya.sdk.hardware.api.IDevResponseListener;
import com.tuya.sdk.hardware.api.IServiceStatusListener;
import com.tuya.sdk.hardware.api.ITransferResultCallback;
import com.tuya.sdk.hardware.bean.HResponse;
import com.tuya.sdk.hardware.config.HardwareConfig;
import com.tuya.sdk.hardware.config.HardwareErrorCode;
import com.tuya.sdk.hardware.service.IGwTransferCallback;
import com.tuya.smart.android.hardware.bean.HgwBean;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * TCP links to the gateways added: each link sends DP commands (frame command 7, payload
 * {"gwId", "devId", "dps"}) and heartbeats every HardwareConfig.HEART_BEAT_PERIOD, and reads the
 * gateway's frames. An answer carrying a command's sequence completes it (return code 0 success);
 * every frame also goes to the response listeners. Listeners hear on the main thread.
 */
public class GwTransferModel implements ITransferModel, IGwTransferCallback {
    private static final String TAG = "GwTransferModel";

    private final Map<String, HgwBean> gateways = new ConcurrentHashMap<>();
    private final Map<String, Socket> links = new ConcurrentHashMap<>();
    private final Map<Integer, ITransferResultCallback> pending = new ConcurrentHashMap<>();
    private final Map<Integer, Socket> pendingLinks = new ConcurrentHashMap<>();
    private final List<IDevResponseListener> responseListeners = new CopyOnWriteArrayList<>();
    private final List<IServiceStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    /**
     * Commands and heartbeats share this counter, so no two frames sent by one instance carry the
     * same sequence until it wraps.
     */
    private final AtomicInteger sequence = new AtomicInteger(1);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService io = Executors.newCachedThreadPool();
    private volatile boolean started;
    private Timer heartbeat;

    public void addGw(final HgwBean bean) {
        if (bean == null || bean.gwId == null) {
            return;
        }
        // A bean whose id is already present replaces the old one. When started, the gateway is
        // connected again and the new socket replaces and closes the old link.
        gateways.put(bean.gwId, bean);
        if (started) {
            connect(bean);
        }
        // onDevUpdate(true) is posted on each call, repeated ids included.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IDevResponseListener listener : responseListeners) {
                    listener.onDevUpdate(bean, true);
                }
            }
        });
    }

    @Override
    public void registerDevResponseListener(IDevResponseListener listener) {
        if (listener != null && !responseListeners.contains(listener)) {
            responseListeners.add(listener);
        }
    }

    @Override
    public void unRegisterDevResponseListener(IDevResponseListener listener) {
        responseListeners.remove(listener);
    }

    public void registerTCPServiceStatusListener(IServiceStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void unRegisterTCPServiceStatusListener(IServiceStatusListener listener) {
        statusListeners.remove(listener);
    }

    @Override
    public void control(final String gwId, final int devId, final byte[] dps, final ITransferResultCallback callback) {
        final Socket link = links.get(gwId);
        // Without an open link the callback fails at once on the caller's thread, not on the main
        // thread.
        if (link == null) {
            if (callback != null) {
                callback.onError(HardwareErrorCode.DEV_PUBLISH_ERROR, "gateway " + gwId + " not connected");
            }
            return;
        }
        io.execute(new Runnable() {
            @Override
            public void run() {
                int seq = sequence.getAndIncrement();
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("gwId", gwId);
                    payload.put("devId", devId);
                    // dps must be a UTF-8 JSON object; anything else throws and fails the callback
                    // through the catch below.
                    payload.put("dps", new JSONObject(new String(dps, StandardCharsets.UTF_8)));
                    // The callback is registered before the frame is written, so an answer
                    // arriving right after the write finds it. With no callback nothing is tracked
                    // and a failure reaches no one.
                    if (callback != null) {
                        pendingLinks.put(seq, link);
                        pending.put(seq, callback);
                    }
                    send(link, GwFrame.encode(seq, GwFrame.CMD_CONTROL, null, payload.toString().getBytes(StandardCharsets.UTF_8)));
                } catch (final Exception e) {
                    // Both entries are removed so a failed write leaves nothing pending, and the
                    // error is reported on the main thread.
                    pendingLinks.remove(seq);
                    final ITransferResultCallback failed = pending.remove(seq);
                    if (failed != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                failed.onError(HardwareErrorCode.DEV_PUBLISH_ERROR, String.valueOf(e));
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public List<HgwBean> queryDev() {
        // Returns a copy, so later adds and deletes do not change it.
        return new ArrayList<>(gateways.values());
    }

    @Override
    public HgwBean getDevId(String devId) {
        return gateways.get(devId);
    }

    @Override
    public void deleteDev(String devId) {
        // close is called whatever remove returned; onDevUpdate(false) is posted only when a bean
        // was registered.
        final HgwBean bean = gateways.remove(devId);
        close(devId);
        if (bean != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (IDevResponseListener listener : responseListeners) {
                        listener.onDevUpdate(bean, false);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void startService(Context context) {
        // Repeated starts are ignored, and together with synchronized this means at most one
        // heartbeat timer is live.
        if (started) {
            return;
        }
        started = true;
        for (HgwBean bean : gateways.values()) {
            connect(bean);
        }
        heartbeat = new Timer("tuya-gw-heartbeat", true);
        // The first heartbeat goes out one period after start. A link whose heartbeat cannot be
        // written is closed, which posts it offline.
        heartbeat.schedule(new TimerTask() {
            @Override
            public void run() {
                for (Map.Entry<String, Socket> entry : links.entrySet()) {
                    try {
                        send(entry.getValue(), GwFrame.encode(sequence.getAndIncrement(), GwFrame.CMD_HEART_BEAT, null, new byte[0]));
                    } catch (Exception e) {
                        close(entry.getKey());
                    }
                }
            }
        }, HardwareConfig.HEART_BEAT_PERIOD, HardwareConfig.HEART_BEAT_PERIOD);
    }

    @Override
    public synchronized void stopService(Context context) {
        started = false;
        if (heartbeat != null) {
            heartbeat.cancel();
            heartbeat = null;
        }
        // Works over a copy of the ids because close removes each one from links. Closing the
        // sockets makes their readers throw, which fails their pending commands.
        for (String gwId : new ArrayList<>(links.keySet())) {
            close(gwId);
        }
    }

    private void connect(final HgwBean bean) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket();
                    // Socket.connect takes milliseconds, so TCP_TIMEOUT is counted in seconds.
                    socket.connect(new InetSocketAddress(bean.ip, bean.port), HardwareConfig.TCP_TIMEOUT * 1000);
                    // A second connect for the same gateway replaces the earlier socket. Closing
                    // that socket ends its reader, and because links no longer maps to it, that
                    // reader posts no offline event.
                    Socket previous = links.put(bean.gwId, socket);
                    if (previous != null) {
                        try {
                            previous.close();
                        } catch (Exception ignored) {
                        }
                    }
                    onGwOnlineChanged(bean.gwId, true);
                    // read blocks this pool thread until the link fails or is closed.
                    read(bean.gwId, socket);
                } catch (Exception e) {
                    Log.w(TAG, "gateway " + bean.gwId + " unreachable: " + e);
                    onGwOnlineChanged(bean.gwId, false);
                }
            }
        });
    }

    private void read(String gwId, Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            while (!socket.isClosed()) {
                // Every frame from a gateway is read with a return code. A malformed frame throws
                // and ends the link, just as a closed socket does.
                GwFrame frame = GwFrame.read(in, true);
                HResponse response = new HResponse();
                response.gwId = gwId;
                response.sequence = frame.sequence;
                response.type = frame.command;
                response.code = frame.code;
                response.dataBinary = frame.payload;
                onResult(response);
            }
        } catch (Exception e) {
            failPending(socket);
            // The two-argument remove succeeds only while this socket is still the gateway's link.
            // A link already closed by close or replaced by a reconnect is therefore not reported
            // offline twice.
            if (links.remove(gwId, socket)) {
                onGwOnlineChanged(gwId, false);
            }
        }
    }

    private void failPending(Socket socket) {
        // ConcurrentHashMap iteration tolerates the removals made inside the loop.
        for (Map.Entry<Integer, Socket> entry : pendingLinks.entrySet()) {
            if (entry.getValue() == socket) {
                pendingLinks.remove(entry.getKey());
                final ITransferResultCallback callback = pending.remove(entry.getKey());
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(HardwareErrorCode.DEV_PUBLISH_ERROR, "gateway link closed");
                        }
                    });
                }
            }
        }
    }

    private void send(Socket socket, byte[] frame) throws Exception {
        // Locking on the socket keeps the heartbeat timer and the pool threads from interleaving
        // the bytes of two frames.
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
        }
    }

    private void close(String gwId) {
        // Removing before closing makes the reader's conditional remove fail, so this method posts
        // the single offline event.
        Socket socket = links.remove(gwId);
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
            onGwOnlineChanged(gwId, false);
        }
    }

    @Override
    public void onGwOnlineChanged(final String gwId, final boolean isOnline) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IServiceStatusListener listener : statusListeners) {
                    listener.onStatusChanged(gwId, isOnline);
                }
            }
        });
    }

    @Override
    public void onResult(final HResponse hResponse) {
        // A frame whose sequence matches no pending command finds no callback and goes only to the
        // listeners.
        pendingLinks.remove(hResponse.sequence);
        final ITransferResultCallback callback = pending.remove(hResponse.sequence);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // A return code of 0 means success; any other code is passed as a string, with
                    // the payload text as the message.
                    if (hResponse.code == 0) {
                        callback.onSuccess();
                    } else {
                        callback.onError(String.valueOf(hResponse.code), hResponse.getData());
                    }
                }
                // Heartbeat answers are kept from the response listeners.
                if (hResponse.type != GwFrame.CMD_HEART_BEAT) {
                    for (IDevResponseListener listener : responseListeners) {
                        listener.onDevResponse(hResponse);
                    }
                }
            }
        });
    }
}
