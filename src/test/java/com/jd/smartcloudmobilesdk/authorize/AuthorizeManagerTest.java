/*
 * Robolectric tests of AuthorizeManager against the server started by JdCloudRule. Each callback
 * is stored in answers as a {code, message} pair. An authorize call with a redirect address should
 * return a code starting with "AC", and registerAccessToken then makes AppManager report the new
 * token. An empty redirect gets a null code and a message naming redirect_uri.
 */
package com.jd.smartcloudmobilesdk.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jd.smartcloudmobilesdk.JdCloudRule;
import com.jd.smartcloudmobilesdk.init.AppManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Linking a JD account: the authorization service gives a code for the app; the token it is
 * exchanged for then signs the requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeManagerTest {
    @Rule
    public JdCloudRule rule = new JdCloudRule();

    final List<String[]> answers = new ArrayList<>();
    final AuthorizeCallback callback = new AuthorizeCallback() {
        @Override
        public void onResponse(String code, String message) {
            answers.add(new String[]{code, message});
        }
    };

    @Test
    public void authorizeGivesACodeAndTheTokenIsRegistered() {
        AuthorizeManager.getInstance().authorize(JdCloudRule.APP_KEY, "https://auth.example/jd/auth", "1", callback);
        assertTrue(JdCloudRule.await(() -> !answers.isEmpty()));
        // The code itself is the assertion message, so a failing run shows what was returned.
        assertTrue(answers.get(0)[0], answers.get(0)[0].startsWith("AC"));

        // Replaces the TOKEN that the rule registered at startup.
        AuthorizeManager.getInstance().registerAccessToken("token-from-code");
        assertEquals("token-from-code", AppManager.getInstance().getAccessToken());
    }

    @Test
    public void authorizeWithoutRedirectIsRefused() {
        AuthorizeManager.getInstance().authorize(JdCloudRule.APP_KEY, "", "1", callback);
        assertTrue(JdCloudRule.await(() -> !answers.isEmpty()));
        // A refused request returns no code; the reason is given only in the message.
        assertNull(answers.get(0)[0]);
        assertTrue(answers.get(0)[1], answers.get(0)[1].contains("redirect_uri"));
    }
}
