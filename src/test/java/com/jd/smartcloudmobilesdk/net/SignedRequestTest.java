/*
 * Checks signed requests against the cloud from JdCloudRule. Requests are built by hand as
 * SignedRequest and run through HttpTask, or sent through NetManager's post and downLoad. A single
 * collector keeps successes as they arrive and prefixes failures with "failure ", so each test
 * waits on the answer count and then reads the answers in order.
 */
package com.jd.smartcloudmobilesdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.http.ApiUrls;
import app.http.HttpTask;
import app.http.SignedRequest;

import com.jd.smartcloudmobilesdk.JdCloudRule;
import com.jd.smartcloudmobilesdk.init.AppManager;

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
 * The signed HTTP runner: each request carries the app key, token, timestamp and a signature the
 * cloud stand-in recomputes; results come back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {
    @Rule
    public JdCloudRule rule = new JdCloudRule();

    final List<String> answers = new ArrayList<>();

    ResponseCallback collect() {
        return new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onFailure(String result) {
                answers.add("failure " + result);
            }
        };
    }

    @Test
    public void bothSignatureKindsAreAccepted() throws Exception {
        // Each signature type builds the same product request in turn; the body's json field is
        // itself encoded JSON, hence the escaped quotes.
        for (String signType : new String[]{"1203", "8609"}) {
            SignedRequest request = new SignedRequest(ApiUrls.PRODUCT_INFO, "{\"json\":\"{\\\"product_uuid\\\":\\\"PLUG01\\\"}\"}",
                    ApiUrls.PRODUCT_INFO, AppManager.getInstance().getAppKey());
            request.signType = signType;
            // Adding the product inside the loop makes sure PLUG01 is registered before each
            // request runs.
            rule.cloud.addProduct("PLUG01", "Smart Plug", 1);
            // run() is called directly on the test thread; the answer is still awaited because
            // delivery goes through the main thread.
            new HttpTask(request, collect()).run();
        }
        assertTrue(JdCloudRule.await(() -> answers.size() == 2));
        for (String answer : answers) {
            JSONObject json = new JSONObject(answer);
            // Both signature types must answer with status 0 and the product's config_type of 1.
            assertEquals(answer, 0, json.getInt("status"));
            assertEquals(1, json.getJSONObject("result").getInt("config_type"));
        }
    }

    @Test
    public void postThroughNetManagerIsSignedAndAWrongSignatureRefused() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("product_uuid", "PLUG01");
        rule.cloud.addProduct("PLUG01", "Smart Plug", 1);
        // This Map form of post sends the params with the signature fields added.
        NetManager.post(ApiUrls.PRODUCT_INFO, params, collect());
        assertTrue(JdCloudRule.await(() -> answers.size() == 1));
        assertEquals("Smart Plug", new JSONObject(answers.get(0)).getJSONObject("result").getString("product_name"));

        // the cloud has another signature on file for this app: the request is refused
        rule.cloud.appSignature = "0123456789ABCDEF";
        // With appSignature replaced, the same post gets errorCode 1001 in its error object
        // instead of a result.
        NetManager.post(ApiUrls.PRODUCT_INFO, params, collect());
        assertTrue(JdCloudRule.await(() -> answers.size() == 2));
        assertEquals(1001, new JSONObject(answers.get(1)).getJSONObject("error").getInt("errorCode"));
    }

    @Test
    public void downloadSavesTheDevicePage() throws Exception {
        rule.cloud.addProduct("PLUG01", "Smart Plug", 1);
        java.io.File dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "h5");
        // On success, downLoad answers with the path of the saved file, dir/plug.html, which is
        // then read back.
        NetManager.downLoad(rule.cloud.baseUrl() + "/h5/PLUG01.html", dir.getPath(), "plug.html", collect());
        assertTrue(JdCloudRule.await(() -> answers.size() == 1));
        java.io.File page = new java.io.File(answers.get(0));
        assertEquals(new java.io.File(dir, "plug.html").getAbsolutePath(), page.getAbsolutePath());
        String html = new String(java.nio.file.Files.readAllBytes(page.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>Smart Plug</h1>"));

        NetManager.downLoad(rule.cloud.baseUrl() + "/h5/NOPE.html", dir.getPath(), "nope.html", collect());
        assertTrue(JdCloudRule.await(() -> answers.size() == 2));
        // An unknown page is reported as the failure text Bad Response Code.
        assertEquals("failure Bad Response Code", answers.get(1));
    }

    @Test
    public void unreachableCloudEndsInFailure() {
        // With the server stopped, the post without params must still end in exactly one answer,
        // and that answer is a failure.
        rule.cloud.stop();
        NetManager.post(ApiUrls.DEVICE_LIST, collect());
        assertTrue(JdCloudRule.await(() -> answers.size() == 1));
        assertTrue(answers.get(0), answers.get(0).startsWith("failure "));
    }
}
