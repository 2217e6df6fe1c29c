/*
 * Uploads form fields and files as multipart/form-data and returns the server's reply as a string,
 * or null on failure. URLs containing "comment/add" go through performMultipart, which streams the
 * parts over an HttpURLConnection held in instance fields. Its steps must run in order: open, text
 * fields, file fields, closing delimiter, read, close. Other URLs are written by hand over a plain
 * or TLS socket as an HTTP/1.1 POST with a precomputed Content-Length. The status line and JSON
 * body are then cut out of the raw reply.
 */
package com.zenromex.login.network.volley;

import android.text.TextUtils;

import com.zenromex.login.network.bean.FileUploadBean;
import com.zenromex.login.network.prefs.LoginPrefs;
import com.zenromex.login.network.util.Logger;
import com.zenromex.login.network.util.StatusFormatter;
import com.zenromex.login.network.volley.callback.ResponseParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class MultipartHttpStack extends ResponseParser {

    private String responseBody;

    /**
     * Each part starts with "--" plus this value, and the body ends with "--" plus this value plus
     * "--". The literals below spell out those delimiters, so a new boundary must be changed in
     * all of them.
     */
    private final String boundary = "---------------------------7da2137580612";
    private HttpURLConnection connection;
    private DataOutputStream outputStream;

    private URL url;

    private long lastRequestTime = 0;

    public MultipartHttpStack() {
    }

    /**
     * Sets the shared url field and runs performMultipart; a malformed URL or any exception during
     * the upload yields null.
     */
    private String sendCommentRequest(VolleyRequest<?> request, int position) {
        if (TextUtils.isEmpty(request.getUrl())) {
            return null;
        }
        try {
            this.url = new URL(request.getUrl());
        } catch (MalformedURLException e3) {
            return null;
        }
        try {
            return this.performMultipart(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens a TLS socket from the default factory and forces the handshake so the session exists.
     * It then checks the host name with the default HostnameVerifier; on a mismatch the socket is
     * closed and SSLPeerUnverifiedException is thrown.
     */
    private Socket openSecureSocket(String host, int port) throws IOException {
        SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
        sslSocket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
        }
        return sslSocket;
    }

    /**
     * File names in Content-Disposition are URL-encoded as UTF-8, so "my photo.jpg" is written as
     * "my+photo.jpg".
     */
    private String encodeValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Flushes and closes the multipart stream, then disconnects. A close failure is not
     * propagated; the stream reference is cleared instead.
     */
    private void closeStreams() {
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
                this.outputStream.close();
            } catch (IOException e) {
                this.outputStream = null;
            }
        }
        if (this.connection != null) {
            this.connection.disconnect();
        }
    }
    
    /**
     * Reads the whole file into memory in 1 MiB chunks, so each file's full content is held in
     * memory while it is written.
     */
    private byte[] readFileBytes(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] buf = new byte[1048576];
        int numRead = 0;
        while ((numRead = fileInputStream.read(buf)) != -1) {
            stream.write(buf, 0, numRead);
        }
        fileInputStream.close();
        return stream.toByteArray();
    }
    
    /**
     * Writes the closing delimiter and a blank line; it must follow every part.
     */
    private void writeMultipartEnd() throws IOException {
        outputStream.writeBytes("-----------------------------7da2137580612--" + "\r\n");
        outputStream.writeBytes("\r\n");
    }
    
    /**
     * Each upload here is a POST with the boundary in Content-Type and the stored SSO token in the
     * SSOTK header. doOutput is enabled so the body can be streamed.
     */
    private void openConnection(VolleyRequest<?> request) throws IOException {
        this.connection = (HttpURLConnection) this.url.openConnection();
        this.connection.setDoOutput(true);
        this.connection.setUseCaches(false);

        this.connection.setConnectTimeout(10000);
        this.connection.setRequestMethod("POST");

        this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        this.connection.setRequestProperty("SSOTK", LoginPrefs.getInstance().getSsoToken());
    }

    /**
     * Each parameter becomes a text part: delimiter, Content-Disposition naming the key, blank
     * line, UTF-8 value, CRLF. Nothing is written when the map is empty.
     */
    private void writeTextFields(VolleyRequest<?> request) throws IOException {
        if (!StatusFormatter.isEmpty(request.getParams())) {
            for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                this.outputStream.writeBytes("-----------------------------7da2137580612" + "\r\n");
                this.outputStream.writeBytes("Content-Disposition: form-data; " + "name=\"" + entry.getKey() + "\"\r\n");
                this.outputStream.writeBytes("\r\n");
                this.outputStream.write(entry.getValue().getBytes("UTF-8"));
                this.outputStream.writeBytes("\r\n");
            }
        }
    }
    
    /**
     * Each file becomes a part whose header carries the encoded file name and the bean's fields as
     * given, followed by the file bytes and CRLF.
     */
    private void writeFileFields(VolleyRequest<?> request) throws IOException {
        for (FileUploadBean obj : request.getFiles()) {
            File file = obj.file;
            
            this.outputStream.writeBytes("-----------------------------7da2137580612"
                    + "\r\n");
            this.outputStream.writeBytes("Content-Disposition: form-data; "
                    + "name=\"" + obj.mimeType + "\"; " + "filename=\"" + this.encodeValue(obj.fileName) + "\"\r\n");
            this.outputStream.writeBytes("Content-Type: " + obj.path + "\r\n");
            this.outputStream.writeBytes("\r\n");

            this.outputStream.write(readFileBytes(file));
            this.outputStream.writeBytes("\r\n");
        }
    }

    public String performMultipart(VolleyRequest<?> request) throws IOException {
        openConnection(request);

        Logger.log("fornia", "volley 把所有文件类型的实体数据发送出来 send:");
        this.outputStream = new DataOutputStream(this.connection.getOutputStream());

        writeTextFields(request);

        writeFileFields(request);

        writeMultipartEnd();

        String responeseString = null;

        // Getting the input stream waits for the response. HttpURLConnection throws an IOException
        // here for error statuses, and sendCommentRequest turns that into null.
        InputStream inputStream = this.connection.getInputStream();

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder response = new StringBuilder();

        String line = null;
        // readLine drops line terminators, so a multi-line reply comes back joined without
        // newlines.
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }

        responeseString = response.toString();

        this.responseBody = responeseString;

        reader.close();

        closeStreams();

        return responeseString;
    }

    @Override
    public String parse(VolleyRequest<?> request, StringBuilder s) {
        if (TextUtils.isEmpty(request.getUrl())) {
            return null;
        }

        // comment requests go through HttpURLConnection instead of the raw socket
        if (request.getUrl().contains("comment/add")) {
            return sendCommentRequest(request, 2);
        }

        Socket socket = null;
        OutputStream outStream = null;

        String result = "";
        int fileLength = 0;
        try {
            Logger.log("post", "urlPath =" + request.getUrl());

            // Content-Length must be known before the headers go out, so each file part's size is
            // summed first: header length, payload size, and 2 for the trailing CRLF. Example: a
            // 20-character header with 100 bytes of data adds 20 + 100 + 2 = 122.
            if (!StatusFormatter.isEmpty(request.getFiles())) {
                for (FileUploadBean obj : request.getFiles()) {

                    StringBuilder hearderEnity = new StringBuilder();
                    hearderEnity.append("--").append("---------------------------7da2137580612").append("\r\n");
                    hearderEnity.append("Content-Disposition: form-data;" + "name=\"" + obj.mimeType + "\";" + "filename=\"" + obj.fileName + "\"").append("\r\n");
                    hearderEnity.append("Content-Type: " + obj.path + "\r\n\r\n");

                    fileLength += hearderEnity.toString().length();

                    if (obj.stream != null) {
                        // For stream-backed entries the size comes from obj.file, so the stream
                        // must yield exactly file.length() bytes for the declared length to match.
                        fileLength += obj.file.length();
                    } else if (obj.data != null) {
                        fileLength += obj.data.length;
                    }
                    fileLength += "\r\n".length();
                }
            }

            StringBuilder textEntity = new StringBuilder();
            if (!StatusFormatter.isEmpty(request.getParams())) {
                for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                    textEntity.append("--");
                    textEntity.append("---------------------------7da2137580612");
                    textEntity.append("\r\n");
                    textEntity.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                    textEntity.append(entry.getValue());
                    textEntity.append("\r\n");
                }
            }

            // The total is the file parts, the text parts encoded in the default charset, and the
            // closing delimiter line written last.
            int allLength = fileLength + textEntity.toString().getBytes().length + "-----------------------------7da2137580612--\r\n".getBytes().length;
            URL url = new URL(request.getUrl());
            boolean secure = "https".equalsIgnoreCase(url.getProtocol());
            // When the URL names no port, https uses 443 and anything else 80.
            int port = (url.getPort() == -1 ? (secure ? 443 : 80) : url.getPort());

            if (secure) {
                socket = openSecureSocket(url.getHost(), port);
            } else {
                socket = new Socket(InetAddress.getByName(url.getHost()), port);
            }
            outStream = socket.getOutputStream();
            StringBuilder content = new StringBuilder().append("POST ").append(url.getFile()).append(" HTTP/1.1\r\n");
            outStream.write(content.toString().getBytes());
            content = new StringBuilder().append("Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash,")
                    .append(" application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap,")
                    .append(" application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint,")
                    .append(" application/msword, */*\r\n");
            outStream.write(content.toString().getBytes());
            content = new StringBuilder().append("Accept-Language: zh-CN\r\n");
            outStream.write(content.toString().getBytes());

            content = new StringBuilder().append("Content-Type: multipart/form-data; boundary=").append("---------------------------7da2137580612").append("\r\n");
            outStream.write(content.toString().getBytes());
            content = new StringBuilder().append("Content-Length: ").append(allLength).append("\r\n");
            outStream.write(content.toString().getBytes());
            // With Connection: close the server closes the socket after replying, which ends the
            // read loop below at -1.
            content = new StringBuilder().append("Connection: close\r\n");
            outStream.write(content.toString().getBytes());
            content = new StringBuilder().append("Host: ").append(url.getHost()).append(":").append(port).append("\r\n");
            outStream.write(content.toString().getBytes());
            outStream.write("\r\n".getBytes());

            outStream.write(textEntity.toString().getBytes());

            Logger.log("post", "textEntity.toString() =" + textEntity.toString());

            if (!StatusFormatter.isEmpty(request.getFiles())) {
                for (FileUploadBean obj : request.getFiles()) {

                    StringBuilder fileEntity = new StringBuilder();
                    fileEntity.append("--");
                    fileEntity.append("---------------------------7da2137580612");
                    fileEntity.append("\r\n");
                    fileEntity.append("Content-Disposition: form-data;" + "name=\"" + obj.mimeType + "\";" + "filename=\"" + obj.fileName + "\"").append("\r\n");
                    fileEntity.append("Content-Type: " + obj.path + "\r\n\r\n");
                    outStream.write(fileEntity.toString().getBytes());
                    Logger.log("post", "fileEntity.toString() =" + fileEntity.toString());

                    // Stream-backed files are copied in 1 KiB chunks and the stream is then
                    // closed; otherwise the in-memory data array is written whole.
                    if (obj.stream != null) {
                        byte buffer[] = new byte[1024];
                        for (int len = 0; (len = obj.stream.read(buffer, 0, buffer.length)) != -1;) {
                            outStream.write(buffer, 0, len);
                        }
                        if (obj != null && obj.stream != null) {
                            obj.stream.close();
                        }
                    }
                    else if (obj.data != null) {
                        outStream.write(obj.data, 0, obj.data.length);
                    }
                    outStream.write("\r\n".getBytes());
                }
            }

            outStream.write("-----------------------------7da2137580612--\r\n".getBytes());
            InputStream inStream = socket.getInputStream();
            if (inStream == null) {
                return null;
            }
            byte b[] = new byte[512];
            ByteArrayOutputStream resultBuffer = new ByteArrayOutputStream();

            int read;
            while ((read = inStream.read(b)) != -1) {
                resultBuffer.write(b, 0, read);
            }
            // The reply still holds the status line and headers, decoded with the default charset.
            result = resultBuffer.toString();
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            int statusCode = -1;
            // The code counts as 200 when the status line of the reply reports 200.
            // Otherwise it stays -1 and null is returned.
            int statusLineEnd = result.indexOf("\r\n");
            String statusLine = statusLineEnd == -1 ? result : result.substring(0, statusLineEnd);
            String[] statusParts = statusLine.split(" ");
            // Example: "HTTP/1.1 200 OK" splits into three words with "200" second, giving 200;
            // "HTTP/1.1 201 Created" leaves -1.
            if (statusParts.length > 1 && "200".equals(statusParts[1])) {
                statusCode = 200;
            }
            request.statistics.setValue(1, statusCode + "");
            if (statusCode >= 200 && statusCode <= 299) {
                // Keeps the text from the first "{" to the last "}", which drops the headers. If
                // the reply has no "{" the substring call throws, and the catch turns the result
                // into null.
                result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
            } else {
                Logger.log("volley", "statusCode:" + statusCode);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (outStream != null) {
                try {
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
