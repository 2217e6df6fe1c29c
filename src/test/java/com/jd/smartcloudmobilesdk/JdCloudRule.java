package com.jd.smartcloudmobilesdk;

import app.http.ApiUrls;

import com.jd.smartcloudmobilesdk.authorize.AuthorizeManager;
import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import jdcloud.JdCloudServer;

/**
 * Starts the JD cloud stand-in on 127.0.0.1, points the SDK's settings at it, and starts the SDK
 * as the app does (JDSmartSDK.init with the app key, then the signed-in user's token).
 */
public class JdCloudRule extends ExternalResource {
    public static final String APP_KEY = "test-app-key";
    public static final String TOKEN = "user-token-1";

    public JdCloudServer cloud;

    @Override
    protected void before() throws Throwable {
        cloud = new JdCloudServer();
        cloud.start();
        ApiUrls.BASE_URL = cloud.baseUrl();
        ApiUrls.SOCKET_HOST = "127.0.0.1";
        ApiUrls.SOCKET_PORT = cloud.socketPort();
        JDSmartSDK.getInstance().init(RuntimeEnvironment.getApplication(), APP_KEY);
        AuthorizeManager.getInstance().registerAccessToken(TOKEN);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppManager.getInstance().isValidated();
            }
        });
    }

    @Override
    protected void after() {
        cloud.stop();
        JDSmartSDK.getInstance().release();
    }

    /**
     * A callback that adds each answer (a failure as "failure ...") to the list.
     */
    public ResponseCallback collector(final List<String> answers) {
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

    /**
     * Runs the main looper until the condition holds (10 s at most); false if it never did.
     */
    public static boolean await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(20);
            }
            ShadowLooper.idleMainLooper();
            return condition.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
