package app.sdk.core.task;

import app.http.ApiUrls;
import app.http.HttpTask;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.JLog;

import org.json.JSONObject;

/**
 * Validates the app key with the cloud once at init: code 200 marks it validated (stored under
 * the key), any other answer marks it not validated.
 */
public class ValidateTask implements Runnable {

    @Override
    public void run() {
        new HttpTask(BleCodec.newRequest(true, "POST", ApiUrls.VALIDATE_APP_KEY, ""), new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                int code = -1;
                try {
                    code = new JSONObject(result).optInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppManager.getInstance().setValidated(code == 200);
                JLog.o("JDSmartSDK", "validate app key code = " + code);
            }

            @Override
            public void onFailure(String result) {
                JLog.o("JDSmartSDK", "validate app key failed " + result);
            }
        }).run();
    }
}
