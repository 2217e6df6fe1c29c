/*
 * Sends one HTTP request through HttpURLConnection and returns the body for 2xx statuses, or null
 * otherwise. parse opens the connection with the request's timeout and adds the request headers
 * and a User-agent. It then picks the method and writes any body through applyMethod, and reads
 * the status. Failures and non-2xx codes are appended to the optional tmp builder as ";key=value"
 * notes, and the connection is disconnected in every case.
 */
package com.zenromex.login.network.volley;

import android.text.TextUtils;

import com.zenromex.login.network.util.DeviceInfo2;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.volley.callback.ResponseParser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HurlStack extends ResponseParser {

    /**
     * Opens an {@link HttpURLConnection} using the request's timeout.
     */
    private HttpURLConnection openConnection(URL url, VolleyRequest<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // One value bounds both the connect phase and each blocking read.
        int timeoutMs = request.timeout;

        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        return connection;
    }

    /**
     * GET stays GET. POST always sends POST and writes the body unless it is null. Any other
     * method becomes POST when getBody() is not null and GET otherwise; for example, a method
     * other than GET or POST with a null body goes out as GET.
     */
    static void applyMethod(HttpURLConnection connection, VolleyRequest<?> request) throws IOException {
        byte[] postBody = null;

        VolleyRequest.HttpRequestMethod method = request.httpMethod;
        if (method != VolleyRequest.HttpRequestMethod.GET) {
            if (method == VolleyRequest.HttpRequestMethod.POST) {
                connection.setRequestMethod("POST");
                
                postBody = request.getBody();
                writeBody(connection, request, postBody);
                
                return;
            }
            
            postBody = request.getBody();
            if (postBody != null) {
                connection.setRequestMethod("POST");
                writeBody(connection, request, postBody);
                
                return;
            }
        }
        
        connection.setRequestMethod("GET");
    }
    
    private static void writeBody(HttpURLConnection conn, VolleyRequest<?> request,
            byte[] postBody) throws IOException {
        if (postBody == null) {
            return;
        }
        
        // Output must be enabled and Content-Type set before getOutputStream(), because opening
        // that stream connects and headers can no longer change.
        conn.setDoOutput(true);
        conn.addRequestProperty("Content-Type", request.getBodyContentType());
        
        DataOutputStream os = new DataOutputStream(conn.getOutputStream());
        os.write(postBody);
        os.close();
    }

    @Override
    public String parse(VolleyRequest<?> r, StringBuilder tmp) {
        HttpURLConnection connection = null;
        String result = null;
        // An empty or null URL yields null without opening a connection or writing to tmp.
        if(TextUtils.isEmpty(r.getUrl())) {
            return null;
        }

        try {
            URL url = new URL(r.getUrl());
            connection = openConnection(url, r);

            Map<String, String> headers = r.headers;
            if (headers != null && headers.size() > 0) {
                for (String headerName : headers.keySet()) {
                    connection.addRequestProperty(headerName, headers.get(headerName));
                }
            }

            String userAgent = DeviceInfo2.getUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                connection.addRequestProperty("User-agent", userAgent);
            }

            applyMethod(connection, r);

            int statusCode = connection.getResponseCode();
            r.statistics.setValue(1, statusCode + "");
            r.statistics.statusCode = statusCode;
            // Only 2xx codes have their body read, and only for them is the server's Date header
            // stored in statistics; readStream comes from the superclass.
            if (statusCode >= 200 && statusCode <= 299) {
                r.statistics.serverDate = connection.getHeaderField("Date");

                InputStream inStream = connection.getInputStream();
                if (inStream == null) {
                    if (tmp != null) {
                        tmp.append(";inStream=null");
                    }

                    return null;
                }
                result = readStream(inStream);
                return result;
            }
            
            Logger.log("volley", "statusCode:" + statusCode);
            if (tmp != null) {
                tmp.append(";responseCode=" + statusCode);
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            if (tmp != null) {
                tmp.append(";exception:" + e.getMessage());
            }

            return null;
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

}
