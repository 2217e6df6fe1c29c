package com.jd.smartcloudmobilesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.http.ApiUrls;

import com.jd.smartcloudmobilesdk.JdCloudRule;
import com.jd.smartcloudmobilesdk.utils.Constant;
import com.talrirex.jdsdk.SdkConfig;
import com.talrirex.jdsdk.SdkInitializer;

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
        // the app's start: debug build, SIT environment, the debug app key
        SdkInitializer.INSTANCE.initSdk(RuntimeEnvironment.getApplication(), false);
        assertEquals(SdkConfig.INSTANCE.getAppKey(), AppManager.getInstance().getAppKey());
        assertEquals(1, Constant.SERVER_ADDRESS);
        assertEquals(SdkConfig.INSTANCE.getDebugUrl(), SdkConfig.INSTANCE.getCurrentUrl());
        assertTrue(JdCloudRule.await(() -> AppManager.getInstance().isValidated()));
        assertEquals(1, cloud.requests.size());

        // a later start with the same key finds the stored flag and asks no more
        AppManager.getInstance().validated = false;
        SdkInitializer.INSTANCE.initSdk(RuntimeEnvironment.getApplication(), false);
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
