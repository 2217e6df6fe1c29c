/*
 * Exposes a set of server calls as static one-liners: each method hands the caller's parameter map
 * unchanged to NetManager.post together with its own fixed endpoint from ApiUrls, and the outcome
 * reaches the given ResponseCallback. No state is kept here, so the calls can be made in any
 * order, and building the map's contents is left entirely to the caller.
 */
package com.jd.smartcloudmobilesdk.ifttt;

import app.http.ApiUrls;

import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.util.Map;

public class IFTTTManager {

    public static void getIFTTTList(Map<String, Object> params, ResponseCallback callback) {
        // Like every method here, the map goes through NetManager.post(String, Map,
        // ResponseCallback), which encodes it with BleCodec.encode before posting. No keys are
        // checked or added on this side, so a null or empty map is passed on as is.
        NetManager.post(ApiUrls.URL_GET_IFTTT_LIST, params, callback);
    }

    public static void getLog(Map<String, Object> params, ResponseCallback callback) {
        NetManager.post(ApiUrls.URL_GET_LOG, params, callback);
    }

    public static void createScript(Map<String, Object> params, ResponseCallback callback) {
        NetManager.post(ApiUrls.URL_CREATE_SCRIPT, params, callback);
    }

    public static void removeScript(Map<String, Object> params, ResponseCallback callback) {
        NetManager.post(ApiUrls.URL_REMOVE_SCRIPT, params, callback);
    }

    public static void startScript(Map<String, Object> params, ResponseCallback callback) {
        NetManager.post(ApiUrls.URL_START_SCRIPT, params, callback);
    }

    public static void stopScript(Map<String, Object> params, ResponseCallback callback) {
        NetManager.post(ApiUrls.URL_STOP_SCRIPT, params, callback);
    }

    public static void checkStatus(Map<String, Object> params, ResponseCallback callback) {
        NetManager.post(ApiUrls.URL_CHECK_STATUS, params, callback);
    }

    public static void getIFTTTDeviceList(Map<String, Object> params, ResponseCallback callback) {
        NetManager.post(ApiUrls.URL_GET_IFTTT_DEVICE_LIST, params, callback);
    }

    public static void scenarioActive(Map<String, Object> params, ResponseCallback callback) {
        NetManager.post(ApiUrls.URL_SCENARIO_ACTIVE, params, callback);
    }

    public static void getUserLogs(Map<String, Object> params, ResponseCallback callback) {
        NetManager.post(ApiUrls.URL_GET_USER_LOGS, params, callback);
    }
}
