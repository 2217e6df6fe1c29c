/*
 * Drives ConfigNetManager through start and stop for the default config type and for type 2, then
 * checks the task objects left in manager.configTask. A failed start reaches the shared callback
 * as a JSON string, which is collected into failures so a test can read its status and errorInfo.
 * Each test starts a session before reading configTask and calls stopSmartConfig at its end.
 */
package com.jd.smartcloudmobilesdk.confignet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jd.smartcloudmobilesdk.JdCloudRule;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigCallback;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import smartconfig.task.ConfigTask;
import smartconfig.task.SmartConfigTask;
import smartconfig.task.WifiConfigTask;

/**
 * Wi-Fi configuration sessions: start sends the network with the config type's strategy, stop
 * ends the sending. The one-step frame goes to the joylink stand-in; SmartConfig's native layer
 * (JDConfig) has none, so it runs to its failure value.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigNetManagerTest {
    @Rule
    public JdCloudRule rule = new JdCloudRule();

    /**
     * Tests poll this list with JdCloudRule.await, because a failure can arrive after
     * startSmartConfig has returned.
     */
    final List<String> failures = new ArrayList<>();
    /**
     * Only onConfigFailed is overridden, so an empty failures list means no failure was reported.
     */
    final WiFiConfigCallback callback = new WiFiConfigCallback() {
        @Override
        public void onConfigFailed(String wiFiConfigInfo) {
            failures.add(wiFiConfigInfo);
        }
    };

    @Test
    public void oneStepConfigSendsUntilStopped() {
        final ConfigNetManager manager = new ConfigNetManager();
        manager.startSmartConfig(new WiFiConfigItem("home-net", "secret", "PLUG01"), callback);

        // With no config type set, the manager holds a WifiConfigTask, which keeps the sender in
        // its own configTask field; finished is already true once start returns.
        final WifiConfigTask task = (WifiConfigTask) manager.configTask;
        assertTrue(task.finished);
        final ConfigTask sender = (ConfigTask) task.configTask;
        assertNotNull(sender);
        // The sender's thread is set in the background, so the test waits for it instead of
        // asserting at once.
        assertTrue(JdCloudRule.await(() -> sender.thread != null));

        // Stopping must mark the wrapper stopped, cancel the sender, let its thread clear itself
        // and leave no scanTimer, all without reporting a failure.
        manager.stopSmartConfig();
        assertTrue(task.stopped);
        assertTrue(sender.cancelled);
        assertTrue(JdCloudRule.await(() -> sender.thread == null));
        assertNull(manager.scanTimer);
        assertTrue(failures.isEmpty());
    }

    @Test
    public void configWithoutNetworkNameFailsWithRuleError() throws Exception {
        ConfigNetManager manager = new ConfigNetManager();
        // An empty network name: the failure comes back through the callback as JSON with status
        // 101.
        manager.startSmartConfig(new WiFiConfigItem("", "secret", "PLUG01"), callback);
        assertTrue(JdCloudRule.await(() -> !failures.isEmpty()));
        JSONObject failure = new JSONObject(failures.get(0));
        assertEquals(101, failure.getInt("status"));
        assertEquals("JDLinkConfig rule is empty", failure.getJSONObject("error").getString("errorInfo"));
        // No sender is created after the rule error, so the wrapper's configTask stays null.
        assertNull(((WifiConfigTask) manager.configTask).configTask);
        manager.stopSmartConfig();
    }

    @Test
    public void smartConfigWithoutNativeLibraryHoldsNoHandle() {
        ConfigNetManager manager = new ConfigNetManager();
        WiFiConfigItem item = new WiFiConfigItem("home-net", "secret", "PLUG01");
        // Type 2 makes the manager build a SmartConfigTask instead; its handle stays 0, yet the
        // task reports finished, and stopping leaves it stopped and not running.
        item.setConfigType(2);
        manager.startSmartConfig(item, callback);
        SmartConfigTask task = (SmartConfigTask) manager.configTask;
        assertEquals(0L, task.handle);
        assertTrue(task.finished);
        manager.stopSmartConfig();
        assertTrue(task.stopped);
        assertTrue(!task.running);
    }
}
