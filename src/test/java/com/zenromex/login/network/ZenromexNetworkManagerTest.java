/*
 * Drives the password and SMS-code logins of ZenromexNetworkManager end to end against a local
 * SsoServer, under Robolectric so the SDK gets a real Application. Each test starts its own
 * server, initialises LoginNetworkManager and then points GlobalConfig.ssoUrl at that server, so
 * the SDK's requests reach it. Answers come back through ApiCallback objects on the main looper,
 * which the tests pump by hand until a callback has fired. The server's own lookups (users, issued
 * tokens, sent SMS codes) then check what the SDK reported.
 */
package com.zenromex.login.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zenromex.login.network.api.LoginApi;
import com.zenromex.login.network.bean.ClientSendCodeBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.sso.SsoServer;

/**
 * The login SDK's network jobs (what its login screens call) against the SSO server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenromexNetworkManagerTest {

    private SsoServer server;

    @Before
    public void setUp() throws Exception {
        server = new SsoServer().start();
        LoginNetworkManager.getInstance().init((Application) RuntimeEnvironment.getApplication(), "smarthome");
        // Set after init, so the SDK's requests go to this test's server.
        GlobalConfig.ssoUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the server is stopped each time.
        server.stop();
    }

    /** Result of one ApiCallback, filled on the main thread. */
    static class Result<T> implements ApiCallback<T> {
        /**
         * onSuccess sets value, and onError sets failure and error; both set done, which is the
         * flag await polls.
         */
        T value;
        ResponseFailureState failure;
        ApiError error;
        boolean done;

        @Override
        public void onError(ResponseFailureState failureState, ApiError error) {
            this.failure = failureState;
            this.error = error;
            done = true;
        }

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        /**
         * Robolectric runs tasks posted to the main looper only when idle() is called, so without
         * it done would never turn true. The loop idles, checks done, then sleeps 10 ms, for up to
         * 10,000 ms. On timeout the assertion fails with a readable message instead of a null
         * dereference later.
         */
        Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer from the SDK", done);
            return this;
        }
    }

    @Test
    public void passwordLoginFailsWithAWrongPasswordAndThenSucceeds() throws Exception {
        server.addUser("13800000001", "secret123");

        Result<UserBean> wrong = new Result<>();
        ZenromexNetworkManager.getInstance().login("13800000001", "nope99", null, null, wrong);
        wrong.await();
        // A wrong password is a server answer, not a network failure, and the server's error code
        // comes through ApiError unchanged.
        assertEquals(ResponseFailureState.SERVER_RESPONSE_ERROR, wrong.failure);
        assertEquals(SsoServer.ERR_WRONG_PASSWORD, wrong.error.getErrorCode());

        Result<UserBean> right = new Result<>();
        ZenromexNetworkManager.getInstance().login("13800000001", "secret123", null, null, right);
        right.await();
        assertNotNull(right.value);
        assertEquals("13800000001", right.value.getMobile());
        // The uid must match the server's record, the token must be one the server issued and
        // still accepts, and the SDK must have stored that same token in LoginPrefs.
        assertEquals(server.findUser("13800000001").uid, right.value.getUid());
        assertTrue(server.isTokenValid(right.value.getSsoTK()));
        assertEquals(right.value.getSsoTK(), LoginPrefs.getInstance().getSsoToken());
    }

    @Test
    public void smsCodeLoginRegistersANewPhone() throws Exception {
        // The listener fills this and the wait loop below reads it.
        final AtomicReference<String> sent = new AtomicReference<>();
        LoginApi.getInstance().sendClientCode("13900000002", "", "", "shortloginreg",
                new NoOpResponseListener<ClientSendCodeBean>() {
                    @Override
                    public void onNetworkResponse(com.zenromex.login.network.volley.VolleyRequest<ClientSendCodeBean> request,
                                                  ClientSendCodeBean result, com.zenromex.login.network.bean.UrlConfigBean cache,
                                                  com.zenromex.login.network.volley.VolleyResponse.NetworkResponseState state) {
                        // A null result becomes "failed <state>", so a failed send shows its
                        // network state in the assertion message instead of a bare null.
                        sent.set(result == null ? "failed " + state : result.getStatus());
                    }
                });
        // This is the same pump-and-sleep loop as Result.await. If time runs out, sent stays null
        // and the assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (sent.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("1", sent.get());
        // Reads the code the server generated for this phone, as a user would read it from the
        // SMS.
        String code = server.lastSmsCode("13900000002");

        Result<UserBean> wrongCode = new Result<>();
        // Picks a code that is sure to differ from the real one. It uses "000000" unless that is
        // the real code, and then "111111"; for example, a real code of 482913 gives the guess
        // 000000.
        ZenromexNetworkManager.getInstance().loginWithSmsCode(null, null, "13900000002", "000000".equals(code) ? "111111" : "000000", wrongCode);
        wrongCode.await();
        assertEquals(SsoServer.ERR_CODE, wrongCode.error.getErrorCode());

        Result<UserBean> login = new Result<>();
        ZenromexNetworkManager.getInstance().loginWithSmsCode(null, null, "13900000002", code, login);
        login.await();
        assertNotNull(login.value);
        // The phone had no account before, so a user record existing now shows the SMS login
        // registered it, under the uid the SDK returned.
        assertNotNull(server.findUser("13900000002"));
        assertEquals(server.findUser("13900000002").uid, login.value.getUid());
    }
}
