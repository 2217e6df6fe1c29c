/*
 * Builds a DOWN request with an empty body and key, then runs HttpTask directly on the calling
 * thread, so run blocks until the download ends.
 */
package app.sdk.core.http;

import app.http.HttpRequest;
import app.http.HttpTask;

import com.jd.smartcloudmobilesdk.net.ResponseCallback;

/**
 * An unsigned download of url into folder/fileName (used before the app key is validated).
 */
public class DownloadTask implements Runnable {
    public final String url;
    public final String folder;
    public final String fileName;
    public final ResponseCallback callback;

    public DownloadTask(String url, String folder, String fileName, ResponseCallback callback) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A plain HttpRequest, not a SignedRequest, so no signature is added.
        HttpRequest request = new HttpRequest(url, "", "");
        request.method = "DOWN";
        request.downloadDir = folder;
        request.fileName = fileName;
        new HttpTask(request, callback).run();
    }
}
