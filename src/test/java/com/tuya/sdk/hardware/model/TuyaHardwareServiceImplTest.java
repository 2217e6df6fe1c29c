/*
 * Runs TuyaHardwareServiceImpl against real sockets on this machine, with Robolectric supplying
 * the Application and the main looper. Each test first registers listeners, then starts the
 * service, then adds a gateway, and reads the outcome only through what those listeners collect.
 * The static await polls the shared lists while it runs the main looper, so callbacks posted there
 * can reach them. One test uses the gateway stub, from discovery through a command and its report.
 * The other uses a bare ServerSocket that never answers.
 */
package com.tuya.sdk.hardware.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tuya.sdk.hardware.api.IDevFindListener;
import com.tuya.sdk.hardware.api.IDevResponseListener;
import com.tuya.sdk.hardware.api.IServiceStatusListener;
import com.tuya.sdk.hardware.api.ITransferResultCallback;
import com.tuya.sdk.hardware.bean.HResponse;
import com.tuya.sdk.hardware.config.HardwareErrorCode;
import com.tuya.smart.android.hardware.bean.HgwBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tuyagw.TuyaGatewayStub;

/**
 * The Tuya LAN gateway service against a stand-in gateway: discovery by broadcast, then DP
 * commands over TCP, answered and reported.
 */
@RunWith(RobolectricTestRunner.class)
public class TuyaHardwareServiceImplTest {
    TuyaGatewayStub gateway;
    TuyaHardwareServiceImpl service;
    int udpPort;

    @Before
    public void setUp() throws Exception {
        // Binding port 0 lets the system choose a free UDP port. Try-with-resources closes the
        // probe at once, so the port is free again when the stub and the service are built.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            udpPort = probe.getLocalPort();
        }
        // Set before the stub and the service are constructed. tearDown clears it so it cannot
        // reach later tests.
        System.setProperty("tuya.udp.port", String.valueOf(udpPort));
        gateway = new TuyaGatewayStub("gw-1");
        // Sub-device 3 starts with DP "1" false, so the first test can see the command flip it to
        // true.
        gateway.subDevices.put(3, new JSONObject().put("1", false));
        gateway.start();
        service = new TuyaHardwareServiceImpl();
    }

    @After
    public void tearDown() {
        service.stopService(RuntimeEnvironment.getApplication());
        gateway.stop();
        System.clearProperty("tuya.udp.port");
    }

    /**
     * Polls for up to 10 seconds and returns false on timeout instead of throwing, so each caller
     * wraps it in assertTrue. Idling the main looper on every pass runs any callbacks the service
     * has posted there before the condition is checked.
     */
    static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void gatewayIsFoundAndRunsDpCommands() throws Exception {
        final List<HgwBean> found = new ArrayList<>();
        final List<String> results = new ArrayList<>();
        final List<HResponse> reports = new ArrayList<>();
        service.registerDevFindListener(new IDevFindListener() {
            @Override
            public void onDevFind(HgwBean bean) {
                found.add(bean);
            }
        });
        service.registerDevResponseListener(new IDevResponseListener() {
            @Override
            public void onDevResponse(HResponse hResponse) {
                // Only responses of type 8 are kept, so later assertions look at reports alone and
                // not at other responses.
                if (hResponse.getType() == 8) {
                    reports.add(hResponse);
                }
            }

            @Override
            public void onDevUpdate(HgwBean gwBean, boolean isAdd) {
            }
        });
        service.startService(RuntimeEnvironment.getApplication());
        assertTrue(await(() -> {
            // The announcement is repeated on every poll, not sent once, because one sent before
            // the service is listening would be lost.
            gateway.announce(udpPort);
            return !found.isEmpty();
        }));
        HgwBean bean = found.get(0);
        assertEquals("gw-1", bean.gwId);
        assertEquals(gateway.port(), bean.port);

        final List<String> online = new ArrayList<>();
        service.registerTCPServiceStatusListener(new IServiceStatusListener() {
            @Override
            public void onStatusChanged(String gwId, boolean isOnline) {
                online.add(gwId + " " + isOnline);
            }
        });
        service.addHgw(bean);
        assertTrue(await(() -> online.contains("gw-1 true")));
        ITransferResultCallback callback = new ITransferResultCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                results.add(errorCode + " " + errorMsg);
            }
        };
        service.control("gw-1", 3, "{\"1\":true}".getBytes(StandardCharsets.UTF_8), callback);
        assertTrue(await(() -> !results.isEmpty()));
        assertEquals("ok", results.get(0));
        // The command's effect is checked on the stub itself, not only through the success
        // callback.
        assertTrue(gateway.subDevices.get(3).getBoolean("1"));
        assertTrue(await(() -> !reports.isEmpty()));
        assertTrue(reports.get(0).getData().contains("\"1\":true"));

        results.clear();
        // Device 9 was never added to the stub, so this call must end in onError, and the gateway
        // list must still hold exactly one entry.
        service.control("gw-1", 9, "{\"1\":true}".getBytes(StandardCharsets.UTF_8), callback);
        assertTrue(await(() -> !results.isEmpty()));
        assertEquals("1 no device 9", results.get(0));
        assertEquals(1, service.queryDev().size());
    }

    @Test
    public void aCommandAwaitingItsAnswerFailsWhenTheLinkDrops() throws Exception {
        final List<String> online = new ArrayList<>();
        final List<String> results = new ArrayList<>();
        // A backlog of 1 on loopback is enough for the single connection that addHgw opens.
        // Nothing ever writes to it.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            service.registerTCPServiceStatusListener(new IServiceStatusListener() {
                @Override
                public void onStatusChanged(String gwId, boolean isOnline) {
                    online.add(gwId + " " + isOnline);
                }
            });
            service.startService(RuntimeEnvironment.getApplication());
            HgwBean bean = new HgwBean();
            bean.gwId = "gw-2";
            bean.ip = "127.0.0.1";
            bean.port = silent.getLocalPort();
            service.addHgw(bean);
            // Blocks until the service connects. The timeout below keeps the later read from
            // hanging the test if no command is sent.
            Socket link = silent.accept();
            link.setSoTimeout(10000);
            assertTrue(await(() -> online.contains("gw-2 true")));
            service.control("gw-2", 3, "{\"1\":true}".getBytes(StandardCharsets.UTF_8), new ITransferResultCallback() {
                @Override
                public void onSuccess() {
                    results.add("ok");
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    results.add(errorCode + " " + errorMsg);
                }
            });

            // the gateway takes the command, then drops the link before it answers
            link.getInputStream().read();
            // Closing the link only after one byte arrives ensures the command was already sent,
            // so the pending callback, not the connect path, has to report the failure.
            link.close();
            assertTrue(await(() -> !results.isEmpty()));
            assertEquals(HardwareErrorCode.DEV_PUBLISH_ERROR + " gateway link closed", results.get(0));
        }
    }
}
