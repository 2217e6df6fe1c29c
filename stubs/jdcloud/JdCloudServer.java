/*
 * Stand-in for the JD smart cloud (the server the JD device SDK talks to, which commands the
 * devices). It is not the real service: a small HTTP server on 127.0.0.1 that serves the
 * app.http.ApiUrls paths the SDK calls, checks each request's signature the way
 * app.http.SignedRequest makes it, and answers from what the requests sent (products it was
 * given, devices activated and bound, their streams, scripts). It also serves the device-status
 * socket that com.jd.smartcloudmobilesdk.devicecontrol.DeviceService opens (one JSON message a
 * line). Tests and the start command start it and point ApiUrls at it.
 */
package jdcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class JdCloudServer {

    /** A product the cloud knows: its config type, and for a gateway the sub products it takes. */
    public static class Product {
        public final String uuid;
        public final String id;
        public final String name;
        public final int configType;
        public final List<String> subProducts = new ArrayList<>();
        public int subAddType;

        Product(String uuid, String id, String name, int configType) {
            this.uuid = uuid;
            this.id = id;
            this.name = name;
            this.configType = configType;
        }
    }

    /** An activated device. owner is the access token it is bound to ("" when unbound). */
    public static class Device {
        public String feedId;
        public String deviceId;
        public String productUuid;
        public String name;
        public String owner = "";
        public String accessKey;
        public String parentFeedId;
        public String status = "1";
        public final JSONObject streams = new JSONObject();
    }

    public final Map<String, Product> products = Collections.synchronizedMap(new LinkedHashMap<String, Product>());
    public final Map<String, Device> devices = Collections.synchronizedMap(new LinkedHashMap<String, Device>());
    public final Map<String, JSONObject> scripts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> socketMessages = Collections.synchronizedList(new ArrayList<String>());
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The app signature the cloud has on file for the app (AppManager.getAppSignature). */
    public String appSignature = "";
    public final AtomicLong nextFeedId = new AtomicLong(100000001L);

    public HttpServer http;
    public ServerSocket statusSocket;

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        statusSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptStatusClients, "jd-status-socket");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        try {
            if (statusSocket != null) {
                statusSocket.close();
            }
        } catch (Exception ignored) {
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int socketPort() {
        return statusSocket.getLocalPort();
    }

    public Product addProduct(String uuid, String name, int configType) {
        Product product = new Product(uuid, "P" + Math.abs(uuid.hashCode()), name, configType);
        products.put(uuid, product);
        return product;
    }

    public Device device(String feedId) {
        return devices.get(feedId);
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange exchange) {
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(path + " " + body);
            String appKey = header(exchange, "app_key");
            if (path.startsWith("/h5/")) {
                serveDevicePage(exchange, path.substring(4).replace(".html", ""));
                return;
            }
            if (path.endsWith("/validateAppKey")) {
                answer = appKey.isEmpty() ? "{\"code\":401,\"msg\":\"app_key missing\"}" : "{\"code\":200,\"msg\":\"ok\"}";
            } else if (!signatureValid(exchange, query, body)) {
                answer = error(1001, "signature check failed");
            } else {
                answer = route(path, params(body), header(exchange, "access_token"));
            }
        } catch (Exception e) {
            answer = error(500, String.valueOf(e));
        }
        try {
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception ignored) {
        }
    }

    /** The H5 page of a product: it shows the device and talks to the app through the bridge. */
    void serveDevicePage(HttpExchange exchange, String productUuid) throws Exception {
        Product product = products.get(productUuid);
        int status = product == null ? 404 : 200;
        String html = product == null ? "<html><body>no such product</body></html>"
                : "<html><head><title>" + product.name + "</title></head><body><h1>" + product.name + "</h1>"
                + "<button onclick=\"window.JDSmartBridge.send(JSON.stringify({type:'getSnapshot'}),'s1')\">Refresh</button>"
                + "</body></html>";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Recomputes SignedRequest's signature from the headers, query and body that came in. */
    boolean signatureValid(HttpExchange exchange, Map<String, String> query, String body) {
        String signature = header(exchange, "signature");
        String timestamp = header(exchange, "timestamp");
        String appKey = header(exchange, "app_key");
        if (signature.isEmpty() || appKey.isEmpty()) {
            return false;
        }
        String token = header(exchange, "access_token");
        String str = appKey + query.getOrDefault("method", "") + body + token;
        String mix = "Android" + query.getOrDefault("app_version", "") + query.getOrDefault("hard_platform", "")
                + query.getOrDefault("plat_version", "") + query.getOrDefault("device_id", "")
                + query.getOrDefault("app_md5", "") + query.getOrDefault("app_flag", "") + appSignature;
        String signMethod = query.getOrDefault("sign_method", "1203");
        String algorithm = "8609".equals(signMethod) ? "SHA-1" : "MD5";
        String expected = hex(algorithm, timestamp + str + mix + algorithm + timestamp).toUpperCase();
        return expected.equals(signature);
    }

    String route(String path, JSONObject p, String token) throws Exception {
        String op = path.substring(path.lastIndexOf('/') + 1);
        switch (op) {
            case "authorize": {
                if (p.optString("app_key").isEmpty() || p.optString("redirect_uri").isEmpty()) {
                    return error(2001, "app_key and redirect_uri are required");
                }
                return ok(new JSONObject().put("code", "AC" + hex("MD5", p.toString()).substring(0, 16)));
            }
            case "getProductByProductUuid": {
                Product product = products.get(p.optString("product_uuid"));
                if (product == null) {
                    return error(3001, "unknown product " + p.optString("product_uuid"));
                }
                return ok(productJson(product).put("config_type", product.configType));
            }
            case "getProductConfigDesc": {
                Product product = products.get(p.optString("product_uuid"));
                if (product == null) {
                    return error(3001, "unknown product");
                }
                JSONObject desc = new JSONObject().put("onkeyconfig", new JSONArray().put(new JSONObject()
                        .put("detail", "Power on " + product.name + " and hold its button until the light blinks.")
                        .put("url", "")));
                return ok(desc.toString());
            }
            case "activateAndBind":
                return activate(p, token);
            case "getBindStatus": {
                JSONArray feedIds = p.optJSONArray("feed_id");
                JSONArray result = new JSONArray();
                for (int i = 0; feedIds != null && i < feedIds.length(); i++) {
                    Device d = devices.get(feedIds.optString(i));
                    JSONObject item = new JSONObject().put("feed_id", feedIds.optString(i));
                    item.put("bind_status", d != null && !d.owner.isEmpty() ? 1 : 0);
                    if (d != null) {
                        item.put("device_name", d.name);
                    }
                    result.put(item);
                }
                return ok(result);
            }
            case "removeBindAndAuth":
            case "unbindDevice": {
                Device d = owned(p.optString("feed_id"), token);
                if (d == null) {
                    return error(4004, "device not bound to this user");
                }
                d.owner = "";
                return ok(true);
            }
            case "getDeviceList": {
                JSONArray list = new JSONArray();
                synchronized (devices) {
                    for (Device d : devices.values()) {
                        if (d.owner.equals(token) && d.parentFeedId == null) {
                            list.put(detail(d));
                        }
                    }
                }
                return ok(list);
            }
            case "getDeviceDetail": {
                Device d = owned(p.optString("feed_id"), token);
                return d == null ? error(4004, "no such device") : ok(detail(d));
            }
            case "getSnapshot":
            case "getSnapshotWithPullMode": {
                Device d = owned(p.optString("feed_id"), token);
                return d == null ? error(4004, "no such device") : ok(snapshot(d));
            }
            case "controlDevice": {
                Device d = owned(p.optString("feed_id"), token);
                if (d == null) {
                    return error(4004, "no such device");
                }
                JSONArray command = p.optJSONArray("command");
                for (int i = 0; command != null && i < command.length(); i++) {
                    JSONObject c = command.getJSONObject(i);
                    d.streams.put(c.getString("stream_id"), c.opt("current_value"));
                }
                logs.add(new JSONObject().put("feed_id", d.feedId).put("command", command));
                pushSnapshot(d);
                return ok(snapshot(d));
            }
            case "editDeviceName": {
                Device d = owned(p.optString("feed_id"), token);
                if (d == null) {
                    return error(4004, "no such device");
                }
                d.name = p.optString("device_name");
                return ok(true);
            }
            case "getDeviceTimeTask":
                return ok(new JSONArray());
            case "getSubDevices": {
                JSONArray list = new JSONArray();
                synchronized (devices) {
                    for (Device d : devices.values()) {
                        if (p.optString("feed_id").equals(d.parentFeedId) && d.owner.equals(token)) {
                            list.put(detail(d));
                        }
                    }
                }
                return ok(list);
            }
            case "getGatewaySupportSubDevices": {
                String key = p.optString("product_uuid");
                Device asDevice = devices.get(key);
                Product gateway = products.get(asDevice != null ? asDevice.productUuid : key);
                if (gateway == null) {
                    return error(3001, "unknown gateway " + key);
                }
                JSONArray list = new JSONArray();
                for (String sub : gateway.subProducts) {
                    Product product = products.get(sub);
                    list.put(productJson(product).put("sub_add_type", product.subAddType).put("protocol", 1).put("img_url", ""));
                }
                return ok(list);
            }
            case "getProductManual": {
                synchronized (products) {
                    for (Product product : products.values()) {
                        if (product.id.equals(p.optString("product_id"))) {
                            return ok(new JSONObject().put("url", "")
                                    .put("content", "Press the pairing button of " + product.name + ".<br>Keep it near the gateway."));
                        }
                    }
                }
                return error(3001, "unknown product");
            }
            case "batchActive":
                return batchActive(p);
            case "batchBind":
                return batchBind(p, token);
            case "getDeviceHistoryData": {
                JSONArray list = new JSONArray();
                synchronized (logs) {
                    for (JSONObject log : logs) {
                        if (log.optString("feed_id").equals(p.optString("feed_id"))) {
                            list.put(log);
                        }
                    }
                }
                return ok(list);
            }
            case "getUserId":
                return ok(new JSONObject().put("user_id", hex("MD5", token).substring(0, 12)));
            case "getIFTTTList": {
                JSONArray list = new JSONArray();
                synchronized (scripts) {
                    for (JSONObject script : scripts.values()) {
                        if (script.optString("owner").equals(token)) {
                            list.put(script);
                        }
                    }
                }
                return ok(list);
            }
            case "createScript": {
                String id = String.valueOf(scripts.size() + 1);
                JSONObject script = new JSONObject(p.toString()).put("script_id", id).put("status", 0).put("owner", token);
                scripts.put(id, script);
                return ok(new JSONObject().put("script_id", id));
            }
            case "removeScript":
                return scripts.remove(p.optString("script_id")) == null ? error(5004, "no such script") : ok(true);
            case "startScript":
            case "stopScript":
            case "scenarioActive": {
                JSONObject script = scripts.get(p.optString("script_id"));
                if (script == null) {
                    return error(5004, "no such script");
                }
                script.put("status", "stopScript".equals(op) ? 0 : 1);
                logs.add(new JSONObject().put("script_id", script.get("script_id")).put("action", op));
                return ok(true);
            }
            case "checkScriptStatus": {
                JSONObject script = scripts.get(p.optString("script_id"));
                return script == null ? error(5004, "no such script") : ok(new JSONObject().put("status", script.get("status")));
            }
            case "getIFTTTLog":
            case "getUserLogs": {
                JSONArray list = new JSONArray();
                synchronized (logs) {
                    for (JSONObject log : logs) {
                        list.put(log);
                    }
                }
                return ok(list);
            }
            case "getIFTTTDeviceList":
                return route("/getDeviceList", p, token);
            default:
                return error(404, "unknown path " + path);
        }
    }

    String activate(JSONObject p, String token) throws Exception {
        Product product = products.get(p.optString("product_uuid"));
        if (product == null) {
            return error(3001, "unknown product " + p.optString("product_uuid"));
        }
        String deviceId = p.optString("device_id");
        if (deviceId.isEmpty()) {
            return error(3002, "device_id missing");
        }
        Device d = findByDeviceId(deviceId);
        if (d == null) {
            d = newDevice(deviceId, product);
        }
        d.owner = token;
        JSONObject activate = activationJson(d);
        JSONObject auth = new JSONObject().put("access_token", hex("MD5", d.feedId + token))
                .put("refresh_token", hex("MD5", token + d.feedId)).put("expire_in", "86400").put("token_type", "device");
        JSONObject bind = new JSONObject().put("feed_id", d.feedId).put("device_name", d.name);
        return ok(new JSONObject().put("activate", activate).put("auth", auth).put("bind", bind));
    }

    String batchActive(JSONObject p) throws Exception {
        JSONObject main = p.optJSONObject("main_device");
        Device gateway = main == null ? null : devices.get(main.optString("feed_id"));
        if (gateway == null) {
            return error(4004, "gateway not activated");
        }
        JSONArray success = new JSONArray();
        JSONArray fail = new JSONArray();
        JSONArray list = p.optJSONArray("devices");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Product product = products.get(item.optString("product_uuid"));
            if (product == null) {
                fail.put(new JSONObject().put("feed_id", "0").put("error_code", "3001").put("error_msg", "unknown product"));
                continue;
            }
            Device d = findByDeviceId(item.optString("device_id"));
            if (d == null) {
                d = newDevice(item.optString("device_id"), product);
            }
            d.parentFeedId = gateway.feedId;
            success.put(activationJson(d).put("cloud_auth_value", hex("MD5", d.accessKey).substring(0, 16)));
        }
        JSONObject cIdt = new JSONObject().put("t", String.valueOf(System.currentTimeMillis()))
                .put("sig", hex("MD5", gateway.accessKey + success));
        return ok(new JSONObject().put("success_list", success).put("fail_list", fail).put("c_idt", cIdt));
    }

    String batchBind(JSONObject p, String token) throws Exception {
        JSONObject main = p.optJSONObject("main_device");
        Device gateway = main == null ? null : devices.get(main.optString("feed_id"));
        if (gateway == null || !gateway.owner.equals(token)) {
            return error(4004, "gateway not bound to this user");
        }
        JSONArray success = new JSONArray();
        JSONArray fail = new JSONArray();
        JSONArray list = p.optJSONArray("sub_devices");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Device d = devices.get(item.optString("feed_id"));
            if (d == null) {
                fail.put(new JSONObject().put("feed_id", item.optString("feed_id")).put("error_code", "1005").put("error_msg", "not activated"));
            } else if (!d.owner.isEmpty()) {
                fail.put(new JSONObject().put("feed_id", d.feedId).put("error_code", d.owner.equals(token) ? "2042" : "1005")
                        .put("error_msg", "already bound").put("product_name", products.get(d.productUuid).name));
            } else {
                d.owner = token;
                d.parentFeedId = gateway.feedId;
                success.put(new JSONObject().put("feed_id", d.feedId));
            }
        }
        return ok(new JSONObject().put("success_list", success).put("fail_list", fail));
    }

    Device newDevice(String deviceId, Product product) {
        Device d = new Device();
        d.feedId = String.valueOf(nextFeedId.getAndIncrement());
        d.deviceId = deviceId;
        d.productUuid = product.uuid;
        d.name = product.name;
        d.accessKey = UUID.randomUUID().toString().replace("-", "");
        devices.put(d.feedId, d);
        return d;
    }

    Device findByDeviceId(String deviceId) {
        synchronized (devices) {
            for (Device d : devices.values()) {
                if (d.deviceId.equals(deviceId)) {
                    return d;
                }
            }
        }
        return null;
    }

    Device owned(String feedId, String token) {
        Device d = devices.get(feedId);
        return d != null && d.owner.equals(token) ? d : null;
    }

    JSONObject activationJson(Device d) throws Exception {
        String host = "127.0.0.1:" + socketPort();
        return new JSONObject().put("feed_id", d.feedId).put("access_key", d.accessKey).put("server_ip", host)
                .put("aes_server_ip", host).put("joylink_server", host)
                .put("servers_info", new JSONObject().put("javs_server", host).put("opengw_server", host).put("router_server", host));
    }

    JSONObject productJson(Product product) throws Exception {
        return new JSONObject().put("product_uuid", product.uuid).put("product_id", product.id).put("product_name", product.name);
    }

    JSONObject detail(Device d) throws Exception {
        JSONObject device = new JSONObject().put("feed_id", d.feedId).put("device_id", d.deviceId)
                .put("device_name", d.name).put("status", d.status).put("access_key", d.accessKey)
                .put("main_sub_type", d.parentFeedId == null ? 1 : 2);
        JSONArray subs = new JSONArray();
        synchronized (devices) {
            for (Device sub : devices.values()) {
                if (d.feedId.equals(sub.parentFeedId) && !sub.owner.isEmpty()) {
                    subs.put(new JSONObject().put("device", new JSONObject().put("feed_id", sub.feedId)
                            .put("device_name", sub.name).put("main_sub_type", 2))
                            .put("product", productJson(products.get(sub.productUuid))));
                }
            }
        }
        device.put("sub_devices", subs);
        return new JSONObject().put("device", device).put("product", productJson(products.get(d.productUuid)))
                .put("h5", new JSONObject().put("url", baseUrl() + "/h5/" + d.productUuid + ".html"))
                .put("streams", streamsJson(d));
    }

    JSONArray streamsJson(Device d) throws Exception {
        JSONArray streams = new JSONArray();
        for (String id : d.streams.keySet()) {
            streams.put(new JSONObject().put("stream_id", id).put("current_value", d.streams.get(id)));
        }
        return streams;
    }

    JSONObject snapshot(Device d) throws Exception {
        return new JSONObject().put("feed_id", d.feedId).put("status", d.status).put("streams", streamsJson(d));
    }

    // ---------------------------------------------------------------- status socket

    final List<PrintWriter> subscribers = Collections.synchronizedList(new ArrayList<PrintWriter>());
    final Map<PrintWriter, String> subscriptions = Collections.synchronizedMap(new HashMap<PrintWriter, String>());

    void acceptStatusClients() {
        while (!statusSocket.isClosed()) {
            try {
                final Socket client = statusSocket.accept();
                Thread t = new Thread(() -> serveStatusClient(client), "jd-status-client");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    void serveStatusClient(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            subscribers.add(out);
            String line;
            while ((line = in.readLine()) != null) {
                socketMessages.add(line);
                JSONObject message = new JSONObject(line);
                JSONObject header = message.getJSONObject("header");
                JSONObject body = message.optJSONObject("body");
                String code = header.optString("code");
                JSONObject reply = new JSONObject().put("header", new JSONObject().put("code", code + "_resp").put("seq", header.optInt("seq")));
                if ("sub_snapshot".equals(code)) {
                    Device d = devices.get(body == null ? "" : body.optString("feed_id"));
                    subscriptions.put(out, body == null ? "" : body.optString("feed_id"));
                    reply.put("body", new JSONObject().put("feed_id", d == null ? "" : d.feedId)
                            .put("data", new JSONObject().put("result", d == null ? new JSONObject() : snapshot(d))));
                } else if ("unsub_snapshot".equals(code)) {
                    subscriptions.remove(out);
                }
                out.println(reply);
            }
        } catch (Exception ignored) {
        }
    }

    void pushSnapshot(Device d) throws Exception {
        JSONObject push = new JSONObject().put("header", new JSONObject().put("code", "snapshot"))
                .put("body", new JSONObject().put("feed_id", d.feedId).put("data", new JSONObject().put("result", snapshot(d))));
        synchronized (subscriptions) {
            for (Map.Entry<PrintWriter, String> entry : subscriptions.entrySet()) {
                if (entry.getValue().equals(d.feedId)) {
                    entry.getKey().println(push);
                }
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject params(String body) throws Exception {
        if (body == null || body.trim().isEmpty()) {
            return new JSONObject();
        }
        JSONObject json = new JSONObject(body);
        Object inner = json.opt("json");
        if (inner instanceof JSONObject) {
            return (JSONObject) inner;
        }
        if (inner instanceof String) {
            return new JSONObject((String) inner);
        }
        return json;
    }

    static String ok(Object result) throws Exception {
        return new JSONObject().put("status", 0).put("result", result).put("error", JSONObject.NULL).toString();
    }

    static String error(int code, String info) {
        try {
            return new JSONObject().put("status", code)
                    .put("error", new JSONObject().put("errorCode", code).put("errorInfo", info)).toString();
        } catch (Exception e) {
            return "{\"status\":" + code + "}";
        }
    }

    static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    static Map<String, String> parseQuery(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String hex(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
