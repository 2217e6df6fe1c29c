/*
 * Background service that keeps one socket connection for device status and relays its replies to
 * the app. Start commands choose the step: OPEN_SERVICE connects and creates the local
 * broadcaster, NETWORK_STATUS reconnects, and GET_SUB_SNAPSHOT or UNSUB_SNAPSHOT sends a subscribe
 * or unsubscribe frame for a feed. SocketClient calls back into initAuth, connectionMsg and
 * readMsg. readMsg moves the auth, heartbeat and subscribe steps forward and broadcasts snapshot
 * data as INIT_MSG or MESSAGE_ACTION. sequence, feedId and D_DETAIL are shared between the start
 * commands and those callbacks.
 */
package com.jd.smartcloudmobilesdk.devicecontrol;

import app.device.control.SocketClient;
import app.log.StrUtils;
import app.util.BroadcastHelper;
import app.util.ExecutorHolder;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.utils.JLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that keeps the device status connection
 */
public class DeviceService extends Service implements SocketClient.SocketListener {
    public static final String OPEN_SERVICE = "open_service";
    public static final String NETWORK_STATUS = "network_status";
    public static final String auth = "auth";
    public static final String UNSUB_SNAPSHOT = "unsub_snapshot";
    public static final String GET_SUB_SNAPSHOT = "sub_snapshot";
    public static final String MESSAGE_ACTION = "message_ACTION";
    public static final String INIT_MSG = "init_msg";

    // 发送网络数据的 seq 自增由此初始化获得
    public int sequence = 100;
    public String feedId;
    public SocketClient connection;
    public BroadcastHelper localBroadcaster;
    /**
     * True after a subscribe request and false after an unsubscribe. While it is true, each
     * heartbeat reply sends the subscribe frame again.
     */
    public boolean D_DETAIL;

