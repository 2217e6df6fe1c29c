/*
 * Checks rules of the login SDK's network layer that the login screens depend on, each against a
 * local SsoServer or a plain socket. Three wrong passwords switch the server to demanding a
 * captcha, and cache-then-network requests answer from the cache once the server is gone. Avatar
 * uploads finish even on connections left open, and an address nobody listens on gives
 * NETWORK_ERROR. setUp initialises LoginNetworkManager and then aims GlobalConfig.ssoUrl at the
 * fresh server; tests that need another host reassign ssoUrl or pass a URL directly.
 */
package com.zenromex.login.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.zenromex.login.network.ApiCallback;
import com.zenromex.login.network.ApiError;
import com.zenromex.login.network.LoginNetworkManager;
import com.zenromex.login.network.ResponseFailureState;
import com.zenromex.login.network.ZenromexNetworkManager;
import com.zenromex.login.network.bean.CountryAreaBeanList;
import com.zenromex.login.network.bean.UrlConfigBean;
import com.zenromex.login.network.bean.UserBean;
import com.zenromex.login.network.util.GlobalConfig;
import com.zenromex.login.network.volley.VolleyRequest;
import com.zenromex.login.network.volley.VolleyResponse;
import com.zenromex.login.network.volley.cache.NoOpResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.sso.SsoServer;

