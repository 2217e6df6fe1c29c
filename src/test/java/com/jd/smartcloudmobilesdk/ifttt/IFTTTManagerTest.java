/*
 * Runs one IFTTT script through create, list, start, status and removal in the cloud from
 * JdCloudRule, collecting each answer as a JSON string. Each call is awaited by answer count
 * before the next one, so last() reads the answer to the call just made.
 */
package com.jd.smartcloudmobilesdk.ifttt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jd.smartcloudmobilesdk.JdCloudRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IFTTT scripts in the JD cloud: create, list, start, check, remove.
 */
@RunWith(RobolectricTestRunner.class)
public class IFTTTManagerTest {
    @Rule
    public JdCloudRule rule = new JdCloudRule();

    final List<String> answers = new ArrayList<>();

    /**
     * Parses the newest answer; an empty list throws an index error.
     */
    JSONObject last() throws Exception {
        return new JSONObject(answers.get(answers.size() - 1));
    }

    /**
     * Waits until exactly the expected number of answers is stored.
     */
    void call(int expected) {
        assertTrue(JdCloudRule.await(() -> answers.size() == expected));
    }

    @Test
    public void scriptLifecycle() throws Exception {
        Map<String, Object> script = new HashMap<>();
        script.put("name", "Night light");
        IFTTTManager.createScript(script, rule.collector(answers));
        call(1);
        // The created script's id is the key for every later call.
        String id = last().getJSONObject("result").getString("script_id");

        IFTTTManager.getIFTTTList(new HashMap<>(), rule.collector(answers));
        call(2);
        assertEquals("Night light", last().getJSONArray("result").getJSONObject(0).getString("name"));

        Map<String, Object> byId = new HashMap<>();
        byId.put("script_id", id);
        IFTTTManager.startScript(byId, rule.collector(answers));
        call(3);
        IFTTTManager.checkStatus(byId, rule.collector(answers));
        call(4);
        // Status 1 after startScript shows that the start took effect.
        assertEquals(1, last().getJSONObject("result").getInt("status"));

        IFTTTManager.removeScript(byId, rule.collector(answers));
        call(5);
        IFTTTManager.checkStatus(byId, rule.collector(answers));
        call(6);
        // After removal, the status check answers with error 5004 instead of a result.
        assertEquals(5004, last().getJSONObject("error").getInt("errorCode"));
    }
}
