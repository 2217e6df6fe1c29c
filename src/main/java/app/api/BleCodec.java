package app.api;

import app.http.HttpTask;
import app.http.SignedRequest;
import app.sdk.core.executor.ExecutorHolder;

import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Signed-request helpers: the timestamp that goes into each signature, and sending one signed
 * request (used to replay a request once the app key has been validated).
 */
public class BleCodec {

    public static String timestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * Sends body to the API path with the given method, signed, with the extra headers (if any),
     * and reports to callback.
     */
    public static void request(String method, String apiPath, String body, String appSecret, Map<String, String> headers, ResponseCallback callback) {
        SignedRequest request = new SignedRequest(apiPath, body, apiPath, appSecret);
        request.method = method;
        request.putHeaders(headers);
        ExecutorHolder.executor.execute(new HttpTask(request, callback));
    }
}