    /**
     * Binder 类，方便得到此Service，可以绑定此Service
     */
    public class LocalBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new, empty binder.
        return new LocalBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The service is passed as both the context and the SocketListener, so the socket calls
        // this class's initAuth, connectionMsg and readMsg.
        connection = new SocketClient(this, this);
    }

    @Override
    public void onDestroy() {
        SocketClient client = connection;
        // The flag is set before the heartbeat runnable is posted, so that runnable runs with
        // destroyed already true.
        client.destroyed = true;
        client.handler.post(client.heartbeatRunnable);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can get a null intent, and then no action runs.
        if (intent != null)
            getAction(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    public void getAction(Intent intent) {
        final String action = intent.getAction();

        // 测试打印
        String msg = "onStart() --> action = " + action;

        if (action.equals(NETWORK_STATUS)) {
            connection.reconnect();
        } else if (action.equals(OPEN_SERVICE)) {
            // 连接
            ExecutorHolder.executor.execute(connection.startTask);
            // 构造本地广播器
            localBroadcaster = BroadcastHelper.getInstance(this);
        } else if (action.equals(GET_SUB_SNAPSHOT)) {
            // 请求 snapshot 数据
            sendSnapshotRequest(intent, GET_SUB_SNAPSHOT);
        } else if (action.equals(UNSUB_SNAPSHOT)) {
            // 退订此次设备的快照数据
            sendSnapshotRequest(intent, UNSUB_SNAPSHOT);
        }
    }


    /**
     * 拼接请求 JSON 并发送
     *
     * @param code  请求类型
     * @param intent Intent
     */
    public final void sendSnapshotRequest(Intent intent, final String code) {
        // The feedId field is overwritten even when the extra is empty, and only then does the
        // method return.
        feedId = intent.getStringExtra("feed_id");

        // 测试打印
        String msg = StrUtils.newBuilder("feed_id=").append(feedId).toString();
        if (TextUtils.isEmpty(feedId)) {
            return;
        }

        // 判断订阅还是退订
        if (code.equals(UNSUB_SNAPSHOT)) {
            D_DETAIL = false;
        } else if (code.equals(GET_SUB_SNAPSHOT)) {
            D_DETAIL = true;
        }

        Runnable sendAuth = new Runnable() {
            @Override
            public void run() {
                // The feed id is read from the field when the task runs, so a later request that
                // changes feedId first decides which feed is sent.
                getConnection(DeviceService.this).send(connectionMsg(getFeedId(DeviceService.this), code));
            }
        };

        // Runs on the shared executor, so the socket send never runs on the thread that delivered
        // the start command.
        ExecutorHolder.executor.execute(sendAuth);
    }

    /**
     * 拼接普通请求 JSON
     *
     * @param targetFeedId 设备ID，为空时不写入 body
     * @param code         请求类型
     */
    @Override
    public String connectionMsg(String targetFeedId, String code) {
        Map<String, Object> headerM = new HashMap<>();
        JSONObject sendO = new JSONObject();
        headerM.put("code", code);
        headerM.put("version", "1.0");
        headerM.put("device_id", AppManager.getInstance().getDeviceUUID());
        headerM.put("plat", "android");
        headerM.put("os_version", Build.VERSION.RELEASE);
        headerM.put("app", "WeLian");
        headerM.put("app_version", AppManager.getInstance().getVersionName());
        headerM.put("network", "wifi");
        // Sends the current sequence without changing it. For example, while sequence is 101,
        // every frame built here carries seq 101 until a reply moves it on.
        headerM.put("seq", sequence);

        JSONObject header = new JSONObject();
        Set<Map.Entry<String, Object>> headerSet = headerM.entrySet();
        for (Map.Entry<String, Object> headerItem : headerSet) {
            try {
                header.put(headerItem.getKey(), headerItem.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject body = new JSONObject();
        try {
            // An empty or null id leaves the body as {}, which is what the heartbeat frame from
            // readMsg sends.
            if (!TextUtils.isEmpty(targetFeedId)) {
                body.put("feed_id", targetFeedId);
            }
            sendO.put("header", header);
            sendO.put("body", body);
        } catch (JSONException e) {
            JLog.d("DeviceService", StrUtils.newBuilder("发送数据失败=======").append(e.toString()).toString());
            e.printStackTrace();
        }

        JLog.d("DeviceService", StrUtils.newBuilder("发送数据=======").append(sendO.toString()).toString());
        return sendO.toString();
    }

    /**
     * 拼接认证请求 JSON
     */
    @Override
    public String initAuth() {

        Map<String, Object> headerM = new HashMap<>();
        headerM.put("code", auth);
        headerM.put("version", "1.0");
        headerM.put("device_id", AppManager.getInstance().getDeviceUUID());
        headerM.put("plat", "android");
        headerM.put("os_version", Build.VERSION.RELEASE);
        headerM.put("app", "WeLian");
        headerM.put("app_version", AppManager.getInstance().getVersionName());
        headerM.put("network", "wifi");
        headerM.put("seq", sequence);

        JSONObject header = new JSONObject();
        Set<Map.Entry<String, Object>> headerSet = headerM.entrySet();
        for (Map.Entry<String, Object> headerItem : headerSet) {
            try {
                header.put(headerItem.getKey(), headerItem.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Map<String, Object> bodyM = new HashMap<>();
        bodyM.put("sys_id", 114);
        bodyM.put("tgt", AppManager.getInstance().getUserTgt());
        bodyM.put("pin", AppManager.getInstance().getUserPin());

        JSONObject body = new JSONObject();
        Set<Map.Entry<String, Object>> bodySet = bodyM.entrySet();
        for (Map.Entry<String, Object> bodyItem : bodySet) {
            try {
                body.put(bodyItem.getKey(), bodyItem.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject sendO = new JSONObject();
        try {
            sendO.put("header", header);
            sendO.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendO.toString();
    }

    @Override
    public void readMsg(String onMessage) {
        try {
            JSONObject jo = new JSONObject(onMessage);
            String code = jo.optJSONObject("header").optString("code");
            int seq = jo.optJSONObject("header").optInt("seq");
            // sequence goes up by one only when the reply echoes the current value and the value
            // is 1000 or less; otherwise it goes back to 100. For example, 100 with reply seq 100
            // becomes 101, 100 with reply seq 99 becomes 100, and 1001 with reply seq 1001 becomes
            // 100.
            sequence = (sequence <= 1000 && seq == sequence) ? sequence + 1 : 100;

            if (code.equals("auth_resp")) {

                // 测试打印
                String msg = StrUtils.newBuilder("认证成功").append(sequence).toString();

                // 认证成功之后，开始发送心跳包
                String response = connectionMsg("", "heartbeat");
                // The first heartbeat is sent right away. If it fails the socket reconnects, and
                // either way the next heartbeat is scheduled after heartbeatInterval.
                if (!connection.send(response)) {
                    // 如果发送失败，则重连
                    connection.reconnect();
                }
                connection.handler.postDelayed(connection.heartbeatRunnable, connection.heartbeatInterval);
            } else if (code.equals("heartbeat_resp")) {

                // 测试打印
                String msg = StrUtils.newBuilder("心跳成功").append(sequence).toString();

                // 心跳成功，判断是否发送订阅设备跟踪数据的命令
                if (D_DETAIL) {
                    // Resends the subscribe frame on every heartbeat reply while D_DETAIL is true,
                    // using the last feedId from sendSnapshotRequest.
                    connection.send(connectionMsg(feedId, GET_SUB_SNAPSHOT));
                }
                // Records the time only while the value is 0, so later heartbeats keep the first
                // timestamp until a subscribe reply clears it.
                if (connection.lastHeartbeat == 0) {
                    // 记录首次心跳的时间
                    connection.lastHeartbeat = System.currentTimeMillis();
                }
            } else if (code.equals("sub_snapshot_resp")) {
                // 测试打印
                String msg = StrUtils.newBuilder("快照成功").append(sequence).toString();

                // 获取到快照, 重置心跳时间参考
                connection.lastHeartbeat = 0;

                Intent intent = new Intent(INIT_MSG);
                intent.putExtra(GET_SUB_SNAPSHOT, onMessage);
                // DeviceControlManager.handlerReceiver reads the raw reply from the
                // GET_SUB_SNAPSHOT extra of this INIT_MSG broadcast.
                localBroadcaster.sendBroadcast(intent);

            } else if (code.equals("unsub_snapshot_resp")) {

                // 测试打印
                String msg = StrUtils.newBuilder("解除成功").append(sequence).toString();

                // After an unsubscribe the reference time restarts from now, not from 0.
                connection.lastHeartbeat = System.currentTimeMillis();
            } else if (code.equals("snapshot")) {
                Intent intent = new Intent(MESSAGE_ACTION);
                intent.putExtra("snapshot", onMessage);
                // Pushed device data is relayed unchanged; the receiver filters it by feed_id.
                localBroadcaster.sendBroadcast(intent);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Static accessors that let the send task in sendSnapshotRequest read the current connection
     * and feed id when it runs.
     */
    public static String getFeedId(DeviceService service) {
        return service.feedId;
    }

    public static SocketClient getConnection(DeviceService service) {
        return service.connection;
    }
}