/**
 * Rules the login screens rest on: the captcha after repeated wrong passwords, the disk cache of
 * cache-then-network requests, and an unreachable server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

    private SsoServer server;

    @Before
    public void setUp() throws Exception {
        server = new SsoServer().start();
        LoginNetworkManager.getInstance().init((Application) RuntimeEnvironment.getApplication(), "smarthome");
        GlobalConfig.ssoUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper before each check, so callbacks posted there have run, then polls the
     * condition every 10 ms. A condition still false after 10,000 ms throws an AssertionError
     * naming what was awaited. Exceptions from the condition propagate unchanged.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Collects one login answer; both callbacks set done, which the login helper waits on.
     */
    static class Result implements ApiCallback<UserBean> {
        UserBean user;
        ApiError error;
        ResponseFailureState failure;
        boolean done;

        @Override
        public void onError(ResponseFailureState failureState, ApiError error) {
            this.failure = failureState;
            this.error = error;
            done = true;
        }

        @Override
        public void onSuccess(UserBean result) {
            user = result;
            done = true;
        }
    }

    /**
     * Issues one login and blocks until its callback fires. A failed login still returns normally,
     * with failure and error filled and user left null.
     */
    private Result login(String account, String password, String captcha, String captchaId) throws Exception {
        final Result result = new Result();
        ZenromexNetworkManager.getInstance().login(account, password, captcha, captchaId, result);
        await("login answer", () -> result.done);
        return result;
    }

    @Test
    public void afterThreeWrongPasswordsOnlyTheCaptchaLetsTheRightOneIn() throws Exception {
        server.addUser("13700000001", "secret123");
        // The first two wrong passwords only count toward the limit, so their answers are not
        // checked.
        login("13700000001", "bad1xx", null, null);
        login("13700000001", "bad2xx", null, null);
        // The third wrong password is already answered with the captcha error, not a
        // wrong-password code.
        assertEquals(SsoServer.ERR_CAPTCHA, login("13700000001", "bad3xx", null, null).error.getErrorCode());
        // From then on even the right password is refused until a captcha comes with it.
        assertEquals(SsoServer.ERR_CAPTCHA, login("13700000001", "secret123", null, null).error.getErrorCode());

        final Object[] captcha = new Object[2];
        // The captcha comes as an image plus an id that the server sends as a cookie; the id ties
        // the later answer to this image.
        LoginApi.getInstance().getCaptcha(new ImageCallback() {
            @Override
            public void onImage(Bitmap image, String cookie) {
                captcha[0] = image;
                captcha[1] = cookie;
            }
        });
        // Waiting on the image alone is enough, because the same callback fills the cookie slot
        // right after it.
        await("captcha image", () -> captcha[0] != null);
        String captchaId = (String) captcha[1];
        assertNotNull("the captcha id comes back as a cookie", captchaId);

        // captchaText reads the server's answer for this id, the text a user would read off the
        // image.
        Result in = login("13700000001", "secret123", server.captchaText(captchaId), captchaId);
        assertNotNull(in.user);
        assertTrue(server.isTokenValid(in.user.getSsoTK()));
    }

    @Test
    public void theCountryListIsKeptOnDiskAndShownFromThereNextTime() throws Exception {
        final List<String> seen = new ArrayList<>();
        // One listener serves both calls, so seen records the full order of answers across them.
        NoOpResponseListener<CountryAreaBeanList> listener = new NoOpResponseListener<CountryAreaBeanList>() {
            @Override
            public void onCacheResponse(VolleyRequest<CountryAreaBeanList> request, CountryAreaBeanList result,
                                        UrlConfigBean cache, VolleyResponse.CacheResponseState state) {
                seen.add("cache " + result.getCountryAreaBeanList().size());
            }

            @Override
            public void onNetworkResponse(VolleyRequest<CountryAreaBeanList> request, CountryAreaBeanList result,
                                          UrlConfigBean cache, VolleyResponse.NetworkResponseState state) {
                // A null result counts as 0 entries, so a failed network answer still gives a line
                // such as "network NETWORK_ERROR 0".
                seen.add("network " + state + " " + (result == null ? 0 : result.getCountryAreaBeanList().size()));
            }
        };
        LoginApi.getInstance().getCountryArea(listener);
        await("first list", () -> seen.size() == 1);
        // With nothing cached yet, the only entry is the network answer carrying the server's 5
        // countries.
        assertEquals("network SUCCESS 5", seen.get(0));

        // With the server stopped, only what the first call left in the cache can answer.
        server.stop();
        LoginApi.getInstance().getCountryArea(listener);
        // Two more answers are expected: the cached list first, then the failed network call.
        await("second list", () -> seen.size() == 3);
        assertEquals("cache 5", seen.get(1));
        assertEquals("network NETWORK_ERROR 0", seen.get(2));
    }

    @Test
    public void anAvatarUploadBecomesTheUsersPicture() throws Exception {
        SsoServer.User account = server.addUser("13700000003", "secret123");
        // Logs in first so the server can tie the upload to this account.
        assertNotNull(login("13700000003", "secret123", null, null).user);
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        // These twelve known bytes must be stored byte for byte in the user's record.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
        java.nio.file.Files.write(picture.toPath(), bytes);

        final String[] answer = new String[1];
        // Uses the SDK's own upload address, which the assertion below shows reaches the local
        // server.
        new AvatarUploader(com.zenromex.login.network.request.SsoUrlBuilder.getInstance().getUploadAvatarUrl(),
                picture.getPath(), new AvatarUploader.UploadListener() {
            @Override
            public void onSuccess(int status, String url) {
                answer[0] = status + " " + url;
            }

            @Override
            public void onFailure(String msg) {
                answer[0] = "failed " + msg;
            }
        });
        await("upload", () -> answer[0] != null);

        assertEquals("1 " + server.getBaseUrl() + "/SdkAccount/avatar/" + account.uid, answer[0]);
        org.junit.Assert.assertArrayEquals(bytes, account.avatar);
    }

    @Test
    public void anAvatarUploadEndsOnAServerThatKeepsConnectionsOpen() throws Exception {
        // unlike the stand-in, this server keeps the connection open unless the request asks to close it
        com.sun.net.httpserver.HttpServer keepAlive = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        // The handler drains the upload before replying, then sends a body whose length is
        // declared in advance and closes only this exchange. The answer can therefore arrive in
        // time only if the uploader stops at the declared length rather than waiting for the
        // stream to end.
        keepAlive.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            // A minimal success answer: status 1, with the picture name in bean that the listener
            // should get as its url.
            byte[] body = "{\"status\":1,\"errorCode\":0,\"message\":\"\",\"bean\":{\"picture\":\"head.jpg\"}}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        keepAlive.start();
        try {
            java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
            java.nio.file.Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});

            final String[] answer = new String[1];
            // The port is read back from the bound address, because binding port 0 let the system
            // pick a free one.
            new AvatarUploader("http://127.0.0.1:" + keepAlive.getAddress().getPort() + "/SdkAccount/uploadAvatar",
                    picture.getPath(), new AvatarUploader.UploadListener() {
                @Override
                public void onSuccess(int status, String url) {
                    answer[0] = status + " " + url;
                }

                @Override
                public void onFailure(String msg) {
                    answer[0] = "failed " + msg;
                }
            });
            await("upload", () -> answer[0] != null);

            // status and bean.picture reach the listener as "1 head.jpg" within the wait.
            assertEquals("1 head.jpg", answer[0]);
        } finally {
            // stop(0) closes without waiting for open exchanges, and it runs even when the
            // assertion fails.
            keepAlive.stop(0);
        }
    }

    @Test
    public void anUnreachableServerIsANetworkError() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port that nothing listens on, so a
        // connection there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Replaces the address from setUp for this test only; setUp sets it again before the next
        // test.
        GlobalConfig.ssoUrl = "http://127.0.0.1:" + closedPort;
        Result result = login("13700000002", "secret123", null, null);
        // A refused connection must come back as NETWORK_ERROR, since no server answer exists to
        // carry an error code.
        assertEquals(ResponseFailureState.NETWORK_ERROR, result.failure);
    }
}
