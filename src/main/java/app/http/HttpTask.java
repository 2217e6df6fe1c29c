/*
 * Performs one HTTP exchange for an HttpRequest on the calling thread and reports to a
 * ResponseCallback through a ResponseHandler on the main looper. run opens the connection and adds
 * the request's headers. It then downloads a file when the method is DOWN, or else sends the
 * request and reads the body. Results arrive as message 2 for success or 3 for failure, with
 * message 0 sent before and 1 after; a socket timeout re-enqueues the same task through RetryQueue
 * instead of failing.
 */
package app.http;

import android.os.Looper;
import android.os.Message;

import app.log.StrUtils;

import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpTask implements Runnable {

    public HttpRequest request;
    public ResponseHandler handler;

    public HttpTask(HttpRequest httpRequest, ResponseCallback responseCallback) {
        request = httpRequest;
        // Because the handler is bound to the main looper, messages sent below are handled on the
        // main thread whatever thread runs this task.
        handler = new ResponseHandler(Looper.getMainLooper(), responseCallback);
    }

    public static boolean checkHostname(HttpTask task, SSLSession session) {
        return task.verifyHost(session);
    }

    public final void sendRequest(HttpURLConnection connection) throws IOException {
        connection.setReadTimeout(15000);
        connection.setRequestMethod(request.method);
        if ("POST".equals(request.method)) {
            // For POST the body is written as UTF-8 JSON before getResponseCode is called, because
            // reading the response code sends the request.
            byte[] bytes = request.getBody().getBytes("utf-8");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.flush();
            out.close();
        }
        StrUtils.newBuilder("url = ").append(request.getUrl()).toString();
        StringBuilder headersBuilder = new StringBuilder().append("header = ");
        if (request.headers == null) {
            request.headers = request.getHeaders();
        }
        headersBuilder.append(request.headers).toString();
        String body = "body = " + request.getBody();
        // Only status 200 counts as success; for example, 201 or 404 sends failure message 3 with
        // empty text.
        if (connection.getResponseCode() == 200) {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream());
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(bufferedInputStream));
            // Lines are joined without their line breaks, so a multi-line body arrives as a single
            // line.
            for (; ;) {
                String line = reader.readLine();
                if (line == null)
                    break;
                builder.append(line);
            }
            String response = builder.toString();
            StrUtils.concatQuietly("response = ", response);
            handler.sendMessage(Message.obtain(handler, 2, response));
        } else {
            handler.sendMessage(Message.obtain(handler, 3, ""));
        }
    }

    public final void addHeaders(HttpURLConnection connection, Map<String, String> headers) {
        // A null map adds nothing; addRequestProperty appends, so a key that is already set keeps
        // its earlier value too.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    public final boolean verifyHost(SSLSession session) {
        boolean flag = false;
        try {
            // The TLS session is checked against the host of request.baseUrl, not the hostname the
            // verifier receives; any exception, such as a malformed base URL, yields false and
            // fails the handshake.
            String host = new URL(request.baseUrl).getHost();
            flag = HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public final void downloadFile(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("GET");
        int responseCode = connection.getResponseCode();
        if (responseCode == 200) {
            InputStream inputStream = connection.getInputStream();
            File dir = new File(request.downloadDir);
            // mkdir creates only the last directory, so the parent of downloadDir must already
            // exist for the file to be written.
            if (!dir.exists())
                dir.mkdir();
            File file = new File(dir + File.separator + request.fileName);
            FileOutputStream fout = new FileOutputStream(file);
            byte[] buffer = new byte[10240];
            try {
                for (; ; ) {
                    int off = inputStream.read(buffer);
                    if (off == -1)
                        break;
                    fout.write(buffer, 0, off);
                }
            } finally {
                fout.close();
            }
            handler.sendMessage(Message.obtain(handler, 2, file.getAbsolutePath()));
        } else {
            handler.sendMessage(Message.obtain(handler, 3, "Bad Response Code"));
        }
    }

    @Override
    public void run() {
        Object connection = null;
        try {
            // Message 0 goes out before any network work and message 1 in the finally block, so
            // the handler sees 1 after every attempt, retried ones included.
            handler.sendMessage(Message.obtain(handler, 0));
            URL url = new URL(request.getUrl());
            if ("https".equals(url.getProtocol().toLowerCase())) {
                connection = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpTask.checkHostname(HttpTask.this, session);
                    }
                });
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            ((HttpURLConnection) connection).setConnectTimeout(15000);
            // getHeaders runs only while the request has no cached headers, so a retried task
            // sends the same headers, timestamp and signature included, instead of recomputing
            // them.
            if (request.headers == null) {
                request.headers = request.getHeaders();
            }
            addHeaders(((HttpURLConnection) connection), request.headers);
            String method = request.method;
            if ("DOWN".equals(method)) {
                downloadFile(((HttpURLConnection) connection));
            } else {
                sendRequest(((HttpURLConnection) connection));
            }
        } catch (Exception e) {
            // Starting from a retry count of 0, a first timeout re-enqueues with count 1 and a
            // second with count 2; a third sends failure message 3, so at most three attempts are
            // made.
            if (e instanceof SocketTimeoutException && request.retryCount < 2) {
                request.retryCount += 1;
                RetryQueue.enqueue(this);
            } else {
                new StringBuilder().append("response = ").append(e.toString()).toString();
                handler.sendMessage(Message.obtain(handler, 3, e.toString()));
            }
        } finally {
            if (connection != null)
                ((HttpURLConnection)connection).disconnect();
            handler.sendMessage(Message.obtain(handler, 1));
        }
    }

}
