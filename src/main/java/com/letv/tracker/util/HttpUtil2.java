/*
 * Performs a blocking HTTP GET on url + "?" + param and returns the response body read as UTF-8
 * text; any failure is rethrown as a TrackerException.
 */
package com.letv.tracker.util;

import android.util.Log;

import com.letv.tracker.error.TrackerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtil2 {

    public static String httpGet(String url, String param) {
        Log.i("Agnes_connectionUtil", "url:" + url + "," + "param:" + param);
        StringBuffer content = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            // param is appended exactly as given, so it must already be URL-encoded; an empty
            // param still leaves a trailing "?".
            URL realUrl = new URL(url + "?" + param);
            URLConnection conn = realUrl.openConnection();
            // Connecting and reading each wait up to 10 seconds before throwing, and the catch
            // below turns that into a TrackerException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();

            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String line = null;
            // readLine strips line terminators, so a multi-line body comes back joined without
            // newlines; for example, "a\nb" is returned as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line);
            }
            return content.toString();

        } catch (Exception e) {
            Log.i("Agnes_connectionUtil", "exception:" + e);
            throw new TrackerException("Failed to send http get request");
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                throw new TrackerException("Failed to close http connection");
            }
        }
    }
}
