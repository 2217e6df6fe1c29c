package app.http;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for HttpTask: method (GET, POST or DOWN), url (absolute, or a path under
 * ApiUrls.BASE_URL), JSON body and headers. System parameters travel in the query string. A
 * download names its folder and file.
 */
public class HttpRequest {
    public String method = "POST";
    public String url;
    public String body;
    public String baseUrl;
    public String appSecretKey;
    public Map<String, String> headers;
    public String downloadDir;
    public String fileName;
    public int retryCount;

    public HttpRequest(String url, String body, String appSecretKey) {
        this.url = url == null ? "" : url;
        this.body = body == null ? "" : body;
        this.appSecretKey = appSecretKey;
        this.baseUrl = this.url.startsWith("http") ? this.url : ApiUrls.BASE_URL + this.url;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    /**
     * Sends the given headers on top of getHeaders(); null adds none.
     */
    public void putHeaders(Map<String, String> extra) {
        if (extra != null) {
            headers = getHeaders();
            headers.putAll(extra);
        }
    }

    public Map<String, String> getSystemParams() {
        return new HashMap<>();
    }

    public String getUrl() {
        Map<String, String> params = getSystemParams();
        if (params == null || params.isEmpty()) {
            return baseUrl;
        }
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
