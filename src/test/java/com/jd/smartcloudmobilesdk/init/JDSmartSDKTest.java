package com.jd.smartcloudmobilesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.http.ApiUrls;

import com.jd.smartcloudmobilesdk.JdCloudRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jdcloud.JdCloudServer;

/**
 * SDK start: init keeps the app key and validates it with the cloud once; the flag is kept per
 * app key.
 */
@RunWith(RobolectricTestRunner.class)
public class JDSmartSDKTest {
    JdCloudServer cloud;

    @Before
    public void start() throws Exception {
        cloud = new JdCloudServer();
        cloud.start();
        ApiUrls.BASE_URL = cloud.baseUrl();
        AppManager.getInstance().validated = false;
    }

    static void settle() throws InterruptedException {
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        cloud.stop();
        JDSmartSDK.getInstance().release();
    }

    @Test
    public void initValidatesTheAppKeyOnce() throws Exception {
        JDSmartSDK.getInstance().init(RuntimeEnvironment.getApplication(), "key-A");
        assertEquals("key-A", AppManager.getInstance().getAppKey());
        assertTrue(JdCloudRule.await(() -> AppManager.getInstance().isValidated()));
        assertEquals(1, cloud.requests.size());

        // a later start with the same key finds the stored flag and asks no more
        AppManager.getInstance().validated = false;
        JDSmartSDK.getInstance().init(RuntimeEnvironment.getApplication(), "key-A");
        settle();
        assertEquals(1, cloud.requests.size());
    }

    @Test
    public void emptyAppKeyIsNotValidated() throws Exception {
        JDSmartSDK.getInstance().init(RuntimeEnvironment.getApplication(), "");
        assertTrue(JdCloudRule.await(() -> cloud.requests.size() == 1));
        settle();
        assertFalse(AppManager.getInstance().isValidated());
    }
}
